/*
 * Install action that gathers the configuration of each configured server from property files
 * under the product directory. It backs up startup scripts and runtime property files, rewrites
 * the scripts and runtime files of servers on a 1.5 JVM, and adds garbage-collection logging
 * options to startup scripts. install runs its steps in a fixed order: initServers fills
 * serverConfigures and sets dcHome, which every later step reads, and backup runs before anything
 * is changed so rollBack has copies to restore. Each step loops over the same serverConfigures
 * list and picks a branch by substring matches on SERVER_TYPE. rollbackInstall and uninstall both
 * call rollBack, which restores the backups unless J2Utils.isRollbackJVMTISettings, given the
 * pre-install version properties, says to skip it.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updatejvmti;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.OracleUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.ScriptsUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.action.javaaction.custom.j2.WASCEUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.WebLogicRuntime;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Holds per-run state in instance fields (dcHome, serverConfigures, the option flags), so the
 * lifecycle methods depend on initServers having filled them; dcHome stays null until initServers
 * runs.
 */
public class Action extends ActionBean {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-N95\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    public static final String ID = "@(#)60 1.6 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updatejvmti/Action.java, am_installer, itcam61_refresh, 20071106122007 9/28/07 21:54:46";

    public static final String MAINT = "@(#)";

    private static final long serialVersionUID = -2731882718113691566L;

    /**
     * Product directory, set by initServers and used to build every runtime, update and template
     * path below; methods called before initServers would build paths from null.
     */
    private File dcHome = null;

    /**
     * All the server's properties that had been configured.
     */
    List serverConfigures = new ArrayList();

    /**
     * Base name of the fallback GC log. getGCFile puts it next to the startup script, and the
     * oracle and wasce branches of addGC append a server and instance suffix to it.
     */
    public static String GC_LOG = "gclog.log";

    private static final String INST_HASH = "DC_RUNTIME_FILE_NAME";

    private static Logger logger = Logger.get(Action.class);

    /**
     * Filled only by initPrevious from the version.properties backup that prepareInstall writes;
     * rollBack passes it to J2Utils to decide whether to restore anything.
     */
    Properties versionProperties = new Properties();

    /**
     * Raw contents of optional_config_params.properties, loaded by loadOptConfigParam; the three
     * flags below are derived from it.
     */
    Properties optConfigParams = new Properties();

    /**
     * Defaults to true and stays true when the optional file or its key is missing; addGC and
     * addWebLogicGC only add or revise GC options while it is true.
     */
    boolean isNEED_ITCAM_SPECIFY_GCLOG = true;

    /**
     * Set from the NEED_ITCAM_SECURITY_POLICY key by loadOptConfigParam, with the same true
     * default and parsing as the flag above.
     */
    boolean isNEED_ITCAM_SECURITY_POLICY = true;

    /**
     * Set from the EXTRA_APPEND_LOGOPTS key by loadOptConfigParam, with the same true default and
     * parsing.
     */
    boolean isEXTRA_APPEND_LOGOPTS = true;

    /*
     * (non-Javadoc)
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
     */
    public void install() throws UpdateException {
        // add all exist dc configure properties files to
        // serverConfigures
        initServers();

        // Must run after initServers because it builds its path from dcHome; it has to come before
        // addGC, which reads the GC flag it sets.
        loadOptConfigParam();

        // 0. Backup
        backup();

        // 0.5 Remove the code in startWebLogic.sh
        removeWLSTMTPJITI_PROPS();

        // 0.6 Add default properties
        copyJ2SETemplate();

        // 1. Modify the startup scripts
        updateToJVMTI();

        // 2. Add gc in startup scripts
        addGC();
    }

    /**
     * Reads optional switches from the installer config directory and turns three keys into the
     * boolean flags, then logs the effective values.
     */
    private void loadOptConfigParam() {
        // With dcHome "/opt/dc" this resolves to
        // "/opt/dc/installer/config_dc/optional_config_params.properties"; a forward slash is used
        // even on Windows, where File accepts it.
        File configDCFile = new File(this.dcHome + "/" + "installer/config_dc/" + "optional_config_params.properties");

        // When the file is absent nothing is loaded and all three flags keep their true defaults.
        if (configDCFile.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(configDCFile);
                this.optConfigParams.load(in);
                // Values are trimmed and compared case-insensitively: " TRUE " gives true, while
                // "yes", "1" or an empty value gives false; an absent key leaves the flag
                // unchanged.
                if (null != this.optConfigParams.getProperty("NEED_ITCAM_SPECIFY_GCLOG")) {
                    if (this.optConfigParams.getProperty("NEED_ITCAM_SPECIFY_GCLOG").trim().equalsIgnoreCase("true")) {
                        isNEED_ITCAM_SPECIFY_GCLOG = true;
                    } else {
                        isNEED_ITCAM_SPECIFY_GCLOG = false;
                    }
                }
                if (null != this.optConfigParams.getProperty("NEED_ITCAM_SECURITY_POLICY")) {
                    if (this.optConfigParams.getProperty("NEED_ITCAM_SECURITY_POLICY").trim()
                            .equalsIgnoreCase("true")) {
                        isNEED_ITCAM_SECURITY_POLICY = true;
                    } else {
                        isNEED_ITCAM_SECURITY_POLICY = false;
                    }
                }
                if (null != this.optConfigParams.getProperty("EXTRA_APPEND_LOGOPTS")) {
                    if (this.optConfigParams.getProperty("EXTRA_APPEND_LOGOPTS").trim().equalsIgnoreCase("true")) {
                        isEXTRA_APPEND_LOGOPTS = true;
                    } else {
                        isEXTRA_APPEND_LOGOPTS = false;
                    }
                }

            } catch (Exception e) {
                // Any failure while opening, loading or reading, including a malformed file, is
                // logged here and not rethrown; flags already set before the failure keep their
                // new values.
                logger.info("Warning" + " , can not find the optional_config_params.properties");
            } finally {
                // The stream is closed in finally so a load failure does not leave the file open;
                // a close failure is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Logged whether or not the file existed, so the log always shows the flag values the
        // later steps will use.
        logger.info("isNEED_ITCAM_SPECIFY_GCLOG is: " + Boolean.toString(this.isNEED_ITCAM_SPECIFY_GCLOG));
        logger.info("isNEED_ITCAM_SECURITY_POLICY is: " + Boolean.toString(this.isNEED_ITCAM_SECURITY_POLICY));
        logger.info("isEXTRA_APPEND_LOGOPTS is: " + Boolean.toString(this.isEXTRA_APPEND_LOGOPTS));

    }

    /**
     * Loads the version.properties backup made by prepareInstall so rollBack can see which release
     * was installed before this update.
     */
    private void initPrevious() {
        // get the version.properties file
        File updateFileDir = new File(this.getActionContext().getUpdateContext().getProductDir() + File.separator
                + "update");

        // Resolves to <productDir>/update/version.properties.j2-FP0003.bak, the same name
        // prepareInstall writes.
        File backupVersionFile = new File(updateFileDir.getAbsoluteFile() + File.separator + "version.properties"
                + ".j2-FP0003.bak");

        logger.info("Get the backup file of version.properties, " + "file name is: " + backupVersionFile);

        // If the backup is missing, versionProperties stays empty and rollBack passes an empty set
        // to J2Utils.isRollbackJVMTISettings.
        if (backupVersionFile.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(backupVersionFile);
                // Loads into the shared field, so calling this twice adds to or overwrites the
                // keys from the first call rather than starting fresh.
                this.versionProperties.load(in);

                logger.info("Previous release version: "
                        + this.versionProperties.getProperty("probe.release.version"));
                logger.info("Previous ptf version: " + this.versionProperties.getProperty("probe.ptf.version"));
                logger.info("Previous Patchlevel version: "
                        + this.versionProperties.getProperty("probe.patch.level"));

            } catch (Exception e) {
                logger.info("Warning" + " , can not find backup file of version.properties");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Backup the current version.properties into the update dir.
     */
    public void prepareInstall() throws UpdateException {
        // Only when <productDir>/update exists does it copy itcamdc/etc/version.properties there
        // as version.properties.j2-FP0003.bak; otherwise nothing is backed up and initPrevious
        // later finds no file.
        File updateFileDir = new File(this.getActionContext().getUpdateContext().getProductDir() + File.separator
                + "update");

        if (updateFileDir.exists()) {
            // copy the original version.properties
            File oldVersionFile = new File(updateFileDir.getAbsoluteFile() + File.separator
                    + "version.properties" + ".j2-FP0003.bak");
            File origOldVersionFile = new File(this.getActionContext().getUpdateContext().getProductDir()
                    + File.separator + "itcamdc" + File.separator + "etc" + File.separator
                    + "version.properties");

            logger.info("Now backup the version.properties ," + "the file's path is " + origOldVersionFile);
            // The source path is not checked here; what happens when
            // itcamdc/etc/version.properties is missing depends on FileUtils.copy.
            FileUtils.copy(origOldVersionFile, oldVersionFile, true);
            logger.info("Finished to backup the version.properties ," + "the backup file's path is "
                    + oldVersionFile);
        }
    }

    /**
     * For each server whose SERVER_TYPE contains "wls", runs on a 1.5 JVM and has
     * CUSTOM_SCRIPT_ENABLED set to true, strips the TMTPJITI_PROPS lines from its WL_STARTSH
     * script.
     */
    private void removeWLSTMTPJITI_PROPS() throws UpdateException {
        Properties env;
        String type, version;
        String scriptEnabled;
        for (int i = 0; i < serverConfigures.size(); i++) {
            env = (Properties) serverConfigures.get(i);
            type = env.getProperty("SERVER_TYPE", "");

            // Substring match, so any type containing "wls" (for example one starting with "wls9")
            // takes this path.
            if (type.indexOf("wls") != -1) {
                version = env.getProperty("JAVA_VERSION");
                scriptEnabled = env.getProperty("CUSTOM_SCRIPT_ENABLED");

                // JAVA_VERSION "1.5.0_06" qualifies and "1.4.2" does not; the script flag is
                // compared case-insensitively, so "TRUE" also counts.
                if (version.startsWith("1.5") && "true".equalsIgnoreCase(scriptEnabled)) {
                    String script = env.getProperty("WL_STARTSH");
                    File scriptFile = new File(script);

                    // A script path that does not exist is skipped silently rather than failing
                    // the install.
                    if (scriptFile.exists()) {
                        String content = FileUtils.read(scriptFile, true);
                        FileUtils.save(scriptFile, J2Utils.removeLine(content, "TMTPJITI_PROPS"), true);
                    }
                }
            }
        }
    }

    /**
     * For servers whose SERVER_TYPE contains "j2se", writes a per-application toolkit config
     * filled in with the main class, and for one vendor tag adds the boot class loader check key
     * to the instance's toolkit_custom.properties.
     */
    private void copyJ2SETemplate() throws UpdateException {
        Properties env;
        String type, vendor;
        for (int i = 0; i < serverConfigures.size(); i++) {
            env = (Properties) serverConfigures.get(i);
            type = env.getProperty("SERVER_TYPE", "");

            if (type.indexOf("j2se") != -1) {
                // The shared template lives at
                // <dcHome>/itcamdc/etc/j2se/template/toolkit_config_j2se.xml; without it only the
                // vendor step below runs.
                File templateXML = new File(this.dcHome, "itcamdc" + File.separator + "etc" + File.separator
                        + "j2se" + File.separator + "template" + File.separator + "toolkit_config_j2se.xml");

                if (templateXML.exists()) {
                    String mainClass = env.getProperty("J2SEMAINCLASS");

                    // Without J2SEMAINCLASS nothing is written, since there would be no value for
                    // the placeholder.
                    if (mainClass != null) {
                        String content = FileUtils.read(templateXML, true);
                        String application = env.getProperty("SERVER_VERSION");
                        // SERVER_VERSION names the output folder: with "app1" the result goes to
                        // itcamdc/etc/j2se/app1/toolkit_config_j2se.xml, overwriting what is
                        // there.
                        File dest = new File(this.dcHome, "itcamdc" + File.separator + "etc" + File.separator
                                + "j2se" + File.separator + application + File.separator
                                + "toolkit_config_j2se.xml");

                        // Replaces the @{J2SEMAINCLASS} placeholder, given to StringUtil.replace
                        // in backslash-escaped form, with the configured main class.
                        FileUtils.save(dest, StringUtil.replace(content, "\\@\\{J2SEMAINCLASS\\}", mainClass),
                                true);
                    }
                }

                // The vendor check runs whether or not the template existed; the comparison below
                // ignores case.
                vendor = (String) env.getProperty("JAVA_VENDOR");

                if ("JROCKIT".equalsIgnoreCase(vendor)) {
                    File runtime = new File(this.dcHome, "runtime");
                    // Instance runtime folder name is
                    // SERVER_TYPE.SERVER_VERSION.HOST_NAME.J2SEINST, for example
                    // runtime/j2se.app1.host1.inst1, matching the name used in backup and
                    // updateToJVMTI.
                    File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "."
                            + env.getProperty("SERVER_VERSION") + "." + env.getProperty("HOST_NAME") + "."
                            + env.getProperty("J2SEINST"));

                    if (instDir.exists()) {
                        File custom = new File(instDir, "custom" + File.separator
                                + "toolkit_custom.properties");

                        if (custom.exists()) {
                            String content = FileUtils.read(custom, true);

                            // The key is only appended when absent, so running the update twice
                            // does not add it twice.
                            if (content.indexOf("am.camtoolkit.gpe.verifybootclassloader") == -1) {
                                // A line separator goes before and after the key so it starts on
                                // its own line even if the file had no trailing newline.
                                content = content + System.getProperty("line.separator")
                                        + "am.camtoolkit.gpe.verifybootclassloader=true"
                                        + System.getProperty("line.separator");
                                FileUtils.save(custom, content, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * parse configured properties files to obtain server configure information
     */
    private void initServers() throws UpdateException {
        // dcHome is set before any early return, so later steps get a product directory even when
        // no servers are configured.
        dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());

        // Expected layout is installer/_uninst/configured/<server folder>/<name>.properties; only
        // one level of subfolders is scanned.
        File configuredDir = new File(dcHome, "installer/_uninst/configured");

        // Without this folder serverConfigures stays empty and every per-server loop in install
        // and rollBack does nothing.
        if (!configuredDir.exists()) {
            return;
        }
        File[] configuredServers = configuredDir.listFiles();

        // listFiles returns null on an I/O error or when the path is not a folder; both are
        // treated as no servers.
        if (configuredServers == null) {
            return;
        }

        for (int i = 0; i < configuredServers.length; i++) {
            if (configuredServers[i].isDirectory()) {
                File[] configuredProperties = configuredServers[i].listFiles();

                if (configuredProperties == null) {
                    continue;
                }

                for (int j = 0; j < configuredProperties.length; j++) {
                    if (configuredProperties[j].isDirectory()) {
                        continue;
                    }
                    // The extension check ignores case, so "SERVER.PROPERTIES" is also read; other
                    // files in the folder are ignored.
                    if (configuredProperties[j].getName().toLowerCase().endsWith(".properties")) {
                        Properties env = new Properties();
                        J2Utils.readProperties(env, configuredProperties[j]);

                        // Each file adds one entry and nothing removes duplicates, so calling
                        // initServers twice lists every server twice; rollBack only calls it when
                        // the list is empty.
                        serverConfigures.add(env);
                    }
                }
            }
        }
    }

    /**
     * Backup the runtime properties files of an instance, unless already backed up.
     * 
     * @param instDir
     * @throws UpdateException
     */
    private void backupRuntime(File instDir) throws UpdateException {
        // Copies the instance's five runtime property files next to themselves with the
        // .j2-FP0003.bak suffix before updateRuntime deletes or edits them.
        File tempDC, file;

        // The dc.properties backup acts as the done marker: if it exists, the instance was already
        // backed up and nothing is copied again.
        tempDC = new File(instDir, "dc.properties" + ".j2-FP0003" + ".bak");

        // A missing instance folder means there is nothing to back up or update.
        if (tempDC.exists() || !instDir.exists()) {
            return;
        }

        file = new File(instDir, "jiti.properties");

        // Each file is checked first because backupFile(File) throws when its source is missing,
        // which would abort the whole install.
        if (file.exists()) {
            backupFile(file);
        }

        file = new File(instDir, "jiti.bea.properties");

        if (file.exists()) {
            backupFile(file);
        }

        file = new File(instDir, "config.properties");

        if (file.exists()) {
            backupFile(file);
        }

        file = new File(instDir, "probeinjectormanagerchain.properties");

        if (file.exists()) {
            backupFile(file);
        }

        file = new File(instDir, "dc.properties");

        // dc.properties is backed up last, so its backup, the done marker, only appears once the
        // earlier copies have succeeded; if one of them throws, the next run tries again.
        if (file.exists()) {
            backupFile(file);
        }
    }

    /**
     * Backup files to update dir
     * 
     * @param env
     * @param instanceName
     * @param file
     * @throws UpdateException
     */
    private void backupToUpdateDir(Properties env, String instanceName, File file) throws UpdateException {
        // Builds <dcHome>/update/<SERVER_UNAME>_<HOST_NAME>_<instance>_ as the prefix; a missing
        // key is appended by StringBuffer as the text "null", and rollBackFromUpdateDir builds the
        // same prefix, so the names still match.
        StringBuffer backupDestFileNameBuf = new StringBuffer(dcHome.getAbsolutePath());
        backupDestFileNameBuf.append(File.separator).append("update").append(File.separator).append(
                env.getProperty("SERVER_UNAME")).append("_")
                .append(env.getProperty("HOST_NAME")).append("_").append(
                        instanceName).append("_");

        // With SERVER_UNAME "tc5", HOST_NAME "host1", instance "inst1" and script startup.sh the
        // backup is update/tc5_host1_inst1_startup.sh.j2-FP0003.bak.
        File destBackupFile = new File(backupDestFileNameBuf.toString() + file.getName() + ".j2-FP0003"
                + ".bak");
        logger.info("Now backuping the file from " + file + " to " + destBackupFile);
        // backupFile(File, File) adds .1, .2 and so on when the name is taken, so a repeated
        // install keeps the earliest copy under the plain name.
        backupFile(file, destBackupFile);
    }

    private void rollBackFromUpdateDir(Properties env, String instanceName, File destfile)
            throws UpdateException {
        // Rebuilds exactly the prefix used by backupToUpdateDir, so both methods must change
        // together.
        StringBuffer backupOrigFileNameBuf = new StringBuffer(dcHome.getAbsolutePath());
        backupOrigFileNameBuf.append(File.separator).append("update").append(File.separator).append(
                env.getProperty("SERVER_UNAME")).append("_")
                .append(env.getProperty("HOST_NAME")).append("_").append(instanceName)
                .append("_");

        // Always the unnumbered backup, which after repeated installs is the earliest copy.
        File origBackupFile = new File(backupOrigFileNameBuf.toString() + destfile.getName() + ".j2-FP0003"
                + ".bak");

        logger.info("Now rollbacking the file from " + origBackupFile + " to " + destfile);
        rollbackFile(origBackupFile, destfile);
    }

    /**
     * Restores a backup over destfile and removes the backup; a missing backup is only logged,
     * unlike rollbackFile(File), which throws.
     */
    private void rollbackFile(File origBackupFile, File destfile) throws UpdateException {
        if (origBackupFile.exists()) {
            String sourceName = origBackupFile.getAbsolutePath();

            // Only a file whose path contains the backup suffix is restored, so an ordinary file
            // passed here is left alone.
            if (sourceName.indexOf(".j2-FP0003" + ".bak") != -1) {
                FileUtils.copy(origBackupFile, destfile);
                // The backup is deleted after the copy, so a second rollback finds nothing and
                // logs the not-found error.
                origBackupFile.delete();
            }
        } else {
            logger.error(origBackupFile + " not found!");
        }
    }

    /**
     * Backup the startup scripts and runtime files of all configured servers.
     * 
     * @throws UpdateException
     */
    private void backup() throws UpdateException {
        Properties env;
        String type;
        String version;

        // Branches are tried in order jboss, j2se, tomcat, wls, oracle, netweaver, wasce by
        // substring match, so a type containing two of these words takes the earlier branch.
        for (int i = 0; i < serverConfigures.size(); i++) {
            env = (Properties) serverConfigures.get(i);
            type = (String) env.getProperty("SERVER_TYPE", "");

            // Each branch backs up the startup script into the update folder and, for 1.5 JVMs,
            // the runtime files that updateToJVMTI will later change.
            if (type.indexOf("jboss") != -1) {
                File script = new File((String) env.getProperty("JBOSSSTARTSH"));

                if (script.exists()) {
                    backupToUpdateDir(env, (String) env.getProperty("JBOSSINST"), script);
                }

                version = env.getProperty("JAVA_VERSION");

                // Runtime files are only backed up for 1.5 JVMs, matching updateToJVMTI, which
                // only changes those.
                if (version.startsWith("1.5")) {
                    File runtime = new File(dcHome, "runtime");
                    // jboss and tomcat runtime folders are named
                    // SERVER_UNAME.HOST_NAME.<instance>, while j2se folders also carry SERVER_TYPE
                    // and SERVER_VERSION.
                    File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "."
                            + env.getProperty("HOST_NAME") + "." + env.getProperty("JBOSSINST"));
                    backupRuntime(instDir);
                }
            } else if (type.indexOf("j2se") != -1) {
                File script = new File((String) env.getProperty("J2SESTARTSH"));

                if (script.exists()) {
                    backupToUpdateDir(env, (String) env.getProperty("J2SEINST"), script);
                }

                version = env.getProperty("JAVA_VERSION");

                if (version.startsWith("1.5")) {
                    File runtime = new File(dcHome, "runtime");
                    File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "."
                            + env.getProperty("SERVER_VERSION") + "." + env.getProperty("HOST_NAME") + "."
                            + env.getProperty("J2SEINST"));
                    backupRuntime(instDir);
                }
            } else if (type.indexOf("tomcat") != -1) {
                File script = new File((String) env.getProperty("STARTUP_FILE"));

                if (script.exists()) {
                    backupToUpdateDir(env, (String) env.getProperty("INST_DISPNAME"), script);
                }

                version = (String) env.getProperty("JAVA_VERSION");

                if (version.startsWith("1.5")) {
                    File runtime = new File(dcHome, "runtime");
                    File instDir = new File(runtime, (String) env.getProperty("SERVER_UNAME") + "."
                            + (String) env.getProperty("HOST_NAME") + "."
                            + (String) env.getProperty("INST_DISPNAME"));
                    backupRuntime(instDir);
                }
            } else if (type.indexOf("wls") != -1) {
                // The script is only backed up when CUSTOM_SCRIPT_ENABLED is true; managed servers
                // that do not share their admin server's DC also have their configuration backed
                // up through WebLogicRuntime.
                String isScript = (String) env.getProperty("CUSTOM_SCRIPT_ENABLED");

                if ("true".equalsIgnoreCase(isScript)) {
                    File script = new File((String) env.getProperty("WL_STARTSH"));

                    if (script.exists()) {
                        backupToUpdateDir(env, (String) env.getProperty("WLINST"), script);
                    }
                    
                    if (isManaged(env) && !isAdminWithSameDC(env)) {
                        String actiondir = this.getActionContext().getActionDir();
                        WebLogicRuntime.backupConfiguration(env, actiondir);
                    }
                } else if (!isAdminWithSameDC(env) && isManaged(env)) {
                    String actiondir = this.getActionContext().getActionDir();
                    WebLogicRuntime.backupConfiguration(env, actiondir);
                }

                version = (String) env.getProperty("JAVA_VERSION");
                // runtime
                if (version.startsWith("1.5")) {
                    int dirNumber;
                    File runtime = new File(dcHome, "runtime");

                    // Every folder under runtime whose name starts with "wls9" is backed up, not
                    // just this server's; with several wls entries the later passes are skipped by
                    // backupRuntime's done marker.
                    if (runtime.isDirectory()) {
                        File[] dirs = runtime.listFiles();

                        if (dirs != null) {
                            for (dirNumber = 0; dirNumber < dirs.length; dirNumber++) {
                                if (dirs[dirNumber].isDirectory() && isWLS9Dir(dirs[dirNumber].getName())) {
                                    backupRuntime(dirs[dirNumber]);
                                }
                            }
                        }
                    }
                }
            } else if (type.indexOf("oracle") != -1) {
                // opmn.xml is backed up next to itself via backupFile(File), not into the update
                // folder; rollBack restores it with rollbackFile(String).
                String home = (String) env.getProperty("SERVER_HOME");
                File homeDir = home == null ? null : new File(home);

                if (homeDir != null && homeDir.exists()) {
                    File opmn = new File(homeDir, "opmn" + File.separator + "conf" + File.separator
                            + "opmn.xml");

                    if (opmn.exists()) {
                        backupFile(opmn);
                    }
                }
            } else if (type.indexOf("netweaver") != -1) {
            } else if (type.indexOf("wasce") != -1) {
                // Picks geronimo.bat or geronimo.sh under SERVER_HOME/bin from INTERP and backs it
                // up into the update folder keyed by WASCEINST.
                String home = (String) env.getProperty("SERVER_HOME");
                File homeDir = home == null ? null : new File(home);
                String interp = (String) env.getProperty("INTERP");

                // Without INTERP the operating system of the JVM running the update decides; any
                // INTERP starting with "w" selects the .bat script.
                if (interp == null) {
                    interp = isOnWindows() ? "w" : "linux";
                }

                if (homeDir != null && homeDir.exists()) {
                    File script = null;

                    if (interp.startsWith("w")) {
                        script = new File(homeDir, "bin" + File.separator + "geronimo.bat");
                    } else {
                        script = new File(homeDir, "bin" + File.separator + "geronimo.sh");
                    }

                    if (script.exists()) {
                        backupToUpdateDir(env, (String) env.getProperty("WASCEINST"), script);
                    }
                }
            }
        }
    }

    /**
     * @return whether running on windows os
     */
    private boolean isOnWindows() {
        // os.name such as "Windows XP" gives true and "Linux" gives false; the match is on the
        // lowercased name.
        String osName = System.getProperty("os.name");
        return osName.toLowerCase().indexOf("windows") != -1 ? true : false;
    }

    /**
     * 
     * @param dirName
     * @return whether dirName starts with wls9
     */
    private boolean isWLS9Dir(String dirName) {
        // Prefix match only: "wls9.host1.ms1" counts, while "mywls9" or "wls10" do not.
        return dirName.startsWith("wls9");
    }

    /**
     * @param origFileName
     * @param destFileName
     * @throws UpdateException
     */
    private void backupFile(String origFileName, String destFileName) throws UpdateException {
        // String-path form of backupFile(File, File), with the same numbering and the same
        // exception when the source is missing.
        backupFile(new File(origFileName), new File(destFileName));
    }

    /**
     * backup the file at the given path next to itself
     * 
     * @param script
     * @throws UpdateException
     */
    private void backupFile(String script) throws UpdateException {
        // Backs up the file next to itself with the .j2-FP0003.bak suffix via backupFile(File).
        File file = new File(script);
        backupFile(file);
    }

    /**
     * backup origFile to destFile, numbering the name if destFile already exists
     * 
     * @param origFile
     * @param destFile
     * @throws UpdateException
     */
    private void backupFile(File origFile, File destFile) throws UpdateException {
        // If destFile is taken, numbers are appended to the original path: with "x.bak" present it
        // tries "x.bak.1", then "x.bak.2"; basePath is fixed, so the suffixes never pile up as
        // "x.bak.1.2".
        if (origFile.exists()) {
            int i = 1;
            String basePath = destFile.getAbsolutePath();

            while (destFile.exists()) {
                destFile = new File(basePath + "." + i);
                i++;
            }

            FileUtils.copy(origFile, destFile, true);
        } else {
            // A missing source is an error that aborts the calling step, so callers check
            // existence first when the file is optional.
            throw new UpdateException(origFile + " not found!");
        }
    }

    /**
     * Backup file into the same directory
     * 
     * @param source
     * @throws UpdateException
     */
    private void backupFile(File source) throws UpdateException {
        // Same numbering as backupFile(File, File), with the target next to the source:
        // "dc.properties" becomes "dc.properties.j2-FP0003.bak", then ".j2-FP0003.bak.1" if that
        // exists.
        if (source.exists()) {
            File dest = new File(source.getAbsolutePath() + ".j2-FP0003" + ".bak");
            int i = 1;

            while (dest.exists()) {
                dest = new File(source.getAbsolutePath() + ".j2-FP0003" + ".bak" + "." + i);
                i++;
            }

            FileUtils.copy(source, dest, true);
        } else {
            throw new UpdateException(source + " not found!");
        }
    }

    /**
     * Drops every line containing com.ibm.tivoli.jiti.config from dc.properties and rewrites the
     * file, keeping the remaining lines in order.
     */
    private void modifyDCProperties(File dcProperties) throws UpdateException {
        StringBuffer content = new StringBuffer("");
        FileReader fr = null;
        BufferedReader br = null;
        String temp;

        try {
            // FileReader uses the platform default encoding, and each kept line is rewritten with
            // the platform line separator, so line endings may change.
            fr = new FileReader(dcProperties);
            br = new BufferedReader(fr);
            temp = br.readLine();

            while (temp != null) {
                if (temp.indexOf("com.ibm.tivoli.jiti.config") == -1) {
                    content.append(temp).append(System.getProperty("line.separator"));
                }

                temp = br.readLine();
            }
        } catch (IOException e) {
            // A read failure throws before anything is saved, so the file is left as it was.
            throw new UpdateException("unable to modify dc.properties", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }

            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
        }

        // The file is only saved after the reader is closed, and always ends with a line separator
        // when any line was kept.
        FileUtils.save(dcProperties, content.toString(), true);
    }

    /**
     * Get the gc log.
     * @param script
     * @param gclog
     * @return
     */
    private String getGCFile(File script, String gclog) {
        // Keeps gclog when its parent folder exists, otherwise falls back to gclog.log next to the
        // script: "/opt/dc/gc.log" stays as is if /opt/dc exists, and a bare "gc.log" has no
        // parent and becomes "<script folder>/gclog.log".
        File temp;
        temp = new File(gclog);

        if (temp.getParentFile() == null || !temp.getParentFile().exists()) {
            gclog = null;
        }

        // This second check also covers an empty gclog passed in, even though the only callers
        // pass a non-empty default.
        if (gclog == null || gclog.length() == 0) {
            gclog = script.getParent() + File.separator + Action.GC_LOG;
        }

        return gclog;
    }

    /**
     * add -verbosegc flag into the script
     * 
     * @throws UpdateException
     */
    private void addGC() throws UpdateException {
        String type;
        Properties env;
        String content;
        String gclog;
        String javaVendor;
        boolean containGC;
        String endline;
        String opt_variable;
        File file;
        File gcFile;
        String script;
        String unique;

        // Adds a GC log option to each server's startup script; jboss, j2se and tomcat share the
        // tail of the loop, while wls, oracle, netweaver, wasce and sjsas are finished inside
        // their own branches.
        for (int i = 0; i < serverConfigures.size(); i++) {
            env = (Properties) serverConfigures.get(i);
            type = env.getProperty("SERVER_TYPE", "");
            // A non-empty GC_LOGFILE is used as given; otherwise a default under the product
            // directory is derived per branch.
            gclog = env.getProperty("GC_LOGFILE");
            // INTERP is read before the type is checked; without it the OS of the updating JVM
            // decides, as in the WASCE branch.
            boolean isWin = env.getProperty("INTERP") != null ? env.getProperty("INTERP").startsWith("w") : isOnWindows();
            javaVendor = env.getProperty("JAVA_VENDOR");
            unique = env.getProperty("SERVER_UNAME");
            // These are reset on each pass so a value from the previous server can never leak into
            // this one.
            gcFile = null;
            script = null;
            file = null;
            containGC = false;
            endline = null;
            opt_variable = null;

            // The shared-tail branches set the script, whether it already has a GC option, the
            // marker line that J2Utils.addGC uses, the options variable and a unique key for the
            // log name.
            if (type.indexOf("jboss") != -1) {
                script = env.getProperty("JBOSSSTARTSH");
                file = new File(script);
                containGC = J2Utils.isContainGC(FileUtils.read(file, true), isWin, javaVendor);
                // For jboss the key is SERVER_UNAME.JBOSSINST, for example "jb4.default".
                unique = unique + "." + env.getProperty("JBOSSINST");
                endline = "*****Configurator of DC End";
                opt_variable = "JAVA_OPTS";
            } else if (type.indexOf("j2se") != -1) {
                script = env.getProperty("J2SESTARTSH");
                file = new File(script);
                containGC = J2Utils.isContainGC(FileUtils.read(file, true), isWin, javaVendor);
                // The j2se key is built from scratch as SERVER_TYPE.SERVER_VERSION.J2SEINST,
                // replacing SERVER_UNAME.
                unique = env.getProperty("SERVER_TYPE") + "." + env.getProperty("SERVER_VERSION") + "."
                        + env.getProperty("J2SEINST");
                endline = "*****Configurator of DC End";
                opt_variable = "J2SE_JAVA_OPTS";
            } else if (type.indexOf("tomcat") != -1) {
                script = env.getProperty("STARTUP_FILE");
                file = new File(script);
                containGC = J2Utils.isContainGC(FileUtils.read(file, true), isWin, javaVendor);
                unique = unique + "." + env.getProperty("INST_DISPNAME");
                endline = "*****Configurator of DC End";
                opt_variable = "JAVA_OPTS";
            } else if (type.indexOf("wls") != -1) {
                // wls scripts and runtime configuration are handled by addWebLogicGC; continue
                // skips the shared tail.
                addWebLogicGC(env);
                continue;
            } else if (type.indexOf("oracle") != -1) {
                // Default for oracle is <productDir>/gc.log, used only to choose the folder of the
                // per-instance log below.
                if (gclog == null || gclog.equals("")) {
                    gclog = this.getActionContext().getUpdateContext().getProductDir() + File.separator
                            + "gc.log";
                }

                String instName = env.getProperty("OAS_INST");
                String instDispName = env.getProperty("INST_DISPNAME");
                String version = env.getProperty("JAVA_VERSION");
                String home = (String) env.getProperty("SERVER_HOME");
                File homeDir = home == null ? null : new File(home);
                File opmnFile = null;

                if (homeDir != null && homeDir.exists()) {
                    opmnFile = new File(homeDir, "opmn" + File.separator + "conf" + File.separator
                            + "opmn.xml");
                }

                if (opmnFile != null && opmnFile.exists()) {
                    content = FileUtils.read(opmnFile, true);

                    // A JAVA_VERSION containing "1.3" uses addGCOracle9, which takes no log file;
                    // any other version gets a per-instance log file passed to addGCOracle10.
                    if (version.indexOf("1.3") != -1) {
                        content = OracleUtils.addGCOracle9(content, instName);
                    } else {
                        file = new File(gclog);

                        String serverUName = (String) env.getProperty("SERVER_UNAME");

                        if (serverUName == null) {
                            serverUName = "oracle10";
                        }

                        // With gclog "/opt/dc/gc.log", no SERVER_UNAME (so "oracle10") and
                        // INST_DISPNAME "home", an existing /opt/dc gives
                        // "/opt/dc/gc.log.oracle10-home".
                        if (file.getParentFile() != null && file.getParentFile().exists()) {
                            file = new File(gclog + "." + serverUName + "-" + instDispName);
                        } else {
                            // If the folder of gclog does not exist the log goes under dcHome as
                            // gclog.log.<name>-<instance>.
                            file = new File(dcHome, GC_LOG + "." + serverUName + "-" + instDispName);
                        }

                        content = OracleUtils.addGCOracle10(content, instName, file);
                    }

                    // opmn.xml is rewritten only when it exists; the pre-change copy was made by
                    // backup.
                    FileUtils.save(opmnFile, content, true);
                }

                continue;
            } else if (type.indexOf("netweaver") != -1) {
                continue;
            } else if (type.indexOf("wasce") != -1) {
                // Same default as the oracle branch; it only decides which folder the per-instance
                // log goes in.
                if (gclog == null || gclog.equals("")) {
                    gclog = this.getActionContext().getUpdateContext().getProductDir() + File.separator
                            + "gc.log";
                }

                String home = env.getProperty("SERVER_HOME");
                File homeDir = home == null ? null : new File(home);
                String interp = env.getProperty("INTERP");
                File scriptfile = null;

                if (interp == null) {
                    interp = isOnWindows() ? "w" : "linux";
                }

                // INTERP is re-read and lowercased here, so "Win" or "w" both select the batch
                // script for this server.
                isWin = interp.toLowerCase().startsWith("w");

                if (homeDir != null && homeDir.exists()) {
                    if (isWin) {
                        scriptfile = new File(homeDir, "bin" + File.separator + "geronimo.bat");
                    } else {
                        scriptfile = new File(homeDir, "bin" + File.separator + "geronimo.sh");
                    }

                    file = new File(gclog);

                    // With gclog "/opt/dc/gc.log", no SERVER_UNAME (so "wasce1") and WASCEINST
                    // "inst1", the log is "/opt/dc/gc.log.wasce1-inst1".
                    if (file.getParentFile() != null && file.getParentFile().exists()) {
                        String serverUName = env.getProperty("SERVER_UNAME");
                        String instName = env.getProperty("WASCEINST");

                        if (serverUName == null) {
                            serverUName = "wasce1";
                        }

                        file = new File(gclog + "." + serverUName + "-" + instName);
                    } else {
                        String serverUName = env.getProperty("SERVER_UNAME");
                        String instName = env.getProperty("WASCEINST");

                        if (serverUName == null) {
                            serverUName = "wasce1";
                        }

                        // When the folder of gclog is missing the log goes next to the geronimo
                        // script, in SERVER_HOME/bin.
                        file = new File(scriptfile.getParentFile(), GC_LOG + "." + serverUName + "-"
                                + instName);
                    }

                    content = FileUtils.read(scriptfile, true);

                    // A null JAVA_VENDOR falls back to a fixed default vendor tag before the
                    // detection and insertion calls.
                    if (javaVendor == null) {
                        javaVendor = "IBM";
                    }

                    // The script is only changed when it has no GC option yet and the GC flag is
                    // on; otherwise it is left untouched.
                    if (!J2Utils.isContainGC(content, isWin, javaVendor) && this.isNEED_ITCAM_SPECIFY_GCLOG) {
                        content = WASCEUtils.addGC(content, javaVendor, file);
                        FileUtils.save(scriptfile, content, true);
                    }
                }

                continue;
            } else if (type.indexOf("sjsas") != -1) {
                continue;
            }

            // Shared tail for jboss, j2se and tomcat: add a GC option when none is present and the
            // flag is on.
            if (!containGC && this.isNEED_ITCAM_SPECIFY_GCLOG) {
                // Only the derived default is made unique per server by getUniqueGCLogFile; a
                // configured GC_LOGFILE is used exactly as given.
                if (gclog == null || gclog.equals("")) {
                    gclog = this.getActionContext().getUpdateContext().getProductDir() + File.separator
                            + "gc.log";
                    gclog = getGCFile(file, gclog);
                    gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
                } else {
                    gcFile = new File(gclog);
                }

               
                // The script is read again rather than reusing the text checked above;
                // J2Utils.addGC puts the option relative to endline in opt_variable.
                content = J2Utils.addGC(FileUtils.read(file, true), gcFile, javaVendor, endline,
                        opt_variable, isWin);
                    
                FileUtils.save(file, content, true);
            } else if (containGC && isWin && this.isNEED_ITCAM_SPECIFY_GCLOG) {
                content = J2Utils.reviseGC(FileUtils.read(file, true), javaVendor, isWin);
                FileUtils.save(file, content, true);
            }
        }
    }

    /**
     * Adds a GC option for one wls server: through its custom start script when that is enabled,
     * otherwise only through WebLogicRuntime.addGC for the server's runtime configuration.
     */
    private void addWebLogicGC(Properties env) throws UpdateException {
        String gclog;
        String javaVendor;
        boolean containGC;
        File file;
        File gcFile;
        String unique;
        String content;
        String script;
        String isScript;
        gclog = env.getProperty("GC_LOGFILE");

        // Same rule as addGC: INTERP starting with a lowercase "w" means Windows, and without
        // INTERP the local OS decides.
        boolean isWin = env.getProperty("INTERP") != null ? env.getProperty("INTERP").startsWith("w") : isOnWindows();
        javaVendor = env.getProperty("JAVA_VENDOR");
        unique = env.getProperty("SERVER_UNAME");
        gcFile = null;
        script = null;
        file = null;
        containGC = false;
        isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");

        if ("true".equalsIgnoreCase(isScript)) {
            script = env.getProperty("WL_STARTSH");
            file = new File(script);

            String fileContent = FileUtils.read(file, true);

            // A vendor found in the script section for this instance overrides JAVA_VENDOR, which
            // is only the fallback.
            javaVendor = getWLSJavaVendor(fileContent, javaVendor, env);
            containGC = J2Utils.isContainGCWebLogic(fileContent, isWin, javaVendor, env);

            if (!containGC && this.isNEED_ITCAM_SPECIFY_GCLOG) {
                // The unique key is SERVER_UNAME.WLINST, for example "wlsA.ms1", so several
                // instances in one domain get separate default logs.
                unique = unique + "." + env.getProperty("WLINST");
                if (gclog == null || gclog.equals("")) {
                    gclog = this.getActionContext().getUpdateContext().getProductDir() + File.separator
                            + "gc.log";
                    gclog = getGCFile(file, gclog);
                    gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
                } else {
                    gcFile = new File(gclog);
                }

                content = J2Utils.addGCWebLogic(FileUtils.read(file, true), gcFile, javaVendor,
                        "**********DC for Weblogic support--end *****************", "JAVA_OPTIONS",
                        isWin, env);
                FileUtils.save(file, content, true);

                // Managed servers that do not share their admin server's DC also get the option in
                // their runtime configuration.
                if (isManaged(env) && !isAdminWithSameDC(env)) {
                    String actiondir = this.getActionContext().getActionDir();
                    WebLogicRuntime.addGC(env, gcFile, actiondir);
                }
            } else if (fileContent.indexOf("6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001") == -1) {
                // gclog is not added, but the version info is still needed
                fileContent = J2Utils.addVersionWebLogic(fileContent, isWin, env);
                FileUtils.save(file, fileContent, true);
            }
        } else {
            // In the non-script case a SERVER_VERSION containing "8" (such as "8.1") is skipped
            // entirely when containWLS9Node finds any configured server with a "9" version and no
            // custom script.
            if (env.getProperty("SERVER_VERSION") != null && env.getProperty("SERVER_VERSION").indexOf("8") != -1 && containWLS9Node()) {
                return;
            }

                // The key is built the same way as in the script branch, SERVER_UNAME.WLINST.
                unique = unique + "." + env.getProperty("WLINST");

                if (gclog == null || gclog.equals("")) {
                    gclog = this.getActionContext().getUpdateContext().getProductDir() + File.separator
                            + "gc.log";
                    // Mirrors getGCFile, but the fallback goes to SERVER_HOME/gclog.log, since
                    // there is no script to sit next to.
                    File temp = new File(gclog);

                    if (!temp.getParentFile().exists()) {
                        gclog = null;
                    }

                    if (gclog == null || gclog.length() == 0) {
                        gclog = env.getProperty("SERVER_HOME") + File.separator + GC_LOG;
                    }

                    gcFile = J2Utils.getUniqueGCLogFile(gclog, unique);
                } else {
                    gcFile = new File(gclog);
                }

                // Skipped when another configured admin entry shares this server's home and admin
                // address, which would make it the same DC.
                if (!isAdminWithSameDC(env)) {
                    String actiondir = this.getActionContext().getActionDir();
                    WebLogicRuntime.addGC(env, gcFile, actiondir);
                }
        }
    }

    /**
     * True when this server's admin host equals its own instance host and another configured
     * non-managed entry has the same SERVER_HOME, an INST_WLPORT equal to this server's WLPORT,
     * and the same host by name or by resolved address.
     */
    private boolean isAdminWithSameDC(Properties env) {
        boolean is = false;
        String adminHost = env.getProperty("WLHOST");
        String adminPort = env.getProperty("WLPORT");
        String instHost = env.getProperty("INST_WLHOST");
        String serverHome = env.getProperty("SERVER_HOME");

        if (adminHost != null && adminHost.equalsIgnoreCase(instHost)) {
            for (int i = 0; i < this.serverConfigures.size(); i++) {
                Properties temp = (Properties) this.serverConfigures.get(i);

                // Properties.equals compares contents, so this also skips any other entry with
                // exactly the same keys and values.
                if (temp.equals(env)) {
                    continue;
                }
                
                if (isManaged(temp)) {
                    continue;
                }

                String tempHost = temp.getProperty("INST_WLHOST");
                String tempPort = temp.getProperty("INST_WLPORT");
                String tempServerHome = temp.getProperty("SERVER_HOME");

                // Homes are compared as File objects, so "/opt/bea" and "/opt/bea/" match but
                // paths reached by different links do not.
                if (serverHome != null && tempServerHome != null) {
                    File serverHomeDir = new File(serverHome);
                    File tempServerHomeDir = new File(tempServerHome);

                    if (serverHomeDir.equals(tempServerHomeDir) && adminPort != null
                            && adminPort.equalsIgnoreCase(tempPort)) {
                        if (adminHost.equalsIgnoreCase(tempHost)) {
                            is = true;
                        } else {
                            try {
                                // Hosts that differ by name are compared by resolved IP address; a
                                // lookup failure is swallowed and that entry just does not match.
                                if (InetAddress.getByName(adminHost).getHostAddress().equalsIgnoreCase(
                                        InetAddress.getByName(tempHost).getHostAddress())) {
                                    is = true;
                                }
                            } catch (Exception e) {
                            // do nothing
                            }
                        }
                    }
                }

                // Returns on the first matching entry; with no match the loop finishes and false
                // is returned.
                if (is) {
                    return is;
                }
            }
        }

        return is;
    }

    /**
     * Find the java vendor set in the WebLogic script, or the default one.
     * 
     * @param content
     * @param defaultVendor
     * @param env
     * @return
     */
    private String getWLSJavaVendor(String content, String defaultVendor, Properties env) {
        // When WLINST is set, the search is narrowed to that instance's section of the script
        // first, so another instance's vendor setting is not picked up.
        String javaVendor = defaultVendor;
        String instName = env.getProperty("WLINST");
        String tempVendor;

        if (instName != null && instName.length() > 0) {
            content = J2Utils.getWebLogicContent(content, env.getProperty("WLINST"));
        }

        tempVendor = J2Utils.getWLSJavaVendor(content);

        // A script without a vendor setting yields null from J2Utils, and the caller's default is
        // returned.
        javaVendor = tempVendor == null ? javaVendor : tempVendor;
        return javaVendor;
    }
    
    /**
     * True as soon as one configured entry has a SERVER_VERSION containing "9" and
     * CUSTOM_SCRIPT_ENABLED not true; SERVER_TYPE is not checked, and an empty list gives false.
     */
    private boolean containWLS9Node() {
        boolean is = false;

            for (int i = 0; i < this.serverConfigures.size(); i++) {
                Properties env = (Properties) this.serverConfigures.get(i);

                if (env.getProperty("SERVER_VERSION") != null && env.getProperty("SERVER_VERSION").indexOf("9") != -1) {
                    String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");

                    if (!"true".equalsIgnoreCase(isScript)) {
                        is = true;
                        break;
                    }
                }
            }

        return is;
    }

    /**
     * update JVMTI settings
     * 
     * @param instDir
     */
    private void updateRuntime(File instDir) throws UpdateException {

        // Switches one runtime instance folder: four property files are removed and dc.properties
        // loses its jiti config lines; backupRuntime keeps copies of all five.
        if (!instDir.exists()) {
            return;
        }

        File file = new File(instDir, "jiti.properties");
        // delete simply returns false when a file is missing, so absent files are not an error.
        file.delete();

        file = new File(instDir, "jiti.bea.properties");
        file.delete();

        file = new File(instDir, "config.properties");
        file.delete();

        file = new File(instDir, "probeinjectormanagerchain.properties");
        file.delete();

        file = new File(instDir, "dc.properties");
        if (file.exists()) {
            // Only dc.properties is kept and edited, since modifyDCProperties needs an existing
            // file to read.
            modifyDCProperties(file);
        }
    }

    /**
     * @throws UpdateException
     */
    private void updateToJVMTI() throws UpdateException {
        Properties env;
        File file;
        String content, version, type;

        for (int i = 0; i < serverConfigures.size(); i++) {
            env = (Properties) serverConfigures.get(i);
            version = env.getProperty("JAVA_VERSION");
            // Only 1.5 JVMs are changed; other versions keep their scripts and runtime files as
            // they are.
            if (version.startsWith("1.5")) {
                
                type = env.getProperty("SERVER_TYPE", "");
                if (type.indexOf("jboss") != -1) {
                    String script = (String) env.getProperty("JBOSSSTARTSH");
                    file = new File(script);

                    content = FileUtils.read(file, true);
                    // The jboss, j2se and tomcat branches all pass the whole script through
                    // ScriptsUtils.replaceText_J2 and save it over the original, whose copy backup
                    // made earlier.
                    content = ScriptsUtils.replaceText_J2(content);
                    FileUtils.save(file, content, true);

                    File runtime = new File(dcHome, "runtime");
                    // Folder names here must match those used by backup and rollBack, or the
                    // runtime files would be changed without a backup to restore.
                    File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "."
                            + env.getProperty("HOST_NAME") + "." + env.getProperty("JBOSSINST"));
                    updateRuntime(instDir);
                } else if (type.indexOf("j2se") != -1) {
                    String script = (String) env.getProperty("J2SESTARTSH");
                    file = new File(script);

                    content = FileUtils.read(file, true);
                    content = ScriptsUtils.replaceText_J2(content);
                    FileUtils.save(file, content, true);

                    File runtime = new File(dcHome, "runtime");
                    File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "."
                            + env.getProperty("SERVER_VERSION") + "." + env.getProperty("HOST_NAME") + "."
                            + env.getProperty("J2SEINST"));
                    updateRuntime(instDir);
                } else if (type.indexOf("tomcat") != -1) {
                    String script = (String) env.getProperty("STARTUP_FILE");
                    file = new File(script);

                    content = FileUtils.read(file, true);
                    content = ScriptsUtils.replaceText_J2(content);
                    FileUtils.save(file, content, true);

                    File runtime = new File(dcHome, "runtime");
                    File instDir = new File(runtime, (String) env.getProperty("SERVER_UNAME") + "."
                            + (String) env.getProperty("HOST_NAME") + "."
                            + (String) env.getProperty("INST_DISPNAME"));
                    updateRuntime(instDir);
                } else if (type.indexOf("wls") != -1) {
                    String isScript = (String) env.getProperty("CUSTOM_SCRIPT_ENABLED");

                    // The custom script is rewritten with ScriptsUtils.replaceTextWebLogic;
                    // managed servers not sharing their admin DC also get
                    // WebLogicRuntime.modifyJVMTI.
                    if ("true".equalsIgnoreCase(isScript)) {
                        String script = (String) env.getProperty("WL_STARTSH");
                        file = new File(script);

                        content = FileUtils.read(file, true);
                        FileUtils.save(file, ScriptsUtils.replaceTextWebLogic(content, env), true);

                        if (isManaged(env) && !isAdminWithSameDC(env)) {
                            String actiondir = this.getActionContext().getActionDir();
                            WebLogicRuntime.modifyJVMTI(env, actiondir);
                        }
                    } else if (!isAdminWithSameDC(env) && isManaged(env)) {
                        String actiondir = this.getActionContext().getActionDir();
                        WebLogicRuntime.modifyJVMTI(env, actiondir);
                    }

                    // runtime
                    int dirNumber;
                    // Every "wls9" runtime folder is updated for each wls entry; later passes find
                    // the files already gone and the jiti lines already removed, so the outcome is
                    // the same.
                    File runtime = new File(dcHome, "runtime");

                    if (runtime.isDirectory()) {
                        File[] dirs = runtime.listFiles();

                        if (dirs != null) {
                            for (dirNumber = 0; dirNumber < dirs.length; dirNumber++) {
                                if (dirs[dirNumber].isDirectory() && isWLS9Dir(dirs[dirNumber].getName())) {
                                    updateRuntime(dirs[dirNumber]);
                                }
                            }
                        }
                    }
                } 
            }
        }
    }
    
    /**
     * Restore the file at the given path from its backup next to it.
     * 
     * @param script
     * @throws UpdateException
     */
    private void rollbackFile(String script) throws UpdateException {
        // Looks for the backup next to the given path, for example opmn.xml.j2-FP0003.bak.
        File file = new File(script + ".j2-FP0003" + ".bak");

        if (file.exists()) {
            rollbackFile(file);
        } else {
            // A missing backup is only logged, so rollback goes on with the other servers.
            logger.error(script + " not found! Cannot roll back " + script + "!");
        }
    }

    /**
     * Copy the backup file back to its original name and delete the backup.
     * 
     * @param source
     * @throws UpdateException
     */
    private void rollbackFile(File source) throws UpdateException {
        // The target is the path cut at the first backup suffix: "x.xml.j2-FP0003.bak" and the
        // numbered "x.xml.j2-FP0003.bak.1" both restore to "x.xml".
        if (source.exists()) {
            String sourceName = source.getAbsolutePath();

            if (sourceName.indexOf(".j2-FP0003" + ".bak") != -1) {
                File dest = new File(sourceName.substring(0, sourceName.indexOf(".j2-FP0003" + ".bak")));
                FileUtils.copy(source, dest, true);
                source.delete();
            }
        } else {
            // Unlike the String form, a missing source throws; callers that check existence first
            // never reach this.
            throw new UpdateException(source + " not found!");
        }
    }

    /**
     * Restore the runtime properties files of an instance.
     * 
     * @param instDir
     * @throws UpdateException
     */
    private void rollbackRuntime(File instDir) throws UpdateException {

        // Restores each runtime file from its unnumbered backup and deletes the backup; files
        // without a backup are left as they are.
        if (!instDir.exists()) {
            return;
        }

        File file = new File(instDir, "jiti.properties" + ".j2-FP0003" + ".bak");

        if (file.exists()) {
            rollbackFile(file);
        }

        file = new File(instDir, "jiti.bea.properties" + ".j2-FP0003" + ".bak");

        if (file.exists()) {
            rollbackFile(file);
        }

        file = new File(instDir, "config.properties" + ".j2-FP0003" + ".bak");

        if (file.exists()) {
            rollbackFile(file);
        }

        file = new File(instDir, "probeinjectormanagerchain.properties" + ".j2-FP0003" + ".bak");

        if (file.exists()) {
            rollbackFile(file);
        }

        // Restoring dc.properties also deletes its backup, the done marker of backupRuntime, so a
        // later install backs the instance up again.
        file = new File(instDir, "dc.properties" + ".j2-FP0003" + ".bak");

        if (file.exists()) {
            rollbackFile(file);
        }
    }

    /**
     * when failed to install, rollback();
     * 
     */
    private void rollBack() throws UpdateException {
        // Must run before the check below, since it fills versionProperties from the
        // version.properties backup.
        this.initPrevious();

        // When J2Utils reports from the previous version properties that the settings were already
        // there before this update, nothing is restored.
        if (J2Utils.isRollbackJVMTISettings(this.versionProperties)) {
            logger
                    .info("before installing fixpack3, the jvmti settings has "
                            + "been set,So will not do the rollback for jvmti setting");
            return;
        }

        Properties env;
        String type;

        // Called only when the list is empty, as after a fresh uninstall, because calling
        // initServers again would list every server twice; it also sets dcHome.
        if (serverConfigures.size() == 0) {
            initServers();
        }

        for (int i = 0; i < serverConfigures.size(); i++) {
            env = (Properties) serverConfigures.get(i);
            type = env.getProperty("SERVER_TYPE", "");

            if (type.indexOf("jboss") != -1) {
                // For jboss, j2se, tomcat and wasce the unnumbered backup in the update folder is
                // restored, which after repeated installs is the earliest copy.
                rollBackFromUpdateDir(env, (String) env.getProperty("JBOSSINST"), new File(
                        env.getProperty("JBOSSSTARTSH")));

                File runtime = new File(dcHome, "runtime");
                File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "."
                        + env.getProperty("HOST_NAME") + "." + env.getProperty("JBOSSINST"));
                rollbackRuntime(instDir);
            } else if (type.indexOf("j2se") != -1) {
                rollBackFromUpdateDir(env, (String) env.getProperty("J2SEINST"), new File(env
                        .getProperty("J2SESTARTSH")));

                File runtime = new File(dcHome, "runtime");
                File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "."
                        + env.getProperty("SERVER_VERSION") + "." + env.getProperty("HOST_NAME") + "."
                        + env.getProperty("J2SEINST"));
                rollbackRuntime(instDir);
            } else if (type.indexOf("tomcat") != -1) {
                rollBackFromUpdateDir(env, (String) env.getProperty("INST_DISPNAME"), new File(env
                        .getProperty("STARTUP_FILE")));

                File runtime = new File(dcHome, "runtime");
                File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "."
                        + env.getProperty("HOST_NAME") + "." + env.getProperty("INST_DISPNAME"));
                rollbackRuntime(instDir);
            } else if (type.indexOf("wls") != -1) {
                String isScript = (String) env.getProperty("CUSTOM_SCRIPT_ENABLED");

                if ("true".equalsIgnoreCase(isScript)) {
                    File destfile = new File((String) env.getProperty("WL_STARTSH"));
                    StringBuffer backupOrigFileNameBuf = new StringBuffer(dcHome.getAbsolutePath());
                    String instanceName = (String) env.getProperty("WLINST");
                    backupOrigFileNameBuf.append(File.separator).append("update")
                            .append(File.separator).append(env.getProperty("SERVER_UNAME")).append("_")
                            .append(env.getProperty("HOST_NAME")).append("_")
                            .append(instanceName).append("_");

                    // For wls scripts the numbered chain is walked to find the newest backup: with
                    // the plain name and .1 present and .2 missing, the .1 file is restored.
                    File file = new File(backupOrigFileNameBuf.toString() + destfile.getName()
                            + ".j2-FP0003" + ".bak");

                    int j = 1;

                    File lastExistingFile = file;

                    // The walk stops at the first gap, so with .1 missing a .2 file would not be
                    // found.
                    while (file.exists()) {
                        lastExistingFile = file;
                        file = new File(backupOrigFileNameBuf.toString() + destfile.getName()
                                + ".j2-FP0003" + ".bak" + "." + j);
                        j++;
                    }

                    // If even the unnumbered backup is missing, lastExistingFile is still that
                    // name, so the error names the file that was expected.
                    if (lastExistingFile.exists()) {
                        rollbackFile(lastExistingFile, new File((String) env.getProperty("WL_STARTSH")));
                    } else {
                        logger.error(lastExistingFile + " not found!");
                    }

                    // Runtime configuration is restored by WebLogicRuntime.rollbackConfiguration
                    // under the same managed and admin DC checks as in backup.
                    if (isManaged(env) && !isAdminWithSameDC(env)) {
                        String actiondir = this.getActionContext().getActionDir();
                        WebLogicRuntime.rollbackConfiguration(env, actiondir);
                    }
                } else if (!isAdminWithSameDC(env) && isManaged(env)) {
                    String actiondir = this.getActionContext().getActionDir();
                    WebLogicRuntime.rollbackConfiguration(env, actiondir);
                }

                // runtime
                int dirNumber;
                // All "wls9" runtime folders are restored for each wls entry; after the first pass
                // the backups are gone, so later passes find nothing to restore.
                File runtime = new File(dcHome, "runtime");

                if (runtime.isDirectory()) {
                    File[] dirs = runtime.listFiles();

                    if (dirs != null) {
                        for (dirNumber = 0; dirNumber < dirs.length; dirNumber++) {
                            if (dirs[dirNumber].isDirectory() && isWLS9Dir(dirs[dirNumber].getName())) {
                                rollbackRuntime(dirs[dirNumber]);
                            }
                        }
                    }
                }
            } else if (type.indexOf("oracle") != -1) {
                String home = (String) env.getProperty("SERVER_HOME");
                File homeDir = home == null ? null : new File(home);
                File opmnFile = null;

                if (homeDir != null && homeDir.exists()) {
                    opmnFile = new File(homeDir, "opmn" + File.separator + "conf" + File.separator
                            + "opmn.xml");
                    // opmn.xml is restored from its backup next to it; a missing backup is logged
                    // rather than thrown.
                    rollbackFile(opmnFile.getAbsolutePath());
                }
            } else if (type.indexOf("netweaver") != -1) {
            } else if (type.indexOf("wasce") != -1) {
                String home = env.getProperty("SERVER_HOME");
                File homeDir = home == null ? null : new File(home);
                String interp = (String) env.getProperty("INTERP");

                if (interp == null) {
                    interp = isOnWindows() ? "w" : "linux";
                }

                if (homeDir != null && homeDir.exists()) {
                    File script = null;

                    if (interp.startsWith("w")) {
                        script = new File(homeDir, "bin" + File.separator + "geronimo.bat");
                    } else {
                        script = new File(homeDir, "bin" + File.separator + "geronimo.sh");
                    }

                    // Builds the same script path as backup from INTERP or the local OS, so both
                    // must pick the same file to match the backup name.
                    rollBackFromUpdateDir(env, (String) env.getProperty("WASCEINST"), script);
                }
            }
        }
    }

    /**
     * Asks WebLogicRuntime's helper whether the entry is a managed server; any exception is logged
     * and treated as not managed.
     */
    private boolean isManaged(Properties env) {
        boolean isManagedServer = false;

        try {
            isManagedServer = WebLogicRuntime.getWebLogicUtils().isManagedServer(env);
        } catch (Exception e) {
            logger.error("", e);
        }

        return isManagedServer;
    }

    public void prepareUninstall() throws UpdateException {

    }

    /**
     * A failed install restores the same backups as uninstall, since both call rollBack.
     */
    public void rollbackInstall() throws UpdateException {
        rollBack();
    }

    public void rollbackUninstall() throws UpdateException {

    }

    /**
     * Uninstall restores the pre-install files through rollBack; files already restored by an
     * earlier rollback have no backups left, so they are reported as not found or skipped.
     */
    public void uninstall() throws UpdateException {
        rollBack();
    }
}
