/*
 * Appends the setting com.ibm.tivoli.tt.api.libname=dc_ttapi to dc.properties in each direct entry
 * of the product's runtime directory. Only install acts; uninstall is empty, so the line remains
 * after uninstall, and each install run appends it again.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.ifix2.setTtapilibName;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

public class Action extends ActionBean {
	private static Logger logger = Logger.get(Action.class);
	
    private File dc_home = null;
    private File runTimeDir = null;
    
    /**
     * The leading newline keeps the setting on a line of its own when dc.properties does not end
     * with one.
     */
    private String addedProp = "\ncom.ibm.tivoli.tt.api.libname=dc_ttapi\n"; 
    
    private void init() throws UpdateException{
        dc_home = new File(this.getActionContext().getUpdateContext().getProductDir());
        runTimeDir = new File(dc_home, "runtime");
    }
    
    public void install() throws UpdateException {
    	init();
    	if(runTimeDir.exists()){
    		File[] configRuntimeSubDirs = runTimeDir.listFiles();
    		if(configRuntimeSubDirs != null && configRuntimeSubDirs.length > 0){
    			for(int i = 0; i < configRuntimeSubDirs.length; i++){
    				// For an entry that is a plain file this path lies under a non-directory and
    				// does not exist, so the entry is passed over.
    				File dcProp = new File(configRuntimeSubDirs[i], "dc.properties");
    				if(dcProp.exists() && dcProp.isFile()){
    					FileUtils.append(dcProp, addedProp);
    				}
    			}    			
    		}else{
    			return;
    		}
    	}else{
    		return;
    	}
    }

    public void prepareInstall() throws UpdateException {}

    public void prepareUninstall() throws UpdateException {}

    public void rollbackInstall() throws UpdateException {}

    public void rollbackUninstall() throws UpdateException {}

    public void uninstall() throws UpdateException {}
}
