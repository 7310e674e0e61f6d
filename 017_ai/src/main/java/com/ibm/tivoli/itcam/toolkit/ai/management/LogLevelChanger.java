/*
 * A management bean that changes logging levels at run time by forwarding requests to the
 * ProxyLogger singleton. It also exposes the call-stack display setting and the thread context
 * store's stack integrity check. resetLevel takes a component name, optionally followed by a comma
 * and a level name. If no level is given it falls back to the level set through setNewLevel. It
 * maps the level name to a LogLevel through LOG_LEVEL_MAP and reports the outcome as a text
 * message rather than an exception.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

import javax.management.ObjectName;

/**
 * This bean allows for the online change to the level of logging output. Levels
 * are change for specific components. Wildcards supported for packages.
 * 
 */
public class LogLevelChanger implements LogLevelChangerMBean, IManagementBean {

	final static public String COPYRIGHT = 
			"Licensed Materials - Property of Example Vendor\n\n" +
			"5724-L62\n\n" +
			"(C) Copyright Example Vendor 2004, 2008 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n"+
			"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

	public final static String ID = "@(#)43 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/LogLevelChanger.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/28/09 15:24:31";
	
	public final static String MAINT = "@(#) 193320,197481";
	
	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.management.LogLevelChanger";
    
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);
	
	private ObjectName objectName;
	
	/**
	 * Pairs each accepted level name with the bootstrap LogLevel it selects. resetLevel scans the
	 * rows in order and stops at the first case-insensitive match. The names are distinct, so row
	 * order does not change the result.
	 */
	private static final Object[][] LOG_LEVEL_MAP = {
		{"OFF",       LogLevel.OFF       },
		{"FATAL",     LogLevel.FATAL     },
		{"ERROR",     LogLevel.ERROR     },
		{"WARN",      LogLevel.WARN      },
		{"INFO",      LogLevel.INFO      },
		{"DEBUG_MIN", LogLevel.DEBUG_MIN },
		{"DEBUG_MID", LogLevel.DEBUG_MID },
		{"DEBUG_MAX", LogLevel.DEBUG_MAX },
		{"ALL",       LogLevel.ALL       }
	};
	
	/**
	 * The default level used by resetLevel when its argument has no comma. It stays null until
	 * setNewLevel is called, and while it is null a bare component name yields "NewLevel missing".
	 */
	private String newLevel;

	public LogLevelChanger() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean#initialize()
	 */
	public void initialize() {
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean#canExpire()
	 */
	public boolean canExpire() {
		// Returns false, as does shouldBeExpired, and setExpired ignores its argument, so the bean
		// never reports itself as expirable.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean#shouldBeExpired()
	 */
	public boolean shouldBeExpired() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean#setExpired(boolean)
	 */
	public void setExpired(boolean expired) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean#setObjectName(javax.management.ObjectName)
	 */
	public void setObjectName(ObjectName objectName) {
		this.objectName = objectName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.management.IManagementBean#getObjectName()
	 */
	public ObjectName getObjectName() {
		return objectName;
	}
	
	public String getNewLevel() {
		return newLevel;
	}

	public void setNewLevel(String level) {
		newLevel = level;
	}

	/**
	 * Example: "com.x.*,debug_mid" splits into component "com.x.*" and level "debug_mid". That
	 * level matches DEBUG_MID, and the result reads "OK - n loggers were reset", where n comes
	 * from ProxyLogger. A level given in the argument overrides the newLevel attribute for this
	 * call only.
	 */
	public String resetLevel(String componentName) {
		// isLogging guards the trace calls so their arguments are not built when tracing is off.
		// This trace uses the jflt LogLevel, written in full because the imported LogLevel is the
		// bootstrap one.
		if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN)) {
			traceLogger.entry(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN, this, "resetLevel(String componentName)", componentName); 
		}
		String result = "OK";
		
		try {
			ProxyLogger proxyLogger = ProxyLogger.getInstance();
		
			// Only the first comma splits the input, so "a,b,INFO" gives component "a" and level
			// "b,INFO", which matches no row. A null componentName throws here and comes back as
			// an "Exception caught" message.
			int commaOffset = componentName.indexOf(',');
			
			String newLevel = null;
			
			// Text after the comma is never null, even when empty. So "comp," does not fall back
			// to the attribute; it matches no row and is reported as invalid.
			if (commaOffset >= 0) {
				newLevel = componentName.substring(commaOffset+1);
				componentName = componentName.substring(0, commaOffset);
			}
				
			if (newLevel == null) {
				newLevel = this.newLevel;
			}		
				
			if (proxyLogger != null) {
				if (newLevel != null) {
					int i = 0;
					
					for (i = 0; i < LOG_LEVEL_MAP.length; ++i) {
						if (newLevel.equalsIgnoreCase((String) LOG_LEVEL_MAP[i][0])) {
							int numChanged = proxyLogger.resetLogLevel(componentName, (LogLevel) LOG_LEVEL_MAP[i][1]);
							
							result = new StringBuffer("OK - ").append(Integer.toString(numChanged)).append(" loggers were reset").toString();
							
							break;
						}
					}
					
					// i is declared outside the loop, so i equal to the table length after the
					// loop means no row matched.
					if (i == LOG_LEVEL_MAP.length) {
						result = new StringBuffer("NewLevel ").append(newLevel).append(" is invalid").toString();
					}
				}
				else {
					result = "NewLevel missing";
				}
			}
			else {
				result = "Unable to obtain ProxyLogger";
			}
		}
		catch (Throwable t) {
			// Any Throwable, including errors, becomes a returned message, while the trace log
			// records the full exception.
			if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.ERROR)) {
				traceLogger.exception(com.ibm.tivoli.logging.jflt.LogLevel.ERROR, this, "resetLevel(String componentName)", t); 
			}
			
			result = new StringBuffer("Exception caught: ").append(t.toString()).toString();
		}
		if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN)) {
			traceLogger.exit(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN, this, "resetLevel(String componentName)", result); 
		}
		return result;
	
	}

	/**
	 * @tra_jmx_setter invokeForRecurive="TRUE"
	 */
	public void setCallStackDisplay(int newValue) {
		if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN)) {
			traceLogger.entry(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN, this, "setCallStackDisplay(int newValue)",new Integer(newValue)); 
		}
		// When ProxyLogger has no instance, the new value is silently dropped.
		ProxyLogger proxyLogger = ProxyLogger.getInstance();
		if (proxyLogger != null)
			proxyLogger.setCallStackDisplay(newValue);
		if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN)) {
			traceLogger.exit(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN, this, "setCallStackDisplay(int newValue)"); 
		}
	}
	
	/**
	 * @tra_jmx_getter invokeForRecurive="TRUE"
	 */
	public int getCallStackDisplay() {
		if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN)) {
			traceLogger.entry(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN, this, "getCallStackDisplay()"); 
		}
		// Returns 0 when no ProxyLogger instance exists, which cannot be told apart from a stored
		// value of 0.
		int iReturn = 0;
		ProxyLogger proxyLogger = ProxyLogger.getInstance();
		if (proxyLogger != null)
			iReturn = proxyLogger.getCallStackDisplay();
		if (traceLogger.isLogging(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN)) {
			traceLogger.exit(com.ibm.tivoli.logging.jflt.LogLevel.DEBUG_MIN, this, "getCallStackDisplay()", iReturn); 
		}
		return iReturn;
	}
		
	/**
	 * @tra_jmx_getter
	 */
	public String getGPEStackIntegrityCheck() {
		// Reports "unknown" when ThreadContextStore has no instance; the setter below likewise
		// ignores its value in that case.
		String returnValue = "unknown";
        IThreadContextStore tcs = ThreadContextStore.getInstance();
        if (tcs != null)
        	returnValue = tcs.getStackIntegrityCheck();
        
        return returnValue;
	}
	
	/**
	 * @tra_jmx_setter
	 */
	public void setGPEStackIntegrityCheck(String newValue) {
        IThreadContextStore tcs = ThreadContextStore.getInstance();
        if (tcs != null)
           	tcs.setStackIntegrityCheck(newValue);
	}
}
