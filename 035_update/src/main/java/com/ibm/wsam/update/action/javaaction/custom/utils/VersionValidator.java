/*
 * Decides at construction whether an update still applies by comparing the installed fixpack
 * version and fixes with the action argument ignoredVersions, a whitespace-separated list. A match
 * sets properVersion to false, which isProperVersion then reports. An absent or blank list leaves
 * it true.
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

public class VersionValidator {
    static Class versionValidatorClass;
	private static Logger logger = Logger.get((versionValidatorClass == null) ? (versionValidatorClass = classForName("com.ibm.wsam.update.action.javaaction.custom.utils.VersionValidator"))
            : versionValidatorClass);
    private static final String IGNORED_VERSIONS = "ignoredVersions";
    /**
     * Starts true and turns false only when an installed version matches an ignored one.
     */
    private boolean properVersion;
    
    public VersionValidator(ActionContext ctx) throws UpdateException {
        Properties args = ctx.getArgs();
        String sIgnoredVersions = args.getProperty(IGNORED_VERSIONS);

        
        // The cloned list gets the fixpack version at index 0, so that version is checked before
        // the fixes; adding to the clone leaves the product's own fix list unchanged.
        ArrayList fixes = (ArrayList)((ArrayList)ctx.getUpdateContext().getProductVersion().getFixes()).clone();
        fixes.add(0, ctx.getUpdateContext().getProductVersion().getFixpackVersion());
        logger.info("ignored versions: " + sIgnoredVersions); //$NON-NLS-1$

        properVersion = true;
        if(sIgnoredVersions == null || sIgnoredVersions.trim().length() == 0)
            return;

        ArrayList ignoredVersions = new ArrayList();        
        StringTokenizer tk = new StringTokenizer(sIgnoredVersions);
        while(tk.hasMoreTokens())
            ignoredVersions.add(new UpdateVersion(tk.nextToken()));
        
        // A version matches if it compares equal to an ignored one, or if the ignored one is VRMF
        // and the version is at or above it. The first match ends all checking.
        for(Iterator iter = fixes.iterator(); iter.hasNext();) {
        	UpdateVersion version = (UpdateVersion) iter.next();
            for(Iterator iterator = ignoredVersions.iterator(); iterator.hasNext();) {
                UpdateVersion ignoredVersion = (UpdateVersion) iterator.next();
                if(((ignoredVersion.isVRMF()) &&
                		isAtLeast(version, ignoredVersion))
                		||
                		version.compareTo(ignoredVersion) == 0
                	)
                {
                    logger.info(version.toString() + " detected. No need for update."); //$NON-NLS-1$
                    properVersion = false;
                    return;
                }
            }            
        }
        
    }

    public boolean isProperVersion() {
       return properVersion; 
    }
    
	private static boolean isAtLeast(UpdateVersion v, UpdateVersion i) {
		if (v.getVersion() != i.getVersion()) return v.getVersion() > i.getVersion();
		if (v.getRelease() != i.getRelease()) return v.getRelease() > i.getRelease();
		if (v.getModification() != i.getModification()) return v.getModification() > i.getModification();
		return v.getFixpack() >= i.getFixpack();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
