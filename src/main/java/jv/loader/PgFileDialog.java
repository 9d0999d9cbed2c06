/*
 * Extends the AWT file dialog with a filter on one extension and a composed full path.
 * setExtension installs a filename filter that keeps directories and names ending in a dot and the
 * extension, ignoring case. getFullFileName joins the chosen directory and file, adding a
 * separator where missing, and in save mode adds the extension when the name lacks it.
 */
package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

/**
 * File dialog which shows only the files with a given extension and gives the chosen file with
 * its directory. When saving, the extension is appended to a file name that lacks it.
 */
public class PgFileDialog extends FileDialog
{
	/** Extension without dot, null or "*" for all files. */
	protected String	m_ext;

	/**
	 * Constructor.
	 * @param frame owner of the dialog
	 * @param title title of the dialog
	 * @param mode  FileDialog.LOAD or FileDialog.SAVE
	 */
	public PgFileDialog(Frame frame, String title, int mode) {
		super(frame, title, mode);
	}

	/** Show only files with the given extension, e.g. "jvd"; "*" shows all files. */
	public void setExtension(String ext) {
		m_ext = ext;
		// A null or "*" extension removes the filter so all files are shown.
		if (ext == null || ext.equals("*"))
			setFilenameFilter(null);
		else
			setFilenameFilter((dir, name) ->
				new File(dir, name).isDirectory() || name.toLowerCase().endsWith("."+ext.toLowerCase()));
	}

	/**
	 * Get directory and name of the chosen file, or null if the dialog was cancelled.
	 * In save mode the extension is appended if the name does not end with it.
	 */
	public String getFullFileName() {
		String file = getFile();
		if (file == null)
			return null;
		String dir = getDirectory();
		// A separator is added only if the directory ends in neither kind, e.g. "/tmp" and "a.jvd"
		// give "/tmp/a.jvd".
		if (dir != null && dir.length() > 0 && !dir.endsWith("/") && !dir.endsWith("\\"))
			dir += File.separator;
		String name = (dir == null ? "" : dir) + file.trim();
		// E.g. "model" saved with extension jvd becomes "model.jvd", while "model.JVD" is kept as
		// it is.
		if (getMode() == SAVE && m_ext != null && !m_ext.equals("*")
			 && !name.toLowerCase().endsWith("."+m_ext.toLowerCase()))
			name += "."+m_ext;
		return name;
	}
}
