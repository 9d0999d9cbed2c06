/*
 * Finds a chosen label's position in a method table by linear search, returning -1 when either
 * argument is null or nothing matches.
 */
package jv.objectGui;

/**
 * Support for method menus of geometries. A method menu lists its items in a
 * table of labels and identifies a chosen item by its index in that table.
 */
public class PsMethodMenu {

	/**
	 * Get the index of a method label in a table of method labels.
	 * @param methods table of method labels, entries may be null
	 * @param method label of the chosen method
	 * @return index of the first equal entry, or -1 if the label is null or absent
	 */
	public static int getIndexOfMethod(String[] methods, String method) {
		if (methods == null || method == null)
			return -1;
		for (int i = 0; i < methods.length; i++) {
			// Null entries never match, since equals is called on the label.
			if (method.equals(methods[i]))
				return i;
		}
		return -1;
	}
}
