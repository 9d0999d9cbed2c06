/*
 * Checks the two ways geometry text reaches the program without a file. It is either piped on
 * stdin with an optional format, or passed as the value of named parameters. pipe replaces
 * System.in, starts the program, and records the stderr output and the geometries shown. stop
 * restores the stream saved when the test object was built.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import jv.geom.PgElementSet;
import jv.object.Output;
import jv.project.PgGeometryIf;
import org.junit.After;
import org.junit.Test;

/** Jobs 9 and 10: geometry piped into the program or given as parameter text. */
public class StartInputTest {
	private final InputStream m_in = System.in;
	/** What the last pipe printed on stderr. */
	private String m_warn;
	private PgGeometryIf[] m_geom;

	@After public void stop() {
		System.setIn(m_in);
		Program.stop();
	}

	private static String model(String ext) throws Exception {
		// ISO-8859-1 maps every byte to one char and back, so the model bytes reach the program
		// unchanged.
		return new String(Files.readAllBytes(Paths.get("models/cube/cube."+ext)), "ISO-8859-1");
	}

	/** Start with the given text on stdin and the arguments, and return the geometries shown. */
	private PgGeometryIf[] pipe(String text, String... args) throws Exception {
		System.setIn(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
		m_warn = Output.err(() -> m_geom = Program.display(Program.start(args)).getGeometries());
		return m_geom;
	}

	@Test public void stdinIsReadInGivenFormat() throws Exception {
		PgGeometryIf[] geom = pipe(model("off"), "-file=stdin", "-format=off");
		assertEquals(1, geom.length);
		assertEquals(6, ((PgElementSet)geom[0]).getNumElements());
		// When a format is given, nothing at all is printed on stderr.
		assertEquals("", m_warn);
	}

	@Test public void stdinWithoutFormatWarnsAndReadsJvx() throws Exception {
		PgGeometryIf[] geom = pipe(model("jvx"), "-file=stdin");
		assertTrue(m_warn.contains("Format of geometry model not supplied, assuming JVX format."));
		assertEquals("Cube", geom[0].getName());
		assertEquals(6, ((PgElementSet)geom[0]).getNumElements());
	}

	@Test public void parameterTextsEachAddGeometry() throws Exception {
		// The parameter name is the lower-cased simple name of the main class. Each of the three
		// parameters carries the same cube in a different format.
		String jvx = "-"+Program.mainClass().getSimpleName().toLowerCase()+"="+model("jvx");
		PgGeometryIf[] geom = Program.display(Program.start(jvx, "-mathematica="+model("mgs"), "-maple="+model("mpl"))).getGeometries();
		assertEquals(3, geom.length);
		for (PgGeometryIf g : geom)
			assertEquals(6, ((PgElementSet)g).getNumElements());
	}
}
