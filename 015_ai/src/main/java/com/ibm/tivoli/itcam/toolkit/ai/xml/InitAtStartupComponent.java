package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml.JarFileDef;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.DefaultBCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One startup component from the XML configuration. It supplies the class to start, its init
 * arguments and a class path built lazily from jar names and jar masks. The lazily filled arrays
 * are guarded by lock.
 */
public class InitAtStartupComponent extends EnableableXMLTag implements XMLParser.ParsableObject, IStartupComponent {  
	/** Maint history.
	 */
	public static final String MAINT = "@(#) F188265,F188444,189922,191238"; //$NON-NLS-1$
    /** Class name Id string: the first string in this file.
     */
    public static final String ID = "@(#)72 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/InitAtStartupComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/9/08 19:23:03"; //$NON-NLS-1$
    /** Copyright string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$

    /**
     * The logger for tracing.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.InitAtStartupComponent"; //$NON-NLS-1$
    /**
     * The logger for tracing.
     */
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	/**
	 * 
	 * <p>The name of the startup component. This will be used for labeling and tracing purposes.
	 * </p>
	 * 
	 */

	public String name;
	
	/**
	 * <p>The class name for the startup component initialization.
	 * </p>
	 */
	public String className;
	
	/**
	 * <p>If this field is "true", the XML class loader is used. Any other value than "true"
	 * or "false" is rejected when the tag is prepared.
	 * </p>
	 */
	public String useXMLClassLoader;
	
	/**
	 * <p>A vector of jar files that contain classes that will are needed by this class and its
	 * initParms arguments.
	 * </p>
	 */
	public Vector jarFile;
	
	/**
	 * <p>This is a set of args that will be passed to the start method for this startup component.
	 * The Object array passed to the start method will contain XML objects of the class
	 * returned by getinitParmsClassName().
	 * </p>
	 */
	public Vector initParms;
	
	/**
	 * <p>This is resolved lazily from a system property. It is the class name that will be used to
	 * create an object that will be passed to all initConfiguration calls made for this startup
	 * component.
	 * </p>
	 */
	private transient String initParmsClassName;
	
	/**
	 * <p>These are all of the parms for the init method converted into an array for easer addressing
	 * and since this array should not be changed later.
	 * </p>
	 */
	private transient volatile Object initParmArray[];
	
	/**
	 * <p>This is the classpath for this startup component. It includes its existing jar files and
	 * the data collector jar files that match its jar file masks. It is filled lazily.
	 * </p>
	 */
	private transient volatile URL classPath[];
	
	/**
	 * <p>This is the lock for threading.
	 * </p>
	 */
	private transient Lock lock;


	/**
	 * <p>Instantiates this object.
	 * </p>
	 */
	public InitAtStartupComponent(){
		// The vectors start empty so prepare and the getters can iterate without null checks when
		// no jarFile or initParms tags are present.
		this.jarFile = new Vector();
		this.initParms = new Vector();
		this.lock = new Lock("InitAtStartupComponent lock"); //$NON-NLS-1$
	}
	
	public void prepare() throws Exception {
		// The inherited EnableableXMLTag preparation runs before this tag's own checks.
		super.prepare();
		if (this.name == null){
			throw new XML2ObjectException("initAtStartup name tag is missing"); //$NON-NLS-1$
		}
		
		if (this.className == null){
			throw new XML2ObjectException("initAtStartup className tag is missing"); //$NON-NLS-1$
		}
		
		for (int i = 0; i < this.jarFile.size(); i++){
			((XMLParser.ParsableObject)this.jarFile.get(i)).prepare();
		}
		
		for (int i = 0; i < this.initParms.size(); i++){
			((XMLParser.ParsableObject)this.initParms.get(i)).prepare();
		}
		
		// Only "true" or "false", in any case, is accepted. A missing value is allowed, and
		// useXMLClassLoader() then returns false.
		if (this.useXMLClassLoader != null && !this.useXMLClassLoader.equalsIgnoreCase("true") && !this.useXMLClassLoader.equalsIgnoreCase("false")){
			throw new XML2ObjectException("useXMLClassLoader tag is invalid: " + this.useXMLClassLoader); //$NON-NLS-1$
		}
	}
	
	public String getjarFileClassName(){
		return JarFileDef.class.getName();
	}
	
	public String getinitParmsClassName() throws XML2ObjectException{
		if (this.initParmsClassName == null){
			// The key is built from the component name; for a component named X it is
			// am.camtoolkit.X.xmlclassname. Nothing is cached until a value is found, so a missing
			// property throws on every call.
			this.initParmsClassName = System.getProperty("am.camtoolkit."+this.name+".xmlclassname"); //$NON-NLS-1$ //$NON-NLS-2$
			if (this.initParmsClassName == null){
				throw new XML2ObjectException ("Class name for XML class for "+this.name+" startup component cannot be resolved");  //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return this.initParmsClassName;
	}

	/**
	 * <p>For any extension of ParsableObject, this method should be checked.</p>
	 * <p>Returns true if the objects are equal.</p>
	 * @param obj - other object to compare
	 * @return true = equals, false = not
	 */	

	public boolean equals(Object obj)
	{
		boolean bResult = false;
		if (obj instanceof InitAtStartupComponent)
			bResult = this.name.equals(((InitAtStartupComponent)obj).name);
		return bResult;
	}

	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent#getName()
	 */
	public String getName(){
		return this.name;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent#getClassName()
	 */
	public String getClassName(){
		return this.className;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent#getInitConfigurationParms()
	 */
	public Object[] getInitConfigurationParms(){
		// The outer test skips the lock once the array exists. The inner test stops a thread that
		// waited on the lock from building the array a second time.
		if (this.initParmArray == null){
			try{
				this.lock.obtainExclusive();
				try{   
					if (this.initParmArray == null){
						Object newInitParmArray[] = new Object[this.initParms.size()];
						this.initParms.toArray(newInitParmArray);
						this.initParmArray = newInitParmArray;
					}
				}
				finally{
					this.lock.release();
				}
			}
			catch (Throwable t){
				
				if (traceLogger.isLogging(LogLevel.ERROR)) 
					traceLogger.exception(LogLevel.ERROR, this, "getInitConfigurationParms()", t); //$NON-NLS-1$
				
				// Any failure, including one from the lock, caches an empty array, so later calls
				// do not retry.
				this.initParmArray = new Object[0];
			}
		
		}
	
		return this.initParmArray;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IStartupComponent#getClassPath()
	 */
	public URL[] getClassPath(){
		// Checked once outside and once inside the lock, as in getInitConfigurationParms. Any
		// failure caches an empty class path that is never rebuilt.
		if (this.classPath == null){
			try{
				this.lock.obtainExclusive();
				try{
					if (this.classPath == null){
						// 1) We are given a list of jarFile names that might actually match files (though actually a Mask). We match these to the existing jar
						// files (which in a thread safe manner, and examine all existing files rather than all Masks seeing which files in our list match
						// The result of the intersection of the two lists is inserted into the class path array below.
						// The result of this is that the list will be an absolute list of files with no wildcards.
						
						List listOfJars = new ArrayList();
						// Masks are indexed like jarFile. An entry naming an existing file gets no
						// mask and stays null, which the matching loop skips. Example: an existing
						// lib/a.jar plus the mask *b*.jar gives {null, mask}.
						StringMask arrayOfJarFileMasks[] = new StringMask[this.jarFile.size()];
						JarFileDef nextJarFileMask;
						for (int i = 0; i < arrayOfJarFileMasks.length; i++){
							nextJarFileMask = (JarFileDef)this.jarFile.get(i);
							// Does it map to a file and if so just add to the list
							File testFile = new File(nextJarFileMask.jarFile);
							if (testFile.exists()){ // no file name or mask matching needed since file specified
								listOfJars.add(testFile.toURL());
							}
							else{
								arrayOfJarFileMasks[i] = new StringMask(nextJarFileMask.jarFile);
							}
						}
						
						// Now go through all of the jar files and add any onto the classpath list that match masks in the StringMask list
						File allJarFiles[] = DefaultBCMHelper.getAllDCJarFilesStatic();
						File nextJarFile;
						// Directly named files come first in jarFile order, followed by mask
						// matches in the order getAllDCJarFilesStatic returns the jars.
						for (int i = 0; i < allJarFiles.length; i++){
							nextJarFile = allJarFiles[i];
							for (int j = 0; j < arrayOfJarFileMasks.length; j++){
								if (arrayOfJarFileMasks[j] != null && arrayOfJarFileMasks[j].matches(nextJarFile.getAbsoluteFile())){
									listOfJars.add(nextJarFile.toURL());
									break; // Already added; no need to check the remaining masks for this file
								}
							}
						}
						
						// Paths are converted to URLs one by one, so a single conversion failure
						// sends the whole method to the empty-array fallback.
						URL newClassPath[] = new URL[listOfJars.size()];
						listOfJars.toArray(newClassPath);
						
						// Publish the class path only once it is complete
						this.classPath = newClassPath;
					}
				}
				finally{
					this.lock.release();
				}
			}
			catch (Throwable t){
				
				if (traceLogger.isLogging(LogLevel.ERROR)) 
					traceLogger.exception(LogLevel.ERROR, this, "getClassPath()", t); //$NON-NLS-1$
				
				this.classPath = new URL[0];
			}
		}
		
		return this.classPath;
	}
	
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException{
		stream.defaultReadObject();
		// The lock is transient and so is null after deserialization. It is recreated here so the
		// lazy getters can lock.
		this.lock = new Lock("InitAtStartupComponent lock"); //$NON-NLS-1$
	}
	
	public boolean useXMLClassLoader(){
		boolean bReturn = false;
		// A missing value or anything other than "true" in any case gives false.
		if (this.useXMLClassLoader!= null && this.useXMLClassLoader.equalsIgnoreCase("true")){ //$NON-NLS-1$
			bReturn = true;
		}
		return bReturn;
	}
}
