package com.ibm.wsam.update.controller.dc.config;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.XML2Object;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.XML2ObjectException;
import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object represents the information from configuredServers.xml
 */
public class ConfiguredServers implements Serializable
{
  /**
   * UID
   */
  private static final long serialVersionUID = 5912815015604032683L;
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
      + "@(#)25   1.7   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServers.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/23/10 06:50:42"
      + "\n\n";

  /**
   * SCCS ID
   */
  public static final String ID = "@(#)25   1.7   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServers.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/23/10 06:50:42";

  /**
   * Maintence log
   */
  public static final String MAINT = "@(#) ";

  private static Logger logger = Logger.get(ConfiguredServers.class);

  private static final char FSEP = File.separatorChar;

  private ConfiguredServersDefinition configServersDef;

  /**
   * This holds shared Server instances taken from the Server cache, so the same server read twice
   * is the same object.
   */
  private List serverList = new ArrayList(); // we collect all servers into here

  /**
   * Constructor
   */
  public ConfiguredServers()
  {
    configServersDef = new ConfiguredServersDefinition();
  }

  protected static final String VALIDATE_RESOURCE_NAME = "com/ibm/wsam/update/controller/dc/config/configuredServers.dtd";
  /**
   * Reads the XML file and fills this object with its servers
   * @param configServersFileName - configservers file name
   * @throws UpdateException
   */
  public void readFromXml(String configServersFileName) throws UpdateException
  {
    configServersDef = new ConfiguredServersDefinition();

    try
    {
      logger.debug("Constructing configured servers object from {0}", configServersFileName);
      // Fills configServersDef from the XML, so vendors and instances get built through their
      // setters.
      // The parser reads from a reader, so a relative DTD in the DOCTYPE would be looked up in
      // the working directory; it is pointed at the DTD shipped on the class path instead.
      // The file is UTF-8, as its header declares and writeToXml writes it.
      String xml = new String(Files.readAllBytes(new File(configServersFileName).toPath()), "UTF-8");
      String dtd = ConfiguredServers.class.getClassLoader().getResource(VALIDATE_RESOURCE_NAME).toString();
      XML2Object.convert(new StringReader(xml.replaceFirst("(<!DOCTYPE\\s+\\w+\\s+SYSTEM\\s+)\"[^\"]*configuredServers\\.dtd\"", "$1\"" + dtd + "\"")), configServersDef);
      logger.debug("Object obtained:\n {0}", configServersDef.toString());
    } catch (XML2ObjectException e)
    {
      throw new UpdateException("Failed to parse file {0}: {1}", configServersFileName, e);
    } catch (IOException e)
    {
      throw new UpdateException("Failed to parse file {0}: {1}", configServersFileName, e);
    }

    List propsList = configServersDef.extractDcProps();
    // The list is cleared, but the Server cache is not. A server id that was seen earlier returns
    // its old instance together with that instance's old properties.
    serverList.clear(); // Server class will prevent duplicate adding

    // add all servers to our collection

    for(Iterator iter = propsList.iterator(); iter.hasNext();)
    {
      DcProperties props = (DcProperties) iter.next();
      serverList.add(Server.create(props));
    }
  }
  
  /**
   * Adds a server
   * @param dcProps DcProperties to construct the configuration by
   * @throws UpdateException
   */
  public void addServer(DcProperties dcProps) throws UpdateException
  {
    // only the 'was' platform is used
    String serverPlatform = "was";
    
    // dcInput.txt from CONFIG_FILE_DIR must exist before the node definition and id are built from
    // it.
    dcProps.loadAll(dcProps.getConfigFileDir() + FSEP + "dcInput.txt");
    NodeProperties nodeProps = new NodeProperties(dcProps);
    String id = dcProps.getProperties().getProperty("WS_SERVER_KEY");
    InstanceDefinition instanceDef = new InstanceDefinition(id, nodeProps);
    
    ArrayList vl = configServersDef.getVendorList();
    ArrayList instanceList = null;
    
    // Instances are grouped under the first vendor whose server type is "was". A new vendor is
    // created only when none exists.
    for (Iterator iter = vl.iterator(); iter.hasNext(); )
    {
      VendorDefinition vendorDef = (VendorDefinition) iter.next();
    
      if (vendorDef.getServerType().equals(serverPlatform))
      {
        instanceList = vendorDef.getInstanceList();
        break;
      }
    }
      
    if (instanceList == null)
    {
      // vendor does not exist yet, create one
      instanceList = new ArrayList();
      vl.add(new VendorDefinition(serverPlatform, instanceList));
    }
      
    instanceList.add(instanceDef);
    // The server is added both to the XML model and to the in-memory list. writeToXml() persists
    // only the XML model.
    serverList.add(Server.create(dcProps));
  }
  
  
  /**
   * Returns result to caller
   * 
   * @return List of servers
   */
  public List getServers()
  {
    return serverList;
  }

  /**
   * Save object data to XML file
   * @param filePath - file path to save to
   * @throws UpdateException
   */
  public void writeToXml(String filePath) throws UpdateException
  {
    PrintStream file;
    try
    {
      file = new PrintStream(new FileOutputStream(filePath), false, "UTF-8");
      file.print(configServersDef.toXml());
      file.close();
    } catch (IOException e)
    {
      throw new UpdateException("Failed to write the file {0}: {1}", filePath, e);
    }
  }

  /**
   * Removes the first server whose RUNTIME_NAME equals name and returns true. Returning from
   * inside the loop avoids iterating after the removal. Only serverList is changed, not
   * configServersDef.
   */
  public boolean delServer(String name)
  {
    for(Iterator iter = serverList.iterator(); iter.hasNext();)
    {
      Server server = (Server) iter.next();

      // A server without RUNTIME_NAME would throw a NullPointerException here.
      if (server.getProperty("RUNTIME_NAME").equals(name))
      {
        serverList.remove(server);

        return true;
      }
    }

    return false;
  }

  /**
   * Print as String
   */
  public String toString()
  {
    return configServersDef.toString();
  }

}
