/*
 * Maps points of the n-sphere and of the Lorentz model of hyperbolic space into euclidean models.
 * Each map scales the first n coordinates by a factor computed from the last coordinate. Each
 * public method computes that factor and hands it to project, which does the scaling and clears
 * the last coordinate; lorentz2Uhm then applies a sphere inversion to the Poincare image. The
 * factor is read from the source before project writes anything, which is why target and source
 * may be the same vector.
 */
package jv.vecmath;

/**
 * Projections of spaces of constant curvature into euclidean space. A point of
 * the n-sphere or of the hyperbolic space lies in R^(n+1); its last coordinate is
 * the extra one (the height, or the time coordinate of the Lorentz model
 * x_0^2+...+x_(n-1)^2 - x_n^2 = -1, x_n > 0). Each map writes its image into the
 * first n coordinates and sets the last one to zero. Source and target may be the
 * same vector.
 */
public class PuProj {

	/** Stereographic projection from the north pole (0,...,0,1) onto the plane x_n = 0. */
	public static void stereographic(PdVector target, PdVector source) {
		int n = source.getSize()-1;
		// Example: the equator point (1,0,0) stays (1,0,0) and the south pole (0,0,-1) goes to the
		// origin; x_n = 1 divides by zero, so the north pole has no finite image.
		double f = 1./(1.-source.m_data[n]);
		project(target, source, f);
	}

	/** Map the Lorentz (hyperboloid) model to the Klein ball model: k = x/x_n. */
	public static void lorentz2Klein(PdVector target, PdVector source) {
		int n = source.getSize()-1;
		// Example in the plane: (0.75,0,1.25) lies on the hyperboloid and maps to (0.6,0,0); x_n
		// is at least 1 on the hyperboloid, so images lie in the closed unit ball.
		project(target, source, 1./source.m_data[n]);
	}

	/** Map the Lorentz (hyperboloid) model to the Poincare ball model: p = x/(1+x_n). */
	public static void lorentz2Poincare(PdVector target, PdVector source) {
		int n = source.getSize()-1;
		// The same point (0.75,0,1.25) maps to (1/3,0,0), since 0.75/2.25 = 1/3.
		project(target, source, 1./(1.+source.m_data[n]));
	}

	/**
	 * Map the Lorentz (hyperboloid) model to the upper half space model, where the last
	 * image coordinate x_(n-1) is the height above the boundary. The Poincare ball is
	 * mapped by the inversion in the sphere of radius sqrt(2) about -e, e the unit vector
	 * of coordinate n-1: y = -e + 2(p+e)/|p+e|^2. The ball center goes to height 1.
	 */
	public static void lorentz2Uhm(PdVector target, PdVector source) {
		lorentz2Poincare(target, source);
		// n is the index of the cleared last coordinate, so n-1 is the height axis, and the
		// inversion works on the first n coordinates only.
		int n = target.getSize()-1;
		// Adding e before the scaling and subtracting it after turns the scaling by 2/|p+e|^2 into
		// the inversion about -e. Example: the ball center p = 0 gives p+e = e, sqr = 1 and 2e - e
		// = e, so height 1.
		target.m_data[n-1] += 1.;
		double sqr = 0.;
		for (int i=0; i<n; i++)
			sqr += target.m_data[i]*target.m_data[i];
		for (int i=0; i<n; i++)
			target.m_data[i] *= 2./sqr;
		target.m_data[n-1] -= 1.;
	}

	/** Write f times the first n coordinates of source into target and clear coordinate n. */
	private static void project(PdVector target, PdVector source, double f) {
		// n comes from the source, and setSize gives the target the same length, so an in-place
		// call leaves the size unchanged.
		int n = source.getSize()-1;
		target.setSize(n+1);
		for (int i=0; i<n; i++)
			target.m_data[i] = f*source.m_data[i];
		target.m_data[n] = 0.;
	}
}
