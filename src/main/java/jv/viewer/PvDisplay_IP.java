package jv.viewer;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;

/**
 * Info panel of a display: its flags, the frame rate, sleep interval and size,
 * the active and visible geometries, background and foreground images, scene
 * bounds, box ratio and colors.
 */
public class PvDisplay_IP extends PsPanel implements ActionListener, ItemListener {
	/**
	 * Messages of the flag checkboxes; the index is the flag number of isFlag and setFlag.
	 * Flags 0 to 13 form the Flags block, the others sit in their own blocks.
	 */
	private static final int[] FLAG = {
		24270, 24271, 24272, 24273, 24274, 24275, 24276, 24277, 24278, 24279, 24280, 24281,
		24346, 24366, 24289, 24267, 24268, 24339, 24340, 24347};
	/** Number of flags in the Flags block. */
	private static final int NUM_FLAGS = 14;

	/** Display shown in this panel. */
	protected PvDisplay		m_display;
	/** Flag checkboxes, indexed like FLAG. */
	protected Checkbox[]	m_cFlag;
	/** Switch for measuring the frames per second. */
	public Checkbox			m_cFps;
	/** Measured frames per second, or 'disabled'. */
	public Label			m_lFps;
	/** Panels of sleep interval, width and height of the display. */
	protected PsPanel		m_pSize;
	/** Active geometry of the display. */
	protected Choice		m_cActive;
	/** Geometries of the display, selected when visible. */
	protected List			m_lVisible;
	/** Button to add a copy of the active geometry. */
	protected Button		m_bDuplicate;
	/** Button to remove the active geometry. */
	protected Button		m_bDelete;
	/** Panels of the scene bounds, filled once the display has them. */
	protected PsPanel		m_pBounds;
	/** Box ratio edited in m_pBoxRatio. */
	protected PdVector		m_boxRatio;
	/** Editor of the box ratio. */
	protected PdVector_IP	m_pBoxRatio;
	/** Panels of foreground and background color. */
	protected PsPanel		m_pColors;

	/** Create the panel; its display is given by setParent. */
	public PvDisplay_IP() {
		super();
		if (getClass() == PvDisplay_IP.class)
			init();
	}

	/** Build all widgets. The panels of the display's own parameters are added in setParent. */
	public void init() {
		super.init();
		setBorderType(3);
		addTitle(PsConfig.getMessage(24244));

		addSubTitle(PsConfig.getMessage(24269));
		m_cFlag = new Checkbox[FLAG.length];
		for (int i=0; i<FLAG.length; i++) {
			m_cFlag[i] = new Checkbox(PsConfig.getMessage(FLAG[i]));
			m_cFlag[i].addItemListener(this);
		}
		Panel flagPanel = new Panel(new GridLayout(0, 2));
		for (int i=0; i<NUM_FLAGS; i++)
			flagPanel.add(m_cFlag[i]);
		add(flagPanel);

		Panel fpsPanel = new Panel(new GridLayout(1, 2));
		m_cFps = new Checkbox(PsConfig.getMessage(24282));
		m_cFps.addItemListener(this);
		fpsPanel.add(m_cFps);
		m_lFps = new Label(PsConfig.getMessage(24261));
		fpsPanel.add(m_lFps);
		add(fpsPanel);
		m_pSize = new PsPanel();
		m_pSize.setInsetSize(0);
		add(m_pSize);
		addLine(1);

		addSubTitle(PsConfig.getMessage(24283));
		Panel activePanel = new Panel(new GridLayout(1, 2));
		activePanel.add(new Label(PsConfig.getMessage(24284)));
		m_cActive = new Choice();
		m_cActive.addItemListener(this);
		activePanel.add(m_cActive);
		add(activePanel);
		add(new Label(PsConfig.getMessage(24285)));
		m_lVisible = new List(4, true);
		m_lVisible.addItemListener(this);
		add(m_lVisible);
		Panel geomPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bDuplicate = new Button(PsConfig.getMessage(24287));
		m_bDuplicate.addActionListener(this);
		geomPanel.add(m_bDuplicate);
		m_bDelete = new Button(PsConfig.getMessage(24288));
		m_bDelete.addActionListener(this);
		geomPanel.add(m_bDelete);
		geomPanel.add(m_cFlag[14]);
		add(geomPanel);
		addLine(1);

		addSubTitle(PsConfig.getMessage(24266));
		Panel imagePanel = new Panel(new GridLayout(1, 3));
		imagePanel.add(m_cFlag[15]);
		imagePanel.add(m_cFlag[16]);
		imagePanel.add(m_cFlag[17]);
		add(imagePanel);
		add(m_cFlag[18]);
		m_pBounds = new PsPanel(new GridLayout(3, 2));
		add(m_pBounds);
		add(m_cFlag[19]);
		m_pBoxRatio = new PdVector_IP();
		m_pBoxRatio.setParent(this);
		m_boxRatio = new PdVector(3);
		m_boxRatio.setConstant(1.);
		m_pBoxRatio.setVector(m_boxRatio);
		add(m_pBoxRatio);
		addLine(1);

		m_pColors = new PsPanel();
		m_pColors.setInsetSize(0);
		add(m_pColors);
	}

	/**
	 * Show the given display and the panels of its sleep interval, size and colors.
	 * @param parent a PvDisplay
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_display = (PvDisplay)parent;
		m_pSize.removeAll();
		m_pSize.add(m_display.m_sleep.getInfoPanel());
		m_pSize.add(m_display.m_width.getInfoPanel());
		m_pSize.add(m_display.m_height.getInfoPanel());
		m_pColors.removeAll();
		m_pColors.add(m_display.m_foregroundColor.getInfoPanel());
		m_pColors.add(m_display.m_backgroundColor.getInfoPanel());
		m_pBounds.removeAll();
		validate();
	}

	/** State of the display option of the given flag number. */
	private boolean isFlag(int flag) {
		PvDisplay d = m_display;
		switch (flag) {
		case 0:		return d.isEnabledAnimation();
		case 1:		return d.isShowingAxes();
		case 2:		return d.isShowingBndBox();
		case 3:		return d.isShowingDepthcue();
		case 4:		return d.isShowingFrame();
		case 5:		return d.isEnabledPainters();
		case 6:		return d.isShowingEdgesOnce();
		case 7:		return d.isShowingEdgeAura();
		case 8:		return d.isEnabledClearScreen();
		case 9:		return d.isEnabledZBuffer();
		case 10:	return d.isEnabledAntiAlias();
		case 11:	return d.isEnabledDoubleBuffer();
		case 12:	return d.hasPaintTag(PvDisplay.PAINT_PICK_INTEGER);
		case 13:	return d.isShowingMagnet();
		case 14:	return d.isEnabledDirectSelect();
		case 15:	return d.isShowingBackgroundImage();
		case 16:	return d.isShowingForegroundImage();
		case 17:	return d.isShowingAllViews();
		case 18:	return d.isEnabledClipBounds();
		default:	return d.isEnabledBoxRatio();
		}
	}

	/** Set the display option of the given flag number. */
	private void setFlag(int flag, boolean state) {
		PvDisplay d = m_display;
		switch (flag) {
		case 0:		d.setEnabledAnimation(state); break;
		case 1:		d.showAxes(state); break;
		case 2:		d.showBndBox(state); break;
		case 3:		d.showDepthcue(state); break;
		case 4:		d.showFrame(state); break;
		case 5:		d.setEnabledPainters(state); break;
		case 6:		d.showEdgesOnce(state); break;
		case 7:		d.showEdgeAura(state); break;
		case 8:		d.setEnabledClearScreen(state); break;
		case 9:		d.setEnabledZBuffer(state); break;
		case 10:	d.setEnabledAntiAlias(state); break;
		case 11:	d.setEnabledDoubleBuffer(state); break;
		case 12:	d.setPaintTag(PvDisplay.PAINT_PICK_INTEGER, state); break;
		case 13:	d.showMagnet(state); break;
		case 14:	d.setEnabledDirectSelect(state); break;
		case 15:	d.showBackgroundImage(state); break;
		case 16:	d.showForegroundImage(state); break;
		case 17:	d.showAllViews(state); break;
		case 18:	d.setEnabledClipBounds(state); break;
		default:
			if (state && d.getBoxRatio() == null)
				d.setBoxRatio((PdVector)m_boxRatio.clone());
			d.setEnabledBoxRatio(state);
			break;
		}
	}

	/**
	 * Refresh the widgets when the event is the display; an edited box ratio is
	 * passed to the display.
	 * @param event changed object
	 */
	public boolean update(Object event) {
		if (m_display == null)
			return true;
		if (event == m_display) {
			for (int i=0; i<FLAG.length; i++)
				PsPanel.setState(m_cFlag[i], isFlag(i));
			PsPanel.setState(m_cFps, m_display.m_bFpsEnabled);
			if (!m_display.m_bFpsEnabled)
				PsPanel.setText(m_lFps, PsConfig.getMessage(24261));
			updateGeometries();
			if (m_display.m_clipBoundMin != null && m_pBounds.getComponentCount() == 0) {
				for (int i=0; i<3; i++) {
					m_pBounds.add(m_display.m_clipBoundMin[i].getInfoPanel());
					m_pBounds.add(m_display.m_clipBoundMax[i].getInfoPanel());
				}
				validate();
			}
			if (m_display.getBoxRatio() != null) {
				m_boxRatio.copy(m_display.getBoxRatio());
				m_pBoxRatio.update(m_boxRatio);
			}
			return true;
		} else if (event == m_pBoxRatio) {
			m_display.setBoxRatio((PdVector)m_boxRatio.clone());
			return m_display.update(m_display);
		}
		return super.update(event);
	}

	/**
	 * Fill the geometry lists anew if the geometries of the display changed, and
	 * mark the active and the visible ones.
	 */
	private void updateGeometries() {
		PvGeometry[] cont = m_display.getGeometryContainers();
		int num = cont == null ? 0 : cont.length;
		boolean same = num == m_lVisible.getItemCount();
		for (int i=0; same && i<num; i++)
			same = getName(cont[i]).equals(m_lVisible.getItem(i));
		if (!same) {
			m_cActive.removeAll();
			m_lVisible.removeAll();
			for (int i=0; i<num; i++) {
				m_cActive.add(getName(cont[i]));
				m_lVisible.add(getName(cont[i]));
			}
		}
		PgGeometryIf selected = m_display.getSelectedGeometry();
		for (int i=0; i<num; i++) {
			if (cont[i].isVisible())
				m_lVisible.select(i);
			else
				m_lVisible.deselect(i);
			if (cont[i].getGeometry() == selected)
				m_cActive.select(i);
		}
	}

	/** Name of the geometry of a container, never null. */
	private static String getName(PvGeometry cont) {
		return String.valueOf(cont.getGeometry().getName());
	}

	/** Geometry at the given position of the lists, or null. */
	private PgGeometryIf getGeometry(int index) {
		PvGeometry[] cont = m_display.getGeometryContainers();
		if (cont == null || index < 0 || index >= cont.length)
			return null;
		return cont[index].getGeometry();
	}

	/** Apply a changed checkbox or list selection to the display. */
	public void itemStateChanged(ItemEvent event) {
		if (m_display == null)
			return;
		Object source = event.getSource();
		if (source == m_cFps) {
			boolean state = m_cFps.getState();
			m_display.m_bFpsEnabled = state;
			m_display.m_sleep.setEnabled(state);
			PsPanel.setText(m_lFps, state ? "0.0" : PsConfig.getMessage(24261));
			return;
		} else if (source == m_cActive) {
			m_display.selectGeometry(getGeometry(m_cActive.getSelectedIndex()));
		} else if (source == m_lVisible) {
			int index = ((Integer)event.getItem()).intValue();
			PvGeometry[] cont = m_display.getGeometryContainers();
			if (cont == null || index >= cont.length)
				return;
			// The container passes visibility on to its geometry.
			cont[index].setVisible(event.getStateChange() == ItemEvent.SELECTED);
		} else {
			int i = 0;
			while (i<FLAG.length && m_cFlag[i] != source)
				i++;
			if (i == FLAG.length)
				return;
			setFlag(i, m_cFlag[i].getState());
		}
		m_display.update(m_display);
	}

	/** Duplicate or delete the active geometry. */
	public void actionPerformed(ActionEvent event) {
		if (m_display == null)
			return;
		PgGeometryIf geom = m_display.getSelectedGeometry();
		if (geom == null)
			return;
		Object source = event.getSource();
		if (source == m_bDuplicate && geom instanceof PsObject) {
			PgGeometryIf dolly = (PgGeometryIf)((PsObject)geom).clone();
			dolly.setName(PsConfig.getMessage(15025)+" "+geom.getName());
			m_display.addGeometry(dolly);
			m_display.selectGeometry(dolly);
		} else if (source == m_bDelete) {
			m_display.removeGeometry(geom);
		}
		m_display.update(m_display);
	}
}
