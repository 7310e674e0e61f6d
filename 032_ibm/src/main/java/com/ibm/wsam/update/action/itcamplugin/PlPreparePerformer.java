/*
 * Runs the prepare phase of the ITCAM plugin action: it decides whether the plugin update applies,
 * resolves the plugin target directory and the DC product directory, and hands both to a
 * PlActionInfo. perform must run before getPreparedInfo; otherwise the info carries null locations
 * and the later effect and rollback steps do nothing. Failures while resolving a location come out
 * of perform as UpdateException.
 */
package com.ibm.wsam.update.action.itcamplugin;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.VersionNumber;

import java.io.File;

/**
 * Class checks if ITCAM plugin was installed and if DC product is present.
 * Then it performs initialization to determine what location to use for ITCAM update.  
 */
public class PlPreparePerformer extends PlPerformer implements PreparePerformer {

    /**
     * Input property holding the WebSphere plugins directory. A non-empty value both forces
     * applicability and sets the plugin root.
     */
    public static final String WAS_PLUGINS_LOCATION = "wasPlugins.location";
    public static final String ITCAM_PLUGINS_DIR = "itcam";
    
    /**
     * Set by perform only when the prerequisites pass, and copied into actionInfo by
     * getPreparedInfo.
     */
    private String itcamPluginLocation = null;
    private String dcDirLocation = null;
    
    /**
     * A fresh info object for each performer; getPreparedInfo returns this same instance on every
     * call.
     */
    PlActionInfo actionInfo = new PlActionInfo();
    
    PlPreparePerformer(UpdateContext cxt, PlDefinition def) {
        super(cxt, def);
    }
    
    public void checkPrerequisites() throws UpdateException {
        // nothing to check here
    }
    
    /**
     * Only non-null locations are copied, so if perform was skipped the info keeps both locations
     * null.
     */
    public EffectActionInfo getPreparedInfo() throws UpdateException {
        if (itcamPluginLocation != null) {
        	actionInfo.setItcamPluginLocation(itcamPluginLocation);
        }
        if (dcDirLocation != null) {
        	actionInfo.setDcDirLocation(dcDirLocation);
        }
        if (itcamPluginLocation != null && dcDirLocation != null) {
            logger.info("stdout: {0}",
                    new String(
                            "WebSphere ITCAM plugin location - " + itcamPluginLocation));            
        }
        return actionInfo;
    }

    /**
     * Empty, so nothing is taken over from the newer performer.
     */
    public void mergeWithNewer(PreparePerformer newer) throws UpdateException {
                
    }
        
    public long estimateDiskSpaceRequired() {
        return 0;
    }
    
    /**
     * Initializes the locations used for the ITCAM plugin update,
     * if the plugin prerequisites apply.
     */    
    public void perform() throws UpdateException {    	
    	// If the check fails, both locations stay null and the action becomes a no-op in later
    	// phases.
    	boolean applicable = checkPluginPrerequisites();
    	if (applicable) {
            itcamPluginLocation = initItcamPluginLocation();
            dcDirLocation = initDcProductDir();    	
    	}
    }
    
    /**
     * Checks that plugin prerequisite applies.
     * 
     * @return true if ITCAM plugin is applicable
     */
    private boolean checkPluginPrerequisites() {
        // Starts true and is cleared unless the product is DC on WebSphere 6.1; an UpdateException
        // from the environment counts as a failure.
        boolean result = true;
        
        boolean isDC = getUpdateContext().isDcProduct();
        
        try {
        	int serverType = getUpdateContext().getProductEnvironment().getAppServerProduct();
        	VersionNumber version = getUpdateContext().getProductEnvironment().getAppServerVersion();
        	if (!(isDC && 
        		  (serverType == ProductEnvironment.APPSERVER_WEBSPHERE) && 
        		  version.getVersion() == 6 && version.getRelease() == 1
        		  )) {
        		result = false;
        	}
        }
        catch (UpdateException ex) {
        	result = false;
        }
        
    	// A DC product that fails the check still applies when wasPlugins.location is non-empty,
    	// for example DC on WebSphere 7.0 with that property set. A failure reading the property
    	// is swallowed and leaves the result false. Non-DC products always end up false here.
    	if (!result && isDC) {
    		try {
    			String pluginDir = getUpdateContext().getRequiredInputProperty(WAS_PLUGINS_LOCATION);
    			if (!pluginDir.equals("")) {
    				result = true;
    				logger.info("stdout: {0}",
    		                    new String(
    		                            "Prerequisites for WebSphere ITCAM plugin failed. Will try anyway."));    	    		
    			}
    		} catch (Exception ignore) {}    		
    	}
    		    
        return result;
    }
    
    /**
     * Initializes ITCAM plugins location 
     * @return ITCAM directory under plugin root
     * @throws UpdateException
     */
    private String initItcamPluginLocation() throws UpdateException {
    	String wasPluginsDir = "";
    	String itcamPluginDir = "";
    	try {
    		// The property wins when it is present and non-empty. An empty value is thrown and
    		// caught below, just like any failure reading it.
    		wasPluginsDir = getUpdateContext().getRequiredInputProperty(WAS_PLUGINS_LOCATION);
    		if (wasPluginsDir.equals("")) {
    			throw new UpdateException("WAS plugins location is empty!");
    		}
    	} catch (Exception ex) {
        	// Fallback order: a WAS_HOME system property gives WAS_HOME/plugins, so /opt/was gives
        	// /opt/was/plugins. Otherwise the product environment's WAS_HOME gives
        	// WAS_HOME/../../plugins. With neither set, the method fails.
        	String wasHome = System.getProperty("WAS_HOME", "");
        	if (wasHome.equals("")) {
            	//try once again
        		wasHome = getUpdateContext().getProductEnvironment().getProperty("WAS_HOME", "");
            	if (wasHome.equals("")) {
            		throw new UpdateException("Can''t locate WAS_HOME location!");
            	} else {
            		wasPluginsDir = wasHome + File.separator + ".." +
            						File.separator + ".." + File.separator +
            						"plugins";
            	}
        	} else {
        		wasPluginsDir = wasHome + File.separator + "plugins";
            }
    	}
    	
    	File wasPluginsDirFile = new File(wasPluginsDir);
    	
    	// The plugins root must already exist as a directory, whichever source supplied it.
    	if (!wasPluginsDirFile.isDirectory()) {
    		throw new UpdateException("Incorrect WAS plugins location specified!");
    	}
    	
    	itcamPluginDir = wasPluginsDirFile.getAbsolutePath() + File.separator + ITCAM_PLUGINS_DIR;
    	File itcamPluginFile = new File(itcamPluginDir);
    	
    	// create itcam dir if it does not exist
    	if (!itcamPluginFile.isDirectory()) {
    	    // mkdir makes only one level, which is enough because the parent was checked just
    	    // above.
    	    if (!itcamPluginFile.mkdir()) {
        		throw new UpdateException("Can''t create {0} directory!", itcamPluginFile.getAbsolutePath());
    	    }
    	}
    	
    	return itcamPluginFile.getAbsolutePath();	
    }
    
    
    /**
     * Method resolves dir location for DC product
     * 
     * @return dir location
     */
    private String initDcProductDir() throws UpdateException {
    	String result = null;
        // The product directory counts as a DC product only when it is a directory that contains
        // both lib/ext and etc subdirectories. In that case its absolute path is returned;
        // otherwise the method throws.
        String dcDirLocation = getUpdateContext().getProductDir();
        File dcDir = new File(dcDirLocation);
        boolean inited = false;
        if (dcDir.isDirectory()) {
        	// check whether this is really DC product directory
        	String dcLibExt = dcDir.getAbsolutePath() + File.separator + "lib" +
        					  File.separator + "ext";
        	File dcLibExtDir = new File(dcLibExt);
            String dcEtc = dcDir.getAbsolutePath() + File.separator + "etc";
            File dcEtcDir = new File(dcEtc);            
            if (dcLibExtDir.isDirectory() && dcEtcDir.isDirectory()) {
            	result = dcDir.getAbsolutePath();
                inited = true;                
            }
        }
    	
        if (!inited) {
        	throw new UpdateException("Can''t resolve DC product directory {0} !",
        			dcDirLocation);
        }
        
        return result;
    }
    

    private static final Logger logger = Logger.get(PlPreparePerformer.class);
  
}
