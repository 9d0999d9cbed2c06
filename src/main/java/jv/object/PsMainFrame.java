/*
 * Top-level frame that hosts one component, sizes itself by its inner area and handles its own
 * closing. A frame made with an argument array counts as main: its constructor turns the arguments
 * into system properties, and its windowClosing disposes the PsDebug console and exits the VM.
 * Frames made with null only dispose themselves. setInnerBounds and setInnerSize add the frame
 * insets to the requested size, creating the native peer first when needed. When serialized, the
 * frame is written as a new empty frame.
 */
package jv.object;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Main window of an application, hosting a component such as the applet or a
 * display in its center. The frame is its own window listener: closing the
 * window stops and destroys a hosted applet and disposes the frame; the
 * frame made with the command line arguments also ends the application.
 * A viewer managing the frame may take over by removing this listener.
 * <p>
 * Command line arguments of the form <code>-Key=value</code> or
 * <code>Key=value</code> become system properties with the lower-cased key,
 * where the viewer looks up its parameters in application mode.
 */
public class PsMainFrame extends Frame implements WindowListener {

	/** Hosted component, or null. */
	protected Component m_comp;
	/** Whether this frame is the application's main window, made with the command line arguments. */
	protected boolean m_bIsMain;

	/**
	 * Create a frame hosting a component, titled with program name and version.
	 * @param comp component placed in the center, e.g. the applet
	 * @param args command line arguments, or null if this is not the main window
	 */
	public PsMainFrame(Component comp, String[] args) {
		this(comp, PsConfig.getProgram()+" v"+PsConfig.getVersion(), args);
	}

	/**
	 * Create an empty frame.
	 * @param title title of the frame
	 * @param args command line arguments, or null if this is not the main window
	 */
	public PsMainFrame(String title, String[] args) {
		this(null, title, args);
	}

	/**
	 * Create a frame hosting a component.
	 * @param comp component placed in the center, or null
	 * @param title title of the frame
	 * @param args command line arguments, or null if this is not the main window
	 */
	public PsMainFrame(Component comp, String title, String[] args) {
		super(title != null ? title : "");
		setLayout(new BorderLayout());
		// An empty array still marks the main frame; only null does not.
		m_bIsMain = args != null;
		if (args != null)
			parseArguments(args);
		m_comp = comp;
		if (comp != null)
			add(comp, BorderLayout.CENTER);
		addWindowListener(this);
	}

	/** Turn each "-Key=value" or "Key=value" into the system property "key". */
	private static void parseArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null)
				continue;
			int start = 0;
			// Any number of leading dashes is skipped, so "--Size=3" and "Size=3" both set "size"
			// to "3".
			while (start < arg.length() && arg.charAt(start) == '-')
				start++;
			int eq = arg.indexOf('=', start);
			// eq is -1 when there is no '=', and equals start for an empty key such as "=x" or
			// "-=x"; both are reported and skipped.
			if (eq <= start) {
				PsDebug.warning("argument ignored, expected Key=value: "+arg);
				continue;
			}
			// Only the key is trimmed and lower-cased; the value is everything after the first
			// '=', so "a=b=c" sets "a" to "b=c".
			String key = arg.substring(start, eq).trim().toLowerCase();
			try {
				System.setProperty(key, arg.substring(eq+1));
			} catch (SecurityException e) {
				PsDebug.warning("could not set property "+key);
			}
		}
	}

	/**
	 * Set position and size of the area inside the frame's decorations.
	 * @param x horizontal position of the frame
	 * @param y vertical position of the frame
	 * @param width width inside the insets
	 * @param height height inside the insets
	 */
	public void setInnerBounds(int x, int y, int width, int height) {
		Insets in = getFrameInsets();
		// With insets of 30 at the top and 4 elsewhere, an inner size of 400 by 300 gives a frame
		// of 408 by 334.
		setBounds(x, y, width+in.left+in.right, height+in.top+in.bottom);
		validate();
	}

	/**
	 * Set position of the frame and size of the area inside its decorations.
	 * @param rect position of the frame and inner size
	 */
	public void setInnerBounds(Rectangle rect) {
		setInnerBounds(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Set the size of the area inside the frame's decorations.
	 * @param size inner size
	 */
	public void setInnerSize(Dimension size) {
		Insets in = getFrameInsets();
		setSize(size.width+in.left+in.right, size.height+in.top+in.bottom);
		validate();
	}

	/** Insets of the frame; they are known once the frame is displayable. */
	private Insets getFrameInsets() {
		if (!isDisplayable())
			addNotify();
		return getInsets();
	}

	/**
	 * A frame is written to a serialized graph as an empty frame of the same title: a window
	 * cannot be restored while the component it hosts is still being read. Who reads the
	 * component back gives it a new frame.
	 */
	private Object writeReplace() {
		// The replacement is built with null arguments, so it never counts as main and closing it
		// never ends the application.
		return new PsMainFrame(getTitle(), null);
	}

	/** Stop and destroy a hosted applet, dispose the frame, and end the application if this is its main window. */
	public void windowClosing(WindowEvent e) {
		// A hosted applet is stopped before it is destroyed, following the applet life cycle.
		if (m_comp instanceof Applet) {
			((Applet)m_comp).stop();
			((Applet)m_comp).destroy();
		}
		setVisible(false);
		dispose();
		if (m_bIsMain) {
			// The console window is released before the VM exits.
			PsDebug.disposeConsole();
			System.exit(0);
		}
	}

	/** Nothing to do. */
	public void windowOpened(WindowEvent e) {}
	/** Nothing to do. */
	public void windowClosed(WindowEvent e) {}
	/** Nothing to do. */
	public void windowIconified(WindowEvent e) {}
	/** Nothing to do. */
	public void windowDeiconified(WindowEvent e) {}
	/** Nothing to do. */
	public void windowActivated(WindowEvent e) {}
	/** Nothing to do. */
	public void windowDeactivated(WindowEvent e) {}
}
