package jv.viewer;

import java.awt.CardLayout;
import java.awt.Component;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 * Control Panel associated to the viewer.
 */
final class PvControl extends PsMainFrame {
    /**
     * Number of panel types.
     */
    private static final int   NUM_PANELS		= 11;

	/**
	 * panel for PjProject.
	 */
	private static final int PROJECT_ARR= 0;

	/**
	 * panel for PgGeometry - Info_,INFO_ARR--> order.
	 * panel for Material--> MATERIAL_ARR
	 * panel for Texture--> TEXTURE_ARR
	 * panel for Vector--> VECTOR_ARR
	 * panel for Config->CONFIG_ARR
	 */
	private static final int INFO_ARR= 1;
	/**
	 * Positions index m_panelName, m_oldPanel and m_bPanelOutside, so each constant must equal the
	 * index of its name in m_panelName and stay below NUM_PANELS.
	 */
	private static final int MATERIAL_ARR= 2;
	private static final int TEXTURE_ARR= 3;
	private static final int VECTOR_ARR= 4;
	private static final int CONFIG_ARR= 5;

	/**
	 * panel for PvLightPanel - Light_.
	 * panel for PvAxis  - Axes_.
	 * panel for Display->PvPseudo3DPanel (Camera_) Camera
	 * panel for Display (Display_) --Info->DISPLAY_ARR
	 */
	private static final int LIGHT_ARR= 6;
	private static final int AXIS_ARR= 7;
	private static final int CAMERA_ARR= 8;
	private static final int DISPLAY_ARR= 9;
    /**
     * The dummy position has no panel id and no menu item, and assurePanelAtPosition always builds
     * a panel for it, so it is the final fallback.
     */
    private static final int DUMMY_ARR  = 10;

    /**
     * Name of all possible panels in app window.
     */
    protected static final String[] m_panelName = {"Project", "Info", "Material",
                                                   "Texture", "Vector", "Config",
                                                   "Light", "Axis", "Camera",
                                                   "Display","Dummy"};

    /**
     * Array of all m_oldPanels.
     * To save the potentially expensive creation of panels we buffer the
     * current panel and dispose them if the language changes.
     */
    protected PsPanel[] m_oldPanel          = new PsPanel[NUM_PANELS];

    /**
     * Indicator whether a Panel is  displaye in an extern window.
     */
    protected boolean[] m_bPanelOutside     = new boolean[NUM_PANELS];

    /**
     * General layout of m_control window.
     */
    protected CardLayout   m_crd;

    /**
     * Holder for m_control panels  associated to display and geometry.
     */
    protected PsPanel m_inspector;

    /**
     * Id of current panel.
     */
    protected int   m_currentPanel_Id;

    /**
     * Current panel of control window.
     */
    protected PsPanel m_currentPanel;

    /**
     * Indicator of first showing of Control.
     */
    private boolean m_firstShowing;

	/**
	 * ControlMenu of Viewer's m_control Sub *_menuBar
	 */
    protected PvControlMenu m_menuBar;
	/**
	 * Reference to associated viewer
	 */
    protected PvViewer      m_viewer;
	/**
	 * Reference to actual project to train panels.
	 */
    protected PjProject       m_project;
	/**
	 * Reference to the actual geometry to train panels.
	 */
    protected PgGeometryIf    m_geometry;
	/**
	 * Reference to the actual display to train panels.
	 */
    protected PvDisplayIf m_display;

    /**
     * Update view panels registered to viewer if corresponding project
     * changes.
     */
    protected void setProject( PjProject project ) {
        if(m_project==project)  return;

        // The cached panel belongs to the old project and must be dropped before the switch, or
        // assurePanelAtPosition would return it.
        removeInspectorPanel(PROJECT_ARR);
        m_project = project;
        // While hidden, nothing is built; panels are created on demand at the next showing.
        if(!isShowing())        return;

        boolean doShow = false;

        // Fallback order: project, display, material, then the empty dummy panel.
        if(!doShow && m_project!=null)
            doShow = showPanelAtPosition( PROJECT_ARR );

        if(!doShow && m_display!=null)
            doShow = showPanelAtPosition( DISPLAY_ARR );

        if(!doShow && m_geometry!=null)
            doShow = showPanelAtPosition( MATERIAL_ARR );

        if(!doShow)
            showPanelAtPosition( DUMMY_ARR );
    }

    /**
     * Return the associated display.
     */
    protected PvDisplayIf getDisplay() {
        return m_display;
    }

    /**
     * Sets the display supplied to the control.
     */
    protected void setDisplay(PvDisplayIf display) {
        if(m_display==display)  return;

        //  remove m_oldPanels first They are reinited from new display
        removeInspectorPanel(DISPLAY_ARR);
        removeInspectorPanel(CAMERA_ARR);
        removeInspectorPanel(LIGHT_ARR);
        removeInspectorPanel(AXIS_ARR);

        m_display = display;
        if(!isShowing())        return;

        // The current panel is kept if still possible; otherwise display, project and material are
        // tried, then the dummy.
        boolean      doShow = reassurePanel(m_currentPanel_Id);
        if(!doShow && m_display!=null)
            doShow = showPanelAtPosition( DISPLAY_ARR );

        if(!doShow && m_project!=null)
            doShow = showPanelAtPosition( PROJECT_ARR );


        if(!doShow && m_geometry!=null)
            doShow = showPanelAtPosition( MATERIAL_ARR );

        if(!doShow)
            showPanelAtPosition( DUMMY_ARR );
    }

	/**
	 * Map panel id to the id of its menu item in the viewer menu,
	 * or -1 if there is none.
	 */
	protected int getMenuIdOfPanel(int panelId) {
		int menuId= -1;
		switch(panelId) {
		// Panel ids are 10 and 12 to 20. Id 11 and every other value have no menu item and give
		// -1.
		case 10:
			menuId= 21;
			break;
		case 12:
			menuId= 220;
			break;
		case 13:
			menuId= 221;
			break;
		case 14:
			menuId= 222;
			break;
		case 15:
			menuId= 223;
			break;
		case 16:
			menuId= 224;
			break;
		case 17:
			menuId= 23;
			break;
		case 18:
			menuId= 24;
			break;
		case 19:
			menuId= 25;
			break;
		case 20:
			menuId= 26;
			break;
        }
		return menuId;
	}

	private void addInspectorPanel(int arrId, PsPanel control_panel
    ) {
        if(control_panel==null)     return;

        // The same panel is already registered, so removing and re-adding it is skipped.
        if(m_oldPanel[arrId]==control_panel)   return;
        // Any earlier panel at this position is removed first, because the card name is the same
        // for both.
        removeInspectorPanel(arrId);
        m_oldPanel[arrId] = control_panel;
        m_inspector.add(m_panelName[arrId], control_panel);
        m_inspector.validate();
    }

    /**
     * m_control constructor.
     */
    public PvControl(PvViewer viewer) {
        super(PsConfig.getProgram()+" v"+PsConfig.getVersion()+" - "+
              PsConfig.getMessage(24245), null);

        m_viewer = viewer;
        addKeyListener(m_viewer);

        m_firstShowing         = true;
        // Starts on the dummy panel until a project, geometry or display is set.
        m_currentPanel_Id   = DUMMY_ARR;

        // init asks m_viewer for the menu bar, so the viewer must be assigned before this call.
        init();
    }

    /**
     * Run the m_control and show it.
     */
    public void setVisible(boolean arg) {
        if(arg) {
            if(m_firstShowing) {
                m_firstShowing          = false;
                //show first display panel.
				m_currentPanel= assurePanelAtPosition(m_currentPanel_Id);
				// The dummy position always yields a panel, so this search runs only when the
				// start panel is missing or shown in an outside window. Each pass moves one
				// position on, and the loop stops after NUM_PANELS tries.
				if(m_currentPanel==null || m_bPanelOutside[m_currentPanel_Id]) {
					int tries= 1;
                    do  {
                        // Each skipped panel has its menu item disabled. For the dummy position
                        // getPanelId warns and returns -1, and setEnabledPanel then does nothing.
                        setEnabledPanel(getPanelId(m_currentPanel_Id), false);
                        m_currentPanel_Id = (m_currentPanel_Id+1)%NUM_PANELS;
                        m_currentPanel          = assurePanelAtPosition(m_currentPanel_Id);
                    } while((m_currentPanel==null || m_bPanelOutside[m_currentPanel_Id]
                    ) && ++tries<=NUM_PANELS);

                    if(m_currentPanel==null) {
                        PsDebug.error("missing panel = "+m_panelName[m_currentPanel_Id], this);
                        return;
                    }
                }
                addInspectorPanel(m_currentPanel_Id, m_currentPanel);
                m_crd.show(m_inspector,m_panelName[m_currentPanel_Id] );

                // pack lays out the components first; the size and location taken from the
                // viewer's m_controlSize (x, y, width, height) then override the packed size.
                pack();

                setLocation(m_viewer.m_controlSize[0], m_viewer.m_controlSize[1]);
                setSize(m_viewer.m_controlSize[2], m_viewer.m_controlSize[3]);
                super.setVisible(true);

                // Returns here so the window is not made visible a second time by the call below.
                return;
            }
        }
        super.setVisible(arg);
    }

	/**
	 * This is the inverse of getPanelPosition; the dummy position and unknown positions give -1.
	 */
	private static int getPanelId(int panelPos) {
		if(panelPos==PROJECT_ARR)
			return 10;
		if(panelPos==INFO_ARR)
			return 12;
		if(panelPos==MATERIAL_ARR)
			return 13;
		if(panelPos==TEXTURE_ARR)
			return 14;
		if(panelPos==VECTOR_ARR)
			return 15;
		if(panelPos==CONFIG_ARR)
			return 16;
		if(panelPos==LIGHT_ARR)
			return 17;
		if(panelPos==AXIS_ARR)
			return 18;
		if(panelPos==CAMERA_ARR)
			return 19;
		if(panelPos==DISPLAY_ARR)
            return 20;

        PsDebug.warning("panel not found = "+panelPos);
        return -1;
    }

    /**
     * Show panel specified by index of corresponding enum in PsPanel.
     * If panel is showing on an outside window it is reported as not shown by
     * returning FALSE.
     */
    protected boolean showPanelAtPosition(int panelPos) {
        // -1 comes from getPanelPosition for an unknown panel id.
        if(panelPos<0) {
            PsDebug.warning("wrong panelPos = "+panelPos);
            return false;
        }

        // A panel handed out by getPanel is never taken back here; returning false makes callers
        // move on to their next fallback.
        if(m_bPanelOutside[panelPos])   return false;
        // The id is stored even while hidden, so the first showing in setVisible opens this panel.
        m_currentPanel_Id   = panelPos;
        if(!isShowing())        return true;

        m_currentPanel        = assurePanelAtPosition( m_currentPanel_Id );
        if(m_currentPanel==null)    return false;

        Component father      = m_currentPanel.getParent();
        boolean      doupdate  = true;
        // The panel is visible inside another container, i.e. an outside window. AWT's add below
        // reparents it, so that old container is revalidated afterwards.
        if(m_currentPanel.isShowing() && m_inspector!=father) {
            doupdate= false;
			setEnabledPanel(getPanelId(m_currentPanel_Id), true);
            PsDebug.warning("Requested panel is not associated to control window",
                    m_currentPanel);
        }
        addInspectorPanel(m_currentPanel_Id, m_currentPanel);
        m_crd.show(m_inspector,m_panelName[m_currentPanel_Id] );

        if(!doupdate)
            father.validate();
        // The panel is refreshed from its source object every time it is shown.
        m_currentPanel.update(m_currentPanel.getFather());
        return true;
    }

    /**
     * A cached panel is reused only while its language matches the current one; otherwise it is
     * dropped and built again.
     */
    private PsPanel assurePanelAtPosition(int position) {
        PsPanel   panel = null;
        if(m_oldPanel[position]!=null)
            if(m_oldPanel[position].getLanguage()==PsConfig.getLanguage())
                return m_oldPanel[position];
            else
                m_oldPanel[position] = null;

        switch(position) {
        case PROJECT_ARR :
            if(m_project==null) return null;
            panel   = m_project.getInfoPanel();
            break;

        case INFO_ARR:
            if(m_geometry==null)   return null;
            panel   = m_geometry.assureInspector("Info", "_IP");
            break;

        case MATERIAL_ARR :
            if(m_geometry==null)     return null;
            panel   = m_geometry.assureInspector("Material", "_MP");
            break;

        case TEXTURE_ARR :
            if(m_geometry==null)     return null;
            panel   = m_geometry.assureInspector("Texture", "_TP");
            break;

        case VECTOR_ARR :
            if(m_geometry==null)     return null;
            panel = m_geometry.assureInspector("Vector", "_VP");
            break;

        case CONFIG_ARR :
            if(m_geometry==null)     return null;
            panel = m_geometry.assureInspector("Config", "_CP");
            break;

        case LIGHT_ARR :
            if(m_display==null)     return null;
            // Light and axis panels need the display to be a PvDisplay; any other PvDisplayIf
            // fails this cast.
            panel   = ((PvDisplay)m_display).getLightPanel();
            break;

        case AXIS_ARR :
            if(m_display==null)     return null;
            panel   = ((PvDisplay)m_display).getAxisPanel();
            break;

        case CAMERA_ARR :
            if(m_display==null)     return null;
            panel   = m_display.getCameraPanel();
            break;

        case DISPLAY_ARR:
            if(m_display==null)     return null;
            panel   = m_display.getInfoPanel();
            break;

        case DUMMY_ARR:
            // Make new dummy panel and pass along to show it.
            panel = new PsPanel();
            // A new dummy panel is built whenever none is cached at this position.
            panel.addTitle("Empty Control Window");
            String  text    = PsConfig.getMessage(24365);
            panel.add(new PsMultiLineLabel("\n" + text));
            break;

        default :
            PsDebug.warning("index of panel = "+position+" not found");
            return null;
        }

        if(panel==null)
            return null;
        // Every panel built here gets the same border before it is returned.
        panel.setBorderType(3);
        return panel;
    }

    /**
     * Language changes. We reinitialize all panels at next activation of
     * control window. Currently active panel is shown immediatelly.
     */
    protected void setLanguage(String text) {
        int i = 0;
        do {
            // All cached panels are dropped, so each one is rebuilt in the new language when next
            // shown.
            if(hasInspectorPanel(i))
                removeInspectorPanel(i);
        } while(++i<NUM_PANELS);

        if(!isVisible())    return;

        // Only the current panel is rebuilt right away; the others wait until they are shown.
        showPanelAtPosition(m_currentPanel_Id);
        return;
    }

    /*
     * Dispatch incoming events to associated viewer.
     */
    public boolean update(Object source) {
        // The source is ignored; the viewer always receives this control window.
        if(m_viewer!=null)
            return m_viewer.update(this);
        else return false;
    }

    /**
     * Release panel back to the control window and bring its menu item
     * into enabled state. Return referenced panel.
     */
    protected PsPanel releasePanel(int panelId) {
        // panelId must be one of 10 or 12 to 20; any other id maps to position -1, which is out of
        // range for the panel arrays.
        int id = getPanelPosition(panelId);
        PsPanel panel = assurePanelAtPosition(id);
        if(panel==null)
            return null;

        setEnabledPanel(panelId, true);
        m_bPanelOutside[id] = false;
        return panel;
    }

    /**
     * Sets geometry for info panel.
     */
    protected void setGeometry(PgGeometryIf geometry) {
        if(m_geometry==geometry)   return;
        // remove references to displayed components in inspector panels,
        // will be reinited with new geometry
        removeInspectorPanel(INFO_ARR);
        removeInspectorPanel(MATERIAL_ARR);
        removeInspectorPanel(TEXTURE_ARR);
        removeInspectorPanel(VECTOR_ARR);
        removeInspectorPanel(CONFIG_ARR);
        m_geometry = geometry;
        if(!isShowing())        return;

        // Fallback order: current panel, material, project, display, then dummy.
        boolean      doShow = reassurePanel(m_currentPanel_Id);
        if(!doShow && m_geometry!=null)
            doShow = showPanelAtPosition( MATERIAL_ARR );

        if(!doShow && m_project!=null)
            doShow = showPanelAtPosition( PROJECT_ARR );

        if(!doShow && m_display!=null)
            doShow = showPanelAtPosition( DISPLAY_ARR );

        if(!doShow)
            showPanelAtPosition( DUMMY_ARR );
    }

    /**
     * Initialize m_control window is called once.
     */
    public void init() {
        setFont(PsConfig.getFont(PsConfig.FONT_TEXT));

        int   i = 0;
        do {
            m_bPanelOutside[i]    = false;
        } while(++i<NUM_PANELS);

        m_crd   = new CardLayout();
        // Cards are keyed by m_panelName, so one card exists per position.
        m_inspector = new PsPanel( m_crd );
        add(m_inspector, "Center");

        m_menuBar = m_viewer.newMenuBar(this);
        setMenuBar(m_menuBar);

        return;
    }

    /**
     * Provide access to the panel with the passed index of constant .
     */
    public PsPanel getPanel(int panelId) {
        int id = getPanelPosition(panelId);
        PsPanel panel = assurePanelAtPosition(id);
        if(panel==null)
            return null;

        // Hands the panel out for display elsewhere: its menu item is disabled and it is marked
        // outside, so showPanelAtPosition refuses it until releasePanel is called.
        setEnabledPanel(panelId, false);
        m_bPanelOutside[id] = true;
        return panel;
    }

    /**
     * Sets the menu item associated to the panel specified by index of its
     * identification constant to passed value.
     * Returns TRUE if successfull and -FALSE otherwise.
     */
    protected boolean setEnabledPanel(int panelId, boolean status) {
		int menuId= getMenuIdOfPanel(panelId);

        if(menuId==-1)
            return false;
        m_viewer.setEnabledMenu(menuId, status);
        return true;
    }

    /**
     * Make specified panel as current panel and show it.
     */
    public boolean showPanel(int panelId) {
        int       id = getPanelPosition( panelId );
        return showPanelAtPosition( id );
    }

    /**
     * Reshows the current panel only if the object it is built from still exists. Project, dummy
     * or a missing source give false, so the caller falls back.
     */
    private boolean reassurePanel(int panelPos) {
        boolean      doShow = false;

        if(m_project!=null && panelPos==PROJECT_ARR)
            doShow = showPanelAtPosition( PROJECT_ARR );

        else if(m_geometry!=null    && panelPos==INFO_ARR)
            doShow = showPanelAtPosition( INFO_ARR );

        else if(m_geometry!=null    && panelPos==MATERIAL_ARR)
            doShow = showPanelAtPosition( MATERIAL_ARR );

        else if(m_geometry!=null    && panelPos==TEXTURE_ARR)
            doShow = showPanelAtPosition( TEXTURE_ARR );

        else if(m_geometry!=null    && panelPos==VECTOR_ARR)
            doShow = showPanelAtPosition( VECTOR_ARR );

        else if(m_geometry!=null    && panelPos==CONFIG_ARR)
            doShow = showPanelAtPosition( CONFIG_ARR );

        else if(m_display!=null && panelPos==LIGHT_ARR)
            doShow = showPanelAtPosition( LIGHT_ARR );

        else if(m_display!=null && panelPos==AXIS_ARR)
            doShow = showPanelAtPosition( AXIS_ARR );

        else if(m_display!=null && panelPos==CAMERA_ARR)
            doShow = showPanelAtPosition( CAMERA_ARR );

        else if(m_display!=null && panelPos==DISPLAY_ARR)
            doShow = showPanelAtPosition( DISPLAY_ARR );

        return doShow;
    }

    /**
     * Return status of menu item associated to the panel specified by index of its
     * identification constant.
     * Returns FALSE if no menu item is associated.
     */
    protected boolean isEnabledPanel(int panelId ) {
        int menuId = getMenuIdOfPanel(panelId);
        if(menuId==-1)
            return false;
        return m_viewer.isEnabledMenu(menuId);
    }

    /**
     * Removes the panel from both the card container and the cache.
     */
    private void removeInspectorPanel(int arrId) {
        if(!hasInspectorPanel(arrId))   return;
        m_inspector.remove(m_oldPanel[arrId]);
        m_oldPanel[arrId] = null;
    }

    private boolean hasInspectorPanel(int arrId) {
        if(m_oldPanel[arrId]==null)     return false;
        else                            return true;
    }

	/**
	 * Returns -1 for any id other than 10 or 12 to 20; callers must check for it before indexing.
	 */
	private static int getPanelPosition(int panelId) {
		if(panelId==10)
			return PROJECT_ARR;
		if(panelId==12)
			return INFO_ARR;
		if(panelId==13)
			return MATERIAL_ARR;
		if(panelId==14)
			return TEXTURE_ARR;
		if(panelId==15)
			return VECTOR_ARR;
		if(panelId==16)
			return CONFIG_ARR;
		if(panelId==17)
			return LIGHT_ARR;
		if(panelId==18)
			return AXIS_ARR;
		if(panelId==19)
			return CAMERA_ARR;
		if(panelId==20)
			return DISPLAY_ARR;
		return -1;
	}

}
