/*
 * Acts as the hub of the viewer: it keeps tables of registered project and geometry classes keyed
 * by their shown names, the instantiated projects, the registered displays and frames, and the one
 * current display, project and geometry that menus, key shortcuts and the control panel act on.
 * keyPressed and the menus route through showDialog, which opens info, help, console, control and
 * animation windows, creates projects or geometries picked from category lists, and loads or saves
 * files, handing the writing to export. The constructor stores the applet and frame, creates the
 * project tables and vectors, and calls init, which fills the registries. start then reads the
 * parameters and configures the main display, so a display must exist before start runs.
 * selectDisplay, selectProject and setGeometry keep the control panel and the enabled menu items
 * in step with the current selection.
 */
package jv.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.anim.PsTimeListenerIf;
import jv.loader.PSGr;
import jv.loader.PgFileDialog;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PjImportModel_Dialog;
import jv.loader.PsCategoryList_IP;
import jv.loader.PsXmlLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsMainFrame;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PjWorkshopIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsJavaView;
import jv.rsrc.PsLicense;
import jv.vecmath.PdVector;

/**
*	This class is the central of the content viewer. It manages the displays,
*	projects and geometries, and shows the general control panel and dialogs.
*	Please turn on antialiasing with attribute for applet tags::
*	<APPLET ... >
*	<PARAM NAME = Antialias VALUE = Show>
*	...
*	</APPLET>
*/
public final class PvViewer extends		PsObject
							implements	PvViewerIf,
										ActionListener,
										KeyListener,
										WindowListener,
										Serializable {
	/**
	 * Author Info.
	 */
	protected PsAuthorInfo  m_jvAuthor;

	/**
	 * Holds current resource information for applet.
	 */
	protected PsJavaView	m_jvRsrc;

	/**
	 * Holds current license information for applet.
	 */
	protected PsLicense		m_jvLic;

	/**
	 * The applet in which the viewer lives.
	 */
	protected Applet		m_applet;

	/**
	 * The main Frame in case of application without applet.
	 */
	protected Frame			m_frame;

	/**
	 * List of applet parameters.
	 */
	protected String[][]	m_parm;

	/**
	 * The list of displays of the viewer.
	 */
	protected Vector		m_displayVector;

	/**
	 * The main display, the first selected PvDisplay.
	 */
	protected PvDisplayIf	m_mainDisplay;

	/**
	 * The current display being used by all.
	 */
	protected PvDisplayIf	m_display;

	/**
	 * The control panel.
	 */
	protected PvControl		m_control;

	/**
	 * Menu bars of frames.
	 */
	protected Vector		m_menuBars = new Vector();

	/**
	 * Current help dialog.
	 */
	protected transient Dialog	m_help;

	/**
	 * Current import file dialog.
	 */
	protected transient PsDialog	m_importModelDialog;

	/**
	 * Most recently loaded geometry file.
	 */
	protected String		m_recentGeometryFile;

	/**
	 * Size of the control panel.
	 */
	protected int[]			m_controlSize;

	/**
	 * Size of the about dialog.
	 */
	protected int[]			m_aboutSize;

	/**
	 * Size of the help dialog.
	 */
	protected int[]			m_helpSize;

	/**
	 * Size of the console panel.
	 */
	protected int[]			m_consoleSize;

	/**
	 * Size of the animation panel.
	 */
	protected int[]			m_animationSize;

	/**
	 * Size of the new project dialog.
	 */
	protected int[]			m_newProjectSize;

	/**
	 * Size of the Import model dialog.
	 */
	protected int[]			m_importModelSize;

	/**
	 * Size of the export dialog.
	 */
	protected int[]			m_exportBounds;


	/**
	 * Location of the current image directory for save / export.
	 */
	protected String		m_imageDirName		= null;
	/**
	 * Location of the current import directory for load / import.
	 */
	protected String		m_importDirName		= null;
	/**
	 * Location of the current export directory for save / export.
	 */
	protected String		m_exportDirName		= null;
	/**
	 * Location of the current directory for deserialization.
	 */
	protected String		m_serialDirName		= null;

	/**
	 * Collection of geometry categories.
	 * For each available geometry its name (key) and its category (value).
	 */	
	protected Hashtable		m_geometryCategory;

	/**
	 * Collection of geometry classes.
	 * For each available geometry its name (key) and its class (value).
	 */	
	protected Hashtable		m_geometryClass;

	/**
	 * Collection of project categories.
	 * For each available project its name (key) and its category (value).
	 */	
	protected Hashtable		m_projectCategory;

	/**
	 * Collection of project instances.
	 * For each instantiated project its name (key) and the project (value).
	 */	
	protected Hashtable		m_projectList;

	/**
	 * Collection of project classes.
	 * For each available project its name (key) and its class (value).
	 */	
	protected Hashtable		m_projectClass;

	/**
	 * Collection of project parameters.
	 * For each project its name (key) and its parameters (value).
	 */	
	protected Hashtable		m_projectParms;



	/**
	 * The current running project.
	 */	
	protected PjProject			m_currentProject;

	/**
	 * Current selected content to be used by all.
	 */
	protected PgGeometryIf		m_currentGeometry;

	/**
	 * Used for remembering panel to be opened later.
	 */
	private int					m_showPanel = -1;

	/**
	 *	Used to set the AutoFocus only on dialogs.
	 */
	private boolean				m_bShowingDialog = false;
	
	/**
	 * Flag for keeping track of the viewer's active (running) state.
	 */
	private boolean				m_bStarted = false;


	/**
	 * Collection of frames.
	 */
	protected Vector			m_frameVector;

	/**
	 * Flag telling whether archive jvx is available.
	 */
	protected static boolean	m_bHasArchiveJvx = false;
	/**
	 * Flag telling whether a test for archive jvx was made.
	 */
	private static boolean		m_bIsArchiveTestedJvx = false;

	// for wsDialogPlatonic communication
	///////////////////////////////////////////////////

	/**
	 ** Points to dialog view of platonic solids workshop.
	 **/
	private PsDialog			wsDialogPlatonic = null;
	
	/**
	 ** Points to platonic solid from workshop.
	 **/
	private PgGeometryIf		wsGeometry = null;

	/**
	 *	Tells whether we run in embedded mode.
	 */
	private boolean				m_bEmbedded = false;

	/**
	 *	Means that Control key has been pressed.
	 */
	private boolean				m_bControlDown = false;

	/**
	 *	Means that Shift key has been pressed.
	 */
	private boolean				m_bShiftDown = false;

	/**
	* Shows a dialog.
	* @param dialog  Index of dialog object to show.
	* @return Value whether method was successful.
	*/
	public boolean showDialog(int dialog) {
		// The point p is the anchor for placing every window below; each size array is read as x
		// offset, y offset, width and height, with the offsets added to p.
		Point		p;					// Position of main dialog.
		PgFileDialog	wImageDialog = null;	// File dialog for export image.
		String		wFileName = null;	// File name for export.

		// Determine window position.
		if (m_control!=null && m_control.isShowing()) {
			// While the control panel is visible, its live position is the anchor and its live
			// width and height overwrite the stored ones, so later placements, such as the
			// animation panel aligned to its bottom, follow a panel the user has resized.
			p = m_control.getLocation();
			Dimension size = m_control.getSize();
			m_controlSize[2] = size.width;
			m_controlSize[3] = size.height;
		} else {
			// Without a visible control panel, the stored control panel origin is used as an
			// absolute anchor instead.
			p = new Point (m_controlSize[0], m_controlSize[1]);
		}

		// Important, lets the AutoFocus remain only on dialogs and not on PvDisplay.
		m_bShowingDialog = true;

		// Set size and location of dialog window and gets it ready for use.
		switch (dialog) {
		// Every exit from this method must set m_bShowingDialog back to false, otherwise
		// windowActivated keeps ignoring frame activations and clicking a display window no longer
		// selects that display. The license and resource info objects are created lazily here when
		// init did not create them.
		case 29 :
			if(m_jvLic==null)
				m_jvLic = new PsLicense();
			m_jvLic.showInfoPanel();
			break;

		// Shows the resource information panel, creating a default PsJavaView first when no
		// jv-rsrc parameter was given during init.
		case 30 :
			if(m_jvRsrc==null)
				m_jvRsrc = new PsJavaView();
			m_jvRsrc.showInfoPanel();
			break;

		// The about dialog is rebuilt on every call, and setModal(true) makes setVisible block
		// until the user closes it, so the method only returns after that.
		case 31 : {
			Dialog wAbout = getAboutDialog();
			wAbout.setLocation(p.x + m_aboutSize[0], p.y + m_aboutSize[1]);
			wAbout.setSize(m_aboutSize[2], m_aboutSize[3]);
			wAbout.validate();
			wAbout.setModal(true);
			wAbout.setVisible(true);
			break;
		}

		// The applet variant uses the same size array but sits 20 pixels further right and down
		// than the application about dialog.
		case 32 : {
			Dialog wAbout = getAboutAppletDialog();
			wAbout.setLocation(p.x + m_aboutSize[0]+20, p.y + m_aboutSize[1]+20);
			wAbout.setSize(m_aboutSize[2], m_aboutSize[3]);
			wAbout.validate();
			wAbout.setModal(true);
			wAbout.setVisible(true);
			break;
		}

		// The animation is looked up first in the current project and then in the nearest ancestor
		// of the current geometry that listens to time, so a geometry nested in a keyframe finds
		// the keyframe's animation even without a project.
		case 33 : {
			Component comp = null;
			// Try getting the Animation of the current project.
			if (m_currentProject!=null)
				if (m_currentProject.hasAnimation())
					comp = m_currentProject.getAnimation().getAnimationPanel();
			// If not found, try getting it from the current geometry.
			if (comp==null) {
				if (m_currentGeometry != null) {
					// Go through father tree until TimeListener is found.
					PsUpdateIf wGeom = m_currentGeometry;
					// Walks up the getFather chain and stops at the first PsTimeListenerIf; when
					// no ancestor qualifies, wGeom ends as null and the block below is skipped.
					while (wGeom != null) {
						if (wGeom instanceof PsTimeListenerIf)
							break;
						wGeom = wGeom.getFather();
					}
					// Now there should be a time listener.
					if (wGeom != null) {
						// Having a time listener is not enough; hasAnimation must also be true,
						// otherwise comp stays null and the method reports failure.
						PsTimeListenerIf wListener = (PsTimeListenerIf)wGeom;
						if (wListener.hasAnimation())
							comp = wListener.getAnimation().getAnimationPanel();
					}
				}
			}

			// Reached when neither the project nor any ancestor of the geometry has an animation;
			// the flag is reset before returning false.
			if (comp == null) {
				PsDebug.warning("missing animation");
				m_bShowingDialog = false;
				return false;
			}

			// Place animation panel at the bottom of the control panel and size it.
			comp.setLocation(p.x, p.y + m_controlSize[3] - m_animationSize[3]);
			// The bottom edge of the animation panel lines up with the bottom of the control
			// panel: with a control height of 500 and an animation height of 150, its top sits at
			// p.y plus 350.
			comp.setSize(m_animationSize[2], m_animationSize[3]);

			comp.setVisible(true);
			break;
		}

		// The control panel is created lazily; getControl also hands it the current display,
		// project, geometry and any remembered panel, so a panel opened before the control existed
		// still appears.
		case 34 :
			if (m_control == null) {
				m_control = getControl();
				if (m_control == null) {
					PsDebug.warning("missing control panel");
					m_bShowingDialog = false;
					return false;
				}
			}
			m_control.setVisible(true);
			m_control.requestFocus();
			break;

		case 35 : {
			// hasConsole is read before getConsole so the test reflects whether the console
			// existed before this call; a console that was already showing keeps the position and
			// size the user gave it.
			boolean wShowing = PsDebug.hasConsole();
			Component comp = PsDebug.getConsole();

			if (comp==null) {
				PsDebug.error("missing console panel", this);
				m_bShowingDialog = false;
				return false;
			}

			// Set size and location only if console is not yet shown.
			if (!wShowing) {
				// Try getting position of main dialog.
				if (m_control!=null && m_control.isShowing())
					// position below control dialog
					comp.setLocation(p.x, p.y + m_controlSize[3]);
				else
					comp.setLocation(m_consoleSize[0], m_consoleSize[1]);
				// The console is placed directly below the control panel when that panel is
				// showing, otherwise at the absolute position stored in m_consoleSize.
				comp.setSize(m_consoleSize[2], m_consoleSize[3]);
			}
			comp.setVisible(true);
			break;
		}

		// In an applet the help page under the code base is tried first; any exception, including
		// a missing page, falls through to the built-in help dialog.
		case 36 :
			// In applet mode first try showing the help page of the codebase.
			if (!PsConfig.isApplication() && m_applet != null) {
				// Opening a connection and a stream forces a missing page to throw before
				// showDocument is called, and the break inside the try skips the built-in dialog
				// once the page is shown.
				try {
					URL wPageUrl = new URL(PsConfig.getCodeBase() + "jars/help.html");
					wPageUrl.openConnection();
					wPageUrl.openStream();
					m_applet.getAppletContext().showDocument(
							wPageUrl,
							"Help on Viewer");
					break;
				} catch (Exception e) {
					 PsDebug.warning("file not found = " + "jars/help.html");
				}
			}

			// fallback to the help dialog
			if (m_help == null) {
				m_help = getHelpDialog();
			}
			// The help dialog is offset by fractions of the console size, not by m_helpSize: with
			// a console of 600 by 400 it lands 300 pixels right and 80 pixels below the anchor.
			m_help.setLocation(p.x + m_consoleSize[2]/2, p.y + m_consoleSize[3]/5);
			m_help.setSize(m_helpSize[2], m_helpSize[3]);
			m_help.setVisible(true);
			break;

		// getCategories returns null when no project class is registered, and getEntries then
		// returns null as well, which leads to the warning below; that path still returns true.
		case 37 : {
			String arr[] = getCategories(m_projectCategory);
			String arr2[][] = getEntries(m_projectCategory, arr);

			// check wether categories and project classes were defined
			if (arr2 == null) {
				PsDebug.warning("no registered projects");
				break;
			}
			
			PsCategoryList_IP sp = new PsCategoryList_IP();
			sp.addProjectCheckboxes();
			sp.setCategories(arr, arr2);
			sp.setTitle(PsConfig.getMessage(24312));
			PsDialog wDialog = new PsDialog(
						PsConfig.getFrame(),
						PsConfig.getMessage(24311),
						true);
			wDialog.setLayout(new BorderLayout());
			wDialog.add(sp, BorderLayout.CENTER);
			wDialog.add(wDialog.getBottomButtons(5), BorderLayout.SOUTH);

			wDialog.setLocation(p.x + m_newProjectSize[0],
								p.y + m_newProjectSize[1]);
			wDialog.setSize(m_newProjectSize[2], m_newProjectSize[3]);
			wDialog.validate();
			wDialog.setVisible(true);

			// Any user action other than 4 returns false without touching the running projects or
			// displays.
			if (wDialog.getUserAction() != 4) {
				m_bShowingDialog = false;
				return false;
			}

			PjProject wProject;

			// An empty or missing selection also counts as cancelling, so no project is disposed.
			String wName = sp.getSelectedEntry();
			if ((wName == null) || (wName.equals(""))) {
				m_bShowingDialog = false;
				return false;
			}

			// When the closing option is checked, all instantiated projects are removed and
			// disposed, and every display except the main one is dropped. The table is cloned
			// because removeProject deletes entries while the loop runs.
			if(sp.isClosing()) {
				// dispose all running projects
				Enumeration en = ((Hashtable)m_projectList.clone()).elements();
				while(en.hasMoreElements()) {
					wProject = (PjProject)en.nextElement();
					wProject.removeGeometries();
					removeProject(wProject);
					wProject.dispose();
				}

				// dispose all running displays
				if (m_displayVector != null) {
					en = ((Vector)m_displayVector.clone()).elements();
					while (en.hasMoreElements()) {
						PvDisplayIf wDisplay =
							(PvDisplayIf)en.nextElement();
						// The main display is never discarded: it is selected, emptied, put back
						// into major mode 0 and reinitialized, so the new project has a display to
						// attach to.
						if( null != m_mainDisplay && m_mainDisplay == wDisplay ) {
							selectDisplay(wDisplay);
							m_mainDisplay.removeGeometries();
							m_mainDisplay.setMajorMode(0);
							m_mainDisplay.init();
						} else if (hasFrame(wDisplay.getFrame())
								&& getDisplayOfFrame(wDisplay.getFrame()) == wDisplay) {
							// A display in a frame of its own goes with it, as its close box does it.
							Frame wFrame = wDisplay.getFrame();
							// removeFrame also unregisters the display inside the frame, so the
							// display is not removed a second time here.
							removeFrame(wFrame);
							wFrame.dispose();
						} else {
							// Displays that have no registered frame of their own, for example
							// ones placed inside another container, are only unregistered.
							removeDisplay(wDisplay);
						}
					}
				}

			}

			// selectProject by name creates the instance on demand through getProject; in an
			// application, the frame holding the main display is then retitled with the name of
			// the now current project.
			if (selectProject(wName)) {
				if (PsConfig.isApplication()) {
					Enumeration en = m_frameVector.elements();
					while (en.hasMoreElements()) {
						Frame wFrame = (Frame)en.nextElement();
						PvDisplayIf wDisplay = getDisplayOfFrame(wFrame);
						if (wDisplay != null)
							if (wDisplay == m_mainDisplay)
								wFrame.setTitle(
										PsConfig.getProgram() + " v" +
										PsConfig.getVersion() + ": " +
										m_currentProject.getName());
					}
				}
			} else {
				m_bShowingDialog = false;
				return false;
			}
			break;
		}

		// Both indices open the same geometry picker, built from the geometry category table the
		// same way the project picker is built.
		case 39:
		case 40: {
			String arr[] = getCategories(m_geometryCategory);
			String arr2[][] = getEntries(m_geometryCategory, arr);

			// check wether categories and geometry classes were defined
			if (arr2 == null) {
				PsDebug.warning("no registered geometrys");
				break;
			}
			
			PsCategoryList_IP sp = new PsCategoryList_IP();
			sp.addProjectCheckboxes();
			sp.setCategories(arr, arr2);
			sp.setTitle(PsConfig.getMessage(24316));
			PsDialog wDialog = new PsDialog(
						PsConfig.getFrame(),
						PsConfig.getMessage(24315),
						true);
			wDialog.setLayout(new BorderLayout());
			wDialog.add(sp, BorderLayout.CENTER);
			wDialog.add(wDialog.getBottomButtons(5), BorderLayout.SOUTH);

			wDialog.setLocation(p.x + m_newProjectSize[0],
								p.y + m_newProjectSize[1]);
			wDialog.setSize(m_newProjectSize[2], m_newProjectSize[3]);
			wDialog.validate();
			wDialog.setVisible(true);

			// As in the project picker, only user action 4 continues; anything else returns false.
			if (wDialog.getUserAction() != 4) {
				m_bShowingDialog = false;
				return false;
			}

			// this is not a project but a geometry
			String wGeomName = sp.getSelectedEntry();
			PgGeometryIf wGeometry = null;

			if ((wGeomName == null) || (wGeomName.equals(""))) {
				m_bShowingDialog = false;
				return false;
			}

			// getGeometry instantiates the registered class for the chosen name; for the platonic
			// entry it also opens a workshop dialog whose events reach actionPerformed.
			wGeometry = getGeometry(wGeomName);
			if (wGeometry == null) {
				PsDebug.warning("failed to create geometry.");
				m_bShowingDialog = false;
				return false;
			}

			// With no current display, newDisplay creates a framed display and selects it, so
			// m_display is set before it is used below.
			if (m_display == null) {
				PsDebug.warning("missing display.");
				newDisplay(wGeometry.getName());
			}

			// Unlike the project picker, closing here disposes the projects but only empties the
			// current display and keeps all displays. The enumeration runs over the live table
			// while removeProject deletes entries.
			if(sp.isClosing()) {
				// dispose all running projects
				Enumeration en = m_projectList.elements();
				while(en.hasMoreElements()) {
					PjProject wProject = (PjProject)en.nextElement();
					wProject.removeGeometries();
					removeProject(wProject);
					wProject.dispose();
				}

				m_display.removeGeometries();
			}

			// The geometry is also added to the running project so that the project knows about
			// it, besides the display.
			if (m_currentProject != null) {
				m_currentProject.addGeometry(wGeometry);
			}

			// Request to process event in corresponding viewing window.
			m_display.addGeometry(wGeometry);
			m_display.selectGeometry(wGeometry);
			m_display.update(m_display);
			// The view is fitted only after the display was emptied, so the new geometry fills it;
			// otherwise the current camera stays. The following cast requires the created geometry
			// to be a PgGeometry, and geometries tagged with a config panel get panel 16
			// remembered or opened.
			if(sp.isClosing())
				m_display.fit();

			// Pop up the config panel for geometries that have one.
			if (((PgGeometry)wGeometry).hasTag(PsObject.HAS_CONFIG_PANEL))
				showPanel(16);

			break;
		}

		// A second request while the import dialog is still open is ignored, so at most one import
		// dialog is live through this field.
		case 41 : {
			// The dialog is already opened.
			if (m_importModelDialog != null && m_importModelDialog.isShowing())
				break;
				
			// Create new project to parent geometry.
			PjImportModel wProjectImportModel = new PjImportModel();
			// Each import gets a fresh PjImportModel as the dialog's parent, and the dialog is
			// updated from it before it is shown.
			m_importModelDialog = new PjImportModel_Dialog(PsConfig.getFrame());
			m_importModelDialog.setParent(wProjectImportModel);
			m_importModelDialog.update(wProjectImportModel);
			m_importModelDialog.setLocation(p.x + m_importModelSize[0],
											p.y + m_importModelSize[1]);
			m_importModelDialog.setSize(m_importModelSize[2],
										m_importModelSize[3]);

			// With a running project the import model adds the geometry to that project itself;
			// the viewer only records the loaded file name when the dialog reports CONFIRM_OK.
			if (m_currentProject != null) {
				// A project is running so set parent project
				// and start dialog by "show".
				wProjectImportModel.setParentProject(m_currentProject);
				m_importModelDialog.setVisible(true);
				if (m_importModelDialog.getUserAction() == PjImportModel.CONFIRM_OK) 
					m_recentGeometryFile = wProjectImportModel.getFileName();
			} else {
				// No project is running, geometry must be added to display 
				// directly.

				// Open the modal dialog and wait until it is closed.
				m_importModelDialog.setModal(true);
				// Without a project the dialog is modal and the import model is linked to the
				// current display only while the dialog is open; both a display and a geometry in
				// the import model are required.
				if (m_display != null 
				&&	wProjectImportModel.getGeometry() != null) {
					wProjectImportModel.setDisplay(m_display);
					m_importModelDialog.setVisible(true);
					// If user has canceled the import all loaded geometries 
					// are removed.
					if (wProjectImportModel.getConfirm() == PjImportModel.CONFIRM_CANCEL)
						wProjectImportModel.removeGeometries();
					else {
						// Select new loaded geometry.
						m_display.selectGeometry(wProjectImportModel.getGeometry(0));
					}
					// The link to the display is dropped again in every outcome, so the import
					// model does not keep updating the display after this call.
					wProjectImportModel.removeDisplay(m_display);

					// Fitting happens only when the display holds exactly one geometry, meaning
					// the display was empty before the import.
					if (m_display.getNumGeometries() == 1)
						m_display.fit();

					m_bShowingDialog = false;
					// Remember loaded file.
					if (m_importModelDialog.getUserAction() == PsDialog.OK) 
						m_recentGeometryFile = wProjectImportModel.getFileName();
					return true;
				} else {
					PsDebug.warning(
							"no project or display available to add geometry.");
					m_bShowingDialog = false;
					return false;
				}
			}
			break;
		}

		// Index 42 accepts any file, while 412 restricts the file dialog to the jvd pattern; both
		// then branch on the chosen file's ending.
		case 42 :
			// fall thru
		case 412 : {
			String wPattern = "*";

			if (dialog == 412)
				wPattern = "jvd";

			// The import directory defaults to the models folder under the code base and
			// afterwards remembers the folder of the last chosen file.
			if (m_importDirName == null)
				m_importDirName = PsConfig.getCodeBase() + "models/";

			PgFileDialog fdl =
				new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(24113), FileDialog.LOAD);
			fdl.setDirectory(m_importDirName);
			fdl.setExtension(wPattern);
			fdl.setVisible(true);

			// A null file name means the user cancelled; the case then ends and the method still
			// returns true.
			wFileName = fdl.getFile();

			if (wFileName != null) {
				m_importDirName = fdl.getDirectory();
				wFileName = m_importDirName + wFileName;
				wFileName.trim();
				// A jvd file holds display options rather than geometry; only the first option set
				// is applied, and only when a current display exists.
				if (wFileName.endsWith("jvd")) {
					PgLoader loader = new PgLoader();
					PvDisplayOption displayOptions[] = loader.loadDisplay(wFileName);
					if (displayOptions == null) {
						PsDebug.warning("error when reading file = " + wFileName);
						break;
					}

					if (m_display != null) {
						displayOptions[0].configure(m_display);
						m_display.update(m_display);
					}

				} else {
					// Every other file is read as a model; with a running project the import model
					// attaches the geometries to that project.
					PjImportModel modelImport = new PjImportModel();

					// Add imported geometry to the selected project.
					if (m_currentProject!=null)
						modelImport.setParentProject(m_currentProject);

					// A failed load skips everything below, including adding geometries and
					// updating the display.
					boolean wbLoaded = modelImport.load(wFileName);
					PvDisplayOption displayOptions[] = null;

					if (wbLoaded) {
						// Remember loaded file.
						m_recentGeometryFile = wFileName;

						// m_bShiftDown is set by keyPressed on the last Ctrl shortcut, so
						// Ctrl-Shift-O asks for display settings, first from the model file itself
						// and otherwise from a jvd file next to it, for example torus.obj leads to
						// torus.jvd in the same folder.
						if (m_bShiftDown) {
							if (modelImport.getDisplayOption() != null)
								displayOptions = modelImport.getDisplayOption();

							// Try also the jvd file.
							if (displayOptions == null) {
								// remove the filename extension and add jvd
								String wFileName2 =
									PsUtil.getFilePathAndBaseName(wFileName)
										+ ".jvd";
								PgLoader loader = new PgLoader();
								displayOptions = loader.loadDisplay(wFileName2);
								if (displayOptions == null) {
									PsDebug.warning(
										"error when reading file = "
											+ wFileName2);
								}
							}
						}
					}
		
					// Nothing is added or updated without a current display, even after a
					// successful load.
					if (wbLoaded && m_display != null) {
						// If there is a project the import already handled 
						// this part.
						if (m_currentProject == null) {
							// Only without a project must the viewer add the loaded geometries
							// itself; the first one becomes the selected geometry.
							int wNumGeom = modelImport.getNumGeometries();
							for (int i = 0; i < wNumGeom; i++)
								m_display.addGeometry(modelImport.getGeometry(i));
							if (wNumGeom != 0)
								m_display.selectGeometry(modelImport.getGeometry(0));
						}

						// Without Shift, a display whose only geometry is the new one is fitted;
						// with Shift, or with several geometries, stored display options are
						// applied when they were found.
						if (!m_bShiftDown
						&&	m_display.getNumGeometries() == 1)
							m_display.fit();
						else if (displayOptions != null)
							displayOptions[0].configure(m_display);

						m_display.update(m_display);
					}
				}
			}
			break;
		}

		case 43 :
		case 44 :
		case 45 :
		case 46 :
		case 47 :
		case 48 :
		case 49 :
		case 50 :
		case 51 :
		case 59 :
		case 60 : {
			// Each export index maps to a file extension; in an applet no file dialog is shown and
			// the file name falls back to javaview plus the extension, for example javaview.jvx
			// for index 45.
			String wExt;

			// Determine extension for file.
			if (dialog == 43)
				wExt = "byu";
			else if (dialog == 44)
				wExt = "fe";
			else if (dialog == 45)
				wExt = "jvx";
			else if (dialog == 46)
				wExt = "mgs";
			else if (dialog == 47)
				wExt = "mpl";
			else if (dialog == 48)
				wExt = "obj";
			else if (dialog == 49)
				wExt = "off";
			else if (dialog == 50)
				wExt = "stl";
			else if (dialog == 51)
				wExt = "wrl";
			else if (dialog == 59)
				wExt = "jvd";
			else if (dialog == 60)
				wExt = "html";
			else
				wExt = "jvx";

			// Only an application asks for a target file; the export directory defaults to the
			// models folder under the code base and then remembers the last folder chosen.
			if (PsConfig.isApplication()) {

				if (m_exportDirName == null)
					m_exportDirName = PsConfig.getCodeBase() + "models/";

				PgFileDialog fileExportDialog = new PgFileDialog(
						PsConfig.getFrame(),
						PsConfig.getMessage(24141),
						FileDialog.SAVE);
				fileExportDialog.setDirectory(m_exportDirName);
				fileExportDialog.setExtension(wExt);
				fileExportDialog.setVisible(true);
				wFileName = fileExportDialog.getFullFileName();

				// Cancelling the save dialog returns false and nothing is written.
				if (wFileName == null) {
					m_bShowingDialog = false;
					return false;
				}
				m_exportDirName = fileExportDialog.getDirectory();
			}

			if (wFileName == null)
				wFileName = "javaview." + wExt;

			export(dialog, wFileName);
			break;
		}

		// The raster image exports 52 to 55 refuse to run in an applet; the PostScript exports 57
		// and 58 fall through and are allowed there.
		case 52 :
		case 53 :
		case 54 :
		case 55 :
			if (!PsConfig.isApplication()) {
				PsDebug.warning("cannot export image in applet mode.");
				m_bShowingDialog = false;
				return false;
			}
			// fall thru
		case 57 :
		// The extensions 001.gif and 001.ppm belong to the sequence exports 53 and 55, which write
		// numbered files instead of one.
		case 58 : {
			String wExt;

			// Determine extension for file.
			if (dialog == 52)
				wExt = "gif";
			else if (dialog == 53)
				wExt = "001.gif";
			else if (dialog == 54)
				wExt = "ppm";
			else if (dialog == 55)
				wExt = "001.ppm";
			else if (dialog == 58)
				wExt = "ps";
			else if (dialog == 57)
				wExt = "eps";
			else
				wExt = "ppm";

			// The image directory defaults to the images folder under the code base and afterwards
			// remembers the folder of the last save.
			if (m_imageDirName == null)
				m_imageDirName = PsConfig.getCodeBase() + "images/";

			if (PsConfig.isApplication()) {
				wImageDialog = new PgFileDialog(
						PsConfig.getFrame(),
						PsConfig.getMessage(24319),
						FileDialog.SAVE);
				wImageDialog.setDirectory(m_imageDirName);
				wImageDialog.setExtension(wExt);
				wImageDialog.setVisible(true);
				wFileName = wImageDialog.getFullFileName();

				if (wFileName == null) {
					m_bShowingDialog = false;
					return false;
				}
				m_imageDirName = wImageDialog.getDirectory();
			}

			if (wFileName == null)
				wFileName = "javaview." + wExt;

			// Every index except 53 and 55 writes a single file, and the result of export is
			// returned directly.
			if (   dialog != 53
				&& dialog != 55) {
				m_bShowingDialog = false;
				return export(dialog, wFileName);
			}

			// take the animation for exporting several images
			PsAnimation wAnim = null;
			// For a sequence the animation comes from the project, or else from the nearest time
			// listening ancestor of the current geometry, found the same way as for the animation
			// panel.
			if (m_currentProject != null) {
				if (m_currentProject.hasAnimation())
					wAnim = m_currentProject.getAnimation();
			}

			if (wAnim == null) {
				if (m_currentGeometry != null) {
					// Go through father tree until TimeListener is found.
					PsUpdateIf wGeom = m_currentGeometry;
					while (wGeom != null) {
						if (wGeom instanceof PsTimeListenerIf)
							break;
						wGeom = wGeom.getFather();
					}
					// Now there should be a time listener.
					if (wGeom != null)
						wAnim = ((PsTimeListenerIf)wGeom).getAnimation();
				}
			}

			// A running animation is stopped so the loop below alone decides the time of each
			// written frame.
			if (wAnim != null && wAnim.isRunning())
				wAnim.stop();

			// holds current time of animation
			double time = 0.0;
			// time increment
			double timeStep = 1.0;
			// number of frames to generate
			int num = 100;

			if (wAnim != null) {
				// export an animated picture sequence, take min and max time of the section
				double minTime = wAnim.getMinTime();
				double maxTime = wAnim.getMaxTime();
				timeStep = wAnim.getTimePageIncr();
				time = minTime;
				// Frame count example: with a minimum time of 0, a maximum of 5 and a page
				// increment of 0.25, num is 1 plus 20, giving 21 images from time 0 to 5.
				num = 1 + (int)((maxTime - minTime)/timeStep);
				// The numbering of file names allows at most 999 images.
				if(num>999) {
					PsDebug.warning("too many images, 999 < num = "+num);
					m_bShowingDialog = false;
					return false;
				}
			} else if (m_display == null) {
				// Without an animation, 100 frames are written while the display's auto rotation
				// advances, which needs a current display.
				PsDebug.warning("missing display");
				m_bShowingDialog = false;
				return false;
			}

			String wSuffix = null;
			if (dialog == 53)
				wSuffix = "gif";
			else
				wSuffix = "ppm";

			// wImageDialog is set here because indices 53 and 55 return early outside an
			// application. When the base name still ends in 001, as with the suggested 001
			// extension, it is stripped once more so the new numbering does not repeat it.
			String wBaseName = PsUtil.getFileBaseName(wImageDialog.getFile());
			if(wBaseName.endsWith("001"))
				wBaseName = PsUtil.getFileBaseName(wBaseName);
			String wName = null;
			// Each pass first advances the animation time, or the display's auto rotation, and
			// then writes the frame, so the first file shows the minimum time.
			for(int i=0; i<num; i++) {
				if(wAnim!=null) {
					wAnim.setTime(time);
					time += timeStep;
				} else if(m_display!=null) {
					m_display.incrementAutoRotation();
				}
				// create image frames with extension such as .001.ppm
				if(i < 9)
					wName = wBaseName+".00"+(i+1)+"."+wSuffix;
				else if(i < 99)
					wName = wBaseName+".0"+(i+1)+"."+wSuffix;
				else
					wName = wBaseName+"."+(i+1)+"."+wSuffix;
				// File numbers are i plus 1 padded to three digits: i of 0 gives .001., i of 9
				// gives .010., i of 99 gives .100.; the limit of 999 keeps them at three digits.
				// The first failed export stops the sequence.
				if(!export(dialog, m_imageDirName+"/"+wName)) {
					PsDebug.warning("error during animation export.");
					m_bShowingDialog = false;
					return false;
				}
			}
			break;
		}
		// Unknown indices reset the dialog flag and return false.
		default :
			PsDebug.warning("invalid dialog index = " + dialog);
			m_bShowingDialog = false;
			return false;
		}
		// Normal completion also clears the flag, so windowActivated selects displays again.
		m_bShowingDialog = false;
		return true;
	}

	/**
	 *	Give possibility to control specific parameters of Dialog.
	 */
	public PsDialog getDialog(int iDialog) {
		// Only the project's animation panel and the debug console are handed out; unlike
		// showDialog, index 33 does not search the geometry's ancestors, and other indices yield
		// null with a warning.
		PsDialog wDialog = null;
		switch (iDialog) {
		case 33:
			if (m_currentProject != null)
				if (m_currentProject.getAnimation() != null)
					wDialog = m_currentProject.getAnimation().getAnimationPanel();
			break;
		case 35 :
			wDialog = PsDebug.getConsole();
			break;
		default :
			PsDebug.warning("invalid dialog index = " + iDialog);
			break;
		}
		return wDialog;
	}

	/**
	 * Get the entries from the list of categories.
	 * @param  p_list  Table with full information.
	 * @param  categories  Array of categories.
	 * @return  The requested 2dim array of entries for the categories.
	 */
	private static String[][] getEntries(
		Hashtable p_list,
		String[] categories) {

		// Builds one row of names per category by scanning all keys whose value equals that
		// category, in the order of the categories array.
		if (p_list == null || categories == null)
			return null;

		int wnumcat = categories.length;
		String wlist[][] = new String[wnumcat][];
		// The table size is an upper bound for one category, so each scratch array can hold every
		// key.
		int wsize = p_list.size();

		// go through categories
		for (int i = 0; i < wnumcat; i++) {

			// go through hashtable
			Enumeration wEn = p_list.keys();
			// Example: with Torus and Sphere under Surfaces and Knot under Curves, and categories
			// Curves and Surfaces, the result is one row with Knot and a sorted row with Sphere
			// and Torus.
			String wscat[] = new String[wsize];
			int j = 0;
			while (wEn.hasMoreElements()) {
				String wentry = (String)wEn.nextElement();
				String whash = (String)p_list.get(wentry);
				if (whash.equals(categories[i])) {

					// jvx entries are only added if the archive is available
					if(!wentry.startsWith("jvx"))
						wscat[j++] = wentry;
					else {
						if(PsConfig.hasArchive(1))
							wscat[j++] = wentry;
					}
				}
			}
			// Each row is copied to its exact length; a category without matches gets an empty row
			// rather than null.
			wlist[i] = new String[j];
			if (j != 0) {
				for (int k = 0; k < j; k++)
					wlist[i][k] = wscat[k];
	 			// sort the entries alphabetically
				PuString.sort(wlist[i]);
			}
		}
		return wlist;
	}

	/**
	 * Get the number of running displays.
	 */
	private int getNumDisplays() {
		// Zero is returned when no display vector exists, so callers can compare counts without a
		// null check.
		if (m_displayVector == null)
			return 0;
		return m_displayVector.size();
	}

	private boolean isControlDown() {
		// The flag is set by keyPressed on any Ctrl shortcut and is handed out once per press.
		boolean wResult = m_bControlDown;
		// Reset always, even if we need the value, 
		// it can be used just once.
		m_bControlDown = false;
		return wResult;
	}

	/**
	 * Hides a dialog.
	 * @param dialog  Index of dialog object to hide.
	 * @return Value whether method was successful.
	 */
	public boolean hideDialog(int dialog) {
		// Known indices return true even when there is nothing to hide; only an unknown index
		// returns false.
		switch (dialog) {
		case 33 :
			// Only the project's animation panel is hidden here; a panel opened from a geometry's
			// time listener through showDialog is not found by this lookup.
			Component comp = null;
			if (m_currentProject!=null)
				if (m_currentProject.getAnimation()!=null)
					comp = m_currentProject.getAnimation().getAnimationPanel();

			if (comp == null)
				return true;
			// Otherwise hide the animation panel.
			comp.setVisible(false);
			return true;

		case 34 :
			if (m_control != null)
				m_control.setVisible(false);
			return true;

		case 35 :
			// only if console is active, the method should be called
			if (PsDebug.hasConsole())
				PsDebug.getConsole().setVisible(false);
			return true;

		case 36 :
			if (m_help != null)
				m_help.setVisible(false);
			return true;

		default :
			return false;
		}
	}

	/**
	 * Get an about dialog for applications.
	 * @return  Dialog
	 */
	protected static Dialog getAboutDialog() {
		// create dialog
		PsDialog wDialog =
			new PsDialog(
				PsConfig.getFrame(),
					PsConfig.getMessage(24318)
					+ " " + PsConfig.getProgram(),
				true);
		// A new dialog is built on each call; pack gives it a natural size, which showDialog then
		// overrides with m_aboutSize.
		wDialog.setLayout(new BorderLayout());
		Panel wUpperPanel =
				new Panel(new PsStackLayout(2));
		Label wLabel = new Label(
				PsConfig.getProgram() + "\u00a9  "
				+ PsConfig.getMessage(12016) + " " + PsConfig.getVersion(), 
				Label.CENTER);
		wLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		wUpperPanel.add(wLabel);
		PsMultiLineLabel wLabelEx = new PsMultiLineLabel();
		wLabelEx.setText(PsConfig.getHomepage() + "\n"
						+ PsConfig.getEmail() + "\n\n\n");
		wLabelEx.setAlignment(Label.CENTER);
		wUpperPanel.add(wLabelEx);
		wDialog.add(wUpperPanel, BorderLayout.NORTH);

		Panel wMiddlePanel = new Panel(new BorderLayout());
		Panel wNamePanel = new Panel(new PsStackLayout(2));
		wLabel = new Label(PsConfig.getMessage(12017), Label.CENTER);
		wLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		wNamePanel.add(wLabel);
		// The author names come from PsConfig.AUTHOR and are placed in a grid of two rows and two
		// columns.
		Panel wAuthorsPanel = new Panel(new GridLayout(2,2));
		for (int i = 0; i < PsConfig.AUTHOR.length; i++)
			wAuthorsPanel.add(new Label(PsConfig.AUTHOR[i], Label.CENTER));
		wNamePanel.add(wAuthorsPanel);
		wNamePanel.add(new Label(""));
		wLabel = new Label(PsConfig.getMessage(12018), Label.CENTER);
		wLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		wNamePanel.add(wLabel);
		wMiddlePanel.add(wNamePanel, BorderLayout.NORTH);
		// The contributor list is shown in a read-only text area, one entry per line; a null list
		// leaves it empty.
		TextArea wText = new TextArea("", 10, 80);
		wText.setEditable(false);
		String wStr[] = PsConfig.getContributors();
		if (wStr != null)
			for (int i = 0; i < wStr.length; i++)
				wText.append(wStr[i] + "\n");
		wMiddlePanel.add(wText, BorderLayout.CENTER);
		wDialog.add(wMiddlePanel, BorderLayout.CENTER);
		wDialog.add(
			wDialog.getBottomButtons(2),
			BorderLayout.SOUTH);
		wDialog.pack();

		return wDialog;
	}

	/**
	 * Get an about dialog for applets.
	 * @return  Dialog
	 */
	protected static Dialog getAboutAppletDialog() {
		// create dialog
		PsDialog wDialog =
			new PsDialog(
				PsConfig.getFrame(),
					PsConfig.getMessage(24317),
				true);
		wDialog.setLayout(new BorderLayout());
		// The upper panel has four rows, the last holding an empty label as spacing.
		Panel wUpperPanel = new Panel(new GridLayout(4, 1));
		Label wLabel =
			new Label(
				PsConfig.getProgram()
					+ "\u00a9 "
					+ PsConfig.getMessage(13002),
				Label.CENTER);
		wLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		wUpperPanel.add(wLabel);

		wLabel = new Label(PsConfig.getProject(), Label.CENTER);
		wLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		wUpperPanel.add(wLabel);

		wLabel =
				new Label(
					PsConfig.getMessage(12016) + " " + PsConfig.getVersion(),
						Label.CENTER);
		wUpperPanel.add(wLabel);

		wUpperPanel.add(new Label("", Label.CENTER));
		wDialog.add(wUpperPanel, BorderLayout.NORTH);
		// The applet's own info text is preferred; without an applet or with a null info the
		// localized default message is shown and a warning is logged.
		String wInfo = null;
		if (PsConfig.getApplet() != null) {
			wInfo = PsConfig.getApplet().getAppletInfo();
		}
		if (wInfo == null) {
			PsDebug.warning("missing applet info");
			wInfo = PsConfig.getMessage(28006);
		}

		// Carriage returns are replaced by spaces before the text goes into the multi-line label.
		if (wInfo != null)
			wInfo = wInfo.replace('\r', ' ');

		PsMultiLineLabel textLabel = new PsMultiLineLabel(wInfo);
		PsPanel textPanel = new PsPanel();
		textPanel.add(textLabel);
		wDialog.add(textPanel, BorderLayout.CENTER);
		wDialog.add(
			wDialog.getBottomButtons(2),
			BorderLayout.SOUTH);
		wDialog.pack();

		return wDialog;
	}

	/**
	* Handle function key press.
	*/
	public void keyPressed(KeyEvent ev) {
		int		key;	// The keycode of last key pressed.
			
		// A press of Ctrl or Shift alone is ignored; their state is read from the event when the
		// actual key arrives.
		key = ev.getKeyCode();

		// Control and Shift key.
		if (key == KeyEvent.VK_CONTROL || key == KeyEvent.VK_SHIFT)
			return;

		// The function keys F1 to F4 work without modifiers: F1 and F2 show and hide the control
		// panel, F3 shows the console and F4 the animation panel.
		switch (key) {
			// Show dialogs.
			case KeyEvent.VK_F1: {
				showDialog(34);
				return;
				}
			case KeyEvent.VK_F2: {
				hideDialog(34);
				return;
				}
			case KeyEvent.VK_F3: {
				showDialog(35); 
				return;
				}
			case KeyEvent.VK_F4: {
				showDialog(33); 
				return;
				}

			default:
				break;
		}

		// Ctrl Key key.
		if (!ev.isControlDown())
			return;

		// Every other shortcut needs Ctrl; the flag records it for a single later query through
		// isControlDown.
		m_bControlDown = true;

		// Quit application by CTRL-SHIFT-X
		if ((key==KeyEvent.VK_X) && ev.isShiftDown()) {
			// Ctrl-Shift-X quits: in an applet only destroy runs, while in an application the
			// process exits after destroy unless the viewer is embedded, even when destroy throws.
			if (!PsConfig.isApplication())
				destroy();
			else try {
				destroy();
				if (isEmbedded())
					return;
				System.exit(0);
			} catch (Exception e) {
				if (isEmbedded())
					return;
				System.exit(0);
			}
			return;
		}
		// The Shift state is stored for showDialog, whose file loading applies display options
		// when Shift was held; it changes only on Ctrl shortcuts, so it keeps its last value
		// otherwise.
		m_bShiftDown = ev.isShiftDown();

		PsUpdateIf wUpd = null;
		switch (key) {
			// Ctrl-O opens the file dialog in an application and the import model dialog in an
			// applet.
			case KeyEvent.VK_O:
				if (PsConfig.isApplication())
					showDialog(42);
				else
					showDialog(41);
				break;

			case KeyEvent.VK_I:
				// Panel shortcuts share one pattern: if the panel is enabled it is selected, then
				// the control panel is shown; a disabled panel does nothing.
				if (isEnabledPanel(12)) {
					showPanel(12);
					showDialog(34);
				}
				break;

			// Ctrl-Shift-N reapplies the display options of the jvd file next to the most recently
			// loaded geometry file, while Ctrl-N opens the new geometry dialog.
			case KeyEvent.VK_N:
				if (ev.isShiftDown()) {
					if (m_recentGeometryFile == null) {
						PsDebug.warning("missing recent geometry file");
						break;
					}
					// remove the filename extension and add jvd
					String wFileName2 =
						PsUtil.getFilePathAndBaseName(m_recentGeometryFile)
							+ ".jvd";
					// Only the first option set in the jvd file is applied, and only to the
					// current display.
					PgLoader loader = new PgLoader();
					PvDisplayOption displayOptions[] = loader.loadDisplay(wFileName2);
					if (displayOptions == null) {
						PsDebug.warning("error when reading file = " + wFileName2);
						return;
					}

					if (m_display != null) {
						displayOptions[0].configure(m_display);
						m_display.update(m_display);
					}
				} else
					showDialog(39);
				break;

			case KeyEvent.VK_L:
				showPanel(17);
				showDialog(34);
				break;

			// saveFiles returns false when the jvx archive or its export class is missing, and
			// Ctrl-S then falls back to the plain jvx export dialog.
			case KeyEvent.VK_S:
				if (!saveFiles()) {
					showDialog(45);
				}
				break;

			// Ctrl-B bakes the textures of the current display, with the same jvx export dialog as
			// fallback when baking reports failure.
			case KeyEvent.VK_B:
				if (!burnTexture()) {
					showDialog(45);
				}
				break;

			case KeyEvent.VK_D:
				showDialog(35);
				break;

			// Ctrl-F, Ctrl-E, Ctrl-T and Ctrl-M select panels 16, 15, 14 and 13, each only when
			// the control reports it enabled.
			case KeyEvent.VK_F:
				if (isEnabledPanel(16))
					showPanel(16);
				else
					break;
				showDialog(34);
				break;

			case KeyEvent.VK_E:
				if (isEnabledPanel(15))
					showPanel(15);
				else
					break;
				showDialog(34);
				break;

			case KeyEvent.VK_T:
				if (isEnabledPanel(14))
					showPanel(14);
				else
					break;
				showDialog(34);
				break;

			case KeyEvent.VK_M:
				if (isEnabledPanel(13))
					showPanel(13);
				else
					break;
				showDialog(34);
				break;

			case KeyEvent.VK_K:
				// Ctrl-K records a keyframe of the current geometry; the cast requires it to be a
				// PgGeometry, and a clone is stored so later edits do not change the key.
				if (m_currentGeometry != null) {
					PgGeometry wPgGeometry = null;
					wPgGeometry = (PgGeometry)m_currentGeometry;
					wUpd = wPgGeometry.getFather();
					// If the geometry already sits inside a keyframe, a new key is added at the
					// animation's current time.
					if (wUpd != null && wUpd instanceof PsKeyframe) {
						PsKeyframe wKeyframe = (PsKeyframe)wUpd;
						wKeyframe.addKey((PgGeometry)wPgGeometry.clone(),
											wKeyframe.getAnimation().getTime());
					} else {
						// create key frame
						PsKeyframe wKeyframe = new PsKeyframe();
						// Otherwise the geometry is wrapped in a new keyframe whose first key is
						// at time 0, with the geometry itself as the dynamic object.
						wKeyframe.setTime(0.0);
						wKeyframe.addKey((PgGeometry)wPgGeometry.clone(), 0.0);
						wKeyframe.setDynamic(wPgGeometry);
						String wProj = PsConfig.getMessage(15043) + " "
										+ wPgGeometry.getName();
						// Without a running project a new one is created, named from a localized
						// prefix and the geometry name; addProject stores it and selectProject
						// makes it current, which the next line relies on.
						if (m_currentProject == null) {
							addProject(new PjProject(wProj));
							selectProject(wProj);
						}
						m_currentProject.addGeometry(wKeyframe);
						PsAnimation wAnim;
						// An existing project animation is reused; otherwise a new animation is
						// attached and menu item 40, the same item selectProject enables for
						// projects with animation, is turned on.
						if (m_currentProject.hasAnimation()) {
							wAnim = m_currentProject.getAnimation();
						} else {
							wAnim = new PsAnimation();
							wAnim.setName(wProj);
							m_currentProject.setAnimation(wAnim);
							setEnabledMenu(40, true);
						}
						// The keyframe is registered as a time listener with keys enabled, and the
						// animation panel is opened to edit it.
						wAnim.addTimeListener(wKeyframe);
						wAnim.enableKeys(true);
						showDialog(33); 
					}
				}
				break;

			case KeyEvent.VK_A:
				showDialog(33); 
				break;

			case KeyEvent.VK_C:
				showPanel(19);
				showDialog(34);
				break;

			case KeyEvent.VK_V:
				if (isEnabledPanel(20))
					showPanel(20);
				else
					break;
				showDialog(34);
				break;

			case KeyEvent.VK_X:
				if (isEnabledPanel(18))
					showPanel(18);
				else
					break;
				showDialog(34);
				break;

			case KeyEvent.VK_P:
				// Ctrl-Shift-P releases panel 10 from the control panel instead of showing it.
				if (ev.isShiftDown() && m_control!=null) {
					m_control.releasePanel(10);
					break;
				}
				if (isEnabledPanel(10))
					showPanel(10);
				else
					break;
				showDialog(34);
				break;
		}
	}

	/**
	* Get the display contained in the frame.
	*/
	private PvDisplayIf getDisplayOfFrame(Frame wFrame) {
		// Only direct children of the frame are searched, plus one level inside an applet child;
		// the first display found wins and deeper nesting is not found.
		Component[] comps = wFrame.getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof PvDisplayIf) {
				return (PvDisplayIf)comps[i];
			} else if (comps[i] instanceof Applet) {
				// This level covers deserialized applets and applets placed in frames, whose
				// display sits inside the applet.
				Component[] appletComps =
							((Applet)comps[i]).getComponents();
				for (int j = 0; j < appletComps.length; j++) {
					if (appletComps[j] instanceof PvDisplayIf) {
						return (PvDisplayIf)appletComps[j];
					}
				}
			}
		}
		return null;
	}

	/**
	* Sets paint tags of display to indicate gain (or loss) of auto focus.
	*/
	private static final void setAutoFocus(	PvDisplayIf pDisplay,
											boolean pbFocus,
											boolean pbMultiWindow) {
		// A null display is ignored. The focus-enabled tag follows pbFocus, while the focus tag is
		// set only when pbMultiWindow is true; the repaint requires a PvDisplay.
		if (pDisplay == null)
			return;
		// selectDisplay passes pbMultiWindow as true only when more than one display is
		// registered, so a lone display never gets the focus tag.
		pDisplay.setPaintTag(PvDisplay.PAINT_FOCUS_ENABLED, pbFocus);
		pDisplay.setPaintTag(PvDisplay.PAINT_FOCUS, pbMultiWindow); 
		((PvDisplay)pDisplay).repaint();
	}

	/**
	* Ask whether a project name is already existent.
	*/
	public boolean hasProject(String name) {
		// Looks only at instantiated projects, not at registered project classes.
		return m_projectList.containsKey(name);
	}

	/**
	* Remove project by name.
	* @param  name  Name of the project to remove.
	* @return A value indicating whether project is removed successfully.
	*/
	public boolean removeProject(String name) {
		// A null name is refused with a warning.
		if (name == null) {
			PsDebug.warning("missing project name");
			return false;
		}

		// Returns false whenever no project is current, even if a project with that name exists.
		if (m_currentProject == null)
			return false;

		// getProject resolves the name and creates an instance when the class is registered but
		// not yet instantiated.
		PjProject wproj = getProject(name);
		if (wproj == null) {
			PsDebug.warning("missing project = " + name);
			return false;
		}
	
		return removeProject(wproj);
	}

	/**
	* Remove project.
	* @param  proj  Project to remove.
	* @return A value indicating whether project is removed successfully.
	*/
	public boolean removeProject(PjProject proj) {
		// A null project counts as already removed.
		if (proj == null)
			return true;

		// Removing the current project detaches it from the control panel and disables menu items
		// 21 and 40, the same items selectProject turns on.
		if (m_currentProject == proj) {
			if (m_control != null)
				m_control.setProject(null);
			m_currentProject = null;
			setEnabledMenu(21, false);
			setEnabledMenu(40, false);
		}

		// remove entry from hash table
		if (m_projectList.contains(proj)) {
			// The table is keyed by name, so the entry is found by comparing each value with the
			// project by identity; only the first match is removed. The project is not disposed
			// here, callers do that.
			Enumeration wEn;
			String wkey = null;
			wEn = m_projectList.keys();
		
			// go through the hashtable to find the entry
			while (wEn.hasMoreElements()) {
				wkey = (String)wEn.nextElement();
				if(m_projectList.get(wkey) == proj) {
					m_projectList.remove(wkey);
					break;
				}
			}
		}

		// Always true once past the null check, whether or not the project was in the table.
		return true;
	}

	/**
	 * Invoked when a window has been opened.
	 */
	public void windowOpened(WindowEvent e) {}

	/**
	 * Invoked when a window is de-iconified.
	 */
	public void windowDeiconified(WindowEvent e) {}

	/**
	 * Invoked when a window is activated.
	 * If it's a frame other than the control panel, select
	 * the display inside for acting on it.
	 */
	public void windowActivated(WindowEvent e) {
		// Only frames are handled; dialogs firing activation events are ignored.
		if (!(e.getSource() instanceof Frame))
			return;

		Frame wFrame = (Frame)e.getSource();

		// Activations of the control panel and any activation while showDialog is busy are
		// ignored, so opening a dialog does not change the current display.
		if (wFrame == m_control || m_bShowingDialog)
			return;

		PvDisplayIf display = getDisplayOfFrame(wFrame);
		if (display == null)
			return;

		// The display inside the frame becomes current only when it is registered, not already
		// current, and carries the focus-enabled paint tag.
		if (hasDisplay(display)) {
			if (m_display != display)
				if (display.hasPaintTag(PvDisplay.PAINT_FOCUS_ENABLED))
					selectDisplay(display);
		}
	}

	/**
	 * Enables or disables specified menu item.
	 */
	protected void setEnabledMenu(int iMenu, boolean bEnable) {
		// Nothing happens before any menu bar exists.
		if (m_menuBars == null || m_menuBars.size() == 0) 
			return;

		PvControlMenu mc;
		// The state is applied to every registered menu bar, so all frames show the same enabled
		// items.
		Enumeration enu = m_menuBars.elements();
		while (enu.hasMoreElements()) {
			mc = (PvControlMenu)enu.nextElement();
			mc.setEnabledMenu(iMenu, bEnable);
			// Menu 3 also fills the geometry's method entries into each bar's method menu when
			// enabled, and removes them when disabled, but only while a geometry is current.
			if (m_currentGeometry!=null) {
				if (iMenu == 3)
					if (bEnable)
						m_currentGeometry.fillMethodMenu(mc.m_mMethod, this);
					else
						m_currentGeometry.removeMethodMenus();
			}
		}
	}

	/**
	 * Save information about model and illustration in jvx file format.
	*/
	protected boolean saveFiles() {

		// check    wether export panel is available
		if (!PsConfig.hasArchive(1)) {
			// Without the jvx archive nothing is shown and false tells keyPressed to use its
			// fallback export.
			PsDebug.warning("missing archive jvx.jar");
			return false;
		}

		// The workshop is instantiated by class name; a null result covers a missing class as
		// well.
		PjWorkshopIf wWorkshop = (PjWorkshopIf)PsUtil.newInstance("jvx.loader.PsExportInfo");

		if (wWorkshop == null) {
			PsDebug.warning("missing class PsExportInfo, probably jvx.jar not available.");
			return false;
		}

		// Pass viewer reference for accessing current project.
		wWorkshop.setViewer(this);

		// Get the corresponding dialog view.
		PsDialog m_wsDialog = 
				(PsDialog)PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");

		// Check wether dialog is available.
		if (m_wsDialog != null) {
			// The dialog is modal, so show returns only after the user closes it.
			m_wsDialog.setParent(wWorkshop);
			m_wsDialog.update(wWorkshop);
			m_wsDialog.setLocation(50, 50);
			m_wsDialog.setModal(true);
			m_wsDialog.show();
 		}
		// True is returned even when the dialog class could not be created, so the fallback export
		// is not used in that case.
		return true;
	}

	/**
	 * Save selected objects to a '.ser' file.
	 */
	protected void serialize(String name) {
		// Serialization to a file is limited to application mode.
		if (!PsConfig.isApplication())
			return;

		Object wObj = null;

		// The target is chosen by comparing the name with localized menu texts; getDisplay creates
		// a display when none exists, and the selected geometry may be null, which is reported
		// below.
		if (name.equalsIgnoreCase(PsConfig.getMessage(21147)))
			wObj = getDisplay();
		else if (name.equalsIgnoreCase(PsConfig.getMessage(21121)))
			wObj = getDisplay().getSelectedGeometry();
		else if (name.equalsIgnoreCase(PsConfig.getMessage(21146)))
			wObj = getApplet();
		else if (name.equalsIgnoreCase(PsConfig.getMessage(21120)))
			wObj = m_currentProject;
		else {
			PsDebug.warning("Serialization target not found, "
							 + "name = "+name);
			return;
		}
		if (wObj == null) {
			PsDebug.warning("missing object to serialize.");
			return;
		}
		// write serialized object to file
		PgFileDialog fileExportDialog =
			new PgFileDialog(
				PsConfig.getFrame(),
				PsConfig.getMessage(24321),
				FileDialog.SAVE);
		// The suggested file name is the runtime class name followed by .ser.
		fileExportDialog.setFile(
			wObj.getClass().getName() + ".ser");
		if (m_exportDirName == null)
			m_exportDirName = PsConfig.getCodeBase() 
							+ "dev/models/serialized/";
		fileExportDialog.setDirectory(m_exportDirName);
		fileExportDialog.setExtension("ser");
		fileExportDialog.setVisible(true);

		String fileName = fileExportDialog.getFullFileName();
		if (fileName == null)
			return;
		// The export directory is shared with the file exports, so the next export dialog opens in
		// this folder.
		m_exportDirName = fileExportDialog.getDirectory();

		// The current objects are not stopped so the result can be crude.
		// parent of selected object before removing it
		PsObject wObjParent = null;
		PsUpdateIf wUpdParent = null;

		// The parent link is cut and a display's key listener removed before writing, so the
		// stream does not follow those references into the viewer; both are restored afterwards.
		if (wObj instanceof PsObject) {
			wObjParent = (PsObject)wObj;
			wUpdParent = wObjParent.getFather();
			// remove parent reference
			wObjParent.setParent(null);
		}
		Component compD = null;
		if (wObj instanceof PvDisplay) {
			compD = (PvDisplay)wObj;
			compD.removeKeyListener(this);
		}

		// Errors are only reported as messages; the restoring steps below run in either case.
		try {
			// Serialize to a file.
			ObjectOutputStream out;
			FileOutputStream fileStream = new FileOutputStream(fileName);
			out = new ObjectOutputStream(fileStream);
			out.writeObject(wObj);
			out.flush();
			out.close();
			fileStream.close();
		} catch (NotSerializableException nse) {
			PsDebug.message(nse.toString());
		} catch (IOException ie) {
			PsDebug.message(ie.toString());
		}

		// The viewer listens to the display's keys again, and the parent is restored only when one
		// existed.
		if (compD!=null)
			compD.addKeyListener(this);
		if (wObjParent!=null && wUpdParent!=null) {
			wObjParent.setParent(wUpdParent);
		}
	}

	/**
	*	Determines whether we are running in embedded mode.
	* @return  Whether running in embedded mode.
	*/
	public boolean isEmbedded() {
		// Set by setEmbedded, typically from the Embedded parameter in start; when true, destroy
		// and Ctrl-Shift-X keep frames undisposed and the process running.
		return m_bEmbedded;
	}


	/**
	 * Save files with specified dialog type.
	 */
	public boolean export(int dialog, String wFileName) {

		// Every export needs a current display; without one nothing is written and false is
		// returned.
		if (m_display==null) {
			PsDebug.warning("missing display, no geometry available");
			return false;
		}

		// get all display options at once, then only save geometry option array
		PvDisplayOption option = null;
		// Display options are captured only for indices 49, 59 and 60, whose files can store them;
		// for the other formats option stays null.
		switch(dialog) {
		case 49:
		case 59:
		case 60:
			if (m_display!=null) {
				option = new PvDisplayOption();
				option.setOptions(m_display);
			}
			break;
		default:
			break;
		}

		// A new loader is used per call, so no settings carry over between exports.
		PgLoader loader = new PgLoader();

		switch (dialog) {
		case 43 :
		case 44 :
		case 45 :
		case 46 :
		case 47 :
		case 48 :
		case 49 :
		case 50 :
		case 51 :
		case 60 : {
			// The loader receives the options, or null, before writing the geometries.
			loader.setDisplayOption(option);
			PgGeometryIf[] wGeom = m_display.getGeometries();
			// With several geometries the selected one is swapped to the front: for A, B, C with C
			// selected the order written is C, B, A.
			if (wGeom != null && wGeom.length > 1) {
				PgGeometryIf wSel = m_display.getSelectedGeometry();
				if (wGeom[0] != wSel) {
					// Put selected geometry in front of any other.
					for (int i = 0; i < wGeom.length; i++) {
						if (wGeom[i] == wSel) {
							PgGeometryIf wTmp = wGeom[0];
							wGeom[0] = wSel;
							wGeom[i] = wTmp;
							break;
						}
					}
				}
			}
			// All geometries of the display are written into one file.
			loader.saveGeometry(wGeom, wFileName);
			break;
		}
		case 52 :
		case 53 :
		case 54 :
		case 55 : {
			// Border and focus frame are switched off while capturing so they do not appear in the
			// image, and their previous states are restored afterwards.
			boolean wbWasBorder, wbWasMultiWindow;
			wbWasBorder = m_display.hasPaintTag(PvDisplay.PAINT_BORDER);
			m_display.setPaintTag(PvDisplay.PAINT_BORDER, false);
			wbWasMultiWindow = m_display.hasPaintTag(PvDisplay.PAINT_FOCUS);
			m_display.setPaintTag(PvDisplay.PAINT_FOCUS, false);

			// rendering in external off-screen buffer is switched off
			boolean useExternal = false;
			PvDisplay wPvDisplay = (PvDisplay)m_display;
			if(useExternal) {
				wPvDisplay.setEnabledExternalRendering(true);
				wPvDisplay.setExternalRenderSize(1280, 1024);
				// repaint with border switched off
				wPvDisplay.update(m_display.getGraphics());
				loader.saveImage(wPvDisplay.getImage(), wFileName);
				wPvDisplay.setEnabledExternalRendering(false);
			} else {
				// repaint with border switched off
				wPvDisplay.update(m_display.getGraphics());
				// The display is repainted first so the captured image reflects the switched-off
				// border and focus.
				loader.saveImage(m_display.getImage(), wFileName);
			}
			// restore previous settings
			m_display.setPaintTag(PvDisplay.PAINT_FOCUS, wbWasMultiWindow);
			// The order of restoring does not matter for the image, which is already written; the
			// final update repaints the display with its previous decoration.
			m_display.setPaintTag(PvDisplay.PAINT_BORDER, wbWasBorder);
			// repaint with previous border settings
			wPvDisplay.update(m_display.getGraphics());
			break;
		}

		case 57 :
		case 58 : {
			// The PostScript title is the current geometry's name, or the program name when no
			// geometry is current.
			String wName;
			if (m_currentGeometry != null)
				wName = m_currentGeometry.getName();
			else
				wName = PsConfig.getProgram();

			// PostScript output is drawn through PSGr at the display's current pixel size.
			Dimension wSize = m_display.getSize();
			PSGr wPs = new PSGr(m_display.getGraphics(), wName, wSize.width, wSize.height);
			PvDisplay wPvDisplay = (PvDisplay)m_display;
			boolean wbWasAntialias = m_display.isEnabledAntiAlias();
			// turn off anti aliasing
			if(wbWasAntialias)
				m_display.setEnabledAntiAlias(false);
			boolean wbWasBorder = m_display.hasPaintTag(PvDisplay.PAINT_BORDER);
			if(wbWasBorder)
				m_display.setPaintTag(PvDisplay.PAINT_BORDER, false);
			// The larger zoom is used only when no z-buffer, texture or visible background image
			// is involved; the same condition below undoes it, so both tests must stay identical.
			if(m_display.isEnabledZBuffer()
			||	wPvDisplay.m_scene.m_bUseTexture
			||	(m_display.isShowingBackgroundImage()
			     && m_display.getBackgroundImage()!=null)) {
			} else {
				m_display.setPaintTag(PvDisplay.PAINT_ZOOM, true);
				// set zoom factor for exporting larger eps
				wPs.setZoom(PvDisplay.PS_ZOOM);
			}
			// Anti-aliasing and the border are switched off for this paint and restored only if
			// they were on before.
			wPvDisplay.paintGeom(wPs);
			// reset zoom factor
			if(m_display.isEnabledZBuffer()
			||	wPvDisplay.m_scene.m_bUseTexture
			||	(m_display.isShowingBackgroundImage()
			     && m_display.getBackgroundImage()!=null)) {
			} else {
				wPs.setZoom(1F);
				m_display.setPaintTag(PvDisplay.PAINT_ZOOM, false);
			}
			// reset original border state
			if(wbWasBorder)
				m_display.setPaintTag(PvDisplay.PAINT_BORDER, wbWasBorder);
			// reset original anti aliasing
			if(wbWasAntialias)
				m_display.setEnabledAntiAlias(true);
			// Index 58 appends showpage to the output, while 57 writes it without.
			String wOut = wPs.toString();
			if(dialog == 58)
				wOut += "showpage";
			PgLoader.save(wOut, wFileName);
			break;
		}

		case 59 :
			// The display option file holds the one option set captured above.
			loader.saveDisplay(new PvDisplayOption[]{option}, wFileName);
			break;
		
		// An unknown index writes nothing and returns false.
		default :
			PsDebug.warning("invalid dialog index = " + dialog);
			return false;
		}
		return true;
	}

	/**
	 *	Additional function for export with variable image size.
	 *  Allows the export of images of various sizes.
	 */
	public boolean export (int	dialog,
						   String wFileName,
						   int wPixW,
						   int wPixH) {

		boolean wbWasBorder, wbWasMultiWindow;
		// The cast requires the current display to be a PvDisplay; a missing display returns
		// false.
		PvDisplay wPvDisplay = (PvDisplay)m_display;
			
		if ( wPvDisplay == null)
			return false;

		wbWasBorder = wPvDisplay.hasPaintTag(PvDisplay.PAINT_BORDER);
		wPvDisplay.setPaintTag(PvDisplay.PAINT_BORDER, false);
		wbWasMultiWindow = m_display.hasPaintTag(PvDisplay.PAINT_FOCUS);
		wPvDisplay.setPaintTag(PvDisplay.PAINT_FOCUS, false);

		// External rendering paints into an off-screen image of the requested size, independent of
		// the window size, and is switched off again before returning.
		wPvDisplay.setEnabledExternalRendering(true);
		wPvDisplay.setExternalRenderSize(wPixW, wPixH);
		// repaint with border switched off
		wPvDisplay.render();

		Image wImage = wPvDisplay.getImage();
		PgLoader wLoader = new PgLoader();
		wLoader.saveImage(wImage, wFileName);

		// restore previous settings
		wPvDisplay.setEnabledExternalRendering(false);
		// Restores the decoration captured above; the final render repaints with it.
		wPvDisplay.setPaintTag(PvDisplay.PAINT_FOCUS, wbWasMultiWindow);
		wPvDisplay.setPaintTag(PvDisplay.PAINT_BORDER, wbWasBorder);
		// repaint with previous border settings
		wPvDisplay.render();

		return true;
	}

	/**
	 * Request information whether menu is enabled.
	 * @return  Menu item is enabled or not
	 */
	protected boolean isEnabledMenu(int iMenu) {
		// Only the first menu bar is asked, since setEnabledMenu keeps all bars in the same state.
		PvControlMenu wMenu
			= (PvControlMenu)m_menuBars.elementAt(0);
		if (wMenu == null) {
			return false;
		}
		return wMenu.isMenuEnabled(iMenu);
	}

	/**
	 * Get the set of available default projects.
	 */
	private static String[][] getDefaultProjects() {
		// Each row holds a category message, a project name message and the project class name;
		// init registers them with addProject, which rejects any later row whose name is already
		// taken.
		String wProj[][] = {
			// curve projects
			{PsConfig.getMessage(18000), 
			 PsConfig.getMessage(18036),
			"vgp.curve.surface.PjSurfCurve"},

			{PsConfig.getMessage(18000), 
			PsConfig.getMessage(18037),
			"vgp.curve.geodesic.PjGeodesic"},

			{PsConfig.getMessage(18000), 
			PsConfig.getMessage(18038),
			"vgp.tutor.torusknot.PjTorusKnot"},

			{PsConfig.getMessage(18000), 
			PsConfig.getMessage(18039),
			"vgp.curve.cycloid.PjCycloid"},

			{PsConfig.getMessage(18000), 
			PsConfig.getMessage(18040),
			"vgp.curve.elastic.PjElasticCurve"},

			{PsConfig.getMessage(18000), 
			PsConfig.getMessage(18041),
			"vgp.tutor.parmCurve.PjParmCurve"},

			// Example games.
			{PsConfig.getMessage(18001), 
					PsConfig.getMessage(18042),
					"vgp.game.life.PjLife"},

			{PsConfig.getMessage(18001),
					PsConfig.getMessage(18043), 
					"vgp.game.mines.PjMinesweeper"},

			// Image examples.
			{PsConfig.getMessage(18002),
			PsConfig.getMessage(18044), 
			"vgp.tutor.fractal.PjFractalImage"},

			{PsConfig.getMessage(18002), 
			PsConfig.getMessage(18045), 
			"vgp.tutor.texture.PjTextureCube"},

			// Discrete projects
			{PsConfig.getMessage(18003), 
					PsConfig.getMessage(18010),
			"vgp.discrete.conformal.PjConformal"},

			{PsConfig.getMessage(18003), 
					PsConfig.getMessage(18011),
			"vgp.discrete.conjugate.PjConjugate"},

			{PsConfig.getMessage(18003), 
					PsConfig.getMessage(18012),
			"vgp.discrete.harmonic.PjHarmonic"},

			// Geometric Modeling.
			{PsConfig.getMessage(18004), 
			PsConfig.getMessage(18005), 
			"jv.loader.PjImportModel"},

			{PsConfig.getMessage(18004), 
					PsConfig.getMessage(18013),
			"vgp.tutor.model.PjModel"},

			{PsConfig.getMessage(18004), 
					PsConfig.getMessage(18014),
			"vgp.tutor.key.PjKeyframe"},
					

			// ODE, approximation, and root finding projects.
			{PsConfig.getMessage(18006), 
					PsConfig.getMessage(18015),
			"vgp.tutor.ode.PjExprOde"},

			{PsConfig.getMessage(18006), 
			PsConfig.getMessage(18016),
			 "vgp.discrete.harmonic.PjHarmonic"},
 
			{PsConfig.getMessage(18006), 
					PsConfig.getMessage(18017),
			"vgp.tutor.rootFinder.PjRootFinder"},

			// Parametric surfaces.
			{PsConfig.getMessage(18007), 
					PsConfig.getMessage(18018),
			"vgp.surface.common.PjSurface"},

			{PsConfig.getMessage(18007), 
					PsConfig.getMessage(18019),
			"vgp.discrete.catenoid.PjCatenoid"},

			{PsConfig.getMessage(18007), 
					PsConfig.getMessage(18020),
			"vgp.minimal.weier.PjWeierstrass"},

			{PsConfig.getMessage(18007), 
					PsConfig.getMessage(18022),
			"vgp.discrete.platonic.PjPlatonic"},

			{PsConfig.getMessage(18007), 
			PsConfig.getMessage(18046), 
			"vgp.surface.klein.PjKleinBottle"},

			// Tutorial projects
			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18023),
			"vgp.tutor.firstProject.MyProject"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18024),
			"vgp.tutor.lsystem.PjLSystem"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18025),
			"vgp.tutor.eventCamera.PjEventCamera"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18026),
			"vgp.tutor.pick.PjPickEvent"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18027),
			"vgp.tutor.polygonSet.PjPolygonSet"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18028),
			"vgp.tutor.rivara.PjRivara"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18029),
			"vgp.tutor.height.PjHeight"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18030),
			"vgp.tutor.texture.PjTexturedSurface"},

			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18031),
			"vgp.tutor.transform.PjTransform"},

 			{PsConfig.getMessage(18008), 
					PsConfig.getMessage(18032),
			"vgp.tutor.vectorField.PjVectorField"},

			// Vector fields.
			{PsConfig.getMessage(18009), 
					PsConfig.getMessage(18033),
			"vgp.vector.vectorField.PjVectorField"},

			{PsConfig.getMessage(18009), 
					PsConfig.getMessage(18034),
			"vgp.vector.hodge.PjHodge"},

			{PsConfig.getMessage(18009), 
					PsConfig.getMessage(18035),
			"vgp.vector.lic.PjLIC"},
		};

		// A new array is built on each call, so callers may change it.
		return wProj;
	}

	/**
	 * Get a list of the project classes.
	 */
	public Hashtable getProjectClasses() {
		// The live table is returned, so changes by a caller affect the viewer's registry.
		return m_projectClass;
	}

	/**
	* returns current display (main display)
	*/
	public PvDisplayIf getDisplay() {
		// The display is created lazily, registered under a localized name, linked to the current
		// project when not yet linked, and selected, so callers never get null.
		if (m_display == null) {
			m_display = new PvDisplay(this);
			addDisplay(PsConfig.getMessage(24320), m_display);
			if (m_currentProject != null)
				if (!m_currentProject.hasDisplay(m_display))
					m_currentProject.setDisplay(m_display);
			selectDisplay(m_display);
		}
		return m_display;
	}

	/**
	 * Makes the content of provided display current (selected)
	 * It can be the default display or one of the multiple windows.
	 */
	public boolean selectDisplay(PvDisplayIf pDisplay) {
		// A null display is accepted and deselects everything; a non-null one must already be
		// registered.
		if (pDisplay != null)
			if (!hasDisplay(pDisplay)) {	// test wether display already in list
				PsDebug.warning("display with name = "+pDisplay.getName()+" not found.");
				return false;
			}

		// The previous display is kept to remove its focus marking after the switch.
		PvDisplayIf wCheckDisplay = m_display;

		m_display = pDisplay;

		if (m_control!=null)
			m_control.setDisplay(m_display);

		// Deselecting also clears the main display and the current geometry.
		if (m_display == null) {
			m_mainDisplay = null;
			setGeometry(null);
		} else {
			// The display's selected geometry becomes the current one, which refreshes the control
			// panel and the geometry menus.
			if (m_display.getSelectedGeometry() != null) 
				if (m_display.getSelectedGeometry() != m_currentGeometry) 
					setGeometry(m_display.getSelectedGeometry());

			// The first display ever selected becomes the main display, which start configures
			// from the parameters.
			if (m_mainDisplay == null)
				m_mainDisplay = m_display;
		}

		// These menu items are enabled exactly while a display is current.
		setEnabledMenu(24, m_display != null);
		setEnabledMenu(25, m_display != null);
		setEnabledMenu(23, m_display != null);
		setEnabledMenu(26, m_display != null);

		// update situation of AutoFocus
		if (wCheckDisplay != null && wCheckDisplay != m_display)
			setAutoFocus(wCheckDisplay, false, false);
		// The new current display is marked as focused, with the multi-window frame only when more
		// than one display is registered.
		if (m_display!=null)
			setAutoFocus(
					m_display, 
					true, 
					getNumDisplays() > 1);
		return true;
	}

	/**
	* get an  array of all registered displays
	*/
	public PvDisplayIf[] getDisplays() {
		// Returns a new array with the displays in registration order, or null when no vector
		// exists.
		if (m_displayVector == null)
			return null;

		PvDisplayIf displays[] = new PvDisplayIf[m_displayVector.size()];

		int i = 0;
		Enumeration en = m_displayVector.elements();
		while (en.hasMoreElements())
			displays[i++] = (PvDisplayIf)en.nextElement();

		return displays;
	}

	/**
	* returns applet if in applet mode
	*/
	public Applet getApplet() {
		return m_applet;
	}

	/**
	 * This method implements the KeyListener keyTyped.
	 */
	public void keyTyped(KeyEvent arg0) { 
	}

	/**
	 * Stop all the threads.
	 */
	public synchronized void destroy() {
		// stop disposes the control panel and help dialog first; then the project is disposed,
		// frames are hidden, and frames are disposed unless the viewer is embedded.
		try {
			stop();

			// The current project is disposed but not removed from the project table.
			if (m_currentProject != null) {
				m_currentProject.dispose();
				m_currentProject = null;
			}

			if (m_frameVector != null) {
				Enumeration en = m_frameVector.elements();
				while (en.hasMoreElements()) {
					Frame wFrame = (Frame)en.nextElement();
					wFrame.setVisible(false);
					if (!isEmbedded()) {
						wFrame.dispose();
					}
				}
			}

			if (!isEmbedded()) {
				// has to be done before System.exit(0)
				PsDebug.disposeConsole();
			}

			// An applet or an embedded viewer returns here; only a standalone application exits
			// the process.
			if (!PsConfig.isApplication() || isEmbedded())
				return;

			System.exit(0);
		} catch(Exception ex) {
			// In a standalone application any exception during teardown still ends the process.
			if (PsConfig.isApplication() && !isEmbedded())
				System.exit(0);
		}
	}

	/**
	 * Get default set of available geometries.
	 */
	private static String[][] getDefaultGeometries() {

		// geometries
		String wGeom[][] = {
			{PsConfig.getMessage(15046),
				PsConfig.getMessage(15045),
				 "jv.geom.PgPointSet"},

			{PsConfig.getMessage(15038),
				PsConfig.getMessage(15047),
				 "jv.geom.PgPolygon"},

			{PsConfig.getMessage(15038),
				PsConfig.getMessage(15048),
				 "jv.geom.PgPolygonSet"},

			{PsConfig.getMessage(15038),
				PsConfig.getMessage(15039),
				 "jvx.geom.PgParmCurve"},

			{PsConfig.getMessage(15040),
				PsConfig.getMessage(15049),
				 "jv.geom.PgElementSet"},

			{PsConfig.getMessage(15040),
				PsConfig.getMessage(15030),
				 "jvx.surface.PgDomain"},

			{PsConfig.getMessage(15040),
				PsConfig.getMessage(15031),
				 "jvx.surface.PgGraph"},

			{PsConfig.getMessage(15040),
				PsConfig.getMessage(15041),
				 "jvx.geom.PwPlatonic"},

			{PsConfig.getMessage(15040),
				PsConfig.getMessage(15042),
				 "jvx.surface.PgParmSurface"},

			{PsConfig.getMessage(15040),
					PsConfig.getMessage(15050),
					"jvx.surface.PgGenusSurface"},
		};

		// Rows with jvx classes are dropped in init when the jvx archive is missing, and
		// getGeometry refuses them as well.
		return wGeom;
	}

	/**
	* Get an instance of the frame to use.
	*/
	public Frame getFrame() {
		return m_frame;
	}

	/**
	 * Get the categories from a list and return them in an array.
	 * There are no doublets.
	 * @param  p_list  Table with full information
	 * @return  Array of requested categories
	 */
	private static String[] getCategories(Hashtable p_list) {

		// A null or empty table gives null, which makes getEntries and the pickers in showDialog
		// report that nothing is registered.
		if (p_list == null || p_list.size() == 0)
			return null;

		// Sized for the worst case where every value is a distinct category.
		String wscat[] = new String[p_list.size()];
		int k = 0;

		Enumeration en = p_list.elements();
		while (en.hasMoreElements()) {
			String wval = (String)en.nextElement();
			// Exclude doublets.
			boolean wfound = false;
			// Each value is compared with the categories found so far; for values Surfaces,
			// Curves, Surfaces the result is Curves and Surfaces after sorting.
			for (int j = 0; j < k; j++) {
				if (wscat[j].equals(wval)) {
					wfound = true;
					break;
				}
			}
			if (wfound == false)
				wscat[k++] = wval;
		}
		// k is at least 1 here for a non-empty table, since the first value is always added.
		if (k == 0)
			return null;

		// eliminate null string from array
		String wlist[] = new String[k];
		for (int i = 0; i < k; i++)
			wlist[i] = wscat[i];
		// Sorting gives the pickers a stable order independent of the hash order.
		PuString.sort(wlist);

		return wlist;
	}

	/**
	 * Select Frame in which the geometry resides.
	 */
	protected boolean selectFrame(Frame pFrame) {
		// Only frames registered through addFrame can be selected.
		if (!hasFrame(pFrame)) {
			PsDebug.warning("frame not found.");
			return false;
		}
		// Selecting the frame means selecting its registered display; a frame without one still
		// returns true.
		PvDisplayIf wDisplay = getDisplayOfFrame(pFrame);
		if (wDisplay != null)
			if (hasDisplay(wDisplay))
				selectDisplay(wDisplay);

		return true;
	}

	/**
	 * Set language and language specific strings.
	 */
	protected void setLanguage(String lang) {
		// The global language is set first so the menus and panels rebuilt below pick up the new
		// texts.
		PsConfig.setLanguage(lang);

		if (m_control!=null)
			m_control.setLanguage(lang);

		if(m_menuBars!=null) {
			// update viewer MenuBars
			int wNum = m_menuBars.size();
			// The old menu bars are copied and the list cleared, because newMenuBar adds each new
			// bar to m_menuBars; without clearing, the old bars would remain and receive menu
			// updates.
			Vector wMenuBars = (Vector)m_menuBars.clone();
			m_menuBars.removeAllElements();
			for (int i = 0; i < wNum; i++) {
				PvControlMenu wMenu
					= (PvControlMenu)wMenuBars.elementAt(i);
				Frame wFrame = wMenu.m_frame;
				// Each frame gets a fresh menu bar in the new language, built from the current
				// project and geometry.
				wFrame.setMenuBar(newMenuBar(wFrame));
			}
		}
	}

	/**
	 * This method implements the KeyListener keyReleased.
	 */
	public void keyReleased(KeyEvent arg0) {
	}

	/**
	 * Invoked when a window has been closed.
	 */
	public void windowClosed(WindowEvent e) {
	}

	/**
	* Set current Geometry for selecting of panels.
	*/
	public void setGeometry(PgGeometryIf geom) {
		// inform dialog window, which shows parameter panels
		if (m_control != null)
			m_control.setGeometry(geom);
		// The control panel is informed even when the geometry is unchanged; null disables the
		// method and geometry menus and clears the current geometry.
		if (geom == null) {
			setEnabledMenu(3, false);
			setEnabledMenu(22, false);
			m_currentGeometry = null;
			return;
		}
		// Setting the same geometry again returns before the menus are refreshed.
		if (m_currentGeometry == geom)
			return;

		m_currentGeometry = geom;

		setEnabledMenu(3, true);
		setEnabledMenu(22, true);

		// Each panel menu item follows whether the geometry offers that panel.
		setEnabledMenu(224, m_currentGeometry.isConfigurable(PsObject.HAS_CONFIG_PANEL));
		setEnabledMenu(220, m_currentGeometry.isConfigurable(PsObject.HAS_INFO_PANEL));
		setEnabledMenu(221, m_currentGeometry.isConfigurable(PsObject.HAS_MATERIAL_PANEL));
		setEnabledMenu(222, m_currentGeometry.isConfigurable(PsObject.HAS_TEXTURE_PANEL));
		setEnabledMenu(223, m_currentGeometry.isConfigurable(PsObject.HAS_VECTOR_PANEL));

	}

	/**
	* Get a geometry of specified name.
	*/
	public PgGeometryIf getGeometry(String str) {
		// The name is the shown name from the geometry registry, not a class name.
		String wClassname;
		PgGeometryIf wGeom = null;
		PsDialog m_wsDialog;

		// check wether we have the class
		wClassname
			= (String)m_geometryClass.get(str);
		// Unregistered names give null with a warning.
		if (wClassname == null) {
			PsDebug.warning("could not create instance of " + str);
			return null;
		}

		// Classes from the jvx package need the jvx archive; without it null is returned silently.
		if(wClassname.startsWith("jvx.") && !PsConfig.hasArchive(1))
			return null;

		// The platonic entry is a workshop rather than a geometry: the geometry comes from the
		// workshop and its dialog is opened right away.
		if (wClassname.startsWith("jvx.geom.PwPlatonic")) {
			// here comes the special code for creating platonic solids
			PjWorkshopIf pWorkshop =
				(PjWorkshopIf)PsUtil.newInstance(wClassname);

			if (pWorkshop != null) {
				wGeom = pWorkshop.getGeometry();

				// Get the corresponding dialog view.
				m_wsDialog = (PsDialog)PsUtil.newInstance("jvx.geom.PjWorkshop_Dialog");

				// Check wether dialog is available.
				if (m_wsDialog != null) {
					// The viewer listens to the dialog so actionPerformed can remove the workshop
					// geometry again.
					m_wsDialog.addActionListener(this);
					m_wsDialog.setParent(pWorkshop);
					m_wsDialog.update(pWorkshop);

					// Start the workshop window.
					m_wsDialog.show();
				}

				// Remember dialog and geometry of the workshop.
				wsDialogPlatonic = m_wsDialog;
				// Dialog and geometry are remembered so actionPerformed can recognize the dialog's
				// events and remove that geometry.
				wsGeometry = wGeom;
			}
		} else {
			// Other geometries are created by class name, and their name is the registry name
			// followed by the value of PsObject.getNumObjects.
			wGeom = (PgGeometryIf)PsUtil.newInstance(wClassname);
			if (wGeom != null)
				wGeom.setName(str + PsObject.getNumObjects());
		}

		if (wGeom == null) {
			PsDebug.warning("could not create instance of " + str);
			return null;
		}

		return wGeom;
	}

	/**
	 *	Print the parameter list.
	 */
	public void printParameter() {
		// Any parameter lookup fills m_parm lazily, so this call fills it before printing.
		if (m_parm == null)
			getParameter("Nothing");
		if (m_parm == null) {
			PsDebug.message("empty parameter list.");
			return;
		}

		PsDebug.message("parameter list:");

		// Each value is fetched through getParameter again, so it shows the effective value after
		// applet or system property overrides.
		for (int i=0; i<m_parm.length; i++) {
			PsDebug.message(
				"\t Parameter = " + m_parm[i][0]
					+ ", Value = " + getParameter(m_parm[i][0]));
		}
	}

	/**
	 * Add Project to list, but only request its name, class and parameters.
	 * @param proname  Name of the project.
	 * @param proclass  Class name of the project.
	 * @param parms  Initial parameter set.
	 */
	public boolean addProject(String proname, String proclass, String[] parms) {
		// A null category makes the registered category Default.
		return addProject(null, proname, proclass, parms);
	}

	/**
	* Add project instance to list, name of project should be available.
	* @param proj  Project to add.
	* @return A value indicating whether project is added successfully.
	*/
	public boolean addProject(PjProject proj) {
		// Registers a ready instance under its own name; its class is not registered, so it does
		// not appear in the new project picker.
		if (proj == null) {
			PsDebug.warning("missing project");
			return false;
		}

		String wName = proj.getName();
		if (wName == null) {
			PsDebug.warning("missing project name");
			return false;
		}

		// A taken name or the same instance under another name is refused.
		if (    hasProject(wName) 
			 || m_projectList.contains(proj)) {
			PsDebug.warning("project already available, use selectProject, name = "+wName);
			return false;
		}

		// The project learns its viewer, which it needs before it is selected.
		m_projectList.put(wName, proj);
		proj.setViewer(this);
		return true;
	}

	/**
	* Add project to list of projects, basic information such as
	* category, name, and class must be accessible. Optionally
	* a parameter array can be defined.
	* @param  category  Category of the projects, if null "Default" is used.
	* @param  proname  Name of the project.
	* @param  proclass  Class name of the project.
	* @param  parms  Optional initial parameters.
	* @return A value indicating whether project is added successfully.
	*/
	public boolean addProject(
		String category,
		String proname,
		String proclass,
		String parms[]) {

		// only the name and the class must be given
		if ((proname == null) || (proclass == null)) {
			// Only the name and the class are required; the category and parameters are optional.
			PsDebug.warning("missing name or class");
			return false;
		}

		// check whether project name already exists
		if (m_projectClass.containsKey(proname)) {
			// The first registration of a name wins, and later ones are refused with a warning
			// naming the existing class.
			PsDebug.warning("project name already exists, name = " + 
							 proname
							 + "\n\texisting name belong to class = "
							 + (String)m_projectClass.get(proname));
			return false;
		}

		// Fill in category with "Default" as a default.
		if (category == null) {
			category = "Default";
		}
		// Only names and classes are stored; the instance is created later by getProject.
		m_projectCategory.put(proname, category);
		m_projectClass.put(proname, proclass);
		setEnabledMenu(100, true);

		// Parameters are stored only when given, so the parameter table may lack names that the
		// class table holds.
		if (parms != null)
			m_projectParms.put(proname, parms);

		return true;
	}

	/**
	 * Initialize the viewer.
	 */
	public void init() {
		// init may run again on a restart, so the display and frame lists are emptied and the main
		// frame is registered again.
		super.init();

		// support for restart
		if(m_displayVector!=null)
			m_displayVector.removeAllElements();
		if(m_frameVector!=null)
			m_frameVector.removeAllElements();
		// addFrame makes the viewer the main frame's window listener in place of the frame's own.
		if(m_frame!=null)
			addFrame(m_frame);

		String licenseBase = "rsrc/";
		String licenseEtx = ".lic";

		String filename;

		// The license file is read only in an application; a missing or unreadable file changes
		// the text in PvDisplay.m_license but does not stop the viewer.
		if (PsConfig.isApplication()) { 
			// read license
			m_jvLic = new PsLicense();

			// A jv-lic parameter replaces the default relative path, and the result is always
			// resolved against the code base.
			filename = getParameter("jv-lic");
			if(filename==null) {
				filename
					= licenseBase
					 + "jv-lic"
					 + licenseEtx;
			}

			filename
				= PsConfig.getCodeBase()
				 + filename;

			// A security exception while checking the file is ignored, leaving the default license
			// object in place.
			try {
				File lic = new File(filename); 
				if(!lic.exists()) {
					PsDebug.message("Missing license file = " + filename, false);
					PsDebug.message("\tusing default license: type = evaluation, id = " +
						m_jvLic.getLicenseId(), false);
					PvDisplay.m_license = "missing license";
				} else {
					PsDebug.message("Validating license file = "+filename, false);
					if(!m_jvLic.read(filename)) {
						PsDebug.message("\tfailed reading license file = " + filename, false);
						PvDisplay.m_license = "void license file";
					}
					// simple check if license has expired
	
					boolean bLicensed = false;
					boolean bValid = true;
					String lId = m_jvLic.getLicenseId();
					String lType = m_jvLic.getLicenseType();
					String lLicensee = m_jvLic.getLicensee();
					Date tod = new Date();
					Date	exp = null;
					if(lId!=null) {
						String lId2 = lId.substring(2);
						if(lId2!=null) {
							long lno = Long.parseLong(PuString.mergeStrings(PuString.splitString(lId2, '.'), ""));
							// the number of ids 31 and 32 must be divisible by 17 and 23
							if(lId.startsWith("30")) {
								exp = new Date(103, 11, 31);
								bLicensed = true;
							} else if(lId.startsWith("31")) {
								exp = new Date(104, 5, 30);
								if((lno/17)*17 == lno)
									bLicensed = true;
							} else if(lId.startsWith("32")) {
								exp = new Date(104, 11, 31);
								if((lno/23)*23 == lno)
									bLicensed = true;
							}
							if(lId.startsWith("4711")) {
								bLicensed = true;
								bValid = false;
							} else if(exp!=null) {
								bValid = tod.after(exp);
							}
						}
					}
					if(bLicensed && !bValid) {
						PsDebug.message("\tlicensed to "+lLicensee, false);
						PsDebug.message("\ttype = "+lType+", id = " + lId, false);
					} else if(bLicensed && bValid) {
						PsDebug.message("\texpired license, id = " + lId, true);
						String sexp = ""+(exp.getYear()+1900)+"-"+((exp.getMonth()+1)+"")+"-"+(exp.getDate()+"");
						PsDebug.message("\texpiration date = "+sexp, true);
						PvDisplay.m_license = "expired license, id = " + lId;
					} else {
						PsDebug.message("\tvoid license, id = " + lId, true);
						PvDisplay.m_license = "void license id";
					}
				}
			} catch(java.lang.SecurityException e) {
			}
		}

		// read component information if existent
		String filename2 = getParameter("jv-rsrc");
		// The resource file is read only when the jv-rsrc parameter is set and not empty, again
		// relative to the code base.
		if(filename2!=null && !filename2.equals("")) {
			filename2 = PsConfig.getCodeBase() + filename2;
			m_jvRsrc = new PsJavaView();
			m_jvRsrc.read(filename2);
		}

		// Dialog size and position.
		m_aboutSize = PsJavaView.getWindowSize(2);
		// Each window size is an array of x, y, width and height, which showDialog reads as
		// offsets from its anchor and as the window size.
		m_animationSize
			= PsJavaView.getWindowSize(5);
		m_consoleSize = PsJavaView.getWindowSize(4);
		m_controlSize = PsJavaView.getWindowSize(1);
		m_exportBounds = PsJavaView.getWindowSize(8);
		m_helpSize = PsJavaView.getWindowSize(3);
		m_importModelSize
			= PsJavaView.getWindowSize(7);
		m_newProjectSize
			= PsJavaView.getWindowSize(6);

		// Show Console if parameter is set.
		if ("Show".equalsIgnoreCase(getParameter("Console"))) {
			// The console is shown during init, before the registries are filled, when the Console
			// parameter is Show.
			showDialog(35);
		}

		// initialize hashtables
		if(m_geometryCategory!=null)
			m_geometryCategory.clear();
		// The tables are only cleared here; the geometry tables are created lazily in addGeometry,
		// and the project tables in the constructor before init runs.
		if(m_geometryClass!=null)
			m_geometryClass.clear();
		if(m_projectCategory!=null)
			m_projectCategory.clear();
		if(m_projectClass!=null)
			m_projectClass.clear();
		if(m_projectList!=null)
			m_projectList.clear();
		if(m_projectParms!=null)
			m_projectParms.clear();

		// read menu-new-project parameter
		if(PsConfig.hasArchive(2)) {
			// The default projects are registered only when archive 2 is present, and then only in
			// an application or when the applet sets menu-new-project to enable.
			String mnp = getParameter("menu-new-project");
			// fill list of project
			String proj[][] = getDefaultProjects();
			if ((proj != null)
			&&	(PsConfig.isApplication()
				|| ((mnp != null) && mnp.equalsIgnoreCase("enable")))) {
				for (int i = 0; i < proj.length; i++)
					addProject(proj[i][0], proj[i][1], proj[i][2], null);
			}
		}

		// Fill list of geometries.
		String geoms[][] = getDefaultGeometries();
		if (geoms != null) {
			// if jvx does not exist only add geometries which do not belong to jvx
			boolean wHasJvx = PsConfig.hasArchive(1);
			// Without the jvx archive only geometries outside the jvx package are registered.
			for (int i = 0; i < geoms.length; i++)
				if(wHasJvx || !geoms[i][2].startsWith("jvx."))
					addGeometry(geoms[i][0], geoms[i][1], geoms[i][2]);
		}

	}

	/**
	 * Invoked when a window is iconified.
	 */
	public void windowIconified(WindowEvent e) { }

	/**
	 *	Show specified panel.
	 * @param iPanel specified panel index
	 * @return specified panel shown successfully or not
	 */
	public boolean showPanel(int iPanel) {
		// The panel is remembered so getControl can open it when the control panel is created
		// later; without a control panel true is returned.
		m_showPanel = iPanel;
		if (m_control != null)
			return m_control.showPanel(m_showPanel);
		return true;
	}

	/**
	 * Enables or disables specified Panel.
	 * @param iPanel specified category index
	 * @param bEnable specified category enabled or disabled
	 * @return specified category enabled successfully or not
	 */
	public boolean setEnabledPanel(int iPanel, boolean bEnable) {
		// Without a control panel there is nothing to change and true is returned.
		if (m_control == null)
			return true;
		return m_control.setEnabledPanel(iPanel, bEnable);
	}

	/**
	 *	Extract specified Panel.
	 * @param iPanel specified category index
	 * @return specified category panel or null if not available
	 */
	public Panel getPanel(int iPanel) {
		// The control panel is created when needed so a panel can always be returned.
		if (m_control == null)
			m_control = getControl();
		return m_control.getPanel(iPanel);
	}

	/**
	 * Burn all textures into current selected geometries.
	 */
	protected boolean burnTexture() {
		// The cast requires the current display to be a PvDisplay.
		PvDisplay wPvDisplay = (PvDisplay)m_display;
		wPvDisplay.burn();
		return true;
	}

	/**
	*	Returns current running project.
	*/
	public PjProject getCurrentProject() {
		return m_currentProject;
	}

	/**
	 * Stop the viewer and all its components.
	 */
	public synchronized void stop() {
		// Clearing the flag keeps selectProject from starting newly selected projects until start
		// runs again.
		m_bStarted = false;

		// The help dialog is disposed and rebuilt by showDialog on the next request.
		if (m_help != null) {
			m_help.dispose();
			m_help = null;
		}

		// The control panel is disposed; getControl builds a new one from the current display,
		// project and geometry.
		if (m_control != null) {
			m_control.dispose();
			m_control = null;
		}

		// The current project is stopped but stays current.
		if (m_currentProject != null) {
			m_currentProject.stop();
		}

		if (PsDebug.hasConsole()) {
			// Just hide the potential debug console.
			PsDebug.getConsole().setVisible(false);
		}
	}

	/**
	*	Get number of frames currently available.
	*/
	public int getNumFrames() {
		// Counts frames registered through addFrame.
		return m_frameVector.size();
	}

	/**
	 * Get an instance of the control panel.
	 */
	private PvControl getControl() {
		// Only one control panel exists at a time; later calls return the same one.
		if (m_control != null)
			return m_control;
		m_control = new PvControl(this);
		if (m_control == null) {
			PsDebug.error("missing control panel", this);
			return null;
		}

		// Without the jvx archive menu item 15 is disabled.
		if (!PsConfig.hasArchive(1))
			setEnabledMenu(15, false);

		// The viewer listens to the control panel's window so windowClosing can call
		// removeControl.
		m_control.addWindowListener(this);

		if (m_display != null)
			m_control.setDisplay(m_display);
		// The panel receives the current project, and the display's selected geometry when no
		// geometry is current yet.
		m_control.setProject(m_currentProject);
		if (m_currentGeometry == null && m_display != null)
			setGeometry(m_display.getSelectedGeometry());
		m_control.setGeometry(m_currentGeometry);
		// A panel requested through showPanel before the control existed is opened now.
		if (m_showPanel != -1)
			m_control.showPanel(m_showPanel);

		return m_control;
	}

	/**
	 * Invoked when a window is in the process of being closed.
	 * The close operation can be overridden at this point.
	 */
	public void windowClosing(WindowEvent e) {
		// Only frames are handled here.
		if (!(e.getSource() instanceof Frame))
			return;

		Frame wFrame = (Frame)e.getSource();

		// A registered frame is removed from the viewer and disposed; other frames, apart from the
		// control panel, are left alone.
		if (wFrame != m_control) {
			Enumeration en = m_frameVector.elements();
			while (en.hasMoreElements()) {
				Frame wFrameCheck = (Frame)en.nextElement();
				if (wFrame == wFrameCheck) {
					removeFrame(wFrame);
					wFrame.dispose();
					break;
				}
			}
		} else {
			// Closing the control panel only removes and disposes it; getControl creates a new one
			// later.
			removeControl();
		}

		// In an applet, closing windows never ends the viewer.
		if (!PsConfig.isApplication())
			return;

		// An application ends when no frame is left and no control panel is showing.
		if (getNumFrames() == 0 && (m_control == null || !m_control.isShowing()))
			destroy();
	}

	/**
	*	Ask whether a display is registered in this viewer.
	*/
	public boolean hasDisplay(PvDisplayIf display) {
		// Displays are compared with contains, that is with equals, against the registered list.
		if (m_displayVector == null)
			return false;
		return m_displayVector.contains(display);
	}

	/**
	*	Remove a registered display from this viewer.
	*/
	public boolean removeDisplay(PvDisplayIf display) {
		// A null or unregistered display is refused with a warning.
		if (display == null) {
			PsDebug.warning("missing argument display");
			return false;
		}

		if (!hasDisplay(display)) {
			PsDebug.warning("display with name = "+display.getName()+" not found.");
			return false;
		}

		// The display is removed from the list first, so the replacement chosen below cannot be
		// the display being removed.
		m_displayVector.removeElement(display);
		// Clear with active list, since this does not do it automatically.
		((PvDisplay)display).removeGeometriesDoIt();
		// The display is fully unlinked from the viewer, including its key listener.
		display.setParent(null);
		display.setViewer(null);
		display.removeKeyListener(this);

		// Select at least some other active display
		if (m_display == display) {
			// When the removed display was current, the first remaining display is selected, or
			// nothing when none is left.
			PvDisplayIf wDisplay = null;
			if (m_displayVector.size() > 0)
				wDisplay = (PvDisplayIf)m_displayVector.firstElement();
			selectDisplay(wDisplay);
		} else {
			// When another display was removed and one remains, the current display loses its
			// multi-window focus frame.
			if (getNumDisplays() == 1)
				setAutoFocus(m_display, true, false);
		}
		return true;
	}

	/**
	*	Return currently running display.
	*/
	public PvDisplayIf getSelectedDisplay() {
		// Returns the same display as getDisplay but never creates one.
		return m_display;
	}

	/**
	 * An update indicates that the listened object has been changed.
	 * Updates from the current project are ignored.
	 * @param event  Object which has initiated the update
	 * @return A value telling whether update was successful. If it is false
	 *		   the listening object normally removes its listener field for
	 *		   the updating object.
	 */
	public boolean update(Object event) {
		// Updates coming from the current project are absorbed here and not passed to the
		// superclass.
		if (event == m_currentProject) {
			return true;
		}
		return super.update(event);
	}

	/**
	* Works as an action listener of other objects so far only of the
	* workshop for platonic panels.
	*/
	public void actionPerformed(ActionEvent e) {
		// Only events from the platonic workshop dialog are handled; everything else is ignored.
		Object wSource = e.getSource();
		if (wSource == null)
			return;

		// An event with id 1 also removes the workshop geometry from the current display; any
		// event from that dialog clears the stored references.
		if (wSource == wsDialogPlatonic) {
			// an event with id 1 removes the workshop geometry again
			if (e.getID() == 1)
				if (m_display!=null && wsGeometry!=null) {
					m_display.removeGeometry(wsGeometry);
					m_display.update(m_display);
				}
			// remove dialog reference anyway
			wsDialogPlatonic = null;
			// After clearing, later events from the same dialog no longer match and are ignored.
			wsGeometry = null;
		}
	}

	/**
	*	Returns most recently loaded geometry file.
	*/
	public String getRecentGeometryFile() {
		// Set by the file loading paths in showDialog and by setRecentGeometryFile; Ctrl-Shift-N
		// derives a jvd file name from it.
		return m_recentGeometryFile;
	}

	/**
	*	Set most recently loaded geometry file.
	*/
	public void setRecentGeometryFile(String pFileName) {
		// No check is made on the name; null is stored as well.
		m_recentGeometryFile = pFileName;	
	}

	/**
	 * Start or restart the viewer's threads.
	 */
	public synchronized void start() {
		// The flag lets selectProject start projects chosen later.
		m_bStarted = true;

		// The current project is started before the parameters are applied.
		if (m_currentProject!=null)
			m_currentProject.start();

		String str;
		// Parameter names are compared case-insensitively by getParameter, and their values are
		// tested case-insensitively against Show or True.
		str = getParameter("Animation");
		if(str!=null && str.equalsIgnoreCase("Show")) {
			showDialog(33); 
		}

		// An unknown panel name yields -1 from getPanelId, which is remembered like any other
		// panel index.
		str = getParameter("Panel");
		if(str!=null)
			showPanel(getPanelId(str));

		str = getParameter("Control");
		if(str!=null && str.equalsIgnoreCase("Show")) {
			showDialog(34);
		}

		// The Embedded parameter only sets the flag; it changes how destroy and Ctrl-Shift-X
		// behave.
		str = getParameter("Embedded");
		if(str!=null)
			setEmbedded( str.equalsIgnoreCase("True") );

		// This and the casts below require the main display to be a PvDisplay.
		str = getParameter("FastZBuffer");
		if(str!=null)
			((PvDisplay)m_mainDisplay).setEnabledFastZBuffer( str.equalsIgnoreCase("Show") );

		// handle the actual applet parameters
		boolean wbParameter = parseDisplayParameters(m_mainDisplay);

		// save camera settings
		((PvDisplay)m_mainDisplay).saveCameraDefaults();

		// This update is important since parameters, such as those for axes, must be updated.
		if (wbParameter)
			m_mainDisplay.update(m_mainDisplay.getCamera());
		// With axes shown, the camera listener is updated so the axes follow the parameters that
		// were just applied.
		if(m_mainDisplay!=null && m_mainDisplay.isShowingAxes()) {
			((PvDisplay)m_mainDisplay).updateCameraListener(101);
		}

		// This parameter is handled at this time, since display has to be ready.
		str = getParameter("AutoRotate");
		// AutoRotate sets the rotation axis in any case; only the value Show also starts the
		// animation.
		if (str != null) {
			// RotDir is parsed as a vector; when it does not parse, no axis is set here.
			String rotDir = getParameter("RotDir");
			if (rotDir!= null) {
				PdVector wRotDir = PsXmlLoader.parsePdVector(rotDir);
				if (wRotDir != null)
					m_mainDisplay.setAutoRotation(wRotDir, 0.06283185307179587);
			} else
				m_mainDisplay.setAutoRotation(new PdVector(0.0, 1.0, 0.0), 0.06283185307179587);

			// The display's animation is enabled and started only after the display parameters
			// were applied.
			if (str.equalsIgnoreCase("Show")) {
				m_mainDisplay.setEnabledAnimation(true);
				m_mainDisplay.start();
			}
		}
	}

	/**
	* Ask whether this frame is in the frame list.
	*/
	protected boolean hasFrame(Frame frame) {
		// A missing frame vector counts as not registered.
		if (m_frameVector == null
				|| !m_frameVector.contains(frame))
			return false;
		return true;
	}

	/**
	* Removes Frame from frame list.
	*/
	protected boolean removeFrame(Frame frame) {
		// Undoes addFrame: an unknown frame is refused with a warning.
		if (!hasFrame(frame)) {
			PsDebug.warning("frame not found.");
			return false;
		}
		// remove frame as WindowListener again
		frame.removeWindowListener(this);

		// A PsMainFrame gets its own window listener back, which addFrame had removed.
		if (frame instanceof PsMainFrame)
			frame.addWindowListener(
					(PsMainFrame)frame);

		// The frame's menu bar is dropped from m_menuBars so setEnabledMenu stops updating a frame
		// that is gone.
		m_frameVector.removeElement(frame);

		// remove update  reference to menubar of frame
		MenuBar wMenuBar = frame.getMenuBar();
		if (wMenuBar != null)
			if (m_menuBars!= null && m_menuBars.contains(wMenuBar))
				m_menuBars.removeElement(wMenuBar);
 
 		// remove reference between display and frame
		PvDisplayIf wDisplay = getDisplayOfFrame(frame);
		// The display inside the frame loses its frame link and is removed from the viewer, which
		// may select another display.
		if (wDisplay != null)
			if (m_displayVector.contains(wDisplay)) {
				wDisplay.setFrame(null);
				removeDisplay(wDisplay);
			}
		return true;
	}

	/**
	 * Get the value of a top-level parameter.
	 * @param name  Name of the parameter to determine the value of.
	 * @return  Parameter value or null if not available.
	 */
	public String getParameter(String name) {
		// Parameter names are lowercased once so that the table, the applet and the system
		// properties are all searched with the same name.
		String value;

		// Store class parameters on request.
		name = name.toLowerCase();
		// The table is filled only on the first call and only when an applet exists; without an
		// applet every call falls through to the lookups below.
		if (m_parm == null) {
			if (m_applet != null) {
				// The rows come from the applet's parameter info; index 0 holds the name and index
				// 2 the value, and names are lowercased in place.
				if ((m_parm = m_applet.getParameterInfo()) != null) {
					for (int i = 0; i < m_parm.length; i++)
						m_parm[i][0] = m_parm[i][0].toLowerCase(); 

					// In an applet the values of the applet tag replace the values in the table.
					if (!PsConfig.isApplication()) {
						for (int i = 0; i < m_parm.length; i++) {
							value
								= m_applet.getParameter(
									m_parm[i][0]);
							if (value != null) {
								m_parm[i][2] = value;
							}
						}
					} else {
						// In an application, system properties with the same names replace the
						// values.
						for (int i = 0; i < m_parm.length; i++) {
							value
								= System.getProperty( m_parm[i][0] );
							if (value != null) {
								m_parm[i][2] = value;
							}
						}
					}
				}
			}
		}

		// Return actually stored parameter by search parameter name.
		if (m_parm != null) {
			// A name in the table returns its value trimmed; applet and system property lookups
			// below are only used for names outside the table.
			for (int i = 0; i < m_parm.length; i++)
				if (m_parm[i][0].equalsIgnoreCase(name)) {
					return m_parm[i][2].trim();
				}
		}

		// In case of applet try the applet parameters.
		if(!PsConfig.isApplication() && m_applet != null) {
			// In an applet, names outside the table are read from the applet tag untrimmed.
			value = m_applet.getParameter(name);
			if(value!=null)
				return value;
		}

		// In case of application try system properties.
		if (PsConfig.isApplication()) {
			// In an application one pair of surrounding double quotes is stripped, so a property
			// value "Show" with quotes becomes Show.
			value = System.getProperty(name);
			if(value!=null) {
				if(value.startsWith("\""))
					value = value.substring(1);
				if(value.endsWith("\""))
					value = value.substring(0, value.length()-1);
			}
			return value;
		}

		// Reached only in an applet without an applet instance.
		return null;
	}

	/**
	 * Create dialog for online help and fill them with content.
	 * @return  Help dialog.
	 */
	protected static Dialog getHelpDialog() {

		// The help dialog is not modal, so the user can keep working while it is open.
		PsDialog wDialog;
		wDialog = new PsDialog(PsConfig.getFrame(),
				PsConfig.getProgram() +": "+ PsConfig.getMessage(24314), 
				false);
		wDialog.setLayout(new BorderLayout());

		// create upper panel
		Panel wUpperPanel = new Panel(new GridLayout(2, 1));
		Label wHeadlineLabel = new Label(PsConfig.getMessage(24313),
									Label.LEFT);
		wHeadlineLabel.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		wUpperPanel.add(wHeadlineLabel);
		wUpperPanel.add(new Label(PsConfig.getMessage(28007), Label.LEFT));
		wDialog.add(wUpperPanel, BorderLayout.NORTH);
		
		//create middle panel & text area
		TextComponent wHelpText = new TextArea();
		// The help text is read-only and comes from one localized message.
		wHelpText.setEditable(false);
		wHelpText.setText(PsConfig.getMessage(28008));
		wDialog.add(wHelpText, BorderLayout.CENTER);

		// create lower panel
		wDialog.add(wDialog.getBottomButtons(2),
					BorderLayout.SOUTH);
		wDialog.pack();

		return wDialog;
	}

	/**
	 * Submit current geometry and illustration to repository in jvx file format.
	*/
	protected void submit() {

		// check    wether export panel is available
		if (!PsConfig.hasArchive(1)) {
			// Without the jvx archive nothing is shown.
			PsDebug.warning("missing archive jvx.jar");
			return;
		}

		// The model info workshop is instantiated by class name; null covers a missing class.
		PjWorkshopIf wWorkshop = (PjWorkshopIf)PsUtil.newInstance("jvx.rsrc.PsModelInfo");

		if (wWorkshop == null) {
			PsDebug.warning("missing class PsModelInfo, probably jvx.jar not available.");
			return;
		}

		// Pass viewer reference for accessing current project.
		wWorkshop.setViewer(this);

		// Get the corresponding dialog view.
		PsDialog m_wsDialog = 
				(PsDialog)PsUtil.newInstance("jvx.project.PjWorkshop_Dialog");

		// Check wether dialog is available.
		if (m_wsDialog != null) {
			// The dialog is placed near the top-left corner and is modal, so show returns only
			// after it is closed.
			m_wsDialog.setParent(wWorkshop);
			m_wsDialog.setLocation(5,5);
			m_wsDialog.update(wWorkshop);
			m_wsDialog.setModal(true);
			m_wsDialog.show();
 		}
	}

	/**
	 * Add Geometry to list
	 * @param category  Category of the geometry
	 * @param geomname  Name of the geometry
	 * @param geomclass  Name of the geometry class
	 * @return A value telling whether geometry was added
	 */
	public boolean addGeometry(
			String category,
			String geomname,
			String geomclass ) {

		
		// only the name and the class must be given
		if ((geomname == null) || (geomclass == null)) {
			// Only the name and the class are required.
			PsDebug.warning("missing name or class");
			return false;
		}

		// The tables are created on first use, since init only clears them and the constructor
		// does not create them.
		if (m_geometryCategory == null)
			m_geometryCategory = new Hashtable();
		if (m_geometryClass == null)
			m_geometryClass = new Hashtable();

		// check whether geometry name already exists
		if (m_geometryClass.containsKey(geomname)) {
			// The first registration of a name wins, as for projects.
			PsDebug.warning("geometry name already exists, name = "
					 + geomname
					 + "\n\texisting name belong to class = "
					 + (String)m_geometryClass.get(geomname)
					 );
			return false;
		}

		// Fill in category with "Default" as a default
		if (category == null) {
			category = "Default";
		}
		// The geometry picker in showDialog lists names by these categories, and getGeometry looks
		// up the class by name.
		m_geometryCategory.put(geomname, category);
		m_geometryClass.put(geomname, geomclass);

		return true;
	}

	/**
	 * Ask whether category is enabled.
	 */
	public boolean isEnabledPanel(int iPanel) {
		// Without a control panel every panel counts as enabled, so the shortcuts still remember
		// the panel.
		if (m_control == null)
			return true;
		return m_control.isEnabledPanel(iPanel);
	}

	/**
	* Return a project to work with.
	*/
	public PjProject getProject(String name) {
		// Returns the cached instance for the name, or creates one from the registered class and
		// caches it.
		PjProject wproject;
		String wprocl;

		// The instance table is checked first, so a project added with addProject is found even
		// without a registered class.
		wproject = (PjProject)m_projectList.get(name);
		if (wproject == null) {

			// check whether the class is registered
			wprocl = (String)m_projectClass.get(name);
			// Unregistered names, or classes that cannot be instantiated, give null with a
			// warning.
			if (wprocl != null) {
				// create instance
				wproject = (PjProject)PsUtil.newInstance(wprocl);
			}

			if (wproject == null) {
				PsDebug.warning("could not create instance of " + name, this);
				return null;
			}
			// The new instance is linked to the viewer and cached under the name, so the next call
			// returns the same object.
			wproject.setViewer(this);
			m_projectList.put(name, wproject);
		}
		return wproject;
	}

	/**
	 * Select a project with given name.
	 */
	public boolean selectProject(String name) {
		// A null name is refused.
		PjProject wproject;

		// check wether we have a name
		if (name == null) {
			PsDebug.warning("missing project name");
			return false;
		}

		// check wether we have a project running
		if (m_currentProject != null) {
			// compare names
			if (name.equals(m_currentProject.getName()))
				return true;
			// stop current project
			m_currentProject.stop();
		}

		// create the new project
		wproject = getProject(name);
		// The name is resolved and, when needed, instantiated; the previous project has already
		// been stopped at this point even if this lookup fails.
		if (wproject == null) {
			PsDebug.error("could not find project "+ name, this);
			return false;
		}

		// pass reference to parameter array
		if (m_applet != null) {
			// In an applet the project receives the applet's parameter info before it is selected.
			wproject.setParameter(
				m_applet.getParameterInfo());
		}

		// Project correctly created so select it.
		selectProject(wproject);
		// Returns true without checking the result of selectProject for the instance.
		return true;
	}

	/**
	 * Select a project to work with.
	 * The project must have been added before.
	 */
	public boolean selectProject(PjProject project) {
		// A null project is refused.
		if (project == null) {
			PsDebug.warning("missing project");
			return false;
		}
		// The project must be a value in the instance table, by addProject or getProject.
		if (!m_projectList.contains(project)) {
			PsDebug.warning("project not available in viewer, must be added before selecting.");
			return false;
		}

		// check if project requested is already running
		if (m_currentProject != null) {
			// Selecting the running project again does nothing; otherwise the running project is
			// stopped first.
			if (m_currentProject == project)
				return true;
			// stop current project
			m_currentProject.stop();
		}
		// The current project changes before it is linked, so calls made from the project during
		// linking see it as current.
		m_currentProject = project;

		// The project's parent is the viewer.
		m_currentProject.setParent(this); 
		// link display with this project if not yet done
		if (m_display != null) {
			// The current display is selected in the project when already attached, or attached
			// otherwise.
			if(m_currentProject.hasDisplay(m_display))
				m_currentProject.selectDisplay(m_display);
			else
				m_currentProject.setDisplay(m_display);
		}

		// The control panel shows the new project's panels.
		if (m_control != null) {
			m_control.setProject(m_currentProject);
		}

		// The project starts only when the viewer runs, so a stopped viewer keeps it idle until
		// start.
		if (m_bStarted) 
			m_currentProject.start();

		// Menu 21 is enabled for any project, menu 40 only when the project has an animation.
		setEnabledMenu(21, true);
		setEnabledMenu(40, m_currentProject.hasAnimation());

		return true;
	}

	/**
	* Constructor without an applet and frame.
	*/
	public PvViewer() {
		// Delegates with neither applet nor frame.
		this(null, null);
		// The flag is set after construction, so projects selected later start at once without a
		// call to start.
		m_bStarted = true;
	}

	/**
	 * Invoked when a window has been deactivated.
	 */
	public void windowDeactivated(WindowEvent e) {
	}

		/**
		 * Constructor.
		 */
		public PvViewer(Applet applet, Frame frame) {

			// The applet and frame are stored before PsConfig.init and before init, which read
			// them.
			m_applet = applet;
			m_frame = frame;
			
			// PsConfig is initialized before any localized message is fetched below.
			PsConfig.init(applet, this, frame);

			// The project tables exist before init, which only clears them.
			m_projectCategory = new Hashtable();
			m_projectClass = new Hashtable();
			m_projectList = new Hashtable();
			m_projectParms = new Hashtable();

			// The viewer's name uses a localized message and the program name.
			setName(PsConfig.getMessage(12015)+" "+PsConfig.getProgram());

			// The default display size follows the frame, or else the applet.
			if(frame!=null)
				PvDisplay.setDefaultSize(frame.getSize());
			else if(applet!=null)
				PvDisplay.setDefaultSize(applet.getSize());

			// With notification enabled the parameters are printed, which also fills the parameter
			// table.
			if (PsDebug.isNotify())
				printParameter();

			// The vectors exist before init, which registers the main frame in m_frameVector.
			m_displayVector = new Vector();
			m_frameVector = new Vector();

			// init fills the registries and window sizes; start is a separate step.
			init();
		}

	/**
	* Converts id of a panel as string to integer.
	* @param   panelName  Name of the panel as String
	* @return  ID of the panel or -1 if panel not found.
	*/
	protected static int getPanelId(String panelName) {
		// Names are compared case-insensitively; for example Camera and camera both give 19.
		if ("Project".equalsIgnoreCase(panelName))
			return 10;
		if ("Info".equalsIgnoreCase(panelName))
			return 12;
		if ("Material".equalsIgnoreCase(panelName))
			return 13;
		if ("Config".equalsIgnoreCase(panelName))
			return 16;
		if ("Texture".equalsIgnoreCase(panelName))
			return 14;
		if ("Vector".equalsIgnoreCase(panelName))
			return 15;
		if ("Camera".equalsIgnoreCase(panelName))
			return 19;
		if ("Display".equalsIgnoreCase(panelName))
			return 20;

		// Unknown names give -1 with a warning.
		PsDebug.warning("panel not found = " + panelName);
		return -1;
	}

	public PvControlMenu newMenuBar(Frame frame) {
		// A new menu bar is created per frame.
		PvControlMenu cm = new PvControlMenu(this, frame);
		// The main frame's File menu has no Close entry, so the main window is not closed from
		// there.
		if (frame != null && frame == m_frame)
				cm.m_mFile.remove(cm.m_mFile_Close);

		// enable menu items depending on current project and geometry
		cm.setEnabledMenu(21, m_currentProject!=null);
		// Project, geometry and method items start enabled only when something is current,
		// matching what setGeometry and selectProject would set.
		cm.setEnabledMenu(22, m_currentGeometry!=null);
		cm.setEnabledMenu(3, m_currentGeometry!=null);
		if (m_currentGeometry!=null) {
			// fill method menu directly here as long as the geometries are only available here
			m_currentGeometry.fillMethodMenu(cm.m_mMethod, this);

			cm.setEnabledMenu(
					224, 
					m_currentGeometry.isConfigurable(PsObject.HAS_CONFIG_PANEL));

			cm.setEnabledMenu(
				220,
				m_currentGeometry.isConfigurable(PsObject.HAS_INFO_PANEL));

			cm.setEnabledMenu(221,
				m_currentGeometry.isConfigurable(PsObject.HAS_MATERIAL_PANEL));

			cm.setEnabledMenu(222,
				m_currentGeometry.isConfigurable(PsObject.HAS_TEXTURE_PANEL));

			cm.setEnabledMenu(223,
				m_currentGeometry.isConfigurable(PsObject.HAS_VECTOR_PANEL));
		}
		// Menu 40 is enabled only for a current project with an animation.
		cm.setEnabledMenu(
			40, 
			m_currentProject!=null && m_currentProject.hasAnimation());

		// read if menu item for new projects is currently enabled 
		if(m_projectClass!=null && m_projectClass.size()>0) {
			// The new project item is enabled when project classes are registered and the
			// menu-new-project parameter is missing or enable.
			String sEnabled = getParameter("menu-new-project");
			if(sEnabled==null 
			    || "enable".equalsIgnoreCase(sEnabled)) 
					cm.setEnabledMenu(100, true);
		}

		// Each bar is registered so setEnabledMenu and setLanguage reach it later.
		if (m_menuBars == null)
			m_menuBars = new Vector();
		m_menuBars.addElement(cm);
	
		return cm;
	}

	/**
	 * Remove and dispose the control panel.
	 */
	private void removeControl() {
		// The viewer stops listening first, so disposing the panel does not call windowClosing
		// again through this listener.
		m_control.removeWindowListener(this);
		m_control.dispose();
		m_control = null;
	}

	/**
	 * Set m_bEmbedded flag.
	 */
	public void setEmbedded(boolean pbEmbedded) {
		// Read by destroy, windowClosing through destroy, and Ctrl-Shift-X.
		m_bEmbedded = pbEmbedded; 
	}

	private boolean parseDisplayParameters(PvDisplayIf display) {
		String	str;

		// The result tells start whether any recognized display parameter was present, even when
		// its value could not be parsed.
		boolean bParmChanged = false;

		// The most important parameters of the applet are now treated.
		if ((str = getParameter("Antialias")) != null) {
			// Most switches treat the value Show as on and any other value as off.
			display.setEnabledAntiAlias(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("Axes")) != null) {
			display.showAxes(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}

		// Background may be given as Background or BGCOLOR. A text that is no color leaves the
		// color as it is, since the display cannot paint without one.
		java.awt.Color wBackground = null;
		// Background takes precedence over BGCOLOR, which is read only when Background is missing.
		if ((str = getParameter("Background")) != null) {
			wBackground = PdColor.parseColor(str);
			bParmChanged = true;
		} else if ((str = getParameter("BGCOLOR")) != null) {
			wBackground = PdColor.parseColor(str);
			bParmChanged = true;
		}
		// A value that does not parse as a color leaves the display's color unchanged.
		if (wBackground != null)
			display.setBackgroundColor(wBackground);

		// A background image is always shown once given; the fit value is mapped to 0 to 3 in the
		// order CENTER, FIT, RESIZE, TESSELATE.
		if ((str = getParameter("BackgroundImage")) != null) {
			display.setBackgroundImageFile(str);
			String wFitParm = getParameter("BackgroundImageFit");
			// Values may be CENTER, FIT, RESIZE, TESSELATE.
			if (wFitParm != null) {
				if (wFitParm.equalsIgnoreCase("CENTER"))
					display.setBackgroundImageFit(0);
				else if (wFitParm.equalsIgnoreCase("FIT"))
					display.setBackgroundImageFit(1);
				else if (wFitParm.equalsIgnoreCase("RESIZE"))
					display.setBackgroundImageFit(2);
				else if (wFitParm.equalsIgnoreCase("TESSELATE"))
					display.setBackgroundImageFit(3);
				else
					PsDebug.warning("unknown applet parameter = " + wFitParm);
			}
			// The image is shown even when the fit value was unknown; only a warning is logged.
			display.showBackgroundImage(true);
			bParmChanged = true;
		}
		if ((str = getParameter("Border")) != null) {
			display.setPaintTag(
				PvDisplay.PAINT_BORDER,
				str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("BoundingBox")) != null) {
			display.showBndBox(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("Copyright")) != null) {
			((PvDisplay)display).showCopyright(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("Depthcue")) != null) {
			display.showDepthcue(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("EdgeAura")) != null) {
			display.showEdgeAura(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("ForegroundImage")) != null) {
			display.setForegroundImageFile(str);
			String wFitParm = getParameter("ForegroundImageFit");
			// Values may be CENTER, FIT, RESIZE, TESSELATE.
			if (wFitParm != null) {
				if (wFitParm.equalsIgnoreCase("CENTER"))
					display.setForegroundImageFit(0);
				else if (wFitParm.equalsIgnoreCase("FIT"))
					display.setForegroundImageFit(1);
				else if (wFitParm.equalsIgnoreCase("RESIZE"))
					display.setForegroundImageFit(2);
				else if (wFitParm.equalsIgnoreCase("TESSELATE"))
					display.setForegroundImageFit(3);
				else
					PsDebug.warning("unknown value of applet parameter = " + wFitParm);
			}
			display.showForegroundImage(true);
			bParmChanged = true;
		}
		if ((str = getParameter("Frame")) != null) {
			display.showFrame(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("Sorting")) != null) {
			display.setEnabledPainters(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}
		if ((str = getParameter("Interest")) != null) {
			// A vector that does not parse leaves the camera unchanged but still counts as a
			// changed parameter.
			PdVector wInterest = PsXmlLoader.parsePdVector(str);
			if (wInterest != null) {
				display.getCamera().setInterest(wInterest);
			}
			bParmChanged = true;
		}
		if ((str = getParameter("ViewDir")) != null) {
			PdVector wViewDir = PsXmlLoader.parsePdVector(str);
			if (wViewDir != null) {
				display.getCamera().setViewDir(wViewDir);
			}
			bParmChanged = true;
		}
		if ((str = getParameter("UpDir")) != null) {
			PdVector wUpDir = PsXmlLoader.parsePdVector(str);
			if (wUpDir != null) {
				// The up direction is normalized first and applied only when normalizing succeeds.
				if (wUpDir.normalize())
					display.getCamera().setUpVector(wUpDir);
			}
			bParmChanged = true;
		}
		if ((str = getParameter("Roll")) != null) {
			// A roll of exactly 0 is not applied, so the camera's current roll stays.
			double wRoll = PgLoader.parseDouble(str);
			if (wRoll != 0.) {
				display.getCamera().setRoll(wRoll);
			}
			bParmChanged = true;
		}
		if ((str = getParameter("Distance")) != null) {
			// A distance of 0 is not applied either.
			double wDist = PgLoader.parseDouble(str);
			if (wDist != 0.) {
				display.getCamera().setDist(wDist);
			}
			bParmChanged = true;
		}
		if ((str = getParameter("Perspective")) != null) {
			// The field of view is applied as parsed, without a range check.
			double wFov = PgLoader.parseDouble(str);
			// For now take whatever comes.
			display.getCamera().setFieldOfView(wFov);
			bParmChanged = true;
		}
		// A title also renames the display and switches the title on.
		if ((str = getParameter("Title")) != null) {
			display.setName(str);
			display.showTitle(true);
			bParmChanged = true;
		}
		if ((str = getParameter("ZBuffer")) != null) {
			display.setEnabledZBuffer(str.equalsIgnoreCase("Show"));
			bParmChanged = true;
		}

		// Each known mode word maps to a fixed mode number; unknown words only warn. This and the
		// next two parameters do not change the returned flag.
		if ((str = getParameter("MajorMode")) != null) {
			if (str.equalsIgnoreCase("rotate"))
				display.setMajorMode(0);
			else if (str.equalsIgnoreCase("rotate-xy"))
				display.setMajorMode(17);
			else if (str.equalsIgnoreCase("scale"))
				display.setMajorMode(1);
			else if (str.equalsIgnoreCase("translate"))
				display.setMajorMode(3);
			else if (str.equalsIgnoreCase("translate-z"))
				display.setMajorMode(4);
			else if (str.equalsIgnoreCase("initial"))
				display.setMajorMode(6);
			else if (str.equalsIgnoreCase("pick"))
				display.setMajorMode(5);
			else
				PsDebug.warning("unknown parameter value: MajorMode = "+str);
		}

		// Only the value show has an effect; any other value warns and leaves the setting alone.
		if ((str = getParameter("DirectSelect")) != null) {
			if (str.equalsIgnoreCase("show"))
				display.setEnabledDirectSelect(true);
			else
				PsDebug.warning("unknown parameter value: DirectSelect = "+str);
		}

		if ((str = getParameter("LocalTransform")) != null) {
			if (str.equalsIgnoreCase("show"))
				display.setEnabledLocalTransform(true);
			else
				PsDebug.warning("unknown parameter value: LocalTransform = "+str);
		}

		// False means no recognized parameter was found, so start skips the camera update.
		return bParmChanged;
	}

	public void addProjects() {

		// Reads Project1, Project2 and so on until the first missing number; later numbers after a
		// gap are not read.
		String str;
		String proname;
		String proclass;
		String parms[];
		StringTokenizer st;
		int num;
		int k = 1;

		// add Projects (optional)
		// entries: name;class;parm1;parm2; ...
		while ((str = getParameter("Project"+(k++))) != null) {
			// Each value must hold at least a name and a class separated by semicolons; further
			// tokens become parameters. For example Knot;vgp.Knot;a;b gives two parameters, a and
			// b.
			st = new StringTokenizer(str,";");
			num = st.countTokens()-2;
			parms = new String[num];
			proname = st.nextToken().trim();
			proclass = st.nextToken().trim();
			for(int i=0; i<num; i++) {
				parms[i] = st.nextToken();
				parms[i] = parms[i].trim();
			}
			// The entry has no category, so it is registered under Default.
			addProject(proname, proclass, parms);
		}
		// select a project (optional)
		if ((str = getParameter("Select")) != null)
			selectProject(str);
	}

	/**
	* Get the hashtable of currently running projects.
	*/
	public Hashtable getProjectInstances() {
		// The live table is returned, so changes by the caller affect the viewer.
		return m_projectList;
	}

	/**
	* Create a new display by copying the options from the current display and by enabling multi windows.
	*/
	public String newDisplay() {
		// The old display is kept to copy its options onto the new one.
		PvDisplayIf wOldDisplay = m_display;
		PvDisplayIf wDisplay = newDisplay(null);
		if (wDisplay == null)
			return null;

		// link the new display with the current project
		if (m_currentProject != null) {
			// The new display is attached to the project and the project's previous display is
			// selected again, so the project still works on its old display.
			PvDisplayIf wCurrDisplay = m_currentProject.getDisplay();

			m_currentProject.setDisplay(wDisplay);

			if (wCurrDisplay !=null) {
				m_currentProject.selectDisplay(wCurrDisplay);
			}
		}

		// set options of previous display to new display
		if(wOldDisplay!=null)
			((PvDisplay)wOldDisplay).configure(wDisplay);

		// The new display is updated after the options were copied, and its generated name is
		// returned.
		wDisplay.update(wDisplay);
		return wDisplay.getName();
	}

	/**
	 * This method creates a new display inside a new frame, adds the frame to this viewer
	 * and adds the new display to this viewer.
	 * @return Newly created display.
	 */
	public PvDisplayIf newDisplay(String pDisplayName) {
		// Creates a framed, selected display, then sizes and shows its frame.
		PvDisplayIf wDisplay = newDisplay(pDisplayName, true);

		// The frame comes from the display, set in the three-argument newDisplay.
		Frame wFrame = wDisplay.getFrame();
		if (pDisplayName==null)
			wFrame.setMenuBar(newMenuBar(wFrame));

		Rectangle wRect;
		// Frames are tiled three per row: with five displays the count is 4, and with (4 minus 1)
		// mod 3 equal to 0 and (4 minus 1) div 3 equal to 1 the frame lands at x 5 and y 355.
		int wNumDisplays = getNumDisplays() - 1;
		if (wNumDisplays > 0)
			wRect = new Rectangle(	5 + 400*((wNumDisplays-1)%3), 
									5 + 350*((wNumDisplays-1)/3), 
									400, 
									350);
		else
			wRect = new Rectangle(	50, 
									50, 
									400, 
									350);
		// The first display, for which the count is 0, is placed at 50, 50; every frame is 400 by
		// 350.
		wFrame.setBounds(wRect);

		wFrame.setVisible(true);

		return wDisplay;
	}

	/**
	 * This method creates a new display, adds it to this viewer and can put it inside a new frame.
	 * @param pDisplayName Name of display to be created. NULL means standard  name selected by the viewer.
	 * @param pbAddToViewer If flag is selected the display is put into a newly created frame.
	 * @param pbSelect If flag is selected the new display is selected.
	 * @return Instance of the newly created display.
	 */
	public PvDisplayIf newDisplay(String pDisplayName, boolean pbAddToViewer, boolean pbSelect) {
		// The count is read before adding, so the default name ends with the number of displays
		// that existed before, for example suffix 2 with two displays.
		int wNumDisplay = getNumDisplays();

		if (pDisplayName == null) {
			// create new name
			pDisplayName = PsConfig.getMessage(24320)+String.valueOf(wNumDisplay); 
		}

		// The new display is registered before it is selected, since selectDisplay refuses
		// unregistered displays.
		PvDisplayIf wDisplay = new PvDisplay(this);
		addDisplay(pDisplayName,wDisplay);
		// Selecting makes the new display current and updates the control panel and menus.
		if (pbSelect)
			selectDisplay(wDisplay);

		if(pbAddToViewer) {
			// create a frame and put wDisplay into it, add frame to viewer
			PsMainFrame wFrame = new PsMainFrame((Component)wDisplay,
											   pDisplayName,
											   null);
			// The frame gets its own menu bar and is packed around the display.
			wFrame.setMenuBar(newMenuBar(wFrame));
			wFrame.pack();

			// The display knows its frame, and the frame is registered so its closing goes through
			// windowClosing.
			wDisplay.setFrame(wFrame);
			addFrame(wFrame);
		}

		return wDisplay;
	}

	/**
	 * This method creates a new display, adds the new display to this viewer and can put it inside a new frame.
	 * automatically selects the newly created display.
	 * @param displayName Name of display. NULL means standard  name selected by the viewer.
	 * @param addFrame If flag is selected the display is put into a newly created frame.
	 * @return Instance of the newly created display.
	 */
	public PvDisplayIf newDisplay(String displayName, boolean addFrame) {
		return newDisplay(displayName, addFrame, true);
	}

	/**
	*	Add a new display to this viewer.
	*/
	public boolean addDisplay(String displayName, PvDisplayIf display) {

		// A null display is refused.
		if (display == null) {
			PsDebug.warning("missing argument display");
			return false;
		}

		if (m_displayVector == null) {
			PsDebug.error("missing instance variable m_displayVector.", this);
			return false;
		}
		// An already registered display only causes a warning.
		if (hasDisplay(display)) {
			PsDebug.warning("display with name = "+displayName+" already registered.");
		}

		// The viewer becomes the display's parent and key listener, so shortcuts typed in the
		// display reach keyPressed.
		display.setParent(this);
		display.setViewer(this);
		display.addKeyListener(this);
		display.setName(displayName);
		// The display is appended, so the first registered display is the one removeDisplay falls
		// back to.
		m_displayVector.addElement(display);
		return true;
	}

	/**
	 * De-serialize objects from a ".ser" file.
	 */
	protected void deserialize() {
		// Reads one object from a ser file and integrates it according to its type.
		PgFileDialog wFileDialog;

		wFileDialog =
			new PgFileDialog(PsConfig.getFrame(),
					PsConfig.getMessage(24322),
					FileDialog.LOAD);

		// The folder defaults to the serialized models folder under the code base and then
		// remembers the last choice.
		if (m_serialDirName == null)
			m_serialDirName = PsConfig.getCodeBase() 
						+ "dev/models/serialized/";
		wFileDialog.setDirectory(m_serialDirName);
		wFileDialog.setExtension("ser");
		wFileDialog.setVisible(true);

		// Cancelling returns without reading anything.
		String fileName = wFileDialog.getFullFileName();
		if (fileName == null)
			return;
		m_serialDirName = wFileDialog.getDirectory();

		Object wObj = null;

		// Any error while reading is reported and leaves wObj null, which is handled below.
		try {
			FileInputStream wFIS = new FileInputStream(fileName);
			ObjectInputStream wOIS = new ObjectInputStream(wFIS);
			wObj = wOIS.readObject();
		} catch(Exception e) {
			PsDebug.message(e.toString());
		}

		if (wObj == null) {
			PsDebug.warning("object not loaded.");
			return;
		}

		// Prepare object according to its structure.
		PgGeometryIf wGeom;
		PvDisplayIf wDisplay;
		PjProject   wProject;
		PsMainFrame wFrame;

		// The file name becomes the name of the loaded object, overriding any stored name.
		String wName = wFileDialog.getFile();

		// A display is registered, selected and placed into a new frame with a menu bar.
		if (wObj instanceof PvDisplay) {
			wDisplay = (PvDisplayIf)wObj;
			// The stored size is read before the display is added to the frame, and when present
			// it sets the inner size of the frame at 50, 50.
			Dimension wSize = wDisplay.getSize();
			// Override name.
			wDisplay.setName(wName);
			addDisplay(wName, wDisplay);
			selectDisplay(wDisplay);
			wFrame = new PsMainFrame(wName, null);
			wFrame.setMenuBar(newMenuBar(wFrame));
			wFrame.add((Component)wDisplay, BorderLayout.CENTER);
			wDisplay.setFrame(wFrame);
			wFrame.pack();		
			if (wSize != null)
				wFrame.setInnerBounds(50, 50, 
							wSize.width, wSize.height
							);
			 else
				wFrame.setBounds(50, 50, 400, 350);
			wFrame.setVisible(true);
			addFrame(wFrame);
		} else if (wObj instanceof PgGeometryIf) { 
			// A geometry goes into the current display, created when needed, and becomes the
			// selected geometry.
			wGeom = (PgGeometryIf)wObj;
			// Override Name.
			wGeom.setName(wName);
			wDisplay = getDisplay();
			wDisplay.addGeometry(wGeom);
			wDisplay.selectGeometry(wGeom);
			wDisplay.update(wDisplay);
		} else if (wObj instanceof Applet) { 
			// An applet is placed into its own frame and initialized there; this frame is not
			// registered with the viewer.
			Applet wApplet = (Applet)wObj;
			wApplet.setName(wName);
			wFrame = new PsMainFrame(wApplet, wName, null);
			wApplet.init();
			// On Windows the frame gets a fixed position and size; elsewhere only the size is set,
			// and without an os.name value neither.
			String os = System.getProperty("os.name");
        	if( os != null ) {
				if (os.toLowerCase().startsWith("win")) {
						wFrame.setBounds( new Rectangle(420, 5, 640, 550) );
				} else {
					wFrame.setSize(640,550);
				}
			}
			wFrame.setVisible(true);
		} else if (wObj instanceof PjProject) {
			// A project is added as an instance under the file name and selected by that name.
			wProject = (PjProject)wObj;
			wProject.setName(wName);
			addProject(wProject);
			selectProject(wName);
		} 
	}

	/**
	*	Add a new Frame to this viewer.
	*/
	protected boolean addFrame(Frame frame) {
		// A frame already registered is refused with a warning.
		if (hasFrame(frame)) {
			PsDebug.warning("frame already used.");
			return false;
		}

		// The frame is appended to the frame list, which windowClosing checks and destroy
		// disposes.
		m_frameVector.addElement(frame);
		// The viewer becomes the window listener; a PsMainFrame's own listener is removed so
		// closing such a frame is handled only by windowClosing, and removeFrame restores it.
		frame.addWindowListener(this);

		if (frame instanceof PsMainFrame)
			frame.removeWindowListener(
					(PsMainFrame)frame);

		return true;
	}
}
