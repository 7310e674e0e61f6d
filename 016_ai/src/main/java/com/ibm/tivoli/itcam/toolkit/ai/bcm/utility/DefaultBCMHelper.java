package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDynamicallyDefinedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class implements the default BCM helper.
 */

public class DefaultBCMHelper implements BCMHelper {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final String ID = "@(#)56 1.9.1.9 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/DefaultBCMHelper.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/11/09 11:04:06";
	
	public static final String MAINT = "@(#) 150689,153342.1,165187,169134,169971,180473,184905,184067,F188265,F188444,190280,191540,195824,200327";

	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.DefaultBCMHelper";
	/**
	 * One logger is shared by every instance and by the static helpers, so the static methods log
	 * against the class rather than an instance.
	 */
	private static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
	
	static {
		// This runs once, when the class is initialized, before any instance or static method of
		// this class is used.
		BcmBootstrap.registerProductClass(DefaultBCMHelper.class);
	}

	/**
	 * The property name suffix to a product-specific set of jars.
	 */

	private static final String PRODUCT_PROPERTY_SUFFIX = ".product.jars";

	// Java system class path value.

	private String javaClassPathValue;	

	// This is the full list of directories and/or jars within which the
	// Probifier and/or customer callback classes might live.
	
	private URL[] classLoaderURLs;	
	
	/**
	 * Constructor for the BCM helper object. 
	 */

	public DefaultBCMHelper() 
	{
		// The constructor checks DEBUG_MIN but traces at DEBUG_MID. Entry and exit are logged back
		// to back because the constructor has no other work.
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "DefaultBCMHelper()");
			traceLogger.exit(LogLevel.DEBUG_MID, this, "DefaultBCMHelper()");			
		}
	}
	
	/**
	 * This call is provided to perform any initialization of the BCM Helper
	 * that was not possible to be performed in the non-arg constructor.
	 */
	
	public void initialize()
	{
	}	

	/**
	 * Splits a path string on File.pathSeparator, for example "a.jar:lib" on Unix, and turns each
	 * entry into a file URL in the same order. Empty entries are skipped by StringTokenizer. An
	 * entry that cannot become a URL is printed to System.err and dropped, so the result can be
	 * shorter than the number of entries. The result is never null.
	 */
	protected List getURLsFromClasspathString(String classpathString)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getURLsFromClasspathString(String classpathString)", classpathString);
		}
		
		ArrayList setOfClassPathEntries = new ArrayList();

		StringTokenizer ST = new StringTokenizer(classpathString, File.pathSeparator);
		while (ST.hasMoreTokens()) 
		{
			String nextEntry = ST.nextToken();
			File nextFile = new File(nextEntry);
			try
			{
				setOfClassPathEntries.add(nextFile.toURL());
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace(System.err);
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getURLsFromClasspathString(String classpathString)", setOfClassPathEntries);
		}			
		
		return setOfClassPathEntries;
	}

	/**
	 * This method provides the URLs that correspond to the directories and/or 
	 * jar files within which the Probifier and customer callback classes 
	 * might be found.
	 */
	
	public URL[] getURLs() 
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getURLs()");
		}
			
		// The URLs are built only on the first call, and every later call returns the same array.
		// javaClassPathValue is set first, so the block is not entered again even if it fails
		// partway.
		if ((classLoaderURLs == null) && (javaClassPathValue == null)) 
		{
			javaClassPathValue = System.getProperty("java.class.path");

			List urlList = new ArrayList();	

			// Search order: the toolkit jar directory first, then java.class.path, then each
			// product jar directory. A class found in more than one place therefore resolves to
			// the earliest URL.
			File ourDirectory = new File(BcmBootstrap.getBcmBootstrap().getToolkitJarDirectoryName());

			if (ourDirectory.exists())
			{
				List listOfOurURLs = getURLsFromDirectory(ourDirectory);
				// getURLsFromDirectory returns null when the directory could not be read, and that
				// directory then adds nothing.
				if (listOfOurURLs != null)
					urlList.addAll(listOfOurURLs);				
			}
		
			List classPathURLs = getURLsFromClasspathString(javaClassPathValue);
			if (classPathURLs != null)
				urlList.addAll(classPathURLs);
			
			// A failure while finding the product directories is logged and swallowed, so the
			// toolkit and class path URLs are still returned.
			try
			{
				File[] allDirectories = getProductJarDirectories();
				
				if (allDirectories != null)
				{
					for (int i = 0; i < allDirectories.length; i++)
					{
						if (allDirectories[i].exists())
						{
							List listOfURLs = getURLsFromDirectory(allDirectories[i]);
							if (listOfURLs != null)
								urlList.addAll(listOfURLs);
						}
					}	
				}
			}
			catch (Throwable e)
			{
				if (traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, this, "getURLs()", e);
				}
			}
				
			// Copies the list into the array in the same order, keeping the search order built
			// above.
			classLoaderURLs = new URL[urlList.size()];
			
			Iterator iter = urlList.iterator();
			int index = 0;
			while (iter.hasNext()) 
			{
				classLoaderURLs[index++] = (java.net.URL)iter.next();
			}
		}
	
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getURLs()", classLoaderURLs);
		}
	

		return classLoaderURLs;
	}

	/**
	 * This method provides the files that correspond to the directories that 
	 * contain jar files for the probification classes for the product being monitored
	 */
	
	public File[] getProductJarDirectories() 
	{
		return getProductJarDirectoriesStatic();
	}	

	/**
	 * Collects the value of every install property whose key ends in ".product.jars"; for example
	 * "x.product.jars=/opt/x/lib" contributes "/opt/x/lib". Properties iterate in no defined
	 * order.
	 */
	public static File[] getProductJarDirectoriesStatic() 
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, DefaultBCMHelper.class, "getProductJarDirectories()");		

		// Every product install property whose key ends with
		// PRODUCT_PROPERTY_SUFFIX names a directory of product jars.
		
		Properties installProperties = BcmBootstrap.getBcmBootstrap().getProductInstallProperties();

		Iterator propIterator = installProperties.entrySet().iterator();

		List listOfProductDirectories = new ArrayList();
		
		while (propIterator.hasNext())
		{
			Map.Entry mapEntry = (Map.Entry) propIterator.next();	
			String key = (String) mapEntry.getKey();
			// A key that is not a String fails the cast above with ClassCastException.
			if (key.endsWith(PRODUCT_PROPERTY_SUFFIX))
			{
				String jarDirectoryName = (String) mapEntry.getValue();
				listOfProductDirectories.add(jarDirectoryName);
			}
		}				

		String[] productDirectories = new String[listOfProductDirectories.size()];
		for (int i = 0; i < productDirectories.length; i++)
		{
			productDirectories[i] = (String) listOfProductDirectories.get(i);
		}					

		// Stays null, and null is returned, unless the system property "appserver.platform" is
		// set. Callers must allow for a null result.
		File[] allDirectories = null;

		// It could be that there are multiple directories matching the pattern.
		
		String appServerPlatform = System.getProperty("appserver.platform");

		if (appServerPlatform != null)
		{
			// There is a server platform defined, so look for only the product jar
			// directories that match the platform.
		
			allDirectories = DirectorySearcher.getDirectoriesMatchingPlatformSet(productDirectories);		
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, DefaultBCMHelper.class, "getProductJarDirectories()", allDirectories);	

		return allDirectories;
	}

	/**
	 * This method provides an opportunity to interfere with and, perhaps,
	 * change the standard processing involved with determining whether or
	 * not a class is one of the "customer application".
	 * @param className the name of the class being considered for modification.
	 * @param classFileImage the raw bytes of the class file itself.
	 * @param cl the ClassLoader being used to modify this class.
	 * @return either true or false
	 */

	public boolean isThisApplicationClass(
			String className,
			byte[] classFileImage,
			ClassLoader cl)
	{
		// By default no class is reported as part of the customer application.
		return false;
	}

	/**
	 * This method enables or disables the entire class-intercept process
	 * on a class-by-class basis.
	 * @param className the name of the class being modified.
	 * @param classFileImage the raw bytes of the class file itself.
	 * @param cl the ClassLoader being used to modify this class.
	 * @param classType the type of the class.
	 * @return either true or false
	 */
	
	public boolean shouldClassBeModified(
		String className,
		byte[] classFileImage,
		ClassLoader cl,
		String classType) 
	{
		// By default every class is allowed to be modified.
		return true;
	}

	/**
	 * Returns the canonical URL of the given file first. If the file is a directory, it then adds
	 * a URL for each ".jar" or ".zip" entry in it, matched case-insensitively and sorted by name.
	 * Returns null if the canonical path or the first URL cannot be formed.
	 */
	protected List getURLsFromDirectory(File nextFile)
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "getURLsFromDirectory(File nextFile)", nextFile);				
		}
		
		List setOfClassPathEntries = new ArrayList();
		
		try
		{
			// The canonical form removes "." and ".." parts and resolves links, so the same
			// directory reached by different paths yields the same URLs.
			nextFile = nextFile.getCanonicalFile();

			setOfClassPathEntries.add(nextFile.toURL());

			if (nextFile.isDirectory()) 
			{						
				String[] contentsOfDirectory = nextFile.list();
				if ((contentsOfDirectory != null) && (contentsOfDirectory.length > 0)) 
				{									
					// Sorting makes the jar order, and so class lookup order, the same from run to
					// run; File.list gives no ordering of its own.
					Arrays.sort(contentsOfDirectory);							
					for (int i = 0; i < contentsOfDirectory.length; i++) 
					{	
						// The lower-cased copy is used only for the suffix test; the file itself
						// is opened with its original name.
						String nextDirectoryEntry = contentsOfDirectory[i].toLowerCase();
	
						if (nextDirectoryEntry.endsWith(".jar") || nextDirectoryEntry.endsWith(".zip"))
						{	
							try
							{
								// A jar that cannot be resolved is logged and skipped, and the
								// remaining entries are still added.
								File nextJarFile = new File(nextFile, contentsOfDirectory[i]).getCanonicalFile();

								setOfClassPathEntries.add(nextJarFile.toURL());						
							}
							catch (Throwable e)
							{
								if (traceLogger.isLogging(LogLevel.ERROR))
								{
									traceLogger.exception(LogLevel.ERROR, this, "getURLsFromDirectory(File nextFile)", e);				
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.exception(LogLevel.ERROR, this, "getURLsFromDirectory(File nextFile)", e);				
			}
			setOfClassPathEntries = null;
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "getURLsFromDirectory(File nextFile)", setOfClassPathEntries);				
		}		

		return setOfClassPathEntries;
	}
	
	/**
	 * This method tells the BCM whether or not this helper is able to verify
	 * that a ClassLoader accepted for subsequent weaving is okay for use with
	 * the customer application being monitored.
	 */


	public boolean canVerifyClassLoaders() 
	{
		// Because this returns false, callers are told that verifyCorrectClassLoader below is not
		// a real check.
		return false;
	}
	
	/**
	 * This method allows the BCM to verify that the class loader chosen
	 * for bci substitution is an acceptable ClassLoader for the 
	 * class being modified.  
	 * @param preliminaryClassLoader the classLoader that the BCM has 
	 * chosen to perform byte code injection.
	 * @param classNameBeingLoaded the name of the class being modified.
	 * @return either the preliminaryClassLoader itself (if it's found to
	 * be suitable for use with the named class) or an alternate class loader.
	 */

	public ClassLoader verifyCorrectClassLoader(
		ClassLoader preliminaryClassLoader,
		String classNameBeingLoaded) 
	{
		ClassLoader returnClassLoader = preliminaryClassLoader;
		
		return returnClassLoader;
	}

	/**
	 * This method allows the BCM to substitute a different ClassLoader that 
	 * will be used to load the Probifier and/or "callback" classes.
	 * @param currentClassLoader the current ClassLoader associated
	 * with the class being modified.
	 * @param classNameBeingLoaded the class being modified.
	 * @return either a different ClassLoader or the original ClassLoader passed
	 * in via the first argument.
	 */

	public ClassLoader substituteClassLoaderForWeaver(
		ClassLoader currentClassLoader,
		String classNameBeingLoaded) 
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "substituteClassLoaderForWeaver(ClassLoader currentClassLoader, String classNameBeingLoaded)", 
				currentClassLoader, classNameBeingLoaded);				
		}

		// Defaults to the loader passed in, which is returned unchanged whenever the configuration
		// is missing or any step fails.
		ClassLoader returnWeaver = currentClassLoader;

		try
		{
			BcmAnchorIntf bcmAnchor = BcmBootstrap.getBcmBootstrap().getBcmAnchor();
			
			IGPEConfigInfoRoot configInfoRoot = bcmAnchor.getConfigInfoRoot();
	
			if (configInfoRoot != null)
			{
				IBCMConfigRoot bcmConfigRoot = configInfoRoot.getBCMConfigRoot();
			
				if (bcmConfigRoot != null)
				{		
					// Does the ClassLoader that was passed in to us appear in
					// the list of environments that substituting an alternative
					// class loader is appropriate.
											
					if (bcmConfigRoot.shouldSubstituteParentClassLoader(currentClassLoader.getClass().getName()))
					{
						// Use the parent of this ClassLoader instead.
				
						returnWeaver = currentClassLoader.getParent();					
					}
				}	
			}
		}
		catch (ConfigurationNotAvailable cna)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.log(LogLevel.ERROR, this, "substituteClassLoaderForWeaver(ClassLoader currentClassLoader, String classNameBeingLoaded)", 
					"Unable to determine substitute parent class loader because "+cna.toString());				
			}
		}
		catch (Throwable t)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.exception(LogLevel.ERROR, this, "substituteClassLoaderForWeaver(ClassLoader currentClassLoader, String classNameBeingLoaded)", t);				
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "substituteClassLoaderForWeaver(ClassLoader currentClassLoader, String classNameBeingLoaded)", 
				returnWeaver);				
		}
		
		return returnWeaver;
	}

	/**
	 * This method tells whether modifyClassPreWeaving is supported.
	 */

	public boolean supportsModifyClassPreWeaving()
	{
		// Returns false, so modifyClassPreWeaving below is not to be relied on to change anything.
		return false;
	}
	
	/**
	 * This method enables an upcall to allow any special processing of the
	 * class to be modified, prior the Probifier's examination of the class.
	 * @param className the name of the class being modified.
	 * @param classLoader the ClassLoader associated with the class being modified.
	 * @param parsedClass a Protocol Object that can be used to interrogate the
	 * original class.
	 * @return true if method successfully modified the class file.  
	 */

	public boolean modifyClassPreWeaving(
		String className,
		ClassLoader classLoader,
		IQuicklyParsedClass parsedClass) 
	{
		return false;		
	}

	/**
	 * This method enables the edge to look, peek or even modify an individual
	 * feature class at the time that the BCM determined that a change was
	 * about to be requested.
	 * @param className the name of the class being modified.
	 * @param classLoader the ClassLoader associated with the class being modified.
	 * @param originalClassImage the raw bytes of the class image as was presented
	 * to the bci probifier.
	 * @param classModification the modification that is about to be requested on 
	 * behalf of the class in question.
	 * @return true if the requested modification should moved forward in the 
	 * modification process.  A value of false will drop this modification request
	 * on the floor.
	 */

	public boolean shouldClassBeModifiedBy(
		String className,
		ClassLoader classLoader,
		byte[] originalClassImage,
		IClassesToModify classModification)
	{
		return true;
	}

	/**
	 * This method allows an edge to introspect the modification that a 
	 * feature has requested and to return "true" if the feature is 
	 * able to deal with this or just "false" if it is not.  In the simplest
	 * of cases, an edge may answer "true" regardless of what was done and a
	 * simple notification is all that is required for the feature.  On the
	 * other hand, if the feature returns false, it may need an indication
	 * of what it was that was done for the class that it was examining so
	 * that it can compensate.
	 * @param className the name of the class being modified.
	 * @param classLoader the ClassLoader associated with the class being modified.
	 * @param originalClassImage the raw bytes of the class image as was presented
	 * to the bci probifier.
	 * @param finalClassImage the raw bytes of the modified class image.
	 * @param classModifications the modifications that were made on behalf of the 
	 * class in question.
	 * @param callbacksApplied the callbacks that were applied.
	 * @param configRoot the BCM configuration root.
	 * @return true if the modification can be dealt with, else false.
	 */
	
	public boolean classWasModified(
		String className,
		ClassLoader classLoader,
		byte[] originalClassImage,
		byte[] finalClassImage,
		IClassesToModify[] classModifications,
		ICallbackClass[] callbacksApplied,
		IBCMConfigRoot configRoot)
	{
		return true;
	}
	
	/**
	 * This method allows an edge to introspect dynamically defined class
	 * before it is allowed to be defined.
	 * @param className the name of the dynamically defined class.
	 * @param classLoader the ClassLoader associated with the dynamically defined class.
	 * @param classFileImage the raw bytes of the dynamically defined class image.
	 * @return true only if the class can be defined, else false.
	 */
	
	public boolean okToDefineClass(
			String className,
			ClassLoader classLoader,
			byte[] classFileImage)
	{
		return true;				
	}
	
	/**
	 * This method provides the ClassLoader to be used for defining of this
	 * class.  This implementation does nothing with the default class
	 * loader and returns it as the result of this method.
	 * @param classToDefine
	 * @param defaultTargetClassLoader
	 * @return a ClassLoader to be used or the defaultTargetClassLoader.
	 */
	
	public ClassLoader getClassLoaderToDefineClassTo(
		IDynamicallyDefinedClass classToDefine,		
		ClassLoader defaultTargetClassLoader)
	{
		return defaultTargetClassLoader;			
	}
	
	/**
	 * This method provides the ClassLoader to be used at runtime.  Use this 
	 * function when you already have a ClassLoader, but you need another one
	 * like the one you already have.  This invocation is not done during the
	 * course of weaving time, but rather at runtime.
	 * @param initialClassLoader
	 * @return a ClassLoader or perhaps a null.
	 */
	
	public ClassLoader getClassLoaderForRuntime(
		ClassLoader initialClassLoader)
	{
		return initialClassLoader;
	}

	protected File[] getAllDCJarFiles()
	{
		return getAllDCJarFilesStatic();
	}
	/**
	 * Lists toolkit jars first, then the jars of each product directory. Only regular files ending
	 * in ".jar" or ".zip" are included, and the match is case-sensitive here, unlike
	 * getURLsFromDirectory. The result is never null; it may be empty.
	 */
	public static File[] getAllDCJarFilesStatic()
	{
		// Return an array of File blocks that represent the jar files that
		// are appropriate for use when adding things to the classpath.
		
		File[] allDCJarFiles = null;
			
		ArrayList listOfAllDCJarFiles = new ArrayList();
			
		// Find the jar files in the "toolkit" directory
		
		File toolkitJarsDirectory = new File(BcmBootstrap.getBcmBootstrap().getToolkitJarDirectoryName());
		
		appendJarFilesFromDirectory(toolkitJarsDirectory, listOfAllDCJarFiles);
		
		// Find the jar files in any/all product directories
		
		File[] productJarDirectories = getProductJarDirectoriesStatic();
		
		// Product directories are null when "appserver.platform" is unset, and then only toolkit
		// jars are returned.
		if (productJarDirectories != null)
		{
			for (int i = 0; i < productJarDirectories.length; i++)
			{
				appendJarFilesFromDirectory(productJarDirectories[i], listOfAllDCJarFiles);
			}
		}
		
		allDCJarFiles = new File[listOfAllDCJarFiles.size()];
		
		listOfAllDCJarFiles.toArray(allDCJarFiles);
		
		return allDCJarFiles;
	}

	/**
	 * Appends to the given list in listFiles order, which is not sorted. Missing directories and
	 * plain files passed as the directory add nothing.
	 */
	private static void appendJarFilesFromDirectory(File directory, List listOfAllJarFiles)
	{
		if (directory.exists() && directory.isDirectory())
		{
			File[] filesInDirectory = directory.listFiles();
			
			if (filesInDirectory != null)
			{
				for (int i = 0; i < filesInDirectory.length; i++)
				{
					if (filesInDirectory[i].exists() && !filesInDirectory[i].isDirectory() &&
						(filesInDirectory[i].getName().endsWith(".jar") || filesInDirectory[i].getName().endsWith(".zip")))
					{
						listOfAllJarFiles.add(filesInDirectory[i]);						
					}
				}
			}
		}
	}
	
	/**
	 * True only when the factory property is set to something other than the BCI engine factory
	 * name. An unset property counts as not in use.
	 */
	protected static boolean isAspectJInUse()
	{
		// The property is read in a privileged block so a restrictive security manager on the
		// calling stack does not block the read.
		String bciEngineFactoryName = (String) AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				String returnObject = System.getProperty("am.camtoolkit.gpe.probifier.factory");
				return returnObject;
			}	
			
		});
		
		boolean bReturn = false;
		
		if (bciEngineFactoryName != null)
		{
			bReturn = !bciEngineFactoryName.equals("com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory");		
		}
		
		return bReturn;
	}

	/*
	 * Return an array of (zero or more) StringMasks that represent any/all system
	 * properties whose name starts with the value indicated in propNamePrefix.
	 */

	protected StringMask[] getFileMasks(String propNamePrefix)
	{			
		// Stays null only if System.getProperties returned null; otherwise an array, possibly
		// empty, is returned.
		StringMask[] returnStringMaskArray = null;
			
		ArrayList listOfMasks = new ArrayList();
		
		// Start by getting the complete set of system properties.
		
		Properties allSysProps = (Properties) AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				Properties returnObject = System.getProperties();
				return returnObject;
			}	
			
		});
		
		if (allSysProps != null)
		{
			// because of the way that java.util.Properties works, we must block all
			// use of the contents while we traverse the list of properties.
			
			synchronized (allSysProps)
			{
				Iterator iter = allSysProps.entrySet().iterator();
	
				while (iter.hasNext())
				{
					Map.Entry nextProp = (Map.Entry) iter.next();
					
					String key = (String) nextProp.getKey();
					String value = (String) nextProp.getValue();
	
					// Non-String keys or values fail the casts above. Null checks only skip
					// entries whose values are null.
					if ((key != null) && (value != null))
					{
						if (key.startsWith(propNamePrefix))
						{
							listOfMasks.add(new StringMask(value));
						}
					}
				}
			}
			
			returnStringMaskArray = new StringMask[listOfMasks.size()];

			listOfMasks.toArray(returnStringMaskArray);
		}
			
		return returnStringMaskArray;
	}

	/**
	 * A null fileMasks array throws NullPointerException, while an empty array gives false. If the
	 * canonical path cannot be read, the error is printed and the result so far is returned.
	 */
	protected boolean foundInFileMasks(File file, StringMask[] fileMasks)
	{
		boolean found = false;
		
		try
		{				
			for (int j = 0; j < fileMasks.length; j++)
			{					
				if (fileMasks[j].matches(file.getCanonicalPath()))
				{
					found = true;
					break;
				}
			}
		}
		catch (IOException t)
		{
			t.printStackTrace(System.err);
		}
		
		return found;
	}
	
	/**
	 * This method allows a edge to override the type of class loader parent
	 * that is provided for a given class loader. Most edges will not wish 
	 * to perform this override.
	 * @param classLoader The classloader of interest
	 * @return The classloader's parent classloader.
	 */
	public ClassLoader getClassLoaderParent(final ClassLoader classLoader)
	{		
		// getParent can require RuntimePermission when a security manager is present, so it runs
		// privileged.
		ClassLoader returnClassLoader = (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				return classLoader.getParent();
			}	
			
		});
		
		return returnClassLoader;
	}
	
	/**
	 * This method allows a edge to perform any number of generic functions,
	 * where the actual functions performed are determined by the String passed
	 * as the first argument.
	 * 
	 * @return Perhaps some value returned by the edge.
	 */
	public Object performGenericHelperFunction(String functionName, Object arg)
	{
		// No generic functions are supported by default; every name yields null.
		return null;
	}
}
