/*
 * Takes the system.jars= line out of the dc.properties in every subdirectory under the product's
 * runtime directory, after copying each file to a sibling with the .j2-FP4IF004.bak suffix.
 * rollbackInstall copies each such backup over its dc.properties, and uninstall does the same by
 * calling rollbackInstall. The backups are not deleted, so repeated restores use the same copy. A
 * directory whose backup cannot be made is left unedited.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix4.updatedcproperties;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

public class Action extends ActionBean {
    private static final long serialVersionUID = -2718465515391993206L;
	/**
	 * The suffix is appended to the full path of dc.properties, so runtime/server1/dc.properties
	 * becomes runtime/server1/dc.properties.j2-FP4IF004.bak.
	 */
	private static final String BACKUP_SUFIX = ".j2-FP4IF004.bak";
	private static final String REMOVE_LINE_PREFIX = "system.jars=";
	private static Logger logger = Logger.get(Action.class);

    public void install() throws UpdateException {
    	File dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
        File runTimeDir = new File(dcHome, "runtime");
        if(!runTimeDir.exists()) {
            return;
        }
        File[] configRuntimeSubDirs = runTimeDir.listFiles();
        if(configRuntimeSubDirs == null || configRuntimeSubDirs.length <= 0) {
            return;
        }
        for(int i=0; i<configRuntimeSubDirs.length; i++) {
            File dcproperties = new File(configRuntimeSubDirs[i], "dc.properties");
            File backup = new File(dcproperties.getAbsolutePath() + BACKUP_SUFIX);
            try{
            	// The file is skipped when there is no backup, so rollback always has a copy to
            	// restore; one left by an earlier install is kept (copy does not overwrite it).
            	boolean res=FileUtils.copy(dcproperties,backup,false);
            	if(!res){
                    logger.warn("Warning: fail to backup the file" + dcproperties.getName());
                    // When the copy reports failure but a backup file is present, the edit still
                    // goes ahead; an UpdateException from the copy always skips the directory.
                    if(!backup.isFile()) continue;
                }
            }catch(UpdateException e){
            	logger.warn("Warning: fail to backup the file" + dcproperties.getName());
            	continue;
            }
            // The whole file is read, passed through J2Utils.removeLine with the system.jars=
            // prefix, and the result is saved over the original.
            String content=FileUtils.read(dcproperties,true);
            String newContent=J2Utils.removeLine(content,REMOVE_LINE_PREFIX);
            FileUtils.save(dcproperties,newContent,true);	
        }
    }
    
    public void prepareInstall() throws UpdateException {
    }
    
    public void prepareUninstall() throws UpdateException {
    }
    
    public void rollbackInstall() throws UpdateException {
    	File dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
        File runTimeDir = new File(dcHome, "runtime");
        if(!runTimeDir.exists()) {
            return;
        }
        File[] configRuntimeSubDirs = runTimeDir.listFiles();
        if(configRuntimeSubDirs == null || configRuntimeSubDirs.length <= 0) {
            return;
        }
        for(int i=0; i<configRuntimeSubDirs.length; i++) {
            // The backup name is looked up directly, so a subdirectory without a backup only logs
            // a warning.
            File dcproperties = new File(configRuntimeSubDirs[i], "dc.properties" + BACKUP_SUFIX );
            try{
            	if(dcproperties.exists() && dcproperties.getAbsolutePath().endsWith(BACKUP_SUFIX)){
            		// Cutting off the suffix yields the original path, so
            		// .../dc.properties.j2-FP4IF004.bak gives .../dc.properties. The backup is
            		// copied there with the flag true, unlike the false used when backing up.
            		int endindex=dcproperties.getAbsolutePath().lastIndexOf(BACKUP_SUFIX);
                	boolean res=FileUtils.copy(dcproperties,new File(dcproperties.getAbsolutePath().substring(0,endindex)),true);
                	if(!res){
                        logger.warn("Warning: fail to restore the file" + dcproperties.getName());
                    }
            	} else {
            		// This warning is logged only when the backup file does not exist.
            		logger.warn("Warning: Cannot found backup file "+dcproperties.getName());
            	}
            }catch(UpdateException e){
            	// A restore failure is logged and the loop goes on with the next subdirectory.
            	logger.warn("Warning: fail to restore the file" + dcproperties.getName());
            }
        }
    }
    
    public void rollbackUninstall() throws UpdateException {
    }
    
    /**
     * Uninstall restores the pre-install dc.properties the same way a rollback does.
     */
    public void uninstall() throws UpdateException {
    	rollbackInstall();
    }

    /**
     * Runs install on its own; it still depends on getActionContext for the product directory.
     */
    public static void main(String[] args) {
		Action action=new Action();
		try {
			action.install();
		} catch (UpdateException e) {
			e.printStackTrace();
		}
	}
}
