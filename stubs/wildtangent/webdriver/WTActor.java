// Stand-in for the Web Driver 3D plug-in's animated actor: it plays nothing and keeps the motion it
// was last told to play, its opacity and its replaced materials. Its motions (name to length) and
// named parts are what its model file holds; a blank model has none.
package wildtangent.webdriver;

import java.util.LinkedHashMap;
import java.util.Map;

public class WTActor extends WTContainer
{
	public final Map<String, Float> motions = new LinkedHashMap<>();
	public final Map<String, WTContainer> parts = new LinkedHashMap<>();
	public final Map<String, WTBitmap> materials = new LinkedHashMap<>();
	public String motion;
	public int opacity = 255;

	public boolean isLoadedWithChildren()
	{
		return loaded;
	}

	public int getMotionCount()
	{
		return motions.size();
	}

	public String getMotionName(int i)
	{
		return motions.keySet().toArray(new String[0])[i];
	}

	public float getMotionLength(String name)
	{
		return motions.getOrDefault(name, 0f);
	}

	public void playMotion(String name, float speed, int loop)
	{
		motion = name;
	}

	public void blendMotion(String name, float weight, float start, float speed, float blendStart, float blendEnd, float blendTime, int loop)
	{
		motion = name;
	}

	public void setMaterial(WTBitmap bitmap, String name)
	{
		materials.put(name, bitmap);
	}

	public int getMaterialCount()
	{
		return materials.size();
	}

	public WTContainer getObjectByName(String name)
	{
		return parts.get(name);
	}

	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}
}
