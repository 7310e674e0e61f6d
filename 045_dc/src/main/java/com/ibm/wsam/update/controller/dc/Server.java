package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.utils.FileUtils;
import com.ibm.wsam.update.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Class to represent one appserver instance; includes connection parameters
 */
public class Server implements Serializable
{
  /**
   * UID
   */
  private static final long serialVersionUID = -8120758943430899516L;
  /**
   * Copyright
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + "\n\n"
      + "5724-L62" + "\n\n" + "(C) Copyright IBM Corp. 2010 All Rights Reserved."
      + "\n\n"
      + "US Government Users Restricted Rights - Use, duplication or"
      + "\n"
      + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."
      + "\n\n"
      + "@(#)15   1.3.1.16   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/Server.java, am_installer, itcam_wr_7102, 201102241319 5/12/10 17:34:16"
      + "\n\n";

  /**
   * SCCS ID
   */
  public static final String ID = "@(#)15   1.3.1.16   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/Server.java, am_installer, itcam_wr_7102, 201102241319 5/12/10 17:34:16";

  /**
   * Maintence log
   */
  public static final String MAINT = "@(#) ";

  private static final Logger logger = Logger.get(Server.class);

  private static final String DC_INPUT = "dcInput.txt";

  private static final String DC_CONFIG = "config.xml";

  /**
   * Holds the dcInput.txt contents. migrateTo() swaps this reference rather than copying it, so
   * callers holding the old object keep seeing the pre-migrate values.
   */
  private Properties properties; // dcInput.txt contents

  /* we keep properties version before migrate for the save method when the console migrate */
  private Properties previousProperties;
  
  /* we store config.xml content here cos we replace all paths there */
  private String configXMLContent;  

  private String backupFile;

  private String configPath;

  private String serverId;

  private String version; // DC version

  // connection type: "NONE" or "RMI"
  private String connType = "NONE";

  private String host;

  private String port;

  private String user;

  private String password;

  private boolean isND; // true if this is a Network Deployment manager, false if stand-alone
  
  /**
   * Set by migrateTo() and cleared by revert() or by a successful saveProperties(). save() writes
   * nothing while this is false.
   */
  private boolean pendingMigrates;

  /*
   * static HashMap server storage, keyed by server id
   */
  private static HashMap servers = new HashMap();

  /**
   * This is private ctor because Server class requires special instance management via create()
   * method
   */
  private Server(DcProperties dcProps)
  {
    // The order matters here. loadProperties() needs both properties and configPath, and it runs
    // initConnection() only after the file is loaded.
    backupFile = "";

    this.properties = dcProps.getProperties();
    this.serverId = dcProps.getAppServerId();
    // The version is read from DC_HOME as DcProperties gives it, before dcInput.txt is loaded, so
    // a DC_HOME inside that file does not affect it.
    this.version = DCVersion.getDCVersion(dcProps.getDcHome());
    this.configPath = dcProps.getConfigFileDir();

    // The file contents are loaded into the properties object held by dcProps. Keys in the file
    // override values that are already set.
    loadProperties();
    loadConfigXMLContent();
  }

  /**
   * Factory method that manages Server instances (does not create dup instances for same server)
   * 
   * @see servers
   */
  public static Server create(DcProperties dcProps)
  {
    // The cache key is the app server id. A second call with the same id returns the cached
    // instance and ignores the new dcProps entirely.
    String key = dcProps.getAppServerId();
    Server server = (Server) servers.get(key);

    if (server == null) 
    {
      server = new Server(dcProps);
      servers.put(key, server);
    }
    
    return server;
  }
  
  /**
   * Clears cached servers
   */
  static void clearCache()
  {
    servers.clear();
  }
  
  /**
   * Deserialization hook for the servers
   * 
   * @return the unique instance for this host
   */
  protected Object readResolve()
  {
    // After deserialization, a cached instance with the same id wins and this copy is dropped. If
    // none is cached, this copy is registered in the cache and returned.
    Server server = (Server) servers.get(serverId);
    
    if (server == null)
    {
      servers.put(serverId, this);
      server = this;
    }
    
    return server;
  }

  /**
   * Factory method that manages Server instances (does not create dup instances for same server)
   * 
   * @see servers
   */
  public static Server create(Properties dcInput, String configPath)
  {
    // This shares the cache with create(DcProperties). The cache key is APP_SERVER_ID here, but
    // the DcProperties overload keys by getAppServerId().
    String key = dcInput.getProperty("APP_SERVER_ID");
    Server server = (Server) servers.get(key);

    if (server == null) 
    {
      server = new Server(dcInput, configPath);
      servers.put(key, server);
    }
    
    return server;
  }

  /**
   * Private constructor. Used to get an instance from dcInput.txt and given config path.
   * 
   * @param dcInput dcInput.txt contents
   * @param configPath path for config dir
   */
  private Server(Properties dcInput, String configPath)
  {
    this.properties = dcInput;
    this.configPath = configPath;

    this.properties = dcInput;

    // The connection fields are derived from dcInput only. No file is read and config.xml content
    // is not loaded, so configXMLContent stays null for instances built this way.
    initConnection();

    this.version = DCVersion.getDefDCVersion();
    backupFile = "";
    this.serverId = dcInput.getProperty("APP_SERVER_ID");
  }

  /**
   * Getter for backupFile property
   * 
   * @return backupFile
   */
  public String getBackupFile()
  {
    return backupFile;
  }

  /**
   * Setter for backupFile property
   * 
   * @param backUpFile Full path to the backUp zip file
   */
  public void setBackupFile(String backUpFile)
  {
    this.backupFile = backUpFile;
  }

  /**
   * Getter for serverId property
   * 
   * @return server id
   */
  public String getServerId()
  {
    return serverId;
  }

  /**
   * Getter for configPath property
   * 
   * @return config path
   */
  public String getConfigPath()
  {
    return configPath;
  }

  /**
   * Getter for runtime property
   * 
   * @return runtime
   */
  public String getRuntime()
  {
    return properties.getProperty("RUNTIME_DIR");
  }

  /**
   * Setter for runtime property
   * 
   * @param runtime Runtime path
   */
  public void setRuntime(String runtime)
  {
    properties.setProperty("RUNTIME_DIR", runtime);
  }

  /**
   * Getter for DcHome property
   * 
   * @return dcHome
   */
  public String getDcHome()
  {
    return properties.getProperty("DC_HOME");
  }

  /**
   * Setter for DcHome property
   * 
   * @param dcHome DC home folder
   */
  public void setDcHome(String dcHome)
  {
    properties.setProperty("DC_HOME", dcHome);
  }

  /**
   * Getter for version property
   * 
   * @return version
   */
  public String getVersion()
  {
    return version;
  }
  
  /**
   * Migrate to different DC_HOME and/or RUNTIME location
   * 
   * @param props new DC properties
   */
  public void migrateTo(Properties props)
  {
    // Only one level of undo is kept. Calling migrateTo() twice loses the original properties, and
    // revert() returns to the first migrated set.
    this.previousProperties = this.properties;
    this.properties = props;
    pendingMigrates = true;
  }
  
  /**
   * Reverts to the properties kept before the last migrate
   */
  public void revert()
  {
    // If migrateTo() was never called, this sets properties to null.
    this.properties = this.previousProperties;    
    pendingMigrates = false;
  }

  /**
   * Getter for a property
   * 
   * @param key Property key
   * @return Property value
   */
  public String getProperty(String key)
  {
    return properties.getProperty(key);
  }

  /**
   * Getter for previous property set by migrate
   * 
   * @param key Property key
   * @return Property value
   */
  public String getPreviousProperty(String key)
  {
    // This requires a previous migrateTo(), because previousProperties starts out null.
    return previousProperties.getProperty(key);
  }
  
  /**
   * Property list getter
   * 
   * @return List of key/value properties
   */
  public Properties getProperties()
  {
    return properties;
  }

  /**
   * Connection part initializer helper
   */
  private void initConnection()
  {
    String dmgr_rmi = StringUtil.trimDoubleQuotes(getProperty("DMGR_RMI"));
    String is_nd = StringUtil.trimDoubleQuotes(getProperty("IS_ND"));

    // A missing or empty DMGR_RMI, or IS_ND equal to "false" in any case, means there is no remote
    // connection. Otherwise DMGR_RMI is parsed as host:port. For example, "dmhost:8879" gives host
    // "dmhost" and port "8879".
    if ((dmgr_rmi == null || dmgr_rmi.length() == 0)
        || (is_nd != null && is_nd.equalsIgnoreCase("false")))
    {
      this.connType = "NONE";
      this.isND = false;
    } else
    {
      this.connType = "RMI";
      // When there is no ':', indexOf returns -1 and substring(0, -1) throws
      // StringIndexOutOfBoundsException.
      int delimPos = dmgr_rmi.indexOf(':');
      this.host = dmgr_rmi.substring(0, delimPos);
      this.port = dmgr_rmi.substring(delimPos + 1);
      this.user = StringUtil.trimDoubleQuotes(getProperty("WS_USER"));
      this.password = StringUtil.trimDoubleQuotes(getProperty("WS_PASSWORD"));
      this.isND = true;
    }
  }

  /**
   * Dmgr getter
   * 
   * @return true if this server manages a dmgr.
   */
  public boolean isND()
  {
    return isND;
  }

  /**
   * Getter for connType property
   * 
   * @return Connection type
   */
  public String getConnType()
  {
    return connType;
  }

  /**
   * Setter for connType property
   * 
   * @param connType Connection type
   */
  public void setConnType(String connType)
  {
    this.connType = connType;
  }

  /**
   * Getter for host property
   * 
   * @return Connection host
   */
  public String getHost()
  {
    return host;
  }

  /**
   * Setter for host property
   * 
   * @param host Connection host
   */
  public void setHost(String host)
  {
    this.host = host;
  }

  /**
   * Getter for password property
   * 
   * @return Connection password
   */
  public String getPassword()
  {
    return password;
  }

  /**
   * Setter for password property
   * 
   * @param password Connection password
   */
  public void setPassword(String password)
  {
    this.password = password;
  }

  /**
   * Getter for port property
   * 
   * @return Connection port
   */
  public String getPort()
  {
    return port;
  }

  /**
   * Setter for port property
   * 
   * @param port Connection port
   */
  public void setPort(String port)
  {
    this.port = port;
  }

  /**
   * Getter for user property
   * 
   * @return Connection user
   */
  public String getUser()
  {
    return user;
  }

  /**
   * Setter for user property
   * 
   * @param user Connection user
   */
  public void setUser(String user)
  {
    this.user = user;
  }

  /**
   * Load the contents of the current DC instance
   */
  private void loadProperties() 
  {
    FileInputStream fileInputStream = null;
    
    try 
    {
      fileInputStream = new FileInputStream(configPath + "/" + DC_INPUT);
      properties.load(fileInputStream);
      // This runs only after a successful load. If the file is missing, connType stays "NONE" and
      // host, port and user stay null.
      initConnection();
    }
    catch (IOException ex) 
    {
      logger.error("Error while loading properties from file.");
    }
    finally
    {
      try
      {
        if (fileInputStream != null)
          fileInputStream.close();
      }
      catch (IOException ie)
      {
        logger.error(ie.getMessage(), ie);        
      }
    }
  }

  /**
   * Loads the content of the config.xml file into memory
   */
  private void loadConfigXMLContent()
  {
    // config.xml is neither read nor written on OS/400, so configXMLContent stays null there.
    if (!OsUtils.isOS400())
    {
      try
      {        
        this.configXMLContent = FileUtils.read(new File(configPath + "/" + DC_CONFIG));
        
      }
      catch (UpdateException ue)
      {
        logger.error("Error while loading information from config.xml file.", ue);
      }
    }
  }
  
  /**
   * Saves the properties and the configuration xml in the configured
   * addresses.
   */
  public void save()
  {
    // With no pending migrate, save() does nothing, so repeated calls do not rewrite the files.
    if (this.pendingMigrates)
    {
      saveProperties();
      saveConfigXML();
    }    
  }
  
  /**
   * Writes the properties to dcInput.txt
   */  
  private void saveProperties()
  {
    FileOutputStream os = null;

    try
    {
      os = new FileOutputStream(configPath + "/" + DC_INPUT);
      // store() writes with no comment header. The flag is cleared only if the write succeeds, so
      // a failed write leaves the migrate pending.
      properties.store(os, null);
      this.pendingMigrates = false;
    }
    catch (IOException e)
    {
      logger.error(e.getMessage(), e);
    }
    finally
    {
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (IOException ioe)
        {
          // nothing we can recover with anyway
        }
      }
    }
  }
  
  /**
   * Saves the configuration xml file
   */
  private void saveConfigXML()
  {
    if (!OsUtils.isOS400())
    {
      // The old path comes from the pre-migrate set. For example, if ITCAMDCHOME moves from /a/dc
      // to /b/dc, every /a/dc in config.xml is rewritten to /b/dc.
      String oldDCPath = this.previousProperties.getProperty("ITCAMDCHOME");
      String newDCPath = this.properties.getProperty("ITCAMDCHOME");
      
      configXMLContent = StringUtil.replacePath(configXMLContent, oldDCPath, newDCPath);
      
      try
      {        
        // saveConfigXML() still runs after saveProperties() fails. The two files can therefore end
        // up out of step.
        FileUtils.save(new File(configPath + "/" + DC_CONFIG), configXMLContent, true);       
      }
      catch (UpdateException ue)
      {
        logger.error("Error while saving information to config.xml file.", ue);
      }
    }
  }
  
  /**
   * Replaces paths inside properties
   * 
   * @param props properties instance that needs updating
   * @param targetDCPath new DC_HOME path
   */
  public static void updateProperties(Properties props, String targetDCPath)
  {
    Enumeration e = props.propertyNames();
    String oldDCPath = props.getProperty("DC_HOME");    
    // binarySearch requires this array to stay sorted. With a single element, that holds
    // trivially.
    String[] constProps = new String[]{ "CONFIG_FILE_DIR" };

    while(e.hasMoreElements())
    {
      String key = (String) e.nextElement();
      
      if (Arrays.binarySearch(constProps, key) >= 0)
      {
        logger.warn("Skiping update for constant property: {0}", key);
        continue;
      }
      
      String value = props.getProperty(key);
      
      // The old path is taken once, before the loop. DC_HOME itself is rewritten along with every
      // other value except the constant keys.
      value = StringUtil.replacePath(value, oldDCPath, targetDCPath);
      
      props.setProperty(key, value);
    }
  }
  
  /**
   * Filter out all servers that were removed
   */
  public static void cleanRemoved()
  {
    HashMap newServers = new HashMap();
    Iterator iter = servers.entrySet().iterator();
    
    while (iter.hasNext())
    {
      Map.Entry e = (Map.Entry) iter.next();
      Server server = (Server) e.getValue();
      
      // A server is kept only while RUNTIME_DIR/dc.java.properties exists. The map is rebuilt
      // rather than changed in place, which avoids modifying it while iterating.
      if (new File(server.getRuntime(), "dc.java.properties").exists())
      {
        newServers.put(e.getKey(), server);
      }
    }
    
    servers = newServers;
  }
}
