/*
 * An update action that swaps the plug-in jar in installer/components for the copy shipped in the
 * prepared product tree. install runs init, backup and overwrite in that order, so a .bak copy
 * exists before the jar is replaced. rollbackInstall and uninstall run init, then rollback, which
 * restores that copy. init fills the four File fields once per instance, and the other private
 * methods read them; when none of the known jars is present, every step does nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.updateconfigurator;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

public class Action extends ActionBean{
	public static final String WEBLOGIC_PLUGIN_FILE_NAME = "weblogicplug-in.jar";
	public static final String JBOSS_PLUGIN_FILE_NAME = "jbossplug-in.jar";
	public static final String J2SE_PLUGIN_FILE_NAME = "j2seplug-in.jar";
	public static final String TOMCAT_PLUGIN_FILE_NAME = "tomcatplug-in.jar";
	private File dcHome = null;
	private File preparedProductHome = null;
	private File componentDir = null;
	/**
	 * Set to the first of the four jar names found in componentDir, or left null when none exists.
	 */
	private File currentPlugFile = null;
	
	public void install() throws UpdateException {
		init();
		backup();
		overwrite();
	}

	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {

	}

	public void rollbackInstall() throws UpdateException {
		init();
		rollback();
	}
	public void rollbackUninstall() throws UpdateException {

	}
	private void init()throws UpdateException{
		// The guard lets repeated calls reuse the resolved paths; the names are tried in a fixed
		// order, and only the first existing jar is used.
		if (dcHome ==null||preparedProductHome == null){
			dcHome = new File(getActionContext().getUpdateContext().getProductDir());
			componentDir = new File(dcHome,"installer"+File.separator+"components");
			if (new File(componentDir,WEBLOGIC_PLUGIN_FILE_NAME).exists()){
				currentPlugFile = new File(componentDir,WEBLOGIC_PLUGIN_FILE_NAME);
			}else if (new File(componentDir,JBOSS_PLUGIN_FILE_NAME).exists()){
				currentPlugFile = new File(componentDir,JBOSS_PLUGIN_FILE_NAME);
			}else if (new File(componentDir,J2SE_PLUGIN_FILE_NAME).exists()){
				currentPlugFile = new File(componentDir,J2SE_PLUGIN_FILE_NAME);
			}else if (new File(componentDir,TOMCAT_PLUGIN_FILE_NAME).exists()){
				currentPlugFile = new File(componentDir,TOMCAT_PLUGIN_FILE_NAME);
			}
			preparedProductHome = new File(getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir());
		}
	}
	private void backup()throws UpdateException{
		if (currentPlugFile != null){
			
			// The backup sits next to the jar, named as the jar name plus a fixed suffix plus
			// .bak; rollback rebuilds exactly this name.
			FileUtils.copy(currentPlugFile, new File(componentDir,currentPlugFile.getName()+"-"+"6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001"+".bak"));
		}
	}
	
	private void rollback()throws UpdateException{
		if (currentPlugFile != null){
			File backFile = new File(componentDir,currentPlugFile.getName()+"-"+"6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001"+".bak");
			// With no backup nothing is restored; after a restore the backup is deleted, so a
			// second rollback does nothing.
			if (backFile.exists()){
				currentPlugFile.delete();
				FileUtils.copy(backFile, currentPlugFile);
				backFile.delete();
			}
		}
			
	}
	
	private void overwrite()throws UpdateException{
		if (currentPlugFile != null){
			// If the prepared tree is absent, the jar is left as it is.
			if (preparedProductHome == null || !preparedProductHome.exists()){
			}else{
				File source = null;
				// The source is picked by a substring of the current jar name and is taken from
				// lib under the prepared tree, with the same file name, so the jar is replaced in
				// place.
				if (currentPlugFile.getName().indexOf("weblogic")!=-1){
					source = new File(preparedProductHome,"lib"+File.separator+"wls"+File.separator+WEBLOGIC_PLUGIN_FILE_NAME);
				}else if (currentPlugFile.getName().indexOf("jboss")!=-1){
					source = new File(preparedProductHome,"lib"+File.separator+"jboss"+File.separator+JBOSS_PLUGIN_FILE_NAME);
				}else if (currentPlugFile.getName().indexOf("tomcat")!=-1){
					source = new File(preparedProductHome,"lib"+File.separator+"tomcat"+File.separator+TOMCAT_PLUGIN_FILE_NAME);
				}else if (currentPlugFile.getName().indexOf("j2se")!=-1){
					source = new File(preparedProductHome,"lib"+File.separator+"j2se"+File.separator+J2SE_PLUGIN_FILE_NAME);
				}
				// The old jar is deleted only when its replacement exists.
				if (source.exists()){
					currentPlugFile.delete();
					FileUtils.copy(source, currentPlugFile);
				}
			}
		}
	}

	public void uninstall() throws UpdateException {
		init();
		rollback();
	}

}
