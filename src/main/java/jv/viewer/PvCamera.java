/*
 * Keeps the camera parameters (interest, view direction, up vector, distance, roll, field of view,
 * box ratios and image size) and derives from them a view, a projection and a screen matrix, their
 * product, and all the inverses. Every setter and every mouse motion changes the parameters and
 * then calls computeMatrices, so the public matrices are always rebuilt from the parameters rather
 * than updated in place. Mouse drags become zoom, shift or rotation increments, which are
 * remembered so that mouseAnimate can repeat them. setTransMatrix and rotate go the other way,
 * decomposing a matrix or frame back into parameters through setView and setFrame.
 */
package jv.viewer;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Camera of a display. It looks from its position along the view direction at the
 * interest point, has an up vector, a roll angle, a distance and a field of view, and
 * turns mouse drags into orbiting, zooming and moving.
 * <p>
 * The camera keeps three 4x4 matrices acting on homogeneous coordinates:
 * <ul>
 * <li>m_view maps world coordinates to view coordinates. The interest lies at the origin,
 * x points right, y up and z towards the viewer, and the coordinates are scaled so that
 * the camera position lies at z = SIZE.</li>
 * <li>m_proj is the identity for a parallel view. For a perspective view its entry [3][2]
 * is -fov/SIZE, so the homogeneous weight is h = 1 - fov*z/SIZE and the eye sits at
 * z = SIZE/fov. The field of view fov is the tangent of half the opening angle at the
 * interest plane.</li>
 * <li>The screen matrix maps the square [-SIZE,SIZE]^2 of the interest plane onto the
 * smaller side of the canvas, centered, with pixel y pointing down, and stretches the
 * depth by Z_STRETCH.</li>
 * </ul>
 * m_trans is their product screen*proj*view; a point p lands at the pixel
 * (x/h, y/h) of (x,y,z,h) = m_trans*(p,1), with undivided depth z. The inverse matrices
 * are kept as well. Camera type 0 is the perspective camera, types 1, 2, 3 are parallel
 * views along the z-, y- and x-axis, see PvCameraIf.CAMERA_NAME.
 */
public class PvCamera extends PsObject implements PvCameraIf {

	/** Distance of the camera position from the interest in view coordinates. */
	public static final double SIZE = 10.;
	/** Factor of the depth tolerances of the renderer. */
	public static final int Z_STRETCH_FAC = 1;
	/** Factor from view depth to integer screen depth. */
	public static final double Z_STRETCH = 1000.*Z_STRETCH_FAC;

	/** Field of view of the perspective camera, tan(53.13/2 degrees). */
	protected static final double DEF_FIELD_OF_VIEW = 0.5;

	/** Is clipping at near and far plane enabled. */
	public boolean		m_bEnableClip;
	/** Near clipping plane as depth in view coordinates, positive towards the viewer. */
	public PuDouble		m_nearClip;
	/** Far clipping plane as depth in view coordinates. */
	public PuDouble		m_farClip;
	/** View matrix from world to view coordinates. */
	public PdMatrix		m_view;
	/** Inverse of m_view. */
	public PdMatrix		m_viewInv;
	/** Projection matrix. */
	public PdMatrix		m_proj;
	/** Inverse of m_proj. */
	public PdMatrix		m_projInv;
	/** Complete transformation from world to screen coordinates. */
	public PdMatrix		m_trans;
	/** Inverse of m_trans. */
	public PdMatrix		m_transInv;
	/** Last rotation increment in view coordinates, repeated by mouseAnimate. */
	public PdMatrix		m_incrView;
	/** Inverse of m_incrView. */
	public PdMatrix		m_incrViewInv;

	/** Display of this camera. */
	protected PvDisplay	m_display;
	/** Camera type, index into CAMERA_NAME. */
	protected int		m_projMode;
	/** Mouse mode of the display. */
	protected int		m_mode;
	/**
	 * Point looked at, the origin of view coordinates; the same vector object is kept for the
	 * camera's life and changed only in place.
	 */
	protected PdVector	m_interest;
	/** Unit view direction from position to interest. */
	protected PdVector	m_viewDir;
	/** Unit up vector before roll. */
	protected PdVector	m_upVector;
	/**
	 * Distance from position to interest in world units; the view matrix scales by SIZE/m_dist, so
	 * halving it doubles the image.
	 */
	protected double	m_dist;
	/** Roll in degrees, the camera turns counterclockwise about its view axis. */
	protected double	m_roll;
	/**
	 * Field of view as returned by getFieldOfView; init sets it to 0 for the parallel types, and
	 * m_proj[3][2] is -m_fov/SIZE.
	 */
	protected double	m_fov;
	/** Orthonormal camera frame with roll applied: right, up and back towards the viewer. */
	protected PdVector	m_right, m_up, m_back;
	/**
	 * Whether m_boxRatio scales the axes in the view matrix, see getBoxEntries.
	 */
	protected boolean	m_bBoxRatio;
	/**
	 * Own copy of the axis scale factors, or null; only its first three entries are used.
	 */
	protected PdVector	m_boxRatio;
	/** Size of the offscreen image, and of the canvas in which the mouse moves. */
	protected int		m_width = 1, m_height = 1, m_widthPick = 1, m_heightPick = 1;
	/** Last mouse position. */
	protected int		m_xMouse, m_yMouse;
	/** Last zoom factor and last translation in world coordinates, repeated by mouseAnimate. */
	protected double	m_incrScale = 1.;
	protected PdVector	m_incrShift = new PdVector(3);

	/**
	 * Maps view coordinates to offscreen pixels; it and its inverse are rebuilt by computeMatrices
	 * from the image size.
	 */
	private PdMatrix	m_screen, m_screenInv;
	/**
	 * View saved by saveAsDefault and restored by reset, held as separate copies so that later
	 * changes to the live vectors do not reach it.
	 */
	private PdVector	m_defInterest, m_defViewDir, m_defUpVector;
	private double		m_defDist, m_defRoll, m_defFov;

	/**
	 * Create a camera of a display.
	 * @param display display whose scene the camera shows
	 * @param type camera type, index into PvCameraIf.CAMERA_NAME
	 */
	public PvCamera(PvDisplay display, int type) {
		m_display = display;
		setParent(display);
		m_projMode = type;
		setName(CAMERA_NAME[type]);
		// The clip values must exist before init, which sets their bounds and defaults.
		m_nearClip = new PuDouble(PsConfig.getMessage(24220), this);
		m_farClip = new PuDouble(PsConfig.getMessage(24221), this);
		m_view = new PdMatrix(4);
		m_viewInv = new PdMatrix(4);
		m_proj = new PdMatrix(4);
		m_projInv = new PdMatrix(4);
		m_trans = new PdMatrix(4);
		m_transInv = new PdMatrix(4);
		m_incrView = new PdMatrix(4);
		m_incrViewInv = new PdMatrix(4);
		m_screen = new PdMatrix(4);
		m_screenInv = new PdMatrix(4);
		m_interest = new PdVector(3);
		// m_right needs a value before the first computeMatrices, which falls back to it when the
		// up vector is parallel to the view direction.
		m_right = new PdVector(1., 0., 0.);
		init();
	}

	/** Set the default view of the camera type and save it as default. */
	public void init() {
		super.init();
		m_interest.setConstant(0.);
		// Types 2 and 3 look along +y and -x with z up; types 0 and 1 look along -z with y up.
		switch (m_projMode) {
		case 2:
			m_viewDir = new PdVector(0., 1., 0.);
			m_upVector = new PdVector(0., 0., 1.);
			break;
		case 3:
			m_viewDir = new PdVector(-1., 0., 0.);
			m_upVector = new PdVector(0., 0., 1.);
			break;
		default:
			m_viewDir = new PdVector(0., 0., -1.);
			m_upVector = new PdVector(0., 1., 0.);
		}
		// Only type 0 gets a perspective; the parallel types keep fov 0, so m_proj stays the
		// identity.
		m_fov = (m_projMode == 0) ? DEF_FIELD_OF_VIEW : 0.;
		m_dist = SIZE;
		m_roll = 0.;
		m_bEnableClip = false;
		m_nearClip.setDefBounds(-2.*SIZE, 2.*SIZE, SIZE/100., SIZE/10.);
		// The near default SIZE and the far default -SIZE are the depth of the camera position and
		// of its mirror point behind the interest.
		m_nearClip.setDefValue(SIZE);
		m_nearClip.init();
		m_farClip.setDefBounds(-2.*SIZE, 2.*SIZE, SIZE/100., SIZE/10.);
		m_farClip.setDefValue(-SIZE);
		m_farClip.init();
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
		computeMatrices();
		// Saving last makes this initial view the one that reset returns to.
		saveAsDefault();
	}

	/** A change of the clipping planes from their panels updates the camera. */
	public boolean update(Object event) {
		// A change of either clip value is passed on as an update of the camera itself.
		if (event == m_nearClip || event == m_farClip)
			return super.update(this);
		return super.update(event);
	}

	/** Get the camera type, index into CAMERA_NAME. */
	public int getProjectionMode() {
		return m_projMode;
	}

	/** Set the mouse mode of the display, it selects what mouseDragged does. */
	public void setMode(int mode) {
		m_mode = mode;
	}

	/** Get the interest point, the vector of the camera itself. */
	public PdVector getInterest() {
		// Changing the returned vector directly does not rebuild the matrices; setInterest does.
		return m_interest;
	}

	/** Move the camera so that it looks at the given point, keeping direction and distance. */
	public void setInterest(PdVector interest) {
		m_interest.copyArray(interest);
		computeMatrices();
	}

	/** Get a new vector holding the camera position, interest - dist*viewDir. */
	public PdVector getPosition() {
		PdVector pos = new PdVector(3);
		pos.blendBase(m_interest, -m_dist, m_viewDir);
		return pos;
	}

	/** Turn the camera about the interest to the given view direction, a zero vector is ignored. */
	public void setViewDir(PdVector dir) {
		PdVector d = new PdVector(3);
		d.copyArray(dir);
		// A zero direction returns before anything changes; a direction parallel to the up vector
		// is handled in computeMatrices.
		if (!d.normalize())
			return;
		m_viewDir = d;
		computeMatrices();
	}

	/** Get the up vector, the vector of the camera itself. */
	public PdVector getUpVector() {
		return m_upVector;
	}

	/** Set the up vector; only its part normal to the view direction counts. */
	public void setUpVector(PdVector up) {
		PdVector u = new PdVector(3);
		u.copyArray(up);
		if (!u.normalize())
			return;
		m_upVector = u;
		computeMatrices();
	}

	/** Set the roll in degrees, the camera turns counterclockwise about its view axis. */
	public void setRoll(double roll) {
		m_roll = roll;
		computeMatrices();
	}

	/** Set the distance from position to interest. */
	public void setDist(double dist) {
		m_dist = dist;
		computeMatrices();
	}

	/**
	 * Get the field of view, the tangent of half the opening angle at the interest plane;
	 * 0 means a parallel view.
	 */
	public double getFieldOfView() {
		return m_fov;
	}

	/**
	 * Set the field of view. Values below 1 are the tangent of half the opening angle,
	 * 0 gives a parallel view; values from 1 on are taken as opening angle in degrees.
	 */
	public void setFieldOfView(double fov) {
		// Example: 60 becomes tan(30 degrees), about 0.577, while 0.5 is kept as it is; a tangent
		// of 1 or more cannot be passed directly.
		m_fov = fov < 1. ? fov : Math.tan(Math.toRadians(fov)/2.);
		computeMatrices();
	}

	/**
	 * Get the zoom factor relative to the default view, i.e. default distance over
	 * current distance.
	 */
	public double getScale() {
		// Example: a default distance of 10 and a current distance of 5 give 2.
		return m_defDist/m_dist;
	}

	/** Set the scale factors of the x-, y- and z-axis, applied when box ratios are enabled. */
	public void setBoxRatio(PdVector ratio) {
		m_boxRatio = ratio == null ? null : (PdVector)ratio.clone();
		computeMatrices();
	}

	/** Enable the scaling of the axes by the box ratios. */
	public void setEnabledBoxRatio(boolean flag) {
		m_bBoxRatio = flag;
		computeMatrices();
	}

	/** Set the size of the offscreen image the camera projects into. */
	public void resizeImage(int width, int height) {
		m_width = width;
		m_height = height;
		computeMatrices();
	}

	/** Set the size of the canvas in which the mouse positions are given. */
	public void resizeImagePick(int width, int height) {
		m_widthPick = width;
		m_heightPick = height;
	}

	/**
	 * Set the distance so that a scene of the given diameter around the interest fills
	 * the smaller side of the canvas, in perspective views as well.
	 */
	public void fit(double size) {
		// The factor sqrt(1+fov^2) makes the outline of a sphere of radius size/2, seen from the
		// eye at z = SIZE/fov, reach exactly SIZE in the interest plane. Example: size 20 gives 10
		// for a parallel view and about 11.18 for fov 0.5.
		m_dist = 0.5*size*Math.sqrt(1.+m_fov*m_fov);
		computeMatrices();
	}

	/** Keep the current view as default, restored by reset. */
	public void saveAsDefault() {
		m_defInterest = (PdVector)m_interest.clone();
		m_defViewDir = (PdVector)m_viewDir.clone();
		m_defUpVector = (PdVector)m_upVector.clone();
		m_defDist = m_dist;
		m_defRoll = m_roll;
		m_defFov = m_fov;
	}

	/** Restore the view saved by saveAsDefault and clear the motion increments. */
	public void reset() {
		// copyArray keeps the interest vector object, while the direction vectors are cloned so
		// that the saved defaults are never shared with the live vectors.
		m_interest.copyArray(m_defInterest);
		m_viewDir = (PdVector)m_defViewDir.clone();
		m_upVector = (PdVector)m_defUpVector.clone();
		m_dist = m_defDist;
		m_roll = m_defRoll;
		m_fov = m_defFov;
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
		m_incrScale = 1.;
		m_incrShift.setConstant(0.);
		computeMatrices();
	}

	/**
	 * Set one of the matrices, the camera takes the view it describes.
	 * @param type 0 or 1 transformation, 2 projection, 4 view, 16 or 32 inverse
	 * transformation, 64 inverse projection, 128 inverse view, as in PvDisplay.getTransMatrix
	 * @param mat matrix of that type; view matrices must be a scaled rotation and translation
	 */
	public void setTransMatrix(int type, PdMatrix mat) {
		PdMatrix view = new PdMatrix(4);
		switch (type) {
		case 0:
		case 1:
			// Since m_trans = screen*proj*view, view = projInv*screenInv*mat; this uses the
			// current field of view and image size, so mat must match them.
			mult(view, m_projInv, mult(new PdMatrix(4), m_screenInv, mat));
			break;
		case 16:
		case 32:
			// Since m_transInv = viewInv*projInv*screenInv, mat*screen*proj yields viewInv, which
			// is inverted here to the view matrix.
			view.invert34(mult(new PdMatrix(4), mat, mult(new PdMatrix(4), m_screen, m_proj)));
			break;
		case 2:
			// m_proj holds -fov/SIZE at [3][2] and m_projInv holds +fov/SIZE, so the field of view
			// is read back from that entry alone.
			m_fov = -mat.m_data[3][2]*SIZE;
			computeMatrices();
			return;
		case 64:
			m_fov = mat.m_data[3][2]*SIZE;
			computeMatrices();
			return;
		case 4:
			view = mat;
			break;
		case 128:
			view.invert34(mat);
			break;
		default:
			PsDebug.warning("unknown matrix type = "+type);
			return;
		}
		// All view cases end in setView, which decomposes the matrix into interest, distance and
		// frame.
		setView(view);
	}

	/** Remember the mouse position where a drag starts. */
	public void mousePressed(int x, int y) {
		m_xMouse = x;
		m_yMouse = y;
	}

	/** Remember the mouse position where a drag ends. */
	public void mouseReleased(int x, int y) {
		m_xMouse = x;
		m_yMouse = y;
	}

	/**
	 * Move the camera by the mouse motion since the last mouse event, according to the
	 * mouse mode: 1 zoom (dragging right or up enlarges), 3 move in the screen plane,
	 * 4 move along the view direction (dragging up moves forward), 17 orbit about the
	 * vertical screen axis only, and any other mode orbits about the interest. A drag over
	 * the smaller side of the canvas turns by 180 degrees.
	 * @param bConstraint true if the display locks the drag to one axis; the display then
	 * keeps the other coordinate fixed already
	 */
	public void mouseDragged(int x, int y, boolean bConstraint) {
		// Differences are taken from the last mouse event, which is updated at once, so each call
		// moves only by the new motion.
		int dx = x-m_xMouse, dy = y-m_yMouse;
		m_xMouse = x;
		m_yMouse = y;
		switch (m_mode) {
		case 1:
			// Screen y grows downward, so dx-dy grows when dragging right or up. Example: a drag
			// to the right across the smaller canvas side gives exp(2), about 7.39, and the
			// distance is divided by that.
			m_incrScale = Math.exp(2.*(dx-dy)/getMinPick());
			scale(m_incrScale);
			break;
		case 3:
			// The shift is negated so that the camera moves against the drag and the scene follows
			// the mouse.
			m_incrShift = viewToWorld(-dx, -dy, 0.);
			translate(m_incrShift);
			break;
		case 4:
			// Dragging up makes dy negative, which is a shift along -z in view coordinates and
			// moves interest and camera forward along the view direction.
			m_incrShift = viewToWorld(0., 0., dy);
			translate(m_incrShift);
			break;
		case 17:
			// rotation about the vertical axis only
			dy = 0;
		default:
			// Mode 17 reaches this point with dy set to 0. The increment is a pure rotation, so
			// its transpose is its inverse.
			makeIncrRotation(m_incrView, dx, dy);
			m_incrViewInv.transpose(m_incrView);
			rotate(m_incrView);
		}
	}

	/**
	 * Repeat the last motion of the current mouse mode: zoom, move, or else the
	 * rotation m_incrView, e.g. for auto-rotation.
	 */
	public void mouseAnimate() {
		// Mode 17 and the other orbit modes fall to the default and repeat m_incrView.
		switch (m_mode) {
		case 1:
			scale(m_incrScale);
			break;
		case 3:
		case 4:
			translate(m_incrShift);
			break;
		default:
			rotate(m_incrView);
		}
	}

	/** Apply the rotation m_incrView once, one step of the auto-rotation. */
	public void mouseAnimateGeometry() {
		rotate(m_incrView);
	}

	/** Zoom by a factor: the distance is divided by it. */
	protected void scale(double factor) {
		m_dist /= factor;
		computeMatrices();
	}

	/** Move interest and position by a world vector. */
	protected void translate(PdVector shift) {
		m_interest.add(shift);
		computeMatrices();
	}

	/**
	 * Turn the view by a rotation given in view coordinates about the interest,
	 * i.e. the new view matrix is incr*m_view. Distance and roll are kept.
	 */
	protected void rotate(PdMatrix incr) {
		PdVector[] frame = {m_right, m_up, m_back};
		PdVector[] rot = new PdVector[3];
		// Each new frame vector is row i of incr times the matrix whose rows are the current
		// frame, so the rotation part becomes incr*R. Interest and distance stay, so the camera
		// orbits about the interest.
		for (int i=0; i<3; i++) {
			rot[i] = new PdVector(3);
			for (int k=0; k<3; k++)
				for (int j=0; j<3; j++)
					rot[i].m_data[j] += incr.m_data[i][k]*frame[k].m_data[j];
		}
		setFrame(rot[0], rot[1], rot[2]);
	}

	/** Take the frame of right, up and back vectors, which includes the roll. */
	private void setFrame(PdVector right, PdVector up, PdVector back) {
		// m_right and m_up include the roll r; sin(r)*right + cos(r)*up undoes it and gives the
		// unrolled up vector, so m_roll can stay as it is.
		double r = Math.toRadians(m_roll);
		m_viewDir = (PdVector)back.clone();
		m_viewDir.multScalar(-1.);
		m_viewDir.normalize();
		m_upVector = PdVector.blendNew(Math.sin(r), right, Math.cos(r), up);
		m_upVector.normalize();
		computeMatrices();
	}

	/** Take the view of a matrix scale*rotation*boxRatio*translation. */
	private void setView(PdMatrix view) {
		PdMatrix inv = new PdMatrix(4);
		inv.invert34(view);
		for (int i=0; i<3; i++)
			m_interest.m_data[i] = inv.m_data[i][3];
		double[] box = getBoxEntries();
		PdVector[] row = new PdVector[3];
		for (int i=0; i<3; i++)
			row[i] = new PdVector(view.m_data[i][0]/box[0], view.m_data[i][1]/box[1], view.m_data[i][2]/box[2]);
		// The rows have length s = SIZE/dist, so dist = SIZE/|row|; e.g. a row length of 2 gives
		// distance 5.
		m_dist = SIZE/Math.sqrt(row[2].sqrLength());
		setFrame(row[0], row[1], row[2]);
	}

	/** Fill incr with the rotation of a drag by (dx,dy) pixels in view coordinates. */
	protected void makeIncrRotation(PdMatrix incr, double dx, double dy) {
		// A drag across the smaller canvas side turns by pi. Horizontal motion turns about the
		// view y-axis and vertical motion about the x-axis, and the x rotation is applied after
		// the y rotation.
		double f = Math.PI/getMinPick();
		PdMatrix rx = new PdMatrix(4), ry = new PdMatrix(4);
		PuReflect.makeRotation(ry, new PdVector(0., 1., 0.), f*dx);
		PuReflect.makeRotation(rx, new PdVector(1., 0., 0.), f*dy);
		mult(incr, rx, ry);
	}

	/**
	 * Get the world vector of a displacement given in canvas pixels, (dx,dy) in the
	 * screen plane with y down and dz towards the viewer.
	 */
	protected PdVector viewToWorld(double dx, double dy, double dz) {
		return viewToWorld(m_viewInv, dx, dy, dz);
	}

	/** Get the world vector of a pixel displacement for the given inverse view matrix. */
	protected PdVector viewToWorld(PdMatrix viewInv, double dx, double dy, double dz) {
		// u converts canvas pixels to offscreen pixels and then to view units. Example: canvas and
		// image both 400 by 400 give a pixel scale of 20 and u = 0.05.
		double u = (m_width/(double)m_widthPick)/getPixelScale();
		// y is negated because pixel y points down while view y points up.
		PdVector v = new PdVector(u*dx, -u*dy, u*dz);
		PdVector w = new PdVector(3);
		w.leftMultAffin(viewInv, v, false);
		return w;
	}

	/** Get the smaller side of the canvas in pixels. */
	protected double getMinPick() {
		// At least 1, so an unsized canvas never divides by zero.
		return Math.max(1, Math.min(m_widthPick, m_heightPick));
	}

	/** Get offscreen pixels per unit of view coordinates. */
	protected double getPixelScale() {
		// Example: an image of 400 by 300 gives 300/20 = 15 pixels per view unit, so the square
		// [-SIZE,SIZE]^2 fills the 300 pixel side.
		return Math.max(1, Math.min(m_width, m_height))/(2.*SIZE);
	}

	/** Get the box ratios in use, ones if disabled. */
	private double[] getBoxEntries() {
		double[] box = {1., 1., 1.};
		if (m_bBoxRatio && m_boxRatio != null)
			for (int i=0; i<Math.min(3, m_boxRatio.getSize()); i++)
				box[i] = m_boxRatio.getEntry(i);
		return box;
	}

	/** Recompute the frame and all matrices from the camera parameters. */
	protected void computeMatrices() {
		// frame
		m_back = (PdVector)m_viewDir.clone();
		m_back.multScalar(-1.);
		// right = up x back fails when up is parallel to the view direction. The previous m_right,
		// made normal to back, is then used, and if that also fails, any normal of back.
		PdVector right = PdVector.crossNew(m_upVector, m_back);
		if (!right.normalize()) {
			// up vector along the view direction: keep the previous right vector
			right.blendBase(m_right, -PdVector.dot(m_right, m_back), m_back);
			if (!right.normalize())
				right.normalToVector(m_back);
		}
		// back x right is a unit vector normal to both, so the frame is orthonormal and
		// right-handed.
		PdVector up = PdVector.crossNew(m_back, right);
		double r = Math.toRadians(m_roll);
		// Turns right and up by the roll angle r; e.g. r = 90 degrees gives m_right = up and m_up
		// = -right.
		m_right = PdVector.blendNew(Math.cos(r), right, Math.sin(r), up);
		m_up = PdVector.blendNew(-Math.sin(r), right, Math.cos(r), up);
		PdVector[] frame = {m_right, m_up, m_back};
		// view = s*Rot*Box*T(-interest), and its inverse
		double s = SIZE/m_dist;
		double[] box = getBoxEntries();
		m_view.setIdentity();
		m_viewInv.setIdentity();
		for (int i=0; i<3; i++) {
			double t = 0.;
			for (int j=0; j<3; j++) {
				m_view.m_data[i][j] = s*frame[i].m_data[j]*box[j];
				// The translation column -view*interest sends the interest to the origin.
				t -= m_view.m_data[i][j]*m_interest.m_data[j];
				// The inverse is the transpose of the frame divided by s*box, which holds only
				// because the frame is orthonormal; its translation column is simply the interest.
				m_viewInv.m_data[i][j] = frame[j].m_data[i]/(s*box[i]);
			}
			m_view.m_data[i][3] = t;
			m_viewInv.m_data[i][3] = m_interest.m_data[i];
		}
		// projection
		m_proj.setIdentity();
		// Negating this single off-diagonal entry inverts the matrix, which is why m_projInv holds
		// +fov/SIZE.
		m_proj.m_data[3][2] = -m_fov/SIZE;
		m_projInv.setIdentity();
		m_projInv.m_data[3][2] = m_fov/SIZE;
		// screen
		double k = getPixelScale();
		m_screen.setIdentity();
		m_screen.m_data[0][0] = k;
		m_screen.m_data[1][1] = -k;
		m_screen.m_data[2][2] = Z_STRETCH;
		// Example: 400 by 300 pixels give k = 15, and the view point (10,10) lands at pixel
		// (350,0), on the top edge.
		m_screen.m_data[0][3] = 0.5*m_width;
		m_screen.m_data[1][3] = 0.5*m_height;
		m_screenInv.setIdentity();
		m_screenInv.m_data[0][0] = 1./k;
		m_screenInv.m_data[1][1] = -1./k;
		m_screenInv.m_data[2][2] = 1./Z_STRETCH;
		m_screenInv.m_data[0][3] = -0.5*m_width/k;
		m_screenInv.m_data[1][3] = 0.5*m_height/k;
		PdMatrix tmp = new PdMatrix(4);
		// tmp holds the inner product for both lines in turn; mult copies its result only at the
		// end, so res may be an operand.
		mult(m_trans, m_screen, mult(tmp, m_proj, m_view));
		mult(m_transInv, m_viewInv, mult(tmp, m_projInv, m_screenInv));
	}

	/**
	 * Set res = a*b for 4x4 matrices, res may be a or b.
	 * @return res
	 */
	static PdMatrix mult(PdMatrix res, PdMatrix a, PdMatrix b) {
		// Products go into the separate array c first, which lets res be the same matrix as a or
		// b.
		double[][] c = new double[4][4];
		for (int i=0; i<4; i++)
			for (int j=0; j<4; j++)
				for (int k=0; k<4; k++)
					c[i][j] += a.m_data[i][k]*b.m_data[k][j];
		for (int i=0; i<4; i++)
			System.arraycopy(c[i], 0, res.m_data[i], 0, 4);
		return res;
	}
}
