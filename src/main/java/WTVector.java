/*
 * Provides a mutable three-float vector for the matrix code and for geometry queries, implementing
 * the WTVector3D interface through its getters, setters and copy. Methods prefixed with __ change
 * this vector in place, while the static add, subtract, scale and addScaled write into a separate
 * out vector. The ray methods project the point onto dir with t = (p·dir - start·dir) / (dir·dir).
 * distanceToLine clamps to the segment's ends before falling back to distanceFromRay.
 * distanceToPlane uses the shared static scratch vector, so calls on different threads must not
 * overlap.
 */
import wildtangent.webdriver.WTVector3D;

public final class WTVector implements WTVector3D {
	public float X, Y, Z;
	
	/**
	 * Holds the plane normal in distanceToPlane; it is shared by all instances.
	 */
	static WTVector scratch = new WTVector();
	
	public WTVector() {
		__zero();
	}
	public WTVector(float x, float y, float z) {
		__set(x,y,z);
	}
	
	public void __zero() {
		X = Y = Z = 0.f;
	}
	
	public void normalize() {
		normalize(__length());
	}
	
	public float getX() {
		return X;
	}
	
	public void setX(float f) {
		X = f;
	}

	public float __lengthsquared() {
		return X*X+Y*Y+Z*Z;
	}
	
	/**
	 * Divides by the given length; a zero length leaves the vector unchanged, so a zero vector
	 * stays zero instead of becoming NaN.
	 */
	public void normalize(float l) {
		if ( l == 0)
			return;
		X /= l;
		Y /= l;
		Z /= l;
	}
	
	public void __add(WTVector v) {
		X += v.X;
		Y += v.Y;
		Z += v.Z;
	}
	
	public float distanceTo(WTVector v) {
		return (float)Math.sqrt((v.X - X)*(v.X - X) +
								(v.Y - Y)*(v.Y - Y) +
								(v.Z - Z)*(v.Z - Z));
	}
	
	public float distanceToSquared(WTVector v) {
		return (v.X - X)*(v.X - X) +
				(v.Z - Z)*(v.Z - Z) +
				(v.Y - Y)*(v.Y - Y); 
	}

	/**
	 * Ignores Y and measures only across the X-Z plane.
	 */
	public float horizDistanceToSquared(WTVector v) {
		return (v.X - X)*(v.X - X) +
				(v.Z - Z)*(v.Z - Z);
	}
	
	/**
	 * Maps 0, 1 and 2 to X, Y and Z; any other index returns 0 rather than throwing.
	 */
	public float element(int i) {
		switch (i) {
		case 0:
			return X;
		case 1:
			return Y;
		case 2:
			return Z;
		default:
			return 0;
		}
	}
	
	/**
	 * t is this point's projection onto the ray in units of dir, so the foot point is start +
	 * t*dir. t is not clamped, so points behind start are measured to the line's extension. A zero
	 * dir gives 0/0, which is NaN in float.
	 */
	public float distanceFromRay(WTVector start, WTVector dir) {
		float t = (this.__dotProduct(dir) - start.__dotProduct(dir)) / dir.__dotProduct(dir);
		
		WTVector optimalPoint = new WTVector();
		optimalPoint.__copy(start);
		optimalPoint.__addScaled(dir, t);
		return distanceTo(optimalPoint);		
	}
	
	public float distanceFromRaySquared(WTVector start, WTVector dir) {
		float t = (this.__dotProduct(dir) - start.__dotProduct(dir)) / dir.__dotProduct(dir);
		
		WTVector optimalPoint = new WTVector();
		optimalPoint.__copy(start);
		optimalPoint.__addScaled(dir, t);
		return distanceToSquared(optimalPoint);		
	}
	
	
	/**
	 * Left-pads the float's text with '0' up to length, then truncates it to exactly length
	 * characters: 1.5 with length 5 gives 001.5, and 123.456 with length 5 gives 123.4.
	 */
	private String getFixedNum(float f, int length) {
		StringBuffer text = new StringBuffer();
		text.append(f);
		while(text.length() < length) {
			text.insert(0, "0");
		}
		text.setLength(length);
		return text.toString();
	}
	
	public void __invert() {
		X *= -1;
		Y *= -1;
		Z *= -1;
	}
	
	public float __length(){
		return (float)Math.sqrt(X*X+Y*Y+Z*Z);
	}
	
	public void __multiply(WTVector out) {
		X *= out.X;
		Y *= out.Y;
		Z *= out.Z;
	}
	
	public void __scale(float s){
		X *= s;
		Y *= s;
		Z *= s;
	}
	
	public static void scale(WTVector v, float s, WTVector out) {
		out.X = v.X * s;
		out.Y = v.Y * s;
		out.Z = v.Z * s;		
	}
	
	public float getZ() {
		return Z;
	}
	
	public void setZ(float z) {
		Z = z;
	}
	
	/**
	 * this must not be v1 or v2, since X is overwritten before the Y and Z lines read it.
	 */
	public void __makeCrossProduct(WTVector v1, WTVector v2) {
		X = v1.Y * v2.Z - v1.Z * v2.Y;
		Y = v1.Z * v2.X - v1.X * v2.Z;
		Z = v1.X * v2.Y - v1.Y * v2.X;
	}
	
	public void __set(float x, float y, float z) {
		X = x;
		Y = y;
		Z = z;
	}
	
	public void __addScaled(WTVector v, float s) {
		X += (v.X * s);
		Y += (v.Y * s);
		Z += (v.Z * s);
	}
	
	public static void addScaled(WTVector v1, WTVector v2, float s, WTVector out) {
		out.X = v1.X + v2.X * s;
		out.Y = v1.Y + v2.Y * s;
		out.Z = v1.Z + v2.Z * s;
	}
	
	public String toString() {
		return new StringBuffer().append("( ").append(X).append(", ").append(Y).append(", ").append(Z).append(" )").toString();
	}
	
	public String fixedWidthString(int width) {
		return new StringBuffer().append("( ").append(getFixedNum(X, width)).append(", ").append(getFixedNum(Y, width)).append(", ").append(getFixedNum(Z, width)).append(" )").toString();
	}
	
	/**
	 * Stores start + t*dir, the point on the unbounded line closest to this, into optimalPoint
	 * without allocating.
	 */
	public void optimalPointOnRay(WTVector start, WTVector dir, WTVector optimalPoint) {
		float t = (this.__dotProduct(dir) - start.__dotProduct(dir)) / dir.__dotProduct(dir);		
		optimalPoint.__copy(start);
		optimalPoint.__addScaled(dir, t);
	}
	
	public void __sub(WTVector v) {
		X -= v.X;
		Y -= v.Y;
		Z -= v.Z;
	}
	
	public void __copy(WTVector v) {
		X = v.X;
		Y = v.Y;
		Z = v.Z;
	}

	/**
	 * Reads through the WTVector3D getters, so it accepts any implementation; Transform4x3 passes
	 * a WTVector.
	 */
	public void copy(WTVector3D other) {
		X = other.getX();
		Y = other.getY();
		Z = other.getZ();
	}
	
	public float getY() {
		return Y;
	}
	
	public void setY(float y) {
		Y = y;
	}
	
	public float __dotProduct(WTVector v) {
		return v.X * X + v.Y * Y + v.Z * Z;
	}
	
	/**
	 * Removes d times the normal, where d is the component along normal times speed. With a unit
	 * normal, speed 1 zeroes that component and speed 2 mirrors it: (1,-1,0) against normal
	 * (0,1,0) with speed 2 becomes (1,1,0).
	 */
	public void __reflect(WTVector normal, float speed) {
		float d = (X * normal.X + Y * normal.Y + Z * normal.Z) * speed;
		X -= normal.X * d;
		Y -= normal.Y * d;
		Z -= normal.Z * d;
	}
	
	/**
	 * Returns the parameter t at which start + t*dir meets the plane through planeStart spanned by
	 * planeCrossA and planeCrossB. It is a length only when dir is unit length, and a dir parallel
	 * to the plane makes the divisor zero.
	 */
	public static float distanceToPlane(WTVector start, WTVector dir, WTVector planeStart, WTVector planeCrossA, WTVector planeCrossB) {
		//two vectors determine the plane, they are the "up" and "right" vectors on it
		//first take a cross product to find the plane normal vector, then decide where that crosses the line
		
		scratch.__makeCrossProduct(planeCrossA, planeCrossB);
		
		float t = (scratch.__dotProduct(planeStart) - scratch.__dotProduct(start)) / (scratch.__dotProduct(dir));
		
		return t;
	}

	/**
	 * Measures to the segment from lineStart to lineEnd: if the point lies before the start or
	 * past the end along the segment's direction, the distance to the nearer endpoint is returned.
	 * Example: for segment (0,0,0) to (10,0,0) and point (-3,4,0), the dot product is -30, so the
	 * result is 5.
	 */
	public float distanceToLine(WTVector lineStart, WTVector lineEnd) {
		WTVector temp_dir = new WTVector();
		temp_dir.__copy(lineEnd);
		temp_dir.__sub(lineStart);
		
		WTVector temp_distToStart = new WTVector();
		temp_distToStart.__copy(this);
		temp_distToStart.__sub(lineStart);

		
		//check for start or end of line is closest point
		if ( temp_distToStart.__dotProduct(temp_dir) < 0 ) {
			return temp_distToStart.__length();
		}
		
		temp_distToStart.__copy(this);
		temp_distToStart.__sub(lineEnd);
		
		if ( temp_distToStart.__dotProduct(temp_dir) > 0 ) {
			return temp_distToStart.__length();
		}

		//return distance from closest point on line		
		return distanceFromRay(lineStart, temp_dir);
	}
	
	/**
	 * Same clamping as distanceToLine, returning squared lengths.
	 */
	public float distanceToLineSquared(WTVector lineStart, WTVector lineEnd) {
		WTVector temp_dir = new WTVector();
		temp_dir.__copy(lineEnd);
		temp_dir.__sub(lineStart);
		
		WTVector temp_distToStart = new WTVector();
		temp_distToStart.__copy(this);
		temp_distToStart.__sub(lineStart);
		
		//check for start or end of line is closest point
		if ( temp_distToStart.__dotProduct(temp_dir) < 0 ) {
			return temp_distToStart.__lengthsquared();
		}
		
		temp_distToStart.__copy(this);
		temp_distToStart.__sub(lineEnd);
		
		if ( temp_distToStart.__dotProduct(temp_dir) > 0 ) {
			return temp_distToStart.__lengthsquared();
		}
		
		//return distance from closest point on line		
		return distanceFromRaySquared(lineStart, temp_dir);
	}

	/**
	 * Divides component by component; a zero divisor component sets that component to 0 rather
	 * than producing infinity or NaN.
	 */
	public void __divide(WTVector v) {
		if(v.X != 0)
			X = X / v.X;
		else
			X = 0;
		if(v.Y != 0)
			Y = Y / v.Y;
		else
			Y = 0;
		if(v.Z != 0)
			Z = Z / v.Z;
		else
			Z = 0;
	}
	
	public static void add(WTVector v0, WTVector v1, WTVector outV) {
		outV.X = v0.X + v1.X;
		outV.Y = v0.Y + v1.Y;
		outV.Z = v0.Z + v1.Z;
	}
	
	public static void subtract(WTVector v0, WTVector v1, WTVector outV) {
		outV.X = v0.X - v1.X;
		outV.Y = v0.Y - v1.Y;
		outV.Z = v0.Z - v1.Z;
	}
}
