// Stand-in for LiveConnect's window object, which the browser's Java plug-in hands an applet and
// these machines lack. Each applet gets a window of its own, whose JavaScript Rhino runs. The
// window has alert(text), which prints the text, and document.cookie, a string that a new window
// reads from the file that the system property "cookie.file" names (cookie.txt when unset) and
// that each call writes back to it, so what one visit stores the next one reads.
package netscape.javascript;

import java.applet.Applet;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Map;
import java.util.WeakHashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSObject
{
	private static final Map<Applet, JSObject> windows = new WeakHashMap<>();
	private final Path cookieFile = Path.of(System.getProperty("cookie.file", "cookie.txt"));
	private final Scriptable window;
	private final Scriptable document;

	public static synchronized JSObject getWindow(Applet applet)
	{
		return windows.computeIfAbsent(applet, a -> new JSObject());
	}

	private JSObject()
	{
		String cookie;
		try
		{
			cookie = Files.readString(cookieFile, StandardCharsets.UTF_8);
		}
		catch (NoSuchFileException e)
		{
			cookie = "";
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		try (Context cx = Context.enter())
		{
			window = cx.initStandardObjects();
			document = cx.newObject(window);
			ScriptableObject.putProperty(window, "document", document);
			ScriptableObject.putProperty(document, "cookie", cookie);
		}
		eval("function alert(text) { java.lang.System.out.println(text); }");
	}

	public Object eval(String script)
	{
		try (Context cx = Context.enter())
		{
			return toJava(cx.evaluateString(window, script, "page", 1, null));
		}
	}

	public Object call(String name, Object... args)
	{
		try (Context cx = Context.enter())
		{
			Function function = (Function)ScriptableObject.getProperty(window, name);
			Object result = toJava(function.call(cx, window, window, args));
			Files.writeString(cookieFile, Context.toString(ScriptableObject.getProperty(document, "cookie")), StandardCharsets.UTF_8);
			return result;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	// A JavaScript string as a String.
	private static Object toJava(Object value)
	{
		return value instanceof CharSequence ? value.toString() : value;
	}
}
