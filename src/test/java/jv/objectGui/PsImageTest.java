/*
 * Writes a 3 by 2 PNG with known ARGB pixels to a temporary directory. It reads the file back
 * through PsImage by path and by file URL and compares the pixels. A missing file, a null image
 * and a file holding three bytes that are no PNG are the failing cases.
 */
package jv.objectGui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Loading an image file by name or URL and reading its pixels. */
public class PsImageTest {

	@Test
	public void loadsFileAndUrlAndGivesPixels() throws Exception {
		int[] argb = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xff000000, 0xff808080};
		BufferedImage src = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		// Row-major with scansize 3: the first three values form row 0 and the last three row 1,
		// the order getPixels must return.
		src.setRGB(0, 0, 3, 2, argb, 0, 3);
		File dir = Files.createTempDirectory("psimage").toFile();
		File file = new File(dir, "small.png");
		ImageIO.write(src, "png", file);

		Image image = PsImage.getImage(file.getPath());
		// A null first argument is accepted; success means the image loaded completely.
		assertTrue(PsImage.loadImage(null, image));
		assertArrayEquals(argb, PsImage.getPixels(image));
		Image byUrl = PsImage.getImage(file.toURI().toURL().toString());
		assertTrue(PsImage.loadImage(null, byUrl));
		assertArrayEquals(argb, PsImage.getPixels(byUrl));

		// A missing file gives no Image at all, while the broken file gives an Image whose loading
		// fails.
		assertNull(PsImage.getImage(new File(dir, "missing.png").getPath()));
		assertFalse(PsImage.loadImage(null, null));
		File broken = new File(dir, "broken.png");
		Files.write(broken.toPath(), new byte[] {1, 2, 3});
		assertFalse(PsImage.loadImage(null, PsImage.getImage(broken.getPath())));
	}
}
