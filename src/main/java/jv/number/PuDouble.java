/*
 * Keeps a double within a range and maps it to integer slider positions for its panels. There are
 * two sets of settings: defaults, changed by setDefValue and setDefBounds, and current ones, which
 * init copies from the defaults. Every path that changes the current range recomputes the slider
 * layout in computeSlider before a value is stored. assignValue is the common exit: it clamps the
 * value, sets m_iValue, and refreshes the panels only when the value really changed.
 */
package jv.number;

import java.awt.Container;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * This class provides a bounded double number. Besides the value it keeps default values,
 * bounds, line and page increments, and an integer slider position used by its panel
 * PuDouble_IP: position i stands for the value minimum + i*lineIncr.
 */
public final class PuDouble extends PsObject {

	/**
	 * Field initializers run before the constructor body, so init() starts from these defaults:
	 * range -10..10, value 0, increments 0.1 and 1.
	 */
	private double			m_defValue		= 0.;		/* Default value. */
	private double			m_defMinimum	= -10.;		/* Default minimum. */
	private double			m_defMaximum	= 10.;		/* Default maximum. */
	private double			m_defLineIncr	= 0.1;		/* Default increment when single line. */
	private double			m_defPageIncr	= 1.;		/* Default increment when full page. */

	/** Current value. */
	public double			m_value;
	/** Current minimum value. */
	public double			m_minimum;
	/** Current maximum value. */
	public double			m_maximum;
	/** Current increment when single line. */
	public double			m_lineIncr;
	/** Current increment when full page. */
	public double			m_pageIncr;
	/** Factor used for display: panels show rint(m_shownAccuracy*value)/m_shownAccuracy. */
	public double			m_shownAccuracy	= 100.;

	/** Integer slider position of the current value, 0 at the minimum. */
	public int				m_iValue;
	/** Page increment in slider positions. */
	public int				m_iPageIncr;
	/** Extent of the slider: positions of the range plus the page size, so the maximum is reachable. */
	public int				m_numOfIncrements;

	/** Does number have feedback. */
	protected boolean		m_enabled		= true;

	/**
	 * Constructor creates a bounded double.
	 */
	public PuDouble(String name, PsUpdateIf parent) {
		setTag(HAS_INFO_PANEL);
		setTag(HAS_CONFIG_PANEL);
		setParent(parent);
		setName(name);
		init();
	}

	/**
	 * Initializes the bounded double from its defaults and refreshes the panels.
	 */
	public void init() {
		super.init();
		// With the defaults, setBounds(-10, 10, 0.1, 1) gives 200 steps, a page of 10 and an
		// extent of 210. setValue(0) then lands on position 100.
		setBounds(m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		setValue(m_defValue);
		// setBounds alone never notifies panels.
		updatePanels(this);
	}

	/**
	 * Get the current value of the number.
	 */
	public double getValue() {
		return m_value;
	}

	/**
	 * Set the value of the number, widening the current bounds if needed.
	 */
	public void setValue(double value) {
		// The range is widened first so that the clamp in assignValue never alters an explicit value.
		if (m_minimum > value)
			m_minimum = value;
		if (m_maximum < value)
			m_maximum = value;
		// For example, setValue(15) on -10..10 with step 0.1 raises the maximum to 15, so the
		// slider grows to 250 steps before the value is stored.
		computeSlider();
		assignValue(value, this);
	}

	/**
	 * Set a new value from an attached panel or dialog; the value is clipped to the current range
	 * and all panels but the source are refreshed.
	 */
	public void setValueFromPanel(double value, Container source) {
		// Unlike setValue, this does not widen the range, so a typed value beyond the bounds is
		// cut to them.
		assignValue(value, source);
	}

	/**
	 * Set the value from an integer slider position, i.e. minimum + position*lineIncr.
	 * Panels are not refreshed; the panel which moved the slider shows the value itself.
	 */
	public void setIntValue(int position) {
		// Positions are held to 0..m_numOfIncrements-m_iPageIncr, which is 0..200 with the
		// defaults. Position 37 then gives -10+3.7=-6.3.
		if (position < 0)
			position = 0;
		else if (position > m_numOfIncrements - m_iPageIncr)
			position = m_numOfIncrements - m_iPageIncr;
		m_iValue = position;
		// Math.min guards the top when the range is not a whole multiple of the step. For example,
		// 0..1 with step 0.4 rounds to 3 steps, and position 3 would give 1.2, which becomes 1.
		m_value = Math.min(m_minimum + position*m_lineIncr, m_maximum);
	}

	/**
	 * Get the current maximum value.
	 */
	public double getMax() {
		return m_maximum;
	}

	/**
	 * Get current line increment.
	 */
	public double getLineIncr() {
		return m_lineIncr;
	}

	/**
	 * Does number have feedback.
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Set if number has feedback.
	 */
	public void setEnabled(boolean enabled) {
		// Returns early so that an unchanged flag does not refresh the panels.
		if (m_enabled == enabled)
			return;
		m_enabled = enabled;
		updatePanels(this);
	}

	/**
	 * Set the default value and widen the default bounds to include it.
	 */
	public void setDefValue(double defValue) {
		// Only the defaults change here; the current value and bounds stay as they are until the
		// next init.
		if (m_defMinimum > defValue)
			m_defMinimum = defValue;
		if (m_defMaximum < defValue)
			m_defMaximum = defValue;
		m_defValue = defValue;
	}

	/**
	 * Define the default bounds and increments. Reversed bounds are swapped, an increment wider
	 * than the range becomes 1% (line) or 10% (page) of it, and the default value is clamped.
	 */
	public void setDefBounds(double minimum, double maximum, double lineIncr, double pageIncr) {
		if (maximum < minimum) {
			double temp = maximum;
			maximum = minimum;
			minimum = temp;
		}
		// A range of 0..0.5 with line and page increments of 1 thus gets 0.005 and 0.05, and an
		// empty range makes both 0.
		if (lineIncr > maximum-minimum)
			lineIncr = 0.01*(maximum-minimum);
		if (pageIncr > maximum-minimum)
			pageIncr = 0.1*(maximum-minimum);
		m_defMinimum	= minimum;
		m_defMaximum	= maximum;
		m_defLineIncr	= lineIncr;
		m_defPageIncr	= pageIncr;
		if (m_defValue < m_defMinimum)
			m_defValue = m_defMinimum;
		if (m_defValue > m_defMaximum)
			m_defValue = m_defMaximum;
	}

	/**
	 * Set the current bounds and increments with the same rules as setDefBounds; the value is
	 * pulled into the new range.
	 */
	public void setBounds(double minimum, double maximum, double lineIncr, double pageIncr) {
		if (maximum < minimum) {
			double temp = minimum;
			minimum = maximum;
			maximum = temp;
		}
		if (lineIncr > maximum-minimum)
			lineIncr = 0.01*(maximum-minimum);
		if (pageIncr > maximum-minimum)
			pageIncr = 0.1*(maximum-minimum);
		m_minimum	= minimum;
		m_maximum	= maximum;
		m_lineIncr	= lineIncr;
		m_pageIncr	= pageIncr;
		computeSlider();
		// The old value is pulled into the new range first. assignValue refreshes the panels only
		// if this moved the value.
		assignValue(Math.max(m_minimum, Math.min(m_maximum, m_value)), this);
	}

	/**
	 * Set the current bounds, keeping the default increments.
	 */
	public void setBounds(double minimum, double maximum) {
		// Uses the default increments, not the current ones.
		setBounds(minimum, maximum, m_defLineIncr, m_defPageIncr);
	}

	/**
	 * Interpolate all values and bounds from the given numbers, ratio0*number0 + ratio1*number1.
	 */
	public void blend(double ratio0, PuDouble number0, double ratio1, PuDouble number1) {
		// Values are combined without clamping or swapping, so the result stays ordered only if
		// the inputs and ratios keep it so.
		m_defValue		= ratio0*number0.m_defValue + ratio1*number1.m_defValue;
		m_defMinimum	= ratio0*number0.m_defMinimum + ratio1*number1.m_defMinimum;
		m_defMaximum	= ratio0*number0.m_defMaximum + ratio1*number1.m_defMaximum;
		m_defLineIncr	= ratio0*number0.m_defLineIncr + ratio1*number1.m_defLineIncr;
		m_defPageIncr	= ratio0*number0.m_defPageIncr + ratio1*number1.m_defPageIncr;

		m_value			= ratio0*number0.m_value + ratio1*number1.m_value;
		m_minimum		= ratio0*number0.m_minimum + ratio1*number1.m_minimum;
		m_maximum		= ratio0*number0.m_maximum + ratio1*number1.m_maximum;
		m_lineIncr		= ratio0*number0.m_lineIncr + ratio1*number1.m_lineIncr;
		m_pageIncr		= ratio0*number0.m_pageIncr + ratio1*number1.m_pageIncr;
		computeSlider();
		// m_iValue is derived after computeSlider so that it uses the blended range, and
		// toPosition clamps it even if m_value lies outside that range.
		m_iValue		= toPosition(m_value);
		updatePanels(this);
	}

	/**
	 * Clip the value to the current range, store it with its slider position and refresh the
	 * panels except the source if it is one of them.
	 */
	private void assignValue(double value, Object source) {
		if (value < m_minimum)
			value = m_minimum;
		else if (m_maximum < value)
			value = m_maximum;
		m_iValue = toPosition(value);
		// m_iValue is set before this check, so it follows a changed range even when the value
		// stays the same, in which case no panel is refreshed.
		if (m_value == value)
			return;
		m_value = value;
		// A dialog or the number itself is not in the panel list, then all panels are refreshed.
		if (source != this && (m_panelList == null || !m_panelList.contains(source)))
			source = this;
		updatePanels(source);
	}

	/**
	 * Compute slider extent and page size from the range and the increments.
	 */
	private void computeSlider() {
		// A line increment that is not positive yields zero steps and a page of 1, so the slider
		// has extent 1 and only position 0.
		int steps = 0;
		if (m_lineIncr > 0.)
			steps = (int)Math.round((m_maximum-m_minimum)/m_lineIncr);
		m_iPageIncr = 1;
		if (m_lineIncr > 0.)
			m_iPageIncr = Math.max(1, (int)Math.round(m_pageIncr/m_lineIncr));
		// The extent is steps plus page, so the largest reachable position is exactly steps.
		m_numOfIncrements = steps + m_iPageIncr;
	}

	/**
	 * Slider position of a value in the current range.
	 */
	private int toPosition(double value) {
		if (m_lineIncr <= 0.)
			return 0;
		// Rounds to the nearest step: with the defaults, 0.04 gives round(100.4)=100.
		int pos = (int)Math.round((value-m_minimum)/m_lineIncr);
		return Math.max(0, Math.min(m_numOfIncrements - m_iPageIncr, pos));
	}
}
