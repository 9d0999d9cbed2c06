package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;

public final class PsGeometryInfo_IP extends PsPanel

{
	// The geometry data
	protected PsGeometryInfo m_geometryInfo;

	// Displayed items
	protected Label     m_lClassification;
	protected Label     m_lDescription;
	protected Label     m_lAbstract;
	protected TextArea  m_tAbstract;
	protected Label     m_lDetail;
	protected TextArea  m_tDetail;
	protected Label     m_lPrimary;
	protected TextField m_tPrimary;
	protected Label     m_lSecondary;
	protected TextField m_tSecondary;
	protected Label     m_lKeywords;
	protected TextField m_tKeywords;
	protected Label     m_lZentralblatt;
	protected TextField m_tZentralblatt;
	protected Label     m_lSoftware;
	protected TextField m_tSoftware;


	public String getNotice() {
		return PsConfig.getMessage(28012);
	}

/** Returns the dialog size.
 * @return Dialog size.
 */

	public Dimension getDialogSize() {
		return new Dimension(600,650);
	}

/** Returns the dialog title.
 * @return Dialog title.
 */

	public String getDialogTitle() {
		return PsConfig.getMessage(28013);
	}

/** Returns the type of dialog.
 * @return Dialog type.
 */
	public int getDialogButtons() {
		return 5;
	}

/** Constructor.
 * Creates Geometry Info panel.
 */
	public PsGeometryInfo_IP()
	{
		super(); 
		setInsetSize(0);
		setLayout(new BorderLayout());

		// Define Items.
		m_lClassification = new Label(PsConfig.getMessage(24182));
		m_lClassification.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));

		m_lPrimary = new Label(PsConfig.getMessage(24183));
		m_tPrimary = new TextField();

		m_lSecondary = new Label(PsConfig.getMessage(24184));
		m_tSecondary = new TextField();

		m_lKeywords = new Label(PsConfig.getMessage(24185));
		m_tKeywords = new TextField();

		m_lDescription = new Label(PsConfig.getMessage(24186));
		m_lDescription.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));

		m_lAbstract = new Label(PsConfig.getMessage(24187));
		m_tAbstract = new TextArea(2,30);

		// Left empty on purpose because setParent() sets the text once the parent is known.
		m_lDetail = new Label("");
		m_tDetail = new TextArea(6,30);

		m_lZentralblatt = new Label(PsConfig.getMessage(24189));
		m_tZentralblatt = new TextField();

		m_lSoftware = new Label(PsConfig.getMessage(24190));
		m_tSoftware = new TextField();
		// Only build the GUI here if not subclassed.
		if(getClass() == PsGeometryInfo_IP.class)
			init();
	}

/** Set parent object
 * @param pui parent
 */
	public void setParent(PsUpdateIf pui) {
	// Store the parent geometry info.
		super.setParent(pui);
		// The parent must be a PsGeometryInfo, or this cast throws. Until this runs, update()
		// returns false and accept() fails on a null reference.
		m_geometryInfo = (PsGeometryInfo)pui;

		// The detail label is chosen only here, so a later change to isDetailTextOnly() leaves the
		// old text until setParent is called again.
		if(m_geometryInfo.isDetailTextOnly()) {
			m_lDetail.setText(PsConfig.getMessage(24330));
		} else {
			m_lDetail.setText(PsConfig.getMessage(24188));
		}
	}

/** The parent geometry notifies its registered listeners about changes via this
 * update method. To avoid recursive updates avoid notifying the parent while
 * executing the update method.
 * @param event Update event terminal which generated the update.
 * @return Success status of update.
 */
	public boolean update(Object event) {
		if(m_geometryInfo == null) {
			PsDebug.warning("missing geometryInfo");
			return false;
		}
	// Process object specific events.
		if(event == m_geometryInfo) {
			m_tPrimary.setText(m_geometryInfo.m_primary);
			// Lists are joined with ';', the same separator accept() splits on, so the text fields
			// round-trip through the geometry.
			m_tSecondary.setText(PuString.mergeStrings(m_geometryInfo.m_secondary, ';'));
			m_tKeywords.setText(PuString.mergeStrings(m_geometryInfo.m_keyword, ';'));
			m_tAbstract.setText(m_geometryInfo.m_abstract);
			m_tDetail.setText(m_geometryInfo.m_detail);
			m_tZentralblatt.setText(m_geometryInfo.m_zentralblatt);
			m_tSoftware.setText(m_geometryInfo.m_software);
			return true;
		}
		return super.update(event);
	}

	/*****************************************************************************
	 * Methods for the GUI
	 *****************************************************************************/

/** Invoked when user presses Ok button to enter selected values into geometry.
 */
	public void accept() {
		// Fields are written directly and the parent is not notified. The caller must have called
		// setParent() first.
		m_geometryInfo.m_abstract    = m_tAbstract.getText();
		m_geometryInfo.m_detail      = m_tDetail.getText();
		m_geometryInfo.m_primary     = m_tPrimary.getText();
		// An empty field or an entry holding ';' is stored exactly as splitString returns it, and
		// nothing is trimmed or checked here.
		m_geometryInfo.m_secondary   = PuString.splitString(m_tSecondary.getText(), ';');
		m_geometryInfo.m_keyword     = PuString.splitString(m_tKeywords.getText(), ';');
		m_geometryInfo.m_software    = m_tSoftware.getText();
		m_geometryInfo.m_zentralblatt= m_tZentralblatt.getText();
	}

/** Initializes the GUI Items of the geometry info panel.
 */
	public void init() {
		super.init();

		// This replaces the BorderLayout set in the constructor, so the two rows stack vertically.
		setLayout( new PsStackLayout(1));

		Container picPanel = new Panel(new GuiStackLayout(0));

		Container pC = new Panel(new BorderLayout());
		pC.add(m_lClassification, BorderLayout.NORTH);
		picPanel.add("Left Fill", pC);

		PsPanel pRight = new PsPanel(new PsStackLayout(3));

		// GridLayout fills row by row, so the two labels form the top row and their fields sit
		// below them. Changing the add order breaks that pairing.
		Container pClass = new Panel(new GridLayout(2,2));
		pClass.add(m_lPrimary);
		pClass.add(m_lSecondary);
		pClass.add(m_tPrimary);
		pClass.add(m_tSecondary);
		pRight.add(pClass);

		pClass = new Panel(new GridLayout(2,1));
		pClass.add(m_lKeywords);
		pClass.add(m_tKeywords);
		pRight.add(pClass);
		pRight.addLine(1);

		picPanel.add("Right Fill*4", pRight);
		add(picPanel);

		picPanel = new Panel(new GuiStackLayout(0));

		pC = new Panel(new BorderLayout());
		pC.add(m_lDescription, BorderLayout.NORTH);
		picPanel.add("Left Fill", pC);

		pRight = new PsPanel(new PsStackLayout(3));

		pClass = new Panel(new PsStackLayout(3));
		pClass.add(m_lAbstract);
		pClass.add(m_tAbstract);
		pRight.add(pClass);

		pClass = new Panel(new PsStackLayout(3));
		pClass.add(m_lDetail);
		pClass.add(m_tDetail);
		pRight.add(pClass);

		pClass = new Panel(new GridLayout(2,1));
		pClass.add(m_lZentralblatt);
		pClass.add(m_tZentralblatt);
		pRight.add(pClass);

		pClass = new Panel(new GridLayout(2,1));
		pClass.add(m_lSoftware);
		pClass.add(m_tSoftware);
		pRight.add(pClass);
		pRight.addLine(1);

		picPanel.add("Right Fill*4", pRight);
		add(picPanel);
	}

}
