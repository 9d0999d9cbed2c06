/*
 * Resizes an int array while keeping its leading entries, and returns the same array when no
 * resize is needed.
 */
package jv.vecmath;

/**
 * Utilities for arrays of numbers.
 */
public class PuData {

	/**
	 * Get an array of length n holding the leading entries of data, filled with zeros.
	 * The array itself is returned if it already has length n.
	 */
	public static int[] realloc(int[] data, int n) {
		if (data != null && data.length == n)
			return data;
		// Example: data {4,5,6} with n 5 gives {4,5,6,0,0}, n 2 gives a new array {4,5}, and null
		// data gives n zeros.
		int[] res = new int[n];
		if (data != null)
			System.arraycopy(data, 0, res, 0, Math.min(n, data.length));
		return res;
	}
}
