/*
 * Decides from the action's ignoredVersions argument whether the installed product still needs
 * this update. The constructor lists the product's fixpack version followed by its installed fixes
 * and compares each one against every whitespace-separated ignored version. The first match sets
 * properVersion to false and ends the check. isProperVersion reports the outcome, which is true
 * when the argument is missing, blank or matches nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 
 * This is helper class for version validation
 * 
 */

public class VersionValidator {
    /**
     *  Copyright string
     */    
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor\n\n5697-J18\n\n"+
        "(C) Copyright Sample Vendor 2004, 2009 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

    /**
     *  The build identifier for the Java source
     */
    public static final String ID = "@(#)37   1.9.1.2   installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/utils/VersionValidator.java, am_installer, itcam61_refresh, 20090126_FP4 1/25/09 16:53:09";
    
    /**
     *  The maintenance level for the Java source
     */
    public static final String MAINT = "@(#) 193866";

    /**
     * The class is resolved by name and kept in versionValidatorClass before the logger is
     * created.
     */
    private static Logger logger = Logger.get(VersionValidator.versionValidatorClass == null ? (VersionValidator.versionValidatorClass = classForName("com.ibm.wsam.update.action.javaaction.custom.utils.VersionValidator")):VersionValidator.versionValidatorClass);
    
    /**
     * Key of the action argument that holds whitespace-separated versions to skip.
     */
    private final static String 
    IGNORED_VERSIONS = "ignoredVersions";
    
    /**
     * Set once by the constructor; false means a detected version matched an ignored one.
     */
    private boolean properVersion; 
    
    public VersionValidator (ActionContext ctx) throws UpdateException {
        // 1. Retrieve arguments
        Properties args = ctx.getArgs ();

        // 2. Retrieve ignoredVersions
        String sIgnoredVersions = args.getProperty(IGNORED_VERSIONS);

        // 3. Extract target version
        ArrayList fixes = (ArrayList)ctx.getUpdateContext().getProductVersion().getFixes().clone();
        // The ArrayList clone is a new list, so inserting the fixpack version first leaves the
        // product's own fix list unchanged.
        fixes.add(0, ctx.getUpdateContext().getProductVersion().getFixpackVersion());
        properVersion = true;
        
        if (sIgnoredVersions == null || sIgnoredVersions.trim().length () == 0) {
        	// No constraints. Simply return
        	return;
        }
        // 4. create ignored versions
        ArrayList ignoredVersions = new ArrayList();
        StringTokenizer tk = new StringTokenizer(sIgnoredVersions);
        while (tk.hasMoreTokens()) {
            ignoredVersions.add(
            		new UpdateVersion(tk.nextToken()));
        }
        
        Iterator iter = fixes.iterator();
        while (iter.hasNext()) {
        	UpdateVersion version = (UpdateVersion)iter.next();
        	Iterator iterator = ignoredVersions.iterator();
        	while (iterator.hasNext()) {
        		UpdateVersion ignoredVersion = (UpdateVersion)iterator.next();
        		// An ignored version for which isVRM is true matches only by equality, and only
        		// when the product has no fixes, so the list holds just the fixpack version.
        		if (ignoredVersion.isVRM()) {
        			if (fixes.size() == 1) { 
            			if (ignoredVersion.equals(version)) { 
            				logger.info (version.toString () + " detected. No need for update.");
            				properVersion = false;
            				return;
            			}
        			}
        		} else if ((ignoredVersion.isVRMF() &&
        				isAtOrAbove(version, ignoredVersion)) ||
                        (version.compareTo(ignoredVersion) == 0)) {
        			logger.info(version.toString() + " detected. No need for update.");
        			properVersion = false;
        			return;
        		}
        	}
        }
        
    }
    
    /**
     * Returns true if version is at or above the given level, comparing
     * version, release, modification and fixpack in order.
     */
    private static boolean isAtOrAbove(UpdateVersion version, UpdateVersion level) {
    	if (version.getVersion() > level.getVersion()) return true;
    	if (version.getVersion() < level.getVersion()) return false;
    	if (version.getRelease() > level.getRelease()) return true;
    	if (version.getRelease() < level.getRelease()) return false;
    	if (version.getModification() > level.getModification()) return true;
    	if (version.getModification() < level.getModification()) return false;
    	return version.getFixpack() >= level.getFixpack();
    }

    /**
     * Returns true if detected version can be updated
     */    
    public boolean isProperVersion () {
    	return properVersion;
    }
    
	/**
	 * Holds the resolved class for the logger initializer; classForName turns a missing class into
	 * NoClassDefFoundError.
	 */
	static Class versionValidatorClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
