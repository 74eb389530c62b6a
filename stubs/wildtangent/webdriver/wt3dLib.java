// Stand-in for the Web Driver 3D plug-in's library entry: the plug-in object is itself the WT.
package wildtangent.webdriver;

public class wt3dLib
{
	public static WT getWT(WTObject plugin)
	{
		return (WT)plugin;
	}
}
