/*
 * Tests the resource description objects. PsLicense and PsJavaView files are written to a
 * temporary folder and read back, and a malformed file or a missing date only prints a warning,
 * captured through Output. The info panels are opened from a thread of their own, edited on the
 * event thread and closed by pressing OK. Many values are static fields, so tests restore them in
 * finally.
 */
package jv.rsrc;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.object.Edt;
import jv.object.Output;
import jv.object.PsDialog;

/** Licence, resource and geometry description objects: their xml files and their panels. */
public class PsRsrcXmlTest {
	/**
	 * A fresh folder for each test, deleted afterwards by JUnit.
	 */
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	/** An &lt;authors&gt; node with one person. */
	private static PsXmlNode authors(String type, String first, String last) {
		// Builds the node shape the author and licensee infos read: one child of the given type
		// holding first and last name children.
		PsXmlNode node = new PsXmlNode("authors");
		PsXmlNode person = node.addChild(type);
		person.addChild("first_name", first);
		person.addChild("last_name", last);
		return node;
	}

	/** Job 122. The made-up id is one that PvViewer.init refuses (prefix not 30, 31, 32, 4711). */
	@Test public void licenseFileRoundTrip() throws Exception {
		PsLicense lic = new PsLicense();
		// The license values are static fields, set on the class rather than on lic.
		PsLicense.m_licenseType = "test";
		PsLicense.m_licenseUsage = "none";
		PsLicense.m_licenseId = "9999.0000.0000.0001";
		PsLicense.m_licenseExpire = "2001-02-03";
		lic.getLicenseeInfo().setXmlNode(authors("licensee", "Ada", "Tester"));
		File file = new File(m_tmp.getRoot(), "test.lic");
		assertTrue(lic.write(file.getPath()));
		String text = new String(Files.readAllBytes(file.toPath()));
		// The text must start with an XML declaration and carry a DOCTYPE that names an external
		// DTD.
		assertTrue(text, text.startsWith("<?xml ") && text.contains("<!DOCTYPE jv-lic SYSTEM \"http:"));

		PsLicense back = new PsLicense();	// resets the shared fields to the defaults
		assertEquals("evaluation", back.getLicenseType());
		// Reading must not fetch the DTD named on the web.
		assertTrue(back.read(file.getPath()));
		assertEquals("test", back.getLicenseType());
		assertEquals("none", PsLicense.m_licenseUsage);
		assertEquals("9999.0000.0000.0001", back.getLicenseId());
		// The expire string is parsed into a Date; the deprecated constructor counts years from
		// 1900 and months from 0.
		assertEquals(new Date(101, 1, 3), back.getLicenseDate());
		// The licensee is the first and last name joined by a space.
		assertEquals("Ada Tester", back.getLicensee());
	}

	@Test public void permanentDateAndMalformedFileOnlyWarn() throws Exception {
		PsLicense lic = new PsLicense();
		// With no expiry set, getLicenseDate gives null and prints a warning, which Output.of
		// catches from either stream.
		assertTrue(Output.of(() -> assertNull(lic.getLicenseDate())).contains("void expiration date = permanent"));

		File bad = m_tmp.newFile("bad.lic");
		// The license-id element is never closed, so the parser reports the file as not
		// well-formed.
		Files.write(bad.toPath(), "<jv-lic><license-id>4711</jv-lic>".getBytes());
		assertTrue(Output.of(() -> assertFalse(lic.read(bad.getPath()))).contains("not well-formed"));
		// A failed read leaves the id that the constructor set.
		assertEquals("1000.1000.1000.1000", lic.getLicenseId());
	}

	/** Job 123: a .jvr file keeps title, authors, working directory and monitor size. */
	@Test public void resourceFileRoundTrip() throws Exception {
		PsJavaView jv = new PsJavaView();
		PsJavaView.m_title = "My Title";
		PsJavaView.setAuthorInfo(new PsAuthorInfo());
		PsJavaView.getAuthorInfo().setXmlNode(authors("author", "Ada", "Tester"));
		PsJavaView.setWorkingDirectory("/data/models/");
		PsJavaView.m_monitorType = PsJavaView.MONITOR_VGA;
		File file = m_tmp.newFile("my.jvr");
		assertTrue(jv.write(file.getPath()));
		// The values are changed after writing, so the assertions pass only if read restores them
		// from the file.
		PsJavaView.m_monitorType = PsJavaView.MONITOR_LARGE;
		PsJavaView.setWorkingDirectory(null);
		PsJavaView.m_authorInfo = null;
		try {
			assertTrue(new PsJavaView().read(file.getPath()));
			assertEquals("My Title", PsJavaView.m_title);
			PsAuthorInfo authors = PsJavaView.getAuthorInfo();
			assertEquals(1, authors.getNumAuthors());
			assertEquals("Ada Tester", authors.getInfo(0, 0)+" "+authors.getInfo(0, 1));
			assertEquals("/data/models/", PsJavaView.getWorkingDirectory());
			// The expected control window bounds follow the monitor type read back, not the LARGE
			// type set before reading.
			assertArrayEquals(new int[] {0, 0, 320, 600}, PsJavaView.getWindowSize(PsJavaView.WINDOW_CONTROL));
		} finally {
			// Static state is restored for other tests whether or not the assertions pass.
			PsJavaView.m_monitorType = PsJavaView.MONITOR_LARGE;
			PsJavaView.setWorkingDirectory(null);
			PsJavaView.m_authorInfo = null;
		}
	}

	/** Run the modal showInfoPanel in a thread and return its dialog once it shows. */
	private static <T extends PsDialog> T open(Runnable show, Class<T> type, Thread[] thread) throws Exception {
		// showInfoPanel is modal and blocks until its dialog closes, so it runs on the event
		// thread from a separate thread while this one polls.
		thread[0] = new Thread(() -> Edt.run(show));
		thread[0].start();
		// Polls every 100 ms for about 10 seconds at most, and stops early if the thread ended
		// without a dialog showing.
		for (int i = 0; i < 100 && thread[0].isAlive(); i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(100);
		}
		// fail throws, so the return below it is never reached.
		fail("no dialog "+type.getName());
		return null;
	}

	/** Press OK of the dialog and wait until the modal showInfoPanel returns. */
	private static void pressOk(PsDialog dialog, Thread thread) throws Exception {
		// An ActionEvent dispatched to the OK button on the event thread stands in for a click.
		Edt.run(() -> dialog.m_bOk.dispatchEvent(
			new ActionEvent(dialog.m_bOk, ActionEvent.ACTION_PERFORMED, dialog.m_bOk.getActionCommand())));
		// Waits up to 5 seconds for the modal call to return, so the edits are written back before
		// the assertions.
		thread.join(5000);
		// Disposed so the window no longer counts among the open windows that later open calls
		// search.
		dialog.dispose();
	}

	/** Jobs 44, 45 and 124: the panels show the values of their objects and OK writes edits back. */
	@Test public void infoPanelsShowValuesAndAcceptEdits() throws Exception {
		// A one-element array lets open hand back the thread it starts, which pressOk then joins.
		Thread[] thread = new Thread[1];
		PsLicense lic = new PsLicense();
		lic.getLicenseeInfo().setXmlNode(authors("licensee", "Ada", "Tester"));
		PsLicense_IP licIP = open(lic::showInfoPanel, PsLicense_IP.class, thread);
		assertEquals("1000.1000.1000.1000", licIP.m_tLicenseId.getText());
		assertEquals("Tester", licIP.m_authorIP.m_tInfo[0][1].getText());
		// Row 0, column 1 is the first person's last name; AWT fields are edited on the event
		// thread.
		Edt.run(() -> licIP.m_authorIP.m_tInfo[0][1].setText("Byron"));
		pressOk(licIP, thread[0]);
		// OK copied the edited last name back into the licensee info.
		assertEquals("Ada Byron", lic.getLicensee());

		PsJavaView jv = new PsJavaView();
		// Set before the panel opens, so the panel shows this value.
		PsJavaView.setWorkingDirectory("/old/");
		try {
			PsJavaView_IP jvIP = open(jv::showInfoPanel, PsJavaView_IP.class, thread);
			assertEquals("/old/", jvIP.m_tWorking.getText());
			Edt.run(() -> {
				jvIP.m_tWorking.setText("/new/");
				jvIP.m_authorIP.m_tInfo[0][1].setText("Tester");
			});
			pressOk(jvIP, thread[0]);
			assertEquals("/new/", PsJavaView.getWorkingDirectory());
			assertEquals("Tester", PsJavaView.getAuthorInfo().getInfo(0, 1));
		} finally {
			PsJavaView.setWorkingDirectory(null);
			PsJavaView.m_authorInfo = null;
		}

		PsGeometryInfo geom = new PsGeometryInfo();
		geom.m_secondary = new String[] {"53A05", "53C42"};
		// getInfoPanel builds the panel without showing a modal dialog, so accept can be called
		// directly.
		PsGeometryInfo_IP geomIP = (PsGeometryInfo_IP)geom.getInfoPanel();
		// The secondary array is shown joined by semicolons, and accept splits the keyword text at
		// them.
		assertEquals("53A05;53C42", geomIP.m_tSecondary.getText());
		Edt.run(() -> {
			geomIP.m_tKeywords.setText("torus;knot");
			geomIP.accept();
		});
		assertArrayEquals(new String[] {"torus", "knot"}, geom.m_keyword);
	}
}
