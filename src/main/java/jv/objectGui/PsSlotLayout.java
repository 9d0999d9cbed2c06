/*
 * Places the visible components of a container in one row by slot counts taken from their add
 * constraints. addLayoutComponent stores the count per component, and both layoutSize and
 * layoutContainer read it back through getSlots, which gives 1 to components without a stored
 * count. Components take the slots in child order, with no wrapping to a further row.
 */
package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Row layout dividing the width of a container into a fixed number of equal
 * slots. Each component is added with the number of slots it occupies as
 * constraint, e.g. in a <code>new PsSlotLayout(3)</code> a title added with "2"
 * takes two thirds and a text field added with "1" the last third of the row.
 * Components added without a number take one slot. All components get the
 * full height of the row.
 */
public class PsSlotLayout implements LayoutManager, Serializable {

	/** Gap in pixels between two components. */
	private static final int GAP = 2;

	/** Number of slots of a row. */
	protected int m_numSlots;
	/** Number of slots of each component. */
	protected Hashtable m_slots = new Hashtable();

	/**
	 * Create a row layout.
	 * @param numSlots number of equal slots the row is divided into
	 */
	public PsSlotLayout(int numSlots) {
		m_numSlots = Math.max(1, numSlots);
	}

	/** Store the number of slots given as constraint. */
	public void addLayoutComponent(String name, Component comp) {
		int num = 1;
		if (name != null) {
			try {
				// Zero, negative or non-numeric constraints all give one slot.
				num = Math.max(1, Integer.parseInt(name.trim()));
			} catch (NumberFormatException e) {
				num = 1;
			}
		}
		m_slots.put(comp, Integer.valueOf(num));
	}

	/** Forget the slots of a removed component. */
	public void removeLayoutComponent(Component comp) {
		m_slots.remove(comp);
	}

	private int getSlots(Component comp) {
		Integer num = (Integer)m_slots.get(comp);
		return num != null ? num.intValue() : 1;
	}

	/** Width in which each component gets at least its preferred width, and the largest height. */
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	/** As preferredLayoutSize, with minimum sizes. */
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			double slotWidth = 0.;
			int height = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
				// The width is the largest need per slot times the slot count. For example, with 3
				// slots, a 98-pixel component over 2 slots needs 50 per slot and a 40-pixel one
				// over 1 slot needs 42, giving 150. GAP is added because layoutContainer takes it
				// off every component except the one reaching the last slot.
				slotWidth = Math.max(slotWidth, (d.width+GAP)/(double)getSlots(comp));
				height = Math.max(height, d.height);
			}
			Insets in = parent.getInsets();
			return new Dimension((int)Math.ceil(slotWidth*m_numSlots)+in.left+in.right,
								 height+in.top+in.bottom);
		}
	}

	/** Place the components from left to right, each across its slots. */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			Dimension size = parent.getSize();
			int width = size.width-in.left-in.right;
			int height = size.height-in.top-in.bottom;
			int slot = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				// Slot borders are rounded from the exact fractions, so the row is filled exactly.
				int x0 = width*slot/m_numSlots;
				slot += getSlots(comp);
				// Slot counts past the row end are clamped, so a component beyond them gets width
				// 0 at the right edge. With width 150 and the example above, the components get x
				// 0 with width 98 and x 100 with width 50.
				int x1 = width*Math.min(slot, m_numSlots)/m_numSlots;
				int gap = slot < m_numSlots ? GAP : 0;
				comp.setBounds(in.left+x0, in.top, Math.max(0, x1-x0-gap), height);
			}
		}
	}
}
