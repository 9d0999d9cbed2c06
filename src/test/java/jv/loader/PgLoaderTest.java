/*
 * Tests reading and writing geometry, PostScript and image files, the model browser, and keyframes
 * built from numbered files. Geometry is compared through faces(), which writes each face as its
 * vertex coordinates, so the comparison does not depend on the vertex numbering a format produces.
 * vertices() compares the vertex coordinates as a set instead. Model paths are relative and rely
 * on the application mode set up once before all tests. Failing loads are expected to return false
 * or 0 and to print a warning, which Output captures.
 */
package jv.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.object.Edt;
import jv.object.Output;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PiVector;

/** Geometry, image and PostScript files, the model library and animated file series. */
public class PgLoaderTest {
	/**
	 * A fresh temporary folder is created for each test and removed afterwards, so written files
	 * never reach the model directory.
	 */
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	/** The cube shipped in each format: 8 vertices, 6 faces. */
	private static final String CUBE = "models/cube/cube.";

	/** Application mode with the working directory, the repository root, as code base. */
	@BeforeClass public static void application() {
		PsConfig.init(null, null);
	}

	/** Each face as the coordinates of its vertices, so that vertex numbering does not matter. */
	private static List<String> faces(PgGeometry geom) {
		PgElementSet set = (PgElementSet)geom;
		List<String> res = new ArrayList<String>();
		for (int i=0; i<set.getNumElements(); i++) {
			PiVector e = set.getElements()[i];
			StringBuilder buf = new StringBuilder();
			for (int k=0; k<e.getSize(); k++)
				buf.append(Arrays.toString(Arrays.copyOf(set.getVertex(e.getEntry(k)).m_data, 3)));
			res.add(buf.toString());
		}
		return res;
	}

	/** Vertex coordinates as a set. */
	private static TreeSet<String> vertices(PgGeometry geom) {
		PgElementSet set = (PgElementSet)geom;
		// A sorted set ignores order and merges repeated coordinates.
		TreeSet<String> res = new TreeSet<String>();
		for (int i=0; i<set.getNumVertices(); i++)
			res.add(Arrays.toString(set.getVertex(i).m_data));
		return res;
	}

	/** Jobs 4 and 119: PjImportModel.load reads each format, .gz wrapped too; failures only warn. */
	@Test public void importModelLoadsEachFormat() throws Exception {
		PjImportModel pm = new PjImportModel();
		for (String ext : new String[] {"obj", "off", "byu", "stl", "wrl", "mgs", "mpl", "jvx"}) {
			assertTrue(ext, pm.load(CUBE+ext));
			assertEquals(ext, 1, pm.getNumGeometries());
			PgElementSet set = (PgElementSet)pm.getGeometry(0);
			assertEquals(ext, 8, set.getNumVertices());
			// STL holds only triangles, so the six squares come back as 12. OBJ, BYU and STL carry
			// no element colors.
			assertEquals(ext, ext.equals("stl") ? 12 : 6, set.getNumElements());
			assertEquals(ext, !"obj byu stl".contains(ext), set.hasElementColors());
		}
		// The last format loaded is jvx, and its faces are the reference for the gzip copy below.
		List<String> jvx = faces((PgGeometry)pm.getGeometry(0));
		File gz = m_tmp.newFile("cube.jvx.gz");
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
			out.write(Files.readAllBytes(new File(CUBE+"jvx").toPath()));
		}
		assertTrue(pm.load(gz.getPath()));
		assertEquals(jvx, faces((PgGeometry)pm.getGeometry(0)));

		File unknown = m_tmp.newFile("cube.xyz");
		// An unknown extension makes load return false and print "loading failed".
		assertTrue(Output.err(() -> assertFalse(pm.load(unknown.getPath()))).contains("loading failed"));
		File bad = m_tmp.newFile("bad.off");
		// The header promises 8 vertices and 6 faces, but only one vertex line follows, so reading
		// fails with the same warning.
		Files.write(bad.toPath(), "OFF\n8 6 0\n0 0 0\n".getBytes());
		assertTrue(Output.err(() -> assertFalse(pm.load(bad.getPath()))).contains("loading failed"));
	}

	/** Job 60: each written format reads back to the same faces; fe and html hold the geometry. */
	@Test public void savedCubeReadsBack() throws Exception {
		PgGeometry[] cube = new PgLoader().loadGeometry(null, CUBE+"jvx");
		for (String ext : new String[] {"byu", "jvx", "mgs", "mpl", "obj", "off", "stl", "wrl"}) {
			String file = new File(m_tmp.getRoot(), "c."+ext).getPath();
			new PgLoader().saveGeometry(cube, file);
			PgGeometry back = new PgLoader().loadGeometry(null, file)[0];
			// STL has no shared vertices or quadrilaterals, so only the triangle count and the set
			// of vertex coordinates can be compared.
			if (ext.equals("stl")) {	// triangles of the same vertices
				assertEquals(12, ((PgElementSet)back).getNumElements());
				assertEquals(vertices(cube[0]), vertices(back));
			} else
				assertEquals(ext, faces(cube[0]), faces(back));
		}
		String fe = new File(m_tmp.getRoot(), "c.fe").getPath();
		new PgLoader().saveGeometry(cube, fe);
		String text = new String(Files.readAllBytes(new File(fe).toPath()));
		// Vertex and edge numbers in this format start at 1, and face 3 is listed by signed edge
		// numbers.
		assertTrue(text, text.contains("vertices\n1  0 0 0\n") && text.contains("\n8  0 1 1\n")
			&& text.contains("edges\n1  1 2\n") && text.contains("faces\n1  1 2 3 4\n") && text.contains("\n3  -4 9 -5 10\n"));

		PgLoader loader = new PgLoader();
		// With a display option attached, saving HTML embeds the geometry in the page, and saving
		// another format also writes a .jvd file with the same base name.
		loader.setDisplayOption(new PvDisplayOption());
		String html = new File(m_tmp.getRoot(), "c.html").getPath();
		loader.saveGeometry(cube, html);
		loader.saveGeometry(cube, new File(m_tmp.getRoot(), "d.off").getPath());
		assertTrue(new File(m_tmp.getRoot(), "d.jvd").exists());
		text = new String(Files.readAllBytes(new File(html).toPath()));
		String param = "<param name=\""+PsConfig.getProgram().toLowerCase()+"\" value=\"";
		assertTrue(text, text.contains("<applet code=\"") && text.contains(param));
		String value = text.substring(text.indexOf(param)+param.length(), text.indexOf("\">\n</applet>"));
		// &amp; is decoded last so that an escaped "&amp;lt;" becomes "&lt;" and not "<".
		value = value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		PgLoader reader = new PgLoader();
		// The embedded value read as jvx yields the same faces and also carries a display option.
		assertEquals(faces(cube[0]), faces(reader.loadGeometry(null, new BufferedReader(new StringReader(value)), "jvx")[0]));
		assertNotNull(reader.getDisplayOption());
	}

	/** Job 6: one keyframe per geometry with a key per file, in file order; no file gives null. */
	@Test public void animationReadsNumberedFiles() throws Exception {
		for (int k=1; k<=3; k++)
			Files.write(new File(m_tmp.getRoot(), "tri."+k+".off").toPath(),
				("OFF\n3 1 0\n0 0 0\n1 0 0\n0 1 "+k+"\n3 0 1 2\n").getBytes());
		// The * in the pattern takes the numbers 1 to 3, giving one keyframe for the single
		// geometry with a key per file at time k.
		PsKeyframe[] frames = new PgLoader().readAnimation(null, 1, 3, m_tmp.getRoot()+"/tri.*.off", 0);
		assertEquals(1, frames.length);
		PgElementSet dynamic = (PgElementSet)frames[0].getDynamic();
		for (double t : new double[] {1., 1.5, 2., 3., 4.}) {
			frames[0].setTime(t);
			// Between files z follows time linearly (1.5 at t=1.5), and beyond the last key it
			// holds at 3.
			assertEquals(Math.min(t, 3.), dynamic.getVertex(2).getEntry(2), 1.E-12);
		}
		// When no file matches, the result is null.
		assertNull(new PgLoader().readAnimation(null, 1, 3, m_tmp.getRoot()+"/none.0*.off", 2));
	}

	/** Job 53: the browser lists the categories, the models of the chosen one, and loads a model. */
	@Test public void modelBrowserListsAndLoads() {
		PjImportModel pm = new PjImportModel();
		PjImportModel_IP ip = new PjImportModel_IP();
		ip.setParent(pm);
		// The first category is chosen at start, so its single model is listed.
		assertEquals(Arrays.asList("byu", "cube"), Arrays.asList(ip.m_lCategory.getItems()));
		assertEquals(Arrays.asList("Brezel_96.byu"), Arrays.asList(ip.m_lEntry.getItems()));
		Edt.run(() -> {
			ip.m_lEntry.select(0);
			// Selecting an entry and then activating it loads the model into the parent, here with
			// 96 elements.
			ip.itemStateChanged(new ItemEvent(ip.m_lEntry, ItemEvent.ITEM_STATE_CHANGED, "Brezel_96.byu", ItemEvent.SELECTED));
			ip.actionPerformed(new ActionEvent(ip.m_lEntry, ActionEvent.ACTION_PERFORMED, "Brezel_96.byu"));
		});
		assertEquals(96, ((PgElementSet)pm.getGeometry(0)).getNumElements());

		Edt.run(() -> {
			ip.m_lCategory.select(1);
			ip.itemStateChanged(new ItemEvent(ip.m_lCategory, ItemEvent.ITEM_STATE_CHANGED, "cube", ItemEvent.SELECTED));
		});
		// The category is kept with a trailing slash, and the cube category lists its 8 format
		// files.
		assertEquals("cube/", pm.getCategory());
		assertEquals(8, ip.m_lEntry.getItemCount());
	}

	/** Job 64: EPS text with bounding box, colored polygon path and text; the zoom divides coordinates. */
	@Test public void postScriptOfPolygonAndText() {
		// The page is 100×50. Output y is flipped as 50−y, so the triangle's 40 and 10 become 10
		// and 40, and the text at 30 lands at 20.
		PSGr ps = new PSGr(null, "test", 100, 50);
		ps.setColor(Color.red);
		ps.fillPolygon(new int[] {10, 90, 50}, new int[] {40, 40, 10}, 3);
		ps.setColor(Color.blue);
		ps.drawString("Hi (x)", 20, 30);
		ps.setZoom(10f);
		// With zoom 10 the rectangle (100,100,200,100) becomes x=10, width 20, height 10 and y =
		// 50−(100+100)/10 = 30. The parentheses in the text are escaped with backslashes.
		ps.fillRect(100, 100, 200, 100);
		String eps = ps.toString();
		assertTrue(eps, eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 0 0 100 50\n"));
		assertTrue(eps, eps.contains("1 0 0 rgb\nnp 10 10 m 90 10 l 50 40 l cp eofill\n0 0 1 rgb\n"));
		assertTrue(eps, eps.contains(" scalefont setfont\n20 20 m (Hi \\(x\\)) show\n10 30 20 10 rectfill\n"));
	}

	/** Job 62: gif and binary ppm of the image size. */
	@Test public void imageAsGifAndPpm() throws Exception {
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		// Sets one red pixel at column 3, row 4, so that its position can be found in both files.
		image.setRGB(3, 4, 0xFF0000);
		File gif = new File(m_tmp.getRoot(), "a.gif"), ppm = new File(m_tmp.getRoot(), "a.ppm");
		new PgLoader().saveImage(image, gif.getPath());
		new PgLoader().saveImage(image, ppm.getPath());
		BufferedImage back = ImageIO.read(gif);
		assertEquals(20, back.getWidth());
		assertEquals(10, back.getHeight());
		assertEquals(0xFF0000, back.getRGB(3, 4) & 0xFFFFFF);
		byte[] data = Files.readAllBytes(ppm.toPath());
		String header = "P6\n# "+PsConfig.getProgram()+"\n20 10\n255\n";
		assertEquals(header, new String(data, 0, header.length(), "ISO-8859-1"));
		// Binary PPM stores 3 bytes per pixel, 20·10 = 200 pixels, after the text header.
		assertEquals(header.length()+3*200, data.length);
		// Rows are stored one after another, so pixel (3,4) starts at byte 3·(4·20+3) after the
		// header, and its red byte is 0xFF.
		assertEquals((byte)0xFF, data[header.length()+3*(4*20+3)]);
	}

	/** Numbers as parameters and the formats write them. */
	@Test public void parseDoubleReadsFileNotations() {
		// The accepted forms are a "*^" exponent, a "D" exponent, a backquoted precision suffix
		// (ignored) and a fraction. Unreadable text gives 0 with a "wrong format" warning.
		assertEquals(1.5E-3, PgLoader.parseDouble(" 1.5*^-3 "), 0.);
		assertEquals(250., PgLoader.parseDouble("2.5D2"), 0.);
		assertEquals(0.5, PgLoader.parseDouble("0.5`16."), 0.);
		assertEquals(0.25, PgLoader.parseDouble("1/4"), 0.);
		assertTrue(Output.err(() -> assertEquals(0., PgLoader.parseDouble("x1"), 0.)).contains("wrong format"));
	}
}
