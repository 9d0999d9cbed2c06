/*
 * Starts the program with its applet and display, then drives picking and editing through
 * synthetic key and mouse events sent via Pictures. Each test checks the geometry, the recorded
 * listener calls or the rendered picture. Helpers turn vertex and element indices of the selected
 * geometry into canvas positions by redrawing and reading the transformed vertices, so every
 * position reflects the current camera. The inner Listener appends each callback to calls, and
 * lastEvent and lastVertex keep the most recent arguments; tests read that log in order. Each test
 * leaves shutdown to stop(), so no test relies on state left by another.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 78-88 and 92: picking and editing in the display with the mouse and keys. */
public class PvDisplayPickTest {
	Applet applet;
	PvDisplay d;
	PgElementSet snail;
	/** Calls received by the listener, e.g. "pickVertex 12". */
	final List<String> calls = new ArrayList<String>();
	/**
	 * Overwritten by each later callback, so a test reads them right after the gesture it checks.
	 */
	PvPickEvent lastEvent;
	PdVector lastVertex;

	@Before public void start() throws Exception {
		applet = Program.start();
		d = Program.display(applet);
		snail = (PgElementSet)d.getSelectedGeometry();
		// The display gets a mouse-entered event and a first picture before any test, so
		// transformed vertices exist when pos first reads them.
		edt(() -> d.mouseEntered(new MouseEvent(d, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
		Program.picture(d);
	}

	@After public void stop() { Program.stop(); }

	/** Run a change of the shown display on the event thread, as the program's handlers do. */
	static void edt(Runnable r) {
		Pictures.edt(r);
	}

	void key(int code, int mods, boolean press) throws Exception {
		Pictures.key(d, code, mods, press);
	}

	void mouse(int id, int x, int y, int mods) throws Exception {
		Pictures.mouse(d, id, x, y, mods);
	}

	/** Press at (x0,y0), drag in steps to (x1,y1) and release there. */
	void drag(int x0, int y0, int x1, int y1, int mods) throws Exception {
		// The dragged positions step by quarters from the press point. For a drag from (100,100)
		// to (140,100) they are x = 100, 110, 120, 130, 140, so the first drag event repeats the
		// press point and the last equals the release point.
		mouse(MouseEvent.MOUSE_PRESSED, x0, y0, mods);
		for (int i = 0; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, x0+(x1-x0)*i/4, y0+(y1-y0)*i/4, mods);
		mouse(MouseEvent.MOUSE_RELEASED, x1, y1, mods);
	}

	void click(int x, int y, int mods) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x, y, mods);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, mods);
	}

	/** Canvas position of a vertex of the selected geometry. */
	int[] pos(int v) throws Exception {
		// Redrawing first makes m_vertexTrans match the current camera and geometry. The
		// transformed coordinates are m_offFac times canvas pixels, hence the division.
		Program.picture(d);
		// m_currentGeom is read, not the scene entry of a given geometry, so v indexes whatever
		// geometry is selected at call time.
		int[] p = d.m_currentGeom.m_vertexTrans[v].m_data;
		return new int[] {p[0]/d.m_offFac, p[1]/d.m_offFac};
	}

	/** Canvas position of the center of an element of the selected geometry. */
	int[] center(int e) throws Exception {
		// Each coordinate is divided before summing, so rounding happens per vertex: four vertices
		// at x = 10, 11, 12, 13 give 2+2+3+3 = 10 instead of 11.5. Every pos call redraws, so an
		// element with k vertices costs 2k pictures.
		int[] c = new int[2], ind = ((PgElementSet)d.getSelectedGeometry()).getElement(e).m_data;
		for (int v : ind) {
			c[0] += pos(v)[0]/ind.length;
			c[1] += pos(v)[1]/ind.length;
		}
		return c;
	}

	/** Pick, camera and geometry listener that records its calls. */
	class Listener implements PvPickListenerIf, PvCameraListenerIf, PvGeometryListenerIf {
		public String getName() { return "test"; }
		public void pickVertex(PgGeometryIf g, int i, PdVector v) { calls.add("pickVertex "+i); lastVertex = v; }
		public void dragVertex(PgGeometryIf g, int i, PdVector v) { calls.add("dragVertex "+i); lastVertex = v; }
		public void markVertices(PvPickEvent e) { calls.add("markVertices"); lastEvent = e; }
		public void unmarkVertices(PvPickEvent e) { calls.add("unmarkVertices"); lastEvent = e; }
		public void pickInitial(PvPickEvent e) { calls.add("pickInitial"); lastEvent = e; }
		public void dragInitial(PvPickEvent e) { calls.add("dragInitial"); lastEvent = e; }
		public void pickDisplay(PvPickEvent e) { calls.add("pickDisplay"); lastEvent = e; }
		public void dragDisplay(PvPickEvent e) { calls.add("dragDisplay"); lastEvent = e; }
		public void pickCamera(PvCameraEvent e) { calls.add("pickCamera"); }
		public void dragCamera(PvCameraEvent e) { calls.add("dragCamera"); }
		public void addGeometry(PgGeometryIf g) { calls.add("addGeometry "+g.getName()); }
		public void removeGeometry(PgGeometryIf g) { calls.add("removeGeometry "+g.getName()); }
		public void selectGeometry(PgGeometryIf g) { calls.add("selectGeometry "+g.getName()); }
	}

	/** A copy of the snail shifted by (dx,0,0), named and shown in the display. */
	PgElementSet copy(String name, double dx) {
		// The clone is shifted in its vertex data, not through a model matrix. It is added to the
		// display on the event thread only after the shift is done.
		PgElementSet c = (PgElementSet)snail.clone();
		c.setName(name);
		for (int i = 0; i < c.getNumVertices(); i++)
			c.getVertex(i).m_data[0] += dx;
		edt(() -> d.addGeometry(c));
		return c;
	}

	@Test public void ctrlClickAndCtrlTabSelectGeometry() throws Exception {
		Listener l = new Listener();
		d.addGeometryListener(l);
		PgElementSet other = copy("Other", 5.);
		assertEquals("[addGeometry Other]", calls.toString());
		// The center of element 100 is measured while Other is selected, since center and pos read
		// the selected geometry. Snail is selected again before the click, so the click must
		// change the selection.
		edt(() -> { d.fit(); d.selectGeometry(other); });
		int[] q = center(100);
		edt(() -> d.selectGeometry(snail));
		click(q[0], q[1], InputEvent.CTRL_DOWN_MASK);
		assertSame(other, d.getSelectedGeometry());
		assertTrue(Program.frame(applet).getTitle().endsWith(": Other"));
		// A Ctrl click on an empty corner hits no geometry and leaves the selection unchanged.
		click(1, 1, InputEvent.CTRL_DOWN_MASK);
		assertSame(other, d.getSelectedGeometry());
		// Ctrl+Tab moves the selection from Other back to Snail, which is also the last
		// selectGeometry call the listener receives.
		key(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK, true);
		assertSame(snail, d.getSelectedGeometry());
		assertEquals("selectGeometry Snail", calls.get(calls.size()-1));
	}

	/** Mean canvas position of the vertices of a geometry, and the position of vertex 0. */
	double[] screen(PgElementSet g) throws Exception {
		Program.picture(d);
		PvGeometry c = d.m_scene.getGeometry(g);
		int n = g.getNumVertices();
		// s holds {mean x, mean y, x of vertex 0, y of vertex 0} in the unscaled transformed
		// coordinates, so a tolerance of 12*m_offFac is 12 canvas pixels. Reading the scene's
		// entry for g, rather than the selected one, lets it measure a geometry that is not
		// selected.
		double[] s = {0, 0, c.m_vertexTrans[0].m_data[0], c.m_vertexTrans[0].m_data[1]};
		for (int v = 0; v < n; v++)
			for (int i = 0; i < 2; i++)
				s[i] += c.m_vertexTrans[v].m_data[i]/(double)n;
		return s;
	}

	@Test public void directSelectTurnsTheClickedGeometryAboutItsCenter() throws Exception {
		// Both passes, without and with antialiasing, run the same steps with the fast z-buffer
		// switched off.
		for (int aa = 0; aa < 2; aa++) {
			boolean antiAlias = aa == 1;
			edt(() -> { d.setEnabledAntiAlias(antiAlias); d.setEnabledFastZBuffer(false); });
			PgElementSet other = copy("Other"+aa, 5.);
			edt(() -> d.fit());
			// Shift+O toggles direct select, and the assert checks that it ended up on.
			key(KeyEvent.VK_O, InputEvent.SHIFT_DOWN_MASK, true);
			key(KeyEvent.VK_O, InputEvent.SHIFT_DOWN_MASK, false);
			assertTrue(d.isEnabledDirectSelect());
			edt(() -> d.selectGeometry(other));
			int[] q = center(100);
			edt(() -> d.selectGeometry(snail));
			double[] before = screen(other), snailBefore = screen(snail);
			// Dragging from a point of Other while Snail is selected must select Other and enter
			// transformation mode 1.
			drag(q[0], q[1], q[0]+40, q[1]+20, 0);
			assertSame(other, d.getSelectedGeometry());
			assertEquals(1, d.getTransformationMode());
			double[] after = screen(other);
			// A turn about the geometry's center keeps its mean position within 12 canvas pixels
			// while vertex 0 moves further than that. Snail's positions must not change at all.
			assertEquals(before[0], after[0], 12*d.m_offFac);
			assertEquals(before[1], after[1], 12*d.m_offFac);
			assertTrue(Math.abs(before[2]-after[2]) > 12*d.m_offFac);
			assertArrayEquals(snailBefore, screen(snail), 0.);
			click(1, 1, 0);
			assertEquals(0, d.getTransformationMode());
			// Direct select is switched off and the copy removed, so the next pass starts from the
			// snail alone; the copy names Other0 and Other1 keep the two passes apart.
			edt(() -> { d.setEnabledDirectSelect(false); d.removeGeometry(other); });
		}
	}

	/** Index in the listener calls, e.g. the vertex of "pickVertex 12". */
	int index(String call) {
		// Returns the number after the first call that starts with the given name and a space, or
		// -1 when there is none.
		for (String c : calls)
			if (c.startsWith(call+" "))
				return Integer.parseInt(c.substring(call.length()+1));
		return -1;
	}

	@Test public void pHeldDragsAVertexAndTellsThePickListener() throws Exception {
		d.addPickListener(new Listener());
		int[] p = pos(150);
		key(KeyEvent.VK_P, 0, true);
		// With P held, the drag picks the vertex under the press point and drags it. The index is
		// read from the listener log because the picked vertex need not be 150 itself.
		drag(p[0], p[1], p[0]+30, p[1]+20, 0);
		key(KeyEvent.VK_P, 0, false);
		int v = index("pickVertex");
		assertTrue(v >= 0);
		assertEquals(v, index("dragVertex"));
		// The vertex ends within one pixel of the release point, and the vector handed to the
		// listener matches the geometry's stored vertex.
		assertEquals(p[0]+30, pos(v)[0], 1);
		assertEquals(p[1]+20, pos(v)[1], 1);
		assertEquals(lastVertex.m_data[0], snail.getVertex(v).m_data[0], 1e-9);
		assertFalse(snail.getVertex(v).hasTag(10));
		// with tag mode, a marked vertex moves along by the same offset
		int[] w = pos(290);
		// Holding M while clicking marks vertex 290; Shift+T then enables tags, so the marked
		// vertex follows a later drag.
		key(KeyEvent.VK_M, 0, true);
		click(w[0], w[1], 0);
		key(KeyEvent.VK_M, 0, false);
		key(KeyEvent.VK_T, InputEvent.SHIFT_DOWN_MASK, true);
		key(KeyEvent.VK_T, InputEvent.SHIFT_DOWN_MASK, false);
		assertTrue(d.isEnabledTags());
		p = pos(v);
		// These copies are taken before the drag. After subtracting the new positions, v0 and w0
		// hold both displacements, which must be nonzero and equal.
		PdVector v0 = (PdVector)snail.getVertex(v).clone(), w0 = (PdVector)snail.getVertex(290).clone();
		key(KeyEvent.VK_P, 0, true);
		drag(p[0], p[1], p[0]-30, p[1], 0);
		key(KeyEvent.VK_P, 0, false);
		assertEquals(p[0]-30, pos(v)[0], 1);
		v0.sub(snail.getVertex(v));
		w0.sub(snail.getVertex(290));
		assertTrue(v0.sqrLength() > 0.01);
		assertEquals(0., v0.dist(w0), 1e-9);
	}

	/** Number of vertices of the snail with a tag. */
	int tagged(int tag) {
		int n = 0;
		for (int v = 0; v < snail.getNumVertices(); v++)
			if (snail.getVertex(v).hasTag(tag))
				n++;
		return n;
	}

	@Test public void mAndUMarkAndUnmarkVerticesByClickAndBox() throws Exception {
		d.addPickListener(new Listener());
		// p is vertex 150 and c the center of element 100; each box drag spans 80 by 80 pixels
		// about c.
		int[] p = pos(150), c = center(100);
		key(KeyEvent.VK_M, 0, true);
		click(p[0], p[1], 0);
		// A click with M held marks exactly one vertex with tag 1.
		assertEquals(1, tagged(1));
		drag(c[0]-40, c[1]-40, c[0]+40, c[1]+40, 0);
		key(KeyEvent.VK_M, 0, false);
		int n = tagged(1);
		assertTrue(n > 10);
		// The click and the box each give one markVertices call, and the box event carries the box
		// in world coordinates as six numbers.
		assertEquals("[markVertices, markVertices]", calls.toString());
		assertEquals(snail, lastEvent.getGeometry());
		assertEquals(6, lastEvent.getMarkBoxWorld().length);
		key(KeyEvent.VK_U, 0, true);
		click(p[0], p[1], 0);
		// Clicking with U held unmarks the vertex marked by the first click, leaving one fewer.
		// The box then clears the rest, since every marked vertex lay inside it.
		assertEquals(n-1, tagged(1));
		drag(c[0]-40, c[1]-40, c[0]+40, c[1]+40, 0);
		key(KeyEvent.VK_U, 0, false);
		assertEquals(0, tagged(1));
		// Calls 0 and 1 are the two marks, 2 is the click unmark and 3 the box unmark.
		assertEquals("unmarkVertices", calls.get(3));
	}

	/** Number of elements of the snail with tag 1. */
	int taggedElements() {
		int n = 0;
		for (int e = 0; e < snail.getNumElements(); e++)
			if (snail.getElement(e).hasTag(1))
				n++;
		return n;
	}

	@Test public void nAndShiftUMarkAndUnmarkElements() throws Exception {
		int[] c = center(100);
		key(KeyEvent.VK_N, 0, true);
		// The element is checked after the press alone, before the release, so marking happens on
		// press.
		mouse(MouseEvent.MOUSE_PRESSED, c[0], c[1], 0);
		assertTrue(snail.getElement(100).hasTag(1));
		mouse(MouseEvent.MOUSE_RELEASED, c[0], c[1], 0);
		drag(c[0]-40, c[1]-40, c[0]+40, c[1]+40, 0);
		key(KeyEvent.VK_N, 0, false);
		assertTrue(taggedElements() > 10);
		// Shift also stays in the drag's modifiers, so the box unmarks elements rather than
		// vertices.
		key(KeyEvent.VK_U, InputEvent.SHIFT_DOWN_MASK, true);
		drag(c[0]-40, c[1]-40, c[0]+40, c[1]+40, InputEvent.SHIFT_DOWN_MASK);
		key(KeyEvent.VK_U, InputEvent.SHIFT_DOWN_MASK, false);
		assertEquals(0, taggedElements());
	}

	@Test public void aAddsVerticesAndEBuildsAnElementFromThem() throws Exception {
		int nv = snail.getNumVertices(), ne = snail.getNumElements();
		BufferedImage before = Program.picture(d);
		key(KeyEvent.VK_A, 0, true);
		// Pressing A alone changes more than 1000 pixels of the picture before any click.
		assertTrue(Pictures.diff(before, Program.picture(d)) > 1000);
		click(20, 30, 0);
		key(KeyEvent.VK_A, 0, false);
		assertEquals(nv+1, snail.getNumVertices());
		assertEquals(20, pos(nv)[0], 1);
		assertEquals(30, pos(nv)[1], 1);
		int[] p = pos(150);
		// With E held, clicking existing vertex 150 and then two empty points adds vertex nv+1 at
		// (20,80) and nv+2 at (60,80). It builds one triangle whose last index is nv+2, and any
		// marks made along the way are cleared.
		key(KeyEvent.VK_E, 0, true);
		click(p[0], p[1], 0);
		click(20, 80, 0);
		click(60, 80, 0);
		key(KeyEvent.VK_E, 0, false);
		assertEquals(nv+3, snail.getNumVertices());
		assertEquals(ne+1, snail.getNumElements());
		int[] el = snail.getElement(ne).m_data;
		assertEquals(3, el.length);
		assertEquals(nv+2, el[2]);
		assertEquals(60, pos(nv+2)[0], 1);
		assertEquals(0, tagged(1));
		// With no geometry left, a drag in add mode adds nothing and throws nothing.
		edt(() -> d.removeGeometries());
		key(KeyEvent.VK_A, 0, true);
		drag(20, 30, 60, 30, 0);
		key(KeyEvent.VK_A, 0, false);
		assertNull(d.getSelectedGeometry());
	}

	@Test public void eKeepsTheQuadsAndTrianglesOfALoadedSurface() throws Exception {
		// the unit cube of models/ with its bottom cut into two triangles
		File off = File.createTempFile("mixed", ".off");
		off.deleteOnExit();
		// The header 8 7 0 gives eight vertices and seven faces: the first two faces are triangles
		// and the other five are quads.
		Files.write(off.toPath(), ("OFF\n8 7 0\n0 0 0\n0 1 0\n1 1 0\n1 0 0\n0 0 1\n1 0 1\n1 1 1\n0 1 1\n"
			+"3 0 1 2\n3 0 2 3\n4 4 5 6 7\n4 0 3 5 4\n4 3 2 6 5\n4 2 1 7 6\n4 1 0 4 7\n").getBytes());
		// The default program is stopped and restarted with the temporary model, so d now belongs
		// to the new display.
		Program.stop();
		d = Program.display(Program.start("-Model="+off));
		PgElementSet cube = (PgElementSet)d.getSelectedGeometry();
		int[][] faces = new int[7][];
		for (int e = 0; e < 7; e++)
			faces[e] = cube.getElement(e).m_data.clone();
		int[] p = pos(4), q = pos(6);
		key(KeyEvent.VK_E, 0, true);
		click(p[0], p[1], 0);
		click(q[0], q[1], 0);
		click(20, 20, 0);
		key(KeyEvent.VK_E, 0, false);
		assertEquals(8, cube.getNumElements());
		// Clicking vertices 4 and 6 and then an empty point adds vertex 8 and the element {4, 6,
		// 8}, while the seven loaded faces keep their sizes and indices.
		assertArrayEquals(new int[] {4, 6, 8}, cube.getElement(7).m_data);
		for (int e = 0; e < 7; e++)
			assertArrayEquals(faces[e], cube.getElement(e).m_data);
	}

	@Test public void deleteHeldRemovesTheClickedGeometryInFront() throws Exception {
		d.addGeometryListener(new Listener());
		PgElementSet other = copy("Other", 5.), behind = copy("Behind", 5.);
		// Behind is moved along the camera's view direction before the fit, so Other is the one in
		// front at the clicked point.
		PdVector dir = d.m_currentCamera.m_viewDir;
		edt(() -> {
			for (int v = 0; v < behind.getNumVertices(); v++)
				behind.getVertex(v).blendBase(behind.getVertex(v), 2., dir);
			behind.update(behind);
			d.fit();
			d.selectGeometry(other);
		});
		int[] q = center(100);
		edt(() -> d.selectGeometry(snail));
		// With Delete held, a click on empty space removes nothing, and a click on the point
		// covered by both copies removes only the front one.
		key(KeyEvent.VK_DELETE, 0, true);
		click(1, 1, 0);
		assertEquals(3, d.getNumGeometries());
		click(q[0], q[1], 0);
		key(KeyEvent.VK_DELETE, 0, false);
		assertEquals(2, d.getNumGeometries());
		assertFalse(d.containsGeometry(other));
		assertEquals("removeGeometry Other", calls.get(calls.size()-1));
	}

	/** Image of a vertex under a homogeneous 4x4 matrix. */
	static PdVector map(PdMatrix m, PdVector v) {
		// h = (x, y, z, 1) is multiplied by m and cut back to three coordinates; the fourth
		// coordinate is dropped, not divided by.
		PdVector h = new PdVector(v.m_data[0], v.m_data[1], v.m_data[2], 1.);
		h.leftMultMatrix(m);
		h.setSize(3);
		return h;
	}

	@Test public void dReflectsThroughOneTwoOrThreeMarkedVertices() throws Exception {
		d.addGeometryListener(new Listener());
		// One marked vertex gives a point reflection, det -1; two give a half turn about their
		// line, det 1; three give a mirror in their plane, det -1. Each must fix the marked
		// vertices and be its own inverse.
		int[] vert = {10, 150, 290};
		double[] det = {-1, 1, -1};
		for (int n = 1; n <= 3; n++) {
			key(KeyEvent.VK_M, 0, true);
			for (int i = 0; i < n; i++)
				click(pos(vert[i])[0], pos(vert[i])[1], 0);
			key(KeyEvent.VK_M, 0, false);
			assertEquals(n, tagged(1));
			List<PdVector> marked = new ArrayList<PdVector>();
			for (int v = 0; v < snail.getNumVertices(); v++)
				if (snail.getVertex(v).hasTag(1))
					marked.add(snail.getVertex(v));
			// D adds a reflected copy of Snail as the second geometry and clears the marks.
			key(KeyEvent.VK_D, 0, true);
			key(KeyEvent.VK_D, 0, false);
			assertEquals(0, tagged(1));
			assertEquals(2, d.getNumGeometries());
			PgGeometryIf copy = d.getGeometries()[1];
			assertEquals("addGeometry Snail", calls.get(calls.size()-1));
			PdMatrix m = copy.getModelMatrix();
			assertEquals(det[n-1], m.det33(), 1e-9);
			for (PdVector v : marked)
				assertEquals(0., map(m, v).dist(v), 1e-9);
			PdVector w = snail.getVertex(200);
			assertTrue(map(m, w).dist(w) > 0.1);
			assertEquals(0., map(m, map(m, w)).dist(w), 1e-9);
			// The copy is removed so each round starts again with the snail alone.
			edt(() -> d.removeGeometry(copy));
		}
	}

	@Test public void listenersReceivePickCameraAndInitialEvents() throws Exception {
		Listener l = new Listener();
		d.addPickListener(l);
		d.addCameraListener(l);
		assertTrue(d.hasPickListener(l));
		// A plain drag turns the camera: the first recorded call is pickCamera and the last is
		// dragCamera.
		drag(100, 100, 140, 100, 0);
		assertEquals("pickCamera", calls.get(0));
		assertEquals("dragCamera", calls.get(calls.size()-1));
		calls.clear();
		int[] c = center(100);
		key(KeyEvent.VK_I, 0, true);
		drag(c[0], c[1], c[0]+1, c[1], 0);
		key(KeyEvent.VK_I, 0, false);
		assertEquals("pickInitial", calls.get(1));
		assertSame(snail, lastEvent.getGeometry());
		assertEquals(c[0]+1, lastEvent.getLocation().x);
		assertTrue(calls.contains("dragInitial"));
		calls.clear();
		// The camera listener is removed and major mode 8 is set, so the next drag reports display
		// picks only.
		d.removeCameraListener(l);
		edt(() -> d.setMajorMode(8));
		drag(c[0], c[1], c[0]+20, c[1], 0);
		assertEquals("pickDisplay", calls.get(0));
		assertEquals("dragDisplay", calls.get(calls.size()-1));
		calls.clear();
		final List<String> focus = new ArrayList<String>();
		// While pick focus is requested, only the focus listener gets the click and the registered
		// listener l gets nothing.
		d.requestPickFocus(new Listener() { public void pickDisplay(PvPickEvent e) { focus.add("pickDisplay"); } });
		click(c[0], c[1], 0);
		assertEquals("[pickDisplay]", focus.toString());
		assertTrue(calls.isEmpty());
		d.releasePickFocus();
		// Once l is removed, a click reaches neither recorder.
		assertTrue(d.removePickListener(l));
		click(c[0], c[1], 0);
		assertTrue(calls.isEmpty());
	}

	/**
	 * Number of pixels of the display's picture with a colour, and the center of their box,
	 * in the square of half-width r about (cx,cy).
	 */
	int[] pixels(int rgb, int cx, int cy, int r) throws Exception {
		BufferedImage pic = Program.picture(d);
		// The square is half-open, from c-r to c+r-1 on each axis, clipped to the image. With no
		// match the bounds stay 9999 and -1, so the returned center means nothing and only n = 0
		// counts.
		int n = 0, x0 = 9999, x1 = -1, y0 = 9999, y1 = -1;
		for (int y = Math.max(0, cy-r); y < Math.min(pic.getHeight(), cy+r); y++)
			for (int x = Math.max(0, cx-r); x < Math.min(pic.getWidth(), cx+r); x++)
				if ((pic.getRGB(x, y) & 0xffffff) == rgb) {
					n++;
					x0 = Math.min(x0, x); x1 = Math.max(x1, x);
					y0 = Math.min(y0, y); y1 = Math.max(y1, y);
				}
		return new int[] {n, (x0+x1)/2, (y0+y1)/2};
	}

	@Test public void shiftMMagnetHighlightsTheNearVertexAndHShowsInfo() throws Exception {
		// the info box must not move the vertices of a geometry with a model matrix
		PdMatrix shift = new PdMatrix(4);
		shift.setIdentity();
		shift.m_data[0][3] = 0.5;
		edt(() -> { snail.setModelMatrix(shift); snail.update(snail); });
		key(KeyEvent.VK_M, InputEvent.SHIFT_DOWN_MASK, true);
		key(KeyEvent.VK_M, InputEvent.SHIFT_DOWN_MASK, false);
		assertTrue(d.isShowingMagnet());
		int[] box = new int[2];
		for (int aa = 0; aa < 2; aa++) {
			boolean antiAlias = aa == 1;
			edt(() -> d.setEnabledAntiAlias(antiAlias));
			// the mouse beside a vertex on the outline, the ray misses the surface
			int v = -1;
			int[] p, q;
			// Walks the vertex indices until it finds one whose point two pixels to the right hits
			// no geometry, that is, a vertex on the outline. The mouse is then moved to that
			// point.
			do q = pos(++v);
			while (d.getPickEvent(q[0]+2, q[1]).getGeometry() != null);
			q[0] += 2;
			mouse(MouseEvent.MOUSE_MOVED, q[0], q[1], 0);
			// The magnet tags the vertex nearest the mouse with tag 11 and draws red around it;
			// moving the mouse to (5,5) clears both.
			for (v = 0; !snail.getVertex(v).hasTag(11); v++);
			p = pos(v);
			assertTrue(pixels(0xff0000, p[0], p[1], 8)[0] > 30);
			mouse(MouseEvent.MOUSE_MOVED, 5, 5, 0);
			assertEquals(0, tagged(11));
			assertEquals(0, pixels(0xff0000, p[0], p[1], 8)[0]);
			// The tagged vertex is copied so the test can show that the info box does not move it,
			// even with the model matrix set.
			PdVector vertex = (PdVector)snail.getVertex(v).clone();
			mouse(MouseEvent.MOUSE_MOVED, q[0], q[1], 0);
			key(KeyEvent.VK_H, 0, true);
			key(KeyEvent.VK_H, 0, false);
			// the info box names the vertex and its geometry: as many lines with antialiasing
			int[] white = pixels(0xffffff, q[0], q[1], 200);
			assertTrue(white[0] > 2000);
			// The box's vertical offset from the mouse is kept for each pass and must agree within
			// 3 pixels across both passes.
			box[aa] = white[2]-q[1];
			assertEquals(0., vertex.dist(snail.getVertex(v)), 0.);
			key(KeyEvent.VK_H, 0, true);
			key(KeyEvent.VK_H, 0, false);
			// A second press of H hides the box again.
			assertEquals(0, pixels(0xffffff, q[0], q[1], 200)[0]);
		}
		assertEquals(box[0], box[1], 3);
	}
}
