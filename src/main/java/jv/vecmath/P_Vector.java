/*
 * Holds what all vector classes share: a 64 bit mask of tags and a name used as label. Two static
 * helpers reverse the leading part of an array in place.
 */
package jv.vecmath;

import java.awt.Color;
import java.io.Serializable;

/**
 * Abstract base class of vectors. It keeps a set of tag bits, for example
 * to mark picked or selected vertices and elements, and a name used as label.
 */
public abstract class P_Vector implements Cloneable, Serializable {

	/** Tag bits, bit i set if tag i is set. */
	long	m_tag;

	/** Name of the vector, used as label. */
	String	m_name;

	/**
	 * Reverse the order of the first n colors of an array.
	 * @param color array of colors
	 * @param n number of leading entries to reverse
	 */
	public static void invert(Color[] color, int n) {
		// Swaps entries from both ends inward, so n of 0 or 1 changes nothing. An n beyond the
		// array length throws.
		for (int i=0, j=n-1; i<j; i++, j--) {
			Color c = color[i];
			color[i] = color[j];
			color[j] = c;
		}
	}

	/**
	 * Reverse the order of the first n vectors of an array.
	 * @param vector array of vectors
	 * @param n number of leading entries to reverse
	 */
	public static void invert(PdVector[] vector, int n) {
		for (int i=0, j=n-1; i<j; i++, j--) {
			PdVector v = vector[i];
			vector[i] = vector[j];
			vector[j] = v;
		}
	}

	/**
	 * Set the tag with given index.
	 * @param index number (0...63) of tag
	 */
	public void setTag(int index) {
		// The shift uses a long 1L so that index 63 works; Java masks a long shift count to six
		// bits, so index 64 would act on bit 0.
		m_tag |= 1L<<index;
	}

	/**
	 * Clear the tag with given index.
	 * @param index number (0...63) of tag
	 */
	public void clearTag(int index) {
		m_tag &= ~(1L<<index);
	}

	/**
	 * Check whether the tag with given index is set.
	 * @param index number (0...63) of tag
	 */
	public boolean hasTag(int index) {
		return (m_tag & (1L<<index)) != 0L;
	}
}
