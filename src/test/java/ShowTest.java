/*
 * Drives Main by opening it on a WT and passing text lines such as "frames 1 50", "music …", "key
 * 50" and "mouse x y b" to Page.send, which must accept each one. Each test then inspects the
 * scene objects Main holds. Every test uses its own cookie file, so saved settings do not carry
 * over between tests. The tests cover setup, refusals at start-up, frame timing and audio
 * smoothing, the sky, water, dancer, camera director, sign, splash, window sizes, the free camera,
 * the sand island and shutdown.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTActor;
import wildtangent.webdriver.WTLight;
import wildtangent.webdriver.WTObject;
import wildtangent.webdriver.WTVector3D;
import wildtangent.webdriver.WTVisualizer;

// The show, driven as the page stand-in drives it: begin, then the host's events through the plug-in.
class ShowTest
{
	@TempDir
	Path dir;
	WT plugin;
	Main main;

	@BeforeEach
	void cookieFile()
	{
		System.setProperty("cookie.file", dir.resolve("cookie.txt").toString());
	}

	/**
	 * The status codes go to WT. Here 0 and 1 stop the show, 2 is software mode and 8 brings the
	 * 32-bit warning.
	 */
	void start(int... initStatus)
	{
		plugin = new WT(640, 480, initStatus);
		main = Page.open(plugin);
	}

	void send(String... lines)
	{
		for (String line : lines)
			assertTrue(Page.send(plugin, line), line);
	}

	/**
	 * System.out is put back in finally, even when run throws.
	 */
	static String printed(Runnable run)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(out);
		}
		return text.toString();
	}

	static void assertVector(float x, float y, float z, WTVector3D v)
	{
		assertArrayEquals(new float[] {x, y, z}, new float[] {v.getX(), v.getY(), v.getZ()}, 1e-4f);
	}

	@Test
	void beginBuildsTheScene()
	{
		start();
		assertTrue(main.mainStage.children.contains(main.viewGroup));
		assertTrue(main.viewGroup.children.contains(main.viewpoint));
		// Four of the stage's children are lights.
		assertEquals(4, main.mainStage.children.stream().filter(o -> o instanceof WTLight).count());
		for (WTObject group : new WTObject[] {main.sky.group, main.water.group, main.bj.group, main.sign.group})
			assertTrue(main.mainStage.children.contains(group));
		assertEquals("winamp", main.vis.player);
		assertEquals(20, main.vis.bins);
		assertNotNull(main.superCam);
		assertNotNull(main.splash);
		assertTrue(main.viewpoint.children.contains(main.fxDrop));
		assertEquals(128, main.fxDrop.getWidth());
		assertTrue(plugin.running);

		// The AudioPlayer property chooses the visualizer's player. It is cleared in finally so
		// later tests get the default winamp.
		System.setProperty("AudioPlayer", "xmms");
		try
		{
			start();
		}
		finally
		{
			System.clearProperty("AudioPlayer");
		}
		assertEquals("xmms", main.vis.player);
	}

	@Test
	void oldDirectXOrColourDepthStopsTheShow()
	{
		// Both refusals print their message and return before the stage is built.
		assertTrue(printed(() -> start(0)).contains("older version of Direct X"));
		assertNull(main.mainStage);
		assertTrue(printed(() -> start(1)).contains("unsupported color depth"));
		assertNull(main.mainStage);
	}

	@Test
	void softwareModeSkipsSplashAndHalvesTheEffect()
	{
		start(2);
		// Software mode sets render options 0 to 0 and 6 to 1, drops the splash, and halves the
		// effect to 64×32.
		assertEquals(0, plugin.renderOptions.get(0));
		assertEquals(1, plugin.renderOptions.get(6));
		assertNull(main.splash);
		assertEquals(64, main.fxDrop.getWidth());
		assertEquals(32, main.fxDrop.getHeight());
		// With no splash, key 72 must not throw. Keys 50 and 51 leave the width at 640 in this
		// mode.
		send("frames 1", "key 72", "key 50", "key 51");
		assertEquals(640, plugin.getWidth());
	}

	@Test
	void the32BitWarningShowsOnTheFirstVisitOnly()
	{
		String warning = "You will need to change your display to 16-bit color";
		// end saves the settings, so the second visit reads the first visit's cookie. The warning
		// prints once, on the first visit only, and not at all with status 7.
		String first = printed(() -> { start(8); main.end(); });
		assertEquals(first.indexOf(warning), first.lastIndexOf(warning));
		assertTrue(first.contains(warning));
		assertFalse(printed(() -> { start(8); main.end(); }).contains(warning));
		assertFalse(printed(() -> { start(7); main.end(); }).contains(warning));
	}

	@Test
	void framesTimeTheShowAndSmoothTheAudio()
	{
		start();
		// Each frame moves a bin halfway toward its target, and music 64 targets 1: 0 → 0.5 → 0.75
		// → 0.875.
		send("music 64", "frames 1");
		assertEquals(0.5f, main.audioBins[0]);
		assertEquals(0f, main.audioBins[1]);
		send("frames 1");
		assertEquals(0.75f, main.audioBins[0]);
		send("music 64 64", "frames 1");
		assertEquals(0.875f, main.audioBins[0]);
		// On the third frame bin 1 first reaches 0.5, and 0.875 + 0.5 gives 1.375.
		assertEquals(1.375f, main.volume);
		assertArrayEquals(new int[] {0, 0, 640, 480}, main.viewpoint.viewRect);
		// The 128×64 effect sits in the bottom-right corner of the view.
		assertEquals(640 - 128, main.fxDrop.x);
		assertEquals(480 - 64, main.fxDrop.y);

		float rotation = main.sky.planeRotation[0];
		// The sky's first plane turns 1.5 for a 50-unit frame, 0.2 for a 1-unit frame and 3.0 for
		// a 500-unit frame.
		send("frames 1 50");
		assertEquals(rotation + 1.5f, main.sky.planeRotation[0], 1e-4f);
		send("frames 1 1");
		assertEquals(rotation + 1.7f, main.sky.planeRotation[0], 1e-4f);
		send("frames 1 500");
		assertEquals(rotation + 4.7f, main.sky.planeRotation[0], 1e-4f);

		send("key 50", "frames 1");
		// After key 50, the next frame fits the view and the effect to 800×600.
		assertArrayEquals(new int[] {0, 0, 800, 600}, main.viewpoint.viewRect);
		assertEquals(800 - 128, main.fxDrop.x);
		assertEquals(600 - 64, main.fxDrop.y);

		// A frame that throws stops every later frame.
		WTVisualizer vis = main.vis;
		// With no visualizer the frame throws. Three more frames after that leave the bins where
		// they were.
		main.vis = null;
		send("frames 1");
		main.vis = vis;
		float bin = main.audioBins[0];
		send("frames 3");
		assertEquals(bin, main.audioBins[0]);
	}

	@Test
	void skyFollowsTheCameraAndMovesWithTheMusic()
	{
		start();
		// With no director, the camera stays where the test puts it.
		main.superCam = null;
		send("frames 1");
		assertVector(0, 38, -32, main.sky.group.position);

		// Each light's channels must stay between the two colours in its table: entries c and c +
		// 3.
		send("music 0 0 0 0 0 0 200 200 200", "frames 60");
		for (int i = 0; i < 60; i++)
		{
			send("frames 1");
			int[][] tables = {main.sky.lightColor1, main.sky.lightColor2, main.sky.lightColor3};
			WTLight[] lights = {main.light1, main.light2, main.light3};
			for (int l = 0; l < 3; l++)
				for (int c = 0; c < 3; c++)
				{
					int a = tables[l][c], b = tables[l][c + 3];
					assertTrue(lights[l].color[c] >= Math.min(a, b) && lights[l].color[c] <= Math.max(a, b));
				}
		}
		// The first UV matrix stays the identity, and the second one changes.
		assertArrayEquals(new WTMatrix().data, main.sky.uvMatrix[0].data);
		assertNotEquals(new WTMatrix().data[0], main.sky.uvMatrix[1].data[0]);

		// Quiet, then loud on bins that tilt no plane: the clouds scroll four times faster.
		send("music 0", "frames 20");
		// One frame's shift of a sample cloud coordinate, measured first in quiet and then with
		// loud upper bins.
		float u = main.sky.skyPatches[0].pointUV[4][4][0];
		send("frames 1");
		float quiet = main.sky.skyPatches[0].pointUV[4][4][0] - u;
		send("music 0 0 0 0 0 0 0 0 0 0 0 0 64 64 64 64 64 64 64 64", "frames 1");
		assertTrue(main.volume > 1);
		u = main.sky.skyPatches[0].pointUV[4][4][0];
		send("frames 1");
		assertEquals(4 * quiet, main.sky.skyPatches[0].pointUV[4][4][0] - u, 1e-5f);
		assertTrue(quiet > 0);
	}

	@Test
	void waterReflectsTheCameraOnEachSegment()
	{
		start();
		main.superCam = null;
		main.camPos.__set(0, 20, 0);
		send("music 10 20 30 40 50 60 70 80 90 100 110 120 130 140 150 160 170 180 190 200", "frames 1");
		WTVector offset = main.sky.skyOffset[0];
		float[][][] uv = main.water.patch.pointUV;
		// The camera stands above the centre, so every segment of a ring reflects it alike.
		for (int ring = 1; ring < 19; ring++)
		{
			// The distance from the reflection offset, with the sign of the Y offset flipped, must
			// match across all 24 segments of a ring.
			float length = (float)Math.hypot(uv[0][ring][0] - offset.X, uv[0][ring][1] + offset.Y);
			for (int j = 1; j < 24; j++)
				assertEquals(length, (float)Math.hypot(uv[j][ring][0] - offset.X, uv[j][ring][1] + offset.Y), 1e-4f, "ring " + ring + " segment " + j);
		}
		// A flat outer ring mirrors the ray from the camera in the water's plane.
		float length = (float)Math.hypot(230, 20);
		assertEquals(230 / length + offset.X, uv[0][20][0], 1e-5f);
		assertEquals(-offset.Y, uv[0][20][1], 1e-5f);
	}

	@Test
	void dancerFadesInAndDancesToLoudMusic()
	{
		start();
		WTActor actor = main.bj.actor;
		// Motion lengths of 40 and 60 units, used to time the dance.
		actor.motions.put("bj_idle", 40f);
		actor.motions.put("bj_dance", 60f);
		assertFalse(main.bj.group.visible);
		// One 100-unit frame makes the dancer visible at opacity 90. Seven more frames reach 255
		// and stay there.
		send("frames 1 100");
		assertTrue(main.bj.group.visible);
		assertEquals(90, actor.opacity);
		assertEquals("bj_idle", actor.motion);
		assertSame(main.bj.bikini, actor.materials.get("bj_bikini"));
		send("frames 7 100");
		assertEquals(255, actor.opacity);

		// Loud music switches to the dance motion.
		send("music 64 64 64 64 64 64 64 64 64 64 64 64 64 64 64 64 64 64 64 64", "frames 1 100");
		assertEquals("bj_dance", actor.motion);
		// Volume halves each quiet frame: 5, 2.5, 1.25 are still loud, then 60 units of dancing.
		send("music 0", "frames 3 100", "frames 18 100");
		assertEquals("bj_dance", actor.motion);
		send("frames 1 100");
		assertEquals("bj_idle", actor.motion);

		// The bikini colour lies between the last and the next of the eight colours, and the shoe
		// shares it.
		int[][] colors = main.bj.bikinicolors;
		assertEquals(8, colors.length);
		for (int c = 0; c < 3; c++)
		{
			int a = colors[main.bj.lastBikiniIndex][c], b = colors[main.bj.bikiniIndex][c];
			assertTrue(main.bj.bikini.color[c] >= Math.min(a, b) && main.bj.bikini.color[c] <= Math.max(a, b));
		}
		assertArrayEquals(main.bj.bikini.color, main.bj.shoe.color);

		boolean changed = false;
		// Key 32 picks new colour indices. The loop allows up to ten tries, since a pick may give
		// the same indices again.
		for (int i = 0; i < 10 && !changed; i++)
		{
			int last = main.bj.lastBikiniIndex, next = main.bj.bikiniIndex;
			send("key 32");
			changed = last != main.bj.lastBikiniIndex || next != main.bj.bikiniIndex;
		}
		assertTrue(changed);
	}

	@Test
	void directorCutsBetweenShots()
	{
		start();
		Main.SuperCamera director = main.superCam;
		assertEquals(4, director.positions.length);
		assertEquals("DancerFront", director.camnames[0]);
		assertEquals(-30f, director.positions[0].Z);
		send("frames 1");
		int shot = director.currentCamera;
		assertNotEquals(0, shot);
		// The camera takes the shot's position lowered by 3, along with its field of view and
		// facing.
		assertVector(director.positions[shot].X, director.positions[shot].Y - 3, director.positions[shot].Z, main.viewGroup.position);
		assertEquals(director.fovs[shot], main.viewpoint.fieldOfView);
		assertVector(director.orientations[shot].X, director.orientations[shot].Y, director.orientations[shot].Z, main.viewGroup.forward);
		// The next cut is due between 500 and 1500.
		assertTrue(director.nextCameraSwitchTime >= 500 && director.nextCameraSwitchTime <= 1500);

		send("frames 10");
		assertEquals(shot, director.currentCamera);
		// Key 13 cuts to a different shot at once.
		send("key 13", "frames 1");
		assertNotEquals(shot, director.currentCamera);

		// A vertical drag zooms within 3..60. From 3, moving 100 pixels gives 13, which is 0.1 per
		// pixel.
		send("mouse 0 0 0", "mouse 0 1000 1");
		assertEquals(60, main.viewpoint.fieldOfView);
		send("mouse 0 0 1");
		assertEquals(3, main.viewpoint.fieldOfView);
		send("mouse 0 100 1");
		assertEquals(13, main.viewpoint.fieldOfView, 1e-4f);
	}

	@Test
	void signColoursFollowBassMidAndTreble()
	{
		start();
		send("music 64 64 64 64 32 32 32 32", "frames 1");
		assertArrayEquals(new int[] {59, 98, 210}, main.sign.bass.color);
		assertArrayEquals(new int[] {240, 93, 33}, main.sign.mid.color);
		assertArrayEquals(new int[] {164, 165, 1}, main.sign.trebble.color);
		// Louder than ever before: the top colours, measured against the loudest so far.
		send("music 255 255 255 255 255 255 255 255 255 255 255 255", "frames 5");
		assertArrayEquals(new int[] {118, 190, 248}, main.sign.bass.color);
		assertArrayEquals(new int[] {240, 158, 33}, main.sign.mid.color);
		assertArrayEquals(new int[] {255, 255, 1}, main.sign.trebble.color);
		send("music 128 128 128 128", "frames 5");
		assertTrue(main.sign.bass.color[2] < 248);
	}

	@Test
	void splashShowsCentredAndHides()
	{
		start();
		Main.SuperSplash splash = main.splash;
		assertFalse(splash.drop.visible);
		send("frames 1");
		assertTrue(splash.drop.visible);
		// The splash is centred: 160,120 in a 640×480 window.
		assertEquals(160, splash.drop.x);
		assertEquals(120, splash.drop.y);
		// The splash is still visible after a hundred 100-unit frames and is hidden after the next
		// one.
		send("frames 100 100");
		assertTrue(splash.drop.visible);
		send("frames 1 100");
		assertFalse(splash.drop.visible);

		send("key 72");
		assertTrue(splash.drop.visible);
		// Clicks at these points leave the splash up, a click at 200,200 hides it, and button 2
		// brings it back.
		send("mouse 10 10 1", "mouse 160 200 1");
		assertTrue(splash.drop.visible);
		send("mouse 200 200 1");
		assertFalse(splash.drop.visible);
		send("mouse 200 200 2");
		assertTrue(splash.drop.visible);
	}

	@Test
	void resolutionKeysChangeTheWindow()
	{
		start();
		// Keys 49, 50 and 51 choose 640×480, 800×600 and 1024×768. Key 70 also gives width 640.
		send("key 50");
		assertEquals(800, plugin.getWidth());
		assertEquals(600, plugin.getHeight());
		send("key 51");
		assertEquals(1024, plugin.getWidth());
		assertEquals(768, plugin.getHeight());
		send("key 70");
		assertEquals(640, plugin.getWidth());
		send("key 51", "key 49");
		assertEquals(480, plugin.getHeight());
		// Calling plugin.key directly, not through Page.send, leaves the width at 640.
		plugin.key(50, 0);
		assertEquals(640, plugin.getWidth());

		// With status 5, a key for the size that the window already has does nothing.
		start(5);
		send("frames 1");
		plugin.setResolution(1024, 768);
		send("key 49");
		assertEquals(1024, plugin.getWidth());
		send("key 50");
		assertEquals(800, plugin.getWidth());
	}

	@Test
	void freeCameraFollowsTheMouseAndPrintsItsShot() throws Exception
	{
		start();
		main.superCam = null;
		// Dragging with button 1 places the camera at (0,8,-35), and light4 follows it.
		send("mouse 100 100 0", "mouse 100 110 1");
		assertVector(0, 8, -35, main.viewGroup.position);
		assertVector(0, 8, -35, main.light4.position);
		send("mouse 110 110 3");
		// Button 3 pans: 10 pixels right moves x by 3, and 10 pixels down moves y by -3.
		assertVector(3, 8, -35, main.viewGroup.position);
		send("mouse 110 120 3");
		assertVector(3, 5, -35, main.viewGroup.position);
		send("mouse 110 130 4");
		assertEquals(51, main.viewpoint.fieldOfView, 1e-4f);

		// Button 2 turns the camera: far down faces straight down, and far right gives 90 degrees
		// of yaw.
		send("mouse 110 1000 2");
		assertVector(0, -1, 0, main.viewGroup.forward);
		send("mouse 560 1000 2");
		assertEquals(90, main.camxrot, 1e-4f);
		assertEquals(90, main.camyrot);
		send("mouse 560 550 2");
		assertVector(1, 0, 0, main.viewGroup.forward);
		assertVector(1, 0, 0, main.camOrientation);

		// Key 32 prints the free camera's shot as script text, which reads back as CamPos0 with
		// position, facing and field of view.
		String shot = printed(() -> send("key 32"));
		ScriptTest.write("freecam.dat", shot);
		Script script = new Script();
		assertTrue(script.addScriptFile(plugin, "freecam.dat"));
		assertEquals("CamPos0", script.getScriptSettingChildName("/", 0));
		assertEquals(main.camPos.X, script.getScriptValue("/CamPos0/posX"));
		assertEquals(main.camPos.Y, script.getScriptValue("/CamPos0/posY"));
		assertEquals(main.camPos.Z, script.getScriptValue("/CamPos0/posZ"));
		assertEquals(main.camOrientation.X, script.getScriptValue("/CamPos0/fX"));
		assertEquals(main.camOrientation.Y, script.getScriptValue("/CamPos0/fY"));
		assertEquals(main.camOrientation.Z, script.getScriptValue("/CamPos0/fZ"));
		assertEquals(main.camFov, script.getScriptValue("/CamPos0/fov"));
		assertEquals(1, script.getScriptChildCount("/"));
	}

	@Test
	void endSavesTheSettingsAndShutsDown() throws Exception
	{
		start();
		main.settings.setSetting("volume", "5");
		main.end();
		assertFalse(plugin.running);
		assertNull(main.scene);
		// end writes the settings as encoded name and value lines.
		assertTrue(Files.readString(dir.resolve("cookie.txt")).startsWith("settings=volume%0A5%0A;"));
	}

	@Test
	void sandIslandGrowsPalmTreesOnHighSand()
	{
		start();
		// SuperSand is an inner class, so it needs the running Main.
		Main.SuperSand sand = main.new SuperSand(32, 32);
		assertTrue(main.mainStage.children.contains(sand.group));
		assertEquals(20f, sand.group.scale);
		assertSame(sand.sandBitmap, sand.sandPatch.texture);
		assertEquals(128 * 128 * 4, sand.sandBitmap.pixels.length);
		// Heights run 0..255, with 0 at the centre of the patch, and each height is also the first
		// byte of its point's colour.
		assertEquals(0, sand.sandPatch.pointHeight[16][16]);
		for (int i = 0; i < 32; i++)
			for (int j = 0; j < 32; j++)
			{
				int height = sand.sandPatch.pointHeight[i][j];
				assertTrue(height >= 0 && height <= 255);
				assertEquals(height, sand.sandPatch.pointColor[i][j][0] & 0xff);
			}
		// Palm trees sit on sand above 0, within 16 of the group's origin, at scales up to 0.02.
		long trees = 0;
		for (WTObject child : sand.group.children)
			if (child instanceof WTActor)
			{
				WTActor tree = (WTActor)child;
				trees++;
				assertTrue(tree.position.y > 0);
				assertTrue(Math.sqrt(tree.position.x*tree.position.x + tree.position.y*tree.position.y + tree.position.z*tree.position.z) < 16);
				assertTrue(tree.scale > 0 && tree.scale <= 0.02f);
			}
		assertTrue(trees > 0);
	}
}
