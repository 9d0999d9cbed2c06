/*
 * Checks that the display adds and removes geometries and draws a nearer face over a farther one,
 * in either order of adding. square builds two overlapping coloured squares at different depths.
 * at projects a world point to a pixel of the picture with the camera's transform and classes its
 * colour. parts samples four points into the string each check compares.
 */
package jv.viewer;

import static jv.viewer.Pictures.edt;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import org.junit.After;
import org.junit.Test;

/** Jobs 93 and 94: geometries added to and removed from the display, nearer faces drawn over farther ones. */
public class SceneGeometriesTest {
	PvDisplay d;

	@After public void stop() { Program.stop(); }

	/** A square of side 2 parallel to the xy-plane, centered at (x,y,z), of two triangles. */
	static PgElementSet square(String name, double x, double y, double z, Color c) {
		PgElementSet s = new PgElementSet(3);
		s.setName(name);
		s.setNumVertices(4);
		s.setVertex(0, new PdVector(x-1, y-1, z));
		s.setVertex(1, new PdVector(x+1, y-1, z));
		s.setVertex(2, new PdVector(x+1, y+1, z));
		s.setVertex(3, new PdVector(x-1, y+1, z));
		s.setNumElements(2);
		PiVector e = new PiVector(3);
		e.set(0, 1, 2);
		s.setElement(0, e);
		e.set(0, 2, 3);
		s.setElement(1, e);
		s.setElementColors(new Color[] {c, c});
		s.showElementColors(true);
		return s;
	}

	/** Colour the display shows at a world point: 'r' or 'b' for the dominant red or blue, else '-'. */
	char at(BufferedImage pic, double x, double y, double z) {
		double[] q = new double[4];
		// m_trans maps homogeneous world coordinates to the screen, and dividing by the fourth one
		// gives the pixel. For example, q = (200, 150, ·, 2) lands at pixel (100, 75).
		double[][] t = ((PvCamera)d.getCamera()).m_trans.m_data;
		for (int i = 0; i < 4; i++)
			q[i] = t[i][0]*x+t[i][1]*y+t[i][2]*z+t[i][3];
		Color c = new Color(pic.getRGB((int)(q[0]/q[3]), (int)(q[1]/q[3])));
		// A channel counts as dominant when it exceeds twice the sum of the other two. For
		// example, (200, 40, 40) is 'r' because 200 > 160, while grey (100, 100, 100) gives '-'.
		return c.getRed() > 2*(c.getGreen()+c.getBlue()) ? 'r' : c.getBlue() > 2*(c.getRed()+c.getGreen()) ? 'b' : '-';
	}

	/** What the display shows at the red-only, overlapping, blue-only and empty parts, e.g. "rrb-". */
	String parts() {
		BufferedImage pic = Program.picture(d);
		// Blue spans x and y in [-1,1] at z=0, and red spans [0,2] at z=1. So (1.7,1.3) is red
		// only, (0.7,0.3) lies in both, (-0.3,-0.7) is blue only and (-0.7,1.7) is in neither.
		return ""+at(pic, 1.7, 1.3, 1)+at(pic, 0.7, 0.3, 1)+at(pic, -0.3, -0.7, 0)+at(pic, -0.7, 1.7, 0);
	}

	@Test public void bothAreShownNearerInFrontWhicheverCameFirst() throws Exception {
		d = Program.display(Program.start());
		PgGeometryIf snail = d.getSelectedGeometry();
		PgElementSet blue = square("Blue", 0, 0, 0, Color.blue), red = square("Red", 1, 1, 1, Color.red);
		edt(() -> { d.addGeometry(blue); d.addGeometry(red); });
		assertEquals(3, d.getNumGeometries());
		edt(() -> d.removeGeometry(snail));
		assertFalse(d.containsGeometry(snail));
		assertEquals(2, d.getGeometries().length);
		edt(() -> d.fit());
		// the viewer looks down the z-axis from +z, so the red square at z=1 is in front
		assertEquals("rrb-", parts());
		edt(() -> d.removeGeometry(red));
		assertEquals("-bb-", parts());
		edt(() -> d.removeGeometry(blue));
		assertEquals(0, d.getNumGeometries());
		edt(() -> { d.addGeometry(red); d.addGeometry(blue); });
		// Even with the squares added in reverse order, red is still drawn in front.
		assertEquals("rrb-", parts());
		// seen from -z the blue square is in front
		edt(() -> d.getCamera().setViewDir(new PdVector(0, 0, 1)));
		assertEquals("rbb-", parts());
	}
}
