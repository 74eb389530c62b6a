// Stand-in for the Web Driver 3D plug-in's bitmap: it keeps its size, pixel bytes, colour and masks.
package wildtangent.webdriver;

public class WTBitmap extends WTObject
{
	public int width, height;
	public byte[] pixels;
	public int[] colorKey;
	public WTBitmap opacityMask;
	public boolean translucent;

	WTBitmap(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void copyRectFromByteArray(byte[] pixels)
	{
		this.pixels = pixels;
	}

	public void setColorKey(int r, int g, int b)
	{
		colorKey = new int[] {r, g, b};
	}

	public void setTextureOpacityMask(WTBitmap mask)
	{
		opacityMask = mask;
	}

	public void enableTextureTranslucency(boolean translucent)
	{
		this.translucent = translucent;
	}
}
