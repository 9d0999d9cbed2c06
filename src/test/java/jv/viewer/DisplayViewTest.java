/*
 * Checks the display's views and modes: the camera shown in a four-view layout, clipping by a near
 * plane and by bounds, a four-dimensional geometry in a larger ambient space, fixed and external
 * render sizes, and the display's info panel. The setup starts the program and keeps a base
 * picture that later pictures are compared with, pixel by pixel. Every change runs on the event
 * thread through edt, and the assertions read the state after it. Teardown stops animation before
 * closing windows, because the panel test turns auto-rotation on.
 */
package jv.viewer;

import static jv.viewer.Pictures.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 106-110 and 114: camera shown in other views, four views, clipping, ambient space, sizes, display panel. */
public class DisplayViewTest {
	PvDisplay d;
	BufferedImage base;

	@Before public void start() throws Exception {
		d = Program.display(Program.start());
		base = Program.picture(d);
	}

	@After public void stop() {
		d.setEnabledAnimation(false);
		Program.stop();
	}

	/**
	 * Number of frames showing; opening the four views must add three and closing them must remove
	 * them again.
	 */
	static int shown() {
		int n = 0;
		for (Frame f : Frame.getFrames())
			if (f.isShowing())
				n++;
		return n;
	}

	@Test public void cameraAndInterestAppearInTheOtherOfFourViews() throws Exception {
		int frames = shown();
		Rectangle bounds = d.getFrame().getBounds();
		edt(() -> { d.showCamera(true); d.showInterest(true); d.showAllViews(true); });
		assertEquals(frames+3, shown());
		// The four-view layout halves the frame's width, and closing it restores the old bounds.
		assertEquals(bounds.width/2, d.getFrame().getWidth());
		PvDisplay front = d.m_allDisp[2];
		assertEquals(2, ((PvCamera)front.getCamera()).getProjectionMode());
		BufferedImage p = Program.picture(front);
		assertTrue(count(p, Color.green.darker().getRGB(), 0) > 5);		// camera
		assertTrue(count(p, Color.red.darker().getRGB(), 0) > 50);		// cross at the interest
		edt(() -> {
			d.getCamera().setViewDir(new PdVector(-1., 0., -1.));
			d.update(d.getCamera());
		});
		// The other view tracks the main camera, so turning its view direction changes the front
		// picture.
		assertTrue(diff(p, Program.picture(front)) > 10);					// the camera moved
		PgElementSet added = new PgElementSet(3);
		edt(() -> d.addGeometry(added));
		// A geometry added to the main display also appears in the other view.
		assertTrue(front.containsGeometry(added));
		edt(() -> d.showAllViews(false));
		assertEquals(frames, shown());
		assertEquals(bounds, d.getFrame().getBounds());
	}

	@Test public void clippingCutsTheScene() throws Exception {
		edt(() -> { d.setEnabledClip(true); d.setNearClip(0.); d.update(d); });
		BufferedImage near = Program.picture(d);
		assertTrue(diff(base, near) > 20000);
		edt(() -> { d.setEnabledClip(false); d.update(d); });
		// Switching clipping off gives the base picture back exactly, so clipping leaves no trace.
		assertEquals(0, diff(base, Program.picture(d)));
		// Bounds in x only: the other directions stay unbounded.
		edt(() -> { d.setEnabledClipBounds(true); d.setClipBounds(0, new double[] {-0.2, 0.5}); d.showBndBox(true); });
		BufferedImage slice = Program.picture(d);
		int w = slice.getWidth(), h = slice.getHeight();
		assertTrue(diff(base, slice) > 10000);
		// The central rectangle holds w*h/4 pixels; having at least 5000 fewer background pixels
		// than that means a slice of the geometry stays.
		int back = count(slice, d.getBackgroundColor().getRGB(), 0, w/4, h/4, w/2, h/2);
		assertTrue(back < w*h/4-5000);										// a slice is left
		PgJvxSrc box = (PgJvxSrc)d.m_specialGeom.get("bndbox");
		assertEquals(0.5, box.getVertex(6).getEntry(0), 1.e-9);
		// The box's vertex 6 takes the upper x bound 0.5, while its y range stays wider than 1, as
		// y is unbounded.
		assertTrue(box.getVertex(6).getEntry(1) > box.getVertex(0).getEntry(1)+1.);
	}

	@Test public void fourDimensionalGeometryShowsFourAxesInFrame() throws Exception {
		PgElementSet g = new PgElementSet(4);
		g.setNumVertices(4);
		// The fourth coordinates 0, 1, 2, 1 differ, so a projection of the fourth direction can
		// change the picture.
		double[][] v = {{-1,-1,0,0}, {1,-1,0,1}, {1,1,0,2}, {-1,1,0,1}};
		for (int i = 0; i < 4; i++)
			g.setVertex(i, new PdVector(v[i]));
		g.setNumElements(1);
		g.getElement(0).set(0, 1, 2, 3);
		g.setAmbientSpace(6);
		edt(() -> { d.showFrame(true); d.addGeometry(g); });
		assertEquals(3, d.m_coordFrame.getNumPolygons());
		edt(() -> d.selectGeometry(g));
		assertEquals(6, d.getAmbientSpace());
		// Selecting the geometry brings its ambient space to the display, and the coordinate frame
		// gains a fourth axis named "T".
		assertEquals(4, d.m_coordFrame.getNumPolygons());
		assertEquals("T", d.m_coordFrame.getVertex(4).getName());
		BufferedImage parallel = Program.picture(d);
		edt(() -> { d.setAmbientProjection(1); d.update(d); });
		// The display's ambient projection is passed on to the selected geometry.
		assertEquals(1, g.getAmbientProjection());
		assertTrue(diff(parallel, Program.picture(d)) > 1000);			// stereographic projection
	}

	@Test public void sizeWithinFrameAndExternalRendering() throws Exception {
		edt(() -> d.setSizeWithinFrame(300, 200));
		// The empty run waits until events queued by the resize have been handled, before the size
		// is read.
		edt(() -> {});
		assertEquals(new Dimension(300, 200), d.getSize());
		BufferedImage p = Program.picture(d);
		assertEquals(300, p.getWidth());
		assertEquals(200, p.getHeight());
		edt(() -> { d.setEnabledExternalRendering(true); d.setExternalRenderSize(120, 90); d.render(); });
		assertEquals(120, d.getImage().getWidth(null));
		assertEquals(90, d.getImage().getHeight(null));
		// External rendering changes only the size of the rendered image, not the display's size.
		assertEquals(300, d.getSize().width);
	}

	/**
	 * Checkbox.setState fires no ItemEvent, so the panel's listener is called directly with the
	 * event a click would give.
	 */
	static void click(PvDisplay_IP panel, Checkbox box, boolean state) throws Exception {
		edt(() -> {
			box.setState(state);
			panel.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box,
					state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	@Test public void displayPanelChangesFlagsSizeAndShowsFrameRate() throws Exception {
		PvViewer viewer = (PvViewer)d.getViewer();
		// Ctrl-V through the viewer's key handler shows the display's info panel.
		edt(() -> viewer.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK,
				KeyEvent.VK_V, KeyEvent.CHAR_UNDEFINED)));
		PvDisplay_IP panel = (PvDisplay_IP)d.getInfoPanel();
		edt(() -> {});
		assertTrue(panel.isShowing());
		assertFalse(panel.m_cFlag[2].getState());
		click(panel, panel.m_cFlag[2], true);								// Show Bounding Box
		assertTrue(d.isShowingBndBox());
		assertTrue(count(Program.picture(d), 0x0000ff, 0) > 500);

		// Setting the panel's width parameter and updating it resizes the display.
		edt(() -> { d.m_width.setValue(300); d.m_width.update(d.m_width); });
		edt(() -> {});
		assertEquals(300, d.getSize().width);

		click(panel, panel.m_cFps, true);
		click(panel, panel.m_cFlag[0], true);								// Auto Rotate
		assertTrue(d.isEnabledAnimation());
		double fps = 0.;
		// Polls for up to 4 s, every 100 ms, until the frame-rate label holds a nonzero number;
		// text that is not a number is skipped.
		for (int i = 0; i < 40 && fps == 0.; i++) {
			Thread.sleep(100);
			try {
				fps = Double.parseDouble(panel.m_lFps.getText());
			} catch (NumberFormatException e) {}
		}
		assertTrue(fps > 0.);
	}
}
