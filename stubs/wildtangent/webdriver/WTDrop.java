// Stand-in for the Web Driver 3D plug-in's drop, a bitmap laid over a camera's view: it keeps its
// place and size.
package wildtangent.webdriver;

public class WTDrop extends WTObject
{
	public final WTBitmap bitmap;
	public int x, y, width, height;
	public boolean is3d;

	WTDrop(WTBitmap bitmap)
	{
		this.bitmap = bitmap;
		setSize(bitmap.getWidth(), bitmap.getHeight());
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public void setSize(int width, int height)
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

	public void make3d()
	{
		is3d = true;
	}
}
