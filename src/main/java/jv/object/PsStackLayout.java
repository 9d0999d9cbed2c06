/*
 * Arranges the visible components of a container in one column, each stretched to the inner width
 * at its preferred height. Components registered as bottom ones through their add constraint are
 * skipped by the downward pass and placed by a second, upward pass from the lower inset. The size
 * methods add up every visible component and gap whatever group it is in, so at the preferred
 * height the two groups meet with no empty space between them.
 */
package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.Vector;

/**
 * Layout stacking the components of a container from top to bottom. Each
 * component gets the full inner width and its preferred height; the given
 * gap separates two components. Components added with the constraint
 * "South" (or "Bottom") are stacked upwards from the bottom edge instead,
 * as the button panels of dialogs. Extra height stays empty between the
 * two groups.
 */
public class PsStackLayout implements LayoutManager, Serializable {

	/** Vertical gap in pixels between two components. */
	protected int m_gap;
	/** Components placed at the bottom edge. */
	protected Vector m_bottom = new Vector();

	/**
	 * Create a vertical stack layout.
	 * @param gap vertical distance in pixels between two components
	 */
	public PsStackLayout(int gap) {
		m_gap = gap;
	}

	/** Components added with "South" or "Bottom" go to the bottom edge. */
	public void addLayoutComponent(String name, Component comp) {
		// The constraint comparison ignores case, and re-adding a component with any other
		// constraint drops it from the bottom group. The contains check keeps a component from
		// being listed twice.
		if ("South".equalsIgnoreCase(name) || "Bottom".equalsIgnoreCase(name)) {
			if (!m_bottom.contains(comp))
				m_bottom.addElement(comp);
		} else {
			m_bottom.removeElement(comp);
		}
	}

	/** Forget the constraint of a removed component. */
	public void removeLayoutComponent(Component comp) {
		m_bottom.removeElement(comp);
	}

	/** Width of the widest component and the sum of all heights and gaps. */
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	/** As preferredLayoutSize, with minimum sizes. */
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = 0, height = 0, num = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible())
					continue;
				Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				num++;
			}
			// n visible components need n-1 gaps, so with none or one no gap is added and an empty
			// container's size is just its insets.
			if (num > 1)
				height += (num-1)*m_gap;
			return new Dimension(width+in.left+in.right, height+in.top+in.bottom);
		}
	}

	/** Place the components top-down, and the bottom components bottom-up. */
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			Dimension size = parent.getSize();
			int width = size.width-in.left-in.right;
			int top = in.top;
			int bottom = size.height-in.bottom;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible() || m_bottom.contains(comp))
					continue;
				int h = comp.getPreferredSize().height;
				comp.setBounds(in.left, top, width, h);
				top += h+m_gap;
			}
			// Walking the indices backwards puts the last-added bottom component at the bottom
			// edge and each earlier one above it, so the bottom group keeps its adding order from
			// top to bottom. For example, with height 100, no insets, gap 5 and bottom components
			// A then B of height 20, B gets y 80 and A gets y 55.
			for (int i = parent.getComponentCount()-1; i >= 0; i--) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible() || !m_bottom.contains(comp))
					continue;
				int h = comp.getPreferredSize().height;
				bottom -= h;
				comp.setBounds(in.left, bottom, width, h);
				bottom -= m_gap;
			}
		}
	}
}
