package jv.function;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;

/**
 * Interface panel for symbolic function utility class.
 * <p>
 * Shows one text field per function expression; editing a field
 * re-parses the corresponding expression of the function.
 */
public class PuFunction_IP extends PsPanel implements ActionListener {

	/** Reference to function object */
	protected PuFunction		m_function;
	/** Number of function strings to be parsed and evaluated */
	protected int				m_numFunctions;
	/** Length of the expression text fields */
	protected int				m_textLength = 10;
	/** Array of text fields to display function expressions */
	protected TextField[ ]		m_textExpr = null;
	/** Panel holding the rows of function expression fields */
	protected PsPanel			m_funPanel;

	/** Default function names x,y,z,t. */
	protected static String[] m_funName = { "x", "y", "z", "t" };

/**
 * Default constructor. Creates an empty panel.
 */
public PuFunction_IP() {
	// Subclasses call init() themselves once their constructor is done.
	if(getClass() == PuFunction_IP.class) init();
}
/**
 * Set reference to function object.
 * @param	ui	function object to which the panel is connected.
 * @see			PsPanel
 */
public void setParent(PsUpdateIf ui)	{
	super.setParent(ui);
	// A null parent drops the reference and shows a generic title.
	if(ui == null) {
		m_function	= null;
		setTitle(PsConfig.getMessage(24016));
		return;
	}
	m_function	= (PuFunction)ui;
}
/**
 * Update function parameter panel.
 * @param	event	function object to that the panel is connected.
 * @see				PsPanel
 */
public boolean update(Object event) {
	// check parent
	if(m_function == null) {
		PsDebug.warning("missing function");
		return false;
	}
	// update only for parent
	if(event == m_function ) {
		// Update panel title.
		setTitle(m_function.getName());
		// form separator
		int numFunctions = m_function.getNumFunctions();
		String label;
		String mlabel = "";
		// The cases fall through to build the argument list, e.g. 3 variables gives "(u, v, w) =
		// ", 2 gives "(u, v) = ". Any other count gives "() = ".
		switch(m_function.getNumVariables()) {
		case 3:
			mlabel = ", w";
		case 2:
			mlabel = ", v" + mlabel;
		case 1:
			label = "(u" + mlabel;
			break;
		default:
			label = "(";
		}
		label += ") = ";
		// Create text fields for functions to be parsed.
		if(m_numFunctions != numFunctions) {
			m_funPanel.removeAll();
			m_funPanel.setLayout(new GridLayout(numFunctions, 1));
			m_textExpr = new TextField[numFunctions];
			for(int i = 0; i < numFunctions; i++) {
				Container fp = new Panel(new GuiStackLayout(0, 0));
				add(fp);
				// m_funName has four entries, so names x, y, z are used only for up to three
				// functions; more get indexed names like F[0].
				if(numFunctions < 4) {
					fp.add("WIDE*3", new Label(m_funName[i] + label));
				} else {
					fp.add("WIDE*3", new Label( "F[" + i + "]" + label));}
				m_textExpr[i]	= new TextField(m_textLength);
				m_textExpr[i].addActionListener(this);
				m_textExpr[i].setText( m_function.getExpression(i) );
				fp.add("FILL*5", m_textExpr[i]);
				m_funPanel.add(fp);
			}
			// Storing the count here keeps actionPerformed from reading past the new field array.
			m_numFunctions = numFunctions;
			validate();
		} else {
			for(int i = 0; i < numFunctions; i++)  {
				PsPanel.setText(m_textExpr[i],  m_function.getExpression(i));
			}
		}
		return true;
	} else {
		return super.update(event);
	}
}
/**
 * Parse the edited expression of a text field into the function.
 * @param	event	text field action that has been triggered.
 * @see				ActionListener
 */
public void actionPerformed(ActionEvent event) {
	if(m_function == null) return;
	Object source = event.getSource();

	for(int i = 0; i < m_numFunctions; i++) {
		if(source == m_textExpr[i]) {
			// A field that fails to parse leaves the function's previous expression in place.
			m_function.setExpression( m_textExpr[i].getText(), i);
			m_function.update(null);
			return;
		}
	}
}
/** Initialization; adds title and panel for function expressions. */
public void init() {
	super.init();
	addTitle("");
	m_funPanel = new PsPanel();
	m_funPanel.setInsetSize(0);
	add( m_funPanel);
}
}
