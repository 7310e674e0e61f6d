/*
 * Base class for an object that remembers another object without keeping it alive, holding it
 * through a weak reference. A remembered object can also carry helper objects stored under string
 * keys, and it can optionally place itself in the thread context store's remembered-object cache
 * when it is built. Subclasses decide ownership, lookup text and extra properties; the defaults
 * here answer true, null or nothing.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Properties;

public abstract class RememberedObject implements IRememberedObject
{
	public static final String COPYRIGHT = 
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-L62\n\n" +
	    "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
	    "US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID =
	    "@(#)12 1.4.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/RememberedObject.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/4/09 12:18:02"; //$NON-NLS-1$
	public static final String MAINT = 
		"@(#) 151044,165187,184117,193972";	
	
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.RememberedObject";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	/**
	 * Weak, so remembering an object never keeps it reachable; once it is collected,
	 * getOriginalObject returns null and getResourceName falls back to an empty name.
	 */
	private WeakReference refToOriginalObject;
	private WeakReference refToLinkedObject;
	/**
	 * Created lazily on the first attachObject call; both methods that touch it synchronize on
	 * this instance, so the null check and the creation cannot race.
	 */
	private HashMap attachedObjects;
	
	// Thread context store that receives remembered objects created with saveInCache set.
	private static IThreadContextStore tcs = ThreadContextStore.getInstance();

	static Class thisClass;
	static {
		// Resolves this class by name only if thisClass is still unset, caches it, and registers
		// it with BcmBootstrap as a product class; a ClassNotFoundException is turned into a
		// NoClassDefFoundError, which stops the class from loading.
		Class productClass = thisClass;
		if (productClass == null)
		{
			try {
				productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject");
			}
			catch (ClassNotFoundException e) {
				// This should never happen!
				throw new NoClassDefFoundError(e.getMessage());
			}
			thisClass = productClass;
		}
		BcmBootstrap.registerProductClass(productClass);		
	}
	
	public RememberedObject(Object originalObject)
	{
		// Passes false, so objects built this way are never added to the remembered-object cache.
		this(originalObject, false);
	}

	public RememberedObject(Object originalObject, boolean saveInCache)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "RememberedObject(Object originalObject, boolean saveInCache)", originalObject, new Boolean(saveInCache));
		}		
		refToOriginalObject = new WeakReference(originalObject);
		
		// Both conditions must hold; if the store instance is null or the caller passed false, the
		// object stays out of the cache. It is added while still being constructed, before any
		// subclass constructor body runs.
		if( (tcs != null) && saveInCache ){
			tcs.addToRememberedObjectCache(this);
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "RememberedObject(Object originalObject, boolean saveInCache)");
		}		
	}
	
	public Object getOriginalObject()
	{
		return refToOriginalObject.get();
	}

	/** 
	 * Attaches an object to this RememberedObject under the given key.
	 * 
	 * @param key
	 * @param attachedObject
	 */
	public synchronized void attachObject(String key, Object attachedObject)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "attachObject(String key, Object attachedObject)", key, attachedObject);
		}		
		if (attachedObjects == null)
		{
			attachedObjects = new HashMap();
		}
		// HashMap semantics apply: a second put with the same key replaces the earlier object, and
		// a null key or value is accepted.
		attachedObjects.put(key, attachedObject);
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "attachObject(String key, Object attachedObject)");
		}		
	}
	
	public synchronized Object getAttachedObject(String key)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getAttachedObject(String key)", key);
		}		
		// Stays null both when nothing was ever attached and when the key is absent, so callers
		// cannot tell those cases apart.
		Object returnObj = null;
		if (attachedObjects != null)
		{
			returnObj = attachedObjects.get(key);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getAttachedObject(String key)", returnObj);
		}		
		return returnObj;
	}
	
	public String getResourceName()
	{
		String resourceName = "";	//$NON-NLS-1$
		Object originalObject = getOriginalObject();
		if (originalObject != null)
		{
			resourceName = originalObject.toString();
		}
		return resourceName;
	}

	public void setLookupText(String lookupText)
	{
	}

	public String getLookupText()
	{
		return null;
	}

	public Properties getAdditionalProperties()
	{
		return null;
	}

	/**
	 * Tells whether the referenced object is owned by this RememberedObject.
	 * The default implementation always returns true.
	 * 
	 * @return boolean
	 */
	public boolean isObjectOwned(String fieldName, Object refToObject) {
		return true;
	}
	
	/**
	 * Tells whether the referenced array element is owned by this RememberedObject.
	 * The default implementation always returns true.
	 * 
	 * @return boolean
	 */
	public boolean isArrayObjectOwned(String fieldName, int index, Object refToObject) {
		return true;
	}
}
