package jv.loader;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;
import jv.project.PjProject_IP;

public final class PjImportModel_IP extends PjProject_IP 
										implements ActionListener
												 , ItemListener
{
	protected static int 			NUM_ROWS=10;

	protected PjImportModel			m_import ;
	protected String[]				m_subDir;

	protected List					m_lCategory,
									m_lEntry;
	protected TextField				m_tSelectedEntry;
	protected Label					m_lCurrDir;

    private static Class pjImportModelIPClass;

	/** Recognize selection of entries.
	  * @param evt item event occurred.
	  */
	public void itemStateChanged( ItemEvent evt) {

		Object source= evt.getSource();

		if( source == m_lEntry) { 
			if( m_lEntry.getItemCount() <= 0) return;

			String selection= m_lEntry.getSelectedItem ();
			boolean bFound= false;

			if( m_subDir != null) {
				for( int i=0; i<m_subDir.length; i++) {
					// A subdirectory entry descends, e.g. category "byu/" and entry "sub" give
					// "byu/sub/". The category list is first reloaded with the current level, so
					// selectCategory finds "sub" and keeps "byu/sub/".
					if( m_subDir[i].equals( selection)) {
						readCategories( m_import.getBaseDir()+ m_import.getCategory()+ m_import.DIR_LIST); 
						m_import.setCategory( m_import.getCategory()+selection+"/");
						selectCategory( selection+"/");
						bFound= true;
						break;
					}
				}
			}

			if( !bFound)
				m_tSelectedEntry.setText( selection);
		}
		else
		if( source == m_lCategory) {
			String selection= m_lCategory.getSelectedItem ();

			if( selection.equals("..")) {
				selectCategory( selection);
			}
			else
				selectCategory( selection+"/");
		}
	}


	/** Set parent project for this information panel to read information from.
	  * The method tests also whether the parent is of the correct type.
	  * @param parent public callback interface class used by this information panel.
	  */
	public void setParent( PsUpdateIf parent) {
		super.setParent( parent);
	
		m_import= (PjImportModel)parent;

		readCategories( m_import.getBaseDir()+ m_import.DIR_LIST);

		String selection= m_import.getCategory();
		if( this.getIndex( m_lCategory, selection) == -1) {
			// Without a matching category, the second entry is used when there are several,
			// otherwise the only one.
			if( m_lCategory.getItemCount() > 1)
				selection= m_lCategory.getItem(1)+"/";
			else
			if( m_lCategory.getItemCount() == 1)
				selection= m_lCategory.getItem(0)+"/";
			else {
				PsDebug.warning("missing categories");
				return;
			}
			m_import.setCategory( selection);
		}

		selectCategory( selection);
	}


	/** Project calls to inform information panel.
	  * @param source object causing the update call.
	  */

	public boolean update( Object source) {

		// Check if there is a parent.
		if( m_project == null) {
			PsDebug.warning( "missing parent, setParent not called");
			return false;
		}

		// Redraw requested by parent?
		if( source == m_project) {

			// Get actual selected category.
			String category= m_import.getCategory();
			if( category == null) {
				PsDebug.warning("missing model category in project");
				return false;
			}

			// Check if category needs reselection.
			String previousCategory= m_lCategory.getSelectedItem();

			// Skips reselection when the category begins with the selected list item, e.g.
			// "byu/sub/" with "byu" selected.
			if( previousCategory != null && category.startsWith( previousCategory))
				return true;

			selectCategory( m_import.getCategory());

			// Successfull return.
			return true;
		}

		// Call parent standard behavior.
		return super.update( source);
	}


	/** Notification method for registered listeners.
	  * @param evt action event occurred.
	  */
	public void actionPerformed( ActionEvent evt) {

		Object source= evt.getSource();

		// Double-click in the entry list and Enter in the text field both load the model, but
		// directory names are ignored.
		if( source == m_lEntry || source == m_tSelectedEntry) {
			String selection= this.getSelection();
			if( "".compareTo( selection) == 0) {
				return;
			}

			// Ignore directories, listener handles them.
			if( m_subDir != null) {
				for( int i=0; i<m_subDir.length; i++) {
					if( m_subDir[i].equals( selection)) {
						return;
					}
				}
			}
			String fullName= m_import.getBaseDir()+m_import.getCategory()+selection;

			// Passs to manager for loading and update references.
			m_import.setConfirm( m_import.CONFIRM_CLICKED);
			m_import.load( fullName);
			m_import.fireAction( evt.ACTION_FIRST, "OK");
		}
	}


	/** Select an entry in category list.
	 * @param selection string of category requested.
	 */
	private void	selectCategory( String selection) {

		// Do special handling for top level category.
		if( selection.equals("..")) {

			String category= m_import.getCategory();
			if( category == null || category.length() == 0)
				return;
		
			// Remove last trailing / from category.
			String newCategory= category.substring( 0, category.length()-1);
		
			// Remove next level.
			int index= newCategory.lastIndexOf('/');
			if( index != -1)
				newCategory= newCategory.substring( 0, index);
		
			// Find parent category name.
			index= newCategory.lastIndexOf('/');
			// With no '/' left, index is -1 and the parent is the empty string.
			String parent= newCategory.substring( 0, index+1);
		
			// Read categories of the parent directory.
			readCategories( m_import.getBaseDir()+ parent + m_import.DIR_LIST);

			// Set new category.
			m_import.setCategory( newCategory+"/");

			// Reset models panel.
			readModels( m_import.getBaseDir()+ m_import.getCategory()+ m_import.DIR_LIST); 

			return;
		}

		// Check requested category in list.
		int index= getIndex( m_lCategory, selection);
		if( index == -1) {
			PsDebug.warning( "category not found in list.");
			return;
		}

		// Force new selection.
		m_lCategory.select( index);

		// Fetch current category.
		String category= m_import.getCategory();

		// Remove last trailing / from category.
		if( category.length() > 0)
			category= category.substring( 0, category.length()-1);

		// Remove last directory if requested.
		String parent= category.substring( 0, category.lastIndexOf('/')+1);
		// Replaces the last level with the selection, e.g. category "a/b/" with selection "c/"
		// gives "a/c/"; at top level "byu/" the result is just the selection.
		m_import.setCategory( parent+selection);

		// Update list entries.
		readModels( m_import.getBaseDir()+ m_import.getCategory()+ m_import.DIR_LIST); 
	}


	/** Find position of name in a list.
	  * @param list list box widget containing a list.
	  * @param name name of the entry to look for,
	  *	entry names are compaired without trailing "/".
	  * @return index if found, -1 if not found.
	  */
	private int	getIndex( List list, String name) {
		String[] items;

		// Get items from list.
		items= list.getItems();
		// Returns -1 for a null name or an empty list.
		if( items == null || items.length == 0 || name == null) return -1;

		// Remove trailing "/" if existent.
		if( name.endsWith("/"))
			name= name.substring( 0, name.length()-1);
		
		// go through list and compare.
		for( int i=0; i<items.length; i++) {
			// Only the name loses its trailing "/", so list items must be stored without it.
			if( items[i] != null && name.equals( items[i])) 
				return i;
		}
			
		// Failing, if not found.
		return -1;
	}


    private static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    } 


	/** Get selected entry.
	  */
	public String getSelection() {
		return m_tSelectedEntry.getText();
	}


	/** Read all categories stored in a model directory file.
	  * @param fileName name of model directory list file.
	  */
	private void	readCategories( String fileName) {

		// Read model list for categories.
		try {
			boolean bStatus;
			bStatus=PgLoader.readDirs( m_lCategory, fileName); 
			if( !bStatus) return;
		} catch( IOException e) {
			PsDebug.warning( "failed reading model list\n\t file = "+fileName); 
		}
	}


	/** Construction.
	  */
	public PjImportModel_IP() {

			// Call init only if not constructed as part of a derived class.
		if( this.getClass() == pjImportModelIPClass ||
			pjImportModelIPClass == null && this.getClass() == (pjImportModelIPClass= classForName( "jv.loader.PjImportModel_IP")) 
		)
			this.init();
	}


	/** Set all variables to default values.
	  */
	public void init() {
		Container mainPanel, subPanel;
		Container subPanel2;
		Label lSubTit;

		// Use super method for general actions.
		super.init();

			// Add title panel.
		addTitle( PsConfig.getMessage(24109));

			// Create main panel for information display.
		mainPanel= new Panel( new GuiStackLayout( 0));

		// Add category list.
			subPanel= new Panel( new BorderLayout());
			lSubTit= new Label( PsConfig.getMessage(24114));
			subPanel.add("North", lSubTit);
			m_lCategory=new List( NUM_ROWS, false);
			m_lCategory.addItemListener( this);
			subPanel.add("Center", m_lCategory);
			subPanel2= new Panel( new GridLayout(2, 1));
			subPanel2.add( new Label( PsConfig.getMessage(24115)+": ", Label.LEFT));
			subPanel2.add( new Label( PsConfig.getMessage(24116)+": ", Label.LEFT));
			subPanel.add( "South", subPanel2);
		mainPanel.add("Left Fill", subPanel);

		// Add model list.
			subPanel= new Panel( new BorderLayout());
			lSubTit= new Label( PsConfig.getMessage(24117));
			subPanel.add("North", lSubTit);
			m_lEntry=new List( NUM_ROWS, false);
			// Entries get both listeners: selecting one sets the text field, double-click loads
			// it.
			m_lEntry.addActionListener( this);
			m_lEntry.addItemListener( this);
			subPanel.add("Center", m_lEntry);
			subPanel2= new Panel( new GridLayout(2, 1));
			m_lCurrDir= new Label();
			subPanel2.add( m_lCurrDir);
			m_tSelectedEntry= new TextField( 25);
			m_tSelectedEntry.addActionListener( this);
			subPanel2.add( m_tSelectedEntry);
			subPanel.add( "South", subPanel2);
		mainPanel.add("Right Fill*2", subPanel);

		// Add main panel to this information panel.
		add(mainPanel);
	}


	/** Read a category of models to be loaded.
	  * @param fileName name of file containing models of a category.
	  */
	private void	readModels( String fileName) {

		// The label shows the new directory even when reading its list fails.
		m_lCurrDir.setText( m_import.getBaseDir()+ m_import.getCategory());
		// Read model list for categories.
		try {
			boolean bStatus;
			bStatus=PgLoader.readAll( m_lEntry, fileName); 
			// If reading fails, m_subDir keeps the subdirectories of the previous category.
			if( !bStatus) return;

			m_subDir= PgLoader.readDirs( fileName);

		} catch( IOException e) {
			PsDebug.warning( "failed reading model list\n\t file = "+fileName); 
		}
	}
}
