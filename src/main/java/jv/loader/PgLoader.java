/*
 * Converts between files and geometries through one intermediate form, the nested Part class of
 * plain arrays. Each reader turns a text into a list of Parts; loadGeometry drops empty ones,
 * checks their indices and builds element sets, polygons or point sets through toGeometries and
 * toJvx, optionally folding them into one keyframe animation. Saving runs the other way: each
 * geometry becomes a Part by toPart, the writer of the extension makes a text, and save stores it,
 * gzipped or shown in a window. m_displayOption is shared between calls: loading resets it and
 * readJvx may fill it, while writeJvx, writeHtml and saveGeometry read it.
 */
package jv.loader;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Reads and writes geometry files, display files, images, animations given as numbered file
 * series, and the model lists of the model library.
 * <p>
 * Geometry formats read: jvx (own xml format), obj, off, byu, stl (ASCII), wrl (VRML 2),
 * mgs (Mathematica Graphics3D) and mpl (Maple PLOT3D). Written are these and fe (Surface Evolver
 * datafile) and html (a page running the applet on the geometry). A file with faces becomes a
 * PgElementSet, each line of a file without faces a PgPolygon, and points alone a PgPointSet.
 * The format is the file extension, after a .gz or .zip wrapper.
 */
public class PgLoader {

	/** Geometry formats which loadGeometry reads. */
	private static final String[]	READ_FORMATS	= {"jvx", "obj", "off", "byu", "stl", "wrl", "mgs", "mpl"};
	/** Root type of the xml geometry format. */
	private static final String		JVX_ROOT		= "jvx-model";
	/** Root type of a model list file of the model library. */
	private static final String		LIST_ROOT		= "modelList";

	/** If true, the geometries of one file become the keys of one animation. */
	protected boolean				m_bAnimated;
	/** Display option read with the last geometry file, or given for saving. */
	protected PvDisplayOption		m_displayOption;
	/** Name of geometries whose file gives none, taken from the file name. */
	private String					m_name;

	/** Create a loader which is not animated and has no display option. */
	public PgLoader() {
	}

	/**
	 * Mark whether the geometries of one file are the keys of one animation. Then loadGeometry
	 * returns, for a file with several blendable geometries, a single geometry driven by a
	 * keyframe animation, with one key per geometry in file order.
	 */
	public void setAnimated(boolean animate) {
		// Read by loadGeometry after parsing; readAnimation switches it off while it loads its key
		// files.
		m_bAnimated = animate;
	}

	/** Get the display option carried by the last geometry file read, or the one set for saving. */
	public PvDisplayOption getDisplayOption() {
		// Reset to null at the start of every stream read, so after a file that carries no option
		// this is null.
		return m_displayOption;
	}

	/** Set the display option written with geometries in jvx, html and off format. */
	public void setDisplayOption(PvDisplayOption option) {
		m_displayOption = option;
	}

	/**
	 * Read the geometries of a file, its format given by the extension after a .gz or .zip wrapper.
	 * @param geom current geometries; not reused, new geometries are returned.
	 * @param fileName file name or URL.
	 * @return geometries of the file, or null with a warning for an unknown format, a missing
	 *         file or a parse error.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geom, String fileName) {
		// The format is found before opening, so an unknown extension fails without touching the
		// file.
		String format = getFormat(fileName);
		// fe and html are written but never read.
		if (!Arrays.asList(READ_FORMATS).contains(format)) {
			PsDebug.warning("unknown geometry format = "+format+", file = "+fileName);
			return null;
		}
		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		}
		// The file's base name names unnamed parts during this read; finally clears it again so a
		// direct stream read falls back to "Geometry".
		m_name = PsUtil.getFileBaseName(fileName);
		try {
			return loadGeometry(geom, in, format);
		} finally {
			m_name = null;
			try {
				in.close();
			} catch (IOException e) {}
		}
	}

	/**
	 * Read the geometries of a stream in the given format, e.g. "jvx" or "mgs". The reader stays open.
	 * @param geom current geometries; not reused, new geometries are returned.
	 * @return geometries, or null with a warning for an unknown format or a parse error.
	 */
	public PgGeometry[] loadGeometry(PgGeometry[] geom, BufferedReader in, String format) {
		// Cleared first so the option of an earlier jvx file does not survive a file without one.
		m_displayOption = null;
		String fmt = format == null ? "" : format.toLowerCase();
		ArrayList<Part> parts;
		try {
			// jvx is parsed from the reader as xml; the other formats read the whole text into one
			// string first.
			if (fmt.equals("jvx"))
				parts = readJvx(in);
			else {
				String text = readText(in);
				if (fmt.equals("obj"))			parts = readObj(text);
				else if (fmt.equals("off"))	parts = readOff(text);
				else if (fmt.equals("byu"))	parts = readByu(text);
				else if (fmt.equals("stl"))	parts = readStl(text);
				else if (fmt.equals("wrl"))	parts = readWrl(text);
				else if (fmt.equals("mgs"))	parts = readMgs(text);
				else if (fmt.equals("mpl"))	parts = readMpl(text);
				else {
					PsDebug.warning("unknown geometry format = "+format);
					return null;
				}
			}
			// Runs backwards so removing a part does not shift the parts still to be visited.
			for (int i=parts.size()-1; i>=0; i--) {
				// Parts without vertices are dropped, since check takes the dimension from the
				// first vertex.
				if (parts.get(i).v.isEmpty())
					parts.remove(i);
				else
					parts.get(i).check();
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException covers number format and index errors of the parsers, so malformed
			// input gives null with a warning rather than an exception.
			PsDebug.warning("failed reading "+fmt+" geometry: "+e);
			return null;
		}
		if (parts.isEmpty()) {
			PsDebug.warning("no geometry found in "+fmt+" file");
			return null;
		}
		PgGeometry[] res = toGeometries(parts);
		// Animation applies only to more than one geometry, and animate may still return them
		// unchanged.
		if (m_bAnimated && res.length > 1)
			res = animate(res);
		return res;
	}

	/**
	 * Read a numbered series of files name.1.ext ... name.N.ext, where the "*" or "0*" in the given
	 * name stands for the number, zero-padded to fixedLen digits if fixedLen is positive.
	 * The i-th geometry of each file becomes a key of the i-th keyframe, at the time of the file
	 * number; missing files are skipped with a warning.
	 * @param geom current geometries; not reused.
	 * @return one keyframe per geometry of the files, or null if no file could be read.
	 */
	public PsKeyframe[] readAnimation(PgGeometry[] geom, int firstKey, int lastKey, String fileName, int fixedLen) {
		// The pattern ".0*." is preferred when present; e.g. in "wave.0*.jvx" the "0*" is replaced
		// by the number.
		String star = fileName.indexOf(".0*.") >= 0 ? "0*" : "*";
		int ind = fileName.indexOf("."+star+".");
		if (ind < 0) {
			PsDebug.warning("missing number pattern .*. in file name = "+fileName);
			return null;
		}
		ArrayList<PgGeometry[]> keys = new ArrayList<PgGeometry[]>();
		ArrayList<Integer> times = new ArrayList<Integer>();
		boolean bAnimated = m_bAnimated;
		// Key files must not fold into animations themselves, so the flag is off during the loop
		// and restored after it.
		m_bAnimated = false;
		for (int k=firstKey; k<=lastKey; k++) {
			String num = String.valueOf(k);
			while (num.length() < fixedLen)
				num = "0"+num;
			// E.g. "wave.*.jvx" with k 7 and fixedLen 3 gives "wave.007.jvx".
			String file = fileName.substring(0, ind+1)+num+fileName.substring(ind+1+star.length());
			PgGeometry[] g = loadGeometry(null, file);
			// Every key file must hold as many geometries as the first one accepted; others are
			// skipped, not fatal.
			if (g == null || (!keys.isEmpty() && g.length != keys.get(0).length)) {
				PsDebug.warning("skipping key file = "+file);
				continue;
			}
			keys.add(g);
			times.add(k);
		}
		m_bAnimated = bAnimated;
		if (keys.isEmpty())
			return null;
		// One keyframe per geometry index, holding that geometry of every accepted file.
		PsKeyframe[] frames = new PsKeyframe[keys.get(0).length];
		for (int i=0; i<frames.length; i++) {
			frames[i] = new PsKeyframe();
			frames[i].setName(keys.get(0)[i].getName());
			for (int k=0; k<keys.size(); k++)
				frames[i].addKey(keys.get(k)[i], times.get(k));
			// The dynamic geometry starts as a clone of the first key's geometry, and the time
			// starts at the first requested number.
			frames[i].setDynamic((PgGeometry)keys.get(0)[i].clone());
			frames[i].setTime(firstKey);
		}
		return frames;
	}

	/**
	 * Write geometries into a file in the format of its extension: byu, fe, jvx, mgs, mpl, obj,
	 * off, stl, wrl or html. With a display option set, jvx and html carry it inside the jvx text
	 * and off writes it beside the file as name.jvd. Warns and writes nothing for other formats.
	 */
	public void saveGeometry(PgGeometryIf[] geom, String fileName) {
		String format = getFormat(fileName);
		ArrayList<Part> parts = new ArrayList<Part>();
		// Entries that are neither jvx sources nor point sets are skipped with a warning, null
		// entries silently.
		for (int i=0; geom!=null && i<geom.length; i++) {
			if (geom[i] instanceof PgJvxSrc)
				parts.add(toPart((PgJvxSrc)geom[i]));
			else if (geom[i] instanceof PgPointSet)
				parts.add(toPart(((PgPointSet)geom[i]).getJvx()));
			else if (geom[i] != null)
				PsDebug.warning("cannot save geometry of class = "+geom[i].getClass().getName());
		}
		if (parts.isEmpty()) {
			PsDebug.warning("missing geometries to save");
			return;
		}
		String text;
		// The writer is chosen by the format found by getFormat, so a gz wrapper does not change
		// it; save then decides on compression by the name.
		if (format.equals("byu"))			text = writeByu(parts);
		else if (format.equals("fe"))		text = writeFe(parts);
		else if (format.equals("jvx"))	text = writeJvx(parts);
		else if (format.equals("mgs"))	text = writeMgs(parts);
		else if (format.equals("mpl"))	text = writeMpl(parts);
		else if (format.equals("obj"))	text = writeObj(parts);
		else if (format.equals("off"))	text = writeOff(parts);
		else if (format.equals("stl"))	text = writeStl(parts);
		else if (format.equals("wrl"))	text = writeWrl(parts);
		else if (format.equals("html"))	text = writeHtml(parts);
		else {
			PsDebug.warning("unknown geometry format = "+format+", file = "+fileName);
			return;
		}
		save(text, fileName);
		// Off has no place for the display option, so it goes beside the file with the same base
		// name.
		if (format.equals("off") && m_displayOption != null)
			saveDisplay(new PvDisplayOption[] {m_displayOption}, PsUtil.getFilePathAndBaseName(fileName)+".jvd");
	}

	/** Read the display options of a display file (jvd), null on failure. */
	public PvDisplayOption[] loadDisplay(String fileName) {
		// Display files are parsed by PvDisplayLoader; this class only passes the name.
		return new PvDisplayLoader().read(fileName);
	}

	/** Write display options into a display file (jvd). */
	public void saveDisplay(PvDisplayOption[] option, String fileName) {
		// save handles the gz case and the applet case for display files as well.
		save(new PvDisplayLoader().write(option), fileName);
	}

	/**
	 * Write a text into a file, gzipped if the name ends with .gz and zipped with .zip.
	 * An applet cannot write files, so there the text is shown in a window to be copied.
	 */
	public static void save(String text, String fileName) {
		if (text == null) {
			PsDebug.warning("missing text to save into file = "+fileName);
			return;
		}
		// Outside an application the text is shown instead of written.
		if (!PsConfig.isApplication()) {
			showText(text, fileName);
			return;
		}
		PrintWriter pw;
		// Only a name ending in .gz is compressed here; every other name goes to PsUtil.writeFile.
		if (fileName.endsWith(".gz")) {
			try {
				pw = new PrintWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileName))));
			} catch (IOException e) {
				PsDebug.warning("could not write file = "+fileName+": "+e.getMessage());
				return;
			}
		} else {
			pw = PsUtil.writeFile(fileName);
			if (pw == null)
				return;
		}
		pw.print(text);
		pw.close();
		// PrintWriter never throws on write errors, so checkError after close is the only sign of
		// a failed write.
		if (pw.checkError())
			PsDebug.warning("error writing file = "+fileName);
	}

	/**
	 * Write an image as gif (with the image writer of the JDK) or as binary ppm, by the extension
	 * of the file name.
	 */
	public void saveImage(Image image, String fileName) {
		String format = getFormat(fileName);
		// gif and ppm are the only image formats written.
		if (image == null || !(format.equals("gif") || format.equals("ppm"))) {
			PsDebug.warning("missing image or unknown image format, file = "+fileName);
			return;
		}
		// -1 for width and height grabs the whole image; true converts the pixels to default RGB
		// ints.
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels() || grabber.getWidth() <= 0) {
				PsDebug.warning("could not grab pixels of image");
				return;
			}
		} catch (InterruptedException e) {
			PsDebug.warning("interrupted while grabbing image");
			return;
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		int[] pix = (int[])grabber.getPixels();
		// try-with-resources closes the stream for both formats and on errors.
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(fileName))) {
			if (format.equals("gif")) {
				BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				// The RGB buffer ignores alpha, so transparency does not reach the gif.
				buf.setRGB(0, 0, w, h, pix, 0, w);
				// ImageIO.write returns false when the runtime has no gif writer.
				if (!ImageIO.write(buf, "gif", out))
					PsDebug.warning("no gif writer available");
			} else {
				// Binary ppm: magic P6, a comment line, width and height, the maximum value 255,
				// then three bytes per pixel.
				out.write(("P6\n# "+PsConfig.getProgram()+"\n"+w+" "+h+"\n255\n").getBytes("ISO-8859-1"));
				byte[] rgb = new byte[3*w*h];
				for (int i=0; i<w*h; i++) {
					// The byte cast keeps the low eight bits, so the shifts by 16, 8 and 0 select
					// red, green and blue of an ARGB pixel.
					rgb[3*i]	= (byte)(pix[i]>>16);
					rgb[3*i+1]	= (byte)(pix[i]>>8);
					rgb[3*i+2]	= (byte)pix[i];
				}
				out.write(rgb);
			}
		} catch (IOException e) {
			PsDebug.warning("could not write image file = "+fileName+": "+e.getMessage());
		}
	}

	/**
	 * Read a number as parameters and files write it: besides Java notation also with exponent
	 * "*^" (Mathematica) or "D" (Fortran), a trailing precision mark "`", or as fraction "a/b".
	 * @return the number, or 0 with a warning if the text is none.
	 */
	public static double parseDouble(String str) {
		try {
			return toDouble(str);
		} catch (RuntimeException e) {
			// E.g. "abc" warns and gives 0.
			PsDebug.warning("wrong format of number = "+str);
			return 0.;
		}
	}

	/**
	 * Fill a list with the sub-folders named in a model list file, replacing its items.
	 * @return false if the file is no model list.
	 * @throws IOException if the file cannot be read.
	 */
	public static boolean readDirs(java.awt.List list, String fileName) throws IOException {
		return fillList(list, fileName, "dir");
	}

	/**
	 * Fill a list with the sub-folders and then the model files named in a model list file,
	 * replacing its items.
	 * @return false if the file is no model list.
	 * @throws IOException if the file cannot be read.
	 */
	public static boolean readAll(java.awt.List list, String fileName) throws IOException {
		// Sub-folders come first, then models, each in file order.
		return fillList(list, fileName, "dir", "model");
	}

	/**
	 * Get the sub-folders named in a model list file.
	 * @return names, empty if there is none or the file is no model list.
	 * @throws IOException if the file cannot be read.
	 */
	public static String[] readDirs(String fileName) throws IOException {
		PsXmlNode root = readList(fileName);
		// A file without the model list root gives an empty array, while an unreadable file
		// throws.
		return root == null ? new String[0] : getNames(root, "dir").toArray(new String[0]);
	}

	//-----------------------------------------------
	//   Private helpers: files, numbers, conversion
	//-----------------------------------------------

	/**
	 * Root of a model list file: a &lt;modelList&gt; element with &lt;dir&gt; children naming
	 * sub-folders and &lt;model&gt; children naming model files.
	 * @return root, or null with a warning if the file is no model list.
	 */
	private static PsXmlNode readList(String fileName) throws IOException {
		PsXmlSrc src = PsXmlLoader.read(fileName);
		if (src == null)
			throw new IOException("could not read model list = "+fileName);
		PsXmlNode root = src.getRootNode();
		// The root type tells a model list from any other xml file.
		if (root == null || !LIST_ROOT.equals(root.getType())) {
			PsDebug.warning("missing <"+LIST_ROOT+"> element in file = "+fileName);
			return null;
		}
		return root;
	}

	/** Replace the items of a list by the names of the given types in a model list file. */
	private static boolean fillList(java.awt.List list, String fileName, String... types) throws IOException {
		PsXmlNode root = readList(fileName);
		if (root == null)
			return false;
		// The list is emptied only after the file proved to be a model list, so a wrong file
		// leaves it as it was.
		list.removeAll();
		for (String type : types)
			for (String name : getNames(root, type))
				list.add(name);
		return true;
	}

	/** Contents of the children of given type. */
	private static ArrayList<String> getNames(PsXmlNode root, String type) {
		ArrayList<String> names = new ArrayList<String>();
		PsXmlNode[] nodes = root.getChildren(type);
		for (int i=0; nodes!=null && i<nodes.length; i++) {
			// Children without text are skipped.
			if (nodes[i].getContent() != null)
				names.add(nodes[i].getContent());
		}
		return names;
	}

	/** Format of a file: its extension without a .gz or .zip wrapper, in lower case. */
	private static String getFormat(String fileName) {
		String ext = PsUtil.getFileExtension(fileName);
		if (ext == null)
			return "";
		// Only one wrapper is stripped, e.g. an extension "obj.gz" becomes "obj".
		if (ext.endsWith(".gz"))
			ext = ext.substring(0, ext.length()-3);
		else if (ext.endsWith(".zip"))
			ext = ext.substring(0, ext.length()-4);
		// Lower case lets "OBJ" and "obj" select the same reader and writer.
		return ext.toLowerCase();
	}

	/** Read the whole text of a reader. */
	private static String readText(BufferedReader in) throws IOException {
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[8192];
		int n;
		// The loop ends when read returns -1 at the end of the stream.
		while ((n = in.read(chars)) > 0)
			buf.append(chars, 0, n);
		return buf.toString();
	}

	/** Show a text in a window since an applet cannot write files. */
	private static void showText(String text, String fileName) {
		final Frame frame = new Frame(fileName);
		// The upper, non-editable area shows a program message above the text to copy.
		TextArea note = new TextArea(PsConfig.getMessage(28002), 6, 70, TextArea.SCROLLBARS_NONE);
		note.setEditable(false);
		frame.add(note, BorderLayout.NORTH);
		frame.add(new TextArea(text, 25, 70), BorderLayout.CENTER);
		// Closing the window disposes the frame.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}
		});
		frame.pack();
		frame.setVisible(true);
	}

	/** Number of a text, see parseDouble. */
	private static double toDouble(String str) {
		String s = str.trim();
		// Everything from a backquote on is dropped, e.g. "1.5`20" gives 1.5.
		int ind = s.indexOf('`');
		if (ind >= 0)
			s = s.substring(0, ind);
		// E.g. "2.5*^-3" and "2.5D-3" both become "2.5E-3" before parsing.
		s = s.replace("*^", "E").replace('D', 'E').replace('d', 'E');
		ind = s.indexOf('/');
		// A slash after the first character splits a fraction, e.g. "3/4" gives 0.75.
		if (ind > 0)
			return Double.parseDouble(s.substring(0, ind))/Double.parseDouble(s.substring(ind+1));
		return Double.parseDouble(s);
	}

	/** Numbers of a text separated by blanks or commas. */
	private static double[] toDoubles(String str) {
		// Commas count as blanks, so "1,2 3" gives three numbers; a null text gives none.
		StringTokenizer tok = new StringTokenizer(str == null ? "" : str, " \t\r\n,");
		double[] d = new double[tok.countTokens()];
		for (int i=0; i<d.length; i++)
			d[i] = toDouble(tok.nextToken());
		return d;
	}

	/** Integers of a text separated by blanks or commas. */
	private static int[] toInts(String str) {
		StringTokenizer tok = new StringTokenizer(str == null ? "" : str, " \t\r\n,");
		// Any token that is not an integer throws NumberFormatException, which callers catch as a
		// read failure.
		int[] d = new int[tok.countTokens()];
		for (int i=0; i<d.length; i++)
			d[i] = Integer.parseInt(tok.nextToken());
		return d;
	}

	/** Number as written into files: integral values without fraction, others exactly. */
	private static String fmt(double x) {
		// Whole values below 1e15 lose the ".0", e.g. 3.0 is written as "3"; others use
		// Double.toString, which keeps full precision.
		if (x == Math.rint(x) && Math.abs(x) < 1.E15)
			return Long.toString((long)x);
		return Double.toString(x);
	}

	/** Numbers separated by the given string. */
	private static String fmt(double[] x, String sep) {
		StringBuilder buf = new StringBuilder();
		for (int i=0; i<x.length; i++)
			buf.append(i > 0 ? sep : "").append(fmt(x[i]));
		return buf.toString();
	}

	/** Color component 0..255 as number 0..1, rounded to four digits. */
	private static double unit(int c) {
		// E.g. 128 gives 128/255 = 0.50196, rounded to 0.502.
		return Math.round(c/255.*10000.)/10000.;
	}

	/** Color component 0..255 as text of a number 0..1. */
	private static String fmtColor(int c) {
		return fmt(unit(c));
	}

	/** Color as "r g b" with numbers 0..1 separated by the given string. */
	private static String fmtColor(Color c, String sep) {
		// Three components 0..1 joined by the separator, e.g. red as "1 0 0".
		return fmtColor(c.getRed())+sep+fmtColor(c.getGreen())+sep+fmtColor(c.getBlue());
	}

	/** Color of three components, read as 0..255 if one exceeds 1, else as 0..1. */
	private static Color toColor(double r, double g, double b) {
		// If any component exceeds 1 all three are taken as 0..255, else as 0..1; e.g. (1, 0.5, 0)
		// gives (255, 128, 0) but (2, 0.5, 0) gives (2, 1, 0).
		double f = (r > 1. || g > 1. || b > 1.) ? 1. : 255.;
		return new Color(clamp(r*f), clamp(g*f), clamp(b*f));
	}

	/** Color component rounded into 0..255. */
	private static int clamp(double c) {
		// Rounds first and then limits, so -3 gives 0 and 300 gives 255.
		return (int)Math.max(0, Math.min(255, Math.round(c)));
	}

	/** Indices as int array. */
	private static int[] toArray(ArrayList<Integer> list) {
		int[] a = new int[list.size()];
		for (int i=0; i<a.length; i++)
			a[i] = list.get(i);
		return a;
	}

	/** Vector of the given size holding the first entries of data. */
	private static PdVector vec(double[] data, int dim) {
		// Copies, padding with zeros or cutting to dim entries.
		return new PdVector(Arrays.copyOf(data, dim));
	}

	/** Entries of a vector. */
	private static double[] data(PdVector v, int dim) {
		// Copies, so the part does not share the vector's array.
		return Arrays.copyOf(v.m_data, dim);
	}

	/** Index vector holding the given indices. */
	private static PiVector ivec(int[] ind) {
		PiVector v = new PiVector(ind.length);
		System.arraycopy(ind, 0, v.m_data, 0, ind.length);
		return v;
	}

	/** Whether a list holds one entry per item of a set of given size. */
	private static boolean has(ArrayList<?> list, int num) {
		// Optional data counts only when there are items and it has exactly one entry each, e.g.
		// three colors for four vertices are ignored.
		return num > 0 && list.size() == num;
	}

	/**
	 * Geometry data of one part of a file in plain arrays: the form every reader produces and
	 * every writer consumes. Optional per-item data is used only if it has one entry per item.
	 */
	private static final class Part {
		String					name;
		/**
		 * check overwrites this with the length of the first vertex.
		 */
		int						dim		= 3;
		/** Vertices with their colors, normals and texture coordinates. */
		final ArrayList<double[]>	v	= new ArrayList<double[]>(),
								vn		= new ArrayList<double[]>(),
								vt		= new ArrayList<double[]>();
		/**
		 * Vertex colors may hold null for vertices without one until check drops the whole list.
		 */
		final ArrayList<Color>	vc		= new ArrayList<Color>();
		/** Faces with their colors and normals. */
		final ArrayList<int[]>	f		= new ArrayList<int[]>();
		final ArrayList<Color>	fc		= new ArrayList<Color>();
		final ArrayList<double[]>	fn	= new ArrayList<double[]>();
		/** Polylines, closed ones ending with their first index, and their colors. */
		final ArrayList<int[]>	l		= new ArrayList<int[]>();
		final ArrayList<Color>	lc		= new ArrayList<Color>();
		/** Visibility of vertices, faces and edges, null if not given. */
		Boolean					showV, showF, showE;

		Part(String name) {
			this.name = name;
		}

		/** Index of a vertex, added if no equal vertex has been added through this method. */
		int vertex(double[] x, HashMap<String,Integer> map) {
			// Arrays.toString gives a value key, so vertices with exactly equal coordinates merge;
			// -0.0 and 0.0 give different keys.
			String key = Arrays.toString(x);
			Integer ind = map.get(key);
			if (ind == null) {
				ind = v.size();
				map.put(key, ind);
				v.add(x);
			}
			return ind;
		}

		/** Set the color of a vertex, keeping colors of other vertices; unset ones are null. */
		void setVertexColor(int ind, Color c) {
			// Pads with nulls up to the vertex count, so colors can be set in any order.
			while (vc.size() < v.size())
				vc.add(null);
			vc.set(ind, c);
		}

		/** Drop incomplete optional data and test indices and dimension. */
		void check() throws IOException {
			// Only the first vertex decides; later vertices of other lengths are padded or cut by
			// vec when converted.
			dim = v.get(0).length;
			if (dim < 2)
				throw new IOException("vertex of dimension "+dim);
			// A single uncolored vertex drops all vertex colors.
			if (vc.contains(null))
				vc.clear();
			int nv = v.size();
			// Indices outside 0 to nv-1 fail the whole read through IOException.
			for (int[] face : f)
				checkIndices(face, nv);
			for (int[] line : l)
				checkIndices(line, nv);
		}

		private static void checkIndices(int[] ind, int nv) throws IOException {
			for (int i=0; i<ind.length; i++)
				if (ind[i] < 0 || ind[i] >= nv)
					throw new IOException("vertex index "+ind[i]+" out of range, vertices = "+nv);
		}

		/** Part holding the vertices of this one used by the given faces, lines and points. */
		Part subset(String subName, int f0, int f1, int l0, int l1, ArrayList<Integer> points) {
			Part p = new Part(subName);
			// The TreeSet sorts the used vertices, so the subset keeps their relative order.
			TreeSet<Integer> used = new TreeSet<Integer>(points);
			for (int i=f0; i<f1; i++)
				for (int k : f.get(i)) used.add(k);
			for (int i=l0; i<l1; i++)
				for (int k : l.get(i)) used.add(k);
			// map is filled only for used vertices; the other entries stay 0 and are never read by
			// remap.
			int[] map = new int[v.size()];
			for (int k : used) {
				map[k] = p.v.size();
				p.v.add(v.get(k));
				// Per-vertex data is copied only when it is complete for the whole source part.
				if (has(vc, v.size()))	p.vc.add(vc.get(k));
				if (has(vn, v.size()))	p.vn.add(vn.get(k));
				if (has(vt, v.size()))	p.vt.add(vt.get(k));
			}
			for (int i=f0; i<f1; i++) {
				p.f.add(remap(f.get(i), map));
				// Face and line data likewise come along only when complete.
				if (has(fc, f.size()))	p.fc.add(fc.get(i));
				if (has(fn, f.size()))	p.fn.add(fn.get(i));
			}
			for (int i=l0; i<l1; i++) {
				p.l.add(remap(l.get(i), map));
				if (has(lc, l.size()))	p.lc.add(lc.get(i));
			}
			return p;
		}

		private static int[] remap(int[] ind, int[] map) {
			int[] res = new int[ind.length];
			for (int i=0; i<ind.length; i++)
				res[i] = map[ind[i]];
			return res;
		}
	}

	/** Geometries of parts: an element set for faces, a polygon per line, else a point set. */
	private PgGeometry[] toGeometries(ArrayList<Part> parts) {
		ArrayList<PgGeometry> list = new ArrayList<PgGeometry>();
		for (int j=0; j<parts.size(); j++) {
			Part p = parts.get(j);
			// Unnamed parts take the file base name, numbered from 1 when there are several, e.g.
			// "cube_2".
			if (p.name == null || p.name.length() == 0)
				p.name = (m_name != null ? m_name : "Geometry")+(parts.size() > 1 ? "_"+(j+1) : "");
			// A part with faces becomes an element set made from its vertices and faces.
			if (!p.f.isEmpty()) {
				PgElementSet set = new PgElementSet(p.dim);
				set.setJvx(toJvx(p));
				list.add(set);
			} else if (!p.l.isEmpty()) {
				for (int i=0; i<p.l.size(); i++) {
					int[] line = p.l.get(i);
					// A line counts as closed with more than two indices ending at its first, e.g.
					// 0 1 2 0 is a closed triangle.
					boolean bClosed = line.length > 2 && line[0] == line[line.length-1];
					// Several lines of one part become polygons named with a suffix, e.g.
					// "curve_1", "curve_2".
					Part q = new Part(p.l.size() > 1 ? p.name+"_"+(i+1) : p.name);
					q.dim = p.dim;
					// The repeated last index of a closed line is left out, since the polygon is
					// marked closed instead.
					for (int k=0; k<line.length-(bClosed ? 1 : 0); k++) {
						q.v.add(p.v.get(line[k]));
						if (has(p.vc, p.v.size()))
							q.vc.add(p.vc.get(line[k]));
					}
					PgPolygon poly = new PgPolygon(p.dim);
					poly.setJvx(toJvx(q));
					poly.setClosed(bClosed);
					// A line color becomes the global edge color of its polygon.
					if (has(p.lc, p.l.size()))
						poly.setGlobalEdgeColor(p.lc.get(i));
					list.add(poly);
				}
			} else {
				// Parts of points alone show their vertices unless the file said otherwise.
				if (p.showV == null)
					p.showV = Boolean.TRUE;
				PgPointSet set = new PgPointSet(p.dim);
				set.setJvx(toJvx(p));
				list.add(set);
			}
		}
		return list.toArray(new PgGeometry[list.size()]);
	}

	/** Jvx geometry holding the vertices and faces of a part. */
	private static PgJvxSrc toJvx(Part p) {
		PgJvxSrc src = new PgJvxSrc(p.dim);
		src.setName(p.name);
		int nv = p.v.size();
		src.setNumVertices(nv);
		for (int i=0; i<nv; i++)
			src.setVertex(i, vec(p.v.get(i), p.dim));
		// Vertex colors are set and switched on only when every vertex has one.
		if (has(p.vc, nv)) {
			src.assureVertexColors();
			for (int i=0; i<nv; i++)
				src.m_vertexColor[i] = p.vc.get(i);
			src.m_bShowVertexColors = true;
		}
		if (has(p.vn, nv)) {
			src.assureVertexNormals();
			for (int i=0; i<nv; i++)
				src.m_vertexNormal[i].copyArray(vec(p.vn.get(i), p.dim));
		}
		if (has(p.vt, nv)) {
			src.assureVertexTextures();
			for (int i=0; i<nv; i++)
				src.m_vertexTexture[i].copyArray(vec(p.vt.get(i), src.m_dimOfTextures));
		}
		int nf = p.f.size();
		// Element arrays are created only when there are faces.
		if (nf > 0) {
			src.setNumElements(nf);
			for (int i=0; i<nf; i++)
				src.setElement(i, ivec(p.f.get(i)));
			if (has(p.fc, nf)) {
				src.assureElementColors();
				for (int i=0; i<nf; i++)
					src.m_elementColor[i] = p.fc.get(i);
				src.m_bShowElementColors = true;
			}
			if (has(p.fn, nf)) {
				src.assureElementNormals();
				for (int i=0; i<nf; i++)
					src.m_elementNormal[i].copyArray(vec(p.fn.get(i), p.dim));
			}
		}
		// Visibility is set only where the file gave it, leaving the source's defaults otherwise.
		if (p.showV != null)	src.m_bShowVertices = p.showV;
		if (p.showF != null)	src.m_bShowElements = p.showF;
		if (p.showE != null)	src.m_bShowEdges = p.showE;
		return src;
	}

	/** Part holding the data of a jvx geometry; chained polygons are joined into polylines. */
	private static Part toPart(PgJvxSrc src) {
		Part p = new Part(src.getName());
		p.dim = src.getDimOfVertices();
		int nv = src.m_numVertices;
		for (int i=0; i<nv; i++) {
			p.v.add(data(src.m_vertex[i], p.dim));
			// Optional arrays are taken only if they cover all vertices.
			if (src.m_vertexColor != null && src.m_vertexColor.length >= nv)
				p.vc.add(src.m_vertexColor[i]);
			if (src.m_vertexNormal != null && src.m_vertexNormal.length >= nv)
				p.vn.add(data(src.m_vertexNormal[i], p.dim));
			if (src.m_vertexTexture != null && src.m_vertexTexture.length >= nv)
				p.vt.add(data(src.m_vertexTexture[i], src.m_vertexTexture[i].getSize()));
		}
		int ne = src.m_numElements;
		for (int i=0; i<ne; i++) {
			// Copies the used entries of each element, so faces of different sizes keep their own
			// length.
			p.f.add(Arrays.copyOf(src.m_element[i].m_data, src.m_element[i].getSize()));
			if (src.m_elementColor != null && src.m_elementColor.length >= ne)
				p.fc.add(src.m_elementColor[i]);
			if (src.m_elementNormal != null && src.m_elementNormal.length >= ne)
				p.fn.add(data(src.m_elementNormal[i], p.dim));
		}
		int np = src.m_numPolygons;
		boolean bColors = src.m_polygonColor != null && src.m_polygonColor.length >= np;
		for (int i=0; i<np; i++) {
			int[] poly = Arrays.copyOf(src.m_polygon[i].m_data, src.m_polygon[i].getSize());
			Color c = bColors ? src.m_polygonColor[i] : null;
			int last = p.l.size()-1;
			int[] prev = last >= 0 ? p.l.get(last) : null;
			// A polygon continues the previous polyline when it starts at its last index, that
			// polyline does not already start there, and colors agree; e.g. 0 1 and 1 2 join to 0
			// 1 2.
			if (prev != null && poly.length > 1 && prev[prev.length-1] == poly[0] && prev[0] != poly[0]
				&& (!bColors || c.equals(p.lc.get(last)))) {
				// The joined array takes the new indices after the shared one.
				int[] join = Arrays.copyOf(prev, prev.length+poly.length-1);
				System.arraycopy(poly, 1, join, prev.length, poly.length-1);
				p.l.set(last, join);
			} else {
				p.l.add(poly);
				if (bColors)
					p.lc.add(c);
			}
		}
		// Visibility always comes from the source, so written jvx always carries it.
		p.showV = src.m_bShowVertices;
		p.showF = src.m_bShowElements;
		p.showE = src.m_bShowEdges;
		return p;
	}

	/**
	 * Make blendable geometries the keys of one keyframe driven by a new animation.
	 * @return the dynamic geometry alone, or the given geometries if they cannot be blended.
	 */
	private PgGeometry[] animate(PgGeometry[] geom) {
		for (int i=0; i<geom.length; i++) {
			// Only point sets of one class with equal vertex counts are blended; otherwise the
			// geometries are returned unchanged.
			if (!(geom[i] instanceof PgPointSet) || geom[i].getClass() != geom[0].getClass()
				|| ((PgPointSet)geom[i]).getNumVertices() != ((PgPointSet)geom[0]).getNumVertices())
				return geom;
		}
		PsKeyframe frame = new PsKeyframe();
		frame.setName(geom[0].getName());
		for (int i=0; i<geom.length; i++)
			frame.addKey(geom[i], i);
		// The returned dynamic geometry is a clone of the first key's geometry, set as the
		// keyframe's dynamic geometry.
		PgGeometry dynamic = (PgGeometry)geom[0].clone();
		frame.setDynamic(dynamic);
		frame.setTime(0.);
		// The animation reaches the keyframe as its time listener; only the dynamic geometry is
		// returned to the caller.
		PsAnimation anim = new PsAnimation();
		anim.setName(geom[0].getName());
		anim.enableKeys(true);
		anim.addTimeListener(frame);
		return new PgGeometry[] {dynamic};
	}

	//-----------------------------------------------
	//   Format jvx
	//-----------------------------------------------

	/** Read the xml geometry format and the display option it may carry. */
	private ArrayList<Part> readJvx(BufferedReader in) throws IOException {
		PsXmlSrc xml = PsXmlLoader.read(in);
		PsXmlNode root = xml == null ? null : xml.getRootNode();
		// Other xml files are rejected by the root type.
		if (root == null || !JVX_ROOT.equals(root.getType()))
			throw new IOException("missing <"+JVX_ROOT+"> element");
		ArrayList<Part> parts = new ArrayList<Part>();
		// Each geometry element below geometries becomes one part, in file order.
		PsXmlNode[] geoms = PsXmlSrc.getRsrcNodes(root, "geometries/geometry");
		for (int i=0; geoms!=null && i<geoms.length; i++) {
			// A missing name attribute leaves the name to toGeometries.
			Part p = new Part(geoms[i].getAttribute("name"));
			PsXmlNode node = geoms[i].getChild("pointSet");
			if (node != null) {
				// Visibility and data are read from pointSet, faceSet and lineSet where each
				// exists.
				p.showV = isShown(node, "point");
				readVectors(node, "points", p.v);
				readVectors(node, "normals", p.vn);
				readVectors(node, "textures", p.vt);
				readColors(node, p.vc);
			}
			node = geoms[i].getChild("faceSet");
			if (node != null) {
				p.showF = isShown(node, "face");
				p.showE = isShown(node, "edge");
				readIndices(node, "faces", p.f);
				readVectors(node, "normals", p.fn);
				readColors(node, p.fc);
			}
			node = geoms[i].getChild("lineSet");
			if (node != null) {
				readIndices(node, "lines", p.l);
				readColors(node, p.lc);
			}
			parts.add(p);
		}
		// The display option lives in a jv-disp element of the root, wrapped in its own source so
		// the display loader can parse it.
		PsXmlNode disp = root.getChild("jv-disp");
		if (disp != null) {
			PsXmlSrc dispSrc = new PsXmlSrc();
			dispSrc.setRootNode(disp);
			PvDisplayOption[] option = new PvDisplayLoader().parseRsrcTree(dispSrc);
			// Only the first option found is kept.
			if (option != null && option.length > 0)
				m_displayOption = option[0];
		}
		return parts;
	}

	private static Boolean isShown(PsXmlNode node, String attr) {
		String value = node.getAttribute(attr);
		// Only "show", in any case, means shown; any other value hides and a missing attribute
		// gives null.
		return value == null ? null : Boolean.valueOf(value.equalsIgnoreCase("show"));
	}

	private static void readVectors(PsXmlNode node, String type, ArrayList<double[]> list) {
		// Items are named by the first letter of their group, e.g. points/p and faces/f.
		PsXmlNode[] items = PsXmlSrc.getRsrcNodes(node, type+"/"+type.charAt(0));
		for (int i=0; items!=null && i<items.length; i++)
			list.add(toDoubles(items[i].getContent()));
	}

	private static void readIndices(PsXmlNode node, String type, ArrayList<int[]> list) {
		PsXmlNode[] items = PsXmlSrc.getRsrcNodes(node, type+"/"+type.charAt(0));
		for (int i=0; items!=null && i<items.length; i++)
			list.add(toInts(items[i].getContent()));
	}

	private static void readColors(PsXmlNode node, ArrayList<Color> list) {
		PsXmlNode[] items = PsXmlSrc.getRsrcNodes(node, "colors/c");
		for (int i=0; items!=null && i<items.length; i++) {
			int[] c = toInts(items[i].getContent());
			// Colors are stored as 0..255 and clamped; fewer than three numbers throw and fail the
			// read.
			list.add(new Color(clamp(c[0]), clamp(c[1]), clamp(c[2])));
		}
	}

	/** Xml geometry text, with the display option if one is set. */
	private String writeJvx(ArrayList<Part> parts) {
		PsXmlNode root = new PsXmlNode(JVX_ROOT);
		// The title is the name of the first part.
		root.addChild("title", parts.get(0).name);
		PsXmlNode geoms = root.addChild("geometries");
		for (Part p : parts) {
			PsXmlNode geom = geoms.addChild("geometry");
			geom.addAttribute("name", p.name);
			PsXmlNode node = geom.addChild("pointSet");
			node.addAttribute("dim", String.valueOf(p.dim));
			addShown(node, "point", p.showV);
			// Every geometry gets a pointSet with its vertices; faceSet and lineSet only when
			// present.
			addVectors(node, "points", p.v, p.v.size());
			addVectors(node, "normals", p.vn, p.v.size());
			addVectors(node, "textures", p.vt, p.v.size());
			addColors(node, p.vc, p.v.size());
			if (!p.f.isEmpty()) {
				node = geom.addChild("faceSet");
				addShown(node, "face", p.showF);
				addShown(node, "edge", p.showE);
				addIndices(node, "faces", p.f);
				addVectors(node, "normals", p.fn, p.f.size());
				addColors(node, p.fc, p.f.size());
			}
			if (!p.l.isEmpty()) {
				node = geom.addChild("lineSet");
				addIndices(node, "lines", p.l);
				addColors(node, p.lc, p.l.size());
			}
		}
		// The option set by setDisplayOption is added to the same text.
		if (m_displayOption != null) {
			PsXmlSrc disp = new PvDisplayLoader().fillRsrcTree(null, new PvDisplayOption[] {m_displayOption});
			if (disp != null)
				root.addChild(disp.getRootNode());
		}
		PsXmlSrc xml = new PsXmlSrc();
		xml.setRootNode(root);
		// Writing is done by PsXmlSrc from the built node tree.
		return PsXmlSrc.write(xml);
	}

	private static void addShown(PsXmlNode node, String attr, Boolean show) {
		if (show != null)
			node.addAttribute(attr, show.booleanValue() ? "show" : "hide");
	}

	private static void addVectors(PsXmlNode node, String type, ArrayList<double[]> list, int num) {
		// Incomplete optional data is left out entirely.
		if (!has(list, num))
			return;
		PsXmlNode group = node.addChild(type);
		for (double[] x : list)
			group.addChild(type.substring(0, 1), fmt(x, " "));
	}

	private static void addIndices(PsXmlNode node, String type, ArrayList<int[]> list) {
		// Index lists are always written since they are the faces or lines themselves.
		PsXmlNode group = node.addChild(type);
		for (int[] ind : list) {
			StringBuilder buf = new StringBuilder();
			for (int i=0; i<ind.length; i++)
				buf.append(i > 0 ? " " : "").append(ind[i]);
			group.addChild(type.substring(0, 1), buf.toString());
		}
	}

	private static void addColors(PsXmlNode node, ArrayList<Color> list, int num) {
		if (!has(list, num))
			return;
		PsXmlNode group = node.addChild("colors");
		group.addAttribute("type", "rgb");
		for (Color c : list)
			group.addChild("c", c.getRed()+" "+c.getGreen()+" "+c.getBlue());
	}

	//-----------------------------------------------
	//   Format html
	//-----------------------------------------------

	/**
	 * Page whose applet tag runs the applet of the program on the geometry, handed over as jvx
	 * text in the parameter the main class reads, which is named like that class in lower case.
	 */
	private String writeHtml(ArrayList<Part> parts) {
		Applet applet = PsConfig.getApplet();
		// The running applet's class names the code; outside an applet the program name in lower
		// case is used.
		String main = applet != null ? applet.getClass().getName() : PsConfig.getProgram().toLowerCase();
		Dimension size = m_displayOption != null ? m_displayOption.getWindowSize() : null;
		if (size == null)
			size = new Dimension(400, 400);
		String codeBase = PsConfig.getCodeBase();
		if (codeBase != null && codeBase.indexOf(':') < 2)
			codeBase = new File(codeBase).toURI().toString();
		StringBuilder buf = new StringBuilder();
		buf.append("<html>\n<head>\n<title>").append(escape(parts.get(0).name)).append("</title>\n</head>\n<body>\n");
		buf.append("<applet code=\"").append(main).append(".class\"");
		if (codeBase != null)
			buf.append(" codebase=\"").append(escape(codeBase)).append('"');
		buf.append(" width=\"").append(size.width).append("\" height=\"").append(size.height).append("\">\n");
		buf.append("<param name=\"").append(main.toLowerCase()).append("\" value=\"");
		// The jvx text is escaped so its quotes and markup fit inside the attribute value.
		buf.append(escape(writeJvx(parts))).append("\">\n</applet>\n</body>\n</html>\n");
		return buf.toString();
	}

	/** Text with html markup characters escaped. */
	private static String escape(String text) {
		// Ampersands are replaced first so the later entities are not escaped again.
		return text == null ? "" : text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	//-----------------------------------------------
	//   Format obj
	//-----------------------------------------------

	/** Group of faces, lines and points of an obj file, indexing the vertices of the file. */
	private static final class ObjGroup {
		/**
		 * Groups index the vertex list shared by the whole file; subset later extracts each one.
		 */
		String						name;
		final ArrayList<int[]>	f	= new ArrayList<int[]>(),
								l	= new ArrayList<int[]>();
		final ArrayList<Integer>	p	= new ArrayList<Integer>();
		ObjGroup(String name) {
			this.name = name;
		}
	}

	/**
	 * Read the Wavefront obj format: v (optionally followed by r g b), vn, vt, f, l, p, and o or g
	 * starting a new geometry. Normals and textures of face corners become those of their vertices.
	 */
	private ArrayList<Part> readObj(String text) throws IOException {
		// All vertices of the file go into one part; groups refer to them by index.
		Part all = new Part(null);
		ArrayList<double[]> normals = new ArrayList<double[]>(), textures = new ArrayList<double[]>();
		ArrayList<ObjGroup> groups = new ArrayList<ObjGroup>();
		ObjGroup group = new ObjGroup(null);
		groups.add(group);
		// Per-vertex indices into normals and textures, stored plus one so 0 means unset, grown as
		// vertices appear.
		int[] vn = null, vt = null;
		// Splits at any of the three line-end styles.
		for (String line : text.split("\r?\n|\r")) {
			// Text from # on is a comment.
			int ind = line.indexOf('#');
			StringTokenizer tok = new StringTokenizer(ind >= 0 ? line.substring(0, ind) : line);
			if (!tok.hasMoreTokens())
				continue;
			String key = tok.nextToken();
			String[] arg = new String[tok.countTokens()];
			for (int i=0; i<arg.length; i++)
				arg[i] = tok.nextToken();
			if (key.equals("v")) {
				// Six or more numbers mean coordinates followed by r g b, e.g. "v 1 2 3 1 0 0" is
				// a red vertex at (1, 2, 3).
				int dim = arg.length >= 6 ? arg.length-3 : arg.length;
				double[] x = new double[arg.length];
				for (int i=0; i<arg.length; i++)
					x[i] = toDouble(arg[i]);
				// Coordinates past three are dropped, e.g. a fourth homogeneous one.
				all.v.add(Arrays.copyOf(x, Math.min(dim, 3)));
				if (arg.length >= 6)
					all.setVertexColor(all.v.size()-1, toColor(x[arg.length-3], x[arg.length-2], x[arg.length-1]));
			} else if (key.equals("vn")) {
				normals.add(toDoubles(String.join(" ", arg)));
			} else if (key.equals("vt")) {
				textures.add(toDoubles(String.join(" ", arg)));
			} else if (key.equals("f") || key.equals("l") || key.equals("p")) {
				// The corner maps are sized to the vertices seen so far and grown at later items.
				if (vn == null) {
					vn = new int[all.v.size()];
					vt = new int[all.v.size()];
				} else if (vn.length < all.v.size()) {
					vn = Arrays.copyOf(vn, all.v.size());
					vt = Arrays.copyOf(vt, all.v.size());
				}
				int[] item = new int[arg.length];
				for (int i=0; i<arg.length; i++) {
					String[] ref = arg[i].split("/");
					// The part before the first slash is the vertex, e.g. "5/2/7" means vertex 5,
					// texture 2 and normal 7.
					item[i] = objIndex(ref[0], all.v.size());
					// A vertex used with different textures or normals keeps the last one given.
					if (ref.length > 1 && ref[1].length() > 0 && item[i] < vt.length)
						vt[item[i]] = objIndex(ref[1], textures.size())+1;
					if (ref.length > 2 && ref[2].length() > 0 && item[i] < vn.length)
						vn[item[i]] = objIndex(ref[2], normals.size())+1;
				}
				if (key.equals("f"))
					group.f.add(item);
				else if (key.equals("l"))
					group.l.add(item);
				else
					for (int k : item) group.p.add(k);
			} else if (key.equals("o") || key.equals("g")) {
				// A group name of several words is joined with blanks.
				String name = arg.length > 0 ? String.join(" ", arg) : null;
				// A name before any item renames the current group instead of starting an empty
				// one.
				if (group.f.isEmpty() && group.l.isEmpty() && group.p.isEmpty())
					group.name = name;
				else {
					group = new ObjGroup(name);
					groups.add(group);
				}
			}
		}
		// Normals and textures are taken only if every vertex has one.
		int nv = all.v.size();
		// isSet needs an entry for every vertex, so one vertex without a normal drops all normals.
		for (int k=0; isSet(vn, nv) && k<nv; k++)
			all.vn.add(normals.get(vn[k]-1));
		for (int k=0; isSet(vt, nv) && k<nv; k++)
			all.vt.add(textures.get(vt[k]-1));
		ArrayList<Part> parts = new ArrayList<Part>();
		// Without a second group the single part keeps every vertex of the file, named by a
		// leading o or g if any.
		if (groups.size() == 1) {
			all.name = group.name;
			all.f.addAll(group.f);
			all.l.addAll(group.l);
			parts.add(all);
			return parts;
		}
		for (ObjGroup g : groups) {
			// Each group's faces and lines are appended to the shared part, then subset takes the
			// range just added with the vertices it and the group's points use.
			int nf = all.f.size(), nl = all.l.size();
			all.f.addAll(g.f);
			all.l.addAll(g.l);
			parts.add(all.subset(g.name, nf, all.f.size(), nl, all.l.size(), g.p));
		}
		return parts;
	}

	/** Whether the first num entries exist and are positive. */
	private static boolean isSet(int[] ind, int num) {
		if (ind == null || ind.length < num)
			return false;
		for (int i=0; i<num; i++)
			if (ind[i] <= 0)
				return false;
		return true;
	}

	/** Index 0.. of a 1-based or negative (relative) obj reference. */
	private static int objIndex(String ref, int num) {
		int ind = Integer.parseInt(ref);
		// E.g. "3" gives 2, and "-1" with 10 vertices read gives 9, the latest vertex.
		return ind < 0 ? num+ind : ind-1;
	}

	/** Obj text, one object per geometry, with vertex colors after the coordinates. */
	private static String writeObj(ArrayList<Part> parts) {
		StringBuilder buf = new StringBuilder("# "+PsConfig.getProgram()+" obj file\n");
		// Obj indices are global and 1-based, so the offsets advance by each part's counts.
		int offset = 1, offsetT = 1, offsetN = 1;
		for (Part p : parts) {
			int nv = p.v.size();
			// Each part starts its own object.
			buf.append("o ").append(p.name).append('\n');
			for (int i=0; i<nv; i++) {
				buf.append("v ").append(fmt(p.v.get(i), " "));
				if (has(p.vc, nv))
					buf.append(' ').append(fmtColor(p.vc.get(i), " "));
				buf.append('\n');
			}
			for (int i=0; has(p.vt, nv) && i<nv; i++)
				buf.append("vt ").append(fmt(p.vt.get(i), " ")).append('\n');
			for (int i=0; has(p.vn, nv) && i<nv; i++)
				buf.append("vn ").append(fmt(p.vn.get(i), " ")).append('\n');
			for (int[] face : p.f) {
				buf.append('f');
				for (int k : face) {
					buf.append(' ').append(k+offset);
					// With normals but no textures the texture slot stays empty, giving "k//n".
					if (has(p.vt, nv) || has(p.vn, nv))
						buf.append('/').append(has(p.vt, nv) ? String.valueOf(k+offsetT) : "");
					if (has(p.vn, nv))
						buf.append('/').append(k+offsetN);
				}
				buf.append('\n');
			}
			for (int[] line : p.l) {
				buf.append('l');
				for (int k : line)
					buf.append(' ').append(k+offset);
				buf.append('\n');
			}
			// A part of points alone lists all its vertices on one p line.
			if (p.f.isEmpty() && p.l.isEmpty()) {
				buf.append('p');
				for (int i=0; i<nv; i++)
					buf.append(' ').append(i+offset);
				buf.append('\n');
			}
			offset += nv;
			offsetT += has(p.vt, nv) ? nv : 0;
			offsetN += has(p.vn, nv) ? nv : 0;
		}
		return buf.toString();
	}

	//-----------------------------------------------
	//   Format off
	//-----------------------------------------------

	/**
	 * Read the Object File Format: header [ST][C][N]OFF, counts of vertices, faces and edges,
	 * vertices with normals, colors and texture coordinates as the header says, faces
	 * as count and indices optionally followed by a color.
	 */
	private static ArrayList<Part> readOff(String text) throws IOException {
		ArrayList<String[]> lines = new ArrayList<String[]>();
		for (String line : text.split("\r?\n|\r")) {
			int ind = line.indexOf('#');
			String s = (ind >= 0 ? line.substring(0, ind) : line).trim();
			if (s.length() > 0)
				lines.add(s.split("\\s+"));
		}
		if (lines.isEmpty())
			throw new IOException("empty off file");
		// row and col locate the counts after an optional header.
		int row = 0, col = 0;
		String header = lines.get(0)[0];
		boolean bTexture = false, bColor = false, bNormal = false;
		// Without the OFF keyword the first line holds the counts.
		if (header.endsWith("OFF")) {
			String prefix = header.substring(0, header.length()-3);
			bTexture = prefix.contains("ST");
			bColor = prefix.contains("C");
			bNormal = prefix.contains("N");
			// Anything besides ST, C and N before OFF, e.g. "4OFF", is rejected.
			if (prefix.replace("ST", "").replace("C", "").replace("N", "").length() > 0)
				throw new IOException("unsupported off header = "+header);
			col = 1;
			// The counts may share the header line or follow on the next.
			if (col == lines.get(0).length) {
				row = 1;
				col = 0;
			}
		}
		String[] counts = lines.get(row);
		int nv = Integer.parseInt(counts[col]), nf = Integer.parseInt(counts[col+1]);
		// Each vertex and face needs one non-empty line, so fewer lines mean a cut-off file.
		if (row+1+nv+nf > lines.size())
			throw new IOException("off file holds less than "+nv+" vertices and "+nf+" faces");
		Part p = new Part(null);
		for (int i=0; i<nv; i++) {
			String[] s = lines.get(row+1+i);
			// n is where the color starts: after the coordinates and, if present, the normal.
			int n = 3;
			p.v.add(new double[] {toDouble(s[0]), toDouble(s[1]), toDouble(s[2])});
			if (bNormal) {
				p.vn.add(new double[] {toDouble(s[3]), toDouble(s[4]), toDouble(s[5])});
				n = 6;
			}
			if (bColor)
				p.vc.add(toColor(toDouble(s[n]), toDouble(s[n+1]), toDouble(s[n+2])));
			if (bTexture) {
				// Texture coordinates are the last two numbers of the line.
				int k = s.length-2;
				p.vt.add(new double[] {toDouble(s[k]), toDouble(s[k+1])});
			}
		}
		for (int i=0; i<nf; i++) {
			String[] s = lines.get(row+1+nv+i);
			// The first number is the corner count, followed by that many 0-based indices.
			int n = Integer.parseInt(s[0]);
			int[] face = new int[n];
			for (int k=0; k<n; k++)
				face[k] = Integer.parseInt(s[k+1]);
			p.f.add(face);
			// Three more numbers after the indices form a color; an alpha after them is ignored.
			if (s.length >= n+4)
				p.fc.add(toColor(toDouble(s[n+1]), toDouble(s[n+2]), toDouble(s[n+3])));
		}
		ArrayList<Part> parts = new ArrayList<Part>();
		parts.add(p);
		return parts;
	}

	/** Geometries with faces, or all if none has faces. */
	private static ArrayList<Part> faced(ArrayList<Part> parts) {
		ArrayList<Part> res = new ArrayList<Part>();
		for (Part p : parts)
			if (!p.f.isEmpty())
				res.add(p);
		// If no part has faces, all are kept so that their points are written.
		return res.isEmpty() ? parts : res;
	}

	/**
	 * Off text of the geometries with faces joined into one, or of points alone if none has
	 * faces; face colors follow the indices.
	 */
	private static String writeOff(ArrayList<Part> parts) {
		Part p = join(faced(parts));
		int nv = p.v.size();
		boolean bColor = has(p.vc, nv), bNormal = has(p.vn, nv);
		int ne = 0;
		for (int[] face : p.f)
			ne += face.length;
		StringBuilder buf = new StringBuilder();
		// Header letters match the data written, e.g. "CNOFF" with both colors and normals.
		buf.append(bColor ? "C" : "").append(bNormal ? "N" : "").append("OFF\n");
		buf.append("# ").append(p.name).append('\n');
		// The edge count is half the corner count, which holds for closed surfaces where each edge
		// borders two faces.
		buf.append(nv).append(' ').append(p.f.size()).append(' ').append(ne/2).append('\n');
		for (int i=0; i<nv; i++) {
			buf.append(fmt(p.v.get(i), " "));
			if (bNormal)
				buf.append(' ').append(fmt(p.vn.get(i), " "));
			if (bColor)
				buf.append(' ').append(fmtColor(p.vc.get(i), " ")).append(" 1");
			buf.append('\n');
		}
		for (int i=0; i<p.f.size(); i++) {
			int[] face = p.f.get(i);
			buf.append(face.length);
			// Indices stay 0-based as off expects.
			for (int k : face)
				buf.append(' ').append(k);
			if (has(p.fc, p.f.size()))
				buf.append(' ').append(fmtColor(p.fc.get(i), " "));
			buf.append('\n');
		}
		return buf.toString();
	}

	/** One part holding the vertices, faces and lines of all, in 3d. */
	private static Part join(ArrayList<Part> parts) {
		// The joined part takes the first part's name.
		Part all = new Part(parts.get(0).name);
		// Optional data is joined only if every part has it; a part without faces does not block
		// face colors.
		boolean bVc = true, bVn = true, bFc = true;
		for (Part p : parts) {
			bVc &= has(p.vc, p.v.size());
			bVn &= has(p.vn, p.v.size());
			bFc &= p.f.isEmpty() || has(p.fc, p.f.size());
		}
		for (Part p : parts) {
			int offset = all.v.size();
			for (int i=0; i<p.v.size(); i++) {
				// All vertices are padded or cut to three coordinates.
				all.v.add(Arrays.copyOf(p.v.get(i), 3));
				if (bVc)	all.vc.add(p.vc.get(i));
				if (bVn)	all.vn.add(Arrays.copyOf(p.vn.get(i), 3));
			}
			for (int i=0; i<p.f.size(); i++) {
				// Indices of later parts shift by the vertices of the parts before them.
				all.f.add(shift(p.f.get(i), offset));
				if (bFc)	all.fc.add(p.fc.get(i));
			}
			for (int[] line : p.l)
				all.l.add(shift(line, offset));
		}
		return all;
	}

	private static int[] shift(int[] ind, int offset) {
		int[] res = new int[ind.length];
		for (int i=0; i<ind.length; i++)
			res[i] = ind[i]+offset;
		return res;
	}

	//-----------------------------------------------
	//   Format byu
	//-----------------------------------------------

	/**
	 * Read the Movie.BYU format: counts of parts, vertices, polygons and connectivity entries,
	 * the polygon range of each part, the coordinates, and the 1-based connectivity with the last
	 * index of each polygon negated. Each part becomes a geometry.
	 */
	private static ArrayList<Part> readByu(String text) throws IOException {
		// Numbers of the fixed-width format may touch, as in "1.0E+00-2.0E+00".
		Matcher tok = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([EeDd][-+]?\\d+)?").matcher(text);
		// The header gives the numbers of parts, vertices and polygons.
		int np = Integer.parseInt(next(tok)), nv = Integer.parseInt(next(tok));
		int nf = Integer.parseInt(next(tok));
		// The connectivity count is read only to move past it.
		next(tok);
		// Two entries per part: first and last polygon, 1-based and inclusive.
		int[] range = new int[2*np];
		for (int i=0; i<2*np; i++)
			range[i] = Integer.parseInt(next(tok));
		Part all = new Part(null);
		for (int i=0; i<nv; i++)
			all.v.add(new double[] {toDouble(next(tok)), toDouble(next(tok)), toDouble(next(tok))});
		ArrayList<Integer> face = new ArrayList<Integer>();
		// Reads until nf polygons are complete; a negative index ends a polygon, e.g. 1 2 -3 is
		// the triangle 0 1 2.
		while (all.f.size() < nf) {
			int ind = Integer.parseInt(next(tok));
			face.add(Math.abs(ind)-1);
			if (ind < 0) {
				all.f.add(toArray(face));
				face.clear();
			}
		}
		ArrayList<Part> parts = new ArrayList<Part>();
		// One part keeps all vertices; with several, each takes its polygon range, turned into a
		// 0-based half-open range, with only the vertices it uses.
		if (np <= 1)
			parts.add(all);
		else
			for (int i=0; i<np; i++)
				parts.add(all.subset(null, range[2*i]-1, range[2*i+1], 0, 0, new ArrayList<Integer>()));
		return parts;
	}

	/** Next number found by a matcher. */
	private static String next(Matcher tok) throws IOException {
		// find skips everything that is not a number, so layout between numbers needs no parsing.
		if (!tok.find())
			throw new IOException("byu file ends early");
		return tok.group();
	}

	/** Byu text with one part per geometry with faces, or of points alone if none has faces. */
	private static String writeByu(ArrayList<Part> parts) {
		parts = faced(parts);
		Part all = join(parts);
		int nc = 0;
		for (int[] face : all.f)
			nc += face.length;
		StringBuilder buf = new StringBuilder();
		// Fixed fields of eight characters; Locale.ROOT keeps the digits plain ASCII.
		buf.append(String.format(Locale.ROOT, "%8d%8d%8d%8d\n", parts.size(), all.v.size(), all.f.size(), nc));
		int f0 = 1;
		for (Part p : parts) {
			// 1-based inclusive polygon range per part, e.g. parts with 4 and 2 faces give 1 4 and
			// 5 6.
			buf.append(String.format(Locale.ROOT, "%8d%8d\n", f0, f0+p.f.size()-1));
			f0 += p.f.size();
		}
		for (double[] x : all.v)
			buf.append(fmt(x, " ")).append('\n');
		for (int[] face : all.f) {
			for (int k=0; k<face.length; k++)
				buf.append(k > 0 ? " " : "").append(k == face.length-1 ? -face[k]-1 : face[k]+1);
			buf.append('\n');
		}
		return buf.toString();
	}

	//-----------------------------------------------
	//   Format stl
	//-----------------------------------------------

	/**
	 * Read the ASCII stl format: each solid becomes a geometry, each facet a triangle; equal
	 * vertices of facets are merged.
	 */
	private static ArrayList<Part> readStl(String text) throws IOException {
		ArrayList<Part> parts = new ArrayList<Part>();
		Part p = null;
		HashMap<String,Integer> map = null;
		ArrayList<Integer> facet = new ArrayList<Integer>();
		double[] normal = null;
		for (String line : text.split("\r?\n|\r")) {
			StringTokenizer tok = new StringTokenizer(line);
			if (!tok.hasMoreTokens())
				continue;
			// Keywords are matched without regard to case.
			String key = tok.nextToken().toLowerCase();
			if (key.equals("solid")) {
				// The name is the rest of the line after the five letters of the keyword.
				p = new Part(tok.hasMoreTokens() ? line.trim().substring(5).trim() : null);
				map = new HashMap<String,Integer>();
				parts.add(p);
			} else if (p == null) {
				// Text before any solid line, as in binary files, fails the read.
				throw new IOException("missing keyword solid, binary stl is not read");
			} else if (key.equals("facet")) {
				// Skips the word normal.
				tok.nextToken();
				normal = new double[] {toDouble(tok.nextToken()), toDouble(tok.nextToken()), toDouble(tok.nextToken())};
				facet.clear();
			} else if (key.equals("vertex")) {
				// Equal vertices within one solid merge through its own map.
				facet.add(p.vertex(new double[] {toDouble(tok.nextToken()), toDouble(tok.nextToken()), toDouble(tok.nextToken())}, map));
			} else if (key.equals("endfacet")) {
				// A facet needs three vertices; more are kept as one polygon.
				if (facet.size() < 3)
					throw new IOException("facet with "+facet.size()+" vertices");
				p.f.add(toArray(facet));
				// The facet's normal becomes the face normal.
				p.fn.add(normal);
			}
		}
		if (parts.isEmpty())
			throw new IOException("missing keyword solid, binary stl is not read");
		return parts;
	}

	/** Stl text with one solid per geometry with faces; faces are split into triangle fans. */
	private static String writeStl(ArrayList<Part> parts) {
		StringBuilder buf = new StringBuilder();
		for (Part p : faced(parts)) {
			// Line breaks in the name would break the solid line, so they become blanks.
			String name = p.name == null ? "" : p.name.replace('\n', ' ');
			buf.append("solid ").append(name).append('\n');
			for (int[] face : p.f) {
				// Fan from the first corner, e.g. face 0 1 2 3 gives triangles 0 1 2 and 0 2 3.
				for (int k=1; k+1<face.length; k++) {
					double[] a = p.v.get(face[0]), b = p.v.get(face[k]), c = p.v.get(face[k+1]);
					double[] n = new double[3];
					// Normals are computed only for 3d vertices; other dimensions, and degenerate
					// triangles, keep the zero normal.
					if (a.length == 3) {
						n[0] = (b[1]-a[1])*(c[2]-a[2])-(b[2]-a[2])*(c[1]-a[1]);
						n[1] = (b[2]-a[2])*(c[0]-a[0])-(b[0]-a[0])*(c[2]-a[2]);
						n[2] = (b[0]-a[0])*(c[1]-a[1])-(b[1]-a[1])*(c[0]-a[0]);
						double len = Math.sqrt(n[0]*n[0]+n[1]*n[1]+n[2]*n[2]);
						for (int i=0; len>0. && i<3; i++)
							n[i] /= len;
					}
					buf.append("  facet normal ").append(fmt(n, " ")).append("\n    outer loop\n");
					for (double[] x : new double[][] {a, b, c})
						buf.append("      vertex ").append(fmt(Arrays.copyOf(x, 3), " ")).append('\n');
					buf.append("    endloop\n  endfacet\n");
				}
			}
			buf.append("endsolid ").append(name).append('\n');
		}
		return buf.toString();
	}

	//-----------------------------------------------
	//   Format fe
	//-----------------------------------------------

	/**
	 * Surface Evolver datafile: numbered vertices, edges of faces and lines, and faces as
	 * lists of oriented edges, negative if an edge is used against its direction.
	 */
	private static String writeFe(ArrayList<Part> parts) {
		Part p = join(parts);
		StringBuilder buf = new StringBuilder("// ").append(p.name).append("\n\nvertices\n");
		for (int i=0; i<p.v.size(); i++)
			buf.append(i+1).append("  ").append(fmt(p.v.get(i), " ")).append('\n');
		// Edges are keyed "a b"; meeting the same pair as "b a" reuses the edge with negative
		// sign.
		HashMap<String,Integer> edges = new HashMap<String,Integer>();
		StringBuilder edgeBuf = new StringBuilder("\nedges\n"), faceBuf = new StringBuilder("\nfaces\n");
		// Faces come first in the chain list, so an index below the face count marks a face.
		ArrayList<int[]> chains = new ArrayList<int[]>(p.f);
		chains.addAll(p.l);
		for (int j=0; j<chains.size(); j++) {
			int[] ind = chains.get(j);
			boolean bFace = j < p.f.size();
			if (bFace)
				faceBuf.append(j+1).append(' ');
			// Faces also get the closing edge from last to first; lines connect only neighbors.
			for (int k=0; k<(bFace ? ind.length : ind.length-1); k++) {
				int a = ind[k], b = ind[(k+1)%ind.length];
				// E.g. face 0 1 2 creates edges 1 (0,1), 2 (1,2) and 3 (2,0); a later face 0 2 3
				// then starts with edge 3 reversed, written -3.
				Integer e = edges.get(b+" "+a);
				int sign = -1;
				if (e == null) {
					sign = 1;
					e = edges.get(a+" "+b);
					if (e == null) {
						// Edge numbers start at 1 in order of first use; written vertex numbers
						// are 1-based.
						e = edges.size()+1;
						edges.put(a+" "+b, e);
						edgeBuf.append(e).append("  ").append(a+1).append(' ').append(b+1).append('\n');
					}
				}
				// Edges of lines enter the edge list but no face.
				if (bFace)
					faceBuf.append(' ').append(sign*e);
			}
			if (bFace)
				faceBuf.append('\n');
		}
		return buf.append(edgeBuf).append(faceBuf).toString();
	}

	//-----------------------------------------------
	//   Format wrl
	//-----------------------------------------------

	/** Node of a VRML file: type, DEF name, and fields holding nodes, lists or scalar tokens. */
	private static final class VrmlNode {
		final String					type;
		String							def;
		/**
		 * Field values are a VrmlNode or an ArrayList of string tokens and nodes.
		 */
		final HashMap<String,Object>	fields	= new HashMap<String,Object>();
		VrmlNode(String type) {
			this.type = type;
		}
		/** Node of a field, or null. */
		VrmlNode node(String name) {
			Object value = fields.get(name);
			return value instanceof VrmlNode ? (VrmlNode)value : null;
		}
		/** Scalar tokens or list items of a field, empty if missing. */
		ArrayList<?> list(String name) {
			Object value = fields.get(name);
			return value instanceof ArrayList ? (ArrayList<?>)value : new ArrayList<Object>();
		}
		/** Boolean field, or the default. */
		boolean bool(String name, boolean def) {
			ArrayList<?> value = list(name);
			// Only the exact token TRUE is true.
			return value.isEmpty() ? def : "TRUE".equals(value.get(0));
		}
		/** Numbers of a field holding scalars, null if missing. */
		double[] numbers(String name) {
			ArrayList<?> value = list(name);
			if (value.isEmpty())
				return null;
			double[] d = new double[value.size()];
			for (int i=0; i<d.length; i++)
				d[i] = toDouble((String)value.get(i));
			return d;
		}
		/** Numbers of a field of the node in the given field, e.g. point of coord; null if missing. */
		double[] numbers(String child, String name) {
			VrmlNode node = node(child);
			return node == null ? null : node.numbers(name);
		}
	}

	/** Tokenizer and parser of VRML 2 text into VrmlNodes. */
	private static final class VrmlParser {
		private final ArrayList<String>				m_tokens	= new ArrayList<String>();
		private final HashMap<String,VrmlNode>		m_defs		= new HashMap<String,VrmlNode>();
		private int									m_pos;

		VrmlParser(String text) {
			int i = 0, n = text.length();
			while (i < n) {
				char c = text.charAt(i);
				// Commas count as blanks.
				if (Character.isWhitespace(c) || c == ',')
					i++;
				else if (c == '#') {
					// Comments run to the end of the line.
					while (i < n && text.charAt(i) != '\n' && text.charAt(i) != '\r')
						i++;
				} else if (c == '{' || c == '}' || c == '[' || c == ']') {
					m_tokens.add(String.valueOf(c));
					i++;
				} else if (c == '"') {
					int j = i+1;
					while (j < n && text.charAt(j) != '"')
						j += text.charAt(j) == '\\' ? 2 : 1;
					// Quotes stay in the token, which lets isScalar recognize strings.
					m_tokens.add(text.substring(i, Math.min(j+1, n)));
					i = j+1;
				} else {
					int j = i;
					// Other tokens end at blanks, commas, brackets, # or a quote.
					while (j < n && !Character.isWhitespace(text.charAt(j)) && ",{}[]#\"".indexOf(text.charAt(j)) < 0)
						j++;
					m_tokens.add(text.substring(i, j));
					i = j;
				}
			}
		}

		private String peek(int ahead) {
			// Past the end an empty string is returned, which matches no bracket or keyword.
			return m_pos+ahead < m_tokens.size() ? m_tokens.get(m_pos+ahead) : "";
		}

		private String next() throws IOException {
			if (m_pos >= m_tokens.size())
				throw new IOException("unexpected end of vrml file");
			return m_tokens.get(m_pos++);
		}

		/** Nodes at the top level of the file. */
		ArrayList<VrmlNode> parseFile() throws IOException {
			ArrayList<VrmlNode> nodes = new ArrayList<VrmlNode>();
			while (m_pos < m_tokens.size()) {
				// A ROUTE has four tokens, ROUTE, source, TO and target, all skipped.
				if (peek(0).equals("ROUTE"))
					m_pos += 4;
				else
					nodes.add(parseNode());
			}
			return nodes;
		}

		private boolean isNodeStart() {
			String t = peek(0);
			// A node starts with DEF, USE, or a type followed by {.
			return t.equals("DEF") || t.equals("USE") || peek(1).equals("{");
		}

		private VrmlNode parseNode() throws IOException {
			String type = next();
			if (type.equals("USE")) {
				// USE returns the very node registered by its DEF.
				VrmlNode node = m_defs.get(next());
				if (node == null)
					throw new IOException("USE of undefined node");
				return node;
			}
			String def = null;
			if (type.equals("DEF")) {
				def = next();
				type = next();
			}
			if (type.equals("PROTO") || type.equals("EXTERNPROTO"))
				throw new IOException(type+" is not supported");
			VrmlNode node = new VrmlNode(type);
			node.def = def;
			// The DEF name is registered before the body, so later USE statements find it.
			if (def != null)
				m_defs.put(def, node);
			if (!next().equals("{"))
				throw new IOException("missing { after node "+type);
			// Fields are read until the closing brace; a repeated field name replaces the earlier
			// value.
			while (!peek(0).equals("}"))
				node.fields.put(next(), parseValue());
			next();
			return node;
		}

		private Object parseValue() throws IOException {
			if (peek(0).equals("[")) {
				next();
				ArrayList<Object> list = new ArrayList<Object>();
				while (!peek(0).equals("]"))
					list.add(isNodeStart() ? parseNode() : next());
				next();
				return list;
			}
			if (isNodeStart())
				return parseNode();
			// Outside brackets a field takes all following scalar tokens, e.g. "diffuseColor 1 0
			// 0" gives three.
			ArrayList<Object> scalars = new ArrayList<Object>();
			while (isScalar(peek(0)))
				scalars.add(next());
			return scalars;
		}

		private static boolean isScalar(String t) {
			if (t.length() == 0)
				return false;
			char c = t.charAt(0);
			// Field names start with letters, so they end a run of scalars.
			return Character.isDigit(c) || c == '-' || c == '+' || c == '.' || c == '"'
				|| t.equals("TRUE") || t.equals("FALSE") || t.equals("NULL");
		}
	}

	/**
	 * Read VRML 2: shapes with IndexedFaceSet, IndexedLineSet or PointSet geometry, inside
	 * grouping nodes or not; colors, normals and texture coordinates as the sets give them,
	 * and the diffuse color of a material as color of all items.
	 */
	private static ArrayList<Part> readWrl(String text) throws IOException {
		// Only text starting with the exact VRML 2 header is read.
		if (!text.startsWith("#VRML V2.0"))
			throw new IOException("missing header #VRML V2.0");
		ArrayList<Part> parts = new ArrayList<Part>();
		for (VrmlNode node : new VrmlParser(text).parseFile())
			readVrmlNode(node, parts);
		return parts;
	}

	private static void readVrmlNode(VrmlNode node, ArrayList<Part> parts) {
		if (!node.type.equals("Shape")) {
			// Grouping nodes are searched at any depth through children, level and choice fields.
			for (String field : new String[] {"children", "level", "choice"})
				for (Object child : node.list(field))
					if (child instanceof VrmlNode)
						readVrmlNode((VrmlNode)child, parts);
			return;
		}
		VrmlNode geom = node.node("geometry");
		if (geom == null)
			return;
		// The geometry's DEF name wins over the shape's.
		Part p = new Part(geom.def != null ? geom.def : node.def);
		// Items are faces, lines or, for a point set, the vertices themselves.
		ArrayList<int[]> items;
		ArrayList<Color> itemColors;
		if (geom.type.equals("IndexedFaceSet")) {
			items = p.f;
			itemColors = p.fc;
		} else if (geom.type.equals("IndexedLineSet")) {
			items = p.l;
			itemColors = p.lc;
		} else if (geom.type.equals("PointSet")) {
			items = null;
			// For a point set the vertices are the items, so item colors are vertex colors.
			itemColors = p.vc;
		} else
			return;
		double[] pts = geom.numbers("coord", "point");
		// Coordinates come in triples; an incomplete last triple is ignored.
		for (int i=0; pts!=null && i+2<pts.length; i+=3)
			p.v.add(new double[] {pts[i], pts[i+1], pts[i+2]});
		if (items != null)
			splitIndices(geom.list("coordIndex"), items);
		int numItems = items == null ? p.v.size() : items.size();
		double[] c = geom.numbers("color", "color");
		if (c != null) {
			// colorPerVertex defaults to TRUE; for a point set both choices are the vertex colors.
			ArrayList<Color> colors = geom.bool("colorPerVertex", true) ? p.vc : itemColors;
			for (int i=0; i+2<c.length; i+=3)
				colors.add(toColor(c[i], c[i+1], c[i+2]));
			ArrayList<int[]> colorIndex = new ArrayList<int[]>();
			splitIndices(geom.list("colorIndex"), colorIndex);
			// With colors per item and a colorIndex, the colors are reordered by its first run,
			// e.g. red, green with index 1 0 give green, red.
			if (colors == itemColors && items != null && !colorIndex.isEmpty()) {
				ArrayList<Color> all = new ArrayList<Color>(colors);
				colors.clear();
				for (int i : colorIndex.get(0))
					colors.add(all.get(i));
			}
		} else {
			VrmlNode app = node.node("appearance");
			// Without a color node the material's diffuse color colors every item.
			double[] d = app == null ? null : app.numbers("material", "diffuseColor");
			for (int i=0; d!=null && i<numItems; i++)
				itemColors.add(toColor(d[0], d[1], d[2]));
		}
		if (items == p.f) {
			double[] n = geom.numbers("normal", "vector");
			// normalPerVertex picks vertex or face normals and defaults to vertex normals.
			ArrayList<double[]> normals = geom.bool("normalPerVertex", true) ? p.vn : p.fn;
			for (int i=0; n!=null && i+2<n.length; i+=3)
				normals.add(new double[] {n[i], n[i+1], n[i+2]});
			// Texture coordinates are read as pairs, for face sets only.
			double[] t = geom.numbers("texCoord", "point");
			for (int i=0; t!=null && i+1<t.length; i+=2)
				p.vt.add(new double[] {t[i], t[i+1]});
		}
		// Shapes without items are skipped.
		if (numItems > 0)
			parts.add(p);
	}

	/** Split an index list at the entries -1 into the given list. */
	private static void splitIndices(ArrayList<?> tokens, ArrayList<int[]> items) {
		ArrayList<Integer> item = new ArrayList<Integer>();
		// Runs one past the end with -1 so a last run without a closing -1 is kept; empty runs are
		// skipped.
		for (int i=0; i<=tokens.size(); i++) {
			int ind = i < tokens.size() ? Integer.parseInt((String)tokens.get(i)) : -1;
			if (ind >= 0)
				item.add(ind);
			else if (!item.isEmpty()) {
				items.add(toArray(item));
				item.clear();
			}
		}
	}

	/** VRML 2 text with one shape per geometry and a second one for its lines. */
	private static String writeWrl(ArrayList<Part> parts) {
		StringBuilder buf = new StringBuilder("#VRML V2.0 utf8\n# ").append(PsConfig.getProgram()).append('\n');
		for (Part p : parts) {
			int nv = p.v.size();
			if (!p.f.isEmpty()) {
				boolean bFc = has(p.fc, p.f.size());
				// solid FALSE makes both sides of the faces visible.
				wrlShape(buf, p, "IndexedFaceSet", "\t\tsolid FALSE\n");
				wrlIndices(buf, p.f);
				if (bFc || has(p.vc, nv)) {
					// Face colors win over vertex colors when both exist.
					buf.append("\t\tcolorPerVertex ").append(bFc ? "FALSE" : "TRUE").append('\n');
					wrlList(buf, "color Color", "color", colorData(bFc ? p.fc : p.vc));
				}
				if (has(p.vn, nv) || has(p.fn, p.f.size())) {
					buf.append("\t\tnormalPerVertex ").append(has(p.vn, nv) ? "TRUE" : "FALSE").append('\n');
					wrlList(buf, "normal Normal", "vector", has(p.vn, nv) ? p.vn : p.fn);
				}
				if (has(p.vt, nv))
					wrlList(buf, "texCoord TextureCoordinate", "point", p.vt);
				buf.append("\t}\n}\n");
			}
			if (!p.l.isEmpty()) {
				wrlShape(buf, p, "IndexedLineSet", "");
				wrlIndices(buf, p.l);
				if (has(p.lc, p.l.size())) {
					buf.append("\t\tcolorPerVertex FALSE\n");
					wrlList(buf, "color Color", "color", colorData(p.lc));
				}
				buf.append("\t}\n}\n");
			}
			if (p.f.isEmpty() && p.l.isEmpty()) {
				wrlShape(buf, p, "PointSet", "");
				if (has(p.vc, nv))
					wrlList(buf, "color Color", "color", colorData(p.vc));
				buf.append("\t}\n}\n");
			}
		}
		return buf.toString();
	}

	private static void wrlShape(StringBuilder buf, Part p, String type, String extra) {
		// DEF names keep only letters, digits and underscore, and a name starting with a digit
		// gets no DEF.
		String name = p.name == null ? "" : p.name.replaceAll("[^A-Za-z0-9_]", "_");
		if (name.length() > 0 && !Character.isDigit(name.charAt(0)))
			buf.append("DEF ").append(name).append(' ');
		buf.append("Shape {\n\tappearance Appearance { material Material { } }\n");
		buf.append("\tgeometry ").append(type).append(" {\n").append(extra);
		ArrayList<double[]> pts = new ArrayList<double[]>();
		for (double[] x : p.v)
			pts.add(Arrays.copyOf(x, 3));
		// Coordinates are padded or cut to three.
		wrlList(buf, "coord Coordinate", "point", pts);
	}

	private static void wrlList(StringBuilder buf, String node, String field, ArrayList<double[]> list) {
		buf.append("\t\t").append(node).append(" { ").append(field).append(" [\n");
		for (double[] x : list)
			buf.append("\t\t\t").append(fmt(x, " ")).append(",\n");
		buf.append("\t\t] }\n");
	}

	private static void wrlIndices(StringBuilder buf, ArrayList<int[]> items) {
		buf.append("\t\tcoordIndex [\n");
		for (int[] item : items) {
			buf.append("\t\t\t");
			for (int k : item)
				buf.append(k).append(' ');
			// -1 ends each index run, the form splitIndices reads.
			buf.append("-1,\n");
		}
		buf.append("\t\t]\n");
	}

	private static ArrayList<double[]> colorData(ArrayList<Color> colors) {
		ArrayList<double[]> list = new ArrayList<double[]>();
		for (Color c : colors)
			list.add(new double[] {unit(c.getRed()), unit(c.getGreen()), unit(c.getBlue())});
		return list;
	}

	//-----------------------------------------------
	//   Formats mgs and mpl
	//-----------------------------------------------

	/** Expression of Mathematica or Maple text: an atom, a list (head "List") or a call. */
	private static final class Expr {
		/**
		 * head is null for atoms, "List" for lists, "Rule" for a -> b, else the name of the call.
		 */
		final String				head;
		String						atom;
		final ArrayList<Expr>		args	= new ArrayList<Expr>();
		Expr(String head) {
			this.head = head;
		}
		double num() {
			if (atom == null)
				throw new NumberFormatException("expression "+head+" is no number");
			return toDouble(atom);
		}
		/** Coordinates of a point given as list of numbers. */
		double[] point() {
			double[] x = new double[args.size()];
			for (int i=0; i<x.length; i++)
				x[i] = args.get(i).num();
			return x;
		}
		boolean isList() {
			return "List".equals(head);
		}
	}

	/** Parser of expressions with the given brackets of calls and lists. */
	private static final class ExprParser {
		private final String	m_text;
		private final char		m_callOpen, m_callClose, m_listOpen, m_listClose;
		private int				m_pos;

		/**
		 * brackets gives call open and close, then list open and close, e.g. "[]{}" for
		 * Mathematica and "()[]" for Maple.
		 */
		ExprParser(String text, int start, String brackets) {
			m_text = text;
			m_pos = start;
			m_callOpen = brackets.charAt(0);
			m_callClose = brackets.charAt(1);
			m_listOpen = brackets.charAt(2);
			m_listClose = brackets.charAt(3);
		}

		/** Skip blanks, line continuations and comments (* ... *); false at the end of the text. */
		private boolean skip() {
			while (m_pos < m_text.length()) {
				char c = m_text.charAt(m_pos);
				// Comments are skipped, an unclosed one to the end of the text; backslashes are
				// skipped like blanks.
				if (m_text.startsWith("(*", m_pos)) {
					int end = m_text.indexOf("*)", m_pos);
					m_pos = end < 0 ? m_text.length() : end+2;
				} else if (Character.isWhitespace(c) || c == '\\')
					m_pos++;
				else
					return true;
			}
			return false;
		}

		/** Next character which is no blank. */
		private char peek() throws IOException {
			if (!skip())
				throw new IOException("unexpected end of text");
			return m_text.charAt(m_pos);
		}

		Expr parse() throws IOException {
			char c = peek();
			Expr e;
			if (c == m_listOpen) {
				m_pos++;
				e = new Expr("List");
				parseArgs(e, m_listClose);
			} else if (c == '"' || c == '`') {
				// Text in quotes or backquotes becomes an atom without the quotes.
				int end = m_text.indexOf(c, m_pos+1);
				if (end < 0)
					throw new IOException("unterminated string");
				e = new Expr(null);
				e.atom = m_text.substring(m_pos+1, end);
				m_pos = end+1;
			} else {
				int start = m_pos;
				// An atom runs until a character that cannot continue it; * and ^ are allowed
				// after the first character so that exponents like 1.5*^-3 stay one atom.
				while (m_pos < m_text.length() && isAtomChar(m_text.charAt(m_pos), m_pos > start))
					m_pos++;
				if (m_pos == start)
					throw new IOException("unexpected character '"+c+"' at "+m_pos);
				String token = m_text.substring(start, m_pos);
				// An atom directly followed by the call bracket becomes the head of a call.
				if (skip() && m_text.charAt(m_pos) == m_callOpen) {
					m_pos++;
					e = new Expr(token);
					parseArgs(e, m_callClose);
				} else {
					e = new Expr(null);
					e.atom = token;
				}
			}
			// A following -> or :> makes a Rule with this expression on the left and the next one
			// on the right.
			if (skip() && (m_text.startsWith("->", m_pos) || m_text.startsWith(":>", m_pos))) {
				m_pos += 2;
				Expr rule = new Expr("Rule");
				rule.args.add(e);
				rule.args.add(parse());
				e = rule;
			}
			return e;
		}

		private boolean isAtomChar(char c, boolean bInside) {
			if (Character.isLetterOrDigit(c) || c == '.' || c == '$' || c == '_' || c == '`' || c == '/')
				return true;
			// A minus that starts -> ends the atom, so a->b splits.
			if (c == '-' && m_text.startsWith("->", m_pos))
				return false;
			return c == '-' || c == '+' || (bInside && (c == '*' || c == '^'));
		}

		private void parseArgs(Expr e, char close) throws IOException {
			// An empty bracket pair gives no arguments.
			if (peek() == close) {
				m_pos++;
				return;
			}
			while (true) {
				e.args.add(parse());
				char c = peek();
				// The comma or closing bracket is consumed either way.
				m_pos++;
				if (c == close)
					return;
				if (c != ',')
					throw new IOException("expected ',' or '"+close+"' at "+(m_pos-1));
			}
		}
	}

	/** Parse text from the first call of one of the given heads, or from its start. */
	private static Expr parseExpr(String text, String[] heads, String brackets) throws IOException {
		int start = -1;
		// Heads are tried in the given order, so Graphics3D[ is searched before Graphics[.
		for (int i=0; i<heads.length && start<0; i++)
			start = text.indexOf(heads[i]+brackets.charAt(0));
		// Without any head parsing starts at the start of the text.
		return new ExprParser(text, Math.max(start, 0), brackets).parse();
	}

	/** Parts for the faces, the lines and the points of a file, with their maps merging equal vertices. */
	private static final class Primitives {
		/**
		 * Index 0 holds polygons, 1 lines and 2 points, each with its own vertex map.
		 */
		final Part[]						m_part	= {new Part(null), new Part(null), new Part(null)};
		final ArrayList<HashMap<String,Integer>>	m_map	= new ArrayList<HashMap<String,Integer>>();
		Primitives() {
			for (int i=0; i<3; i++)
				m_map.add(new HashMap<String,Integer>());
		}
		/** Index of a vertex in the part of faces (0), lines (1) or points (2). */
		int vertex(int type, double[] x) {
			return m_part[type].vertex(x, m_map.get(type));
		}
		ArrayList<Part> parts() {
			return new ArrayList<Part>(Arrays.asList(m_part));
		}
	}

	/**
	 * Read Mathematica Graphics3D text: Polygon, Line and Point primitives, colored by the
	 * preceding RGBColor, Hue or GrayLevel directive of their list. The polygons, the lines and
	 * the points make a geometry each; equal vertices are merged.
	 */
	private static ArrayList<Part> readMgs(String text) throws IOException {
		Expr e = parseExpr(text, new String[] {"Graphics3D", "Graphics"}, "[]{}");
		// The first argument of a Graphics call holds its primitives; later options are ignored.
		if (e.head != null && e.head.startsWith("Graphics"))
			e = e.args.isEmpty() ? new Expr("List") : e.args.get(0);
		Primitives prim = new Primitives();
		// The current color travels in a one-element array, so a directive changes it for the
		// following items of its list.
		readMgsExpr(e, prim, new Color[1]);
		return prim.parts();
	}

	private static void readMgsExpr(Expr e, Primitives prim, Color[] color) {
		if (e.head == null)
			return;
		if (e.isList()) {
			// The color is restored after a list, so directives act only within their list and its
			// sublists.
			Color saved = color[0];
			for (Expr item : e.args)
				readMgsExpr(item, prim, color);
			color[0] = saved;
		} else if (e.head.equals("RGBColor")) {
			color[0] = toColor(e.args.get(0).num(), e.args.get(1).num(), e.args.get(2).num());
		} else if (e.head.equals("GrayLevel")) {
			double g = e.args.get(0).num();
			color[0] = toColor(g, g, g);
		} else if (e.head.equals("Hue")) {
			// Missing saturation and brightness of Hue are taken as 1.
			color[0] = Color.getHSBColor((float)e.args.get(0).num(),
				e.args.size() > 1 ? (float)e.args.get(1).num() : 1f, e.args.size() > 2 ? (float)e.args.get(2).num() : 1f);
		} else if (e.head.equals("SurfaceColor") && !e.args.isEmpty()) {
			readMgsExpr(e.args.get(0), prim, color);
		} else if (e.head.equals("Polygon") || e.head.equals("Line") || e.head.equals("Point")) {
			int type = e.head.equals("Polygon") ? 0 : (e.head.equals("Line") ? 1 : 2);
			Part p = prim.m_part[type];
			Expr arg = e.args.get(0);
			ArrayList<Expr> items = new ArrayList<Expr>();
			// Arguments nested deeper than one point for points, or one point list for lines and
			// polygons, hold several items, e.g. Polygon[{{p,q,r},{s,t,u}}] gives two triangles.
			if (nesting(arg) > (type == 2 ? 1 : 2))
				items.addAll(arg.args);
			else
				items.add(arg);
			for (Expr item : items) {
				if (type == 2) {
					int ind = prim.vertex(type, item.point());
					if (color[0] != null)
						p.setVertexColor(ind, color[0]);
					continue;
				}
				int[] ind = new int[item.args.size()];
				// Each corner merges with equal vertices of the same kind of primitive.
				for (int i=0; i<ind.length; i++)
					ind[i] = prim.vertex(type, item.args.get(i).point());
				(type == 0 ? p.f : p.l).add(ind);
				// Face and line colors are added only for colored items; readMgs leaves it to has
				// and loadGeometry to ignore incomplete lists.
				if (color[0] != null)
					(type == 0 ? p.fc : p.lc).add(color[0]);
			}
		}
	}

	/** Depth of nested lists of an expression, 0 for an atom. */
	private static int nesting(Expr e) {
		// Follows the first element only, e.g. {{1,2,3}} gives 2.
		return e.isList() ? 1+(e.args.isEmpty() ? 0 : nesting(e.args.get(0))) : 0;
	}

	/** Mathematica Graphics3D text of polygons, lines and, for geometries of points alone, points. */
	private static String writeMgs(ArrayList<Part> parts) {
		StringBuilder buf = new StringBuilder("Graphics3D[{\n");
		boolean bFirst = true;
		for (Part p : parts) {
			// bFirst puts commas between items across all parts.
			for (int i=0; i<p.f.size(); i++, bFirst=false)
				mgsItem(buf.append(bFirst ? "" : ",\n"), "Polygon", p, p.f.get(i), has(p.fc, p.f.size()) ? p.fc.get(i) : null);
			for (int i=0; i<p.l.size(); i++, bFirst=false)
				mgsItem(buf.append(bFirst ? "" : ",\n"), "Line", p, p.l.get(i), has(p.lc, p.l.size()) ? p.lc.get(i) : null);
			// Points are written only for parts without faces and lines.
			for (int i=0; p.f.isEmpty() && p.l.isEmpty() && i<p.v.size(); i++, bFirst=false) {
				Color c = has(p.vc, p.v.size()) ? p.vc.get(i) : null;
				buf.append(bFirst ? "" : ",\n").append(c != null ? "{"+mgsColor(c)+", " : "");
				buf.append("Point[").append(mgsPoint(p.v.get(i))).append(']').append(c != null ? "}" : "");
			}
		}
		return buf.append("\n}]\n").toString();
	}

	private static void mgsItem(StringBuilder buf, String head, Part p, int[] ind, Color c) {
		if (c != null)
			buf.append('{').append(mgsColor(c)).append(", ");
		buf.append(head).append("[{");
		for (int k=0; k<ind.length; k++)
			buf.append(k > 0 ? ", " : "").append(mgsPoint(p.v.get(ind[k])));
		buf.append("}]").append(c != null ? "}" : "");
	}

	private static String mgsColor(Color c) {
		return "RGBColor["+fmtColor(c, ", ")+"]";
	}

	private static String mgsPoint(double[] x) {
		// Exponents take Mathematica form, e.g. 1.0E-5 becomes 1.0*^-5.
		return "{"+fmt(x, ", ").replace("E", "*^")+"}";
	}

	/**
	 * Read Maple PLOT3D or PLOT text: POLYGONS, CURVES and POINTS, each argument list one item,
	 * colored by a COLOR(RGB, ...) or COLOR(HUE, ...) argument with one color for all items or
	 * one per item. The polygons, the curves and the points make a geometry each; equal vertices
	 * are merged. TITLE names the geometries.
	 */
	private static ArrayList<Part> readMpl(String text) throws IOException {
		Expr e = parseExpr(text, new String[] {"PLOT3D", "PLOT"}, "()[]");
		// Text without a PLOT3D or PLOT call fails.
		if (e.head == null || !e.head.startsWith("PLOT"))
			throw new IOException("missing PLOT3D structure");
		Primitives prim = new Primitives();
		for (Expr obj : e.args) {
			if (obj.head == null)
				continue;
			if (obj.head.equals("TITLE") && !obj.args.isEmpty()) {
				// TITLE names all three parts.
				for (Part p : prim.m_part)
					p.name = obj.args.get(0).atom;
				continue;
			}
			// Heads other than POLYGONS, CURVES and POINTS, such as options, are skipped.
			int type = Arrays.asList("POLYGONS", "CURVES", "POINTS").indexOf(obj.head);
			if (type < 0)
				continue;
			Part p = prim.m_part[type];
			ArrayList<Color> colors = new ArrayList<Color>();
			ArrayList<Integer> items = new ArrayList<Integer>();
			// Each list argument is one item; a COLOR argument may stand anywhere among them.
			for (Expr arg : obj.args) {
				if ("COLOR".equals(arg.head))
					colors = mplColors(arg);
				if (!arg.isList())
					continue;
				if (type == 2) {
					items.add(prim.vertex(type, arg.point()));
					continue;
				}
				int[] ind = new int[arg.args.size()];
				for (int i=0; i<ind.length; i++)
					ind[i] = prim.vertex(type, arg.args.get(i).point());
				(type == 0 ? p.f : p.l).add(ind);
				// For faces and lines the entry only counts the item; its value is used for points
				// alone.
				items.add(0);
			}
			// A color list must give one color for all items or one each; otherwise the object's
			// colors are dropped.
			if (colors.size() != 1 && colors.size() != items.size())
				continue;
			for (int i=0; i<items.size(); i++) {
				Color c = colors.get(colors.size() == 1 ? 0 : i);
				if (type == 0)			p.fc.add(c);
				else if (type == 1)	p.lc.add(c);
				else					p.setVertexColor(items.get(i), c);
			}
		}
		for (Part p : prim.m_part) {
			// Colors stay only if every face or line of the part has one, e.g. if one of two
			// POLYGONS objects had colors, none remain.
			if (p.fc.size() != p.f.size())
				p.fc.clear();
			if (p.lc.size() != p.l.size())
				p.lc.clear();
		}
		return prim.parts();
	}

	/** Colors of COLOR(RGB, r, g, b, ...) or COLOR(HUE, h, ...). */
	private static ArrayList<Color> mplColors(Expr e) {
		ArrayList<Color> colors = new ArrayList<Color>();
		String type = e.args.get(0).atom;
		// RGB values come in triples after the type; an incomplete last triple is ignored.
		if ("RGB".equals(type))
			for (int i=1; i+2<e.args.size(); i+=3)
				colors.add(toColor(e.args.get(i).num(), e.args.get(i+1).num(), e.args.get(i+2).num()));
		else if ("HUE".equals(type))
			for (int i=1; i<e.args.size(); i++)
				colors.add(Color.getHSBColor((float)e.args.get(i).num(), 1f, 1f));
		return colors;
	}

	/** Maple PLOT3D text with POLYGONS, CURVES and, for geometries of points alone, POINTS. */
	private static String writeMpl(ArrayList<Part> parts) {
		StringBuilder buf = new StringBuilder("PLOT3D(");
		for (Part p : parts) {
			if (!p.f.isEmpty())
				mplItems(buf, "POLYGONS", p, p.f, p.fc);
			if (!p.l.isEmpty())
				mplItems(buf, "CURVES", p, p.l, p.lc);
			if (p.f.isEmpty() && p.l.isEmpty()) {
				buf.append("POINTS(");
				for (int i=0; i<p.v.size(); i++)
					buf.append(i > 0 ? "," : "").append('[').append(fmt(p.v.get(i), ",")).append(']');
				// Vertex colors of points are written only when every vertex has one.
				mplColors(buf, p.vc, p.v.size());
				buf.append("),\n");
			}
		}
		// The title comes from the first part, with double quotes turned into single ones so the
		// string stays closed.
		return buf.append("TITLE(\"").append(parts.get(0).name == null ? "" : parts.get(0).name.replace('"', '\''))
			.append("\"));\n").toString();
	}

	private static void mplItems(StringBuilder buf, String head, Part p, ArrayList<int[]> items, ArrayList<Color> colors) {
		buf.append(head).append('(');
		for (int i=0; i<items.size(); i++) {
			buf.append(i > 0 ? ",\n" : "").append('[');
			int[] ind = items.get(i);
			for (int k=0; k<ind.length; k++)
				buf.append(k > 0 ? "," : "").append('[').append(fmt(p.v.get(ind[k]), ",")).append(']');
			buf.append(']');
		}
		mplColors(buf, colors, items.size());
		buf.append("),\n");
	}

	private static void mplColors(StringBuilder buf, ArrayList<Color> colors, int num) {
		if (!has(colors, num))
			return;
		buf.append(",COLOR(RGB");
		// One color per item in item order, the per-item form readMpl reads.
		for (Color c : colors)
			buf.append(',').append(fmtColor(c, ","));
		buf.append(')');
	}
}
