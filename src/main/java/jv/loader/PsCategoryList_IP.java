package jv.loader;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.objectGui.PsSlotLayout;

/**
 * User Interface to select from list of categories and entries within the category.
 */
public class PsCategoryList_IP extends PsPanel
						implements ActionListener, ItemListener {

	/** Preferred number of rows to be displayed. */
	protected static int NUM_ROWS = 10;

	/**
	 * Kept by reference; m_category[i] names the category whose entries are m_entry[i].
	 */
	protected String[] m_category;
	protected String[][] m_entry;
	protected List m_lCategory;
	protected List m_lEntry;
	protected TextField m_tSelectedEntry;
	/**
	 * Index last passed to selectCategory; it is stored before the range check, so it may exceed
	 * m_category.
	 */
	protected int m_currCatInd=0;
	/**
	 * m_cClose and m_cAdd exist only after addProjectCheckboxes; setClosing and isClosing throw
	 * NullPointerException before that.
	 */
	protected Checkbox m_cClose;
	protected Checkbox m_cAdd;


//	--------------
//	Constructors
//	--------------

	/**
	 * Constructor.
	 */
	public PsCategoryList_IP() {
		// create GUI components if right class called
		if (this.getClass() == PsCategoryList_IP.class)
			init();
	}

	public void itemStateChanged( ItemEvent event) {
		Object source = event.getSource();

		// The item count guard keeps an event from an emptied entry list from overwriting the
		// field.
		if (source == m_lEntry && m_lEntry.getItemCount()>0)
			m_tSelectedEntry.setText( m_lEntry.getSelectedItem());
		else
		if (source == m_lCategory)
			selectCategory(m_lCategory.getSelectedIndex());
	}

	public void setClosing( boolean bFlag){
		m_cClose.setState( bFlag);
	}

	public void addProjectCheckboxes(){
		Panel row = new Panel( new PsSlotLayout( 3));
		row.add( "1", new Label("",Label.LEFT));
		Panel cbox = new Panel( new GridLayout( 2, 1));
		// The shared group makes the two checkboxes mutually exclusive, with the close option
		// selected initially.
		CheckboxGroup group = new CheckboxGroup();
		m_cClose = new Checkbox( PsConfig.getMessage(24118), group, true);
		m_cClose.addItemListener( this);
		cbox.add( m_cClose);
		m_cAdd = new Checkbox( PsConfig.getMessage(24119), group, false);
		m_cAdd.addItemListener( this);
		cbox.add( m_cAdd);

		row.add( "2", cbox);

		add( row);
	}

	public void setCategories( String[] categoryList, String[][] entryList){
		m_category = categoryList;
		m_entry	= entryList;
		// update categories and select first category
		m_lCategory.removeAll();
		// A null categoryList throws NullPointerException here, after both arrays were already
		// replaced.
		for (int i=0; i<m_category.length; i++)
			m_lCategory.add( m_category[i]);
		// Fills the entry list for category 0 without selecting anything in the category list.
		selectCategory(0);
	}

	public void actionPerformed( ActionEvent event) {
		Object source = event.getSource();

		if (source == m_lEntry || source == m_tSelectedEntry) {
			if ("".compareTo(m_tSelectedEntry.getText())==0)
				return;
		}
	}

	public boolean isClosing(){
		return m_cClose.getState();
	}

	/**
	 * Updates list of entries according to selection in category.
	 * @param  selectionIndex   indicates currently selected category
	 */
	public void selectCategory( int selectionIndex) {
		// Before setCategories this does nothing, not even store the index.
		if (m_entry == null)
			return;
		// The index must not be negative; an index at or past m_entry.length is stored but leaves
		// the entry list unchanged.
		m_currCatInd= selectionIndex;
		// check range
		if (selectionIndex>=m_entry.length)
			return;
		// reset entry list
		m_lEntry.removeAll();
		for (int i=0; i<m_entry[selectionIndex].length; i++)
			m_lEntry.add( m_entry[selectionIndex][i]);
	}

	public String getSelectedEntry(){
		return m_tSelectedEntry.getText();
	}

	public String getSelectedCategory(){
		// Throws ArrayIndexOutOfBoundsException if the stored index exceeds the category array.
		return m_category[m_currCatInd];
	}

	/**
	 * Initialisation of object.
	 */
	public void init() {
		super.init();

		addTitle("");

		// create slotpanel with headers of category and entry lists in two columns
		Panel lPanel = new Panel( new PsSlotLayout( 3));
		lPanel.add( "1", new Label( PsConfig.getMessage(15014)));
		lPanel.add( "2", new Label( PsConfig.getMessage(15015)));
		add(lPanel);
		lPanel = new Panel( new PsSlotLayout( 3));
		// Create list to select category
		m_lCategory = new List( NUM_ROWS, false);
		m_lCategory.addItemListener( this);
		lPanel.add( "1", m_lCategory);
		// Create list to select model along category
		m_lEntry	= new List( NUM_ROWS, false);
		// The entry list reports both selection changes and double-click actions.
		m_lEntry.addActionListener( this);
		m_lEntry.addItemListener( this);
		lPanel.add( "2", m_lEntry);
		add( lPanel);

		// Create text field at bottom of dialog to indicate model name
		lPanel = new Panel( new PsSlotLayout( 3));
		Label l1 = new Label( PsConfig.getMessage(24116)+": ", Label.LEFT);
		lPanel.add( "1", l1);
		m_tSelectedEntry = new TextField( 25);
		m_tSelectedEntry.addActionListener( this);
		lPanel.add( "2", m_tSelectedEntry);
		add( lPanel);
	}
}
