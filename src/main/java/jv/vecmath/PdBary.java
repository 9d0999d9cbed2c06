package jv.vecmath;

/**
 * Barycentric coordinates of a point with respect to a simplex, e.g. two
 * coordinates for an edge or three for a triangle. The coordinates sum to one.
 */
public class PdBary {

	/** Barycentric coordinates. */
	protected double[]	m_data;

	/** Create barycentric coordinates with respect to a simplex of n vertices. */
	public PdBary(int n) {
		m_data = new double[n];
	}

	/** Get coordinate i. */
	public double getEntry(int i) {
		return m_data[i];
	}

	/** Set coordinate i. */
	public void setEntry(int i, double value) {
		m_data[i] = value;
	}

	/** Copy the coordinates of another barycentric vector. */
	public void copy(PdBary bary) {
		m_data = bary.m_data.clone();
	}

	/** Check whether the point lies in the closed simplex, i.e. no coordinate is negative. */
	public boolean isInside() {
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] < 0.)
				return false;
		return true;
	}

	/**
	 * Compute the barycentric coordinates of the foot point of pos on the line
	 * through p0 and p1, so that foot = b0*p0 + b1*p1 with b0+b1 = 1.
	 * For a degenerate edge the foot point is p0.
	 */
	public static void getBary(PdBary bary, PdVector pos, PdVector p0, PdVector p1) {
		PdVector edge = PdVector.subNew(p1, p0);
		PdVector rel = PdVector.subNew(pos, p0);
		double len = edge.sqrLength();
		double t = len > 0. ? PdVector.dot(rel, edge)/len : 0.;
		bary.m_data = new double[] {1.-t, t};
	}
}
