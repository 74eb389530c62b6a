// Stand-in for the web page that hosts the applet beside the Web Driver 3D plug-in: it does the
// host's part and no more. It makes the plug-in stand-in with a 640 x 480 window, reporting as set
// the init statuses given as arguments, makes Main with the system properties as its parameters
// and begins it. Then it reads the host's events from standard input, one a line, has the plug-in
// deliver them, and at the end of input ends the applet:
//   music L0 L1 ...     the music player's levels from now on, one a bin (bins not given are 0)
//   frames N [MS]       N render events, MS milliseconds apart (33 when not given)
//   key CODE            a key pressed
//   mouse X Y BUTTONS   the mouse at X, Y with those buttons down (1 first, 2 second, 4 third)
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import wildtangent.webdriver.WT;

public class Page
{
	public static void main(String[] args) throws IOException
	{
		int[] initStatus = new int[args.length];
		for (int i = 0; i < args.length; i++)
			initStatus[i] = Integer.parseInt(args[i]);
		WT plugin = new WT(640, 480, initStatus);
		Main main = open(plugin);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; )
			if (!send(plugin, line))
				System.err.println("Unknown event, skipped: " + line);
		main.end();
	}

	static Main open(WT plugin)
	{
		Main main = new Main();
		main.setStub(new AppletStub()
		{
			public boolean isActive()
			{
				return true;
			}

			public URL getDocumentBase()
			{
				return null;
			}

			public URL getCodeBase()
			{
				return null;
			}

			public String getParameter(String name)
			{
				return System.getProperty(name);
			}

			public AppletContext getAppletContext()
			{
				return null;
			}

			public void appletResize(int width, int height)
			{
			}
		});
		main.begin(plugin);
		return main;
	}

	// Delivers one event line; false when the line is no event.
	static boolean send(WT plugin, String line)
	{
		String[] words = line.trim().split("\\s+");
		try
		{
			switch (words[0])
			{
				case "music":
					plugin.music = new int[words.length - 1];
					for (int i = 1; i < words.length; i++)
						plugin.music[i - 1] = Integer.parseInt(words[i]);
					return true;
				case "frames":
					int interval = words.length > 2 ? Integer.parseInt(words[2]) : 33;
					for (int n = Integer.parseInt(words[1]); n > 0; n--)
						plugin.render(interval);
					return true;
				case "key":
					plugin.key(Integer.parseInt(words[1]), 1);
					return true;
				case "mouse":
					plugin.mouse(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
					return true;
				default:
					return false;
			}
		}
		catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
		{
			return false;
		}
	}
}
