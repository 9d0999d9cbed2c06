/*
 * Dialog base class whose bottom buttons all lead into finish. finish records the button's bit and
 * runs reset for Reset. It then tells the PsActionSupport listeners, updates the parent for OK,
 * Apply, Cancel and Close, and at last hides and disposes the dialog for OK, Cancel and Close.
 * getBottomButtons makes the dialog the listener of every button it creates. actionPerformed finds
 * the pressed button by its index in m_button, which runs parallel to m_buttonBit and
 * m_buttonLabel. Calling init clears the last action before the dialog is reused, and
 * getUserAction reads it after the dialog is gone.
 */
package jv.object;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base class of dialogs. A dialog offers a row of bottom buttons chosen by a
 * bit mask; the bit of the button pressed last is the user action. OK,
 * Cancel and Close end the dialog, Apply keeps it open; these four also send
 * update(this) to the parent. Every button press is sent to the registered
 * action listeners as an ActionEvent whose id is the bit of the button.
 * Closing the window counts as Cancel. By default components are stacked
 * from top to bottom; a component added with "South" goes to the bottom.
 */
public class PsDialog extends Dialog implements ActionListener {

	/** Bit of the Cancel button. */
	public static final int CANCEL = 1;
	/** Bit of the Close button. */
	public static final int CLOSE = 2;
	/** Bit of the OK button. */
	public static final int OK = 4;
	/** Bit of the Apply button. */
	public static final int APPLY = 8;
	/** Bit of the Reset button. */
	public static final int RESET = 16;
	/** Bit of the Save button. */
	public static final int SAVE = 32;
	/** Bit of the Load button. */
	public static final int LOAD = 128;

	/** Bits of the buttons in the order they are shown. */
	private static final int[] m_buttonBit = { OK, APPLY, RESET, SAVE, LOAD, CANCEL, CLOSE };
	/** Labels of the buttons, in the order of m_buttonBit. */
	private static final String[] m_buttonLabel = { "OK", "Apply", "Reset", "Save", "Load", "Cancel", "Close" };

	/** OK button, if shown. */
	public Button m_bOk;
	/** Cancel button, if shown. */
	public Button m_bCancel;

	/** Bottom buttons in the order of m_buttonBit, null if not shown. */
	protected Button[] m_button = new Button[m_buttonBit.length];
	/** Bit of the button pressed last, 0 before any. */
	protected int m_userAction = 0;
	/** Parent object notified when the dialog is applied or ends. */
	protected PsUpdateIf m_parent;
	/** Listeners receiving the button presses. */
	protected PsActionSupport m_actionSupport = new PsActionSupport();

	/** Create a modal dialog without title, owned by the frame for dialogs of PsConfig. */
	public PsDialog() {
		this(PsConfig.getFrame(), "", true);
	}

	/**
	 * Create a dialog without title.
	 * @param frame owner of the dialog
	 * @param modal true if the dialog blocks input to other windows while shown
	 */
	public PsDialog(Frame frame, boolean modal) {
		this(frame, "", modal);
	}

	/**
	 * Create a dialog.
	 * @param frame owner of the dialog
	 * @param title title of the dialog window
	 * @param modal true if the dialog blocks input to other windows while shown
	 */
	public PsDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		setLayout(new PsStackLayout(2));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The window's close box is reported as Cancel, so listeners and the parent cannot
				// tell it from the Cancel button.
				finish(CANCEL, "Cancel");
			}
		});
	}

	/** Initialize the dialog; no button is pressed yet. Subclasses build their components after super.init(). */
	public void init() {
		// Without this, a reused dialog would still report the button that ended its previous
		// showing.
		m_userAction = 0;
	}

	/**
	 * Set the parent object which is notified when the dialog is applied or ends.
	 * @param parent parent object
	 */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}

	/**
	 * Update the dialog. Subclasses refresh their components when the event
	 * is their parent and pass other events here. An update from the parent,
	 * or an unspecified one (null), is accepted; other events are not handled.
	 * @param event changed object
	 * @return true if the event is the parent or null
	 */
	public boolean update(Object event) {
		return event == null || event == m_parent;
	}

	/**
	 * Register a listener for the button presses. The id of the events is the bit of the button.
	 * @param listener listener to be added
	 */
	public void addActionListener(ActionListener listener) {
		m_actionSupport.addActionListener(listener);
	}

	/**
	 * Bit of the button pressed last, e.g. OK (4) or Cancel (1); 0 before any.
	 * @return user action
	 */
	public int getUserAction() {
		return m_userAction;
	}

	/**
	 * Create the row of bottom buttons. The buttons listen to this dialog.
	 * @param mask sum of the bits of the wanted buttons: Cancel 1, Close 2, OK 4,
	 *             Apply 8, Reset 16, Save 32, Load 128
	 * @return panel with the buttons, centered
	 */
	public Panel getBottomButtons(int mask) {
		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));
		// Buttons always follow the order of m_buttonBit, whatever the mask: mask 5 (OK 4 + Cancel
		// 1) gives OK, then Cancel. Bits not in the table, such as 64, add nothing, and a mask of
		// 0 gives an empty panel.
		for (int i = 0; i < m_buttonBit.length; i++) {
			if ((mask & m_buttonBit[i]) == 0)
				continue;
			m_button[i] = new Button(m_buttonLabel[i]);
			m_button[i].addActionListener(this);
			panel.add(m_button[i]);
			if (m_buttonBit[i] == OK)
				m_bOk = m_button[i];
			else if (m_buttonBit[i] == CANCEL)
				m_bCancel = m_button[i];
		}
		return panel;
	}

	/**
	 * Reset the dialog to its defaults, called when the Reset button is pressed.
	 * Subclasses redefine it.
	 */
	public void reset() {
	}

	/**
	 * Handle the bottom buttons. Subclasses handle their own components and
	 * then call super.actionPerformed; events of other sources are ignored here.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		for (int i = 0; i < m_button.length; i++) {
			// Slots of unshown buttons are null, so the null check keeps an event without a source
			// from matching them.
			if (source != null && source == m_button[i]) {
				finish(m_buttonBit[i], m_buttonLabel[i]);
				return;
			}
		}
	}

	/** Record the user action, tell listeners and parent, and end the dialog if required. */
	private void finish(int action, String command) {
		m_userAction = action;
		// Reset runs before the listeners are told, so they see the restored values.
		if (action == RESET)
			reset();
		// The event id is the button's bit and its command is the English label, so listeners can
		// switch on either.
		m_actionSupport.fireAction(new ActionEvent(this, action, command));
		boolean bEnds = action == OK || action == CANCEL || action == CLOSE;
		// The parent gets the dialog itself as event while the dialog is still shown, so it can
		// read the dialog's components. Reset, Save and Load reach only the listeners.
		if ((bEnds || action == APPLY) && m_parent != null)
			m_parent.update(this);
		if (bEnds) {
			setVisible(false);
			dispose();
		}
	}
}
