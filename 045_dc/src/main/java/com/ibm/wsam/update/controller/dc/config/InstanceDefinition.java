/*
 * Represents one server instance entry of a vendor: an id taken from WS_SERVER_KEY and the
 * NodeProperties of that instance. The XML mapper fills it through setId and setNode, or
 * ConfiguredServers.addServer builds it in one step with the two-argument constructor.
 * extractDcProps turns the entry into the DcProperties that Server.create caches by id. toXml
 * writes it back as an Instance element around the node properties.
 */
package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.Serializable;

public class InstanceDefinition implements Serializable
{
  /**
   * UID
   */
  private static final long serialVersionUID = -7576503863405643931L;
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
      + "@(#)28   1.5   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/InstanceDefinition.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/23/10 06:50:49"
      + "\n\n";

  /**
   * SCCS ID
   */
  public static final String ID = "@(#)28   1.5   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/InstanceDefinition.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/23/10 06:50:49";

  /**
   * Maintence log
   */
  public static final String MAINT = "@(#) ";

  private static final String FSEP = File.separator;

  private String id; // WS_SERVER_KEY

  /**
   * Starts non-null so setNode can add properties to an instance made by the no-argument
   * constructor.
   */
  private NodeProperties nodeProps = new NodeProperties();

  public static final String idClassName = String.class.getName();

  /**
   * Both class names are String, matching the String parameters of setId and setNode.
   */
  public static final String nodeClassName = String.class.getName();

  public InstanceDefinition()
  {
    super();
  }

  public InstanceDefinition(String id, NodeProperties nodeProps) throws UpdateException
  {
    this.id = id;
    this.nodeProps = nodeProps;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setNode(String nodeProperty)
  {
    // Each call adds one more property to nodeProps and keeps the earlier ones, so several node
    // values accumulate on one instance.
    this.nodeProps.addProperty(nodeProperty);
  }

  public DcProperties extractDcProps() throws UpdateException
  {
    DcProperties myProps = new DcProperties();
    // Validation runs before any value is copied into myProps.
    nodeProps.validate();

    // The full id is the last segment of the config dir; for example, a config dir of
    // /opt/dc/runtime/node1.server1 gives node1.server1.
    String fullAppServerId = new File(nodeProps.getConfigFileDir()).getName();
    myProps.setFullAppServerId(fullAppServerId);
    // Server.create keys its cache on this value, so instances that share an id resolve to a
    // single Server.
    myProps.setAppServerId(id); // WS_SERVER_KEY
    myProps.setWasBaseDir(nodeProps.getWasBaseDir());
    myProps.setConfigFileDir(nodeProps.getConfigFileDir());
    myProps.setDcHome(nodeProps.getDcDir());

    return myProps;
  }

  /**
   * Print as String
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Instance: " + id + '\n');
    sb.append(nodeProps.toString());
    return sb.toString();
  }

  /**
   * Write as xml
   */
  public String toXml()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<Instance");

    // The id attribute is omitted for a null or empty string.
    if (id != null && !"".equals(id))
      sb.append(" Id=\"" + id + "\"");

    sb.append(">\n");
    sb.append(nodeProps.toXml());
    sb.append("</Instance>\n");

    return sb.toString();
  }

}
