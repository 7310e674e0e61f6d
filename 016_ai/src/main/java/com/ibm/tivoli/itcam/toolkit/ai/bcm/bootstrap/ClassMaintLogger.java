package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.WeakHashMap;

/**
 * This class is used to provide logging of maintenance identification strings found in the interesting classes.
 */

class ClassMaintLogger {
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n";

	public static final String ID = "@(#)54 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/ClassMaintLogger.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/27/07 18:32:08";
	public static final String MAINT = "@(#) 165187,180800";

	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.bootstrap.ClassMaintLogger";
	/**
	 * Set once when the class is loaded; every trace and log call in this file goes through this
	 * logger under TRACE_COMPONENT.
	 */
	private static ITraceLogger TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	static {
		// Registering in the static initializer puts this class's ID and MAINT strings on record
		// as soon as the class is initialized, before any instance exists.
		BcmBootstrap.registerProductClass(ClassMaintLogger.class);
	}
	
	/**
	 * Wrapper class around a reference to a class that is being scanned.
	 * There should be one of these for each class being scanned.
	 */
	private class ClassInfo {
		
		/**
		 * Weak reference to the class.
		 */
		private WeakReference refToClass;
		
		/**
		 * Indication that this class's maintenance information has already been logged.
		 */
		boolean beenLoggedAlready;
		
		/**
		 * Constructor.
		 * 
		 * @param theClass the class whose information is to be recorded.
		 */
		ClassInfo(Class theClass) {
			// Only a weak reference is kept, so holding a ClassInfo does not keep the class, or
			// its loader, from being unloaded.
			this.refToClass = new WeakReference(theClass);
		}
		
		/**
		 * Return the information concerning this class that should be logged.
		 * 
		 * @return information to be logged
		 */
		String getClassLogInfo() {
			
			if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				TraceLogger.entry(LogLevel.DEBUG_MAX, this, "getClassLogInfo()");
			}
			
			// The field reading runs in a privileged block so that getField, setAccessible and get
			// use this code's own permissions rather than those of whoever called it.
			StringBuffer sb = (StringBuffer) AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
			
					StringBuffer sb = new StringBuffer();

					// Returns null once the class has been collected, and the result is then an
					// empty string, which callers skip.
					Class theClass = (Class) refToClass.get();
					
					if (theClass != null) {

						String className = theClass.getName();
						
						// Beginning of one class
						sb.append("Class: ").append(className).append("\n");
						
						// Look for specific maintenance fields
						String[] fieldsToGet = new String[] {"ID", "MAINT"};
						for (int i=0; i<fieldsToGet.length; i++) {
							try {
								// getField finds public fields only, including inherited ones, so
								// a class with a non-public ID or MAINT is reported as unknown.
								Field theField = theClass.getField(fieldsToGet[i]);
								
								// Try to ensure that we can get the value of the field
								theField.setAccessible(true);
								
								// The null receiver works only for static fields; an instance
								// field throws here and is caught below.
								Object value = theField.get(null);
								// A field whose value is null throws NullPointerException here;
								// the Throwable handler below traces it and nothing is added for
								// that field.
								sb.append("          ").append(fieldsToGet[i]).append(" = ").append(value.toString()).append("\n");
								
							} catch (NoSuchFieldException e) {
								sb.append("          ").append(fieldsToGet[i]).append(" unknown").append("\n");
								
							} catch (Throwable t) {
								// Any other failure drops that one field from the output and the
								// loop continues with the next field name.
								if (TraceLogger.isLogging(LogLevel.DEBUG_MIN)) {
									TraceLogger.exception(LogLevel.DEBUG_MIN, BcmBootstrap.class, "getClassLogInfo()" ,t);
								}
							}
						}
					}
					
					return sb;
				}
			});
			
			if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
				TraceLogger.exit(LogLevel.DEBUG_MAX, this, "getClassLogInfo()", sb.toString());
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * Mapping of a Class to a ClassInfo wrapper object.  Includes any classes about which we wish to record information.
	 */
	private WeakHashMap setOfClasses;
	
	ClassMaintLogger() {
		if (TraceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			TraceLogger.entry(LogLevel.DEBUG_MIN, this, "ClassMaintLogger()");
		}
		
		// Keyed weakly by Class, so entries disappear when a registered class is unloaded; every
		// access is made while synchronized on this.
		setOfClasses = new WeakHashMap();
		
		if (TraceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			TraceLogger.exit(LogLevel.DEBUG_MIN, this, "ClassMaintLogger()");
		}
	}

	/**
	 * Mark the class as logged and report whether this caller is the first to do so.
	 *
	 * @param CI the class wrapper to mark
	 * @return true if the class had not been marked as logged before this call
	 */
	private synchronized boolean claimForLogging(ClassInfo CI) {
		boolean claimed = !CI.beenLoggedAlready;
		CI.beenLoggedAlready = true;
		return claimed;
	}

	/**
	 * Add the information about this class to the list of classes to be scanned for maintenance identification information.
	 *
	 * @param theClass the class to be remembered for maintenance identification scanning.
	 */
	void registerProductClass(Class theClass) {
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "registerProductClass(Class theClass)");
		}
		
		ClassInfo CI = null;
		
		// Checking and inserting under one lock means a class registered twice gets a single
		// ClassInfo, and only the first caller receives a non-null CI.
		synchronized(this) {
			if (setOfClasses.get(theClass) == null) {
				CI = new ClassInfo(theClass);
				setOfClasses.put(theClass, CI);
			}
		}
		
		// Logging happens outside the lock, so the reflection and trace output do not block other
		// threads that are registering classes.
		if (TraceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			// With minimal tracing on, log the identification strings right now
			if (CI != null && claimForLogging(CI)) {
				// claimForLogging marked it before the text is tested, so a class whose reference was
				// already cleared is also never tried again by writeAllClassInfo.
				String stringInfoText = CI.getClassLogInfo();
				
				if (stringInfoText != null && stringInfoText.length() > 0) {
					TraceLogger.log(LogLevel.DEBUG_MIN, this, "registerProductClass(Class theClass)", stringInfoText);
				}
			}
		}
		
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "registerProductClass(Class theClass)");
		}
	}

	/**
	 * Ask each of the classes mentioned in the list to write out "maintenance identification" information that we can use for support purposes.
	 */
	void writeAllClassInfo() {
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "writeAllClassInfo()");
		}
		
		ClassInfo[] CIs = null;
		
		// The values are copied into an array while the lock is held, so that the rest of the
		// method can iterate without a concurrent modification of the map.
		synchronized(this) {
			
			// Snapshot the current contents
			Collection c = setOfClasses.values();
			
			CIs = new ClassInfo[c.size()];
			c.toArray(CIs);
		}
		
		// Now we can query each one and do something with the info we get
		StringBuffer sb = new StringBuffer();
		try {
			for (int i=0; i<CIs.length; i++) {
				// Classes already logged when they were registered with DEBUG_MIN tracing are
				// skipped, so each class is reported at most once in total.
				if (claimForLogging(CIs[i])) {
					String stringInfoText = CIs[i].getClassLogInfo();
					
					if (stringInfoText != null && stringInfoText.length() > 0) {
						sb.append("\n").append(stringInfoText);
					}
				}
			}
			
			// All pending classes go out as one INFO record, and when there is nothing new no
			// record is written at all.
			if (sb != null && sb.length() > 0) {
				TraceLogger.log(LogLevel.INFO, this, "writeAllClassInfo()", sb.toString());
			}
		} catch (Throwable t) {
			if (TraceLogger.isLogging(LogLevel.ERROR)) {
				TraceLogger.exception(LogLevel.ERROR, this, "writeAllClassInfo()", t);
			}
		}
		
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "writeAllClassInfo()");
		}
	}
}
