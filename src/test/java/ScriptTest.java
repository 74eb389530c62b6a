/*
 * Checks the Script reader. Each test writes a file to the class-path folder and reads it through
 * addScriptFile. It then queries the file by slash paths such as /colors/red, or by child index
 * under a path, edits it, and writes it back with getScriptText. That text must read back in to
 * the same text. Failed reads return false and leave a message in getLastError. Failed lookups
 * return null, -1, 0 or an empty string.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import wildtangent.webdriver.WT;

class ScriptTest
{
	final WT wt = new WT(640, 480);

	// Puts a page file on the class path, where the plug-in reads the page's files.
	static void write(String name, String text) throws Exception
	{
		// The test classes' code-source URL becomes a folder path. Text is written as ISO-8859-1,
		// one byte per character.
		Path classes = Path.of(ScriptTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Files.writeString(classes.resolve(name), text, StandardCharsets.ISO_8859_1);
	}

	Script read(String name, String text) throws Exception
	{
		write(name, text);
		Script script = new Script();
		// If the read fails, the reader's last error becomes the assertion message.
		assertTrue(script.addScriptFile(wt, name), script.getLastError());
		return script;
	}

	@Test
	void readsQueriesEditsAndWritesBackAScript() throws Exception
	{
		// Outside quotes, # starts a comment to the end of the line. name = data; makes a setting,
		// braces hold child settings, $/path takes another setting's data, and a bare name has
		// empty data.
		Script script = read("script.dat",
			"# the show's settings; { = } \" are comment text\n"
			+ "title = \"Mr Bee Jay # not a comment\";\n"
			+ "colors\n{\n    red = 255;\n    green = 128.5;\n}\n"
			+ "outer { inner { deep = 1; } }\n"
			+ "alias = $/colors/red;\n"
			+ "size = big { w = 2; }\n"
			+ "flag;\n");
		assertEquals("Mr Bee Jay # not a comment", script.getScriptSetting("/title"));
		// The six top-level settings are title, colors, outer, alias, size and flag.
		assertEquals(6, script.getScriptChildCount("/"));
		assertEquals(2, script.getScriptChildCount("/colors"));
		// With an index, the count is for the path's child at that index: child 1 of the root is
		// colors, which has 2 children.
		assertEquals(2, script.getScriptChildCount("/", 1));
		assertEquals(128.5f, script.getScriptValue("/colors/green"));
		assertEquals(255, script.getScriptSettingInt("/colors/red"));
		assertEquals(1, script.getScriptValue("/outer/inner/deep"));
		// The alias holds the text of /colors/red as it was when the file was read.
		assertEquals("255", script.getScriptSetting("/alias"));
		assertEquals("big", script.getScriptSetting("/size"));
		assertEquals(2, script.getScriptValue("/size/w"));
		assertEquals("flag", script.getScriptSettingChildName("/", 5));
		assertEquals("", script.getScriptSetting("/flag"));
		// The indexed form reads the data of the index-th child under the path.
		assertEquals("128.5", script.getScriptSetting("/colors", 1));
		assertEquals(255, script.getScriptValue("/colors", 0));
		assertEquals("green", script.getScriptElement("/colors", 1).getName());
		assertEquals("255", script.getScriptElement("/alias").getData());

		// setScriptElementData returns the data it replaced.
		assertEquals("255", script.setScriptElementData("/colors/red", "10"));
		assertEquals(10, script.getScriptValue("/colors/red"));
		script.addScriptElement("/colors", "blue", "7");
		assertEquals(3, script.getScriptChildCount("/colors"));
		assertEquals("blue", script.getScriptSettingChildName("/colors", 2));

		// The written text must read back in and write out again unchanged, including the added
		// child.
		String text = script.getScriptText();
		Script copy = read("script-copy.dat", text);
		assertEquals(text, copy.getScriptText());
		assertEquals(7, copy.getScriptValue("/colors/blue"));
	}

	@Test
	void missingFilesUnmatchedQuotesAndPathsFail() throws Exception
	{
		Script script = new Script();
		assertFalse(script.addScriptFile(wt, "no-such-file.dat"));
		// Failures are reported by these exact message texts.
		assertEquals("Couldn't load script file!", script.getLastError());

		write("unmatched.dat", "a = 1;\nb = \"open;\n");
		assertFalse(script.addScriptFile(wt, "unmatched.dat"));
		assertEquals("error reading the file, the file has unmatched \"\"'s", script.getLastError());
		// Settings read before the unmatched quote stay: a is there, and b is not.
		assertEquals("1", script.getScriptSetting("/a"));
		assertEquals(1, script.getScriptChildCount("/"));

		// Missing paths and indices give null, -1, 0 or an empty string. Adding under a missing
		// parent does nothing.
		assertNull(script.getScriptSetting("/b"));
		assertNull(script.getScriptSetting("/a", 0));
		assertEquals(-1, script.getScriptChildCount("/b"));
		assertEquals(-1, script.getScriptChildCount("/", 3));
		assertEquals(0, script.getScriptValue("/b"));
		assertEquals(0, script.getScriptValue("/", 3));
		assertEquals(0, script.getScriptSettingInt("/b"));
		assertNull(script.getScriptSettingChildName("/", 3));
		assertNull(script.getScriptElement("/b"));
		assertNull(script.getScriptElement("/", 3));
		assertEquals("", script.setScriptElementData("/b", "2"));
		script.addScriptElement("/b", "c", "3");
		assertEquals(1, script.getScriptChildCount("/"));
	}

	@Test
	void parserRules() throws Exception
	{
		Script script = read("rules.dat",
			"a b = c d;\n"
			+ "e = f = g;\n"
			+ "q = \"x\\\"y\\\\z\";\n"
			+ "n = abc;\n"
			+ "block = $/e { $/ab = $/n; } }\n"
			+ "dropped = 1");
		// Spaces outside quotes are dropped, so "a b = c d" becomes name ab with data cd, and "e =
		// f = g" joins into fg. Inside quotes, a backslash escapes a quote or a backslash.
		assertEquals("cd", script.getScriptSetting("/ab"));
		assertEquals("fg", script.getScriptSetting("/e"));
		assertEquals("x\"y\\z", script.getScriptSetting("/q"));
		// Data that is not a number reads as 0.
		assertEquals(0, script.getScriptValue("/n"));
		assertEquals("fg", script.getScriptSetting("/block"));
		// $/ab used as a name takes ab's data, so the child is named cd.
		assertEquals("abc", script.getScriptSetting("/block/cd"));
		// The last line has no closing semicolon, so it is not read.
		assertNull(script.getScriptSetting("/dropped"));
		assertEquals(5, script.getScriptChildCount("/"));

		// A second file adds to the same tree and may name what the first one read.
		write("rules2.dat", "more = $/block/cd;");
		assertTrue(script.addScriptFile(wt, "rules2.dat"));
		assertEquals("abc", script.getScriptSetting("/more"));
		assertEquals(6, script.getScriptChildCount("/"));
	}

	@Test
	void scriptTextIndentsBlocksAndQuotesSpaces() throws Exception
	{
		Script script = read("text.dat", "a = 1; b = \"two words\" { c; d { e = 5; } }");
		// Blocks put their braces on their own lines and indent by four spaces, data with a space
		// is quoted, and a setting with no data is written as its bare name.
		assertEquals("a = 1;\nb = \"two words\"\n{\n    c;\n    d\n    {\n        e = 5;\n    }\n}\n", script.getScriptText());
		// A script with nothing in it writes as a lone semicolon.
		assertEquals(";\n", new Script().getScriptText());

		// Names and data holding what the parser acts on outside quotes read back the same.
		script = new Script();
		script.addScriptElement("/", "odd#name", "a;b=c{d}$e \"q\" \\");
		script.addScriptElement("/", "k=v", "x#y");
		Script copy = read("odd.dat", script.getScriptText());
		assertEquals("a;b=c{d}$e \"q\" \\", copy.getScriptSetting("/odd#name"));
		assertEquals("x#y", copy.getScriptSetting("/k=v"));

		// A name from a missing setting is written as an empty name.
		assertEquals(" = 5;\n", read("missing.dat", "$/missing = 5;").getScriptText());
	}
}
