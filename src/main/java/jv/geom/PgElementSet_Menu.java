/*
 * Builds and runs the menus that act on one element-set geometry. init stores the geometry in
 * m_elementSetMethod's owner field m_elementSet and adds menus whose item labels come from
 * m_elementSetMethod. applyMethod first offers the chosen label to the point-set parent, then maps
 * it back to an index and runs the matching action on m_elementSet. update brings each checkbox's
 * enabled flag and state into line with the geometry. init must run before update or applyMethod,
 * since both read m_elementSet. m_prevDisplayMode carries a saved display mode from the mark and
 * unmark actions to the remove-marked-elements action.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
 * Class representing an menu to control the element set methods.
 */
public class PgElementSet_Menu extends PgPointSet_Menu{
	/**
	 * Each constant is an index into m_elementSetMethod, running without gaps from 0 to 57, and
	 * applyMethod switches on the same values. Adding a method means adding a constant, a label at
	 * the same array position, and a case in applyMethod. An index with no case there falls to the
	 * default branch and logs an error.
	 */
	public static final int MTHD_CLOSE_BOUNDARY             	= 0;
	public static final int MTHD_CONSTRAIN_BOUNDARY             = 1;
	public static final int MTHD_CHECK_NEIGHBOUR            	= 2;
	public static final int MTHD_MAKE_NEIGHBOUR            		= 3;
	public static final int MTHD_MAKE_VERTEX_NORMALS    		= 4;
	public static final int MTHD_MAKE_ELEMENT_NORMALS       	= 5;
	public static final int MTHD_REMOVE_UNUSED_VERTICES     	= 6;
	public static final int MTHD_MARK_ELEMENTS					= 7;
	public static final int MTHD_UNMARK_ELEMENTS				= 8;
	public static final int MTHD_REMOVE_MARKED_ELEMENTS		    = 9;
	public static final int MTHD_SHOW_MARKED_ELEMENTS       	= 10;
	public static final int MTHD_MARK_EDGES						= 11;
	public static final int MTHD_UNMARK_EDGES					= 12;
	public static final int MTHD_REMOVE_MARKED_EDGES			= 13;
	public static final int MTHD_SHOW_MARKED_EDGES				= 14;
	public static final int MTHD_MARK_BOUNDARIES				= 15;
	public static final int MTHD_UNMARK_BOUNDARIES				= 16;
	public static final int MTHD_REMOVE_MARKED_BOUNDARIES		= 17;
	public static final int MTHD_SHOW_MARKED_BOUNDARIES			= 18;
    public static final int MTHD_SHOW_BACKFACE              	= 19;
	public static final int MTHD_COMPUTE_AREA               	= 20;
	public static final int MTHD_COMPUTE_VOLUME             	= 21;
	public static final int MTHD_COMPUTE_L2NORM             	= 22;
	public static final int MTHD_TRIANGULATE					= 23;
	public static final int MTHD_FLIP_EDGES						= 24;
	public static final int MTHD_REFINE_INTO_FOUR				= 25;
	public static final int MTHD_PRINT_EDGE_LIST				= 26;
	public static final int MTHD_PRINT_BND_LIST					= 27;
	public static final int MTHD_SHOW_GLOBAL_ELEMENT_COLOR      = 28;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ    = 29;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_Z      = 30;
	public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE  = 31;
	public static final int MTHD_SHOW_EDGE_LABELS				= 32;
	public static final int MTHD_SHOW_ELEMENT_LABELS			= 33;
	public static final int MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR = 34;
	public static final int MTHD_SHOW_FRONT_COLOR_ON_BACK       = 35;
	public static final int MTHD_SHOW_ELEMENT_NORMAL_ARROW      = 36;
	public static final int MTHD_RESET_BOUNDARY_NORMALS         = 37;
	public static final int MTHD_SHOW_ELEMENT_TEXTURE         	= 38;
	public static final int MTHD_MARK_ALL_ELEMENTS         		= 39;
	public static final int MTHD_UNMARK_ALL_ELEMENTS         	= 40;
	public static final int MTHD_REMOVE_ELEMENT_COLORS        	= 41;
	public static final int MTHD_REMOVE_ELEMENT_NORMALS        	= 42;
	public static final int MTHD_REMOVE_ELEMENT_TEXTURE        	= 43;
	public static final int MTHD_ELEMENT_FROM_VERTEX_TEXTURE	= 44;
	public static final int MTHD_INVERT_ELEMENT_MARKS			= 45;
	public static final int MTHD_SHOW_SILHOUETTE				= 46;
	public static final int MTHD_REMOVE_BOUNDARY        	    = 47;
	public static final int MTHD_REMOVE_MARKED_VERTICES_KEEP_E  = 48;
	public static final int MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V  = 49;
	public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR     	= 50;
	public static final int MTHD_EDGE_COLOR_FROM_ELEMENT     	= 51;
   	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT= 52;
    public static final int MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX= 53;
	public static final int MTHD_SHOW_GOURAUD_SHADING 			= 54;
	public static final int MTHD_SHOW_ELEMENT_SHADING 			= 55;
	public static final int MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX = 56;
	public static final int MTHD_REMOVE_ELEMENT_BACK_COLORS 	= 57;


    /**
     * Holds one menu label per method constant, in the same order, so entry 57 belongs to
     * MTHD_REMOVE_ELEMENT_BACK_COLORS. applyMethod matches whole label strings, so the " (n)" and
     * " (shift-u)" suffixes on entries 7 and 8 are part of what must match.
     */
    public String[] m_elementSetMethod =
        {   PsConfig.getMessage(21000),
        	PsConfig.getMessage(21001),
			PsConfig.getMessage(21002),
			PsConfig.getMessage(21003),
			PsConfig.getMessage(21004),
			PsConfig.getMessage(21005),
			PsConfig.getMessage(21006),
			PsConfig.getMessage(21007)+" (n)",
			PsConfig.getMessage(21008)+" (shift-u)",
			PsConfig.getMessage(21009),
			PsConfig.getMessage(21010),
			PsConfig.getMessage(21011),
			PsConfig.getMessage(21012),
			PsConfig.getMessage(21013),
			PsConfig.getMessage(21014),
			PsConfig.getMessage(21015),
			PsConfig.getMessage(21016),
			PsConfig.getMessage(21017),
			PsConfig.getMessage(21018),
            PsConfig.getMessage(21019),
			PsConfig.getMessage(21020),
			PsConfig.getMessage(21021),
			PsConfig.getMessage(21022),
			PsConfig.getMessage(21023),
			PsConfig.getMessage(21024),
			PsConfig.getMessage(21025),
			PsConfig.getMessage(21026),
			PsConfig.getMessage(21027),
			PsConfig.getMessage(21028),
			PsConfig.getMessage(21029),
			PsConfig.getMessage(21030),
			PsConfig.getMessage(21031),
			PsConfig.getMessage(21032),
			PsConfig.getMessage(21033),
			PsConfig.getMessage(21034),
			PsConfig.getMessage(21035),
			PsConfig.getMessage(21036),
			PsConfig.getMessage(21037),
			PsConfig.getMessage(21038),
			PsConfig.getMessage(21039),
			PsConfig.getMessage(21040),
			PsConfig.getMessage(21041),
			PsConfig.getMessage(21042),
			PsConfig.getMessage(21043),
			PsConfig.getMessage(21044),
			PsConfig.getMessage(21045),
            PsConfig.getMessage(21046),
            PsConfig.getMessage(21047),
			PsConfig.getMessage(21193),
			PsConfig.getMessage(21194),
			PsConfig.getMessage(21196),
			PsConfig.getMessage(21197),
            PsConfig.getMessage(21198),
			PsConfig.getMessage(21199),
    		PsConfig.getMessage(21200),
			PsConfig.getMessage(21201),
			PsConfig.getMessage(21202),
            PsConfig.getMessage(21133) };
	
	/**
	 * Set only by init by casting its argument, so update and applyMethod need init to have run
	 * first.
	 */
	protected PgElementSet  m_elementSet;

	/**
	 * The value -1 means no display mode is saved. Mark and unmark save a mode only while the
	 * field is -1. Removing marked elements restores the saved mode to every display and resets
	 * the field to -1.
	 */
	private int m_prevDisplayMode = -1;
 	
   /**
    * Update the menu.
	* Enables/disables menu items according to their availability
	* and synchronizes their states with the geometry.
	* @param  obj      Object for which the menu is responsible.
	*                  This parameter should be used as additional security check
	*                  for correct updating.
	* @return boolean  true if update was successful, false otherwise.
    */
	public boolean update(Object obj){
		// Compares references, so update refuses any object other than the geometry given to init,
		// and in that case the parent update is skipped too.
		if (obj==null || obj!=m_elementSet) return false;

		// Color menu.
		String colorMenu = PsConfig.getMessage(21052);
		// Menus absent from this instance are skipped, so each item lookup below only runs when
		// its menu exists. Each item is still checked for null.
		if (hasMenu(colorMenu)){
			// Edge colors from vertex or element colors.
			CheckboxMenuItem edgeColor = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
			if (edgeColor!=null){
				// Flips the enabled flag only when it differs from whether any element or vertex
				// colors exist. The checkbox state below is the inverse of isShowingEdgeColors, so
				// "global" means the per-edge colors are not shown.
				if (edgeColor.isEnabled()!=(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors()))
					edgeColor.setEnabled(!edgeColor.isEnabled());
				if (edgeColor.getState()!=!m_elementSet.isShowingEdgeColors())
					edgeColor.setState(!edgeColor.getState());
			}
			CheckboxMenuItem edgeFromElement = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT]);
			if (edgeFromElement!=null){
				// This item can only be used while edge colors are shown and a color source
				// exists. This is the same rule init applies when it creates the item.
				if (edgeFromElement.isEnabled()!=(m_elementSet.isShowingEdgeColors() && (m_elementSet.hasElementColors() || m_elementSet.hasVertexColors())))
					edgeFromElement.setEnabled(!edgeFromElement.isEnabled());
				if (edgeFromElement.getState()!=m_elementSet.isShowingEdgeColorFromElements())
					edgeFromElement.setState(!edgeFromElement.getState());
			}
			
			// Element colors.
			CheckboxMenuItem showGlobalElemCol = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
			if (showGlobalElemCol!=null){
				// Same inverse rule as the edge color item: the item is enabled only when element
				// colors exist, and it is checked when they are not shown.
				if (showGlobalElemCol.isEnabled()!=m_elementSet.hasElementColors())
					showGlobalElemCol.setEnabled(m_elementSet.hasElementColors());
				if (showGlobalElemCol.getState()!=!m_elementSet.isShowingElementColors())	// Global Color means no local colors.
					showGlobalElemCol.setState(!showGlobalElemCol.getState());
			}
			
			// Element back colors.
			CheckboxMenuItem showGlobalElemBackCol = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
			if (showGlobalElemBackCol!=null){
				// Enable disable back color.
				if (m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()){
					if (showGlobalElemBackCol.isEnabled()!=m_elementSet.hasElementBackColors()){
						showGlobalElemBackCol.setEnabled(m_elementSet.hasElementBackColors());
					}
				}
				if (showGlobalElemBackCol.getState()!=!m_elementSet.isShowingElementBackColors())	// Global Color means no local colors.
					showGlobalElemBackCol.setState(!showGlobalElemBackCol.getState());
			}
			CheckboxMenuItem showFrontOnBack = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK]);
			if (showFrontOnBack!=null){
				// The front-on-back checkbox is checked exactly when neither a single back color
				// nor per-element back colors are shown.
				if (m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()){
					if (showFrontOnBack.getState())
						showFrontOnBack.setState(false);
				} else {
					if (!showFrontOnBack.getState())
						showFrontOnBack.setState(true);
				}
			}


      // Shading menu points.
			CheckboxMenuItem showGourSha = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING]);
			if (showGourSha!=null){
				// The shading items mirror the geometry's flags directly, without inversion. For
				// each item only a differing state is flipped.
				if (showGourSha.getState()!=m_elementSet.isShowingSmoothLighting())
					showGourSha.setState(!showGourSha.getState());
			}
			CheckboxMenuItem showElemSha = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING]);
			if (showElemSha!=null){
				if (showElemSha.getState()!=m_elementSet.isShowingSmoothElementColors())
					showElemSha.setState(!showElemSha.getState());
			}
			CheckboxMenuItem showElemFromVertex = (CheckboxMenuItem)getMenuItem(colorMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX]);
			if (showElemFromVertex!=null){
				// The color-from-vertex item is usable only when vertex colors exist.
				if (showElemFromVertex.isEnabled()!=m_elementSet.hasVertexColors())
					showElemFromVertex.setEnabled(!showElemFromVertex.isEnabled());
				if (showElemFromVertex.getState()!=m_elementSet.isShowingElementFromVertexColors())
					showElemFromVertex.setState(!showElemFromVertex.getState());
			}
		}
		
		// Display menu.
		String displayMenu = PsConfig.getMessage(21049);
		if (hasMenu(displayMenu)){
			// The display menu checkboxes copy their state straight from the matching show flags
			// of the geometry.
			CheckboxMenuItem showElementLabels = (CheckboxMenuItem)getMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS]);
			if (showElementLabels!=null){
				if (showElementLabels.getState()!=m_elementSet.isShowingElementLabels())
					showElementLabels.setState(m_elementSet.isShowingElementLabels());
			}
			CheckboxMenuItem showTaggedElements = (CheckboxMenuItem)getMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS]);
			if (showTaggedElements!=null){
				if (showTaggedElements.getState()!=m_elementSet.isShowingTaggedElements())
					showTaggedElements.setState(m_elementSet.isShowingTaggedElements());
			}
			CheckboxMenuItem showElementNormals = (CheckboxMenuItem)getMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW]);
			if (showElementNormals!=null){
				if (showElementNormals.getState()!=m_elementSet.isShowingElementNormalArrow())
					showElementNormals.setState(m_elementSet.isShowingElementNormalArrow());
			}
			CheckboxMenuItem showBackface = (CheckboxMenuItem)getMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_BACKFACE]);
            if (showBackface!=null){
				if (showBackface.getState()!=m_elementSet.isShowingBackface())
					showBackface.setState(m_elementSet.isShowingBackface());
			}
			CheckboxMenuItem showElementTexture = (CheckboxMenuItem)getMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_TEXTURE]);
            if (showElementTexture!=null){
				if (showElementTexture.getState()!=m_elementSet.isShowingElementTexture())
					showElementTexture.setState(m_elementSet.isShowingElementTexture());
			}
		}
		
		// The point-set items are synced after the element items. The parent's result is the
		// result of this method.
		return super.update(obj);
	}
	
    /**
     * Apply the method indicated by the specified string.
     */
    public boolean applyMethod(String method){

		// Check if method applies for any geometry.
		if (super.applyMethod(method))
			return true;

		// Apply method which is valid for element sets.
    	int type = PsMethodMenu.getIndexOfMethod(m_elementSetMethod, method);
        // The index found in m_elementSetMethod picks the action. Every handled case returns true,
        // including cases whose work only logs or only partly succeeds.
        switch(type){

            // A label that is in the array but has no case below, such as the edge marking
            // entries, is reported here.
            default:
				PsDebug.error("method string = "+method+" does not match a constant", this);
				return false;
			// -1 means the label is not in m_elementSetMethod, for example a plain menu heading.
			case -1:		// No Method (label).
				return false;

            case MTHD_CLOSE_BOUNDARY: 				// "Close"
                m_elementSet.close();
                return true;
				
            case MTHD_CONSTRAIN_BOUNDARY:			// "Constrain Open Boundaries"
            	PgBndPolygon bnd[] = m_elementSet.getBoundaries();
            	// Boundaries carrying tag 2 are skipped. A failed constrain only logs a warning,
            	// so the loop continues and the method still returns true.
            	for (int b=0; b<bnd.length; b++){
            		if (bnd[b].hasTag(2))
            			continue;
            		if (!bnd[b].constrain())
            			PsDebug.warning("constrain failed on bnd = "+b);
            	}
            	return true;

            case MTHD_CHECK_NEIGHBOUR:				// "Check Neighbour"
                m_elementSet.checkNeighbour(true);
            	return true;
                
            case MTHD_MAKE_NEIGHBOUR:				// "Make Neighbour"
                m_elementSet.makeNeighbour();
            	return true;
                
            case MTHD_MAKE_VERTEX_NORMALS:			// "Make Vertex Normals"
                // Each of these two actions computes the normals and then turns their display on,
                // so the result is visible at once.
                m_elementSet.makeVertexNormals();
                m_elementSet.showVertexNormals(true);
                return true;
                
            case MTHD_MAKE_ELEMENT_NORMALS:			// "Make Element Normals"
                m_elementSet.makeElementNormals();
                m_elementSet.showElementNormals(true);
                return true;
                
            case MTHD_REMOVE_UNUSED_VERTICES:		// "Remove Unused Vertices"
                m_elementSet.removeUnusedVertices();
                return true;

            case MTHD_MARK_ELEMENTS:				// "Mark Elements"
            	// Force display in Pick mode.
            	Enumeration displays = m_elementSet.getDisplays();
            	// The current mode is saved only when nothing is saved yet. For example, a display
            	// in mode 3 is marked: 3 is saved and mode 10 is set. A later unmark sets mode 11
            	// but keeps 3 saved. Removing marked elements then restores 3. With several
            	// displays, the mode of the last display enumerated is the one kept.
            	boolean bSaveMode = m_prevDisplayMode==-1;
            	for (; displays!=null && displays.hasMoreElements();){
            		PvDisplayIf pdi = (PvDisplayIf)displays.nextElement();
            		if (bSaveMode)
            			m_prevDisplayMode = pdi.getMajorMode();
            		pdi.setMajorMode(10);
            	}
               	return true;
               	
            case MTHD_UNMARK_ELEMENTS:				// "Unmark Elements"
            	// Force display in Pick mode.
            	displays = m_elementSet.getDisplays();
            	// Same saving rule as marking, so switching between mark and unmark never
            	// overwrites the first saved mode.
            	bSaveMode = m_prevDisplayMode==-1;
            	for (; displays!=null && displays.hasMoreElements();){
            		PvDisplayIf pdi = (PvDisplayIf)displays.nextElement();
            		if (bSaveMode)
            			m_prevDisplayMode = pdi.getMajorMode();
            		pdi.setMajorMode(11);
            	}
               	return true;

            case MTHD_REMOVE_MARKED_ELEMENTS:		// "Remove Marked Elements"
            case MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V: // "Remove Marked Elements Keep Vertices"
            	// Flag marked elements for removal.
            	PiVector vec[] = m_elementSet.getElements();
            	// Elements marked with tag 1 also receive tag 2 before removeMarkedElements runs.
            	// Both removal variants share this step.
            	for (int i=m_elementSet.getNumElements()-1; i>=0; i--){
            		if (vec[i].hasTag(1))
            			vec[i].setTag(2);
            	}
            	// The plain variant also drops vertices no longer used by any element. The
            	// keep-vertices variant leaves the vertex array unchanged.
            	if (type==MTHD_REMOVE_MARKED_ELEMENTS){
	                // Remove tagged elements and clean up vertex array.
	            	m_elementSet.removeMarkedElements();
	            	m_elementSet.removeUnusedVertices();
            	} else {
	                // Remove tagged elements and keep vertex array.
	            	m_elementSet.removeMarkedElements();
            	}
            	// Restores the display mode saved by mark or unmark, if one was saved, and clears
            	// the saved value. A later mark then saves afresh.
            	if (m_prevDisplayMode!=-1){
	            	displays = m_elementSet.getDisplays();
	            	for (; displays!=null && displays.hasMoreElements();){
	            		PvDisplayIf pdi = (PvDisplayIf)displays.nextElement();
						pdi.setMajorMode(m_prevDisplayMode);
					}
					m_prevDisplayMode = -1;
				}
                return true;

            case MTHD_SHOW_MARKED_ELEMENTS: 		// "Show Marked Elements"
                m_elementSet.showTaggedElements(!m_elementSet.isShowingTaggedElements());
                return true;

			case MTHD_SHOW_BACKFACE:
                m_elementSet.showBackface(!m_elementSet.isShowingBackface());
                return true;
                
            case MTHD_COMPUTE_AREA: 				// "Compute Area"
				// The compute actions only log the geometry's name and the computed value through
				// PsDebug. They do not change the geometry.
				PsDebug.message(PsConfig.getMessage(33024)+ " = "+m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33025)+ " = "+m_elementSet.getArea());
                return true;
				
            case MTHD_COMPUTE_VOLUME: 				// "Compute Volume"
				PsDebug.message(PsConfig.getMessage(33026)+" = "+m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33027)+" = "+m_elementSet.getVolume());
                return true;
				
            case MTHD_COMPUTE_L2NORM: 				// "Compute L2 Norm"
				PsDebug.message(PsConfig.getMessage(33028)+" = "+m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33029) +" = "+m_elementSet.getL2Norm());
				m_elementSet.getL2Matrix(null);
                return true;
            	
            case MTHD_TRIANGULATE:					// "Triangulate"
            	PgElementSet.triangulate(m_elementSet);
                return true;

            case MTHD_FLIP_EDGES:					// "Flip Edges"
                m_elementSet.flipEdges();
            	return true;

            case MTHD_PRINT_EDGE_LIST:				// "Print Edges"
				PsDebug.message(PsConfig.getMessage(33019)+ " = "+m_elementSet.getName());
                PsDebug.message(m_elementSet.printEdgeList());
            	return true;

            case MTHD_PRINT_BND_LIST:				// "Print Boundaries"
				PsDebug.message(PsConfig.getMessage(33020)+ " = "+m_elementSet.getName());
				// A null or empty boundary list prints a single message. Otherwise each boundary
				// is printed by index, and those with tag 2 get a fixed message instead of their
				// contents.
				if (m_elementSet.m_bndList!=null && m_elementSet.m_bndList.length!=0){
	                for (int b=0; b<m_elementSet.m_bndList.length; b++){
	                	if (m_elementSet.m_bndList[b].hasTag(2))
	                		PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+b+"] = "+PsConfig.getMessage(33023));
				        else {
	                		PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+b+"] = ");
	                		PsDebug.message( m_elementSet.m_bndList[b].toString());
				        }
				    }
				} else {
					PsDebug.message("\t "+PsConfig.getMessage(33021));
				}
            	return true;

            // The geometry's flag is toggled here. The checkbox state is left for update to
            // invert.
            case MTHD_SHOW_GLOBAL_ELEMENT_COLOR:	// "Show Global Element Color"
            	// Show element color with appropriate menu state set.
            	m_elementSet.showElementColors(!m_elementSet.isShowingElementColors());
            	return true;

            case MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ:	// "Make Element Color from XYZ"
            	// Make element color from xyz and show it.
                m_elementSet.makeElementColorsFromXYZ();
                m_elementSet.showElementColors(true);
                m_elementSet.showElements(true);
            	// Set menu state in color check box.
    			CheckboxMenuItem mi = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052),m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
    			if (mi!=null)
    				mi.setState(false);
                return true;
                
            case MTHD_MAKE_ELEMENT_COLOR_FROM_Z:	// "Make Element Color from Z"
            	// Make element color from z and show it.
                m_elementSet.makeElementColorsFromZ();
                m_elementSet.showElementColors(true);
                m_elementSet.showElements(true);
            	// Set menu state in color check box.
    			mi = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052),m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
    			if (mi!=null)
    				mi.setState(false);
                return true;

            case MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE:// "Make Element Color from Z-Hue"
            	// Make element color from z-hue and show it.
                m_elementSet.makeElementColorsFromZHue();
                m_elementSet.showElementColors(true);
                m_elementSet.showElements(true);
            	// Set menu state in color check box.
    			mi = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052),m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
    			if (mi!=null)
    				mi.setState(false);
                return true;
                
            case MTHD_SHOW_ELEMENT_LABELS:         // "Show Element Labels"
            	m_elementSet.showElementLabels(!m_elementSet.isShowingElementLabels());
            	// Turning labels on also forces the elements to be drawn. Turning them off leaves
            	// element display as it was.
            	if (m_elementSet.isShowingElementLabels())
            		m_elementSet.showElements(true);
              return true;

            case MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR:// "Show Global Element Back Color"
                // Back colors are tied to element orientation, so element normals are computed
                // first when missing.
                if (!m_elementSet.hasElementNormals())
                    m_elementSet.makeElementNormals();
            	m_elementSet.showElementBackColors(!m_elementSet.isShowingElementBackColors());
            	return true;

            case MTHD_SHOW_FRONT_COLOR_ON_BACK:     // "Show Front Color on Back"
               if (!m_elementSet.hasElementNormals())
                    m_elementSet.makeElementNormals();
               // If any back coloring is on, both kinds are turned off and the global back color
               // item is disabled. The checkbox itself is not touched here.
               if (m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()){
            		m_elementSet.showElementBackColor(false);
            		m_elementSet.showElementBackColors(false);
                	mi = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052),m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
        			if (mi!=null && mi.isEnabled())
        				mi.setEnabled(false);
                } else {
                	// The single back color is enabled, and the global back item is enabled only
                	// when per-element back colors exist. Without them the item is forced checked.
                	// The last test makes per-element back colors shown exactly when the item is
                	// unchecked. For example, with no back color array the item ends up checked
                	// and disabled, so showElementBackColors(false) is applied if they were shown.
                	m_elementSet.showElementBackColor(true);
 					mi = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052),m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
					if (mi!=null) {
						if (mi.isEnabled()!=m_elementSet.hasElementBackColors()){
							mi.setEnabled(m_elementSet.hasElementBackColors());
						}
						if (!m_elementSet.hasElementBackColors())
							mi.setState(true);
						if (m_elementSet.isShowingElementBackColors()==mi.getState()){
							m_elementSet.showElementBackColors(!mi.getState());
						}
					}
				}
                return true;

            case MTHD_SHOW_ELEMENT_NORMAL_ARROW:    // "Show Normal Arrows"
            	m_elementSet.showElementNormalArrow(!m_elementSet.isShowingElementNormalArrow());
            	return true;
				
            case MTHD_RESET_BOUNDARY_NORMALS:       // "Reset Boundary Normals"
               m_elementSet.resetBoundaryNormals();
               return true;
			
			case MTHD_SHOW_ELEMENT_TEXTURE:			// "Show Texture Map"
            	m_elementSet.showElementTexture(!m_elementSet.isShowingElementTexture());
            	return true;
			
			case MTHD_MARK_ALL_ELEMENTS:			// "Mark All Elements"
				// Tag 1 is the mark used by the mark, show and remove actions. Here it is set on
				// every element, and the next case clears it on every element.
				int nE = m_elementSet.getNumElements();
				for (int i=0; i<nE; i++)
					m_elementSet.getElement(i).setTag(1);
				return true;
			
			case MTHD_UNMARK_ALL_ELEMENTS:			// "Unmark All Elements"
				nE = m_elementSet.getNumElements();
				for (int i=0; i<nE; i++)
					m_elementSet.getElement(i).clearTag(1);
				return true;
			

            case MTHD_SHOW_GOURAUD_SHADING:			// "Show Gouraud Shading"
                m_elementSet.showSmoothLighting(!m_elementSet.isShowingSmoothLighting());
                // Gouraud shading is turned on or off first. Vertex normals are created only when
                // it is now on and none exist.
                if (m_elementSet.isShowingSmoothLighting() && !m_elementSet.hasVertexNormals())
                    m_elementSet.makeVertexNormals();
            	return true;

            case MTHD_SHOW_ELEMENT_SHADING:			// "Show Element Shading"
                m_elementSet.showSmoothElementColors(!m_elementSet.isShowingSmoothElementColors());
            	return true;

            case MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX: // "Show Color from Vertex"
            	m_elementSet.showElementFromVertexColors(!m_elementSet.isShowingElementFromVertexColors());
            	return true;

          // Toggles edge colors. It then disables the item looked up under the menu name given in
          // the call, if that item is found and enabled.
          case MTHD_SHOW_GLOBAL_EDGE_COLOR:			// "Show Global Edge Color"
            	// Toggle edge colors and disable the edge color from element item.
            	m_elementSet.showEdgeColors(!m_elementSet.isShowingEdgeColors());
				mi = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21197),m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT]);
				if (mi!=null && mi.isEnabled())
					mi.setEnabled(false);
            	return true;

            case MTHD_EDGE_COLOR_FROM_ELEMENT:		// "Show Element Edge Color"
            	// Show element edge color.
            	m_elementSet.showEdgeColorFromElements(!m_elementSet.isShowingEdgeColorFromElements());
            	return true;

            case MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT:	// "Make Vertex Color from Element Color"
            	// Make Vertex color from Element color and show it.
            	m_elementSet.makeVertexFromElementColors();
            	m_elementSet.showVertexColors(true);
            	return true;
            
            case MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX:	// "Make Element Color from Vertex Color"
            	// Make element color from vertex color and show it.
            	m_elementSet.makeElementFromVertexColors();
            	m_elementSet.showElementColors(true);
            	return true;
            
			case MTHD_INVERT_ELEMENT_MARKS:		// "Invert Element Marks"
				nE = m_elementSet.getNumElements();
				// Flips tag 1 on each element, so marked elements become unmarked and the rest
				// become marked.
				for (int i=0; i<nE; i++){
					if (m_elementSet.getElement(i).hasTag(1))
						m_elementSet.getElement(i).clearTag(1);
					else
						m_elementSet.getElement(i).setTag(1);
				}
				m_elementSet.removeUnusedVertices();
				return true;
			case MTHD_SHOW_SILHOUETTE:		// "Show Silhouette"
				// The silhouette flag is a public field toggled directly. Element normals are made
				// only when it is switched on and none exist.
				m_elementSet.m_bShowSilhouette = !m_elementSet.m_bShowSilhouette;
				if (m_elementSet.m_bShowSilhouette && !m_elementSet.hasElementNormals())
					m_elementSet.makeElementNormals();
				return true;

            case MTHD_REMOVE_ELEMENT_COLORS:	//"Remove Element Colors"
    			// Each remove action first turns off the display of the data and then sets the
    			// array to null.
    			m_elementSet.showElementColors(false);
            	m_elementSet.setElementColors(null);
				return true;
			case MTHD_REMOVE_ELEMENT_BACK_COLORS: //"Remove Element Back Colors"
    			m_elementSet.showElementBackColors(false);
            	m_elementSet.setElementBackColors(null);
				return true;

            case MTHD_REMOVE_ELEMENT_NORMALS:	//"Remove Element Normals"
    			m_elementSet.showElementNormals(false);
            	m_elementSet.setElementNormals(null);
				return true;
            case MTHD_ELEMENT_FROM_VERTEX_TEXTURE: //"Element from Vertex Texture"
    			// Element texture is derived from the vertex texture first, and only then are the
    			// vertex textures dropped.
    			m_elementSet.makeElementFromVertexTexture();
            	m_elementSet.setVertexTextures(null);
				return true;
            case MTHD_REMOVE_BOUNDARY:       	// "Remove Boundary"
               m_elementSet.removeBoundaries();
               return true;
        }
    }
    
    /**
     * Initializes the menus to control geometry objects.
     */
    public void init(PsObject object) {
        // Make the general geometry menus.
        super.init(object);
		// Save the geometry in the local handle.
		m_elementSet = (PgElementSet)object;

        // 'Elements' main menu.
		String eleMenu = PsConfig.getMessage(21048);
		// The Elements menu holds the actions that only print or check: edge and boundary lists,
		// area, volume, L2 norm and neighbour check.
		addMenu(eleMenu);
		addMenuItem(eleMenu,m_elementSetMethod[MTHD_PRINT_EDGE_LIST]);
		addMenuItem(eleMenu,m_elementSetMethod[MTHD_PRINT_BND_LIST]);
		addMenuItem(eleMenu,m_elementSetMethod[MTHD_COMPUTE_AREA]);
		addMenuItem(eleMenu,m_elementSetMethod[MTHD_COMPUTE_VOLUME]);
		addMenuItem(eleMenu,m_elementSetMethod[MTHD_COMPUTE_L2NORM]);
		addMenuItem(eleMenu,m_elementSetMethod[MTHD_CHECK_NEIGHBOUR]);


		// Display menu.
		String displayMenu = PsConfig.getMessage(21049);
		addMenu(displayMenu);
		// Checkbox items are created with their state taken from the geometry's current flags,
		// which update later keeps in step.
		addMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW],m_elementSet.isShowingElementNormalArrow());
		getMenu(displayMenu).addSeparator();
		addMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS],m_elementSet.isShowingElementLabels());
		addMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS],m_elementSet.isShowingTaggedElements());
		addMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_BACKFACE],m_elementSet.isShowingBackface());
		addMenuItem(displayMenu,m_elementSetMethod[MTHD_SHOW_SILHOUETTE],m_elementSet.m_bShowSilhouette);
		
		// Submenu Mark.
		String acMenu = PsConfig.getMessage(21050);
        // The Mark menu begins with a separator, and its items all act on tag 1 of the elements.
        addMenu(acMenu);
		getMenu(acMenu).addSeparator();
		addMenuItem(acMenu,m_elementSetMethod[MTHD_MARK_ELEMENTS]);
		addMenuItem(acMenu,m_elementSetMethod[MTHD_MARK_ALL_ELEMENTS]);
		addMenuItem(acMenu,m_elementSetMethod[MTHD_UNMARK_ELEMENTS]);
		addMenuItem(acMenu,m_elementSetMethod[MTHD_UNMARK_ALL_ELEMENTS]);
		addMenuItem(acMenu,m_elementSetMethod[MTHD_INVERT_ELEMENT_MARKS]);
		
		// Submenu Remove.
		String removeMenu = PsConfig.getMessage(21051);
        addMenu(removeMenu);
		// Remove-unused-vertices is inserted at position 1 rather than appended, so it sits among
		// entries that may already be in the Remove menu.
		insertMenuItem(1,removeMenu,m_elementSetMethod[MTHD_REMOVE_UNUSED_VERTICES], null);
		getMenu(removeMenu).addSeparator();
		addMenuItem(removeMenu,m_elementSetMethod[MTHD_REMOVE_BOUNDARY]);
		
		getMenu(removeMenu).addSeparator();
		addMenuItem(removeMenu,m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS]);
		addMenuItem(removeMenu,m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V]);
		addMenuItem(removeMenu,m_elementSetMethod[MTHD_REMOVE_ELEMENT_COLORS]);
		addMenuItem(removeMenu,m_elementSetMethod[MTHD_REMOVE_ELEMENT_BACK_COLORS]);
		addMenuItem(removeMenu,m_elementSetMethod[MTHD_REMOVE_ELEMENT_NORMALS]);
		Object mi = null;
		
		// Element color menu.
		String elemColorMenu = PsConfig.getMessage(21052);
		addMenu(elemColorMenu);
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT]);
		getMenu(elemColorMenu).addSeparator();
        // Same inverse state and enabling rule that update uses for the global edge color item.
        addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR],!m_elementSet.isShowingEdgeColors()).setEnabled(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());
        // The element-edge-color item starts enabled only if edge colors are shown and some color
        // source exists.
        addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT],m_elementSet.isShowingEdgeColorFromElements()).setEnabled(m_elementSet.isShowingEdgeColors() && (m_elementSet.hasElementColors() || m_elementSet.hasVertexColors()));
    	getMenu(elemColorMenu).addSeparator();
 		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR],!m_elementSet.isShowingElementColors()).setEnabled(m_elementSet.hasElementColors());
		// The global back color item starts checked when back colors are not shown, and enabled
		// only when per-element back colors exist.
		CheckboxMenuItem mi2 = addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR],!m_elementSet.isShowingElementBackColors());
		mi2.setEnabled(m_elementSet.hasElementBackColors());
		// With no back coloring shown, the item is forced checked and disabled. This matches the
		// state the front-on-back action leaves behind.
		if (!m_elementSet.isShowingElementBackColor() && !m_elementSet.isShowingElementBackColors() && mi2!=null){
			mi2.setState(true);
			mi2.setEnabled(false);
		}
		// Front-on-back starts checked exactly when no back coloring is shown, the same rule
		// update applies.
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK],!(m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()));
    	getMenu(elemColorMenu).addSeparator();
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ]);
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z]);
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE]);
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX]);
    	getMenu(elemColorMenu).addSeparator();
		// The shading items start from the geometry's smooth-lighting, smooth-element-color and
		// color-from-vertex flags.
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING],m_elementSet.isShowingSmoothLighting());
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING],m_elementSet.isShowingSmoothElementColors());
		addMenuItem(elemColorMenu,m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX],m_elementSet.isShowingElementFromVertexColors());

		// Element normals menu.
		String normalMenu = PsConfig.getMessage(21053);
		addMenu(normalMenu);
		// This menu groups normal computation with mesh changes: neighbour building, triangulation
		// and edge flipping.
		addMenuItem(normalMenu,m_elementSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(normalMenu,m_elementSetMethod[MTHD_MAKE_ELEMENT_NORMALS]);
		addMenuItem(normalMenu,m_elementSetMethod[MTHD_MAKE_NEIGHBOUR]);
		addMenuItem(normalMenu,m_elementSetMethod[MTHD_TRIANGULATE]);
		addMenuItem(normalMenu,m_elementSetMethod[MTHD_FLIP_EDGES]);

		// Element texture menu.
		String textureMenu = PsConfig.getMessage(21054);
		addMenu(textureMenu);
		getMenu(textureMenu).addSeparator();
		// The texture menu starts with a separator and gets a single element-from-vertex-texture
		// action.
		addMenuItem(textureMenu,m_elementSetMethod[MTHD_ELEMENT_FROM_VERTEX_TEXTURE]);
		
		// Other menu.
		String otherMenu = PsConfig.getMessage(21203);
		addMenu(otherMenu);
		// Boundary actions go in the last menu: constrain open boundaries, reset boundary normals
		// and close.
		addMenuItem(otherMenu,m_elementSetMethod[MTHD_CONSTRAIN_BOUNDARY]);
		addMenuItem(otherMenu,m_elementSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);
		addMenuItem(otherMenu,m_elementSetMethod[MTHD_CLOSE_BOUNDARY]);
	}
}
