/*
 * Moves the camera of the started program with simulated mouse drags and key presses, and checks
 * the camera vectors and the rendered pictures. @Before starts the program, finds the canvas
 * center and renders once, and every test relies on that first rendering. Drags always start at
 * the center. Keys held during a drag (S, T, Z, V) choose the mode, while single presses (R, C, F,
 * W, Q, Y, B) act at once. The spin and fly tests use timed sleeps.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 69-72 and 74-77: moving the view with the mouse and keys in the started program. */
public class DisplayNavigationTest {
	PvDisplay d;
	PvCamera cam;
	/** Smaller side of the canvas and its center. */
	int size, cx, cy;

	@Before public void start() throws Exception {
		d = Program.display(Program.start());
		cam = (PvCamera)d.getCamera();
		size = Math.min(d.getSize().width, d.getSize().height);
		cx = d.getSize().width/2;
		cy = d.getSize().height/2;
		Pictures.edt(() -> d.mouseEntered(new MouseEvent(d, MouseEvent.MOUSE_ENTERED, 0, 0, cx, cy, 0, false)));
		// a first rendering sets the canvas size in which the display takes mouse positions
		picture();
	}

	@After public void stop() {
		// W and Y start animations that keep moving the camera, so the animation is switched off
		// before the program is stopped.
		d.setEnabledAnimation(false);
		Program.stop();
	}

	BufferedImage picture() {
		return Program.picture(d);
	}

	void key(int code, int mods, boolean press) throws Exception {
		Pictures.key(d, code, mods, press);
	}

	/** Press and release a key. */
	void type(int code, int mods) throws Exception {
		key(code, mods, true);
		key(code, mods, false);
	}

	void mouse(int id, int x, int y, int mods) throws Exception {
		Pictures.mouse(d, id, x, y, mods);
	}

	/** Press at the center, drag in steps by (dx,dy) and release there. */
	void drag(int dx, int dy, int mods) throws Exception {
		// Sends drags at 0, 1/4, 2/4, 3/4 and 4/4 of the offset, using integer division; for dx =
		// 30 this gives 0, 7, 15, 22, 30.
		mouse(MouseEvent.MOUSE_PRESSED, cx, cy, mods);
		for (int i = 0; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, cx+dx*i/4, cy+dy*i/4, mods);
		mouse(MouseEvent.MOUSE_RELEASED, cx+dx, cy+dy, mods);
	}

	/** Drag with a key held. */
	void dragHeld(int code, int dx, int dy) throws Exception {
		// The key is held for the whole drag and released only after the mouse is released.
		key(code, 0, true);
		drag(dx, dy, 0);
		key(code, 0, false);
	}

	static PdVector copy(PdVector v) {
		return (PdVector)v.clone();
	}

	static void assertVec(PdVector expected, PdVector v) {
		assertEquals(0., PdVector.dist(expected, v), 1e-6);
	}

	/** Pixels of the picture below the licence lines that differ from the background. */
	int painted(BufferedImage pic) {
		// The picture may be larger than the canvas by the factor m_offFac, so the licence rows
		// are skipped as 60*m_offFac. A 4-pixel border is also skipped.
		int back = d.getBackgroundColor().getRGB(), n = 0;
		for (int x = 4; x < pic.getWidth()-4; x++)
			for (int y = 60*d.m_offFac; y < pic.getHeight()-4; y++)
				if (pic.getRGB(x, y) != back)
					n++;
		return n;
	}

	/** Leftmost column of the picture below the licence lines that differs from the background. */
	int left(BufferedImage pic) {
		int back = d.getBackgroundColor().getRGB();
		for (int x = 4; x < pic.getWidth()-4; x++)
			for (int y = 60*d.m_offFac; y < pic.getHeight()-4; y++)
				if (pic.getRGB(x, y) != back)
					return x/d.m_offFac;
		return -1;
	}

	/** Offscreen position of a point in the current view. */
	double[] screen(PdVector p) {
		// Applies the camera's 4x4 m_trans to (p, 1) and divides by the fourth entry, giving
		// picture coordinates.
		double[] q = new double[4];
		for (int i = 0; i < 4; i++)
			q[i] = cam.m_trans.m_data[i][0]*p.m_data[0]+cam.m_trans.m_data[i][1]*p.m_data[1]+cam.m_trans.m_data[i][2]*p.m_data[2]+cam.m_trans.m_data[i][3];
		return new double[] {q[0]/q[3], q[1]/q[3]};
	}

	@Test public void dragRotatesAboutTheInterest() throws Exception {
		assertVec(new PdVector(0, 0, -1), cam.m_viewDir);
		PdVector interest = copy(cam.getInterest());
		double dist = PdVector.dist(interest, cam.getPosition());
		BufferedImage before = picture();
		// half the smaller side is a quarter turn: what faced the viewer, +z, comes to the right
		drag(size/2, 0, 0);
		assertVec(new PdVector(1, 0, 0), cam.m_viewDir);
		assertVec(new PdVector(0, 0, 1), cam.m_right);
		assertVec(interest, cam.getInterest());
		assertEquals(dist, PdVector.dist(interest, cam.getPosition()), 1e-9);
		// At least the painted count or the leftmost column must change.
		assertFalse(painted(before) == painted(picture()) && left(before) == left(picture()));
	}

	@Test public void keyVAndShiftLockASlantingDragToOneAxis() throws Exception {
		drag(size/2, 0, 0);
		// The first straight drag gives the reference direction. R puts the view back to -z before
		// each slanted drag.
		PdVector straight = copy(cam.m_viewDir);
		type(KeyEvent.VK_R, 0);
		assertVec(new PdVector(0, 0, -1), cam.m_viewDir);
		dragHeld(KeyEvent.VK_V, size/2, size/4);
		// With V held, the slant of size/4 is dropped, so the slanted drag ends where the straight
		// one did.
		assertVec(straight, cam.m_viewDir);
		type(KeyEvent.VK_R, 0);
		drag(size/2, size/4, InputEvent.SHIFT_DOWN_MASK);
		assertVec(straight, cam.m_viewDir);
		type(KeyEvent.VK_R, 0);
		drag(size/2, size/4, 0);
		// Without a lock, the vertical part of the slanted drag tilts the view by more than 0.3 in
		// y.
		assertTrue(Math.abs(cam.m_viewDir.getEntry(1)) > 0.3);
	}

	@Test public void keysSTAndZScaleAndTranslate() throws Exception {
		BufferedImage before = picture();
		key(KeyEvent.VK_S, 0, true);
		assertEquals(Cursor.S_RESIZE_CURSOR, d.getCursor().getType());
		drag(40, -40, 0);
		key(KeyEvent.VK_S, 0, false);
		// The drag goes 40 right and 40 up, which counts as 80 pixels, and the scale becomes
		// exp(2*80/size).
		assertEquals(Math.exp(2.*80/size), cam.getScale(), 1e-9);
		BufferedImage scaled = picture();
		assertTrue(painted(scaled) > 1.5*painted(before));
		// t: the scene follows the mouse in the screen plane
		PdVector interest = copy(cam.getInterest());
		dragHeld(KeyEvent.VK_T, 30, 0);
		assertTrue(left(picture()) > left(scaled)+20);
		double[] at = screen(interest);
		// The interest point follows the mouse, so it ends 30 canvas pixels, or 30*m_offFac
		// picture pixels, right of the center, at the same height.
		assertEquals(d.m_widthOff/2+30*d.m_offFac, at[0], 1e-6);
		assertEquals(d.m_heightOff/2, at[1], 1e-6);
		// z: dragging up moves forward along the view direction, the scene grows
		PdVector pos = cam.getPosition();
		BufferedImage moved = picture();
		key(KeyEvent.VK_Z, 0, true);
		assertEquals(Cursor.NE_RESIZE_CURSOR, d.getCursor().getType());
		drag(0, -40, 0);
		key(KeyEvent.VK_Z, 0, false);
		PdVector step = PdVector.subNew(cam.getPosition(), pos);
		assertTrue(PdVector.dot(step, cam.m_viewDir) > 0);
		// The step's length equals its component along the view direction, so the camera moved
		// straight forward.
		assertEquals(step.dist(new PdVector(3)), PdVector.dot(step, cam.m_viewDir), 1e-9);
		assertTrue(painted(picture()) > painted(moved));
		// After Z is released, the cursor goes back to the hand.
		assertEquals(Cursor.HAND_CURSOR, d.getCursor().getType());
	}

	@Test public void keysFCAndRFitCenterAndReset() throws Exception {
		BufferedImage start = picture();
		PdVector interest = copy(cam.getInterest());
		double dist = PdVector.dist(interest, cam.getPosition());
		dragHeld(KeyEvent.VK_T, 60, 40);
		type(KeyEvent.VK_C, 0);
		// C moves the interest back to where it was before the T drag.
		assertVec(interest, cam.getInterest());
		dragHeld(KeyEvent.VK_S, 80, 0);
		dragHeld(KeyEvent.VK_T, 60, 40);
		drag(size/3, size/5, 0);
		PdVector dir = copy(cam.m_viewDir);
		type(KeyEvent.VK_F, 0);
		assertVec(interest, cam.getInterest());
		assertEquals(dist, PdVector.dist(interest, cam.getPosition()), 1e-9);
		// F restores the interest point and its distance but keeps the current viewing direction.
		assertVec(dir, cam.m_viewDir);
		type(KeyEvent.VK_R, 0);
		BufferedImage reset = picture();
		// R must reproduce the start picture pixel for pixel.
		for (int y = 0; y < start.getHeight(); y++)
			for (int x = 0; x < start.getWidth(); x++)
				assertEquals(start.getRGB(x, y), reset.getRGB(x, y));
	}

	@Test public void keyWSpinsUntilQAndAThrowSpinsAgain() throws Exception {
		drag(10, 0, 0);
		PdVector dir = copy(cam.m_viewDir);
		type(KeyEvent.VK_W, 0);
		Thread.sleep(300);
		assertTrue(PdVector.dist(dir, cam.m_viewDir) > 0.05);
		// The 100 ms wait lets a step already under way finish before the camera is sampled for
		// 200 ms.
		type(KeyEvent.VK_Q, 0);
		Thread.sleep(100);
		dir = copy(cam.m_viewDir);
		Thread.sleep(200);
		assertVec(dir, cam.m_viewDir);
		// with spinning on, a press stops it; moving the mouse after a drag spins anew
		type(KeyEvent.VK_W, 0);
		mouse(MouseEvent.MOUSE_PRESSED, cx, cy, 0);
		Thread.sleep(100);
		dir = copy(cam.m_viewDir);
		Thread.sleep(200);
		assertVec(dir, cam.m_viewDir);
		for (int i = 0; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, cx+10*i, cy+10*i, 0);
		// A drag that ends with a release does not spin by itself; only a later MOUSE_MOVED starts
		// the spin again.
		mouse(MouseEvent.MOUSE_RELEASED, cx+40, cy+40, 0);
		dir = copy(cam.m_viewDir);
		Thread.sleep(200);
		assertVec(dir, cam.m_viewDir);
		mouse(MouseEvent.MOUSE_MOVED, cx+45, cy+45, 0);
		Thread.sleep(300);
		assertTrue(PdVector.dist(dir, cam.m_viewDir) > 0.05);
	}

	@Test public void keyYFliesForwardUntilB() throws Exception {
		PdVector pos = cam.getPosition(), dir = copy(cam.m_viewDir);
		BufferedImage before = picture();
		// Y switches to major mode 18 and moves the camera straight along the old view direction.
		type(KeyEvent.VK_Y, 0);
		assertEquals(18, d.getMajorMode());
		Thread.sleep(300);
		PdVector step = PdVector.subNew(cam.getPosition(), pos);
		assertTrue(PdVector.dot(step, dir) > 0.1);
		assertEquals(step.dist(new PdVector(3)), PdVector.dot(step, dir), 1e-9);
		assertTrue(painted(picture()) > painted(before));
		type(KeyEvent.VK_Y, 0);
		// A second Y sets the speed to 0.012, and Shift+Y sets it to 0.008.
		assertEquals(0.012, d.speed, 1e-12);
		type(KeyEvent.VK_Y, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(0.008, d.speed, 1e-12);
		type(KeyEvent.VK_B, 0);
		Thread.sleep(100);
		pos = cam.getPosition();
		Thread.sleep(200);
		assertVec(pos, cam.getPosition());
	}
}
