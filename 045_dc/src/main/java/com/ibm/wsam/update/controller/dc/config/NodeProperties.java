/*
 * Gathers the node pairs in a TreeMap, so toString and toXml always list them sorted by key. The
 * map is filled in one of two ways. The DcProperties constructor copies just those of the three
 * required keys that have values. Otherwise addProperty parses the text of each <Node> element,
 * one pair per call. The caller should then run validate, which rejects the map if a required key
 * is missing or empty, before the getters are used.
 */
package com.ibm.wsam.update.controller.dc.config;

import com.ibm.wsam.update.controller.dc.DcProperties;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The node values of one <Instance>: each <Node> holds one KEY=value pair naming where the
 * server's configuration, its WebSphere profile and its data collector home are.
 */
public class NodeProperties implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The order of this array sets which missing key validate reports first.
   */
  private static final String[] REQUIRED = { DcProperties.CONFIG_FILE_DIR, DcProperties.WAS_BASEDIR, DcProperties.DC_HOME };

  private TreeMap properties = new TreeMap();

  public NodeProperties()
  {
  }

  public NodeProperties(DcProperties dcProps)
  {
    for (int i = 0; i < REQUIRED.length; i++)
    {
      String value = dcProps.getProperties().getProperty(REQUIRED[i]);
      if (value != null)
        properties.put(REQUIRED[i], value);
    }
  }

  /**
   * Adds one KEY=value pair; the key and value are trimmed.
   */
  public void addProperty(String nodeProperty)
  {
    // The split is at the first '=' only, so "A=b=c" gives key A with value "b=c". Text without
    // '=' becomes a key with an empty value, and a later pair with the same key replaces the
    // earlier one.
    int eq = nodeProperty.indexOf('=');
    if (eq < 0)
      properties.put(nodeProperty.trim(), "");
    else
      properties.put(nodeProperty.substring(0, eq).trim(), nodeProperty.substring(eq + 1).trim());
  }

  public void validate() throws UpdateException
  {
    for (int i = 0; i < REQUIRED.length; i++)
    {
      String value = (String) properties.get(REQUIRED[i]);
      // An empty value counts as missing, just like an absent key.
      if (value == null || value.length() == 0)
        throw new UpdateException("The configured server node has no {0}", REQUIRED[i]);
    }
  }

  public String getConfigFileDir()
  {
    return (String) properties.get(DcProperties.CONFIG_FILE_DIR);
  }

  public String getWasBaseDir()
  {
    return (String) properties.get(DcProperties.WAS_BASEDIR);
  }

  public String getDcDir()
  {
    return (String) properties.get(DcProperties.DC_HOME);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry e = (Map.Entry) iter.next();
      sb.append("  " + e.getKey() + "=" + e.getValue() + '\n');
    }
    return sb.toString();
  }

  public String toXml()
  {
    StringBuffer sb = new StringBuffer();
    for (Iterator iter = properties.entrySet().iterator(); iter.hasNext();)
    {
      Map.Entry e = (Map.Entry) iter.next();
      // Each pair becomes one <Node>KEY=value</Node> line, the same form that addProperty parses
      // back.
      sb.append("<Node>" + e.getKey() + "=" + e.getValue() + "</Node>\n");
    }
    return sb.toString();
  }
}
