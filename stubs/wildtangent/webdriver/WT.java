// Stand-in for the Web Driver 3D plug-in, which the browser hosts and these machines lack. It is
// itself the plug-in object that the page hands to the applet. It draws nothing: it makes the
// stand-in objects, reads the page's files from the class path (the applet's codebase), reports
// the init statuses and window size that its host gives, and delivers the host's events.
package wildtangent.webdriver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class WT extends WTObject
{
	private final int hostWidth, hostHeight;
	private final Set<Integer> initStatus = new HashSet<>();
	public int width, height;
	public int[] music = new int[0];
	public final Map<Integer, Integer> renderOptions = new HashMap<>();
	public boolean running;
	private WTEventCallback onRender, onKeyboard, onMouse, onException;
	private boolean notifyRender, notifyKeyboard, notifyException;
	private int notifyMouse;

	public WT(int width, int height, int... initStatus)
	{
		hostWidth = this.width = width;
		hostHeight = this.height = height;
		for (int status : initStatus)
			this.initStatus.add(status);
	}

	public boolean getInitStatus(int status)
	{
		return initStatus.contains(status);
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setResolution(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void restoreResolution()
	{
		setResolution(hostWidth, hostHeight);
	}

	public void setRenderOption(int option, int value)
	{
		renderOptions.put(option, value);
	}

	public void designedForVersion(String version)
	{
	}

	public void outDebugString(String text)
	{
		System.out.println(text);
	}

	public void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void start()
	{
		running = true;
	}

	public void shutdown()
	{
		running = false;
	}

	// A page file's bytes, or null when there is no such file.
	private static byte[] read(String name)
	{
		try (InputStream in = WT.class.getResourceAsStream("/" + name))
		{
			return in == null ? null : in.readAllBytes();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public WTFile readFile(String name)
	{
		byte[] data = read(name);
		return data == null ? null : new WTFile(data);
	}

	public WTBitmap createBitmap(String name)
	{
		WTBitmap bitmap = new WTBitmap(0, 0);
		bitmap.loaded = false;
		byte[] data = read(name);
		try
		{
			BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
			if (image != null)
			{
				bitmap.width = image.getWidth();
				bitmap.height = image.getHeight();
				bitmap.loaded = true;
			}
		}
		catch (IOException e)
		{
		}
		return bitmap;
	}

	public WTBitmap createBlankBitmap(int width, int height)
	{
		return new WTBitmap(width, height);
	}

	public WTActor createActor(String name)
	{
		WTActor actor = new WTActor();
		actor.loaded = read(name) != null;
		return actor;
	}

	public WTStage createStage()
	{
		return new WTStage();
	}

	public WTGroup createGroup()
	{
		return new WTGroup();
	}

	public WTLight createLight(int type)
	{
		return new WTLight();
	}

	public WTModel createPatch(int width, int height, float sx, float sy, float ox, float oy)
	{
		return new WTModel(width, height, sx, sy, ox, oy);
	}

	public WTModel createPatch(int width, int height, float sx, float sy, float ox, float oy, boolean dynamic)
	{
		return new WTModel(width, height, sx, sy, ox, oy);
	}

	public WTVisualizer createAudioVisualizer(String name, String player, int bins, int flags)
	{
		return new WTVisualizer(this, name, player, bins);
	}

	public void setOnRenderEvent(WTEventCallback callback)
	{
		onRender = callback;
	}

	public void setOnKeyboardEvent(WTEventCallback callback)
	{
		onKeyboard = callback;
	}

	public void setOnMouseEvent(WTEventCallback callback)
	{
		onMouse = callback;
	}

	public void setOnExceptionEvent(WTEventCallback callback)
	{
		onException = callback;
	}

	public void setNotifyRenderEvent(boolean notify)
	{
		notifyRender = notify;
	}

	public void setNotifyKeyboardEvent(boolean notify)
	{
		notifyKeyboard = notify;
	}

	public void setNotifyMouseEvent(int notify)
	{
		notifyMouse = notify;
	}

	public void setNotifyExceptionEvent(boolean notify)
	{
		notifyException = notify;
	}

	// The host's events, delivered to the callback registered for their kind while the applet
	// asked to be notified of it.
	public void render(int interval)
	{
		if (notifyRender && onRender != null)
			onRender.onRenderEvent(new WTEvent(interval, 0, 0, 0, 0, 0));
	}

	public void key(int key, int keyState)
	{
		if (notifyKeyboard && onKeyboard != null)
			onKeyboard.onKeyboardEvent(new WTEvent(0, key, keyState, 0, 0, 0));
	}

	public void mouse(int x, int y, int buttons)
	{
		if (notifyMouse != 0 && onMouse != null)
			onMouse.onMouseEvent(new WTEvent(0, 0, 0, x, y, buttons));
	}
}
