package com.ibm.tivoli.itcam.toolkit.ai.management;

/**
 * This bean allows for the online change to the level of logging output. Levels
 * are change for specific components. Wildcards supported for packages. 
  */
public interface LogLevelChangerMBean {
	
	final static String COPYRIGHT = 
			"Licensed Materials - Property of Example Vendor\n\n" +
			"5724-L62\n\n" +
			"(C) Copyright Example Vendor 2004, 2008 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n"+
			"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	final static String ID = "@(#)44 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/LogLevelChangerMBean.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:32";
	
	final static String MAINT = "@(#) 193320,197481";

	/**
	 * Under the standard MBean naming rule, this interface defines what LogLevelChanger exposes
	 * over JMX. The getter and setter pairs become attributes, and resetLevel becomes an
	 * operation. Renaming this interface or its class breaks that pairing.
	 */
	public String resetLevel(String componentName);

	/**
     * @tra_jmx_getter
     */
	public String getNewLevel();
	
	/**
     * @tra_jmx_setter
     */
	public void setNewLevel(String level);
 
	/**
     * @tra_jmx_setter invokeForRecurive="TRUE"
     */
	public void setCallStackDisplay(int newValue);
	
	/**
     * @tra_jmx_getter invokeForRecurive="TRUE"
     */
	public int getCallStackDisplay();
	
	/**
	 * @tra_jmx_getter
	 */
	public String getGPEStackIntegrityCheck();
	
	/**
	 * @tra_jmx_setter
	 */
	public void setGPEStackIntegrityCheck(String newValue);
}
