package jv.object;

import java.awt.event.KeyListener;

/**
 * This interface declares the main commands used by a JavaView
 * application for communication a host application.
 */
public interface PsViewerIf
    extends KeyListener
{
	//----------------------------------------------------------------
    // Common user command IDs.
    /**
     * Reference ID for project object related principally to files.
     */
    public final static int PROJECT         = 10;
    /**
     * Reference ID for object object related principally to files.
     */
    public final static int OBJECT          = 11;
    /**
     * Reference ID for information panel.
     */
    public final static int INFO            = 12;
    /**
     * Reference ID for material panel.
     */
    public final static int MATERIAL        = 13;
    /**
     * Reference ID for texture panel.
     */
    public final static int TEXTURE         = 14;
    /**
     * Reference ID for surface vector panel.
     */
    public final static int VECTOR          = 15;
    /**
     * Reference ID for configuration panel.
     */
    public final static int CONFIG          = 16;
    /**
     * Reference ID for viewer light panel.
     */
    public final static int LIGHT           = 17;
    /**
     * Reference ID for global axis panel.
     */
    public final static int AXIS            = 18;
    /**
     * Reference ID for global camera panel.
     */
    public final static int CAMERA          = 19;
    /**
     * Reference ID for global configuration display panel.
     */
    public final static int DISPLAY         = 20;
    /**
     * Reference ID for license information.
     */
    public final static int LICENSE         = 29;
    /**
     * Reference ID for resource data.
     */
    public final static int RESOURCE        = 30;
    /**
     * Reference ID for resource data.
     */
    public final static int RSRC            = RESOURCE;
    /**
     * Reference ID for viewer specific information.
     */
    public final static int ABOUT           = 31;
    /**
     * Reference ID for applet specific information.
     */
    public final static int ABOUT_APPLET    = 32;
    /**
     * Reference ID for animation panel.
     */
    public final static int ANIMATION       = 33;
    /**
     * Reference ID for control panel.
     */
    public final static int CONTROL         = 34;
    /**
     * Reference ID for exception console.
     */
    public final static int CONSOLE         = 35;
    /**
     * Reference ID for general documentation.
     */
    public final static int HELP            = 36;

    /** Add new project. */
    public final static int NEW_PROJECT     = 37;
    /** Add project from file of type vgp or jvd.   */
    public final static int ADD_PROJECT     = 38;
    /** Add new object to current project.  */
    public final static int NEW_GEOMETRY    = 39;
    /** Add geometry from file to current project.  */
    public final static int ADD_GEOMETRY    = 40;
    /** Import project from vgp. */
    public final static int IMPORT_VGP      = 41;
    /** Import project from local disk.     */
    public final static int IMPORT_DISK     = 42;
    /** Import project from jvd. */
    public final static int IMPORT_JVD      = 412;
    /** Export project to byu format.    */
    public final static int EXPORT_BYU     = 43;
    /** Export project to fe record file.     */
    public final static int EXPORT_FE       = 44;
    /** Export project to local disk.   */
    public final static int EXPORT_JVX      = 45;
    /** Export project to local disk in small mode.   */
    public final static int EXPORT_JVX_SMALL= 451;
    /** Export project to local disk.   */
    public final static int EXPORT_MGS      = 46;
    /** Export project to local disk.   */
    public final static int EXPORT_MPL      = 47;
    /** Export project to obj format.     */
    public final static int EXPORT_OBJ      = 48;
    /** Export project to local disk.   */
    public final static int EXPORT_OFF      = 49;
    /** Export project to local disk.   */
    public final static int EXPORT_STL      = 50;
    /** Export project to local disk.   */
    public final static int EXPORT_VRML     = 51;
    /** Export project to local disk.   */
    public final static int EXPORT_GIF      = 52;
    /** Export project to local disk.   */
    public final static int EXPORT_GIF_ANIM = 53;
    /** Export project to local disk.   */
    public final static int EXPORT_PPM      = 54;
    /** Export project to local disk.   */
    public final static int EXPORT_PPM_ANIM = 55;
    /** Export project to local disk.   */
    public final static int EXPORT_XML      = 56;
    /** Export project to local disk.   */
    public final static int EXPORT_EPS      = 57;
    /** Export project to local disk.   */
    public final static int EXPORT_PS       = 58;
    /** Export project to local disk.   */
    public final static int EXPORT_JVD      = 59;
    /** Export project to local disk.   */
    public final static int EXPORT_HTML     = 60;

    /** Print project to printer.    */
    public final static int PRINT           = 70;

    //----------------------------------------------------------------
    // common menu IDs
	/**
	 * Reference ID for file menu panel.
	 */
	public final static int MENU_FILE						= 1;
	/**
	 * Reference ID for create new data menu panel.
	 */
	public final static int MENU_FILE_NEW					= MENU_FILE*10;
	/**
	 * Reference ID for create new project menu item.
	 */
	public final static int MENU_FILE_NEW_PROJECT			= MENU_FILE_NEW*10;
	/**
	 * Reference ID for create new object menu item.
	 */
	public final static int MENU_FILE_NEW_GEOMETRY			= MENU_FILE_NEW*10+1;
	/**
	 * Reference ID for create new display menu item.
	 */
	public final static int MENU_FILE_NEW_DISPLAY			= MENU_FILE_NEW*10+2;
	/**
	 * Reference ID for import data menu panel.
	 */
	public final static int MENU_FILE_IMPORT				= MENU_FILE*10+2;
	/**
	 * Reference ID for import vgp data menu item.
	 */
	public final static int MENU_FILE_IMPORT_VGP			= MENU_FILE_IMPORT*10;
	/**
	 * Reference ID for import from disk menu item.
	 */
	public final static int MENU_FILE_IMPORT_DISK			= MENU_FILE_IMPORT*10+1;
	/**
	 * Reference ID for import jvd data menu item.
	 */
	public final static int MENU_FILE_IMPORT_JVD			= MENU_FILE_IMPORT*10+2;
	/**
	 * Reference ID for import from serial data menu item.
	 */
	public final static int MENU_FILE_IMPORT_SER			= MENU_FILE_IMPORT*10+3;
	/**
	 * Reference ID for export data menu panel.
	 */
	public final static int MENU_FILE_EXPORT				= MENU_FILE*10+3;
	/**
	 * Reference ID for export to BYU data menu item.
	 */
	public final static int MENU_FILE_EXPORT_BYU    	    = MENU_FILE_EXPORT*100;
	/**
	 * Reference ID for export fe_record menu item.
	 */
	public final static int MENU_FILE_EXPORT_FE       	    = MENU_FILE_EXPORT*100+1;
	/**
	 * Reference ID for export to JVX data menu item.
	 */
	public final static int MENU_FILE_EXPORT_JVX        	= MENU_FILE_EXPORT*100+2;
	/**
	 * Reference ID for export to small JVX data menu item.
	 */
	public final static int MENU_FILE_EXPORT_JVX_SMALL        	= MENU_FILE_EXPORT*100+3;
	/**
	 * Reference ID for export to MGS data menu item.
	 */
	public final static int MENU_FILE_EXPORT_MGS    	    = MENU_FILE_EXPORT*100+4;
	/**
	 * Reference ID for export to MPL data menu item.
	 */
	public final static int MENU_FILE_EXPORT_MPL    	    = MENU_FILE_EXPORT*100+5;
	/**
	 * Reference ID for export to OBJ data menu item.
	 */
	public final static int MENU_FILE_EXPORT_OBJ    	    = MENU_FILE_EXPORT*100+6;
	/**
	 * Reference ID for export to off data menu item.
	 */
	public final static int MENU_FILE_EXPORT_OFF    	    = MENU_FILE_EXPORT*100+7;
	/**
	 * Reference ID for export to STL data menu item.
	 */
	public final static int MENU_FILE_EXPORT_STL    	    = MENU_FILE_EXPORT*100+8;
	/**
	 * Reference ID for export to vrml data menu item.
	 */
	public final static int MENU_FILE_EXPORT_VRML    	    = MENU_FILE_EXPORT*100+9;
	/**
	 * Reference ID for export to GIF data menu item.
	 */
	public final static int MENU_FILE_EXPORT_GIF    	    = MENU_FILE_EXPORT*100+10;
	/**
	 * Reference ID for export to PPM data menu item.
	 */
	public final static int MENU_FILE_EXPORT_PPM    	    = MENU_FILE_EXPORT*100+11;
	/**
	 * Reference ID for export to serial data menu item.
	 */
	public final static int MENU_FILE_EXPORT_JVD    	    = MENU_FILE_EXPORT*100+12;
	/**
	 * Reference ID for print data menu panel.
	 */
	public final static int MENU_FILE_PRINT					= MENU_FILE*10+4;
	/**
	 * Reference ID for print EPS data menu item.
	 */
	public final static int MENU_FILE_PRINT_EPS     	    = MENU_FILE_PRINT*10;
	/**
	 * Reference ID for print PS data menu item.
	 */
	public final static int MENU_FILE_PRINT_PS     	        = MENU_FILE_PRINT*10+1;
	/**
	 * Reference ID for submit project menu item.
	 */
	public final static int MENU_FILE_SUBMIT				= MENU_FILE*10+5;
	/**
	 * Reference ID for close project menu item.
	 */
	public final static int MENU_FILE_CLOSE					= MENU_FILE*10+6;
	/**
	 * Reference ID for exit project menu item.
	 */
	public final static int MENU_FILE_EXIT					= MENU_FILE*10+7;
	/**
	 * Reference ID for panel menu panel.
	 */
	public final static int MENU_INSPECTOR					= 2;
	/**
	 * Reference ID for project panel menu item.
	 */
	public final static int MENU_INSPECTOR_PROJECT			= MENU_INSPECTOR*10+1;
	/**
	 * Reference ID for object panel menu item.
	 */
	public final static int MENU_INSPECTOR_OBJECT			= MENU_INSPECTOR*10+2;
	/**
	 * Reference ID for object information menu item.
	 */
	public final static int MENU_INSPECTOR_OBJECT_INFO	    = MENU_INSPECTOR_OBJECT*10;
	/**
	 * Reference ID for material panel menu item.
	 */
	public final static int MENU_INSPECTOR_OBJECT_MATERIAL	= MENU_INSPECTOR_OBJECT*10+1;
	/**
	 * Reference ID for texture panel menu item.
	 */
	public final static int MENU_INSPECTOR_OBJECT_TEXTURE 	= MENU_INSPECTOR_OBJECT*10+2;
	/**
	 * Reference ID for object configuration panel menu item.
	 */
	public final static int MENU_INSPECTOR_OBJECT_CONFIG 	= MENU_INSPECTOR_OBJECT*10+3;
	/**
	 * Reference ID for object panel menu item.
	 */
	public final static int MENU_INSPECTOR_GEOMETRY			= MENU_INSPECTOR*10+2;
	/**
	 * Reference ID for geometry information menu item.
	 */
	public final static int MENU_INSPECTOR_GEOMETRY_INFO	= MENU_INSPECTOR_GEOMETRY*10;
	/**
	 * Reference ID for material panel menu item.
	 */
	public final static int MENU_INSPECTOR_GEOMETRY_MATERIAL	= MENU_INSPECTOR_GEOMETRY*10+1;
	/**
	 * Reference ID for texture panel menu item.
	 */
	public final static int MENU_INSPECTOR_GEOMETRY_TEXTURE 	= MENU_INSPECTOR_GEOMETRY*10+2;
	/**
	 * Reference ID for vector panel menu item.
	 */
	public final static int MENU_INSPECTOR_GEOMETRY_VECTOR  	= MENU_INSPECTOR_GEOMETRY*10+3;
	/**
	 * Reference ID for geometry configuration panel menu item.
	 */
	public final static int MENU_INSPECTOR_GEOMETRY_CONFIG 	= MENU_INSPECTOR_GEOMETRY*10+4;
	/**
	 * Reference ID for light panel menu item.
	 */
	public final static int MENU_INSPECTOR_LIGHT			= MENU_INSPECTOR*10+3;
	/**
	 * Reference ID for axis panel menu item.
	 */
	public final static int MENU_INSPECTOR_AXIS				= MENU_INSPECTOR*10+4;
	/**
	 * Reference ID for camera panel menu item.
	 */
	public final static int MENU_INSPECTOR_CAMERA			= MENU_INSPECTOR*10+5;
	/**
	 * Reference ID for display panel menu item.
	 */
	public final static int MENU_INSPECTOR_DISPLAY			= MENU_INSPECTOR*10+6;
	/**
	 * Reference ID for the method menu panel.
	 */
	public final static int MENU_METHOD						= 3;
	/**
	 * Reference ID for the window menu panel.
	 */
	public final static int MENU_WINDOW						= 4;
	/**
	 * Reference ID for the animation menu item.
	 */
	public final static int MENU_WINDOW_ANIMATION			= MENU_WINDOW*10;
	/**
	 * Reference ID for the window console menu item.
	 */
	public final static int MENU_WINDOW_CONSOLE			    = MENU_WINDOW*10+1;
	/**
	 * Reference ID for the window network menu item.
	 */
	public final static int MENU_WINDOW_NETWORK			    = MENU_WINDOW*10+2;
	/**
	 * Reference ID for the help menu panel.
	 */
	public final static int MENU_HELP						= 5;
	/**
	 * Reference ID for the help viewer menu item.
	 */
	public final static int MENU_HELP_VIEWER				= MENU_HELP*10+1;
	/**
	 * Reference ID for the help system menu item.
	 */
	public final static int MENU_HELP_SYSTEM				= MENU_HELP*10+2;
	/**
	 * Reference ID for the help fonts menu item.
	 */
	public final static int MENU_HELP_FONTS					= MENU_HELP*10+3;
	/**
	 * Reference ID for the help resource menu item.
	 */
	public final static int MENU_HELP_RESOURCE				= MENU_HELP*10+4;
	/**
	 * Reference ID for the help license menu item.
	 */
	public final static int MENU_HELP_LICENSE				= MENU_HELP*10+5;
	/**
	 * Reference ID for the help viewer menu item in an applet context.
	 */
	public final static int MENU_HELP_APPLET				= MENU_HELP*10+6;
	/**
	 * Reference ID for the help about menu item.
	 */
	public final static int MENU_HELP_ABOUT				    = MENU_HELP*10+7;

	/**
	 * Add objects to given project, opening project if given.
	 */
	public boolean addProject(String strPrName, String strObName, String strMfName, String strOption[]);
    /**
     * Invoke export to given file type.
     */
    public boolean export(int ivType, String strFileName);
    /**
     * Invoke export to given file type with given width and height.
     */
    public boolean export(int ivType, String strFileName, int iWidth, int iHeight);
}
