/*
 * Adds a helper-class property line to the product's toolkit/etc/toolkit.properties when
 * installer/components/oracleplug-in.jar exists under the product directory. Only install does any
 * work; the other lifecycle hooks are empty.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix2.addoracleproperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

/**
 * An action bean that appends the Oracle BCM helper property to toolkit.properties
 * when the Oracle plug-in is installed.
 */
public class Action extends ActionBean {
	/**
	 * The exact key=value text written; install puts a line separator before it, so it lands on a
	 * new line after the file's current last line.
	 */
	public final String TO_APPEND = "com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class=com.ibm.tivoli.itcam.oracle.OracleBCMHelper"; 
	
    public Action() {
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }

    public void prepareInstall() throws UpdateException {
    }

    public void install() throws UpdateException {
 		// The update context supplies the product root; both checked paths below are resolved
 		// against it.
 		File productDir = new File(getActionContext().getUpdateContext().getProductDir());
		File installerComponentsDir = new File(productDir, new StringBuffer().
			append("installer").append(File.separator).
			append("components").toString());
		
		// check if OracleBCM plug-in is installed before appending the property
		File plugin = new File(installerComponentsDir, "oracleplug-in.jar");
		// With no plug-in jar the action ends quietly, leaving the properties file untouched and
		// raising no error.
		if (!plugin.exists()) {
			return;
		}

		// For example, on Unix this resolves to <productDir>/toolkit/etc/toolkit.properties.
		File toolkitPropertiesFile = new File(productDir, new StringBuffer().
			append("toolkit").append(File.separator).
			append("etc").append(File.separator).
			append("toolkit.properties").toString());

		// A missing properties file also ends the action quietly; no new file is created.
		if (!toolkitPropertiesFile.exists()) {
			return;
		}
		
		// append property to the toolkit.properties
		FileUtils.append(toolkitPropertiesFile, new StringBuffer().           
			append(System.getProperty("line.separator")).
			append(TO_APPEND).toString());
    }
}
