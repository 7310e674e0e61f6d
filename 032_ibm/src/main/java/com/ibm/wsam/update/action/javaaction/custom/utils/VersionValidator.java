/*
 * Decides once, in its constructor, whether an action should run, by matching the installed
 * fixpack level and fixes against the whitespace-separated "ignoredVersions" argument. Each
 * ignored entry is tested in one of three ways: an exact VRM match that applies only when no fixes
 * are installed, an at-least test for VRMF entries, or an exact comparison for any other form. The
 * first match stops the search and marks the version as not proper. Callers read the outcome
 * through isProperVersion.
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
 * Defines a definite set of versions we would like to ignore
 *
 */
public class VersionValidator {
	public static final String MAINT =  "@(#) 193866";
	public static final String ID =  "@(#)37   1.9.1.2   installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/utils/VersionValidator.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 1/25/09 16:53:09";
    public static final String COPYRIGHT =  "Licensed Materials - Property of Example Corp\n" +
    		"\n" +
    		"5697-J18\n" +
    		"\n" +
    		"(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n" +
    		"\n" +
    		"US Government Users Restricted Rights - Use, duplication or\n" +
    		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n" +
    		"\n";

	
    private static Logger logger = Logger.get(VersionValidator.class);

    /**
     * Defines a whitespace separated list of ignored versions
     */
    private static final String IGNORED_VERSIONS = "ignoredVersions";

    /**
     * Starts as false but is set to true before any early return, so a missing argument yields
     * true.
     */
    private boolean properVersion;

    public VersionValidator(ActionContext ctx)
            throws UpdateException {

        Properties args = ctx.getArgs();
        String sIgnoredVersions = args.getProperty(IGNORED_VERSIONS);

        // The fix list is cloned before the fixpack level is inserted at index 0, so the product
        // version's own list is not changed; a size of 1 therefore means only the fixpack is
        // installed.
        ArrayList fixes = (ArrayList) ctx.getUpdateContext().getProductVersion().getFixes().clone();
        fixes.add(0, ctx.getUpdateContext().getProductVersion().getFixpackVersion());

        this.properVersion = true;

        if (sIgnoredVersions == null || sIgnoredVersions.trim().length() == 0) {
            return;
        }

        ArrayList ignoredVersions = new ArrayList();

        // The default delimiters split on whitespace only, so commas stay inside the tokens passed
        // to UpdateVersion.
        StringTokenizer tk = new StringTokenizer(sIgnoredVersions);

        while (tk.hasMoreTokens()) {
            ignoredVersions.add(new UpdateVersion(tk.nextToken()));
        }

        // now, find out if any of fixes is in ignored version list
        for (Iterator iter = fixes.iterator(); iter.hasNext();) {

            UpdateVersion version = (UpdateVersion) iter.next();

            for (Iterator iterator = ignoredVersions.iterator(); iterator.hasNext();) {

                UpdateVersion ignoredVersion = (UpdateVersion) iterator.next();

                if (ignoredVersion.isVRM()) {
                    // A VRM version is ignored only when it equals the only installed level.
                    if (fixes.size() == 1 && ignoredVersion.equals(version)) {
                        logger.info(version.toString() + " detected. No need for update.");
                        this.properVersion = false;
                        return;
                    }
                }
                else if (ignoredVersion.isVRMF()) {
                    // Can compare exact match to VRMF level. To do older levels, compare VRMF against installed version
                    // If installed version is newer (> or =), then ignore
                    if (isAtLeast(version, ignoredVersion)
                            || version.compareTo(ignoredVersion) == 0) {
                        logger.info(version.toString() + " detected. No need for update.");
                        this.properVersion = false;
                        return;
                    }
                }
                else {
                    if (version.compareTo(ignoredVersion) == 0) {
                        logger.info(version.toString() + " detected. No need for update.");
                        this.properVersion = false;
                        return;
                    }
                }
            }
        }
    }

    /** Compares version, release, modification and fixpack in order of significance. */
    private static boolean isAtLeast(UpdateVersion version, UpdateVersion other) {
        if (version.getVersion() != other.getVersion()) return version.getVersion() > other.getVersion();
        if (version.getRelease() != other.getRelease()) return version.getRelease() > other.getRelease();
        if (version.getModification() != other.getModification()) return version.getModification() > other.getModification();
        return version.getFixpack() >= other.getFixpack();
    }

    public boolean isProperVersion() {
        return properVersion;
    }


}
