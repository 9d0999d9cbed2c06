/*
 * Sorts an index permutation by the associated double values in ascending order with heapsort,
 * leaving the values in place. heapsort builds a max heap over the index array, then repeatedly
 * swaps the root to the end and calls siftDown to restore the heap on the shrinking prefix.
 */
package jv.vecmath;

/**
 * Numerical utilities.
 */
public class PuMath {

	/**
	 * Sort indices by their values with heapsort. The first n entries of index are set
	 * to 0...n-1 and then ordered so that value[index[0]] <= value[index[1]] <= ...
	 * The values themselves are not moved. The painter's algorithm draws in this order,
	 * i.e. from small depth (far) to large depth (near).
	 * @param n number of values
	 * @param value values to sort by
	 * @param index array receiving the sorted indices
	 */
	public static void heapsort(int n, double[] value, int[] index) {
		// Example: values {3,1,2} give index {1,2,0}. The sort is not stable, so indices of equal
		// values may end in either order; n of 0 or 1 leaves the identity.
		for (int i=0; i<n; i++)
			index[i] = i;
		// build a max heap, then move the largest to the end
		for (int i=n/2-1; i>=0; i--)
			siftDown(value, index, i, n);
		for (int end=n-1; end>0; end--) {
			int t = index[0];
			index[0] = index[end];
			index[end] = t;
			siftDown(value, index, 0, end);
		}
	}

	/**
	 * Keeps the starting index aside in top and moves larger children up into the hole, writing
	 * top once where it belongs instead of swapping at every level; entries from n on are already
	 * sorted and lie outside the heap.
	 */
	private static void siftDown(double[] value, int[] index, int i, int n) {
		int top = index[i];
		while (2*i+1 < n) {
			int c = 2*i+1;
			if (c+1 < n && value[index[c+1]] > value[index[c]])
				c++;
			if (value[index[c]] <= value[top])
				break;
			index[i] = index[c];
			i = c;
		}
		index[i] = top;
	}
}
