/*
 * Pairs an application server type, "was" by default, with its list of instances. The XML mapper
 * fills the list through the getInstance/setInstance array property. extractDcProps turns each
 * instance into its server's properties, in list order. toString and toXml render the vendor
 * followed by each instance's own text.
 */
package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * One <Vendor> element of configuredServers.xml: an application server type ("was") and its
 * <Instance> elements.
 */
public class VendorDefinition implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String serverType = "was";

  private ArrayList instanceList = new ArrayList();

  public VendorDefinition()
  {
  }

  public VendorDefinition(String serverType, ArrayList instanceList)
  {
    this.serverType = serverType;
    // The list is kept as passed, not copied.
    this.instanceList = instanceList;
  }

  public String getServerType()
  {
    return serverType;
  }

  public void setServerType(String serverType)
  {
    this.serverType = serverType;
  }

  public ArrayList getInstanceList()
  {
    return instanceList;
  }

  /**
   * The XML mapper adds each <Instance> through this array property.
   */
  public InstanceDefinition[] getInstance()
  {
    // A new array is built on each call, so changing the returned array leaves the list unchanged.
    return (InstanceDefinition[]) instanceList.toArray(new InstanceDefinition[0]);
  }

  public void setInstance(InstanceDefinition[] instances)
  {
    // The elements are copied into a new resizable ArrayList, so the list can still grow and later
    // changes to the array don't reach it.
    instanceList = new ArrayList(Arrays.asList(instances));
  }

  public List extractDcProps() throws UpdateException
  {
    List propsList = new ArrayList();
    for (Iterator iter = instanceList.iterator(); iter.hasNext();)
    {
      // Every element must be an InstanceDefinition. If one instance throws UpdateException, no
      // list is returned at all.
      propsList.add(((InstanceDefinition) iter.next()).extractDcProps());
    }
    return propsList;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Vendor: " + serverType + '\n');
    for (Iterator iter = instanceList.iterator(); iter.hasNext();)
    {
      sb.append(iter.next().toString());
    }
    return sb.toString();
  }

  public String toXml()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<Vendor ServerType=\"" + serverType + "\">\n");
    for (Iterator iter = instanceList.iterator(); iter.hasNext();)
    {
      sb.append(((InstanceDefinition) iter.next()).toXml());
    }
    sb.append("</Vendor>\n");
    return sb.toString();
  }
}
