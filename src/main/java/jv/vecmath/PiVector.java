/*
 * Holds a resizable int array in m_data, with sizing, entry access, copying and cloning on top of
 * P_Vector, plus static helpers for arrays of such vectors. Every resize goes through setSize,
 * which allocates a new array only when the length changes and keeps the leading entries; the
 * fixed-size setters and addEntry rely on it. setSize and copy may replace m_data, so callers must
 * not keep a reference to that array across those calls. The static copy and realloc keep existing
 * vector objects where they can and create only the missing ones.
 */
package jv.vecmath;

/**
 * Vector of integers, used for the vertex indices of elements, polygons and
 * edges, and for integer screen coordinates. The entries are public in m_data.
 */
public class PiVector extends P_Vector {

	/** Entries of the vector. */
	public int[]	m_data;

	/** Create an empty vector. */
	public PiVector() {
		m_data = new int[0];
	}

	/** Create a vector with n entries, all zero. */
	public PiVector(int n) {
		m_data = new int[n];
	}

	/** Create the vector (i,j), e.g. an edge. */
	public PiVector(int i, int j) {
		m_data = new int[] {i, j};
	}

	/** Get the number of entries. */
	public int getSize() {
		return m_data.length;
	}

	/** Set the number of entries, keeping the leading entries and filling new ones with zero. */
	public void setSize(int n) {
		if (n == m_data.length)
			return;
		// Java fills a new array with zeros, so entries past the old length start at zero;
		// shrinking, e.g. from 5 to 3, keeps entries 0..2 and drops the rest.
		int[] data = new int[n];
		System.arraycopy(m_data, 0, data, 0, Math.min(n, m_data.length));
		m_data = data;
	}

	/** Get the name of the vector. */
	public String getName() {
		return m_name;
	}

	/** Get entry i. */
	public int getEntry(int i) {
		return m_data[i];
	}

	/** Set entry i. */
	public void setEntry(int i, int value) {
		m_data[i] = value;
	}

	/** Append an entry. */
	public void addEntry(int value) {
		// Each call allocates a new array one longer and copies into it, so appending n entries
		// this way takes time quadratic in n.
		setSize(m_data.length+1);
		m_data[m_data.length-1] = value;
	}

	/** Set this vector to (i,j). */
	public void set(int i, int j) {
		// set(i,j) and its longer variants first resize to exactly 2, 3 or 4 entries, so a longer
		// vector is truncated.
		setSize(2);
		m_data[0] = i;
		m_data[1] = j;
	}

	/** Set this vector to (i,j,k). */
	public void set(int i, int j, int k) {
		setSize(3);
		m_data[0] = i;
		m_data[1] = j;
		m_data[2] = k;
	}

	/** Set this vector to (i,j,k,l). */
	public void set(int i, int j, int k, int l) {
		setSize(4);
		m_data[0] = i;
		m_data[1] = j;
		m_data[2] = k;
		m_data[3] = l;
	}

	/** Set all entries to the given value. */
	public void setConstant(int value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}

	/** Copy the first n entries of an array, this vector gets size n. */
	public void copy(int[] data, int n) {
		// A new array is made only when the size differs; otherwise the existing array is
		// overwritten in place. data must hold at least n entries, or arraycopy throws.
		if (m_data.length != n)
			m_data = new int[n];
		System.arraycopy(data, 0, m_data, 0, n);
	}

	/** Copy the entries of v, this vector takes the size of v. */
	public void copy(PiVector v) {
		copy(v.m_data, v.m_data.length);
	}

	/** Copy as many leading entries of v as both vectors have, the size of this vector stays. */
	public void copyArray(PiVector v) {
		// Entries of this vector beyond the length of v keep their values; e.g. with this of size
		// 3 and v of size 2, only entries 0 and 1 change.
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}

	/** Duplicate this vector including name and tags. */
	public Object clone() {
		try {
			PiVector v = (PiVector)super.clone();
			// The entry array is cloned separately, so the duplicate does not share m_data with
			// this vector.
			v.m_data = m_data.clone();
			return v;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Copy n vectors of src starting at srcInd into dst starting at dstInd.
	 * Missing destination vectors are created.
	 */
	public static void copy(PiVector[] dst, int dstInd, PiVector[] src, int srcInd, int n) {
		for (int i=0; i<n; i++) {
			PiVector s = src[srcInd+i];
			// A null source makes the destination null, and a missing destination gets a clone of
			// the source; otherwise the destination object is kept and overwritten, taking the
			// size of the source.
			if (s == null || dst[dstInd+i] == null)
				dst[dstInd+i] = s == null ? null : (PiVector)s.clone();
			else
				dst[dstInd+i].copy(s);
		}
	}

	/**
	 * Get an array of n vectors of size dim. Vectors of the given array are kept
	 * and resized, missing ones are created. The array itself is reused if it has length n.
	 */
	public static PiVector[] realloc(PiVector[] vector, int n, int dim) {
		// The old array is reused only when its length is equal; a different length gives a new
		// array, which still takes over the old vector objects at indices below both lengths.
		PiVector[] res = (vector != null && vector.length == n) ? vector : new PiVector[n];
		for (int i=0; i<n; i++) {
			PiVector v = (vector != null && i < vector.length) ? vector[i] : null;
			if (v == null)
				v = new PiVector(dim);
			else
				v.setSize(dim);
			res[i] = v;
		}
		return res;
	}
}
