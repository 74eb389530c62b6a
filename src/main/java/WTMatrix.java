/**
 * Holds a 3D transform as 16 floats in a row-major array, where index r*4+c is named _r_c, columns
 * 0, 1 and 2 of the upper 3x3 are the right, up and forward axes, and row 3 holds the translation.
 * Points are mapped by multiplying the 3x3 by the vector and adding row 3, as in Transform4x3,
 * while Transform3x3 leaves the translation out. setRotation and setXRotation, setYRotation and
 * setZRotation compose onto the existing matrix in place, and each applied rotation counts toward
 * error_count, so that normalize rescales the three axes to unit length once the count passes
 * MAX_ERROR. The static methods and the rotation methods share static scratch matrices and
 * vectors. Results are built there first and then copied out, which lets an output alias an input,
 * but calls on different threads must not overlap.
 */
public class WTMatrix {	
	/**
	 * Row-major slot names: _r_c is r*4+c, so for example _3_1 is 13.
	 */
	public static final int _0_0 = 0;
	public static final int _0_1 = 1;
	public static final int _0_2 = 2;
	public static final int _0_3 = 3;
	public static final int _1_0 = 4;
	public static final int _1_1 = 5;
	public static final int _1_2 = 6;
	public static final int _1_3 = 7;
	public static final int _2_0 = 8;
	public static final int _2_1 = 9;
	public static final int _2_2 = 10;	
	public static final int _2_3 = 11;
	public static final int _3_0 = 12;	
	public static final int _3_1 = 13;	
	public static final int _3_2 = 14;	
	public static final int _3_3 = 15;
	
	/**
	 * Scratch target for MatrixMultiply and MatrixInverse: results land here before being copied,
	 * so out may be the same object as a or b.
	 */
	private static final WTMatrix tempMatrix = new WTMatrix();
	/**
	 * Holds the quaternion-derived rotation built by setRotation; only its 3x3 part is ever
	 * written, so its translation row keeps the zeros set by the constructor.
	 */
	private static final WTMatrix rotationMatrix = new WTMatrix();
	/**
	 * Shared result buffer for Transform4x3, Transform3x3 and normalize, and the cross-product
	 * target in the setX/Y/ZRotation methods.
	 */
	private static final WTVector tempVector = new WTVector();
	//scratch vectors for the setX/Y/ZRotation functions
	private static final WTVector upVector = new WTVector();
	private static final WTVector forwardVector = new WTVector();
	
	//renormalize the matrix after this many rotations
	private static final int MAX_ERROR = 50;
	/**
	 * Counts rotations applied since the last normalize; it belongs to each instance, unlike the
	 * static scratch fields.
	 */
	private int error_count = 0;
	 
	/**
	 * Slots _0_3, _1_3, _2_3 and _3_3 are written here only by the full-array copies, so a new
	 * matrix keeps them at the array's initial zeros.
	 */
	public float[] data = new float[16];
	
	
	/**
	 * Writes only row 3, leaving the 3x3 axes untouched.
	 */
	public final void setTranslation(WTVector vector) {
		data[WTMatrix._3_0] = vector.X;
		data[WTMatrix._3_1] = vector.Y;
		data[WTMatrix._3_2] = vector.Z;
	}
	
	/**
	 * Reads column 2 of the 3x3, the same column that Transform3x3 multiplies by v.Z.
	 */
	public final void getForward(WTVector forward) {
		forward.X = data[WTMatrix._0_2];
    	forward.Y = data[WTMatrix._1_2];
    	forward.Z = data[WTMatrix._2_2];
	}
	
	public final void setForward(WTVector forward) {
		data[WTMatrix._0_2] = forward.X;
		data[WTMatrix._1_2] = forward.Y;
		data[WTMatrix._2_2] = forward.Z;
	}
	
	
	
	/**
	 * Transposes the 3x3 part and sets translation entry i to minus the dot product of the source
	 * translation row with row i of the source 3x3. Every read comes from source before anything
	 * reaches dest, through tempMatrix, so invert can pass the same matrix twice. A null dest
	 * leaves the result only in the scratch matrix.
	 */
	public static final void MatrixInverse(WTMatrix source, WTMatrix dest) {
		tempMatrix.data[WTMatrix._0_0] = source.data[WTMatrix._0_0];
		tempMatrix.data[WTMatrix._0_1] = source.data[WTMatrix._1_0];
		tempMatrix.data[WTMatrix._0_2] = source.data[WTMatrix._2_0];
		tempMatrix.data[WTMatrix._1_0] = source.data[WTMatrix._0_1];
		tempMatrix.data[WTMatrix._1_1] = source.data[WTMatrix._1_1];
		tempMatrix.data[WTMatrix._1_2] = source.data[WTMatrix._2_1];
		tempMatrix.data[WTMatrix._2_0] = source.data[WTMatrix._0_2];
		tempMatrix.data[WTMatrix._2_1] = source.data[WTMatrix._1_2];
		tempMatrix.data[WTMatrix._2_2] = source.data[WTMatrix._2_2];
		
		// With an identity 3x3 and translation (1,2,3), this gives -(1*1 + 2*0 + 3*0) = -1, and
		// the next two entries give -2 and -3.
		tempMatrix.data[WTMatrix._3_0] = - (	source.data[WTMatrix._3_0] * source.data[WTMatrix._0_0] + 
												source.data[WTMatrix._3_1] * source.data[WTMatrix._0_1] + 
												source.data[WTMatrix._3_2] *
												source.data[WTMatrix._0_2]);
		tempMatrix.data[WTMatrix._3_1] = - (	source.data[WTMatrix._3_0] * source.data[WTMatrix._1_0] + 
												source.data[WTMatrix._3_1] * source.data[WTMatrix._1_1] + 
												source.data[WTMatrix._3_2] *
												source.data[WTMatrix._1_2]);
		tempMatrix.data[WTMatrix._3_2] = - (	source.data[WTMatrix._3_0] * source.data[WTMatrix._2_0] + 
												source.data[WTMatrix._3_1] * source.data[WTMatrix._2_1] + 
												source.data[WTMatrix._3_2] *
												source.data[WTMatrix._2_2]);
		
		if( dest != null ) {
			System.arraycopy(tempMatrix.data, 0, dest.data, 0, 16);
		}
	}
	
	
	
	/**
	 * Resets the 3x3 to identity and the translation to zero; the _x_3 slots keep whatever they
	 * held.
	 */
	public final void MakeIdentity() {
		data[WTMatrix._0_0] = 1.f;
		data[WTMatrix._0_1] = 0.f;
		data[WTMatrix._0_2] = 0.f;
		data[WTMatrix._1_0] = 0.f;
		data[WTMatrix._1_1] = 1.f;
		data[WTMatrix._1_2] = 0.f;
		data[WTMatrix._2_0] = 0.f;
		data[WTMatrix._2_1] = 0.f;
		data[WTMatrix._2_2] = 1.f;
		data[WTMatrix._3_0] = 0.f;
		data[WTMatrix._3_1] = 0.f;
		data[WTMatrix._3_2] = 0.f;
	}
	
	
	
	/**
	 * Static twin of the instance MakeIdentity, writing the same twelve entries of out.
	 */
	public static final void MakeIdentity(WTMatrix out) {	
		out.data[WTMatrix._0_0] = 1.f;
		out.data[WTMatrix._0_1] = 0.f;
		out.data[WTMatrix._0_2] = 0.f;
		out.data[WTMatrix._1_0] = 0.f;
		out.data[WTMatrix._1_1] = 1.f;
		out.data[WTMatrix._1_2] = 0.f;
		out.data[WTMatrix._2_0] = 0.f;
		out.data[WTMatrix._2_1] = 0.f;
		out.data[WTMatrix._2_2] = 1.f;
		out.data[WTMatrix._3_0] = 0.f;
		out.data[WTMatrix._3_1] = 0.f;
		out.data[WTMatrix._3_2] = 0.f;
	}
	 
	
	/**
	 * Rescales up, right and forward to unit length in place but does not make them perpendicular
	 * again. A zero-length axis stays as it is, because WTVector.normalize skips a zero length.
	 */
	public final void normalize() {
		WTVector temp = tempVector;
		
		getUp(temp);
		temp.normalize();
		setUp(temp);
		
		getRight(temp);
		temp.normalize();
		setRight(temp);
		
		getForward(temp);
		temp.normalize();
		setForward(temp);
	}
	
	
	
	/**
	 * Computes the 3x3 times v plus row 3. Using tempVector lets out be v itself, and a null out
	 * leaves the result only in scratch. Example: an identity 3x3 with translation (1,2,3) maps
	 * (1,1,1) to (2,3,4).
	 */
	public static final void Transform4x3(WTMatrix m, WTVector v, WTVector out) {
		WTVector temp = tempVector;
		
		temp.X = m.data[WTMatrix._0_0] * v.X + m.data[WTMatrix._0_1] * v.Y + m.data[WTMatrix._0_2] * v.Z + m.data[WTMatrix._3_0];
		temp.Y = m.data[WTMatrix._1_0] * v.X + m.data[WTMatrix._1_1] * v.Y + m.data[WTMatrix._1_2] * v.Z + m.data[WTMatrix._3_1];
		temp.Z = m.data[WTMatrix._2_0] * v.X + m.data[WTMatrix._2_1] * v.Y + m.data[WTMatrix._2_2] * v.Z + m.data[WTMatrix._3_2];
		
		if(out != null) {
			out.copy(temp);
		}
	}
	
	/**
	 * Multiplies the 3x3 parts as a times b, and sets the translation to a's translation row times
	 * b's 3x3 plus b's translation. Example: identity 3x3s with translations (1,2,3) and (4,5,6)
	 * give (5,7,9). Everything is gathered in tempMatrix before the copy, so out may be a or b,
	 * which setRotation relies on.
	 */
	public static final void MatrixMultiply(WTMatrix a, WTMatrix b, WTMatrix out) {
		tempMatrix.data[WTMatrix._0_0] = a.data[WTMatrix._0_0] * b.data[WTMatrix._0_0] + a.data[WTMatrix._0_1] * b.data[WTMatrix._1_0] + a.data[WTMatrix._0_2] * b.data[WTMatrix._2_0];
		tempMatrix.data[WTMatrix._0_1] = a.data[WTMatrix._0_0] * b.data[WTMatrix._0_1] + a.data[WTMatrix._0_1] * b.data[WTMatrix._1_1] + a.data[WTMatrix._0_2] * b.data[WTMatrix._2_1];
		tempMatrix.data[WTMatrix._0_2] = a.data[WTMatrix._0_0] * b.data[WTMatrix._0_2] + a.data[WTMatrix._0_1] * b.data[WTMatrix._1_2] + a.data[WTMatrix._0_2] * b.data[WTMatrix._2_2];
		tempMatrix.data[WTMatrix._1_0] = a.data[WTMatrix._1_0] * b.data[WTMatrix._0_0] + a.data[WTMatrix._1_1] * b.data[WTMatrix._1_0] + a.data[WTMatrix._1_2] * b.data[WTMatrix._2_0];
		tempMatrix.data[WTMatrix._1_1] = a.data[WTMatrix._1_0] * b.data[WTMatrix._0_1] + a.data[WTMatrix._1_1] * b.data[WTMatrix._1_1] + a.data[WTMatrix._1_2] * b.data[WTMatrix._2_1];
		tempMatrix.data[WTMatrix._1_2] = a.data[WTMatrix._1_0] * b.data[WTMatrix._0_2] + a.data[WTMatrix._1_1] * b.data[WTMatrix._1_2] + a.data[WTMatrix._1_2] * b.data[WTMatrix._2_2];
		tempMatrix.data[WTMatrix._2_0] = a.data[WTMatrix._2_0] * b.data[WTMatrix._0_0] + a.data[WTMatrix._2_1] * b.data[WTMatrix._1_0] + a.data[WTMatrix._2_2] * b.data[WTMatrix._2_0];
		tempMatrix.data[WTMatrix._2_1] = a.data[WTMatrix._2_0] * b.data[WTMatrix._0_1] + a.data[WTMatrix._2_1] * b.data[WTMatrix._1_1] + a.data[WTMatrix._2_2] * b.data[WTMatrix._2_1];
		tempMatrix.data[WTMatrix._2_2] = a.data[WTMatrix._2_0] * b.data[WTMatrix._0_2] + a.data[WTMatrix._2_1] * b.data[WTMatrix._1_2] + a.data[WTMatrix._2_2] * b.data[WTMatrix._2_2];

		tempMatrix.data[WTMatrix._3_0] = a.data[WTMatrix._3_0] * b.data[WTMatrix._0_0] + a.data[WTMatrix._3_1] * b.data[WTMatrix._1_0] + a.data[WTMatrix._3_2] * b.data[WTMatrix._2_0] + b.data[WTMatrix._3_0];
		tempMatrix.data[WTMatrix._3_1] = a.data[WTMatrix._3_0] * b.data[WTMatrix._0_1] + a.data[WTMatrix._3_1] * b.data[WTMatrix._1_1] + a.data[WTMatrix._3_2] * b.data[WTMatrix._2_1] + b.data[WTMatrix._3_1];
		tempMatrix.data[WTMatrix._3_2] = a.data[WTMatrix._3_0] * b.data[WTMatrix._0_2] + a.data[WTMatrix._3_1] * b.data[WTMatrix._1_2] + a.data[WTMatrix._3_2] * b.data[WTMatrix._2_2] + b.data[WTMatrix._3_2];
		
		if(out != null) {
			System.arraycopy(tempMatrix.data, 0, out.data, 0, 16);
		}
	}
	
	
	public WTMatrix() {
		MakeIdentity();
	}

	
	/**
	 * Copies all 16 entries; error_count starts at zero rather than being taken from in.
	 */
	public WTMatrix(WTMatrix in) {
		System.arraycopy(in.data, 0, data, 0, 16);
	}
	

	public final void getUp(WTVector up) {
		up.X = data[WTMatrix._0_1];
    	up.Y = data[WTMatrix._1_1];
    	up.Z = data[WTMatrix._2_1];
	}
	
	
	
	public final void setUp(WTVector up) {
		data[WTMatrix._0_1] = up.X;
		data[WTMatrix._1_1] = up.Y;
		data[WTMatrix._2_1] = up.Z;
	}
	
	
	
	public final void getRight(WTVector right) {
		right.X = data[WTMatrix._0_0];
    	right.Y = data[WTMatrix._1_0];
    	right.Z = data[WTMatrix._2_0];
	}



	public final void setRight(WTVector right) {
		data[WTMatrix._0_0] = right.X;
		data[WTMatrix._1_0] = right.Y;
		data[WTMatrix._2_0] = right.Z;
	}

	
	
	/**
	 * Composes a rotation of angle degrees about the axis (x, y, z) onto this matrix rather than
	 * replacing it. It builds a quaternion, turns it into rotationMatrix and multiplies this by
	 * it.
	 */
	public final void setRotation(float x, float y, float z, float angle) {
		//ignore NaN arguments
		if(x != x || y != y || z != z || angle != angle)
			return;

		// The factor is pi/360, which gives half the angle in radians, as a quaternion needs; 90
		// degrees gives s = c = 0.7071.
		float s = (float)Math.sin(angle * 0.00872664625997164788) ;	//angle is in degrees, so convert
		float c = (float)Math.cos(angle * 0.00872664625997164788);	
	
		float xs = x * s;
		float ys = y * s;
		float zs = z * s;
		float ws = c;
		
		// Because the quaternion is normalized, an axis that is not unit length changes the
		// effective angle instead of scaling the matrix. A zero length returns with the matrix and
		// error_count unchanged.
		float len = (float)Math.sqrt(xs * xs + ys * ys + zs * zs + ws * ws);
		if(len == 0.f) {
			return;
		}
		
		float normX = xs / len;
		float normY = ys / len;
		float normZ = zs / len;
		float normW = ws / len;
		
		// For axis (0,1,0) and 90 degrees, normY = normW = 0.7071, so _0_0 = 0, _0_2 = 1, _2_0 =
		// -1, _2_2 = 0 and _1_1 = 1.
		rotationMatrix.data[WTMatrix._0_0] = 1.f - 2*normY*normY - 2*normZ*normZ;
		rotationMatrix.data[WTMatrix._0_1] = 2*normX*normY - 2*normZ*normW;
		rotationMatrix.data[WTMatrix._0_2] = 2*normX*normZ + 2*normY*normW;

		rotationMatrix.data[WTMatrix._1_0] = 2*normX*normY + 2*normZ*normW;
		rotationMatrix.data[WTMatrix._1_1] = 1.f - 2*normX*normX - 2*normZ*normZ;
		rotationMatrix.data[WTMatrix._1_2] = 2*normY*normZ - 2*normX*normW;

		rotationMatrix.data[WTMatrix._2_0] = 2*normX*normZ - 2*normY*normW;
		rotationMatrix.data[WTMatrix._2_1] = 2*normY*normZ + 2*normX*normW;
		rotationMatrix.data[WTMatrix._2_2] = 1.f - 2*normX*normX - 2*normY*normY;

		// Passing this as both a and out works because MatrixMultiply reads every input before
		// copying out.
		MatrixMultiply(this, rotationMatrix, this);
		
		error_count++;
		// The check is strict, so normalize runs on the 51st counted rotation and the count
		// restarts at zero.
		if(error_count > MAX_ERROR) {
			error_count = 0;
			normalize();
		}
	}

	
	
	//rotates by the given degrees, then rebuilds forward and right from the
	//rotated components to keep the axes orthogonal
	public final void setXRotation(float angle) {
		// Only the Y and Z components of the right and up columns are rotated. a and the sine are
		// both negated, so sina is sin(angle) and this turns by +angle about the world X axis.
		float right1 = data[WTMatrix._1_0];
		float right2 = data[WTMatrix._2_0];

		float up1 = data[WTMatrix._1_1];
		float up2 = data[WTMatrix._2_1];

		float a = angle * (float)Math.PI / 180.0F * -1.f;
		float cosa = (float)(Math.cos(a));
		float sina = (float)(-(Math.sin(a)));
		
		data[WTMatrix._1_0] = cosa * right1 - sina * right2;
		data[WTMatrix._2_0] = sina * right1 + cosa * right2;

		data[WTMatrix._1_1] = cosa * up1 - sina * up2;
		data[WTMatrix._2_1] = sina * up1 + cosa * up2;


		// Forward becomes right cross up, and below right is rebuilt as up cross forward; that
		// second cross product must run after this, because it reads the new forward.
		data[WTMatrix._0_2] = data[WTMatrix._1_0] * data[WTMatrix._2_1] - data[WTMatrix._2_0] * data[WTMatrix._1_1];
		data[WTMatrix._1_2] = data[WTMatrix._2_0] * data[WTMatrix._0_1] - data[WTMatrix._0_0] * data[WTMatrix._2_1];
		data[WTMatrix._2_2] = data[WTMatrix._0_0] * data[WTMatrix._1_1] - data[WTMatrix._0_1] * data[WTMatrix._1_0];

		getUp(upVector);
		getForward(forwardVector);
		tempVector.__makeCrossProduct(upVector, forwardVector);
		setRight(tempVector);
		
		error_count++;
		if(error_count > MAX_ERROR) {
			error_count = 0;
			normalize();
		}
	}
	
	
	
	/**
	 * Copies all 16 floats but not error_count.
	 */
	public final void copy(WTMatrix in) {
		System.arraycopy(in.data, 0, data, 0, 16);
	}
	
	
	
	
	
	/**
	 * Relies on MatrixInverse reading source fully before it writes dest.
	 */
	public final void invert() {
		MatrixInverse(this, this);
	}


	
	/**
	 * Rotates the X and Z components of right and up; as in setXRotation the two negations cancel,
	 * so this turns by +angle about the world Y axis. Example on identity with 90: right becomes
	 * (0,0,-1), forward (right cross up) becomes (1,0,0), and up stays (0,1,0).
	 */
	public final void setYRotation(float angle) {
		float right0 = data[WTMatrix._0_0];
		float right2 = data[WTMatrix._2_0];

		float up0 = data[WTMatrix._0_1];
		float up2 = data[WTMatrix._2_1];

		float a = angle * (float)Math.PI / 180.0F * -1.f;
		float cosa = (float)(Math.cos(a));
		float sina = (float)(-(Math.sin(a)));
		
		data[WTMatrix._0_0] = cosa * right0 + sina * right2;
		data[WTMatrix._2_0] = -sina * right0 + cosa * right2;

		data[WTMatrix._0_1] = cosa * up0 + sina * up2;
		data[WTMatrix._2_1] = -sina * up0 + cosa * up2;


		// Same rebuild as in setXRotation: forward from right cross up, then right from up cross
		// forward.
		data[WTMatrix._0_2] = data[WTMatrix._1_0] * data[WTMatrix._2_1] - data[WTMatrix._2_0] * data[WTMatrix._1_1];
		data[WTMatrix._1_2] = data[WTMatrix._2_0] * data[WTMatrix._0_1] - data[WTMatrix._0_0] * data[WTMatrix._2_1];
		data[WTMatrix._2_2] = data[WTMatrix._0_0] * data[WTMatrix._1_1] - data[WTMatrix._0_1] * data[WTMatrix._1_0];


		getUp(upVector);
		getForward(forwardVector);
		tempVector.__makeCrossProduct(upVector, forwardVector);
		setRight(tempVector);

		error_count++;
		if(error_count > MAX_ERROR) {
			error_count = 0;
			normalize();
		}
	}
	

	
	/**
	 * Here the sine is not negated a second time, so sina is -sin(angle) and the update signs are
	 * flipped to match. The result is X' = cos*X - sin(angle)*Y, a turn by +angle about the world
	 * Z axis.
	 */
	public final void setZRotation(float angle) {
		float right0 = data[WTMatrix._0_0];
		float up0 = data[WTMatrix._0_1];
		
		float right1 = data[WTMatrix._1_0];
		float up1 = data[WTMatrix._1_1];
		
		float a = angle * (float)Math.PI / 180.0F * -1.f;
		float cosa = (float)(Math.cos(a));
		float sina = (float)((Math.sin(a)));
		
		data[WTMatrix._0_0] = cosa * right0 + sina * right1;
		data[WTMatrix._1_0] = -sina * right0 + cosa * right1;

		data[WTMatrix._0_1] = cosa * up0 + sina * up1;
		data[WTMatrix._1_1] = -sina * up0 + cosa * up1;
		
		
		data[WTMatrix._0_2] = data[WTMatrix._1_0] * data[WTMatrix._2_1] - data[WTMatrix._2_0] * data[WTMatrix._1_1];
		data[WTMatrix._1_2] = data[WTMatrix._2_0] * data[WTMatrix._0_1] - data[WTMatrix._0_0] * data[WTMatrix._2_1];
		data[WTMatrix._2_2] = data[WTMatrix._0_0] * data[WTMatrix._1_1] - data[WTMatrix._0_1] * data[WTMatrix._1_0];

		getUp(upVector);
		getForward(forwardVector);
		tempVector.__makeCrossProduct(upVector, forwardVector);
		setRight(tempVector);

		error_count++;
		if(error_count > MAX_ERROR) {
			error_count = 0;
			normalize();
		}
	}
	


	

	/**
	 * Like Transform4x3 without the translation row, so only the 3x3 part acts on v.
	 */
	public static final void Transform3x3(WTMatrix m, WTVector v, WTVector out) {
		WTVector temp = tempVector;
		
		temp.X = m.data[WTMatrix._0_0] * v.X + m.data[WTMatrix._0_1] * v.Y + m.data[WTMatrix._0_2] * v.Z;
		temp.Y = m.data[WTMatrix._1_0] * v.X + m.data[WTMatrix._1_1] * v.Y + m.data[WTMatrix._1_2] * v.Z;
		temp.Z = m.data[WTMatrix._2_0] * v.X + m.data[WTMatrix._2_1] * v.Y + m.data[WTMatrix._2_2] * v.Z;
		
		if(out != null) {
			out.copy(temp);
		}
	}



	/**
	 * Works in place, with v as both input and output, because Transform3x3 builds its result in
	 * tempVector.
	 */
	public final void transform3x3Vector(WTVector v) {
		WTMatrix.Transform3x3(this, v, v);
	}


	/**
	 * Writes only the four X/Z entries of a Y rotation, leaving the up column, row 1 and the
	 * translation as they were. On an identity matrix it yields the same 3x3 as
	 * setYRotation(angle), and it does not touch error_count.
	 */
	public final void makeYRotation(float angle) {
		float a = angle * (float)Math.PI / 180.0F;
		data[WTMatrix._0_0] = (float)(Math.cos(a));
		data[WTMatrix._0_2] = (float)(Math.sin(a));
		data[WTMatrix._2_0] = -data[WTMatrix._0_2];
		data[WTMatrix._2_2] = data[WTMatrix._0_0];
	}
}
