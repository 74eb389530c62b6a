/*
 * Checks the WTMatrix and WTVector maths used by the show against values worked out by hand. It
 * covers rotations in degrees, products, translation, inversion and orthonormal axes, then vector
 * lengths, distances, reflections and formatting. assertVector compares the three components
 * within 1e-5.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MathsTest
{
	static void assertVector(float x, float y, float z, WTVector v)
	{
		assertArrayEquals(new float[] {x, y, z}, new float[] {v.X, v.Y, v.Z}, 1e-5f);
	}

	static WTMatrix rotation(float x, float y, float z, float angle)
	{
		WTMatrix m = new WTMatrix();
		m.setRotation(x, y, z, angle);
		return m;
	}

	@Test
	void matricesTurnMoveMultiplyAndInvert()
	{
		WTVector v = new WTVector(1, 0, 0);
		// Turning 90 degrees about z takes x to y.
		rotation(0, 0, 1, 90).transform3x3Vector(v);
		assertVector(0, 1, 0, v);

		WTMatrix m = new WTMatrix();
		// Rotations of 30 and then 60 degrees about the same axis combine to 90, and
		// MatrixMultiply writes the product into m.
		WTMatrix.MatrixMultiply(rotation(0, 0, 1, 30), rotation(0, 0, 1, 60), m);
		assertArrayEquals(rotation(0, 0, 1, 90).data, m.data, 1e-6f);

		m = rotation(0, 1, 0, 90);
		m.setTranslation(new WTVector(1, 2, 3));
		v.__set(1, 0, 0);
		// transform3x3Vector uses only the rotation part, so the translation (1,2,3) has no
		// effect; turning 90 degrees about y takes x to -z.
		m.transform3x3Vector(v);
		assertVector(0, 0, -1, v);
		// Transform4x3 rotates and then translates, here in place: (0,0,-1) turns to (-1,0,0), and
		// adding (1,2,3) gives (0,2,3).
		WTMatrix.Transform4x3(m, v, v);
		assertVector(0, 2, 3, v);

		WTMatrix inverse = new WTMatrix(m);
		inverse.invert();
		// A matrix times its inverse, written into one of its own inputs, must be the identity
		// that new WTMatrix() starts as.
		WTMatrix.MatrixMultiply(m, inverse, inverse);
		assertArrayEquals(new WTMatrix().data, inverse.data, 1e-6f);

		m = new WTMatrix();
		m.makeYRotation(90);
		assertArrayEquals(rotation(0, 1, 0, 90).data, m.data, 1e-6f);
	}

	@Test
	void rotationsIgnoreNaNAndZeroAxesAndKeepAxesOrthonormal()
	{
		WTMatrix m = rotation(0, 1, 0, 40);
		float[] before = m.data.clone();
		// A NaN axis, a NaN angle and an all-zero axis each leave the matrix as it was.
		m.setRotation(Float.NaN, 1, 0, 10);
		m.setRotation(0, 1, 0, Float.NaN);
		m.setRotation(0, 0, 0, 180);
		m.setRotation(0, 0, 0, 30);
		assertArrayEquals(before, m.data, 1e-6f);

		// 180 small rotations build up float error. The axes must still have unit length, stay at
		// right angles, and give right × up = forward.
		for (int i = 0; i < 60; i++)
		{
			m.setXRotation(17);
			m.setYRotation(-31);
			m.setZRotation(43);
		}
		WTVector right = new WTVector(), up = new WTVector(), forward = new WTVector(), cross = new WTVector();
		m.getRight(right);
		m.getUp(up);
		m.getForward(forward);
		assertEquals(1, right.__length(), 1e-4f);
		assertEquals(1, up.__length(), 1e-4f);
		assertEquals(1, forward.__length(), 1e-4f);
		assertEquals(0, right.__dotProduct(up), 1e-4f);
		assertEquals(0, up.__dotProduct(forward), 1e-4f);
		cross.__makeCrossProduct(right, up);
		assertVector(forward.X, forward.Y, forward.Z, cross);

		m = new WTMatrix();
		m.setXRotation(90);
		m.getUp(up);
		assertVector(0, 0, 1, up);
		m = new WTMatrix();
		m.setYRotation(90);
		m.getRight(right);
		assertVector(0, 0, -1, right);
	}

	@Test
	void vectorsMeasureAndReflect()
	{
		WTVector a = new WTVector(3, 4, 0);
		a.normalize();
		assertVector(0.6f, 0.8f, 0, a);
		WTVector zero = new WTVector();
		// A zero vector stays zero when normalised instead of becoming NaN.
		zero.normalize();
		assertVector(0, 0, 0, zero);

		WTVector c = new WTVector();
		c.__makeCrossProduct(new WTVector(1, 0, 0), new WTVector(0, 1, 0));
		assertVector(0, 0, 1, c);
		assertEquals(32, new WTVector(1, 2, 3).__dotProduct(new WTVector(4, 5, 6)));

		WTVector p = new WTVector(1, 1, 0);
		// A 3-4-5 triangle gives distance 5, squared 25. The horizontal distance drops y, leaving
		// only 3², which is 9.
		assertEquals(5, p.distanceTo(new WTVector(4, 5, 0)));
		assertEquals(25, p.distanceToSquared(new WTVector(4, 5, 0)));
		assertEquals(9, p.horizDistanceToSquared(new WTVector(4, 5, 0)));
		assertEquals(1, p.distanceFromRay(new WTVector(), new WTVector(2, 0, 0)));
		assertEquals(1, p.distanceFromRaySquared(new WTVector(), new WTVector(2, 0, 0)));
		WTVector nearest = new WTVector();
		p.optimalPointOnRay(new WTVector(), new WTVector(2, 0, 0), nearest);
		assertVector(1, 0, 0, nearest);
		assertEquals(2.5f, WTVector.distanceToPlane(new WTVector(), new WTVector(0, 0, 2), new WTVector(0, 0, 5), new WTVector(1, 0, 0), new WTVector(0, 1, 0)));

		// Distances to a segment: before its start, beside it, past its end.
		WTVector start = new WTVector(0, 0, 0), end = new WTVector(4, 0, 0);
		// (-3,4,0) lies before the start, so it is 5 from (0,0,0). (2,2,0) lies beside the
		// segment, 2 away. (7,0,4) lies past the end, so it is measured to (4,0,0): (3,0,4),
		// length 5.
		assertEquals(5, new WTVector(-3, 4, 0).distanceToLine(start, end));
		assertEquals(2, new WTVector(2, 2, 0).distanceToLine(start, end));
		assertEquals(5, new WTVector(7, 0, 4).distanceToLine(start, end));
		assertEquals(25, new WTVector(-3, 4, 0).distanceToLineSquared(start, end));
		assertEquals(4, new WTVector(2, 2, 0).distanceToLineSquared(start, end));
		assertEquals(25, new WTVector(7, 0, 4).distanceToLineSquared(start, end));

		WTVector r = new WTVector(1, -1, 0);
		// v − k(v·n)n: (1,-1) − 2·(-1)·(0,1) gives (1,1), and then (1,1) − 1·1·(0,1) gives (1,0).
		r.__reflect(new WTVector(0, 1, 0), 2);
		assertVector(1, 1, 0, r);
		r.__reflect(new WTVector(0, 1, 0), 1);
		assertVector(1, 0, 0, r);

		WTVector d = new WTVector(6, 4, 2);
		// Division is component by component, and the 4/0 component comes out as 0.
		d.__divide(new WTVector(2, 0, -1));
		assertVector(3, 0, -2, d);
		assertEquals(0, d.element(3));
		// Each component is padded to width 4 with one decimal: 3 gives 03.0 and -2 gives -2.0.
		assertEquals("( 03.0, 00.0, -2.0 )", d.fixedWidthString(4));
	}
}
