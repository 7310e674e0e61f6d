/*
 * Loads the data collector's saved configuration and uses it to update the two cyn_collector_J2
 * scripts. install first calls init, which derives every path from the product directory. init
 * then scans the subdirectories of installer/_uninst/configured and loads the first .properties
 * file it finds into configuredProps. On Windows, init also turns forward slashes in
 * TIVOLI_COMMON_DIR into backslashes. If a file was found, install passes the .sh and .cmd scripts
 * in itcamdc/bin, together with those properties, to StringUtil.substituteFile. The other
 * lifecycle methods do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.updateNewCynCollectScript;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;

import java.io.File;
import java.util.Properties;

/**
 * The action class for updating the cyn_collector_J2 scripts
 */
public class Action extends ActionBean {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    public static final String ID = "@(#)04 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/updateNewCynCollectScript/Action.java, am_installer, itcam61_refresh 12/4/07 02:29:40";
    public static final String MAINT = "207232.1 208394@(#)";

    /**
     * All of these are set by init. configuredFile stays null when no properties file is found,
     * and install treats that as "not configured".
     */
    private File dcHome = null;
    private File itcamdc = null;
    private File itcamdcBin = null;
    private File itcamInstDir = null;
    private File itcamInstConfiguredDir = null;
    private File configuredFile = null;
    /**
     * Holds the keys of a single properties file at most, because the search stops at the first
     * match.
     */
    private Properties configuredProps = new Properties();

    private static Logger logger = Logger.get(Action.class);
    final static String UNIX_CYN_COLLECTOR_FILE_NAME = "cyn_collector_J2.sh";
    final static String WIN_CYN_COLLECTOR_FILE_NAME = "cyn_collector_J2.cmd";
    /**
     * The key whose value init rewrites on Windows.
     */
    final static String TIVOLI_COMMON_DIR_PROPERTY = "TIVOLI_COMMON_DIR";
    final static String VAR_TIVOLI_COMMON_DIR = "@{TIVOLI_COMMON_DIR}";
    final static String VAR_AM_HOME = "@{AM_HOME}";
    final static String VAR_JAVA_HOME = "@{JAVA_HOME}";
    final static String LOG_COMMON_DIR_KEY = "log.common.dir";
    final static String JAVA_HOME_KEY = "JAVA_HOME";
    final static String AM_HOME_KEY = "AM_HOME";

    /**
     * Locates the first configured properties file and loads it.
     */
    private void init() throws UpdateException

    {
        // The product directory is the root of every path below, so a wrong product dir means
        // nothing is found.
        dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        itcamInstDir = new File(dcHome, "installer");
        itcamInstConfiguredDir = new File(itcamInstDir, "_uninst/configured");
        itcamdc = new File(dcHome, "itcamdc");
        itcamdcBin = new File(itcamdc, "bin");

        // When the directory is missing, init only logs. configuredFile stays null, so install
        // skips the scripts.
        if (itcamInstConfiguredDir.exists())
        {
            // listFiles returns null on an I/O error or a non-directory, hence the null check.
            File[] fileArray = itcamInstConfiguredDir.listFiles();
            if (fileArray != null && fileArray.length > 0)
            {
                // listFiles gives no order guarantee, so which subdirectory counts as "first"
                // depends on the file system.
                for (int i = 0; i < fileArray.length; i++)
                {
                    if (fileArray[i].isDirectory())
                    {
                        File[] configuredPropFiles = fileArray[i].listFiles();
                        if (configuredPropFiles != null)
                        {
                            for (int j = 0; j < configuredPropFiles.length; j++)
                            {
                                // Only plain files are matched, and the suffix test ignores case,
                                // so "dc.PROPERTIES" matches but a directory named "x.properties"
                                // does not.
                                if (!configuredPropFiles[j].isDirectory() && configuredPropFiles[j].getName().toLowerCase().endsWith(".properties"))
                                {
                                    J2Utils.readProperties(configuredProps, configuredPropFiles[j]);
                                    configuredFile = configuredPropFiles[j];
                                    // Stops the inner loop after loading one file.
                                    break;
                                }
                            }
                        }
                    }
                    // Stops the outer loop too, so later subdirectories are never read.
                    if (null != configuredFile)
                        break;
                }
                // specially handle when the home directory contains character
                // '/'
                if (OsUtils.isWindows())
                {
                    // If no file was loaded, this lookup yields null and nothing changes. Example:
                    // "C:/IBM/tivoli/common" becomes "C:\IBM\tivoli\common".
                    String commonDir = (String) configuredProps.get(TIVOLI_COMMON_DIR_PROPERTY);
                    if (commonDir != null)
                    {
                        commonDir = commonDir.replace('/', '\\');
                        configuredProps.setProperty(TIVOLI_COMMON_DIR_PROPERTY, commonDir);
                    }
                }
            }
        } else
        {
            logger.info("there is no configured file under the directory\"" + itcamInstConfiguredDir.toString());
        }

    }

    public void install() throws UpdateException
    {
        // get the properties from _uninst/configured/*/*.properties
        init();

        // Null here covers a missing configured directory, an empty one, and one with no
        // .properties file.
        if (configuredFile == null)
        {
            logger.info("there is no dc configured , so don't replace those variables in the cyn_collector script files\n");
        } else
        {
            // Both the Unix and the Windows script are handled, whatever the current OS.
            StringUtil.substituteFile(new File(itcamdcBin, UNIX_CYN_COLLECTOR_FILE_NAME), configuredProps, false);

            StringUtil.substituteFile(new File(itcamdcBin, WIN_CYN_COLLECTOR_FILE_NAME), configuredProps, false);
        }
    }

    private void replaceVariables(File dir, String[] fileNames)
    {
    }

    public void prepareInstall() throws UpdateException
    {
    }

    public void prepareUninstall() throws UpdateException
    {
    }

    public void rollbackInstall() throws UpdateException
    {
    }

    public void rollbackUninstall() throws UpdateException
    {
    }

    public void uninstall() throws UpdateException
    {
    }
}
