/*
 * Vector arithmetic on doubles with public entries. Most operations with two operands work on the
 * common leading entries, the minimum of the sizes, and leave any further entries of this vector
 * unchanged instead of failing on a size mismatch. copy, set, setSize, cross, normalToVector and
 * leftMultAffin may change the size of this vector. Static helpers allocate new vectors or act on
 * arrays of vectors. The private helpers pad arrays to three entries, so cross products and
 * oriented angles also work on two dimensional data.
 */
package jv.vecmath;

/**
 * Vector of doubles, used for vertices, normals, directions and other
 * coordinate data. The entries are public in m_data.
 */
public class PdVector extends P_Vector {

	/** Entries of the vector. */
	public double[]	m_data;

	/** Create a vector with n entries, all zero. */
	public PdVector(int n) {
		m_data = new double[n];
	}

	/** Create a vector holding a copy of the given entries. */
	public PdVector(double[] data) {
		// The array is cloned, so later changes to the caller's array do not reach the vector.
		m_data = data.clone();
	}

	/** Create the three dimensional vector (x,y,z). */
	public PdVector(double x, double y, double z) {
		m_data = new double[] {x, y, z};
	}

	/** Create the four dimensional vector (x,y,z,w). */
	public PdVector(double x, double y, double z, double w) {
		m_data = new double[] {x, y, z, w};
	}

	/** Get the number of entries. */
	public int getSize() {
		return m_data.length;
	}

	/** Set the number of entries, keeping the leading entries and filling new ones with zero. */
	public void setSize(int n) {
		// For an unchanged size the existing array is kept, so references to m_data stay valid.
		if (n == m_data.length)
			return;
		double[] data = new double[n];
		System.arraycopy(m_data, 0, data, 0, Math.min(n, m_data.length));
		m_data = data;
	}

	/** Get the name of the vector. */
	public String getName() {
		return m_name;
	}

	/** Set the name of the vector. */
	public void setName(String name) {
		m_name = name;
	}

	/** Get entry i. */
	public double getEntry(int i) {
		return m_data[i];
	}

	/** Set entry i. */
	public void setEntry(int i, double value) {
		m_data[i] = value;
	}

	/** Set this vector to (x,y,z), its size becomes three. */
	public void set(double x, double y, double z) {
		setSize(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}

	/** Set all entries to the given value. */
	public void setConstant(double value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}

	/** Duplicate this vector including name and tags. */
	public Object clone() {
		try {
			PdVector v = (PdVector)super.clone();
			// super.clone copies name and tags; the entries get their own array so the copies do
			// not share them.
			v.m_data = m_data.clone();
			return v;
		} catch (CloneNotSupportedException e) {
			// Unreachable, since P_Vector implements Cloneable.
			return null;
		}
	}

	/** Copy the entries of v, this vector takes the size of v. */
	public void copy(PdVector v) {
		// A new array is allocated only when the size differs; otherwise the existing array is
		// reused.
		if (m_data.length != v.m_data.length)
			m_data = new double[v.m_data.length];
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
	}

	/** Copy as many leading entries of v as both vectors have, the size of this vector stays. */
	public void copyArray(PdVector v) {
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}

	/** this += v. */
	public void add(PdVector v) {
		int n = Math.min(m_data.length, v.m_data.length);
		for (int i=0; i<n; i++)
			m_data[i] += v.m_data[i];
	}

	/** this = a+b. */
	public void add(PdVector a, PdVector b) {
		int n = Math.min(m_data.length, Math.min(a.m_data.length, b.m_data.length));
		for (int i=0; i<n; i++)
			m_data[i] = a.m_data[i]+b.m_data[i];
	}

	/** this -= v. */
	public void sub(PdVector v) {
		int n = Math.min(m_data.length, v.m_data.length);
		for (int i=0; i<n; i++)
			m_data[i] -= v.m_data[i];
	}

	/** this = a-b. */
	public void sub(PdVector a, PdVector b) {
		int n = Math.min(m_data.length, Math.min(a.m_data.length, b.m_data.length));
		for (int i=0; i<n; i++)
			m_data[i] = a.m_data[i]-b.m_data[i];
	}

	/** Multiply all entries by a factor. */
	public void multScalar(double factor) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] *= factor;
	}

	/** this = fa*a + fb*b. */
	public void blend(double fa, PdVector a, double fb, PdVector b) {
		int n = Math.min(m_data.length, Math.min(a.m_data.length, b.m_data.length));
		for (int i=0; i<n; i++)
			m_data[i] = fa*a.m_data[i]+fb*b.m_data[i];
	}

	/** this = base + f*dir. */
	public void blendBase(PdVector base, double f, PdVector dir) {
		int n = Math.min(m_data.length, Math.min(base.m_data.length, dir.m_data.length));
		for (int i=0; i<n; i++)
			m_data[i] = base.m_data[i]+f*dir.m_data[i];
	}

	/** this = a x b, cross product of the first three entries (missing ones count as zero). */
	public void cross(PdVector a, PdVector b) {
		// The result is computed into a temporary array first, so a or b may be this vector.
		double[] c = cross3(a.m_data, b.m_data);
		// A shorter vector grows to three entries; a longer one keeps its entries beyond the
		// third.
		if (m_data.length < 3)
			setSize(3);
		System.arraycopy(c, 0, m_data, 0, 3);
	}

	/** Get the squared length. */
	public double sqrLength() {
		double s = 0.;
		for (int i=0; i<m_data.length; i++)
			s += m_data[i]*m_data[i];
		return s;
	}

	/** Get the distance to v. */
	public double dist(PdVector v) {
		return dist(this, v);
	}

	/**
	 * Scale to unit length.
	 * @return false if the vector has zero length and was left unchanged
	 */
	public boolean normalize() {
		double len = Math.sqrt(sqrLength());
		// Lengths below 1e-14 count as zero and leave the vector unchanged.
		if (len < 1.e-14)
			return false;
		multScalar(1./len);
		return true;
	}

	/** Scale to the given length, a zero vector stays unchanged. */
	public void setLength(double length) {
		if (normalize())
			multScalar(length);
	}

	/**
	 * Set this to a unit vector normal to v, it takes the size of v. In two dimensions
	 * it is v turned by 90 degrees counterclockwise.
	 */
	public void normalToVector(PdVector v) {
		int n = v.m_data.length;
		setSize(n);
		// (x,y) becomes (-y,x), so (1,0) turns into (0,1).
		if (n == 2) {
			m_data[0] = -v.m_data[1];
			m_data[1] = v.m_data[0];
		} else {
			// Project the coordinate axis along the smallest entry of v onto the normal space.
			int k = 0;
			// The axis e_k with the smallest |v_k| is the one least parallel to v, so e_k -
			// (v_k/|v|²)v stays away from zero. For v=(1,2,0), k=2 and the result is (0,0,1).
			for (int i=1; i<n; i++)
				if (Math.abs(v.m_data[i]) < Math.abs(v.m_data[k]))
					k = i;
			// For a zero vector f is 0 and the result is e_0, since k stays 0 when all entries are
			// equal.
			double f = v.sqrLength() > 0. ? v.m_data[k]/v.sqrLength() : 0.;
			for (int i=0; i<n; i++)
				m_data[i] = (i==k ? 1. : 0.)-f*v.m_data[i];
		}
		normalize();
	}

	/** Get the smallest entry. */
	public double min() {
		return m_data[indexOfMin()];
	}

	/** Get the index of the smallest entry, the first one if several are equal. */
	public int indexOfMin() {
		int k = 0;
		// The strict comparison keeps the first index on ties.
		for (int i=1; i<m_data.length; i++)
			if (m_data[i] < m_data[k])
				k = i;
		return k;
	}

	/** this = M*this, using as many rows and columns of M as this vector has entries. */
	public void leftMultMatrix(PdMatrix m) {
		leftMultMatrix(m, this);
	}

	/** this = M*v, v may be this vector. */
	public void leftMultMatrix(PdMatrix m, PdVector v) {
		int size = m.getSize();
		int rows = Math.min(m_data.length, size);
		int cols = Math.min(v.m_data.length, size);
		// Results go into a temporary array, so v may be this vector. Matrix rows beyond this size
		// are ignored, and entries of this beyond the matrix size stay unchanged.
		double[] res = new double[rows];
		for (int i=0; i<rows; i++) {
			double s = 0.;
			for (int j=0; j<cols; j++)
				s += m.m_data[i][j]*v.m_data[j];
			res[i] = s;
		}
		System.arraycopy(res, 0, m_data, 0, rows);
	}

	/**
	 * Apply the affine part of a matrix to v: this = A*v (+ t), where A is the leading
	 * n x n block of M and t the first n entries of column n, n the size of v.
	 * @param m affine matrix of size at least n+1
	 * @param v vector to transform, may be this vector
	 * @param bPoint true if v is a point and the translation applies, false for a direction
	 */
	public void leftMultAffin(PdMatrix m, PdVector v, boolean bPoint) {
		int n = v.m_data.length;
		double[] res = new double[n];
		for (int i=0; i<n; i++) {
			// Column n holds the translation. With A the identity and column (5,6,7), the point
			// (1,0,0) maps to (6,6,7), while the direction (1,0,0) stays (1,0,0).
			double s = bPoint ? m.m_data[i][n] : 0.;
			for (int j=0; j<n; j++)
				s += m.m_data[i][j]*v.m_data[j];
			res[i] = s;
		}
		// The array is replaced, so this vector takes the size of v.
		m_data = res;
	}

	/** Get the euclidean length of the first n entries of an array. */
	public static double length(int n, double[] data) {
		double s = 0.;
		for (int i=0; i<n; i++)
			s += data[i]*data[i];
		return Math.sqrt(s);
	}

	/** Get the distance between two vectors. */
	public static double dist(PdVector a, PdVector b) {
		int n = Math.min(a.m_data.length, b.m_data.length);
		double s = 0.;
		for (int i=0; i<n; i++) {
			double d = a.m_data[i]-b.m_data[i];
			s += d*d;
		}
		return Math.sqrt(s);
	}

	/** Get the dot product of two vectors. */
	public static double dot(PdVector a, PdVector b) {
		int n = Math.min(a.m_data.length, b.m_data.length);
		double s = 0.;
		for (int i=0; i<n; i++)
			s += a.m_data[i]*b.m_data[i];
		return s;
	}

	/** Get a new vector a-b. */
	public static PdVector subNew(PdVector a, PdVector b) {
		PdVector v = new PdVector(Math.min(a.m_data.length, b.m_data.length));
		v.sub(a, b);
		return v;
	}

	/** Get a new vector fa*a + fb*b. */
	public static PdVector blendNew(double fa, PdVector a, double fb, PdVector b) {
		PdVector v = new PdVector(Math.min(a.m_data.length, b.m_data.length));
		v.blend(fa, a, fb, b);
		return v;
	}

	/** Get a new vector a x b. */
	public static PdVector crossNew(PdVector a, PdVector b) {
		PdVector v = new PdVector(3);
		v.cross(a, b);
		return v;
	}

	/** Get a duplicate of v, or null if v is null. */
	public static PdVector copyNew(PdVector v) {
		return v == null ? null : (PdVector)v.clone();
	}

	/** Get a new array of length n holding duplicates of the leading vectors of the given array. */
	public static PdVector[] copyNew(PdVector[] vector, int n) {
		if (vector == null)
			return null;
		// If n exceeds the array length, the remaining entries stay null.
		PdVector[] res = new PdVector[n];
		for (int i=0; i<Math.min(n, vector.length); i++)
			res[i] = copyNew(vector[i]);
		return res;
	}

	/**
	 * Copy n vectors of src starting at srcInd into dst starting at dstInd.
	 * Missing destination vectors are created.
	 */
	public static void copy(PdVector[] dst, int dstInd, PdVector[] src, int srcInd, int n) {
		for (int i=0; i<n; i++) {
			PdVector s = src[srcInd+i];
			// A null source gives a null destination, and a missing destination is created.
			// Otherwise the existing destination is reused and copy resizes it.
			if (s == null || dst[dstInd+i] == null)
				dst[dstInd+i] = copyNew(s);
			else
				dst[dstInd+i].copy(s);
		}
	}

	/**
	 * Get an array of n vectors of size dim. Vectors of the given array are kept
	 * and resized, missing ones are created. The array itself is reused if it has length n.
	 */
	public static PdVector[] realloc(PdVector[] vector, int n, int dim) {
		// A reused vector is resized with setSize, which keeps its leading entries.
		PdVector[] res = (vector != null && vector.length == n) ? vector : new PdVector[n];
		for (int i=0; i<n; i++) {
			PdVector v = (vector != null && i < vector.length) ? vector[i] : null;
			if (v == null)
				v = new PdVector(dim);
			else
				v.setSize(dim);
			res[i] = v;
		}
		return res;
	}

	/** Set all entries of all vectors of an array to a value. */
	public static void setConstant(PdVector[] vector, double value) {
		for (int i=0; i<vector.length; i++)
			if (vector[i] != null)
				vector[i].setConstant(value);
	}

	/** Set all vectors of an array to the entries of v. */
	public static void setConstant(PdVector[] vector, PdVector v) {
		for (int i=0; i<vector.length; i++)
			if (vector[i] != null)
				vector[i].copyArray(v);
	}

	/** Set res to the entrywise minimum of the first n vectors of an array. */
	public static void min(PdVector res, PdVector[] vector, int n) {
		for (int k=0; k<res.m_data.length; k++) {
			// For n of 0 every entry becomes Double.MAX_VALUE; max likewise gives
			// -Double.MAX_VALUE.
			double m = Double.MAX_VALUE;
			for (int i=0; i<n; i++)
				m = Math.min(m, vector[i].m_data[k]);
			res.m_data[k] = m;
		}
	}

	/** Set res to the entrywise maximum of the first n vectors of an array. */
	public static void max(PdVector res, PdVector[] vector, int n) {
		for (int k=0; k<res.m_data.length; k++) {
			double m = -Double.MAX_VALUE;
			for (int i=0; i<n; i++)
				m = Math.max(m, vector[i].m_data[k]);
			res.m_data[k] = m;
		}
	}

	/**
	 * Get the angle from a to b in radians, in (-pi,pi], positive if a, b and axis
	 * are oriented like the coordinate axes. Missing third entries count as zero.
	 */
	public static double angleWithOrientation(PdVector a, PdVector b, PdVector axis) {
		double[] c = cross3(a.m_data, b.m_data);
		double len = length(3, entries3(axis.m_data));
		// Both sine and cosine carry the factor |a||b|, which atan2 cancels. For a=(1,0,0),
		// b=(0,1,0) and axis +z the angle is pi/2, for axis -z it is -pi/2. A zero axis gives a
		// nonnegative sine, so the angle lies in [0,pi].
		double sin = len > 0. ? dot3(c, entries3(axis.m_data))/len : length(3, c);
		return Math.atan2(sin, dot(a, b));
	}

	/**
	 * Compute the turning angle at each vertex of the closed polygon of the first n
	 * vectors, i.e. the angle from the incoming to the outgoing edge. It is positive
	 * at corners where the polygon turns in the sense of its own orientation (convex
	 * corners) and negative at reflex corners.
	 * @param angle array receiving n angles in radians
	 * @param vertex vertices of the polygon
	 * @param n number of vertices
	 */
	public static void angleWithOrientation(double[] angle, PdVector[] vertex, int n) {
		// Orientation of the polygon as normal of Newell.
		double[] normal = new double[3];
		for (int i=0; i<n; i++) {
			// The summed cross products of consecutive vertices give twice the vector area. The
			// polygon runs counterclockwise around this normal, which fixes the sign of each turn.
			double[] c = cross3(vertex[i].m_data, vertex[(i+1)%n].m_data);
			for (int k=0; k<3; k++)
				normal[k] += c[k];
		}
		PdVector axis = new PdVector(normal);
		PdVector in = new PdVector(3), out = new PdVector(3);
		for (int j=0; j<n; j++) {
			// For a unit square traversed counterclockwise in the xy plane the normal is +z and
			// every angle is pi/2, summing to 2pi.
			in.sub(vertex[j], vertex[(j+n-1)%n]);
			out.sub(vertex[(j+1)%n], vertex[j]);
			angle[j] = angleWithOrientation(in, out, axis);
		}
	}

	/** First three entries of an array, missing ones zero. */
	private static double[] entries3(double[] a) {
		// An array with at least three entries is returned itself, not copied; callers read only
		// its first three entries.
		return a.length >= 3 ? a : new double[] {a.length > 0 ? a[0] : 0., a.length > 1 ? a[1] : 0., 0.};
	}

	private static double dot3(double[] a, double[] b) {
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}

	private static double[] cross3(double[] a, double[] b) {
		a = entries3(a);
		b = entries3(b);
		return new double[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}
}
