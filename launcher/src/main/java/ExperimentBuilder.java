import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Class loader that loads the experiment builder classes from a jar image
 * supplied by native code, and starts the application.
 */
public final class ExperimentBuilder extends ClassLoader {
  private static final int WINDOWS = 1;
  private static final int OSX = 2;
  private static int os;

  private Object tmpClassData;

  static {
    // Any OS name without WINDOWS in it is treated as OS X.
    if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1) {
      os = WINDOWS;
    } else {
      os = OSX;
    }
    try {
      System.loadLibrary("expstarter");
    } catch (Throwable e) {
      System.exit(0);
    }
  }

  private BufferedZip zipfile = null;
  /**
   * Gets the jar data from native code and buffers its entries.
   * @throws Exception
   */
  public ExperimentBuilder() throws Exception {
    // The native code must supply the bytes of a zip archive; they are all buffered before any
    // class is loaded.
    byte[] data = this.getJarFileName();
    zipfile = new BufferedZip(data);
  }

  /**
   * Loads a byte[] of a class definition into a Class object. The bytes used to create
   * this class should be the loaded class in the jar file.
   * @param data A byte[] of the class definition
   * @param className The name that should be associated with this class,
   * this is usually just the name of the class
   * @return The defined Class
   */
  private native Class byteToClass(byte[] data, String className);

  /**
   * Finds the java class applies to name and returns the class that it loads.
   * @param name The name of the class you want to load
   * @return The Class that was loaded from the jar file, null if the class
   * wasn't successfully found
   */
  private Class findLocalClass(String name) {
    Class clasz = null;
    // For example, com.a.B becomes com/a/B.class, which is the entry name inside the jar.
    String cName = new StringBuffer(name.replace('.', '/')).append(".class").
        toString();

    // Load the class bytes from the buffered jar
    byte[] classData = this.getClassFromJar(cName);

    if (classData != null) {
      //turn the byte data into a Class
      clasz = this.byteToClass(classData, name);
    }
    return clasz;
  }

  /**
   * Base class method for opening a resource as a URL
   * @param name The filepath that we want to retrieve
   * @return null, this doesn't actually does anything
   */
  protected URL findResource(String name) {
    // Resources from the jar are served only through getResourceAsStream, never as URLs.
    return null;
  }

  /**
   * Extracts the class in the jar file and returns its byte array values.
   * @param className The name of the class we want to load
   * @return The byte[] associated with this class
   */
  private byte[] getClassFromJar(String className) {
    return zipfile.getEntryData(className);
  }

  /**
   * Returns a byte[] that is the jar file
   * @return A byte[] with the jar files data
   */
  private native byte[] getJarFileName();

  /**
   * Returns an InputStream that this class looking for the resource was
   * name, if it is available.
   * @param name The filepath of the resource we want
   * @return A InputStream of the resource from the jar, otherwise the result of
   * the parent lookup
   */
  public InputStream getResourceAsStream(String name) {
    byte[] data = zipfile.getEntryData(name);
    if (data != null) {
      return new ByteArrayInputStream(data);
    }
    // Names not found in the jar fall back to the normal parent lookup.
    return super.getResourceAsStream(name);
  }

  /**
   * Are we running on OS X?
   */
  public static boolean isOSX() {
    return os == OSX;
  }

  /**
   * Are we running on Windows
   */
  public static boolean isWindows() {
    return os == WINDOWS;
  }

  /**
   * Loads a class based on when to resolve it, if the resolve value is true
   * then the class will be resolved via resolveClass, if it is false than
   * the classes are not resolve.
   * @param name The name of the class you want to load
   * @param resolve True if we want to resolve the class else this is false
   * @return The loaded Class
   * @throws ClassNotFoundException
   */
  public Class loadClass(String name, boolean resolve) throws
      ClassNotFoundException {
    // Any exception raised during the lookup reaches the caller as a ClassNotFoundException
    // carrying its text.
    try {
      //see if we have already loaded the class
      Class clasz = findLoadedClass(name);
      // Classes this loader has already defined are returned first, so each class is defined only
      // once. Only names under com.renritor.expbuilder, in dotted or slash form, are taken from
      // the buffered jar. All other names go to the system loader.
      if (clasz != null) {
        return clasz;
      } else if (name.startsWith("com/renritor/expbuilder") ||
                 name.startsWith("com.renritor.expbuilder")) {
        clasz = findLocalClass(name);

      } else {
        clasz = findSystemClass(name);
      }
      // clasz is null when the class is not in the jar, which the loader contract reports by
      // throwing.
      if (clasz == null) {
        throw new ClassNotFoundException(name);
      }
      if (resolve) {
        resolveClass(clasz);
      }

      return clasz;
    } catch (Exception e) {
      throw new ClassNotFoundException(e.toString());
    }
  }

  /**
   * This keeps at most eleven logs: the base name plus 1 through 10. Number 10 is deleted, then 9
   * down to 1 are each shifted up by one. Going from high to low means no rename overwrites a file
   * that has not moved yet. A file shifts only if its predecessor exists or it is number 1, so a
   * gap in the numbering stops the shift.
   */
  private static File logRotate(boolean accessDenied) {
    String fn = "ExperimentBuilderErr";
    String ext = ".log";
    // where to spool stderr
    File lastfile = new File(fn+"10"+ext);

    // use a folder in the user's home directory
    if (accessDenied) {
      // With accessDenied set, logs go in an Experiment Builder folder in the home directory,
      // under Library/Application Support on OS X.
      String homepath = System.getProperty("user.home");

      if (homepath == null)
        return null;
      File parent = new File(homepath +File.separator+ (isOSX() ? 
          "/Library/Application Support/" : "") + "Experiment Builder");
      if (!parent.exists())
        parent.mkdirs();

      // A null return makes the FileOutputStream constructor throw, which ends in the warning
      // dialog below.
      if (!parent.canWrite())
        return null;
      
      fn = parent.getAbsolutePath() + File.separator + fn;
      lastfile = new File(fn+"10"+ext);
    }

    //roll over, if the logfiles exist
    lastfile.delete();
    lastfile = null;
    for (int i=9; i>=1; i--){
      File log = new File(fn+i+ext), log1 = new File(fn+(i-1)+ext);
      if (log.exists() && (log1.exists()||i==1)) {
        File newname = new File(fn+(i+1)+ext);
        if (!log.renameTo(newname)) {
          System.out.println("renaming failed from "+log.getName()+" to "+newname.getName());
          System.out.println("deleting "+log.getName());
          log.delete();
        }
        log = null;
        log1 = null;
      }
    }
    File log = new File(fn+ext);
    if (log.exists())
      log.renameTo(new File(fn+"1"+ext));

    return new File(fn+ext);
  }

  public static void main(String[] args) throws Exception {

    // The redirect comes first so that output from the native startup lands in the log.
    redirectSTDErrAndSTDOut();

    runDV(args);

  }
  
  private static void redirectSTDErrAndSTDOut(){
      try {
          PrintStream out = null;
          try {
              out = new PrintStream(new FileOutputStream(
                      logRotate(true),true));
          } catch (FileNotFoundException ex) {
              // The retry spools to the working directory instead.
              out = new PrintStream(new FileOutputStream(
                      logRotate(false),true));

          }
          // Both stdout and stderr are appended to the same file.
          System.setErr(out);
          System.setOut(out);
      } catch (Exception e) {
          e.printStackTrace();
          JOptionPane.showMessageDialog(null, 
                  "Could not create logfile. " +
                  "You may not be able to report crash bugs ", "Warning", 
                  JOptionPane.WARNING_MESSAGE);
      }
  }

  private static native void runDV(String[] args);
}
