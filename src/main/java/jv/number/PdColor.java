/*
 * Holds one editable color and offers static helpers for plain java.awt.Color values. The instance
 * keeps m_color and changes it either whole through setColor, which refreshes the attached panels,
 * or one channel at a time through setEntry, which does not. The static helpers parse text into a
 * Color, mix and dim colors, and copy or resize Color arrays. Mixing and dimming scale each
 * channel and then round it into 0..255 through clamp. Parsing tries names first, then
 * hexadecimal, then three decimal integers, and returns null with a warning when all of them fail.
 */
package jv.number;

import java.awt.Color;
import java.util.StringTokenizer;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named color which can be edited in its panel PdColor_IP, together with static helpers on
 * java.awt.Color: parsing of color texts, blending, dimming for depth cueing, and array handling.
 */
public class PdColor extends PsObject {

	/** Names of colors accepted by parseColor, in lower case. */
	private static final String[]	COLOR_NAME = {
		"black", "blue", "cyan", "darkgray", "gray", "green", "lightgray",
		"magenta", "orange", "pink", "red", "white", "yellow"};
	/** Colors belonging to the names in COLOR_NAME. */
	private static final Color[]	COLOR = {
		Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green, Color.lightGray,
		Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow};

	/** Current color, black by default. */
	protected Color			m_color		= Color.black;
	/** Does color have feedback. */
	protected boolean		m_enabled	= true;

	/**
	 * Constructor creates a black color with name and parent.
	 */
	public PdColor(String name, PsUpdateIf parent) {
		setTag(HAS_INFO_PANEL);
		setParent(parent);
		setName(name);
		init();
	}

	/**
	 * Get the current color.
	 */
	public Color getColor() {
		return m_color;
	}

	/**
	 * Set the color and refresh the attached panels.
	 */
	public void setColor(Color color) {
		m_color = color;
		updatePanels(this);
	}

	/**
	 * Get the red, green or blue component (index 0, 1, 2) in 0..255.
	 */
	public int getEntry(int index) {
		// Index 0, 1 and 2 map to red, green and blue. Any other index only warns and yields 0, so
		// a caller cannot tell it apart from a channel that is 0.
		switch (index) {
		case 0:		return m_color.getRed();
		case 1:		return m_color.getGreen();
		case 2:		return m_color.getBlue();
		default:
			PsDebug.warning("index out of range = "+index);
			return 0;
		}
	}

	/**
	 * Set the red, green or blue component (index 0, 1, 2) to a value in 0..255; panels are not
	 * refreshed, the editing panel shows the value itself.
	 */
	public void setEntry(int index, int value) {
		// The current channels are copied first so the two untouched ones survive, and alpha is
		// carried over from m_color. The value must lie in 0..255, because the Color constructor
		// throws IllegalArgumentException otherwise.
		int[] rgb = {m_color.getRed(), m_color.getGreen(), m_color.getBlue()};
		if (index < 0 || index > 2) {
			PsDebug.warning("index out of range = "+index);
			return;
		}
		rgb[index] = value;
		m_color = new Color(rgb[0], rgb[1], rgb[2], m_color.getAlpha());
	}

	/** Get red component. */
	public int getRed() {
		return m_color.getRed();
	}

	/** Get green component. */
	public int getGreen() {
		return m_color.getGreen();
	}

	/** Get blue component. */
	public int getBlue() {
		return m_color.getBlue();
	}

	/**
	 * Does color have feedback.
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Set this color to ratio0*color0 + ratio1*color1 and refresh the panels.
	 */
	public void blend(double ratio0, PdColor color0, double ratio1, PdColor color1) {
		// Reads the m_color fields of both arguments directly, so neither argument may be null.
		setColor(blend(ratio0, color0.m_color, ratio1, color1.m_color));
	}

	/**
	 * Blend two colors componentwise, ratio0*color0 + ratio1*color1, clamped to 0..255.
	 */
	public static Color blend(double ratio0, Color color0, double ratio1, Color color1) {
		// Each channel, alpha included, is rounded and clamped on its own. For example,
		// 0.5*(255,0,0) + 0.5*(0,0,255) gives round(127.5)=128 for red and blue, so the result is
		// (128,0,128) with alpha 255. The ratios need not sum to 1, and any overshoot is cut at
		// 255.
		return new Color(
			clamp(ratio0*color0.getRed() + ratio1*color1.getRed()),
			clamp(ratio0*color0.getGreen() + ratio1*color1.getGreen()),
			clamp(ratio0*color0.getBlue() + ratio1*color1.getBlue()),
			clamp(ratio0*color0.getAlpha() + ratio1*color1.getAlpha()));
	}

	/**
	 * Dim a color for depth cueing: each component is multiplied by factor.
	 */
	public static Color getDimmedColor(Color color, float factor) {
		// Only the color channels scale and alpha stays as is. For example, factor 0.5 turns
		// (200,100,0) into (100,50,0).
		return new Color(
			clamp(factor*color.getRed()),
			clamp(factor*color.getGreen()),
			clamp(factor*color.getBlue()),
			color.getAlpha());
	}

	/**
	 * Dim a color for depth cueing towards a grey: factor*component + grey, clamped to 255.
	 * Callers pass grey = m_grey*(1-factor), so far items fade into that grey.
	 */
	public static Color getDimmedColor(Color color, float factor, double grey) {
		// The same grey offset is added to every channel: factor 0.5 with grey 64 turns
		// (200,100,0) into (164,114,64).
		return new Color(
			clamp(factor*color.getRed() + grey),
			clamp(factor*color.getGreen() + grey),
			clamp(factor*color.getBlue() + grey),
			color.getAlpha());
	}

	/**
	 * Parse a color given as name (e.g. "red", "lightGray"), as hexadecimal "#ff0000" or
	 * "0xff0000", or as three integers 0..255 separated by blanks or commas ("255 0 0").
	 * @return the color, or null with a warning if the text is not a color.
	 */
	public static Color parseColor(String text) {
		if (text == null || text.trim().length() == 0) {
			PsDebug.warning("missing color");
			return null;
		}
		String str = text.trim();
		String lower = str.toLowerCase();
		// Names are compared after trimming and lower casing, so " LightGray " matches
		// "lightgray". The name table is searched before any numeric form.
		for (int i=0; i<COLOR_NAME.length; i++)
			if (COLOR_NAME[i].equals(lower))
				return COLOR[i];
		try {
			// Both hex forms need exactly six digits, which parseHex checks. Color(int) makes the
			// result opaque. The 0x prefix is tested on the lower case text, so "0X" works as
			// well.
			if (str.startsWith("#"))
				return new Color(parseHex(str.substring(1)));
			if (lower.startsWith("0x"))
				return new Color(parseHex(str.substring(2)));
			// Blanks, commas and tabs all act as separators, and a run of them counts as one, so
			// "255, 0,0" yields three tokens. Any other token count falls through to the warning.
			StringTokenizer tok = new StringTokenizer(str, " ,\t");
			if (tok.countTokens() == 3) {
				int[] rgb = new int[3];
				for (int i=0; i<3; i++) {
					rgb[i] = Integer.parseInt(tok.nextToken());
					// A value outside 0..255 raises the same exception as a non-number, so both
					// cases end in the warning and null.
					if (rgb[i] < 0 || rgb[i] > 255)
						throw new NumberFormatException();
				}
				return new Color(rgb[0], rgb[1], rgb[2]);
			}
		} catch (NumberFormatException e) {
			// Falls through to the warning below.
		}
		PsDebug.warning("wrong color format = "+text);
		return null;
	}

	/**
	 * Copy count colors of source, starting at sourceInd, into target, starting at targetInd.
	 * Colors are immutable, so references are copied.
	 */
	public static void copy(Color[] target, int targetInd, Color[] source, int sourceInd, int count) {
		// The target comes first here, unlike in System.arraycopy. Indices out of range make
		// arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(source, sourceInd, target, targetInd, count);
	}

	/**
	 * Return an array of the given length holding the leading colors of the given array; the
	 * same array is returned if its length already fits.
	 */
	public static Color[] realloc(Color[] data, int length) {
		// Growing pads the tail with null, shrinking drops the trailing colors, and null data
		// gives an array of nulls. For example, three colors reallocated to length 5 stay at 0..2
		// while 3 and 4 are null.
		if (data != null && data.length == length)
			return data;
		Color[] newData = new Color[length];
		if (data != null)
			System.arraycopy(data, 0, newData, 0, Math.min(length, data.length));
		return newData;
	}

	/** Six hexadecimal digits as rgb value. */
	private static int parseHex(String hex) {
		if (hex.length() != 6)
			throw new NumberFormatException();
		return Integer.parseInt(hex, 16);
	}

	/** Round and clamp to 0..255. */
	private static int clamp(double value) {
		// Rounding comes first, so 254.6 becomes 255 and -0.4 becomes 0.
		int i = (int)Math.round(value);
		return i < 0 ? 0 : (i > 255 ? 255 : i);
	}
}
