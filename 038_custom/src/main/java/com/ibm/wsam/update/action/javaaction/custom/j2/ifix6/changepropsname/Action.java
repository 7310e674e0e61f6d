/*
 * On install, copies itcamdc/etc/version.properties to update/version.properties.ifix6-FP0001.bak
 * under the product directory. If J2Utils approves the product version, it then rewrites each file
 * in installer/_uninst/configured/wls as config<hash>.properties, where the hash now covers the
 * port keys. Rollback and uninstall reload that backup into versionProperties and let J2Utils
 * decide from it. If approved, they rename the files back using the older hash without ports, then
 * delete the backup. The file paths live in shared fields that init fills, so backup and
 * initPreviousVersionInfo call it first.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix6.changepropsname;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.ifix6.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Renames the configured wls properties files after their instance hash
 * on install and restores the old hash names on rollback.
 */
public class Action extends ActionBean {

    private static final long serialVersionUID = 1656597404741008870L;

    //  ==========================
    //  Constants
    //  ==========================
    /**
     * The class COPYRIGHT field.
     */
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor\n\n5724-N95\n\n"
            + "(C) Copyright Sample Vendor 2004, 2006 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n";

    /**
     * The class PROP_INST_HASH field.
     */
    public static final String PROP_INST_HASH = "INST_HASH";

    /**
     * The class PROP_INST_DISPNAME field.
     */
    public static final String PROP_INST_DISPNAME = "INST_DISPNAME";
    // ==========================
    //  Class Data
    // ==========================
    /**
     * The class logger field.
     */
    private static Logger logger =
        Logger.get(Action.class);

    //  ==========================
    //  Instance Data
    //  ==========================
    /**
     * The class dcHome field.
     */
    private File dcHome = null;

    /**
     * The class updateFileDir field.
     */
    private File updateFileDir = null;

    /**
     * The class versionFile field.
     */
    private File versionFile = null;

    /**
     * The class backupVersionFile field.
     */
    private File backupVersionFile = null;

    /**
     * The class versionProperties field.
     */
    Properties versionProperties = new Properties();

    //  ==========================
    //  Constructors
    //  ==========================
    /**
     * The default Constructor.
     */
    public Action() {
        super();
    }

    //  ==========================
    //  Methods
    //  ==========================
    /**
     * The method init.
     */
    private void init() {

        // Every path is rebuilt from the update context's product directory on each call, so the
        // fields always reflect the current context.
        dcHome =
            new File(getActionContext().getUpdateContext().getProductDir());
        updateFileDir =
            new File(getActionContext().getUpdateContext().getProductDir()
                     + File.separator + "update");
        backupVersionFile =
            new File(updateFileDir.getAbsoluteFile() + File.separator
                     + "version.properties" + ".ifix6-FP0001.bak");

        versionFile =
            new File(
                getActionContext().getUpdateContext().getProductDir()
                    + File.separator + "itcamdc"
                    + File.separator + "etc"
                    + File.separator + "version.properties");

    }

    /**
     * The method initPreviousVersionInfo.
     */
    private void initPreviousVersionInfo() {

        // init must run first because backupVersionFile is null until it does, and rollback later
        // relies on it in removeVersionBackupFile.
        init();
        // With no backup present, versionProperties stays empty and is handed to J2Utils as is. A
        // load failure is only logged, so rollback still proceeds to that check.
        if (backupVersionFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(backupVersionFile);
                versionProperties
                    .load(fis);

            }
            catch (Exception e) {
                logger.info("Warning , can not find backup file of "
                            + "version.properties");

            }
            finally {
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * The method backup.
     */
    private void backup() {

        init();
        // Any older backup is removed first so the copy reflects the version.properties present
        // right before this install.
        if (backupVersionFile.exists()) {
            backupVersionFile.delete();
        }
        try {

            // A failed copy is only logged. Install still goes on, and rollback will then see no
            // backup.
            FileUtils.copy(versionFile, backupVersionFile);
        }
        catch (UpdateException e) {
            logger.error("Warning : failed to backup the"
                         + " version.properties " + "before installing ifix6");

        }
    }

    // ==========================
    //  Methods
    // ==========================
    /**
     * The prepareInstall method.
     * 
     * @throws UpdateException
     */
    public void prepareInstall()
        throws com.ibm.wsam.update.exception.UpdateException {
    }

    /**
     * The install method. Use this method to change properties name.
     * 
     * @throws UpdateException 
     */
    public void install()
        throws com.ibm.wsam.update.exception.UpdateException {
        // The backup is taken before the version check, so it exists even when the renaming below
        // is skipped.
        backup();
        // J2Utils judges from the installed product version whether the hash-based renaming
        // applies. When it says no, install stops here with the files untouched.
        if (!J2Utils.isWillDoChangingHashPropName(
            getActionContext().getUpdateContext().getProductVersion())) {
            logger.info(
                "ifix5 has been installed"
                    + " ,so will not change the config properties with new hash code again");

            return;
        }
        File dcHome =
            new File(getActionContext().getUpdateContext().getProductDir());
        // Without a product directory there is no configured wls folder to walk, so nothing is
        // renamed.
        if (!dcHome.exists()) {
            return;
        }
        // true selects getNewProfileInfo, the hash that includes WLPORT and INST_WLPORT.
        changeWlsProps(
            getActionContext().getUpdateContext().getProductDir(), true);
    }

    /**
     * The method rollback.
     */
    private void rollback() {
        // The decision uses the version.properties saved before install, not the current one,
        // which install may have changed.
        initPreviousVersionInfo();
        // If J2Utils rejects the saved version, the method returns before removeVersionBackupFile,
        // so the backup file stays on disk.
        if (!J2Utils.isRollbackChangingHashPropName(versionProperties)) {
            logger.info(
                "ifix5 has been installed"
                    + " ,so will not change the config properties with new hash code again");
            return;
        }
        File dcHome =
            new File(getActionContext().getUpdateContext().getProductDir());
        if (dcHome.exists()) {
            // false selects getOldProfileInfo, recomputing the port-less hash so each file gets
            // back its earlier name.
            changeWlsProps(
                getActionContext().getUpdateContext().getProductDir(), false);
        }

        // Runs whether or not the product directory existed, as long as the version check passed.
        removeVersionBackupFile();
    }

    /**
     * The method removeVersionBackupFile.
     */
    private void removeVersionBackupFile() {
        if (backupVersionFile.exists()) {
            backupVersionFile.delete();
        }

    }

    /**
     * The rollbackInstall method.
     * 
     * @throws UpdateException
     */
    public void rollbackInstall()
        throws com.ibm.wsam.update.exception.UpdateException {
        // Rolling back an install and uninstalling run the same reversal.
        rollback();
    }

    /**
     * The prepareUninstall method.
     * 
     * @throws UpdateException
     */
    public void prepareUninstall()
        throws com.ibm.wsam.update.exception.UpdateException {
    }

    /**
     * The uninstall method.
     * 
     * @throws UpdateException
     */
    public void uninstall()
        throws com.ibm.wsam.update.exception.UpdateException {

        rollback();
    }

    /**
     * The rollbackUninstall method.
     * 
     * @throws UpdateException
     */
    public void rollbackUninstall()
        throws com.ibm.wsam.update.exception.UpdateException {
    }

    /**
     * The method getOldProfileInfo.
     * 
     * @param context
     * @return Map
     */
    private Map getOldProfileInfo(Map context) {

        Map result = new HashMap();

        // Any key absent from context comes back null, and string concatenation writes it as the
        // text "null". If WLPORT is missing, for example, the hash string holds "_null_" in its
        // place.
        String serverHome = (String) context.get("SERVER_HOME");
        String serverVersion = (String) context.get("SERVER_VERSION");
        String wlhost = (String) context.get("WLHOST");
        String wlinst = (String) context.get("WLINST");
        String wlStartsh = (String) context.get("WL_STARTSH");
        String instWlhost = (String) context.get("INST_WLHOST");
        String wlDomain = (String) context.get("WL_DOMAIN");
        String instDomain = (String) context.get("INST_DMNAME");
        boolean domainFound = false;

        // Display name precedence is INST_DMNAME, then WL_DOMAIN, then WLINST alone. With
        // INST_DMNAME "d1" and WLINST "s1" this gives "d1.s1". Only INST_HASH is used by
        // changeWlsProps.
        String instDispName = wlinst;
        if (instDomain != null) {
            instDispName = instDomain + "." + wlinst;
            domainFound = true;
        }
        if (!domainFound && wlDomain != null) {
            instDispName = wlDomain + "." + wlinst;
        }

        // Six values joined with "_", without WLPORT and INST_WLPORT. This must match the key set
        // that produced the names before install, or rollback would pick different file names.
        String hashString =
            serverHome + "_" + serverVersion + "_" + wlhost + "_"
                + wlinst + "_" + instWlhost + "_" + wlStartsh;

        // String.hashCode can be negative, so a name like "config-1234567.properties" is possible.
        int hashCode = hashString.hashCode();
        result.put(PROP_INST_HASH, "" + hashCode);
        result.put(PROP_INST_DISPNAME, instDispName);

        return result;
    }

    /**
     * The method getNewProfileInfo.
     * 
     * @param context
     * @return Map
     */
    private Map getNewProfileInfo(Map context) {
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
        if (instDomain != null) {
            instDispName = instDomain + "." + wlinst;
            domainFound = true;
        }
        if (!domainFound && wlDomain != null) {
            instDispName = wlDomain + "." + wlinst;
        }

        // Same scheme as getOldProfileInfo, plus WLPORT after WLHOST and INST_WLPORT after
        // INST_WLHOST. Any change in either port therefore yields a different hash and file name.
        String hashString =
            serverHome + "_" + serverVersion + "_" + wlhost + "_"
                + wlport + "_" + wlinst + "_" + instWlhost + "_"
                + instWlport + "_" + wlStartsh;

        int hashCode = hashString.hashCode();
        result.put(PROP_INST_HASH, "" + hashCode);
        result.put(PROP_INST_DISPNAME, instDispName);

        return result;
    }

    /**
     * The method changeWlsProps.
     * 
     * @param dcHome
     * @param install
     */
    public void changeWlsProps(String dcHome, boolean install) {

        // Each regular entry in this folder is treated as a properties file describing one
        // configured server.
        File configuredWls =
            new File(dcHome, "installer/_uninst/configured/wls");

        if (!configuredWls.exists() || !configuredWls.isDirectory()) {
            return;
        }
        // listFiles returns null on an I/O error, which the next check treats like an empty
        // folder.
        File[] wlsProps = configuredWls.listFiles();

        if (wlsProps == null || wlsProps.length <= 0) {
            return;
        }
        for (int i = 0; i < wlsProps.length; i++) {
            File wlsProp = wlsProps[i];
            File wlsPropNew = null;
            Properties props = new Properties();
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(wlsProp);
                props.load(fis);
                // The input stream is closed and nulled before writing, so the finally block does
                // not close it again. The original file is also no longer open when it is deleted.
                fis.close();
                fis = null;

                Map profileInfo = null;
                if (install) {
                    profileInfo = getNewProfileInfo(props);
                }
                else {
                    profileInfo = getOldProfileInfo(props);
                }

                String instHash = (String) profileInfo.get(PROP_INST_HASH);
                // The stored INST_HASH is overwritten with the freshly computed value. This keeps
                // it in step with the new file name.
                props.setProperty(PROP_INST_HASH, instHash);
                wlsPropNew =
                    new File(
                        wlsProp.getParentFile(), "config"
                            + instHash + ".properties");
                // If the file already carries its computed name, writing and then deleting the
                // original would delete the only copy, so it is left as is.
                if (wlsPropNew.equals(wlsProp)) {
                    continue;
                }

                // The new file is written in full before the old one is deleted. A write failure
                // therefore leaves the original in place, possibly beside a partial new file.
                fos = new FileOutputStream(wlsPropNew);
                // Properties.store rewrites every key with "g" as the header comment. The original
                // key order and comments are not kept.
                props.store(fos, "g");
                fos.flush();
                fos.close();
                fos = null;
                // A failed delete leaves both the old and the new file in the folder. It is only
                // logged as a warning.
                if (!wlsProp.delete()) {
                    logger.warn(
                        "Delete file " + wlsProp + " failed.");
                }
                else {
                    logger.info("Rename file " + wlsProp + " to "
                                + wlsPropNew);
                }
            }
            catch (IOException e) {
                // An I/O error affects only the current file. The loop goes on with the rest.
                e.printStackTrace();
                logger.warn(
                    "Rename file " + wlsProp + " failed.");
            }
            finally {
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    }
                    catch (IOException ioe) {
                    }
                }
            }
        }
        return;
    }
}
