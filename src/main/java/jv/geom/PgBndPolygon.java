/*
 * Boundary curve built by the element set from its neighbour data: its vertices are copies of
 * surface vertex positions, and m_vertexInd maps each one back to its surface index. constrain
 * uses that map the other way, pulling surface vertices onto the stored curve, which keeps its
 * positions while the surface vertices move.
 */
package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A closed or open boundary curve of an element set. Each vertex of the
 * curve remembers the index of the surface vertex it was taken from.
 * @see PgElementSet#getBoundaries()
 */
public class PgBndPolygon extends PgPolygon {

	/** Surface this boundary belongs to. */
	protected PgElementSet m_elementSet;

	/** Index of the surface vertex of each curve vertex. */
	protected int[] m_vertexInd;

	/**
	 * Create an empty boundary curve.
	 * @param dim dimension of the ambient space.
	 */
	PgBndPolygon(int dim) {
		super(dim);
		// init runs here only for this exact class, not for a subclass.
		if (getClass() == PgBndPolygon.class) init();
	}

	/**
	 * Constrain the surface vertices of this boundary to the curve: each one is
	 * moved to the closest point of the curve, so boundary vertices dragged away
	 * return to the boundary.
	 * @return false if the curve has no surface or fewer than two vertices.
	 */
	public boolean constrain() {
		if (m_elementSet == null || m_vertexInd == null || m_numVertices < 2) return false;
		PiVector[] edge = getEdges();
		int numEdges = getNumEdges();
		PdVector foot = new PdVector(m_dim);
		PdVector best = new PdVector(m_dim);
		PdVector dir = new PdVector(m_dim);
		PdVector rel = new PdVector(m_dim);
		for (int k=0; k<m_vertexInd.length; k++) {
			PdVector v = m_elementSet.getVertex(m_vertexInd[k]);
			double dMin = Double.MAX_VALUE;
			for (int e=0; e<numEdges; e++) {
				PdVector p = m_vertex[edge[e].m_data[0]];
				PdVector q = m_vertex[edge[e].m_data[1]];
				dir.sub(q, p);
				rel.sub(v, p);
				double sqr = dir.sqrLength();
				// Projection parameter of v onto the edge, clamped to the segment; a zero-length
				// edge uses its start point. Example: p=(0,0,0), q=(2,0,0), v=(3,1,0) give
				// t=6/4=1.5, clamped to 1, so the foot is q at distance √2.
				double t = sqr > 0. ? PdVector.dot(rel, dir)/sqr : 0.;
				t = Math.max(0., Math.min(1., t));
				foot.blend(1.-t, p, t, q);
				double d = PdVector.dist(v, foot);
				if (d < dMin) {
					dMin = d;
					best.copyArray(foot);
				}
			}
			// The closest foot over all edges is written into the vector getVertex returns for
			// that surface vertex.
			v.copyArray(best);
		}
		return true;
	}

	/**
	 * String representation listing the surface vertex indices.
	 * @return info string.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("\t ******* PgBndPolygon ***********\n");
		buffer.append("\t surface vertices =");
		for (int i=0; m_vertexInd!=null && i<m_vertexInd.length; i++) buffer.append(" "+m_vertexInd[i]);
		buffer.append("\n");
		return buffer.toString();
	}
}
