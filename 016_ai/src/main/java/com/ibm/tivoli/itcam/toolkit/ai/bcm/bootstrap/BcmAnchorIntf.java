package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IFieldSetter;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;

import java.util.Timer;

/**
 * <p>Interface for the BCM object.</p>
 *
 */
public interface BcmAnchorIntf
{
   public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Holdings\n\n5724-L62\n\n(C) Copyright Northwind Holdings 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Holdings.\n";
   public static final String ID = "@(#)19 1.7.1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/BcmAnchorIntf.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/3/09 19:20:51";
   public static final String MAINT = "@(#) 150689,154859,167440,171452,172084,180473,183075,184067,F188444,189476,191238,193953";

   /**
    * Indicates that the isSystemClass flag is not filled with any information.
    */
   final static public byte IS_SYSTEM_CLASS_UKNOWN = 0;

   /**
    * Indicates that the isSystemClass flag marks the class as a system class.
    **/
   final static public byte IS_SYSTEM_CLASS_YES = 1;

   /**
    * Indicates that the isSystemClass flag marks the class as not being a system class.
    */
   final static public byte IS_SYSTEM_CLASS_NO = 2;


   /**
    * Initializes the BCM.
    */
   boolean initialize();



   /**
    * <p>Begin instrumenting a class with class file version information.</p>
    *
    * @param className Name of the class being instrumented.
    * @param classBytes The class as it started.
    * @param loader The class loader defining the class.
    * @param majorVersion The class file major version number.
    * @param minorVersion The class file minor version number.
    * @return The modified class byte codes or <b>null</b> if they were not modified.
    */
   byte[] instrumentClass(String className, byte[] classBytes, ClassLoader loader, int majorVersion, int minorVersion);

   /**
    * <p>Begin instrumenting a class without the optional isSystemClass and classfile version information. </p>
    *
    * @param classBytes The class as it started.
    * @param className Name of the class being instrumented.
    * @param loader The class loader defining the class.
    * @return The modified class byte codes or <b>null</b> if they were not modified.
    */
   byte[] instrumentClass(byte[] classBytes, String className, ClassLoader loader);

	/**
	 * The same as the version-info overload, with an isSystemClass hint: IS_SYSTEM_CLASS_UKNOWN,
	 * IS_SYSTEM_CLASS_YES or IS_SYSTEM_CLASS_NO. The result is null when the class bytes were not
	 * changed.
	 */
	byte[] instrumentClass(String className, byte[] classBytes,
			ClassLoader loader, byte isSystemClass, int majorVersion, int minorVersion);


	
   /**
    * Marks a class file as an application class.
    * @param className Name of the class.
    * @param classBytes Class bytes defining the class. 
    * @param loader The class loader defining the class.
    * @param isSystemClass isSystemClass Advice on the class's type.
    * @param majorVersion The class file major version number.
    * @param minorVersion The class file minor version number.
    * @return The class bytes to use.
    */
   byte[] markAsApplicationClass(String className, byte[] classBytes, ClassLoader loader, byte isSystemClass, int majorVersion, int minorVersion);
   
   
   /**
    * Gets a message string from the BCM message catalog.
    * @param msgName is a message text key.
    * @return the string associated with that message key.
    */
   String getMessageString(String msgName);

   /**
    * Requests the BCM class loader. 
    * @return The BCM class loader.
    */
   ClassLoader getBCMClassLoader();


   /**
    * Return a previously obtained ClassLoader.
    * @param loader ClassLoader to be returned.
    */
   void returnBCMClassLoader(ClassLoader loader);
   
   
   /**
    * Signals that a data collector is being started.
    * @param dataCollector the data collector object
    */
   void notifyStartDataCollector(Object dataCollector);

   /**
    * Signals that the method to get a data collector object was called in a specific
    * class loader context.
    * @param loader class loader used for getting the data collector
    */
   void notifyStartDataCollectorClassLoader(ClassLoader loader);

   /**
    * <p>Obtains the EdgeRequest object.</p>
    * @param methodName name of the requesting method.
    * @return The EdgeRequest object if it exists.
    */
   IEdgeRequest getEdgeRequest(String methodName);

   /**
    * Returns the asynchronous trigger settings used for shutdown. They use the same config type as
    * the startup waiter.
    */
   IAsynchronousTriggerConfigInfo getShutdownConfigInfo();
   
   /**
    * Throws ConfigurationNotAvailable when the configuration cannot be supplied, so callers must
    * handle the case where none is loaded yet.
    */
   IGPEConfigInfoRoot getConfigInfoRoot() throws ConfigurationNotAvailable;

   /**
    * Logs diagnostic information about a class.
    * @param filename
    * @param loader
    * @param classBytes
    */
   public void logClassDiagnostics(String filename, ClassLoader loader, byte[] classBytes);

   /**
    * Saves a generated aspect class.
    * @param aspectName
    * @param classBytes
    */
   public void saveGeneratedAspectClass(String aspectName, byte[] classBytes);

   /**
    * Gets generated aspect class bytes.
    * @param aspectName
    */
   public byte[] getGeneratedAspectClass(String aspectName);


   /**
    * Writes the class bytes from before and after instrumentation to a file.
    * @param fileName
    * @param preClassBytes
    * @param postClassBytes
    * @return String  The resolved file name.
	*/
   public String writePrePostClassFile(String fileName, byte[] preClassBytes, byte[] postClassBytes);
   
   /**
    * Returns a Timer shared through the BCM anchor. Tasks scheduled on it share its single thread,
    * so long tasks delay the others.
    */
   public Timer getBcmAnchorTimer();

   /**
    * Is byte code instrumentation allowed to define fields for a class? 
    * @return True if class fields can be defined.
    */
   public boolean allowedToDefineClassFields();
   
   /**
    * Is byte code instrumentation allowed to define a serial version field for a class?
    * @return True if a class serial version field can be defined.
    */
   public boolean allowedToDefineSerialVersionField();

   /**
    * Is byte code instrumentation allowed to define methods in a class?
    * @return True if class methods can be defined.
    */
   public boolean allowedToDefineClassMethods();

   /**
    * <p>Gets the runtime class loader.</p>
    * @return A ClassLoader subclass. 
    */
   public ClassLoader getRuntimeClassLoader() ;
   
   /**
    * Gets a classloader that can access the XML parser classes.
    * @return the XMLParser class loader.
    */
   public ClassLoader getXMLParserClassLoader();      


	/**
	 * Creates a setter for the named field of the given class. Any failure to resolve or reach the
	 * field comes back as a checked Exception.
	 */
	IFieldSetter createFieldSetter(Class fieldClass, String fieldName) throws Exception;

}
