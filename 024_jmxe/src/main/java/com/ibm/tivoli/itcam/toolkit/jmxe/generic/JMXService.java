package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryData;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryModule;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryMonitor;
import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.AttrConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainListConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.JavaBeanConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.management.ObjectName;

/**
 * Core component for collecting JMX data through MBean server. It provides public methods to get JMX data for the entire
 * domain category or specific attributes of selected MBean(s) for selected domain category. The JMX data is returned
 * either as an xml string or as a JmxData object.
 * It also registers itself as a memory module with the memory monitor.
 */
public class JMXService implements Constants, IMemoryModule {

    public final static String COPYRIGHT =
        "Licensed Materials - Property of Acme" +
        "5724-N95 \n" +
        "(C) Copyright Acme Corp. 2006 All Rights Reserved." +
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Corp." +
        "@(#)97   1.11.1.9   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/JMXService.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/11/09 11:08:30";

    public final static String MAINT =
        "@(#)182769,184985,188215,189240,191151,191239,193585," +
        "PK81336";

    private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.JMXService";
    private static final IExtendedLogger  traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);


    private final static int COUNT_OBJECTS=1;
    private final static int COUNT_BYTES=2;
    private final static String MEMORY_MODULE_NAME = "JMXEngine";
    private static DomainData m_domainData = null;

    private boolean m_processedNumberOfObjects;
    private boolean m_processedNumberOfBytes;
    private boolean m_memoryCollectionActive;
    private boolean m_useObject;
    private int     m_memoryCollectionLevel;
    private int     m_numberOfStaticConfigObjs;
    private int     m_numberOfStaticConfigBytes;
    private int     m_repeat;
    private ArrayList m_domainList;
    private DomainListConfig m_config;
    private MBeanQueries m_mbeanQueries;
	private DomainNode m_domainNode;
    private IMemoryMonitor m_memoryMonitor;
    private IMemoryData m_memoryData;
    private FilterObject m_filterObject;


    /**
     * MBeanServer where domains and mbeans must be searched.
     */
    private MBeanServer m_server;

    /**
     * Creates the service for the given MBean server and domain list configuration.
     */
    public JMXService(MBeanServer server, DomainListConfig domains) throws Exception {
    	String method = "JMXService(com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer server, DomainListConfig domains)";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        m_domainList =  new ArrayList ();
        m_server = server;
        m_config = domains;
        m_domainNode = null;

        m_memoryCollectionActive = false;
        m_processedNumberOfObjects = false;
        m_memoryData = null;
		m_numberOfStaticConfigObjs = 0;
		m_repeat = 0;
		m_filterObject = new FilterObject();
        m_memoryCollectionLevel = 0;

        do_initialize();

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }
    }


    /**
     * Initialize the JMX Service by building internal domain nodes structure.
     */
    private void do_initialize () throws MBeanException {

        String method = "do_initialize()";
        String propValue = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        // Construction fails early without a server or config. No node is built and nothing is
        // registered with the memory monitor.
        if (m_server == null) {
            traceLogger.log (LogLevel.ALL, this, method, "Failed to get MBeanServer. Abort...");
            throw new MBeanException ("Failed to get MBeanServer. Abort...");
        }

        if (m_config == null) {
            traceLogger.log (LogLevel.ALL, this, method, "Failed to get JMX domain list config. Abort...");
            throw new MBeanException ("Failed to get JMX domain list config. Abort...");
        }

        Vector domains = m_config.getDomains();
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
        	traceLogger.entry(LogLevel.DEBUG_MID, this, method, "The size of domain config is " + domains.size());
        }

        // Nodes keep the configuration order, which decides which domain wins in the category
        // searches. The dynamically queried node may be appended after these.
        for (int i=0; i < domains.size(); i++) {
            DomainConfig config = (DomainConfig)domains.get(i);
            DomainNode node = new DomainNode (m_server, config);
            m_domainList.add(node);
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
            	traceLogger.entry(LogLevel.DEBUG_MIN, this, method, "Domain Node added - " + config.getDomainName());
            }
        }

        //register this software module with the memory monitoring module
        m_memoryMonitor = (IMemoryMonitor) BcmBootstrap.getBcmBootstrap().obtainServiceProvider(IMemoryMonitor.class.getName());

        // Without a memory monitor the service still works. Only the memory callbacks are left
        // unused, unless something else registers this module.
        if(m_memoryMonitor != null) {
            m_memoryMonitor.registerModule(this);
        } else {
            if (traceLogger.isLogging(LogLevel.INFO)) {
            	traceLogger.entry(LogLevel.INFO, this, method, "Memory Monitor module not provided");
            }
        }

        //trace which data format is configured
        propValue = System.getProperty("am.jmxe.use.object");
        if (propValue != null && propValue.equals("true")) {
        	if (traceLogger.isLogging(LogLevel.INFO)) {
        		traceLogger.entry(LogLevel.INFO, this, method, "JMX Object Data format is used.");
        	}
        } else {
        	if (traceLogger.isLogging(LogLevel.INFO)) {
        		traceLogger.entry(LogLevel.INFO, this, method, "XML Data format is used.");
        	}
        }

        //how many times nested items are repeated when collection values are collected
        try {
            // m_repeat stays 0 when the property is absent or not a valid integer. Any parsed
            // value, including a negative one, is accepted as is.
            propValue = System.getProperty("am.jmxe.repeat");
            if (propValue != null) {
            	m_repeat = Integer.parseInt(propValue);
            }
        } catch (NumberFormatException e) {
        	if (traceLogger.isLogging(LogLevel.ERROR)) {
        		traceLogger.log (LogLevel.ERROR, this, method, "Bad value for property am.jmxe.repeat - " + e);
        	}
        }


        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
        }

        return;
    }


    /**
     * Populates domain nodes in list order and stops at the first one that reports the category
     * done. The node returned is that one, or else the last node tried, or null when the list is
     * empty.
     */
    private DomainNode refresh (String mbeanCategory)
    throws MBeanException
    {
        String method = "refresh(String mbeanCategory)";
        DomainNode domainNode = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategory);
        }

        // Listing all object names happens only when am.showallquery is "y". Otherwise this call
        // only traces.
        showObjNames();

        for (int i=0; i < m_domainList.size(); i++) {
            domainNode = (DomainNode)m_domainList.get(i);
            domainNode.populate(mbeanCategory);
            if (domainNode.isCategoryDone() == true) {
                break;
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, domainNode);
        }

        return domainNode;
    }


    /**
     * Get array representing the list of domain nodes
     * @return array of domain nodes.
     */
    public DomainNode [] getDomainNodes ()
    {
        return (DomainNode[])m_domainList.toArray(new DomainNode[0]);
    }


    /**
     * Get the XML string representing hierarchical structure of jmx data from defined domains.
     * Called after the refresh () method.
     * @param node
     * @return xml string
     */
    private String toXML(Node node)
    {
        String method = "toXML(Node node)";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, node);
        }

        StringBuffer buff = new StringBuffer ();

        buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buff.append("<DomainList>\n");
        // A null node gives an empty DomainList element, so callers always receive a well-formed
        // document.
        if (node != null) {
        	buff.append(node.toXML(1));
        }

        buff.append("</DomainList>\n");
        String xmlString = buff.toString();

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, xmlString);
        }

        return xmlString;
    }


    /**
     * Get the XML string of all the given domain nodes, in list order.
     */
    private String toXML(Node[] nodes)
    {
        StringBuffer buff = new StringBuffer ();

        buff.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        buff.append("<DomainList>\n");
        for (int i = 0; i < nodes.length; i++) {
        	buff.append(nodes[i].toXML(1));
        }
        buff.append("</DomainList>\n");
        return buff.toString();
    }


    /**
     * Get the JmxData object representing hierarchical structure of JMX data from defined domains.
     * @param domainNode
     * @return JmxData object
     */
    private JmxData toObject(Node domainNode)
    {
        String method = "toObject()";
		JmxData data = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        // Returns null both for a null node and when the node produces no data.
        if (domainNode != null) {
			data = domainNode.toObject();

			if (data != null) {
        		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
        			traceLogger.log(LogLevel.DEBUG_MIN, this, method, data.toString(1));
        		}
			}
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, data);
        }
        return data;
    }


    /**
     * Get the hierarchical structure of jmx data representing entire jmx domain data from defined domains.
     * @return xml string
     */
    public synchronized String getDataInXML () throws MBeanException
    {
		String method = "getDataInXML()";
		String xmlString=null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        xmlString= getDataInXML (null);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, xmlString);
        }

        return xmlString;
    }



    /**
     * Get the hierarchical structure of jmx data representing jmx domain data from defined domains for
     * specified category.
     * @param mbeanCategory category used to filter jmx domain data
     * @return xml string
     */
    public synchronized String getDataInXML (String mbeanCategory)
    throws MBeanException
    {
		String method = "getDataInXML(String mbeanCategory)";
        String xmlString = null;
        long ftime, ltime, etime;
		ftime = ltime = etime = 0;

        boolean oom = false;    //oom
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategory);
        }


        try {
	        ftime = System.currentTimeMillis();
	        DomainNode domainNode = refresh(mbeanCategory);
	        // Without a category every domain node was populated, so all of them are written.
	        xmlString = (mbeanCategory == null) ? toXML(getDomainNodes()) : toXML(domainNode);
	        ltime = System.currentTimeMillis();
	        // The elapsed time covers both population and XML building, measured in wall-clock
	        // milliseconds.
	        etime = ltime - ftime;

	        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
	        	traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Execution Time for category " + mbeanCategory + " - " + new Long(etime));
	        }

	        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
	        	traceLogger.log(LogLevel.DEBUG_MID, this, method, xmlString);
	        }

        } catch (OutOfMemoryError om) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, om);
                traceLogger.log(LogLevel.ERROR, this, method, "Out of Memeory Error for Category - " + mbeanCategory);
                traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX data - OOM - " + xmlString + "  -  " + om);
                xmlString = null;
                oom = true; //oom

            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX data for category - " + mbeanCategory + "  -  " + t);
                xmlString = null;
            }
        }

        // This cleanup runs after success or failure, so populated values do not stay in the nodes
        // between calls. It has its own try so that a failure here cannot replace the returned
        // result.
        try {
	        for (int i=0; i < m_domainList.size(); i++) {
	        	((DomainNode)m_domainList.get(i)).clear();
	        }

	        // Collection is requested only after the out-of-memory path has set oom. That happens
	        // after the nodes are cleared, so their data can be reclaimed.
	        if (oom) {
	            System.gc();  //oom
	        }
        } catch (Throwable e) {
        	traceLogger.exception(LogLevel.ERROR, this, method, e);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, xmlString);
        }

        return xmlString;
    }


    /**
     * Get the object containing jmx data for entire jmx domain data from defined domains.
     * @return jmx data object
     */
    public synchronized JmxData getDataInObject () throws MBeanException
    {
		String method = "getDataInObject()";
		JmxData dataObj = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        dataObj = getDataInObject (null);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, dataObj);
        }

        return dataObj;
    }



    /**
     * Get the object containing jmx data representing jmx domain data from defined domains for
     * specified category.
     * @param mbeanCategory category used to filter jmx domain data
     * @return jmx data object specific to the category
     */
    public synchronized JmxData getDataInObject (String mbeanCategory)
    throws MBeanException
    {
		String method = "getDataInObject(String mbeanCategory)";
		JmxData dataObj = null;
        long ftime, ltime, etime;
		ftime = ltime = etime = 0;

		boolean oom = false;    //oom

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategory);
        }

        try {
            // m_domainData is static and shared by all instances. It is reset before and after
            // building the object, so a value set through setDomainData() during population does
            // not outlive this call.
            m_domainData = null;
	        ftime = System.currentTimeMillis();
	        DomainNode domainNode = refresh(mbeanCategory);
	        dataObj = toObject(domainNode);
	        ltime = System.currentTimeMillis();
	        etime = ltime - ftime;

	        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
	        	traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Execution Time for category " + mbeanCategory + " - " + new Long(etime));
	        }

	        m_domainData = null;

		} catch (OutOfMemoryError om) {  //oom
            if (traceLogger.isLogging(LogLevel.ERROR)) {
		      	traceLogger.exception(LogLevel.ERROR, this, method, om);
		       	traceLogger.log(LogLevel.ERROR, this, method, "Out of Memeory Error for Category - " + mbeanCategory);
		        dataObj = null;
		        m_domainData = null;
                oom = true;     //oom
            }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX data for category - " + mbeanCategory + "  -  " + t);
                dataObj = null;
            }
        }


         // The nodes are cleared whatever the outcome, as in getDataInXML(String), before optional
         // collection.
         try {
	        for (int i=0; i < m_domainList.size(); i++) {
	        	((DomainNode)m_domainList.get(i)).clear();
	        }

	        if (oom) {
	            System.gc();    //oom
	        }
        } catch (Throwable e) {
        	traceLogger.exception(LogLevel.ERROR, this, method, e);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, dataObj);
        }
        return dataObj;
    }



    /**
     * Get mbeans category required to initiate jmx data returning.
     * @return mbean category as ArrayList
     */
     public synchronized ArrayList getCategories () {
		String method = "getCategories()";
        ArrayList categories = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        try {
	        categories = new ArrayList ();
	        Vector domains = m_config.getDomains();

	        for (int i=0; i < domains.size(); i++) {
	        	DomainConfig domainConfig = (DomainConfig) domains.get(i);
	        	if (domainConfig.isItCustomMbean() == false) {
			        Vector mbeans = domainConfig.getMBeans();
			        for (int j=0; j < mbeans.size(); j++) {
			            MBeanConfig mbeanConfig = (MBeanConfig)mbeans.get(j);
			            String category = mbeanConfig.getCategory();
			            categories.add(category);
			        }
	        	}
	        }

        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX Categories - " + t);
                categories = null;
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, categories);
        }

        return categories;
    }


    /**
     * Get custom mbeans category required to initiate jmx data returning.
     * @return custom mbean category as ArrayList
     */
     public synchronized ArrayList getCustomCategories () {
		String method = "getCustomCategories()";
        ArrayList categories = null;
        boolean customMbeanProcessed = false;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

        try {
	        categories = new ArrayList ();
	        Vector domains = m_config.getDomains();

	        for (int i=0; i < domains.size(); i++) {
	        	DomainConfig domainConfig = (DomainConfig) domains.get(i);

	        	if (domainConfig.isItCustomMbean()) {
	        		customMbeanProcessed = true;
			        Vector mbeans = domainConfig.getMBeans();
			        for (int j=0; j < mbeans.size(); j++) {
			            MBeanConfig mbeanConfig = (MBeanConfig)mbeans.get(j);
			            String category = mbeanConfig.getCategory();
			            categories.add(category);
			        }
	           	    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
	        	        traceLogger.log(LogLevel.DEBUG_MID, this, method, "Custom mbean processed");
	        	    }
	        	}
	        }

            String propValue = System.getProperty("am.getallmbeans");

            if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
        	    traceLogger.log(LogLevel.DEBUG_MID, this, method, "am.getallmbeans property value: " + propValue);
            }

           // The full MBean query runs only when am.getallmbeans is exactly "y" and no configured
           // domain is marked custom. A custom domain suppresses it even if the property is set.
           if ((propValue != null) && (propValue.equals("y")) && (customMbeanProcessed == false)) {
	           if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
	           		traceLogger.log(LogLevel.DEBUG_MID, this, method, "Getting all the mbeans");
	           }
           	   /*
           	    * Remove the domain node added by a previous query before
           	    * querying the remaining mbeans again
           	    */
           	   if (m_domainNode != null) {
           	   		// Removing the last element is correct only because m_domainNode is non-null
           	   		// exactly when getCustomCategories() has appended it at the end of
           	   		// m_domainList. Without this removal, each call with am.getallmbeans=y would
           	   		// stack another dynamic node.
           	   		int size = m_domainList.size();
		        	m_domainList.remove (size - 1);
                    m_domainNode = null;
           		    if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
	        	        traceLogger.log (LogLevel.DEBUG_MIN, this, method, "Domain Node Removed");
	                }
           	   }

           	   // The dynamic domain is rebuilt from scratch on every qualifying call. Its
           	   // categories are appended after the custom ones, so callers see static custom
           	   // categories first.
           	   m_mbeanQueries = new MBeanQueries(m_server, m_config);
		       m_mbeanQueries.getRemainingMbeans();
		       DomainConfig domainConfig = m_mbeanQueries.getDomainConfig ();
               // If the query yields no domain config, m_domainNode stays null. The list then
               // holds only the static nodes, and later removals are skipped.
               if (domainConfig != null) {
				    m_domainNode = new DomainNode (m_server, domainConfig);
				    m_domainList.add(m_domainNode);
			        Vector mbeans = domainConfig.getMBeans();
			        for (int j=0; j < mbeans.size(); j++) {
			            MBeanConfig mbeanConfig = (MBeanConfig)mbeans.get(j);
			            String category = mbeanConfig.getCategory();
			            categories.add(category);
			        }
               }
	       }
        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX Custom Categories - " + t);
                categories = null;
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, categories);
        }

        return categories;
    }


    /**
     * Get the list of fully qualified object names (with property list) which can be used to select
     * jmx attributes of specific mbean beans.
     * @param category category used to filter jmx domain data
     * @return ArrayList object with string representing fully qualified list of objects names for category.
     */
     public synchronized ArrayList getObjectNames (String category)
     {
		String method = "getObjectNames(String category)";
        ArrayList objList = null;
        ObjectName objNames[] = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, category);
        }

        try {
        	showObjNames();
	        objList = new ArrayList();

	        // objNames keeps only the result of the last node visited: the first node that
	        // finishes the category, or else the last node in the list.
	        for (int i=0; i < m_domainList.size(); i++) {
	        	objNames = ((DomainNode)m_domainList.get(i)).getObjectNames(category);
	            if (((DomainNode)m_domainList.get(i)).isCategoryDone() == true) {
	                break;
	            }
	        }

	        // When no node returned names, the result is an empty list, not null. A failure inside
	        // the try still returns the list built so far.
	        if (objNames != null) {
		        for (int i=0; i < objNames.length; i++) {
		            objList.add(objNames[i].toString());
		            if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
		            	traceLogger.log(LogLevel.DEBUG_MID, this, method, "Object name for category " + category + " is: " + objNames[i]);
		            }
		        }
	        } else {
	            if (traceLogger.isLogging(LogLevel.INFO)) {
	            	traceLogger.log(LogLevel.INFO, this, method, "There are no object names for category " + category);
	            }
	        }

	        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
	        	traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Number of object names for category " + category + " is: " + objList.size());
	        }

        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX object names - " + category + " - " + t);
                objNames = null;
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, objList);
        }

	    return objList;
    }


    /**
     * Get the hierarchical structure of jmx data for specific Mbeans from defined domains.
     * The jmx data for mbean is filtered using the specified array of fully qualified object names.
     * @param category category used to filter jmx domain data
     * @param objNames array of fully qualified object names representing mbeans accessible through MBeanServer.
     * @return xml string
     */
    public synchronized String getAttributes (String category, String objNames[])
    {
		String method = "getAttributes(String category, String[] objNames)";
        String xmlString = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, category, objNames);
        }

        xmlString = getAttributes (m_repeat, category, objNames);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, xmlString);
        }

        return xmlString;
    }


    /**
     * Get the hierarchical structure of jmx data for specific Mbeans from defined domains.
     * The jmx data for mbean is filtered using the specified array of fully qualified object names.
     * @param repeat how many times a collection of nested values is repeated
     * @param category category used to filter jmx domain data
     * @param objNames array of fully qualified object names representing mbeans accessible through MBeanServer.
     * @return xml string
     */
	public synchronized String getAttributes (int repeat, String category, String objNames[])
    {
		String method = "getAttributes(int repeat, String category, String[] objNames)";
        boolean categoryFound = false;
        long ftime, ltime, etime;
		ftime = ltime = etime = 0;

        String xmlString = null;
		DomainNode domainNode =  null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, category, objNames);
        }

        try {
	        // A malformed name makes the ObjectName constructor throw. A null objNames array fails
	        // here too. Both end in the catch below, which nulls the result only when error
	        // logging is enabled.
	        ObjectName objectNames[] = new ObjectName[objNames.length];
	        for (int i=0; i < objNames.length; i++) {
	            objectNames[i] = new ObjectName(objNames[i]);
	        }

	        ftime = System.currentTimeMillis();

	        // The repeat value decides how many times nested collection items are repeated. The
	        // search stops at the first node that completes the category.
	        for (int i=0; i < m_domainList.size(); i++) {
	            ((DomainNode)m_domainList.get(i)).populate(repeat, category, objectNames);
	            if (((DomainNode)m_domainList.get(i)).isCategoryDone() == true) {
	            	domainNode =  (DomainNode)m_domainList.get(i);
	                categoryFound = true;
	                break;
	            }
	        }

	        // A category not found still produces the XML header with an empty DomainList element,
	        // because toXML accepts a null node.
	        if (categoryFound == false) {
	            if (traceLogger.isLogging(LogLevel.INFO)) {
	            	traceLogger.log(LogLevel.INFO, this, method, "Category not found -  " + category);
	            }
	        }

	        // Timing covers parsing of nothing but population and XML building, since ftime is
	        // taken after the names are parsed.
	        xmlString = toXML(domainNode);
		 	ltime = System.currentTimeMillis();
			etime = ltime - ftime;

	        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
	        	traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Execution time for category " + category + " - " + new Long(etime));
	        }

	        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
	        	traceLogger.log(LogLevel.DEBUG_MID, this, method, xmlString);
	        }

        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX attributes - " + t);
                xmlString = null;
            }
        }

        try {
	        for (int i=0; i < m_domainList.size(); i++) {
	        	((DomainNode)m_domainList.get(i)).clear();
	        }
        } catch (Throwable e) {
        	traceLogger.exception(LogLevel.ERROR, this, method, e);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, xmlString);
        }

        return xmlString;
    }



    /**
     * Get the object data structure containing jmx data for specific Mbeans from defined domains.
     * The jmx data for mbean is filtered using the specified array of fully qualified object names.
     * @param category category used to filter jmx domain data
     * @param objNames array of fully qualified object names representing mbeans accessible through MBeanServer.
     * @return JmxData object structure containing jmx data
     */
    public synchronized JmxData getAttributesInObject (String category, String objNames[])
    {
		String method = "getAttributesInObject(String category, String[] objNames)";
        JmxData data = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, category, objNames);
        }

        data = getAttributesInObject (m_repeat, category, objNames);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, data);
        }

        return data;
    }


    /**
     * Get the object data structure containing jmx data for specific Mbeans from defined domains.
     * The jmx data for mbean is filtered using the specified array of fully qualified object names.
     * @param repeat how many times a collection of nested values is repeated
     * @param category category used to filter jmx domain data
     * @param objNames array of fully qualified object names representing mbeans accessible through MBeanServer.
     * @return JmxData object structure containing jmx data
     */
	public synchronized JmxData getAttributesInObject (int repeat, String category, String objNames[])
    {
		String method = "getAttributesInObject(int repeat, String category, String[] objNames)";
        boolean categoryFound = false;
        long ftime, ltime, etime;
		ftime = ltime = etime = 0;

        JmxData data = null;
		DomainNode domainNode = null;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object [] {new Integer (repeat), category, objNames});
        }

        try {
            m_domainData = null;

	        ObjectName objectNames[] = new ObjectName[objNames.length];
	        for (int i=0; i < objNames.length; i++) {
	            objectNames[i] = new ObjectName(objNames[i]);
	        }

	        ftime = System.currentTimeMillis();

	        // Same search as getAttributes(int, String, String[]). Here, though, a category not
	        // found returns null instead of an empty document.
	        for (int i=0; i < m_domainList.size(); i++) {
	            ((DomainNode)m_domainList.get(i)).populate(repeat, category, objectNames);
	            if (((DomainNode)m_domainList.get(i)).isCategoryDone() == true) {
	                categoryFound = true;
	                domainNode = (DomainNode)m_domainList.get(i);
	                break;
	            }
	        }

	        if (categoryFound == false) {
	            if (traceLogger.isLogging(LogLevel.INFO)) {
	            	traceLogger.log(LogLevel.INFO, this, method, "Category not found -  " + category);
	            }
	        } else {
	        	data = toObject(domainNode);
			 	ltime = System.currentTimeMillis();
				etime = ltime - ftime;

	        	if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
	        		traceLogger.log(LogLevel.DEBUG_MIN, this, method, "Execution Time for category " + category + " - " + new Long(etime));
	        	}
	        }

            m_domainData = null;

        } catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            	traceLogger.log(LogLevel.ERROR, this, method, "ERROR while getting JMX object names - " + t);
                m_domainData = null;
                data = null;
            }
        }

        try {
	        for (int i=0; i < m_domainList.size(); i++) {
	        	((DomainNode)m_domainList.get(i)).clear();
	        }
        } catch (Throwable e) {
        	traceLogger.exception(LogLevel.ERROR, this, method, e);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, method, data);
        }

        return data;
    }



	/**
     * Set internal domain data
     * @param domainData
     */
	public static void setDomainData (DomainData domainData) {
		// Static, so the value is shared by every instance and thread. The data methods reset it
		// to null around each collection.
		m_domainData = domainData;
	}


	/**
	 * get internal domain data
     * @return internal domain data
     */
	public static DomainData getDomainData () {
		return m_domainData;
	}


	/**
	 * Prints all object names of the MBean server to standard out when am.showallquery is "y".
	 */
	private void showObjNames() {
		String method = "showObjNames()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
        }

		try {
			String propValue = System.getProperty("am.showallquery");
			if (propValue != null && propValue.equals("y")) {
				String query = "*:*";

				// This output goes to standard out, not to the trace logger. It lists every name
				// matched by the wildcard query on this server.
				System.out.println("QUERY IS: " + query);
				ObjectName objName = new ObjectName(query);
				Set mbeanSet = m_server.queryNames (objName, null);
				ObjectName on = null;
				int i = 0;


					if (mbeanSet != null) {
						System.out.println("THERE ARE " + mbeanSet.size() + " OBJECT NAMES");
						Iterator iter = mbeanSet.iterator();
						while (iter.hasNext()) {
							on = (ObjectName)iter.next();
							if (on != null) {
								System.out.println("OBJECT NAME---> " + on);
							}
							i++;
						}
					} else {
						System.out.println("NO OBJECT NAMES IN MBEAN SERVER");
					}
			}
		} catch (Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
            	traceLogger.exception(LogLevel.ERROR, this, method, t);
            }
		}
	}



    // ===================================  memory monitoring methods  =============================================



    /**
     * Initializes the JMXService to prepare for collecting memory data.
     *
     * @return  true if initialization successfully completed
     */
    public boolean initialize(){

        final String method = "initialize()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "initialize()");
        }


        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "initialize()");
        }

        return true;

    }


    /**
     * Activates the JMXService.
     *
     * @return  true if activation was successful
     */
    public boolean startCollection() {

        final String method = "startCollection()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "startCollection()");
        }

        // Collection state is a plain flag that is not synchronized. The counting and reduction
        // methods read it under this object's lock.
        m_memoryCollectionActive = true;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "startCollection()", true);
        }

        return true;

    }

    /**
     * Returns true if the JMXService is active, otherwise false.
     *
     * @return  true if JMXService is active, otherwise false
     */
	 public boolean isActive() {

        final String method = "isActive()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "isActive()");
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "isActive()",  new Boolean (m_memoryCollectionActive));
        }

        return m_memoryCollectionActive;

	 }


    /**
     * Deactivates the JMXService.
     *
     * @return  true if deactivation was successful
     */
    public boolean stopCollection() {

        final String method = "stopCollection()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "stopCollection()");
        }

        m_memoryCollectionActive = false;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "stopCollection()", true);
        }

        return true;

    }


    /**
     * Sets the JMXService collection level to that requested.
     *
     * @param  level  Collection level
     * @return <code>boolean</code> indicating whether the new collection
     *         level setting was either accepted or rejected.
     */
    public boolean setCollectionLevel(int level){

        final String method = "setCollectionLevel(int level)";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "setCollectionLevel(int level)", new Integer(level));
        }

        //setting the collection level accordingly.
        m_memoryCollectionLevel = level;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "setCollectionLevel(int level)", true);
        }

        return true;
    }


    /**
     * Returns JMXService current collection level.
     *
     * @return  collection level
     */
    public int getCollectionLevel(){

        final String method = "getCollectionLevel()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getCollectionLevel()");
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getCollectionLevel()", new Integer(m_memoryCollectionLevel));
        }

        return m_memoryCollectionLevel;
    }


    /**
     * Returns a reference to the IMemoryData object associated with the JMXService.
     *
     * @return  reference to the IMemoryData object or
     *          null if there is no such IMemoryData object available or
     *          JMXService is not active.
     */
    public IMemoryData getMemoryData(){

        final String method = "getMemoryData()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getMemoryData()");
        }

        // The data object is created lazily, only while collection is active. Once created, it is
        // kept and returned even after stopCollection().
        if (m_memoryCollectionActive) {

            if (m_memoryData == null) {
                m_memoryData = new JMXEngineMemoryData(this);
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getMemoryData()", m_memoryData);
        }
        return m_memoryData;
    }


    /**
     * Returns number of JMX objects for the software module that are collected at the current collection level.
     *
     * @return number of objects
     */
    public synchronized int getNumberOfObjects(){

        final String method = "getNumberOfObjects()";
        int numberOfObjects = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getNumberOfObjects()");
        }

        // Returns 0 while collection is inactive, without looking at the configuration.
        if (m_memoryCollectionActive) {
            numberOfObjects = getNumberOfObjects(m_memoryCollectionLevel);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getNumberOfObjects()", new Integer(numberOfObjects));
        }

        return numberOfObjects;
    }


    /**
     * Returns number of JMX objects for the software module that are collected at a given collection level.
     *
     * @param  level  collection level
     * @return number of objects
     */
    public synchronized int getNumberOfObjects(int level){

        final String method = "getNumberOfObjects(int level)";
        int numberOfDynObjects = 0;
        int numberOfTotObjects = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getNumberOfObjects(int level)", new Integer(level));
        }

        if (m_memoryCollectionActive) {
            // Only level 3 yields a count. Any other level returns 0 even while collection is
            // active.
            if (level == 3) {

				//	the static configuration is counted once only; the dynamically
				//  queried domain is counted again on every call.

				if (m_processedNumberOfObjects == false) {
		        	Vector staticDomainConfigs = m_config.getDomains();
		        	for (int i=0; i<staticDomainConfigs.size();i++) {
		        		DomainConfig domainConfig = (DomainConfig)staticDomainConfigs.elementAt(i);
		        		// Each domain contributes 1 for itself plus its MBean and attribute
		        		// counts. For example, two domains whose MBean trees count 5 and 7 give
		        		// 1+5 + 1+7 = 14.
		        		m_numberOfStaticConfigObjs++;
		        		int mbeanConfigObjects = getMbeanConfigs(domainConfig, COUNT_OBJECTS);
						m_numberOfStaticConfigObjs += mbeanConfigObjects;
		        		m_processedNumberOfObjects = true;
		        	}
		        }


				// The dynamic domain exists only after getCustomCategories() ran the full query.
				// It is recounted on every call because it can be replaced or removed between
				// calls.
				if ((m_domainNode != null) && (m_mbeanQueries != null)) {
					DomainConfig domainConfig = m_mbeanQueries.getDomainConfig();
		        	numberOfDynObjects++;
		        	int mbeanConfigObjects = getMbeanConfigs(domainConfig, COUNT_OBJECTS);
					numberOfDynObjects += mbeanConfigObjects;
	        	}

				numberOfTotObjects = m_numberOfStaticConfigObjs + numberOfDynObjects;

            }  //level = 3

        	if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.log(LogLevel.DEBUG_MID, this, "getNumberOfObjects(int level)", "Number of objects are: " + numberOfTotObjects);
	        }

        } //memCollectionActive

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getNumberOfObjects(int level)", new Integer(numberOfTotObjects));
        }

        return numberOfTotObjects;
    }


    /**
     * Returns the numbers of bytes of memory consumed by JMX objects of the software module at the current collection level.
     *
     * @return number of bytes
     */
    public synchronized long getTotalBytesConsumed(){

        final String method = "getTotalBytesConsumed()";
        long numberOfBytes = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()");
        }

        // Returns 0 while collection is inactive.
        if (m_memoryCollectionActive) {
            numberOfBytes = getTotalBytesConsumed(m_memoryCollectionLevel);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed()", new Long(numberOfBytes));
        }

        return numberOfBytes;
    }


    /**
     * Returns the numbers of bytes of memory consumed by JMX objects of the software module at a given collection level.
     *
     * @param  level  collection level
     * @return number of bytes
     */
    public synchronized long getTotalBytesConsumed(int level){

        final String method = "getTotalBytesConsumed(int level)";

        int numberOfDynBytes = 0;
        int numberOfTotBytes = 0;
        Long countBytes = new Long(0);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)", new Integer(level));
        }

        if (m_memoryCollectionActive) {
            if (level == 3) {

				// the static configuration is counted once only; the dynamically
				// queried domain is counted again on every call.

				if (m_processedNumberOfBytes == false) {
		        	Vector staticDomainConfigs = m_config.getDomains();
		        	for (int i=0; i<staticDomainConfigs.size();i++) {
		        		DomainConfig domainConfig = (DomainConfig)staticDomainConfigs.elementAt(i);
		        		m_numberOfStaticConfigBytes++;
		        		int mbeanConfigObjects = getMbeanConfigs(domainConfig, COUNT_BYTES);
						m_numberOfStaticConfigBytes += mbeanConfigObjects;
		        		m_processedNumberOfBytes = true;
							if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
								traceLogger.log(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int level)", "Number of Static Bytes Consumed: " + m_numberOfStaticConfigBytes);
		    	        }
		        	}
		        }

				if ((m_domainNode != null) && (m_mbeanQueries != null)) {
					DomainConfig domainConfig = m_mbeanQueries.getDomainConfig();
		        	numberOfDynBytes++;
		        	int mbeanConfigObjects = getMbeanConfigs(domainConfig, COUNT_BYTES);
					numberOfDynBytes += mbeanConfigObjects;
	        	}
				// The running totals are ints, and the result is widened to long only after the
				// addition.
				numberOfTotBytes = m_numberOfStaticConfigBytes + numberOfDynBytes;

				// Converting through String yields the same value as widening numberOfTotBytes
				// directly. When the level is not 3, countBytes stays at 0.
				countBytes = new Long(String.valueOf(numberOfTotBytes));

            }  //level = 3

        	if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.log(LogLevel.DEBUG_MID, this, "getTotalBytesConsumed(int level)", "Number of Bytes Consumed: " + countBytes);
	        }

        } //memCollectionActive

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getTotalBytesConsumed(int level)", countBytes);
        }

        return countBytes.longValue();
    }




   /**
     * Removes the dynamically queried domain node, if any, in an attempt to
     * reduce the amount of memory consumed.
     *
     * @param  level  collection level
     * @return true if some data was released, otherwise false
     */
	 public synchronized boolean reduceMemoryUsed(int level){

        final String method = "reduceMemoryUsed(int level)";
        boolean stat = false;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level)", new Integer (level));
        }

        if (m_memoryCollectionActive) {

            //we support this only at level 3
            if (level == 3) {
				if (m_domainNode != null) {
		        	int size = m_domainList.size();
		        	// This removal relies on the dynamically queried node always being the last
		        	// element of m_domainList, which holds because getCustomCategories() appends
		        	// it last and nothing else appends after construction. Clearing m_mbeanQueries
		        	// as well stops the level 3 counts from adding the dynamic domain again.
		        	m_domainList.remove (size - 1);   //remove last domain node, added by getCustomCategories()
		        	m_domainNode = null;
		        	m_mbeanQueries = null;

			        if (traceLogger.isLogging(LogLevel.INFO)) {
	        			traceLogger.log (LogLevel.INFO, this, "reduceMemoryUsed(int level)", "Domain Node Removed as a result of memory reduction");
	                }

		        	stat = true;
				}
            }
        }

	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level)", new Boolean(stat));
        }

    	return stat;
    }


    /**
     * An attempt is made to reduce the memory used by the installed module at the given
     * collection granularity level.
     *
     * @param  level     collection granularity level
     * @param  percent   requested reduction percentage (not used)
     * @return true if a reduction is effected
     */
  	public synchronized boolean reduceMemoryUsed(int level, int percent){

        final String method = "reduceMemoryUsed(int level, int percent)";
        boolean stat = false;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level, int percent)", new Integer(level), new Integer(percent));
        }

        if (m_memoryCollectionActive) {
			// The percentage is ignored; the reduction is all or nothing and is delegated to
			// reduceMemoryUsed(int).
			stat = reduceMemoryUsed(level);
        }

	    if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "reduceMemoryUsed(int level, int percent)", new Boolean(stat));
        }

		return stat;
    }


    /**
     * Returns the name of the JMX module.
     *
     * @return  name of the JMX module
     */
    public String getName(){

        final String method = "getName()";

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getName()");
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getName()", MEMORY_MODULE_NAME);
        }

        return MEMORY_MODULE_NAME;
    }


    ////////////////////////////////////////////////////////////////////////
  	////////         Private Helper Methods                         ////////
  	////////////////////////////////////////////////////////////////////////


	/**
     * Internal method for processing object counts and bytes for each mbean configured in a domain.
     *
     * @param  domainConfig  domain configuration
     * @param  type          COUNT_OBJECTS or COUNT_BYTES
     * @return number of objects or bytes
     */
   	private int getMbeanConfigs(DomainConfig domainConfig, int type) {

        final String method = "getMbeanConfigs(DomainConfig domainConfig, int type)";
        int counts = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getMbeanConfigs(DomainConfig domainConfig, int type)", domainConfig, new Integer(type));
        }

		// For each MBean, its own fields are counted first, then its attributes. The filter keeps
		// the counter from following the MBean back to its domain or into the attribute list,
		// which would count those parts twice.
		Vector listOfMbeanConfig = domainConfig.getMBeans();
        for (int i = 0; i < listOfMbeanConfig.size(); i++) {
			MBeanConfig mbeanConfig = (MBeanConfig)listOfMbeanConfig.elementAt(i);
			if (type == COUNT_OBJECTS) {
		   		counts += MemoryCounter.countObjectsFrom(mbeanConfig, m_filterObject, 0);
		   	} else {
	            counts += MemoryCounter.countBytesFrom(mbeanConfig, m_filterObject, 0);
		   	}

			int attrCounts = getAttrConfigs(mbeanConfig, type);
			counts += attrCounts;

        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getMbeanConfigs(DomainConfig domainConfig, int type)", new Integer(counts));
        }


    	return counts;
    }



	/**
     * Internal method for processing object counts and bytes from jmx configuration for
     * each individual attribute found in the mbean config.
     *
     * @param  mbeanConfig  mbean configuration
     * @param  type         COUNT_OBJECTS or COUNT_BYTES
     * @return number of objects or bytes
     */
    private int getAttrConfigs(MBeanConfig mbeanConfig, int type) {

        final String method = "getAttrConfigs(MBeanConfig domainConfig)";
        int counts = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getAttrConfigs(MBeanConfig domainConfig)", mbeanConfig, new Integer(type));
        }

		Vector listOfAttrConfig = mbeanConfig.getAttributes();
        for (int i = 0; i < listOfAttrConfig.size(); i++) {
		    AttrConfig attrConfig = (AttrConfig)listOfAttrConfig.elementAt(i);
			if (type == COUNT_OBJECTS) {
		   		counts += MemoryCounter.countObjectsFrom(attrConfig, m_filterObject, 0);
		   	} else {
		   	    counts += MemoryCounter.countBytesFrom(attrConfig, m_filterObject, 0);
		   	}


            /**
             * If there is a NestedMBean defined on an attribute, count the nested MBean
             * configuration and its attributes as well.
             */
			MBeanConfig embeddedMbean = attrConfig.getNestedMBean();
			if (embeddedMbean != null) {
				if (type == COUNT_OBJECTS) {
					counts += MemoryCounter.countObjectsFrom(embeddedMbean, m_filterObject, 0);
		   		} else {
	            	counts += MemoryCounter.countBytesFrom(embeddedMbean, m_filterObject, 0);
		   		}

				int attrCounts = getAttrConfigs(embeddedMbean, type);
				counts += attrCounts;
			}

            /**
             * If there is a JavaBean defined on an attribute, count the JavaBean
             * configuration and its attributes as well.
             */
			JavaBeanConfig javaBean = attrConfig.getJavaBean();
			if (javaBean != null) {
				if (type == COUNT_OBJECTS) {
		   			counts += MemoryCounter.countObjectsFrom(javaBean, m_filterObject, 0);
		   		} else {
	            	counts += MemoryCounter.countBytesFrom(javaBean, m_filterObject, 0);
		   		}

			   	int javaBeanCounts = getJavaBeanAttrConfigs(javaBean, type);
				counts += javaBeanCounts;
			}
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getAttrConfigs(MBeanConfig domainConfig)", new Integer(counts));
        }


    	return counts;
    }


	/**
     * Internal method for processing object counts and bytes from jmx configuration for
     * each individual attribute found in the JavaBean config.
     *
     * @param  javaBeanConfig  JavaBean configuration
     * @param  type            COUNT_OBJECTS or COUNT_BYTES
     * @return number of objects or bytes
     */
    private int getJavaBeanAttrConfigs(JavaBeanConfig javaBeanConfig, int type) {

        final String method = "getJavaBeanAttrConfigs(JavaBeanConfig mbeanConfig)";
        int counts = 0;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.entry(LogLevel.DEBUG_MAX, this, "getJavaBeanAttrConfigs(JavaBeanConfig mbeanConfig)", javaBeanConfig, new Integer(type));
        }

		Vector listOfAttrConfig = javaBeanConfig.getAttributes();
        for (int i = 0; i < listOfAttrConfig.size(); i++) {
			AttrConfig attrConfig = (AttrConfig)listOfAttrConfig.elementAt(i);
			if (type == COUNT_OBJECTS) {
		   		counts += MemoryCounter.countObjectsFrom(attrConfig, m_filterObject, 0);
		   	} else {
	            counts += MemoryCounter.countBytesFrom(attrConfig, m_filterObject, 0);
		   	}
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        	traceLogger.exit(LogLevel.DEBUG_MAX, this, "getJavaBeanAttrConfigs(JavaBeanConfig mbeanConfig)", new Integer(counts));
        }

    	return counts;
    }


	/**
     * Filter used by the memory counter to skip back references and child lists
     * of the configuration objects.
     */
   	public static class FilterObject implements MemoryCounter.IObjectFilter {

		public boolean shouldObjectBeCounted(Object o, String fieldName, int depth) {

            final boolean stat = true;

            if (o instanceof MBeanConfig) {
				if (fieldName != null) {
					// These fields of an MBean config are counted separately or belong to the
					// parent domain, so they are excluded here.
					if (fieldName.equals("ATTR") || fieldName.equals("m_attrs") ||
						fieldName.equals("m_domainConfig")) {
						return false;
					}
				}
            } else if (o instanceof AttrConfig) {
				if (fieldName != null) {
					if (fieldName.equals("MBean") || fieldName.equals("m_domainConfig") ||
						fieldName.equals("m_nestedMBean") || fieldName.equals("JavaBean") ||
						fieldName.equals("m_javaBean")) {
						return false;
					}
				}
            } else if (o instanceof JavaBeanConfig) {
				if (fieldName != null) {
					if (fieldName.equals("ATTR") || fieldName.equals("_attrs")) {
						return false;
					}
				}
            }

            return  stat;
		}


		public boolean shouldObjectBeTraversed(Object o, String fieldName, int depth) {

            final boolean stat = true;

            // A domain's MBean list is not walked during traversal, because getMbeanConfigs()
            // visits each MBean itself.
            if (o instanceof DomainConfig) {
				if (fieldName != null) {
					if (fieldName.equals("MBean") || fieldName.equals("m_mbeans")) {
						return false;
					}
				}
            } else if (o instanceof MBeanConfig) {
				if (fieldName != null) {
					if (fieldName.equals("m_domainConfig")) {
						return false;
					}
				}
            } else if (o instanceof AttrConfig) {
				// An attribute's links to its owning MBean, its domain, a nested MBean or a
				// JavaBean are not followed. Those objects are counted explicitly by
				// getAttrConfigs().
				if (fieldName != null) {
					if (fieldName.equals("MBean") || fieldName.equals("m_domainConfig") ||
						fieldName.equals("m_nestedMBean") || fieldName.equals("JavaBean") ||
						fieldName.equals("m_javaBean")) {
						return false;
					}
				}
            }

            return  stat;
		}

	}

}
