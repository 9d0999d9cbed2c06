/*
 * Checks the vector math helpers of jv.vecmath on small cases whose answers can be worked by hand.
 * These cover the 3x4 inverse, plane, point and line reflections, rotation, the index heapsort,
 * line distance and intersection, barycentric feet on an edge, and the maps from the Lorentz model
 * to the Klein, Poincaré and upper half models. Points go through the matrices by the map helper,
 * and assertVec compares vectors by their distance.
 */
package jv.vecmath;

import static org.junit.Assert.*;

import org.junit.Test;

/** Matrices, reflections (job 86), painter's sort (job 94) and line geometry of picking. */
public class VecmathTest {

	/**
	 * Lifts p to homogeneous coordinates with a last entry of 1, multiplies by m from the left,
	 * and keeps the first three entries without dividing by the fourth.
	 */
	private static PdVector map(PdMatrix m, PdVector p) {
		PdVector v = new PdVector(p.m_data[0], p.m_data[1], p.m_data[2], 1.);
		v.leftMultMatrix(m);
		v.setSize(3);
		return v;
	}

	private static void assertVec(PdVector exp, PdVector v) {
		assertEquals(0., PdVector.dist(exp, v), 1.e-9);
	}

	@Test public void invert34TimesMatrixIsIdentity() {
		PdMatrix m = new PdMatrix(4);
		PuReflect.makeRotation(m, new PdVector(1., 2., -1.), 0.7);
		// Scaling the rotation by 3 and then adding a translation column gives an affine matrix
		// whose 3x3 part has determinant 3^3 = 27.
		m.multScalar(3.);
		m.m_data[3][3] = 1.;
		m.m_data[0][3] = 1.; m.m_data[1][3] = -2.; m.m_data[2][3] = 5.;
		PdMatrix inv = new PdMatrix(4);
		inv.invert34(m);
		for (int i=0; i<4; i++)
			for (int j=0; j<4; j++) {
				double s = 0.;
				for (int k=0; k<4; k++)
					s += inv.m_data[i][k]*m.m_data[k][j];
				// Each entry of inv*m must match the identity, which checks both the linear part
				// and the translation column of the inverse.
				assertEquals(i==j ? 1. : 0., s, 1.e-12);
			}
		assertEquals(27., m.det33(), 1.e-9);
	}

	@Test public void reflectionsOfMarkedVertices() {
		PdVector p0 = new PdVector(1., 0., 0.), p1 = new PdVector(0., 2., 0.), p2 = new PdVector(0., 0., 3.);
		// plane through three points: fixes them, mirrors the origin, reverses orientation
		PdMatrix plane = PuReflect.planeReflect(p0, p1, p2);
		assertVec(p0, map(plane, p0));
		assertVec(p1, map(plane, p1));
		assertVec(p2, map(plane, p2));
		// The plane x + y/2 + z/3 = 1 times 6 is 6x + 3y + 2z = 6, so |n| = sqrt(36+9+4) = 7. The
		// origin mirrors to 2*6/49 times n.
		PdVector n = new PdVector(6., 3., 2.);		// normal of x + y/2 + z/3 = 1, |n| = 7
		PdVector mirror = (PdVector)n.clone();
		mirror.multScalar(2.*6./49.);
		assertVec(mirror, map(plane, new PdVector(3)));
		assertTrue(plane.det33() < 0.);
		// Repeating a point leaves no plane, and planeReflect then returns null.
		assertNull(PuReflect.planeReflect(p0, p0, p1));
		// point reflection
		assertVec(new PdVector(1., -2., 6.), map(PuReflect.pointReflect(new PdVector(1., 0., 3.)), new PdVector(1., 2., 0.)));
		// half turn about the line through p0 along z keeps its points, keeps orientation
		PdMatrix line = PuReflect.rotateLine(p0, new PdVector(0., 0., 2.));
		assertVec(new PdVector(1., 0., 7.), map(line, new PdVector(1., 0., 7.)));
		// A half turn about the line x = 1, y = 0 sends (0,1) in the xy plane to (2,-1) and leaves
		// z at 4.
		assertVec(new PdVector(2., -1., 4.), map(line, new PdVector(0., 1., 4.)));
		assertTrue(line.det33() > 0.);
		// rotation about z by 90 degrees, counterclockwise
		PdMatrix rot = new PdMatrix(4);
		assertTrue(PuReflect.makeRotation(rot, new PdVector(0., 0., 5.), Math.PI/2.));
		assertVec(new PdVector(0., 1., 0.), map(rot, new PdVector(1., 0., 0.)));
		// A zero axis gives no rotation, and makeRotation reports this by returning false.
		assertFalse(PuReflect.makeRotation(rot, new PdVector(3), 1.));
	}

	@Test public void heapsortOrdersIndicesFromFarToNear() {
		// PvScene passes the item depths and a fresh index array, then draws index[0] first
		double[] height = {5., -1., 3., 10., 0., 2.5};
		int[] sort = new int[6];
		PuMath.heapsort(6, height, sort);
		// The indices come out in ascending order of height: -1 (1), 0 (4), 2.5 (5), 3 (2), 5 (0),
		// 10 (3). The heights themselves are left in place.
		assertArrayEquals(new int[] {1, 4, 5, 2, 0, 3}, sort);
		assertEquals(5., height[0], 0.);
	}

	@Test public void lineDistanceAndIntersection() {
		PdVector b1 = new PdVector(0., 0., 0.), d1 = new PdVector(2., 0., 0.);
		// skew line at height 3 along y
		assertEquals(3., PuVectorGeom.distOfLineToLine(b1, d1, new PdVector(5., 1., 3.), new PdVector(0., 1., 0.)), 1.e-12);
		// parallel lines
		assertEquals(4., PuVectorGeom.distOfLineToLine(b1, d1, new PdVector(7., 0., 4.), new PdVector(-1., 0., 0.)), 1.e-12);
		// crossing lines meet at (4,0,0), parameter in units of d1
		PdVector pos = new PdVector(3);
		// The second line reaches y = 0 at (4,0,0), which is b1 plus 2 times d1, so the parameter
		// is 2 and not 4.
		assertEquals(2., PuVectorGeom.intersectionOfLineAndLine(pos, b1, d1, new PdVector(4., 5., 0.), new PdVector(0., -1., 0.)), 1.e-12);
		assertVec(new PdVector(4., 0., 0.), pos);
		// foot point on an edge as in PgPolygon picking
		PdBary bary = new PdBary(2);
		PdBary.getBary(bary, pos, new PdVector(3., 1., 0.), new PdVector(7., 1., 0.));
		// The foot point x = 4 on the edge from 3 to 7 gives the first vertex the weight (7-4)/4 =
		// 0.75.
		assertEquals(0.75, bary.getEntry(0), 1.e-12);
		assertTrue(bary.isInside());
		PdBary.getBary(bary, pos, new PdVector(5., 1., 0.), new PdVector(7., 1., 0.));
		// On the edge from 5 to 7, the first weight is (7-4)/2 = 1.5, so the point lies outside
		// the edge.
		assertFalse(bary.isInside());
	}

	/**
	 * On the hyperboloid, Klein takes x/t = tanh s, Poincaré takes x/(1+t) = sinh s/(1+cosh s) =
	 * tanh(s/2), and the upper half model sends the origin to height 1 and this point to exp(-s).
	 */
	@Test public void hyperbolicAndSphericalModels() {
		// point of the hyperboloid x^2+y^2-t^2 = -1 at distance s from the origin
		double s = 1.3;
		PdVector l = new PdVector(Math.sinh(s), 0., Math.cosh(s)), v = new PdVector(3);
		PuProj.lorentz2Klein(v, l);
		assertVec(new PdVector(Math.tanh(s), 0., 0.), v);
		PuProj.lorentz2Poincare(v, l);
		assertVec(new PdVector(Math.tanh(s/2.), 0., 0.), v);
		PuProj.lorentz2Uhm(v, new PdVector(0., 0., 1.));
		assertVec(new PdVector(0., 1., 0.), v);
		PuProj.lorentz2Uhm(v, new PdVector(0., Math.sinh(s), Math.cosh(s)));
		assertVec(new PdVector(0., Math.exp(-s), 0.), v);
		v = new PdVector(0.6, 0., -0.8);
		// Source and target may be the same vector. The stereographic image here is 0.6/(1-(-0.8))
		// = 0.6/1.8.
		PuProj.stereographic(v, v);
		assertVec(new PdVector(0.6/1.8, 0., 0.), v);
	}
}
