package jv.rsrc;

import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;

/**
 * JavaView resource class stores the personal resource data
 * to be stored in the resource file.
 * A JavaView resource file is a xml text file
 * and consists of a root node <jv-rsrc> with following children elements:
 * <meta>, <version>, <title>, <authors>, <preferences> and <windows>.
 * The authors resource can have an arbitrary number of author elements.
 * See the authors design for the nodes of an author.
 * All resources are optional.
 * <pre>
 * <?xml version="1.0"?>
 * <jv-rsrc>
 *   <meta generator="JavaView v.0.9">
 *   <meta date="...">
 *   <version type="beta">0.9</version>
 *   <title name="PersonalTitle">My Name</title>
 *   <authors>
 *     <author><last_name>lastAuthor</last_name></author>
 *   </authors>
 *   <preferences>
 *     <directory type="working">C:\data\models</directory>
 *   </preferences>
 *   <windows>
 *     <monitor size="1024x768" mouse="left" />
 *     <viewer show="multiple" visible="true" />
 *     <control visible="false" />
 *     <console visible="true" />
 *     <fonts>
 *       <font name="Helvetica" style="bold" size="12">text</font>
 *       <font name="Courier" style="bold" size="12">fixed</font>
 *       <font name="Helvetica" style="bold" size="12">menu</font>
 *       <font name="Helvetica" style="BOLD" size="16">header2</font>
 *       <font name="Helvetica" style="BOLD" size="13">header4</font>
 *       <font_oswin>
 *         <font name="Arial" style="bold" size="16">...</font>
 *       </font_oswin>
 *     </fonts>
 *   </windows>
 * </jv-rsrc>
 * </pre>
 */
public final class PsJavaView extends PsObject implements ActionListener
{
    /**
     * These are static, so the last dialog file name, extension and directory are shared by all
     * instances.
     */
    protected static String m_fileName	= "myResource";
    protected static String m_ext		= "jvr";
    protected static String m_dir		= null;
    public static String m_workingBase = null;

    protected static String m_version	= "0.99.005";
    protected static String m_versionType = "beta";
    protected static String m_title;

    /** User interface panel to set JavaView window parameters. */
	protected transient PsJavaView_IP m_javaview_IP;
    protected static PsAuthorInfo m_authorInfo;  


    /** Monitor screen resolution settings. */
	public static int MONITOR_XLARGE	= 0;
	public static int MONITOR_LARGE		= 1;
	public static int MONITOR_XCGA		= 2;
	public static int MONITOR_VGA		= 3;
	public static int MONITOR_DOS		= 4;
	public static int MONITOR_PALM		= 5;
	public static int MONITOR_USER		= 6;
	/**
	 * Large is the default until a resource file sets a monitor size.
	 */
	public static int m_monitorType		= MONITOR_LARGE;
	public static String m_monitorMouse = null;

    /** Default sizes for the main windows */
	protected static int m_monitorSize[][] =
		// 0		1		2		3		4		5		6
        {{1600,1200},{1280,1024},{1024, 768},{ 800,600},{640,480},{320,240},{320,240}};
	protected static int m_controlSize[][] =
		// 0		1		2		3		4		5		6
        {{  5,  5,370,730},{  5,  5,370,730},{  5,  5,370,730},{ 0,  0,320,600},
												{ 0,  0,250,480},
												{ 0,  0,250,240},
												{ 0,  0,250,240}};
	protected static int m_aboutSize[][] =
		// 0		1		2		3		4			5		6
        {{ 10, 10,400,450},{ 10, 10,400,450},{ 10, 10,400,450},
        {  0,  0,400,450},{  0,  0,400,450},{  0,  0,320,240},
        {  0,  0,320,240}};
	protected static int m_helpSize[][] =
		// 0		1		2		3		4		5		6
        {{ 10, 10,400,550},{ 10, 10,400,550},{ 10, 10,400,550},
        {  0,  0,400,550},{  0,  0,400,480},{  0,  0,320,240},
        {  0,  0,320,240}};
	protected static int m_consoleSize[][] =
		// 0		1		2		3		4		5		6
        {{ 10, 10,500,350},{ 10, 10,500,350},{ 10, 10,500,350},
        {  0,  0,500,350},{  0,  0,500,350},{  0,  0,320,240},
        {  0,  0,320,240}};
	protected static int m_animationSize[][] =
		// 0		1		2		3		4		5		6
        {{ 10, 10,400,300},{ 10, 10,400,300},{ 10, 10,400,300},
        {  0,  0,400,300},{  0,  0,400,300},{  0,  0,320,240},
        {  0,  0,320,240}};
	protected static int m_newProjectSize[][] =
		// 0		1		2		3		4		5		6
        {{ 10, 10,400,400},{ 10, 10,400,400},{ 10, 10,400,400},
        {  0,  0,400,400},{  0,  0,400,400},{  0,  0,320,240},
        {  0,  0,320,240}};
	protected static int m_importModelSize[][] =
		// 0		1		2		3		4		5		6
        {{ 10, 10,400,400},{ 10, 10,400,400},{ 10, 10,400,400},
        {  0,  0,400,400},{  0,  0,400,400},{  0,  0,320,240},
        {  0,  0,320,240}};
	protected static int m_exportBounds[][] =
		// 0		1		2		3		4		5		6
        {{ 10, 10,400,600},{ 10, 10,400,600},{ 10, 10,400,600},
        {  0,  0,400,600},{  0,  0,400,480},{  0,  0,320,240},
        {  0,  0,320,240}};




	/** Window types. */
	public final static int MONITOR			= 0;
	public final static int WINDOW_CONTROL 	= 1;
	public final static int WINDOW_ABOUT 	= 2;
	public final static int WINDOW_HELP 	= 3;
	public final static int WINDOW_CONSOLE 	= 4;
	public final static int WINDOW_ANIMATION = 5;
	public final static int WINDOW_NEW_PROJECT = 6;
	public final static int WINDOW_IMPORT_MODEL = 7;
	public final static int WINDOW_EXPORT_MODEL = 8;


	/** Get the monitor size depending on the current monitor setting.*/
	public static int[] getWindowSize(int windowType)
	{
        int windowSize[] = null;
        switch(windowType)
        {
            case MONITOR:
                // m_monitorType selects the row in every table, so it must stay within 0..6, the
                // seven rows each table holds.
                windowSize = m_monitorSize[m_monitorType];
            break;
            case WINDOW_CONTROL:
                windowSize = m_controlSize[m_monitorType];
            break;
            case WINDOW_ABOUT:
                windowSize = m_aboutSize[m_monitorType];
            break;
            case WINDOW_HELP:
                windowSize = m_helpSize[m_monitorType];
            break;
            case WINDOW_CONSOLE:
                windowSize = m_consoleSize[m_monitorType];
            break;
            case WINDOW_ANIMATION:
                windowSize = m_animationSize[m_monitorType];
            break;
            case WINDOW_NEW_PROJECT:
                windowSize = m_newProjectSize[m_monitorType];
            break;
            case WINDOW_IMPORT_MODEL:
                windowSize = m_importModelSize[m_monitorType];
            break;
            case WINDOW_EXPORT_MODEL:
                windowSize = m_exportBounds[m_monitorType];
            break;
            default:
				PsDebug.warning("unknown window identifier = " +
						windowType);
				return null;

        }
        // A fresh copy is returned, so callers can change the result without altering
        // the shared static tables. For example, monitor size "1280x1024" gives type 1, and
        // WINDOW_CONTROL then yields {5, 5, 370, 730}.
        return windowSize.clone();

	}


    /** Open a dialog panel to edit JavaView settings.
     */
    public void showInfoPanel()
    {
        // Each call builds a new panel and replaces the previous reference.
        m_javaview_IP = new PsJavaView_IP();
        // Records whether the author info exists only for this panel, so that closing it (id 1)
        // can drop it again in actionPerformed.
        m_bTemp = m_authorInfo==null;
        if(m_bTemp)
            m_authorInfo = new PsAuthorInfo();
        m_javaview_IP.setParent(this);
        m_javaview_IP.update(this);
        m_javaview_IP.setLocation(20, 5);
        m_javaview_IP.setSize(m_javaview_IP.getDialogSize());
        m_javaview_IP.addActionListener(this);
        m_javaview_IP.setVisible(true);
    }

	/** Constructor of info class.
     */
    public PsJavaView()
    {
		// The title is static, so every construction resets it for all users of the class.
		m_title = "Personal Resource Information";
		// The code base becomes the default dialog directory only when none has been chosen yet.
		if(m_dir==null)
			m_dir = PsConfig.getCodeBase();
		// init() runs only when the runtime class is exactly PsJavaView. The class object is
		// looked up once and kept in jvRsrcClass.
		if (getClass() == (jvRsrcClass != null ? jvRsrcClass : (jvRsrcClass = classForName("jv.rsrc.PsJavaView"))))
		{
			init();
		}
    }

    /** Read JavaView settings from given file.
     * Contents in the file has priority over local settings.
     * @param fileName name of JavaView resource file.
     * @return whether read was successfull.
     */
    public boolean read(String fileName)
    {
        if (fileName == null)
        {
            PsDebug.warning("missing argument file name.");
            return false;
        }
            
		PsXmlSrc rsrc = PsXmlLoader.read(fileName);
		
        if (rsrc == null)
        {
            PsDebug.warning("could not read rsrc file = "+fileName);
            return false;
        }
        setXml(rsrc);
        return true;
    }

	/** Parse font. */
	private static boolean parseFont(int osId, PsXmlNode fontNode)
	{
		String str = fontNode.getContent();
		if(str==null)
		{
			PsDebug.warning("missing font type");
			return false;
		}
		int type = 0;
		// The content selects the font slot: text 0, fixed 1, menu 2, header2 3, header4 4. Any
		// other content rejects the node.
		if(str.equalsIgnoreCase("text")) type = 0;
		else
		if(str.equalsIgnoreCase("fixed")) type = 1;
		else
		if(str.equalsIgnoreCase("menu")) type = 2;
		else
		if(str.equalsIgnoreCase("header2")) type = 3;
		else
		if(str.equalsIgnoreCase("header4")) type = 4;
		else
		{
			PsDebug.warning("invalid font type");
			return false;
		}

		str = fontNode.getAttribute("name");
		String name = null;
		// An empty name attribute is passed on as null, the same as a missing one.
		if(str!=null && str.equals("")) name = null;
		else
			name = str;
		str = fontNode.getAttribute("style");
		// -1 marks a style that is absent or empty. Size below uses -1 the same way.
		int	style = -1;
		if(str!=null)
		{
			if(str.equalsIgnoreCase("bold")) style = Font.BOLD;
			else
			if(str.equalsIgnoreCase("plain")) style = Font.PLAIN;
			else
			if(str.equalsIgnoreCase("italic")) style = Font.ITALIC;
			else
			if(str.equalsIgnoreCase("")) style = -1;
			else
			{
				PsDebug.warning("invalid font style = "+str);
				return false;
			}
		}

		str = fontNode.getAttribute("size");
		int size = -1;
		if(str!=null)
		{
			if(str.equals("")) size = -1;
			else
			try{
				// A non-numeric size rejects the whole node, so setFont is not called for it.
				size = Integer.parseInt(str);
			}catch(NumberFormatException e)
			{
				PsDebug.warning("invalid font size = "+str);
				return false;
			}
		}

		PsConfig.setFont(osId, type, name, style, size);
		return true;
	}
	
    /** Collect viewer settings in xml representation.
     */
    public PsXmlSrc getXml()
    {
        PsXmlSrc xmlSrc = new PsXmlSrc();
		xmlSrc.setDocName("jv-rsrc");
		xmlSrc.setDocType("http://www.javaview.de/rsrc/jv-rsrc.dtd");
		PsXmlNode rootNode = new PsXmlNode("jv-rsrc");
		xmlSrc.setRootNode(rootNode);
		PsXmlNode node;
		// Generator and date go into two separate meta nodes, each carrying one attribute.
		node = rootNode.addChild("meta");
		node.addAttribute("generator", PsConfig.getProgram()+" v."+PsConfig.getVersion());
		node = rootNode.addChild("meta");
		node.addAttribute("date", new Date().toString());

		node = rootNode.addChild("version", m_version);
		node.addAttribute("type", m_versionType);
		node = rootNode.addChild("title", m_title);
		
		// Save author info.
		if(m_authorInfo!=null && m_authorInfo.getNumAuthors()>0)
		{
			rootNode.addChild(m_authorInfo.getXmlNode());
		}
		if(m_workingBase!=null)
			rootNode.addChild("preferences").addChild("directory", m_workingBase).addAttribute("type", "working");
		node = rootNode.addChild("windows").addChild("monitor");
		node.addAttribute("size", m_monitorSize[m_monitorType][0]+"x"+m_monitorSize[m_monitorType][1]);
		node.addAttribute("mouse", m_monitorMouse);

		return xmlSrc;
	}

	/** Set js resources according to the combined xml source
     * of registered and personal resource file.
	 */
    public void setXml(PsXmlSrc source)
    {
        if(source==null)
        {
            PsDebug.warning("missing resource.");
            return;
        }
		// Make sure that root is valid.
		PsXmlNode root = source.getRootNode();
		if(root==null)
		{
			PsDebug.warning("missing root node.");
			return;
		}
		
        // The root name is compared case-insensitively, so <JV-RSRC> is accepted too.
        if(root.getType()==null || !root.getType().equalsIgnoreCase("jv-rsrc"))
        {
            PsDebug.warning("missing <jv-rsrc> element,\n"+
                              "this is not a valid JavaView resource file.");
            return;
        }

		PsXmlNode node;
		node = PsXmlSrc.getRsrcNode(root, "version");
		if(node!=null)
		{
			m_version = node.getContent();
			m_versionType = node.getAttribute("type");
		}
		
		// The title is assigned whether or not a title node exists, unlike version, authors and
		// the other resources, which are replaced only when their node is present.
		m_title = PsXmlSrc.getRsrc(root, "title");
		node = PsXmlSrc.getRsrcNode(root, "authors");
		if(node!=null)
		{
			// Authors from the file replace the held author info as a whole. They are not merged
			// with it.
			m_authorInfo = new PsAuthorInfo();
			m_authorInfo.setXmlNode(node);
		}
		node = PsXmlSrc.getRsrcNode(root, "preferences");
		if(node!=null)
		{
			PsXmlNode subNodes[] = node.getChildren("directory");
			if(subNodes!=null && subNodes.length>0)
			{
				for(int i=0; i<subNodes.length; i++)
				{
					String type = subNodes[i].getAttribute("type");
					if(type!=null && type.equalsIgnoreCase("working"))
					{
						// With several working directories, the last one in document order wins.
						m_workingBase = subNodes[i].getContent();
					}
				}
			}
		}
		
		node = PsXmlSrc.getRsrcNode(root, "windows");
		if(node!=null)
		{
			PsXmlNode monitorNode = PsXmlSrc.getRsrcNode(node, "monitor");
			if(monitorNode!=null)
			{
				String str = monitorNode.getAttribute("size");
				if(str!=null)
				{
					// The size is matched by its leading width only, so "1024x600" still counts as
					// MONITOR_XCGA. Any width not listed falls through to MONITOR_USER, whose rows
					// equal the 320x240 ones.
					if(str.startsWith("1600")) m_monitorType = MONITOR_XLARGE;
					else
					if(str.startsWith("1280")) m_monitorType = MONITOR_LARGE;
					else
					if(str.startsWith("1024")) m_monitorType = MONITOR_XCGA;
					else
					if(str.startsWith("800")) m_monitorType = MONITOR_VGA;
					else
					if(str.startsWith("640")) m_monitorType = MONITOR_DOS;
					else
					if(str.startsWith("320")) m_monitorType = MONITOR_PALM;
					else m_monitorType = MONITOR_USER;
				}
				String strMouse = monitorNode.getAttribute("mouse");
                if(strMouse!=null)
				{
					m_monitorMouse = strMouse;
                }
			}

			PsXmlNode viewerNode = PsXmlSrc.getRsrcNode(node, "viewer");
			if(viewerNode!=null)
			{
				m_viewerScreen = viewerNode.getAttribute("show");
				m_viewerVisible = viewerNode.getAttribute("visible");
			}
			PsXmlNode controlNode = PsXmlSrc.getRsrcNode(node, "control");
			if(controlNode!=null)
				m_controlVisible = controlNode.getAttribute("visible");
			PsXmlNode consoleNode = PsXmlSrc.getRsrcNode(node, "console");
			if(consoleNode!=null)
				m_consoleVisible = consoleNode.getAttribute("visible");

			PsXmlNode fonts = PsXmlSrc.getRsrcNode(node, "fonts");
			if(fonts!=null)
			{
				// Get general fonts specifications.
				PsXmlNode fontNodes[] = fonts.getChildren("font");
				if(fontNodes!=null)
				{
					for(int i=0; i<fontNodes.length; i++)
						parseFont(PsConfig.getOSId(), fontNodes[i]);
				}
				
				// Get specific fonts specifications.
				PsXmlNode addFonts = PsXmlSrc.getRsrcNode(fonts, "font_oswin");
				if(addFonts!=null)
				{
					// Windows fonts.
					fontNodes = addFonts.getChildren("font");
					if(fontNodes!=null)
					{
						for(int i=0; i<fontNodes.length; i++)
							parseFont(0, fontNodes[i]);
					}
				}

				addFonts = PsXmlSrc.getRsrcNode(fonts, "font_osirix");
				if(addFonts!=null)
				{
					// Irix fonts.
					fontNodes = addFonts.getChildren("font");
					if(fontNodes!=null)
					{
						for(int i=0; i<fontNodes.length; i++)
							parseFont(1, fontNodes[i]);
					}
				}

				addFonts = PsXmlSrc.getRsrcNode(fonts, "font_ossolaris");
				if(addFonts!=null)
				{
					// Solaris fonts.
					fontNodes = addFonts.getChildren("font");
					if(fontNodes!=null)
					{
						for(int i=0; i<fontNodes.length; i++)
							parseFont(2, fontNodes[i]);
					}
				}

				addFonts = PsXmlSrc.getRsrcNode(fonts, "font_oslinux");
				if(addFonts!=null)
				{
					// Linux fonts.
					fontNodes = addFonts.getChildren("font");
					if(fontNodes!=null)
					{
						for(int i=0; i<fontNodes.length; i++)
							parseFont(3, fontNodes[i]);
					}
				}

			}
		}
		
		return;		
		
	}

    /** Take over data when Decision panel is set to OK.
     */
    public boolean update(Object event)
    {
        // Only events from the currently open panel are handled here. All others go to PsObject.
        if(m_javaview_IP==event)
        {
            // User actions: 4 accept, 1 close, 128 import, 32 export.
            if(m_javaview_IP.getUserAction() == 4)
            {
                // Hand over changed attributes author.
                if(m_javaview_IP.m_authorIP!=null)
                    m_javaview_IP.m_authorIP.accept();
            }
            else
            if(m_javaview_IP.getUserAction() != 1 &&
               m_javaview_IP.getUserAction() != 128 &&
               m_javaview_IP.getUserAction() != 32)
            {
                PsDebug.warning("unknown user action");
            }

            // Remove contact information from decision panel.
            if(m_authorInfo!=null)
                m_authorInfo.removeInspector("Info");

            // Invalidate the panel.
            m_javaview_IP = null;
            return true;
        }
        else
            return super.update(event);
    }

    /** Called when action performed, used for actions accept, close, import and export.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Event ids follow the panel's user action codes: 4 accept, 1 close, 128 import, 32
        // export. Accept relies on m_authorInfo being non-null, which showInfoPanel ensures.
        if(event.getID()==4)
        {
			// Update internal data of author info.
            PsAuthorInfo_IP authorIP = 
									(PsAuthorInfo_IP)m_authorInfo.getInfoPanel();
			authorIP.accept();
			
            // Get updated title.
            m_title = m_javaview_IP.m_tTitle.getText();
			
			// Get updated working directory
			String working = m_javaview_IP.m_tWorking.getText();
			setWorkingDirectory(working);
        }
        else
        if(event.getID()==1 && m_bTemp)
            m_authorInfo = null;
        else
		if(event.getID()==128)
		{
			PgFileDialog fileD = new PgFileDialog(PsConfig.getFrame(),
												  PsConfig.getMessage(58112),
												  FileDialog.LOAD);
			fileD.setFile(m_fileName+"."+m_ext);
			if(m_dir!=null)
				fileD.setDirectory(m_dir);
			else
				fileD.setDirectory(PsConfig.getCodeBase());
			fileD.setVisible(true);
			// A cancelled dialog leaves the directory or file null, and nothing is read.
			if(fileD.getDirectory()!=null && 
												fileD.getFile()!=null)
			{
				m_dir = fileD.getDirectory();
				// The dialog directory may lack a trailing separator. Both '/' and '\' count as
				// one, and otherwise the platform separator is appended before the file name is
				// joined.
				if(!m_dir.endsWith("/") && !m_dir.endsWith("\\"))
					m_dir = m_dir + PsConfig.getFileSeparator();
				// From here on m_fileName holds the chosen name as returned, extension included.
				m_fileName = fileD.getFile();
				read(m_dir+m_fileName);
			}
			return;
		}
        else if(event.getID()==32)
		{
			PgFileDialog fileD = new PgFileDialog(PsConfig.getFrame(),
									  PsConfig.getMessage(58056),
									  FileDialog.SAVE);

			// Set file name and exentsion.
			fileD.setFile(m_fileName+"."+m_ext);
			if(m_dir!=null)
				fileD.setDirectory(m_dir);
			else fileD.setDirectory(PsConfig.getCodeBase());
			fileD.setVisible(true);
			// Cancelling leaves m_dir and m_fileName unchanged.
			if(fileD.getDirectory()==null || 
												fileD.getFile()==null)
				return;
			m_dir = fileD.getDirectory();
			if(!m_dir.endsWith("/") && !m_dir.endsWith("\\"))
				m_dir = m_dir + PsConfig.getFileSeparator();
			m_fileName = fileD.getFile();

			write(m_dir+m_fileName);
		}
    }


	/** Write resource file to file.
	 * @param fileName name of file to which to write.
	 * @return whether operation was successfull.
	 */
	public boolean write(String fileName)
	{
		if(fileName==null)
		{
			PsDebug.warning("missing argument file name.");
			return false;
		}
		PsXmlSrc xmlSource = getXml();
		if(xmlSource==null)
			return true;
		PrintWriter out = PsUtil.writeFile(fileName);
		if(out==null)
		{
			PsDebug.warning("could not write to file = "+fileName);
			return false;
		}
		boolean bStatus = false;
		try{
			bStatus = PsXmlSrc.write(out, xmlSource);
		}catch(IOException e)
		{
			PsDebug.warning("could not write rsrc file = "+fileName);
		}
		// The writer is closed in every case. An IOException leaves bStatus false, so false is
		// returned.
		out.close();
		if(!bStatus)
			PsDebug.warning("error during export.");
		return bStatus;
	}

	/** Get info of main author.
	 */
	public static PsAuthorInfo getAuthorInfo()
	{  return m_authorInfo;  }

	/** Set info of main author.
	 */
	public static void setAuthorInfo(PsAuthorInfo authorInfo)
	{
		// A null argument leaves the current info unchanged. Otherwise the held instance is
		// created if needed and filled by copy.
		if(authorInfo==null)
			return;
		if(m_authorInfo==null)
			m_authorInfo = new PsAuthorInfo();
		m_authorInfo.copy(authorInfo);
	}

    /**
     * Empty hook, called from the constructor only for exact PsJavaView instances.
     */
    public void init() {}

	 private static Class jvRsrcClass;
	 /**
	  * A missing class is rethrown as NoClassDefFoundError, so the failure surfaces as an error
	  * rather than a checked exception.
	  */
	 private static Class classForName(String class_name) {
		 try {
			 Class c;
			 return (c = Class.forName(class_name));
		 } catch(ClassNotFoundException e) {
			 throw new NoClassDefFoundError(e.getMessage());
		 }
	 }

	/** Whether the author info was created only for the open info panel. */
	private boolean m_bTemp;

	/** Get working directory. */
	public static String getWorkingDirectory()
	{
		// Without a configured working directory, the code base is used.
		if (m_workingBase == null)
 		{
			return PsConfig.getCodeBase();
		}
		return m_workingBase;
	}

	public static void setWorkingDirectory(String directory)
	{
		m_workingBase = directory;
	}


	/** Viewer setup. */
	public static String		m_viewerScreen	= "multiple";
	public static String		m_viewerVisible	= "show";		
	public static String		m_controlVisible	= "hide";		
	public static String		m_consoleVisible	= "hide";		

}
