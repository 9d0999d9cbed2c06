/*
 * Tests how makeScanlines rasterizes a triangle given by three screen corners into rows. Each row
 * holds a start and end x and per-corner weights at both ends in aAnteile and eAnteile, indexed
 * [corner][row]. The same object is then reused for another triangle.
 */
package jv.objectGui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Spans and corner weights of a triangle, as PvScene burns textures with them. */
public class PsScanlineTest {

	@Test
	public void spansAndWeightsOfRightTriangle() {
		PsScanline s = new PsScanline();
		// Corner 0 at the bottom left, 1 at the bottom right, 2 at the top (screen y grows down).
		s.makeScanlines(0, 4, 4, 4, 0, 0);
		assertEquals(0, s.ymin);
		// length counts rows from ymin to ymax inclusive: y from 0 to 4 gives 5.
		assertEquals(5, s.length);
		// Top row is the single pixel of corner 2.
		assertEquals(0, s.xa[0]);
		assertEquals(0, s.xe[0]);
		assertEquals(1., s.aAnteile[2][0], 1e-12);
		// Row y=2 runs from the left side to the hypotenuse midpoint.
		assertEquals(0, s.xa[2]);
		assertEquals(2, s.xe[2]);
		// At y=2 the row ends halfway along the hypotenuse from corner 1 (4,4) to corner 2 (0,0),
		// at x=2, so each of the two has weight .5.
		assertEquals(.5, s.eAnteile[1][2], 1e-12);
		assertEquals(.5, s.eAnteile[2][2], 1e-12);
		// Bottom row spans corner 0 to corner 1.
		assertEquals(4, s.xe[4]);
		assertEquals(1., s.aAnteile[0][4], 1e-12);
		assertEquals(1., s.eAnteile[1][4], 1e-12);
		// At every row start the three corner weights sum to 1.
		for (int h=0; h<s.length; h++)
			assertEquals(1., s.aAnteile[0][h]+s.aAnteile[1][h]+s.aAnteile[2][h], 1e-12);
		// Reuse for a smaller triangle.
		s.makeScanlines(3, 7, 5, 8, 3, 8);
		assertEquals(7, s.ymin);
		assertEquals(2, s.length);
		assertEquals(3, s.xa[1]);
		assertEquals(5, s.xe[1]);
	}
}
