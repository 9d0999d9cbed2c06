package jv.number;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/** 
 * Integer as a panel with text field, scroll bar and config button.
 */
public class PuInteger_IP extends PsPanel 
					 implements ActionListener, AdjustmentListener {
/* SLOTS */
	/** The integer belonging to this panel. */
	protected PuInteger m_number;
	/** Old value for integer. */
	protected int m_oldValue = 0;
	/** New value obtained from scroll bar. */
	protected int m_newValue = 0;
	/** Button opening the config dialog. */
	// (Second panel, next to the scroll bar).
	protected Button m_bConfig;
	/** Integer value displayed as text field. */
	// (First panel, next to the title).
	protected TextField m_text;
	/** Scroll bar allowing to change integer. */
	// (Second panel).
	public Scrollbar m_scrollbar;

	private static Class puIntegerIPClass;

/* METHODS */
// Methods implementing the interface AdjustmentListener
	public void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource()==m_scrollbar) {		// Scrollbar changed ?
			m_newValue = m_scrollbar.getValue();		// Obtain new value
			// Repeated events with an unchanged value are dropped, so the number is not set or
			// notified twice.
			if (m_oldValue == m_newValue)	return;
			m_oldValue = m_newValue;
			m_number.setValueFromPanel(m_newValue, this);// Update number.
			// The text shows the number's value, not the scroll bar value, because
			// setValueFromPanel may have corrected it.
			m_text.setText(String.valueOf(
					m_number.getValue()));		// Set text.
			m_number.update(this);				// Notify parent.
		}
	}

/**	Constructor for class integer panel; initializes data structure.
 */
public PuInteger_IP() 	{ 
	// Only an exact PuInteger_IP runs init() here, so subclasses skip it in this constructor. The
	// Class object is looked up once and cached in puIntegerIPClass.
	if(getClass() == (puIntegerIPClass != null 
			? puIntegerIPClass 
			: (puIntegerIPClass = loadClass("jv.number.PuInteger_IP")))) 
		init(); 
}
/** Associate parent and this GUI to PuInteger number.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// Throws ClassCastException unless the parent is a PuInteger.
	m_number = (PuInteger) parent;
	setTitle(m_number.getName());
}
/** Update method of this GUI reads data from parent data structure and
 * shows them. Other events are passed to the superclass.
 */
public boolean update(Object event) {
	if (m_number == null) {
		PsDebug.warning("missing integer");
		return true;
	} 
	if ((event == m_number)) {
		setText(m_text, String.valueOf(m_number.getValue()));
		if(m_scrollbar.getUnitIncrement() != m_number.m_lineIncr)
			m_scrollbar.setUnitIncrement(m_number.m_lineIncr);
		if(m_scrollbar.getBlockIncrement() != m_number.m_pageIncr)
			m_scrollbar.setBlockIncrement(m_number.m_pageIncr);
		// Redraw is done by this call.
		m_scrollbar.setValues(m_number.m_value, m_number.m_pageIncr, 
						  m_number.m_minimum, m_number.m_maximum+
											m_number.m_pageIncr);
		// Keeps the duplicate check in adjustmentValueChanged in step with the displayed value.
		m_oldValue = m_number.m_value;	
		// setEnabled runs only when the panel or config button state differs from the number's
		// flags.
		if (isEnabled()!=m_number.m_enabled || m_bConfig.isEnabled()!=
					m_number.m_bEnabledConfigButton) {
			setEnabled(m_number.m_enabled);
		}
		return true;
	} else {
		return super.update(event);
	}
}
/** Handles text field and button events.
 */
public void actionPerformed(ActionEvent e) {
	int value;
	Object source = e.getSource();
	if (source == m_text) {				// Were values changed ?
		String sValue = m_text.getText();	// Get text.
		if (sValue == null || sValue.equals("")) return;
		// Update number.
		try {
			value = Integer.parseInt(sValue);
			m_number.setValueFromPanel(value, this);		
			// The number may have changed the parsed value, so the text and scroll bar follow the
			// value it actually kept.
			if (m_number.getValue() != value) {	// Is value legal ?
				// No, was corrected. 
				// Update text and scrollbar to corrected value.
				value = m_number.getValue();
				m_text.setText(String.valueOf(value));
			}
			m_scrollbar.setValue(value);
			m_oldValue = value;
		} catch(NumberFormatException ex) {	// Wrong format ?
			// Unparsable text is replaced by the current value, and the parent is not notified.
			PsDebug.warning("wrong format = "+sValue);
			m_text.setText(String.valueOf(
						m_number.getValue()));	// Reset text.
			return;
		}	
		m_number.update(this);					// Notify parent.
		return;
	} else if (source == m_bConfig) {	// Wants to change params ?
		PuInteger_Config pic = 
				new PuInteger_Config(m_number); // Create config panel.
		pic.init(m_number.m_minimum,			// Assign minimum
				 m_number.m_maximum,			// maximum
				 m_number.m_lineIncr,			// line increment
				 m_number.m_pageIncr);			// and page increment.
		pic.setParent(this);
		pic.show();							// Open dialog window.
		if (pic.getUserAction() == 0x4) 	// Changes to be applied ?
			m_number.update(m_number);		// Update number.
	} 
}
// Private method to load a class.
private static Class loadClass(String className) {
	Class theClass;
	try	  {  theClass = Class.forName(className); }  
	catch(ClassNotFoundException ex) {
		// Turns the checked exception into an Error, so the constructor needs no throws clause.
		throw new NoClassDefFoundError(ex.getMessage());
	}
	return theClass;
}
/** Initialize the integer panel. 
 * Create all panels, etc.
 */
public void init() {
	super.init();
	this.setLayout(new GridLayout(1, 2)); 

	// Create panels for real time display 
	// of permanently available categories.
	// First panel for title + text field.
	// Second panel for scroll bar + config button.

	Container cTop = new Panel(new PsSlotLayout(3)); 
	add(cTop); 
	setTitle(""); 
	cTop.add("2", getTitle());
	m_text = new TextField(7);
	m_text.addActionListener(this);
	cTop.add("1", m_text);
	
	Container cBot = new Panel(new BorderLayout());
	add(cBot);
	m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	m_scrollbar.addAdjustmentListener(this);
	cBot.add(m_scrollbar, "Center"); 
	m_bConfig = new Button(PsConfig.getMessage(24132)); 
	m_bConfig.addActionListener(this);
	cBot.add(m_bConfig, "East");
}
/** Enables/Disables all GUI components of the data structure.
 * @param enabled 	True to enable all components, false to disable them.
 */
public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	// Before setParent, m_number is null and the config button just follows enabled.
	if (m_number != null) {
		setEnabled(m_bConfig, enabled&&m_number.m_bEnabledConfigButton);
	} else setEnabled(m_bConfig, enabled);
	setEnabled(m_lTitle, enabled);
	setEnabled(m_text, enabled);
	setEnabled(m_scrollbar, enabled);
}
}
