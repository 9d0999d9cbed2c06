/*
 * Renders two crossing coloured squares, the start-up snail and a textured square in a running
 * program, and checks each picture by counting pixels and colours. Each test replaces the shown
 * geometry through show() or uses the snail the program starts with. It then switches modes by
 * shift keys or geometry flags on the event thread and takes a fresh Program.picture after every
 * change. show() sets d, w and h, which dominant() and the fixed pixel positions depend on, so it
 * must run first. stop() closes every window after each test.
 */
package jv.viewer;

import static jv.viewer.Pictures.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Test;

/** Jobs 95-98 and 66: z-buffer, antialiasing, depth cueing, the geometry's flags and burnt textures. */
public class DisplayRenderTest {
	/**
	 * Set by show(); a test that starts the program itself sets only d, so w and h stay zero there
	 * and it must not read them.
	 */
	PvDisplay d;
	int w, h;

	@After public void stop() { Program.stop(); }

	/** Start the program and show only the geometry, fitted. */
	void show(PgGeometryIf g) throws Exception {
		d = Program.display(Program.start());
		// One event-thread block, so no paint sees the old and new geometry mixed; fit() frames
		// the new geometry, so pixel positions depend only on the display size.
		edt(() -> { d.removeGeometries(); d.addGeometry(g); d.selectGeometry(g); d.fit(); });
		w = d.getSize().width;
		h = d.getSize().height;
	}

	/** Element set of the given vertices and elements. */
	static PgElementSet surface(double[][] v, int[][] e) {
		// Each row of e is read as four vertex indices. Element normals are made last, once every
		// vertex and element is set.
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(v.length);
		for (int i = 0; i < v.length; i++)
			g.setVertex(i, new PdVector(v[i]));
		g.setNumElements(e.length);
		for (int i = 0; i < e.length; i++)
			g.getElement(i).set(e[i][0], e[i][1], e[i][2], e[i][3]);
		g.makeElementNormals();
		return g;
	}

	/** A red square in the plane z=x crossing a blue square in z=-x, seen from +z. */
	static PgElementSet cross() {
		// Seen from +z the larger z is nearer: at x=-1 red lies at z=-1 and blue at z=1, so blue
		// is in front on the left and red on the right, and the squares meet along x=0.
		PgElementSet g = surface(new double[][] {{-1,-1,-1}, {1,-1,1}, {1,1,1}, {-1,1,-1},
				{-1,-1,1}, {1,-1,-1}, {1,1,-1}, {-1,1,1}}, new int[][] {{0,1,2,3}, {4,5,6,7}});
		g.setElementColors(new Color[] {Color.red, Color.blue});
		g.showElementColors(true);
		return g;
	}

	/** Pixels left or right of the middle strip, below the licence text, whose channel (16 red, 0 blue) leads by 60. */
	int dominant(BufferedImage p, int shift, boolean left) {
		// Scans the middle half of the rows and one side's columns, leaving out eight columns
		// around the crossing line. For shift 16, a pure red pixel 0xff0000 gives k=255, above
		// green 0+60 and blue 0+60, so it is counted.
		int n = 0;
		for (int y = h/4; y < 3*h/4; y++)
			for (int x = left ? 0 : w/2+4; x < (left ? w/2-4 : w); x++) {
				int c = p.getRGB(x, y), k = (c>>shift)&255;
				if (k > ((c>>16)&255)+60 || k > ((c>>8)&255)+60 && k > (c&255)+60)
					n++;
			}
		return n;
	}

	/**
	 * Number of distinct RGB values in the picture; blending at edges or in smooth shading makes
	 * many in-between colours, which raises this count.
	 */
	static int colours(BufferedImage p) {
		HashSet<Integer> set = new HashSet<Integer>();
		for (int y = 0; y < p.getHeight(); y++)
			for (int x = 0; x < p.getWidth(); x++)
				set.add(p.getRGB(x, y));
		return set.size();
	}

	/**
	 * Sum of the three channels, from 0 for black to 765 for white.
	 */
	static int grey(int rgb) {
		return ((rgb>>16)&255)+((rgb>>8)&255)+(rgb&255);
	}

	@Test public void zBufferCutsCrossingFacesAntialiasSmoothsDepthcueDims() throws Exception {
		show(cross());
		BufferedImage painter = Program.picture(d);
		assertTrue(dominant(painter, 16, true) > 1000);			// the red square covers the blue one
		// The second shift-S below switches antialiasing off again, so the z-buffer pictures are
		// not smoothed.
		shift(d, KeyEvent.VK_S);									// antialias
		BufferedImage smooth = Program.picture(d);
		assertEquals(w, smooth.getWidth());
		assertTrue(colours(smooth) > 5*colours(painter));
		shift(d, KeyEvent.VK_S);

		shift(d, KeyEvent.VK_Z);
		assertTrue(d.isEnabledZBuffer());
		BufferedImage z = Program.picture(d);
		assertEquals(0, dominant(z, 16, true));					// in front on the left is blue,
		assertEquals(0, dominant(z, 0, false));					// on the right red
		assertTrue(dominant(z, 0, true) > 10000 && dominant(z, 16, false) > 10000);
		// Depth cue: the crossing line lies farthest and is darker than the near outer edges.
		int far = grey(z.getRGB(w/2-8, h/2)), near = grey(z.getRGB(w/4, h/2));
		assertTrue(far+100 < near);
		shift(d, KeyEvent.VK_D);
		z = Program.picture(d);
		// Once shift-D is typed both points have the same grey, so the darkening came from the
		// mode that key switches.
		assertEquals(grey(z.getRGB(w/4, h/2)), grey(z.getRGB(w/2-8, h/2)));
	}

	@Test public void geometryFlagsChangeTheLook() throws Exception {
		PgElementSet g = cross();
		show(g);
		BufferedImage base = Program.picture(d);
		// Without element colours both squares take one global colour, counted as exact yellow,
		// and the middle band holds no pure red.
		edt(() -> { g.showElementColors(false); g.update(g); });
		BufferedImage p = Program.picture(d);
		assertTrue(count(p, 0xffff00, 0) > 20000);				// global element colour
		assertEquals(0, count(p, 0xff0000, 0, 0, h/4, w, h/2));

		edt(() -> {
			// Even vertices are white and odd ones black, so each square has two of each, and the
			// colour taken from its vertices averages to 0x7f7f7f within 1.
			g.assureVertexColors();
			for (int i = 0; i < 8; i++)
				g.setVertexColor(i, i%2 == 0 ? Color.white : Color.black);
			g.showVertexColors(true);
			g.showElementFromVertexColors(true);
			g.update(g);
		});
		assertTrue(count(Program.picture(d), 0x7f7f7f, 1) > 20000);	// average of the vertex colours
		edt(() -> { g.showSmoothElementColors(true); g.update(g); });
		// The z-buffer follows the smooth-colour flag: it is on here and off again once that flag
		// is cleared below.
		assertTrue(d.isEnabledZBuffer());								// needed for smooth colours
		assertTrue(colours(Program.picture(d)) > 100);

		edt(() -> { g.showSmoothElementColors(false); g.showElementFromVertexColors(false);
			g.showElementColors(true); g.showElementLabels(true); g.update(g); });
		assertFalse(d.isEnabledZBuffer());
		p = Program.picture(d);
		assertTrue(count(p, Color.orange.getRGB(), 0) > 5);			// label of element 0
		edt(() -> { g.showElementLabels(false); g.showVertices(true); g.update(g); });
		assertTrue(diff(base, Program.picture(d)) > 20);				// vertex dots

		// Transparency is a state of the display's container: the hidden parts shine through.
		edt(() -> { g.showVertices(false); g.update(g); d.setEnabledZBuffer(true); });
		BufferedImage opaque = Program.picture(d);
		edt(() -> {
			PvGeometry c = d.m_scene.getGeometry(g);
			c.setState(73, true);
			c.setTransparency(0.5);
			d.update(d);
		});
		p = Program.picture(d);
		// 30 pixels left of the middle, blue is in front; with transparency the red square behind
		// raises the red channel by more than 30.
		int c = p.getRGB(w/2-30, h/2), o = opaque.getRGB(w/2-30, h/2);
		assertTrue(((c>>16)&255) > ((o>>16)&255)+30);					// red behind the blue square
	}

	@Test public void normalsAndSmoothLightingOfSnail() throws Exception {
		d = Program.display(Program.start());
		// The snail is the first geometry of the display the program starts with.
		PgElementSet snail = (PgElementSet)d.getGeometries()[0];
		BufferedImage base = Program.picture(d);
		edt(() -> { snail.showElementNormals(true); snail.update(snail); });
		assertTrue(diff(base, Program.picture(d)) > 500);
		edt(() -> { snail.showElementNormals(false); snail.update(snail); });
		shift(d, KeyEvent.VK_J);										// lights on
		BufferedImage flat = Program.picture(d);
		// Smooth lighting turns the z-buffer on and at least doubles the number of distinct
		// colours compared with the flat picture.
		edt(() -> { snail.showSmoothLighting(true); snail.update(snail); });
		BufferedImage smooth = Program.picture(d);
		assertTrue(d.isEnabledZBuffer());
		assertTrue(colours(smooth) > 2*colours(flat));
	}

	@Test public void textureShowsAndCtrlBBurnsShading() throws Exception {
		// A flat square in z=0 with no elements; it is split below into the triangles (0,1,2) and
		// (0,2,3).
		PgElementSet g = surface(new double[][] {{-1,-1,0}, {1,-1,0}, {1,1,0}, {-1,1,0}}, new int[][] {});
		g.setNumElements(2);
		g.getElement(0).set(0, 1, 2);
		g.getElement(1).set(0, 2, 3);
		g.makeElementNormals();
		PdVector[] tex = new PdVector[4];
		for (int i = 0; i < 4; i++)
			tex[i] = new PdVector((g.getVertex(i).getEntry(0)+1)/2, (g.getVertex(i).getEntry(1)+1)/2, 0.);
		g.setVertexTextures(tex);
		g.makeElementFromVertexTexture();
		BufferedImage chess = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				chess.setRGB(x, y, (x/16+y/16)%2 == 0 ? 0x00ff00 : 0xff00ff);
		g.setTextureImage(chess);
		g.showElementTexture(true);
		// Element colours are set too, so Ctrl-B has shading to burn into the texture.
		g.setElementColors(new Color[] {Color.red, Color.blue});
		g.showElementColors(true);
		show(g);
		BufferedImage p = Program.picture(d);
		assertTrue(count(p, 0x00ff00, 0) > 20000 && count(p, 0xff00ff, 0) > 20000);

		PvViewer viewer = (PvViewer)d.getViewer();
		// Ctrl-B goes through the viewer's key handler, which replaces the texture image with a
		// new one.
		edt(() -> viewer.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
				KeyEvent.VK_B, KeyEvent.CHAR_UNDEFINED)));
		assertNotSame(chess, g.getTextureImage());
		edt(() -> g.update(g));
		p = Program.picture(d);
		assertEquals(0, count(p, 0x00ff00, 60));
		// No green stays. Element 0 is the lower-right triangle, mostly to the right of the
		// middle, so it is red there; element 1 is blue on the left.
		assertTrue(dominant(p, 16, false) > 10000 && dominant(p, 0, true) > 10000);
	}
}
