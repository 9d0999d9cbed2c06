/*
 * Tests PsMethodMenu.getIndexOfMethod over an array holding a null entry and a duplicate label.
 */
package jv.objectGui;

import static org.junit.Assert.*;

import org.junit.Test;

public class PsMethodMenuTest {

	@Test
	public void indexOfMethodLabel() {
		String[] methods = { null, "Close", "Length", "Close" };
		// The null entry is skipped, and the first of two equal labels wins.
		assertEquals(1, PsMethodMenu.getIndexOfMethod(methods, "Close"));
		assertEquals(2, PsMethodMenu.getIndexOfMethod(methods, "Length"));
		assertEquals(-1, PsMethodMenu.getIndexOfMethod(methods, "Area"));
		assertEquals(-1, PsMethodMenu.getIndexOfMethod(methods, null));
	}
}
