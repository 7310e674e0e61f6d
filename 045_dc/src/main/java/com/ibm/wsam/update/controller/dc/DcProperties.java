/*
 * Keeps one server's settings in a Properties object that is either empty, wrapped as passed in,
 * or loaded from a file through FileUtils.loadProperties. The named getters and setters read and
 * write fixed keys of that object, and loadAll merges in a second file without replacing what is
 * set. All setters go through set, so passing null never clears a value that is already there.
 */
package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The properties of one configured server, keyed as in its dcInput.txt.
 */
public class DcProperties implements Serializable
{
  private static final long serialVersionUID = 1L;

  public static final String APP_SERVER_ID = "WS_SERVER_KEY";

  public static final String FULL_APP_SERVER_ID = "RUNTIME_NAME";

  public static final String DC_HOME = "DC_HOME";

  public static final String CONFIG_FILE_DIR = "CONFIG_FILE_DIR";

  public static final String WAS_BASEDIR = "WAS_BASEDIR";

  private Properties properties;

  public DcProperties()
  {
    this(new Properties());
  }

  /**
   * The object is stored as given, not copied, so later changes through the setters also appear in
   * the caller's Properties.
   */
  public DcProperties(Properties properties)
  {
    this.properties = properties;
  }

  /**
   * Reads the properties from the file.
   */
  public DcProperties(String fileName) throws UpdateException
  {
    this(FileUtils.loadProperties(fileName));
  }

  /**
   * Adds the properties of the file that are not set yet; values already set are kept.
   */
  public void loadAll(String fileName) throws UpdateException
  {
    Properties fileProps = FileUtils.loadProperties(fileName);
    for (Enumeration e = fileProps.propertyNames(); e.hasMoreElements();)
    {
      String key = (String) e.nextElement();
      // Only keys with no value yet are filled. For example, with DC_HOME=/a already set and
      // DC_HOME=/b in the file, /a is kept.
      if (properties.getProperty(key) == null)
        properties.setProperty(key, fileProps.getProperty(key));
    }
  }

  /**
   * Returns the live object, so changes made to it change this server's properties.
   */
  public Properties getProperties()
  {
    return properties;
  }

  public String getAppServerId()
  {
    return properties.getProperty(APP_SERVER_ID);
  }

  public void setAppServerId(String id)
  {
    set(APP_SERVER_ID, id);
  }

  public void setFullAppServerId(String id)
  {
    set(FULL_APP_SERVER_ID, id);
  }

  public String getDcHome()
  {
    return properties.getProperty(DC_HOME);
  }

  public void setDcHome(String dcHome)
  {
    set(DC_HOME, dcHome);
  }

  public String getConfigFileDir()
  {
    return properties.getProperty(CONFIG_FILE_DIR);
  }

  public void setConfigFileDir(String dir)
  {
    set(CONFIG_FILE_DIR, dir);
  }

  public void setWasBaseDir(String dir)
  {
    set(WAS_BASEDIR, dir);
  }

  private void set(String key, String value)
  {
    // A null value is ignored, so setDcHome(null) leaves the old home in place; an empty string is
    // still stored.
    if (value != null)
      properties.setProperty(key, value);
  }
}
