/*
 * Static helpers that turn strings and numbers into display text and split text back into parts.
 * splitString and mergeStrings undo each other for a single-character separator: splitting "a;;b"
 * at ';' and joining with ';' gives "a;;b" again, but null entries come back as empty strings.
 * toString(double) rounds through BigDecimal with the shared eight-digit MathContext and chooses
 * plain or exponent notation by magnitude. The methods keep no state.
 */
package jv.number;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Vector;

/**
 * Static utility methods for strings: splitting at a separator, joining
 * with a separator, sorting and formatting numbers for display.
 */
public class PuString {

	/** Number of significant digits kept by toString(double). */
	private static final MathContext m_precision = new MathContext(8);

	/**
	 * Split a string at each occurrence of the separator. Empty parts between
	 * two separators are kept, e.g. "a;;b" gives {"a", "", "b"}.
	 * @param str string to be split
	 * @param separator character separating the parts
	 * @return parts of the string, an empty array for an empty string, null for null
	 */
	public static String[] splitString(String str, char separator) {
		if (str == null)
			return null;
		if (str.length() == 0)
			return new String[0];
		Vector parts = new Vector();
		int start = 0;
		int index;
		// Each pass takes the text up to the next separator and restarts just after it, so a
		// trailing separator leaves an empty last part: "a;" gives {"a", ""}.
		while ((index = str.indexOf(separator, start)) != -1) {
			parts.addElement(str.substring(start, index));
			start = index+1;
		}
		// The rest after the last separator is always added, so a string without a separator gives
		// a one-element array holding the string itself.
		parts.addElement(str.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Join strings into one string, with the separator between two entries.
	 * @param strs strings to be joined
	 * @param separator character put between two entries
	 * @return joined string, or null if the array is null
	 */
	public static String mergeStrings(String[] strs, char separator) {
		return mergeStrings(strs, String.valueOf(separator));
	}

	/**
	 * Join strings into one string, with the separator between two entries.
	 * Null entries are taken as empty strings.
	 * @param strs strings to be joined
	 * @param separator string put between two entries, may be empty
	 * @return joined string, or null if the array is null
	 */
	public static String mergeStrings(String[] strs, String separator) {
		if (strs == null)
			return null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < strs.length; i++) {
			// A null separator is treated like an empty one; an empty array gives "".
			if (i > 0 && separator != null)
				buf.append(separator);
			if (strs[i] != null)
				buf.append(strs[i]);
		}
		return buf.toString();
	}

	/**
	 * Sort strings alphabetically in place, ignoring case. The sort is stable,
	 * so strings equal except for case keep their order.
	 * @param strs strings to be sorted
	 */
	public static void sort(String[] strs) {
		if (strs == null)
			return;
		Arrays.sort(strs, String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * Format a number for display with at most 8 significant digits, without
	 * trailing zeros, e.g. 0.1+0.2 gives "0.3" and 2.0 gives "2". Very large or
	 * very small numbers use exponent notation.
	 * @param value number to be formatted
	 * @return string representation of the number
	 */
	public static String toString(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value);
		if (value == 0.)
			return "0";
		// new BigDecimal(double) keeps the exact binary value, so the rounding to 8 digits happens
		// here: 0.30000000000000004 becomes 0.30000000, and stripTrailingZeros leaves 0.3.
		BigDecimal dec = new BigDecimal(value).round(m_precision).stripTrailingZeros();
		double abs = Math.abs(value);
		// stripTrailingZeros can give a negative scale, e.g. 100 becomes 1E+2, so toPlainString is
		// needed to print "100" in this range.
		if (abs >= 1.E-4 && abs < 1.E8)
			return dec.toPlainString();
		// Outside the range, Double.toString picks exponent notation: 123456789 rounds to
		// 123456790 and prints as "1.2345679E8".
		return String.valueOf(dec.doubleValue());
	}
}
