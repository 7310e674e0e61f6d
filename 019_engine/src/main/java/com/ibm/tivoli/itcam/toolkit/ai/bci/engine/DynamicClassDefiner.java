/*
 * Defines class-file bytes directly into a chosen class loader, after first defining each
 * referenced class that the loader cannot already see. A public defineClass call picks the target
 * loader: a loader-name match from the callback, a BCMHelper override, or the loader furthest up
 * the parent chain that can see every reference. It then defines the callback's indirectly
 * referenced classes and recurses through defineClassInternal, defineDependentClasses and
 * defineDependentClass, so dependencies are defined before the classes that use them. Inner
 * classes of the class being defined are queued and defined just before it. A static, lock-guarded
 * map records per loader which names were defined, and protection domains are cached per code
 * source and loader.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ArrayJavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDynamicallyDefinedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.boot.classloader.ILoadedClassFile;
import com.ibm.tivoli.itcam.toolkit.ai.boot.classloader.ParentLastClassLoader;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.LockException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/*
 * Allows a target class (i.e. a class being altered or referenced in an
 * instrumentation) to be defined dynamically.  Assumes that the class definition
 * exists in the same jar/war/ear file as the defining class.
 */
public class DynamicClassDefiner extends BCIHelper {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
    public static final String ID = "@(#)14 1.13 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/DynamicClassDefiner.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/10 14:44:56";
    public static final String MAINT = "@(#) 179065,179600,179751,182037,183141,184511,184117,184905,185980,184067,189922,191865,193666,193953,PM08518";
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.DynamicClassDefiner";
    /**
     * Shared by all instances and the static helpers; calls here check isLogging first, so trace
     * arguments are only built when that level is enabled.
     */
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.DynamicClassDefiner");

    /**
     * Holds the name and bytes of an inner class of the class being defined. It is queued while
     * dependencies are walked so it can be defined into the same loader as its outer class, just
     * before that outer class.
     */
    private static class DeferredInnerClass
    {
    	String  className;
    	byte [] classFileImage;

    	DeferredInnerClass(String nextClassName, byte [] nextClassFileImage)
    	{
    		className      = nextClassName;
    		classFileImage = nextClassFileImage;
    	}
    }

    /**
     * Per-loader record of the class names this code has defined into that loader. Instances live
     * as values in classLoaderMap, and their set is only read or changed while classLoaderMapLock
     * is held.
     */
    private static class DynamicDefinitionHistory {
    	HashSet dynamicallyDefinedClasses = new HashSet();    	
    }

    /**
     * Signals that a class or one of its dependencies could not be defined. The internal methods
     * rethrow it unchanged and wrap any other Throwable in it, and the public defineClass turns it
     * into a false result with a logged warning.
     */
    public static class UnableToDefineException extends Exception
    {
    	private Throwable imbeddedException;
    	
    	UnableToDefineException(String msg)
    	{
    		super(msg);
    	}

    	/**
    	 * Takes the cause's message as its own and keeps the cause for getImbeddedException; the
    	 * message-only constructor leaves the cause null.
    	 */
    	UnableToDefineException(Throwable imbeddedException)
    	{
    		this(imbeddedException.getMessage());
    		this.imbeddedException = imbeddedException;
    	}
    	
    	public Throwable getImbeddedException()
    	{
    		return imbeddedException;
    	}
    	
    }
    
    /**
     * Cache key pairing a CodeSource with a loader that is held only weakly, so a cache entry does
     * not keep the loader reachable.
     */
    private static class PDCacheKey
    {
    	private CodeSource    codeSource;
    	WeakReference refToClassLoader;
    	private int           hashVal;

    	PDCacheKey(CodeSource codeSource, ClassLoader classLoader)
    	{
    		this.codeSource = codeSource;
    		refToClassLoader = new WeakReference(classLoader);
    		// The hash is computed once from both parts and stored, so the key's bucket stays the
    		// same even after the loader is collected.
    		hashVal = codeSource.hashCode() ^ classLoader.hashCode();
    	}

    	public int hashCode()
    	{
    		return hashVal;
    	}
    	
    	public boolean equals(Object o)
    	{
    		boolean bReturn = false;

    		if (o instanceof PDCacheKey)
    		{
    			PDCacheKey other = (PDCacheKey)o;
    			
    			ClassLoader classLoader = (ClassLoader)this.refToClassLoader.get();
    			ClassLoader otherClassLoader = (ClassLoader)other.refToClassLoader.get();
    			
    			// Loaders are compared by identity. Once this key's loader has been collected,
    			// equals returns false for every argument, itself included, so a lookup can never
    			// match a stale entry.
    			bReturn =  classLoader != null &&
    					   classLoader == otherClassLoader &&
    					   this.codeSource.equals(other.codeSource);
    		}

    		return bReturn;
    	}
    }
    
	/**
	 * Used to record the classes dynamically defined into a class loader.  We don't
	 * want to attempt dynamic definition more than one time as we will otherwise
	 * trigger a LinkageError.  Use a WeakHashMap so that the entry gets removed
	 * when the key (target class loader) is marked for garbage collection.  This
	 * prevents the heap from getting loaded with invalid data.
	 */
	private static WeakHashMap classLoaderMap = new WeakHashMap();
	/**
	 * Guards classLoaderMap and every history set in it. Lookups take it shared; creating a
	 * history entry and adding names take it exclusively.
	 */
	private static Lock classLoaderMapLock = new Lock("DynamicClassDefiner.classLoaderMapLock");

	/*
	 * The callback class */
	private IDynamicallyDefinedClass callbackClass;

	/**
	 * The class loader into which the class will be dynamically defined 
	 */
	private ClassLoader targetClassLoader;

	/**
	 * Used to keep track of the classes that have been examined.  Don't want to 
	 * examine an object more than once.
	 */
	private HashSet classesExamined;
	
	/*
	 * An object encapsulating the history of the previous dynamic class definitions */
	private DynamicDefinitionHistory classLoaderHistory;

	/**
	 * The class loader that actually contains the class that is making this
	 * callback.  Note that the programmer does have the flexibility to 
	 * define the class to a different loader.  However, our search for
	 * referenced classes will be based upon this class loader.
	 */
	private ClassLoader classLoaderContainingCallback;

	/**
	 * The (optional) BCMHelper included in this package.  May be null.
	 */
	private BCMHelper bcmHelper;

	/*
	 * The dynamically defined class is normally defined into the deepest ClassLoader
	 * that is found that fulfills the requirements of all of the dependent classes. 
	 * However, this boolean is used to indicate that the dynamically defined class  
	 * must  _not_ be defined into a parent class loader.
	 */
	private boolean definedToSpecificClassLoader;
	
	/**
	 * Referenced inner classes may occur 'before' the definition of the outer class
	 * that they relate to.  We therefore defer the definition of these classes
	 * until the definition of the outer class.
	 */
	private List deferredInnerReferencedClasses;
	
	/**
	 * The prefix of inner-classes - i.e. the classname, followed by a '$'
	 */
	private String innerClassPrefix;
	
	/*
	 * The name of the class being defined */
	private String classBeingDefined;

	/**
	 * Does the loader setup of the one-argument constructor, then chooses where class bytes are
	 * read from. By default that is the loader of this class. When the callback names jar files,
	 * it is instead a ParentLastClassLoader with no parent, built over those files that exist.
	 * Missing files are dropped, so an array of only missing files still yields a loader, just one
	 * with no URLs. Any failure while building it is logged and the default is kept.
	 */
	public DynamicClassDefiner(IDynamicallyDefinedClass callbackClass, ClassLoader classLoader) {

		this(classLoader);

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this,
					"DynamicClassDefiner(IDynamicallyDefinedClass callbackClass, ClassLoader classLoader)",
					callbackClass,
					classLoader);
		}

		this.callbackClass = callbackClass;

		classLoaderContainingCallback = this.getClass().getClassLoader();

		// First of all, let's ensure that we're using the appropriate 
		// class loader for the class that may contain this callback class
		
		File[] jarFilesContainingCallback = callbackClass.getJarFile();

		if (jarFilesContainingCallback != null)
		{
			try
			{
				ArrayList listOfURLs = new ArrayList();
				
				for (int i=0; i<jarFilesContainingCallback.length; i++)
				{
					if (jarFilesContainingCallback[i].exists())
					{
						listOfURLs.add(jarFilesContainingCallback[i].toURL());
					}
				}

				URL[] jarFilesURLs = new URL[listOfURLs.size()];
				listOfURLs.toArray(jarFilesURLs);
				
				classLoaderContainingCallback = new ParentLastClassLoader(jarFilesURLs, null);
			}
			catch (Throwable t)
			{
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									this,
									"DynamicClassDefiner(IDynamicallyDefinedClass callbackClass, ClassLoader classLoader)",t);
				}			}
		}
		else if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger
			.log(
					LogLevel.DEBUG_MIN,
					this,
					"DynamicClassDefiner(IDynamicallyDefinedClass callbackClass, ClassLoader classLoader)", "Missing jar file associated with callback class " + callbackClass.getClassName());
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this,
					"DynamicClassDefiner(IDynamicallyDefinedClass callbackClass, ClassLoader classLoader)");
		}
	}

	/**
	 * Records the loader that classes go into and starts empty examined and deferred collections.
	 * This constructor alone leaves callbackClass null, while defineClass reads callbackClass
	 * without a null check, so defining relies on the two-argument constructor having set it.
	 */
	public DynamicClassDefiner(ClassLoader classLoader) {

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this,
					"DynamicClassDefiner(ClassLoader classLoader)", classLoader);
		}

		this.targetClassLoader = classLoader;
		// No method here ever removes from classesExamined, so a name examined once is skipped by
		// every later define call on the same instance.
		classesExamined = new HashSet();
		deferredInnerReferencedClasses = new ArrayList();

		// Will return null if no BCMHelper implementation was
		// provided to BCMBootstrap
		bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this,
					"DynamicClassDefiner(ClassLoader classLoader)");
		}
	}

	/**
	 * Retrieves the specified class as an InputStream
	 * 
	 * @param className
	 *            name of class to be retrieved
	 * @return stream describing the class, or null if the class was not
	 *         retrieved
	 */
	public InputStream getClassImage(String className) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"getClassImage(String className)", className);
		}

		// Looks only in classLoaderContainingCallback, not in the target loader, for the resource
		// named by externalizeClassName plus ".class".
		InputStream is = getResourceAsStream(classLoaderContainingCallback,
				externalizeClassName(className) + ".class");

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, this,
					"getClassImage(String className)", is);
		}

		return is;
	}

	/**
	 * Dynamically defines the specified class to the target class loader.
	 */
	public byte[] defineClassAndReturn(String className) throws IOException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.entry(LogLevel.DEBUG_MIN, this,
					"defineClassAndReturn(String className)", className);
		}

		byte [] classFileImage = (byte [])null;
		CodeSource codeSource  = null;

		// First of all, let's obtain the class from our correct class loader
		if (classLoaderContainingCallback instanceof ParentLastClassLoader)
		{
			ParentLastClassLoader plClassLoader = (ParentLastClassLoader)classLoaderContainingCallback;
			ILoadedClassFile loadedClass = plClassLoader.getClassLocally(className);
	
			if (loadedClass != null)
			{
				classFileImage = loadedClass.getClassFileImage();
                codeSource     = loadedClass.getCodeSource();
				loadedClass.close();
			}
		}
		else
		{
			// Use the old fashioned way of finding this class
			InputStream is = getClassImage(className);

			if (is != null)
			{
				classFileImage = convertToByteArray(is);
			}
		}

		// The bytes are returned only when defineClass reports success; a class that cannot be
		// found or cannot be defined yields null.
		if (classFileImage != null)
		{
			if (!defineClass(className, classFileImage, codeSource))
			{
				classFileImage = (byte [])null;
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this,
					"defineClassAndReturn(String className)", classFileImage);
		}

		return classFileImage;
	}
	
	/**
	 * Dynamically defines the specified class to the target class loader.
	 */
	public boolean defineClass(String className) throws IOException {
		
		// A non-null array from defineClassAndReturn means the class was both found and defined.
		boolean bReturn = defineClassAndReturn(className) != null;
		
		return bReturn;
	}

	/**
	 * Dynamically defines the specified class to the target class loader.
	 */
	public boolean defineClass(String className, byte [] classFileImage) {

		// With no CodeSource, defineClassFromByteArray passes a null protection domain to the
		// loader.
		return defineClass(className, classFileImage, null);

	}

	/**
	 * Dynamically defines the specified class to the target class loader.
	 */
	public boolean defineClass(String className, byte [] classFileImage, CodeSource codeSource) {

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger
					.entry(LogLevel.DEBUG_MIN,
							this,
							"defineClass(String className, byte[] classFileImage, CodeSource codeSource)",
							new Object[] { className, classFileImage, codeSource });
		}

		boolean bReturn = false;

		// Sets per-call state: the name used in error messages, the "$"-suffixed prefix that marks
		// this class's inner classes for deferral, and an empty deferral queue. For a.b.Outer the
		// prefix is a.b.Outer$, so a.b.Outer$1 is queued while a.b.OuterX is not.
		classBeingDefined = className;
		innerClassPrefix = className + "$";
		deferredInnerReferencedClasses.clear();

		try {
			String classLoaderClassName = callbackClass.getDefineToClassLoaderName();

			// With a configured loader name, the walk starts at the target and climbs parents
			// until a loader's class name matches the mask, and that loader replaces
			// targetClassLoader. If nothing matches, targetClassLoader ends up null and this
			// method returns false without defining anything.
			if (classLoaderClassName != null)
			{
				StringMask classLoaderStringMask = 
					new StringMask(classLoaderClassName, true);

				while (targetClassLoader != null) {
					
					if (classLoaderStringMask.matches(targetClassLoader.getClass().getName())) {

						definedToSpecificClassLoader = true;	
						break;
					}
					
					targetClassLoader = targetClassLoader.getParent();		
				}
			}
			
			// Without a mask match, the callback's search preference decides; if it declines the
			// search, every definition in this call goes to the target loader itself.
			if (!definedToSpecificClassLoader)
			{
				// Don't bother looking for the best class loader if 
				// the callback prohibits it.
				definedToSpecificClassLoader = 
					!callbackClass.shouldSearchForBestClassLoader();
			}

			if (targetClassLoader != null)
			{ 
				// A BCMHelper may redirect definition to another loader. The replacement is stored
				// in targetClassLoader, so the dependency checks and history lookups below all
				// work against it.
				if (bcmHelper != null) {
					
					ClassLoader newTarget = bcmHelper.getClassLoaderToDefineClassTo(callbackClass, targetClassLoader);
					
					if ((newTarget != null) && (newTarget != targetClassLoader)) {
						
						if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {

							traceLogger.log(LogLevel.DEBUG_MIN,
									this,
									"defineClass(String className, byte[] classFileImage, CodeSource codeSource)",
									"BCMHelper has overridden the target class loader for the definition of " + callbackClass.toString() + ".  Original class loader = " + targetClassLoader.toString() + ".  New class loader = " + newTarget.toString());
						}
						
						targetClassLoader = newTarget;
					}
				}
				
				// Callback-listed indirect references are handled before the class's own
				// dependency walk; each one may be found in, or placed into, a parent of the
				// target.
				defineIndirectDependentClasses();

				// Passing the per-call deferral list makes this top-level call the one that
				// flushes queued inner classes; recursive dependency calls pass null instead.
				defineClassInternal(className, classFileImage, false, callbackClass, 
						            deferredInnerReferencedClasses, definedToSpecificClassLoader, codeSource);
				// True means the walk finished without an exception; a class already examined by
				// this instance is skipped silently and still counts as success.
				bReturn = true;
			}
		} 
		catch (UnableToDefineException utde) {
			
			if (traceLogger.isLogging(LogLevel.WARN)) {
				traceLogger.log(LogLevel.WARN,
						this,
						"defineClass(String className, byte[] classFileImage, CodeSource codeSource)",
						utde.toString());
			}
		}
		catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this,
						"defineClass(String className, byte[] classFileImage, CodeSource codeSource)",
						t);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger.exit(LogLevel.DEBUG_MIN, this,
					"defineClass(String className, byte[] classFileImage, CodeSource codeSource)", 
					bReturn);
		}

		return bReturn;

	}

	/**
	 * @return the classLoader into which this class was defined.
	 */
	private ClassLoader defineClassInternal(String className, byte [] classFileImage, 
			                                boolean preVerified, IDynamicallyDefinedClass callbackClass,
			                                List listOfDeferredClasses, 
			                                boolean defineToSpecificClassLoader, CodeSource codeSource)
	  throws UnableToDefineException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			
			traceLogger
					.entry(LogLevel.DEBUG_MID,
							this,
							"defineClassInternal(String className, byte[] classFileImage, boolean preVerified, IDynamicallyDefinedClass callbackClass," +
							" List listOfDeferredClasses, boolean defineToSpecificClassLoader. CodeSource codeSource)", 
							new Object[] { className, classFileImage, new Boolean(preVerified), callbackClass, 
							                     listOfDeferredClasses, new Boolean(defineToSpecificClassLoader), codeSource});
		}
        
		// Defaults to the target loader. This is also the value returned when the class was
		// already examined or already recorded, in which case nothing is defined.
		ClassLoader defToClassLoader = targetClassLoader;
		
		// Marking the name before recursing breaks reference cycles. If A references B and B
		// references A, defining A examines B; B's walk skips A, so B is defined first and then A.
		if (!classesExamined.contains(className)) {
			
			classesExamined.add(className);
			
			// preVerified is true on calls from defineDependentClass, which has already checked
			// the history, so that check is not repeated here.
			if (preVerified
					|| !wasClassAlreadyDefined(className, defineToSpecificClassLoader)) {
				
				// If the class was defined as a part of defineIndirectDependentClasses,
				// then it's perfectly acceptable for preVerified to be true
				try {
					// Dependencies are defined before this class so that its references can
					// resolve once it is defined.
					defineDependentClasses(classFileImage);

					// Inner classes are deferred until the outer class is defined
					if (className.startsWith(innerClassPrefix)) {
						
						deferredInnerReferencedClasses.add(new DeferredInnerClass(className, classFileImage));
					} else {

						DynamicDefinitionHistory classLoaderHistory = null;

						// The exclusive lock covers choosing the loader and creating its history
						// entry, so two threads cannot each create a separate history for one
						// loader. determineBestClassLoader runs while this lock is held, and the
						// lookups inside it take the shared lock.
						classLoaderMapLock.obtainExclusive();
						
						try {
							if (!defineToSpecificClassLoader) {
								
								ClassLoader tempClassLoader = determineBestClassLoader(className, classFileImage, callbackClass);

								if (tempClassLoader != null) {
									defToClassLoader = tempClassLoader;

									if (traceLogger
											.isLogging(LogLevel.DEBUG_MAX)) {
										traceLogger
												.log(
														LogLevel.DEBUG_MAX,
														this,
														"defineClassInternal(String className, byte[] classFileImage, boolean preVerified, IDynamicallyDefinedClass callbackClass," +
														" List listOfDeferredClasses, boolean defineToSpecificClassLoader. CodeSource codeSource)",
														"New target ClassLoader selected for definition of class "
																+ className
																+ "  ClassLoader: "
                                                                + defToClassLoader.toString());
									}
								}
							}

							// History is keyed by the loader actually chosen, which may be a
							// parent of the target rather than the target itself.
							classLoaderHistory = (DynamicDefinitionHistory) classLoaderMap.get(defToClassLoader);

							if (classLoaderHistory == null) {
								
								classLoaderHistory = new DynamicDefinitionHistory();
								classLoaderMap.put(defToClassLoader, classLoaderHistory);
							}
						} finally {
							classLoaderMapLock.release();
						}

						// Only the top-level call receives a non-null list. Queued inner classes
						// go into the same loader as the outer class, using the outer class's
						// CodeSource, and each is recorded as soon as it is defined.
						if (listOfDeferredClasses != null)
						{ 
							// Anonymous inner classes may appear before the reference to the outer class.
							Iterator iter = listOfDeferredClasses.iterator();
							
							while (iter.hasNext())
							{
								DeferredInnerClass deferredInnerClass = (DeferredInnerClass)iter.next();
	
								defineClassFromByteArray(deferredInnerClass.className,
													 	 deferredInnerClass.classFileImage,
													 	 defToClassLoader, codeSource);

								// The lock is released during each definition and taken again only
								// to record the name, so a definition that throws leaves its name
								// unrecorded.
								classLoaderMapLock.obtainExclusive();

								try {
									
									classLoaderHistory.dynamicallyDefinedClasses.add(deferredInnerClass.className);
								} finally {
									classLoaderMapLock.release();
								}
							}
						}

						defineClassFromByteArray(className, 
												 classFileImage, 
												 defToClassLoader, codeSource);

						classLoaderMapLock.obtainExclusive();

						try {

							classLoaderHistory.dynamicallyDefinedClasses.add(className);

						} finally {

							classLoaderMapLock.release();
						}
					}
				}
				catch (UnableToDefineException utde)
				{
					// Definition failures propagate as they are; any other Throwable is logged and
					// wrapped, keeping it as the cause.
					throw utde;
				}
				catch (Throwable t) {
					if (traceLogger.isLogging(LogLevel.ERROR)) {
						traceLogger
								.exception(
										LogLevel.ERROR,
										this,
										"defineClassInternal(String className, byte[] classFileImage, boolean preVerified, IDynamicallyDefinedClass callbackClass," +
										" List listOfDeferredClasses, boolean defineToSpecificClassLoader. CodeSource codeSource)", t);
					}
					throw new UnableToDefineException(t);
				} 
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			
			traceLogger
					.exit(LogLevel.DEBUG_MID,
							this,
							"defineClassInternal(String className, byte[] classFileImage, boolean preVerified, IDynamicallyDefinedClass callbackClass," +
							" List listOfDeferredClasses, boolean defineToSpecificClassLoader. CodeSource codeSource)",
							defToClassLoader);
		}

		return defToClassLoader;

	}

	
	/**
	 * Defines each class named by the callback's getIndirectlyReferencedClasses, allowing a
	 * parent-chain search for each; a null array means there is nothing to do. The first failure
	 * ends the loop and propagates as UnableToDefineException.
	 */
	private void defineIndirectDependentClasses()
	    throws UnableToDefineException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			
			traceLogger
					.entry(LogLevel.DEBUG_MID,
							this,
							"defineIndirectDependentClasses()");
		}
		
		try
		{
			String [] indirectlyReferencedClasses = callbackClass.getIndirectlyReferencedClasses();
			
			if (indirectlyReferencedClasses != null)
			{ 
				for (int i=0; i<indirectlyReferencedClasses.length; i++)
				{
					defineDependentClass(indirectlyReferencedClasses[i], false);
				}
			}
		}
		catch (UnableToDefineException utde)
		{
			throw utde;
		}
		catch (Throwable t) {
			
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineIndirectDependentClasses()", t);
			}

			throw new UnableToDefineException(t);
		} 

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			
			traceLogger
					.exit(LogLevel.DEBUG_MID,
							this,
							"defineIndirectDependentClasses()");
		}		
		
	}
	
	/**
	 * Parses the class bytes with FastClassParser and defines each referenced class that is
	 * neither the class itself nor already examined by this instance.
	 */
	private void defineDependentClasses(byte [] classFileImage)
	    throws UnableToDefineException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			
			traceLogger
					.entry(LogLevel.DEBUG_MID,
							this,
							"defineDependentClasses(byte[] classFileImage)", classFileImage);
		}
		
		try {

			FastClassParser parser = new FastClassParser();
			IQuicklyParsedClass parsedClass = parser.parseClass(classFileImage);
			String currentClassName         = internalizeClassName(parsedClass.getClassName());
			String[] referencedClassNames   = parsedClass.getReferencedClassNames();
			
			if (referencedClassNames != null)
			{
				String packageName = getPackageName(currentClassName);

				for (int i=0; i<referencedClassNames.length; i++)
				{
					String nextClassName = internalizeClassName(referencedClassNames[i]);
					
					if (!nextClassName.equals(currentClassName) && 
						!classesExamined.contains(nextClassName))
					{ 
						// Assume that a class in the same package will inherit the application requirements
						boolean defineToSpecificClassLoader = false;

						// A reference in the same package as the referring class is pinned: its
						// history check and its definition use only the target loader. For a.b.C,
						// a.b.D is pinned, while a.c.E may be matched in, or placed into, a
						// parent.
						if (packageName.equals(getPackageName(nextClassName)))
						{
							defineToSpecificClassLoader = true;
						}
						
						defineDependentClass(nextClassName, defineToSpecificClassLoader);
					}
				}
			}
		}
		catch (UnableToDefineException utde)
		{
			throw utde;
		}
		catch (Throwable t) {
			
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineDependentClasses(byte[] classFileImage)", t);
			}

			throw new UnableToDefineException(t);
		} 

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			
			traceLogger
					.exit(LogLevel.DEBUG_MID,
							this,
							"defineDependentClasses(byte[] classFileImage)");
		}
	}

	/**
	 * Makes one referenced class available to the target loader and returns true only when this
	 * call defined it. False means the class was already recorded, is already visible to the
	 * target, or is an array of a primitive type.
	 */
	private boolean defineDependentClass(String className, boolean defineToSpecificClassLoader)
	  throws UnableToDefineException, IOException
	{
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {

			traceLogger.entry(LogLevel.DEBUG_MAX, this,
					"defineDependentClass(String className, boolean defineToSpecificClassLoader)", className, new Boolean(defineToSpecificClassLoader));
		}

		boolean bDefined = false;
	
		// An array name is reduced to its wrapped type. An array of a primitive such as int needs
		// nothing, while an object array continues with the element class's name.
		if (className.startsWith("["))
		{
			try {
				JavaType arrayType = JavaType.getTypeFromSignatureRepresentation(className);
	
				// A name beginning with "[" that does not parse as an array type is rejected,
				// which fails the whole definition.
				if (!(arrayType instanceof ArrayJavaType))
				{
					throw new UnableToDefineException("Unable to define class " + classBeingDefined + 
													  " because dependent class " + className + 
													  " in ClassLoader " + targetClassLoader +
													  " has invalid format");
				}
	
				ArrayJavaType ajt = (ArrayJavaType)arrayType;
	
				JavaType wrappedType = ajt.getWrappedType();
	
				if (wrappedType.isPrimitive())
				{
					// No need to add classes for primitive array types - there are no outstanding references 
					// as a result.
					className = null;
				}
				else
				{
					// Simply retrieve the wrapped type from the array, eventually triggering the code for 
					// non-primitive types
					className = internalizeClassName(wrappedType.getExternalRepresentation());
				}
			}
			catch (UnableToDefineException utde)
			{
				throw utde;
			}
			catch (Throwable t)
			{
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									this,
									"defineDependentClass(String className, boolean defineToSpecificClassLoader)", 
									t);
				}
	
				// Other parse failures keep only the text of the throwable, not the throwable
				// itself.
				throw new UnableToDefineException(t.toString());
			}
		}
		
		if (className != null) {

			// The history check comes before the resource probe, so classes this code defined
			// earlier are recognized without a stream lookup.
			if (!wasClassAlreadyDefined(className, defineToSpecificClassLoader)) {

				/*
				 * Only define the class if the target class loader can't
				 * already locate it */
				String resourceName =  externalizeClassName(className);
				
				resourceName += ".class";
				
				// Visibility is judged by whether the target loader finds the .class resource. If
				// it does, the stream is closed and the class is assumed loadable, so nothing is
				// defined.
				InputStream is = getResourceAsStream(targetClassLoader, resourceName);				
				
				if (is != null) {
					is.close();
				}
					
				if (is == null) {				
					
					// Bytes come from the same source that defineClassAndReturn uses. The class is
					// then defined with preVerified true, no callback and no deferral list, so
					// unless it is pinned it may still go to a parent loader.
					if (classLoaderContainingCallback instanceof ParentLastClassLoader) {
						
						ParentLastClassLoader parentLastClassLoader = (ParentLastClassLoader)classLoaderContainingCallback;
						
						// Use this convenient method
						ILoadedClassFile loadedClass = parentLastClassLoader.getClassLocally(className);

						if (loadedClass != null) {
							
							try {
								defineClassInternal(className, loadedClass.getClassFileImage(), 
									true, null, null, defineToSpecificClassLoader, loadedClass.getCodeSource());
							
							} finally {
								// The loaded class file is closed even when definition throws;
								// bDefined is set only after a successful return.
								loadedClass.close();
							}
							bDefined = true;
						}
					}
					else {
						
						// Old fashioned way of locating the class bits
						InputStream referencedClassInputStream = getClassImage(className);
					
						if (referencedClassInputStream != null) {				
							
							defineClassInternal(className, convertToByteArray(referencedClassInputStream),
											    true, null, null, defineToSpecificClassLoader, null);
							
							bDefined = true;
						}
					}
					
					// A class that neither the target loader nor the callback's source can supply
					// aborts the whole definition, and the error message names the outer class.
					if (!bDefined) {
						
						throw new UnableToDefineException("Unable to define class " + classBeingDefined + 
								  " because unable to locate dependent class " + className + 
								  " in ClassLoader " + targetClassLoader);						
					}
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {

			traceLogger
					.exit(LogLevel.DEBUG_MAX,
							this,
							"defineDependentClass(String className, boolean defineToSpecificClassLoader)", bDefined);
		}
		
		return bDefined;
	}
	
	private boolean wasClassAlreadyDefined(String className, boolean defineToSpecificClassLoader)
	  throws UnableToDefineException
	{
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			
			traceLogger
					.entry(LogLevel.DEBUG_MAX,
							this,
							"wasClassAlreadyDefined(String className, boolean defineToSpecificClassLoader)", 
							className, new Boolean(defineToSpecificClassLoader));
		}

		// True when some history among the searched loaders lists the name; which loaders are
		// searched depends on the pinning flag.
		boolean bReturn = getClassLoaderAlreadyDefinedIn(className, defineToSpecificClassLoader) != null;
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.exit(LogLevel.DEBUG_MAX,
							this,
							"wasClassAlreadyDefined(String className, boolean defineToSpecificClassLoader)", bReturn);
		}

		return bReturn;
	}
	
	/**
	 * Returns the first loader, from the target upward, whose history lists the name, or null if
	 * none does. When pinned, only the target is checked. For a target T whose parent P holds the
	 * name, the unpinned lookup returns P and the pinned one returns null.
	 */
	private ClassLoader getClassLoaderAlreadyDefinedIn(String className, boolean defineToSpecificClassLoader)
	  throws UnableToDefineException
	{
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			
			traceLogger
					.entry(LogLevel.DEBUG_MAX,
							this,
							"getClassLoaderAlreadyDefinedIn(String className, boolean defineToSpecificClassLoader)", 
							className, new Boolean(defineToSpecificClassLoader));
		}


		ClassLoader returnObject = null;
		
		try {
			// This read-only lookup takes the shared lock; a LockException from the lock becomes
			// an UnableToDefineException carrying its message.
			classLoaderMapLock.obtainShared();

			try
			{
				ClassLoader testClassLoader = targetClassLoader;

				// Iterate through this class loader and its parents
				while (testClassLoader != null)
				{
					DynamicDefinitionHistory currentClassLoaderHistory = (DynamicDefinitionHistory)classLoaderMap.get(testClassLoader);

					if ((currentClassLoaderHistory != null) &&
							currentClassLoaderHistory.dynamicallyDefinedClasses.contains(className))
					{
						returnObject = testClassLoader;
						break;
					}

					if (defineToSpecificClassLoader)
					{
						break;
					}
					
					testClassLoader = testClassLoader.getParent();
				}
			} finally {
				classLoaderMapLock.release();
			}
		}
		catch (LockException le)
		{
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR, this,
						"getClassLoaderAlreadyDefinedIn(String className, boolean defineToSpecificClassLoader)", le);
			}
			
			throw new UnableToDefineException(le.getMessage());
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.exit(LogLevel.DEBUG_MAX,
							this,
							"getClassLoaderAlreadyDefinedIn(String className, boolean defineToSpecificClassLoader)", returnObject);
		}

		return returnObject;
		
	}
	

	/**
	 * Defines the specified class from a byte array into the specified class
	 * loader.  Returns the Class object if correctly defined; throws
	 * UnableToDefineException if the class could not be defined.
	 * 
	 * @param className
	 * @param classFileImage
	 * @param classLoader
	 * @param codeSource  -
	 *            if null, then don't utilize a CodeSource
	 */
	Class defineClassFromByteArray(final String className, 
								   final byte [] classFileImage, 
								   final ClassLoader classLoader,
								   final CodeSource codeSource) throws UnableToDefineException {

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(LogLevel.DEBUG_MID,
							this,
							"defineClassFromByteArray(final String className, final byte[] classFileImage, " +
							" final ClassLoader classLoader, CodeSource codeSource)", 
							new Object[] { className,
										   classFileImage,
										   classLoader, codeSource });
		}

		Object definedClass = null;
		
		try
		{
			// The BCMHelper gets a veto over every individual definition, including queued inner
			// classes and dependencies.
			if (bcmHelper != null && !bcmHelper.okToDefineClass(className, classLoader, classFileImage))
			{
				// The BCMHelper prohibits the definition of this class
				throw new UnableToDefineException("Unable to define class - prohibited by BCMHelper");
			}
			
			// The reflective calls run inside doPrivileged, so making the protected defineClass
			// methods accessible is checked against this code's own permissions rather than its
			// callers'.
			definedClass = AccessController
					.doPrivileged(new PrivilegedAction() {
						public Object run() {

							if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
								traceLogger
										.entry(
												LogLevel.DEBUG_MID,
												this,
												"defineClassFromByteArray.PrivilegedAction.run()");
							}

							Object returnClass = null;

							try {
								// A SecureClassLoader given a CodeSource uses its own defineClass
								// overload that takes a CodeSource. Every other case calls
								// ClassLoader's defineClass with a cached ProtectionDomain for the
								// code source, or with a null domain when there is no code source.
								if ((classLoader instanceof SecureClassLoader) && (codeSource != null)) 
								{
									Method defineClassMethod = SecureClassLoader.class
											.getDeclaredMethod("defineClass",
													new Class[] {
															String.class,
															classFileImage
																	.getClass(),
															int.class, int.class, CodeSource.class });

									// setAccessible is required because both defineClass methods
									// are protected.
									defineClassMethod.setAccessible(true);

									returnClass = defineClassMethod.invoke(
											classLoader,
											new Object[] { className,
													classFileImage, new Integer(0),
													new Integer(classFileImage.length),
													codeSource });

								}
								else
								{
									Method defineClassMethod = ClassLoader.class
											.getDeclaredMethod("defineClass",
													new Class[] {
															String.class,
															classFileImage
																	.getClass(),
													int.class, int.class, ProtectionDomain.class });

									defineClassMethod.setAccessible(true);

									returnClass = defineClassMethod.invoke(classLoader,
														new Object [] { className,
														classFileImage, new Integer(0),
														new Integer(classFileImage.length), 
														(codeSource != null) ? getProtectionDomain(codeSource, classLoader) : null });
								}
							} catch (Throwable e1) {

								Throwable t = e1;

								// Reflection wraps exceptions thrown by defineClass in
								// InvocationTargetException, so the cause is unwrapped before it
								// is classified.
								if (t instanceof InvocationTargetException) {

									t = ((InvocationTargetException) e1)
											.getTargetException();
								}

								// A LinkageError, for example when the loader already holds a
								// class of this name, is treated as a possible success: the
								// existing class is loaded and returned. If that load fails, or
								// the error is of any other kind, null is returned and reported
								// below as a failure.
								if (t instanceof LinkageError) {
									if (traceLogger
											.isLogging(LogLevel.DEBUG_MIN)) {
										traceLogger
												.exception(
														LogLevel.DEBUG_MIN,
														this,
														"defineClassFromByteArray.PrivilegedAction.run()",
														t);
									}

									try {
										returnClass = classLoader
												.loadClass(className);
									} catch (Throwable e2) {

										if (traceLogger
												.isLogging(LogLevel.ERROR)) {
											traceLogger
													.exception(
															LogLevel.ERROR,
															this,
															"defineClassFromByteArray.PrivilegedAction.run()",
															t);
										}

									}
								} else if (traceLogger.isLogging(LogLevel.ERROR)) {
									traceLogger
											.exception(
													LogLevel.ERROR,
													this,
													"defineClassFromByteArray.PrivilegedAction.run()",
													t);
								}
							}

							if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
								traceLogger
										.exit(
												LogLevel.DEBUG_MID,
												this,
												"defineClassFromByteArray.PrivilegedAction.run()",
												returnClass);
							}

							return returnClass;
						}
					});

			// Null is the action's only failure signal, because the action logs and swallows its
			// own exceptions.
			if (definedClass == null)
			{
				// We're unable to define this class
				throw new UnableToDefineException("Unable to define class");			
			}
			else if (definedClass instanceof Class)
			{
				if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
					traceLogger.log(LogLevel.DEBUG_MIN,
							this,
							"defineClassFromByteArray(final String className, final byte[] classFileImage, " +
							" final ClassLoader classLoader, CodeSource codeSource)",
							"Class " + className + " has been dynamically defined into class loader " + classLoader.toString());
				}
			}
		}
		catch (UnableToDefineException ude)
		{
			throw ude;
		}
		catch (Throwable e)
		{
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineClassFromByteArray(final String className, final byte[] classFileImage, " +
								" final ClassLoader classLoader, CodeSource codeSource)",
								e);
			}
			
			throw new UnableToDefineException(e);
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(LogLevel.DEBUG_MID,
							this,
							"defineClassFromByteArray(final String className, final byte[] classFileImage, " +
							" final ClassLoader classLoader, CodeSource codeSource)",
							definedClass);
		}

		// Returns either the newly defined class or, after a LinkageError, the class the loader
		// already had.
		return (Class)definedClass;

	}

	/**
	 * Selects the deepest class loader in the target hierarchy that can load
	 * all of the classes referenced by the specified class.
	 */
	private ClassLoader determineBestClassLoader(String className, byte [] classFileImage, IDynamicallyDefinedClass dynClassDef)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(LogLevel.DEBUG_MID,
							this,
							"determineBestClassLoader(String className, byte[] classFileImage, IDynamicallyDefinedClass dynClassDef)",
							new Object []{className, classFileImage, dynClassDef});
		}

		// The target loader is the answer unless a search is allowed and finds something; parse
		// failures also fall back to it.
		ClassLoader returnObject = targetClassLoader;
		
		if (callbackClass.shouldSearchForBestClassLoader())
		{
			// The target class loader followed by its parents
			List classLoaderList = new ArrayList();

			// Index 0 is the target and each higher index is its next parent; the list ends at the
			// first loader whose getParent returns null.
			classLoaderList.add(targetClassLoader);

			ClassLoader nextClassLoader = targetClassLoader;

			while ((nextClassLoader = nextClassLoader.getParent()) != null)
			{
				classLoaderList.add(nextClassLoader);
			}

			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				StringBuffer SB = new StringBuffer("ClassLoader hierarchy follows:");

				Iterator iter = classLoaderList.iterator();
				while (iter.hasNext())
				{
					ClassLoader nextCL = (ClassLoader)iter.next();
					SB.append("\n").append(nextCL.toString());
				}

				traceLogger
				.log(LogLevel.DEBUG_MID,
						this,
						"determineBestClassLoader(String className, byte[] classFileImage, IDynamicallyDefinedClass dynClassDef)",
						SB.toString());
			}

			try {
				// Locate this class loader that loads all referenced classes							
				FastClassParser parser = new FastClassParser();
				IQuicklyParsedClass parsedClass = parser.parseClass(classFileImage);
				String currentClassName = internalizeClassName(parsedClass
						.getClassName());
				String[] referencedClassNames = parsedClass
						.getReferencedClassNames();

				// The callback's indirect references are appended to those parsed from the bytes,
				// so they constrain the choice too. Dependency calls pass a null callback and skip
				// this step.
				if (dynClassDef != null)
				{
					// Also need to include the indirectly referenced classes if present
					String [] indirectlyReferencedClasses = dynClassDef.getIndirectlyReferencedClasses();
					
					if ((indirectlyReferencedClasses != null) && (indirectlyReferencedClasses.length > 0))
					{ 
						if (referencedClassNames == null)
						{
							referencedClassNames = indirectlyReferencedClasses;
						}
						else
						{
							String [] tempReferencedClassNames = new String[referencedClassNames.length + indirectlyReferencedClasses.length];
							System.arraycopy(referencedClassNames, 0, tempReferencedClassNames, 0, referencedClassNames.length);
							System.arraycopy(indirectlyReferencedClasses, 0, tempReferencedClassNames, referencedClassNames.length, indirectlyReferencedClasses.length);
							referencedClassNames = tempReferencedClassNames;
						}
					}
				}
							
				if (referencedClassNames != null) {
					// Each reference yields the highest index up to which every loader can see it,
					// and the smallest such index wins, so the chosen loader can see every
					// reference. With [T, P, R], A visible in T and P gives 1 and B visible only
					// in T gives 0, so T is chosen. References found nowhere give -1 and are
					// ignored.
					int lowestClassLoaderIndex = -1;
					for (int i = 0; i < referencedClassNames.length; i++) {
						String nextClassName = internalizeClassName(referencedClassNames[i]);
						
						// References to the class itself are ignored. If className is an inner
						// class of the class being defined, no reference is counted and the target
						// remains the answer.
						if (!nextClassName.equals(currentClassName) &&
							!className.startsWith(innerClassPrefix)) {
							
							int indexOfClassLoader = findClassLoaderLoadingClass(nextClassName, classLoaderList);

							if (indexOfClassLoader >= 0) {

								if ((indexOfClassLoader < lowestClassLoaderIndex)
										|| (lowestClassLoaderIndex == -1)) {

									lowestClassLoaderIndex = indexOfClassLoader;
								}
							}
						}
					}

					if (lowestClassLoaderIndex >= 0) {
						returnObject = (ClassLoader) classLoaderList
								.get(lowestClassLoaderIndex);
					}
				}

			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR)) {
					traceLogger
							.exception(
									LogLevel.ERROR,
									this,
									"determineBestClassLoader(String className, byte[] classFileImage, IDynamicallyDefinedClass dynClassDef)",
									t);
				}

				returnObject = targetClassLoader;
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(LogLevel.DEBUG_MID,
							this,
							"determineBestClassLoader(String className, byte[] classFileImage, IDynamicallyDefinedClass dynClassDef)",
							returnObject);
		}

		return returnObject;
	}

	/*
	 * Return the index within the ClassLoader list of the class loader which loads
	 * the specified class.
	 */
	private int findClassLoaderLoadingClass(String className, List classLoaderList)
	  throws UnableToDefineException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.entry(LogLevel.DEBUG_MAX,
							this,
							"findClassLoaderLoadingClass(String className, List classLoaderList)", className, classLoaderList);
		}
		
		int iReturnIndex = -1;

		// A name recorded in some history short-circuits the scan, and the result is that loader's
		// position in the list.
		ClassLoader alreadyDefinedIn = getClassLoaderAlreadyDefinedIn(className, false);

		if (alreadyDefinedIn != null)
		{
			// It's already defined in the list - leverage this knowledge
			// Locate the class loader in the list
			Iterator clIterator = classLoaderList.iterator();

			while (clIterator.hasNext())
			{
				ClassLoader nextCL = (ClassLoader)clIterator.next();

				iReturnIndex++;
				
				if (nextCL == alreadyDefinedIn)
				{
					break;
				}
			}
		}
		else
		{
			String resourceName = externalizeClassName(className)
				+ ".class";

			Iterator clIterator = classLoaderList.iterator();

			// Otherwise loaders are probed from the target upward, counting those that find the
			// .class resource and stopping at the first that does not; the result is that count
			// minus one. Found in T and P but not R gives 1; not found in T gives -1 even if a
			// parent has it.
			while (clIterator.hasNext()) {

				ClassLoader nextCL = (ClassLoader) clIterator.next();

				InputStream is = getResourceAsStream(nextCL, resourceName);

				// Streams are opened only to test existence and are closed at once; failures on
				// close are ignored.
				if (is != null) {

					try {
						is.close();
					}
					catch (IOException e) {
						// do nothing
					}
				}

				if (is == null) {

					if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
						traceLogger.log(LogLevel.DEBUG_MAX, this,
								"findClassLoaderLoadingClass(String className, List classLoaderList)", "Class " + className
										+ " was not found in ClassLoader "
										+ nextCL.toString());
					}

					break;

				} else {
					if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
						traceLogger.log(LogLevel.DEBUG_MAX, this,
								"findClassLoaderLoadingClass(String className, List classLoaderList)", "Class " + className
										+ " was found in ClassLoader "
										+ nextCL.toString());
					}

					
					iReturnIndex++;
				}
			}			
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.exit(LogLevel.DEBUG_MAX,
							this,
							"findClassLoaderLoadingClass(String className, List classLoaderList)", iReturnIndex);
		}

		return iReturnIndex;
	}
	
	/**
	 * Dynamically defines the classes specified by the class name mask into
	 * the target class loader
	 * 
	 * @param classnameMask the class name mask - may contain an * wildcard
	 * 
	 * @return true if all classes defined, false otherwise
	 * 
	 */
	public boolean defineClassesMatchingMask(String classnameMask) {
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger
					.entry(LogLevel.DEBUG_MIN,
							this,
							"defineClassesMatchingMask(String classnameMask)", classnameMask);
		}

		boolean bReturn = false;

		// Only a ParentLastClassLoader can list classes by mask; with any other source the call
		// logs a warning and returns false.
		if (classLoaderContainingCallback instanceof ParentLastClassLoader)
		{
			ParentLastClassLoader classLoader = (ParentLastClassLoader)classLoaderContainingCallback; 
			ILoadedClassFile[] loadedClassFiles = classLoader.getClassesMatchingMask(classnameMask);
			
			if (loadedClassFiles != null)
			{
				// The result becomes true once any list is returned, so an empty match list yields
				// true. A single failed definition makes it false, but the loop still tries the
				// remaining classes.
				bReturn = true;
				
				for (int i=0; i<loadedClassFiles.length; i++)
				{
					try {
						// Each match goes through the full defineClass path, with its own loader
						// choice, dependency walk and deferral queue.
						if (!defineClass(loadedClassFiles[i].getClassName(), 
										 loadedClassFiles[i].getClassFileImage(), 
										 loadedClassFiles[i].getCodeSource()))
						{
							bReturn = false;
						}
					}
					catch (IOException e)
					{
						if (traceLogger.isLogging(LogLevel.ERROR)) {
							traceLogger
									.exception(
											LogLevel.ERROR,
											this,
											"defineClassesMatchingMask(String classnameMask)", e);
						}
					}
				}
				
				// We're done with these loadedClassFiles - tidy up
				for (int i=0; i<loadedClassFiles.length; i++)
				{
					loadedClassFiles[i].close();
				}
			}
		}
		else
		{
			if (traceLogger.isLogging(LogLevel.WARN)) {
				traceLogger
						.log(
								LogLevel.WARN,
								this,
								"defineClassesMatchingMask(String classnameMask)", 
								"Unable to define classes matching mask " + classnameMask +
								" from callback " + callbackClass.toString() + " because of incorrect class loader");
		
				
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
			traceLogger
					.exit(LogLevel.DEBUG_MIN,
							this,
							"defineClassesMatchingMask(String classnameMask)", bReturn);
		}
		
		return bReturn;
	}

	/**
	 * Cache of protection domains, keyed by code source and class loader.
	 */
	private static Map pdCache = new HashMap();

	/**
	 * Returns the text before the last ".", or an empty string when there is no dot or the last
	 * dot is the first character. For example, a.b.C gives a.b, while both C and .C give an empty
	 * string.
	 */
	public static String getPackageName(String className)
	{
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, DynamicClassDefiner.class,
					"getPackageName(String className)", className);
		}

		String returnString = "";
		
		
		int lastDot = className.lastIndexOf('.');
		
		if (lastDot > 0)
		{ 
			returnString = className.substring(0, lastDot);
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, DynamicClassDefiner.class,
					"getPackageName(String className)", returnString);
		}
		
		return returnString;
	}
	
	static ProtectionDomain getProtectionDomain(CodeSource codeSource, ClassLoader classLoader) {
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.entry(LogLevel.DEBUG_MAX, DynamicClassDefiner.class,
					"getProtectionDomain()", codeSource);
		}

		ProtectionDomain returnObject = null;

		PDCacheKey key = new PDCacheKey(codeSource, classLoader);

		// All cache reads, writes and the sweep run under the map's monitor, because pdCache is a
		// plain HashMap shared by every instance.
		synchronized(pdCache)
		{
			WeakReference refToPD = (WeakReference)pdCache.get(key);

			if (refToPD != null)
			{
				// Values are weak, so a domain that is no longer referenced elsewhere may have
				// been collected; in that case it is rebuilt below.
				returnObject = (ProtectionDomain)(refToPD.get());
			}
			
			if (returnObject == null)
			{ 
				// A new domain gets the collection from getPermissions. Because it uses the
				// four-argument constructor, permission checks also consult the installed security
				// policy.
				returnObject = new ProtectionDomain(codeSource, getPermissions(codeSource), classLoader, null);
				pdCache.put(key, new WeakReference(returnObject));
			}
			
			// Let's tidy up leftovers
			
			Iterator iter = pdCache.entrySet().iterator();

			// Each call sweeps the whole map and drops entries whose loader or domain has been
			// collected; such entries could never be matched again, because equals fails once the
			// loader is gone.
			while (iter.hasNext())
			{
				Map.Entry nextPDCacheEntry = (Map.Entry)iter.next();
				PDCacheKey nextKey = (PDCacheKey)nextPDCacheEntry.getKey();

				// Because the ClassLoader is a part of the key, if the ClassLoader is
				// gone, so is the entry for that ClassLoader
				if (nextKey.refToClassLoader.get() == null)
				{
					iter.remove();
					continue;
				}
					
				WeakReference wr = (WeakReference)nextPDCacheEntry.getValue();
				
				if (wr == null || wr.get() == null)
				{
					iter.remove();
				}
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger.exit(LogLevel.DEBUG_MAX, DynamicClassDefiner.class,
					"getProtectionDomain()", returnObject);
		}
		
		return returnObject;
	}

	/**
	 * Returns a new, empty permission collection on every call; the codesource argument is never
	 * read.
	 */
	private static PermissionCollection getPermissions(CodeSource codesource)
    {
        return new Permissions();
    }

}
