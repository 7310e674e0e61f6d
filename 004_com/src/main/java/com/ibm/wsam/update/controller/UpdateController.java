/*
 * Runs the command-line update installer. main reads the command line and prints help when no
 * action is given. Otherwise it loads the input properties file and builds the shared update
 * context. Work then continues directly when internal.skipis is "yes". If not, a silent run of a
 * class named run is started through reflection; the public wizard execute method and the static
 * get accessor let such a caller reach the running controller. That execute method takes a lock
 * file in the update directory, dispatches on the numeric action code to a per-action controller,
 * and releases the lock in finally. Exceptions are logged and printed rather than thrown out of
 * main or that method.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.service.UpdateInstallerProperties;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The top level controller of the update-installer.
 */
public class UpdateController {

    // Lock file and properties
    private static final String LOCK_FILE = "lock.properties";
    /**
     * These keys are written into the lock file and read back from it. They hold the action name,
     * the creation time and the log file path of the run that holds the lock.
     */
    private static final String LOCK_ACTION = "action";
    private static final String LOCK_LOG = "log";
    private static final String LOCK_CREATED = "created";

    /**
     * Maps action names to the numeric codes that the switch in execute dispatches on;
     * actionTypeToName below holds the same pairs the other way round and must be kept in step
     * with it.
     */
    private static final Map actionNameMap = new HashMap();
    static {
        actionNameMap.put("install", new Integer(4));
        actionNameMap.put("prepareInstall", new Integer(
                3));
        actionNameMap.put("uninstall", new Integer(
                6));
        actionNameMap.put("prepareUninstall", new Integer(
                5));
        actionNameMap.put("rollback", new Integer(7));
        actionNameMap.put("cleanPrepared", new Integer(
                8));
        actionNameMap.put("listInstalledUpdates", new Integer(
                1));
    }

    /**
     * Inverse of actionNameMap; lockProduct looks up the current code here, e.g. 4 gives
     * "install". Every code the switch handles has an entry.
     */
    private static final Map actionTypeToName = new HashMap();
    static {
        actionTypeToName.put(new Integer(4),
                "install");
        actionTypeToName.put(new Integer(3),
                "prepareInstall");
        actionTypeToName.put(new Integer(6),
                "uninstall");
        actionTypeToName.put(new Integer(5),
                "prepareUninstall");
        actionTypeToName.put(new Integer(7),
                "rollback");
        actionTypeToName.put(new Integer(8),
                "cleanPrepared");
        actionTypeToName.put(new Integer(1),
                "listInstalledUpdates");
    }

    private static final String UPDATE_ACTION_PROPERTY = "update.action";
    private static final String PRODUCT_LOCATION_PROPERTY = "product.location";

    private final static Logger logger = Logger
            .get(UpdateController.class);

    /**
     * The single instance set by main; get returns null before main has created it.
     */
    private static UpdateController updateController;

    private UpdateContextImpl updateContext;
    private String            inputFileName;
    private Properties        inputProperties;
    private int               action;
    /**
     * Set when internal.skipis is "yes", in which case the action runs without the wizard objects.
     */
    private boolean           skipIs;
    /**
     * lockFile is set by lockProduct. locked guards unlockProduct, so a lock that was refused
     * leaves the other run's file untouched.
     */
    private File lockFile;
    // True only while this updater holds the lock
    private boolean locked;
    /**
     * Static and filled by main before anything else, so the installer version is printed even
     * when the command line is invalid.
     */
    private static UpdateInstallerProperties installerProperties;

    /**
     * Main entry.
     */
    public static void main(String[] args) {
        try {
            
            installerProperties = new UpdateInstallerProperties();
            MessageService.printStdout("Update installer version {0}", 
                    installerProperties.getVersion());

            // An action code of 0 means no action was chosen: only help is printed, and no input
            // file is read and no lock is taken.
            CommandLine cmdLine = new CommandLine(args);
            
            // Print command line help when no action is given
            if (cmdLine.getAction() == 0) {
                System.out.println(CommandLine.getHelp());
                return;
            }
            updateController = new UpdateController();
            updateController.execute(cmdLine);
        } catch (Exception e) {
            // Any exception ends here, including UpdateException from input or location checks.
            // The whole exception is logged, but only its message is printed.
            logger.error("Failed: {0}", e);
            MessageService.printStdout("Failed: {0}", e.getMessage());
        }
    }

    /**
     * The input file must be loaded before the context is built, because the context constructor
     * reads product.location from those properties and configures logging.
     */
    void execute(CommandLine cmdLine) throws UpdateException {

        inputFileName = cmdLine.getInputFile();
        action = cmdLine.getAction();
        loadInputProperties();
        updateContext = new UpdateContextImpl(inputProperties);

        String skipIs = inputProperties.getProperty("internal.skipis");
        // Only the trimmed value "yes" skips the wizard, so " yes " counts but "YES" does not. The
        // action then runs on this thread with null wizard objects.
        if (skipIs != null && skipIs.trim().equals("yes")) {
            this.skipIs = true;
            execute(null, null);
        } else {
            launchInstallShield();
        }
    }

    /**
     * Does nothing unless this run set locked. A failed delete is only logged, so the lock file
     * can then remain for the next run to find.
     */
    private void unlockProduct() {
        if (!locked) {
            return;
        }
        locked = false;
        if(!lockFile.delete()){
            logger.warn("Can''t delete lock file ''{0}''.", lockFile);
        }
    }
    /**
     * Make sure that we are the only updater working with this product. 
     * @throws UpdateException
     */
    private void lockProduct() throws UpdateException {
        
        // Creates the update directory if needed, then relies on File.createNewFile. It returns
        // true when this run created the lock and false when a lock file was already there.
        UpdateFileService fs = updateContext.getFileService();
        String updateDir = fs.getUpdateDir();
        UpdateFileService.createDir(updateDir);
        Properties properties = new Properties();
        lockFile = new File(updateDir
                + File.separator
                + LOCK_FILE);
        
        boolean lockFileRc;
        try {
            lockFileRc = lockFile.createNewFile();
        } catch (IOException e) {
            throw new UpdateException("Failed to create file {0}: {1}", lockFile, e);
        }

        // The lock file already exists: report who holds it unless breaking the lock is requested
        if(!lockFileRc){
            // Give the other process some time to write its details into the lock file
            try {
                Thread.sleep(1000); 
                // If the existing lock cannot be read, for example because it vanished meanwhile,
                // the catch below leaves properties empty and each detail defaults to UNKNOWN.
                InputStream reader = new FileInputStream(lockFile);
                try {
                    properties.load(reader);
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // Lock details are unavailable, they are reported as UNKNOWN
            }
            String lockAction = properties.getProperty(LOCK_ACTION, "UNKNOWN");
            String lockCreated = properties.getProperty(LOCK_CREATED, "UNKNOWN");
            String lockLog = properties.getProperty(LOCK_LOG, "UNKNOWN");
            String breakLock = updateContext.getInputProperties().getProperty(
                    "update.breakLock", "false").trim();
            // Only the trimmed value "true" overrides an existing lock. The run then takes the
            // lock over and rewrites the file with its own details.
            if (!breakLock.equals("true")) {
                throw new UpdateException(
                        "The product is locked for action {0} at time {1}, " +
                        "see {2} log for details. " +
                        "To remove lock delete file {3}",
                        lockAction, lockCreated, lockLog, lockFile);
            }
        }
        // locked is set before the details are written, so unlockProduct still removes the file if
        // writing fails below. deleteOnExit also removes it when the JVM exits normally without
        // reaching unlockProduct.
        locked = true;
        lockFile.deleteOnExit();

        // The lock records this run's log file, so a run that is refused can point the user to
        // that log in its error message.
        String logFileName = updateContext.getLogFile();

        // Write lock file and properties
        properties.setProperty(LOCK_ACTION, (String) actionTypeToName
                .get(new Integer(action)));
        // properties may still hold values read from an existing lock; these three keys replace
        // them, e.g. action 3 is stored as "prepareInstall".
        properties.setProperty(LOCK_CREATED, new Date().toString());
        properties.setProperty(LOCK_LOG, logFileName);
        FileOutputStream os = null;
        try {
            // Rewrites the file created above. The close in finally covers a failure that happens
            // before the explicit close.
            os = new FileOutputStream(lockFile);
            properties.store(os, "");
            os.close();
        } catch (Exception e) {
            throw new UpdateException(
                    "Failed to update lock file {0}: {1}", lockFile, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // Already closed or nothing more to release
                }
            }
        }
    }
                                      

    /**
     * Loads the default-package class run and calls its static main with the single argument
     * -silent. A missing class or method, or anything main throws (wrapped by Method.invoke),
     * becomes an UpdateException.
     */
    private void launchInstallShield() throws UpdateException {
        try {
            Class runClass = Class.forName("run");
            Class[] paramTypes = { new String[] {}.getClass() };
            String[] rargs = { "-silent" };
            Method method = runClass.getMethod("main", paramTypes);

            method.invoke(null, new Object[] { rargs });
        } catch (Exception e) {
            throw new UpdateException("Failed to start InstallShield: {0}", e);
        }
    }

    /**
     * Reads inputFileName as a Java properties file. Any failure, including a missing file,
     * becomes an UpdateException that names the file.
     */
    private void loadInputProperties() throws UpdateException {

        inputProperties = new Properties();
        try {
            InputStream is = new FileInputStream(inputFileName);
            try {
                inputProperties.load(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            throw new UpdateException(
                    "Failed to load properties from file {0}: {1}",
                    inputFileName, e);
        }
    }

    public static UpdateController get() {
        return updateController;
    }

    /**
     * The wizard objects are stored first so the action controllers can reach them through the
     * context, and then the product is locked. If the lock is refused, no action runs, and
     * unlockProduct returns at once because locked is still false.
     */
    public void execute(WizardAction wizardAction, WizardBeanEvent wizardEvent) {
        try {
            updateContext.setWizardAction(wizardAction);
            updateContext.setWizardBeanEvent(wizardEvent);
            lockProduct();
            // The codes match actionNameMap, e.g. 3 is prepareInstall and 8 is cleanPrepared. An
            // unknown code throws InternalError, which is an Error, so the catch below does not
            // handle it and only finally runs.
            switch (action) {
                case 7:
                    rollback();
                    break;
                case 5:
                    prepareUninstall();
                    break;
                case 3:
                    prepareInstall();
                    break;
                case 6:
                    uninstall();
                    break;
                case 4:
                    install();
                    break;
                case 1:
                    listInstalledUpdates();
                    break;
                case 8:
                    cancelPrepare();
                    break;
                default:
                    // Abnormal
                    throw new InternalError();
            }
            // Reached only when the chosen action returned without throwing.
            logger.info("Finished successfully");
            MessageService.printStdout("Finished successfully");
        } catch (Exception e) {
            logger.error("Failed: {0}", e);
            MessageService.printStdout("Failed: {0}", e.getMessage());
        } finally {
            unlockProduct();
        }
    }

    /**
     * Listing goes through a static method of PrepareUninstallController, passing it the shared
     * context.
     */
    private void listInstalledUpdates() throws UpdateException {
        PrepareUninstallController.listInstalledUpdates(updateContext);
    }

    private void cancelPrepare() {
    }

    /**
     * Rollback is handed to a new RollbackController built with the shared context.
     */
    private void rollback() throws UpdateException {
        new RollbackController(updateContext).execute();
    }

    /**
     * Each action method below follows the same steps. It prints the action and logs it, then
     * builds the matching controller with the shared context and runs its execute; any
     * UpdateException goes on to the wizard execute method.
     */
    private void prepareUninstall() throws UpdateException {
        
        MessageService.printStdout("Action: prepare uninstall");
        logger.info("Action: prepare uninstall");

        PrepareUninstallController c = new PrepareUninstallController(
                updateContext);
        c.execute();
    }

    private void prepareInstall() throws UpdateException {

        MessageService.printStdout("Action: prepare install");
        logger.info("Action: prepare install");

        PrepareInstallController c = new PrepareInstallController(updateContext);
        c.execute();
    }

    private void uninstall() throws UpdateException {

        MessageService.printStdout("Action: uninstall");
        logger.info("Action: uninstall");

        UninstallController c = new UninstallController(updateContext);
        c.execute();
    }

    private void install() throws UpdateException {

        MessageService.printStdout("Action: install");
        logger.info("Action: install");

        InstallController c = new InstallController(updateContext);
        c.execute();
    }

}
