/*
 * Runs test actions on the AWT event thread: run executes an action directly when already on that
 * thread, otherwise blocks in invokeAndWait. It rethrows the action's own exception instead of the
 * InvocationTargetException wrapper, so a failed assertion surfaces unchanged.
 */
package jv.object;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Test helper: runs a user's action on the AWT event thread, where AWT delivers events to the
 * handlers of the program, so a handler building or laying out components never takes the tree
 * lock on the test thread while the event thread holds a component lock.
 */
public final class Edt {
	private Edt() {}

	/**
	 * Run the action on the event thread and wait for it; on the event thread it runs at once.
	 * A RuntimeException or Error of the action, such as a failed assertion, is thrown here.
	 * An action opening a modal dialog returns only when the dialog closes, so a test starts it
	 * in a thread of its own.
	 */
	public static void run(Runnable action) {
		// invokeAndWait throws an Error when called from the event thread itself, so an action
		// already there runs inline.
		if (EventQueue.isDispatchThread()) {
			action.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(action);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The cause's trace ends in the event thread: keep the test's line that ran it.
			cause.addSuppressed(new Throwable("run on the event thread by"));
			if (cause instanceof RuntimeException)
				throw (RuntimeException)cause;
			if (cause instanceof Error)
				throw (Error)cause;
			// Anything that is neither a RuntimeException nor an Error is wrapped, so run needs no
			// throws clause.
			throw new RuntimeException(cause);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets the calling thread still see the interrupt after
			// the wrapped exception unwinds.
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}
}
