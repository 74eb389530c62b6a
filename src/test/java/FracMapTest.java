/*
 * Checks the static fractal-map generator and the plug-in bitmaps it fills. init resets the same
 * seeds before every test, so a map made twice after resetting a seed must come out identical.
 * Sizes 12, 6 and 24 give null while 16 works. Height maps can be normalised to 0..1, colour maps
 * hold four bytes per pixel blended between the set colours, and lightmaps, stars and pulsars are
 * checked by the pixels they change.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wildtangent.webdriver.WT;
import wildtangent.webdriver.WTBitmap;

class FracMapTest
{
	final WT wt = new WT(640, 480);

	@BeforeEach
	void init()
	{
		// Init and the three seeds run before each test, so every test's maps start from the same
		// random state whatever ran before it.
		FracMap.Init(1);
		FracMap.SetRandomSeed(305340438L);
		FracMap.SetRandomSeed2(856634852L);
		FracMap.SetMixingSeed(370933310L);
	}

	/**
	 * Java bytes are signed: a stored 200 reads as -56, and masking with 0xff gives 200 again
	 * before any comparison.
	 */
	static int unsigned(byte b)
	{
		return b & 0xff;
	}

	@Test
	void fractalMapsNeedPowerOfTwoSizesAndRepeatWithTheirSeeds()
	{
		assertNull(FracMap.CreateFloatFractalmap(12, 10000));
		assertNull(FracMap.GetFractalMapBytes(6));
		assertNull(FracMap.GetBitmap(wt, 24));

		// With true as the third argument the heights are normalised: the smallest is exactly 0
		// and the largest is 1 within 1e-6. Without it, some value has a magnitude above 1.
		float[] map = FracMap.CreateFloatFractalmap(16, 10000, true);
		assertEquals(256, map.length);
		// min starts at 1 and max at 0, so any value in 0..1 replaces them.
		float min = 1, max = 0;
		for (float f : map)
		{
			min = Math.min(min, f);
			max = Math.max(max, f);
		}
		assertEquals(0, min);
		assertEquals(1, max, 1e-6f);
		// Resetting only the first seed is enough to repeat the normalised map exactly.
		FracMap.SetRandomSeed(305340438L);
		assertArrayEquals(map, FracMap.CreateFloatFractalmap(16, 10000, true));
		float spread = 0;
		for (float f : FracMap.CreateFloatFractalmap(16, 10000))
			spread = Math.max(spread, Math.abs(f));
		assertTrue(spread > 1);

		FracMap.SetRandomSeed(7);
		// GetBitmap and GetFractalMapBytes start from the same seed, so the bitmap's pixels must
		// equal the raw byte map.
		WTBitmap bitmap = FracMap.GetBitmap(wt, 16);
		FracMap.SetRandomSeed(7);
		assertEquals(16, bitmap.getWidth());
		assertArrayEquals(FracMap.GetFractalMapBytes(16), bitmap.pixels);
		// No seed is reset between these paired calls, so each pair can only match if the result
		// repeats from one call to the next.
		assertArrayEquals(FracMap.GetCloudBitmap(wt, 16).pixels, FracMap.GetCloudBitmap(wt, 16).pixels);
		assertArrayEquals(FracMap.Get2LayerByte(16), FracMap.GetMulticoloredBitmap(wt, 16).pixels);
	}

	@Test
	void colourMapsBlendTheirColours()
	{
		FracMap.SetColor1(200, 0, 0);
		FracMap.SetColor2(0, 0, 100);
		byte[] map = FracMap.GetFractalMapBytes(16);
		assertEquals(16 * 16 * 4, map.length);
		for (int i = 0; i < 256; i++)
		{
			// Bytes are blue, green, red, alpha; a height blends color1 into color2.
			assertEquals(1, unsigned(map[i*4 + 2]) / 200f + unsigned(map[i*4]) / 100f, 0.02f);
			assertEquals(0, map[i*4 + 1]);
			// Alpha is 254 or 255 at every pixel.
			assertTrue(unsigned(map[i*4 + 3]) >= 254);
		}

		FracMap.SetColor3(0, 0, 0, 0);
		FracMap.SetColor4(10, 20, 30, 40);
		byte[] second = FracMap.GetFractalMapBytesSecondColorSet(16);
		for (int i = 0; i < 256; i++)
		{
			// color3 is all 0, so every channel is the same fraction of color4's.
			assertEquals(unsigned(second[i*4 + 2]) / 10f, unsigned(second[i*4 + 3]) / 40f, 0.11f);
			assertEquals(unsigned(second[i*4]) / 30f, unsigned(second[i*4 + 1]) / 20f, 0.06f);
		}

		// Two flat layers: the mixing map blends color2 into color4.
		FracMap.SetColor1(0, 100, 0);
		FracMap.SetColor2(0, 100, 0);
		FracMap.SetColor3(0, 40, 0);
		FracMap.SetColor4(0, 40, 0);
		byte[] layers = FracMap.Get2LayerByte(16);
		int low = 255, high = 0;
		for (int i = 0; i < 256; i++)
		{
			int green = unsigned(layers[i*4 + 1]);
			low = Math.min(low, green);
			high = Math.max(high, green);
			assertEquals(0, layers[i*4]);
		}
		// Green must get as low as color4's 40 and as high as color2's 100, less one unit for
		// rounding, so the mixing map covers its whole range.
		assertTrue(low <= 40 && high >= 99);
	}

	@Test
	void lightmapsAreBrightInTheMiddleOrInverse()
	{
		byte[] round = FracMap.GetRoundLightmapBytes(16, .8, false);
		byte[] inverse = FracMap.GetRoundLightmapBytes(16, .8, true);
		// Index of pixel (8, 8) in a 16-wide map with four bytes per pixel.
		int centre = (8 + 8*16) * 4;
		assertEquals(255, unsigned(round[centre]));
		assertEquals(0, unsigned(round[0]));
		assertEquals(0, unsigned(inverse[centre]));
		assertEquals(255, unsigned(inverse[0]));

		byte[] vertical = FracMap.GetVerticalLightmapBytes(4, 16, 1, false);
		byte[] verticalInverse = FracMap.GetVerticalLightmapBytes(4, 16, 1, true);
		assertEquals(255, unsigned(vertical[8*4*4 + 4]));
		assertEquals(0, unsigned(vertical[0]));
		assertEquals(0, unsigned(verticalInverse[8*4*4 + 4]));
		assertEquals(255, unsigned(verticalInverse[0]));

		float[] floats = FracMap.GetRoundLightmapFloats(16, 1, false);
		// The float lightmap runs the other way: 0 at the centre, 0.5 four pixels above it and 1
		// at the corner.
		assertEquals(0, floats[8 + 8*16]);
		assertEquals(0.5f, floats[8 + 4*16]);
		assertEquals(1, floats[0]);

		WTBitmap bitmap = FracMap.GetRoundLightmap(wt, 16);
		assertEquals(16, bitmap.getHeight());
		assertArrayEquals(round, bitmap.pixels);
		assertArrayEquals(vertical, FracMap.GetVerticalLightmap(wt, 4, 16, 1, false).pixels);
	}

	@Test
	void starsAndPulsarsChangeOnlyTheirPoints()
	{
		FracMap.SetRandomSeed(11);
		byte[] sky = FracMap.GetFractalMapBytes(16);
		FracMap.SetRandomSeed(11);
		byte[] stars = FracMap.GetStarBitmap(wt, 16).pixels;
		boolean brighter = false;
		for (int i = 0; i < sky.length; i++)
		{
			assertTrue(unsigned(stars[i]) >= unsigned(sky[i]));
			if (i % 4 == 3)
				assertEquals(sky[i], stars[i]);
			brighter |= stars[i] != sky[i];
		}
		assertTrue(brighter);

		WTBitmap pulsar = FracMap.GetPulsarBitmap(wt, 8, 4);
		assertEquals(8, pulsar.getWidth());
		assertEquals(4, pulsar.getHeight());
		boolean dark = false;
		for (int i = 0; i < 8 * 4 * 4; i++)
		{
			if (i % 4 == 3)
				assertEquals(244, unsigned(pulsar.pixels[i]));
			dark |= unsigned(pulsar.pixels[i]) < 244;
		}
		assertTrue(dark);
		// Dark points take their brightness off: no pixel goes above 244, and the mean stays above 90.
		byte[] pulsars = FracMap.GetPulsarBitmap(wt, 64, 64).pixels;
		int sum = 0;
		for (int i = 0; i < pulsars.length; i++)
		{
			assertTrue(unsigned(pulsars[i]) <= 244);
			if (i % 4 == 0)
				sum += unsigned(pulsars[i]);
		}
		assertTrue(sum / (64 * 64) > 90);

		byte[] round = FracMap.GetRoundPulsarBitmap(wt, 16).pixels;
		boolean lit = false;
		for (int i = 0; i < round.length; i++)
		{
			if (i % 4 == 3)
				assertEquals(0, round[i]);
			lit |= round[i] != 0;
		}
		assertTrue(lit);
	}
}
