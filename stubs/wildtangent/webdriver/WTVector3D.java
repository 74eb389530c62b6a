// Stand-in for the Web Driver 3D plug-in's vector type: a position or direction it hands back.
package wildtangent.webdriver;

public interface WTVector3D
{
	float getX();
	float getY();
	float getZ();
}
