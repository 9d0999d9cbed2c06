package jv.viewer;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Camera which moves the selected geometry instead of the view. In transformation
 * mode 1 a drag changes the model matrix of the geometry, in mode 2 its ambient matrix.
 * A drag moves the geometry on the screen as it would move the whole scene in camera
 * mode: orbit (about the point under the geometry center at the depth of the interest),
 * zoom about that point, and translation in the screen plane or along the view direction.
 * The view of the current camera is given by setCurrentView.
 */
public class PvModelCamera extends PvCamera {

	/** Inverse of the last rotation increment in view coordinates, repeated by mouseAnimate. */
	public PdMatrix		m_incrModelInv;
	/** Canvas x-position of the center of the transformed geometry, the pivot of the motions. */
	public int			m_xGeometryCenter;
	/** Canvas y-position of the pivot. */
	public int			m_yGeometryCenter;

	private PdMatrix	m_model, m_modelInv, m_ambient, m_ambientInv;
	private PdMatrix	m_curView, m_curViewInv;
	/** Last zoom or translation in world coordinates. */
	private PdMatrix	m_incrWorld;
	private int			m_transMode = 1;

	/** Create the model camera of a display. */
	public PvModelCamera(PvDisplay display) {
		super(display, 0);
		m_incrModelInv = identity(4);
		m_model = identity(4);
		m_modelInv = identity(4);
		m_ambient = identity(4);
		m_ambientInv = identity(4);
		m_curView = identity(4);
		m_curViewInv = identity(4);
	}

	/** Select what is moved: 1 the model matrix, 2 the ambient matrix. */
	public void setTransformationMode(int mode) {
		m_transMode = mode;
	}

	/** Set the camera type of the current camera. */
	public void setProjectionMode(int mode) {
		m_projMode = mode;
	}

	/** Take the view matrix of the current camera and its inverse. */
	public void setCurrentView(PdMatrix view, PdMatrix viewInv) {
		copy(m_curView, view);
		copy(m_curViewInv, viewInv);
	}

	/** Get the model matrix, the matrix of the camera itself. */
	public PdMatrix getModelMatrix() {
		return m_model;
	}

	/** Get the inverse model matrix, the matrix of the camera itself. */
	public PdMatrix getModelInvMatrix() {
		return m_modelInv;
	}

	/**
	 * Take a copy of the model matrix of the geometry, null means the identity. The copy is
	 * a new matrix, so a geometry that was handed the previous one keeps it unchanged.
	 */
	public void setModelMatrix(PdMatrix model) {
		m_model = identity(4);
		if (model != null)
			copy(m_model, model);
		m_modelInv.invert34(m_model);
	}

	/** Get the ambient matrix, the matrix of the camera itself. */
	public PdMatrix getAmbientMatrix() {
		return m_ambient;
	}

	/** Get the inverse ambient matrix, the matrix of the camera itself. */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInv;
	}

	/**
	 * Take copies of the ambient matrix of the geometry and its inverse; null means the
	 * 4x4 identity, a missing inverse is computed.
	 */
	public void setAmbientMatrix(PdMatrix ambient, PdMatrix ambientInv) {
		if (ambient == null) {
			m_ambient = identity(4);
			m_ambientInv = identity(4);
			return;
		}
		int n = ambient.getSize();
		m_ambient = identity(n);
		copy(m_ambient, ambient);
		m_ambientInv = ambientInv != null ? identity(n) : invert(ambient);
		if (ambientInv != null)
			copy(m_ambientInv, ambientInv);
	}

	/**
	 * Move the geometry by the mouse motion since the last mouse event, the modes as in
	 * PvCamera.mouseDragged.
	 */
	public void mouseDragged(int x, int y, boolean bConstraint) {
		int dx = x-m_xMouse, dy = y-m_yMouse;
		m_xMouse = x;
		m_yMouse = y;
		switch (m_mode) {
		case 1:
			m_incrWorld = scaleAboutPivot(Math.exp(2.*(dx-dy)/getMinPick()));
			apply(m_incrWorld);
			break;
		case 3:
			m_incrWorld = translation(viewToWorld(m_curViewInv, dx, dy, 0.));
			apply(m_incrWorld);
			break;
		case 4:
			m_incrWorld = translation(viewToWorld(m_curViewInv, 0., 0., -dy));
			apply(m_incrWorld);
			break;
		case 17:
			// rotation about the vertical axis only
			dy = 0;
		default:
			PdMatrix incr = new PdMatrix(4);
			makeIncrRotation(incr, dx, dy);
			m_incrModelInv.transpose(incr);
			apply(rotationAboutPivot(incr));
		}
	}

	/** Repeat the last motion of the current mouse mode, in rotation modes m_incrModelInv inverted. */
	public void mouseAnimate() {
		switch (m_mode) {
		case 1:
		case 3:
		case 4:
			if (m_incrWorld != null)
				apply(m_incrWorld);
			break;
		default:
			PdMatrix incr = new PdMatrix(4);
			incr.transpose(m_incrModelInv);
			apply(rotationAboutPivot(incr));
		}
	}

	/** Apply a world motion to the model matrix, or to the ambient matrix in mode 2. */
	private void apply(PdMatrix motion) {
		if (m_transMode == 2) {
			int n = m_ambient.getSize();
			PdMatrix inv = new PdMatrix(4);
			inv.invert34(motion);
			m_ambient = mult(embed(motion, n), m_ambient);
			m_ambientInv = mult(m_ambientInv, embed(inv, n));
		} else {
			mult(m_model, motion, m_model);
			m_modelInv.invert34(m_model);
		}
	}

	/** Get the world point under the geometry center at the depth of the interest. */
	private PdVector getPivot() {
		double ratio = m_width/(double)m_widthPick, k = getPixelScale();
		PdVector v = new PdVector((m_xGeometryCenter*ratio-0.5*m_width)/k,
								  -(m_yGeometryCenter*ratio-0.5*m_height)/k, 0.);
		PdVector c = new PdVector(3);
		c.leftMultAffin(m_curViewInv, v, true);
		return c;
	}

	/** Get the world motion of a rotation in view coordinates about the pivot. */
	private PdMatrix rotationAboutPivot(PdMatrix incr) {
		PdMatrix m = new PdMatrix(4);
		mult(m, m_curViewInv, mult(new PdMatrix(4), incr, m_curView));
		return aboutPivot(m);
	}

	/** Get the zoom by a factor about the pivot. */
	private PdMatrix scaleAboutPivot(double factor) {
		PdMatrix m = identity(4);
		for (int i=0; i<3; i++)
			m.m_data[i][i] = factor;
		return aboutPivot(m);
	}

	/** Set the translation of the linear map m so that it fixes the pivot. */
	private PdMatrix aboutPivot(PdMatrix m) {
		PdVector c = getPivot();
		for (int i=0; i<3; i++) {
			double t = c.m_data[i];
			for (int j=0; j<3; j++)
				t -= m.m_data[i][j]*c.m_data[j];
			m.m_data[i][3] = t;
		}
		m.m_data[3][0] = m.m_data[3][1] = m.m_data[3][2] = 0.;
		m.m_data[3][3] = 1.;
		return m;
	}

	private static PdMatrix translation(PdVector shift) {
		PdMatrix m = identity(4);
		for (int i=0; i<3; i++)
			m.m_data[i][3] = shift.m_data[i];
		return m;
	}

	/**
	 * Embed a motion of three space into an n x n ambient matrix: the motion acts on the
	 * first (at most three) coordinates, the last coordinate is homogeneous.
	 */
	private static PdMatrix embed(PdMatrix motion, int n) {
		PdMatrix e = identity(n);
		int d = Math.min(n-1, 3);
		for (int i=0; i<d; i++) {
			for (int j=0; j<d; j++)
				e.m_data[i][j] = motion.m_data[i][j];
			e.m_data[i][n-1] = motion.m_data[i][3];
		}
		return e;
	}

	private static PdMatrix identity(int n) {
		PdMatrix m = new PdMatrix(n);
		m.setIdentity();
		return m;
	}

	/** Copy the entries of src into dst of the same size. */
	private static void copy(PdMatrix dst, PdMatrix src) {
		for (int i=0; i<dst.getSize(); i++)
			System.arraycopy(src.m_data[i], 0, dst.m_data[i], 0, dst.getSize());
	}

	/** Get the product a*b of two n x n matrices. */
	private static PdMatrix mult(PdMatrix a, PdMatrix b) {
		int n = a.getSize();
		PdMatrix c = new PdMatrix(n);
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				for (int k=0; k<n; k++)
					c.m_data[i][j] += a.m_data[i][k]*b.m_data[k][j];
		return c;
	}

	/** Get the inverse of a regular matrix by Gauss-Jordan elimination with pivoting. */
	private static PdMatrix invert(PdMatrix m) {
		int n = m.getSize();
		double[][] a = new double[n][];
		for (int i=0; i<n; i++)
			a[i] = m.m_data[i].clone();
		PdMatrix inv = identity(n);
		double[][] b = inv.m_data;
		for (int c=0; c<n; c++) {
			int p = c;
			for (int i=c+1; i<n; i++)
				if (Math.abs(a[i][c]) > Math.abs(a[p][c]))
					p = i;
			double[] t = a[c]; a[c] = a[p]; a[p] = t;
			t = b[c]; b[c] = b[p]; b[p] = t;
			double f = 1./a[c][c];
			for (int j=0; j<n; j++) {
				a[c][j] *= f;
				b[c][j] *= f;
			}
			for (int i=0; i<n; i++) {
				if (i == c)
					continue;
				double g = a[i][c];
				for (int j=0; j<n; j++) {
					a[i][j] -= g*a[c][j];
					b[i][j] -= g*b[c][j];
				}
			}
		}
		return inv;
	}
}
