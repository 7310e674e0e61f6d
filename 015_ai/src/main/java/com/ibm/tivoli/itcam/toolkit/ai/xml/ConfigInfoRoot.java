package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IGPEConfigInfoRoot;
import com.ibm.tivoli.itcam.toolkit.ai.config.IRuntimeConfiguration;

import java.io.File;
import java.util.Properties;

public class ConfigInfoRoot 
			extends ProductVersionObject 
			implements XMLParser.ParsableObject, IGPEConfigInfoRoot {
	
	public static final String
		COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final  String
		ID = "@(#)17 1.8.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ConfigInfoRoot.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:41:11";

	public static final  String
		MAINT = "@(#) 150689,151612,154756,180473,189922";

	public static final String
		TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.ConfigInfoRoot"; //$NON-NLS-1$
	
	private static final  ITraceLogger traceLogger =
		ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	public static final String
		MSGS_LOGGER = "CYN.msg.toolkit.ai.xml.ConfigInfoRoot"; //$NON-NLS-1$

	public static final String
		MSGS = "com.ibm.tivoli.itcam.toolkit.ai.common.GPEMessages"; //$NON-NLS-1$

	private static final  ITraceLogger msgLogger =
		ProxyLogger.getMessageLogger(MSGS_LOGGER, MSGS);

	
	private static final String
		REUSE_CHECKPOINT_PROP_KEY = "com.ibm.tivoli.itcam.toolkit.ai.read.config.checkpoint"; //$NON-NLS-1$

    public BCMXMLRoot bci;

	public RuntimeXMLConfiguration runtimeConfiguration;


	/**
	 * bci and runtimeConfiguration are optional, and either may be absent from the file. Both are
	 * prepared before the base class.
	 */
	public void prepare() throws Exception {
		if (bci != null)
			bci.prepare();
		if (runtimeConfiguration != null)
			runtimeConfiguration.prepare();
		super.prepare();
	}

	
	/* =========================== IGPEConfigInfoRoot ========================== */

	/**
	 * returns a IBCMConfigRoot record with information read from the
	 * configuration file.
	 *
	 * @return IBCMConfigRoot record based on data from the configuration file.
	 *
	 * @see com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot
	 */
	public IBCMConfigRoot getBCMConfigRoot() {
		return bci;
	}

	/**
	 * gets the RuntimeConfiguration object that was loaded from the
	 * configurationFile
	 *
	 * @return IRuntimeConfiguration
	 */
	public IRuntimeConfiguration getRuntimeConfiguration() {
		return runtimeConfiguration;
	}


	
	/**
	 * static method to get the instance of the configuration root
	 *
	 * @param runtimeDirectoryName - the name of the directory for the server's runtime
	 * @param baseConfigDirectoryName - the name of the directory where the base configuration file is stored.
	 * @param resourceName - the name of the resource
	 * @param fileMaskList - a File.pathSeparator separate list of configution file mask names.
	 * @param installProductProperties - properties from the install to be replaced in the configuration
	 * 				file.
	 * @param additionalConfigFilePropPrefix - a propertyPrefix.  If this is not null
	 * 		 then for each property of that consists of the prefix plus an integer, the
	 * 		 Property value is used as a configuration file search mask.
	 *
	 * @return ConfigInfoRoot - the Root Object containing all of the configuration data,
	 * 		or null if it could not be built.
	 *
	 */
	public static ConfigInfoRoot getConfigInfo(String runtimeDirectoryName,
										   String baseConfigDirectoryName,
										   String resourceName,
										   String fileMaskList,
										   Properties installProductProperties,
										   String additionalConfigFilePropPrefix){

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.entry(LogLevel.DEBUG_MID,
					ConfigInfoRoot.class,
					"getConfigInfo(String runtimeDirectoryName, String baseConfigDirectoryName, " + //$NON-NLS-1$
	   				"String resourceName, String fileMaskList, Properties installProductProperties, String additionalConfigFilePropPrefix)", //$NON-NLS-1$
	   				new Object[]{runtimeDirectoryName, baseConfigDirectoryName,
						resourceName, fileMaskList, installProductProperties, 
						additionalConfigFilePropPrefix});
		}
	   	
		ConfigInfoRoot returnObject = null;

		// The checkpoint file is the bootstrap runtime file prefix plus ".toolkit.xml", placed in
		// runtimeDirectoryName. For example, prefix "server1" gives
		// <runtimeDirectoryName>/server1.toolkit.xml.
		StringBuffer checkpointFileName = new StringBuffer(BcmBootstrap.getBcmBootstrap().getRuntimeFilePrefix());
		checkpointFileName.append(".toolkit.xml"); //$NON-NLS-1$

		try
		{
			returnObject = new ConfigInfoRoot();
    		// checkpoint file in the runtime directory
    		File checkpointFile = new File(runtimeDirectoryName 
    				+ File.separator + checkpointFileName.toString());
    		// The checkpoint file is set before building, because buildConfigObject receives this
    		// instance and the reuse flag.
    		returnObject.setCheckpointFile(checkpointFile);
    			
    		// Reuse is on only when the system property is "true" in any letter case. A missing
    		// property or any other text means false.
    		String readCheckpoint = System.getProperty(REUSE_CHECKPOINT_PROP_KEY, "false"); //$NON-NLS-1$
			boolean bReadCheckPoint = Boolean.valueOf(readCheckpoint).booleanValue();

			// The built root replaces the instance passed in and may be null. That is why the
			// result is cast and checked before use.
			returnObject = (ConfigInfoRoot) ProductVersionObject.buildConfigObject(returnObject,
					fileMaskList,
					installProductProperties,
					resourceName,
					bReadCheckPoint,
					additionalConfigFilePropPrefix);
			
    		if (returnObject != null)
    		{
    			// Only a successfully built root is finalized and then written out as the
    			// checkpoint. A null result writes nothing.
    			XMLParser.finalPrep(returnObject);
    			
                //write out the checkpoint file
    			returnObject.writeXMLFile();
    		}
		}
		catch (Exception e)
		{
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger.exception(LogLevel.ERROR,
						ConfigInfoRoot.class,
						"getConfigInfo(String runtimeDirectoryName, String baseConfigDirectoryName, " + //$NON-NLS-1$
						"String resourceName, String fileMaskList, Properties installProductProperties, String additionalConfigFilePropPrefix)", //$NON-NLS-1$
						e);
			}
			returnObject = null;
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID,
					ConfigInfoRoot.class,
					"getConfigInfo(String runtimeDirectoryName, String baseConfigDirectoryName, " + //$NON-NLS-1$
	    			"String resourceName, String fileMaskList, Properties installProductProperties, String additionalConfigFilePropPrefix)", //$NON-NLS-1$
	    			returnObject);
		}


		return returnObject;
	}

	/**
	 * {@inheritDoc}
	 */
	protected String getTagName() {
		// Root element name of the configuration file.
		return "gpe"; //$NON-NLS-1$
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getErrorMessageId() {
		return "XML_PARSING_ERROR"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	protected ITraceLogger getMessageLogger() {
		return msgLogger;
	}




}
