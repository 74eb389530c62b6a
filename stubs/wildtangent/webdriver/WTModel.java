// Stand-in for the Web Driver 3D plug-in's model, here a patch: a grid of points whose position, UV,
// height and colour it keeps; it renders nothing.
package wildtangent.webdriver;

public class WTModel extends WTContainer
{
	public final float[][][] pointPos;
	public final float[][][] pointUV;
	public final int[][] pointHeight;
	public final byte[][][] pointColor;
	public float[] heightExtents;
	public WTBitmap texture;
	public int[] material;

	// A grid of width by height points, spaced by sx and sy from (ox, oy).
	WTModel(int width, int height, float sx, float sy, float ox, float oy)
	{
		pointPos = new float[width][height][];
		pointUV = new float[width][height][2];
		pointHeight = new int[width][height];
		pointColor = new byte[width][height][3];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				pointPos[i][j] = new float[] {ox + i*sx, 0, oy + j*sy};
	}

	public void setPatchPtPos(int i, int j, float x, float y, float z)
	{
		pointPos[i][j] = new float[] {x, y, z};
	}

	public void setPatchPtUV(int i, int j, float u, float v)
	{
		pointUV[i][j] = new float[] {u, v};
	}

	public void setPatchPtHeight(int i, int j, int height)
	{
		pointHeight[i][j] = height;
	}

	public void setPatchPtColor(int i, int j, byte r, byte g, byte b)
	{
		pointColor[i][j] = new byte[] {r, g, b};
	}

	public void setPatchHeightExtents(float low, float high)
	{
		heightExtents = new float[] {low, high};
	}

	public void setTexture(WTBitmap texture)
	{
		this.texture = texture;
	}

	public void setMaterial(int er, int eg, int eb, int power, int sr, int sg, int sb)
	{
		material = new int[] {er, eg, eb, power, sr, sg, sb};
	}

	// Normals only shade what is drawn, and nothing is.
	public void updateNormals(int mode)
	{
	}
}
