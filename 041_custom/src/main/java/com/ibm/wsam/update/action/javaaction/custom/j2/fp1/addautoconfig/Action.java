/*
 * Adds auto-configuration settings to the data collector's properties files on install, and
 * restores those files from backups on rollback or uninstall. init runs first. It finds the
 * product directory and the main itcamdc/etc/datacollector.properties, and picks a configuration
 * name from whichever plug-in jar is present. install then runs backup and modify, in that order.
 * rollbackInstall and uninstall run rollback instead. backup, modify and rollback all visit the
 * same targets: the main file, plus the first *.datacollector.properties file in each directory
 * under runtime.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp1.addautoconfig;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Action extends ActionBean {
	
	/**
	 * Configuration names put into the template; which one is used depends on the plug-in jar init
	 * finds, and J2EE_NAME is used when none is found.
	 */
	public static final String WEBLOGIC_NAME = "default7"; 
	public static final String JBOSS_NAME = "default6";
	public static final String J2SE_NAME = "default8";
	public static final String TOMCAT_NAME = "default4";
	public static final String ORACLE_NAME = "default9";
	public static final String WASCE_NAME = "default10";
	public static final String SAP_NAME = "default5";
	public static final String J2EE_NAME = "default1";
	
	/**
	 * CONTENT1 and CONTENT2 are the markers appendAutoConfigContent looks for to decide whether a
	 * file already holds the settings.
	 */
	public static final String CONTENT1 = "dc.autoconfigure=true";
	
	public static final String CONTENT2 = "dc.autoconfigure.configname=";
	
	public static final String CONTENT_FILE_PATH = "com/ibm/wsam/update/action/javaaction/custom/j2/fp1/addautoconfig/autoconfig.content";
	
	/**
	 * Placeholder pattern passed to StringUtil.replace in createAppendContent, where it is swapped
	 * for the chosen configuration name.
	 */
	public static final String CONFIG_NAME_VARIABLE_NAME = "@\\{CONFIG_NAME\\}";
	
	public static final String BACKUP_SUFIX = ".j2-FP0001.bak";
	
	private File dcHome = null;
	
	private File componentDir = null;
	
	private String currentName = null;
	
	private File dcFile = null;
	
	/**
	 * names and plugins are parallel arrays: the jar at plugins[i] selects names[i], so both must
	 * keep the same order and length.
	 */
	private String[] names = new String[]{J2SE_NAME, JBOSS_NAME, SAP_NAME, ORACLE_NAME, TOMCAT_NAME, WASCE_NAME, WEBLOGIC_NAME};
	private String[] plugins = new String[]{"j2seplug-in.jar", "jbossplug-in.jar", "netweaverplug-in.jar", "oracleplug-in.jar", "tomcatplug-in.jar", "wasceplug-in.jar", "weblogicplug-in.jar"};
	
	private void init() {
		// The dcHome check means repeated calls keep the first result; each public entry point
		// that touches files calls init before using these fields.
		if (dcHome == null){
			dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		
			componentDir = new File(dcHome, "installer" + File.separator + "components");
			
			// The first jar in array order that exists wins; if both jbossplug-in.jar and
			// tomcatplug-in.jar are present, index 1 wins and currentName becomes default6. If
			// none exists, currentName stays null.
			for (int i = 0; i < 7; i ++){
				File file = new File(componentDir, plugins[i]);
				if (file.exists()){
					currentName = names[i];
					break;
				}
			}

			dcFile = new File(dcHome, "itcamdc" + File.separator + "etc" + File.separator + "datacollector.properties");
		}
	}
	
	private void backup() throws UpdateException{
		// The main file is backed up only when it exists, and its backup name is fixed, so every
		// backup call writes to the same backup path.
		if (dcFile != null && dcFile.exists()){
			File backFile = new File(dcFile.getAbsolutePath() + BACKUP_SUFIX);
			FileUtils.copy(dcFile, backFile);
		}
		
		File runtimeDir = new File(dcHome, "runtime");
		if (runtimeDir.exists()){
			File[] instDirs = runtimeDir.listFiles();
			if (instDirs != null){
				for (int i = 0; i < instDirs.length; i++){
					File instDir = instDirs[i];
					if (instDir.isDirectory()){
						// Only names ending in .datacollector.properties match, and only the first
						// match is handled; File.listFiles gives no ordering guarantee, so with
						// several matches the chosen file is not fixed.
						File[] dcFiles = instDir.listFiles(new FileFilter(){
							public boolean accept(File file) {
								return file.getName().endsWith(".datacollector.properties");
							}
						});
						
						if (dcFiles != null && dcFiles.length > 0){
							File backFile = new File(dcFiles[0].getAbsolutePath() + BACKUP_SUFIX);
							FileUtils.copy(dcFiles[0], backFile);
						}
					}
				}
			}
		}
	}
	
	private void modify() throws UpdateException{
		// The template is built once and reused for every target file.
		String toAppend = createAppendContent();
		
		appendAutoConfigContent(dcFile, toAppend);
		
		File runtimeDir = new File(dcHome, "runtime");
		if (runtimeDir.exists()){
			File[] instDirs = runtimeDir.listFiles();
			if (instDirs != null){
				for (int i = 0; i < instDirs.length; i++){
					File instDir = instDirs[i];
					if (instDir.isDirectory()){
						File[] dcFiles = instDir.listFiles(new FileFilter(){
							public boolean accept(File file) {
								return file.getName().endsWith(".datacollector.properties");
							}
						});
						
						if (dcFiles != null && dcFiles.length > 0){
							appendAutoConfigContent(dcFiles[0], toAppend);
						}
					}
				}
			}
		}
	}
	
	private String createAppendContent() throws UpdateException{
		String content = getDefaultContent();
		
		// A null currentName means init found no plug-in jar, so the generic J2EE_NAME is
		// substituted.
		if (currentName == null){
			content = StringUtil.replace(content, CONFIG_NAME_VARIABLE_NAME, J2EE_NAME);
		}else{
			content = StringUtil.replace(content, CONFIG_NAME_VARIABLE_NAME, currentName);
		}
		
		return content;
	}
	
	private String getDefaultContent() throws UpdateException {
		StringBuffer content = new StringBuffer("");

		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			is = getClass().getClassLoader().getResourceAsStream(CONTENT_FILE_PATH);

			// If the resource is missing, getResourceAsStream returns null and the reader
			// constructor throws NullPointerException, which the catch below wraps in
			// UpdateException.
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			String temp = br.readLine();
			while (temp != null) {
				// Each line is ended with the platform line separator, so the result ends with a
				// separator even if the resource's last line did not.
				content.append(temp).append(System.getProperty("line.separator"));
				temp = br.readLine();
			}
		} catch (Exception e) {
			throw new UpdateException("reading appended content fail!", e);
		} finally {
			// The three streams are closed separately and close failures are ignored, so they
			// cannot replace an exception thrown from the try block.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return content.toString();
	}
	
	private void appendAutoConfigContent(File file, String toAppend) throws UpdateException{
		// Files that do not exist are skipped without error.
		if (file.exists()){
			String content = FileUtils.read(file);
			// The template is appended when either marker is absent; a file holding
			// dc.autoconfigure=true but no configname line still gets the whole template, followed
			// by one extra line separator.
			if (content.indexOf(CONTENT1) == -1 || content.indexOf(CONTENT2) == -1){
				FileUtils.append(file, new StringBuffer().append(toAppend).append(System.getProperty("line.separator")).toString());
			}
		}
	}
	
	/**
	 * Removes only the first exact occurrence of the given text and rewrites the file; text that
	 * differs in any character, line separators included, is left in place.
	 */
	private void deleteAutoConfigContent(File file, String toAppend) throws UpdateException{
		if (file.exists()){
			String content = FileUtils.read(file);
			if (content.indexOf(toAppend) != -1){
				String newContent = new StringBuffer().append(content.substring(0, content.indexOf(toAppend))).append(content.substring(content.indexOf(toAppend) + toAppend.length(), content.length())).toString();
				FileUtils.save(file, newContent);
			}
		}
	}
	
	private void rollback() throws UpdateException{
		rollbackFile(dcFile);
		
		File runtimeDir = new File(dcHome, "runtime");
		if (runtimeDir.exists() && runtimeDir.exists()){
			File[] instDirs = runtimeDir.listFiles();
			if (instDirs != null){
				for (int i = 0; i < instDirs.length; i++){
					File instDir = instDirs[i];
					if (instDir.isDirectory()){
						File[] dcFiles = instDir.listFiles(new FileFilter(){
							public boolean accept(File file) {
								return file.getName().endsWith(".datacollector.properties");
							}
						});
						
						if (dcFiles != null && dcFiles.length > 0){
							rollbackFile(dcFiles[0]);
						}
					}
				}
			}
		}
	}
	
	private void rollbackFile(File file) throws UpdateException{
		// Restores only when both the file and its backup exist, then deletes the backup, so a
		// second rollback changes nothing.
		if (file != null && file.exists()){
			File backFile = new File(file.getAbsoluteFile() + BACKUP_SUFIX);
			if (backFile.exists()){
				FileUtils.copy(backFile, file);
				backFile.delete();
			}
		}
	}
	
	public void install() throws UpdateException {
		init();
		
		backup();
		
		modify();
	}

	/**
	 * The remaining lifecycle hooks do nothing for this action.
	 */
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

	public void uninstall() throws UpdateException {
		init();
		
		// the rollback process is same as uninstall
		rollback();
	}

}
