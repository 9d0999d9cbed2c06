package jv.loader;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 * User interface of the import model project. The project enables import of models in
 * various formats.
 */
 
public class PjImportModel_InfoBox extends PjProject_IP
								   implements ActionListener {

	/**
	 * Associated model project.
	 */
	protected PjImportModel m_importModel;
	/**
	 * Holds the typed or browsed name until a load succeeds, then only the base name of the loaded
	 * file.
	 */
	protected String m_fileName;
	/**
	 * Directory of the last browse; null until the first browse, which then starts in the code
	 * base's "models" folder.
	 */
	protected String m_dirName;

	/**
	 * Field to enter filename of model.
	 */
	protected TextField m_tSelectedModel;
	/**
	 * Button to load selected file.
	 */
	protected Button m_bLoad;
	/**
	 * Button to browse for file.
	 */
	protected Button m_bBrowse;

	/**
	 * Created on the first Load press and reused for all later presses.
	 */
	protected PjImportModel_Dialog m_dialog;

//	--------------
//	Constructors
//	--------------

	/**
	 * Constructor.
	 */
	public PjImportModel_InfoBox() {
		// create GUI components if right class called
		if (this.getClass() == PjImportModel_InfoBox.class)
			init();
	}

	/**
	 * Assignement of data storage to be used.
	 * @param  parent  assigned parent
	 */
	public void setParent( PsUpdateIf parent) {
		super.setParent( parent);
		// m_project is read only after super.setParent; the cast throws ClassCastException unless
		// the project is a PjImportModel.
		m_importModel	= (PjImportModel) m_project;
		// update info box
		m_tSelectedModel.setText( m_importModel.m_fullFileName);
		
		// set title
		m_fileName = new File( m_importModel.m_fullFileName).getName();
		// File.getName strips the platform directory; this also strips a '/' prefix, e.g.
		// "models/cube.obj" gives "cube.obj", and without '/' the index is -1+1=0 and the whole
		// name is kept.
		String name = m_fileName.substring( (m_fileName.lastIndexOf('/')+1), m_fileName.length());
		setTitle(PsConfig.getMessage(24112)+": "+name);
	}

	/** 
	 * Update method of observer. The info box reacts on changes of its model.
	 *
	 * @param  event   indicates reason of update
	 *        <BR>null:     unspecified change has happened
	 */
	public boolean update( Object event) {
		// Called before setParent, this returns false without touching the fields.
		if (m_project == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}
		// Only an update raised by the project itself refreshes the field and title; every event
		// still reaches super.update.
		if(event == m_project){
			// update info box
			m_tSelectedModel.setText( m_importModel.m_fullFileName);
			
			// set title
			m_fileName = new File( m_importModel.m_fullFileName).getName();
			String name = m_fileName.substring( (m_fileName.lastIndexOf('/')+1), m_fileName.length());
			setTitle(PsConfig.getMessage(24112)+": "+name);
		}
				
		return super.update( event);
	}

	public void actionPerformed( ActionEvent event) {
		Object source = event.getSource();
		if (source == m_tSelectedModel) {
			// Only an exactly empty field is ignored; whitespace-only text gets past here and is
			// trimmed to an empty name before load.
			if ("".compareTo(m_tSelectedModel.getText())==0)
				return;
				
			// read entered filename
			m_fileName = m_tSelectedModel.getText();
			// clean filename
			m_fileName = m_fileName.trim();
			// confirm load request in advance
			m_importModel.setConfirm( PjImportModel.CONFIRM_OK);
			// load model from file
			if (m_importModel.load( m_fileName)) {
				// set title
				m_fileName = new File( m_importModel.m_fullFileName).getName();
				// cut off directory part
				String name = m_fileName.substring( (m_fileName.lastIndexOf('/')+1),
																																						m_fileName.length()
																																);
				setTitle(PsConfig.getMessage(24112)+": "+name);

				// notify listeners of successful load
				m_importModel.fireAction(1001,"OK");
			}
		} else
		if (source == m_bLoad) {
			// check if dialog already created
			if (m_dialog != null) {
				// show existing dialog
				m_dialog.show();
				// update local fields
				m_importModel.update( m_importModel);

				// Returning here keeps a second dialog from ever being created.
				return;
			}
			// The dialog is owned by the configured frame and opens at (50,50) with size 400x400.
			m_dialog = new PjImportModel_Dialog( PsConfig.getFrame());
			m_dialog.setParent( m_importModel);
			m_dialog.setBounds( 50, 50, 400, 400);
			m_dialog.show();
		} else
		if (source == m_bBrowse) {
			// launch file dialog to select model from file
			PgFileDialog fileDialog = new PgFileDialog( PsConfig.getFrame(), PsConfig.getMessage(24113),
																							 FileDialog.LOAD);
			// Only the first browse uses the default; later browses reopen the last chosen
			// directory.
			if (m_dirName == null)
				m_dirName = new String( PsConfig.getCodeBase() + "models");
			fileDialog.setDirectory( m_dirName);
			fileDialog.show();
			// get name of selected file
			String file = fileDialog.getFile();
			// A null file name ends the action before m_dirName is overwritten, so the previous
			// directory stays.
			if (file == null)
				return;
			// memorize directory
			m_dirName = fileDialog.getDirectory();
			// Directory and file name are joined without adding a separator.
			m_fileName = new String( m_dirName + file);
			// clean filename
			m_fileName = m_fileName.trim();
			// confirm load request in advance
			m_importModel.setConfirm( PjImportModel.CONFIRM_OK);
			// load model from file
			if (m_importModel.load( m_fileName)) {
				// update selected model name
				m_tSelectedModel.setText( m_importModel.m_fullFileName);

				// set title
				m_fileName = new File( m_importModel.m_fullFileName).getName();
				// cut off directory part
				String name = m_fileName.substring( (m_fileName.lastIndexOf('/')+1),
																																						m_fileName.length()
																																);
				setTitle(PsConfig.getMessage(24112)+": "+name);
								
				// notify listeners of successful load
				m_importModel.fireAction(1001,"OK");
			}
		}
	}

	/**
	 * Retrieves name of selected model.
	 */
	public String getSelection(){
		// Returns the raw field text, untrimmed, even if it was edited but never loaded.
		return m_tSelectedModel.getText();
	}

	/**
	 * Initialisation of object.
	 */
	public void init() {
		super.init();
		addTitle("");

		// Reset so the first browse falls back to the default directory.
		m_dirName = null;

		// add text field to enter model filename
		m_tSelectedModel = new TextField( 25);
		// Pressing Enter in the field loads the typed file through actionPerformed.
		m_tSelectedModel.addActionListener( this);
		this.add( m_tSelectedModel);

		// add panel with buttons to page
		Panel box = new Panel( new FlowLayout( FlowLayout.CENTER));
		// add button to select file by dialog
		m_bLoad = new Button( PsConfig.getMessage(24110));
		m_bLoad.addActionListener( this);
		box.add( m_bLoad);
		// add button to launch file dialog
		if (PsConfig.isApplication()) {
			// The browse button exists only in application mode; otherwise m_bBrowse stays null
			// and never matches an event source.
			m_bBrowse = new Button( PsConfig.getMessage(24111));
			m_bBrowse.addActionListener( this);
			box.add( m_bBrowse);
		}
		this.add( box);
	}
}
