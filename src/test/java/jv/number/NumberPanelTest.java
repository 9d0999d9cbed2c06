/*
 * Tests the integer, double, color, array and vector panels: typed text, scrollbar moves and
 * dialog buttons must update the value, clamp it to its bounds, reject bad text by restoring the
 * shown value, and notify the parent only when something changed. Parent records how many updates
 * it received and the last event object, and the counts are compared across steps within a test.
 * Panel input is simulated by setting a field and calling the listener method directly inside
 * Edt.run. Color parsing, dimming and blending are checked with worked numbers.
 */
package jv.number;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.TextEvent;

import org.junit.Test;

import jv.object.Edt;
import jv.object.Output;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/** Number and color objects with their panels and dialogs (jobs 126-130), and color rules. */
public class NumberPanelTest {

	/** Parent recording the updates it receives. */
	static class Parent implements PsUpdateIf {
		int m_num;
		Object m_event;
		public PsUpdateIf getFather() { return null; }
		public String getName() { return "parent"; }
		/**
		 * Counts every update and keeps the last event, so tests can check both how many
		 * notifications were sent and which object sent them.
		 */
		public boolean update(Object event) { m_num++; m_event = event; return true; }
	}

	/**
	 * Puts the text into the field and then fires the action a press of Enter would give.
	 */
	static void enter(java.awt.event.ActionListener panel, TextField field, String text) {
		Edt.run(() -> {
			field.setText(text);
			panel.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
		});
	}

	/** The panel hears of its scrollbar moved to the value. */
	static void slide(PuDouble_IP ip, int type, int value) {
		// The event carries the adjustment type and the new scrollbar position, which is what the
		// panel reads.
		Edt.run(() -> ip.adjustmentValueChanged(new AdjustmentEvent(ip.m_scrollbar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				type, value)));
	}

	@Test public void integerPanelClampsTypedTextAndResetsBadText() {		// job 126
		Parent parent = new Parent();
		PuInteger number = new PuInteger("n", parent);
		// Minimum 0, maximum 100, line increment 1, page increment 10.
		number.setDefBounds(0, 100, 1, 10);
		number.init();
		PuInteger_IP ip = (PuInteger_IP)number.getInfoPanel();
		// 200 is clamped to 100 in the value, the field and the scrollbar, and the parent gets one
		// update with the number as the event.
		enter(ip, ip.m_text, "200");
		assertEquals(100, number.getValue());
		assertEquals("100", ip.m_text.getText());
		assertEquals(100, ip.m_scrollbar.getValue());
		assertEquals(1, parent.m_num);
		assertSame(number, parent.m_event);
		// Unparsable text prints a warning naming it, the field returns to "100" and no update is
		// sent.
		String out = Output.of(() -> enter(ip, ip.m_text, "abc"));
		assertTrue(out, out.contains("abc"));
		assertEquals("100", ip.m_text.getText());
		assertEquals(1, parent.m_num);
	}

	@Test public void doublePanelShowsRoundedValueAndSteps() {			// job 128
		Parent parent = new Parent();
		PuDouble number = new PuDouble("d", parent);
		// Bounds 0 to 10, line increment 0.5, page increment 2. The text shows two decimals, and
		// 1.23456 sits at scrollbar position 2 in steps of 0.5.
		number.setDefBounds(0., 10., 0.5, 2.);
		number.setDefValue(1.23456);
		number.init();
		PuDouble_IP ip = (PuDouble_IP)number.getInfoPanel();
		assertEquals("1.23", ip.m_text.getText());
		int pos = ip.m_scrollbar.getValue();
		assertEquals(2, pos);
		// One unit step adds the line increment (1.23456+0.5 = 1.73456), and a block step adds the
		// page increment (+2 = 3.73456).
		slide(ip, AdjustmentEvent.UNIT_INCREMENT, pos+1);
		assertEquals(1.73456, number.getValue(), 1.e-12);
		assertEquals("1.73", ip.m_text.getText());
		slide(ip, AdjustmentEvent.BLOCK_INCREMENT, pos+5);
		assertEquals(3.73456, number.getValue(), 1.e-12);
		// Position 20·0.5 = 10 is the maximum, and the value becomes exactly 10 instead of keeping
		// the fractional offset. Three moves gave three updates.
		slide(ip, AdjustmentEvent.TRACK, 20);
		assertEquals(10., number.getValue(), 0.);
		assertEquals(3, parent.m_num);
		// Typed text is clipped to the bounds, setValue widens them.
		enter(ip, ip.m_text, "12");
		assertEquals(10., number.getValue(), 0.);
		number.setValue(12.);
		assertEquals(12., number.getMax(), 0.);
	}

	@Test public void configDialogsApplyBounds() {							// job 127
		PuInteger integer = new PuInteger("i", null);
		PuInteger_Config ic = new PuInteger_Config(integer);
		ic.init(integer.getMin(), integer.getMax(), integer.getLineIncr(), integer.getPageIncr());
		Edt.run(() -> {
			ic.m_tMin.setText("5");
			// Minimum and maximum are entered reversed, and OK stores them in order as −5 and 5.
			ic.m_tMax.setText("-5");
			ic.m_tLineIncr.setText("2");
			ic.m_tPageIncr.setText("4");
			ic.actionPerformed(new ActionEvent(ic.m_bOk, ActionEvent.ACTION_PERFORMED, "OK"));
		});
		assertEquals(-5, integer.getMin());
		assertEquals(5, integer.getMax());
		assertEquals(2, integer.getLineIncr());
		assertEquals(4, integer.getPageIncr());

		PuDouble dbl = new PuDouble("d", null);
		PuDouble_Config dc = new PuDouble_Config(dbl);
		// The dialog starts from the number's current bounds, increments and shown accuracy.
		dc.init(dbl.m_minimum, dbl.m_maximum, dbl.m_lineIncr, dbl.m_pageIncr, dbl.m_shownAccuracy);
		Edt.run(() -> {
			dc.m_tMin.setText("0");
			dc.m_tMax.setText("2");
			dc.m_tLineIncr.setText("5");
			dc.m_tPageIncr.setText("0.5");
			dc.m_tAccuracy.setText("1000");
			dc.actionPerformed(new ActionEvent(dc.m_bOk, ActionEvent.ACTION_PERFORMED, "OK"));
		});
		assertEquals(0., dbl.m_minimum, 0.);
		assertEquals(2., dbl.getMax(), 0.);
		// The line increment typed as 5 is stored as 0.02, while the page increment and accuracy
		// keep their typed values.
		assertEquals(0.02, dbl.getLineIncr(), 1.e-12);
		assertEquals(0.5, dbl.m_pageIncr, 0.);
		assertEquals(1000., dbl.m_shownAccuracy, 0.);
	}

	@Test public void colorPanelTakesRgbEntries() {							// job 129
		Parent parent = new Parent();
		PdColor color = new PdColor("c", parent);
		PdColor_IP ip = (PdColor_IP)color.getInfoPanel();
		String[] rgb = {"255", "0", "0"};
		for (int i=0; i<3; i++) {
			final int k = i;
			Edt.run(() -> {
				// Each component field reacts to its text-change event, so after all three the
				// color is red and the preview panel shows it.
				ip.m_text[k].setText(rgb[k]);
				ip.textValueChanged(new TextEvent(ip.m_text[k], TextEvent.TEXT_VALUE_CHANGED));
			});
		}
		assertEquals(Color.red, color.getColor());
		assertEquals(Color.red, ip.m_pColor.getBackground());
		assertSame(color, parent.m_event);
		int num = parent.m_num;
		Edt.run(() -> ip.m_text[1].setText("300"));
		// 300 lies outside 0 to 255, so a warning is printed, the field returns to "0", and
		// neither the color nor the update count changes.
		String out = Output.of(() -> Edt.run(() -> ip.textValueChanged(new TextEvent(ip.m_text[1], TextEvent.TEXT_VALUE_CHANGED))));
		assertTrue(out, out.contains("wrong format"));
		assertEquals("0", ip.m_text[1].getText());
		assertEquals(Color.red, color.getColor());
		assertEquals(num, parent.m_num);
		// The dialog's blue slider dragged to its right end chooses full blue.
		PdColor_Dialog dialog = new PdColor_Dialog(color);
		Edt.run(() -> {
			// Blue at its maximum added to the current red gives magenta, 255,0,255.
			dialog.m_sRgb[2].setValue(dialog.m_sRgb[2].getMaximum());
			dialog.adjustmentValueChanged(new AdjustmentEvent(dialog.m_sRgb[2], AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, dialog.m_sRgb[2].getValue()));
		});
		assertEquals(Color.magenta, dialog.m_chosen);
		dialog.dispose();
	}

	@Test public void arrayPanelEditsVectorEntry() {						// job 130
		Parent parent = new Parent();
		PdVector[] data = {new PdVector(1., 2., 3.), new PdVector(4., 5., 6.), new PdVector(7., 8., 9.)};
		PdArray_IP ip = new PdArray_IP(5, 3);
		ip.setParent(parent);
		// m_text[i][k] shows entry k of vector i, so [1][2] holds data[1]'s third entry, 6.
		ip.setVector(data, new String[] {"x", "y", "z"}, 3, 3);
		assertEquals(6., Double.parseDouble(ip.m_text[1][2].getText()), 0.);
		// Only that entry changes, and the parent receives the panel itself as the event.
		enter(ip, ip.m_text[1][2], "7.5");
		assertEquals(7.5, data[1].getEntry(2), 0.);
		assertEquals(3., data[0].getEntry(2), 0.);
		assertSame(ip, parent.m_event);
	}

	@Test public void vectorPanelEditsEntry() {								// light panel vectors (job 111)
		Parent parent = new Parent();
		PdVector vector = new PdVector(1., 2., 3.);
		PdVector_IP ip = new PdVector_IP();
		ip.setParent(parent);
		ip.setVector(vector);
		assertEquals("2.0", ip.m_text[1].getText());
		enter(ip, ip.m_text[1], "-4");
		assertEquals(-4., vector.getEntry(1), 0.);
		assertSame(ip, parent.m_event);
		// Invalid text restores "1.0" and sends no update, so the count stays 1.
		enter(ip, ip.m_text[0], "x");
		assertEquals("1.0", ip.m_text[0].getText());
		assertEquals(1, parent.m_num);
	}

	@Test public void parseColorReadsNamesAndNumberForms() {				// job 14
		// Names are matched without regard to case or surrounding spaces. Numbers may be three
		// decimal values separated by spaces or commas, or six hex digits after # or 0x.
		assertEquals(Color.red, PdColor.parseColor("red"));
		assertEquals(Color.lightGray, PdColor.parseColor(" LightGray "));
		assertEquals(new Color(255, 0, 0), PdColor.parseColor("255 0 0"));
		assertEquals(new Color(10, 20, 30), PdColor.parseColor("10,20, 30"));
		assertEquals(new Color(0x12, 0x34, 0xab), PdColor.parseColor("#1234AB"));
		assertEquals(new Color(0x12, 0x34, 0xab), PdColor.parseColor("0x1234ab"));
		// Each bad input fails one rule in turn: an unknown name, two components, a value above
		// 255, five hex digits, or a non-number. Each gives null and a warning quoting it.
		String[] bad = {"redish", "255 0", "256 0 0", "#12345", "1 2 x"};
		for (int i=0; i<bad.length; i++) {
			final String text = bad[i];
			String out = Output.of(() -> assertNull(text, PdColor.parseColor(text)));
			assertTrue(out, out.contains(text));
		}
	}

	@Test public void dimmedAndBlendedColors() {							// job 97
		Color c = new Color(250, 100, 0);
		assertEquals(new Color(125, 50, 0), PdColor.getDimmedColor(c, 0.5f));
		// Each channel becomes c·factor+offset capped at 255: 250·0.8+100 = 300 → 255, 100·0.8+100
		// = 180 and 0+100 = 100.
		assertEquals(new Color(255, 180, 100), PdColor.getDimmedColor(c, 0.8f, 100.));
		// The weighted sum is rounded per channel: 0.75·250 = 187.5 → 188, 0.75·100 = 75 and
		// 0.25·200 = 50.
		assertEquals(new Color(188, 75, 50), PdColor.blend(0.75, c, 0.25, new Color(0, 0, 200)));
	}
}
