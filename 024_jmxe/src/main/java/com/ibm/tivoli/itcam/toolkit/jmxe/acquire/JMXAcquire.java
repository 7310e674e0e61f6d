/*
 * Abstract base for classes that gather attribute data into grouped Properties records, with
 * subclasses supplying initialize and four lookup methods that each return an ArrayList. The
 * shared helpers hold two pieces of state. getPropertyList and getArrayList each start a fresh
 * container. setProperties builds one Properties record per attribute, which callers add to the
 * vector. setArrayList copies that vector into a Properties[] appended to the outer list, then
 * empties the vector for the next group.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

public abstract class JMXAcquire implements Constants {
	// copyright string
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)05   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXAcquire.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:24:01";
	public static final String MAINT = "@(#)";
	
	private static final String        TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXAcquire";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	 
	/**
	 * Outer result list; each element is one Properties[] group appended by setArrayList.
	 */
	private ArrayList m_arrayList;
	/**
	 * Staging vector for the group being built; setArrayList copies it and then empties it.
	 */
	private Vector m_propertyList;
	
	public JMXAcquire ()
	{
		  String method = "JMXAcquire()";
	      if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	          traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
	      }

	      if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	          traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
	      }
	}
	/**
	 * Each call drops the earlier list and starts a new empty one. Callers must keep the returned
	 * reference, and must call this before setArrayList.
	 */
	public ArrayList getArrayList()
	{
		 m_arrayList = new ArrayList ();
		 return m_arrayList;
	}
	public Vector getPropertyList()
	{
		m_propertyList = new Vector ();
		return m_propertyList;
	}
	
	/**
	 * Every null argument except the category is stored as the four-letter text "null", since
	 * Properties rejects null values. A null category is simply left out. For example, (null, "b",
	 * null, ...) gives no Mbeancategory key, Mbeanname=b and Name=null.
	 */
	public Properties setProperties (String mbeanCategoryName, String mbeanName, String attrName, String type, String description, String value )
	{
	   String method = "setProperties()";

	   if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	       traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
	   }
	   Properties attrProperties = new Properties();
	   
	   if (mbeanCategoryName!=null)
		   attrProperties.setProperty("Mbeancategory",mbeanCategoryName);
	
	   if (mbeanName==null)
		   attrProperties.setProperty("Mbeanname","null");	
	   else attrProperties.setProperty("Mbeanname",mbeanName);
	
	   if (attrName==null)
		   attrProperties.setProperty("Name","null");
	   else attrProperties.setProperty("Name",attrName);
	
	   if (type==null)
		   attrProperties.setProperty("Type","null");
	   else attrProperties.setProperty("Type",type);
	
	   if (description==null)
		   attrProperties.setProperty("Description","null");
	   else attrProperties.setProperty("Description",description);
	
	   if (value==null)
		   attrProperties.setProperty("Value","null");
	   else attrProperties.setProperty("Value",value);
	
	   attrProperties.setProperty("Jsr77stats","no"); //not a jsr77 stat type attribute
	
	   if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	      traceLogger.exit(LogLevel.DEBUG_MAX, this, method, attrProperties);
	   }
	   return attrProperties;
	}
	
	public void setArrayList()
	{
	   String method = "setArrayList()";
	   if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
	      traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
	   }
		
	   // Both fields must already exist, created by getPropertyList and getArrayList, or this
	   // throws NullPointerException. Copying into a new array before the clear keeps the stored
	   // group intact when the vector is reused; a vector of three records becomes one
	   // Properties[3] element.
	   Properties[] attrProperties = new Properties[m_propertyList.size()];
	   for(int i=0;i <m_propertyList.size();i++){
	      attrProperties[i] = (Properties)m_propertyList.get(i);
		}
		   m_arrayList.add(attrProperties);
		   m_propertyList.clear();
	}
	
	public abstract void initialize (Object data) throws Exception;
	
	public 	abstract ArrayList getAttribute(String mbeanCategoryName) throws Exception;
	
	public abstract ArrayList getEmbeddedAttribute(String mbeanCategoryName,String mbeanObjectName) throws Exception;
	
	public abstract ArrayList getEmbeddedStatsAttribute(String statsParent,String statsname) throws Exception;

	public abstract ArrayList getJavaBeanAttribute(String mbeanCategoryName) throws Exception;
	
	
   
}
