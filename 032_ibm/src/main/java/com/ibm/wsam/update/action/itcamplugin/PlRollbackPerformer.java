/*
 * Rollback performer for the ITCAM plugin action, driven by the same PlActionInfo as the effect
 * performer. Its copy routine matches PlEffectPerformer's: lib/ext entries and etc/fragment.xml
 * from the DC product directory go into the ITCAM plugin directory. Only the log messages differ.
 */
package com.ibm.wsam.update.action.itcamplugin;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;

public class PlRollbackPerformer extends PlPerformer {
    
    private PlActionInfo actionInfo;
    
    PlRollbackPerformer(UpdateContext cxt, PlActionInfo info) {
        // No definition is needed here, because everything comes from the action info.
        super(cxt, null);
        actionInfo = info;
    }
    
    /**
     * Reports zero disk space, like the effect performer.
     */
    public long estimateDiskSpaceRequired() {
        return 0;
    }

    /**
     * Copies the DC product's lib/ext jars and fragment.xml into the ITCAM plugin directory.
     */
    public void perform() throws UpdateException {
    	
    	// Runs only when the prepare step stored both locations; otherwise the rollback neither
    	// copies nor logs anything.
    	if (actionInfo.getItcamPluginLocation() != null && actionInfo.getDcDirLocation() != null) {
    		
            logger.info("stdout: {0}",
                    new String(
                            "Rollback for WebSphere ITCAM plugin location at " + actionInfo.getItcamPluginLocation()));    		
    		
    		updateItcamPluginDir(actionInfo.getItcamPluginLocation(), actionInfo.getDcDirLocation());
    		
            logger.info("stdout: {0}",
                    new String(
                            "Rollback for WebSphere ITCAM plugin location finished."));
    	
    	}
    	
    }
    
    private void updateItcamPluginDir(String pluginDir, String productDir) throws UpdateException {
    	try {
    		File itcamPlugin = new File(pluginDir);
    		File dcLibExt = new File(new String(productDir + File.separator + "lib" +
                    File.separator + "ext"));
    		// Entries are copied by name into the plugin directory. A missing lib/ext skips them,
    		// and fragment.xml is copied only when it is a regular file.
    		if (dcLibExt.isDirectory()) {
    			File [] jars = dcLibExt.listFiles();
    			for (int i = 0; i < jars.length; i++) {
    				String srcFile = jars[i].getAbsolutePath();
    				String targetFile = itcamPlugin.getAbsolutePath()+
    									File.separator+
    									jars[i].getName();
                    updateContext.getFileService().copyFile(srcFile,targetFile);
    			}
    		}
    		File fragmentXml = new File(new String(productDir + File.separator + "etc" + 
    				File.separator + "fragment.xml"));
    		if (fragmentXml.isFile()) {
    			String targetFile = itcamPlugin.getAbsolutePath() + File.separator + fragmentXml.getName();
                updateContext.getFileService().copyFile(fragmentXml.getAbsolutePath(), targetFile);
    		}
    	} catch (Exception e) {
    		// Every failure is folded into one UpdateException that drops the original cause.
    		throw new UpdateException("Exception occurred while updating ITCAM plugin!");
    	}
    }
    
    
    private static final Logger logger = Logger.get(PlRollbackPerformer.class);
    
}
