package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Container for one JMX domain: its MBeanData in insertion order, plus lookup tables by category
 * and by object name. The getters return the live collections, not copies.
 */
public class DomainData implements Constants, JmxData, Serializable
{
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of Acme Systems" +
	"5724-N95 \n" +
	"(C) Copyright Acme Systems 2006 All Rights Reserved." +
	"US Government Users Restricted Rights - Use, duplication or" +
	"disclosure restricted by GSA ADP Schedule Contract with Acme Systems@(#)78   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/DomainData.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 11:34:30";
	public static final String MAINT = "";
	
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.DomainData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	private int m_type;	
	private String m_domainName = null;
	private ArrayList m_mbeanData;
	private HashMap m_categoryTable;
	private HashMap m_objectNameTable;
	
	/**
	 * Constructor of DomainData
	 */
	public DomainData()
	{
		m_mbeanData = new ArrayList();
		m_categoryTable = new HashMap();
		m_objectNameTable = new HashMap();
		
		// type code of a domain
		m_type = 1;
	}
	
	/**
	 * Set the name of the DomainData object
	 * @param name A name for this object.
	 */
	public void setName(String name)
	{
		m_domainName = name;
	}
	/**
	 * Returns the name of this DomainData object.
	 * @return the domain name
	 */
	public String getName()
	{
		return m_domainName;
	}
	
	/**
	 * Returns a list of MBeanData.
	 * @return a list of MBeanData
	 */
	public ArrayList getMbeanDataList()
	{
		return m_mbeanData;
	}
	
	/**
	 * This method adds a MBeanData to the current DomainData's MbeanDataList.
	 * @param mbeanData The MBeanData to be added.
	 */
	public void add(MBeanData mbeanData)
	{
		m_mbeanData.add(mbeanData);
	}
	
	/**
	 * Add a category (property key) and the associated JmxData object.
	 * @param categoryName A category name (property key)
	 * @param data A JmxData
	 */
	public void addCategory(String categoryName, JmxData data)
	{
		// A repeated category name replaces the earlier entry, so only the last data object added
		// for a key is kept.
		m_categoryTable.put(categoryName, data);
	}

	/**
	 * Save an ObjectName and the JmxData object associated with that ObjectName.
	 * @param objName An ObjectName in String format.
	 * @param data A JmxData
	 */
	public void addObjectName(String objName, JmxData data)
	{
		// As with categories, adding the same object name again overwrites the previous data.
		m_objectNameTable.put(objName, data);
	}
	
	/**
	 * Returns the type integer value of this DomainData object
	 * @return the type of this DomainData as an int
	 */
	public int getType()
	{
		return m_type;
	}

	/**
	 * Return a hash table of categories (or property key and JmxData statistics)
	 * @return A hash table which contains all the categories for all managed objects under this domain. 
	 * Accessing the table with the key, i.e. category name will return the associated JmxData statistics.
	 */
	public HashMap getCategoryTable()
	{
		return m_categoryTable;
	}

	/**
	 * Return a hash table of object names.
	 * @return A hash table which contains all the object names for the flattened MBean objects.
	 * Accessing the table with the key, i.e. object name will return the associated JmxData statistics.
	 */
	public HashMap getObjectNameTable()
	{
		return m_objectNameTable;
	}

	/**
	 * Only the MBean list is written; the category and object-name tables are left out. A null
	 * domain name prints as "null".
	 */
	public StringBuffer toString(int level)
	{
		StringBuffer dd = new StringBuffer();	
		StringBuffer spaces = new StringBuffer();
		int i;
		
		for (i=0; i<level; i++)       // construct indentation spaces
		{
			spaces.append("  ");
		}
		
		dd.append(spaces);
		dd.append("<Domain>  " + m_domainName + System.getProperty("line.separator"));
		for (i=0; i<m_mbeanData.size(); i++)
		{
			// Every element must implement JmxData, or this cast fails; add() only accepts
			// MBeanData.
			dd.append(((JmxData)m_mbeanData.get(i)).toString(level+1));
		}
		dd.append(spaces);
		dd.append("</Domain> " + m_domainName + System.getProperty("line.separator"));
		
		return dd;
	}
	
}
