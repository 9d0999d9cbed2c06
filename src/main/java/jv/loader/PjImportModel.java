package jv.loader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsActionSupport;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 * Project that loads model files into its own geometry list and mirrors those geometries into an
 * optional parent project.
 */
public class PjImportModel extends PjProject {

	protected PjProject					m_parentProject;
	protected PgGeometry[] 				m_geomList;
	protected PvDisplayOption[] 		m_displayOption;

	protected static final int 			m_numModels= 15;

	public static int 					FULL_INFO_PANEL=0,
										SMALL_INFO_PANEL=1;

	protected int						m_infoPanelType= FULL_INFO_PANEL;

	public static String				DIR_LIST="_modelList.xml";

	protected String					m_defBaseDir = "models/",
										m_baseDir;

	protected String					m_defCategory = "byu/",
										m_category;
	protected String					m_defFileName="Brezel_96.byu",
										m_fileName;
	protected boolean					m_bIsAnimated;
	/**
	 * Built from the defaults alone as "models/byu/Brezel_96.byu"; init() does not prefix it with
	 * the code base.
	 */
	protected String					m_fullFileName= m_defBaseDir+m_defCategory+m_defFileName;

	public static int 					CONFIRM_OK			= 0,
										CONFIRM_CANCEL		= 1,
										CONFIRM_CLICKED		= 2;
	protected int						m_confirm;

	private PsActionSupport				m_actionSupport		= null;

	private static Class				pjImportModelClass;


	public String getFileName() {
		return m_fullFileName ;
	}


	public void setFileName( String fileName) {
		m_fullFileName= fileName;
	}

	public String getBaseDir() {
		return m_baseDir;
	}


	protected void fireAction(int id, String cmd) {
		if( m_actionSupport != null) {
			m_actionSupport.fireAction(new ActionEvent(this, id, cmd));
		}
	}


	protected void fireAction(int id, String cmd, int modifiers) {
		if( m_actionSupport != null) {
			m_actionSupport.fireAction(new ActionEvent(this, id, cmd, modifiers));
		}
	}


	public boolean isAnimated() {
		return m_bIsAnimated;
	}


	public void setTypeOfInfoPanel(int type) {
		m_infoPanelType=type;
	}


	/**
	 * Every call resets confirm to CONFIRM_CANCEL, and with a parent project set this removes all
	 * loaded geometries from that parent, even when the standard panel is returned.
	 */
	public PsPanel getInfoPanel() {

		// Reset confirm status.
		setConfirm( CONFIRM_CANCEL);

		// Return standard panel if dialog is installed.
		if( hasInspector( "Info")) {
			return super.getInfoPanel();
		}
		else
		// Return standard panel if dialog is not installed in small config panel
		// otherwise.
 		if( m_infoPanelType==FULL_INFO_PANEL) {
			return super.getInfoPanel();
		}
		else
		// Return dedicated info panel if type is equal.
		if( m_infoPanelType==SMALL_INFO_PANEL) {
			// Only return new panel, removal is done in configuration panel.
			PsPanel infoPanel = (PsPanel)PsUtil.newInstance( this.getClass(), "_InfoBox");
			// Returns null when the class has no panel class ending in "_InfoBox".
			if( infoPanel==null)
				return null;

			// Store info panel on self to be potentially reused.
			// Also adds panel as update listener.
			this.addInspector( "Info", infoPanel);

			return infoPanel;
		}
		else {
			PsDebug.warning("unknown panel type.");
			return null;
		}
	}



	public PjImportModel() {
		super( "Import Model");
		m_bIsAnimated=false;
		m_infoPanelType=FULL_INFO_PANEL;

		// Slot 0 must exist before init(), which initializes, adds and selects it.
		m_geomList= new PgGeometry[1];
		m_geomList[0]= new PgJvxSrc();
		m_geomList[0].setName("Import Geometry");

			// Call init only if not constructed as part of a derived class.
		if( this.getClass() == pjImportModelClass ||
			pjImportModelClass == null && this.getClass() == (pjImportModelClass= classForName( "jv.loader.PjImportModel")) 
		)
			this.init();
	}


	public int getConfirm() {
		return m_confirm;
	}


	/**
	 * Only CANCEL and OK act on the parent: CANCEL removes all geometries from it, OK selects the
	 * first; CLICKED is just stored. Without a parent or geometries only the value is stored.
	 */
	protected void setConfirm( int confirm) {
		m_confirm= confirm;
		if(  m_parentProject == null || 
			 m_geomList == null || m_geomList.length <= 0
		)
			return;

		if( m_confirm == CONFIRM_CANCEL) {
			for( int i=0; i<m_geomList.length; i++) 	
				m_parentProject.removeGeometry(m_geomList[i]);
		}
		else if( m_confirm == CONFIRM_OK) {
		// Set loaded geometry as active geometry.
			m_parentProject.selectGeometry( m_geomList[0]);
		}
	}

	
	public void removeActionListener( ActionListener a_listener) {
		if( m_actionSupport != null) {
			m_actionSupport.removeActionListener( a_listener);
		}
	}


	public void setBase( String base) {
		m_baseDir= base;
	}


	public void setParentProject( PjProject regJ) {

		m_parentProject= regJ;
		if( m_parentProject == null) return;

		// Add geometry to parent project.
		for( int i=0; i<m_geomList.length; i++)
			m_parentProject.addGeometry( m_geomList[i]);
	}


	public PvDisplayOption[] getDisplayOption() {
		return m_displayOption;
	}


	public boolean load( String fullFileName) {
		if( fullFileName == null) {
			PsDebug.warning("missing fullFileName");
			return false;
		}

		PgGeometry sourceGeom[];
		PgLoader loader= new PgLoader();
		if( m_bIsAnimated)
			loader.setAnimated( m_bIsAnimated);


		// Check if it is a display file to read in.
		String type= PsUtil.getFileExtension( fullFileName);
		// A jvd file only configures the display; the geometries and m_fullFileName stay
		// unchanged.
		if( type != null && type.equalsIgnoreCase("jvd")) {

			// Pass to loader and try to load display.
			m_displayOption= loader.loadDisplay( fullFileName);

			if( m_displayOption == null || m_displayOption.length == 0 || m_displayOption[0] == null) {
				PsDebug.warning( "loading failed");
				return false;
			}

			// Get display.
			PvDisplayIf display= m_display;
			if( display == null && m_parentProject != null)
				display= m_parentProject.getDisplay();
			if( display != null) {
				m_displayOption[0].configure( display);
				display.update( display);
			}

			return true;
		}

		// Handle model files to read in.


		// Copy to source list.
		sourceGeom= new PgGeometry[m_geomList.length];
		// The current geometries are passed as targets, so the loader may fill them or return
		// different objects.
		for( int i=0; i<m_geomList.length; i++)
			sourceGeom[i]= m_geomList[i];

		sourceGeom= loader.loadGeometry( sourceGeom, fullFileName);
		// On failure nothing has changed, and the previous geometries stay in place.
		if( sourceGeom == null || sourceGeom.length == 0 || sourceGeom[0] == null) {
			PsDebug.warning( "loading failed");
			return false;
		}
	
		// Update local display options if they exist.
		if(  loader.getDisplayOption() != null) {
			m_displayOption= new PvDisplayOption[] { loader.getDisplayOption()};
			if( m_display != null)
				m_displayOption[0].configure( m_display);
			else if( m_parentProject != null && m_parentProject.getDisplay() != null)
				m_displayOption[0].configure( m_parentProject.getDisplay());
		}

		// reference new filename
		m_fullFileName= fullFileName;

		// Set display to update disabled state during geometry references.
		boolean bDisplayStatus= true;
		// Updates are off only during removals and are restored to their prior state, not forced
		// on.
		if( m_display != null) {
			bDisplayStatus= m_display.isEnabledUpdate();
			m_display.setEnabledUpdate( false);
		}

		// Remove previously used geometries.
		for( int i=Math.min( sourceGeom.length, m_geomList.length); i<m_geomList.length; i++) {
			if( m_geomList[i] != null) {
				this.removeGeometry( m_geomList[i]);
				if( m_parentProject != null)
					m_parentProject.removeGeometry( m_geomList[i]);
			}
		}

		// Reset original display status.
		if( m_display != null) 
			m_display.setEnabledUpdate( bDisplayStatus);

		// switch target/source geometry references.
		for( int i=0; i<Math.min(sourceGeom.length, m_geomList.length); i++) {

			// Remove geometry from local and parent project.
			if( sourceGeom[i] != m_geomList[i]) {
				// A replaced geometry is swapped out in both projects; when the loader reused the
				// same object it is only re-added locally and updated.
				this.removeGeometry( m_geomList[i]);
				if( m_parentProject != null) {
					m_parentProject.removeGeometry( m_geomList[i]);
					if( sourceGeom[i] != null)
						m_parentProject.addGeometry( sourceGeom[i]);
				}
				this.addGeometry( sourceGeom[i], false);
			}
			else {
				this.addGeometry( sourceGeom[i], false);
				sourceGeom[i].update( sourceGeom[i]);
			}
		}

		// Add new geometries.
		for( int i=Math.min(sourceGeom.length, m_geomList.length); i<sourceGeom.length; i++) {
			// Geometries beyond the old list length are new, e.g. 1 old and 3 new adds slots 1 and
			// 2 to both projects.
			if( m_parentProject != null && sourceGeom[i] != null)
				m_parentProject.addGeometry( sourceGeom[i]);
			this.addGeometry( sourceGeom[i], false);
		}

		// Update local view
		if( m_display != null)
			m_display.update( m_display);

		// Store geometry array.
		m_geomList= sourceGeom;

		// Set main geometry as active geometry.
		if( m_geomList[0] != null) {
			// m_geomList is replaced only after the loops above, since they index the old list.
			this.selectGeometry( m_geomList[0]);
			if( m_parentProject != null) {
				m_parentProject.selectGeometry( m_geomList[0]);
				if( m_parentProject.isEnabledAutoFit())
					m_parentProject.fitDisplays();
			}
		}

		// Fit displays.
		if( this.isEnabledAutoFit())
			this.fitDisplays();

		// Update self.
		this.update( this);

		return true;
	}


	public String getCategory() {
		return m_category;
	}


	public void setCategory( String category) {
		m_category= category;
	}


	/**
	 * Loads the current file before the superclass starts.
	 */
	public void start() {
		if( m_fullFileName != null)
			this.load( m_fullFileName);

		super.start();
	}


	public void addActionListener( ActionListener a_listener) {
		// Support is created lazily, so fireAction does nothing until a listener is added.
		if( m_actionSupport == null)
			m_actionSupport= new PsActionSupport();
		m_actionSupport.addActionListener( a_listener);
	}


    private static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    } 


	/** Set all variables to default values.
	  */
	public void init() {

		// Set to default values.
		super.init();

		// Retrieve basis 
		m_baseDir= PsConfig.getCodeBase();
		// The base directory is the code base with one trailing separator, followed by "models/".
		if( !m_baseDir .endsWith("/"))
			m_baseDir += PsConfig.getFileSeparator();

		m_baseDir += m_defBaseDir;
		m_category= m_defCategory;
		// m_fileName is not combined into m_fullFileName here.
		m_fileName= m_defFileName;

		m_geomList[0].init();

		// Set confirm on default status.
		m_confirm= CONFIRM_OK;

		// Initialize geometry list.
		this.addGeometry(m_geomList[0]);

		// Display geometry in view.
		this.selectGeometry(m_geomList[0]);
	}


	/** Set the animation flag.
	  * Animation case is used to only mark that there 
	  * will be more to load in case animated files are 
	  * in conversion.
	  * @param animate animation flag.
	  */
	public void setAnimated(boolean animate) {
		m_bIsAnimated=animate;
	}

}
