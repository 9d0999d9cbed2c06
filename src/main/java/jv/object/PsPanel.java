/*
 * Panel base class that shows one parent object. The parent is set with setParent and
 * update(parent) refreshes the components; while hidden, the panel can be marked out of date so
 * that paint refreshes it before drawing. The border type and inset margin feed getInsets, which
 * keeps components off the border, and paint, which draws the border last. Change-only setters for
 * text fields, labels and checkboxes suit subclass code that refreshes often. The constructor
 * counts panels and, like init, records the current language.
 */
package jv.object;

import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;

/**
 * Base class of all panels showing and editing an object, its parent. The
 * parent fills the panel through update(parent); the panel reports edits to
 * its parent. A panel has an optional title, may be divided by separator
 * lines, and draws a border of the chosen type inside an inset margin. By
 * default the components are stacked from top to bottom.
 * <p>
 * A panel remembers the language it was built in, so that cached panels can
 * be rebuilt after a change of language.
 */
public class PsPanel extends Panel implements PsUpdateIf {

	/** Border type: no border. */
	public static final int BORDER_NONE = 0;
	/** Border type: plain line. */
	public static final int BORDER_LINE = 1;
	/** Border type: sunken, as a well. */
	public static final int BORDER_SUNK = 2;
	/** Border type: raised. */
	public static final int BORDER_RAISED = 3;

	/** Default gap between stacked components. */
	private static final int DEF_GAP = 2;
	/** Default margin between border and components. */
	private static final int DEF_INSET = 5;

	/** Number of panels created so far. */
	private static int m_numPanels = 0;

	/** Title label, created on first use. */
	public Label m_lTitle;
	/** Parent object shown in this panel. */
	public PsUpdateIf m_parent;

	/** Language the panel was built in. */
	protected String m_language;
	/** Type of border, one of BORDER_NONE, BORDER_LINE, BORDER_SUNK, BORDER_RAISED. */
	protected int m_borderType = BORDER_NONE;
	/** Margin in pixels between border and components. */
	protected int m_insetSize = DEF_INSET;
	/** Set while hidden, when the parent changed; the panel refreshes when painted next. */
	protected boolean m_bOutOfDate = false;

	/** Separator line drawn across the panel. */
	private static final class Line extends Canvas {
		private final int m_thickness;
		Line(int thickness) {
			// A thickness below 1 is raised to 1, so the line never disappears.
			m_thickness = Math.max(1, thickness);
		}
		public Dimension getPreferredSize() {
			// The height leaves 3 pixels above and below the line; a thickness of 2 gives a
			// preferred height of 8.
			return new Dimension(10, m_thickness+6);
		}
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
		public void paint(Graphics g) {
			// The line is centred vertically: with height 8 and thickness 2 it starts at y 3, and
			// it stays in the middle if the layout gives more height.
			int y = (getSize().height-m_thickness)/2;
			g.setColor(Color.gray);
			g.fillRect(0, y, getSize().width, m_thickness);
		}
	}

	/** Create a panel stacking its components from top to bottom. */
	public PsPanel() {
		this(new PsStackLayout(DEF_GAP));
	}

	/**
	 * Create a panel with the given layout.
	 * @param layout layout of the components
	 */
	public PsPanel(LayoutManager layout) {
		super(layout);
		// Every panel is counted whichever constructor is used, and the count never decreases.
		m_numPanels++;
		m_language = PsConfig.getLanguage();
	}

	/** Number of panels created so far, used to name new inspectors. */
	public static int getNumPanels() {
		return m_numPanels;
	}

	/**
	 * Initialize the panel. Subclasses build their components here after
	 * calling super.init(); the panel takes the current language.
	 */
	public void init() {
		// Taking the language again marks a rebuilt panel as current after a change of language.
		m_language = PsConfig.getLanguage();
		m_bOutOfDate = false;
	}

	/** Language the panel was built in. */
	public String getLanguage() {
		return m_language;
	}

	/**
	 * Set the parent object shown in this panel.
	 * @param parent object to be shown and edited
	 */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}

	/** Parent object shown in this panel. */
	public PsUpdateIf getFather() {
		return m_parent;
	}

	/**
	 * Update the panel. Subclasses refresh their components when the event is
	 * their parent and pass other events here. An update from the parent, or
	 * an unspecified one (null), is accepted; other events are not handled.
	 * @param event changed object
	 * @return true if the event is the parent or null
	 */
	public boolean update(Object event) {
		return event == null || event == m_parent;
	}

	/**
	 * Mark the panel as out of date while it is hidden. It then refreshes
	 * itself from its parent when it is painted next.
	 * @param flag true if the panel no longer shows the state of its parent
	 */
	public void setOutOfDate(boolean flag) {
		m_bOutOfDate = flag;
	}

	/**
	 * Title component of the panel, created on first use. It is not added to the
	 * panel; addTitle does that, or the caller places it.
	 */
	public Component getTitle() {
		if (m_lTitle == null)
			m_lTitle = new Label("", Label.LEFT);
		return m_lTitle;
	}

	/**
	 * Set the text of the title.
	 * @param title new title text
	 */
	public void setTitle(String title) {
		// Ensures the label exists, so a title can be set before addTitle or without it.
		getTitle();
		setText(m_lTitle, title);
	}

	/**
	 * Set the title text and add the title to the panel with the header font.
	 * @param title title text
	 */
	public void addTitle(String title) {
		setTitle(title);
		m_lTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		// Container.add would move a title already in the panel to the end, so it is added only
		// once and keeps its first place.
		if (m_lTitle.getParent() != this)
			add(m_lTitle);
	}

	/**
	 * Add a label with the sub-title font.
	 * @param title text of the sub-title
	 */
	public void addSubTitle(String title) {
		Label label = new Label(title, Label.LEFT);
		label.setFont(PsConfig.getFont(PsConfig.FONT_HEADER4));
		add(label);
	}

	/**
	 * Add a horizontal separator line across the panel.
	 * @param thickness thickness of the line in pixels
	 */
	public void addLine(int thickness) {
		add(new Line(thickness));
	}

	/**
	 * Set the type of the border drawn around the panel.
	 * @param type one of BORDER_NONE, BORDER_LINE, BORDER_SUNK, BORDER_RAISED
	 */
	public void setBorderType(int type) {
		m_borderType = type;
		// The insets depend on the border width, so the layout must be redone as well as the
		// drawing.
		invalidate();
		repaint();
	}

	/**
	 * Set the margin between the border and the components.
	 * @param size margin in pixels
	 */
	public void setInsetSize(int size) {
		m_insetSize = size;
		invalidate();
	}

	/** Inset margin plus the width of the border. */
	public Insets getInsets() {
		// BORDER_SUNK with the default margin of 5 gives insets of 7 on every side.
		int b = m_insetSize+getBorderWidth(m_borderType);
		return new Insets(b, b, b, b);
	}

	/**
	 * Border width in pixels that drawBorder fills for each type; unknown types count as no
	 * border, and drawBorder draws nothing for them.
	 */
	private static int getBorderWidth(int type) {
		switch (type) {
		case BORDER_LINE:	return 1;
		case BORDER_SUNK:
		case BORDER_RAISED:	return 2;
		default:			return 0;
		}
	}

	/**
	 * Enable or disable a component of this panel, if its state differs.
	 * @param comp component, may be null
	 * @param flag new state
	 */
	public void setEnabled(Component comp, boolean flag) {
		if (comp != null && comp.isEnabled() != flag)
			comp.setEnabled(flag);
	}

	/** Set the text of a text field only if it differs, which avoids flicker and keeps the caret. */
	public static void setText(TextField field, String text) {
		if (text == null)
			text = "";
		if (!text.equals(field.getText()))
			field.setText(text);
	}

	/** Set the text of a label only if it differs. */
	public static void setText(Label label, String text) {
		if (text == null)
			text = "";
		if (!text.equals(label.getText()))
			label.setText(text);
	}

	/** Set the state of a checkbox only if it differs. */
	public static void setState(Checkbox box, boolean state) {
		if (box.getState() != state)
			box.setState(state);
	}

	/** Set the label of a checkbox only if it differs. */
	public static void setLabel(Checkbox box, String text) {
		if (text == null)
			text = "";
		if (!text.equals(box.getLabel()))
			box.setLabel(text);
	}

	/**
	 * Draw a border along the inside of the rectangle.
	 * @param g graphics context
	 * @param type one of BORDER_NONE, BORDER_LINE, BORDER_SUNK, BORDER_RAISED
	 * @param r rectangle to be framed
	 */
	public static void drawBorder(Graphics g, int type, Rectangle r) {
		drawBorder(g, type, r, null);
	}

	/**
	 * Draw a border along the inside of the rectangle in the given color.
	 * @param g graphics context
	 * @param type one of BORDER_NONE, BORDER_LINE, BORDER_SUNK, BORDER_RAISED
	 * @param r rectangle to be framed
	 * @param color color of the border, null for black lines and gray 3D borders
	 */
	public static void drawBorder(Graphics g, int type, Rectangle r, Color color) {
		if (g == null || r == null || type == BORDER_NONE)
			return;
		Color old = g.getColor();
		if (type == BORDER_LINE) {
			g.setColor(color != null ? color : Color.black);
			// drawRect covers width+1 by height+1 pixels, so 1 is subtracted to stay inside r.
			g.drawRect(r.x, r.y, r.width-1, r.height-1);
		} else if (type == BORDER_SUNK || type == BORDER_RAISED) {
			boolean raised = type == BORDER_RAISED;
			g.setColor(color != null ? color : Color.lightGray);
			// Two nested 3D rectangles, the inner one inset by a pixel on each side, fill the 2
			// pixels that getBorderWidth reserves. The same raised flag on both keeps the light
			// and dark edges consistent.
			g.draw3DRect(r.x, r.y, r.width-1, r.height-1, raised);
			g.draw3DRect(r.x+1, r.y+1, r.width-3, r.height-3, raised);
		}
		// The color of g is restored, since callers keep drawing with the same context.
		g.setColor(old);
	}

	/** Refresh from the parent if out of date, then draw the border. */
	public void paint(Graphics g) {
		if (m_bOutOfDate && m_parent != null) {
			// The flag is cleared before updating, so a repaint caused by the update does not
			// refresh a second time.
			m_bOutOfDate = false;
			// update is overridden by subclasses, so their refresh from the parent runs here.
			update(m_parent);
		}
		// Lightweight children are painted by Container.paint first and the border last, so it
		// lies on top at the panel's edge.
		super.paint(g);
		Dimension size = getSize();
		// The rectangle is the whole panel; the inset margin keeps components clear of the border.
		drawBorder(g, m_borderType, new Rectangle(0, 0, size.width, size.height));
	}
}
