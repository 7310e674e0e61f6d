/*
 * Works out where the application server writes its standard output and standard error logs,
 * returning them as an AlsLogFileLocationSet tagged so and se. The version parsed from s_appserver
 * picks a WebSphere 5 or 6 config class, loaded by name; when that works, its configured stdout
 * and stderr paths are used if those files exist on disk. Any stream left without a location falls
 * back to the log directory under s_wpsDir with the default file name.
 */
package com.ibm.tivoli.itcam.tema.was;

import com.ibm.tivoli.itcam.tema.als.AbstractAlsConfiguration;
import com.ibm.tivoli.itcam.toolkit.glswrapper.als.AlsLogFileLocationSet;

import java.io.File;

public class WpsAlsProperties extends AbstractAlsConfiguration {
	public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n\n5724-L62\n\n(C) Copyright ACME Corp. 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n\n";
	public static final String ID = "@(#) @(#)81   1.3   itm.probe/src/java_ws/com/ibm/tivoli/itcam/tema/was/WpsAlsProperties.java, am_itm.probe, itcam61_fp5if11, 2010604_FP5IF11 4/15/09 17:29:51";
	public static final String MAINT = "@(#) 193503,PK76525,195791";
	
	/**
	 * The dot is backslash-escaped, so the value is SystemOut\.log rather than a plain file name;
	 * the stderr default has the same form.
	 */
	public static final String WAS_DEFAULT_SYSTEM_OUT = "SystemOut\\.log";
	public static final String WAS_DEFAULT_SYSTEM_ERR = "SystemErr\\.log";
	
	public AlsLogFileLocationSet getLogFileLocationSet() {
		final String METHOD = "getLogFileLocationSet()";
		if (isEntryLogging()) {
			logEntry(METHOD);
		}
		
		AlsLogFileLocationSet set = new AlsLogFileLocationSet();
		
		WasConfigMBean configMBean = getConfigMBean();
		
		boolean isStdOutFile = false;
		boolean isStdErrFile = false;
		
		// A null config, from an unmatched version or a failed load, skips both lookups so both
		// streams take the defaults below.
		if (configMBean != null) {
			String stdoutFileName = configMBean.getJVStdoutFileName();
			log(METHOD, "Stdout File -> "+stdoutFileName);
			String dirPath = getDirectoryForFile(stdoutFileName);
			String fileName = getFileName(stdoutFileName);
			log(METHOD, "Stdout filename -> "+fileName);
			// dirPath is null when the configured file does not exist, so a missing file counts as
			// unconfigured and falls back below.
			if (dirPath!=null) {
				if ((fileName==null)||(fileName.length()==0))
					 fileName = WAS_DEFAULT_SYSTEM_OUT; 
				set.add(dirPath, "so", fileName);
				isStdOutFile = true;
			}
				
			String stderrFileName = configMBean.getJVStderrFileName();
			log(METHOD, "Stderr File -> "+stderrFileName);
			dirPath = getDirectoryForFile(stderrFileName);
			fileName = getFileName(stderrFileName);
			log(METHOD, "Stderr Filename -> "+fileName);
			if (dirPath!=null) {
				if ((fileName==null)||(fileName.length()==0))
				  fileName = WAS_DEFAULT_SYSTEM_ERR;	
				set.add(dirPath, "se", fileName);
				isStdErrFile = true;
			}
		}
		
		// if we don't have stdout or stderr files, assume "standard locations"
		if (isStdOutFile == false|| isStdErrFile == false) {
			
			// Backslashes become slashes, so a Windows-style s_wpsDir such as C:\WPS gives
			// C:/WPS/log.
			String logDir = s_wpsDir + "/log"; 
			logDir = logDir.replace('\\', '/');
			
			if (isStdOutFile == false) {
				set.add(logDir, "so", WAS_DEFAULT_SYSTEM_OUT);
			}
			if (isStdErrFile == false) {
				set.add(logDir, "se", WAS_DEFAULT_SYSTEM_ERR);
			}
		}
		// Both branches return the same set; info logging only adds one line per entry.
		if (isInfoLogging()) {
			for (int i=0; i< set.size(); i++) {
				log(METHOD, "logDir -> "+set.get(i));  
			}
			return set;
		}
		return set;
	}
	/**
	 * A version starting with 6 maps to Was6Config and one starting with 5 to Was5Config; any
	 * other, such as 7.0, or a null version yields null. Load, instantiation or initialize
	 * failures are logged and also yield null.
	 */
	protected WasConfigMBean getConfigMBean() {
		final String METHOD = "getConfigMBean()";
		
		WasConfigMBean configMBean = null;

		try {
			String className = null;
			String appServerVersion = getAppServerVersion();

			if (appServerVersion != null) {
				if (appServerVersion.startsWith("6")) {
					className = "com.ibm.tivoli.itcam.tema.was6.Was6Config"; 
				} else if (appServerVersion.startsWith("5")) {
					className = "com.ibm.tivoli.itcam.tema.was5.Was5Config"; 
				}
			}


			log(METHOD, "WAS Configuration class = " + className); 


			if (className != null) {
				Class wasConfigClass = Class.forName(className);

				WasConfig wasConfig = (WasConfig) wasConfigClass.newInstance();

				wasConfig.initialize();

				configMBean = wasConfig;
			}

		} catch (Exception ex) {
			log(METHOD, "Error while obtaining WebSphere configuration.  See Exception below: " + ex.getMessage()); 
			logError(METHOD, ex);
		}

		return configMBean;
	}
	/**
	 * Returns the parent directory only when the file exists; a null or missing path gives null.
	 */
	private String getDirectoryForFile(String absFilePath) {
		String dirPath = null;
		if (absFilePath!= null) {
			File logFile = new File(absFilePath);
			if (! logFile.exists()) {
				// no such file 
			} else {
				dirPath = logFile.getParent();
			}
		}
		return dirPath; 
	}
	private String getFileName(String absFilePath) {
		String fileName = null;
		if (absFilePath!= null) {
			File logFile = new File(absFilePath);
			if (! logFile.exists()) {
				// no such file 
			} else {
				fileName = logFile.getName();
			}
		}
		return fileName; 
	}
	
	/**
	 * Takes the digits right after the first was in s_appserver, or else after wps, and puts a dot
	 * after the first digit: was61 gives 6.1 and wps70 gives 7.0, while a single digit as in was6
	 * gives 6. with a trailing dot. Without such digits the inherited version is used; a null
	 * s_appserver gives null.
	 */
	public String getAppServerVersion() {
		final String METHOD = "getAppServerVersion()";
		if (isEntryLogging()) {
			log(METHOD, "Server type = " + s_appserver);
		}
		String version = null;
		if (s_appserver != null) {
			int startIndex = -1;
			int endIndex = -1;
			int wasIndex = s_appserver.indexOf("was");
			if (wasIndex > -1) {
				startIndex = wasIndex + 3;
				for (int i = startIndex; i < s_appserver.length(); i++) {
					if (Character.isDigit(s_appserver.charAt(i))) {
                        endIndex = i;
					} else {
						break;
					}
				}
			}
			// Also reached when was is present but not followed by a digit, so wps is tried then.
			if (endIndex == -1) {
				int wpsIndex = s_appserver.indexOf("wps");
				if (wpsIndex > -1) {
					startIndex = wpsIndex + 3;
					for (int i = startIndex; i < s_appserver.length(); i++) {
						if (Character.isDigit(s_appserver.charAt(i))) {
	                        endIndex = i;
						} else {
							break;
						}
					}
				}
			}
			if (endIndex == -1) {
				version = super.getAppServerVersion();
			} else {
				StringBuffer sBuff = new StringBuffer();
				sBuff.append(s_appserver.charAt(startIndex)).append('.').append(s_appserver.substring(startIndex + 1, endIndex + 1));
				version = sBuff.toString();
			}
		}
		if (isExitLogging()) {
			log(METHOD, "WebSphere Version = " + version);
		}
		return version;
	}
}
