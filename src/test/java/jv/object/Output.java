/*
 * Captures the console text printed while an action runs. of, out and err choose which standard
 * streams keep redirects into one shared byte buffer. keep then runs the action and restores the
 * original streams even if the action throws. The generic Action lets a lambda's checked exception
 * pass out unchanged.
 */
package jv.object;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Test helper: what the program prints on System.out and System.err while an action runs,
 * as PsDebug does with its messages and warnings.
 */
public final class Output {
	private Output() {}

	/** Code to run while the output is kept; a lambda may throw what its body throws. */
	public interface Action<E extends Exception> {
		void run() throws E;
	}

	/** Text printed on stdout and stderr while the action runs. */
	public static <E extends Exception> String of(Action<E> action) throws E {
		return keep(true, true, action);
	}

	/** Text printed on stdout while the action runs; stderr is left as it is. */
	public static <E extends Exception> String out(Action<E> action) throws E {
		return keep(true, false, action);
	}

	/** Text printed on stderr while the action runs; stdout is left as it is. */
	public static <E extends Exception> String err(Action<E> action) throws E {
		return keep(false, true, action);
	}

	/** Run the action with the chosen streams going to one buffer, restore both and return the buffer's text. */
	private static <E extends Exception> String keep(boolean out, boolean err, Action<E> action) throws E {
		// Both originals are saved before either is replaced, so finally puts back exactly what
		// was there.
		PrintStream stdout = System.out, stderr = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (out)
			System.setOut(new PrintStream(buf, true));
		if (err)
			System.setErr(new PrintStream(buf, true));
		try {
			action.run();
		} finally {
			System.setOut(stdout);
			System.setErr(stderr);
		}
		// Reached only when the action completed; on a throw the text is dropped and the exception
		// goes to the caller. Bytes are decoded with the platform charset.
		return buf.toString();
	}
}
