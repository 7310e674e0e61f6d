package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

import com.ibm.tivoli.itcam.toolkit.jmxe.common.Constants;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Container for one MBean's name, object name, category and the attribute data added to it in
 * order.
 */
public class MBeanData implements Constants, JmxData, Serializable {
	public final static String COPYRIGHT = "Copyright notice placeholder";
	public final static String MAINT = "";
	
	private static final String TRACE_LOGGER = "CYN.trc.jmxe.itcam.toolkit.generic.MBeanData";
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
  
	private int m_type;
	private String m_name, m_category = null, m_objectName = null;
	private ArrayList m_attrData;

	public MBeanData() {
		m_name = null;
		m_attrData = new ArrayList();	
		// Type code 2 marks plain MBean data; subclasses may report their own code from getType.
		m_type = 2;
	}

	/**
	 * set MBean name
	 * 
	 * @param name
	 *            name of MBean
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Set the category name for an MBean.
	 * 
	 * @param name
	 *            category name of MBean
	 */
	public void setCategory(String name) {
		m_category = name;
	}

	/**
	 * Set the object name of the MBean.
	 * 
	 * @param name
	 *            object name of MBean
	 */
	public void setObjName(String name) {
		m_objectName = name;
	}

	/**
	 * add attribute data to jmx Mbean data list
	 * 
	 * @param attrData
	 *            attribute data to be added.
	 */
	public void add(JmxData attrData) {
		m_attrData.add(attrData);
	}

	/**
	 * get category.
	 * 
	 * @return category name string.
	 */
	public String getCategory() {
		return m_category;
	}

	/**
	 * get MBean name.
	 * 
	 * @return MBean name string.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * get object name of the MBean.
	 * 
	 * @return MBean objName string.
	 */
	public String getObjName() {
		return m_objectName;
	}

	/**
	 * get MBean attribute data array list.
	 * 
	 * @return ArrayList
	 */
	public ArrayList getAttrDataList() {
		// Returns the live list, so changes by the caller affect this object.
		return m_attrData;
	}

	/**
	 * get jmx data type of string, MBean, etc.
	 * 
	 * @return jmx data type integer.
	 */
	public int getType() {

		return m_type;
	}

	/**
	 * display jmx string as string buffer
	 * 
	 * @return string buffer of jmx data type.
	 */
	public StringBuffer toString(int level) {
		StringBuffer dd = new StringBuffer();
		StringBuffer spaces = new StringBuffer();

		for (int i = 0; i < level; i++) {
			spaces.append("  ");
		}
		dd.append(spaces);
		dd.append("<MB>  " + m_name+ System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("  ");
		dd.append("<OBJ>  " + m_objectName+ System.getProperty("line.separator"));
		dd.append(spaces);
		dd.append("  ");
		dd.append("<CAT>  " + m_category+ System.getProperty("line.separator"));

		for (int i = 0; i < m_attrData.size(); i++) {
			dd.append(((JmxData) m_attrData.get(i)).toString(level+1));
		}
		
		dd.append(spaces);
		dd.append("</MB>" + " " + m_name+ System.getProperty("line.separator"));

		return dd;
	}
}
