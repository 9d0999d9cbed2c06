/*
 * Runs an applet class in a plain AWT frame, acting itself as both the applet's stub and its
 * context. The constructor parses Name=value arguments into a parameter map, installs itself as
 * stub, puts the applet in the frame and then runs init and start. Parameter and code base queries
 * from the applet are answered from that state. Closing the window runs stop and destroy before
 * the frame is disposed, and the context calls for audio, other applets, streams and documents are
 * answered with null, empty results or console output.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Example host for the program's applet, in place of a browser: a frame with an AppletStub and
 * AppletContext that hands the applet its parameters and code base, then calls init and start;
 * closing the frame calls stop and destroy.
 * Usage: java AppletHost <applet class> [Name=value ...]
 */
public class AppletHost implements AppletStub, AppletContext {
	/** Parameters of the applet, by lower-cased name. */
	private final Map<String, String> m_param = new HashMap<String, String>();
	/** Code base: the working directory. */
	private final URL m_codeBase;
	/** The hosted applet. */
	private final Applet m_applet;
	/** Frame holding the applet. */
	public final Frame m_frame;

	/** Create the applet of the given class with the given Name=value parameters, and start it. */
	public AppletHost(String className, String[] args) throws Exception {
		// Only arguments with a name before '=' are kept: "Width=300" maps width to "300", while
		// "=5" or "debug" are skipped, and a repeated name keeps its last value.
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0)
				m_param.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		// The canonical working directory as a URL; for an existing directory toURI ends it with a
		// slash, so relative names resolve inside it. It serves as document base too.
		m_codeBase = new File(".").getCanonicalFile().toURI().toURL();
		m_applet = (Applet)Class.forName(className).getDeclaredConstructor().newInstance();
		// The stub must be set before init, since getParameter and getCodeBase calls from the
		// applet go through it.
		m_applet.setStub(this);
		m_frame = new Frame(className);
		m_frame.add(m_applet, BorderLayout.CENTER);
		m_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_applet.stop();
				m_applet.destroy();
				m_frame.dispose();
			}
		});
		m_frame.setSize(500, 400);
		m_frame.setVisible(true);
		// init and start run after the frame is visible, and validate then lays out whatever
		// components they added.
		m_applet.init();
		m_applet.start();
		m_frame.validate();
	}

	/** Start the applet whose class is the first argument. */
	public static void main(String[] args) throws Exception {
		// args[0] names the applet class; the remaining arguments, possibly none, are shifted down
		// and become parameters.
		String[] rest = new String[args.length - 1];
		System.arraycopy(args, 1, rest, 0, rest.length);
		new AppletHost(args[0], rest);
	}

	/** Applet hosted here. */
	public Applet getApplet() { return m_applet; }

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return m_codeBase; }
	public URL getCodeBase() { return m_codeBase; }
	/**
	 * Lower-cased like the stored names, so parameter lookups ignore case.
	 */
	public String getParameter(String name) { return m_param.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) { m_applet.setSize(width, height); }

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(m_applet)); }
	public void showDocument(URL url) { System.out.println("showDocument " + url); }
	public void showDocument(URL url, String target) { showDocument(url); }
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyIterator(); }
}
