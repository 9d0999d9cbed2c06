package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;

/**
 * Menu bar of the viewer frames and of the control window: File, Inspector, Method,
 * Window and Help menus. Items are known by the menu ids of <code>PsViewerIf</code>
 * and call the viewer action their id stands for. The Method menu is filled by the
 * current geometry.
 */
public class PvControlMenu extends MenuBar implements ActionListener {
	/** Kind of a table row: sub-menu. */
	private static final int MENU		= 0;
	/** Kind of a table row: item calling <code>PvViewer.showDialog(arg)</code>. */
	private static final int DIALOG		= 1;
	/** Kind of a table row: item showing panel <code>arg</code> in the control window. */
	private static final int PANEL		= 2;
	/** Kind of a table row: item switching to language <code>LANGUAGE[arg]</code>. */
	private static final int LANGUAGE	= 3;
	/** Kind of a table row: item serializing the object named by its label. */
	private static final int SERIALIZE	= 4;
	/** Kind of a table row: item with a command of its own, see actionPerformed. */
	private static final int COMMAND	= 5;
	/** Kind of a table row: item without an action, always disabled. */
	private static final int NONE		= 6;

	/** Menu ids of items PsViewerIf has no constant for. */
	private static final int SAVE_HTML		= 1313;
	private static final int SAVE_GIF_ANIM	= 1314;
	private static final int SAVE_PPM_ANIM	= 1315;
	private static final int SAVE_MULTIPLE	= 1316;
	private static final int SERIAL			= 18;
	private static final int HELP_LANGUAGE	= 50;
	private static final int HELP_GC		= 58;

	/** Language codes of the Language menu, indexed by the arg of its rows. */
	private static final String[] LANGUAGES = {"en", "zh", "fr", "de", "pt", "ru", "sh"};

	/**
	 * The menus in order. Each row is {parent id (0 is the menu bar), menu id,
	 * message id of the label, kind, argument}.
	 */
	private static final int[][] ITEMS = {
		{0,		1,		21118, MENU,		0},		// File
		{1,		10,		21119, MENU,		0},		// New
		{10,	100,	21120, DIALOG,		37},
		{10,	101,	21121, DIALOG,		39},
		{10,	102,	21122, COMMAND,		0},
		{1,		12,		21123, MENU,		0},		// Open
		{12,	120,	21124, DIALOG,		41},
		{12,	121,	21125, DIALOG,		42},
		{12,	123,	21126, COMMAND,		0},
		{12,	122,	21127, DIALOG,		412},
		{1,		13,		21128, MENU,		0},		// Save
		{13,	SAVE_MULTIPLE, 21129, COMMAND, 0},
		{13,	1300,	21130, DIALOG,		43},
		{13,	1301,	21131, DIALOG,		44},
		{13,	1302,	21132, DIALOG,		45},
		{13,	1304,	21134, DIALOG,		46},
		{13,	1305,	21135, DIALOG,		47},
		{13,	1306,	21136, DIALOG,		48},
		{13,	1307,	21137, DIALOG,		49},
		{13,	1308,	21138, DIALOG,		50},
		{13,	1309,	21139, DIALOG,		51},
		{13,	SAVE_HTML, 21140, DIALOG,	60},
		{13,	1310,	21141, DIALOG,		52},
		{13,	SAVE_GIF_ANIM, 21142, DIALOG, 53},
		{13,	1311,	21143, DIALOG,		54},
		{13,	SAVE_PPM_ANIM, 21144, DIALOG, 55},
		{13,	1312,	21150, DIALOG,		59},
		{1,		SERIAL,	21145, MENU,		0},		// Serialize
		{SERIAL, 180,	21146, SERIALIZE,	0},
		{SERIAL, 181,	21147, SERIALIZE,	0},
		{SERIAL, 182,	21121, SERIALIZE,	0},
		{SERIAL, 183,	21120, SERIALIZE,	0},
		{1,		14,		21151, MENU,		0},		// Print
		{14,	140,	21148, DIALOG,		57},
		{14,	141,	21149, DIALOG,		58},
		{1,		15,		21152, COMMAND,		0},
		{1,		16,		21103, COMMAND,		0},
		{1,		17,		21153, COMMAND,		0},
		{0,		2,		21154, MENU,		0},		// Inspector
		{2,		21,		21155, PANEL,		10},
		{2,		22,		21156, MENU,		0},		// Geometry
		{22,	220,	24240, PANEL,		12},
		{22,	221,	21157, PANEL,		13},
		{22,	222,	15004, PANEL,		14},
		{22,	223,	21158, PANEL,		15},
		{22,	224,	21159, PANEL,		16},
		{2,		24,		21160, PANEL,		18},
		{2,		23,		21161, PANEL,		17},
		{2,		25,		21162, PANEL,		19},
		{2,		26,		21122, PANEL,		20},
		{0,		3,		21163, MENU,		0},		// Method
		{0,		4,		21165, MENU,		0},		// Window
		{4,		40,		21166, DIALOG,		33},
		{4,		41,		21167, DIALOG,		35},
		{4,		42,		21168, NONE,		0},
		{0,		5,		21169, MENU,		0},		// ?
		{5,		HELP_LANGUAGE, 21170, MENU,	0},
		{HELP_LANGUAGE, 500, 21171, LANGUAGE, 0},
		{HELP_LANGUAGE, 501, 21172, LANGUAGE, 1},
		{HELP_LANGUAGE, 502, 21173, LANGUAGE, 2},
		{HELP_LANGUAGE, 503, 21174, LANGUAGE, 3},
		{HELP_LANGUAGE, 504, 21175, LANGUAGE, 4},
		{HELP_LANGUAGE, 505, 21176, LANGUAGE, 5},
		{HELP_LANGUAGE, 506, 21195, LANGUAGE, 6},
		{5,		51,		21177, DIALOG,		36},
		{5,		53,		21178, COMMAND,		0},
		{5,		HELP_GC, 21179, COMMAND,	0},
		{5,		52,		21180, COMMAND,		0},
		{5,		54,		21181, DIALOG,		30},
		{5,		56,		21182, DIALOG,		32},
		{5,		55,		21225, DIALOG,		29},
		{5,		57,		21183, DIALOG,		31},
	};

	/** Frame carrying this menu bar. */
	public Frame		m_frame;
	/** File menu. */
	public Menu			m_mFile;
	/** Close item of the File menu, removed in the main frame. */
	public MenuItem		m_mFile_Close;
	/** Method menu, filled by the current geometry. */
	public Menu			m_mMethod;
	/** Viewer whose actions the items call. */
	protected PvViewer	m_viewer;
	/** Menus and items, indexed like the rows of ITEMS. */
	protected MenuItem[] m_item;

	/**
	 * Build the menus of a frame.
	 * @param viewer viewer whose actions the items call
	 * @param frame frame which will carry this menu bar
	 */
	public PvControlMenu(PvViewer viewer, Frame frame) {
		m_viewer	= viewer;
		m_frame		= frame;
		setFont(PsConfig.getFont(PsConfig.FONT_MENU));
		m_item		= new MenuItem[ITEMS.length];
		for (int i=0; i<ITEMS.length; i++) {
			int[] row = ITEMS[i];
			String label = PsConfig.getMessage(row[2]);
			if (row[3] == MENU) {
				m_item[i] = new Menu(label);
			} else {
				m_item[i] = new MenuItem(label);
				m_item[i].addActionListener(this);
				m_item[i].setEnabled(row[3] != NONE);
			}
			if (row[0] == 0)
				add((Menu)m_item[i]);
			else
				((Menu)getItem(row[0])).add(m_item[i]);
		}
		m_mFile			= (Menu)getItem(1);
		m_mFile_Close	= getItem(16);
		m_mMethod		= (Menu)getItem(3);
		// New Project waits until the viewer has projects; Submit and Multiple Formats need archive jvx.
		setEnabledMenu(100, false);
		setEnabledMenu(15, PsConfig.hasArchive(1));
		setEnabledMenu(SAVE_MULTIPLE, PsConfig.hasArchive(1));
	}

	/** Menu or item of the given id, or null. */
	private MenuItem getItem(int id) {
		for (int i=0; i<ITEMS.length; i++)
			if (ITEMS[i][1] == id)
				return m_item[i];
		return null;
	}

	/**
	 * Enable or disable the menu or item of the given id; unknown ids are ignored.
	 * @param id menu id, see PsViewerIf
	 * @param bEnable new state
	 */
	public void setEnabledMenu(int id, boolean bEnable) {
		MenuItem item = getItem(id);
		if (item != null)
			item.setEnabled(bEnable);
	}

	/**
	 * Whether the menu or item of the given id is enabled.
	 * @param id menu id, see PsViewerIf
	 * @return false for unknown ids
	 */
	public boolean isMenuEnabled(int id) {
		MenuItem item = getItem(id);
		return item != null && item.isEnabled();
	}

	/** Run the viewer action of the chosen item. */
	public void actionPerformed(ActionEvent event) {
		int i = 0;
		while (i<ITEMS.length && m_item[i] != event.getSource())
			i++;
		if (i == ITEMS.length)
			return;
		int[] row = ITEMS[i];
		switch (row[3]) {
		case DIALOG:
			m_viewer.showDialog(row[4]);
			return;
		case PANEL:
			m_viewer.showPanel(row[4]);
			m_viewer.showDialog(34);
			return;
		case LANGUAGE:
			m_viewer.setLanguage(LANGUAGES[row[4]]);
			return;
		case SERIALIZE:
			m_viewer.serialize(m_item[i].getLabel());
			return;
		}
		switch (row[1]) {
		case 102:
			m_viewer.newDisplay();
			break;
		case 123:
			m_viewer.deserialize();
			break;
		case SAVE_MULTIPLE:
			m_viewer.saveFiles();
			break;
		case 15:
			m_viewer.submit();
			break;
		case 16:
			// Closing goes the way of the window's close box.
			m_frame.dispatchEvent(new WindowEvent(m_frame, WindowEvent.WINDOW_CLOSING));
			break;
		case 17:
			m_viewer.destroy();
			break;
		case 53:
			showFonts();
			break;
		case HELP_GC: {
			Runtime rt = Runtime.getRuntime();
			PsDebug.message(PsConfig.getMessage(24246)+" = "+rt.freeMemory());
			System.gc();
			PsDebug.message(PsConfig.getMessage(24247)+" = "+rt.freeMemory());
			break;
		}
		case 52:
			showProperties();
			break;
		}
	}

	/**
	 * Show the system fonts, each name written in its font. Applets show the
	 * fonts page of the code base instead.
	 */
	private void showFonts() {
		if (!PsConfig.isApplication() && PsConfig.getApplet() != null) {
			try {
				URL url = new URL(PsConfig.getCodeBase()+PsConfig.FONTS_HTML);
				PsConfig.getApplet().getAppletContext().showDocument(url, PsConfig.getMessage(24248));
				return;
			} catch (Exception e) {
				PsDebug.warning("file not found = "+PsConfig.FONTS_HTML);
			}
		}
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		Panel list = new Panel(new GridLayout(names.length, 1));
		for (int i=0; i<names.length; i++) {
			Label label = new Label(names[i]+": "+PsConfig.getMessage(24249));
			label.setFont(new Font(names[i], Font.PLAIN, 14));
			list.add(label);
		}
		ScrollPane scroll = new ScrollPane();
		scroll.add(list);
		showText(PsConfig.getMessage(24248), scroll);
	}

	/**
	 * Show the system properties; the parameters of the viewer are printed
	 * to the console.
	 */
	private void showProperties() {
		Hashtable prop = PsConfig.getProperties();
		String[] keys = (String[])prop.keySet().toArray(new String[prop.size()]);
		Arrays.sort(keys);
		TextArea text = new TextArea(PsConfig.getMessage(24251)+"\n\n", 20, 60);
		text.setEditable(false);
		for (int i=0; i<keys.length; i++)
			text.append(keys[i]+" = "+prop.get(keys[i])+"\n");
		showText(PsConfig.getMessage(24250), text);
		m_viewer.printParameter();
	}

	/** Show a component in a dialog with a Close button. */
	private static void showText(String title, Component comp) {
		PsDialog dialog = new PsDialog(PsConfig.getFrame(), title, false);
		dialog.setLayout(new BorderLayout());
		dialog.add(comp, BorderLayout.CENTER);
		dialog.add(dialog.getBottomButtons(2), BorderLayout.SOUTH);
		dialog.setBounds(100, 50, 450, 550);
		dialog.setVisible(true);
	}
}
