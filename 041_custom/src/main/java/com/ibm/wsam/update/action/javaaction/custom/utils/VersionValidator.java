package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.appendproperties.Action;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Utility class which helps to validate proper version of update package
 * against specified ignored versions.
 */
public class VersionValidator {

    private static Logger logger = Logger
            .get(Action.class);

    private static final String IGNORED_VERSIONS = "ignoredVersions";

    private boolean properVersion;

    /**
     * The version validatet compares available version of update package
     * specified in <code>ctx</code> agains versions which should be ignored
     * listed by <code>IGNORED_VERSIONS</code> property of <code>ctx</code>.
     * 
     * If available version of update package is the same as one of ignored one
     * then <code>properVersion</code> is set to <code>false</code>.
     */
    public VersionValidator(ActionContext ctx) throws UpdateException {

        Properties args = ctx.getArgs();
        String sIgnoredVersions = args
                .getProperty(IGNORED_VERSIONS);

        // Fixes are read before the blank check, so a failure here is raised even when nothing is
        // ignored.
        ArrayList fixes = ctx.getUpdateContext().getProductVersion()
                .getFixes();

        logger.info("ignored versions: " + sIgnoredVersions);

        // Defaults to true so a missing or blank property, or an empty fix list, leaves the
        // package valid.
        properVersion = true;

        if (sIgnoredVersions == null || sIgnoredVersions.trim().length() == 0) {
            // there are no ignored versions
            return;
        }

        // build ArrayList of ignored versions
        ArrayList ignoredVersions = new ArrayList();
        // StringTokenizer with default delimiters splits on whitespace only, so ignored versions
        // must be separated by spaces, tabs or newlines; commas stay inside a token and become
        // part of the version string.
        StringTokenizer tk = new StringTokenizer(sIgnoredVersions);
        while (tk.hasMoreTokens()) {
            ignoredVersions.add(new UpdateVersion(tk.nextToken()));
        }

        // Every installed fix is compared with every ignored version; the first exact match ends
        // the search, so at most one match is logged.
        Iterator iter = fixes.iterator();
        while (iter.hasNext()) {
            UpdateVersion version = (UpdateVersion) iter.next();
            Iterator iterator = ignoredVersions.iterator();
            while (iterator.hasNext()) {
                UpdateVersion ignoredVersion = (UpdateVersion) iterator.next();
                // Only compareTo equality counts; a fix newer or older than an ignored version
                // does not make the version improper.
                if (version.compareTo(ignoredVersion) == 0) {
                    logger.info(version.toString()
                            + " detected. No need for update.");
                    properVersion = false;
                    return;
                }
            }
        }
    }

    /**
     * @return Returns the properVersion.
     */
    public boolean isProperVersion() {
        return properVersion;
    }
}
