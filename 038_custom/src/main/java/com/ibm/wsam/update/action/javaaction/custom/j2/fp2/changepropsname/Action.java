/*
 * This update action renames each WebLogic instance file under installer/_uninst/configured/wls to
 * config<hash>.properties and writes that hash into the file as INST_HASH. On install, the hash
 * also covers the WLPORT and INST_WLPORT values. On uninstall, the port-free hash is restored, but
 * only when J2Utils judges from the backed-up version.properties that this is needed. initPrevious
 * must run before that check because it fills versionProperties from the .j2-FP0002.bak backup.
 * Uninstall deletes that backup on both of its paths.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.changepropsname;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Action extends ActionBean
{
    public static final String        COPYRIGHT             = "Licensed Materials - Property of IBM\n\n"
                                                                    + "5724-N95\n\n"
                                                                    + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
                                                                    + "US Government Users Restricted Rights - Use, duplication or\n"
                                                                    + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    public static final String        ID                    = "@(#)73 1.5 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/changepropsname/Action.java, am_installer, itcam61, 20070903071903 6/9/07 22:34:41";

    public static final String        MAINT                 = "@(#)";

    private static final long         serialVersionUID      = -3369999659189418088L;

    /**
     * These keys are used in the maps returned by the profile methods, and INST_HASH is also the
     * property stored in each wls file.
     */
    public static final String        PROP_INST_HASH        = "INST_HASH";
    public static final String        PROP_INST_DISPNAME    = "INST_DISPNAME";

    private static Logger             logger                = Logger.get(Action.class);

    /**
     * Only initPrevious fills this. It stays empty when the backup is absent or unreadable, and
     * J2Utils then receives the empty set.
     */
    Properties              versionProperties     = new Properties();

    public void prepareInstall() throws UpdateException
    {

    }

    public void install() throws UpdateException
    {
        File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        if (dcHome.exists())
        {
            // true selects getNewProfileInfo, so the file names include the ports in their hash.
            changeWlsProps(getActionContext().getUpdateContext().getProductDir(), true);
        }
    }

    public void rollbackInstall() throws UpdateException
    {

    }

    public void prepareUninstall() throws UpdateException
    {

    }

    public void uninstall() throws UpdateException
    {
        initPrevious();
        // When the older naming is not needed, the wls files keep their current names and only the
        // backup is removed.
        if (!J2Utils.isRollbackChangingHashPropName(versionProperties))
        {
            removeVersionFileBackup();
            return;
        }
        File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        if (dcHome.exists())
        {
            // false selects getOldProfileInfo, which recomputes the hash without ports and renames
            // the files back.
            changeWlsProps(getActionContext().getUpdateContext().getProductDir(), false);
        }
        removeVersionFileBackup();
    }

    public void rollbackUninstall() throws UpdateException
    {

    }

    /**
     * Load the version.properties backup file, if it exists, to determine the previous release version, ptf
     * version and patch level
     */
    private void initPrevious()
    {
        // The file read is <productDir>/update/version.properties.j2-FP0002.bak, the same path
        // that removeVersionFileBackup deletes.
        File updateFileDir = new File(getActionContext().getUpdateContext().getProductDir()
                + File.separator + "update");
        File backupVersionFile = new File(updateFileDir.getAbsoluteFile() + File.separator
                + "version.properties" + ".j2-FP0002.bak");
        logger.info("Get the backup file of version.properties, file name is: "
                + backupVersionFile);

        if (backupVersionFile.exists())
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(backupVersionFile);
                // If loading fails partway, the exception is only logged at info level, and
                // versionProperties keeps whatever keys had already loaded.
                versionProperties.load(in);
                logger.info("Previous release version: "
                        + versionProperties.getProperty("probe.release.version"));
                logger.info("Previous ptf version: "
                        + versionProperties.getProperty("probe.ptf.version"));
                logger.info("Previous Patchlevel version: "
                        + versionProperties.getProperty("probe.patch.level"));
            }
            catch (Exception e)
            {
                logger
                        .info("Warning , can not find backup file of version.properties from dc_home/update dir");
            }
            finally
            {
                if (in != null)
                {
                    try
                    {
                        in.close();
                    } catch (IOException e)
                    {}
                }
            }

        }
    }

    /**
     * Compute the instance hash and display name the way the previous release did, without the ports
     * 
     * @param context
     *                Map that contains target application server profile
     * @return Map that contains display name and hash of this instance
     */
    private Map getOldProfileInfo(Map context)
    {
        // Missing keys concatenate as "null", so a hash is always produced. For the display name,
        // INST_DMNAME takes precedence over WL_DOMAIN, which takes precedence over WLINST alone.
        // For example, INST_DMNAME d1 with WLINST s1 gives d1.s1.
        Map result = new HashMap();
        String serverHome = (String) context.get("SERVER_HOME");
        String serverVersion = (String) context.get("SERVER_VERSION");
        String wlhost = (String) context.get("WLHOST");
        String wlinst = (String) context.get("WLINST");
        String wlStartsh = (String) context.get("WL_STARTSH");
        String instWlhost = (String) context.get("INST_WLHOST");
        String wlDomain = (String) context.get("WL_DOMAIN");
        String instDomain = (String) context.get("INST_DMNAME");
        boolean domainFound = false;
        String instDispName = wlinst;
        if (instDomain != null)
        {
            instDispName = instDomain + "." + wlinst;
            domainFound = true;
        }
        if (!domainFound && wlDomain != null)
        {
            instDispName = wlDomain + "." + wlinst;
        }
        // The hash input is SERVER_HOME_SERVER_VERSION_WLHOST_WLINST_INST_WLHOST_WL_STARTSH,
        // joined with underscores.
        String hashString = serverHome + "_" + serverVersion + "_" + wlhost + "_" + wlinst + "_"
                + instWlhost + "_" + wlStartsh;
        int hashCode = hashString.hashCode();
        // String.hashCode can be negative, so a file name such as config-123456.properties is
        // possible.
        result.put(PROP_INST_HASH, "" + hashCode);
        result.put(PROP_INST_DISPNAME, instDispName);
        return result;
    }

    /**
     * Compute the instance hash and display name including the ports
     * 
     * @param context
     *                Map that contains target application server profile
     * @return Map that contains display name and hash of this instance
     */
    private Map getNewProfileInfo(Map context)
    {
        Map result = new HashMap();
        String serverHome = (String) context.get("SERVER_HOME");
        String serverVersion = (String) context.get("SERVER_VERSION");
        String wlhost = (String) context.get("WLHOST");
        String wlport = (String) context.get("WLPORT");
        String wlinst = (String) context.get("WLINST");
        String wlStartsh = (String) context.get("WL_STARTSH");
        String instWlhost = (String) context.get("INST_WLHOST");
        String instWlport = (String) context.get("INST_WLPORT");
        String wlDomain = (String) context.get("WL_DOMAIN");
        String instDomain = (String) context.get("INST_DMNAME");
        boolean domainFound = false;
        String instDispName = wlinst;
        if (instDomain != null)
        {
            instDispName = instDomain + "." + wlinst;
            domainFound = true;
        }
        if (!domainFound && wlDomain != null)
        {
            instDispName = wlDomain + "." + wlinst;
        }
        // WLPORT follows WLHOST, and INST_WLPORT follows INST_WLHOST. This is the only difference
        // from the old hash input, so the two hashes generally differ and the file names change.
        String hashString = serverHome + "_" + serverVersion + "_" + wlhost + "_" + wlport + "_"
                + wlinst + "_" + instWlhost + "_" + instWlport + "_" + wlStartsh;
        int hashCode = hashString.hashCode();
        result.put(PROP_INST_HASH, "" + hashCode);
        result.put(PROP_INST_DISPNAME, instDispName);
        return result;
    }

    /**
     * change file name and properties for weblogic
     * 
     * @param dcHome
     * @param install
     *                true to use the new hash, false to restore the old one
     */
    public void changeWlsProps(String dcHome, boolean install)
    {
        // The relative path is written with forward slashes, which java.io.File also accepts on
        // Windows.
        File configuredWls = new File(dcHome, "installer/_uninst/configured/wls");
        File[] wlsProps;
        File wlsProp;
        File wlsPropNew;
        Properties props;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        if (configuredWls.exists() && configuredWls.isDirectory())
        {
            // Every entry in the directory is treated as a properties file. An entry that cannot
            // be opened, such as a subdirectory, throws an IOException that is caught per file.
            wlsProps = configuredWls.listFiles();

            // listFiles returns null on an I/O error. Both null and an empty directory end the
            // method without a message.
            if (wlsProps == null || wlsProps.length <= 0)
            {
                return;
            }

            for (int i = 0; i < wlsProps.length; i++)
            {
                wlsProp = wlsProps[i];
                wlsPropNew = null;
                props = new Properties();
                // The streams are reset on each pass so that the finally block only closes streams
                // opened in the current iteration.
                fis = null;
                fos = null;
                try
                {
                    fis = new FileInputStream(wlsProp);
                    props.load(fis);
                    // The input is closed and nulled before anything is written. This way the
                    // original file is not held open when it is deleted, and finally does not
                    // close it a second time.
                    fis.close();
                    fis = null;

                    Map profileInfo = null;
                    // props works as the context map here because Properties is a Map, and values
                    // loaded from a file are Strings.
                    if (install)
                    {
                        profileInfo = getNewProfileInfo(props);
                    } else
                    {
                        profileInfo = getOldProfileInfo(props);
                    }
                    String instHash = (String) profileInfo.get(PROP_INST_HASH);

                    // set or add props INST_HASH
                    props.setProperty(PROP_INST_HASH, instHash);

                    // rename the file to config<instHash>.properties
                    wlsPropNew = new File(wlsProp.getParentFile(), "config" + instHash
                            + ".properties");
                    // A file that is already named for its computed hash is neither rewritten nor
                    // renamed.
                    if (!wlsPropNew.equals(wlsProp))
                    {
                        // The new file is written before the old one is deleted, so a failed write
                        // leaves the original in place. An existing file that already has the
                        // target name is overwritten.
                        fos = new FileOutputStream(wlsPropNew);
                        // store writes "g" and a timestamp as a header, in an unspecified key
                        // order. Any comments in the original file are not carried over.
                        props.store(fos, "g");
                        fos.flush();
                        fos.close();
                        // If the delete fails, both the old and new files remain, and this is only
                        // logged.
                        if (!wlsProp.delete())
                        {
                            logger.warn("Delete file " + wlsProp + " failed.");
                        } else
                        {
                            logger.info("Rename file " + wlsProp + " to " + wlsPropNew);
                        }
                    }
                } catch (IOException e)
                {
                    // A failure on one file is logged, and the loop continues with the next entry.
                    logger.warn("Warning: rename file " + wlsProp + " failed.");
                } finally
                {
                    if (fis != null)
                    {
                        try
                        {
                            fis.close();
                        } catch (IOException e1)
                        {}
                    }
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        } catch (IOException ioe)
                        {}
                    }
                }
            }
        }
    }

    /**
     * Delete the version.properties backup file from dc_home/update dir
     */
    private void removeVersionFileBackup()
    {
        // If the update directory or backup file is missing, nothing happens. The result of the
        // delete is not checked.
        File updateFileDir = new File(getActionContext().getUpdateContext().getProductDir()
                + File.separator + "update");
        if (updateFileDir.exists())
        {
            File versionBackupFile = new File(updateFileDir.getAbsoluteFile() + File.separator
                    + "version.properties" + ".j2-FP0002.bak");
            if (versionBackupFile.exists())
                versionBackupFile.delete();
        }
    }
}
