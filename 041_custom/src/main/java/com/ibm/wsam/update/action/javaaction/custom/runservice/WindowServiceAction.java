/*
 * Registers or removes a Windows service by running bin/itcam.exe under the am.home input
 * property. Each prepare step sets install on a host whose os.name starts with "Windows" and adds
 * the executable and the -Install or -Uninstall option to cmdLine. install and uninstall run that
 * list only when the flag is set, so a prepare call must come first.
 */
package com.ibm.wsam.update.action.javaaction.custom.runservice;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.ArrayList;

public class WindowServiceAction extends ActionBean {
	boolean install = false;
	ArrayList cmdLine = new ArrayList();


	public void install() throws UpdateException {
		if (install) {
			// The second argument is 1000*60*30 = 1,800,000, thirty minutes when read as
			// milliseconds.
			OsUtils.runCommand(cmdLine, 1000L * 60 * 30, null);
		}
	}

	public void prepareInstall() throws UpdateException {
		String value = System.getProperty("os.name");
		if (value.startsWith("Windows")) {
			install = true;				
		}
		
		UpdateContext updateContext =getActionContext().getUpdateContext();
                String msHome = updateContext.getInputProperty("am.home", null); 
 		// cmdLine is not cleared in this method, so entries are appended to whatever it already
 		// holds; with no am.home nothing is added.
 		if( msHome != null ) {
                	// A separator is added only when am.home lacks one; the executable path and the
                	// option are two list entries.
                	cmdLine.add(msHome + (msHome.endsWith(File.separator) ? "" : File.separator)
                		+ "bin" + File.separator + "itcam.exe");
			cmdLine.add("-Install");
          	} 	
	} 

	public void prepareUninstall() throws UpdateException {
		// the bean comes back from the install with the install command in the list
		cmdLine = new ArrayList();
		String value = System.getProperty("os.name");
		if (value.startsWith("Windows")) {
			install = true;				
		}
		
		UpdateContext updateContext =getActionContext().getUpdateContext();
 		String msHome = updateContext.getInputProperty("am.home", null); 
 		if( msHome != null ) {
                	cmdLine.add(msHome + (msHome.endsWith(File.separator) ? "" : File.separator)
                		+ "bin" + File.separator + "itcam.exe");
			cmdLine.add("-Uninstall");
          	}
	}

	public void rollbackInstall() throws UpdateException {
		
	}

	public void rollbackUninstall() throws UpdateException {
		
	}

	public void uninstall() throws UpdateException {
		if (install) {
			OsUtils.runCommand(cmdLine, 1000L * 60 * 30, null);
		}
	}
	
   	/**
   	 * Prints os.name, the value both prepare methods test.
   	 */
   	public static void main(String[] args) {
	   System.out.println(System.getProperty("os.name"));
   	}	
}
