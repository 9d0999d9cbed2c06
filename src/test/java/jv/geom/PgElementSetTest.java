/*
 * Builds small surfaces from coordinate and index arrays and checks several behaviors: the snail's
 * vertex, element, normal and color counts; the Method menu's area, volume, triangulation and
 * removal of elements; boundary extraction and constraint; merging of coincident vertices; and
 * edge flipping. The surface helper shared by all tests sets the vertex count before filling
 * coordinates and copies each index list into a new PiVector, so the caller's arrays are not
 * shared with the surface.
 */
package jv.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/**
 * Surfaces: the start-up snail (job 11), the element set methods of the
 * Method menu (job 115), and the rules behind boundaries and edge flips.
 */
public class PgElementSetTest {

	/** Build an element set from coordinates and index lists. */
	static PgElementSet surface(double[][] v, int[][] e) {
		PgElementSet s = new PgElementSet(3);
		s.setNumVertices(v.length);
		for (int i=0; i<v.length; i++) s.getVertex(i).set(v[i][0], v[i][1], v[i][2]);
		s.setNumElements(e.length);
		for (int i=0; i<e.length; i++) {
			// Element entries are zero-based indices into the vertex list set just above.
			PiVector el = new PiVector(e[i].length);
			for (int k=0; k<e[i].length; k++) el.m_data[k] = e[i][k];
			s.setElement(i, el);
		}
		return s;
	}

	/** Unit cube with outward oriented quadrilaterals. */
	static PgElementSet cube() {
		// Each face is listed counter-clockwise as seen from outside, which makes the signed
		// volume come out as +1.
		return surface(new double[][] {{0,0,0},{1,0,0},{1,1,0},{0,1,0},{0,0,1},{1,0,1},{1,1,1},{0,1,1}},
			new int[][] {{0,3,2,1},{4,5,6,7},{0,1,5,4},{1,2,6,5},{2,3,7,6},{3,0,4,7}});
	}

	/** Strip of three unit squares in the xy plane, vertices 0..3 below 4..7. */
	static PgElementSet strip() {
		return surface(new double[][] {{0,0,0},{1,0,0},{2,0,0},{3,0,0},{0,1,0},{1,1,0},{2,1,0},{3,1,0}},
			new int[][] {{0,1,5,4},{1,2,6,5},{2,3,7,6}});
	}

	@Test
	public void snailAtStart() {
		PgElementSet snail = new PgElementSet(3);
		// A 20×15 parameter grid gives 300 vertices and (20−1)·(15−1) = 266 quadrilaterals, which
		// the assertions below check.
		snail.computeSnail(20, 15, 2.0);
		snail.makeVertexNormals();
		snail.makeElementNormals();
		snail.makeElementColorsFromXYZ();
		assertEquals(300, snail.getNumVertices());
		assertEquals(19*14, snail.getNumElements());
		// The squared length of 1 shows that every vertex normal is normalized.
		for (int i=0; i<300; i++) assertEquals(1., snail.m_vertexNormal[i].sqrLength(), 1e-9);
		assertTrue(snail.hasElementNormals() && snail.hasElementColors());
		for (int e=0; e<snail.getNumElements(); e++) assertNotNull(snail.m_elementColor[e]);
	}

	@Test
	public void cubeMethodMenu() {
		PgElementSet cube = cube();
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(cube);
		String[] m = menu.m_elementSetMethod;
		String console = PgPolygonTest.console(menu, m[PgElementSet_Menu.MTHD_COMPUTE_AREA])
			+PgPolygonTest.console(menu, m[PgElementSet_Menu.MTHD_COMPUTE_VOLUME]);
		assertTrue(console, console.indexOf("Area = 6.0") >= 0 && console.indexOf("Volume = 1.0") >= 0);
		// Each of the 6 quadrilaterals splits into two triangles, giving 12, and the enclosed
		// volume stays 1.
		assertTrue(menu.applyMethod(m[PgElementSet_Menu.MTHD_TRIANGULATE]));
		assertEquals(12, cube.getNumElements());
		for (int e=0; e<12; e++) assertEquals(3, cube.getElement(e).getSize());
		assertEquals(1., cube.getVolume(), 1e-12);
		assertTrue(menu.applyMethod(m[PgElementSet_Menu.MTHD_MARK_ALL_ELEMENTS]));
		// Removing every element also drops the vertices that no element uses any more, so the
		// vertex count falls to 0.
		assertTrue(menu.applyMethod(m[PgElementSet_Menu.MTHD_REMOVE_MARKED_ELEMENTS]));
		assertEquals(0, cube.getNumElements());
		assertEquals(0, cube.getNumVertices());
	}

	@Test
	public void boundariesAndIdentify() {
		PgElementSet strip = strip();
		// The outer edges of the strip form one closed loop through all 8 vertices, of length
		// 3+1+3+1 = 8.
		PgBndPolygon[] bnd = strip.getBoundaries();
		assertEquals(1, bnd.length);
		assertEquals(8, bnd[0].getNumVertices());
		assertTrue(bnd[0].isClosed());
		assertEquals(8., bnd[0].getLength(), 1e-12);
		// A dragged boundary vertex is pulled back onto the boundary curve.
		strip.getVertex(5).set(1, 1.5, 0);
		// Vertex 5, moved to y=1.5, is pulled back to the boundary line y=1.
		assertTrue(bnd[0].constrain());
		assertEquals(1., strip.getVertex(5).m_data[1], 1e-12);
		// Moving the last column onto the first and identifying makes a ring with two boundaries.
		strip.getVertex(3).set(0, 0, 0);
		strip.getVertex(7).set(0, 1, 0);
		strip.close();
		assertEquals(6, strip.getNumVertices());
		assertEquals(2, strip.getBoundaries().length);
	}

	@Test
	public void flipEdgesMakesDelaunay() {
		// Two flat triangles over the long diagonal 0-2 of a thin rhombus.
		PgElementSet s = surface(new double[][] {{-1,0,0},{0,-0.3,0},{1,0,0},{0,0.3,0}},
			new int[][] {{0,1,2},{0,2,3}});
		// The shared edge 0-2 is replaced by 1-3. The area stays that of the rhombus, diagonals
		// 2·0.6/2 = 0.6.
		s.flipEdges();
		String edges = s.printEdgeList();
		assertTrue(edges.indexOf("(1, 3)") >= 0);
		assertFalse(edges.indexOf("(0, 2)") >= 0);
		assertEquals(0.6, s.getArea(), 1e-12);
	}
}
