package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDynamicallyDefinedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;

import java.io.File;
import java.net.URL;

/**
 * Classes that implement this interface carry out the framework-specific steps
 * required to integrate BCM into the bootstrap process.
 */
public interface BCMHelper
{
   //keeps framework-specific tasks, like determining whether a class is from a
   //framework, out of the BCM framework itself
   public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
   /**
    * Every method here is called by the bootstrap engine for each candidate class, so
    * implementations run during class loading and should avoid loading the classes they inspect.
    */
   public static final String ID = "@(#)55 1.6.3.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/BCMHelper.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/11/09 11:04:04";
   /**
    * canVerifyClassLoaders decides whether verifyCorrectClassLoader is called at all. A false
    * result sends the loader straight to the weaver.
    */
   public static final String MAINT = "@(#) 150689,153342.1,169971,180473,184905,184067,190280,200327";

   /**
    * Perform any initialization steps that are required.
    */
   abstract public void initialize();

   /**
    * Retrieves the classpath of the framework instance.
    * @return the classpath of the framework instance
    */
   abstract public URL[] getURLs();

   /**
    * Determines whether the class is owned by the target framework.
    *
    * @param className name of class to check
    * @param classBytes bytecode of class to check
    * @param loader classloader that loaded the class
    * @return true if the class is part of the target framework
    */
   abstract public boolean isThisApplicationClass(String className, byte[] classBytes, ClassLoader loader);

   /**
    * Determine whether the specified class is a general class that should be examined before
    * going to the bcm rules configuration.
    *
    * @param className the name of the class to be rewritten
    * @param classBytes the bytes for the class
    * @param loader the classloader already determined to possibly be the right one to define the class
    * @param processName name of the process that loaded the class
    * @return true if the class is eligible to be rewritten
    */
   abstract public boolean shouldClassBeModified(String className, byte[] classBytes, ClassLoader loader, String processName);

   /**
    * Retrieves all the places where the framework might have product jars located.
    *
    * @return all the places where the framework might have product jars located
    */
   abstract public File[] getProductJarDirectories();

   /**
    * Determines whether the classloader for a system lib class can be verified.
    *
    * @return true if classloaders should be checked with verifyCorrectClassLoader;
    * false if the classloader is good to pass right to the weaver
    */
   abstract public boolean canVerifyClassLoaders();

   /**
    * Verify that the classloader chosen by the bootstrap engine can see the needed
    * bootstrap classes.
    *
    * @param loader the classloader the bootstrap engine thinks should be passed
    * @param areaNeededClasses the part of the system all classes must come from, e.g., java.lang
    * @return the classloader to use when instrumenting a class.
    *
    */
   abstract public ClassLoader verifyCorrectClassLoader(ClassLoader loader, String areaNeededClasses);

   /**
    * Determine what classloader to pass to the weaver.
    *
    * @param classLoaderFromCallback the classloader for the class given by bcm
    * @param qualifiedClassName name of the class being instrumented
    * @return the classloader to pass to the weaving system, or null if the
    * weaving system doesn't need it
    */
   abstract public ClassLoader substituteClassLoaderForWeaver(ClassLoader classLoaderFromCallback, String qualifiedClassName);

   /**
    * Determines whether this helper worries about whether a class should be
    * modified before going to the bcm rules.
    *
    * @return true if the helper gets a chance to look at a class
    * before it is sent to the rules phase
    */
   abstract public boolean supportsModifyClassPreWeaving();

   /**
    * Hook for frameworks that handle some classes in a specific way before
    * they are woven.
    *
    * @param className the qualified name of the class
    * @param loader the classloader the class is from
    * @param parsedClass the parsed form of the class being instrumented
    * @return false to prevent the class from being actually instrumented by the
    * central post-processor.
    */
   abstract public boolean modifyClassPreWeaving(String className, ClassLoader loader, IQuicklyParsedClass parsedClass);

   /**
    * Determines whether the class should be modified, given the data
    * encapsulated in the configuration.
    *
    * @param className the name of the class
    * @param classLoaderFromCallback the classloader the class is from
    * @param classBytes the bytes of the class being considered
    * @param classesToModifyConfig definition of the class's matching criteria
    * @return true if the class should be modified
    */
   abstract public boolean shouldClassBeModifiedBy(String className, ClassLoader classLoaderFromCallback,
                                                   byte[] classBytes, IClassesToModify classesToModifyConfig);

   /**
    * Notifies the helper that a class has been instrumented.
    */
   abstract public boolean classWasModified(String className, ClassLoader classLoader,
                                            byte[] originalBytes, byte[] instrumentedBytes,
                                            IClassesToModify[] classesToModifyConfig,
                                            ICallbackClass[] callbackClasses,
                                            IBCMConfigRoot configRoot);

   /**
    * Sees whether a class defined using dynamic class creation should be
    * defined.
    * @param className the qualified name of the class
    * @param loader the classloader the class would be defined to
    * @param classBytes the bytes for the class to be defined
    * @return true if the class should be defined
    */
   abstract public boolean okToDefineClass(String className, ClassLoader loader, byte[] classBytes);

   /**
    * Returns the classloader that should be used to define a new class of the
    * type specified.  If no classloader can be found, then return null.
    *
    * @param newClass the class to be defined
    * @param instrumentedClassLoader the classloader of the instrumented class
    * @return the desired classloader, or null if none can be obtained.
    */
   abstract public ClassLoader getClassLoaderToDefineClassTo(IDynamicallyDefinedClass newClass,
                                                             ClassLoader instrumentedClassLoader);

   /**
    * Retrieves the classloader that should be used at bcm runtime.  This
    * will typically just be the same loader that was used to instrument
    * the class.
    *
    * @param loaderPassedToWeaver the classloader that was used during the
    * instrumentation process
    * @return the classloader that should be used at runtime
    */
   abstract public ClassLoader getClassLoaderForRuntime(ClassLoader loaderPassedToWeaver);

   /**
    * Returns the parent of the given classloader.
    * @param originalLoader the classloader to check
    * @return the parent classloader, or null if none is found
    */
   abstract public ClassLoader getClassLoaderParent(ClassLoader originalLoader);

   /**
    * Performs an arbitrary helper function based on the name of the method given.
    * 
    * @param methodName the name of the method to execute
    * @param argument the argument for the method
    * @return the result of the method
    */
   abstract public Object performGenericHelperFunction(String methodName, Object argument);
   
}
