package jv.number;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * User interface to visualize and edit a color as being provided by PdColor class.
 */
public class PdColor_IP extends PsPanel
						implements MouseListener, TextListener
{
	/**
	 * Currently edited PdColor.
	 */
	protected PdColor m_color;

	/**
	 * Last value of color before edit operation.
	 */
	protected int[] m_rgbOld= new int[3];

	/**
	 * New value of color after edit operation.
	 */
	protected int[] m_rgbNew= new int[3];

	/**
	 * Number of entries in PdColor.
	 */
	protected int m_length	= 3;

	/**
	 * Minimal entry of color value along RGB order, default is 0.
	 */
	protected int m_min			= 0;

	/**
	 * Maximal entry of color value along RGB order, default is 255.
	 */
	protected int m_max			= 255;

	/**
	 * Rectangular field to display color.
	 */
	protected PsPanel m_pColor;

	/**
	 * List of entry fields to edit color values.
	 */
	protected TextField[] m_text;

	/**
	 * Set to true to indicate that TextField entries are valid.
	 * Set to false while update operation is active.
	 */
	private boolean m_bInteractive = true;

	public void mouseClicked( MouseEvent e){}

	public void mousePressed( MouseEvent e){
		// Each press opens a new dialog; none is reused.
		PdColor_Dialog dial= new PdColor_Dialog( m_color);
		dial.setParent( m_color);
		dial.show();
	}

	/**
	 * Constructor.
	 */
	public PdColor_IP() {
		// create panels to show color and text fields for RGB values
		setLayout( new GridLayout(1,2));

		// create panel in first row to show color
		Panel row1 = new Panel( new PsSlotLayout( 3));
		this.add( row1);
		// create label to display name of color next to color
		m_lTitle = new Label();
		row1.add( "2", m_lTitle);
		m_pColor = new PsPanel( new BorderLayout());
		m_pColor.setInsetSize(1);
		m_pColor.setBorderType(2);
		m_pColor.addMouseListener(this);
		// set color
		m_pColor.setBackground( Color.red);
		row1.add( "1", m_pColor);

		// create panel in second row to edit color values
		Panel row2 = new Panel( new GridLayout( 1,m_length));
		this.add( row2);

		// create one text field per color entry
		m_text = new TextField[ m_length];
		for (int i=0; i<m_length; i++) {
			m_text[i] = new TextField( "0");
			m_text[i].addTextListener( this);
			row2.add( m_text[i]);
		}
	}

	public void mouseReleased( MouseEvent e){}

	/**
	 * Set the parent object of this interface element.
	 * @param parent this is expected to be a PdColor instance
	 */
	public void setParent( PsUpdateIf parent) {
		// parent must be a PdColor. m_rgbOld takes the entries now, while m_rgbNew stays at 0
		// until update or an edit.
		super.setParent( parent);
		// memorise parent
		m_color	= (PdColor) parent;
		//set last color to current color
		for (int i=0; i<m_length; i++)
			m_rgbOld[i] = m_color.getEntry(i);
	}

	/**
	 * Determines the currently set color.
	 * @return color currently set to this instance of PdColor_IP
	 */
	public Color getColor() {
		// m_rgbNew starts at 0,0,0, so this is black until update or an edit sets it.
		return new Color( m_rgbNew[0], m_rgbNew[1], m_rgbNew[2]);
	}

	public boolean update(Object event) {
		if (m_color == null) {
			PsDebug.warning("missing color");
			return true;
		}

		if (event==m_color) {
			setEnabled( m_color.isEnabled());
			setTitle(m_color.getName());
			// Cleared while fields are set so the text events from setText are ignored by
			// textValueChanged.
			m_bInteractive = false;
			// set RGB values of color
			for (int i=0; i<m_length; i++) {
					m_rgbNew[i] = m_color.getEntry(i);
					PsPanel.setText( m_text[i], String.valueOf( m_rgbNew[i]));
			}
			m_bInteractive = true;

			// set visible color
			m_pColor.setBackground( m_color.getColor());
			m_pColor.repaint();

			return true;
		}

		// Other events return false and are not passed to super.update.
		return false;
	}

	public void mouseEntered( MouseEvent e){}
	public void mouseExited( MouseEvent e){}

	public void textValueChanged( TextEvent event) {
		if (!m_bInteractive)
			return;
		// abort execution if color is not assigned
		if (m_color == null) {
			PsDebug.warning("no color assigned, return");
			return;
		}

		Object source = event.getSource();
		for (int i=0; i<m_length; i++) {
			if (source == m_text[i]) {
				// check if color value is valid
				String colorText = m_text[i].getText();
				// An empty field is ignored so the user can clear it before typing a new value.
				if (colorText == null || colorText.equals(""))
					return;
				try {
					int entry = (new Integer(colorText)).intValue();
					// check range of entry
					if (entry<m_min || m_max<entry) {
						PsDebug.warning("wrong format");
						m_text[i].setText( String.valueOf(m_rgbNew[i]));
						return;
					}
					// update color value
					m_rgbNew[i] = entry;
					// update color
					m_color.setEntry( i, m_rgbNew[i]);
					// set visible color
					m_pColor.setBackground( m_color.getColor());
					m_pColor.repaint();
					// Every accepted change notifies the color immediately, one call per text
					// event.
					m_color.update(null);
				} catch (NumberFormatException ex)	{
						PsDebug.warning("wrong format = "+colorText);
						// Restores from the color's stored entry, not from m_rgbNew.
						m_text[i].setText( String.valueOf(m_color.getEntry(i)));
				}
				return;
			}
		}
	}

	public void setEnabled( boolean active) {
		// ignore unchanged status
		if (isEnabled() == active)
			return;
		// Reached only on a real change, so children are not re-enabled needlessly.
		super.setEnabled(active);
		setEnabled( m_lTitle, active);
		setEnabled( m_pColor, active);
		for (int i=0; i<m_length; i++)
			setEnabled( m_text[i], active);
	}

}
