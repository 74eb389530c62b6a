/*
 * Checks that Settings keeps name/value pairs in the cookie file named by the cookie.file
 * property, one temporary file per test. Values saved in one visit are read by the next.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.WT;

class SettingsTest
{
	@TempDir
	Path dir;

	@BeforeEach
	void cookieFile()
	{
		// Set before every visit, since Settings finds its file through this property.
		System.setProperty("cookie.file", dir.resolve("cookie.txt").toString());
	}

	// A new visit to the page: a new applet, so a new window over the same cookie file.
	static Settings visit()
	{
		Main.main = new Main();
		Settings settings = new Settings(new WT(640, 480));
		settings.loadSettings();
		return settings;
	}

	@Test
	void settingsLastFromOneVisitToTheNext()
	{
		Settings settings = visit();
		assertEquals("none", settings.getSetting("name", "none"));
		settings.setSetting("name", "Bee");
		// Setting a name again replaces its value.
		settings.setSetting("name", "Jay");
		settings.setSetting("volume", "0.5");
		assertEquals("Jay", settings.getSetting("name", "none"));
		settings.saveSettings();

		Settings next = visit();
		assertEquals("Jay", next.getSetting("name", "none"));
		assertEquals(0.5f, next.getStringValue("volume", 1));
		assertEquals(1.5f, next.getStringValue("missing", 1.5f));
		// A missing name gives the default, but a value that is not a number reads as 0.
		assertEquals(0, next.getStringValue("name", 1.5f));
	}

	@Test
	void loadingReadsNameAndValueLines() throws Exception
	{
		// Names and values alternate, separated by encoded newlines (%0A). The repeated a keeps
		// its later value.
		Files.writeString(dir.resolve("cookie.txt"), "settings=a%0A1%0Aa%0A2%0Ab%0A3; expires=Fri, 17 Dec 2027 00:00:00 GMT");
		Settings next = visit();
		next.setSetting("kept", "yes");
		// Loading again keeps settings made since the last load and adds the file's pairs to them.
		next.loadSettings();
		assertEquals("2", next.getSetting("a", "none"));
		// The final b/3 pair has no %0A after it and is not loaded.
		assertEquals("none", next.getSetting("b", "none"));
		assertEquals("yes", next.getSetting("kept", "none"));
	}
}
