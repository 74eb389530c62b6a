// Stand-in for the Web Driver 3D plug-in, which the browser hosts and these machines lack: it draws
// nothing. The base of its objects keeps what it is given, for the applet and its tests to read.
package wildtangent.webdriver;

public class WTObject
{
	public boolean loaded = true;
	public boolean visible = true;
	public int[] color;

	public boolean isLoaded()
	{
		return loaded;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setColor(int r, int g, int b)
	{
		color = new int[] {r, g, b};
	}
}
