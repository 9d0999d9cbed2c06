/*
 * Computes the distance between two lines, and the point of one line closest to another, from dot
 * and cross products of the directions and the base difference. Parallel lines are detected by a
 * vanishing cross product or determinant and get a separate formula.
 */
package jv.vecmath;

/**
 * Geometric computations with points, lines and planes in three space. A line is
 * given by a base point and a direction, which need not be normalized.
 */
public class PuVectorGeom {

	/** Get the distance between the lines base1 + s*dir1 and base2 + t*dir2. */
	public static double distOfLineToLine(PdVector base1, PdVector dir1, PdVector base2, PdVector dir2) {
		PdVector diff = PdVector.subNew(base2, base1);
		PdVector n = PdVector.crossNew(dir1, dir2);
		// For non-parallel lines, the distance is the length of the projection of the base
		// difference onto the unit common normal. Example: the x-axis and the line through (0,0,2)
		// along y give n = (0,0,1) and distance 2.
		if (n.normalize())
			return Math.abs(PdVector.dot(diff, n));
		// parallel lines: distance of base2 to the first line
		PdVector c = PdVector.crossNew(diff, dir1);
		// |diff x dir1| / |dir1| is the distance of base2 from the first line.
		return Math.sqrt(c.sqrLength()/PdVector.dot(dir1, dir1));
	}

	/**
	 * Get the point of the line base1 + s*dir1 closest to the line base2 + t*dir2, which
	 * is their intersection if they meet. For parallel lines the foot of base2 is taken.
	 * @param pos receives the point on the first line
	 * @return parameter s of the point, in units of dir1
	 */
	public static double intersectionOfLineAndLine(PdVector pos, PdVector base1, PdVector dir1,
												   PdVector base2, PdVector dir2) {
		PdVector diff = PdVector.subNew(base2, base1);
		double a = PdVector.dot(dir1, dir1), b = PdVector.dot(dir1, dir2), c = PdVector.dot(dir2, dir2);
		double d = PdVector.dot(dir1, diff), e = PdVector.dot(dir2, diff);
		// s and t solve the normal equations a s - b t = d and b s - c t = e, which minimize the
		// squared distance; det = a c - b^2 vanishes exactly for parallel directions.
		double det = a*c-b*b;
		// Below the relative threshold the lines count as parallel, and s = d/a projects base2
		// onto the first line. Example: base1 0, dir1 (2,0,0), base2 (3,1,0), dir2 (0,1,0) give a
		// = 4, b = 0, c = 1, d = 6, e = 1, so s = 1.5 and pos = (3,0,0).
		double s = Math.abs(det) > 1.e-14*a*c ? (d*c-b*e)/det : d/a;
		pos.blendBase(base1, s, dir1);
		return s;
	}
}
