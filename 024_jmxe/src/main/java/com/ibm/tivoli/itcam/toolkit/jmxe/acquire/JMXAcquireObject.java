/*
 * Converts a domain's parsed MBean data, handed over once through initialize, into Properties rows
 * collected in m_propertyList, and returns m_arrayList after the inherited setArrayList runs. Each
 * public getter first resets the shared state with clear and then selects MBeans: all of them, one
 * by object name, one by lower-cased category, or the one that holds a named WAS stats group. The
 * selected MBeans go through getAttribute and processAttribute. processAttribute uses each
 * attribute's sub-attributes to decide what it yields: a plain value row, a row per embedded
 * MBean, one shared indexed row for an array of them, or statistic rows built by the JMX statistic
 * wrappers. A WAS stats group yields rows for its own statistics plus one row naming its child
 * groups, and a caller reaches those children by passing the parent path back to
 * getEmbeddedStatsAttribute. All working state lives in instance fields shared by these methods,
 * so calls on one instance have to run one at a time.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.AttrData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.AverageStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.BoundaryStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.BoundedRangeStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.CountStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.DomainData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JavaBeanData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.JmxData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.MBeanData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.RangeStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.StatsData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.TimeStatisticData;
import com.ibm.tivoli.itcam.toolkit.jmxe.generic.WASStatsData;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Uses the inherited getArrayList, getPropertyList, setProperties and setArrayList for the output
 * lists and for each row's base Properties.
 */
public class JMXAcquireObject extends JMXAcquire implements Constants {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + "5724-N95 \n"
			+ "(C) Copyright IBM Corp. 2006 All Rights Reserved." + "US Government Users Restricted Rights - "
			+ "Use, duplication or" + "disclosure restricted by GSA ADP Schedule " + "Contract with IBM Corp."
			+ "@(#)06   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXAcquireObject.java,"
			+ " jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:24:04";

	public static final String MAINT = "@(#)";

	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.acquire.JMXAcquireObject";

	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	/**
	 * Data kept by initialize; every public getter casts it to DomainData, so it must be one and
	 * must be set before those getters run.
	 */
	private JmxData objData;

	/**
	 * Raised when the current attribute carries JSR-77 or WAS stats, which suppresses the plain
	 * value row for that attribute in processAttribute.
	 */
	private boolean m_jsr77Stats;

	/**
	 * Raised when the current attribute holds an embedded MBean; its row then comes from
	 * processEmbeddedMbean instead of the plain value row.
	 */
	private boolean m_embeddedAttr;

	/**
	 * True while a WAS stats group row is pending; processWASStats lists that row and lowers this
	 * flag.
	 */
	private boolean m_embeddedStats;

	private boolean m_javaBean;

	/**
	 * True when the attribute type begins with "[", the JVM array descriptor form such as
	 * "[Ljava.lang.String;"; embedded MBeans of such an attribute share one indexed row.
	 */
	private boolean m_arrayType;

	/**
	 * True until the first embedded MBean of an array attribute has created the shared row; later
	 * elements only add indexed keys to it.
	 */
	private boolean m_embeddedFirstTime;

	private boolean m_embeddedMbean;

	/**
	 * Next suffix for the ObjectNameN and EmbeddedMbeanNameN keys; after the last element it
	 * equals the element count, which is stored as EmbeddedArrayLength.
	 */
	private int m_embeddedAttrIndex;

	/**
	 * Next suffix for the StatsNameN keys of the pending group row; its final value is written as
	 * EmbeddedStatsLength.
	 */
	private int m_embeddedStatsIndex;

	private String m_mbeanCategoryName;

	private String m_embeddedObjectName;

	private String m_name;

	private String m_type;

	private String m_description;

	/**
	 * Value for the current attribute's row: list entries joined with "^", the text "null" when
	 * there are none, or an embedded MBean's or Java bean's category.
	 */
	private String m_value;

	private String m_mbeanName;

	private String m_embeddedStatsName;

	/**
	 * Path written as StatsParent on group rows; when null, the group's own name is used instead.
	 */
	private String m_statsParent;

	private ArrayList m_arrayList;

	/**
	 * Rows gathered during one getter call, one Properties object each, filled by the process
	 * methods.
	 */
	private Vector m_propertyList;

	/**
	 * Row of the current embedded-MBean attribute; it is already in m_propertyList when later
	 * array elements and the length key are added, so those additions show up in the listed row.
	 */
	private Properties m_embeddedAttrProperties;

	/**
	 * Group row being built for the current WAS stats group; null between groups, so the first
	 * child creates it.
	 */
	private Properties m_embeddedStatsProperties;

	/**
	 * Empty constructor
	 */
	public JMXAcquireObject() {
		String method = "JMXAcquireObject()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}

	}

	/**
	 * Resets state and keeps the data for later getter calls; a non-JmxData argument fails the
	 * cast after clear has already run, and the failure is logged and rethrown.
	 */
	public void initialize(Object data) throws Exception {
		String method = "initialize(Object data)";
		try {
			if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				traceLogger.entry(LogLevel.DEBUG_MAX, this, method, data);
			}
			clear();
			objData = (JmxData) data;

		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, method, e);
				traceLogger.log(LogLevel.ERROR, this, method, " Error while initializing the JMXAcquireObject - " + e);
			}
			throw e;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Resets the per-call flags, counters, pending stats row and stats path, and fetches both
	 * output lists from the base class; m_mbeanCategoryName, m_embeddedAttrProperties and the two
	 * lookup flags are left as they are.
	 */
	private void clear() {
		String method = "clear()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method);
		}
		m_arrayList = getArrayList();
		m_propertyList = getPropertyList();
		m_embeddedAttr = false;
		m_jsr77Stats = false;
		m_embeddedStats = false;
		m_arrayType = false;
		m_embeddedFirstTime = true;
		m_embeddedAttrIndex = 0;
		m_embeddedStatsIndex = 0;
		m_name = null;
		m_type = null;
		m_description = null;
		m_value = null;
		m_mbeanName = null;
		m_embeddedStatsProperties = null;
		m_statsParent = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Runs every MBean in the domain's list through getAttribute in list order, so rows from all
	 * MBeans accumulate in one call.
	 */
	public ArrayList getAttribute(String mbeanCategoryName) throws Exception {
		String method = "getAttribute(String mbeanCategoryName)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategoryName);
		}
		clear();
		DomainData domainData = (DomainData) objData;
		ArrayList mbeanDataList = domainData.getMbeanDataList();
		for (int i = 0; i < mbeanDataList.size(); i++) {
			getAttribute((MBeanData) mbeanDataList.get(i));
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, m_arrayList);
		}
		return m_arrayList;
	}

	/**
	 * Finds one MBean by its trimmed object name and processes it only if the table entry is an
	 * MBeanData whose own object name also matches after trimming; otherwise only an INFO line is
	 * logged.
	 */
	public ArrayList getEmbeddedAttribute(String mbeanCategoryName, String mbeanObjectName) throws Exception {
		String method = "getEmbeddedAttribute(String mbeanCategoryName, String mbeanObjectName)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategoryName, mbeanObjectName);
		}

		try {
			clear();
			// Raised for the length of the lookup and lowered again on both the normal path and
			// the exception path.
			m_embeddedMbean = true;
			m_embeddedObjectName = mbeanObjectName;
			DomainData domainData = (DomainData) objData;
			HashMap objNameTable = domainData.getObjectNameTable();
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				Set set = objNameTable.entrySet();
				Iterator itr = set.iterator();
				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					traceLogger.log(LogLevel.DEBUG_MID, this, method, "Key is - " + (String) entry.getKey());
					traceLogger.log(LogLevel.DEBUG_MID, this, method, "Value is - " + entry.getValue());
				}
			}
			// A null mbeanObjectName fails here with a NullPointerException, which the catch logs
			// and rethrows after lowering the flag.
			JmxData jmxDataObj = (JmxData) objNameTable.get(mbeanObjectName.trim());
			if (jmxDataObj == null || (!(jmxDataObj instanceof MBeanData))) {
				if (traceLogger.isLogging(LogLevel.INFO)) {
					traceLogger.log(LogLevel.INFO, this, method, "Category " + mbeanCategoryName
							+ " not found in the category table for embedded mbean");
				}
			} else {
				String objName = ((MBeanData) jmxDataObj).getObjName();
				if (objName.trim().equals(mbeanObjectName.trim())) {
					getAttribute((MBeanData) jmxDataObj);
				} else {
					if (traceLogger.isLogging(LogLevel.INFO)) {
						traceLogger.log(LogLevel.INFO, this, method, "Object name " + mbeanObjectName
								+ " does not match for category " + mbeanCategoryName + " - " + objName);
					}
				}
			}
			m_embeddedMbean = false;
		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded attribute - " + e);
				traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
			m_embeddedMbean = false;
			throw e;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, m_arrayList);
		}
		return m_arrayList;
	}

	/**
	 * Looks up the category table with the name trimmed and lower-cased, so " WebBean " becomes
	 * "webbean" and only lower-case keys can match.
	 */
	public ArrayList getJavaBeanAttribute(String mbeanCategoryName) throws Exception {
		String method = "getJavaBeanAttribute(String mbeanCategoryName)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanCategoryName);
		}

		try {
			clear();
			// Raised for the length of the lookup and lowered on both the normal path and the
			// exception path.
			m_javaBean = true;

			DomainData domainData = (DomainData) objData;
			HashMap categoryTable = domainData.getCategoryTable();

			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				Set set = categoryTable.entrySet();
				Iterator itr = set.iterator();
				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					traceLogger.log(LogLevel.DEBUG_MID, this, method, "JBean Key is - " + (String) entry.getKey());
					traceLogger.log(LogLevel.DEBUG_MID, this, method, "JBean Value is - " + entry.getValue());
				}
			}

			mbeanCategoryName = (mbeanCategoryName.trim()).toLowerCase();
			JmxData jmxDataObj = (JmxData) categoryTable.get(mbeanCategoryName);

			if (jmxDataObj == null || (!(jmxDataObj instanceof MBeanData))) {
				if (traceLogger.isLogging(LogLevel.INFO)) {
					traceLogger.log(LogLevel.INFO, this, method,
							"Category " + mbeanCategoryName + " not found in the category table");
				}
			} else {
				getAttribute((MBeanData) jmxDataObj);
			}

			m_javaBean = false;

		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded attribute - " + e);
				traceLogger.exception(LogLevel.ERROR, this, method, e);
			}
			m_javaBean = false;
			throw e;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, m_arrayList);
		}
		return m_arrayList;
	}

	/**
	 * Searches the attributes of all MBeans in order for the stats group named statsname under the
	 * "^"-separated path statsParent, and stops at the first hit. m_mbeanName and
	 * m_mbeanCategoryName are set per MBean before its attributes are searched, so on a hit they
	 * name the owning MBean for the rows built next.
	 */
	public ArrayList getEmbeddedStatsAttribute(String statsParent, String statsname) throws Exception {
		String method = "getEmbeddedStatsAttribute(String statsParent, String statsname)";
		JmxData statsData = null;
		String statsName = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, statsParent, statsname);
		}
		try {
			clear();

			DomainData domainData = (DomainData) objData;
			ArrayList mbeanDataList = domainData.getMbeanDataList();
			for (int i = 0; i < mbeanDataList.size(); i++) {
				MBeanData mbeanData = (MBeanData) mbeanDataList.get(i);
				m_mbeanName = mbeanData.getName();
				m_mbeanCategoryName = mbeanData.getCategory();
				ArrayList attrDataList = mbeanData.getAttrDataList();
				for (int j = 0; j < attrDataList.size(); j++) {
					AttrData attrData = (AttrData) attrDataList.get(j);
					statsData = checkParent(statsParent, statsname, attrData);
					if (statsData != null) {
						break;
					}
				}
				if (statsData != null) {
					break;
				}
			}

			if (statsData != null) {
				// Example: statsParent "A" and statsname "B" give "A^B", which becomes the
				// StatsParent of B's group row, so a caller can pass "A^B" with one of B's child
				// names to go one level deeper.
				m_statsParent = statsParent + "^" + statsname;
				// The cast holds because checkParent only returns entries it has already cast to
				// WASStatsData.
				processWASStats((WASStatsData) statsData);
				setArrayList();

			} else {
				if (traceLogger.isLogging(LogLevel.INFO)) {
					traceLogger.log(LogLevel.INFO, this, method,
							"Stats name not found - " + statsParent + " - " + statsname);
				}
			}

		} catch (Exception e) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, method, e);
				traceLogger.log(LogLevel.ERROR, this, method, " Error getting embedded Stats - " + e);
			}
			throw e;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, m_arrayList);
		}
		return m_arrayList;
	}

	/**
	 * Walks the path one token at a time, starting from the attribute's sub-attributes and
	 * descending into the sub-stats of the WASStatsData whose trimmed name matches the token. It
	 * then looks among the last match's sub-stats for statsName. Non-WAS entries are skipped at
	 * each level. An empty path, a token with no match, or a level that runs out of entries yields
	 * null.
	 */
	private JmxData checkParent(String statsParent, String statsName, AttrData attrData) {
		String method = "checkStats(String statsParent, String statsName, AttrData attrData)";
		boolean parentFound = false;
		boolean statsFound = false;
		ArrayList subAttr = null;
		JmxData data = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, new Object[] { statsParent, statsName, attrData });
		}

		subAttr = attrData.getSubAttrDataList();
		StringTokenizer parentToken = new StringTokenizer(statsParent, "^");
		while (parentToken.hasMoreTokens()) {
			// Reset for each token, so a token reached after the tree has ended, with subAttr null
			// or empty, leaves the flag false and the search returns null.
			parentFound = false;
			String nextParent = parentToken.nextToken();
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.log(LogLevel.DEBUG_MID, this, method, "Parent Token is: <" + nextParent + ">");
			}
			if (subAttr != null) {
				if (subAttr.size() > 0) {
					for (int i = 0; i < subAttr.size(); i++) {
						data = (JmxData) subAttr.get(i);
						if (data instanceof WASStatsData) {
							String name = ((WASStatsData) data).getName();
							traceLogger.log(LogLevel.DEBUG_MID, this, method,
									"WASStatsData name is: <" + name + ">");
							if (nextParent.trim().equals(name.trim())) {
								parentFound = true;
								subAttr = ((WASStatsData) data).getsubStats();
								traceLogger.log(LogLevel.DEBUG_MID, this, method, "Parent Found ");
								break;
							}
						} else {
							if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
								traceLogger.log(LogLevel.DEBUG_MID, this, method,
										"Sub attr is not WASStatsData instance - " + data.getClass().getName());
							}
						}
					}
					// No match at this level ends the walk; data then holds the last entry
					// checked, but the false flag discards it below.
					if (!parentFound) {
						break;
					}
				}
			}
		}
		if (parentFound) {
			// data still refers to the last matched parent, because the loop broke right after the
			// match.
			ArrayList subStats = ((WASStatsData) data).getsubStats();
			if (subStats != null) {
				if (subStats.size() > 0) {
					for (int i = 0; i < subStats.size(); i++) {
						data = (JmxData) subStats.get(i);
						// Every sub-stat here is cast to WASStatsData, so an entry of any other
						// type raises ClassCastException.
						String wName = ((WASStatsData) data).getName();
						if (wName.trim().equals(statsName.trim())) {
							statsFound = true;
							break;
						}
					}
				}
			}
			if (!statsFound) {
				data = null;
			}
		} else {
			data = null;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method, data);
		}

		return data;
	}

	/**
	 * Records the MBean's name and category for every row it yields, processes each attribute in
	 * order, then calls setArrayList once for this MBean.
	 */
	private void getAttribute(MBeanData mbeanData) {
		String method = "getAttribute(MBeanData mbeanData)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanData);
		}
		m_mbeanName = mbeanData.getName();
		m_mbeanCategoryName = mbeanData.getCategory();
		ArrayList attrDataList = mbeanData.getAttrDataList();

		for (int i = 0; i < attrDataList.size(); i++) {
			AttrData attrData = (AttrData) attrDataList.get(i);
			processAttribute(attrData);
		}
		setArrayList();
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	private void processAttribute(AttrData attrData) {
		String method = "processAttribute(AttrData attrData)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, attrData);
		}

		// Per-attribute state is reset first because these fields are shared across attributes;
		// m_embeddedAttrProperties is not reset here and is replaced when the next embedded MBean
		// row is created.
		m_jsr77Stats = false;
		m_embeddedAttr = false;
		m_arrayType = false;
		m_embeddedFirstTime = true;
		m_embeddedAttrIndex = 0;
		m_value = null;
		m_name = attrData.getName();
		m_type = attrData.getAttrType();
		if (m_type.startsWith("[")) {
			m_arrayType = true;
		}
		// Multiple values are joined with "^", so a list of "a", "b", "c" gives "a^b^c"; a null or
		// empty list gives the four-letter text "null" rather than a null reference.
		ArrayList valueList = attrData.getAttrValueList();
		if (valueList != null) {
			if (valueList.size() != 0) {
				for (int j = 0; j < valueList.size(); j++) {
					if (m_value == null) {
						m_value = (String) valueList.get(j);
					} else {
						m_value = m_value + "^" + (String) valueList.get(j);
					}
				}
			} else {
				m_value = "null";
			}
		} else {
			m_value = "null";
		}
		// Assumes a non-null sub-attribute list; each entry is dispatched by its type code, and
		// codes other than the four listed are ignored.
		ArrayList subAttrDataList = attrData.getSubAttrDataList();
		for (int k = 0; k < subAttrDataList.size(); k++) {
			JmxData subAttrData = (JmxData) subAttrDataList.get(k);

			// Type codes: 2 embedded MBean, 5 Java bean, 4 JSR-77 stats, 15 WAS stats
			if (subAttrData.getType() == 2) {
				processEmbeddedMbean((MBeanData) subAttrData);
			} else if (subAttrData.getType() == 5) {
				// A Java bean leaves both flags false, so the plain row below is still written,
				// with the bean's category as value, type "JavaBean" and no name.
				processJavaBean((JavaBeanData) subAttrData);
			} else if (subAttrData.getType() == 4) {
				m_jsr77Stats = true;
				ArrayList statDataList = ((StatsData) subAttrData).getStatisticDataList();
				processStats(statDataList);
			} else if (subAttrData.getType() == 15) {
				// Group rows and statistic rows replace the plain row, so the flag is raised here
				// just as it is for JSR-77 stats.
				m_jsr77Stats = true;
				processWASStats(subAttrData);
			}
		}
		if (m_embeddedAttr) {
			// Example: three embedded MBeans in an array attribute use indexes 0, 1 and 2, so the
			// counter ends at 3 and "3" is stored; because that row is already listed, the key
			// appears there.
			if (m_arrayType) {
				m_embeddedAttrProperties.put("EmbeddedArrayLength", String.valueOf(m_embeddedAttrIndex));
				if (traceLogger.isLogging(LogLevel.DEBUG_MID))
					traceLogger.log(LogLevel.DEBUG_MID, this, method, "Embedded Attribute Trace");
				if (traceLogger.isLogging(LogLevel.DEBUG_MID))
					traceLogger.log(LogLevel.DEBUG_MID, this, method, m_embeddedAttrProperties);
			}
		}
		// Only attributes without stats or embedded MBeans yield this plain row, built from the
		// current name, type and joined value.
		if (!m_jsr77Stats && !m_embeddedAttr) {
			Properties attrProperties = setProperties(m_mbeanCategoryName, m_mbeanName, m_name, m_type, m_description,
					m_value);
			m_propertyList.addElement(attrProperties);

			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.log(LogLevel.DEBUG_MID, this, method, "Regular Attribute Trace");
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.log(LogLevel.DEBUG_MID, this, method, attrProperties);
		}
		if (m_embeddedAttr) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.log(LogLevel.DEBUG_MID, this, method, m_embeddedAttrProperties);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * For a non-array attribute, each embedded MBean gets its own row with unindexed ObjectName
	 * and EmbeddedMbeanName keys. For an array attribute, the first element creates one row typed
	 * EmbeddedArray, and each element, the first included, adds indexed keys to it.
	 */
	private void processEmbeddedMbean(MBeanData mbeanData) {
		String method = "processEmbeddedMbean(MBeanData mbeanData)";
		String objectName = null;
		String embeddedMbeanName = null;;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, mbeanData);
		}

		m_embeddedAttr = true;
		m_value = null;
		m_type = null;
		// Later array elements only extend the row created by the first one.
		if (m_arrayType && !m_embeddedFirstTime) {
			objectName = mbeanData.getObjName();
			embeddedMbeanName = mbeanData.getName();
			m_embeddedAttrProperties.put("ObjectName" + m_embeddedAttrIndex, objectName);
			m_embeddedAttrProperties.put("EmbeddedMbeanName" + m_embeddedAttrIndex, embeddedMbeanName);
			m_embeddedAttrIndex++;
		} else {
			objectName = mbeanData.getObjName();
			embeddedMbeanName = mbeanData.getName();
			// The row's value is the embedded MBean's category.
			m_value = mbeanData.getCategory();
			if (m_arrayType) {
				m_type = "EmbeddedArray";
			} else {
				m_type = "Embedded";
			}
			m_embeddedAttrProperties = setProperties(m_mbeanCategoryName, m_mbeanName, m_name, m_type, m_description,
					m_value);
			if (m_arrayType) {
				m_embeddedFirstTime = false;
				m_embeddedAttrProperties.put("ObjectName" + m_embeddedAttrIndex, objectName);
				m_embeddedAttrProperties.put("EmbeddedMbeanName" + m_embeddedAttrIndex, embeddedMbeanName);
				m_embeddedAttrIndex++;
			} else {
				m_embeddedAttrProperties.put("ObjectName", objectName);
				m_embeddedAttrProperties.put("EmbeddedMbeanName", embeddedMbeanName);
			}
			// The row is listed as soon as it is created, so keys put afterwards still reach the
			// listed row.
			m_propertyList.addElement(m_embeddedAttrProperties);
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Overrides the current attribute's value, type and name for the plain row that
	 * processAttribute writes afterwards; nothing is added to the list here.
	 */
	private void processJavaBean(JavaBeanData javaBeanData) {
		String method = "processJavaBean(JavaBeanData javaBeanData)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, javaBeanData);
		}
		m_value = javaBeanData.getCategory();
		m_type = "JavaBean";
		m_name = null;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Wraps each statistic in the JMX statistic class matching its data type and lets the wrapper
	 * process and build its Properties. It then adds the owning MBean's category and name when
	 * known and lists the row.
	 */
	private void processStats(ArrayList statDataList) {
		String method = "processStats(ArrayList statDataList)";
		String statsName = null;
		String statsType = null;
		String statsParent = null;
		JMXStatistic jmxStat = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, statDataList);
		}
		for (int i = 0; i < statDataList.size(); i++) {
			jmxStat = null;
			JmxData statData = (JmxData) statDataList.get(i);

			// The first matching instanceof wins, so the order of these checks decides the wrapper
			// for a type that passes more than one; entries of other types are skipped.
			if (statData instanceof CountStatisticData) {
				jmxStat = new JMXCountStatistic(statData);
			} else if (statData instanceof BoundedRangeStatisticData) {
				jmxStat = new JMXBoundedRangeStatistic(statData);
			} else if (statData instanceof BoundaryStatisticData) {
				jmxStat = new JMXBoundaryStatistic(statData);
			} else if (statData instanceof RangeStatisticData) {
				jmxStat = new JMXRangeStatistic(statData);
			} else if (statData instanceof TimeStatisticData) {
				jmxStat = new JMXTimeStatistic(statData);
			} else if (statData instanceof AverageStatisticData) {
				jmxStat = new JMXAverageStatistic(statData);
			}

			if (jmxStat != null) {
				jmxStat.process();
				Properties attrProperties = jmxStat.setProperties();
				if (m_mbeanCategoryName != null)
					attrProperties.setProperty("Mbeancategory", m_mbeanCategoryName);
				if (m_mbeanName != null)
					attrProperties.setProperty("Mbeanname", m_mbeanName);
				if (statsName != null)
					attrProperties.setProperty("StatsName", statsName);
				if (statsType != null)
					attrProperties.setProperty("StatsType", statsType);
				m_propertyList.addElement(attrProperties);
				if (traceLogger.isLogging(LogLevel.DEBUG_MID))
					traceLogger.log(LogLevel.DEBUG_MID, this, method, "Stats Attribute Trace");
				if (traceLogger.isLogging(LogLevel.DEBUG_MID))
					traceLogger.log(LogLevel.DEBUG_MID, this, method, attrProperties);
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

	/**
	 * Handles one WAS stats group: each child group only contributes its name to a single group
	 * row through processEmbeddedStats, while the group's own statistics become rows through
	 * processStats. Children are not descended into here; getEmbeddedStatsAttribute reaches them
	 * one level at a time.
	 */
	private void processWASStats(JmxData stat) {
		String method = "processStats(JmxData stat)";
		String statsName = null;
		String statsType = null;
		String statsParent = null;
		JMXStatistic jmxStat = null;
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, stat);
		}

		jmxStat = null;

		if (stat instanceof WASStatsData) {
			WASStatsData wData = (WASStatsData) stat;
			statsName = wData.getName();
			statsType = wData.getStatsType();
			ArrayList subStats = wData.getsubStats();
			if (subStats != null) {
				if (subStats.size() > 0) {
					for (int i = 0; i < subStats.size(); i++) {
						// StatsParent is the stored path when a drill-down set one, otherwise this
						// group's own name.
						if (m_statsParent == null) {
							statsParent = statsName;
						} else {
							statsParent = m_statsParent;
						}
						if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
							traceLogger.log(LogLevel.DEBUG_MID, this, method, "Stats Parent is: " + statsParent);
						}
						WASStatsData wd = (WASStatsData) subStats.get(i);
						processEmbeddedStats(wd);
					}
				}
			}
			ArrayList stats = wData.getStatistics();
			if (stats != null) {
				if (stats.size() > 0) {
					processStats(stats);
				}
			}
		} else {
			if (traceLogger.isLogging(LogLevel.INFO)) {
				traceLogger.log(LogLevel.INFO, this, method, "Stat is not instance of   WASStatsData");
			}
		}

		// The group row is listed after the group's statistic rows. Example: group "B" with
		// children "C" and "D" gives Name "B", StatsName0 "C", StatsName1 "D" and
		// EmbeddedStatsLength "2".
		if (m_embeddedStats) {
			m_embeddedStatsProperties.setProperty("Jsr77stats", "yes");
			// statsParent is non-null here, because m_embeddedStats is raised only inside the
			// child loop that also assigns it, and Properties would reject a null value.
			m_embeddedStatsProperties.setProperty("StatsParent", statsParent);
			m_embeddedStatsProperties.setProperty("Name", statsName);
			m_embeddedStatsProperties.setProperty("EmbeddedStatsLength", String.valueOf(m_embeddedStatsIndex));
			m_propertyList.addElement(m_embeddedStatsProperties);
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.log(LogLevel.DEBUG_MID, this, method, "Embedded Stats Attribute Trace");
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.log(LogLevel.DEBUG_MID, this, method, m_embeddedStatsProperties);
			// Resetting the pending state lets the next group start again at StatsName0 with a new
			// row.
			m_embeddedStats = false;
			m_embeddedStatsProperties = null;
			m_embeddedStatsIndex = 0;
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}

	}

	/**
	 * The first call for a group creates the group's row, and every call adds the next indexed
	 * StatsName key to it. The index is reset by clear and after each group's row is added, so
	 * numbering restarts for every group.
	 */
	private void processEmbeddedStats(WASStatsData wd) {
		String method = "processEmbeddedStats(WASStatsData wd)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, method, wd);
		}

		m_embeddedStats = true;
		m_type = "EmbeddedStats";
		m_embeddedStatsName = wd.getName();

		// The row takes the current attribute name and value with the "EmbeddedStats" type; in a
		// drill-down call through getEmbeddedStatsAttribute, the name and value are still null
		// after clear.
		if (m_embeddedStatsProperties == null) {
			m_embeddedStatsProperties = setProperties(m_mbeanCategoryName, m_mbeanName, m_name, m_type, m_description,
					m_value);
		}

		m_embeddedStatsProperties.put("StatsName" + m_embeddedStatsIndex, m_embeddedStatsName);
		m_embeddedStatsIndex++;

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, method);
		}
	}

}
