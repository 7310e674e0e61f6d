/*
 * Each public method hands one WebLogic configuration step (backup, rollback, JVMTI change, GC
 * logging, portal 8 change or rollback) to a utility object created by name on every call. The
 * methods share no state beyond the logger. Any exception, whether from loading the classes or
 * from the step itself, is caught and logged as an error naming the domain, host and port read
 * from env. Nothing is rethrown, so callers carry on after a failed step.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;

public class WebLogicRuntime {
	private static Logger logger = Logger.get(WebLogicRuntime.class);

	/**
	 * Class.forName uses this class's loader, so both classes must be reachable from it. The
	 * WebLogic management class is loaded only as a check: if it is absent, ClassNotFoundException
	 * is thrown before newInstance.
	 */
	private static WebLogicUtilsInterface getWebLogicUtils() throws Exception {
		Class utils = Class.forName("com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicUtils");
		Class.forName("weblogic.management.configuration.ServerStartMBean");
		WebLogicUtilsInterface wutils = (WebLogicUtilsInterface) utils.newInstance();

		return wutils;
	}

	public static void backupConfiguration(Properties env, String actiondir)
			throws UpdateException {
		try {
			// A failure in loading or creating the utility class lands in the same catch, so it is
			// logged with the same connection message.
			getWebLogicUtils().backupConfiguration(env);
		} catch (Exception e) {
			logger.error("warning: fail to connect weblogic admin server: "
					+ env.getProperty("WL_DOMAIN") + " at "
					+ env.getProperty("WLHOST") + ":"
					+ env.getProperty("WLPORT"));

		}
	}

	public static void rollbackConfiguration(Properties env, String actiondir)
			throws UpdateException {
		try {
			getWebLogicUtils().rollbackConfiguration(env);
		} catch (Exception e) {
			logger.error("warning: fail to connect weblogic admin server: "
					+ env.getProperty("WL_DOMAIN") + " at "
					+ env.getProperty("WLHOST") + ":"
					+ env.getProperty("WLPORT"));

		}
	}

	public static void modifyJVMTI(Properties env, String actiondir)
			throws UpdateException {

		try {
			getWebLogicUtils().modifyJVMTI(env);
		} catch (Exception e) {
			logger.error("warning: fail to connect weblogic admin server: "
					+ env.getProperty("WL_DOMAIN") + " at "
					+ env.getProperty("WLHOST") + ":"
					+ env.getProperty("WLPORT"));
		}
	}

	public static void addGC(Properties env, File gcLog, String actiondir)
			throws UpdateException {

		try {
			// gcLog is passed on unchanged to the utility object.
			getWebLogicUtils().addGC(env, gcLog);
		} catch (Exception e) {
			logger.error("warning: fail to connect weblogic admin server: "
					+ env.getProperty("WL_DOMAIN") + " at "
					+ env.getProperty("WLHOST") + ":"
					+ env.getProperty("WLPORT"));
		}

	}

	public static void modifyPortal8(Properties env) throws UpdateException {

		try {
			getWebLogicUtils().modifyPortal8(env);
		} catch (Exception e) {
			logger.error("warning: fail to connect weblogic admin server: "
					+ env.getProperty("WL_DOMAIN") + " at "
					+ env.getProperty("WLHOST") + ":"
					+ env.getProperty("WLPORT"));
		}
	}

	public static void rollbackPortal8(Properties env) throws UpdateException {

		try {
			getWebLogicUtils().rollbackPortal8(env);
		} catch (Exception e) {
			logger.error("warning: fail to connect weblogic admin server: "
					+ env.getProperty("WL_DOMAIN") + " at "
					+ env.getProperty("WLHOST") + ":"
					+ env.getProperty("WLPORT"));
		}
	}
}
