/*
 * Starts JavaView either as a browser applet or as a standalone application. For the application,
 * main builds the frame and viewer, then takes the window size and position from the defaults, a
 * display file and the Size/Position parameters before it calls init. init sets up the viewer if
 * needed, loads the splash image and background colour, and starts a thread that runs run(). run
 * picks one geometry source in a fixed order of priority: a numbered animation series, a single
 * model file, a project class, stdin, then inline geometry strings, and it builds a snail surface
 * if none of these loads. It then places the display, applies the display options and starts
 * rendering. Until that point paint shows the splash text and image, and addPickListener waits for
 * run to assign m_disp.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Date;

import jv.anim.PsAnimation;
import jv.anim.PsKeyframe;
import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.loader.PvDisplayLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsUtil;
import jv.objectGui.GuiStackLayout;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvPickListenerIf;
import jv.viewer.PvViewer;

/** 
 * Primary JavaView applet and application class.
 * This class can be used for applet as well as application.<p>
 * 
 * Global geometry loader.
 * Given a command line parameter of type
 * <pre>
 *        -Model=filename.formatstring
 * </pre>
 * a JavaView project will be created for this file.
 * The model can also be provided as string, example
 *<pre>
 *        -javaview=string with javaview geometry 
 *</pre>
 * Entries for window size and position can be added by
 *<pre>
 *        -Size=100x200
 *        -Position=200x200
 *</pre><p>
 *
 * Display options for the viewer can be given by a JVD file,
 * which contains all necessary information.
 *<pre>
 *        -displayFile=jvdfile.jvd
 *</pre>
 *This addtionally sets the view of the loaded model.
 */

public class javaview extends Applet 
    implements Runnable {

        /** Frame of the display. */
        protected PsMainFrame m_frame = null;

        /** Position of the main window. */
        protected Point m_framePosition = null;

        /** Size of the main window. */
        protected Dimension m_frameSize = null;

        /** Global JavaView viewer object. */
        protected PvViewer m_viewer;

        /** Display window. */
        protected PvDisplayIf m_disp;

        /** Display option object containing viewing options for display.
         */
        protected PvDisplayOption m_dispOption = null;


        /** Background color of the display. */
        protected Color m_backgroundColor = null;

        /** Flag for timing loading procedure. */
        private boolean m_bProfile = false;

        /** String for writing launch message to screen. */
        private String[] m_drawString = {PsConfig.getMessage(28009)};

        /** Image for launch background. */
        private Image m_imageLaunch = null;


        /** Applet method to stop rendering. */
        public void stop () {
            // Guarded because the applet host may call stop before init has created the viewer.
            if (m_viewer != null) {
                m_viewer.stop();
            }
        }
 
        /** Start the rendering thread again. */
        public void startFromThread ( ) {
            // Called at the very end of run(), once all geometry is loaded and the display options
            // are applied; does nothing when no viewer exists.
            if (m_viewer != null) {
                m_viewer.start();
            }
        }
 

        /** Paint method for displaying string messages and launch image.
         * @param g AWT graphics context.
         */
        public void paint ( Graphics g ) {
            // Painting is skipped when there is no graphics context or when the component has no
            // area yet, for example before layout.
            if (g == null) return;
            Dimension size = getSize();
            if (size == null || size.width <= 0 || size.height <= 0) return;
            // m_backgroundColor is only set in init from the Background or BGCOLOR parameter;
            // otherwise the splash area is white.
            if (m_backgroundColor != null) {
                g.setColor(m_backgroundColor);
            } else {
                g.setColor(Color.white);
            }
            g.fillRect(0,0,size.width,size.height);
            g.setColor(Color.blue);
            g.drawString(PsConfig.getProgram() + " v." + PsConfig.getVersion(),20,40);
            g.drawString(PsConfig.getHomepage(),20,55);
            if (m_drawString != null) {
                // Each entry of the message array gets its own line, 15 pixels apart starting at
                // y=80, so the third line is drawn at y=110.
                String[] s = m_drawString.clone();
                for (int i = 0; i < s.length; i++) {
                    g.drawString(s[i],20,80+i*15);
                }
            } 
            if (m_imageLaunch != null) {
                // Image.getWidth/getHeight return -1 while the size is still unknown, and then
                // nothing is drawn.
                int w = m_imageLaunch.getWidth(null);
                int h = m_imageLaunch.getHeight(null);
                if (w <= 0 || h <= 0) {
                    return;
                }
                // The image is drawn only if it fits entirely and is centred: a 200x100 image in a
                // 400x500 area is drawn at ((400-200)/2, (500-100)/2) = (100, 200).
                if (w > size.width || h > size.height)    return;
                g.drawImage(m_imageLaunch,
                            (size.width-w)/ 2,
                            (size.height-h)/ 2,
                            null);
            }
        }

        /** Destructor.
         * Free applet ressources, stop threads and all.
         */
        public void destroy () {
            // Releasing resources is left to the viewer; a viewer that was never created means
            // nothing to free.
            if (m_viewer != null) {
                m_viewer.destroy();
            }
        }

        /** Get viewer object. 
         */
        public PvViewer getViewer ( ) {
            return m_viewer;
        }

        /** Remove pick listener from viewer.
         * @param l PvPickListener to be removed.
         * @return true if successful.
         */
        public boolean removePickListener ( PvPickListenerIf l ) {
            // m_disp is assigned only inside run(), so false is returned until the loading thread
            // has fetched the display.
            if (m_disp == null) {
                return false;
            } else {
                return m_disp.removePickListener(l);
            }
        }
 

        /** Write message to drawing window of viewer. */
        private void drawMessage ( String msg) {
            if (msg == null) return;
            // Replaces the whole message, one array entry per newline-separated part, and repaints
            // so paint shows it at once.
            m_drawString = PuString.splitString(msg, '\n');
            repaint();
        }

        /** Main routine for application. */
        public static void main(String[] args) {
            // In application mode the applet object is created directly and wrapped by
            // PsMainFrame, which is given the command-line arguments.
            javaview myobject = new javaview();
            PsMainFrame myframe = new PsMainFrame(myobject,args);
            // A non-empty system property named codebase becomes the base that run prepends to
            // relative model and display file names in applet mode.
            String temp = System.getProperty("codebase"); 
            if (temp != null && !temp.equals("")) {
                PsDebug.message("Parameter encountered: codebase = "+temp, false);
                PsConfig.setCodeBase(temp);
            }
            // m_frame must be set here because run uses it for the window title, and the stdin
            // branch of run needs it to be non-null.
            myobject.m_frame = myframe;
            myobject.m_viewer = new PvViewer(myobject, myframe);
            // Defaults are an inner size of 640x512 at (375,5); a display file and then the
            // Size/Position parameters may replace them.
            myobject.m_framePosition = new Point(375,5);
            myobject.m_frameSize     = new Dimension(640,512);
            // open display config
            String displayFile = myobject.m_viewer.getParameter("displayFile");
            if (displayFile != null) {
                PvDisplayLoader dispLoader = new PvDisplayLoader();
                // Only the first option of the file is used. Its window position and size replace
                // the defaults, and because m_dispOption is now set, run will not read the display
                // file a second time.
                PvDisplayOption[] dispOption = dispLoader.read(displayFile);
                if (dispOption == null || dispOption.length == 0 || dispOption[0] == null) {
                    PsDebug.warning("reading of display configuration failed, file = "+displayFile);
                } else {
                        myobject.m_dispOption = dispOption[0];
                        myobject.m_framePosition = dispOption[0].getWindowPosition();
                        myobject.m_frameSize = dispOption[0].getWindowSize();
                }
            } else {
            String osName = System.getProperty("os.name");
            if (osName != null && osName.toLowerCase().startsWith("win")) {
            }
            }
            // if viewer, record init size and position for frame
            if (myobject.m_viewer != null) {
                // One catch covers both parameters, so a bad number in Size skips the Position
                // parameter as well.
                try {
                    String param;
                    param = myobject.m_viewer.getParameter("Size");
                    if (param!=null) {
                        // For example "100x200" splits into {"100","200"}, giving a width of 100
                        // and a height of 200; a value that does not split into exactly two parts
                        // only logs a warning.
                        String sub[] = PuString.splitString(param,'x');
                        if (sub != null && sub.length == 2) {
                            int width  = Integer.parseInt(sub[0]);
                            int height = Integer.parseInt(sub[1]);
                            myobject.m_frameSize = new Dimension(width,height);
                            // Keeps the display option in step with the command line, so the
                            // option that run applies later carries the same size.
                            if (myobject.m_dispOption != null) {
                                myobject.m_dispOption.setWindowSize(myobject.m_frameSize);
                            }
                        } else {
                            PsDebug.warning("wrong format in size of display = "+param);
                        }
                    }
                    param = myobject.m_viewer.getParameter("Position");
                    if (param!=null) {
                            // Same "AxB" format as Size, for example "200x200" gives the point
                            // (200,200).
                            String sub[] = PuString.splitString(param,'x');
                            if (sub != null && sub.length == 2) {
                            int initx = Integer.parseInt(sub[0]);
                            int inity = Integer.parseInt(sub[1]);
                            myobject.m_framePosition = new Point(initx,inity); 
                            if (myobject.m_dispOption != null) {
                                myobject.m_dispOption.setWindowPosition(myobject.m_framePosition);
                            }
                        } else {
                            PsDebug.warning("wrong format in size of display = "+param);
                        }
                    }
                } catch (NumberFormatException e) {
                    PsDebug.warning("wrong format in size/position of display");
                }
            }
            // The menu bar is added unless menuBar is "hide", compared without regard to case.
            String param = myobject.m_viewer.getParameter("menuBar");
            if (param == null || !param.equalsIgnoreCase("hide")) {
                myframe.setMenuBar(myobject.m_viewer.newMenuBar(myframe));
            }
            // set size of frame
            myframe.pack();
            // m_framePosition holds the default point unless a display file gave a null position;
            // in that case only the size is applied.
            if (myobject.m_framePosition != null) {
                myframe.setInnerBounds(new Rectangle(myobject.m_framePosition,
                                                    myobject.m_frameSize));
            } else {
                myframe.setInnerSize(myobject.m_frameSize);
            }

            // There is no applet host in application mode, so init is called directly. It starts
            // the loading thread, and the frame becomes visible while loading is still going on.
            myobject.init();
            myframe.setVisible(true);
            myframe.toFront();
        }

        /** Add pick listener to viewer.
         * @param l PvPickListener to be added.
         */
        public void addPickListener ( PvPickListenerIf l ) {
            try {
                // Polls every 100 ms, at most 5000/100 = 50 times (about 5 seconds), for run() to
                // assign m_disp; an interrupt ends the wait early.
                int timeDelay = 100;
                int timeLimit = 5000;
                int loop = 0;
                while (m_disp==null && loop < timeLimit/timeDelay) {
                    Thread.sleep(timeDelay);
                    loop++;
                }
            } catch (InterruptedException ie) { }
            // If the display is still missing after the wait, the listener is dropped with a
            // warning instead of being queued.
            if (m_disp == null) {
                PsDebug.warning("missing display, could not register pick listener.");
                return;
            }
            m_disp.addPickListener(l);
        }
 

        /** Get information about this applet.
         * @return a string describing the applet
         */
        public String getAppletInfo() {
            // Builds a multi-line description with CRLF line ends: class name, author, version and
            // a summary of the supported formats.
            String info = "Name: " + getClass().getName()
                        + "\r\n";
            info += "Author: " + "Jane Sample\r\n";
            info += "Version: " + "4.50\r\n";
            info += "Applet/Application for loading most JavaView projects,\r\n" +
            "and showing JVX/Maple/Mathematica/DXF/WRL/etc models";
            info +=  "\r\n";
            return info;
            
            }

        /**
         * Fixed preferred size of 400x500, independent of the loaded content.
         */
        public Dimension getPreferredSize(){
            Dimension d = new Dimension();
            d.width  = 400; 
            d.height = 500; 
            return d;
        }
        
        /** Load image for splash screen.
         */
        private Image getImage( String name ) {
            // The image is read as a class resource rather than from the network; if it is
            // missing, null is returned and paint shows only text.
            InputStream inp = this.getClass().getResourceAsStream(name);
            if (inp == null) return null;
            
            // The whole resource is copied into memory in 1024-byte chunks because
            // Toolkit.createImage is given a byte array.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                int b;
                do {
                    b = inp.read(buf);
                    if (b != -1) {
                        baos.write(buf,0,b);
                    }
                } while (b != -1);
                inp.close();
            } catch (IOException ie) {
                // On a read error the stream is closed and null returned, so no splash image is
                // shown.
                try {inp.close();
                } catch (IOException ie2) {}
                    return null;
            }
            Image IE = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());
            if (IE != null) {
                // createImage decodes in the background. MediaTracker waits up to 1000 ms, and a
                // timeout, an interrupt or any load error all yield null, so paint never draws a
                // half-loaded image.
                MediaTracker mt = new MediaTracker(this);
                mt.addImage(IE,0);
                try {
                    boolean ok = mt.waitForAll(1000);
                    if (!ok) {
                        IE=null;
                    }
                } catch (InterruptedException ie) {
                    IE=null;        
                }
                if (mt.isErrorAny()) {
                    IE=null;
                }
                baos = null;
                buf = null;
            }
            return IE;
        }
                
        /** Thread for loading, need to be in run() method. */
        public synchronized void run ( ) {
            // Besides being synchronized on this object, the whole loading sequence holds the lock
            // of the frame from PsConfig, so other code that locks the same frame waits until
            // loading is done.
            if (m_viewer == null) return;
            Frame frame = PsConfig.getFrame(); 
            synchronized(frame) {
                // start counting time on profile mode
                String temp = m_viewer.getParameter("Profile");
                if (temp != null) {
                    // Only the exact value "show" turns timing on; any other value turns it off.
                    m_bProfile = temp.equals("show");
                }
                double initTime = 0;
                if (m_bProfile == true) {
                    initTime = (new Date ()).getTime ();
                }
                // look for display parameters
                String displayFile = m_viewer.getParameter("displayFile");
                // In applet mode, relative display file names get the code base prepended; names
                // starting with http:, ftp: or file: are kept as they are.
                if (displayFile != null && !PsConfig.isApplication() &&
                    !displayFile.startsWith("http:")  && !displayFile.startsWith("ftp:") &&
                    !displayFile.startsWith("file:") ) {
                        displayFile = PsConfig.getCodeBase()+displayFile;
                }
                // first of all get the display window
                m_disp = m_viewer.getDisplay();
                if (m_backgroundColor != null) {
                    m_disp.setBackgroundColor (m_backgroundColor);
                }
                // With a display file the view comes from the file, so auto-centring on the first
                // geometry is turned off to keep that view.
                if (displayFile != null) {
                    // if display window is configured, don't center on first geometry
                    m_disp.setAutoCenter(false);
                }
                // add the display to the applet layout unless a project panel layout is used
                boolean mustAddGeometry = true;
                // mustAddGeometry is cleared only when the project panel layout has already added
                // the display; mustMakeSnail is cleared by each branch that actually loads
                // something.
                boolean mustMakeSnail   = true;
                // check availability of animation flag
                boolean bAnim = false;
                // Animate=show sets bAnim, which is passed to the importers of the single-model,
                // stdin and string branches; the numbered series branch sets its loader to
                // non-animated instead.
                String param2 = m_viewer.getParameter("Animate");
                if (param2 != null && param2.equalsIgnoreCase("show")) {
                        PsDebug.message("Animation parameter encountered...", false);
                        bAnim = true;
                }
                // get geometry/project from parameters
                String model = m_viewer.getParameter("Model");
                // INPUT_FILE is accepted as an alternative name when Model is absent.
                if (model == null) {    // possibility INPUT_FILE parameter
                    model = m_viewer.getParameter("INPUT_FILE");
                }
                if (model != null) {
                    PsDebug.message("Parameter encountered: model   = "+model, false);
                }
                String project = m_viewer.getParameter("Project");
                if (project != null) {
                    PsDebug.message("Parameter encountered: project = "+project, false);
                }
                String parameter = m_viewer.getParameter("file");
                if  (parameter != null) {
                    PsDebug.message("Parameter encountered: file    = "+parameter, false);    
                }
                // add this first geometry, if specified in parameter
                if (model!=null && (model.indexOf(".*.")>-1 || model.indexOf(".0*.")>-1) ) {
                    // A model name containing ".*." or ".0*." is read as a numbered keyframe
                    // series. The keys default to 1..1 and the fixed length to 0 when the
                    // parameters are missing.
                    PgLoader loader = new PgLoader();
                    loader.setAnimated(false);
                    int firstKey = 1;
                    int lastKey  = 1;
                    int fixedLen = 0;
                    String range = m_viewer.getParameter("Animation.FirstKey");
                    String lastk = m_viewer.getParameter("Animation.LastKey");
                    String fixed = m_viewer.getParameter("Animation.fixedLen");
                    // if no Animation folder specified, also try without.
                    if (range == null)  range = m_viewer.getParameter("FirstKey");
                    if (lastk == null)  lastk = m_viewer.getParameter("LastKey");
                    // Parsing stops at the first bad value and the fields read before it are kept,
                    // for example FirstKey=3 with LastKey=x gives firstKey 3 and lastKey 1.
                    try {
                        if (range!= null) firstKey = Integer.parseInt(range);
                        if (lastk!= null) lastKey  = Integer.parseInt(lastk);
                        if (fixed!= null) fixedLen  = Integer.parseInt(fixed);
                    } catch (NumberFormatException nfe) {
                        PsDebug.warning("wrong format in FirstKey="+range+", or in LastKey="+lastk);
                    }
                    // Same code-base prefixing as for the display file, applied only in applet
                    // mode.
                    if (!PsConfig.isApplication() &&
                        !model.startsWith("http:")  && !model.startsWith("ftp:") &&
                        !model.startsWith("file:") ) {
                        model = PsConfig.getCodeBase()+model;
                    }
                    // Each keyframe's dynamic geometry is added to the display and the first one
                    // is selected, so one frame is visible before the animation runs.
                    PsKeyframe[] frames = loader.readAnimation(null,firstKey,lastKey,model,fixedLen); 
                    if (frames == null || frames.length==0) {
                        PsDebug.warning("failed loading animation = "+model);
                    } else {
                        mustMakeSnail = false;
                        // add dynamic parts of geometries to viewer, select first 
                        int numK = frames.length;
                        int k;
                        for (k=0; k < numK; k++) 
                            m_disp.addGeometry(frames[k].getDynamic());          
                        m_disp.selectGeometry( frames[0].getDynamic());
                        // create an animation for this time series
                        String name = PsUtil.getFileName(model);
                        // Every keyframe is registered as a time listener of the animation named
                        // after the model file, so the animation time drives which frame is
                        // current.
                        PsAnimation anim = new PsAnimation();
                        anim.setName(name);
                        anim.enableKeys(true);
                        for (k=0; k < numK; k++) 
                            anim.addTimeListener(frames[k]);
                        // check if dialog should be shown
                        String anim_type = m_viewer.getParameter("Animation.Dialog");
                        if (anim_type ==null) anim_type=m_viewer.getParameter("Animation");
                        // The animation dialog appears when neither Animation.Dialog nor Animation
                        // is given, or when the value is "show".
                        if (anim_type == null || anim_type.equalsIgnoreCase("show") ) {
                            anim.getAnimationPanel().setVisible(true);
                        }
                        // set speeds, if specified
                        String speedtype = m_viewer.getParameter("Animation.SpeedType");
                        // Unrecognised speed type names fall back to type 0 (play).
                        if (speedtype != null) {
                            // speed types: 0 play, 1 rewind, 2 fast forward, 3 fast rewind
                            if      (speedtype.equalsIgnoreCase("fastforward"))
                                    anim.setSpeedType(2);
                            else if (speedtype.equalsIgnoreCase("fastrewind"))
                                    anim.setSpeedType(3);
                            else if (speedtype.equalsIgnoreCase("rewind"))
                                    anim.setSpeedType(1);
                            else     anim.setSpeedType(0);
                        }
                        speedtype = m_viewer.getParameter("Animation.FramesPerSecond");
                        if (speedtype != null) {
                            try {
                                // Frames per second become a sleep interval in milliseconds by
                                // integer division: 25 gives 40 ms, 3 gives 333 ms.
                                int fps = 1000/Integer.parseInt(speedtype);
                                anim.setSleepInterval(fps);
                            } catch (NumberFormatException nfen) {
                                PsDebug.warning("wrong format in Animation.FramesPerSecond");
                            }
                        }
                        speedtype = m_viewer.getParameter("Animation.TimeStepIncr");
                        if (speedtype != null) {
                            try {
                                // The value is parsed by new Double, whose NumberFormatException
                                // is caught here, leaving the default increment in place.
                                anim.setTimeStepIncr(new Double(speedtype));
                            } catch (NumberFormatException nfen) {
                                PsDebug.warning("wrong format in Animation.TimeStepIncr");
                            }
                        }
                        speedtype = m_viewer.getParameter("Animation.TimePageIncr");
                        if (speedtype != null) {
                            try {
                                anim.setTimePageIncr(new Double(speedtype));
                            } catch (NumberFormatException nfen) {
                                PsDebug.warning("wrong format in Animation.TimePageIncr");
                            }
                        }
                        // start if told to do so
                        speedtype = m_viewer.getParameter("Animation.Start");
                        // Playback starts on its own only when Animation.Start is "show".
                        if (speedtype != null && speedtype.equalsIgnoreCase("show")) {
                            anim.start();
                        }
                        // update to set timer in motion.
                        anim.update(anim);
                    }
                } else if (model != null) {
                    // A single model file is loaded through an import project, which is added to
                    // the viewer and selected.
                    PjImportModel pm = new PjImportModel();
                    if (bAnim) {
                        pm.setAnimated(bAnim);
                    }
                    // Auto-fit and auto-centring are turned off when the view is set elsewhere: by
                    // a display file, an mgs or jvd model, or the Distance or Interest parameters.
                    // This keeps the camera from being reset on load.
                    if (displayFile != null  || model.endsWith("mgs") || model.endsWith("jvd") ||
                        m_viewer.getParameter("Distance")!=null ||
                        m_viewer.getParameter("Interest")!=null    ) {
                        pm.setEnabledAutoFit(false);
                        m_disp.setAutoCenter(false);
                    }
                    m_viewer.addProject( pm );
                    m_viewer.selectProject( pm);
                    mustMakeSnail = false;
                    // In applet mode only the file name is stored on the project here; unlike the
                    // application branch, load is not called in this method.
                    if (!PsConfig.isApplication()) {
                        if (!model.startsWith("http:") && !model.startsWith("ftp:") && !model.startsWith("file:") ) {
                            model = PsConfig.getCodeBase()+model;
                        }
                        drawMessage("Loading "+model+" ..."); 
                        pm.setFileName(model);
                        // ProjectPanel and ProjectPanelType are read with Applet.getParameter, not
                        // through the viewer. "Small" puts the panel below the display in a
                        // BorderLayout; any other type stacks display and panel with weights 5 and
                        // 4.
                        String showPanel = getParameter("ProjectPanel");
                        if ("Show".equalsIgnoreCase(showPanel)) {
                            String panelType = getParameter("ProjectPanelType");
                            if ("Small".equalsIgnoreCase(panelType)) {
                                pm.setTypeOfInfoPanel(PjImportModel.SMALL_INFO_PANEL);
                                setLayout(new BorderLayout());
                                add((Component)m_disp,BorderLayout.CENTER);
                                add(m_viewer.getPanel(10),BorderLayout.SOUTH);
                            } else {
                                setLayout(new GuiStackLayout(0));
                                add("FILL WIDE*5",(Component)m_disp);
                                add("FILL WIDE*4",m_viewer.getPanel(10));
                            }
                            m_viewer.showPanel(13);
                            // The display is already in the layout, so it must not be added again
                            // at the end of run.
                            mustAddGeometry = false;
                        }
                    } else {
                        // load geometry directly (store filename as project name)
                        drawMessage("Loading "+model+" ..."); 
                        pm.setFileName(model);
                        // The application loads the file at once and, only on success, puts the
                        // name into the title and the recent-file list.
                        if (pm.load(model)) {
                            m_frame.setTitle(PsConfig.getProgram() + " v"+PsConfig.getVersion() + ": "+model);
                            m_viewer.setRecentGeometryFile(model);
                        }
                        // The file name is cleared after loading, whether or not the load
                        // succeeded.
                        pm.setFileName(null);
                    }
                } else if (project != null) {
                    // Project names a class that is instantiated by reflection; if that yields
                    // null, a warning is logged and the snail fallback applies.
                    PjProject pm = (PjProject) PsUtil.newInstance(project);
                    if (pm == null) {
                        PsDebug.warning("cannot find project = "+project);
                    } else {
                        m_viewer.addProject( pm );
                        m_viewer.selectProject(pm);
                        m_viewer.showPanel(10);
                        mustMakeSnail = false;
                    }
                } else if (parameter != null && parameter.equalsIgnoreCase("stdin") && m_frame != null) {
                    // Reached only with file=stdin and a frame, that is in application mode. The
                    // stdin parameter names a file to read; without it System.in is used.
                    BufferedReader   inBr = null;
                    String filename = m_viewer.getParameter("stdin");
                    if (filename != null) {
                        inBr = PsUtil.open(filename);
                        if (inBr == null) {
                            PsDebug.warning("could not open file = "+filename);
                        }
                    } else {
                        filename = "System.in";
                        inBr = new BufferedReader(new InputStreamReader(System.in));
                    }
                    String formatType = m_viewer.getParameter("format");
                    // Without a format parameter the data is parsed as JVX.
                    if (formatType == null) {
                        PsDebug.warning("Format of geometry model not supplied, assuming JVX format.\n"+
                                        "\tAdd command line parameter: format=jvx");
                        formatType = "jvx";
                    }
                    if (inBr == null) {
                    } else {
                        PsDebug.message("Reading from stdin = "+filename+", format = "+formatType, false);
                        PgLoader loader = new PgLoader();
                        if (bAnim) {
                            loader.setAnimated(bAnim);
                        }
                        PgGeometry geom[] = loader.loadGeometry(null,inBr,formatType);
                        if (geom == null) {
                            PsDebug.warning("failed reading from stdin.");
                        } else {
                            int numG = geom.length;
                            int k;
                            for (k=0; k < numG; k++) { 
                                m_disp.addGeometry(geom[k]);            
                            }
                            mustMakeSnail = false;
                            // Display options carried by the loaded data are used only when main
                            // did not already set options from a display file.
                            if (m_dispOption == null) {
                                m_dispOption = loader.getDisplayOption();
                            }
                        }
                    }
                } else { 
                // if no model found look for string models keywords
                    String[][] keys = {
                        { "input", "mgs" },
                        { "mathematica", "mgs" },
                        { "maple", "mpl"  },
                        { "javaview", "jvx" }
                    };
                    // All four keys are checked in order, and each one present is loaded and
                    // added, not only the first. The table maps input and mathematica to mgs,
                    // maple to mpl and javaview to jvx.
                    for (int i=0; i<4; i++) {
                        String key = m_viewer.getParameter(keys[i][0]);
                        if (key != null) {
                            PsDebug.message("Parameter encountered: "+key, false);
                            BufferedReader br = new BufferedReader(new StringReader(key));
                            if (br == null) {
                                PsDebug.warning("Geometry encountered, type = "+keys[i][0]+
                                "\n\tbut failed to open stream.");
                            } else {
                                PgLoader loader = new PgLoader();
                                if (bAnim) {
                                    loader.setAnimated(bAnim);
                                }
                                PgGeometry geom[] = loader.loadGeometry(null,br,keys[i][1]);
                                if (geom == null) {
                                    PsDebug.warning("Geometry as parameter encountered, type = "+keys[i][0]+
                                                    "\n\tbut loading of geometry failed");
                                } else {
                                    int numG = geom.length;
                                    int k;
                                    for (k=0; k < numG; k++) { 
                                        m_disp.addGeometry(geom[k]);            
                                    }
                                    mustMakeSnail = false;
                                    // take display options from the loaded geometry
                                    if (m_dispOption == null) {
                                        m_dispOption = loader.getDisplayOption();
                                    }
                                }
                            }
                        }
                    }
                }
                // in last resort build a Snail for the application
                if (mustMakeSnail) {
                    // Fallback model when nothing was loaded: a 3-dimensional element set computed
                    // by computeSnail(20,15,2.0), with vertex and element normals and element
                    // colours derived from the coordinates.
                    PgElementSet snail = new PgElementSet(3);
                    snail.setName ("Snail");
                    snail.computeSnail (20,15,2.0);
                    snail.makeVertexNormals ();
                    snail.makeElementNormals ();
                    snail.makeElementColorsFromXYZ();
                    snail.showElementColors(true);
                    m_disp.addGeometry( snail );
                    m_disp.selectGeometry( snail );
                }
                // The display is centred in a BorderLayout unless the project panel branch has
                // already placed it.
                if (mustAddGeometry) {
                    setLayout(new BorderLayout());
                    add((Component)m_disp,BorderLayout.CENTER);
                }
                // The model name goes into the recent-file list only when no display file was
                // given.
                if (displayFile == null && model != null) {
                    m_viewer.setRecentGeometryFile(model);
                }
                // load further configurations.
                if (displayFile != null && m_dispOption == null) {
                    PvDisplayLoader dispLoader = new PvDisplayLoader();
                    PvDisplayOption[] dispOption = dispLoader.read(displayFile);
                    if (dispOption == null || dispOption.length == 0 || dispOption[0] == null) {
                        PsDebug.warning("reading of display configuration failed, file = "+displayFile);
                    } else {
                            m_dispOption = dispOption[0];
                    }
                }
                // configure displays according to predefined option
                if (m_dispOption != null) {
                    // Applied after all geometry is added, so the configured view overrides any
                    // auto-centring done while loading.
                    m_dispOption.configure(m_disp);
                }
                // stop time
                if (m_bProfile == true) {
                    double stopTime = (new Date ()).getTime ();
                    // Date.getTime values are milliseconds, so the difference is the launch time
                    // in ms.
                    double totalTime = (stopTime - initTime);
                    PsDebug.message("Launching JavaView: time = "+totalTime+" ms", false);
                }
                // ready to go without any backdrop of drawn strings
                validate();
                m_viewer.showPanel(13);
                m_imageLaunch = null;
                startFromThread();
            }
        }

        /** Applet launcher.
         */
        public void init() {
                // Repaint first, so paint shows the launch text before any loading begins.
                repaint();
                // In application mode main has already created the viewer with its frame; under an
                // applet host the viewer is created here, with m_frame still null.
                if (m_viewer == null) {
                m_viewer = new PvViewer(this, m_frame);
            }
                // The splash image is loaded in this thread with a wait of up to about one second,
                // before the loading thread starts.
                m_imageLaunch = getImage("images/JavaViewLaunch_tiny.jpg");
                String temp;
                // check background color
                if ((temp = m_viewer.getParameter("Background")) != null ||
                   (temp = m_viewer.getParameter("BGCOLOR")) != null) {
                    m_backgroundColor = PdColor.parseColor(temp);
                }
                // and launch model loading
                Thread t = new Thread(this, PsConfig.getProgram()+": inititialize applet");
                t.setPriority(Thread.NORM_PRIORITY);
                t.start();
        }
}
