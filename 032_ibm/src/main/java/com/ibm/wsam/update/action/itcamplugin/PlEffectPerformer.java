/*
 * Applies the prepared ITCAM plugin update by copying files from the DC product directory into the
 * plugin directory named in a PlActionInfo. The locations come from the prepare step. The
 * definition passed to the base class is null, so only the info object and the update context
 * drive the work.
 */
package com.ibm.wsam.update.action.itcamplugin;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;

public class PlEffectPerformer extends PlPerformer {
    
    private PlActionInfo actionInfo;
    
    PlEffectPerformer(UpdateContext updateContext, PlActionInfo actionInfo) {
        super(updateContext, null);
        this.actionInfo = actionInfo;
    }

    /**
     * Reports zero, whatever the size of the copied files.
     */
    public long estimateDiskSpaceRequired() {
        return 0;
    }

    /**
     * Copies the DC product's lib/ext jars and fragment.xml into the ITCAM plugin directory.
     */
    public void perform() throws UpdateException {
    	
    	// Both locations must be set. The prepare step sets them only when its prerequisite check
    	// passed, so otherwise nothing is copied or logged.
    	if (actionInfo.getItcamPluginLocation() != null && actionInfo.getDcDirLocation() != null) {
    		
            logger.info("stdout: {0}",
                    new String(
                            "Updating WebSphere ITCAM plugin location at " + actionInfo.getItcamPluginLocation()));    		
    		
    		updateItcamPluginDir(actionInfo.getItcamPluginLocation(), actionInfo.getDcDirLocation());
    		
            logger.info("stdout: {0}",
                    new String(
                            "Updating WebSphere ITCAM plugin location finished."));
    	
    	}
    }
    
    private void updateItcamPluginDir(String pluginDir, String productDir) throws UpdateException {
    	try {
    		File itcamPlugin = new File(pluginDir);
    		File dcLibExt = new File(new String(productDir + File.separator + "lib" +
                    File.separator + "ext"));
    		// Every entry of lib/ext is copied under its own name into the plugin directory, so
    		// lib/ext/a.jar becomes <plugin>/a.jar. A missing lib/ext just skips this part.
    		if (dcLibExt.isDirectory()) {
    			File [] jars = dcLibExt.listFiles();
    			for (int i = 0; i < jars.length; i++) {
    				String srcFile = jars[i].getAbsolutePath();
    				String targetFile = itcamPlugin.getAbsolutePath()+
    									File.separator+
    									jars[i].getName();
    				updateContext.getFileService().copyFile(srcFile, targetFile);
    			}
    		}
    		File fragmentXml = new File(new String(productDir + File.separator + "etc" + 
    				File.separator + "fragment.xml"));
    		if (fragmentXml.isFile()) {
    			String targetFile = itcamPlugin.getAbsolutePath() + File.separator + fragmentXml.getName();
    			updateContext.getFileService().copyFile(fragmentXml.getAbsolutePath(), targetFile);
    		}
    	} catch (Exception e) {
    		// Any failure from building the paths or from copying becomes this UpdateException,
    		// without the original exception attached.
    		throw new UpdateException("Exception occurred while updating ITCAM plugin!");
    	}
    }
     
    
    private static final Logger logger = Logger.get(PlEffectPerformer.class);
    
}
