package jv.object;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A 'PsUtil' module provides a set of static util functions.
 */
public class PsUtil
{
    /** Cached class object of java.lang.Object, ends the superclass search. */
    private static Class objectClass;

    /**
     * This method returns the file base name. Example:
     * 'jvx/geom/test.1.jvx.zip' gets 'test.1'.
     */
    static public String getFileBaseName(String filename)
    {
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        String file = getFileName(filename);
        if(file==null) return null;
        // The zip or gz test checks the trailing letters only, so any last extension ending in
        // them is stripped first. A dot at index 0 is never taken as an extension separator.
        int zipIndex = file.lastIndexOf('.');
        // Check for zipped filename.
        if((file.endsWith("zip") || file.endsWith("gz")) && zipIndex>0)
            file = file.substring(0,zipIndex);
        // Clip further extension.
        int extIndex = file.lastIndexOf('.');
        // A leading dot, as in ".profile", is kept as part of the name. For example,
        // 'jvx/geom/test.1.jvx.zip' gives 'test.1.jvx' after the zip step and 'test.1' here.
        if(extIndex>0)
            file  = file.substring(0,extIndex);
        return file;
    }
    /**
     * This method determines the file extension.
     */
    static public String getFileExtension(String filename)
    {
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        // Strip of path if existing.
        String file = getFileName(filename);
        int extIndex = file.lastIndexOf('.');
        // A name without any dot has the empty extension.
        if(extIndex<0) return "";
        // Check for zip file.
        String cmt = "";
        if(extIndex>0) {
            if(file.endsWith("zip")) {
                file  = file.substring(0,extIndex);
                cmt = ".zip";
            } else if(file.endsWith("gz")) {
                file  = file.substring(0,extIndex);
                cmt = ".gz";
            }
        }
        extIndex = file.lastIndexOf('.');
        // A plain archive name such as "model.zip" has only the archive suffix as extension.
        if(extIndex<0) return cmt.substring(1);
        // Everything after the last remaining dot is kept and the zip or gz suffix is appended
        // again. For example, "a/test.jvx.gz" gives "jvx.gz".
        file  = file.substring(extIndex+1,file.length());
        return file+cmt;
    }
    /**
     * This method forms a new filename with the main file base name, resolving
     * possible zipped file extensions and finally clipping the main file
     * extension.
     */
    static public String getFilePathAndBaseName(String filename)
    {
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        String file = filename;
        // Check for zip file.
        int dotIndex = file.lastIndexOf('.');
        // A name without any dot is returned unchanged, including its path.
        if(dotIndex<0) return filename;
        if(dotIndex>0) {
            if(file.endsWith("zip"))
                file  = file.substring(0,dotIndex);
            else if(file.endsWith("gz"))
                file  = file.substring(0,dotIndex);
		}
        dotIndex = file.lastIndexOf('.');
        if(dotIndex>=0)
            file  = file.substring(0,dotIndex);
        // The path is kept. For example, "jvx/geom/test.jvx.zip" gives "jvx/geom/test".
        return file;
    }
    /**
     * This method opens a file or URL of given name and returns a buffered
     * reader for it, which supports the method 'readLine()'.
     */
    public static BufferedReader open(String filename)
    {
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
		}
        BufferedReader bufIn;
        // In an application, a plain name is opened only as a local file, and there is no code
        // base fallback.
        if(PsConfig.isApplication()) {
            // Open as URL or file.
            if(filename.startsWith("http:") ||
               filename.startsWith("ftp:")  ||
               filename.startsWith("file:"))
            {
                bufIn = openURL(filename);
            } else
                bufIn = openFile(filename);
        } else {
            if(filename.startsWith("http:") ||
               filename.startsWith("ftp:")  ||
               filename.startsWith("file:"))
            {
                bufIn = openURL(filename);
            } else {
                // Try loading as file.
                bufIn = openFile(filename);
                if(bufIn==null){
                    // Then try with relative URL information.
                    PsDebug.warning("relative url encountered, try with codebase.");
                    // This relative fallback is tried only outside an application context, after
                    // opening a local file has failed.
                    bufIn = openURL(PsConfig.getCodeBase()+filename);
                }
            }
        }
        // The result is null when every attempt failed.
        return bufIn;
    }
    /**
     * This method opens a print writer to the specified file. If the name
     * ends with '.zip' the output is zipped.
     */
    static public PrintWriter writeFile(String filename)
    {
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        PrintWriter ps;
        try {
            OutputStreamWriter writer;
            if(filename.endsWith(".zip")) {
                FileOutputStream fout = new FileOutputStream(filename);
    			ZipOutputStream zos   = new ZipOutputStream(fout);
    			zos.setMethod(ZipOutputStream.DEFLATED);
    			String fileOnly       = getFileName(filename);
    			int   index           = fileOnly.lastIndexOf(".");
    			// The archive entry is named after the file without its path and without ".zip".
    			// For example, "out/model.jvx.zip" gives the entry "model.jvx". The index is never
    			// -1 here because the name is known to end with ".zip".
    			String zipEntryName   = fileOnly.substring(0, index);
    			ZipEntry zipEntry     = new ZipEntry(zipEntryName);
    			// The entry must be opened before the writer is created, or the first bytes
    			// written would have no entry. Callers must close the returned PrintWriter so the
    			// entry and the archive are finished.
    			zos.putNextEntry(zipEntry);
                writer = new OutputStreamWriter(zos);
    		} else
                writer = new FileWriter(filename);
            // The writer is buffered, so output reaches the file only on flush or close.
            BufferedWriter bufOut = new BufferedWriter(writer);
            ps = new PrintWriter(bufOut);
        }
        catch (IOException e) {
            PsDebug.warning("file "+filename+" not found, IOException"+
                             "\n\texception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, file = ", filename);
            return null;
        }
        catch (SecurityException e) {
            PsDebug.warning("exception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, file = ", filename);
            return null;
        }
        return ps;
    }
    /**
     * This method returns true if the referenced bits specified with 'mask'
     * are set in the integer 'bitfield' else it returns false.
     */
    public static boolean hasSomeBits(int bitfield, int mask)
    {   if((bitfield & mask) > 0)
            return true;
        else return false;
    }
    /**
     * This method checks for all object classes in the class theClass including
     * all its super classes and checks for the existence of a corresponding
     * prefix class name to the specified one. This allows via the extension
     * to the superclass name "Xys" that for a specific scene class "class Abc"
     * the adequate partial class "class AbcXys" corresponding to "class AbcJVX"
     * is created.<br>
     * Parameters:<br>
	 *
     * @param theClass class whose name and superclass names are extended.
     * @param suffix   suffix appended to the class names.
     */
    static public Object newInstance(Class theClass, String suffix)
    {
        // Create a new objects of the specified object class.
        if(theClass==null || suffix==null) {
            PsDebug.warning("missing argument");
            return null;
        }
        // First try with the specified class.
        Class  actClass = theClass;
        Object object   = null;
        String className= null;
        try {
            // The loop walks from the given class up through its superclasses and returns the
            // first class whose name plus suffix can be instantiated, so the most specific match
            // wins. The walk stops before java.lang.Object, so "java.lang.Object"+suffix is never
            // tried.
            do {
                className  = actClass.getName() + suffix;
                object = newInstance(className);
                if(object!=null) return object;

                // Try next with super class.
                actClass = actClass.getSuperclass();
            } while(actClass!=null && actClass!=
                   (objectClass!=null ? objectClass : (objectClass=classForName("java.lang.Object"))) );
            // No class in the chain has a matching suffixed class.
            return null;
        }
        catch (SecurityException e) {
            PsDebug.warning("failed with security exception, className = "+className+
                            "\n\t SecurityExceptionEx = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
    }
    /**
     * This methods instanciates a new object instance for the specified class.
     */
    public static Object newInstance(String className)
    {   if(className==null) {
            PsDebug.warning("missing argument");
            return null;
        }

        Class  classs = null;
        try {
            // A missing class returns null without a warning, because the suffix search in the
            // other newInstance expects most lookups to miss.
            classs = Class.forName(className);
        } catch(ClassNotFoundException e) {
            return null;
         } catch(SecurityException e) {
            PsDebug.warning("failed with security exception, className = "+className+
                            "\n\tSecurityException = "+e.toString()+", Message = "+e.getMessage());
            return null;
        } catch(Exception e) {
            PsDebug.warning("failed with exception, className = "+className+
                            "\n\tException = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
        try {
            // This needs a public no-argument constructor. Exceptions thrown by that constructor
            // reach the catch blocks below.
            return classs.newInstance();
        }
        // Anounce if failure to create instance.
        catch(NoSuchMethodError e) {
            // A missing method is reported as an error, while the other failures are only
            // warnings.
            PsDebug.error("failed to create instance, className = "+className+
                           "\n\tNoSuchMethodError = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
        catch(InstantiationException e) {
            PsDebug.warning("failed to create instance, className = "+className+
                           "\n\tInstantiationException = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
        catch(IllegalAccessException e) {
            PsDebug.warning("failed with access exception, className = "+className+
                            "\n\tIllegalAccessException = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
        catch(SecurityException e) {
            PsDebug.warning("failed with security exception, className = "+className+
                           "\n\tSecurityException = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
        catch(Exception e) {
            PsDebug.warning("failed with exception, className = "+className+
                            "\n\tException = "+e.toString()+", Message = "+e.getMessage());
            return null;
        }
    }
    /**
     * This method return the integer 'bitfield' with the bits specified with
     * 'mask' being removed.
     */
    public static int clearBits(int bitfield, int mask)
    {   
       // The bits of mask are removed and all other bits are kept. For example, clearBits(11, 2)
       // gives 9.
       return (bitfield & (~mask)); 
    }
    private static Class classForName(String cln)
    {   try {
           return Class.forName(cln);
        } catch(ClassNotFoundException e) {
            // The checked exception is turned into an error. This is only used for
            // java.lang.Object, which always exists.
            throw new NoClassDefFoundError(e.getMessage());
        } 
    }
    /**
     * This method opens a file from a net location and returns a buffered
     * reader for it, which supports the method 'readLine()'.
     */
    public static BufferedReader openURL(String urlname)
    {   
        BufferedReader bufIn;
        if(urlname==null) {
            PsDebug.warning("missing url");
            return null;
        }
        try {
            URL url = new URL(urlname);
            InputStream inStream = url.openStream();
            // The gz test comes before zip, and both check the trailing letters only.
            if(urlname.endsWith("gz"))
                inStream = new GZIPInputStream(inStream);
            else if(urlname.endsWith("zip")) {
                ZipInputStream zipStream = new ZipInputStream(inStream);
                // Only the first archive entry is read. Any later entries are ignored.
                zipStream.getNextEntry();
                inStream = zipStream;
            }
            // The bytes are decoded with the platform default charset.
            bufIn = new BufferedReader(new InputStreamReader(inStream));
        }
        catch (MalformedURLException e) {
            PsDebug.warning("file "+urlname+" not found, MalformedURLFoundException"+
                             "\n\texception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, URL = ", urlname);
            return null;
        }
        catch (IOException e) {
            PsDebug.warning("file "+urlname+" not found, IOException"+
                             "\n\texception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, URL = ", urlname);
            return null;
        }
        catch (SecurityException e) {
            PsDebug.warning("file "+urlname+" not found, SecurityException"+
                             "\n\texception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, URL = ", urlname);
            return null;
        }
        return bufIn;
    }
    /**
     * This method returns true if all bits referenced by the 'mask' are
     * set in the integer 'bitfield'.
     */
    public static boolean hasAllBits(int bitfield, int mask)
    {   if((bitfield & mask) != mask)
            return false;
        else return true;
    }
    /**
     * This method returns the integer 'bitfield" with the bits specified with
     * 'mask' being added.
     */
    public static int setBits(int bitfield, int mask)
    {   return (bitfield | mask);
    }
    /**
     * This method returns true if all bits referenced by the 'mask' are
     * set in the integer 'bitfield'.
     */
    public static boolean hasBits(int bitfield, int mask)
    {   if((bitfield & mask) != mask)
            return false;
        else return true;
    }
    /**
     * This method determines the file path from the filename.
     */
    public static String getFilePath(String filename)
    {   
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        // Strip of file name if existing.
        String file = filename;
        // Backslash is handled before slash, so mixed separators work. The trailing separator is
        // kept. For example, "a\\b/c.jvx" gives "a\\b/". A name without a separator is returned
        // unchanged.
        if(file.indexOf('\\') > -1)
            file  = file.substring(0,file.lastIndexOf('\\')+1);
        if(file.indexOf('/') > -1)
            file  = file.substring(0,file.lastIndexOf('/')+1);
        return file;
    }
    /**
     * This method opens a file of given name and returns a buffered
     * reader for it, which supports the method 'readLine()'.
     */
    public static BufferedReader openFile(String filename)
    {   if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        File            filein  = null;
        BufferedReader  bufIn   = null;
        try {
            filein  = new File(filename);
            InputStream inStream = new FileInputStream(filein);
            // The file stream is opened before the gz or zip wrapper, so a missing file is
            // reported as FileNotFoundException.
            if(filename.endsWith("gz"))
                inStream = new GZIPInputStream(inStream);
            else if(filename.endsWith("zip")) {
                ZipInputStream zipStream = new ZipInputStream(inStream);
                // Only the first archive entry is read, the same as in openURL.
                zipStream.getNextEntry();
                inStream = zipStream;
            }
            bufIn = new BufferedReader(new InputStreamReader(inStream));
        }
        catch (FileNotFoundException e) {
            PsDebug.warning("file "+filein+" not found, FileNotFoundException"+
                             "\n\texception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, file = ", filename);
            return null;
        }
        catch (IOException e) {
            PsDebug.warning("file "+filein+" not found, FileNotFoundException"+
                             "\n\texception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, file = ", filename);
            return null;
        }
        catch (SecurityException e) {
            PsDebug.warning("exception.getMessage() = "+e.getMessage()+
                             "\n\texception.toString()   = "+e.toString());
            PsDebug.error("... failed, file = ", filename);
            return null;
        }
        return bufIn;
    }
    /**
     * This method determines the file name from the filename.
     */
    public static String getFileName(String filename)
    {
        if(filename==null) {
            PsDebug.warning("missing filename");
            return null;
        }
        // Strip of path if existing.
        String file = filename;
        // Everything after the last backslash or slash is kept. For example, "dir\\sub/test.jvx"
        // gives "test.jvx". A name ending in a separator gives the empty string.
        if(file.indexOf('\\') > -1)
            file  = file.substring(file.lastIndexOf('\\')+1, file.length());
        if(file.indexOf('/') > -1)
            file  = file.substring(file.lastIndexOf('/')+1, file.length());
        return file;
    }
}
