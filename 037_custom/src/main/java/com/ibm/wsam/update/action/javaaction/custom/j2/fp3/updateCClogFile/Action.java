/*
 * Upgrades cyn-cclog.properties in every entry under the product's runtime directory. The current
 * file is first copied to a .j2-FP0003.bak backup, then overwritten with the copy from
 * toolkit/etc. Finally, the handler.ffdc.dc.filesToCopy value from the backup is written back into
 * the new file. init must run before either pass, because it derives the runtime and toolkit/etc
 * paths from the action context's product directory. Uninstall and install rollback share one
 * routine that copies each backup back and deletes it. UpdateException from these passes is logged
 * as a warning and not passed to the caller.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateCClogFile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class Action extends ActionBean {

    public Action() {
        super();
    }

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" + "5724-N95\n\n"
            + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    public static final String ID =
        "@(#)20 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updateCClogFile/Action.java, am_installer, itcam61_refresh, 20071106122007 9/28/07 04:31:31";

    public static final String MAINT = "@(#)";

    
    private static final Properties versionProperties = new Properties();
    
    private File dcHome = null;
    
    private File toolkitHome = null;
    
    private File toolkitHomeEtc = null;
    
    private File runTimeDir = null;

    // cached class object used to look up the logger
    static Class actionClass;

    /**
     * Runs during class initialisation, when actionClass is still null, so loadClass is called
     * once and its result is cached in actionClass before the logger is looked up.
     */
    private static Logger logger = Logger.get(actionClass == null ? actionClass = loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateCClogFile.Action") : actionClass);

    static final String CCLOG_CONFIG_FILE_NAME = "cyn-cclog.properties";
    
    /**
     * The key whose value is carried from the backup into the freshly copied file by
     * replaceLogDirVariable.
     */
    static final String VAR_TIVOLI_COMMON_DIR_KEY = "handler.ffdc.dc.filesToCopy";

    /**
     * Every path is derived from the product directory, so a product directory of /opt/dc gives
     * /opt/dc/runtime and /opt/dc/toolkit/etc.
     */
    private void init() throws UpdateException {
		dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		runTimeDir = new File(dcHome, "runtime");
		toolkitHome = new File(dcHome,"toolkit");
		toolkitHomeEtc = new File(toolkitHome, "etc");
	}
    

    public void install() throws UpdateException {
    	try{
    		init();
    		if (runTimeDir.exists()){
				// listFiles returns null when runtime is not a readable directory. Each listed
				// entry, file or directory, is then used as a parent for the properties files.
				File[] configRuntimeSubDirs = runTimeDir.listFiles();
				/**
				 * do nothing, if there are no config servers or other files
				 */
				if (configRuntimeSubDirs == null ||(configRuntimeSubDirs.length <= 0)){
					return;
				}
				for (int i = 0; i< configRuntimeSubDirs.length; i++ ){
					/**
					 * backup cyn-cclog.properties (which is named cyn-cclog.properties.j2-FP0003.bak) firstly in runtime directories
					 */
					backup (new File (configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME), new File(configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME + ".j2-FP0003.bak"));
					/**
					 * then retrieve the new cyn-cclog.properties in runtime directories
					 */
					FileUtils.copy(new File (toolkitHomeEtc, CCLOG_CONFIG_FILE_NAME), new File(configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME), true);
					// This must follow the backup and the copy, because it reads the preserved
					// value from the backup and writes it into the file that was just replaced.
					replaceLogDirVariable (new File(configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME), new File(configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME + ".j2-FP0003.bak"));
				}
			}
    	}catch(UpdateException up){
    		// A failed copy ends the loop at that entry, so later runtime entries are left
    		// untouched, yet install still returns normally.
    		logger.warn("Warning: fail to insert the ctg supporting properties into toolkit_custom.properties");
    	}
    }
    
    /**
     * If the backup is missing or unreadable, the exception is caught and the new file keeps the
     * template content. If the key is absent from the backup, logdir is null and the line is
     * written as key=null.
     */
    private void replaceLogDirVariable(File newFile, File backupFile) {
		/**
		 * retrieve the user-defined folder/directory property firstly!
		 */
    	Properties prop = new Properties();
    	try {
			FileInputStream in = new FileInputStream(backupFile);
			try {
				prop.load(in);
			} finally {
				in.close();
			}
			String logdir = prop.getProperty(VAR_TIVOLI_COMMON_DIR_KEY);
			/**
			 * then, insert this property into new properties!
			 */
			String content = FileUtils.read(newFile, true);
			StringBuffer sb = new StringBuffer("");
			// Split on any line break, so blank lines are written back too.
			String[] lines = content.split("\r\n|\r|\n");
			for (int j = 0; j < lines.length; j++) {
				String temp = lines[j];
				// Only lines beginning with the key at column 0 are replaced whole. An indented
				// line is copied unchanged.
				if (temp.startsWith(VAR_TIVOLI_COMMON_DIR_KEY)) {
					/**
					 * replace the line with user-defined directory
					 */
					sb.append(VAR_TIVOLI_COMMON_DIR_KEY).append("=").append(logdir).append(System.getProperty("line.separator"));
					continue;
				}
				sb.append(temp).append(System.getProperty("line.separator"));
			}
			FileUtils.save(newFile, sb.toString());
		} catch (Exception e) {
			logger.warn("Warning: fail to insert the ctg supporting properties into toolkit_custom.properties");
			logger.warn("Warning: the reason is = " + e.getMessage());
		}
	}
    
    /**
     * A failed backup is only logged, so install goes on to overwrite the original even when no
     * backup exists.
     */
    private void backup(File source, File dest){
		try{
			FileUtils.copy(source, dest, false);
		}catch(UpdateException e){
			logger.warn("Warning: fail to backup the file" + source.getName());
		}
	}
    
    public void prepareInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    	rollback();
    }
    
    /**
     * Shared by rollbackInstall and uninstall. The backup is copied back over the file and then
     * deleted.
     */
    private void rollback(){
    	try{
    		init();
    		if (runTimeDir.exists()){
				File[] configRuntimeSubDirs = runTimeDir.listFiles();
				/**
				 * do nothing, if there are no config servers or other files
				 */
				if (configRuntimeSubDirs == null ||(configRuntimeSubDirs.length <= 0)){
					return;
				}
				// If restoring one entry throws, the loop stops there and that entry's backup is
				// not deleted. The result of delete is ignored.
				for (int i = 0; i< configRuntimeSubDirs.length; i++ ){
					/**
					 * restore cyn-cclog.properties from cyn-cclog.properties.j2-FP0003.bak in runtime directories
					 */
					FileUtils.copy(new File (configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME + ".j2-FP0003.bak"), new File(configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME), true);
					/**
					 * then delete the backup file
					 */
					new File(configRuntimeSubDirs[i], CCLOG_CONFIG_FILE_NAME + ".j2-FP0003.bak").delete();
				}
			}
    	}catch(UpdateException up){
    		logger.warn("Warning: fail to rollback the cyn-cclog.properties");
    	}
    }

    public void rollbackUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
    	rollback();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so a lookup failure surfaces as an
     * Error during static initialisation.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
