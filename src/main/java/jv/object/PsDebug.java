/*
 * Collects messages, warnings and errors: each kind can be switched off, and each printed line
 * goes to a standard stream and to a bounded history. The console window built by getConsole shows
 * that history and then follows new lines. The static state is guarded by the class lock, shared
 * by the synchronized static methods and addLine, so the console gets the history and then exactly
 * the lines added after it. disposeConsole drops the window but keeps the history, so a later
 * getConsole shows everything again.
 */
package jv.object;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Output of messages, warnings and errors. Each line goes to System.out
 * (messages) or System.err (warnings, errors), and is kept for the console,
 * a window of its own showing all lines so far in a text area, with
 * switches for the kinds of lines and a status line. Warnings and errors
 * name the class and method which issued them.
 */
public class PsDebug {

	/** Maximum number of characters kept for the console. */
	private static final int MAX_HISTORY = 200000;

	/** All lines so far, shown when the console is opened. */
	private static final StringBuffer m_history = new StringBuffer();
	/** Console window, null until requested. */
	private static PsDialog m_console;
	/** Text area of the console. */
	private static TextArea m_text;
	/** Status line of the console. */
	private static Label m_lStatus;
	/** Current status text. */
	private static String m_status = "";
	/** Whether notifications, i.e. messages marked as not important, are shown. */
	private static boolean m_bNotify = true;
	/** Whether warnings are shown. */
	private static boolean m_bWarning = true;
	/** Whether errors are shown. */
	private static boolean m_bError = true;

	/** Print a message to System.out and the console. */
	public static void message(String msg) {
		message(msg, true);
	}

	/**
	 * Print a message to System.out and the console.
	 * @param msg text of the message
	 * @param bImportant if false, the message is a notification, shown only while notify is on
	 */
	public static void message(String msg, boolean bImportant) {
		if (!bImportant && !m_bNotify)
			return;
		System.out.println(msg);
		addLine(msg);
	}

	/** Print a warning, prefixed with the calling class and method, to System.err and the console. */
	public static void warning(String msg) {
		if (!m_bWarning)
			return;
		// The switch is checked first, so the stack walk in getCaller is skipped when warnings are
		// off.
		String line = "Warning: "+getCaller()+msg;
		System.err.println(line);
		addLine(line);
	}

	/**
	 * Print a warning concerning an object.
	 * @param msg text of the warning
	 * @param obj object concerned; a string is appended as is, else its class and name
	 */
	public static void warning(String msg, Object obj) {
		warning(msg+describe(obj));
	}

	/** Print an error, prefixed with the calling class and method, and a stack trace to System.err. */
	public static void error(String msg) {
		if (!m_bError)
			return;
		String line = "Error: "+getCaller()+msg;
		System.err.println(line);
		// The Throwable exists only to print the current stack to System.err; the console gets
		// just the line and an optional second text.
		new Throwable(msg).printStackTrace();
		// If PsConfig returns text for this key, the console entry gets it on an indented second
		// line; null adds nothing.
		String trace = PsConfig.getMessage(38002);
		addLine(line+(trace != null ? "\n\t"+trace : ""));
	}

	/**
	 * Print an error concerning an object.
	 * @param msg text of the error
	 * @param obj object concerned; a string is appended as is, else its class and name
	 */
	public static void error(String msg, Object obj) {
		error(msg+describe(obj));
	}

	/**
	 * Show a text in the status line: in the console, and in the browser's
	 * status bar when running as applet.
	 */
	public static void showStatus(String status) {
		m_status = status != null ? status : "";
		// The label is read once into a local, since disposeConsole may clear the field between
		// the check and the call.
		Label label = m_lStatus;
		if (label != null)
			label.setText(m_status);
		Applet applet = PsConfig.getApplet();
		// Only an applet inside a browser has a status bar to write to; in application mode the
		// console label is the only target.
		if (applet != null && !PsConfig.isApplication()) {
			try {
				applet.showStatus(m_status);
			} catch (RuntimeException e) {
				// applet without browser context
			}
		}
	}

	/** Whether notifications are shown, i.e. verbose output is wanted. */
	public static boolean isNotify() {
		return m_bNotify;
	}

	/** Whether the console window exists. */
	public static synchronized boolean hasConsole() {
		return m_console != null;
	}

	/**
	 * Get the console window, creating it with all lines so far on first
	 * request. The caller places and shows it.
	 */
	public static synchronized PsDialog getConsole() {
		if (m_console != null)
			return m_console;
		m_console = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(15016), false);
		m_console.setLayout(new BorderLayout());

		Panel switches = new Panel(new GridLayout(1, 3));
		final Checkbox cNotify = new Checkbox(PsConfig.getMessage(12011), m_bNotify);
		final Checkbox cWarning = new Checkbox(PsConfig.getMessage(12012), m_bWarning);
		final Checkbox cError = new Checkbox(PsConfig.getMessage(12013), m_bError);
		// One listener serves all three checkboxes and reads all their states, so any click leaves
		// the three flags matching the boxes.
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				m_bNotify = cNotify.getState();
				m_bWarning = cWarning.getState();
				m_bError = cError.getState();
			}
		};
		cNotify.addItemListener(listener);
		cWarning.addItemListener(listener);
		cError.addItemListener(listener);
		switches.add(cNotify);
		switches.add(cWarning);
		switches.add(cError);
		m_console.add(switches, BorderLayout.NORTH);

		// The history is copied under the class lock, the same lock addLine takes, so no line can
		// fall between this snapshot and the later appends to m_text.
		m_text = new TextArea(m_history.toString(), 20, 80);
		m_text.setEditable(false);
		m_console.add(m_text, BorderLayout.CENTER);

		Panel bottom = new Panel(new BorderLayout());
		m_lStatus = new Label(m_status);
		bottom.add(m_lStatus, BorderLayout.CENTER);
		// Close hides and disposes the window through PsDialog but leaves m_console set, so a
		// later getConsole returns the same window with its text.
		bottom.add(m_console.getBottomButtons(PsDialog.CLOSE), BorderLayout.EAST);
		m_console.add(bottom, BorderLayout.SOUTH);
		m_console.pack();
		return m_console;
	}

	/** Close the console window and release it; the lines so far are kept. */
	public static synchronized void disposeConsole() {
		if (m_console == null)
			return;
		m_console.dispose();
		// The text area and label are cleared along with the window, so addLine and showStatus
		// stop writing to them.
		m_console = null;
		m_text = null;
		m_lStatus = null;
	}

	/** Keep a line for the console and show it there if open. */
	private static void addLine(String line) {
		TextArea text;
		String all = null;
		synchronized (PsDebug.class) {
			m_history.append(line).append('\n');
			if (m_history.length() > MAX_HISTORY) {
				// The older half is dropped, at a line start.
				int cut = m_history.indexOf("\n", m_history.length()-MAX_HISTORY/2);
				m_history.delete(0, cut+1);
				// After trimming, the text area must be replaced rather than appended to, so the
				// dropped lines vanish from it too.
				all = m_history.toString();
			}
			text = m_text;
		}
		// The text area is changed outside the lock, so AWT locks are never taken while holding it.
		if (text == null)
			return;
		if (all != null)
			text.setText(all);
		else
			text.append(line+"\n");
	}

	/** "Class.method(): " of the first caller outside this class. */
	private static String getCaller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			String cls = stack[i].getClassName();
			// Frame 0 is getCaller itself and the next frames are the PsDebug methods on the way
			// here, so the first frame of another class is the code that issued the line. Its
			// package is cut off, so "jv.object.PsPanel" becomes "PsPanel".
			if (!cls.equals(PsDebug.class.getName())) {
				cls = cls.substring(cls.lastIndexOf('.')+1);
				return cls+"."+stack[i].getMethodName()+"(): ";
			}
		}
		// Reached only if every frame belongs to this class, or if the VM returns no stack.
		return "";
	}

	/** Text naming an object: a string as is, else class and name. */
	private static String describe(Object obj) {
		if (obj == null || obj instanceof String)
			return obj == null ? "" : (String)obj;
		String cls = obj.getClass().getName();
		if (obj instanceof PsUpdateIf)
			return " (in "+cls+" '"+((PsUpdateIf)obj).getName()+"')";
		return " (in "+cls+")";
	}
}
