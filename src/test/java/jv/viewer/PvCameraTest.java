/*
 * Tests PvCamera projection and mouse navigation without a window, on cameras made with a null
 * display. camera() gives each one a 400 by 300 image, an interest at (1,2,3), a view direction
 * and a fit. project() applies the transform as the test's comment says PvGeometry does, and every
 * check compares the pixel positions it returns with the canvas centre (200,150).
 */
package jv.viewer;

import static org.junit.Assert.*;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import org.junit.Test;

/** Camera projection and mouse navigation (jobs 69-79, 94). */
public class PvCameraTest {

	/** Pixel and depth of a point as PvGeometry projects it with getTransMatrix(1). */
	private static double[] project(PdMatrix t, PdVector p) {
		// Multiplies (x,y,z,1) by the matrix, divides only the pixel coordinates by the weight
		// r[3], and keeps the depth r[2] and the weight as they are.
		double[] r = new double[4];
		for (int i=0; i<4; i++)
			r[i] = t.m_data[i][0]*p.m_data[0]+t.m_data[i][1]*p.m_data[1]+t.m_data[i][2]*p.m_data[2]+t.m_data[i][3];
		return new double[] {r[0]/r[3], r[1]/r[3], r[2], r[3]};
	}

	private static PvCamera camera(int type) {
		PvCamera cam = new PvCamera(null, type);
		cam.resizeImage(400, 300);
		cam.resizeImagePick(400, 300);
		cam.setInterest(new PdVector(1., 2., 3.));
		cam.setViewDir(new PdVector(1., -1., -2.));
		cam.fit(4.);
		return cam;
	}

	@Test public void fittedSceneFillsCanvasAroundInterest() {
		// Both camera types must project the interest to the centre.
		for (int type=0; type<2; type++) {
			PvCamera cam = camera(type);
			double[] c = project(cam.m_trans, cam.getInterest());
			assertEquals(200., c[0], 1.e-9);
			assertEquals(150., c[1], 1.e-9);
			double maxY = 0.;
			// 200 points on the sphere, with angles 0.1i and 0.37i. All must land inside the
			// canvas and one must come within 10 pixels of its top or bottom edge, so the fit
			// fills the height.
			for (int i=0; i<200; i++) {
				// points on the bounding sphere of radius 2
				double a = 0.1*i, b = 0.37*i;
				PdVector p = new PdVector(Math.cos(a)*Math.cos(b), Math.sin(a)*Math.cos(b), Math.sin(b));
				p.multScalar(2.);
				p.add(cam.getInterest());
				double[] q = project(cam.m_trans, p);
				assertTrue(q[0] >= 0. && q[0] <= 400. && q[1] >= 0. && q[1] <= 300.);
				maxY = Math.max(maxY, Math.abs(q[1]-150.));
			}
			assertTrue(maxY > 140.);
			// the eye as PvScene places it is where the weight h vanishes
			PdVector eye = PdVector.subNew(cam.getPosition(), cam.getInterest());
			if (type == 0) {
				// Moves from the interest along the view line by -1/(SIZE*m_proj[3][2]) times the
				// offset to the position; there the weight must be zero.
				eye.multScalar(-1./(PvCamera.SIZE*cam.m_proj.m_data[3][2]));
				eye.add(cam.getInterest());
				assertEquals(0., project(cam.m_trans, eye)[3], 1.e-12);
			} else
				assertEquals(0., cam.m_proj.m_data[3][2], 0.);
			// the pick ray of PvDisplay.getWorldFromPickPos through the center meets the interest
			double fov = cam.getFieldOfView()/PvCamera.SIZE, depth = PvCamera.SIZE*PvCamera.Z_STRETCH;
			// The depth is chosen so that, after the inverse transform and division by the weight,
			// the canvas centre at that depth is the camera position.
			PdVector corner = new PdVector(200., 150., depth/(1.-fov*depth/PvCamera.Z_STRETCH), 1.);
			corner.leftMultMatrix(cam.m_transInv);
			corner.multScalar(1./corner.m_data[3]);
			corner.setSize(3);
			assertEquals(0., PdVector.dist(corner, cam.getPosition()), 1.e-9);
			assertEquals(depth, project(cam.m_trans, corner)[2], 1.e-6);
		}
	}

	@Test public void mouseModesOrbitZoomAndMove() {
		PvCamera cam = camera(0);
		PdVector interest = (PdVector)cam.getInterest().clone();
		double dist = PdVector.dist(cam.getPosition(), interest);
		// orbit: distance and interest stay, a point in front of the interest moves with the mouse
		PdVector front = PdVector.subNew(cam.getPosition(), interest);
		front.setLength(1.);
		front.add(interest);
		cam.setMode(0);
		cam.mousePressed(100, 100);
		// Mode 0: a 40-pixel drag to the right orbits about the interest, keeping the distance and
		// moving the point in front of it to the right.
		cam.mouseDragged(140, 100, false);
		assertEquals(dist, PdVector.dist(cam.getPosition(), interest), 1.e-9);
		assertEquals(0., PdVector.dist(interest, cam.getInterest()), 0.);
		assertTrue(project(cam.m_trans, front)[0] > 201.);
		// auto-rotation repeats the step: same angle again
		PdVector d0 = PdVector.subNew(cam.getPosition(), interest);
		cam.mouseAnimate();
		PdVector d1 = PdVector.subNew(cam.getPosition(), interest);
		// The angle matches 40 pixels over the height of 300, π·40/300 ≈ 0.419 rad, and
		// mouseAnimate turns by the same angle again.
		assertEquals(Math.PI*40./300., Math.acos(PdVector.dot(d0, d1)/(dist*dist)), 1.e-9);
		// zoom: dragging right enlarges
		PdVector p = PdVector.blendNew(1., interest, 1., new PdVector(0.5, 0.5, 0.5));
		double r0 = Math.abs(project(cam.m_trans, p)[0]-200.);
		cam.setMode(1);
		// Mode 1 continues the drag 30 pixels further right, which zooms in.
		cam.mouseDragged(170, 100, false);
		assertTrue(Math.abs(project(cam.m_trans, p)[0]-200.) > r0);
		// translate: the scene follows the mouse
		cam.setMode(3);
		// Mode 3: the drag from (170,100) to (180,90) moves the interest from (200,150) to
		// (210,140), by the same (+10,-10).
		cam.mouseDragged(180, 90, false);
		double[] c = project(cam.m_trans, interest);
		assertEquals(210., c[0], 1.e-9);
		assertEquals(140., c[1], 1.e-9);
	}

	@Test public void resetRestoresSavedView() {
		PvCamera cam = camera(1);
		// The saved view is taken before an orbit, a mode-4 drag and a roll, and reset must
		// restore the position and the whole transform.
		cam.saveAsDefault();
		PdVector pos = cam.getPosition();
		double[][] trans = new double[4][];
		for (int i=0; i<4; i++)
			trans[i] = (double[])cam.m_trans.m_data[i].clone();
		cam.mousePressed(0, 0);
		cam.mouseDragged(50, 20, false);
		cam.setMode(4);
		cam.mouseDragged(60, 40, false);
		cam.setRoll(30.);
		assertTrue(PdVector.dist(pos, cam.getPosition()) > 0.1);
		cam.reset();
		assertEquals(0., PdVector.dist(pos, cam.getPosition()), 1.e-12);
		for (int i=0; i<4; i++)
			assertArrayEquals(trans[i], cam.m_trans.m_data[i], 1.e-12);
	}

	@Test public void modelCameraMovesGeometryAsOnScreen() {
		PvCamera cam = camera(0);
		PvModelCamera model = new PvModelCamera(null);
		model.resizeImage(400, 300);
		model.resizeImagePick(400, 300);
		model.setCurrentView(cam.m_view, cam.m_viewInv);
		model.setModelMatrix(null);
		// The model camera shares cam's view, and its geometry centre is the canvas centre.
		model.setTransformationMode(1);
		model.m_xGeometryCenter = 200;
		model.m_yGeometryCenter = 150;
		// orbit about the interest under the canvas center keeps it fixed
		model.mousePressed(0, 0);
		model.mouseDragged(30, 40, false);
		PdVector q = (PdVector)cam.getInterest().clone();
		q.leftMultAffin(model.getModelMatrix(), cam.getInterest(), true);
		assertEquals(0., PdVector.dist(q, cam.getInterest()), 1.e-9);
		// translation: the geometry follows the mouse, the camera stays
		model.setMode(3);
		// The drag from (30,40) to (60,20), by (+30,-20), carries the interest from (200,150) to
		// (230,130), while cam stays put.
		model.mouseDragged(60, 20, false);
		q.leftMultAffin(model.getModelMatrix(), cam.getInterest(), true);
		double[] c = project(cam.m_trans, q);
		assertEquals(230., c[0], 1.e-9);
		assertEquals(130., c[1], 1.e-9);
		// the inverse follows
		q.leftMultAffin(model.getModelInvMatrix(), q, true);
		assertEquals(0., PdVector.dist(q, cam.getInterest()), 1.e-9);
	}
}
