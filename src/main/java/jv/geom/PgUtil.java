/*
 * Holds the ear-clipping triangulation of a simple polygon lying in some plane of space.
 * triangulate copies up to three coordinates per vertex, computes the polygon's unit normal by
 * Newell's formula, and then repeatedly cuts off a corner of a ring of vertex indices, using turn
 * to test convexity and whether other vertices lie in the corner's triangle, both relative to that
 * normal. newTriangle packs each cut's three indices.
 */
package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Static utility methods for geometries of this package.
 */
public class PgUtil {

	/**
	 * Triangulate a simple closed polygon by cutting off ears. The polygon may lie
	 * in any plane of space (only the first three coordinates are used); the
	 * triangles keep the orientation of the polygon.
	 * @param vertex vertices of the polygon in order.
	 * @param numVertices number of vertices to use.
	 * @return numVertices-2 triangles of local vertex indices, or null if fewer than
	 *         three vertices are given or the polygon is degenerate.
	 */
	public static PiVector[] triangulate(PdVector[] vertex, int numVertices) {
		// Fewer than three vertices form no triangle; entries past numVertices are ignored.
		if (numVertices < 3) return null;
		double[][] p = new double[numVertices][3];
		for (int i=0; i<numVertices; i++) {
			// Vertices of dimension 2 keep z = 0, higher dimensions are cut to three.
			int n = Math.min(3, vertex[i].getSize());
			for (int j=0; j<n; j++) p[i][j] = vertex[i].m_data[j];
		}
		// Newell's normal of the polygon fixes which corners are convex.
		double[] normal = new double[3];
		double scale = 0.;
		for (int i=0; i<numVertices; i++) {
			double[] a = p[i], b = p[(i+1)%numVertices];
			normal[0] += (a[1]-b[1])*(a[2]+b[2]);
			normal[1] += (a[2]-b[2])*(a[0]+b[0]);
			normal[2] += (a[0]-b[0])*(a[1]+b[1]);
			// scale is the largest absolute coordinate, used to make the tolerances relative to
			// the size of the polygon.
			for (int j=0; j<3; j++) scale = Math.max(scale, Math.abs(a[j]));
		}
		double len = Math.sqrt(normal[0]*normal[0]+normal[1]*normal[1]+normal[2]*normal[2]);
		// A vanishing normal means all vertices are collinear or the area cancels; the threshold
		// grows with scale squared since the Newell sum has the units of an area.
		if (len <= 1.e-20*(1.+scale*scale)) return null;
		for (int j=0; j<3; j++) normal[j] /= len;
		// eps scales as an area too, because turn returns a cross product of edges dotted with the
		// unit normal.
		double eps = 1.e-12*(1.+scale*scale);

		int[] ring = new int[numVertices];
		for (int i=0; i<numVertices; i++) ring[i] = i;
		int count = numVertices;
		// Each cut removes one vertex and yields one triangle: n-3 cuts plus the last three
		// vertices give n-2 triangles.
		PiVector[] triangle = new PiVector[numVertices-2];
		int numTriangles = 0;
		while (count > 3) {
			int ear = -1;
			for (int k=0; k<count && ear==-1; k++) {
				// a, b, c are corner k and its neighbors in the current ring, wrapping at both
				// ends.
				int a = ring[(k+count-1)%count], b = ring[k], c = ring[(k+1)%count];
				// Reflex corners and corners straight within eps are no ears.
				if (turn(p[a], p[b], p[c], normal) <= eps) continue;
				boolean empty = true;
				for (int m=0; m<count && empty; m++) {
					int q = ring[m];
					if (q==a || q==b || q==c) continue;
					// A vertex on the border also blocks, e.g. one on the cut from c to a.
					if (turn(p[a], p[b], p[q], normal) >= -eps && turn(p[b], p[c], p[q], normal) >= -eps
						&& turn(p[c], p[a], p[q], normal) >= -eps) empty = false;
				}
				// The first ear in ring order is cut, so the result depends on where the ring
				// starts.
				if (empty) ear = k;
			}
			if (ear == -1) {
				// No proper ear: only straight corners remain, cut the flattest one.
				double best = -eps;
				for (int k=0; k<count; k++) {
					double t = turn(p[ring[(k+count-1)%count]], p[ring[k]], p[ring[(k+1)%count]], normal);
					if (t >= best) {
						best = t;
						ear = k;
					}
				}
				// Every remaining corner is clearly reflex, so the ring cannot be cut and no
				// triangulation is returned.
				if (ear == -1) return null;
			}
			// The triangle keeps the ring order a, b, c, which preserves the orientation of the
			// polygon.
			triangle[numTriangles++] = newTriangle(ring[(ear+count-1)%count], ring[ear], ring[(ear+1)%count]);
			// Removes the ear vertex by shifting the later ring entries down one place; when the
			// ear is the last entry nothing moves.
			System.arraycopy(ring, ear+1, ring, ear, count-ear-1);
			count--;
		}
		triangle[numTriangles] = newTriangle(ring[0], ring[1], ring[2]);
		return triangle;
	}

	/**
	 * Signed turn at b of the path a, b, c, measured along the normal.
	 */
	private static double turn(double[] a, double[] b, double[] c, double[] normal) {
		double ux = b[0]-a[0], uy = b[1]-a[1], uz = b[2]-a[2];
		double vx = c[0]-b[0], vy = c[1]-b[1], vz = c[2]-b[2];
		// Cross product of the two edges dotted with the normal, positive for a left turn seen
		// along the normal; e.g. for the square (0,0), (1,0), (1,1), (0,1) the normal is (0,0,1)
		// and every corner turns by 1.
		return (uy*vz-uz*vy)*normal[0] + (uz*vx-ux*vz)*normal[1] + (ux*vy-uy*vx)*normal[2];
	}

	/**
	 * Create a triangle of three indices.
	 */
	private static PiVector newTriangle(int a, int b, int c) {
		PiVector t = new PiVector(3);
		t.set(a, b, c);
		return t;
	}
}
