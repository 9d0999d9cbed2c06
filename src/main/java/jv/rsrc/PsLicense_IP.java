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
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;
import jv.objectGui.PsMultiLineLabel;

/** JavaView license info panel dialog. This dialog is to be used for viewing and
  * setting the info of a license of a JavaView application. License info
  * is stored in a xml file. Only the general info and the info on the licensee is
  * supported.
  */
public final class
	PsLicense_IP extends PsDialog
{
	/** Constructor. */
	public PsLicense_IP() {
		super(PsConfig.getFrame(), true);
		setTitle(getDialogTitle());
		// init runs only when the object is exactly this class.
		if (getClass() == PsLicense_IP.class)
			init();
	}

	/** Set resource. */
	public void setParent(PsUpdateIf ui) {
		super.setParent(ui);
		// The parent must be a PsLicense, or the cast throws; null passes the cast and ends at the
		// warning.
		m_lic = (PsLicense)ui;
		if (m_lic == null) {
			PsDebug.warning("missing resource");
			return;
		}

		// add licensee infopanel
		m_pAuthor.removeAll();
		// The licensee panel is added as returned by getInfoPanel; unlike the author panel in
		// PsJavaView_IP, it is not updated here.
		PsObject info = m_lic.getLicenseeInfo();
		if (info != null) {
			// The info panel must be a PsAuthorInfo_IP, or the cast throws.
			m_authorIP = (PsAuthorInfo_IP)info.getInfoPanel();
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
	public String getNotice()  		{ return PsConfig.getMessage(28016); }

	/** Get the dialog's preferred size.	*/
	public Dimension getDialogSize()	{ return new Dimension(800, 600);}

/////////////////////////////////////////////////////////////////////////////////
// Interface PsUpdateIf
/////////////////////////////////////////////////////////////////////////////////

	/** Update the view panel entries. */
	public boolean
	update(Object o)
	{	if (m_lic == null) {
			PsDebug.warning("missing resource");
			return false;
		}
		// The title comes from this license instance, and the other four fields from PsLicense
		// statics that every instance shares.
		if (o == m_lic) {
			m_tTitle       .setText(m_lic.m_title);
			m_tLicenseExpire.setText(PsLicense.m_licenseExpire);
			m_tLicenseId   .setText(PsLicense.m_licenseId);
			m_tLicenseType .setText(PsLicense.m_licenseType);
			m_tLicenseUsage.setText(PsLicense.m_licenseUsage);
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
		Label lTitle = new Label(PsConfig.getMessage(24354), Label.LEFT);
		lTitle.setFont(PsConfig.getFont(3));
		pTitle.add(lTitle);
		add(pTitle, "North");
		ScrollPane pScrollPane = new ScrollPane();
		Panel pAll = new PsPanel(new BorderLayout());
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
		lTitle1.setFont(PsConfig.getFont(3));
	    pTitle1.add("Left Fill", lTitle1);
		m_tTitle = new TextField();
	    pTitle1.add("Right Fill*4", m_tTitle);
	    pCenter.add(pTitle1);

		// License Info
		Panel pLicense = new Panel(new GuiStackLayout(0));
		pLicense.setEnabled(false);
		Panel pLeft = new Panel(new BorderLayout());
		Label lLicense = new Label(PsConfig.getMessage(24333));
		lLicense.setFont(PsConfig.getFont(3));
		pLeft.add(lLicense, "North");
		pLicense.add("Left Fill", pLeft);
		PsPanel pRight = new PsPanel(new PsStackLayout(3));
	    // The grid fills row by row, so each label is followed by its field: id, expiry, type,
	    // usage.
	    Panel pResource1 = new Panel(new GridLayout(4,2));
	    pResource1.add(new Label(PsConfig.getMessage(24334)));
		m_tLicenseId = new TextField();
	    pResource1.add(m_tLicenseId);
	    pResource1.add(new Label(PsConfig.getMessage(24335)));
		m_tLicenseExpire= new TextField();
	    pResource1.add(m_tLicenseExpire);
	    pResource1.add(new Label(PsConfig.getMessage(24298)));
		m_tLicenseType = new TextField();
	    pResource1.add(m_tLicenseType);
	    pResource1.add(new Label(PsConfig.getMessage(24336)));
		m_tLicenseUsage= new TextField();
	    pResource1.add(m_tLicenseUsage);
	    pRight.add(pResource1);
		pRight.addLine(1);
	    pLicense.add("Right Fill*4", pRight);
		pCenter.add(pLicense);

		// info panel of licensee
		m_pAuthor = new Panel(new BorderLayout());
		// This panel stays empty until setParent adds the licensee panel.
		pCenter.add(m_pAuthor);
	
		// add scrollpane
		add(pScrollPane, "Center");

		// add bottom buttons
		add(getBottomButtons(getDialogButtons()), "South");
	}

	/** The dialog's title. */
	public String   getDialogTitle()	{ return PsConfig.getMessage(28017); }

////////////////////////////////////////////////////////////////////////
// protected attributes
////////////////////////////////////////////////////////////////////////

	/** Reference to JavaView license. */
	protected PsLicense      m_lic;

	/** Text fields for license info. */
	protected TextField		 m_tTitle;
	protected TextField 	 m_tLicenseExpire;
	protected TextField 	 m_tLicenseId;
	protected TextField 	 m_tLicenseType;
	protected TextField 	 m_tLicenseUsage;
	protected Panel 		 m_pAuthor;
	/**
	 * PsLicense.update reads this to accept the licensee entries; it stays null when the license
	 * has no licensee info.
	 */
	protected PsAuthorInfo_IP	 m_authorIP;

}
