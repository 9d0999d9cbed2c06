package jv.object;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * JavaView application description and configuration.
 */

public final class PsConfig
{

 /**
 * The name of this java program (e.g. 'JavaView')
 */

 protected final static String PROGRAM = "JavaView";

 /**
 * Project name
 */
 protected final static String PROJECT = "Visual Geometry Pages";

 /**
 * Version number
 */
 protected final static String VERSION = "3.00.000";

 /**
 * Current release topic. May be "Beta test version" or "Release".
 */
 protected final static String TOPIC = "Release version";

 /**
 * Current copyright period
 */
 protected final static String COPYRIGHT = "\u00a9 1999-2003";

 /**
 * Current authors.
 */
 public final static String[] AUTHOR =
 { "Alex Sample", "Blair Example",  "Casey Demo", "Dana Test"  };

 /**
 * Contributors to be credited.
 */
 public static String[] CONTRIBUTOR;

 /**
 * Current homepage url.
 */
 public final static String HOMEPAGE = "www.project.example";

 /**
 * The email address to reach us.
 */
 public final static String EMAIL = "support@project.example";

 /**
 * Help html file for JavaView application.
 */
 public final static String HELP_HTML = "jars/help.html";

 /**
 * Fonts html file for JavaView application.
 */
  public final static  String FONTS_HTML = "jars/systemFonts.html";

 /**
 * The relative url to this java program's logo.
 */
 public final static String JAVAVIEW_LOGO = "images/JavaViewLogo.gif";

 /**
 * Version number of .jvx documents that are supported by this JavaView
 * version.
 */
  public final static int VERSION_DTD_JVX = 11;
 /**
 * Version number of .jvd documents that are supported by this JavaView
 * version.
 */
 public final static int VERSION_DTD_JVD = 12;

 /**
 * Version of jvd and jvx documents.
 */
 protected static final int[] m_versionDtdJvx = { 1, 7, 1 };
 /**
  * Returned as is by getVersion(int), so the version entries are shared with all callers.
  */
 protected static final int[] m_versionDtdJvd = { 1, 0, 3 };

 /** Message resource bundles of message resources for each archive. */
 protected static ResourceBundle[] m_messages;
 /** The codebase, i.e. document URL of the current documents. */
 protected static String m_codeBase = null;
 /** The file separator character. */
 protected static char m_fileSeparator = '/';
 /** Indicates, whether this JavaView is a standalone application or an applet. */
 protected static boolean m_bStandAlone = false;
 /** Reference to current applet. */
 protected static Applet m_applet;
 /** Frame of main application window. */
 protected static Frame  m_frame;
 /** Frame of dialog windows. */
 protected static Frame  m_dialogFrame;
 /** Indicates, whether init() is performed at startup. */
 protected static boolean m_bIsInitialized = false;
 /** The factory to create viewers and other composite objects. */
 protected static PsViewerIf m_viewer;

 /**
  * OS ids index the rows of the font tables below.
  */
 public static final int  OS_WIN    = 0;
 public static final int  OS_IRIX   = 1;
 public static final int  OS_SOLARIS= 2;
 public static final int  OS_LINUX  = 3;
 public static final int  OS_OTHER  = 4;

 /**
  * Kept as OS_WIN when os.name cannot be read or matched.
  */
 public static int    m_osId = OS_WIN;
 protected static String m_osName = null;

 protected static final int  m_numFonts = 5;
 /**
  * Font types index the columns of the font tables. m_numFonts must equal the column count.
  */
 public static final int FONT_TEXT    = 0;
 public static final int FONT_FIXED   = 1;
 public static final int FONT_MENU    = 2;
 public static final int FONT_HEADER2 = 3;
 public static final int FONT_HEADER4 = 4;

 protected static Font[]   m_font;

 protected static String[][] m_fontName = {
  { "Helvetica", "Courier", "Helvetica", "Helvetica", "Helvetica" },   // WINDOWS
  { "Helvetica", "Courier", "Helvetica", "Helvetica", "Helvetica" },   // IRIX
  { "SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif" },// SOLARIS
  { "Helvetica", "Courier", "Helvetica", "Helvetica", "Helvetica" },   // LINUX
  { "Helvetica", "Courier", "Helvetica", "Helvetica", "Helvetica" }    // OTHER
 };

 protected static int[][]  m_fontStyle = {
  { Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD },
  { Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD },
  { Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD },
  { Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD },
  { Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD }
 };

 protected static int[][]  m_fontSize  = {
  { 12,  12,  14,  14, 12 },     // WINDOWS
  { 8,  8,  10,  10, 8 },        // IRIX
  { 12,  12,  14,  14, 12 },     // SOLARIS
  { 10,  10,  12,  12, 10 },     // LINUX
  { 8,  8,  10,  10, 8 },        // OTHER
 };

 /** Trivial archive index. */
 public final static int ARCHIVE_JV   = 0;
 /** JavaView implementation archive index. */
 public final static int ARCHIVE_JVX  = 1;
 /** VGP geometry archive index. */
 public final static int ARCHIVE_VGP  = 2;
 /** Names of possible archives. */
 public final static String[] ARCHIVE_NAME = { "jv", "jvx", "vgp" };
 /** Number of possible archives. */
 public final static int NUM_OF_ARCHIVES = 3;

 /** Indicates, whether archive has already been tested. */
 private static boolean[] m_bIsArchiveTested = new boolean [NUM_OF_ARCHIVES];
 /** Indicates, whether archive is present. */
 private static boolean[] m_bHasArchive = new boolean [NUM_OF_ARCHIVES];

/**
  * Return the home page URL of this java program.
  */
  public static String getHomepage()
  {
   return HOMEPAGE;
  }

/**
  * Return the viewer.
  */
  public static PsViewerIf getViewer()
  {
   return m_viewer;
  }

/**
  * Return version number.
 * @param fileVersion version ID that denotes file format version.
  */
  public static int[] getVersion(int fileVersion)
  {
   // Both arrays are returned directly, so a caller writing into them changes the shared version.
   // Unknown ids give null after a warning.
   switch (fileVersion) {
   case VERSION_DTD_JVX:
     return m_versionDtdJvx;
   case VERSION_DTD_JVD:
     return m_versionDtdJvd;
   default:
     PsDebug.warning("unknown version id = "+fileVersion);
   }
   return null;
  }

/**
  * Get message text for given ID.
  * @param id id of message to retrieve
  */
  public static String getMessage(int id)
  {
   return getMessage(Integer.toString(id));
  }

/**
  * Get message text for given name, or echo the name.
  *
  * @param useDefault if true, name is simply echoed to the caller, else the message
  * is looked up via {@link #getMessage(String name)}
  * @param messageID the integer message ID as defined in /rsrc/Messages.properties
  * @param name the String representation of the name of the current message
  * @return the I18N String requested, or, if useDefault, name itself.
  */
  public static String getMessage(boolean useDefault, int messageID, String name)
  {
   if (!useDefault)
    return getMessage(name);
    else
     return name;

  }		
/**
  * Get message text for given ID.
  * @param name name of message to retrieve
  */
  public static String getMessage(String name)
  {
   String message = null;
   if (m_messages != null)
     for (int i = 0; i < NUM_OF_ARCHIVES; ++i)
       if (m_messages[i] != null) {
         try {
          // getString throws MissingResourceException for an absent key. It is ignored so that the
          // next archive is tried. Archives are searched in the order jv, jvx, vgp, and the first
          // hit wins.
          message = m_messages[i].getString(name);
         } catch (Exception e) {
          // avoid outputs to current editor at this low system level
         }
         if (message != null)
           break;
       }
   // retrieve message from global resources
   if (message == null)
     message = PsResource.getString(name);
   return message;
  }

/**
  * Get program version and topic.
  * The software version is a String like "2.1.0" where
  * this numbers denote
  * 1. major version
  * 2. minor version
  * 3. bugfix version
  * The version may be true release or Beta test version.
  */
  public static String getVersion()
  {
   // Cuts at the last ".000" and drops everything after it, so "3.00.000" gives "3.00". Versions
   // without ".000" are returned unchanged.
   int index = VERSION.lastIndexOf(".000");
   if (index == -1)
     return VERSION;
   else
     return VERSION.substring(0, index);
  }

/**
  * Get codeBase from current applet or application.
 * @return codeBase path (using a '/' as separator char)
  */
  public static String getCodeBase()
  {
   return m_codeBase;
  }

/**
  * Set base path to Visual Geometry Pages Archive and other
  * resource files.
  */
  public static void setCodeBase(String codeBase)
  {
   m_codeBase = codeBase;
   if (m_codeBase != null) {
     m_codeBase = m_codeBase.replace('\\', '/');
     if (!m_codeBase.endsWith("/"))
       m_codeBase += "/";
     // correct file URL: "file:/E:/JavaView/Programs/My%20Documents/"
     if (m_codeBase.startsWith("file:")) {
       String path = "";
       int start = 0;
       int index;
       // Each "%20" becomes a space, so "file:/E:/My%20Documents/" turns into "file:/E:/My
       // Documents/". The loop only continues while the next "%20" lies beyond start.
       while ((index=m_codeBase.indexOf("%20", start))>start) {
         path += m_codeBase.substring(start, index)+" ";
         start = index+3;
       }
       if (start > 0 && start < m_codeBase.length())
         path += m_codeBase.substring(start, m_codeBase.length());
       // The path stays empty when no "%20" was found, which leaves the code base unchanged.
       if (!path.equals(""))
         m_codeBase = path;
     }
     // With the default '/' separator this appends nothing, since the code base already ends in
     // '/'.
     if (isApplication() && m_codeBase != null) {
       char[] sep = { m_fileSeparator };
       if (!m_codeBase.endsWith(new String(sep)))
         m_codeBase += m_fileSeparator;
     }
   }
   PsDebug.message("codeBase = "+m_codeBase, false);
  }

/**
  * Check for archive containing those classnames.
 * @param index index of archive to test for presence
 */
  public static boolean hasArchive(int index)
  {
   // The archive is marked tested before probing, so a failed probe is cached as false and never
   // retried. The index must lie in 0..NUM_OF_ARCHIVES-1.
   if (m_bIsArchiveTested[index])
     return m_bHasArchive[index];
   else
     m_bIsArchiveTested[index] = true;
   // call dummy class to test for archive presence
   String className = ARCHIVE_NAME[index] + ".rsrc.PsResource";
   Class  dummy = null;
   try {
     // Loading jv.rsrc.PsResource, jvx.rsrc.PsResource or vgp.rsrc.PsResource shows that the
     // matching archive is on the class path.
     dummy = Class.forName(className);
   } catch (ClassNotFoundException e) {
     return false;
   } catch (SecurityException e) {
     PsDebug.warning("failed with security exception, className = "+className+
                     "\n\tSecurityException = "+e.toString()+", Message = "+
                     e.getMessage());
     return false;
   } catch (Exception e) {
     PsDebug.warning("failed with exception, className = "+className+
                     "\n\tException = "+e.toString()+", Message = "+e.getMessage());
     return false;
   }
   m_bHasArchive[index] = (dummy != null);
   return m_bHasArchive[index];
  }

/**
  * Get current operating system name.
  */
  public static String getOSName()
  {
   return m_osName;
  }

/**
  * Return the authors of this java program.
  */
  public static String getAuthors()
  {
   // Expects at least one author. Four authors give "A, B, C, D".
   String author = AUTHOR[0];
   for (int i=1; i<AUTHOR.length; i++)
    author += ", "+AUTHOR[i];
   return author;
  }

/**
  * Return the email address of this java program.
  */
  public static String getEmail()
  {
   return EMAIL;
  }

/**
  * Get current operating system ID, which is one of the static
  * constants OS_WIN, OS_LINUX etc.
  */
  public static int getOSId()
  {
   return m_osId;
  }

/**
 * Get current project.
 */
 public static String getProject()
 {
  return PROJECT;
 }

/**
 * Get current topic, e.g. "Beta Test version" or "Release".
 */
 public static String getTopic()
 {
  return TOPIC;
 }

/**
  * The name of this java program
  */
  public static String getProgram()
  {
   return PROGRAM;
  }

/**
  * Return the contributors of this java program.
  */
  public static String[] getContributors()
  {
   // Rebuilt on each call, so the credit texts follow the currently loaded language.
   CONTRIBUTOR = new String[8];
   CONTRIBUTOR[0] = "Evan Placeholder <evan@mail.example, http://www.site-a.example> "+getMessage(12019);
   CONTRIBUTOR[1] = "Frances Sample <frances@math.example> "+getMessage(12001);
   CONTRIBUTOR[2] = "Glen Example <glen@uni.example, www.uni.example> "+getMessage(12002)+", "+getMessage(12003);
   CONTRIBUTOR[3] = "Hana Demo <hana@mail.example> "+getMessage(12004);
   CONTRIBUTOR[4] = "Ivo Test <ivo@cs.example> "+getMessage(12005);
   CONTRIBUTOR[5] = "Jules Sample / Research Lab <jules@lab.example> "+getMessage(12006);
   CONTRIBUTOR[6] = "Kim Example <kim@mail.example> "+getMessage(12007);
   CONTRIBUTOR[7] = "Lee Demo <lee@tools.example, www.tools.example/java> "+getMessage(12008)+", "+getMessage(12009);
   return CONTRIBUTOR;
  }

/**
  * Get current applet instance.
  */
  public static Applet getApplet()
  {
   return m_applet;
  }

/**
  * Read java system properties and extract some information
  * regarding operating system and JavaView folder.
 * @param str absolute URL to codeBase path of currently loaded archives.
  */
  private static void parseSystemProperties( String str )
  {
   // The code base is only reset if it differs, which avoids a repeated normalization and log
   // message.
   if (str != null && (m_codeBase==null || !m_codeBase.equals( str )) )
       setCodeBase( str );
   try {
     m_osName = System.getProperty("os.name");
     if (m_osName != null) {
       m_osName = m_osName.toLowerCase();
       // Unmatched or unreadable OS names keep the previous m_osId, which is OS_WIN by default.
       // OS_OTHER is never set here. "sun" matches "SunOS".
       if (m_osName.startsWith("win"))
        m_osId = OS_WIN;
       else if (m_osName.startsWith("irix"))
        m_osId = OS_IRIX;
       else if (m_osName.startsWith("sun"))
        m_osId = OS_SOLARIS;
       else if (m_osName.startsWith("linux"))
        m_osId = OS_LINUX;
     }
     // Applications without a code base fall back to the working directory.
     if (m_codeBase == null && System.getProperty("user.dir")!=null)
         setCodeBase( System.getProperty("user.dir") );
   } catch (SecurityException e) {
     System.out.println("... not succeeded to access OS.NAME !!!");
   }
  }

/**
  *  Get current frame.
  */
   public static Frame getFrame()
   {
     // Created lazily and kept, independent of the frame passed to init. The title reads like
     // "JavaView v3.00".
     if (m_dialogFrame == null)
      m_dialogFrame = new Frame(getProgram()+" v"+getVersion());
     return m_dialogFrame;
   }

/**
  * Return base url of this java program's logo. May be a local file
  */
  public static String getJavaViewLogo()
  {
  return JAVAVIEW_LOGO;
  }     

/**
  * Return language of the current message strings.
  */
  public static String getLanguage()
  {
   // setLanguage keeps m_messages null unless the jv bundle at index 0 exists, so checking index 0
   // is enough.
   if (m_messages != null && m_messages[0] != null)
     return m_messages[0].getString("_language");
   else
     return "en";
  }

/**
  * Set language for NLS support of message strings. Use language code according
  * to <code>java.util.Locale</code> or simply a subset of "en", "de" or "it".
 * @param language two character sized key of the language to load
  */
  public static void setLanguage(String language)
  {
   if (language == null || language.equalsIgnoreCase("en")) {
     // A null bundle array makes getMessage use only PsResource.
     m_messages = null;
   } else {
     Locale locale = Locale.ENGLISH;
     if (language.equalsIgnoreCase("de"))
       locale = Locale.GERMAN;
     else  if (language.equalsIgnoreCase("fr"))
       locale = Locale.FRENCH;
     else  if (language.equalsIgnoreCase("zh"))
       locale = Locale.CHINESE;
     else  if (language.equalsIgnoreCase("it"))
       locale = Locale.ITALIAN;
     else  if (language.equalsIgnoreCase("jp"))
       locale = Locale.JAPANESE;
     else
       locale = new Locale(language, "");
     m_messages = new ResourceBundle[NUM_OF_ARCHIVES];
     for (int i=0; i<NUM_OF_ARCHIVES; i++) {
       // The bundle base name is a class path name, while the reported file name uses the code
       // base. init sets the code base first.
       String prefix = "rsrc.Messages_";
       prefix += ARCHIVE_NAME[i];
       String propName = getCodeBase()+"rsrc/Messages_"+ARCHIVE_NAME[i]+"_"+language+".properties";
       // retrieve language specific message file from /rsrc
       try {
         m_messages[i] = ResourceBundle.getBundle(prefix, locale);
         // A bundle whose "_language" key differs from the locale's language is discarded, such as
         // a base bundle picked as a fallback. "jp" maps to the Japanese locale, whose language
         // code is "ja". A missing "_language" key throws MissingResourceException, which is
         // handled below.
         if (m_messages[i]!=null && !locale.getLanguage().equals(m_messages[i].getString("_language")))
           m_messages[i] = null;
         if (m_messages[i] == null) {
           String country = locale.getCountry();
           if (country.length() != 0)
             country = "' and country '" + country;
           PsDebug.warning("Property file: "+propName);
           PsDebug.message("wrong '_language' or '_country' key values in message file "+
                           "or no message file for language '" + locale.getLanguage() +
                           country + "' found in /rsrc");
         }
       } catch (MissingResourceException e)	{
         m_messages[i] = null;
         PsDebug.warning("missing property file for language = "+language);
         PsDebug.message("\tMust supply file: "+propName);
       }
      }
      // Without the jv bundle the whole language is dropped, and lookups fall back to the global
      // resources, as for English.
      if (m_messages[0] == null)
        m_messages = null;
   }
  }

/**
  * Get name and style for font of given identifier.
 * @param type one of FONT_MENU, FONT_TEXT, FONT_FIXED
  */
  public static Font getFont(int type)
  {
   // An out-of-range type is logged and served as FONT_TEXT instead of failing.
   if ( type < 0 || type >= m_numFonts) {
     PsDebug.warning("type = "+type+" out of bounds.");
     type = FONT_TEXT;
   }
   if (m_font == null)
     m_font = new Font[m_numFonts];
   // Fonts are built once per type, for the OS in m_osId at that moment. Later changes to m_osId
   // or the tables do not rebuild them.
   if (m_font[type] == null)
     m_font[type] = new Font(m_fontName[m_osId][type], m_fontStyle[m_osId][type], m_fontSize[m_osId][type]);
   return m_font[type];
  }

/**
  * Set name and style for font of given identifier for given os.
  * Note: this method must be called before getFont is called,
  * otherwise the Font object used is already created.
 * @param os ID of operating system for current setting
 * @param type one of FONT_MENU, FONT_TEXT, FONT_FIXED
 * @param name new name of font
 * @param style one of Font.PLAIN, Font.BOLD or Font.ITALIC
 * @param size font size
  */
  public static boolean setFont(int os, int type, String name, int style, int size)
  {
   if ( type < 0 || type >= m_numFonts) {
     PsDebug.warning("type = "+type+" out of bounds.");
     return false;
   }
   // -1 selects the current OS. A null name, or a style or size of -1, leaves that entry
   // unchanged.
   if (os == -1)
     os = m_osId;
   if ( os < 0 || os >= m_fontName.length) {
     PsDebug.warning("os = "+os+" out of bounds.");
     return false;
   }
   if (name != null)
     m_fontName[os][type] = name;
   if (style != -1)
     m_fontStyle[os][type] = style;
   if (size != -1)
     m_fontSize[os][type] = size;
   return true;
  }

/**
  * Return all properties (returns optimistically all system properties).
  */
  public static Hashtable getProperties()
  {
   Hashtable ret = new Hashtable();
   // get all system properties
   try {
     Enumeration e = System.getProperties().keys();
     // add names to ret
     while(e.hasMoreElements()) {
       String name = (String)e.nextElement();
       // Keys are lowercased, so properties whose names differ only in case overwrite each other.
       ret.put(name.toLowerCase(), System.getProperty(name));
     }
   } catch (SecurityException e) {
    // avoid outputs to current editor at this low system level
   }
   // Stored as "true" or "false".
   ret.put("is_application", String.valueOf(isApplication()));
   // A system property named codebase takes precedence over the configured code base.
   if (!ret.containsKey("codebase"))
     ret.put("codebase", getCodeBase());
   return ret;
  }

/**
  * Is Visual Geometry package runs as a standalone application ?
  */
  public static boolean isApplication()
  {
   return m_bStandAlone;
  }

/**
  * Get current copyright period
  */
  public static String getCopyright()
  {
   return COPYRIGHT;
  }

/**
  * Initialize configuration with given applet and frame objects. If none of them
  * are provided this is treated as application run. Note that at least the applet
  * parameter is needed to access image resources via URLs.
 * @param applet current applet object
 * @param viewer current viewer
 * @param frame current frame for dialogs
  */
  public static void init(Applet applet, PsViewerIf viewer, Frame frame)
  {
   m_viewer = viewer;
   init(applet, frame);
  }

/**
  * Initialize configuration with given applet and frame objects. If none of them
  * are provided this is treated as application run. Note that at least the applet
  * parameter is needed to access image resources via URLs.
 * @param applet current applet object
 * @param frame current frame for dialogs
  */
  public static void init(Applet applet, Frame frame)
  {
   m_bIsInitialized = true;
   m_applet = applet;
   m_frame  = frame;
   String language = null;
   // Only an applet without a frame runs in applet mode. Any given frame, or no applet, means
   // application mode.
   if (m_frame == null && applet != null) {
     m_bStandAlone = false;
     String info = m_applet.getAppletInfo();
     if (info != null) {
       // Order matters: newlines turn into tabs first, then carriage returns into newlines. The
       // reverse order would turn every carriage return into a tab.
       info = info.replace('\n', '\t');
       info = info.replace('\r', '\n');
       PsDebug.message("*** Info of Current Applet ***\n\t"+info, false);
     }
     StringBuffer buffer = new StringBuffer("");
     URL url = m_applet.getCodeBase();
     setCodeBase(url.toString());
     buffer.append("codeBase = "+m_codeBase+"\n");
     buffer.append("codeBase.getFile() = "+url.getFile()+"\n");
     buffer.append("codeBase.getHost() = "+url.getHost()+"\n");
     buffer.append("codeBase.getProtocol() = "+url.getProtocol()+"\n");
     buffer.append("docBase = "+m_applet.getDocumentBase()+"\n");

     // The code base already equals m_codeBase here, so parseSystemProperties does not set it
     // again.
     parseSystemProperties( m_codeBase.toString() );
     language = m_applet.getParameter("language");
   } else {
     m_bStandAlone = true;
     parseSystemProperties(null);
     try {
       // Applications read the language from the system property "language", applets from their
       // "language" parameter. Both default to "en".
       language = System.getProperty("language");
     } catch (SecurityException e) {
       // avoid outputs to current editor at this low system level
     }
   }
   if (language != null)
     PsDebug.message("User defined language = "+language, false);
   else
     language = "en";
   // This runs after the code base is set, since the reported file names are built from it.
   setLanguage(language);
  }

/**
  * Current file separator.
  */
  public static char getFileSeparator()
  {
   return m_fileSeparator;
  }

}
