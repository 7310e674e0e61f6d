/*
 * Appends a tt api libname property to dc.properties, and a commented-out block of TTAPI settings
 * to custom/toolkit_custom.properties, in each subdirectory of the product's runtime directory.
 * Uninstall and the prepare and rollback steps leave files unchanged.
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
     * The leading newline keeps the property on its own line when the file does not end with one.
     */
    private String addedProp= "\n" +
            "com.ibm.tivoli.tt.api.libname=dc_ttapi\n";
       
    /**
     * Every setting line starts with #, so the appended block enables nothing until a user
     * uncomments it.
     */
    private String ttApiProp="\n" +
    		"#Uncomment the lines below to enable TTAPI\n"+
    		"#com.ibm.tivoli.itcam.dc.ttapi.enable=true\n" +
    		"#com.ibm.tivoli.itcam.dc.ttapi.ttas.transport=tcp:ttserver.example:545";
    
    private void init() throws UpdateException {
        dc_home = new File(this.getActionContext().getUpdateContext().getProductDir());
        runTimeDir = new File(dc_home, "runtime");
    }
    
    public void install() throws UpdateException {
        
        init();
        if(!runTimeDir.exists()) {
            return;
        }
        File[] configRuntimeSubDirs = runTimeDir.listFiles();
        // Null means runtime is not a directory or could not be listed; an empty runtime has
        // nothing to update.
        if(configRuntimeSubDirs == null || configRuntimeSubDirs.length <= 0) {
            return;
        }
        for(int i=0; i<configRuntimeSubDirs.length; i++) {
            // Every entry is treated as a directory; for a plain file neither properties path
            // exists, so the entry is skipped.
            File dcProp = new File(configRuntimeSubDirs[i], "dc.properties");
            if(dcProp.exists() && dcProp.isFile()) {
                FileUtils.append(dcProp,addedProp);
            }
            
            File tkProp=new File(configRuntimeSubDirs[i]+File.separator+"custom","toolkit_custom.properties");
            // Only existence is checked here, unlike dc.properties, which must also be a regular
            // file.
            if(tkProp.exists()){
            	FileUtils.append(tkProp,ttApiProp);
            }
           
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
