package jv.number;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;

/**
 * User interface for the entry of array values for the container class PdArray_IP.
 * The elements in the Container class are a one-dimensional array of
 * PdVector with one-dimensional array of double values each. This array differs
 * from two-dimensional arrays by the fact that all vectors do not have to have the
 * same dimension. This interface opens a dialog layer to enter the entries of the
 * array, providing scroll bars to browse through the stored PdVector's.
 */
public class PdArray_IP extends PsPanel
						implements ActionListener, AdjustmentListener, ItemListener {

	/**
	 * Kept by reference; edits and tag changes write straight into these vectors.
	 */
	protected PdVector[] m_vector;
	protected Scrollbar m_scroll;
	protected Panel m_coordPanel;
	protected TextField[][] m_text;
	protected Label[] m_headerLabel;
	protected Checkbox[] m_indexLabel;
	/**
	 * Data index of the vector shown in the first row; row i shows vector m_index+i.
	 */
	protected int m_index = 0;
	/**
	 * -1 until setNumOfEntries runs, so the first call always builds the table.
	 */
	protected int m_shownDim			= -1;
	protected int m_shownVectors	= -1;

	/**
	 * Caps on visible columns and rows; checkbox and text field arrays are sized by them.
	 */
	protected int m_maxVisibleDim				= 5;
	protected int m_maxVisibleVectors		= 5;

//	--------------
//	Constructors
//	--------------

	/**
	 * Constructor.
	 */
	public PdArray_IP( int maxVectors, int maxDim) {
		// Set before init, which sizes the index checkboxes from m_maxVisibleVectors.
		m_maxVisibleVectors	= maxVectors;
		m_maxVisibleDim			= maxDim;
		// create GUI components if right class called
		if (this.getClass() == PdArray_IP.class)
			init();
	}

	/**
	 * Set the header names.
	 * @param	header	Header names for each coordinate.
	 */
	public void setHeader( String[] header){
		if (header == null) {
			PsDebug.warning("missing header labels");
			return;
		}
		// header must hold at least m_shownDim names.
		for (int i=0; i<m_shownDim; i++)
			m_headerLabel[i].setText( header[i]);
	}

	public void adjustmentValueChanged( AdjustmentEvent event) {
		Object source = event.getSource();
		if ( source == m_scroll) {
			// An unchanged value skips the table redraw.
			if (m_index == m_scroll.getValue())
				return;
			m_index = m_scroll.getValue();
			updateContent();
		}
	}

	/**
	 * Sets or clears the tag of the vector whose index checkbox was toggled.
	 */
	public void itemStateChanged( ItemEvent event) {
		Object source = event.getSource();
		for (int i=0; i<m_shownVectors; i++) {
			if ( source == m_indexLabel[i]) {
				// Checkbox row i maps to data index m_index+i; its state mirrors tag 1 of that
				// vector.
				P_Vector vec = (P_Vector) m_vector[m_index+i];
				if (m_indexLabel[i].getState())
					vec.setTag(1);
				else
					vec.clearTag(1);
				// propagate update to parent
				if (m_parent != null)
					m_parent.update(this);
				else
					PsDebug.warning("missing parent");
				return;
			}
		}
	}

	/**
	 * Set the vectors to be edited.
	 * @param  data      Array of vectors to be set.
	 * @param  header    Header names for each coordinate.
	 * @param  maxVector Number of vectors in the model.
	 * @param  maxDim    Maximum size of vector dimension, when less than 1 the
	 *                   maximal visible dimension is taken.
	 */
	public void setVector( PdVector[] data, String[] header, int maxVector, int maxDim) {
		// default is maximum size as set when instance is created
		if (maxDim < 1)
			maxDim = m_maxVisibleDim;

		// check availability of objects
		if (header == null || data == null) {
			// On failure m_vector and the table keep their previous contents.
			PsDebug.warning("missing or empty argument");
			return;
		}
		// Kept by reference. Once sized, m_index is clamped so the last page stays full, and the
		// scrollbar with visible amount 1 and maximum maxVector-m_shownVectors+1 allows values
		// 0..maxVector-m_shownVectors; e.g. 12 vectors with 5 shown give 0..7, and an index of 9
		// becomes 7. header needs at least m_shownDim names.
		m_vector = data;
		// determine table size and reset index scrollbar
		if (!setNumOfEntries( maxVector, maxDim)) {
			// setNumOfEntries always returns true, so this branch is not reached.
			PsDebug.error("invalid length", this);
			return;
		}

		// adjust index if needed
		if (m_index >= maxVector-m_shownVectors)
			m_index = Math.max( 0, maxVector-m_shownVectors);

		// set slider atribuut of vector-scroll
		m_scroll.setValues( m_index,		// value
												1,								// visible vectors
												0,								// minimum value
												Math.max( 0, maxVector-m_shownVectors+1));//maximum value

		// set header
		for (int j=0; j<m_shownDim; j++)
			PsPanel.setText( m_headerLabel[j], header[j]);

		// set current vector entries
		updateContent();
	}

	/** Sets the parent of the interface.
	  * @param parent Updatable instance, parent of interface.
	  */
	public void setParent( PsUpdateIf parent) {
		super.setParent( parent);
	}

	/**
	 * Fill array with double values represented as Textfield's. This method fills a rectangular
	 * part of the full table of values into the grid of Textfield's.
	 * @param  coord         array of Textfields to hold values
	 * @param  nX            first dimension of coord
	 * @param  nY            second dimension of coord
	 * @param  data          array with the values to be filled in
	 * @param  offsetX       index of first X in data which is to be included in interface
	 * @param  offsetY       index of first Y in data which is to be included in interface
	 * @param  nEntries      indicates if some entries of data are empty, empty slots are
	 *                       not accessed
	 */
	protected static void fillTable( TextField[][] coord,
																	 int nX, int nY,
																	 PdVector[] data,
																	 int offsetX, int offsetY,
																	 int nEntries)
	{
		int numFilled = 0;
		int dim = 0;
		int i=0, j=0;

		// get maximum number of X entries
		if (data != null)
			numFilled = Math.min( nX, nEntries);

		// fill table with values
		for (i=0; i<numFilled; i++) {
			// The shown dimension is capped at nY; e.g. size 2 with nY 3 fills two fields and
			// blanks the third. data must hold at least offsetX+numFilled vectors.
			if (data[i+offsetX] != null)
				dim = Math.min( nY, data[i+offsetX].getSize());
			for (j=0; j<dim; j++)
				PsPanel.setText( coord[i][j], PuString.toString(data[i+offsetX].m_data[j+offsetY]));
			for (j=dim; j<nY; j++)
				PsPanel.setText( coord[i][j], "");
		}

		// clean up unused fields in table
		for (i=numFilled; i<nX; i++)
			for (j=dim; j<nY; j++)
				PsPanel.setText( coord[i][j], "");
	}

	/*
	 * Update of whole table if new vector is selected by scrollbar.
	 */
	private void updateContent() {
		// update index label
		for (int i=Math.max( 0, m_shownVectors); i<m_maxVisibleVectors; i++) {
			// Checkboxes past m_shownVectors are emptied and unchecked.
			PsPanel.setLabel( m_indexLabel[i], "");
			PsPanel.setState( m_indexLabel[i], false);
		}

		// update vector entries
		if (m_vector == null || m_vector.length<m_shownVectors+m_index)
			return;

		// Only reached when m_vector.length >= m_index+m_shownVectors.
		for (int i=0; i<m_shownVectors; i++) {
			PsPanel.setLabel( m_indexLabel[i], String.valueOf(i+m_index));
			PsPanel.setState( m_indexLabel[i], m_vector[i+m_index].hasTag(1));
		}
		// All m_maxVisibleVectors rows are passed so rows past m_shownVectors are blanked.
		fillTable( m_text, m_maxVisibleVectors, m_shownDim,
							 m_vector, m_index, 0, m_shownVectors);
	}

	/**
	 *
	 * @param event indicates component which trigered this action
	 */
	public void actionPerformed( ActionEvent event) {
		Object source = event.getSource();
		// find out which entry was edited
		for (int i=0; i<m_shownVectors; i++) {
			PdVector vec = m_vector[i+m_index];
			for (int j=0; j<m_shownDim; j++) {
				if (source == m_text[i][j]) {
					// adjust dimension was not large enough
					if (j >= vec.getSize()) {
						// Editing a field past the vector's size grows the vector to j+1 entries.
						vec.setSize(j+1);
						PsDebug.warning("empty field edited, j="+j);
					}
					// update value
					try {
						// Unparsable input restores the stored value and skips the parent update;
						// a valid value is written and then m_parent.update is called without a
						// null check.
						vec.m_data[j] = (new Double( m_text[i][j].getText())).doubleValue();
					} catch (NumberFormatException ex)	{
							PsDebug.warning("wrong format = "+m_text[i][j].getText());
							m_text[i][j].setText(String.valueOf(vec.m_data[j]));
							return;
					}
					// propagate update to parent
					m_parent.update(this);
					return;
				}
			}
		}
	}

	public boolean update( Object event) {
		if (m_parent == null) {
			PsDebug.warning("missing parent");
			// Without a parent nothing is refreshed, yet true is returned.
			return true;
		}

		// refresh content on update from parent
		if (event == m_parent) {
			updateContent();
			return true;
		}

		return super.update( event);
	}

	/**
	 * Set number of visible rows and columns of matrix illustration.
	 * @param  maxVector number of vectors, when negative the maximal visible number is taken
	 * @param  maxDim    dimension of vectors, when less than 1 the maximal visible dimension is taken
	 */
	public boolean setNumOfEntries( int maxVector, int maxDim) {
		// default is maximum size as set when instance is created
		if (maxVector < 0)
			maxVector = m_maxVisibleVectors;
		if (maxDim < 1)
			maxDim = m_maxVisibleDim;

		// check if table has right size already
		if (m_shownDim == Math.min(m_maxVisibleDim, maxDim) &&
				m_shownVectors == Math.min(m_maxVisibleVectors, maxVector)) {
			// An unchanged size keeps the existing fields and their listeners.
			return true;
		}

		if (maxDim > m_maxVisibleDim)
			{
		}

		// prepare panel where coordinates are placed
		m_coordPanel.removeAll();

		// Counts are capped by the limits, e.g. 12 vectors with a cap of 5 show 5 rows.
		m_shownVectors = Math.min(m_maxVisibleVectors, maxVector);
		m_shownDim = Math.min( m_maxVisibleDim, maxDim);

		// create and add labels and textfields to coordinate panel
		m_coordPanel.setLayout( new GridLayout( m_maxVisibleVectors+1, m_shownDim));
		// Grid rows are m_maxVisibleVectors+1: one header row plus one per visible row, even when
		// fewer vectors are shown.
		m_headerLabel = new Label[m_shownDim];
		for (int j=0; j<m_shownDim; j++) {
			m_headerLabel[j] = new Label( "", Label.CENTER);
			m_coordPanel.add( m_headerLabel[j]);
		}
		m_text = new TextField[m_maxVisibleVectors][];
		for (int i=0; i<m_maxVisibleVectors; i++) {
			m_text[i] = new TextField[m_shownDim];
			for (int j=0; j<m_shownDim; j++) {
				// Fresh fields are created on every resize; the old ones left with removeAll.
				m_text[i][j] = new TextField( 10);
				m_text[i][j].addActionListener( this);
				m_coordPanel.add( m_text[i][j]);
			}
		}
		// Relayout is needed because the panel's children were replaced.
		m_coordPanel.validate();
		return true;
	}

	/**
	 * Initialisation of object.
	 */
	public void init() {
		super.init();
		// set layout to have TextField spread across whole page
		setLayout( new PsSlotLayout( 5));

		// add scrolling panel to vector cordinate panel
		Panel scrollPanel = new Panel( new BorderLayout());
		scrollPanel.add( new Label( PsConfig.getMessage(24120), Label.CENTER), BorderLayout.NORTH);

		// add vertical scrollbar and a label for every coordinate to panel
		m_scroll = new Scrollbar( Scrollbar.VERTICAL);
		m_scroll.addAdjustmentListener( this);
		scrollPanel.add( m_scroll, BorderLayout.WEST);

		PsPanel iPanel = new PsPanel( new GridLayout( m_maxVisibleVectors, 1));
		iPanel.setInsetSize(4);
		m_indexLabel = new Checkbox[m_maxVisibleVectors];
		for (int i=0; i<m_maxVisibleVectors; i++) {
			m_indexLabel[i] = new Checkbox( String.valueOf(i));
			m_indexLabel[i].addItemListener( this);
			iPanel.add( m_indexLabel[i]);
		}
		scrollPanel.add( iPanel, BorderLayout.CENTER);
		// Stays empty until setNumOfEntries fills it.
		m_coordPanel = new Panel();
		// add scroll panel
		add( "1", scrollPanel);

		// add vector cordinate panel to page
		add( "4", m_coordPanel);
	}
}
