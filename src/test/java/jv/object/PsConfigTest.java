package jv.object;

import static org.junit.Assert.*;

import org.junit.Test;

/** Startup configuration (job 125) and the main frame's command line arguments. */
public class PsConfigTest {

	@Test public void messagesComeFromDefaultResource() {
		assertEquals("Animation", PsConfig.getMessage(12000));
		assertNull(PsConfig.getMessage(99999));
		assertEquals("3.00", PsConfig.getVersion());
	}

	@Test public void mainFrameTurnsArgumentsIntoProperties() {
		PsMainFrame frame = new PsMainFrame(new java.awt.Canvas(), new String[] {"-Model=a.jvx", "Size=10x20"});
		try {
			assertEquals("a.jvx", System.getProperty("model"));
			assertEquals("10x20", System.getProperty("size"));
		} finally {
			frame.dispose();
			System.clearProperty("model");
			System.clearProperty("size");
		}
	}
}
