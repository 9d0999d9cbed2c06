package jv.rsrc;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;

/**
  * License info object for viewing and setting license information.
  * The info of a license is stored in a license file in xml format.
  */
public final class
PsLicense extends PsObject implements ActionListener
{
	/** The last used file name, extension and directory as base for file operations. */
	protected static  	String 			m_fileName      = "jv-lic";
	/**
	 * These names are static, so every PsLicense shares the last used file name, extension and
	 * directory.
	 */
	protected static	String 			m_ext           = "lic";
	protected static	String 			m_dir           = null;

	/** Label for the license. */
	protected       	String          m_title         = "JavaView License File";

	/** JavaView version. */
	protected static	String 			m_version       = "0.99.001";
	protected static	String 			m_versionType   = "beta";

	/** License type. */
	protected static	String 			m_licenseType;
	protected static	String 			m_licenseUsage;
	protected static	String 			m_licenseId;
	protected static	String 			m_licenseExpire;

	/** Licensee info. */
	protected static	PsAuthorInfo	m_licenseeInfo;

	/** Info panel with dialog behaviour */
	protected		  	PsLicense_IP 	m_lic_IP;

////////////////////////////////////////////////////////////////////////
// user methods
////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor. Create lic info object with default evaluation settings.
	 */
	public PsLicense() {
		// m_dir falls back to the code base only while it is null; after that, the file dialogs
		// keep the last chosen directory.
		if (m_dir == null)
			m_dir = PsConfig.getCodeBase();

        // These fields are static, so each new PsLicense resets them to the evaluation defaults,
        // also for every other instance.
        m_licenseType			= "evaluation";
        m_licenseUsage			= "single";
        m_licenseId				= "1000.1000.1000.1000";
        m_licenseExpire			= "permanent";
		m_licenseeInfo			= new PsAuthorInfo();
		m_licenseeInfo.setProfession("Licensee");
        // The licensee holds at most one author entry, and getLicensee reads only entry 0.
        m_licenseeInfo.setMaxNumAuthors(1);
		
		if (getClass() == PsLicense.class)
			init();
	}

	/**
	  * Read and set license information from the (xml) file.
	  */
	public boolean	read(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}
		PsXmlSrc xml = PsXmlLoader.read(fileName);
		if (xml == null) {
			PsDebug.warning("could not read lic file = "+fileName);
			return false;
		}
		setXml(xml);
		return true;
	}

	/**
	  * Write license information to the (xml) file.
	  */
	public boolean	write(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}

		// Create xml source from information
		PsXmlSrc xml = getXml();
		if (xml == null)
		    return true;

		// Write out xml code
		PrintWriter pw = PsUtil.writeFile(fileName);
		if (pw == null) {
			PsDebug.warning("could not write to file = "+fileName);
			return false;
		}
		// status stays false when writing throws, so an IOException also ends in "error during
		// export" and false. The writer is closed in both cases.
		boolean status = false;
		try {
			status = PsXmlSrc.write(pw, xml);
		}
		catch(IOException e) {
			PsDebug.warning("could not write lic file = "+fileName);
		}
		pw.close();
		if (status == false) {
			PsDebug.warning("error during export.");
			return false;
		}
		return status;
	}

	/**
	  * Provide an info panel to view license information.
	  */
	public void showInfoPanel() {
		// Each call builds a new panel. setParent must come before update, because update returns
		// false while m_lic is null. The listener routes the panel's file buttons to
		// actionPerformed.
		m_lic_IP = new PsLicense_IP();
		m_lic_IP.setParent(this);
		m_lic_IP.update(this);
		m_lic_IP.setLocation(20, 5);
		m_lic_IP.setSize(m_lic_IP.getDialogSize());
	    m_lic_IP.addActionListener(this);
		m_lic_IP.setVisible(true);
	}

////////////////////////////////////////////////////////////////////////
// get methods
////////////////////////////////////////////////////////////////////////

	/**
	  * Get the type of the license: evaluation, other.
	  */
	public String	getLicenseType() 		{ return m_licenseType; }

	/**
	  * Get the Id of this license.
	  */
	public String	getLicenseId() 			{ return m_licenseId; }

	/**
	  * Get the name of the licensee.
	  */
	public String	getLicensee()			{
		// With no author entry this returns "void"; otherwise info fields 0 and 1 of entry 0 are
		// joined with one space.
		if (m_licenseeInfo.getNumAuthors() == 0)
			return "void";
		return m_licenseeInfo.getInfo(0, 0) + " " +
			   m_licenseeInfo.getInfo(0, 1);
	}

	/**
	  * Get the expiration date.
	  */
	public final Date	getLicenseDate()			{
		String expiration = m_licenseExpire;
		// The expiry must be three numbers separated by '-'. Year and month are shifted for the
		// Date constructor, so year 1999 becomes 99 and month 1 becomes 0. The default "permanent"
		// has no '-', so it gives a warning and null. A non-numeric part throws
		// NumberFormatException.
		String[] substrings = PuString.splitString(m_licenseExpire, '-');
		if (substrings != null && substrings.length == 3) {
			int year  = Integer.parseInt(substrings[0]) - 1900;
			int month = Integer.parseInt(substrings[1]) - 1;
			int day   = Integer.parseInt(substrings[2]);
			return new Date(year, month, day );
		}
		PsDebug.warning("void expiration date = "+expiration);
		return null;
	}

	/** Get licensee information.
	  */
	protected PsAuthorInfo
	getLicenseeInfo(){ return m_licenseeInfo; }


////////////////////////////////////////////////////////////////////////
// xml methods
////////////////////////////////////////////////////////////////////////

	/** Get xml source, representing this license.
	  */
	public PsXmlSrc
	getXml() {
		PsXmlSrc xml = new PsXmlSrc();
		xml.setDocName("jv-lic");
		xml.setDocType("http://www.javaview.de/rsrc/jv-lic.dtd");
		PsXmlNode root = new PsXmlNode("jv-lic");
		xml.setRootNode(root);

		// Two meta children record the generating program with its version and the time of export.
		PsXmlNode meta[] = new PsXmlNode[2];
		meta[0] = root.addChild("meta");
		meta[0].addAttribute("generator", PsConfig.getProgram()+" v."+PsConfig.getVersion());
		meta[1] = root.addChild("meta");
		meta[1].addAttribute("date", (new Date()).toString());

		PsXmlNode version = root.addChild("version", m_version);
		version.addAttribute("type", m_versionType);

		root.addChild("title", m_title);

		// Save license information and licensee
		PsXmlNode licenseNode = PsXmlSrc.assureChild(root, "license");
		licenseNode.addAttribute("type", m_licenseType);
		licenseNode.addAttribute("usage", m_licenseUsage);
		licenseNode.addChild("license-id", m_licenseId);
		licenseNode.addChild("license-expire", m_licenseExpire);
		// The licensee node is taken from the author info's node and placed under license. setXml
		// wraps it back into an "authors" node, so export and import mirror each other.
		licenseNode.addChild(m_licenseeInfo.getXmlNode().getChild("licensee"));

		return xml;
	}

	/** Set xml source, representing this license.
	  */
	public void
	setXml(PsXmlSrc xml) {
		if (xml == null) {
			PsDebug.warning("missing license.");
			return;
		}
		PsXmlNode root = xml.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.");
			return;
		}
		PsXmlNode licenseNode;
		// The root type is compared ignoring case. Any other root leaves all fields unchanged.
		if (root.getType() == null || !root.getType().equalsIgnoreCase("jv-lic")) {
			PsDebug.warning("missing <jv-lic> element,\nthis is not a valid JavaView license file.");
			return;
		}
		// Without a version node, the previous version and version type are kept.
		PsXmlNode version = PsXmlSrc.getRsrcNode(root, "version");
		if (version != null) {
			m_version = version.getContent();
			m_versionType = version.getAttribute("type");
		}

		m_title = PsXmlSrc.getRsrc(root, "title");

		// create license and licensee infos
		licenseNode = PsXmlSrc.getRsrcNode(root, "license");
		// Without a license node, the license fields and the licensee keep their previous values.
		if (licenseNode != null) {
			m_licenseType 	  = licenseNode.getAttribute("type");
			m_licenseUsage 	  = licenseNode.getAttribute("usage");
			m_licenseId	  	  = PsXmlSrc.getRsrc(licenseNode, "license-id");
			m_licenseExpire	  = PsXmlSrc.getRsrc(licenseNode, "license-expire");
			PsXmlNode authors = new PsXmlNode("authors");
			authors.addChild(licenseNode.getChild("licensee"));
			m_licenseeInfo.setXmlNode(authors);
		}
	}

	/**
	  * Handle actions on the license info panel.
	  */
	public boolean update(Object event) {
	    // Only events from the panel opened by showInfoPanel are handled here. The reference is
	    // cleared after any action, so later events from that panel go to the base class.
	    if (m_lic_IP == event) {
			// Only action 4 copies the author panel's entries into the licensee info. Actions 1,
			// 128 and 32 pass silently, and any other gives a warning.
			if (m_lic_IP.getUserAction() == 4) {
				// accept values from gui
			    if (m_lic_IP.m_authorIP != null) {
					m_lic_IP.m_authorIP.accept();
				}
			}
			else if (   m_lic_IP.getUserAction() == 1
						 || m_lic_IP.getUserAction() == 128
						 || m_lic_IP.getUserAction() == 32) {
				// other known actions need no handling
			}
			else {
				PsDebug.warning("unknown user action");
			}
			m_lic_IP = null;
			return true;
	    }
		return super.update(event);
	}

	/** Handle the file buttons of the info panel:
	  * read or write the license file chosen in a file dialog.
	  */
	public void actionPerformed(ActionEvent e) {
	    int id = e.getID();
		// Id 32 opens the save dialog and id 128 the load dialog. Id 1 and all other ids do
		// nothing.
		if (id == 1) {
		    /* nothing to do here */
		}
		else if (id == 32) {
			// file dialog for saving license to file
			PgFileDialog fileDialog = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(58056), FileDialog.SAVE);
		    fileDialog.setFile(m_fileName + "."+m_ext);
			if (m_dir != null)
				fileDialog.setDirectory(m_dir);
			else
				fileDialog.setDirectory(PsConfig.getCodeBase());
			fileDialog.setVisible(true);
			// If the dialog is cancelled, m_dir and m_fileName stay unchanged.
			if (fileDialog.getDirectory() == null || fileDialog.getFile() == null)
				return;
			m_dir = fileDialog.getDirectory();
			// A separator is appended when missing, so that m_dir + m_fileName always form a path.
			if (!m_dir.endsWith("/") && !m_dir.endsWith("\\"))
				m_dir += PsConfig.getFileSeparator();
			m_fileName = fileDialog.getFile();
			write(m_dir+m_fileName);
		}
		else if (id == 128) {
			// file dialog for reading license from file
			PgFileDialog fileDialog = new PgFileDialog(PsConfig.getFrame(), PsConfig.getMessage(58112), FileDialog.LOAD);
		    fileDialog.setFile(m_fileName + "."+m_ext);
			if (m_dir != null)
				fileDialog.setDirectory(m_dir);
			else
				fileDialog.setDirectory(PsConfig.getCodeBase());
			fileDialog.setVisible(true);
			if (fileDialog.getDirectory() == null || fileDialog.getFile() == null)
				return;
			m_dir = fileDialog.getDirectory();
			if (!m_dir.endsWith("/") && !m_dir.endsWith("\\"))
				m_dir += PsConfig.getFileSeparator();
			m_fileName = fileDialog.getFile();
			read(m_dir+m_fileName);
		}
	}

	public void	init()	{}

}
