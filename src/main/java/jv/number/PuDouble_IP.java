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
 * Panel displays double data. Integrates a text field and a scroll bar to prescribe 
 * actual values of a double variable used in geometry computation. It mediates between
 * actual geometry and text field containting actual value. User can either directly
 * change values in text field or indirectly move the slider (scroll bar).
 */
public class PuDouble_IP extends PsPanel implements ActionListener, AdjustmentListener {

	/**
	 * The double number displayed in this panel.
	 */
	protected PuDouble	m_number;
	/**
     * Current value of scrollbar.
	 */
	protected int	m_oldValue	= 0;
	/**
     * Value of scrollbar after moving slider.
	 */
	protected int	m_newValue	= 0;

	/**
     * Button for dialog configuration.
	 */
	protected Button 		m_bConfig;
	/**
	 * Text field showing the actual value.
	 */
	protected TextField		m_text;

		
    /**
     * Constructor.
     */
	public PuDouble_IP() {
		// init() runs only for exactly this class. Subclasses call it themselves after their own
		// fields are set.
		if(this.getClass() == (ipClass != null ? ipClass : (ipClass = loadClass("jv.number.PuDouble_IP")))) init();
    }

    /**
     * Method handling scrolling events.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
    	if(e.getSource() == this.m_scrollbar){
			// Ignore events which do not move the slider.
			m_newValue = e.getValue();
	    	// Events that leave the slider position unchanged are ignored, so clicks at the end of
	    	// the range do nothing.
	    	if(m_oldValue == m_newValue) {
	    		return;
	    	}
	    	m_oldValue = m_newValue;

			// Distinguish between moves of full block or only line.
			switch(e.getAdjustmentType()) {
			case AdjustmentEvent.BLOCK_INCREMENT :
		    	// Block and unit moves step the double value by its own increments. Dragging uses
		    	// the integer slider position instead.
		    	m_number.setValueFromPanel(m_number.m_value + m_number.m_pageIncr, this);
				break;
			case AdjustmentEvent.BLOCK_DECREMENT :
		    	m_number.setValueFromPanel(m_number.m_value - m_number.m_pageIncr, this);
				break;
			case AdjustmentEvent.TRACK :
				m_number.setIntValue(m_newValue);
				break;
			case AdjustmentEvent.UNIT_DECREMENT :
		    	m_number.setValueFromPanel(m_number.m_value - m_number.m_lineIncr, this);
				break;
			case AdjustmentEvent.UNIT_INCREMENT :
		    	m_number.setValueFromPanel(m_number.m_value + m_number.m_lineIncr, this);
				break;
			}

			// Update text and notify parent clients.
			m_text.setText(String.valueOf(Math.rint(m_number.m_shownAccuracy*m_number.getValue())/m_number.m_shownAccuracy));
	    	m_number.update(this);
		}
	}
	
    /**
     * Parenting.
     */
    public void setParent(PsUpdateIf parent) {
    	super.setParent(parent);
    	// The parent must be a PuDouble; any other type fails here with a ClassCastException.
    	m_number = (PuDouble)parent;
		this.setTitle(m_number.getName());
    }

    /**
     * Method is called from object owning the panel to notify client of changings of
     * this object.
     */
    public boolean update(Object event){
		if(m_number == null) {
			PsDebug.warning("missing double");
			return true;
		}
		if(event == m_number) {
	  		// Double changed.	
			setText(m_text, String.valueOf(Math.rint(m_number.m_shownAccuracy* m_number.getValue())
																   /m_number.m_shownAccuracy));
	  		// One unit step moves one integer position; a block moves m_iPageIncr. AWT limits the
	  		// reachable value to m_numOfIncrements minus m_iPageIncr.
	  		if(m_scrollbar.getUnitIncrement() != 1)
	  			m_scrollbar.setUnitIncrement(1);
	  		if(m_scrollbar.getBlockIncrement() != m_number.m_iPageIncr)
	  			m_scrollbar.setBlockIncrement(m_number.m_iPageIncr);
 			m_scrollbar.setValues(m_number.m_iValue, m_number.m_iPageIncr, 0, m_number.m_numOfIncrements);
			// Keep the remembered position in step, so the next adjustment event is compared
			// against the new value.
			m_oldValue = m_number.m_iValue;
			setEnabled(this, m_number.isEnabled());
			return true;
		}

		return super.update(event);
    }

    /**
     * Method reacting on events of interface standard components.
     */
    public void actionPerformed(ActionEvent event){
		Object source = event.getSource();

		if(source == m_text)	{
			// A new value for the slider position has been typed into the text field.
			String s = m_text.getText();
			// An empty field leaves the value untouched.
			if(s == null || s.equals("")) 
				return;
			try {
			    m_number.setValueFromPanel((new Double(s)).doubleValue(), this);
			    m_scrollbar.setValue(m_number.m_iValue);
				m_oldValue = m_number.m_iValue;
			} catch(NumberFormatException e) {
				PsDebug.warning("wrong format = " + s);
				// Invalid text is replaced by the unrounded current value.
				m_text.setText(String.valueOf(m_number.getValue()));
				return;
			}

			// Tell clients about the new value.
			m_number.update(this);
			return;

		} else if (source == m_bConfig) {
			// Open configuration dialog.
			PuDouble_Config config = new PuDouble_Config(m_number);
		    // The dialog opens with the number's current bounds, increments and accuracy.
		    config.init(m_number.m_minimum, m_number.m_maximum,
						m_number.m_lineIncr, m_number.m_pageIncr, m_number.m_shownAccuracy);
			config.setParent(this);
			config.show();
			if(config.getUserAction() == 4)
		    	m_number.update(m_number);
			return;
		}
    }

	/**
	 * Initialize class name of this class.
	 */
    private static Class ipClass;
    private static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
  

    /**
     * Initialize panel. Called for each instantiation of this object.
     */
    public void init(){
		super.init();

	/** Set layout and title. */
		setLayout(new GridLayout(1, 2));
		Container values = new Panel(new PsSlotLayout(3));
		this.add(values);
		setTitle("");
 		values.add("2", getTitle());

	/** Add text field. */
		m_text = new TextField(7); 
		m_text.addActionListener(this);
		values.add("1", m_text);

	/** Add scrollbar. */
		Container sPanel = new Panel(new BorderLayout());
		this.add(sPanel);
		m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_scrollbar.addAdjustmentListener(this);
		sPanel.add(m_scrollbar, BorderLayout.CENTER);
		
	/** Add configuration button. */
		m_bConfig = new Button(PsConfig.getMessage(24132));
		m_bConfig.addActionListener(this);
		sPanel.add(m_bConfig, BorderLayout.EAST);
	}

	/**
	 * Enable or disable the panel.
	 */
	public void setEnabled(boolean status) {
		// The panel's components follow the panel's own enabled state.
		super.setEnabled(status);
		setEnabled(m_bConfig, status);
		setEnabled(m_lTitle,  status);
		setEnabled(m_text, 	  status);
		setEnabled(m_scrollbar, status);
	}
	
    /**
     * Scroll bar displays actual position of double variable together with a
     * certain size corresponding to the page increment.
     */
    public Scrollbar m_scrollbar;	

}
