// Stand-in for the Web Driver 3D plug-in's camera: it renders nothing and keeps its view settings
// and the drops laid over its view.
package wildtangent.webdriver;

public class WTCamera extends WTContainer
{
	public float fieldOfView;
	public float[] clipping;
	public int[] viewRect;

	public void setFieldOfView(float fieldOfView)
	{
		this.fieldOfView = fieldOfView;
	}

	public void setClipping(float far, float near)
	{
		clipping = new float[] {far, near};
	}

	public void setViewRect(int x, int y, int width, int height)
	{
		viewRect = new int[] {x, y, width, height};
	}

	public WTDrop addDrop(WTBitmap bitmap, boolean transparent)
	{
		WTDrop drop = new WTDrop(bitmap);
		addObject(drop);
		return drop;
	}
}
