/*
 * Builds and runs the polygon-specific menu entries for a polyline object, on top of the point-set
 * menu it extends. init must run first: it stores the polygon in m_polygon and adds labelled
 * entries under several menu titles. applyMethod turns a chosen label back into its MTHD_ index
 * and calls the matching PgPolygon operation, giving the inherited handler the first chance.
 * update copies the polygon's current flags back onto the checkbox entries, and then lets the
 * superclass do the same for its own entries.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
* Menu to control a polyline.
*/

public class PgPolygon_Menu extends PgPointSet_Menu {
	
	/**
	 * Each MTHD_ value is a position in m_polygonMethod, so the values 0 to 27 must match the
	 * order of the 28 label strings; adding an entry means appending both a constant and a label
	 * at the same index.
	 */
	public static final int MTHD_CLOSE						=  0;
	public static final int MTHD_TRIANGULATE  	            =  1;
	public static final int MTHD_LENGTH	                    =  2;
	public static final int MTHD_MAKE_VERTEX_NORMALS		=  3;
	public static final int MTHD_SHOW_POLYGON_START_ARROW	=  4;
	public static final int MTHD_SHOW_POLYGON_END_ARROW	    =  5;
	public static final int MTHD_SHOW_EDGE_LABELS           =  6;
	public static final int MTHD_MAKE_VERTEX_BINORMALS		=  7;
	public static final int MTHD_MAKE_VERTEX_OFFSET_NORMALS	=  8;
	public static final int MTHD_MAKE_VERTEX_CURVATURE_NORMALS	=  9;
	public static final int MTHD_REMOVE_EDGE_COLORS	    	=  10;
	public static final int MTHD_REMOVE_EDGE_NORMALS	    =  11;
	public static final int MTHD_REMOVE_MARKED_EDGES        =  12;
	public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR     =  13;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_XYZ   =  14;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_Z     =  15;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE =  16;
	public static final int MTHD_SHOW_EDGE_NORMAL_ARROW	    =  17;
	public static final int MTHD_MARK_ALL_EDGES             =  18;
	public static final int MTHD_UNMARK_ALL_EDGES           =  19;
	public static final int MTHD_INVERT_EDGE_MARKS          =  20;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_EDGE=  21;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_VERTEX=  22;
	public static final int MTHD_SHOW_GOURAUD_SHADING	    =  23;
	public static final int MTHD_SHOW_EDGE_SHADING		    =  24;
	public static final int MTHD_SHOW_EDGE_COLOR_FROM_VERTEX=  25;
	public static final int MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH=26;
	public static final int MTHD_MAKE_EDGE_COLOR_FROM_LENGTH  =27;
	
	/**
	* Polygon Menu Entries, indexed by the MTHD_ constants.
	*/
	public String[] m_polygonMethod= {
			PsConfig.getMessage( 21103 ),
			PsConfig.getMessage( 21023 ),
			PsConfig.getMessage( 21091 ),
			PsConfig.getMessage( 21004 ),
			PsConfig.getMessage( 21092 ),
			PsConfig.getMessage( 21093 ),
			PsConfig.getMessage( 21032 ),
			PsConfig.getMessage( 21100 ),
			PsConfig.getMessage( 21101 ),
			PsConfig.getMessage( 21102 ),
			PsConfig.getMessage( 21209 ),
			PsConfig.getMessage( 21210 ),
			PsConfig.getMessage( 21013 ),
			PsConfig.getMessage( 21196 ),
			PsConfig.getMessage( 21211 ),
			PsConfig.getMessage( 21212 ),
			PsConfig.getMessage( 21213 ),
			PsConfig.getMessage( 21214 ),
			PsConfig.getMessage( 21215 ),
			PsConfig.getMessage( 21216 ),
			PsConfig.getMessage( 21217 ),
			PsConfig.getMessage( 21218 ),
			PsConfig.getMessage( 21219 ),
			PsConfig.getMessage( 21200 ),
			PsConfig.getMessage( 21207 ),
			PsConfig.getMessage( 21208 ),
			PsConfig.getMessage( 21222 ),
			PsConfig.getMessage( 21224 )
	};
	
	/**
	* Related polygon.
	*/
	protected PgPolygon m_polygon;

	/**
	* Interpret method, calls inherited method if necessary.
	* @param method String		related method as contained in menu.
	* @return boolean             true if method found and executed.
	*/
	public boolean applyMethod(String method) {            
		// The inherited menus are tried first, so a label that also exists in the point-set menu
		// is handled there and never reaches the cases below.
		if (super.applyMethod(method)) return true;
		// getIndexOfMethod gives the position of the label within m_polygonMethod, or -1 when it
		// is absent; for example, a label equal to m_polygonMethod[2] yields 2, which selects
		// MTHD_LENGTH.
		switch (PsMethodMenu.getIndexOfMethod(m_polygonMethod, method)) {
			case -1			:           return false;
			case MTHD_CLOSE	: 
				// Toggles closedness; update later mirrors the result onto the checkbox in the
				// menu titled by message 21053.
				m_polygon.setClosed(!m_polygon.isClosed());
				break;
			case MTHD_TRIANGULATE	: {
				// A null or empty result stops here without creating anything, yet the method
				// still returns true because it leaves the switch through break.
				PiVector  trias[]= m_polygon.triangulate();
				if (trias == null || trias.length == 0)  {
					break;
				}
				// The new element set takes the polygon's vertex dimension, vertex count and
				// vertices, plus one element per triangle returned above.
				PgElementSet triangulation = new PgElementSet(m_polygon.getDimOfVertices());
				triangulation.setName( PsConfig.getMessage(15011) );
				triangulation.setNumVertices(m_polygon.getNumVertices());
				triangulation.setVertices(m_polygon.getVertices());
				triangulation.setNumElements(trias.length);
				triangulation.setElements(trias);
				// The triangulation is added to every display currently showing the polygon and is
				// selected in each one; a null enumeration means nothing is added anywhere.
				Enumeration displays= m_polygon.getDisplays();
				while (displays != null && displays.hasMoreElements()) {
					PvDisplayIf display = (PvDisplayIf) displays.nextElement();
					display.addGeometry(triangulation);
					display.selectGeometry(triangulation);
				}
				break;
			}
			case MTHD_LENGTH						: 
				// Reports the polygon name and length through a debug message and returns at once,
				// with no later step for this case.
				PsDebug.message( PsConfig.getMessage( 15009 )+" = "+
					m_polygon.getName()+"\n\t"+
					PsConfig.getMessage( 15010 )+" = "+
					m_polygon.getLength());
				return true;
			case MTHD_MAKE_VERTEX_NORMALS			:
				// As in the other make cases, the data is computed first and then display is
				// switched on, so the new normals become visible straight away.
				m_polygon.makeNormals();
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_SHOW_POLYGON_START_ARROW	: 
				m_polygon.showPolygonStartArrow(!m_polygon.isShowingPolygonStartArrow());
				break;
			case MTHD_SHOW_POLYGON_END_ARROW		: 
				m_polygon.showPolygonEndArrow(!m_polygon.isShowingPolygonEndArrow());
				break;
			case MTHD_SHOW_EDGE_LABELS	: 
				m_polygon.showEdgeLabels(!m_polygon.isShowingEdgeLabels());
				// Turning labels on also forces edges visible so the labels have something to
				// attach to; turning them off leaves edge visibility unchanged.
				if (m_polygon.isShowingEdgeLabels()) m_polygon.showEdges(true);
				break;
			case MTHD_MAKE_VERTEX_BINORMALS 		: 
				m_polygon.makeBiNormals();
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_MAKE_VERTEX_OFFSET_NORMALS 	: 
				m_polygon.makeOffsetNormals();
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_MAKE_VERTEX_CURVATURE_NORMALS 		: 
				m_polygon.makeCurvatureNormals();
				m_polygon.showVertexNormals(true);
				break;
			case MTHD_REMOVE_EDGE_COLORS 	: 
				// Display of edge colors is switched off before the colors are removed, and the
				// same order is used for edge normals below.
				m_polygon.showEdgeColors( false );
				m_polygon.removeEdgeColors();
				break;
			case MTHD_REMOVE_EDGE_NORMALS 	: 
				m_polygon.showEdgeNormals( false );
				m_polygon.removeEdgeNormals();
				break;
			case MTHD_REMOVE_MARKED_EDGES	: 
				// Not yet implemented 
				break;				
			// Returns directly instead of using break; the result is the same true that the other
			// handled cases reach.
			case MTHD_SHOW_EDGE_NORMAL_ARROW	:
				m_polygon.showEdgeNormalArrow(!m_polygon.isShowingEdgeNormalArrow());
				return true;
			case MTHD_SHOW_GLOBAL_EDGE_COLOR	: 
				m_polygon.showEdgeColors( !m_polygon.isShowingEdgeColors() );
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_XYZ   : 
				// Each of these three color cases generates edge colors and then shows both the
				// colors and the edges.
				m_polygon.makeEdgeColorsFromXYZ();
				m_polygon.showEdgeColors(true);
				m_polygon.showEdges(true);
				break;		
			case MTHD_MAKE_EDGE_COLOR_FROM_Z	: 		
				m_polygon.makeEdgeColorsFromZ();
				m_polygon.showEdgeColors(true);
				m_polygon.showEdges(true);
			break;	
			case MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE : 
				m_polygon.makeEdgeColorsFromZHue();
				m_polygon.showEdgeColors(true);
				m_polygon.showEdges(true);
				break;
			case MTHD_MAKE_VERTEX_COLOR_FROM_EDGE	: 
				// Copies edge colors onto vertices and turns on vertex colors; the next case does
				// the reverse direction for edges.
				m_polygon.makeVertexFromEdgeColors();
				m_polygon.showVertexColors(true);
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_VERTEX	:
				m_polygon.makeEdgeFromVertexColors();
				m_polygon.showEdgeColors(true);
				break;	
			case MTHD_SHOW_GOURAUD_SHADING	: 
				m_polygon.showSmoothLighting(!m_polygon.isShowingSmoothLighting());
				break;	
			case MTHD_SHOW_EDGE_SHADING: 
				m_polygon.showSmoothEdgeColors(!m_polygon.isShowingSmoothEdgeColors());	
				break;		
			case MTHD_SHOW_EDGE_COLOR_FROM_VERTEX: 
				m_polygon.showEdgeFromVertexColors( !m_polygon.isShowingEdgeFromVertexColors() );		
				break;
			case MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH	: 
				// Besides showing vertex colors, this also makes vertices visible so the
				// length-based colors can be seen.
				m_polygon.makeVertexColorsFromLength();
				m_polygon.showVertexColors(true);
				m_polygon.showVertices(true);
				break;
			case MTHD_MAKE_EDGE_COLOR_FROM_LENGTH	:
				m_polygon.makeEdgeColorsFromLength();
				m_polygon.showEdgeColors(true);
				m_polygon.showEdges(true);
				break;
			default:
				// Includes the edge marking entries, which have no handler.
				PsDebug.warning( "method string = "+method+
					" does not match a constant");
				// Returning false tells the caller the label was recognised as a polygon entry but
				// nothing was done with it.
				return false;
		}
		// Every case that leaves through break reports success here.
		return true;
	}

	/**
	* Update menu panel due to polygon change.
	* @param event Object		polygon event causing the change.
	* @return boolean           true if menu panel is updated.
	*/
	public boolean update(Object event) {
		// Only an event that is this same polygon object is handled; any other event returns false
		// without reaching the superclass update.
		if (event == null || event != m_polygon) 
			return false;
		// In each menu, an item is changed only when its state differs from the polygon, so
		// nothing is set when they already match.
		String title = PsConfig.getMessage( 21049 );
		if (hasMenu(title)) {
			// The cast relies on init having added these labels with a boolean argument, which
			// makes them checkbox items.
			CheckboxMenuItem item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_EDGE_NORMAL_ARROW]);
			if (item != null)
				if (item.getState() != m_polygon.isShowingEdgeNormalArrow())
					item.setState( m_polygon.isShowingEdgeNormalArrow() );
			item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_EDGE_LABELS]);
			if (item != null)
				if (item.getState() != m_polygon.isShowingEdgeLabels())
					item.setState( m_polygon.isShowingEdgeLabels() );
			item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_POLYGON_START_ARROW]);
			if (item != null)
				if (item.getState() != m_polygon.isShowingPolygonStartArrow())
					item.setState( m_polygon.isShowingPolygonStartArrow() );
			item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_POLYGON_END_ARROW]);
			if (item != null)
				if (item.getState() != m_polygon.isShowingPolygonEndArrow())
					item.setState( m_polygon.isShowingPolygonEndArrow() );
		}
		title= PsConfig.getMessage( 21052 );
		if (hasMenu(title)) {
			CheckboxMenuItem item= 
				(CheckboxMenuItem) getMenuItem( PsConfig.getMessage( 21052 ), 
					m_polygonMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
			if (item != null) {
				// The enabled flag follows hasEdgeColors, while the check state is the inverse of
				// isShowingEdgeColors; init adds this item the same way, so it is ticked when edge
				// colors are hidden.
				if (item.isEnabled() != m_polygon.hasEdgeColors())
					item.setEnabled( m_polygon.hasEdgeColors() );
				if (item.getState() != !m_polygon.isShowingEdgeColors())
					item.setState( !m_polygon.isShowingEdgeColors() );
			}
			item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_GOURAUD_SHADING]);
			// Flipping the current state whenever it differs from the polygon has the same effect
			// as setting it to the polygon's value.
			if (item != null)
				if (item.getState() != m_polygon.isShowingSmoothLighting())
					item.setState( !item.getState() );
			item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_EDGE_SHADING]);
			if (item != null)
				if (item.getState() != m_polygon.isShowingSmoothEdgeColors())
				item.setState( !item.getState() );
			item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_SHOW_EDGE_COLOR_FROM_VERTEX]);
			if (item != null) {
				// The enabled flag is flipped only when it differs from hasVertexColors, so
				// afterwards it equals hasVertexColors.
				if (item.isEnabled() != m_polygon.hasVertexColors())
					item.setEnabled( !item.isEnabled() );
				if (item.getState() != m_polygon.isShowingEdgeFromVertexColors())
				item.setState( !item.getState() );
			}
		}
		title= PsConfig.getMessage( 21053 );
		if (hasMenu(title)) {
			// Keeps the closed checkbox in step with the polygon after closedness changes, for
			// example through MTHD_CLOSE.
			CheckboxMenuItem item= (CheckboxMenuItem) getMenuItem( 
				title, m_polygonMethod[MTHD_CLOSE]);
			if (item != null)
				if (item.getState() != m_polygon.isClosed())
					item.setState( m_polygon.isClosed() );
		}
		// The superclass then updates its own entries, but only for events that passed the
		// identity check above.
		return super.update(event);
	}

	/**
	* Initialize menu panel and setup menu structure.
	* @param object PsObject		related polygon.
	*/
	public void init(PsObject object){
		// The inherited menus are built first; m_polygon is set only after super.init has
		// returned.
		super.init(object);
		m_polygon= (PgPolygon) object;
		String title;
		title= PsConfig.getMessage( 21054 );
		// Removes the inherited menu titled by message 21054 when it exists, so it does not appear
		// for polygons.
		if (hasMenu(title))
			removeMenu(title);
		title= PsConfig.getMessage( 21048 );
		addMenu( title );
		// Items added without a boolean are plain actions; those added with a boolean start
		// checked or unchecked from the polygon's current flag.
		addMenuItem( title, m_polygonMethod[MTHD_LENGTH] );
		title= PsConfig.getMessage(21049);
		addMenu(title);
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_EDGE_NORMAL_ARROW], m_polygon.isShowingEdgeNormalArrow());
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_EDGE_LABELS], m_polygon.isShowingEdgeLabels());
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_POLYGON_START_ARROW], m_polygon.isShowingPolygonStartArrow());
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_POLYGON_END_ARROW], m_polygon.isShowingPolygonEndArrow());
		title= PsConfig.getMessage( 21050 );
		addMenu(title);
		// Adds a separator before the three edge-marking entries in this menu.
		getMenu(title).addSeparator();
		addMenuItem(title, m_polygonMethod[MTHD_MARK_ALL_EDGES]);
		addMenuItem(title, m_polygonMethod[MTHD_UNMARK_ALL_EDGES]);
		addMenuItem(title, m_polygonMethod[MTHD_INVERT_EDGE_MARKS]);
		title= PsConfig.getMessage( 21051 );
		addMenu( title );
		// Adds a separator before the removal entries in this menu.
		getMenu(title).addSeparator();
		addMenuItem(title, m_polygonMethod[MTHD_REMOVE_MARKED_EDGES]);
		addMenuItem(title, m_polygonMethod[MTHD_REMOVE_EDGE_COLORS]);
		addMenuItem(title, m_polygonMethod[MTHD_REMOVE_EDGE_NORMALS]);		
		title= PsConfig.getMessage( 21052 );
		addMenu(title);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_VERTEX_COLOR_FROM_LENGTH]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_VERTEX_COLOR_FROM_EDGE]);
		getMenu(title).addSeparator();
		// At init, the global edge-color item is disabled when the polygon lacks vertex colors;
		// update later sets its enabled flag from hasEdgeColors instead.
		MenuItem global= addMenuItem( title, 
			m_polygonMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR], !m_polygon.isShowingEdgeColors() );
		if (!m_polygon.hasVertexColors())
			global.setEnabled( false );
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_XYZ]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_Z]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_Z_HUE]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_LENGTH]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_EDGE_COLOR_FROM_VERTEX]);
		getMenu(title).addSeparator();		
		// These three checkbox entries match the toggles that update keeps in step under the same
		// message-21052 title.
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_GOURAUD_SHADING], m_polygon.isShowingSmoothLighting());
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_EDGE_SHADING], m_polygon.isShowingSmoothEdgeColors());		
		addMenuItem(title, m_polygonMethod[MTHD_SHOW_EDGE_COLOR_FROM_VERTEX], m_polygon.isShowingEdgeFromVertexColors());		

		title = PsConfig.getMessage( 21053 );
		addMenu( title );
		// Closedness and the four vertex-normal generators share the menu titled by message 21053.
		addMenuItem(title, m_polygonMethod[MTHD_CLOSE], m_polygon.isClosed());
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_VERTEX_BINORMALS]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_VERTEX_OFFSET_NORMALS]);
		addMenuItem(title, m_polygonMethod[MTHD_MAKE_VERTEX_CURVATURE_NORMALS]);
		title= PsConfig.getMessage( 21110 );
		addMenu(title);
		// Triangulation has its own menu, titled by message 21110, and this is the only entry
		// added to it here.
		addMenuItem(title, m_polygonMethod[MTHD_TRIANGULATE]);
	}
}
