/*
 * Square matrix with in-place operations. transpose and invert34 build their result in a fresh
 * array and hand it to set, which is why the argument may be this matrix.
 */
package jv.vecmath;

import java.io.Serializable;

/**
 * Square matrix of doubles, the entries are public in m_data[row][column].
 * 4x4 matrices act on homogeneous coordinates: a point p is mapped to M*(p,1),
 * the translation is the last column.
 */
public class PdMatrix implements Serializable {

	/** Entries of the matrix, m_data[row][column]. */
	public double[][]	m_data;

	/** Create a zero matrix of size n x n. */
	public PdMatrix(int n) {
		m_data = new double[n][n];
	}

	/** Get the number of rows and columns. */
	public int getSize() {
		return m_data.length;
	}

	/** Set this matrix to the identity. */
	public void setIdentity() {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data.length; j++)
				m_data[i][j] = (i==j) ? 1. : 0.;
	}

	/** Multiply all entries by a factor. */
	public void multScalar(double factor) {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data.length; j++)
				m_data[i][j] *= factor;
	}

	/** Set this matrix to the transpose of m, m may be this matrix. */
	public void transpose(PdMatrix m) {
		int n = m.m_data.length;
		// A separate array is needed because writing into m while reading it would corrupt the
		// result when m is this.
		double[][] t = new double[n][n];
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				t[i][j] = m.m_data[j][i];
		set(t);
	}

	/** Get the determinant of the upper left 3x3 block. */
	public double det33() {
		double[][] a = m_data;
		// Cofactor expansion along the first row.
		return a[0][0]*(a[1][1]*a[2][2]-a[1][2]*a[2][1])
			- a[0][1]*(a[1][0]*a[2][2]-a[1][2]*a[2][0])
			+ a[0][2]*(a[1][0]*a[2][1]-a[1][1]*a[2][0]);
	}

	/**
	 * Set this 4x4 matrix to the inverse of the affine map given by the upper 3x4 part
	 * of m, i.e. x -> A*x+t with A the 3x3 block and t the last column. The last row
	 * of the result is (0,0,0,1). m may be this matrix.
	 */
	public void invert34(PdMatrix m) {
		double[][] a = m.m_data;
		double det = m.det33();
		double[][] r = new double[4][4];
		// inverse of A by the adjugate
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				// The cyclic indices pick the cofactor of a[j][i], and the cyclic order gives the
				// right sign without a (-1)^(i+j) factor, so r becomes the adjugate divided by
				// det.
				int i1 = (j+1)%3, i2 = (j+2)%3, j1 = (i+1)%3, j2 = (i+2)%3;
				r[i][j] = (a[i1][j1]*a[i2][j2]-a[i1][j2]*a[i2][j1])/det;
			}
		}
		for (int i=0; i<3; i++)
			r[i][3] = -(r[i][0]*a[0][3]+r[i][1]*a[1][3]+r[i][2]*a[2][3]);
		r[3][3] = 1.;
		set(r);
	}

	/** Take the given entries, into the existing rows if the size agrees. */
	private void set(double[][] data) {
		// On a size mismatch the new array is adopted; otherwise it is copied into the existing
		// rows, so row arrays held elsewhere stay valid.
		if (m_data.length != data.length)
			m_data = data;
		else
			for (int i=0; i<data.length; i++)
				System.arraycopy(data[i], 0, m_data[i], 0, data.length);
	}
}
