/*
 * Drives the viewer's AWT menus, keys, lists and dialogs from a test thread, as a user would. Menu
 * items are found by their labels, read from PsConfig messages, and each event is built and
 * dispatched on the event thread through onEdt. Because onEdt waits for the action, an action that
 * opens a modal dialog is started with later(), then found with await; answer fills a file dialog
 * and joins the thread. The static block sets its property before any file dialog is made.
 */
package jv.viewer;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import jv.object.Edt;
import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * Test helper: drives the menus, keys and modal dialogs of the viewer as a user would.
 */
final class MenuDriver {
	private MenuDriver() {}

	static {
		// The GTK file dialog may crash the JVM in its file name filter; the plain one is steady.
		System.setProperty("sun.awt.disableGtkFileDialogs", "true");
	}

	/** Item of the frame's menu bar, reached through the labels of the given message ids. */
	static MenuItem item(Frame frame, int... ids) {
		String[] labels = new String[ids.length];
		for (int i=0; i<ids.length; i++)
			labels[i] = PsConfig.getMessage(ids[i]);
		return item(frame.getMenuBar(), labels);
	}

	/** Item of a menu bar, reached through its labels. */
	static MenuItem item(MenuBar bar, String... labels) {
		// The first label picks a menu of the bar and each later label an item of the menu before
		// it, first match winning. Every label but the last must name a submenu, or the cast
		// fails.
		MenuItem item = null;
		for (int i=0; i<bar.getMenuCount() && item == null; i++)
			if (labels[0].equals(bar.getMenu(i).getLabel()))
				item = bar.getMenu(i);
		for (int k=1; k<labels.length && item != null; k++) {
			Menu menu = (Menu)item;
			item = null;
			for (int i=0; i<menu.getItemCount() && item == null; i++)
				if (labels[k].equals(menu.getItem(i).getLabel()))
					item = menu.getItem(i);
		}
		if (item == null)
			throw new AssertionError("no menu item "+String.join(" > ", labels));
		return item;
	}

	/**
	 * Run a user's action on the event thread, as AWT delivers it; from another thread this waits
	 * for it, so an action opening a modal dialog is started with later().
	 */
	static void onEdt(Runnable action) {
		Edt.run(action);
	}

	/** Choose a menu item. */
	static void click(MenuItem item) {
		onEdt(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel())));
	}

	/** Press a key, with modifiers such as InputEvent.CTRL_DOWN_MASK, over the component. */
	static void key(PvViewer viewer, Component comp, int code, int modifiers) {
		onEdt(() -> viewer.keyPressed(new KeyEvent(comp, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Run an action which may open a modal dialog in a thread of its own. */
	static Thread later(Runnable action) {
		Thread thread = new Thread(action);
		thread.start();
		return thread;
	}

	/** The showing window of the given class, waiting up to 10 s for it. */
	static <T extends Window> T await(Class<T> type) throws InterruptedException {
		// 200 tries, 50 ms apart, make the 10 s limit.
		for (int i=0; i<200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no window "+type.getName());
	}

	/** The showing dialog of the given title, waiting up to 10 s for it. */
	static Dialog await(String title) throws InterruptedException {
		for (int i=0; i<200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && title.equals(((Dialog)w).getTitle()) && w.isShowing())
					return (Dialog)w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog "+title);
	}

	/**
	 * Answer the file dialog the action opens with the given file, as a user typing its path
	 * and Enter, and wait for the action.
	 */
	static void answer(Runnable action, String dir, String file) throws InterruptedException {
		// The action runs in its own thread, because the modal dialog blocks it until it is
		// answered.
		Thread thread = later(action);
		FileDialog dialog = await(FileDialog.class);
		// The dialog may show before its peer has built and filled its fields: type again until it closes.
		for (int i=0; i<40 && dialog.isShowing(); i++) {
			try {
				onEdt(() -> {
					dialog.setFile(dir+file);
					for (TextField field : find(dialog, TextField.class))
						if (field.getText().equals(dir+file))
							field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, dir+file));
				});
			} catch (NullPointerException e) {
				// fields not built yet
			}
			Thread.sleep(250);
		}
		// Waits at most 20 s and does not fail if the action is still running.
		thread.join(20000);
	}

	/** Click an item of a list. */
	static void pick(List list, String item) {
		onEdt(() -> {
			// select picks the first item with that text but fires no ItemEvent, so the event is
			// dispatched here.
			list.select(Arrays.asList(list.getItems()).indexOf(item));
			list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	/** Text of the console: the messages and warnings so far. */
	static String console() {
		// The first TextArea inside the console window holds its text.
		return find(PsDebug.getConsole(), TextArea.class).get(0).getText();
	}

	/** Toggle a checkbox item of a menu. */
	static void toggle(MenuItem item) {
		CheckboxMenuItem box = (CheckboxMenuItem)item;
		onEdt(() -> {
			// Flips the state first, so the event carries the new state.
			box.setState(!box.getState());
			box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
				box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	/** Components of the given class inside the container, in depth-first order. */
	static <T> java.util.List<T> find(Container cont, Class<T> type) {
		// Recurses into every nested container; the given container itself is never in the list.
		java.util.List<T> list = new ArrayList<T>();
		for (Component c : cont.getComponents()) {
			if (type.isInstance(c))
				list.add(type.cast(c));
			if (c instanceof Container)
				list.addAll(find((Container)c, type));
		}
		return list;
	}
}
