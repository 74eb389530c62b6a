// Stand-in for the Web Driver 3D plug-in's placed objects (groups, actors, models, lights, cameras,
// stages): it draws nothing and keeps position, forward vector, scale and the objects added to it.
package wildtangent.webdriver;

import java.util.ArrayList;
import java.util.List;

public class WTContainer extends WTObject
{
	public static class Vector implements WTVector3D
	{
		public float x, y, z;

		Vector(float x, float y, float z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public float getX()
		{
			return x;
		}

		public float getY()
		{
			return y;
		}

		public float getZ()
		{
			return z;
		}
	}

	public final Vector position = new Vector(0, 0, 0);
	public final Vector forward = new Vector(0, 0, 1);
	public float scale = 1;
	public final List<WTObject> children = new ArrayList<>();

	public void setPosition(float x, float y, float z)
	{
		position.x = x;
		position.y = y;
		position.z = z;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public void addObject(WTObject object)
	{
		children.add(object);
	}

	public void attach(WTObject object)
	{
		children.add(object);
	}

	public void setOrientationVector(float fx, float fy, float fz, float ux, float uy, float uz)
	{
		forward.x = fx;
		forward.y = fy;
		forward.z = fz;
	}

	public void setAbsoluteOrientation(float x, float y, float z, float angle)
	{
		setOrientationVector(0, 0, 1, 0, 1, 0);
		setRotation(x, y, z, angle);
	}

	// Turns the forward vector by angle degrees about the axis (x, y, z), right-handed.
	public void setRotation(float x, float y, float z, float angle)
	{
		double length = Math.sqrt(x*x + y*y + z*z);
		if (length == 0)
			return;
		double kx = x/length, ky = y/length, kz = z/length;
		double c = Math.cos(Math.toRadians(angle)), s = Math.sin(Math.toRadians(angle));
		double along = (kx*forward.x + ky*forward.y + kz*forward.z) * (1 - c);
		float fx = (float)(forward.x*c + (ky*forward.z - kz*forward.y)*s + kx*along);
		float fy = (float)(forward.y*c + (kz*forward.x - kx*forward.z)*s + ky*along);
		float fz = (float)(forward.z*c + (kx*forward.y - ky*forward.x)*s + kz*along);
		setOrientationVector(fx, fy, fz, 0, 1, 0);
	}

	public WTVector3D getAbsolutePosition()
	{
		return position;
	}

	public WTVector3D getAbsoluteOrientationVector()
	{
		return forward;
	}
}
