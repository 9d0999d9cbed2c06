/*
 * square builds the shared fixture, a mesh of four vertices and two triangles. Recorder subclasses
 * PgJvxSrc and implements PvGeometryIf, so paint writes into an object whose data the test reads
 * back. Recorder also logs every setState call by state number.
 */
package jv.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/**
 * Rules of the data geometry: arrays follow the counts, removal renumbers,
 * grids get quadrilaterals with normals, and paint hands everything to a renderer.
 */
public class PgJvxSrcTest {

	/** Renderer that is a data geometry itself, as the display's container is. */
	static class Recorder extends PgJvxSrc implements PvGeometryIf {
		/**
		 * Keeps the last flag sent for each state number.
		 */
		final Map<Integer,Boolean> m_states = new HashMap<Integer,Boolean>();
		/**
		 * Dimension 2 here, so the later check for 3 shows that paint sets the dimension.
		 */
		Recorder() { super(2); }
		public boolean setVertexColor(int ind, Color color) { return false; }
		public boolean setVertexNormal(int ind, PdVector normal) { return false; }
		public boolean setElementColor(int ind, Color color) { return false; }
		public boolean setElementNormal(int ind, PdVector normal) { return false; }
		public void setState(int state, boolean flag) {
			m_states.put(state, flag);
			// Calling super keeps the Recorder's own flags in step as well as logging them.
			super.setState(state, flag);
		}
	}

	/** A unit square of two triangles in 3-space. */
	static PgJvxSrc square() {
		PgJvxSrc g = new PgJvxSrc(3);
		g.setName("square");
		// Vertex 0 is not set and stays at the origin.
		g.setNumVertices(4);
		g.getVertex(1).set(1., 0., 0.);
		g.getVertex(2).set(1., 1., 0.);
		g.getVertex(3).set(0., 1., 0.);
		g.setNumElements(2);
		g.getElement(0).set(0, 1, 2);
		g.getElement(1).set(0, 2, 3);
		return g;
	}

	@Test
	public void arraysFollowCountsAndKeepData() {
		PgJvxSrc g = square();
		// Colors exist before growing, so the test can see the color array follow the vertex
		// count.
		g.assureVertexColors();
		g.setVertex(0, new PdVector(5., 6., 7.));
		g.setNumVertices(6);
		assertEquals(6, g.m_vertexColor.length);
		// New vertex slots take the global vertex color.
		assertEquals(g.m_globalVertexColor, g.m_vertexColor[5]);
		assertEquals(7., g.getVertex(0).getEntry(2), 0.);
		assertEquals(3, g.getVertex(5).getSize());
		// Raising the dimension to 4 keeps existing coordinates, such as the 6 at index 1 of
		// vertex 0.
		g.setDimOfVertices(4);
		assertEquals(4, g.getVertex(0).getSize());
		assertEquals(6., g.getVertex(0).getEntry(1), 0.);
		g.setNumVectorFields(1);
		assertEquals(6, g.m_vector[0].length);
		// The vector field, sized to 6 vertices when added, shrinks with the vertex count.
		g.setNumVertices(2);
		assertEquals(2, g.m_vector[0].length);
		assertEquals(2, g.m_vertexColor.length);
		g.setNumElements(3);
		// Growing keeps existing elements; the new one gets 3 entries like the square's triangles.
		assertArrayEquals(new int[] {0, 2, 3}, g.getElement(1).m_data);
		assertEquals(3, g.getElement(2).getSize());
	}

	@Test
	public void removeVertexDropsItsElementsAndRenumbers() {
		PgJvxSrc g = square();
		g.assureElementColors();
		g.m_elementColor[1] = Color.red;
		int[] map = g.removeVertex(1);
		// Old to new vertex index, with -1 for the removed vertex.
		assertArrayEquals(new int[] {0, -1, 1, 2}, map);
		assertEquals(3, g.getNumVertices());
		assertEquals(1, g.getNumElements());
		assertArrayEquals(new int[] {0, 1, 2}, g.getElement(0).m_data);
		// Element (0,1,2) uses vertex 1 and is dropped; (0,2,3) is renumbered to (0,1,2) and its
		// red color moves with it to index 0.
		assertEquals(Color.red, g.m_elementColor[0]);
	}

	@Test
	public void quadGridGetsOrientedNormals() {
		PgJvxSrc g = new PgJvxSrc(3);
		g.setNumVertices(6);
		for (int u=0; u<3; u++)
			for (int v=0; v<2; v++) g.getVertex(u*2+v).set(u, v, 0.);
		// A 3 by 2 grid with vertex index u*2+v gives (3-1)*(2-1) = 2 quadrilaterals.
		g.makeQuadrConn(3, 2, false, false);
		assertEquals(2, g.getNumElements());
		// The second quad joins column u=1 (vertices 2,3) to u=2 (4,5), ordered so it turns
		// counterclockwise in the xy plane; its normal therefore points along +z.
		assertArrayEquals(new int[] {2, 4, 5, 3}, g.getElement(1).m_data);
		g.makeElementNormals();
		assertArrayEquals(new double[] {0., 0., 1.}, g.m_elementNormal[1].m_data, 1e-12);
		PdVector[] bounds = g.getBounds();
		// bounds[1] is the maximum corner (2,1,0); the center (1,.5,0) is both the box midpoint
		// and the vertex average here.
		assertArrayEquals(new double[] {2., 1., 0.}, bounds[1].m_data, 0.);
		assertArrayEquals(new double[] {1., .5, 0.}, g.getCenter().m_data, 1e-12);
	}

	@Test
	public void paintHandsDataAndFlagsToRenderer() {
		PgJvxSrc g = square();
		// Tag 1 on vertex 2 must travel with the copied vertex.
		g.getVertex(2).setTag(1);
		g.setDimOfPolygons(3);
		g.setNumPolygons(1);
		g.getPolygon(0).set(3, 0, 1);
		g.assurePolygonColors();
		g.m_polygonColor[0] = Color.green;
		// Flags set on the source must reach the renderer through setState.
		g.showVertices(true);
		g.showSmoothLighting(true);
		g.setGlobalPolygonSize(3.);
		Recorder r = new Recorder();
		g.paint(r);
		assertEquals(3, r.getDimOfVertices());
		assertEquals(4, r.getNumVertices());
		// paint copies vertices rather than sharing them: equal values, different objects.
		assertNotSame(g.getVertex(2), r.getVertex(2));
		assertArrayEquals(g.getVertex(2).m_data, r.getVertex(2).m_data, 0.);
		assertTrue(r.getVertex(2).hasTag(1));
		assertArrayEquals(new int[] {0, 2, 3}, r.getElement(1).m_data);
		assertArrayEquals(new int[] {3, 0, 1}, r.getPolygon(0).m_data);
		assertEquals(Color.green, r.getPolygonColors()[0]);
		assertEquals(3., r.getGlobalPolygonSize(), 0.);
		assertEquals(Boolean.TRUE, r.m_states.get(50));
		assertEquals(Boolean.TRUE, r.m_states.get(56));
		assertEquals(Boolean.TRUE, r.m_states.get(52));
		assertEquals(Boolean.TRUE, r.m_states.get(101));
		// A false entry shows that paint also sends flags that are off, not only those that are
		// on.
		assertEquals(Boolean.FALSE, r.m_states.get(104));
		// A second paint after the source shrank leaves no stale data.
		g.getVertex(2).clearTag(1);
		g.setNumElements(1);
		g.setNumPolygons(0);
		g.paint(r);
		assertEquals(1, r.getNumElements());
		assertEquals(0, r.getNumPolygons());
		assertFalse(r.getVertex(2).hasTag(1));
	}
}
