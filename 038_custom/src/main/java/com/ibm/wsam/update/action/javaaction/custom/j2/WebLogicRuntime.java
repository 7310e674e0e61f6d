/*
 * Loads a WebLogic helper class by reflection and forwards each configuration action to it. Every
 * static method calls getWebLogicUtils afresh, so each action works on a new helper instance.
 * Failures in backup, JVMTI, GC and Portal8 changes become an UpdateException, while the two
 * rollback methods only log an error and return normally.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

public class WebLogicRuntime {
	private static Logger logger = Logger.get(WebLogicRuntime.class);
	
	
	/**
	 * Naming the helper by string keeps this class loadable when WebLogic libraries are absent;
	 * the cast requires the loaded class to implement WebLogicUtilsInterface.
	 */
	public static WebLogicUtilsInterface getWebLogicUtils() throws Exception{
	    
	    Class utils =  Class.forName("com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicUtils");
	    // A missing WebLogic management class makes Class.forName throw ClassNotFoundException
	    // here, before any helper is instantiated.
	    Class.forName("weblogic.management.configuration.ServerStartMBean");//test the dependent class existence
	    // newInstance needs an accessible no-argument constructor on the helper.
	    WebLogicUtilsInterface wutils = (WebLogicUtilsInterface)utils.newInstance();
	    return wutils;
	}
	
	public static void  backupConfiguration(Properties env, String actiondir)
	throws UpdateException {
		try {
			getWebLogicUtils().backupConfiguration(env);
		} catch (Exception e) {
			// Any exception, whatever its cause, is reported as a connection failure; absent
			// properties appear as "null" in the message.
			throw new UpdateException("fail to connect weblogic admin server:"   + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT")  );
		}
	}

	public static void  rollbackConfiguration(Properties env, String actiondir)
	throws UpdateException {
		try {
			getWebLogicUtils().rollbackConfiguration(env);
		} catch (Exception e) {
			// Logging instead of rethrowing means a failed rollback never stops the caller,
			// despite the throws clause.
			logger.error("warning: fail to connect weblogic admin server: "   + env.getProperty("WL_DOMAIN") + " at " + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT"));
		}
	}

	public static void  modifyJVMTI(Properties env, String actiondir)
	throws UpdateException {
		try {
			getWebLogicUtils().modifyJVMTI(env);
		} catch (Exception e) {
			throw new UpdateException("fail to connect weblogic admin server:"   + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT")  );
		}
	}

	public static void addGC(Properties env, File gcLog, String actiondir) throws UpdateException{
		try {
			getWebLogicUtils().addGC(env,gcLog);
		} catch (Exception e) {
			throw new UpdateException("fail to connect weblogic admin server:"   + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT")  );
		}
	}
	
	public static void modifyPortal8(Properties env) throws UpdateException {
		try {
			getWebLogicUtils().modifyPortal8(env);
		} catch (Exception e) {
			throw new UpdateException("fail to connect weblogic admin server:"   + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT")  );
		}
	}	

	public static void rollbackPortal8(Properties env) throws UpdateException {
		try {
			getWebLogicUtils().rollbackPortal8(env);
		} catch (Exception e) {
			// As with rollbackConfiguration, a failure here is only logged.
			logger.error("warning: fail to connect weblogic admin server: "   + env.getProperty("WL_DOMAIN") + " at " + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT"));
		}
	}

	public static void rmGCParam(Properties env) throws UpdateException {
		try {
			getWebLogicUtils().rmGCParam(env);
		} catch (Exception e) {
			throw new UpdateException("fail to connect weblogic admin server:"   + env.getProperty("WLHOST")  + ":" + env.getProperty("WLPORT")  );
		}
	}
}
