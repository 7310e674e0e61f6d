package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig;

import java.util.Vector;

/**
 * <p>This is an object generated from the XML configuration file. When the elements of this class
 * are retrieved the class is directly returned.
 * </p>
 */

public class ExternalWeaverConfig implements XMLParser.ParsableObject, IExternalWeaverConfig { 
	
	/** Maint history.
	 */
	public static final String MAINT = "@(#) 171452"; //$NON-NLS-1$
    /** Class name Id string: the first string in this file.
     */
    public static final String ID = "@(#)22 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ExternalWeaverConfig.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 20:00:20"; //$NON-NLS-1$
    /** Copyright string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$
	
	/**
	 * 
	 * <p>This is the command to use to invoke java when running JVM with the external weaver.
	 * </p>
	 * 
	 */

	public String javaCommand;
	
	/**
	 * 
	 * <p>This is the name of the main class to use to the java VM (excluding extra parms)
	 * </p>
	 * 
	 */

	public String mainClass;
	
	/**
	 * 
	 * <p>This is the extra parms to use to run the java VM.
	 * </p>
	 * 
	 */

	public String extraParms;
	
	/**
	 * <p>This is the classpath to use to run the new JVM busy. All Aspect supplied and baseline
	 * weaver jars should already be present in this variable (added automatically by the process
	 * that read the original classpath. It cannot be supplemented later. Therefore, listed
	 * classpath entries should only be those entries that would be added for a specific classloader
	 * (such as an EAR or WAR file)
	 * </p>
	 */
	public String classPath;
	
	/**
	 * <p>This is the timeout for defining a class loader in the external weaver.
	 * </p>
	 */
	public String defineClassLoaderTimeout;

	/**
	 * <p>This is the timeout for defining a class in the external weaver.
	 * </p>
	 */
	public String instrumentClassTimeout;

	/**
	 * <p>This is the timeout for the external weaver to spawn a JVM and connect to it.
	 * </p>
	 */
	public String remoteConnectTimeout;
	
	/**
	 * 
	 * <p>This is a vector of ExternalWeaverClassPathEntry objects that give additional jars that
	 * should be added to the classpath to run the new JVM (including application code such as
	 * jars for EARs or other weaved artifacts that do not get moved.
	 * </p>
	 * 
	 */
	public Vector classPathJar;
	
	/**
	 * <p>This is the low socket to use when initializing the internal ServerSocket class to communicate to the client process.
	 * </p>
	 */
	public String lowServerSocket;
	
	/**
	 * <p>This is the high socket to use when initializing the internal ServerSocket class to communicate with the client Process.
	 * </p>
	 */
	public String highServerSocket;
	
	/**
	 * Cached integer forms of the string fields. -1 means not yet resolved, so each getter parses
	 * its string on first use and keeps the result.
	 */
	private int iLowServerSocket = -1;
	private int iHighServerSocket = -1;
	private int iDefineClassLoaderTimeout = -1;
	private int iInstrumentClassTimeout = -1;
	private int iWaitForRemoteConnectTimeout = -1;

	
	/**
	 * The vector starts empty so prepare and includeClassPathEntry can loop without a null check
	 * when the XML has no classPathJar entries.
	 */
	public ExternalWeaverConfig(){
		this.classPathJar = new Vector();
	}
	
	/**
	 * prepare only validates. The locals below are separate from the cached fields of the same
	 * names, so the cache stays at -1 and the getters parse the strings again.
	 */
	public void prepare() throws Exception{
		int iLowServerSocket = -1;
		int iHighServerSocket = -1;
		// Ensure that the low and high server socket are numbers
		if (lowServerSocket != null){
			// A missing socket value stays -1 and so skips the range check below; non-numeric text
			// fails the whole configuration.
			try{
				iLowServerSocket = Integer.parseInt(lowServerSocket);
			}
			catch (NumberFormatException e){
				throw new XML2ObjectException("lowServerSocket invalie"); //$NON-NLS-1$
			}
		}
		
		if (highServerSocket != null){
			try{
				iHighServerSocket = Integer.parseInt(highServerSocket);
			}
			catch (NumberFormatException e){
				throw new XML2ObjectException("highServerSocket invalie"); //$NON-NLS-1$
			}
		}
		
		
		// The range is only checked when both sockets are positive; a non-positive low socket lets the system choose it.
		if (iLowServerSocket > 0 && iHighServerSocket > 0 && iLowServerSocket > iHighServerSocket){
			// Example: low 5000 with high 4000 is rejected, while low 0 with high 4000 passes
			// because the low value is not positive.
			throw new XML2ObjectException("highServerSocket invalid"); //$NON-NLS-1$
		}
		
		// Now, prep all of the jar files
		for (int i = 0; i < classPathJar.size(); i++){
			((XMLParser.ParsableObject)classPathJar.get(i)).prepare();
		}
		
		// The timeouts are only checked for being parseable and the parsed value is discarded. An
		// empty string counts as absent, and the getter then uses its default.
		if (defineClassLoaderTimeout != null && defineClassLoaderTimeout.length()>0){
			try{
				Integer.parseInt(defineClassLoaderTimeout);              
			}
			catch (NumberFormatException e){
				throw new XML2ObjectException("defineClassLoaderTimeout invalid"); //$NON-NLS-1$
			}
		}
		
		if (instrumentClassTimeout != null && instrumentClassTimeout.length()>0){
			try{
				Integer.parseInt(instrumentClassTimeout);              
			}
			catch (NumberFormatException e){
				throw new XML2ObjectException("instrumentClassTimeout invalid"); //$NON-NLS-1$
			}
		}

		if (remoteConnectTimeout != null && remoteConnectTimeout.length()>0){
			try{
				Integer.parseInt(remoteConnectTimeout);              
			}
			catch (NumberFormatException e){
				throw new XML2ObjectException("remoteConnectTimeout invalid"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Element class for the classPathJar vector, given as a literal string; it must name
	 * ExternalWeaverClassPathEntry, since includeClassPathEntry casts every element to it.
	 */
	public String getclassPathJarClassName(){
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.ExternalWeaverClassPathEntry"; //$NON-NLS-1$
	}
	
	/**
	 * True as soon as any entry's mask matches, and an empty list includes nothing. Relies on
	 * prepare having built every entry's mask, because getMask returns null before that.
	 */
	public boolean includeClassPathEntry(String classPathEntry){
		boolean bReturn = false;
		ExternalWeaverClassPathEntry nextEntry;
		for (int i = 0; i < this.classPathJar.size() && !bReturn; i++){
			nextEntry = (ExternalWeaverClassPathEntry)this.classPathJar.get(i);
			bReturn = nextEntry.getMask().matches(classPathEntry);
		}
		
		return bReturn;
	}

/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getMainClassName()
 */
public String getMainClassName(){
	return this.mainClass;
}

/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getExtraParms()
 */
public String getExtraParms(){
	return this.extraParms;
}

/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getJavaCommand()
 */
public String getJavaCommand(){
	return this.javaCommand;
}

	/**
	 * <p>For any extension of ParsableObject, this method should be checked.</p>
	 * <p>Returns true if the objects are equal.</p>
	 * @param obj - other object to compare
	 * @return true = equals, false = not
	 */	

	public boolean equals(Object obj)
	{
		// Equality ignores every field: any two ExternalWeaverConfig instances compare equal.
		boolean bResult = false;
		if (obj instanceof ExternalWeaverConfig)
			bResult = true;
		return bResult;
	}


/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getServerSocketRange()
 */
public int[] getServerSocketRange(){
		// A bound still at -1 is parsed on each call until it succeeds. Each bound is parsed on
		// its own, so a null or non-numeric low value does not skip the high value.
		try{
			if (this.iLowServerSocket == -1){
				this.iLowServerSocket = Integer.parseInt(this.lowServerSocket);
			}
		}
		catch (NumberFormatException e){
			// Unset sockets are ignored and keep -1.
		}
		try{
			if (this.iHighServerSocket == -1){
				this.iHighServerSocket = Integer.parseInt(this.highServerSocket);
			}
		}
		catch (NumberFormatException e){
			// Unset sockets are ignored and keep -1.
		}

		// Index 0 is the low bound and index 1 the high bound; -1 marks one that is absent or
		// unparseable. Example: low "5000" with no high gives {5000, -1}.
		int iaReturn[] =  {this.iLowServerSocket, this.iHighServerSocket};
		return iaReturn;
	}

/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getDefineClassLoaderTimeout()
 */
public int getDefineClassLoaderTimeout(){
		// Resolved once, either to the configured value or to DEFAULT_DEFINE_CLASS_LOADER_TIMEOUT
		// (60 seconds) when it is empty, missing or not numeric. A configured -1 looks unresolved
		// and is parsed again on each call.
		try{
			if (this.iDefineClassLoaderTimeout == -1){
				if (this.defineClassLoaderTimeout != null && this.defineClassLoaderTimeout.length() != 0){
					this.iDefineClassLoaderTimeout = Integer.parseInt(this.defineClassLoaderTimeout);
				}
				else{
					this.iDefineClassLoaderTimeout = DEFAULT_DEFINE_CLASS_LOADER_TIMEOUT;
				}
			}
		}
		catch (NumberFormatException e){
			// Not trapped in preparation phase, ignored.
			this.iDefineClassLoaderTimeout = DEFAULT_DEFINE_CLASS_LOADER_TIMEOUT;
		}

		return this.iDefineClassLoaderTimeout;
	}

/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getInstrumentClassTimeout()
 */
public int getInstrumentClassTimeout(){
		// Same resolution as getDefineClassLoaderTimeout, with a default of 240 seconds.
		try{
			if (this.iInstrumentClassTimeout == -1){
				if (this.instrumentClassTimeout != null && this.instrumentClassTimeout.length() != 0){
					this.iInstrumentClassTimeout = Integer.parseInt(this.instrumentClassTimeout);
				}
				else{
					this.iInstrumentClassTimeout = DEFAULT_INSTRUMENT_CLASS_TIMEOUT;
				}
			}
		}
		catch (NumberFormatException e){
			// Not trapped in preparation phase, ignored.
			this.iInstrumentClassTimeout = DEFAULT_INSTRUMENT_CLASS_TIMEOUT;
		}

		return this.iInstrumentClassTimeout;
	}

	/**
	 * Get the wait timeout for RemoteJava
	 * @return timeout in seconds
	 */
	
public int getWaitForRemoteConnectionTimeout(){
		// Same resolution as getDefineClassLoaderTimeout, with a default of 240 seconds.
		try{
			if (this.iWaitForRemoteConnectTimeout == -1){
				if (this.remoteConnectTimeout != null && this.remoteConnectTimeout.length() != 0){
					this.iWaitForRemoteConnectTimeout = Integer.parseInt(this.remoteConnectTimeout);
				}
				else{
					this.iWaitForRemoteConnectTimeout = DEFAULT_WAIT_FOR_REMOTE_CONNECT_TIMEOUT;
				}
			}
		}
		catch (NumberFormatException e){
			// Not trapped in preparation phase, ignored.
			this.iWaitForRemoteConnectTimeout = DEFAULT_WAIT_FOR_REMOTE_CONNECT_TIMEOUT;
		}

		return this.iWaitForRemoteConnectTimeout;
	}

/* (non-Javadoc)
 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IExternalWeaverConfig#getClassPath()
 */
public String getClassPath(){
	return this.classPath;
}

/**
 * <p>This is the default number of seconds to wait for a response when a define class loader
 * request is sent. It is only used if the configuration includes no override
 * number of seconds.
 */
private static final int DEFAULT_DEFINE_CLASS_LOADER_TIMEOUT = 60; // seconds

/**
 * <p>This is the default number of seconds to wait for a response when an instrument class request
 * is sent. It is only used if the configuration includes no override number
 * of seconds.
 */
private static final int DEFAULT_INSTRUMENT_CLASS_TIMEOUT = 240; // seconds

/**
 * <p>This is the default number of seconds to wait for a remote JVM to connect to the external
 * weave engine. It is only used if the configuration includes no override
 * number of seconds.
 */
private static final int DEFAULT_WAIT_FOR_REMOTE_CONNECT_TIMEOUT = 240; // seconds


}
