/*
 * Computes, for a triangle with integer corners, the column span of every row and the corner
 * weights at both span ends, for interpolating values along each row. makeScanlines fills the
 * public arrays in place, and the caller reads rows 0 to length-1. Later calls overwrite these
 * arrays.
 */
package jv.objectGui;

/**
 * Horizontal spans of a triangle in pixel coordinates, one per row, used to
 * scan-convert the triangle. Each span runs from xa to xe and carries the
 * barycentric weights of the three corners at its start (aAnteile) and end
 * (eAnteile), so colors or texture coordinates can be interpolated along it.
 * <p>
 * Row h of the triangle is y = ymin+h for h &lt; length. The arrays may be
 * longer than length; they are reused between calls.
 */
public class PsScanline {

	/** First row of the triangle. */
	public int ymin;
	/** Number of rows. */
	public int length;
	/** Start column of each row. */
	public int[] xa;
	/** End column of each row, not less than xa. */
	public int[] xe;
	/** Weights of corners 0, 1, 2 at the start of each row, indexed [corner][row]. */
	public double[][] aAnteile;
	/** Weights of corners 0, 1, 2 at the end of each row, indexed [corner][row]. */
	public double[][] eAnteile;

	/** Create empty scanlines. */
	public PsScanline() {
		xa = new int[0];
		xe = new int[0];
		aAnteile = new double[3][0];
		eAnteile = new double[3][0];
	}

	/**
	 * Compute the spans of the triangle with corners (x0,y0), (x1,y1), (x2,y2).
	 * In each row the leftmost and rightmost crossing with the triangle sides
	 * give the span; the weights there are interpolated along the crossed side,
	 * so at a corner the weight of that corner is 1.
	 */
	public void makeScanlines(int x0, int y0, int x1, int y1, int x2, int y2) {
		int[] x = {x0, x1, x2};
		int[] y = {y0, y1, y2};
		ymin = Math.min(y0, Math.min(y1, y2));
		length = Math.max(y0, Math.max(y1, y2))-ymin+1;
		// The arrays only grow, so entries past length may still hold values from an earlier
		// triangle.
		if (xa.length < length) {
			xa = new int[length];
			xe = new int[length];
			aAnteile = new double[3][length];
			eAnteile = new double[3][length];
		}
		double[] w = new double[3];
		for (int h=0; h<length; h++) {
			int row = ymin+h;
			double left = Double.MAX_VALUE, right = -Double.MAX_VALUE;
			for (int s=0; s<3; s++) {
				int i = s, j = (s+1)%3;
				int lo = Math.min(y[i], y[j]), hi = Math.max(y[i], y[j]);
				// Every row from ymin to the largest y lies within the y range of at least one
				// side, so left and right are always set.
				if (row < lo || row > hi) continue;
				// A horizontal side is crossed at both of its ends.
				double[] ts = y[i] == y[j] ? new double[] {0., 1.} : new double[] {(double)(row-y[i])/(y[j]-y[i])};
				for (int k=0; k<ts.length; k++) {
					double t = ts[k];
					// For corners (0,0), (4,0), (0,4), row 2 crosses side 1-2 at t 0.5, x 2 and
					// side 2-0 at x 0. This gives xa 0 with weights (0.5, 0, 0.5) and xe 2 with
					// (0, 0.5, 0.5).
					double cx = x[i]+t*(x[j]-x[i]);
					w[0] = w[1] = w[2] = 0.;
					w[i] = 1.-t;
					w[j] = t;
					if (cx < left) {
						left = cx;
						setWeights(aAnteile, h, w);
					}
					if (cx > right) {
						right = cx;
						setWeights(eAnteile, h, w);
					}
				}
			}
			xa[h] = (int)Math.round(left);
			xe[h] = (int)Math.round(right);
		}
	}

	/** Store the weights of the three corners for one row. */
	private static void setWeights(double[][] weights, int row, double[] w) {
		for (int c=0; c<3; c++) weights[c][row] = w[c];
	}
}
