/*
 * Writes a resource file that sets the monitor size to 320x240 into a temp codebase, then starts
 * with it and -Console=Show. It checks that the console shows with those bounds and that the
 * control window gets the same height at width 250. The finally block deletes the files even when
 * an assertion fails, the file before its folder, since only an empty folder can be deleted.
 */
package jv.viewer;

import static jv.viewer.Pictures.edt;
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jv.object.PsDebug;
import org.junit.After;
import org.junit.Test;

/** Jobs 17 and 19: a resource file given at start sets the window sizes; the console opens at start. */
public class StartResourceTest {
	@After public void stop() { Program.stop(); }

	@Test public void resourceFileSizesWindowsAndConsoleShows() throws Exception {
		File base = Files.createTempDirectory("codebase").toFile();
		File jvr = new File(base, "small.jvr");
		FileWriter out = new FileWriter(jvr);
		out.write("<?xml version=\"1.0\"?>\n<jv-rsrc><windows><monitor size=\"320x240\"/></windows></jv-rsrc>\n");
		out.close();
		try {
			PvViewer viewer = Program.viewer(Program.start("-codebase="+base, "-jv-rsrc=small.jvr", "-Console=Show"));
			assertTrue(PsDebug.getConsole().isShowing());
			assertEquals(new Rectangle(0, 0, 320, 240), PsDebug.getConsole().getBounds());
			edt(() -> viewer.showDialog(34));
			assertEquals(new Rectangle(0, 0, 250, 240), Program.control().getBounds());
		} finally {
			jvr.delete();
			base.delete();
		}
	}
}
