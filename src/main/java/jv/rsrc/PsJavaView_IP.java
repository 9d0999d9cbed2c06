package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;
import jv.objectGui.PsMultiLineLabel;

/** JavaView resource info panel dialog.
  * This dialog is to be used for viewing and setting
  * the title, the authors and the working directory of a JavaView application.
  * For the authors the PsAuthorInfo_IP info panel is generated.
  */
public final class
	PsJavaView_IP extends PsDialog
{	/** Constructor. */
	/**
	 * init runs only when the object is exactly this class; any other class would have to call
	 * init itself once its own fields exist.
	 */
	public PsJavaView_IP() {
		super(PsConfig.getFrame(), true);
		setTitle(getDialogTitle());
		if (getClass() == PsJavaView_IP.class)
			init();
	}

	/** Set resource. */
	public void setParent(PsUpdateIf ui) {
		super.setParent(ui);
		// The parent must be a PsJavaView. Another type throws ClassCastException here, while null
		// passes the cast and ends at the warning below.
		m_rsrcInfo = (PsJavaView)ui;
		if (m_rsrcInfo == null) {
			PsDebug.warning("missing resource");
			return;
		}

		// add author infopanel
		m_pAuthor.removeAll();
		// Author info comes from a static getter on PsJavaView, not from the parent instance.
		// Since the old panel was removed above, repeated calls leave at most one author panel.
		PsAuthorInfo info = PsJavaView.getAuthorInfo();
		if (info != null) {
			info.setProfession(PsConfig.getMessage(24337));
			// The info panel must be a PsAuthorInfo_IP, or the cast throws.
			m_authorIP = (PsAuthorInfo_IP)info.getInfoPanel();
			m_authorIP.update(info);
			m_pAuthor.add(m_authorIP);
		}

		// update all
		m_pAuthor.validate();
	}

	/** Get the bottom buttons to be displayed here.
	  * @return bit mask of the bottom buttons
	  */
	public int getDialogButtons()	{ return 165; }

	/** Get message to be displayed at top of info panel.	*/
	public String getNotice()  		{ return PsConfig.getMessage(28014); }

	/** Get the dialog's preferred size.	*/
	public Dimension getDialogSize()	{ return new Dimension(780, 550);}

/////////////////////////////////////////////////////////////////////////////////
// Interface PsUpdateIf
/////////////////////////////////////////////////////////////////////////////////

	/** Update the view panel entries. */
	public boolean
	update(Object o)
	{	if (m_rsrcInfo == null) {
			PsDebug.warning("missing resource");
			return false;
		}
		// Only the own resource refills the text fields; any other object goes to the base dialog.
		// Both values are read from PsJavaView statics, not from m_rsrcInfo.
		if (o == m_rsrcInfo) {
			PsPanel.setText(m_tTitle    , PsJavaView.m_title);
			PsPanel.setText(m_tWorking  , PsJavaView.getWorkingDirectory());
			return true;
		}
		else
			return super.update(o);
	}

////////////////////////////////////////////////////////////////////////
// gui construction
////////////////////////////////////////////////////////////////////////

	public void init() {
		super.init();
		setLayout(new BorderLayout());
		Panel pTitle = new Panel();
		Label lTitle = new Label(PsConfig.getMessage(24331), Label.LEFT);
		lTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		pTitle.add(lTitle);
		add(pTitle, "North");
		ScrollPane pScrollPane = new ScrollPane();
		Panel pAll = new PsPanel(new BorderLayout());
		// The four blank labels pad the content on every side inside the scroll pane.
		pAll.add(new Label(" "), "North");
		pAll.add(new Label(" "), "West");
		pAll.add(new Label(" "), "East");
		pAll.add(new Label(" "), "South");
		Panel pCenter = new PsPanel(new PsStackLayout(1));
		pAll.add(pCenter, "Center");
		pScrollPane.add(pAll);

	    // Notice: info message
		PsPanel pNotice = new PsPanel();
		pNotice.setInsetSize(10);
		pNotice.setBorderType(3);
		pNotice.add(new PsMultiLineLabel(getNotice()));
	    pCenter.add(pNotice);

		// Title:
		Panel pTitle1 = new Panel(new GuiStackLayout(0));
		Label lTitle1 = new Label(PsConfig.getMessage(24332));
		lTitle1.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
	    pTitle1.add("Left Fill", lTitle1);
		m_tTitle = new TextField();
	    pTitle1.add("Right Fill*4", m_tTitle);
	    pCenter.add(pTitle1);

		// info panel of authors
		m_pAuthor = new Panel(new BorderLayout());
		// This panel stays empty until setParent fills it, between the title row and the working
		// directory row.
		pCenter.add(m_pAuthor);

		// Working Directory
		Panel pFolder = new Panel(new GuiStackLayout(0));
		Label lFolder = new Label(PsConfig.getMessage(24352));
		lFolder.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
	    pFolder.add("Left Fill", lFolder);
	    // One row and two columns, so the label and the working directory field share the width
	    // equally.
	    Panel pResource = new Panel(new GridLayout(1,2));
	    pResource.add(new Label(PsConfig.getMessage(24353)));
		m_tWorking = new TextField();
	    pResource.add(m_tWorking);
	    pFolder.add("Right Fill*4", pResource);
	    pCenter.add(pFolder);

		// add scrollpane
		add(pScrollPane, "Center");

		// add bottom buttons
		add(getBottomButtons(getDialogButtons()), "South");
	}

	/** The dialog's title. */
	public String   getDialogTitle()	{ return PsConfig.getMessage(28015); }

////////////////////////////////////////////////////////////////////////
// protected attributes
////////////////////////////////////////////////////////////////////////

	/** Reference to JavaView resource info. */
	protected PsJavaView   	   m_rsrcInfo;

	/** Text fields for resource info. */
	protected TextField	m_tTitle;
	protected Panel 		m_pAuthor;
	protected PsAuthorInfo_IP	m_authorIP;
	protected TextField 	m_tWorking;

}
