/*
 * Holds the list of vendor definitions that ConfiguredServers fills from the configured servers
 * XML and later writes back. The XML mapper fills it through the vendor array property.
 * ConfiguredServers.addServer reaches the same live list through getVendorList and appends vendors
 * or instances to it directly. extractDcProps flattens every vendor's instances into one
 * DcProperties list, which becomes the cached Server objects. toXml rebuilds the whole document
 * from the current list.
 */
package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ConfiguredServersDefinition implements Serializable
{
  /**
   * UID
   */
  private static final long serialVersionUID = -4706867307180816840L;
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
      + "@(#)26   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServersDefinition.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/23/10 06:50:46"
      + "\n\n";

  /**
   * SCCS ID
   */
  public static final String ID = "@(#)26   1.6   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/config/ConfiguredServersDefinition.java, itcam.installer-update, itcam_wr_7102, 201102241319 4/23/10 06:50:46";

  /**
   * Maintence log
   */
  public static final String MAINT = "@(#) ";

  /**
   * Declares UTF-8 because ConfiguredServers.writeToXml encodes the text as UTF-8 and readFromXml
   * decodes it the same way.
   */
  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

  private ArrayList vendorList = new ArrayList();

  public static final String vendorClassName = VendorDefinition.class.getName();

  /**
   * Return to caller
   * @return List of vendors
   */
  public ArrayList getVendorList()
  {
    // Returns the live list, not a copy, so additions made by the caller show up in toXml and
    // extractDcProps.
    return vendorList;
  }

  public void setVendorList(ArrayList vendorList)
  {
    this.vendorList = vendorList;
  }

  /**
   * The XML mapper adds each <Vendor> through this array property.
   */
  public VendorDefinition[] getVendor()
  {
    // Builds a new array on each call, so writing into it does not change vendorList.
    return (VendorDefinition[]) vendorList.toArray(new VendorDefinition[0]);
  }

  public void setVendor(VendorDefinition[] vendors)
  {
    // Copied into a new ArrayList because Arrays.asList gives a fixed-size view, and addServer
    // later appends to this list, which would fail on that view.
    vendorList = new ArrayList(Arrays.asList(vendors));
  }

  /**
   * Collects the dc properties of the instances of all vendors.
   */
  public List extractDcProps() throws UpdateException
  {
    List propsList = new ArrayList();

    for(Iterator iter = vendorList.iterator(); iter.hasNext();)
    {
      VendorDefinition vendor = (VendorDefinition) iter.next();
      propsList.addAll(vendor.extractDcProps());
    }
    
    return propsList;
  }

  /**
   * Print as String
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("Configured servers:\n");

    for(Iterator iter = vendorList.iterator(); iter.hasNext();)
    {
      VendorDefinition vendor = (VendorDefinition) iter.next();
      sb.append(vendor.toString());
    }

    return sb.toString();
  }

  /**
   * Write as xml
   */
  public String toXml()
  {
    StringBuffer sb = new StringBuffer();

    sb.append(XML_HEADER);
    sb.append("<vendors>\n");
    sb.append('\n');

    for(Iterator iter = vendorList.iterator(); iter.hasNext();)
    {
      VendorDefinition vendor = (VendorDefinition) iter.next();
      sb.append(vendor.toXml());
    }
    
    // With no vendors, the XML of a default-constructed VendorDefinition is written in place of
    // the list.
    if (vendorList.size() == 0)
      sb.append(new VendorDefinition().toXml());

    sb.append("</vendors>\n");

    return sb.toString();
  }

}
