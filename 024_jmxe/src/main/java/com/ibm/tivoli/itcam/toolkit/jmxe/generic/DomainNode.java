/*
 * Builds and holds the MBean nodes for one configured JMX domain, then renders them as XML text or
 * as a DomainData tree. The constructor stores the server and domain config and calls
 * initialize(), which checks both and reads an optional percentage cap from a system property.
 * Each populate variant rebuilds m_mbeanList from the domain's MBean configs whose category
 * matches, either by querying object names through the inherited getMBeanObjectNames or from names
 * the caller supplies. checkThreshold trims each name list to a percentage. toXML, toObject and
 * getMBeanNodes read whatever the last populate call left in the list.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.config.DomainConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.config.MBeanConfig;
import com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.Vector;

import javax.management.ObjectName;

public class DomainNode extends MBeanService implements Node {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example5724-N95 \n(C) Copyright Example Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with Example Corp.@(#)96   1.7.1.5   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/generic/DomainNode.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:20:52";

	public static final String MAINT = "@(#)182769,184985,188215,189240,191151,PK81336";

	/* ******************************************* logger *********************** */

	// logger
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.DomainNode";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER); // trace logger

	/* ******************************** private class globals ****************************** */

	private boolean m_isTraversalJ2EEServer;

	/**
	 * Reset to false at the start of each populate and getObjectNames call, and set true only when
	 * a config's trimmed category equals the requested one, ignoring case.
	 */
	private boolean m_doCategory; // flag that we found the requested category in the config xml
	
	/**
	 * When true, m_maxMbean is used by checkThreshold as a percentage for configs that have no
	 * threshold of their own; it is set only when the system property parses.
	 */
	private boolean m_useMaxParm;
	private int m_maxMbean;
	
	/**
	 * Set only by populate(String) and kept across later populate() calls; null means populate()
	 * processes every config.
	 */
	private String m_mbeanCategory; // if present a specific category has 
									// been requested (TEPS workspace)


	private ArrayList m_mbeanList; // list of traversed mbeans
	private DomainConfig m_domain; // reference to configuration domain obj
	private MBeanServer m_mbeanServer; // reference to mbeanServer

	/***************************************************************************
	 * Constructor
	 * 
	 * @param mbeanServer
	 * @param domain
	 * @throws MBeanException
	 * 
	 */
	public DomainNode(MBeanServer mbeanServer, DomainConfig domain)
			throws MBeanException {
		
		super(mbeanServer, domain);
		String methodName = "DomainNode(com.ibm.tivoli.itcam.toolkit.jmxe.connector.MBeanServer m_mbeanServer, "
				+ "DomainConfig domain)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		// The fields must be assigned before initialize() runs, because it rejects a null server
		// or domain with MBeanException.
		m_mbeanServer = mbeanServer;
		m_mbeanList = new ArrayList();

		m_domain = domain;
		m_useMaxParm = false;
		// Default cap of 100 percent, which keeps every name; it stays in force if the system
		// property is absent or does not parse.
		m_maxMbean = 100;

		initialize();

		if (traceLogger.isLogging((LogLevel.DEBUG_MAX)))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);
	}

	/***************************************************************************
	 * Initialize
	 * 
	 * @throws MBeanException
	 */
	public void initialize() throws MBeanException {

		String methodName = "initialize()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		/*
		 * Check the mbean server
		 */
		if (m_mbeanServer == null) {
			traceLogger.log(LogLevel.ALL,
								this,
								methodName,
								"Failed to get MBeanServer. Abort...");
			throw new MBeanException(
					"Failed to get MBeanServer. Abort...");
		}

		/*
		 * Check the domain config
		 */
		if (m_domain == null) {
			traceLogger
					.log(LogLevel.ALL,
							this,
							methodName,
							"Failed to get JMX domain. Abort...");
			throw new MBeanException(
					"Failed to get JMX domain. Abort...");
		}

		// An empty MBean config list is not an error: it is logged, and later populate calls then
		// leave m_mbeanList empty.
		if (m_domain.getMBeans().size() == 0)
			traceLogger.log(LogLevel.INFO,
					this,
					methodName,
					"MBeans are not specified in the config file");
		
		m_isTraversalJ2EEServer = false;

		// A value such as "25" makes checkThreshold keep 25 percent of the names for configs
		// without their own threshold.
		try {
			String propValue = System.getProperty("am.jmxe.max.mbeans");
			if (propValue != null) {
				m_maxMbean = Integer.parseInt(propValue);
				m_useMaxParm = true;
			}
		}
		catch (NumberFormatException nfe) {
			// Integer.parseInt throws before either field is assigned, so a bad value leaves the
			// 100 default and m_useMaxParm false.
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, methodName,
						"Bad value for property am.jmxe.max.mbeans - " + nfe);
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);

	}

	/***************************************************************************
	 * Populate MBeanNode
	 * 
	 */
	public void populate(String category, ObjectName objNames[]) {

		String methodName = "populate(String category, ObjectName[] objNames)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName, category, objNames);

		// A repeat of 0 creates exactly one node per supplied object name.
		populate(0, category, objNames);
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);
	}
	
	/**
	 * Rebuilds m_mbeanList from the caller's object names rather than querying the server, and
	 * applies no threshold. Only the first config in the domain whose category matches is used.
	 * When nothing matches, the list stays empty and m_doCategory stays false. objNames is
	 * dereferenced only after a match, so it must be non-null in that case.
	 */
	public void populate(int repeat, String category, ObjectName objNames[]) {

		String methodName = "populate(int repeat, String category, ObjectName[] objNames)";
		MBeanConfig mbeanConfig = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName, 
					            new Object[] {new Integer(repeat),category,objNames});
		int counter = repeat;
		// Initialize mbeanlist
		m_mbeanList = new ArrayList();

		// check for class name, objectName
		Vector mbeanConfigs = m_domain.getMBeans();

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.log(LogLevel.DEBUG_MIN,
					this,
					methodName,
					"The size of mbean configs is "
							+ mbeanConfigs.size() + 
							" -  Category is: " + m_mbeanCategory);
				
		// Looping thru each categories
			m_doCategory = false;
			for (int i = 0; i < mbeanConfigs.size(); i++) {
	
				mbeanConfig = (MBeanConfig) mbeanConfigs.get(i);
	
				// A null category never matches, because equalsIgnoreCase returns false for null.
				if (!mbeanConfig.getCategory().trim().equalsIgnoreCase(category))
					continue;
				
				m_doCategory = true;
				// In both branches each node is bound to this domain, takes its domain name, is
				// populated at once and is appended in object-name order.
				if (repeat == 0) {
					for( int x = 0; x < objNames.length; x++){					
						MBeanNode mbeanNode = new MBeanNode(this, objNames[x], mbeanConfig);
						mbeanNode.setDomainName(m_domain.getDomainName());
						mbeanNode.populate();
						m_mbeanList.add(mbeanNode);
					}
				} else {
					// Each name gets repeat copies, so repeat 3 with two names gives six nodes:
					// three for the first name, then three for the second. A negative repeat lands
					// here but adds nothing, because the while test fails immediately.
					for( int x = 0; x < objNames.length; x++){					
						counter = repeat;
						while (counter > 0) {				
							MBeanNode mbeanNode = new MBeanNode(this, objNames[x], mbeanConfig);
							mbeanNode.setDomainName(m_domain.getDomainName());
							mbeanNode.populate();
							m_mbeanList.add(mbeanNode);
							counter--;
						}
					}
				}
				
				// Stops at the first matching config, so a later config with the same category is
				// ignored.
				break;
			}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);
	}
	
	/***************************************************************************
	 * Populate MBeanNode
	 * 
	 */
	public void populate(String category) {
		String methodName = "populate(String m_mbeanCategory)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName, category);
				
		// The category is stored rather than passed, so it also governs any later populate() call.
		m_mbeanCategory = category;
	    populate();

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);
	}
	
	/***************************************************************************
	 * Populate MBeanNode
	 * 
	 */
	public void populate() {
		String methodName = "populate()";
		MBeanConfig mbeanConfig = null;;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		// Initialize mbeanlist
		m_mbeanList = new ArrayList();

		// check for class name, objectName
		Vector mbeanConfigs = m_domain.getMBeans();

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.log(LogLevel.DEBUG_MIN,
					this,
					methodName,
					"The size of mbean configs is "
							+ mbeanConfigs.size() + 
							" -  Category is: " + m_mbeanCategory);
		
		// Looping thru each categories
			m_doCategory = false;
			// With no category set, every config is processed and its nodes accumulate in one
			// list. With a category set, only the first matching config is processed.
			for (int i = 0; i < mbeanConfigs.size(); i++) {
	
				mbeanConfig = (MBeanConfig) mbeanConfigs.get(i);
	
				if (m_mbeanCategory == null)
					processCategory(mbeanConfig);	
				
				else if (mbeanConfig.getCategory().trim().equalsIgnoreCase(m_mbeanCategory)) {
					// The flag is set only on this branch, so it remains false when populate()
					// runs with no category.
					m_doCategory = true;
					processCategory(mbeanConfig);
					break;
				}

			} //end for
			
			// With no category set, m_doCategory is still false here, so this trace line is also
			// written in that case.
			if( !m_doCategory)
				if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
					traceLogger.log(LogLevel.DEBUG_MIN,
							this,
							methodName,
							"Category " + m_mbeanCategory + " is not found " +
							    "in the config file");
			
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);
	}

	/**************************************************************************
	 * Given a category, get the object names matching the category's
	 * object name pattern, limited by the threshold
	 * 
	 * @param category
	 * @throws Exception
	 */
	public ObjectName[] getObjectNames(String category) throws Exception {

		// Resolves the first config whose category matches through the inherited
		// getMBeanObjectNames and trims the result by checkThreshold. m_mbeanList is not touched.
		// Exceptions from the lookup propagate to the caller.
		String methodName = "getObjectNames(String category)";
		MBeanConfig mbeanConfig = null;
        ObjectName[] objNames = null;
        ObjectName[] tempObjNames = null;
        int temp;
        
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		// check for class name, objectName
		Vector mbeanConfigs = m_domain.getMBeans();

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			traceLogger.log(LogLevel.DEBUG_MIN,
					this,
					methodName,
					"The size of mbean configs is "
							+ mbeanConfigs.size() + 
							" -  Category is: " + m_mbeanCategory);
		
			// Looping thru each categories
			m_doCategory= false;
			for (int i = 0; i < mbeanConfigs.size(); i++) {
	
				mbeanConfig = (MBeanConfig) mbeanConfigs.get(i);
	
				// The caller's category is compared with the trimmed config category, ignoring
				// case. A null argument matches nothing, and the method then returns null.
				if (mbeanConfig.getCategory().trim().equalsIgnoreCase(category)) {
					m_doCategory = true;
					objNames = getMBeanObjectNames(mbeanConfig.getObjectName());
					if ((traceLogger.isLogging(LogLevel.DEBUG_MIN)) && (objNames != null) ) {
						traceLogger.log(LogLevel.DEBUG_MIN, this, methodName, "CATEGORY NAME---> " + 
									mbeanConfig.getCategory() + "  OBJECT NAMES: " + objNames.length);
						for (int j = 0; j < objNames.length; j++) {
							traceLogger.log(LogLevel.DEBUG_MID, this, methodName, "OBJECT NAME---> " + 
									objNames[j].toString() );
						}
					}
					// For 10 names and a threshold of "30", checkThreshold returns 3, so a new
					// array holding the first three names replaces the original.
					temp = checkThreshold(objNames.length, mbeanConfig);
					if (temp != objNames.length) {
						tempObjNames = new ObjectName[temp];
						for( int j=0; j < temp; j++)
							tempObjNames[j] = objNames[j];
						objNames = tempObjNames;
					}
					break;
				}
			}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName, objNames);
		// Null when no config matched.
		return objNames;
	}
	
	/***************************************************************************
	 * Populate MBeanNode
	 * 
	 */
	private void processCategory(MBeanConfig mbeanConfig) {
		// Queries the object names for one config and appends one populated MBeanNode per name, up
		// to the threshold, to m_mbeanList. The caller must have created the list first, which
		// populate() does.
		String methodName = "processCategory()";
		ObjectName[] objNames = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);
			
		// Any Throwable from the lookup is caught so one bad pattern does not stop the other
		// configs; objNames then stays null.
		try {
			objNames = getMBeanObjectNames(mbeanConfig.getObjectName());
			if ((traceLogger.isLogging(LogLevel.DEBUG_MIN)) && (objNames != null) ) {
				traceLogger.log(LogLevel.DEBUG_MIN, this, methodName, "CATEGORY NAME---> " + 
							mbeanConfig.getCategory() + "  OBJECT NAMES: " + objNames.length);
				for (int j = 0; j < objNames.length; j++) {
					traceLogger.log(LogLevel.DEBUG_MID, this, methodName, "OBJECT NAME---> " + 
							objNames[j].toString() );
				}
			}
		
		} catch (Throwable t) {

			// The failure is written only when ERROR tracing is on.
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				
				traceLogger.log(LogLevel.ALL,
						   this,
						   methodName,
						   "Error while getting object names for <" + 
						   mbeanConfig.getObjectName() + "> - " +  t); 
				
				traceLogger.exception(LogLevel.ERROR, this, methodName, t);
			}
		}
		
		int temp;
		
		// A failed lookup and an empty result are handled alike: an INFO message and no nodes.
		if( (objNames == null) || (objNames.length == 0) )
			traceLogger.log(LogLevel.INFO,
					this, methodName, "Can't get any mbeans for " + mbeanConfig.getObjectName());
		else {
			// The count is never above objNames.length, because the percentage is capped at 100,
			// so the loop stays inside the array.
			temp = checkThreshold(objNames.length, mbeanConfig);
			for( int j=0; j < temp; j++){				
				MBeanNode mbeanNode = new MBeanNode(this, objNames[j], mbeanConfig);
				mbeanNode.setDomainName(m_domain.getDomainName());
				mbeanNode.populate();			
				m_mbeanList.add(mbeanNode);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
		    traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);
	}
	
	/**************************************************************************
	 * Given the total numbers of mbeans and the mbean category's threshold
	 * value, we will determine how many mbeans will be used
	 * 
	 * @param objectsLength
	 * @param mbeanConfig
	 */
	private int checkThreshold(int objectsLength, MBeanConfig mbeanConfig) {

		// Returns how many of objectsLength names to keep. A config threshold string takes
		// precedence over the system property cap, and both are percentages. With neither set, all
		// names are kept.
		String methodName = "checkThreshold(int objectsLength, MBeanConfig mbeanConfig))";
		int temp = objectsLength;
		boolean process = false;
		int percentage = 100;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName, new Integer(objectsLength), mbeanConfig);

		try {
			if (mbeanConfig.getThreshold() != null) {
				percentage = Integer.parseInt(mbeanConfig.getThreshold());
				process = true;			
			}
			else if( m_useMaxParm ) {
					percentage = m_maxMbean;
					process = true;				
			}
			
			if( process ) {
				// Values over 100 are clamped, so "150" keeps every name.
				if( percentage > 100)
					percentage = 100;
				// Integer division rounds down: 7 names at 30 percent gives 210 / 100 = 2.
				temp = objectsLength * percentage;
				temp = temp/100;
				// At least one name is kept, so 3 names at 10 percent (30 / 100 = 0) yields 1; a
				// zero or negative percentage also yields 1.
				if (temp < 1)
					temp = 1;
				
				if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
					traceLogger.log(LogLevel.DEBUG_MIN,
							this,
							methodName,
							"Category - " + mbeanConfig.getCategory() + "  Object Threshold - " + temp +
							"  Total length - " + objectsLength);					
			}
		}
		catch (Throwable e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, methodName,
						"Error while processing threshold - " + e);
			}
			// A threshold that is not a number falls back to keeping every name.
			temp = objectsLength;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName, new Integer(temp));

		return temp;
	}

	/**************************************************************************
	 * Method to get Node DomainNode data
	 */
	public MBeanNode[] getMBeanNodes() {
		// Returns a new array of the current nodes in insertion order. It relies on m_mbeanList
		// being non-null, which clear() undoes until the next populate call.
		return (MBeanNode[]) m_mbeanList.toArray(new MBeanNode[0]);
	}

	/**************************************************************************
	 * Method to get XML representaion of MBeanNode data
	 */
	public String toXML(int level) {

		String methodName = "toXML(int level)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName, new Integer(level));

		StringBuffer buff = new StringBuffer();

		// A null or empty list yields an empty string rather than an empty Domain element.
		if (m_mbeanList != null && m_mbeanList.size() != 0) {
		
			buff.append("<Domain>" + System.getProperty("line.separator"));

			buff.append("<Name>");
			buff.append(m_domain.getDomainName());
			buff.append("</Name>" + System.getProperty("line.separator"));

			for (int i = 0; i < m_mbeanList.size(); i++) {
				Node mbn = (Node) m_mbeanList.get(i);
				// Children are rendered one level deeper; this method adds no indentation of its
				// own.
				buff.append(mbn.toXML(level + 1));
			}

			buff.append("</Domain>" + System.getProperty("line.separator"));
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName, buff.toString());
		
		return buff.toString();
	}

	/**************************************************************************
	 * Method to get component object representaion of MBeanNode data
	 */
	public JmxData toObject() {

		String methodName = "toObject()";
		DomainData domainData = null;
		JmxData mbeanData = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		// an empty list sends back null
		if (m_mbeanList != null && m_mbeanList.size() != 0) {

			// Built only when there are nodes; otherwise the method returns null.
			domainData = new DomainData();
			// The new DomainData is registered through JMXService.setDomainData before any child
			// is converted and added.
			JMXService.setDomainData(domainData); // Set the root
			domainData.setName(m_domain.getDomainName());

			for (int i = 0; i < m_mbeanList.size(); i++) {
				Node mbn = (Node) m_mbeanList.get(i);
				mbeanData = mbn.toObject();
				domainData.add((MBeanData) mbeanData);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName, mbeanData);

		return (JmxData) domainData;
	}

	/**************************************************************************
	 * Method to get String representaion of MBeanNode data. Returns null.
	 */
	public String toString() {

		return null;
	}

	/**************************************************************************
	 * Method to set all DomianNode reference to null
	 */
	public void clear() {

		String methodName = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.entry(LogLevel.DEBUG_MAX, this, methodName);

		// Each child node is cleared before the list is emptied and dropped. Afterwards, toXML and
		// toObject see a null list and return empty results, and the next populate call creates a
		// new list.
		if (m_mbeanList != null) {
			for (int i = 0; i < m_mbeanList.size(); i++) {
				MBeanNode mbn = (MBeanNode) m_mbeanList.get(i);
				mbn.clear(); // Ask all MBeanNode to clear themselve
			}
			m_mbeanList.clear(); // empty the list
			m_mbeanList = null;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
			traceLogger.exit(LogLevel.DEBUG_MAX, this, methodName);

	}
	
	public boolean isJSR77Compliant() { return m_domain.isJSR77Compliant();}
	
	public void setMBeanList(ArrayList mbeanList) {
		// The caller's list is stored as given, so later changes to it show through this node; any
		// populate call replaces it.
		m_mbeanList = mbeanList;
	}
	
	public boolean isCategoryDone() {
		// Reflects only the most recent populate or getObjectNames call.
		return (m_doCategory);
	}
	
	public DomainConfig getDomainConfig() { return m_domain; }

} // End of ***DomainNode class
