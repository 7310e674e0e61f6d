package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * The consumer for lock instrumentation. It defines the methods to call
 * around the acquisition and release of a lock.
 */
public interface ILockConsumer extends IEntryExitConsumer {
	/**
	 * Because ILockConsumer extends IEntryExitConsumer, implementers must supply that interface's
	 * methods as well as the four lock callbacks below.
	 */
	final static String ID =  "@(#)79 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ILockConsumer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/11/07 18:44:17";

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * This marker string is a plain constant; no code shown here parses or checks it.
     */
    static final String MAINT = "@(#) 154203,PK43084";

    /**
     * Notification that a lock is about to be acquired for an object that
     * implements the Lock interface
     * 
     * @param lockClass
     *            the predefined class used to lock this object
     * @param lockId
     *            the ID of this instance of the lock
     * @param lockedObject
     *            the object being locked
     */
    public void objectPreLock(Class lockClass, int lockId, Object lockedObject);
	
	/**
	 * Notification that a lock has just been acquired for an object that
	 * implements the Lock interface
	 * 
	 * @param lockClass
	 *            the predefined class used to lock this object
	 * @param lockId
	 *            the ID of this instance of the lock
	 * @param lockedObject
	 *            the object being locked
	 */
	public void objectPostLock(Class lockClass, int lockId, Object lockedObject);
	
	/**
	 * Notification that a lock is about to be released for an object that
	 * implements the Lock interface
	 * 
	 * @param lockClass
	 *            the predefined class used to lock this object
	 * @param lockId
	 *            the ID of this instance of the lock
	 * @param lockedObject
	 *            the object being locked
	 */
	public void objectPreUnlock(Class lockClass, int lockId, Object lockedObject);
	
	/**
	 * Notification that a lock has just been released for an object that
	 * implements the Lock interface
	 * 
	 * @param lockClass
	 *            the predefined class used to lock this object
	 * @param lockId
	 *            the ID of this instance of the lock
	 * @param lockedObject
	 *            the object being locked
	 */
	public void objectPostUnlock(Class lockClass, int lockId, Object lockedObject);
}
