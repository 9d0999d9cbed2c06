package jv.object;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class serves as a common base class for all Jvx objects and implements
 * some general facilities used in various objects. This class may be used as
 * base class for own implementations allowing for name handling.
 * 
 * <b>Tags</b>
 * <p>
 * A 32 bit value together with BitSet allows for any additional boolean
 * property not provided by subclasses. This can be used to mark objects with
 * certain properties like picked, selected, deleted, etc.<br>
 * The method setTag( int bit) sets the value at the indicated bit index and
 * allows to set a previously unset tag. clearTag( int bit) resets the flag at
 * the indicated bit index. hasTag( int bit) checks and returns the flag at the
 * indicated index. In addition basic tag flags are provided as public constants
 * with prefix indicating the type of flags. Preferrably the same number should
 * be used for tags in the same context.
 * <p>
 * IS_USED if item is used, e.g. during picking or similar
 * </p>
 * <p>
 * IS_SELECTED if item is selected
 * </p>
 * <p>
 * IS_DELETED if item is deleted and should not be processed
 * </p>
 * <p>
 * IS_FIXED if item is fixed or fix and is not to be changed
 * </p>
 * <p>
 * IS_PICKED if item is picked as result of a pick operation
 * </p>
 * <p>
 * IS_FOCUSSED if item is the current item or in focus
 * </p>
 * <p>
 * HAS_XXX_PANEL if item has attached panel of respective type
 * </p>
 * 
 * <b>Inspectors</b>
 * <p>
 * Inspectors in contrast to tags are used for more complex and customized data
 * types instead of boolean tag only, therefore they are organized as Hashtable
 * allowing for any number of inspectors to be associated with the same object.
 * For the moment the only subclass of an Inspector is the PsPanel, thus
 * inspectors are treated as panels.<br>
 * The info inspector is the default and most important inspector which is
 * handled in some special way in order to allow for customized sub-classing of
 * the default info inspector.<br>
 * The info inspector is a specialized PsPanel being used for information
 * display or selection of property value. The inspector is used by Inspector
 * objects for value manipulation.
 * <p>
 * Material Panel: creates an attachment to be used for material settings<br>
 * Info: The main inspector attachment or panel used for information display and
 * entry. The inspector is accessed through getInspector method.<br>
 * Config: general panel to be used to control and modify IOV properties, it may
 * be saved and loaded together with the object.<br>
 * Vector: The panel may be used to define and edit vectors.<br>
 * Texture: An attachment used for the definition and modification of Textures.<br>
 * Listener: The listener is a general listener used to synchronize and link
 * objects to each other.  Note that the listener is notified directly during
 * update calls through the update methods of PsUpdateIf.
 * </p>
 * 
 * <b>Update</b>
 * <p>
 * Objects or panels may get linked to each other if they need to be
 * synchronized in one or the other direction. The ownership of the linking is
 * not well defined, both objects needing synchronization may place a listener
 * on each other so an arbitrary owner cannot be distinguished. Such cross
 * linking between e.g. objects and panels is used to keep them synchronized in
 * one way or the other. Listeners can be added through addUpdateListener() and
 * removed through removeUpdateListener() being very similar to the mechanism
 * used with other packages like AWT or Swing.<br>
 * It must be noted that updates are based on the passing of an event object to
 * all interested listeners. Thus there must be means to distinguish by the
 * group receiving the event action whether they would like to process the
 * received event or not. And for this purpose there always also exists a father
 * or parent (being an object having implemented the PsUpdateIf interface).
 * </p>
 */
public abstract class PsObject implements PsUpdateIf, Cloneable, Serializable {

	/** Number of generated Objects in the whole system */
	private static int m_numObjects = 0;

	/** Name used for identification of the object and labelling */
	protected String m_name;

	/** Father object of the current object being at least PsUpdateIf */
	protected PsUpdateIf m_parent;

	/** Listener list to be notified after a change of this object */
	protected transient Vector m_updateList;

	/** Inspector list to be notified after a change of this object */
	protected transient Hashtable m_panelList;

	/** Info panel, also contained in the common panel list. */
	protected transient PsPanel m_infoPanel;

	/** List of tags for the potential multiple use of this object. */
	protected BitSet m_tag;

	/** Number of tag bits available for various usage. */
	public static final int NUM_TAGS = 32;
	// basic flags.
	/** Marker indicating that the object is in use. */
	public final static int IS_USED = 0;
	/** Marker indicating that the object is selected. */
	public final static int IS_SELECTED = 1;
	/** Marker indicating that the object has been deleted. */
	public final static int IS_DELETED = 2;
	/** Marker indicating that the object has been fixed */
	public final static int IS_FIXED = 3;
	
	// common flags

	/** Marker indicating that this object has been picked. */
	public final static int IS_PICKED = 10;
	/** Marker indicating that this object has been marked as current. */
	public final static int IS_FOCUSSED = 11;
	
	// type flags
	/** Marker indicating that the object has an InfoPanel. This panel can only
	 * be used for information display but cannot be used anymore to enter
	 * parameters. */
	public final static int HAS_INFO_PANEL = 4;
	/** Marker indicating that the object has a MaterialPanel. */
	public final static int HAS_MATERIAL_PANEL = 5;
	/** Marker indicating that the object has a TexturePanel. */
	public final static int HAS_TEXTURE_PANEL = 6;
	/** Marker indicating that the object has a VectorPanel. */
	public final static int HAS_VECTOR_PANEL = 8;
	/** Marker indicating that the object has a ConfigPanel. */
	public final static int HAS_CONFIG_PANEL = 7;

	
	
	/** Extension used to format names of inspectors of panel type. */
	public final static String INSPECTOR_INFO_EXT = "_IP";
 	/** Prefix used to format names of inspectors of default info type. */
	public final static String INSPECTOR_INFO = "Info";

	/**
	 * Clears the given tag or flag.
	 * @param index number (0...31) of flag
	 */
	public void clearTag(int index) {
		// With no tag set yet, there is nothing to clear.
		if (m_tag == null)
			return;
		m_tag.clear(index);
	}

	/** Returns the common info panel associated to this object or null if not used. */
	public PsPanel getInfoPanel() {
		// The info panel is created on demand and rebuilt after a language change. The result is
		// null if no panel class can be instantiated for this object.
		return assureInspector(INSPECTOR_INFO, INSPECTOR_INFO_EXT);
	}
	
	/**
	 * Return description of geometry as a string. In each subclass
	 * scope is set to its actual classname.
	 * @return description of object
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		// The output includes the configured version and authors, so it changes with the
		// configuration and not only with the object's state.
		strBuf.append("PsObject.toString(): " + super.toString() + "\n");
		strBuf.append("\t ******* jv.object.PsObject *************\n");
		strBuf.append("\t Name = " +m_name+"  Version = "
				+ PsConfig.getVersion() + " by "
				+ PsConfig.getAuthors() + "\n");
		strBuf.append("\t m_tag = " +m_tag+"\n");
		return strBuf.toString();
	}

	/**
	 * Sets the parent of this object.
	 * @param parent parent object, being at least updateIf
	 */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}

	/**
	 * Constructor increments the global object counter and resets all
	 * components.
	 */
	public PsObject() {
		// The counter counts constructor calls only. Transient lists and panels are also null
		// after deserialization, which is why every user allocates them lazily or checks for null.
		m_numObjects ++;
		m_name = "";
		m_tag  = null;
		m_parent = null;
		m_updateList = null;
		m_panelList = null;
		m_infoPanel = null;
	}

	/**
	 * Sets the given tag or flag.
	 * @param index number (0...31) of flag
	 */
	public void setTag(int index) {
		// The tag set is created only on the first setTag. It starts with 32 bits but grows for
		// larger indices. A negative index throws IndexOutOfBoundsException.
		if (m_tag == null)
			m_tag = new BitSet(NUM_TAGS);
		m_tag.set(index);
	}

	/**
	 * Gets the father of this object. The father is the object to which this
	 * object belongs to.
	 * @return father object
	 */
	public PsUpdateIf getFather() {
		return m_parent;
	}

	/**
	 * Returns whether the given object is contained in the local update list.
	 * @param listener update listener to look for
	 * @return true if contained else false
	 */
	public boolean hasUpdateListener(PsUpdateIf listener) {
		if (m_updateList == null)
			return false;
		return m_updateList.contains(listener);
	}

	/**
	 * Removes the given object from the local update list.
	 * @param listener update listener to be removed
	 * @return true on success else false
	 */
	public boolean removeUpdateListener(PsUpdateIf listener) {
		if (m_updateList == null)
			return false;
		// Only the first matching entry is removed. The result is false when there is no list or
		// no match.
		return m_updateList.removeElement(listener);
	}

	/**
	 * Adds the given object if not already contained in the local update
	 * list.
	 * @param listener update listener to be added
	 * @return true on success else false
	 */
	public boolean addUpdateListener(PsUpdateIf listener) {
		// The duplicate check is needed only when the list already exists. Duplicates are found
		// with equals(), are rejected with a warning, and return false.
		if (m_updateList == null) {
			m_updateList = new Vector();
		} else {
			if (hasUpdateListener(listener)) {
				PsDebug.warning("name = "+listener.getName() 
						+" of listener already used.");
				return false;
			}
		}
		m_updateList.addElement(listener);
		return true;
	}

	/**
	 * Updates the referencing object and all containing linked objects.
	 * @param event event object informing about the object which has changed
	 * @return true on success false if recognised and failed for type of event
	 */
	public boolean update(Object event) {
		// Update linked panel list if any.
		if (event == this || (event != null && m_panelList != null 
				&& m_panelList.contains(event))) {
			updatePanels(event);
		} else if (event != null) {
			// Event is neither this object nor one of its panels.
			String message = "could not handle event:\n"
				+ "\tthis     = "+getClass().getName()+", name "+getName()+"\n"
				+ "\tevent    = "+event.getClass().getName();
			if (event instanceof PsUpdateIf)
				message += ", name="+((PsUpdateIf)event).getName();
			PsDebug.warning(message + "\n\tmissing implementation" + 
					" of update(Object)");
			return false;
		}

		// Update all given listeners.
		if (m_updateList != null) {
			// Listeners are notified in the order they were added, and each receives this object
			// rather than the original event, so they cannot tell which panel caused the change.
			for (Enumeration enu = m_updateList.elements(); enu.hasMoreElements();){
				PsUpdateIf listener = (PsUpdateIf)enu.nextElement();
				listener.update(this);
			}
		}
		// Propagate update in parent.
		if (m_parent != null)
			return m_parent.update(this);

		return true;
	}

	/**
	 * Gets the inspector with the given name from local list if existing.
	 * It is used for storage and recovery of all additional instrumentation of 
	 * an object like panels for configuration, interaction, etc. Traditionally
	 * Panels might have just the name of their class as identification but this
	 * works only if just one panel of each type would exist.
	 * @param name name identifyring the type of panel, most easily the classname
	 * @return panel or null if not in linked panel list.
	 */
	public PsPanel getInspector(String name) {
		if (m_panelList == null)
			return null;
		return (PsPanel)m_panelList.get(name);
	}

	/**
	 * Gets the panel with the given name from local list but assures that the
	 * panel is existing and able to display the current language. If not yet
	 * existing or with wrong language it is created anew. A new inspector is
	 * linked to the panel list.
	 * @param name name identifyring the type of panel, most easily the classname
	 * @param ext extension to create the inspector for the object if required
	 * @return panel with the given panel name.
	 */
	public PsPanel assureInspector(String name, String ext) {
		if (hasInspector(name)) {
			PsPanel insp = getInspector(name);
			// A panel built for a different language is dropped and rebuilt. If the rebuild fails,
			// null is returned and the old panel stays removed.
			if (insp.getLanguage().equals(PsConfig.getLanguage()))
				return insp;
			else 
				removeInspector(name);
		}				
		PsPanel insp;
		// No up to date panel exists locally? Check if we can create a new one
		// with the given method extension.
		insp = (PsPanel)PsUtil.newInstance(getClass(), ext);
		if (insp == null)
			return null;
		addInspector(name, insp);
		return insp;
	}

	/**
	 * Sends an update info to all linked panels if given, checks
	 * automatically if the event object has the right
	 * type to affect the panels.
	 * @param event event object informing about the object which has changed
	 * @return true on success 
	 */
	public boolean updatePanels(Object event) {
		if (m_panelList == null)
			return true;
		// A null event is treated like a change of this object itself, so every panel is
		// refreshed.
		if (event == null) {
			PsDebug.warning("unknown event==null");
			event = this;
		}
		if (event == this || m_panelList.contains(event)) {
			for (Enumeration enu = m_panelList.elements(); enu.hasMoreElements();){
				PsPanel panel = (PsPanel)enu.nextElement(); 
				// The panel that raised the event is skipped, so it is not refreshed with the
				// change it just sent.
				if (panel != event) {
					// Hidden panels are only flagged as out of date instead of being refreshed,
					// which keeps updates cheap while they are not visible.
					if (panel.isShowing()) 
						panel.update(this);						
					else
						panel.setOutOfDate(true);
				}						
			}
		}		
		else {
			String message = "could not handle event:\n"
				+ "\tthis     = "+getClass().getName()+", name "+getName()+"\n"
				+ "\tevent    = "+event.getClass().getName();
			if (event instanceof PsUpdateIf)
				message += ", name="+((PsUpdateIf)event).getName();
			PsDebug.warning(message + "\n\tmissing implementation of updatePanel(Object)");
			return false;
		}
		return true;
	}


	/**
	 * Returns whether the given tag or flag is set.
	 * @param index number (0...31) of flag
	 * @return state of tag
	 */
	public boolean hasTag(int index) {
		// An object that has never been tagged reports every tag as unset.
		if (m_tag == null)
			return false;
		return m_tag.get(index);
	}

	/**
	 * Copies all data from the given object into the current object.
	 * @param object object to be copied into the current object
	 */
	public void copy(PsObject object) {
		if (object == null)
			return;
		// The source name is taken only when this object has no name or already has the same name,
		// so an existing, different name is kept.
		if (m_name == null || m_name.equals(object.getName()))
				m_name = object.getName();
		// If the source has no tags, the current tags are left as they are instead of being
		// cleared.
		if (object.m_tag != null)
			m_tag = (BitSet)object.m_tag.clone();
	}

	/** 
	 * Returns whether the current object has an inspector associated with the
	 * given name.
	 * @param name name of inspector
	 * @return true on success
	 */
	public boolean hasInspector(String name) {
		if (m_panelList == null)
			return false;
		return m_panelList.containsKey(name);
	}

	/**
	 * Removes the inspector with the given name. Returns whether the removal
	 * was a success.
	 * @param name name of inspector
	 * @return true on success
	 */
	public boolean removeInspector(String name) {
		if (!hasInspector(name))
			return false;
		if (m_panelList == null)
			return false;
		m_panelList.remove(name);
		if (INSPECTOR_INFO.equals(name))
			m_infoPanel = null;
		return true;
	}

	/**
	 * Removes the given inspector if it is already contained in the local
	 * inspector list of the current object. Also clears the info panel
	 * reference if the given panel is the info inspector.
	 * @param panel panel to be removed
	 * @return true on success
	 */
	public boolean removeInspector(PsPanel panel) {
		if (panel == null)
			return false;
		if (m_panelList == null)
			return false;
		if (!m_panelList.contains(panel))
			return false;
		String name;
		// contains() only confirms that the panel is present. The key is then found by identity so
		// that removal goes through removeInspector(String), which also clears the info panel.
		for (Enumeration enu = m_panelList.keys(); enu.hasMoreElements();){
			name = (String)enu.nextElement(); 
			if (panel == m_panelList.get(name)) {
				return removeInspector(name);
			}
		}
		return false;
	}

	/**
	 * States the number of objects created so far. It is usually used
	 * for naming of new objects e.g. by using newInstance call. New objects
	 * can thus be easily named by using the output of that method as a part
	 * of the new generated name together with the class name.
	 * @return the number of objects created so far.
	 */	
	public static int getNumObjects() {
		return m_numObjects;
	}

	/** Asks for the Name of the object. It is used for labelling commonly and
	 * allows for identifying a certain object.
	 * @return name associated with the object
	 */
	public String getName() {
		return m_name;
	}

	/** Set the name of the object.
	 * @param name new name associated with the object
	 */
	public void setName(String name) {
		// Null and empty names are rejected and the current name is kept, so a name set once
		// cannot become empty again through this method.
		if (name == null) {
			PsDebug.warning("missing name, object = "+m_name);
			return;
		}
		if ("".equals(name)) {
			PsDebug.warning("empty string not allowed, object = "+m_name);
			return;
		}
		m_name = name;
	}


	/**
	 * Tests whether the instance name of the current object ends with the given
	 * classname.
	 * @param classnName class name, e.g. &quot;Ps2DElement&quot;
	 * @return true on success
	 */
	public final boolean instanceOf(String classnName) {
		// This is a plain suffix match on the fully qualified name, so "Element" also matches a
		// class whose name ends in "Ps2DElement".
		return getClass().getName().endsWith(classnName);
	}

    /**
	 * Utility method similar to instanceOf which checks whether an object is of 
	 * a given class type. The method does not exactly work like the definition
	 * of instanceof keyword used for Objects but performs the check on a  
	 * by-class basis.
	 * Note: Class.isInstance() or Classs.isAssignableFrom() may not work for
	 * interface classes.
	 * @param obj object to be tested whether it belongs to the given class 
	 * @param cls class to be tested whether the given object o belongs to it
	 * @return true  on success
     */
	public static boolean instanceOf(Object obj, Class cls) {
		if (obj == null || cls == null)
			return false;
		// Check the object's class, its interfaces and its super classes.
		return isOfClass(obj.getClass(), cls);
	}

	/**
	 * Checks whether the given class, one of its interfaces or one of its
	 * super classes equals the requested class.
	 */
	private static boolean isOfClass(Class c, Class cls) {
		if (c == null)
			return false;
		if (c.equals(cls))
			return true;
		// Loop through all interfaces the class implements for match.
		Class[] interfaceList = c.getInterfaces();
		for (int i = 0; i < interfaceList.length; i++) {
			if (isOfClass(interfaceList[i], cls))
				return true;
		}
		// The search follows each superclass up to Object, whose superclass is null, which ends
		// the recursion.
		return isOfClass(c.getSuperclass(), cls);
	}

	/**
	 * The init method is called during initialization process after all
	 * possible settings by the user have been done, e.g. after putting
	 * data into a viewer or framework.<br>
	 * Use it to perform any kind of data or class manipulation ensuring
	 * consistency. The opposite method to init is done.<br>
	 * It is recommended to call super.init() within the method.
	 */
	public void init() {
		// An unnamed object gets a configured prefix plus the global counter, e.g. after 42
		// constructions the name ends in "_42". The name is not guaranteed to be unique because
		// other objects can share it.
		if (m_name == null || m_name.equals(""))
			m_name = PsConfig.getMessage(15017)+"_"+m_numObjects;
	}

	// ******************* support methods *******************************	

	/**
	 * Clone all entries of the given array.
	 * @param data two dimensional jv.object.PsObject array to be cloned
	 * @return dolly of the given array
	 */
	static public PsObject[][] clone( PsObject[][] data) {
			PsObject[][] a = data.clone();
			if (a == null)
				return null;
			for (int i = 0; i < data.length; i++) {
					// Rows are cloned through the one-dimensional version, so each element is
					// cloned and not just each row array.
					a[i] = clone(data[i]);
			}
		return a;
	}

	/**
	 * Clone all entries of the given array.
	 * @param data one dimensional jv.object.PsObject array to be cloned
	 * @return dolly of the given array
	 */
	static public PsObject[] clone(PsObject[] data) {
			PsObject[] a = data.clone();
			if (a == null)
				return null;
			for (int i = 0; i < data.length; i++) {
				// Every element must be non-null, because a null entry throws NullPointerException
				// here.
				a[i] = (PsObject)data[i].clone();
			}
		return a;
	}

	// ******************* cloneable methods *******************************	

	/**
	 * Override clone method (see class Object) to create a new instance with
	 * the same properties. The new object shares its internal data with the
	 * original.<br>
	 */
	public Object clone() {
		Object dolly = null;
		PsObject newObj;
		try {
			// super.clone() copies fields shallowly and does not run the constructor, so cloning
			// does not increase the object counter.
			newObj = (PsObject)super.clone();
		} catch (CloneNotSupportedException e) {
		 	e.printStackTrace(); // should not happen.
			return null;
		}

		// Clone of object done directly through parent clone, but more stuff
		// may have to be added.
		if (m_tag != null)
			newObj.m_tag = (BitSet)m_tag.clone();
		// The clone starts unlinked, with no parent, listeners or panels, so updates to it never
		// reach this object's panels or observers.
		newObj.m_parent = null;
		newObj.m_updateList = null;
		newObj.m_panelList = null;
		newObj.m_infoPanel = null;
		newObj.m_name = this.getName();
		return newObj;
	}

	/**
	 * Adds the given inspector to the local inspector list. The inspector is
	 * communicating with the current object through the method setParent. 
	 * It it used for modification and display of object data. The method 
	 * update(Object) is called for immediately transferring object data into 
	 * the inspector. If you want to track the data of the object with the
	 * inspector you also should set a listener by calling  using 
	 * addUpdateListener. If you want to have send inspectorObject command 
	 * to this object do the following: ((Psupdate)inspectorObject).setParent(this).
	 * @param name name identifyring the inspector type
	 * @param panel inspector panel
	 * @return true on success 
	 */

	public boolean addInspector(String name, PsPanel panel) {
		if (m_panelList == null) {
			m_panelList = new Hashtable();
		} else {
		 	// An existing name is never replaced. The new panel is rejected and is not linked to
		 	// this object.
		 	if (hasInspector(name)) {
				PsDebug.warning("name = "+name+" of panel already used.");
				return false;
			}
		}
		// The panel is stored and its parent is set before its first update, so any update it
		// sends back is recognized by update() as coming from one of this object's panels.
		m_panelList.put(name, panel);
		// Make sure that all info is provided for self generated message.
		panel.setParent(this);
		// Fill in actual object data into the panel.
		panel.update(this);
		// Only the panel stored under the name "Info" becomes the info panel, and
		// removeInspector(String) clears it under the same name.
		if (INSPECTOR_INFO.equals(name))
			m_infoPanel = panel;
		return true;
	}

	/**
	 * Create new instance of the reflective called class based on the given
	 * method extension. The new inspector is linked to the current object
	 * through the internal linked panel list.
	 * @param name name identifyring the type of inspector, mostly inspector class name
	 * @param ext extension to create the inspector for the object
	 * @return new inspector of the given class
	 */
	public PsPanel newInspector(String name, String ext) {
		PsPanel insp = (PsPanel)PsUtil.newInstance(getClass(), ext);
		if (insp == null)
			return null;
		// The result of addInspector is ignored. If the name is already taken, the new panel is
		// still returned but is not in the panel list.
		addInspector(name, insp);
		return insp;
	}

	/**
	 * Create new instance of the reflective called class based on the given
	 * method extension. The new inspector is linked to the current object
	 * through the internal linked panel list.
	 * @param ext extension to create the inspector for the object
	 * @return new inspector of the actual object class
	 */
	public PsPanel newInspector(String ext) {
		// The name is a configured message text followed by the current panel count, so repeated
		// calls normally produce distinct names.
		return newInspector(PsConfig.getMessage(15018)+PsPanel.getNumPanels(), ext);
	}

}
