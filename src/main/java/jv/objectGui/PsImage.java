/*
 * Static image helpers meant to be used in order. getImage resolves a name to an image without
 * waiting for its data, loadImage blocks until the data has arrived, and getPixels reads the
 * loaded image into an ARGB array.
 */
package jv.objectGui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helpers to get images from files, URLs or class-path resources,
 * to wait until they are loaded, and to read their pixels.
 */
public class PsImage {

	/**
	 * Get an image by name. A name with a protocol (http:, ftp:, file:, jar:)
	 * is taken as URL, otherwise an existing file, otherwise a class-path
	 * resource. The image is not loaded yet, see loadImage.
	 * @param name URL, file name or resource name.
	 * @return image, or null if nothing of that name exists.
	 */
	public static Image getImage(String name) {
		if (name == null) return null;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Requiring the colon past index 1 keeps a one-letter prefix from being tried as a URL. A
		// string that still fails URL parsing falls through to the file and resource lookups.
		if (name.indexOf(':') > 1) {
			try {
				return toolkit.getImage(new URL(name));
			} catch (MalformedURLException e) {
				// Not a URL, e.g. a Windows path with drive letter.
			}
		}
		if (new File(name).isFile()) return toolkit.getImage(name);
		// The leading slash makes the lookup start at the root of the class path instead of this
		// class's package.
		URL url = PsImage.class.getResource(name.startsWith("/") ? name : "/"+name);
		return url == null ? null : toolkit.getImage(url);
	}

	/**
	 * Wait until an image is completely loaded.
	 * @param comp component the image is meant for, may be null.
	 * @param image image to load, may be null.
	 * @return true if the image loaded without error.
	 */
	public static boolean loadImage(Component comp, Image image) {
		if (image == null) return false;
		// MediaTracker needs a component, so a new Canvas is used when none is given.
		MediaTracker tracker = new MediaTracker(comp != null ? comp : new Canvas());
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			return false;
		}
		// Besides no loading error, a positive width confirms that the image size is known.
		return !tracker.isErrorID(0) && image.getWidth(null) > 0;
	}

	/**
	 * Get the pixels of a loaded image as ARGB values, row by row.
	 * @param image loaded image.
	 * @return array of width*height pixels, or null if the image is missing or not loaded.
	 */
	public static int[] getPixels(Image image) {
		if (image == null) return null;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		// A negative size means the dimensions are not known yet. A zero-sized image passes this
		// check and yields an empty array.
		if (width < 0 || height < 0) return null;
		if (image instanceof BufferedImage)
			return ((BufferedImage)image).getRGB(0, 0, width, height, null, 0, width);
		int[] pixels = new int[width*height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			if (!grabber.grabPixels()) return null;
		} catch (InterruptedException e) {
			return null;
		}
		return pixels;
	}
}
