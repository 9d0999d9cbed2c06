/*
 * Builds an AWT control panel that edits a PgAxes object. Check boxes toggle the axes, three
 * grids, major and minor hashings, labels and names; a choice picks one of nine modes; a radio
 * pair switches between fixed and dynamic hash settings; and a button resets the axes. init lays
 * out the widgets and must run before setParent, which binds the axes, fills the mode choice and
 * installs the hash inspectors. Widget events write into the axes and then call its update.
 * update(Object) copies the axes' state back into the widgets when the event is the axes.
 */
package jv.thirdParty.ruler;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgAxes_CP extends PsPanel implements ActionListener, ItemListener {

	protected PgAxes m_axes;
	protected Checkbox m_cShowAxes;
	protected Choice m_cMode = new Choice();
	protected Checkbox m_cShowXYGrid;
	protected Checkbox m_cShowYZGrid;
	protected Checkbox m_cShowZXGrid;
	protected CheckboxGroup m_cbg;
	protected Checkbox m_cFixedMode;
	protected Checkbox m_cDynamicMode;
	/**
	 * Radio box whose hash panel was last installed. It is null after init, so the first update
	 * from the axes always installs one of the two panels, since the group always has a selection.
	 */
	protected Checkbox m_currentCB; // current mode
	protected Checkbox m_cMajor;
	protected Checkbox m_cMinor;
	protected Checkbox m_cLabels;
	protected Checkbox m_cName;
	protected Button m_bReset = new Button(PsConfig.getMessage(24104));
	protected Panel m_pFixed;
	protected Panel m_pDynamic;
	protected Panel m_pHash;
	protected Panel m_pBottomButtons;

	/**
	 * Constructor method.
	 */
	public PgAxes_CP() {
		// init runs only when the runtime class is exactly PgAxes_CP, so a subclass has to call
		// init itself.
		Class nameResclass = PgAxes_CP.class;
		if (getClass() == nameResclass)
			init();
	}

	/**
	 * ItemListener interface.
	 */
	public void itemStateChanged(ItemEvent event) {
		// Events that arrive before setParent has bound the axes are ignored.
		if (m_axes == null)
			return;
		Object source = event.getSource();
		if (source == m_cShowAxes) {
			m_axes.setShowing(m_cShowAxes.getState());

		} else if (source == m_cShowXYGrid) {
			m_axes.showXYGrid(m_cShowXYGrid.getState());

		} else if (source == m_cShowYZGrid) {
			m_axes.showYZGrid(m_cShowYZGrid.getState());

		} else if (source == m_cShowZXGrid) {
			m_axes.showZXGrid(m_cShowZXGrid.getState());

		} else if (source == m_cMajor) {
			m_axes.showMajorHashings(m_cMajor.getState());

		} else if (source == m_cMinor) {
			m_axes.showMinorHashings(m_cMinor.getState());

		} else if (source == m_cLabels) {
			m_axes.showLabels(m_cLabels.getState());

		} else if (source == m_cName) {
			m_axes.showNames(m_cName.getState());

		} else if (source == m_cFixedMode) {
			m_axes.showFixedMode(true);

		} else if (source == m_cDynamicMode) {
			m_axes.showFixedMode(false);

		} else if (source == m_cMode) {
			// The choice position is passed as the mode number, then the grid boxes are matched to
			// it.
			m_axes.setMode(m_cMode.getSelectedIndex());
			selectGridBoxes(m_cMode.getSelectedIndex());
		} else
			return;
		m_axes.update(m_axes);
	}

	/**
	 * Set up the panel for the given parent axes.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgAxes, or this cast throws ClassCastException.
		m_axes = (PgAxes) parent;
		// Each call appends the nine mode names in order, so positions 0 to 8 line up with the
		// mode numbers used by selectGridBoxes.
		m_cMode.addItem(PsConfig.getMessage(24205));
		m_cMode.addItem(PsConfig.getMessage(24206));
		m_cMode.addItem(PsConfig.getMessage(24207));
		m_cMode.addItem(PsConfig.getMessage(24208));
		m_cMode.addItem(PsConfig.getMessage(24209));
		m_cMode.addItem(PsConfig.getMessage(24210));
		m_cMode.addItem(PsConfig.getMessage(24211));
		m_cMode.addItem(PsConfig.getMessage(24212));
		m_cMode.addItem(PsConfig.getMessage(24213));
		m_cMode.select(m_axes.getMode());
		// Clearing first means binding again replaces the old inspectors rather than adding more.
		m_pDynamic.removeAll();
		m_pDynamic.add(m_axes.m_numMajorHashings.newInspector("_IP"));
		m_pDynamic.add(m_axes.m_numMinorHashings.newInspector("_IP"));
		m_pFixed.removeAll();
		m_pFixed.add(m_axes.m_majorHashUnits.newInspector("_IP"));
		m_pFixed.add(m_axes.m_minorHashUnits.newInspector("_IP"));
		validate();
	}

	/**
	 * Select grid check boxes.
	 */
	private void selectGridBoxes(int mode) {
		// Modes 0 to 2 show all three grid boxes, 3 and 6 only xy, 4 and 7 only yz, and 5 and 8
		// only zx. Any other value leaves the boxes as they are.
		switch (mode) {
		case 0:
			// xy, yz, zx
			setGridCheckBoxesVisible(true, true, true);
			break;
		case 1: 
			// xy, yz, zx
			setGridCheckBoxesVisible(true, true, true);
			break;
		case 2: 
			// xy, yz, zx
			setGridCheckBoxesVisible(true, true, true);
			break;
		case 3: 
			// xy
			setGridCheckBoxesVisible(true, false, false);
			break;
		case 4: 
			// yz
			setGridCheckBoxesVisible(false, true, false);
			break;
		case 5: 
			// zx
			setGridCheckBoxesVisible(false, false, true);
			break;
		case 6: 
			// xy
			setGridCheckBoxesVisible(true, false, false);
			break;
		case 7: 
			// yz
			setGridCheckBoxesVisible(false, true, false);
			break;
		case 8: 
			// zx
			setGridCheckBoxesVisible(false, false, true);
			break;
		}
	}

	/**
	 * Updates panel when its domain changed.
	 */
	public boolean update(Object event) {
		if (m_axes == null) {
			PsDebug.warning("missing domain");
			return true;
		}
		// Only the axes' own update refreshes the widgets; other events go to PsPanel.
		if (m_axes == event) {
			// The grid boxes are reshaped only when the mode really changed, so a plain refresh
			// keeps their visibility.
			if (m_cMode.getSelectedIndex() != m_axes.getMode()) {
				m_cMode.select(m_axes.getMode());
				selectGridBoxes(m_axes.getMode());
			}
			PsPanel.setState(m_cShowAxes, m_axes.isShowing());
			PsPanel.setState(m_cShowXYGrid, m_axes.isShowingXYGrid());
			PsPanel.setState(m_cShowYZGrid, m_axes.isShowingYZGrid());
			PsPanel.setState(m_cShowZXGrid, m_axes.isShowingZXGrid());
			PsPanel.setState(m_cMajor, m_axes.isShowingMajorHashings());
			PsPanel.setState(m_cMinor, m_axes.isShowingMinorHashings());
			PsPanel.setState(m_cLabels, m_axes.isShowingLabels());
			PsPanel.setState(m_cName, m_axes.isShowingNames());
			// The hash panel is swapped only when the radio selection differs from the one last
			// shown.
			if (m_cbg.getSelectedCheckbox() != m_currentCB) {
				m_currentCB = m_cbg.getSelectedCheckbox();
				showModePanels(m_currentCB);
			}
			return true;
		} else
			return super.update(event);
	}

	/**
	 * ActionListener interface, only needed for button "reset".
	 */
	public void actionPerformed(ActionEvent event) {
		if (m_axes == null)
			return;
		if (event.getSource() == m_bReset) {
			// Reset restores the axes' defaults, and the update call then pushes them back into
			// this panel.
			m_axes.init();
			m_axes.update(m_axes);
		}
	}

	/**
	 * Show specific panels depending on which check box was checked.
	 */
	protected void showModePanels(Checkbox checkbox) {
		// m_pHash has a single grid cell, so exactly one of the fixed or dynamic panels is shown
		// at a time.
		if (checkbox == m_cFixedMode) {
			m_pHash.remove(m_pDynamic);
			m_pHash.add(m_pFixed);
		} else {
			m_pHash.remove(m_pFixed);
			m_pHash.add(m_pDynamic);
		}
		validate();
	}

	/**
	 * Set grid checkbox visibility.
	 */
	private void setGridCheckBoxesVisible(boolean vxy, boolean vyz,
			boolean vzx) {
		// Hidden boxes are also unchecked while visible ones keep their state. For example, mode 4
		// unchecks the xy and zx boxes and leaves yz as it was.
		if (!vxy)
			m_cShowXYGrid.setState(vxy);
		if (!vyz)
			m_cShowYZGrid.setState(vyz);
		if (!vzx)
			m_cShowZXGrid.setState(vzx);

		m_cShowXYGrid.setVisible(vxy);
		m_cShowYZGrid.setVisible(vyz);
		m_cShowZXGrid.setVisible(vzx);
	}

	/**
	 * Initializes the panel.
	 */
	public void init() {
		super.init();
		setBorderType(3);

		// The top row has two equal cells: the header title and the show-axes box.
		Panel pTopRow = new Panel(new GridLayout(1, 2));
		setTitle(PsConfig.getMessage(24195));
		Component title = getTitle();
		title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		pTopRow.add(title);
		m_cShowAxes = new Checkbox(PsConfig.getMessage(24271));
		m_cShowAxes.addItemListener(this);
		pTopRow.add(m_cShowAxes);
		add(pTopRow);
		addLine(1);

		Panel grids = new PsPanel(new GridLayout(1, 3));
		add(grids);
		m_cShowXYGrid = new Checkbox(PsConfig.getMessage(24196));
		m_cShowXYGrid.addItemListener(this);
		grids.add(m_cShowXYGrid);
		m_cShowYZGrid = new Checkbox(PsConfig.getMessage(24197));
		m_cShowYZGrid.addItemListener(this);
		grids.add(m_cShowYZGrid);
		m_cShowZXGrid = new Checkbox(PsConfig.getMessage(24198));
		m_cShowZXGrid.addItemListener(this);
		grids.add(m_cShowZXGrid);

		Panel pTypes = new PsPanel(new GridLayout(1, 1));
		m_cMode.addItemListener(this);
		pTypes.add(m_cMode);
		add(pTypes);

		Panel pMode = new PsPanel(new GridLayout(1, 3));
		add(pMode);
		pMode.add(new Label(PsConfig.getMessage(24199) + ":"));
		m_cbg = new CheckboxGroup();
		// Fixed mode starts selected, which is what m_currentCB is later compared against.
		m_cFixedMode = new Checkbox(PsConfig.getMessage(24200), m_cbg, true);
		m_cFixedMode.addItemListener(this);
		pMode.add(m_cFixedMode);
		m_cDynamicMode = new Checkbox(PsConfig.getMessage(24201), m_cbg, false);
		m_cDynamicMode.addItemListener(this);
		pMode.add(m_cDynamicMode);
		m_currentCB = null;

		Panel hashes = new PsPanel(new GridLayout(1, 4));
		add(hashes);
		m_cName = new Checkbox(PsConfig.getMessage(24052));
		m_cName.addItemListener(this);
		hashes.add(m_cName);
		m_cLabels = new Checkbox(PsConfig.getMessage(24202));
		m_cLabels.addItemListener(this);
		hashes.add(m_cLabels);
		m_cMajor = new Checkbox(PsConfig.getMessage(24203));
		m_cMajor.addItemListener(this);
		hashes.add(m_cMajor);
		m_cMinor = new Checkbox(PsConfig.getMessage(24204));
		m_cMinor.addItemListener(this);
		hashes.add(m_cMinor);

		// m_pHash holds one of the two 2x1 panels below. Each of those gets its major and minor
		// inspectors in setParent.
		m_pHash = new Panel(new GridLayout(1, 1));
		add(m_pHash);
		m_pDynamic = new Panel(new GridLayout(2, 1));
		m_pFixed = new Panel(new GridLayout(2, 1));

		addLine(1);
		m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
		add(m_pBottomButtons);
	}

}
