/*
 * Keeps an ordered list of AWT submenus, found by title, and sends the events of all their items
 * through one shared listener to applyMethod, with the item label as the method name. init
 * attaches a geometry and empties the submenu list, so subclasses call it before adding submenus.
 * addMenu must come before addMenuItem for the same title, since items for a missing title are
 * refused with a warning. When applyMethod reports success, the geometry is told to update itself,
 * and then update is called with it so that subclasses can bring their checkbox states in line.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Base of the method menus of geometries. It keeps the submenus, in the order
 * they were added, and their items; choosing an item calls applyMethod with
 * the item label, then updates the geometry and the checkbox states.
 * Subclasses add the submenus and items of their geometry type in init.
 */
public class PgPointSet_Menu {

	/** Geometry the menu acts on. */
	protected PsObject m_geometry;

	/** Submenus in the order they were added. */
	private Vector<Menu> m_menuList;

	/** Receives the events of all items. */
	private Listener m_listener;

	/**
	 * Create an empty menu; init attaches it to a geometry.
	 */
	public PgPointSet_Menu() {
		// One listener serves every item, plain or checkbox, so every choice ends in itemChosen.
		m_menuList = new Vector<Menu>();
		m_listener = new Listener();
	}

	/**
	 * Attach the menu to a geometry and drop all previous submenus.
	 * @param object geometry the menu acts on.
	 */
	public void init(PsObject object) {
		m_geometry = object;
		// Only the list is emptied; items made earlier still hold the listener and, if chosen,
		// would act on the newly attached geometry.
		m_menuList.removeAllElements();
	}

	/**
	 * Apply the method with the given label to the geometry. The point set menu
	 * has no methods of its own, so it leaves every label to the subclasses.
	 * @param method label of a menu item.
	 * @return true if the method was found and applied.
	 */
	public boolean applyMethod(String method) {
		// Returning false makes itemChosen stop before any update, so items of the base menu alone
		// change nothing.
		return false;
	}

	/**
	 * Synchronize the menu with the geometry.
	 * @param event changed object.
	 * @return true if the event is the geometry of this menu.
	 */
	public boolean update(Object event) {
		// Identity, not equals, decides, so subclasses can call this first and synchronize only
		// when it returns true.
		return event != null && event == m_geometry;
	}

	/**
	 * Add a submenu, unless one with this title exists.
	 * @param title title of the submenu.
	 */
	public void addMenu(String title) {
		// Titles stay unique in the list, which lets getMenu return the single submenu of a title.
		if (hasMenu(title)) return;
		m_menuList.addElement(new Menu(title));
	}

	/**
	 * Determine if a submenu exists.
	 * @param title title of the submenu.
	 * @return true if it exists.
	 */
	public boolean hasMenu(String title) {
		return getMenu(title) != null;
	}

	/**
	 * Get a submenu.
	 * @param title title of the submenu.
	 * @return submenu, or null if there is none with this title.
	 */
	public Menu getMenu(String title) {
		for (int i=0; i<m_menuList.size(); i++) {
			Menu menu = m_menuList.elementAt(i);
			// Linear search in insertion order; a null title matches only a submenu whose label is
			// null.
			if (equal(title, menu.getLabel())) return menu;
		}
		return null;
	}

	/**
	 * Remove a submenu.
	 * @param title title of the submenu.
	 */
	public void removeMenu(String title) {
		Menu menu = getMenu(title);
		if (menu != null) m_menuList.removeElement(menu);
	}

	/**
	 * Append a plain item to a submenu.
	 * @param title title of the submenu.
	 * @param label label of the item, passed to applyMethod when chosen.
	 * @return the new item, or null if the submenu is missing.
	 */
	public MenuItem addMenuItem(String title, String label) {
		// Index -1 appends, and a null state makes a plain item.
		return newMenuItem(-1, title, label, null);
	}

	/**
	 * Append a checkbox item to a submenu.
	 * @param title title of the submenu.
	 * @param label label of the item, passed to applyMethod when toggled.
	 * @param state initial state of the checkbox.
	 * @return the new item, or null if the submenu is missing.
	 */
	public CheckboxMenuItem addMenuItem(String title, String label, boolean state) {
		// The cast holds because a Boolean state always yields a CheckboxMenuItem in newMenuItem.
		return (CheckboxMenuItem)newMenuItem(-1, title, label, Boolean.valueOf(state));
	}

	/**
	 * Insert an item into a submenu at a position.
	 * @param index position in the submenu, appended if beyond its end or negative.
	 * @param title title of the submenu.
	 * @param label label of the item.
	 * @param state a Boolean for a checkbox item with this state, null for a plain item.
	 */
	public void insertMenuItem(int index, String title, String label, Object state) {
		// Any state that is not a Boolean, e.g. a String, gives a plain item.
		newMenuItem(index, title, label, state);
	}

	/**
	 * Create an item listening to this menu and put it into a submenu.
	 */
	private MenuItem newMenuItem(int index, String title, String label, Object state) {
		Menu menu = getMenu(title);
		if (menu == null) {
			PsDebug.warning("missing menu = "+title);
			return null;
		}
		MenuItem item;
		// instanceof is false for null, so a null state takes the plain branch.
		if (state instanceof Boolean) {
			CheckboxMenuItem box = new CheckboxMenuItem(label, ((Boolean)state).booleanValue());
			// Checkbox items report toggles through ItemListener rather than ActionListener, so
			// they get the other listener interface.
			box.addItemListener(m_listener);
			item = box;
		} else {
			item = new MenuItem(label);
			item.addActionListener(m_listener);
		}
		// A negative index appends; any other index goes to Menu.insert.
		if (index < 0) menu.add(item);
		else menu.insert(item, index);
		return item;
	}

	/**
	 * Get an item of a submenu.
	 * @param title title of the submenu.
	 * @param label label of the item.
	 * @return item, or null if there is none.
	 */
	public MenuItem getMenuItem(String title, String label) {
		Menu menu = getMenu(title);
		if (menu == null) return null;
		// The first item with the label is returned, so a later item with the same label is never
		// found.
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			// Separators have the label "-" and never match a method label.
			if (equal(label, item.getLabel())) return item;
		}
		return null;
	}

	/**
	 * Compare labels; messages without text give null labels.
	 */
	private static boolean equal(String a, String b) {
		// Null-safe equality: two nulls are equal, null and a string are not.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Apply the chosen item to the geometry and bring geometry and menu up to date.
	 */
	private void itemChosen(String label) {
		// A label that is not a method of this menu stops here, so neither geometry nor menu is
		// updated.
		if (!applyMethod(label)) return;
		// The geometry is passed itself as the changed object.
		if (m_geometry != null) m_geometry.update(m_geometry);
		// Runs after the geometry update so checkbox states reflect the applied method; with no
		// geometry attached the base update returns false.
		update(m_geometry);
	}

	/**
	 * Forwards plain and checkbox items to itemChosen.
	 */
	private class Listener implements ActionListener, ItemListener {
		public void actionPerformed(ActionEvent event) {
			// The item label is the method name handed to applyMethod.
			itemChosen(((MenuItem)event.getSource()).getLabel());
		}
		public void itemStateChanged(ItemEvent event) {
			// Checking and unchecking call the same path; the new checkbox state is not passed on.
			itemChosen(((MenuItem)event.getSource()).getLabel());
		}
	}
}
