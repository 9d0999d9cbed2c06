/*
 * Checks that PvGeometry copies a PgJvxSrc it is given, sizes its screen arrays to the copy, and
 * resizes them on update after the source grows. The assertions read the container's fields
 * directly.
 */
package jv.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;

import org.junit.Test;

/**
 * Painting a geometry (job 94): the display's container copies a data
 * geometry on update and keeps its screen arrays sized to the copied data.
 */
public class PgJvxSrcContainerTest {

	@Test
	public void containerCopiesSourceOnUpdate() {
		// A box as the display builds its bounding box, plus one diagonal polygon.
		PgJvxSrc box = new PgJvxSrc();
		box.setName("box");
		box.setNumVertices(8);
		// The bits of i give the corner: vertex 6 is (0,1,1) and vertex 7 is (1,1,1).
		for (int i=0; i<8; i++) box.getVertex(i).set(i&1, (i>>1)&1, (i>>2)&1);
		box.setDimOfElements(4);
		box.setNumElements(6);
		int[][] faces = {{0,2,3,1},{4,5,7,6},{0,1,5,4},{2,6,7,3},{0,4,6,2},{1,3,7,5}};
		for (int f=0; f<6; f++) box.getElement(f).set(faces[f][0], faces[f][1], faces[f][2], faces[f][3]);
		box.makeElementNormals();
		box.setNumPolygons(1);
		// One polygon from corner 0 to corner 7 along the cube's diagonal, giving one polygon
		// edge.
		box.getPolygon(0).set(0, 7);
		// The tag is checked on the container's copy of vertex 3.
		box.getVertex(3).setTag(1);

		PvGeometry cont = new PvGeometry(3);
		cont.setGeometry(box);
		assertEquals(8, cont.m_numVertices);
		assertEquals(8, cont.m_vertexTrans.length);
		assertEquals(6, cont.m_elementNormalTrans.length);
		assertEquals(1, cont.m_numPolygonEdges);
		assertTrue(cont.m_useElements && cont.m_usePolygons);
		assertTrue(cont.m_vertex[3].hasTag(1));

		// The source grows; the next update resizes the container's screen arrays.
		box.addVertex(new jv.vecmath.PdVector(2., 2., 2.));
		cont.update(box);
		assertEquals(9, cont.m_vertexTrans.length);
		PdMatrix scale = new PdMatrix(4);
		scale.setIdentity();
		scale.multScalar(10.);
		cont.projectVertices(scale, null);
		// The added vertex (2,2,2) comes out as (20,20,20) in the ninth screen slot, so the grown
		// array holds the new vertex.
		assertArrayEquals(new int[] {20, 20, 20}, cont.m_vertexTrans[8].m_data);
	}
}
