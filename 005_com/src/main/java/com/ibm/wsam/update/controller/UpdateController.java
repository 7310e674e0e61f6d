/*
 * Runs the update installer from the command line. main parses the arguments, and
 * execute(CommandLine) loads the input properties file into an UpdateContextImpl that is shared by
 * all later steps. If internal.skipis is yes, control goes straight to execute(WizardAction,
 * WizardBeanEvent); otherwise an InstallShield run is started silently. That second execute takes
 * a lock file in the update directory, dispatches on the numeric action id to the matching
 * sub-controller and reports success or failure. Its finally block then deletes the lock file this
 * run created. State travels through instance fields, so execute(CommandLine) must run before the
 * wizard-side execute.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.resources.CoreMessageBundle;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.UpdateFileService;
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

public class UpdateController {

    /**
     * Lock to avoid a concurrent attempts to install updates.
     **/
    private static final String LOCK_FILE = "lock.properties";

    /**
     * Property name for a lock file recording action type.
     **/
    private static final String LOCK_ACTION = "action";

    /**
     * Property name for a lock file recording the log file name.
     **/
    private static final String LOCK_LOG = "log";

    /**
     * Property name for a lock file recording creation time
     **/
    private static final String LOCK_CREATED = "created";

    /**
     * Map from the action name to its numerical id.
     **/
    private static final Map actionNameMap = new HashMap();

    /**
     * Map from the action id to its name.
     **/
    private static final Map actionTypeToName;

    static {
        // Ids must match the case labels in execute(WizardAction, WizardBeanEvent); 0 has no entry
        // because main treats action 0 as no action and prints the help text.
        actionNameMap.put("install", new Integer(4));
        actionNameMap.put("prepareInstall",
                          new Integer(3));
        actionNameMap.put("uninstall",
                          new Integer(6));
        actionNameMap.put("prepareUninstall",
                          new Integer(5));
        actionNameMap.put("rollback", new Integer(7));
        actionNameMap.put("cleanPrepared",
                          new Integer(8));
        actionNameMap.put("listInstalledUpdates",
                          new Integer(1));

        // Reverse of actionNameMap; lockProduct uses it to record the action name in the lock
        // file, so both maps must be kept in step.
        actionTypeToName = new HashMap();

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

    /**
     * Property name for the WSAM product location.
     **/
    private static final String PRODUCT_LOCATION_PROPERTY = "product.location";

    private static final com.ibm.wsam.update.logging.Logger logger = com.ibm.wsam.update.logging.Logger
                    .get(UpdateController.class);

    /**
     * Set by main just before execute runs, so get() returns null if main was never called.
     */
    private static UpdateController updateController;

    public static void main(String[] args) {
        CommandLine cmdLine;

        try {
            // A parse failure prints the error and the help text and ends before any properties
            // are loaded or any lock is taken.
            cmdLine = new CommandLine(args);
        } catch (UpdateException e) {
            System.out.println(e.getMessage());
            System.out.println(CommandLine.getHelp());
            return;
        }

        if (cmdLine.getAction() == 0) {
            System.out.println(CommandLine.getHelp());
            return;
        }

        // This catch only sees errors from loading properties or starting InstallShield; errors
        // during the action itself are caught inside the wizard-side execute.
        try {
            updateController = new UpdateController();
            updateController.execute(cmdLine);
        } catch (UpdateException e) {
            logger.error(CoreMessageBundle.MSG_INSTALLER_FAILED, e);
            MessageService.printStdout(CoreMessageBundle.MSG_INSTALLER_FAILED,
                                       e.getMessage());
        }
    }

    /**
     * Built from inputProperties in execute(CommandLine); every sub-controller receives this same
     * instance.
     */
    private UpdateContextImpl updateContext;

    private String inputFileName;
    private Properties inputProperties;
    private int action;
    /**
     * True when internal.skipis is yes; the action then runs in this thread with a null wizard
     * action and event.
     */
    private boolean skipIs;

    /**
     * Lock file owned by this run; it stays null when no lock was taken, and lockProduct resets it
     * to null when another run holds the lock, which keeps unlockProduct from deleting that run's
     * file.
     */
    private File lockFile;

    void execute(CommandLine cmdLine) throws UpdateException {
        MessageService.printStdout(CoreMessageBundle.MSG_INSTALLER_STARTING);

        this.inputFileName = cmdLine.getInputFile();
        this.action = cmdLine.getAction();

        loadInputProperties();

        this.updateContext = new UpdateContextImpl(inputProperties);

        logger.info(CoreMessageBundle.MSG_INSTALLER_STARTING);

        // Only the exact value yes, after trimming, skips InstallShield; any other value, or none,
        // starts it.
        String skipIs = inputProperties.getProperty("internal.skipis");
        if (skipIs != null && skipIs.trim().equals("yes")) {
            this.skipIs = true;
            execute(null, null);
        } else {
            launchInstallShield();
        }
    }

    private void unlockProduct() {
        // No lock was acquired by this run
        if (lockFile == null)
            return;
        // A failed delete is only logged so the run still ends normally; deleteOnExit set in
        // lockProduct gives a second attempt at JVM exit.
        if (!lockFile.delete())
            logger
                            .warn(CoreMessageBundle.MSG_CANT_DELETE_LOCK,
                                  lockFile);
    }

    /**
     * Checks if the product is locked and aquires lock if product isn't locked.
     **/
    private void lockProduct() throws UpdateException {
        UpdateFileService fs = updateContext.getFileService();
        String updateDir = fs.getUpdateDir();
        // The update directory may not exist yet, so it is created before the lock file is placed
        // in it.
        UpdateFileService.createDir(updateDir);
        Properties properties = new Properties();

        lockFile = new File(updateDir + File.separator + LOCK_FILE);

        boolean lockFileRc;

        try {
            // createNewFile checks for the file and creates it in one step, so two runs cannot
            // both get true.
            lockFileRc = lockFile.createNewFile();
        } catch (IOException e) {
            throw new UpdateException(CoreMessageBundle.MSG_CANT_CREATE_FILE,
                                      lockFile, e);
        }

        if (!lockFileRc) {
            // Can't create lock file, read properties and if not asked to break
            // the lock, throw exception.
            try {
                // The pause gives the run holding the lock time to write its properties; any read
                // failure is swallowed and the UNKNOWN defaults below are reported instead.
                Thread.sleep(1000L); /*--Sleep a second--*/
                InputStream reader = new FileInputStream(lockFile);
                try {
                    properties.load(reader);
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
            }
            String lockAction = properties.getProperty(LOCK_ACTION, "UNKNOWN");
            String lockCreated = properties.getProperty(LOCK_CREATED, "UNKNOWN");
            String lockLog = properties.getProperty(LOCK_LOG, "UNKNOWN");

            // Only update.breakLock=true, after trimming, lets this run take over an existing
            // lock; its properties are then overwritten below.
            if (!updateContext.getInputProperties()
                            .getProperty("update.breakLock", "false").trim()
                            .equals("true")) {
                // The lock belongs to another run and must be kept
                File lockedFile = lockFile;
                lockFile = null;
                throw new UpdateException(
                                          CoreMessageBundle.MSG_PRODUCT_LOCKED,
                                          lockAction, lockCreated, lockLog,
                                          lockedFile);
            }
        }

        // Removes the lock at JVM exit if unlockProduct is never reached or its delete fails.
        lockFile.deleteOnExit();
        String logFileName = updateContext.getLogFile();

        // Records which action holds the lock, when it started and where its log is; another run
        // shows these in MSG_PRODUCT_LOCKED.
        properties.setProperty(LOCK_ACTION,
                               (String) actionTypeToName.get(new Integer(
                                                                         action)));
        properties.setProperty(LOCK_CREATED, new java.util.Date().toString());
        properties.setProperty(LOCK_LOG, logFileName);

        // Store lock properties
        FileOutputStream os = null;

        // A write failure throws, and the finally block in execute then deletes the newly created
        // lock.
        try {
            os = new FileOutputStream(lockFile);
            properties.store(os, "");
            os.close();
        } catch (Exception e) {
            throw new UpdateException(CoreMessageBundle.MSG_CANT_UPDATE_LOCK,
                                      lockFile, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void launchInstallShield() throws UpdateException {
        try {
            // Looks up a class named run on the class path and calls its static main with -silent;
            // any failure, including a missing class, is wrapped as MSG_RUN_IS.
            Class runClass = Class.forName("run");
            Class[] paramTypes = { new String[0].getClass() };
            String[] rargs = { "-silent" };
            Method method = runClass.getMethod("main", paramTypes);
            method.invoke(null, new Object[] { rargs });
        } catch (Exception e) {
            throw new UpdateException(CoreMessageBundle.MSG_RUN_IS, e);
        }
    }

    private void loadInputProperties() throws UpdateException {
        inputProperties = new Properties();

        try {
            // Reads the file named on the command line as a standard properties file; any open or
            // parse error is wrapped together with the file name.
            InputStream in = new FileInputStream(inputFileName);
            try {
                inputProperties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new UpdateException(CoreMessageBundle.MSG_LOAD_PROPS,
                                      inputFileName, e);
        }
    }

    /**
     * Returns the instance created by main, so code outside main can reach the current run; null
     * before main has run.
     */
    public static UpdateController get() {
        return updateController;
    }

    public void execute(WizardAction wizardAction, WizardBeanEvent wizardEvent) {
        try {
            // Wizard action and event are stored on the context before locking so sub-controllers
            // can use them; both are null when InstallShield was skipped.
            updateContext.setWizardAction(wizardAction);
            updateContext.setWizardBeanEvent(wizardEvent);

            // Locking comes before dispatch, so a locked product stops the run before any action
            // starts, and the UpdateException goes to the catch below.
            lockProduct();

            // Ids follow actionNameMap; for example, action 4 reaches install() and action 8
            // reaches cancelPrepare().
            switch (action) {
            case 3:
                prepareInstall();
                break;

            case 5:
                prepareUninstall();
                break;

            case 6:
                uninstall();
                break;

            case 4:
                install();
                break;

            case 8:
                cancelPrepare();
                break;

            case 7:
                rollback();
                break;

            case 1:
                listInstalledUpdates();
                break;

            // An id outside the table throws InternalError, which the catch below does not handle;
            // the finally block still calls unlockProduct.
            default:
                throw new InternalError();
            }

            logger.info(CoreMessageBundle.MSG_INSTALLER_SUCCESS);
            MessageService.printStdout(CoreMessageBundle.MSG_INSTALLER_SUCCESS);
        } catch (UpdateException e) {
            logger.error(CoreMessageBundle.MSG_INSTALLER_FAILED, e);
            MessageService.printStdout(CoreMessageBundle.MSG_INSTALLER_FAILED,
                                       e.getMessage());
        } finally {
            unlockProduct();
        }
    }

    private void listInstalledUpdates() throws UpdateException {
        // Delegates to a static method of PrepareUninstallController with the shared context.
        PrepareUninstallController.listInstalledUpdates(updateContext);
    }

    private void cancelPrepare() {
    }

    /**
     * Unlike the other actions, rollback prints and logs no action message of its own.
     */
    private void rollback() throws UpdateException {
        new RollbackController(updateContext).execute();
    }

    /**
     * Each of these action methods prints and logs its action message, then runs a new
     * sub-controller built on the shared context.
     */
    private void prepareUninstall() throws UpdateException {
        MessageService.printStdout(CoreMessageBundle.MSG_EX_PREP_UNINSTALL);
        logger.info(CoreMessageBundle.MSG_EX_PREP_UNINSTALL);
        PrepareUninstallController c = new PrepareUninstallController(
                                                                      updateContext);
        c.execute();
    }

    private void prepareInstall() throws UpdateException {
        MessageService.printStdout(CoreMessageBundle.MSG_EX_PREP_INSTALL);
        logger.info(CoreMessageBundle.MSG_EX_PREP_INSTALL);
        PrepareInstallController c = new PrepareInstallController(updateContext);
        c.execute();
    }

    private void uninstall() throws UpdateException {
        MessageService.printStdout(CoreMessageBundle.MSG_EX_UNINSTALL);
        logger.info(CoreMessageBundle.MSG_EX_UNINSTALL);
        UninstallController c = new UninstallController(updateContext);
        c.execute();
    }

    private void install() throws UpdateException {
        MessageService.printStdout(CoreMessageBundle.MSG_EX_INSTALL);
        logger.info(CoreMessageBundle.MSG_EX_INSTALL);
        InstallController c = new InstallController(updateContext);
        c.execute();
    }
}
