/*
 * Sizes and places the visible components of a container in one row or column according to
 * constraint words parsed when each component is added. addLayoutComponent turns the words into a
 * Slot kept per component, and both layoutSize and layoutContainer read these back, using a
 * default Slot when none is stored. layoutContainer first gives fixed components their preferred
 * length and then divides the remaining length among stretched components by weight. Any length
 * still unused is inserted before the first end component. The along and across helpers let one
 * code path serve both orientations.
 */
package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Layout placing the components of a container side by side (orientation
 * HORIZONTAL) or one below the other (VERTICAL), each component sized by
 * the words of the constraint string it was added with, e.g.
 * <code>add("Left Fill", label); add("Right Fill*4", field);</code>.
 * <ul>
 * <li><b>*n</b> weight of the component, default 1.</li>
 * <li><b>Wide</b> the component shares the length along the stack with the other
 *     stretchable components, in proportion to their weights.</li>
 * <li><b>Fill</b> as Wide, and the component also fills the breadth across the stack;
 *     otherwise it keeps its preferred breadth and is centered.</li>
 * <li><b>Left</b>/<b>Top</b>, <b>Right</b>/<b>Bottom</b> pack a component of fixed length
 *     at the start or at the end of the stack, if there is space left over.</li>
 * </ul>
 * Components without constraint keep their preferred length and are packed at the start.
 * Words are case-insensitive, so "FILL WIDE*5" is understood too.
 */
public class GuiStackLayout implements LayoutManager, Serializable {

	/** Components side by side, from left to right. */
	public static final int HORIZONTAL = 0;
	/** Components one below the other, from top to bottom. */
	public static final int VERTICAL = 1;

	/** Default gap in pixels between two components. */
	private static final int DEF_GAP = 4;

	/** One of HORIZONTAL or VERTICAL. */
	protected int m_orientation;
	/** Gap in pixels between two components. */
	protected int m_gap;
	/** Parsed constraints of the components. */
	protected Hashtable m_constraints = new Hashtable();

	/** Parsed constraint of a component. */
	private static final class Slot {
		boolean m_bStretch;
		boolean m_bFill;
		boolean m_bEnd;
		/**
		 * Only read for stretched components, and parsing keeps it at least 1.
		 */
		int m_weight = 1;
	}

	/**
	 * Create a stack layout with the default gap.
	 * @param orientation HORIZONTAL (0) or VERTICAL (1)
	 */
	public GuiStackLayout(int orientation) {
		this(orientation, DEF_GAP);
	}

	/**
	 * Create a stack layout.
	 * @param orientation HORIZONTAL (0) or VERTICAL (1)
	 * @param gap distance in pixels between two components
	 */
	public GuiStackLayout(int orientation, int gap) {
		m_orientation = orientation;
		m_gap = gap;
	}

	/** Parse and store the constraint words of the component. */
	public void addLayoutComponent(String name, Component comp) {
		Slot slot = new Slot();
		if (name != null) {
			// Words may be separated by blanks, tabs or commas. Unrecognised words such as Left or
			// Top change nothing, since packing at the start is the default.
			StringTokenizer tok = new StringTokenizer(name, " \t,");
			while (tok.hasMoreTokens()) {
				String word = tok.nextToken();
				int star = word.indexOf('*');
				// The part after '*' is the weight and the part before it the word, so "Fill*4"
				// gives a filled component of weight 4. A missing or unreadable number, zero or a
				// negative number gives weight 1, and a bare "*3" only sets the weight.
				if (star != -1) {
					try {
						slot.m_weight = Math.max(1, Integer.parseInt(word.substring(star+1).trim()));
					} catch (NumberFormatException e) {
						slot.m_weight = 1;
					}
					word = word.substring(0, star);
				}
				if (word.equalsIgnoreCase("Fill")) {
					slot.m_bFill = true;
					slot.m_bStretch = true;
				} else if (word.equalsIgnoreCase("Wide"))
					slot.m_bStretch = true;
				else if (word.equalsIgnoreCase("Right") || word.equalsIgnoreCase("Bottom"))
					slot.m_bEnd = true;
			}
		}
		m_constraints.put(comp, slot);
	}

	/** Forget the constraint of a removed component. */
	public void removeLayoutComponent(Component comp) {
		m_constraints.remove(comp);
	}

	/** Size in which each stretched component gets at least its preferred length in proportion to its weight. */
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	/** As preferredLayoutSize, with minimum sizes. */
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Slot getSlot(Component comp) {
		Slot slot = (Slot)m_constraints.get(comp);
		return slot != null ? slot : new Slot();
	}

	private int along(Dimension d) {
		// Any orientation other than VERTICAL is treated as horizontal.
		return m_orientation == VERTICAL ? d.height : d.width;
	}

	private int across(Dimension d) {
		return m_orientation == VERTICAL ? d.width : d.height;
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int fixed = 0, breadth = 0, num = 0, sumWeights = 0;
			// Length per weight unit needed so that no stretched component falls below its size.
			double unit = 0.;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
				Slot slot = getSlot(comp);
				if (slot.m_bStretch) {
					sumWeights += slot.m_weight;
					// Giving every stretched component unit times its weight reaches at least its
					// own size. For example, weights 1 and 3 with lengths 40 and 90 give unit
					// max(40, 30) = 40 and a stretched length of ceil(40*4) = 160, that is 40 and
					// 120.
					unit = Math.max(unit, along(d)/(double)slot.m_weight);
				} else
					fixed += along(d);
				breadth = Math.max(breadth, across(d));
				num++;
			}
			int length = fixed+(int)Math.ceil(unit*sumWeights)+Math.max(0, num-1)*m_gap;
			Insets in = parent.getInsets();
			if (m_orientation == VERTICAL)
				return new Dimension(breadth+in.left+in.right, length+in.top+in.bottom);
			return new Dimension(length+in.left+in.right, breadth+in.top+in.bottom);
		}
	}

	/** Size and place the components along the stack. */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			Dimension size = parent.getSize();
			int totalAlong, totalAcross;
			if (m_orientation == VERTICAL) {
				totalAlong = size.height-in.top-in.bottom;
				totalAcross = size.width-in.left-in.right;
			} else {
				totalAlong = size.width-in.left-in.right;
				totalAcross = size.height-in.top-in.bottom;
			}
			int num = parent.getComponentCount();
			// Indexed like the container's children; entries of invisible components stay 0 and
			// are never read.
			int[] len = new int[num];
			int fixed = 0, sumWeights = 0, numVisible = 0;
			for (int i = 0; i < num; i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				numVisible++;
				Slot slot = getSlot(comp);
				if (slot.m_bStretch)
					sumWeights += slot.m_weight;
				else {
					// Fixed components always use their preferred length here, even when the
					// container is given less than that.
					len[i] = along(comp.getPreferredSize());
					fixed += len[i];
				}
			}
			// When the fixed lengths and gaps exceed the inner length, free is negative and left
			// is clamped to 0, so stretched components get length 0 while fixed ones keep theirs.
			int free = totalAlong-fixed-Math.max(0, numVisible-1)*m_gap;
			int left = Math.max(0, free);
			// Stretched components share the free length; the last one takes the rounding rest.
			if (sumWeights > 0) {
				int given = 0, weights = 0;
				for (int i = 0; i < num; i++) {
					Component comp = parent.getComponent(i);
					Slot slot = getSlot(comp);
					if (!comp.isVisible() || !slot.m_bStretch)
						continue;
					weights += slot.m_weight;
					// Rounding the running total rather than each share keeps the sum exactly
					// equal to left. For example, left 10 over three weights of 1 gives totals 3,
					// 7, 10 and lengths 3, 4, 3.
					int upto = (int)Math.round(left*(double)weights/sumWeights);
					len[i] = upto-given;
					given = upto;
				}
				// Stretched components take all free length, so end components are never shifted
				// when any component stretches.
				left = 0;
			}
			// Components at the end are shifted by the length left over.
			int pos = 0;
			boolean bShifted = false;
			for (int i = 0; i < num; i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				Slot slot = getSlot(comp);
				// Only the first visible end component receives the shift. Every component after
				// it, end or not, follows at the usual gap.
				if (slot.m_bEnd && !bShifted) {
					pos += left;
					bShifted = true;
				}
				int b = totalAcross;
				int offset = 0;
				// A non-filling component keeps its preferred breadth, cut to the available
				// breadth, and is centered; for example, breadth 30 in 50 gives offset 10.
				if (!slot.m_bFill) {
					b = Math.min(totalAcross, across(comp.getPreferredSize()));
					offset = (totalAcross-b)/2;
				}
				if (m_orientation == VERTICAL)
					comp.setBounds(in.left+offset, in.top+pos, b, len[i]);
				else
					comp.setBounds(in.left+pos, in.top+offset, len[i], b);
				pos += len[i]+m_gap;
			}
		}
	}
}
