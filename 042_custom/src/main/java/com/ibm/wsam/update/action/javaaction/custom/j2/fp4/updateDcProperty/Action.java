/*
 * Cleans up toolkit_custom.properties in each runtime instance's custom folder under the product
 * directory. It also appends a documented am.camtoolkit.gpe.bci.allow.new.fields=false entry when
 * the file lacks that key. install and rollback both call init first to locate the directories,
 * then walk each runtime entry that has a custom folder. install keeps a .j2-FP0004.bak copy
 * beside each file before rewriting it, and rollbackInstall and uninstall copy that backup back
 * through restore. An UpdateException is logged as a warning rather than passed to the caller.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.updateDcProperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"
		 + "\n"
		 + "5724-N95\n"
		 + "\n"
		 + "(C) Copyright IBM Corp. 2008 All Rights Reserved.\n"
		 + "\n" 
		 + "US Government Users Restricted Rights - Use, duplication or\n"
		 + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
		 + "\n";
	
	public static final String ID = "@(#)08 1.5 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/updateDcProperty/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 10/9/08 03:26:38";
	
	public static final String MAINT = "@(#)";
	
	/**
	 * Regex fragments for commented-out lines that install blanks, with dots escaped so they match
	 * literally. A line counts only when it holds optional spaces, one or more '#', optional
	 * spaces and then the fragment, so "## am.class.autoloading=true" is emptied while an active
	 * "am.class.autoloading=true" is kept.
	 */
	private static final String[] REMOVE_LINES = new String[]{"Uncomment the lines below to enable BCI",
															"am\\.camtoolkit\\.gpe\\.probifier\\.factory",
															"com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.createRememberedObjectField",
															"com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.enableClassLoadAspect",
															"com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.enableClassLoadAspect",
															"am\\.class\\.autoloading",
															"Uncomment the line below to disable web service, by default the weaving for webservice is enabled",
															"com\\.ibm\\.tivoli\\.itcam\\.toolkit\\.ai\\.enablewebservice",
															"am\\.camtoolkit\\.gpe\\.bcm\\.extra\\.classpath\\.asm"														
															};
	
	
	/**
	 * Key searched for in the rewritten text to decide whether the block below is appended; as a
	 * plain substring test it is also found inside a comment line.
	 */
	private static final String NEW_COMMENT_PROPERTYS1 = "am.camtoolkit.gpe.bci.allow.new.fields";
	/**
	 * The saved text already ends in a newline, so this leading newline leaves a blank line
	 * between the existing entries and the appended block.
	 */
	private static final String NEW_COMMENT_PROPERTYS1_FULL = "\n" +
        "###############################################################################\n" +
        "#   Property:am.camtoolkit.gpe.bci.allow.new.field\n" +
        "#   Setting this property to 'true' indicates that the BCI engine is allowed to\n" +
        "#   dynamically create new, private fields in application classes.  These fields\n" +
        "#   are used primarily to indicate whether or not probe points are active.\n" +
        "#   Setting this property to 'true' may improve performance, but may cause\n" +
        "#   problems for those rare applications that are dependent on the number of\n" +
        "#   application class fields, and cannot tolerate new fields.\n" +
        "#\n" +
        "#   If the am.camtoolkit.gpe.bci.allow.new.field property is set to a value of\n" +
        "#   'false', the following message may appear in the BCM trace log file:\n" +
        "#   Unable to instrument synchronized method <method.name> in class <class.name>\n" +
        "#   because class is Serializable and no serialVersionUID can be defined to the \n" +
        "#   class\n" +
        "#   This message indicates that ITCAM will not be able to report on lock \n" +
        "#   acquisition and release events for the method referenced in the message.. \n" +
        "#   This message will not be displayed if the am.camtoolkit.gpe.bci.allow.new.field\n" +
        "#   property is set to 'true', and lock analysis data will not be missing.  \n" +
        "#   \n" +
        "###############################################################################\n" + 
        "am.camtoolkit.gpe.bci.allow.new.fields=false\n";
	
	/**
	 * Null until init runs, which is why install and rollback each call init before touching the
	 * directories.
	 */
	private File dcHome = null;
	
	private File runTimeDir = null;
	
	private static Logger logger = Logger.get(Action.class);
	
	/**
	 * Init the path for DC home and runtime dir.
	 * @throws UpdateException
	 */
	private void init() throws UpdateException {
		
		dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
		
		// Each entry listed under this directory is treated as one instance folder whose custom
		// subfolder may hold the properties file.
		runTimeDir = new File(dcHome, "runtime");
		
	}

	/**
     * Backup file
     * @param source The source file from which the backup file will be derived.
     * @return true if successful, false otherwise.
     */
    private boolean backup(File source){
    	try{
    		// The backup sits next to the source with .j2-FP0004.bak added, the same name install
    		// checks for and rollback restores from; a false result makes install skip that
    		// folder.
    		boolean res = FileUtils.copy(source, new File(source.getAbsolutePath()+".j2-FP0004.bak"),false);
    		if(!res) logger.warn("Warning: fail to backup the file" + source.getName());
    		return res;
    	}catch(UpdateException e){
    		logger.warn("Warning: fail to backup the file" + source.getName());
    		return false;
    	}
    }
    
    /**
     * Restore file
     * @param backup The source Backup file.
     * @return true if successful, false otherwise.
     */
    private boolean restore(File backup){
    	try{
    		if(backup.getAbsolutePath().endsWith(".j2-FP0004.bak")){
    			// Cutting at the last occurrence of the suffix maps
    			// .../custom/toolkit_custom.properties.j2-FP0004.bak back to
    			// .../custom/toolkit_custom.properties, the copy's destination.
    			int endindex = backup.getAbsolutePath().lastIndexOf(".j2-FP0004.bak");
    			
    			boolean res = FileUtils.copy(backup, new File(backup.getAbsolutePath().substring(0,endindex)),true);
    			if (!res) logger.warn("Warning: fail to restore the file" + backup.getName());
    			return res;
    		}else{
    			logger.warn("Warning: Cannot found backup file " + backup.getName());
    			return false;
    		}
    	}catch(UpdateException e){
    		logger.warn("Warning: fail to restore the file" + backup.getName());
    		return false;
    	}
    }
	
	public void install() throws UpdateException {
		// An UpdateException from init or any file call ends the whole walk, so instances after
		// the failing one are left unchanged.
		try{
			this.init();
			
			if(runTimeDir.exists()){
				File configRuntimeSubDirs[] = runTimeDir.listFiles();
				
				if(configRuntimeSubDirs!=null && configRuntimeSubDirs.length>0){
					for(int i=0;i<configRuntimeSubDirs.length;i++){
						File customDir = new File(configRuntimeSubDirs[i],"custom");
						if(customDir.exists()){
							File toolkitCustomFile = new File(customDir,"toolkit_custom.properties");
							
							 // The folder is skipped when there is no backup, so rollback always
							 // has a copy to restore; one left by an earlier install is kept.
							 File toolkitCustomBackup = new File(customDir,"toolkit_custom.properties.j2-FP0004.bak");
							 if(!toolkitCustomBackup.isFile() && !this.backup(toolkitCustomFile)) continue;
							
							StringBuffer newcontext = new StringBuffer();
							String context = FileUtils.read(toolkitCustomFile);
							// String.split drops trailing empty strings, so blank lines at the end
							// of the file are not written back; every kept line gets a "\n".
							String lines[] = context.split("\n");
							if(lines!=null && lines.length>0){
								for(int j=0;j<lines.length;j++){
									
									for(int k=0;k<REMOVE_LINES.length;k++){
										if(lines[j].matches("\\s*#+\\s*"+REMOVE_LINES[k]+".*")){
											// The line is emptied rather than dropped, so the file
											// keeps its line count; break stops after the first
											// matching fragment.
											lines[j]="";
											break;
										}
									}
									newcontext.append(lines[j]+"\n");	
								}
								FileUtils.save(toolkitCustomFile,newcontext.toString());
							}
							
							// Because the check runs on every install, a rerun finds the key
							// appended earlier and does not add the block twice.
							if(newcontext.indexOf(NEW_COMMENT_PROPERTYS1)<0){
								FileUtils.append(toolkitCustomFile, NEW_COMMENT_PROPERTYS1_FULL);
							}
						}
					}
					
				}
			}
		
		}catch(UpdateException e){
			logger.warn("Warning: fail to insert the asm supporting properties into toolkit_custom.properties");
		}
	}

	public void prepareInstall() throws UpdateException {

	}

	public void prepareUninstall() throws UpdateException {

	}

	/**
	 * Rolling back an install and uninstalling both restore the same backup.
	 */
	public void rollbackInstall() throws UpdateException {
		
		this.rollback();
		
	}

	public void rollbackUninstall() throws UpdateException {

	}

	public void uninstall() throws UpdateException {
		
		this.rollback();
		
	}
	
	/**
	 * Mirrors install's walk over runtime instances but only restores each custom folder's backup;
	 * a failed restore is logged and the loop goes on, while an UpdateException from init ends it.
	 */
	private void rollback(){
		try{
			this.init();
			
			if(runTimeDir.exists()){
				File configRuntimeSubDirs[] = runTimeDir.listFiles();
				
				if(configRuntimeSubDirs!=null && configRuntimeSubDirs.length>0){
					for(int i=0;i<configRuntimeSubDirs.length;i++){
						File customDir = new File(configRuntimeSubDirs[i],"custom");
						
						if(customDir.exists()){
							File toolkitCustomFileBackup = new File(customDir,"toolkit_custom.properties.j2-FP0004.bak");
							
							boolean res = this.restore(toolkitCustomFileBackup);
							
							if(!res) logger.warn("Warning: failed to restore backup file.");
						}
					}	
				}
			}
	
		}catch(UpdateException e){
			logger.warn("Warning: failed to restore backup file.");
		}
	}
	
	/**
	 * Runs install directly, outside the update framework's lifecycle calls.
	 */
	public static void main(String args[]){
		Action action = new Action();
	    try{
	    	action.install();
	    }catch(UpdateException e){
	   		e.printStackTrace();
	   }
	}
}
