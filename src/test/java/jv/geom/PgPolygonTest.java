/*
 * Checks a closed 64-vertex circle (vertex and edge counts, length within 0.02 of 2πr, n−2
 * triangles, the menu's printed length) and the ear-cutting triangulation of a non-convex L shape.
 * The console helper runs a menu method and returns what it printed, and the element set tests use
 * it too.
 */
package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jv.object.Output;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/**
 * Curves: circle, length and triangulation (jobs 116 and 118), and the ear
 * cutting rule for non-convex polygons.
 */
public class PgPolygonTest {

	@Test
	public void circleLengthAndTriangulation() {
		int n = 64;
		PgPolygon circle = new PgPolygon(3);
		circle.computeCircle(n, 2.);
		assertEquals(n, circle.getNumVertices());
		assertEquals(n, circle.getNumEdges());
		assertEquals(2.*Math.PI*2., circle.getLength(), 0.02);
		PiVector[] tri = circle.triangulate();
		assertEquals(n-2, tri.length);
		PgPolygon_Menu menu = new PgPolygon_Menu();
		menu.init(circle);
		String console = console(menu, menu.m_polygonMethod[PgPolygon_Menu.MTHD_LENGTH]);
		assertTrue(console, console.indexOf("length = "+circle.getLength()) >= 0);
		assertTrue(menu.applyMethod(menu.m_polygonMethod[PgPolygon_Menu.MTHD_TRIANGULATE]));
	}

	/** Apply a menu method and return what it printed to the console. */
	static String console(PgPointSet_Menu menu, String method) {
		return Output.out(() -> assertTrue(menu.applyMethod(method)));
	}

	@Test
	public void earCuttingOfConcavePolygon() {
		// An L shape of area 3 with a reflex corner at vertex 3.
		double[][] p = {{0,0},{2,0},{2,1},{1,1},{1,2},{0,2}};
		PdVector[] v = new PdVector[p.length];
		for (int i=0; i<p.length; i++) v[i] = new PdVector(p[i][0], p[i][1], 0.);
		// Six vertices give 6−2 = 4 triangles.
		PiVector[] tri = PgUtil.triangulate(v, v.length);
		assertEquals(4, tri.length);
		double area = 0.;
		for (int t=0; t<tri.length; t++) {
			double[] a = p[tri[t].m_data[0]], b = p[tri[t].m_data[1]], c = p[tri[t].m_data[2]];
			// The cross product gives the signed area. A positive value means each triangle keeps
			// the counter-clockwise orientation of the input, and a sum of 3 (2·2 − 1·1) shows
			// that the triangles cover the L exactly once.
			double signed = 0.5*((b[0]-a[0])*(c[1]-a[1])-(b[1]-a[1])*(c[0]-a[0]));
			assertTrue(signed > 0.);
			area += signed;
		}
		assertEquals(3., area, 1e-12);
	}
}
