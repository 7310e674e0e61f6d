/*
 * Estimates how much memory an object graph holds, either as a count of objects or as an
 * approximate byte total, by walking reachable references with reflection. The public
 * countObjectsFrom and countBytesFrom entry points each build a fresh MemoryCounter that holds a
 * counting strategy (ObjectCounter or ByteCounter), an optional IObjectFilter and a depth limit.
 * Each entry point then runs the recursive traversal inside a privileged action. The traversal
 * handles each distinct instance once per call, adds what the strategy says it is worth, and
 * descends through non-static reference fields across the class hierarchy or through object array
 * elements. Objects implementing ICountableObject can exclude references they do not own, byte
 * sizes come from getObjectSize and getLength, and static trace flags gate entry and exit tracing.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.IdentityHashMap;
import java.util.Map;

public class MemoryCounter 
{
    public final static String COPYRIGHT  = "Licensed Materials - Property of IBM\n\n" +
    								        "5724-L62\n\n" + "(C) Copyright IBM Corp. 2004, 2009 All Rights Reserved.\n\n" +
    								        "US Government Users Restricted Rights - Use, duplication or\n" +
    								        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    public final static String ID = "@(#)54 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/MemoryCounter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/4/09 12:18:00" ;
    public final static String MAINT =  "@(#) F188403,190442,193972" ; 
    
    // traceLogger
    public final static String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.MemoryCounter";
    /**
     * Stays null if ProxyLogger.getTraceLogger throws during class initialization.
     */
    static ITraceLogger traceLogger = null;
    static Class cachedClass ; // used to avoid paying the overhead of class.forname 
    
    /*-----------------------------------------------------------------------
	 * Debug code optimization 
	 * -----------------------------------------------------------------------*/
    static boolean debugMinEnabled = false; 
    /**
     * These flags stay false until the logger's init callback runs. Min gates tracing of the
     * public entry points, Mid gates getObjectSize, and Max gates every recursive traversal step,
     * so each check costs one boolean test when tracing is off.
     */
    static boolean debugMidEnabled = false; 
    static boolean debugMaxEnabled = false; 
    
    /*-----------------------------------------------------------------------
	 * traceLogger initialization
	 * -----------------------------------------------------------------------*/
	static {
		// Any Throwable from obtaining the logger is caught here, so a logging failure does not
		// make class initialization of MemoryCounter fail.
		try {
			traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT, new ITraceLoggerInitNotifyRecipient(){

				// Called back once the trace logger is ready; re-reads the three debug levels so
				// the cached flags match the logger's configuration.
				public void notifyTraceLoggerInitialized(ITraceLogger traceLogger) {
		
					// optimize debugging code
					Class callerClass = cachedClass ;
					if ( callerClass == null ){ 
						try { 
							// Resolves this class by name only when cachedClass is still null; a
							// failed lookup is rethrown as NoClassDefFoundError. The same lazy
							// pattern repeats before every trace call below.
							callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
						}
						catch(ClassNotFoundException e)
						{
							throw new NoClassDefFoundError(e.getMessage());
						}
						cachedClass = callerClass;
					}
					// This synchronization is to ensure coherency of 
					// debugXXXEnabled variables in a multi-threaded environment
					synchronized(callerClass)
					{
						// Written while holding the monitor of the class object, so the three
						// flags are published together to other threads that synchronize on the
						// same class.
						debugMaxEnabled = traceLogger.isLogging(LogLevel.DEBUG_MAX);
						debugMidEnabled = traceLogger.isLogging(LogLevel.DEBUG_MID);
						debugMinEnabled = traceLogger.isLogging(LogLevel.DEBUG_MIN);
					}
				}
			});
		}
		catch(java.lang.Throwable t) {
			try {
				// Logs only when a logger was actually obtained and ERROR is enabled; the nested
				// catch swallows any failure of the logging itself.
				if((traceLogger != null) && (traceLogger.isLogging(LogLevel.ERROR)))
				{
					Class callerClass = cachedClass ;
					if ( callerClass == null ){ 
						try { 
							callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
						}
						catch(ClassNotFoundException e)
						{
							throw new NoClassDefFoundError(e.getMessage());
						}
						cachedClass = callerClass;
					}
					traceLogger.exception(LogLevel.ERROR, callerClass, "static initializer", t);
				}
			}
			catch(java.lang.Throwable nested_t) { }
		}
	}
	
    /* ===========================================================================
	 * == Inner class and interface definitions                                   ==
	 * ===========================================================================*/
    public interface IObjectFilter
    {
        /**
         * Returning false leaves o out of the total, but its fields or elements may still be
         * traversed. parentFieldName is null for the root and "name[i]" for an array element
         * reached through field name; depth is 0 for the root and grows by one per reference
         * followed.
         */
        public boolean shouldObjectBeCounted(Object o, String parentFieldName, int depth);

        /**
         * Returning false stops descent into o's fields or elements, while o itself is still
         * counted if shouldObjectBeCounted accepted it.
         */
        public boolean shouldObjectBeTraversed(Object o, String parentFieldName, int depth);
    }
    
    //
    // Base interface for counting, just counters must implement
    //
    private interface ICounter
    {
        /**
         * Strategy that turns one visited object into a contribution to the running total; strings
         * go to countString instead of countObject.
         */
        public long countObject(Object o);
        public long countString(String s);
    }
    
    //
    // Used when counting objects
    //
    private static class ObjectCounter implements ICounter
    {
        /**
         * In object-count mode every non-string instance adds exactly one.
         */
        public long countObject(Object o) {
            return 1;
        }

        /**
         * Each string adds two to the object count instead of one.
         */
        public long countString(String s) {
            return 2;
        }
    }

    //
    // Used when counting bytes
    //
    private static class ByteCounter implements ICounter
    {
        /**
         * Shallow size of the object as estimated by getObjectSize.
         */
        public long countObject(Object o) {
            return getObjectSize(o);
        }

        public long countString(String s) {
            // Shallow String size plus one more header and two bytes per character. For example,
            // on a 32-bit data model a 5-character string adds basicStringSize + 8 + 10.
            return getBasicStringSize(s) + MemoryCounter.classSize + 2 * s.length();
        }

        private int getBasicStringSize(String s) {
            // Negative means not yet measured. The first string seen sets the cache, and since
            // every String has the same declared fields, any string gives the same shallow size.
            if (MemoryCounter.basicStringSize < 0)
            {
                // Cached shallow size of a String object, measured once from the first string seen
                MemoryCounter.basicStringSize = (int) getObjectSize(s);
            }
            return MemoryCounter.basicStringSize;
        }
    }

    public interface ICountableObject
    {
        /**
         * Called for each non-null reference field of an implementing object; returning false
         * skips that referent entirely, so it is neither counted nor traversed through that field.
         */
        boolean isObjectOwned(String fieldName, Object reference);
        /**
         * For arrays held in fields of an object that implements this interface; fieldName is the field the array was reached
         * through, not an element name.
         */
        boolean isArrayObjectOwned(String fieldName, int index, Object reference);
    }

    /* ===========================================================================
	 * == Member Variables                                                        ==
	 * ===========================================================================*/
    static final int classSize = System.getProperty("sun.arch.data.model", "32").equalsIgnoreCase("32") ? 8 : 16;
    /**
     * sun.arch.data.model defaults to "32" when absent; any other value is treated as a 64-bit
     * layout, giving a 16-byte header and 8-byte references instead of 8 and 4.
     */
    private static final int pointerSize = System.getProperty("sun.arch.data.model", "32").equalsIgnoreCase("32") ? 4 : 8;
    /**
     * Volatile so that a string size measured by one thread is visible to others; -1 marks "not
     * measured".
     */
    static volatile int basicStringSize = -1;

    // 
    // Instance variables
    //
    private Map mapAlreadyExamined = new IdentityHashMap();
    /**
     * Per-call strategy: ObjectCounter for countObjectsFrom, ByteCounter for countBytesFrom.
     */
    private ICounter counter;
    /**
     * Null means every object is counted and traversed.
     */
    private IObjectFilter filter;
    /**
     * Zero means no depth limit.
     */
    private int maxDepth;

    /* ==========================================================================
	 * == Object Instantiation                                                  ==
     * ==========================================================================*/
    private MemoryCounter(ICounter counter, IObjectFilter filter, int maxDepth) {
        // Each instance serves exactly one count, so its identity map of examined objects starts
        // empty for every public call.
        this.counter = counter;
        this.filter = filter;
        this.maxDepth = maxDepth;
    }

    /* ==========================================================================
	 * == Public Methods                                                        ==
     * ==========================================================================*/
	public static int countObjectsFrom(Object o)
	{
		// No filter and depth 0, so the whole reachable graph is counted.
		return countObjectsFrom(o, null, 0);
	}
	public static int countObjectsFrom(Object o, IObjectFilter filter)
	{
		return countObjectsFrom(o, filter, 0);
	}
    /**
     * Returns 0 when the traversal throws, because the failure is logged and iCount keeps its
     * initial value.
     */
    public static int countObjectsFrom(final Object o, final IObjectFilter filter, final int maxDepth)
    {
		// traceLogging ENTRY
		if ( MemoryCounter.debugMinEnabled ) {
			Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.entry(LogLevel.DEBUG_MIN, callerClass, "countObjectsFrom(final Object o, final IObjectFilter filter, final int maxDepth)", new Object[] {o, filter, new Integer(maxDepth)});
		}
        // Runs with this class's own permissions so that setAccessible on private fields of
        // arbitrary classes can succeed under a security manager.
        Integer iCount = (Integer) AccessController.doPrivileged(new PrivilegedAction() { public Object run() {
            Integer iReturnObject = null;
            int iCount = 0;
            try {
                MemoryCounter mc = new MemoryCounter(new ObjectCounter(), filter, maxDepth);
                // The root starts at depth 0 with no field name and no parent.
                iCount = mc.traverseObjectsFrom(o, null, 0);
            }
            catch(Throwable t) {
                // Any Throwable, including reflection access failures, ends the count here; the
                // partial total is discarded and 0 is returned.
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                	Class callerClass = cachedClass ;
        			if ( callerClass == null ){ 
        				try { 
        					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
        				}
        				catch(ClassNotFoundException e)
        				{
        					throw new NoClassDefFoundError(e.getMessage());
        				}
        				cachedClass = callerClass;
        			}
                    traceLogger.exception(LogLevel.ERROR, callerClass, "countObjectsFrom(final Object o, final IObjectFilter filter, final int maxDepth)", t);
                }
            }
            iReturnObject = new Integer(iCount);
            return iReturnObject;
        }});
		// traceLogging EXIT
		if ( MemoryCounter.debugMinEnabled ) {
			Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.exit(LogLevel.DEBUG_MIN, callerClass, "countObjectsFrom(final Object o, final IObjectFilter filter, final int maxDepth)", iCount.intValue());
		}
        // The Integer is unboxed after the exit trace so the traced value and the returned value
        // are the same.
        return iCount.intValue();
    }
    
	public static int countBytesFrom(Object o)
	{
	    // Byte total with no filter and no depth limit.
	    return countBytesFrom(o, null, 0);
	}
	
	public static int countBytesFrom(Object o, IObjectFilter filter)
	{
		return countBytesFrom(o, filter, 0);
	}

    /**
     * Same flow as countObjectsFrom, but ByteCounter turns each visited object into an estimated
     * size in bytes.
     */
    public static int countBytesFrom(final Object o, final IObjectFilter filter, int maxDepth) {

		// traceLogging ENTRY
		if ( MemoryCounter.debugMinEnabled ) {
			Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.entry(LogLevel.DEBUG_MIN, callerClass, "countBytesFrom(final Object o, final IObjectFilter filter, int maxDepth)", new Object[] {o, filter, new Integer(maxDepth)});
		}
    	
        Integer iCount = (Integer)AccessController.doPrivileged(new PrivilegedAction(){ public Object run() {
            Integer iReturnObject = null;
            int iCount = 0;
            try {
                // A new counter per call keeps the examined-object map from leaking between
                // separate measurements.
                MemoryCounter mc = new MemoryCounter(new ByteCounter(), filter, maxDepth);
                iCount = mc.traverseObjectsFrom(o, null, 0);
            }
            catch(Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                	Class callerClass = cachedClass ;
        			if ( callerClass == null ){ 
        				try { 
        					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
        				}
        				catch(ClassNotFoundException e)
        				{
        					throw new NoClassDefFoundError(e.getMessage());
        				}
        				cachedClass = callerClass;
        			}
                    traceLogger.exception(LogLevel.ERROR, callerClass, "countBytesFrom(final Object o, final IObjectFilter filter, int maxDepth)", t);
                }
            }
            iReturnObject = new Integer(iCount);
            return iReturnObject;
            
        }});
		
		// traceLogging EXIT
		if ( MemoryCounter.debugMinEnabled ) {
			Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.exit(LogLevel.DEBUG_MIN, callerClass, "countBytesFrom(final Object o, final IObjectFilter filter, int maxDepth)", iCount.intValue());
		}
		
        return iCount.intValue();
    }

    /* ==========================================================================
	 * == Internal Package Methods                                              ==
     * ==========================================================================*/
    /* 
     * traverse the objects slightly differently depending upon whether 
     * it is the initial call from the outside world or if it is an internal
     * recursive call
     */
    int traverseObjectsFrom(Object o, String fieldName, int depth) throws SecurityException,
            IllegalAccessException {
        // External calls have no parent object, so no ICountableObject ownership check applies to
        // the root.
        return traverseObjectsFrom(o, fieldName, depth, null);
    }

    /* ==========================================================================
	 * == Private Methods                                                       ==
     * ==========================================================================*/
    private int traverseObjectsFrom(Object o, String fieldName, int depth, Object parentObject) throws SecurityException,
            IllegalAccessException {
        // traceLogging ENTRY
        if ( MemoryCounter.debugMaxEnabled ) {
        	Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.entry(LogLevel.DEBUG_MAX, callerClass, "traverseObjectsFrom(Object o, String fieldName, int depth, Object parentObject)", new Object[]{ o, fieldName, new Integer(depth), parentObject});
		}
    	
        // Stays 0 when o was already examined, so an object reachable by several paths or through
        // a cycle contributes only once.
        int count = 0;

        // The identity map compares references, not equals(), so two equal but distinct objects
        // are both counted; marking o before recursing also stops cycles from looping.
        if (!mapAlreadyExamined.containsKey(o))
        {
            mapAlreadyExamined.put(o, o);

            // The filter decides counting separately from traversal; a rejected object adds
            // nothing but may still be descended into below.
            if (filter == null || filter.shouldObjectBeCounted(o, fieldName, depth))
            {
                if (o instanceof String)
                    count += counter.countString((String) o);
                else
                    count += counter.countObject(o);
            }

            // Descent stops at the depth limit, at weak references and at strings, whose size
            // countString already covers. With maxDepth 2 the root (depth 0) and its children
            // (depth 1) are traversed, while grandchildren at depth 2 are counted but not
            // descended into.
            if (!(maxDepth != 0 && depth >= maxDepth) && !(o instanceof WeakReference) && !(o instanceof String) && 
                (filter == null || filter.shouldObjectBeTraversed(o, fieldName, depth)))
            {
                Class currentClass = o.getClass();
                if (!currentClass.isArray())
                {
                    while (currentClass != null)
                    {
                        // Walks from the runtime class up through every superclass, so inherited
                        // private fields are included too.
                        Field[] fields = currentClass.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++)
                        {
                            // Needed to read private and protected fields through Field.get.
                            fields[i].setAccessible(true);
        
                            // Static fields belong to the class rather than the instance, so they
                            // are not followed.
                            if ((fields[i].getModifiers() & Modifier.STATIC) == 0)
                            {
                                Class typeOfField = fields[i].getType();
                                // Primitive fields hold no references; their bytes are already
                                // part of the owner's shallow size.
                                if (!typeOfField.isPrimitive())
                                {
                                    // reference the particular field within the original object
                                    Object refObj = fields[i].get(o);
                    
                                    if (refObj != null)
                                    {
                                        if (o instanceof ICountableObject)
                                        {
                                            ICountableObject countable = (ICountableObject) o;
                                            // The owner is asked by field name; a false answer
                                            // skips the referent without counting it.
                                            if (!countable.isObjectOwned(fields[i].getName(), refObj))
                                            {
                                                continue;
                                            }
                                        }
        
                                        // The current object is passed as parent so that, if the
                                        // referent is an array, the owner's isArrayObjectOwned can
                                        // be asked about each element.
                                        count += traverseObjectsFrom(refObj, fields[i].getName(), depth + 1, o);                        
                                    }
                                }
                            }
                        }
        
                        // Ends after java.lang.Object, whose superclass is null.
                        currentClass = currentClass.getSuperclass();
                    }
                }
                else
                {
                    Class componentType = currentClass.getComponentType();
                    // Primitive arrays have no references to follow; their element bytes are in
                    // the array's shallow size.
                    if (!componentType.isPrimitive())
                    {
                        for (int i = 0, arrayLength = Array.getLength(o); i < arrayLength; i++)
                        {
                            // reference the particular element within the original array
                            Object arrayObj = Array.get(o, i);
                            if (arrayObj != null)
                            {
                                // Ownership of elements is asked of the object holding the array
                                // field, using that field's name and the element index.
                                if (parentObject instanceof ICountableObject)
                                {
                                    ICountableObject countable = (ICountableObject) parentObject;
                                    if (!countable.isArrayObjectOwned(fieldName, i, arrayObj))
                                    {
                                        continue;
                                    }
                                }
                            
                                // Arrays cause the field names to contain the index
                                String newFieldName = fieldName;
                                if (newFieldName != null)
                                {
                                    // For an array reached through field items, element 3 is
                                    // reported as items[3]; a root array keeps a null name.
                                    newFieldName = new StringBuffer(String.valueOf(newFieldName)).append("[").append(Integer.toString(i)).append("]").toString();
                                }
                                
                                // A null parent means elements of nested arrays are not subject to
                                // any ownership check.
                                count += traverseObjectsFrom(arrayObj, newFieldName, depth + 1, null);
                            }
                        }
                    }
                }
            }
        }

        // traceLogging EXIT
        if ( MemoryCounter.debugMaxEnabled ) {
        	Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.exit(LogLevel.DEBUG_MAX, callerClass, "traverseObjectsFrom(Object o, String fieldName, int depth, Object parentObject)", count);
		}

        return count;
    }    
        
    /* 
     * Get the shallow size of the passed object: the object overhead plus the
     * size of its instance fields, or of its elements if it is an array
     */
    private static long getObjectSize(Object o) {

        // Sum of the header size and every instance field or array element width, with no padding
        // or alignment added.
        long lSize = 0;

        // traceLogging ENTRY
        if ( MemoryCounter.debugMidEnabled ) {
        	Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.entry(LogLevel.DEBUG_MID, callerClass, "getObjectSize(Object o)", o);
		}
        
        Class currentClass = o.getClass();
        if (!currentClass.isPrimitive())
        {
            // Add in the sizing overhead
            lSize += classSize;
            // For a plain object every declared non-static field in the hierarchy adds its width.
            // For example, on a 64-bit layout an object with one int and one reference field is 16
            // + 4 + 8 = 28.
            if (!currentClass.isArray())
            {
                while (currentClass != null)
                {
                    Field[] fields = currentClass.getDeclaredFields();
                    for (int i = 0; i < fields.length; i++)
                    {
                        // Harmless for sizing since only the declared type is read, not the value.
                        fields[i].setAccessible(true);
        
                        if ((fields[i].getModifiers() & Modifier.STATIC) == 0)
                        {
                            Class typeOfField = fields[i].getType();
                            lSize += getLength(typeOfField);
                        }
                    }
        
                    currentClass = currentClass.getSuperclass();
                }
            }
            else
            {
                // Arrays add length times element width, e.g. an int[10] on a 32-bit layout is 8 +
                // 10 * 4 = 48 bytes; the length field itself is not added.
                lSize += Array.getLength(o) * getLength(currentClass.getComponentType());
            }
        }

        // traceLogging EXIT
        if ( MemoryCounter.debugMidEnabled ) {
        	Class callerClass = cachedClass ;
			if ( callerClass == null ){ 
				try { 
					callerClass =  Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter");
				}
				catch(ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = callerClass;
			}
			traceLogger.exit(LogLevel.DEBUG_MID, callerClass, "getObjectSize(Object o)", lSize);
		}

        return lSize;
    }

    /*
     * Compute the size of the field passed based upon the type of the field
     */
    private static int getLength(Class type) {
        // The default of 4 covers int and float, the primitives not matched below.
        int iLength = 4;
        if (type.isPrimitive())
        {
            
            if (type == Boolean.TYPE || type == Byte.TYPE)
            {
                iLength = 1;
            }
            else if (type == Character.TYPE || type == Short.TYPE)
            {
                iLength = 2;
            }
            else if (type == Long.TYPE || type == Double.TYPE)
            {
                iLength = 8;
            }
        }
        else
        {
            // Every reference field or element costs one pointer, 4 or 8 bytes depending on the
            // data model.
            iLength = pointerSize;
        }
        
        return iLength;
    }
}
