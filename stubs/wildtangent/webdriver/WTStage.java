// Stand-in for the Web Driver 3D plug-in's stage, the scene that a camera looks at: it keeps its
// objects, background and fog.
package wildtangent.webdriver;

public class WTStage extends WTContainer
{
	public int[] background;
	public int[] fogColor;
	public boolean fog;
	public float fogStart, fogEnd;

	public WTCamera createCamera()
	{
		return new WTCamera();
	}

	public void setBGColor(int r, int g, int b)
	{
		background = new int[] {r, g, b};
	}

	public void setFogEnabled(boolean fog)
	{
		this.fog = fog;
	}

	public void setFogColor(int r, int g, int b)
	{
		fogColor = new int[] {r, g, b};
	}

	public void setFogStartDistance(float distance)
	{
		fogStart = distance;
	}

	public void setFogEndDistance(float distance)
	{
		fogEnd = distance;
	}
}
