package jv.loader;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsUpdateIf;

/**
 * Modeless dialog that wraps an import info panel and confirms or cancels the loaded model.
 */
public final class PjImportModel_Dialog extends PsDialog {

	protected PjImportModel					m_pjImport ;
	protected PjImportModel_IP				m_infoPanel;


	/** Constructor.
	  * @param parent parent frame.
	  */
	public PjImportModel_Dialog( Frame parent) {
		super( parent, PsConfig.getMessage(24109), false);

		// Set dialogs layout format.
		this.setLayout( new BorderLayout());

		// Create new info_panel to be run in dialog.
		m_infoPanel= new PjImportModel_IP();
		m_infoPanel.removeTitle();
		m_infoPanel.setBorderType( 0);
		this.add("Center", m_infoPanel);

		// Add buttons.
		this.add( "South", getBottomButtons(5));
	}


	/** Add parent project to this dialog.
	  * @param parent import project managing this dialog.
	  */
	public void setParent( PsUpdateIf parent) {
		m_infoPanel.setParent( parent);
		// The parent must be a PjImportModel, otherwise the cast throws ClassCastException.
		m_pjImport= (PjImportModel)parent;
	}


	/** Update dialog if there are any changes.
	  * @param parent container calling update.
	  */
	public boolean update( Object parent) {

		if( m_pjImport == null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}

		// If the import project calls, then redraw dialog.
		if( parent == m_pjImport) {
			if( m_infoPanel != null)
				m_infoPanel.update( parent);
			return true;
		}

		// Call standard method if object not identified.
		return super.update( parent);
	}


	/** Notification method to handle dialog button requests.
	  * @param evt action event containing information on the event occurred.
	  */
	public void actionPerformed( ActionEvent evt) {

		Object source= evt.getSource();

		// Cancel selection if cancel button clicked.
		if( source == m_bCancel) {
			// Cancelling removes the geometries from the parent project before listeners are
			// notified.
			m_pjImport.setConfirm( m_pjImport.CONFIRM_CANCEL);
			// Forward cancel to listeneres.
			m_pjImport.fireAction( evt.ACTION_FIRST, "CANCEL");
			m_pjImport.update( m_pjImport);
		}
		else 
		// Handle only OK if OK button clicked.
		if( source == m_bOk) {

			// With an empty entry the dialog is not finished, because super.actionPerformed is
			// skipped.
			if( "".compareTo( m_infoPanel.m_tSelectedEntry.getText() ) == 0) {
				PsDebug.warning("missing selection");
				return;
			}

			// Find name specified.
			String fileName= m_pjImport.getBaseDir()+ m_pjImport.getCategory()+ m_infoPanel.m_tSelectedEntry.getText();

			// Passs to manager for loading and update references.
			m_pjImport.setConfirm( m_pjImport.CONFIRM_OK);
			// Confirm is set before loading, so the parent first selects the old first geometry
			// and load() then selects the new one.
			m_pjImport.load( fileName);
			// Forward ok to listeneres.
			m_pjImport.fireAction( evt.ACTION_FIRST, "OK");
		}

		// Use super class for finishing events.
		super.actionPerformed( evt);
	}


}
