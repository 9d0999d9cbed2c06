/*
 * Holds the state every geometry shares (title, type, visibility, model and ambient matrices,
 * ambient space and projection) and keeps the displays and Method menus showing a geometry in step
 * with it. Displays register through addDisplay. An update of the geometry itself is pushed to
 * every registered display and to every method menu object. paint hands the shared state to a
 * renderer, and subclasses extend paint, clone and the index based stubs with their own data.
 * Method menus are built by reflection, and a static table records which geometry fills each Menu,
 * so a new geometry first removes the submenus of the previous one.
 */
package jv.project;

import java.awt.Image;
import java.awt.Menu;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Base class of all geometries. A geometry has a name, a title, a type and a
 * visibility, knows the displays it is shown in and updates them whenever it
 * changes. It carries a model matrix, an ambient matrix, the ambient space
 * and the projection from ambient space, which it hands to the renderer in
 * paint(PvGeometryIf). Its Method menu is built from the class with the name
 * of the geometry class plus "_Menu", or of the nearest superclass that has
 * one.
 * <p>
 * The base class holds no vertices, elements or polygons: the index based
 * methods do nothing and return -1, null or false, paint hands over only the
 * base data, and a line misses the geometry. Subclasses with data override
 * them.
 */
public class PgGeometry extends PsObject implements PgGeometryIf {

	/** Message ids of the titles of method submenus, in the order they are added to a Method menu. */
	private static final int[]	METHOD_MENU_TITLE = {
									21048, 21049, 21050, 21051, 21052, 21053, 21054, 21110, 21203 };
	/** Geometry whose method submenus each Method menu currently holds. */
	private static Hashtable	m_menuOwner = new Hashtable();

	/** Dimension given at construction, returned by getDimOfVertices. */
	private int					m_dimOfGeometry;
	/** Title of the geometry, may be null. */
	protected String			m_title;
	/** Type of the geometry, e.g. 31 for a polygon. */
	protected int				m_type;
	/** Visibility of the geometry. */
	protected boolean			m_bIsVisible;
	/** Displays this geometry is shown in. */
	protected transient Vector	m_displayList;
	/** Model matrix applied to the geometry when shown, null if not used. */
	public PdMatrix			m_modelMatrix;
	/** Ambient matrix, null if not used. */
	public PdMatrix			m_ambientMatrix;
	/** Inverse of the ambient matrix, null if not used. */
	protected PdMatrix			m_ambientInvMatrix;
	/** Ambient space: 0 R1, 1 R2, 2 S1, 3 R3, 4 S2, 5 H2, 6 R4, 7 S3, 8 H3, 9 R5, 10 S4, 11 H4. */
	public int				m_ambientSpace;
	/** Projection from ambient space: 0 parallel, 1 stereographic, 2 Poincare ball, 3 Klein ball or upper halfspace. */
	public int				m_ambientProj;
	/** Bounding box given by setBounds, null if none. */
	protected PdVector[]		m_bounds;
	/** Texture image of the geometry. */
	protected transient Image	m_textureImage;
	/** Method menus built by fillMethodMenu, each an array {Menu, method menu object, Vector of added submenus}. */
	private transient Vector	m_methodMenus;

	/** Create a geometry in three-dimensional space. */
	public PgGeometry() {
		// Three gives the ambient space R3 through getDefaultAmbientSpace.
		this(3);
	}

	/**
	 * Create a geometry whose vertices have the given dimension.
	 * @param dim dimension of ambient space
	 */
	public PgGeometry(int dim) {
		super();
		// Stored before getDefaultAmbientSpace runs, because that method reads it; in the other
		// order every geometry would start in R3.
		m_dimOfGeometry = dim;
		m_bIsVisible = true;
		// Set here as well as in init because subclasses skip init below, so their instances still
		// start with a space that matches the dimension.
		m_ambientSpace = getDefaultAmbientSpace();
		// init is overridable, and calling it here for a subclass would run the subclass version
		// before the subclass fields exist. So only an exact PgGeometry initializes itself, and
		// subclasses call init from their own constructors.
		if (getClass() == PgGeometry.class)
			init();
	}

	/** Reset visibility, matrices, ambient space and projection to their defaults. */
	public void init() {
		// The values below repeat those the constructor gives, so calling init on a used geometry
		// drops its matrices and returns to the default space and projection.
		super.init();
		m_bIsVisible = true;
		m_modelMatrix = null;
		m_ambientMatrix = null;
		m_ambientInvMatrix = null;
		m_ambientSpace = getDefaultAmbientSpace();
		m_ambientProj = 0;
	}

	/** Euclidean space of the dimension of the geometry: R4 and R5 for dimension 4 and 5, else R3. */
	private int getDefaultAmbientSpace() {
		// For example dimension 4 gives 6 and dimension 5 gives 9, while dimension 2, 3 or any
		// other value falls through to 3.
		if (m_dimOfGeometry == 4)
			return 6;
		if (m_dimOfGeometry == 5)
			return 9;
		return 3;
	}

	/**
	 * Update the geometry. An event being this geometry, one of its panels or
	 * null means that the geometry itself has changed: then its panels, update
	 * listeners and father are informed as in PsObject, and additionally all
	 * displays showing it and its method menus.
	 * @param event object which has changed
	 * @return true on success
	 */
	public boolean update(Object event) {
		// A null event counts as a change of the geometry itself, so update(null) also refreshes
		// displays and menus.
		if (event == null)
			event = this;
		// A change reported by one of this geometry's own panels is treated like a change of the
		// geometry, since the panel edited its state.
		boolean bSelf = (event == this || (m_panelList != null && m_panelList.contains(event)));
		boolean bOk = super.update(event);
		// Any other event, for example from a child object, stops after the PsObject handling and
		// leaves displays and menus alone.
		if (!bSelf)
			return bOk;
		if (m_displayList != null) {
			// Iterating over a snapshot means a display that adds or removes itself during its
			// update does not disturb the loop.
			Object[] displays = m_displayList.toArray();
			for (int i = 0; i < displays.length; i++)
				((PvDisplayIf)displays[i]).update(this);
		}
		// Each entry holds the menu object at index 1. It receives update through reflection, and
		// a failing call only logs a warning.
		if (m_methodMenus != null) {
			for (int i = 0; i < m_methodMenus.size(); i++)
				invoke(((Object[])m_methodMenus.elementAt(i))[1], "update", Object.class, this);
		}
		// The result comes only from PsObject.update; display and menu updates never change it.
		return bOk;
	}

	/** Register a display in which this geometry is shown; called by the display. */
	public void addDisplay(PvDisplayIf display) {
		// Created lazily because the field is transient, so a deserialized geometry starts with
		// null here.
		if (m_displayList == null)
			m_displayList = new Vector();
		// A display registered twice is kept once, so it is updated once per change.
		if (!m_displayList.contains(display))
			m_displayList.addElement(display);
	}

	/** Remove a display from the list of displays showing this geometry. */
	public void removeDisplay(PvDisplayIf display) {
		// Removing a display that was never added, or calling this on a geometry shown nowhere,
		// does nothing.
		if (m_displayList != null)
			m_displayList.removeElement(display);
	}

	/** Get the displays this geometry is shown in. */
	public Enumeration getDisplays() {
		// Creating the list here lets callers enumerate without a null check; an empty enumeration
		// means the geometry is in no display.
		if (m_displayList == null)
			m_displayList = new Vector();
		return m_displayList.elements();
	}

	/** Get the title, null if not set. */
	public String getTitle() {
		return m_title;
	}

	/** Set the title. */
	public void setTitle(String title) {
		m_title = title;
	}

	/** Get the type of the geometry. */
	public int getType() {
		return m_type;
	}

	/** Set the type of the geometry. */
	public void setType(int type) {
		m_type = type;
	}

	/** Get the dimension of the vertices, here the dimension given at construction. */
	public int getDimOfVertices() {
		return m_dimOfGeometry;
	}

	/** Check whether the geometry is visible. */
	public boolean isVisible() {
		return m_bIsVisible;
	}

	/** Show or hide the geometry. */
	public void setVisible(boolean flag) {
		m_bIsVisible = flag;
	}

	/**
	 * Check whether a panel of the given type is available.
	 * @param type one of the PsObject.HAS_XXX_PANEL tags
	 * @return true if the tag of that panel is set
	 */
	public boolean isConfigurable(int type) {
		// Delegates to the PsObject tag bits, so a subclass announces a panel by setting the
		// matching tag.
		return hasTag(type);
	}

	/** Get the configuration panel, built from the class name plus "_CP". */
	public PsPanel getControlPanel() {
		return assureInspector("Config", "_CP");
	}

	/** Set the bounding box {min, max} of the geometry. */
	public void setBounds(PdVector[] bounds) {
		m_bounds = (bounds == null ? null : PdVector.copyNew(bounds, bounds.length));
	}

	/** Get the bounding box {min, max} given by setBounds, null if none. */
	public PdVector[] getBounds() {
		return m_bounds;
	}

	/** Set the texture image of the geometry. */
	public void setTextureImage(Image image) {
		m_textureImage = image;
	}

	/** Get the texture image of the geometry. */
	public Image getTextureImage() {
		return m_textureImage;
	}

	/** Get the model matrix, null if not used. */
	public PdMatrix getModelMatrix() {
		return m_modelMatrix;
	}

	/** Check whether a model matrix is used. */
	public boolean hasModelMatrix() {
		return m_modelMatrix != null;
	}

	/** Set the model matrix, null removes it. */
	public void setModelMatrix(PdMatrix mat) {
		m_modelMatrix = mat;
	}

	/** Get the ambient matrix, null if not used. */
	public PdMatrix getAmbientMatrix() {
		return m_ambientMatrix;
	}

	/** Get the inverse of the ambient matrix, null if not used. */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInvMatrix;
	}

	/** Check whether an ambient matrix is used. */
	public boolean hasAmbientMatrix() {
		return m_ambientMatrix != null;
	}

	/**
	 * Set the ambient matrix and its inverse, null removes them.
	 * @param mat ambient matrix
	 * @param invMat inverse of the ambient matrix
	 */
	public void setAmbientMatrix(PdMatrix mat, PdMatrix invMat) {
		// The inverse is stored as given and never checked against mat, so callers pass both
		// together, or both null.
		m_ambientMatrix = mat;
		m_ambientInvMatrix = invMat;
	}

	/** Get the ambient space. */
	public int getAmbientSpace() {
		return m_ambientSpace;
	}

	/** Set the ambient space, e.g. 3 for R3. */
	public void setAmbientSpace(int space) {
		m_ambientSpace = space;
	}

	/** Get the projection from ambient space. */
	public int getAmbientProjection() {
		return m_ambientProj;
	}

	/** Set the projection from ambient space, e.g. 0 for parallel projection. */
	public void setAmbientProjection(int projection) {
		m_ambientProj = projection;
	}

	/**
	 * Paint the geometry into a renderer. The base class hands over the
	 * visibility, the model and ambient matrices, the ambient space and the
	 * projection; subclasses add their data after calling this method.
	 * @param renderer renderer to paint in
	 */
	public void paint(PvGeometryIf renderer) {
		// Every value is passed even when null or default, so a renderer reused for another
		// geometry does not keep that geometry's matrices.
		renderer.setVisible(isVisible());
		renderer.setModelMatrix(getModelMatrix());
		renderer.setAmbientMatrix(getAmbientMatrix(), getAmbientInvMatrix());
		renderer.setAmbientSpace(getAmbientSpace());
		renderer.setAmbientProjection(getAmbientProjection());
	}

	/**
	 * Set a display state. The base class has no display states and warns.
	 * @param state state number of the renderer
	 * @param flag new value
	 */
	public void setState(int state, boolean flag) {
		// Subclasses handle their own state codes and pass unknown ones here, so an unsupported
		// code ends in this warning instead of an exception.
		PsDebug.warning("unknown state = "+state+", geometry = "+getName());
	}

	/** Compute the intersection with a line. The base class has no data and is missed. */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		return null;
	}

	/** Flip the orientation. The base class has no elements, hence no orientation. */
	public void flipOrientation() {
	}

	/**
	 * Get a copy of this geometry mapped by a matrix, e.g. the reflection at a
	 * point, a line or a plane. The matrix is applied after the model matrix of
	 * this geometry and becomes the model matrix of the copy; this geometry is
	 * not changed.
	 * @param mat homogeneous matrix of the map, of size dimension+1
	 * @param bReflect true if the map is a point reflection; the model matrix carries it either way
	 * @param bFlip true if the map reverses orientation, then the copy flips its orientation
	 * @return new geometry, not yet shown in any display
	 */
	public PgGeometryIf reflect(PdMatrix mat, boolean bReflect, boolean bFlip) {
		// clone gives the copy its own matrices and no displays or menus, so setting its model
		// matrix below leaves this geometry unchanged.
		PgGeometry dolly = (PgGeometry)clone();
		PdMatrix model = getModelMatrix();
		// With a model matrix M the copy gets mat*M, so a vertex is mapped first by M and then by
		// mat. For example, if M scales by 2 and mat mirrors the x axis, the vertex (1,0,0) ends
		// at (-2,0,0). Both matrices must have the same size.
		dolly.setModelMatrix(model == null ? copyMatrix(mat) : multMatrix(mat, model));
		// A matrix cannot reverse the order of element corners, so this flag asks the copy to flip
		// its elements; in the base class that call does nothing.
		if (bFlip)
			dolly.flipOrientation();
		return dolly;
	}

	/**
	 * Blend the base data of two geometries into this geometry, e.g. for
	 * keyframe animation. Visibility and title are taken from the source with
	 * the larger weight, exactly at 0.5 from source 1; model matrices are
	 * blended if both sources have one, otherwise taken from that source.
	 * @return false if a source is missing
	 */
	public boolean blend(double scale0, PgGeometry source0, double scale1, PgGeometry source1) {
		if (source0 == null || source1 == null)
			return false;
		// Only scale0 is compared with 0.5: scale0 = 0.5 selects source1, and scale0 = 0.7 selects
		// source0.
		PgGeometry dominant = (scale0 > 0.5 ? source0 : source1);
		setVisible(dominant.isVisible());
		setTitle(dominant.getTitle());
		PdMatrix mat0 = source0.getModelMatrix();
		PdMatrix mat1 = source1.getModelMatrix();
		if (mat0 != null && mat1 != null) {
			PdMatrix mat = copyMatrix(mat0);
			// Entries are combined with the weights exactly as given, without normalizing. Weights
			// 0.25 and 0.75 blend entries 2 and 6 into 0.5 + 4.5 = 5. Both matrices must have the
			// size of mat0.
			for (int i = 0; i < mat.m_data.length; i++)
				for (int j = 0; j < mat.m_data[i].length; j++)
					mat.m_data[i][j] = scale0*mat0.m_data[i][j] + scale1*mat1.m_data[i][j];
			setModelMatrix(mat);
		} else {
			// With only one matrix, or none, the dominant source decides. If the dominant source
			// has no matrix, the result has none, even when the other source has one.
			PdMatrix mat = dominant.getModelMatrix();
			setModelMatrix(mat == null ? null : copyMatrix(mat));
		}
		return true;
	}

	/**
	 * Create a copy with its own matrices and bounds. The copy is shown in no
	 * display, has no method menus and, as in PsObject, no father.
	 */
	public Object clone() {
		// A null result of PsObject.clone is passed on unchanged.
		PgGeometry dolly = (PgGeometry)super.clone();
		if (dolly == null)
			return null;
		// The copy is not registered anywhere yet, so it must not share the original's display
		// list or notify the original's menu objects.
		dolly.m_displayList = null;
		dolly.m_methodMenus = null;
		// Matrices are duplicated entry by entry, so later changes to the copy's matrices do not
		// reach this geometry.
		if (m_modelMatrix != null)
			dolly.m_modelMatrix = copyMatrix(m_modelMatrix);
		if (m_ambientMatrix != null)
			dolly.m_ambientMatrix = copyMatrix(m_ambientMatrix);
		if (m_ambientInvMatrix != null)
			dolly.m_ambientInvMatrix = copyMatrix(m_ambientInvMatrix);
		if (m_bounds != null)
			dolly.m_bounds = PdVector.copyNew(m_bounds, m_bounds.length);
		return dolly;
	}

	/** Copy of a square matrix. */
	private static PdMatrix copyMatrix(PdMatrix mat) {
		// The size is taken from the number of rows, and each row is copied with that length, so
		// the matrix must be square.
		int n = mat.m_data.length;
		PdMatrix res = new PdMatrix(n);
		for (int i = 0; i < n; i++)
			System.arraycopy(mat.m_data[i], 0, res.m_data[i], 0, n);
		return res;
	}

	/** Product a*b of two square matrices of equal size. */
	private static PdMatrix multMatrix(PdMatrix a, PdMatrix b) {
		// A plain triple loop over n rows and columns. b must have at least n rows and n columns,
		// or an index exception follows.
		int n = a.m_data.length;
		PdMatrix res = new PdMatrix(n);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				double sum = 0.;
				for (int k = 0; k < n; k++)
					sum += a.m_data[i][k]*b.m_data[k][j];
				res.m_data[i][j] = sum;
			}
		}
		return res;
	}

	/**
	 * Add the method submenus of this geometry to a menu, replacing those a
	 * geometry added to this menu before. The submenus come from a new
	 * instance of the class named like the geometry class plus "_Menu" (or of
	 * its nearest superclass that has one), initialized with this geometry;
	 * the submenus Info, Show, Mark, Delete, Color, Modeling, Texture, Effect
	 * and Boundary are taken from it if it has them. The menu object handles
	 * the items and is updated whenever this geometry is updated.
	 * @param menu Method menu of a menu bar
	 * @param viewer viewer of the menu bar
	 */
	public void fillMethodMenu(Menu menu, PvViewerIf viewer) {
		// Without a menu nothing is added and no ownership is recorded.
		if (menu == null)
			return;
		// The owner table is static and shared by all geometries, so a Menu shows the submenus of
		// at most one geometry. The previous owner, which may be this geometry itself, removes its
		// submenus first.
		PgGeometry owner = (PgGeometry)m_menuOwner.get(menu);
		if (owner != null)
			owner.removeMethodMenus(menu);
		// If no menu object can be created, the menu stays as the removal above left it, without
		// method submenus.
		Object methodMenu = PsUtil.newInstance(getClass(), "_Menu");
		if (methodMenu == null)
			return;
		// The parameter type must be exactly PsObject, since getMethod in invoke matches declared
		// parameter types.
		invoke(methodMenu, "init", PsObject.class, this);
		Vector subMenus = new Vector();
		for (int i = 0; i < METHOD_MENU_TITLE.length; i++) {
			String title = PsConfig.getMessage(METHOD_MENU_TITLE[i]);
			// Boolean.TRUE.equals treats a null result from a failed call as false, so a missing
			// hasMenu skips the title.
			if (!Boolean.TRUE.equals(invoke(methodMenu, "hasMenu", String.class, title)))
				continue;
			Menu subMenu = (Menu)invoke(methodMenu, "getMenu", String.class, title);
			// Two titles may return the same Menu object; adding it only once keeps the removal
			// list free of duplicates.
			if (subMenu == null || subMenus.contains(subMenu))
				continue;
			menu.add(subMenu);
			subMenus.addElement(subMenu);
		}
		if (m_methodMenus == null)
			m_methodMenus = new Vector();
		// The added submenus are kept per menu, so removal later takes out exactly these and
		// leaves the menu's other items.
		m_methodMenus.addElement(new Object[] {menu, methodMenu, subMenus});
		m_menuOwner.put(menu, this);
	}

	/** Remove all method submenus this geometry added to menus. */
	public void removeMethodMenus() {
		// Each call removes the entry at index 0, so the loop ends once the list is empty.
		while (m_methodMenus != null && m_methodMenus.size() > 0)
			removeMethodMenus((Menu)((Object[])m_methodMenus.elementAt(0))[0]);
	}

	/** Remove the method submenus this geometry added to the given menu. */
	private void removeMethodMenus(Menu menu) {
		if (m_methodMenus == null)
			return;
		for (int i = 0; i < m_methodMenus.size(); i++) {
			Object[] entry = (Object[])m_methodMenus.elementAt(i);
			if (entry[0] != menu)
				continue;
			// Only the submenus recorded for this menu are removed; items added to the menu by
			// others stay.
			Vector subMenus = (Vector)entry[2];
			for (int j = 0; j < subMenus.size(); j++)
				menu.remove((Menu)subMenus.elementAt(j));
			m_methodMenus.removeElementAt(i);
			break;
		}
		// The owner entry is cleared only while it still names this geometry, so another
		// geometry's ownership is never erased.
		if (m_menuOwner.get(menu) == this)
			m_menuOwner.remove(menu);
	}

	/**
	 * Call a public one-argument method of a method menu object.
	 * @return result of the method, null if it failed
	 */
	private static Object invoke(Object obj, String name, Class type, Object arg) {
		try {
			// Looks up a public method by name and exact parameter type, so a method whose
			// parameter is declared with another type is not found.
			return obj.getClass().getMethod(name, new Class[] {type}).invoke(obj, new Object[] {arg});
		} catch (InvocationTargetException e) {
			PsDebug.warning("method menu = "+obj.getClass().getName()+", "+name+" failed: "+e.getTargetException());
		} catch (Exception e) {
			PsDebug.warning("method menu = "+obj.getClass().getName()+", "+name+" not available: "+e);
		}
		return null;
	}

	/** Get a vertex; the base class has none. */
	public PdVector getVertex(int ind) { return null; }
	/** Set a vertex; the base class has none. */
	public boolean setVertex(int ind, PdVector vertex) { return false; }
	/** Add a vertex; the base class has none. */
	public int addVertex(PdVector vertex) { return -1; }
	/** Remove a vertex; the base class has none. */
	public int[] removeVertex(int ind) { return null; }
	/** Set a tag of a vertex; the base class has none. */
	public void setTagVertex(int ind, int tag) { }
	/** Clear a tag of a vertex; the base class has none. */
	public void clearTagVertex(int ind, int tag) { }
	/** Get an element; the base class has none. */
	public PiVector getElement(int ind) { return null; }
	/** Set an element; the base class has none. */
	public boolean setElement(int ind, PiVector element) { return false; }
	/** Add an element; the base class has none. */
	public int addElement(PiVector element) { return -1; }
	/** Remove an element; the base class has none. */
	public int[] removeElement(int ind) { return null; }
	/** Set a tag of an element; the base class has none. */
	public void setTagElement(int ind, int tag) { }
	/** Clear a tag of an element; the base class has none. */
	public void clearTagElement(int ind, int tag) { }
	/** Get a polygon; the base class has none. */
	public PiVector getPolygon(int ind) { return null; }
	/** Set a polygon; the base class has none. */
	public boolean setPolygon(int ind, PiVector polygon) { return false; }
	/** Add a polygon; the base class has none. */
	public int addPolygon(PiVector polygon) { return -1; }
	/** Remove a polygon; the base class has none. */
	public int[] removePolygon(int ind) { return null; }
	/** Set a tag of a polygon; the base class has none. */
	public void setTagPolygon(int ind, int tag) { }
	/** Clear a tag of a polygon; the base class has none. */
	public void clearTagPolygon(int ind, int tag) { }
}
