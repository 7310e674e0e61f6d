package com.welnomex.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

// --------------------------------------------------------------------------------------
/**
* Methods for using files.
*/
public class FileUtil {
  private static final String copyright =
    "(c) 2002 Fabrikam Group\n" +
    "All Rights Reserved\n";

  public static final String ID =
    "@(#)92 1.1.3.2 common/src/java/com/welnomex/common/util/FileUtil.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 8/25/09 22:20:04";
  public static final String MAINT = "@(#)199383,199384";
  private static ResourceBundle _resourceBundle = null;
  // directly reference the properties file
  private static Properties _properties = null;

  static Class fileUtilClass;

  public static Properties getProperties() throws IOException
  {
    // The properties are loaded lazily and cached, so a later change to ve.properties is not seen
    // until the class is reloaded. Two threads may both load them at the same time.
    if(_properties == null)
      _properties = FileUtil.getProperties("ve.properties");
    return _properties;
  }

  /**
   * <p>Returns the part after the first ':' of the location of the given file.
   */
  public static String getURL(String versionFile) throws IOException {
    ClassLoader cl = ((fileUtilClass==null) ? (fileUtilClass=classForName("com.welnomex.common.util.FileUtil")) : fileUtilClass).getClassLoader();


    // The lookup uses the system class loader; the cl value fetched above is never passed to it.
    URL resource = ClassLoader.getSystemResource(versionFile);
    String sResourceUrl = (resource == null) ? null : resource.toString();
    if (sResourceUrl != null) {
      try {
        // Example: "file:/opt/a%20b/x.properties" decodes to "file:/opt/a b/x.properties".
        sResourceUrl = URLDecoder.decode(sResourceUrl, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        System.out.println(e);
      }
    }


    if (sResourceUrl != null) {
      // Everything after the first colon is kept, so "file:/opt/x" gives "/opt/x". If there is no
      // colon, indexOf returns -1 and the whole string is returned.
      int index = sResourceUrl.indexOf(":") + 1;
      return sResourceUrl.substring(index);
    }
    FileInputStream propFileStream = null;
    try {
      propFileStream = new FileInputStream(versionFile);
      // If no resource is found, the text returned is derived from the file's absolute path.
      String sFileUrl= "file:" + new File(versionFile).getAbsoluteFile().toURI().getPath();
      int index = sFileUrl.indexOf(":") + 1;
      return sFileUrl.substring(index);

    } catch (FileNotFoundException fileNotFound) {
      // The rethrown exception keeps only the file name; the cause is dropped.
      throw new FileNotFoundException("Unable to open properties file " + versionFile );
    }
    // close the FileInputStream
    finally {
      try {
        if (propFileStream != null) {
          propFileStream.close();
        }
      } catch (Exception e) {
        System.out.println(e);
      }
    }
  }

  /**
  * Find and returns a Properties object for a given properties file.
  * @param propertiesFile properties file name is given as an argument. The file should
  be present in classpath.
  * @return Properties object
  */
  public static Properties getProperties(String propertiesFile) throws IOException {
    // get the class loader for FileUtil
    ClassLoader cl = ((fileUtilClass==null) ? (fileUtilClass=classForName("com.welnomex.common.util.FileUtil")) : fileUtilClass).getClassLoader();

    // first we will try to load the properties file from the CLASSPATH
    URL ju = cl.getResource(propertiesFile);
    // A copy on the classpath takes precedence over a file with the same name in the working
    // directory.
    if (ju != null) {
      Properties properties = new Properties();
      InputStream is = ju.openStream();
      properties.load(is);
      is.close();
      return properties;
    }

    // if we get this far then we were unable to get the properties file from classpath
    //   so next we will try to get it from the local working directory
    try {
      // This second lookup resolves the name against the working directory of the process.
      FileInputStream propFileStream = new FileInputStream(propertiesFile);
      try {
        Properties properties = new Properties();
        properties.load(propFileStream);
        return properties;
      } finally {
        propFileStream.close();
      }
    } catch (FileNotFoundException fileNotFound) {
      throw new FileNotFoundException("Unable to open properties file " + propertiesFile);
    }
  }

  public static Properties getPropertiesByURL(String urlStr) throws IOException {
    URL ju = new URL(urlStr);
    // The constructor either returns an object or throws MalformedURLException, so this branch is
    // always taken.
    if (ju != null) {
      Properties properties = new Properties();
      InputStream is = ju.openStream();
      properties.load(is);
      is.close();
      return properties;
    }
    return (new Properties());
  }

  /**
   * The first call also changes the JVM-wide default Locale, and that affects every other user of
   * Locale.getDefault.
   */
  public static ResourceBundle getResourceBundle() throws MissingResourceException {
    // do we already have a resource bundle that we can use
    if (_resourceBundle == null) {
      // nope, so get the name of the resource bundle to use and the locale
      String sBundleName;
      String sLanguage;
      String sCountry;

      // get the properties
      try {
        Properties properties = FileUtil.getProperties();
        sBundleName = properties.getProperty("com.welnomex.ve.framework.RESOURCE_BUNDLE");
        // A blank or missing value falls back to the default, just like a missing entry.
        if ((sBundleName == null) || sBundleName.trim().equals(""))
          sBundleName = "msg";

        sLanguage = properties.getProperty("com.welnomex.ve.framework.locale.LANGUAGE");
        if ((sLanguage == null) || sLanguage.trim().equals(""))
          sLanguage = "en";

        sCountry = properties.getProperty("com.welnomex.ve.framework.locale.COUNTRY");
        if ((sCountry == null) || sCountry.trim().equals(""))
          sCountry = "US";
      } catch (Exception e) {
        // use defaults if run into problems loading properties file
        sBundleName = "msg";
        sLanguage = "en";
        sCountry = "US";
      }

      // set the default locale
      Locale locale = new Locale(sLanguage, sCountry);
      // This must be set before the bundle lookup, because getBundle uses the default locale to
      // choose the variant.
      Locale.setDefault(locale);

      // now get the resource bunlde
      _resourceBundle = getResourceBundle(sBundleName);
    }

    // return the resource bundle
    return (_resourceBundle);
  } //** getResourceBundle

  public static ResourceBundle getResourceBundle(String resourceFileName) throws MissingResourceException {
    // A missing bundle throws MissingResourceException back to the caller; it is not caught here.
    ResourceBundle resourceBundle = PropertyResourceBundle.getBundle(resourceFileName);
    return (resourceBundle);
  } //** getResourceBundle

  /**
  * Reads an entire file into a string.
  *
  * @param fileName file to read
  * @returns a string of the file - returns null if there was a problem
  */
  public static String readFile(String fileName) {
    // instance areas
    String s = "";
    BufferedReader in = null;

    // setup for reading the contents of the file into a string buffer
    StringBuffer buffer = new StringBuffer(10000);

    // read the entire contents of the file into a string buffer
    try {
      // open file
      in = new BufferedReader(new FileReader(fileName));

      // read in the contents of the file
      while ((s = in.readLine()) != null)
        buffer.append(s).append("\n");
    } catch (Exception e) {
      // problem
      return (null);
    } finally {
      // A failure to close the reader is ignored so that it does not hide the result already read.
      if (in != null) try {in.close();}catch (IOException ee) {}
    }

    // return the contents of the file
    return (buffer.toString());
  } //** readFile

  /**
  * Reads in and returns the DB2 page size.
  *
  * @return the DB2 page size, returns zero if unable to read it or it is not set
  */
  public static int getDB2PageSize() {
    // instance areas
    String itcam_db2_page_size = "itcam.db2.page.size";
    int pageSize = 0;

    // get it
    try {
      // A missing key makes parseInt throw, and the caller then gets 0, the same as for text that
      // is not a number.
      pageSize = Integer.parseInt(FileUtil.getProperties().getProperty(itcam_db2_page_size));
    } catch (Exception ignore) {}

    // return it
    return (pageSize);
  } //** getDB2PageSize

  public static boolean use60SRpage() {
    String use60SRpage;
    try {
      Properties properties = FileUtil.getProperties();
      use60SRpage = properties.getProperty("ve.60SRpage.enable", "false").trim();
    } catch (Exception e) {
      // use defaults if run into problems loading properties file
      use60SRpage = "false";
    }
    // Any value other than true, in any letter case, counts as disabled.
    if (use60SRpage.equalsIgnoreCase("true"))
      return true;
    else return false;
  }


  // for "Show Resource under overview page"
  public static boolean showResourcesOnOverviewPage() {
    String showResourcesSOPage;
    try {
      Properties properties = FileUtil.getProperties();
      showResourcesSOPage = properties.getProperty("ve.resources.overviewpage.enable", "false").trim();
    } catch (Exception e) {
      // use defaults if run into problems loading properties file
      showResourcesSOPage = "false";
    }
    // This uses the same true-only rule as use60SRpage.
    if (showResourcesSOPage.equalsIgnoreCase("true"))
      return true;
    else return false;
  }

  static Class classForName(String className) {

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
