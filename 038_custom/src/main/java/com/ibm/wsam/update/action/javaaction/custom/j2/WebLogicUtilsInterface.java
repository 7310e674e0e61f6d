package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.Properties;

/**
 * Weblogic Utils to modify this configuration on Admin Server by weblogic
 * agent's installer
 */
public interface WebLogicUtilsInterface
{
	/**
	 * back up the original configuration, client is not needed do anything
	 * @param env  the context of current environment
	 * @throws UpdateException
	 */
	void backupConfiguration(Properties env) throws UpdateException;

	/**
	 * roll back the original configuration on admin server
	 * @param env  the context of current environment
	 * @throws UpdateException 
	 */
	void rollbackConfiguration(Properties env) throws UpdateException;

	/**
	 * modify the JVMTI of Admin server
	 * @param env
	 * @throws UpdateException 
	 */
	void modifyJVMTI(Properties env) throws UpdateException;

	/**
	 * add GC according to java vendor
	 * @param env
	 * @param gclog
	 * @throws UpdateException 
	 */
	void addGC(Properties env,File gclog) throws UpdateException;

	/**
	 * modify portal8 SDC
	 */
	void modifyPortal8(Properties env) throws UpdateException; 
	
	/**
	 * rollback the portal8's configuration
	 */
	void rollbackPortal8(Properties env) throws UpdateException;  

	/**
	 * check whether it's managed server or not
	 * @param env
	 * @return
	 */
	boolean isManagedServer(Properties env);

	/**
	 * remove -XX:-PrintGC and -XX:-PrintGCDetails from the arguments of Admin server
	 * @param env
	 * @throws UpdateException
	 */
	void rmGCParam(Properties env) throws UpdateException;
}
