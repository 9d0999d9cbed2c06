/*
 * Implements an AWT Graphics that records drawing calls as PostScript text instead of pixels. Each
 * drawing call first runs prepare, which writes clip, color and font commands only where they
 * differ from the state last written into the shared Output, then appends path operators built by
 * point, x, y and len, which add the translation, divide by the zoom and flip y. Contexts made by
 * create share one Output, so their commands interleave in call order and the cached state stays
 * valid across them. toString wraps the recorded body in an EPS header and a prolog defining the
 * short operators m, l, rgb, el, ar and rr the body uses.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.text.AttributedCharacterIterator;
import java.util.Date;

import jv.object.PsConfig;

/**
 * Graphics context which writes what is drawn on it as Encapsulated PostScript, e.g. to export
 * a display with PvDisplay.paintGeom. Lines, polygons, rectangles, ovals, arcs, text and images
 * are written in the current color; y is flipped so that the picture is upright, and the
 * coordinates are divided by the zoom factor. toString gives the EPS text.
 */
public class PSGr extends Graphics {

	/** Output and the PostScript state last written, shared with the contexts created from this one. */
	private static final class Output {
		/**
		 * Holds the PostScript body; toString copies it between the prolog and the final grestore.
		 */
		final StringBuilder		m_text		= new StringBuilder();
		/**
		 * Color, font and clip last written to the text; null means none is in effect, so prepare
		 * writes the current one again before the next drawing.
		 */
		Color					m_color;
		Font					m_font;
		Rectangle				m_clip;
	}

	/** Output shared with contexts made by create. */
	protected Output			m_out;
	/** Graphics giving the font metrics. */
	protected Graphics			m_graphics;
	/** Title of the picture. */
	protected String			m_name;
	/** Size of the picture, the bounding box. */
	protected int				m_width, m_height;
	/** Coordinates drawn are divided by this factor. */
	protected float				m_zoom		= 1f;
	/** Origin of drawing in coordinates before zoom. */
	protected int				m_transX, m_transY;
	/** Current color and font. */
	protected Color				m_color		= Color.black;
	/**
	 * Taken in the constructor from the graphics used for metrics, or a 12 point SansSerif font if
	 * that has none.
	 */
	protected Font				m_font;
	/** Clip rectangle in coordinates before zoom and translation, null for none. */
	protected Rectangle			m_clip;

	/**
	 * Create a PostScript context of the given size.
	 * @param g graphics of the displayed component, used for font metrics; may be null.
	 * @param name title of the picture.
	 */
	public PSGr(Graphics g, String name, int width, int height) {
		// Without a component graphics, the graphics of a one-pixel image supplies font metrics.
		m_graphics = g != null ? g : new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		m_font = m_graphics.getFont() != null ? m_graphics.getFont() : new Font("SansSerif", Font.PLAIN, 12);
		m_name = name;
		m_width = width;
		m_height = height;
		// A new context owns a fresh Output; create replaces it by the parent's so both write one
		// text.
		m_out = new Output();
	}

	/** Set the factor by which all coordinates drawn are divided. */
	public void setZoom(float zoom) {
		// E.g. a zoom of 2 halves all coordinates and lengths; the bounding box size is not scaled
		// by it.
		m_zoom = zoom;
	}

	/** Get the EPS text of all drawn so far, without a final showpage. */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("%!PS-Adobe-3.0 EPSF-3.0\n");
		// The bounding box is the size given to the constructor, independent of the zoom.
		buf.append("%%BoundingBox: 0 0 ").append(m_width).append(' ').append(m_height).append('\n');
		buf.append("%%Title: ").append(m_name).append('\n');
		buf.append("%%Creator: ").append(PsConfig.getProgram()).append(' ').append(PsConfig.getVersion()).append('\n');
		// The date is taken at each call, so two calls give different headers.
		buf.append("%%CreationDate: ").append(new Date()).append('\n');
		buf.append("%%EndComments\n%%BeginProlog\n");
		buf.append("/m {moveto} bind def\n/l {lineto} bind def\n/rgb {setrgbcolor} bind def\n");
		buf.append("/np {newpath} bind def\n/cp {closepath} bind def\n/s {stroke} bind def\n");
		buf.append("% x y rx ry el: path of an ellipse\n");
		// el saves the current matrix, moves the origin to the center and scales by the radii so
		// that a unit circle becomes the ellipse, then restores the matrix so a following stroke
		// is not distorted.
		buf.append("/el {matrix currentmatrix 5 1 roll 4 -2 roll translate scale 0 0 1 0 360 arc closepath setmatrix} bind def\n");
		buf.append("% x y rx ry a0 a1 ar: path of an elliptic arc from angle a0 to a1\n");
		// ar uses the same matrix steps as el; the two angles are rolled behind 0 0 1 so arc gets
		// the center, a unit radius and the angles.
		buf.append("/ar {matrix currentmatrix 7 1 roll 6 -2 roll translate 4 -2 roll scale 0 0 1 5 -2 roll arc setmatrix} bind def\n");
		buf.append("% x y w h r rr: path of a rectangle with rounded corners\n");
		// rr binds its arguments in a local dictionary and builds the outline from four arct
		// corners, starting just right of the lower left corner x y.
		buf.append("/rr {5 dict begin /r exch def /h exch def /w exch def /y exch def /x exch def\n");
		buf.append(" x r add y m x w add y x w add y h add r arct x w add y h add x y h add r arct\n");
		buf.append(" x y h add x y r arct x y x w add y r arct cp end} bind def\n");
		// The body runs inside this gsave so prepare can drop a clip by grestore gsave, returning
		// to the state without clip.
		buf.append("%%EndProlog\ngsave\n");
		buf.append(m_out.m_text);
		buf.append("grestore\n");
		return buf.toString();
	}

	//-----------------------------------------------
	//   Coordinates and state
	//-----------------------------------------------

	/** Number with at most three decimals. */
	private static String num(double x) {
		// Rounds to thousandths, e.g. 2.3456 gives 2346 and the text 2.346, while 5.0 gives 5000
		// and the text 5.
		long r = Math.round(x*1000.);
		if (r%1000 == 0)
			return Long.toString(r/1000);
		String s = Double.toString(r/1000.);
		// Values that Double.toString writes with an exponent are written by their whole part,
		// e.g. 12345678.5 as 12345678.
		return s.indexOf('E') >= 0 ? Long.toString(r/1000) : s;
	}

	/** PostScript x of a drawn x. */
	private String x(double x) {
		// The translation is added before dividing by the zoom, e.g. x 10 with translation 30 and
		// zoom 2 gives 20.
		return num((x+m_transX)/m_zoom);
	}

	/** PostScript y of a drawn y, flipped. */
	private String y(double y) {
		// Flips y so drawing y 0 is the top of the bounding box, e.g. y 0 with height 400 and zoom
		// 1 gives 400.
		return num(m_height-(y+m_transY)/m_zoom);
	}

	/** PostScript length of a drawn length. */
	private String len(double d) {
		return num(d/m_zoom);
	}

	/** Append a point as "x y ". */
	private StringBuilder point(double px, double py) {
		return m_out.m_text.append(x(px)).append(' ').append(y(py)).append(' ');
	}

	/** Write clip and color, and the font if given, where they differ from the written ones. */
	private StringBuilder prepare(boolean bFont) {
		StringBuilder out = m_out.m_text;
		// Compares the requested clip with the one last written; any change, including removing
		// the clip, needs a reset.
		if (m_clip == null ? m_out.m_clip != null : !m_clip.equals(m_out.m_clip)) {
			// The clip is replaced by restoring the state saved before any clip was set.
			out.append("grestore gsave\n");
			m_out.m_color = null;
			m_out.m_font = null;
			// Stores a copy so that later clipRect changes to m_clip are still detected as
			// differences.
			m_out.m_clip = m_clip == null ? null : new Rectangle(m_clip);
			// The stored clip already includes the translation; its lower edge y+height is
			// flipped, e.g. clip y 10 and height 20 in a box of height 100 at zoom 1 give bottom
			// 70.
			if (m_clip != null)
				out.append(num(m_clip.x/m_zoom)).append(' ').append(num(m_height-(m_clip.y+m_clip.height)/m_zoom)).append(' ')
					.append(len(m_clip.width)).append(' ').append(len(m_clip.height)).append(" rectclip\n");
		}
		// Colors are compared by value, so setting an equal new Color writes nothing.
		if (!m_color.equals(m_out.m_color)) {
			out.append(num(m_color.getRed()/255.)).append(' ').append(num(m_color.getGreen()/255.)).append(' ')
				.append(num(m_color.getBlue()/255.)).append(" rgb\n");
			m_out.m_color = m_color;
		}
		// The font is written only for text, so shapes never emit findfont.
		if (bFont && !m_font.equals(m_out.m_font)) {
			// The font size is divided by the zoom like any length.
			out.append('/').append(psFontName(m_font)).append(" findfont ").append(len(m_font.getSize())).append(" scalefont setfont\n");
			m_out.m_font = m_font;
		}
		return out;
	}

	/** Name of the standard PostScript font closest to a font. */
	private static String psFontName(Font font) {
		String family = font.getFamily().toLowerCase();
		int style = font.getStyle();
		// Families with serif but not sans, or with times, map to Times; the style 0 to 3 for
		// plain, bold, italic and bold italic indexes the name arrays.
		if (family.contains("serif") && !family.contains("sans") || family.contains("times")) {
			String[] names = {"Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic"};
			return names[style];
		}
		// Monospaced and Courier families map to Courier, all others to Helvetica.
		String base = family.contains("mono") || family.contains("courier") ? "Courier" : "Helvetica";
		String[] suffix = {"", "-Bold", "-Oblique", "-BoldOblique"};
		return base+suffix[style];
	}

	/** Append the path of a polygon, closed if requested. */
	private void path(int[] xPoints, int[] yPoints, int nPoints, boolean bClose) {
		// The path is left unpainted so the caller appends stroke or fill.
		StringBuilder out = prepare(false).append("np ");
		for (int i=0; i<nPoints; i++)
			point(xPoints[i], yPoints[i]).append(i == 0 ? "m " : "l ");
		out.append(bClose ? "cp " : "");
	}

	public Graphics create() {
		// The constructor gives the copy its own Output, which is replaced next by the parent's so
		// both write into one text.
		PSGr g = new PSGr(m_graphics, m_name, m_width, m_height);
		g.m_out = m_out;
		g.m_zoom = m_zoom;
		g.m_transX = m_transX;
		g.m_transY = m_transY;
		g.m_color = m_color;
		g.m_font = m_font;
		// The clip rectangle is copied, so clipping the child leaves the parent's clip unchanged.
		g.m_clip = m_clip == null ? null : new Rectangle(m_clip);
		return g;
	}

	public void translate(int x, int y) {
		// Translations add up; clips already stored keep the translation in effect when they were
		// set.
		m_transX += x;
		m_transY += y;
	}

	public Color getColor() {
		return m_color;
	}

	public void setColor(Color c) {
		// A null color is ignored, so m_color is never null when prepare compares it.
		if (c != null)
			m_color = c;
	}

	/** Painting always overwrites; PostScript has no other mode. */
	public void setPaintMode() {
	}

	/** PostScript cannot combine with exclusive or; drawing stays in paint mode. */
	public void setXORMode(Color c1) {
	}

	public Font getFont() {
		return m_font;
	}

	public void setFont(Font font) {
		// A null font is ignored likewise, so prepare always has a font to compare.
		if (font != null)
			m_font = font;
	}

	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from the component graphics, not from the PostScript font that prepare
		// names.
		return m_graphics.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		// m_clip is kept with the translation applied, so it is taken off again to give the
		// caller's coordinates.
		return m_clip == null ? null : new Rectangle(m_clip.x-m_transX, m_clip.y-m_transY, m_clip.width, m_clip.height);
	}

	public void clipRect(int x, int y, int width, int height) {
		Rectangle r = new Rectangle(x+m_transX, y+m_transY, width, height);
		// Successive clipRect calls intersect; setClip replaces instead.
		m_clip = m_clip == null ? r : m_clip.intersection(r);
	}

	public void setClip(int x, int y, int width, int height) {
		m_clip = new Rectangle(x+m_transX, y+m_transY, width, height);
	}

	public Shape getClip() {
		return getClipBounds();
	}

	public void setClip(Shape clip) {
		if (clip == null)
			m_clip = null;
		else {
			// Only the bounds of a shape are kept, so any shape clips as its bounding rectangle.
			Rectangle r = clip.getBounds();
			setClip(r.x, r.y, r.width, r.height);
		}
	}

	/** Copying drawn pixels is impossible in PostScript; nothing is done. */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
	}

	public void dispose() {
	}

	//-----------------------------------------------
	//   Drawing
	//-----------------------------------------------

	public void drawLine(int x1, int y1, int x2, int y2) {
		// A line is a two-point path stroked by s.
		prepare(false).append("np ");
		point(x1, y1).append("m ");
		point(x2, y2).append("l s\n");
	}

	public void fillRect(int x, int y, int width, int height) {
		prepare(false);
		// rectfill takes the lower left corner, so the lower drawn edge y+height is passed, e.g. y
		// 10 and height 20 in a box of height 100 give corner y 70.
		point(x, y+height).append(len(width)).append(' ').append(len(height)).append(" rectfill\n");
	}

	/** Fill with white, the background of the paper. */
	public void clearRect(int x, int y, int width, int height) {
		Color c = m_color;
		// The color is swapped around fillRect, so prepare writes white here and writes the old
		// color again before the next drawing.
		m_color = Color.white;
		fillRect(x, y, width, height);
		m_color = c;
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		// Both corner sizes become one radius, half the smaller, because rr draws circular
		// corners.
		roundRect(x, y, width, height, Math.min(arcWidth, arcHeight)/2.).append("s\n");
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		roundRect(x, y, width, height, Math.min(arcWidth, arcHeight)/2.).append("fill\n");
	}

	private StringBuilder roundRect(int x, int y, int width, int height, double r) {
		prepare(false).append("np ");
		return point(x, y+height).append(len(width)).append(' ').append(len(height)).append(' ').append(len(r)).append(" rr ");
	}

	public void drawOval(int x, int y, int width, int height) {
		oval(x, y, width, height).append("el s\n");
	}

	public void fillOval(int x, int y, int width, int height) {
		oval(x, y, width, height).append("el fill\n");
	}

	/** Append center and radii of an oval. */
	private StringBuilder oval(int x, int y, int width, int height) {
		prepare(false).append("np ");
		// Writes the center and then the two radii, the arguments el and ar expect first.
		return point(x+width/2., y+height/2.).append(len(width/2.)).append(' ').append(len(height/2.)).append(' ');
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		prepare(false).append("np ");
		arc(x, y, width, height, startAngle, arcAngle).append("s\n");
	}

	/** Fill the pie of the arc and the center. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		prepare(false).append("np ");
		// The path starts at the center so closing it after the arc gives a pie.
		point(x+width/2., y+height/2.).append("m ");
		arc(x, y, width, height, startAngle, arcAngle).append("cp fill\n");
	}

	/** Append the path of an arc, counterclockwise as seen on the page. */
	private StringBuilder arc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// A negative extent is turned into a positive one starting at its other end, e.g. start 90
		// with extent -45 gives 45 to 90, because ar always runs counterclockwise.
		int a0 = arcAngle < 0 ? startAngle+arcAngle : startAngle;
		return point(x+width/2., y+height/2.).append(len(width/2.)).append(' ').append(len(height/2.)).append(' ')
			.append(a0).append(' ').append(a0+Math.abs(arcAngle)).append(" ar ");
	}

	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		path(xPoints, yPoints, nPoints, false);
		m_out.m_text.append("s\n");
	}

	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		path(xPoints, yPoints, nPoints, true);
		m_out.m_text.append("s\n");
	}

	/** Fill with the even-odd rule, as AWT fills polygons. */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		path(xPoints, yPoints, nPoints, true);
		m_out.m_text.append("eofill\n");
	}

	public void drawString(String str, int x, int y) {
		// Passing true makes prepare also write the font when it changed.
		StringBuilder out = prepare(true);
		point(x, y).append("m (");
		for (int i=0; i<str.length(); i++) {
			char c = str.charAt(i);
			// Parentheses and backslash are escaped so the PostScript string literal stays
			// balanced.
			if (c == '(' || c == ')' || c == '\\')
				out.append('\\').append(c);
			else if (c < 32 || c > 126)
				out.append('\\').append(Integer.toOctalString(c < 256 ? c : '?'));
			else
				out.append(c);
		}
		out.append(") show\n");
	}

	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		StringBuilder buf = new StringBuilder();
		// Attributes are dropped; only the characters are drawn.
		for (char c=iterator.first(); c!=AttributedCharacterIterator.DONE; c=iterator.next())
			buf.append(c);
		drawString(buf.toString(), x, y);
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// Width and height -1 make image use the image's own size.
		return drawImage(img, x, y, -1, -1, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, -1, -1, bgcolor, observer);
	}

	/** Draw the image scaled into the rectangle; a negative width or height takes that of the image. */
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		// Source sizes -1 make PixelGrabber take the whole image.
		return image(img, 0, 0, -1, -1, x, y, width, height, bgcolor);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
							 int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
							 int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		// Corners are sorted, so a rectangle given with reversed corners is drawn from its lower
		// coordinates with positive sizes.
		return image(img, Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2-sx1), Math.abs(sy2-sy1),
			Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2-dx1), Math.abs(dy2-dy1), bgcolor);
	}

	/**
	 * Write a part of an image as hex RGB data, scaled into a rectangle. Transparent pixels
	 * get the background color, or white.
	 */
	private boolean image(Image img, int sx, int sy, int sw, int sh, int x, int y, int width, int height, Color bgcolor) {
		// forceRGB true makes the grabber deliver default RGB pixels as an int array.
		PixelGrabber grabber = new PixelGrabber(img, sx, sy, sw, sh, true);
		try {
			// A failed grab or an empty result draws nothing and returns false.
			if (!grabber.grabPixels() || grabber.getWidth() <= 0 || grabber.getHeight() <= 0)
				return false;
		} catch (InterruptedException e) {
			return false;
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		int[] pix = (int[])grabber.getPixels();
		if (width < 0)
			width = w;
		if (height < 0)
			height = h;
		// Transparent pixels are replaced by the background color, or white without one.
		int bg = (bgcolor != null ? bgcolor : Color.white).getRGB();
		StringBuilder out = prepare(false).append("gsave ");
		// Moves to the lower left corner and scales the unit square to the target size, so the
		// image fills exactly that rectangle.
		point(x, y+height).append("translate ").append(len(width)).append(' ').append(len(height)).append(" scale\n");
		// pstr holds one row of three bytes per pixel for readhexstring.
		out.append("/pstr ").append(3*w).append(" string def\n");
		// The matrix with -h maps the rows, stored from the top, into the unit square without
		// turning the picture upside down.
		out.append(w).append(' ').append(h).append(" 8 [").append(w).append(" 0 0 -").append(h).append(" 0 ").append(h)
			.append("] {currentfile pstr readhexstring pop} false 3 colorimage\n");
		// Each pixel is written as six hex digits RRGGBB, with a line break after every twelve
		// pixels.
		for (int i=0; i<w*h; i++) {
			// Pixels with alpha below 128 count as transparent.
			int c = (pix[i]>>>24) < 128 ? bg : pix[i];
			out.append(String.format("%06x", c & 0xFFFFFF));
			if (i%12 == 11 || i == w*h-1)
				out.append('\n');
		}
		out.append("grestore\n");
		return true;
	}
}
