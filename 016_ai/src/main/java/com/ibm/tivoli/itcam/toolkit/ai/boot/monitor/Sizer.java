package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * This class can be used to measure memory consumption by our Data
 */
public final class Sizer {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)10 1.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/Sizer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/24/08 11:18:53";
    public static final String MAINT = "@(#) 189740, 189741, 189742, 189743";

	/**
	 * The object alignment is 8 on a 32-bit JVM and 16 otherwise. An absent property is treated as
	 * 32-bit.
	 */
	private static final int nearestBytes = System.getProperty("sun.arch.data.model", "32").equalsIgnoreCase("32") ? 8 : 16;
    private long classSize = 0;

    /**
     * Build a Sizer to measure memory consumption by Data of the specified class
     * @param clazz Class of Data for which memory consumption is to be measured
     */
	public Sizer(Class clazz) {
		classSize = getSize(clazz);
	}

    /**
     * You should not attempt to use this method unless you are not interested
     * in accurate measurements. This provides an initial estimate using class
     * memory required only and ignores string and instance related bytes.
     * 
     * @param clazz Class of Data for which initial estimate of memory consumption required
     * @return Long representing initial estimate of memory consumption by Data of that class
     */
	public static long getSize(final Class clazz) {
		if(clazz == null)
			return 0;
		
        long result = 0;
        Field[] fields = (Field[])AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return clazz.getDeclaredFields();
			}
        });
	    // Only static fields are counted here. Primitives use their own size and references use
	    // the pointer size.
	    for(int i=0;i < fields.length; i++)
	        if(Modifier.isStatic(fields[i].getModifiers()))
	            if(fields[i].getType().isPrimitive())
	            	result += MemorySizes.getPrimitiveFieldSize(fields[i].getType());
	            else
                    result += MemorySizes.getPointerSize();
        
		result += getSize(clazz.getSuperclass());
	    result += MemorySizes.getClassSize();
        return roundUpToNearestBytes(result);
	}

    /**
     * Call this once per sizer to measure memory consumption. Callers should
     * address contention issues which could arise from using one sizer to
     * measure the memory consumed by multiple threads prior to arriving at
     * this method.
     * 
     * @param obj Object whose memory consumption is to be measured
     * @return Long representing measured memory consumption by object
     */
	public synchronized long getSize(Object obj) {
		long result = _getSize(obj);
		result += MemorySizes.getClassSize();
		return roundUpToNearestBytes(result);
	}
	
	private boolean skipObject(Object obj) {
		// Interned strings are shared and count as 0 bytes. A copy is interned, so a string not in the
		// pool is measured and not pooled itself; the null check only follows because instanceof is
		// false for null.
		if(obj instanceof String && obj == new String((String) obj).intern())
			return true;
		if(obj == null)
			return true;
		return false;
	}

    /*
     * Sums the sizes of the instance fields declared by the object's class.
     */
	private long _getSize(Object obj) {
		if(skipObject(obj))
			return 0;
		long result = 0;
		final Class clazz = obj.getClass();
		Field[] fields = (Field[])AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return clazz.getDeclaredFields();
			}
		});
		for(int i=0;i < fields.length; i++)
			if(!(Modifier.isStatic(fields[i].getModifiers())))
				if(fields[i].getType().isPrimitive())
					result += MemorySizes.getPrimitiveFieldSize(fields[i].getType());
				else
					result += MemorySizes.getPointerSize();
		// Every object is an instance of Object, so this branch never runs and superclass fields
		// are not added.
		if(!(obj instanceof Object))
			result += _getSize(clazz.getSuperclass());
		return result;

	}
	
	/**
	 * Rounds up to the alignment; for example, with an alignment of 8, 20 becomes 24 and 24 stays
	 * 24.
	 */
	private static long roundUpToNearestBytes(long result) {
        if(result % nearestBytes != 0) 
            result += nearestBytes - (result % nearestBytes);
        return result;
	}
	

}
