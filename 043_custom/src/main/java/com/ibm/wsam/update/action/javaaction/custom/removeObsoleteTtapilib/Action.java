/*
 * Renames a fixed list of native libttapi library files under the product directory by adding a
 * ".removed" suffix on install, and renames them back on uninstall. install and uninstall each
 * call init first to set dc_home, then walk obsoletelib. A missing file or a failed rename is only
 * logged at info level, so neither phase throws for those cases. The prepare and rollback methods
 * do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.removeObsoleteTtapilib;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

/**
 * remove libttapi
 * 
 */
public class Action extends ActionBean {

    public static final String COPYRIGHT =  "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
    "\n" + //$NON-NLS-1$
    "5724-N95\n" + //$NON-NLS-1$
    "\n" + //$NON-NLS-1$
    "(C) Copyright IBM Corp. 2004, 2009 All Rights Reserved.\n" + //$NON-NLS-1$
    "\n" + //$NON-NLS-1$
    "US Government Users Restricted Rights " + //$NON-NLS-1$
    "- Use, duplication or\ndisclosure restricted " + //$NON-NLS-1$
    "by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

    public static final String ID = "@(#)" + "24 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/removeObsoleteTtapilib/Action.java, am_installer, itcam61_refresh, 090505_FP4J2IF2 5/14/09 21:24:17"; //$NON-NLS-1$

    private static Logger logger = Logger.get(Action.class);

    /**
     * Set by init at the start of install and uninstall, and null until then.
     */
    private File dc_home = null;

    /**
     * Paths relative to dc_home, one per platform directory. install appends ".removed" to each
     * path and uninstall strips it again, so both methods depend on this same list.
     */
    private String[] obsoletelib = {
            "toolkit/lib/aix4-r1/libttapi.a",
            "toolkit/lib/hpux10/libttapi.sl",
            "toolkit/lib/hpux-64/libttapi.sl",
            "toolkit/lib/linux-ix86/libttapi.so",
            "toolkit/lib/solaris2/libttapi.so",
            "toolkit/lib/w32-ix86/ttapi.dll" };

    /**
     * Resolve the product directory.
     * 
     * @throws UpdateException
     */
    private void init() throws UpdateException {

        // This is read again on every call, so dc_home follows the product directory that the
        // update context reports at that moment.
        dc_home = new File(getActionContext().getUpdateContext().getProductDir());
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareInstall()
     */
    public void prepareInstall() throws UpdateException {

    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
     */
    public void install() throws UpdateException {

        init();

        for (int i = 0; i < obsoletelib.length; i++) {

            File file = new File(dc_home, obsoletelib[i]);

            if (file.exists()) {
                // renameTo reports failure by returning false rather than throwing, so the loop
                // logs the path and goes on to the next one.
                if (!file.renameTo(new File(dc_home, obsoletelib[i] + ".removed"))) {
                    logger.info("The file " + obsoletelib[i] + " could not be renamed.");
                }
            } else {
                logger.info("The file " + obsoletelib[i] + " does not exist.");
            }
        }
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareUninstall()
     */
    public void prepareUninstall() throws UpdateException {

    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
     */
    public void uninstall() throws UpdateException {

        init();
        
        for (int i = 0; i < obsoletelib.length; i++) {

            // This looks only for the renamed copy. A library that install could not rename has no
            // ".removed" file, so it is just logged here.
            File file = new File(dc_home, obsoletelib[i] + ".removed");

            if (file.exists()) {
                // On success, the original path comes back in place of the ".removed" copy.
                if (!file.renameTo(new File(dc_home, obsoletelib[i]))) {
                    logger.info("The file " + obsoletelib[i] + ".removed could not be renamed.");
                }
            } else {
                logger.info("The file " + obsoletelib[i] + ".removed does not exist.");
            }
        }
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackInstall()
     */
    public void rollbackInstall() throws UpdateException {
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackUninstall()
     */
    public void rollbackUninstall() throws UpdateException {
    }
}
