package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * This class provides a bounded integer number.
 */
public final class PuInteger extends PsObject {

	/**
	 * Field initializers run before the constructor body, so init() starts from these defaults:
	 * range -10..10, value 0, increments 1 and 10.
	 */
	private int 			m_defValue = 0;			/* Default value. */

	private int 			m_defMinimum = -10;		/* Default minimum. */

	private int 			m_defMaximum = 10;		/* Default maximum. */

	private int 			m_defLineIncr = 1;		/* Default increment when single line. */

	private int 			m_defPageIncr = 10;		/* Default increment when full page. */

	protected int 			m_value;	/* Current integer value. */

	protected int 			m_minimum;	/* Current minimum value. */

	protected int 			m_maximum;	/* Current maximum value. */

	protected int 			m_lineIncr;	/* Current increment when single line. */

	protected int 			m_pageIncr;	/* Current increment when full page. */

	protected boolean 		m_enabled = true; /* Does number has feedback. */


	/** Is button for configuration dialog box enabled. */
	protected boolean          m_bEnabledConfigButton =  true; 

	
	/**
	 * Is button for configuration dialog box enabled
	 */
	public boolean isEnabledConfigButton() {
		return m_bEnabledConfigButton ;
	}


	/**
	 * Set the value of the integer number.
	 */
	public void setValue(int value) {
		// The range is widened first so that the clamp in setValueFromPanel never alters an
		// explicitly set value. Swapping the two calls would clip it.
		enlargeBounds( value);
		setValueFromPanel( value, this);
	}

	
	/**
	 * Get the current value of the number.
	 */
	public int getValue() {
		return m_value;
	}

	
	/**
	 * Get the minimum value.
	 * @return minimum value.
	 */
	public int getMin() {
		return m_minimum;
	}
	
	
	/** 
	 * Does number have feedback.
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	
	/**
	 * Constructor creates an bounded integer.
	 */
	public PuInteger(String name) {
		this(name, null);
	}


	/**
	 * Constructor creates an bounded integer.
	 */
	public PuInteger(String name, PsUpdateIf parent) {
		setTag(HAS_INFO_PANEL);
		setTag(HAS_CONFIG_PANEL);
		setParent(parent);
		setName(name);
		init();
	}


	/** 
	 * Get the default page increment.
	 */
	public int getDefPageIncr() {
		return m_defPageIncr;
	}

	
	/** 
	 * Interpolate the values from given storage templates.
	 */
	public void blend(double ratio0, PuInteger number0, double ratio1,
					  PuInteger number1) {
		// Rounding adds 0.5 and casts, and the cast truncates toward zero. Halves of 3 and 4 give
		// 4, but a sum of -2.7 gives -2. No bounds are enforced, so the blended value may lie
		// outside the blended range.
		m_defValue = (int) (ratio0 * number0.m_defValue + ratio1
							* number1.m_defValue + 0.5);
		m_defMinimum = (int) (ratio0 * number0.m_defMinimum + ratio1
							  * number1.m_defMinimum + 0.5);
		m_defMaximum = (int) (ratio0 * number0.m_defMaximum + ratio1
							  * number1.m_defMaximum + 0.5);
		m_defLineIncr = (int) (ratio0 * number0.m_defLineIncr + ratio1
							   * number1.m_defLineIncr + 0.5);
		m_defPageIncr = (int) (ratio0 * number0.m_defPageIncr + ratio1
							   * number1.m_defPageIncr + 0.5);

		m_value = (int) (ratio0 * number0.m_value + ratio1 * number1.m_value
						 + 0.5);
		m_minimum = (int) (ratio0 * number0.m_minimum + ratio1
						   * number1.m_minimum + 0.5);
		m_maximum = (int) (ratio0 * number0.m_maximum + ratio1
						   * number1.m_maximum + 0.5);
		m_lineIncr = (int) (ratio0 * number0.m_lineIncr + ratio1
							* number1.m_lineIncr + 0.5);
		m_pageIncr = (int) (ratio0 * number0.m_pageIncr + ratio1
							* number1.m_pageIncr + 0.5);

		// Panels are refreshed even if nothing changed.
		updatePanels(this);
	}

	
	/** 
	 * Define the default bounds for this variable.
	 */
	public void setDefBounds( int minimum, int maximum,
							  int lineIncr, int pageIncr) {
		// Reversed arguments are swapped, not rejected.
		if (maximum < minimum) {
			int temp = maximum;
			maximum = minimum;
			minimum = temp;
		}
		
		// An increment wider than the range becomes 1% (line) or 10% (page) of it, but never less
		// than 1. For 0..50 with both increments at 100, this gives 1 and 5.
		if ( lineIncr > maximum-minimum)
			lineIncr = Math.max( (int)(0.01 * (maximum - minimum)), 1);
		
		if ( pageIncr > maximum-minimum)
			pageIncr = Math.max( (int)(0.1 * (maximum - minimum)), 1);
		
		m_defMinimum = minimum;
		m_defMaximum = maximum;
		m_defLineIncr= lineIncr;
		m_defPageIncr= pageIncr;
		
		// The default value is clamped into the new default range, whereas setDefValue widens the
		// range instead.
		if (m_defValue < m_defMinimum)
		    m_defValue = m_defMinimum;
		if (m_defValue > m_defMaximum)
		    m_defValue = m_defMaximum;
	}

	
	/** 
	 * Enforce current range.
	 */
	protected int enforceBounds( int value) {
		if (value < m_minimum)
			value = m_minimum;
		if (m_maximum < value)
			value = m_maximum;
		
		return value;
	}

	
	/** 
	 * Get the default value.
	 */
	public int getDefValue() {
		return m_defValue;
	}

	
	/** 
	 * Set the default value and adjust bounds.
	 */
	public void setDefValue(int defValue) {
		// Unlike setDefBounds, this grows the default range to include the value rather than
		// clamping the value.
		if (m_defMinimum > defValue)
			m_defMinimum = defValue;
		
		if (m_defMaximum < defValue)
			m_defMaximum = defValue;
		
		m_defValue = defValue;
	}

	
	/**
	 * Set a new value for the number from attached panel.
	 */
	protected void setValueFromPanel(int value, Object source) {
		// Panel input is clipped to the current range. Only the bound actually crossed is applied.
		if (value < m_minimum)
			value = m_minimum;
		else if (m_maximum < value)
			value = m_maximum;
		
		// An unchanged value returns early, so panels are not refreshed needlessly.
		if (m_value == value)
			return;
		
		m_value = value;
		updatePanels(source);
	}
	
	
	/** 
	 * Get the default minimum.
	 */
	public int getDefMinimum() {
		return m_defMinimum;
	}
	

	/** 
	 * Get current increment.
	 */
	public int getLineIncr() {
		return m_lineIncr;
	}


	/** 
	 * Copy member variables.
	 */
	public void copy(PuInteger source) {
		// The enabled flags are not copied, and no panel update is issued.
		super.copy(source);
		
		m_defValue = source.m_defValue;
		m_defMinimum = source.m_defMinimum;
		m_defMaximum = source.m_defMaximum;
		m_defLineIncr = source.m_defLineIncr;
		m_defPageIncr = source.m_defPageIncr;
		
		m_value = source.m_value;
		m_minimum = source.m_minimum;
		m_maximum = source.m_maximum;
		m_lineIncr = source.m_lineIncr;
		m_pageIncr = source.m_pageIncr;
	}

	
	/** 
	 * Get the current maximum value.
	 */
	public int getMax() {
		return m_maximum;
	}

	
	/** 
	 * Get the current page increment.
	 */
	public int getPageIncr() {
		return m_pageIncr;
	}

	
	/** 
	 * Modify current range if it is to small.
	 */
	private void enlargeBounds( int value) {
		if (m_minimum > value)
			m_minimum = value;
		if (m_maximum < value)
			m_maximum = value;
	}

	
	/**
	 * Set a range of values in which the variable is default.
	 */
	public void setBounds( int minimum, int maximum, int lineIncr,
						   int pageIncr) {
	    // This applies the same swap and increment limits as setDefBounds, but to the current
	    // range.
	    if (maximum < minimum) {
			int temp = minimum;
			minimum = maximum;
			maximum = temp;
		}
	    if (lineIncr > maximum-minimum)
			lineIncr = Math.max( (int)(0.01 * (maximum - minimum)), 1);
	    if (pageIncr > maximum-minimum)
			pageIncr = Math.max( (int)(0.1 * (maximum - minimum)), 1);
	    
	    m_minimum = minimum;
	    m_maximum = maximum;
	    m_lineIncr= lineIncr;
	    m_pageIncr= pageIncr;
	    // This pulls the current value into the new range. Since the result is already inside, the
	    // widening in setValue has no effect. Panels refresh only if the value changed.
	    setValue(enforceBounds( m_value));
	}

	
	/** 
	 * Initializes the bounded integer.
	 */
	public void init() {
		// The current range, increments and value are all reset from the stored defaults.
		super.init();
		setBounds( m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		setValue( m_defValue);
		// Panels are refreshed even if setValue did not refresh them, because setBounds alone
		// never notifies panels.
		updatePanels(this);
	}

	
	/** 
	 * Change the value by a multiple of the line increment.
	 */
	protected void incrValue(int direction) {
		// The result is clamped to the current range and announced to panels if it changed.
		setValueFromPanel(m_value + direction * m_lineIncr, this);
	}

	
	/** 
	 * Set a range of values in which the variable is default.
	 */
	public void setBounds( int minimum, int maximum) {
		// This uses the default increments, not the current ones.
		setBounds( minimum, maximum, m_defLineIncr, m_defPageIncr);
	}

	
	/** 
	 * Get the default maximum.
	 */
	public int getDefMaximum() {
		return m_defMaximum;
	}

	
	/** 
	 * Set if number has feedback.
	 */
	public void setEnabled(boolean enabled) {
		// Setting the same state again is ignored.
		if (m_enabled == enabled)
			return;
		
		m_enabled = enabled;
		updatePanels(this);
	}

	
	/** 
	 * Get the default line increment.
	 */
	public int getDefLineIncr() {
		return m_defLineIncr;
	}


	/** 
	 * Set if button for configuration dialog is enabled.
	 */
	public void setEnabledConfigButton(boolean enabled) {
		// Unlike setEnabled, this always refreshes panels.
		m_bEnabledConfigButton = enabled;
		updatePanels(this);
	}
}
