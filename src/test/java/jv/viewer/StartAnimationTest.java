/*
 * Writes three numbered OFF files of one quadrilateral each into a temporary directory. It then
 * starts the program with a wildcard model path and animation options. The checks are that an
 * animation dialog is showing, that the animation runs and that the geometry changes over time.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import org.junit.After;
import org.junit.Test;

/** Jobs 6 and 7: a numbered file series given at start is animated. */
public class StartAnimationTest {
	@After public void stop() { Program.stop(); }

	@Test public void fileSeriesRunsInAnimationPanel() throws Exception {
		File dir = Files.createTempDirectory("anim").toFile();
		dir.deleteOnExit();
		for (int k = 1; k <= 3; k++) {
			File f = new File(dir, "cube."+k+".off");
			f.deleteOnExit();
			FileWriter out = new FileWriter(f);
			// The header 4 1 0 gives four vertices, one face and no edges. File k is a square of
			// side k, so vertex 1 has x = k and moves between 1 and 3 as the keys blend.
			out.write("OFF\n4 1 0\n0 0 0\n"+k+" 0 0\n"+k+" "+k+" 0\n0 "+k+" 0\n4 0 1 2 3\n");
			out.close();
		}
		PvDisplay display = Program.display(Program.start("-Model="+dir+"/cube.*.off",
			"-Animation.FirstKey=1", "-Animation.LastKey=3", "-Animation.Start=show", "-Animate=show"));
		PgElementSet cube = (PgElementSet)display.getGeometries()[0];
		PsAnimation anim = ((PsKeyframe)cube.getFather()).getAnimation();
		boolean shown = false;
		for (Window w : Window.getWindows())
			shown |= w instanceof Dialog && w.isShowing() && ((Dialog)w).getTitle().indexOf("nimation") >= 0;
		assertTrue(shown);
		assertTrue(anim.isRunning());
		double x = cube.getVertex(1).getEntry(0);
		Thread.sleep(300);
		assertNotEquals(x, cube.getVertex(1).getEntry(0), 1e-9);
	}
}
