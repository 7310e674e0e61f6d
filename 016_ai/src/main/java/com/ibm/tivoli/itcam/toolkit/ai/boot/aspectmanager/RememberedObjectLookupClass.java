/*
 * Builds remembered objects by reflection from a class and a constructor signature. The
 * constructor looks up the matching public constructor at once, so a missing one fails creation.
 * The class and the constructor are held only weakly. buildObject uses the cached constructor, or
 * looks it up again from the class if that reference was cleared. It returns null when the class
 * is gone or anything fails.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class RememberedObjectLookupClass 
{
	public static final String COPYRIGHT = 
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-L62\n\n" +
	    "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
	    "US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID =
	    "@(#)13 1.5 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/RememberedObjectLookupClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/12/07 12:11:55"; //$NON-NLS-1$
	public static final String MAINT = 
		"@(#) 151044,165187,169134,180800";	
	
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.boot.aspectmanager.RememberedObjectLookupClass";
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	/**
	 * Both references are weak so this lookup helper does not keep the target class, or its
	 * loader, from being unloaded.
	 */
	private WeakReference theClassRef;
	private WeakReference theConstructorRef;
	/**
	 * Kept strongly so the constructor lookup can be repeated after the weak constructor reference
	 * is cleared.
	 */
	private Class[] constructorArgs;

	static Class thisClass;
	static {
		Class productClass = thisClass;
		if (productClass == null)
		{
			try {
				productClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObjectLookupClass");
			}
			catch (ClassNotFoundException e) {
				// This should never happen!
				throw new NoClassDefFoundError(e.getMessage());
			}
			thisClass = productClass;
		}
		BcmBootstrap.registerProductClass(productClass);		
	}
	
	public RememberedObjectLookupClass(Class theClass, Class[] constructorArgs) throws Exception
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "RememberedObjectLookupClass(Class theClass, Class[] constructorArgs)", theClass, constructorArgs);
		}		
		theClassRef = new WeakReference(theClass);
		// A NoSuchMethodException from getConstructor propagates out of this constructor, so an
		// instance only exists if a matching public constructor was found when it was built.
		theConstructorRef = new WeakReference(getConstructor(theClass, constructorArgs));
		this.constructorArgs = constructorArgs;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "RememberedObjectLookupClass(Class theClass, Class[] constructorArgs)");
		}		
	}

	public IRememberedObject buildObject(Object args[]) 
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "buildObject(Object[] args)", args);
		}		
		IRememberedObject returnObject = null;
		
		try {
			Constructor constructor = (Constructor) theConstructorRef.get();
			if (constructor == null)
			{
				Class theClass = (Class) theClassRef.get();
				if (theClass != null)
				{
					// The rediscovered constructor is used but not stored back, so every later
					// call repeats this lookup while the constructor reference stays cleared.
					constructor = getConstructor(theClass, constructorArgs);
				}
			}

			if (constructor != null)
			{
				// args must match constructorArgs in count and types; if the built object does not
				// implement IRememberedObject, the cast throws and the catch below returns null.
				returnObject = (IRememberedObject) constructor.newInstance(args);
			}
		}
		catch (Throwable e)
		{
            // Any failure, including a wrong argument, an exception thrown by the target
            // constructor or a failed cast, is reported to BcmBootstrap and the error trace, and
            // buildObject then returns null.
            BcmBootstrap.exceptionOccurred(getClass(), "buildObject(Object[] args)", e);
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this, "buildObject(Object[] args)", e);
			}				
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "buildObject(Object[] args)", returnObject);
		}		
		return returnObject;
	}
	
	
	private Constructor getConstructor(final Class theClass, final Class[] constructorArgs) throws NoSuchMethodException
		{
			// The lookup runs inside doPrivileged, so the security check is made against this
			// code's permissions rather than those of its callers.
			Object constructorObject = AccessController.doPrivileged(new PrivilegedAction()
					{
						public Object run()
						{
							Object returnObject = null;
							
							try{
								returnObject = theClass.getConstructor(constructorArgs);
							} catch (NoSuchMethodException t){
								// PrivilegedAction.run cannot throw a checked exception, so the
								// exception is returned as the result and rethrown once the
								// privileged block has ended.
								returnObject = t;
							}
							
							return returnObject;
						}
					});
			
			// Rethrow a NoSuchMethodException returned by the privileged action
			if ((constructorObject != null) && (constructorObject instanceof NoSuchMethodException)){
				throw (NoSuchMethodException)constructorObject;
			}
			return (Constructor)constructorObject;		
	}
}
