/*
 * Level type for the bootstrap loggers. Nine shared instances, OFF through ALL, each carry a byte
 * rank from 0 to 8, created when the class loads. init later loads a level class by a fixed name
 * through a given loader and attaches that class's same-named static constant to each instance.
 * Until init succeeds for an instance, isInitialized returns false and getWrappedObject returns
 * null. Static helpers convert a level name to its rank and a rank to its name, both through the
 * LOG_STRING_VALUES table.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

import java.lang.reflect.InvocationTargetException;

@SuppressWarnings({ "unchecked" })
public class LogLevel {
	public final static String COPYRIGHT = 
		  "Licensed Materials - Property of Acme Systems"
		+ "\n\n5724-L62"
		+ "\n\n(C) Copyright Acme Systems 2006 All Rights Reserved."
		+ "\n\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
		+ "\n";
		
	public final static String ID =
		"@(#)24 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/logging/LogLevel.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/9/08 13:57:15";
	
	public final static String MAINT = "@(#) 150689,162475,191225";
	
	
	public final static byte LOG_LEVEL_OFF = (byte) 0;
	public final static byte LOG_LEVEL_FATAL = (byte) 1;
	public final static byte LOG_LEVEL_ERROR = (byte) 2;
	public final static byte LOG_LEVEL_WARN = (byte) 3;
	public final static byte LOG_LEVEL_INFO = (byte) 4;
	public final static byte LOG_LEVEL_DEBUG_MIN = (byte) 5;
	public final static byte LOG_LEVEL_DEBUG_MID = (byte) 6;
	public final static byte LOG_LEVEL_DEBUG_MAX = (byte) 7;
	public final static byte LOG_LEVEL_ALL = (byte) 8;
	
	// Index equals rank, so the order must match the byte constants above. For example, index 5 is
	// "DEBUG_MIN" and LOG_LEVEL_DEBUG_MIN is 5.
	private final static String[] LOG_STRING_VALUES =
	{"OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG_MIN", "DEBUG_MID",
	 "DEBUG_MAX", "ALL"};
	
	
	// Each shared instance starts with only its rank. The wrapped object stays null until init
	// fills it in.
	public static LogLevel OFF = new LogLevel(LOG_LEVEL_OFF);
	
	public static LogLevel FATAL = new LogLevel(LOG_LEVEL_FATAL);
	
	public static LogLevel ERROR = new LogLevel(LOG_LEVEL_ERROR);
	
	public static LogLevel WARN = new LogLevel(LOG_LEVEL_WARN);
	
	public static LogLevel INFO = new LogLevel(LOG_LEVEL_INFO);
	
	public static LogLevel DEBUG_MIN = new LogLevel(LOG_LEVEL_DEBUG_MIN);
	
	public static LogLevel DEBUG_MID = new LogLevel(LOG_LEVEL_DEBUG_MID);
	
	public static LogLevel DEBUG_MAX = new LogLevel(LOG_LEVEL_DEBUG_MAX);
	
	public static LogLevel ALL = new LogLevel(LOG_LEVEL_ALL);
	
	// Stays null until init stores the matching constant from the loaded level class.
	private Object wrappedLogLevel = null;
	
    
	private final static String className = "com.ibm.tivoli.logging.jflt.LogLevel";
	
	private static Class wrappedLogLevelClass = null;
	
	// Used by getLogLevel() as the index into LOG_STRING_VALUES.
	public byte iLogLevel;
	
    private LogLevel(byte iLogLevel) {
    	
        this.iLogLevel = iLogLevel;
        
    }
    
    private LogLevel(Object wrappedLogLevel, byte iLogLevel) {
    	
    	this.wrappedLogLevel = wrappedLogLevel;
    	this.iLogLevel = iLogLevel;
    	
    }
    
    private void setWrappedObject(Object wrappedLogLevel) {
    	this.wrappedLogLevel = wrappedLogLevel;
    }

    private void setILogLevel(byte iLogLevel) {
    	this.iLogLevel = iLogLevel;
    }

    // Looks up each public static field by name and reads it with get(null), since the field is
    // static, then stores it in the matching instance and rewrites the same rank. Any failure,
    // such as the class not being found or a field being missing, is caught and printed, and the
    // remaining levels are left untouched. Instances set before the failure stay wrapped and later
    // ones stay unwrapped. wrappedLogLevelClass can already be set even when a field lookup fails.
    protected static void init(ClassLoader classLoader) {
    	try {
    		wrappedLogLevelClass = classLoader.loadClass(className);    		

    		OFF.setWrappedObject(wrappedLogLevelClass.getField("OFF").get(null));
    		OFF.setILogLevel(LOG_LEVEL_OFF);
    		FATAL.setWrappedObject(wrappedLogLevelClass.getField("FATAL").get(null));
    		FATAL.setILogLevel(LOG_LEVEL_FATAL);
    		ERROR.setWrappedObject(wrappedLogLevelClass.getField("ERROR").get(null));
    		ERROR.setILogLevel(LOG_LEVEL_ERROR);
    		WARN.setWrappedObject(wrappedLogLevelClass.getField("WARN").get(null));
    		WARN.setILogLevel(LOG_LEVEL_WARN);
    		INFO.setWrappedObject(wrappedLogLevelClass.getField("INFO").get(null));
    		INFO.setILogLevel(LOG_LEVEL_INFO);
    		DEBUG_MIN.setWrappedObject(wrappedLogLevelClass.getField("DEBUG_MIN").get(null));
    		DEBUG_MIN.setILogLevel(LOG_LEVEL_DEBUG_MIN);
    		DEBUG_MID.setWrappedObject(wrappedLogLevelClass.getField("DEBUG_MID").get(null));
    		DEBUG_MID.setILogLevel(LOG_LEVEL_DEBUG_MID);
    		DEBUG_MAX.setWrappedObject(wrappedLogLevelClass.getField("DEBUG_MAX").get(null));
    		DEBUG_MAX.setILogLevel(LOG_LEVEL_DEBUG_MAX);
    		ALL.setWrappedObject(wrappedLogLevelClass.getField("ALL").get(null));
    		ALL.setILogLevel(LOG_LEVEL_ALL);

        } catch (Throwable e) {
        	// Unwraps the exception so that the printed stack trace shows the underlying cause
        	// rather than the reflective wrapper.
        	if (e instanceof InvocationTargetException) {
        		e = ((InvocationTargetException)e).getTargetException();
        	}
        	e.printStackTrace();
    	}
    }
    
    // Returns null before init runs, or if loading the class failed.
    protected static Class getWrappedClass() {
    	return wrappedLogLevelClass;   	
    }
    
    protected Object getWrappedObject() {
    	return wrappedLogLevel;
    }

    public boolean isInitialized() {
    	if ( wrappedLogLevel != null )
    		return true;
    	else
    		return false;
    }

    // Matches ignoring case and returns the table index as the rank. For example, "debug_min"
    // gives 5, while an unknown name or null gives -1, because equalsIgnoreCase(null) is false.
    public static byte getLogLevel( String sLogLevel ) {

        byte bReturn = -1;
        for ( byte i = 0; i < LOG_STRING_VALUES.length; i++ ) {

            if ( LOG_STRING_VALUES[i].equalsIgnoreCase( sLogLevel )) {
                bReturn = i;
                break;
            }
        }
        return bReturn;
    }

    public String getLogLevel() {

        String returnValue = "unknown";
        // Any rank outside 0 to 8 gives "unknown" instead of an array index error.
        if ( iLogLevel >= 0 && iLogLevel <= 8) {
            returnValue = LOG_STRING_VALUES[ iLogLevel ];
        }

        return returnValue;
    }

}
