/*
 * Registers an Oracle helper class in toolkit/etc/toolkit.properties and fills in the installer
 * path in installer/etc/appserver_UI.xml. This happens only when
 * installer/components/oracleplug-in.jar exists under the product directory. install does all the
 * work; the other lifecycle methods are empty, so rollback or uninstall undoes nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp1.addoracleproperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

public class Action extends ActionBean {
	private static final long serialVersionUID = 4310172083561454858L;
	
	public final String TO_APPEND = "com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class=com.ibm.tivoli.itcam.oracle.OracleBCMHelper"; 
	
	private void replaceVariable(File dcHome) throws UpdateException{
    	File uiXml = new File(dcHome, new StringBuffer().append("installer").append(File.separator).append("etc").append(File.separator).
    			append("appserver_UI.xml").toString());
    	
    	if (uiXml.exists()){
    		String content = FileUtils.read(uiXml);
    		// The file is rewritten only when the placeholder is present, so a later run finds
    		// nothing to replace and leaves it untouched.
    		if (content.indexOf("@{PRODUCT_INSTALLER_HOME}") != -1){
    			File installerDir = new File(dcHome, "installer");
    			content = StringUtil.replace(content, "@\\{PRODUCT_INSTALLER_HOME\\}", installerDir.getAbsolutePath());
    			
    			FileUtils.save(uiXml, content);
    		}
    	}
    }
	
	public void install() throws UpdateException {
		File dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		
		File componentDir = new File(dcHome, new StringBuffer().append("installer").append(File.separator).append("components").toString());
		
		File oracle = new File(componentDir, "oracleplug-in.jar"); 
		
		if (oracle.exists()){
			File toolkitProperties = new File(dcHome, new StringBuffer().append("toolkit").append(File.separator).append("etc").append(File.separator).
					append("toolkit.properties").toString());
			
			if (toolkitProperties.exists()){
				String content = FileUtils.read(toolkitProperties);
				
				// The property line is added once: it is skipped if already present, and it is
				// wrapped in line separators so it starts on its own line even when the file lacks
				// a trailing newline.
				if (content.indexOf(TO_APPEND) == -1){
					FileUtils.append(toolkitProperties, new StringBuffer().append(System.getProperty("line.separator")).append(TO_APPEND).
							append(System.getProperty("line.separator")).toString());
				}
			}
			
			// Runs whenever the Oracle jar exists, even if toolkit.properties is missing.
			replaceVariable(dcHome);
		}
	}
	
	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
	}

	public void rollbackUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
	}

}
