/*
 * Starts the viewer through Program, then reads the static PvDisplay.m_license text and scans the
 * painted picture for the red licence notice. It does this once with no licence file and once with
 * a licence file whose id is rejected. @After stops the program after each test.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** Job 16: the licence check at start and the notice every display paints. */
public class StartLicenseTest {
	@After public void stop() { Program.stop(); }

	/** Whether the picture has red text where the display paints the licence notice. */
	private static boolean showsNotice(BufferedImage pic) {
		// Only the band x 10 to 149, y 18 to 49 is scanned. getRGB gives ARGB, so a pixel counts
		// only if it is opaque pure red, and the first such pixel ends the scan.
		for (int y = 18; y < 50; y++)
			for (int x = 10; x < 150; x++)
				if (pic.getRGB(x, y) == 0xffff0000)
					return true;
		return false;
	}

	@Test public void missingLicenseIsShown() throws Exception {
		PvDisplay display = Program.display(Program.start());
		assertEquals("missing license", PvDisplay.m_license);
		assertTrue(showsNotice(Program.picture(display)));
	}

	@Test public void licenseOfOtherIdIsVoid() throws Exception {
		File base = Files.createTempDirectory("codebase").toFile();
		File rsrc = new File(base, "rsrc");
		rsrc.mkdir();
		File lic = new File(rsrc, "jv-lic.lic");
		// The licence is written to rsrc/jv-lic.lic under a fresh temp codebase, and its id
		// 12.3456 is expected to give void license id.
		FileWriter out = new FileWriter(lic);
		out.write("<?xml version=\"1.0\"?>\n<jv-lic><license type=\"evaluation\" usage=\"single\">"
			+"<license-id>12.3456</license-id><license-expire>permanent</license-expire></license></jv-lic>\n");
		out.close();
		try {
			PvDisplay display = Program.display(Program.start("-codebase="+base));
			assertEquals("void license id", PvDisplay.m_license);
			assertTrue(showsNotice(Program.picture(display)));
		} finally {
			// The file is deleted first, then rsrc, then base, since File.delete removes a
			// directory only when it is empty.
			lic.delete();
			rsrc.delete();
			base.delete();
		}
	}
}
