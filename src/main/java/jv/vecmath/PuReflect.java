package jv.vecmath;

/**
 * Euclidean motions and reflections of three space as 4x4 matrices acting on
 * homogeneous coordinates, i.e. a point p is mapped to M*(p,1).
 */
public class PuReflect {

	/**
	 * Fill the 4x4 matrix with the rotation about the axis through the origin.
	 * The rotation is counterclockwise when looking against the axis direction.
	 * @param mat 4x4 matrix receiving the rotation
	 * @param axis rotation axis, need not be normalized
	 * @param angle rotation angle in radians
	 * @return false if the axis has zero length, the matrix is then unchanged
	 */
	public static boolean makeRotation(PdMatrix mat, PdVector axis, double angle) {
		PdVector u = new PdVector(3);
		// Only the first three entries of axis are copied; a shorter axis leaves the rest zero.
		u.copyArray(axis);
		// Returning here, before setIdentity, is what leaves mat untouched for a zero axis.
		if (!u.normalize())
			return false;
		double c = Math.cos(angle), s = Math.sin(angle);
		double[] a = u.m_data;
		mat.setIdentity();
		// Rodrigues form: (1-c) a a^T + c I, to which the six lines below add s times the cross
		// product matrix of a.
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				mat.m_data[i][j] = (1.-c)*a[i]*a[j] + (i==j ? c : 0.);
		// Example: axis (0,0,1) with angle pi/2 gives c = 0 and s = 1, so entry [0][1] becomes -1
		// and [1][0] becomes 1, mapping x to y.
		mat.m_data[0][1] -= s*a[2];
		mat.m_data[0][2] += s*a[1];
		mat.m_data[1][0] += s*a[2];
		mat.m_data[1][2] -= s*a[0];
		mat.m_data[2][0] -= s*a[1];
		mat.m_data[2][1] += s*a[0];
		return true;
	}

	/** Get the reflection at a point: x -> 2*center - x. */
	public static PdMatrix pointReflect(PdVector center) {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i=0; i<3; i++) {
			m.m_data[i][i] = -1.;
			// The translation column 2*center turns -x into 2*center - x; e.g. center (1,0,0) maps
			// (3,0,0) to (-1,0,0).
			m.m_data[i][3] = 2.*center.m_data[i];
		}
		return m;
	}

	/**
	 * Get the rotation by 180 degrees about the line through base with direction dir:
	 * x -> base + (2 d d^T - I)(x - base), d the normalized direction.
	 * @return the matrix, or null if dir has zero length
	 */
	public static PdMatrix rotateLine(PdVector base, PdVector dir) {
		PdVector d = new PdVector(3);
		d.copyArray(dir);
		if (!d.normalize())
			return null;
		// f = 2 and g = -1 give A = 2 d d^T - I, which fixes the line direction and negates the
		// plane normal to it.
		return affine(base, d, 2., -1.);
	}

	/**
	 * Get the reflection at the plane through three points:
	 * x -> x - 2 ((x - p0).n) n, n the unit normal of the plane.
	 * @return the matrix, or null if the points lie on a line
	 */
	public static PdMatrix planeReflect(PdVector p0, PdVector p1, PdVector p2) {
		// The normal is the cross product of two edge vectors from p0; it is zero for collinear
		// points, so normalize then fails.
		PdVector n = PdVector.crossNew(PdVector.subNew(p1, p0), PdVector.subNew(p2, p0));
		if (!n.normalize())
			return null;
		// f = -2 and g = 1 give A = I - 2 n n^T. Example: points (0,0,1), (1,0,1), (0,1,1) give n
		// = (0,0,1) and translation (0,0,2), so z = 3 maps to z = -1.
		return affine(p0, n, -2., 1.);
	}

	/** Get the map x -> base + A(x - base) with A = f d d^T + g I. */
	private static PdMatrix affine(PdVector base, PdVector d, double f, double g) {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				m.m_data[i][j] = f*d.m_data[i]*d.m_data[j] + (i==j ? g : 0.);
		// The translation column is base - A*base, so the full map sends x to A x + base - A base
		// = base + A(x - base) and fixes base.
		for (int i=0; i<3; i++) {
			double t = base.m_data[i];
			for (int j=0; j<3; j++)
				t -= m.m_data[i][j]*base.m_data[j];
			m.m_data[i][3] = t;
		}
		return m;
	}
}
