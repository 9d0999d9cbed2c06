/*
 * Tests message lookup by numeric id from the default resource and from a language file, the
 * version string, and how the main frame turns command line arguments into system properties.
 */
package jv.object;

import static org.junit.Assert.*;

import org.junit.Test;

/** Startup configuration (job 125) and the main frame's command line arguments. */
public class PsConfigTest {

	@Test public void messagesComeFromDefaultResource() {
		assertEquals("Animation", PsConfig.getMessage(12000));
		// An id with no entry gives null rather than an error.
		assertNull(PsConfig.getMessage(99999));
		assertEquals("3.00", PsConfig.getVersion());
	}

	/** Job 18: a language's message file on the class path gives its texts, the rest stay English. */
	@Test public void languageFileGivesItsTexts() {
		try {
			PsConfig.setLanguage("it");
			assertEquals("Animazione", PsConfig.getMessage(12000));
			assertEquals("File", PsConfig.getMessage(21118));
		} finally {
			// Restored in finally so the shared language setting does not leak into other tests.
			PsConfig.setLanguage("en");
		}
	}

	@Test public void mainFrameTurnsArgumentsIntoProperties() {
		PsMainFrame frame = new PsMainFrame(new java.awt.Canvas(), new String[] {"-Model=a.jvx", "Size=10x20"});
		try {
			// The keys are expected in lower case without the leading dash: "-Model" gives
			// "model", "Size" gives "size".
			assertEquals("a.jvx", System.getProperty("model"));
			assertEquals("10x20", System.getProperty("size"));
		} finally {
			frame.dispose();
			// System properties are JVM-wide, so they are cleared for later tests.
			System.clearProperty("model");
			System.clearProperty("size");
		}
	}
}
