/*
 * A Canvas that wraps its text into lines at its current width and paints them. getLines does the
 * wrapping and is called by getPreferredSize, setBounds and paint alike, so the preferred height
 * follows the width the label was last given. setBounds remembers the line count. When a new width
 * changes that count, it schedules a revalidation so the container lays out again with the new
 * height.
 */
package jv.objectGui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.object.PsConfig;

/**
 * Label drawing a text over several lines. The text is broken at each '\n',
 * and lines longer than the width of the label are wrapped at blanks.
 * Lines are aligned left, centered or right as in java.awt.Label.
 */
public class PsMultiLineLabel extends Canvas {

	/** Margin in pixels around the text. */
	private static final int MARGIN = 4;
	/** Preferred width of a label with long lines, in average characters. */
	private static final int NUM_COLUMNS = 50;

	/** Text of the label. */
	protected String m_text;
	/** One of Label.LEFT, Label.CENTER or Label.RIGHT. */
	protected int m_alignment = Label.LEFT;
	/** Number of lines the text took at the last layout, to notice a change of height. */
	private int m_numLines = -1;

	/** Create an empty label. */
	public PsMultiLineLabel() {
		this("");
	}

	/**
	 * Create a label showing the given text.
	 * @param text text, lines separated by '\n'
	 */
	public PsMultiLineLabel(String text) {
		m_text = text != null ? text : "";
	}

	/**
	 * Set the text and redraw the label.
	 * @param text text, lines separated by '\n'
	 */
	public void setText(String text) {
		m_text = text != null ? text : "";
		// Resetting the count keeps the next setBounds from scheduling another revalidation, since
		// invalidate has already marked the layout stale.
		m_numLines = -1;
		invalidate();
		repaint();
	}

	/** Get the text of the label. */
	public String getText() {
		return m_text;
	}

	/**
	 * Set the alignment of the lines.
	 * @param alignment one of Label.LEFT, Label.CENTER or Label.RIGHT
	 */
	public void setAlignment(int alignment) {
		m_alignment = alignment;
		repaint();
	}

	private FontMetrics getMetrics() {
		Font font = getFont();
		if (font == null)
			font = PsConfig.getFont(PsConfig.FONT_TEXT);
		return getFontMetrics(font);
	}

	/** Break the text into lines no wider than the given width. */
	private Vector getLines(FontMetrics fm, int width) {
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int end = m_text.indexOf('\n', start);
			String para = end == -1 ? m_text.substring(start) : m_text.substring(start, end);
			// Blanks come back as tokens so they stay inside a line. A line is broken only before
			// a non-blank word that would overflow, and only if the line already holds text, so a
			// single word wider than the width stays whole on its own line.
			StringTokenizer words = new StringTokenizer(para, " ", true);
			String line = "";
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				String longer = line+word;
				if (line.trim().length() > 0 && !word.equals(" ") && fm.stringWidth(longer) > width) {
					lines.addElement(line);
					line = word;
				} else
					line = longer;
			}
			// Each paragraph adds at least one line, so empty text and blank lines still take a
			// line's height.
			lines.addElement(line);
			if (end == -1)
				break;
			start = end+1;
		}
		return lines;
	}

	/** Width of the longest line but at most about 50 characters, and the height of all lines. */
	public Dimension getPreferredSize() {
		FontMetrics fm = getMetrics();
		// Once the label has a width, the preferred size keeps that width and only the height
		// follows from the wrapping. Before that, the width of the longest unwrapped line is used,
		// capped at NUM_COLUMNS widths of 'n'.
		int width = getSize().width-2*MARGIN;
		if (width <= 0) {
			Vector lines = getLines(fm, Integer.MAX_VALUE);
			for (int i = 0; i < lines.size(); i++)
				width = Math.max(width, fm.stringWidth((String)lines.elementAt(i)));
			width = Math.min(width, NUM_COLUMNS*fm.charWidth('n'));
		}
		int num = getLines(fm, width).size();
		return new Dimension(width+2*MARGIN, num*fm.getHeight()+2*MARGIN);
	}

	/** Same as the preferred size. */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * When a new width changes the number of wrapped lines, the layout is
	 * redone so that the label gets the matching height.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int num = getLines(getMetrics(), width-2*MARGIN).size();
		// The revalidation is queued on the event thread instead of being done inside the running
		// layout. The first placement after creation or setText only records the count.
		if (m_numLines != -1 && num != m_numLines)
			EventQueue.invokeLater(new Runnable() {
				public void run() { revalidate(); }
			});
		m_numLines = num;
	}

	/** Draw the lines with the current alignment. */
	public void paint(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		Dimension size = getSize();
		Vector lines = getLines(fm, size.width-2*MARGIN);
		int y = MARGIN+fm.getAscent();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String)lines.elementAt(i);
			int x = MARGIN;
			// Centered lines ignore the margin and are centered across the whole width.
			if (m_alignment == Label.CENTER)
				x = (size.width-fm.stringWidth(line))/2;
			else if (m_alignment == Label.RIGHT)
				x = size.width-MARGIN-fm.stringWidth(line);
			g.drawString(line, x, y);
			y += fm.getHeight();
		}
	}
}
