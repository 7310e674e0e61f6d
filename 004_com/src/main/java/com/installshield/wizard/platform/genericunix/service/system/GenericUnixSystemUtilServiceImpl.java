package com.installshield.wizard.platform.genericunix.service.system;

import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.common.environment.BourneShellManager;
import com.installshield.wizard.platform.common.environment.CShellManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManagerGroup;
import com.installshield.wizard.platform.genericunix.GenericUnixPlatform;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixShellInterface;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Unix system-utility service: environment variables are edited in shell login scripts, and
 * leftover files are removed after exit by a separate shell handler.
 */
public class GenericUnixSystemUtilServiceImpl extends PureJavaSystemUtilServiceImpl {

    // csh script information
    private static final String systemCshScript = "/etc/csh.login";
    private static final String userCshScript = ".login";

    // bourne shell script information
    private static final String systemBourneScript = "/etc/profile";
    private static final String userBourneScript = ".profile";

    // environment variable managers
    private static EnvironmentVariableManagerGroup userEnvVarGroup;
    /**
     * Built lazily on first use and kept for the life of the JVM, so every call in one scope edits
     * the same in-memory managers.
     */
    private static EnvironmentVariableManagerGroup systemEnvVarGroup;

    // indicates if the files that were being managed were rewritten
    private static boolean envVarsCleanedUp = false;

    /**
     * Appends the specified entry to the environment variable.
     *
     * @param varName the environment variable to modify
     * @param entry the entry to "append"
     * @param sep the separator to use when appending
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public void appendEnvironmentVariable(String varName, String entry, String sep, int scope) throws ServiceException {
        // Rejects a null or empty name before any script is opened or created.
        verifyVariableName(varName);

        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            grp.appendVariable(varName, entry, sep);
            // Set only when a group existed, so a call for an unsupported scope neither changes
            // anything nor asks for a logout.
            setLogoutRequired(true);
        }
    }

    /**
     * Checks to see that the specified file exists, and is writable.
     * Returns false if the file does not exist.
     * Throws an exception if the file exists but is read-only.
     */
    private boolean checkScriptFile(String path) throws ServiceException {
        // A missing script returns false and is skipped, never created; only an existing read-only
        // script is treated as an error.
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            try {
                if (file.canWrite() == false) {
                    String msg = LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources", "systemUtil.cannotWriteScript", new String[]{path});
                    throw new ServiceException(399, msg);
                }
                result = true;
            } catch (SecurityException ex) {
                throw new ServiceException(ex);
            }
        }
        return result;
    }

    /** cleans up after the service.
     */
    public void cleanup() throws ServiceException {

        // The flag makes pending changes get written at most once, even if cleanup is called
        // again; the shell interface is shut down on every call.
        if (envVarsCleanedUp == false) {
            // make sure any last-minute changes are written
            if (userEnvVarGroup != null) {
                userEnvVarGroup.makeUpdatePersistent();
            }
            if (systemEnvVarGroup != null) {
                systemEnvVarGroup.makeUpdatePersistent();
            }
            envVarsCleanedUp = true;
        }
        GenericUnixShellInterface.shutDown();
    }

    /**
     * Delete the specified environment variable.
     *
     * @param varName the environment variable to delete
     */
    public void deleteEnvironmentVariable(String varName) throws ServiceException {
        // The one-argument form always works on the user scope (2).
        deleteEnvironmentVariable(varName, 2);
    }

    /**
     * Delete the specified environment variable from the specified scope.
     *
     * @param varName the environment variable to delete
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public void deleteEnvironmentVariable(String varName, int scope) throws ServiceException {
        verifyVariableName(varName);

        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            grp.deleteVariable(varName);
            setLogoutRequired(true);
        }
    }

    /**
     * creates and invokes a command to spawn the gulf 
     * locked file handler to delete the dirs and files.
     */
    public void deleteFilesAfterExit() {
        // Null when locked-file support was never set up; new File(null) would then throw a
        // NullPointerException here.
        String cleanupScript = GenericUnixUtils.getgulfHandler();
        File file = new File(cleanupScript);
        if (file.exists() == false) {
            if (System.getProperty("is.debug") != null) {
                System.out.println("Cleanup script does not exist: " + cleanupScript);
            }
            return;
        }
        /* remove the files from super's list of files to delete on exit */
        removeFileToDeleteOnExit(cleanupScript);
        
        /* remove the temporary directory, which is the parent directory of the cleanupScript. */
        String parentDir = new File(cleanupScript).getParent();
        removeDirectoryToRecursivelyDeleteOnExit(parentDir);
        
        // Must run before the file list is built, since it also prunes entries from the
        // exit-delete list; the returned path may be empty if writing failed.
        String recFilesToDelete = writeDirsToDelete(); 
        // Cleared so the normal temp cleanup leaves this list file for the handler to read.
        FileUtils.clearTempFile(recFilesToDelete);
        removeFileToDeleteOnExit(recFilesToDelete);
        
        /* get the file that contains all details of files to delete. */
        Enumeration enumeration = filesToDeleteOnExit();
        // The handler always starts, since the cleanup script, its directory and the directory
        // list were taken off the exit-delete lists above.
        {
            FileOutputStream fos = null;
            PrintWriter pw = null;
            try {
                /* write the paths of the files to be deleted into a file.
                 * Later this file will be sent in shell stub utility as a parameter.
                 */
                String fileWithFilePaths = FileUtils.createTempFile();
                fos = new FileOutputStream(fileWithFilePaths);
                pw = new PrintWriter(fos);

                String fileToDelete;
                while (enumeration.hasMoreElements()) {
                    fileToDelete = (String)enumeration.nextElement();
                    pw.println(fileToDelete);
            
                    /* remove the files from the super's list of files to delete on exit */
                    removeFileToDeleteOnExit(fileToDelete);
                }
          
                /* add the cleanup script itself. */
                pw.println(cleanupScript);
                
                /* append the name of this file as well. */
                pw.println(fileWithFilePaths);
                
                /* append the file listing the directories to recursively delete */
                pw.println(recFilesToDelete);
                pw.flush();
                
                // Closed before the command starts, so the handler reads a complete file.
                pw.close();
                pw = null;
                FileUtils.clearTempFile(fileWithFilePaths);
                
                StringBuffer sb = new StringBuffer(256);
                sb.append(cleanupScript);
                sb.append(" -F ").append(fileWithFilePaths);
                // The -R option is left out when writing the directory list failed and its path
                // stayed empty.
                if(recFilesToDelete != null && recFilesToDelete.length() > 0) {
                    sb.append(" -R ").append(recFilesToDelete);
                }
                
                /* append debug mode if set previously */
                String debugEnabled = System.getProperty("is.debug");
                if (debugEnabled != null) {
                    sb.append(" -d");
                }
                String command = sb.toString();
                // Started without waiting, so the handler can keep running after the JVM exits;
                // any failure is only printed.
                Runtime.getRuntime().exec(command);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    /**
     * Returns the list of environment variable managers.
     */
    private EnvironmentVariableManagerGroup getEnvVarGroup(int scope) throws ServiceException {
        // Returns null for scope 1 when the user is not root, and for any scope other than 1 or 2;
        // callers then skip the change silently.
        EnvironmentVariableManagerGroup grp = null;
        EnvironmentVariableManager mgr = null;
        try {
            // environment variable is written to the root script if the
            // installer is running as root and the placement is the system scope

            if ((scope == 1) &&
                (System.getProperty("user.name").equals("root"))) {

                // Managers are added in a fixed order, Bourne script first and csh second; if
                // neither script exists the group stays empty but is still cached.
                if (systemEnvVarGroup == null) {
                    systemEnvVarGroup = new EnvironmentVariableManagerGroup();

                    // if the script exists, add it to the list

                    if (checkScriptFile(systemBourneScript)) {
                        mgr = new BourneShellManager(systemBourneScript);
                        mgr.initialize();
                        systemEnvVarGroup.add(mgr);
                    }

                        if (checkScriptFile(systemCshScript)) {
                        mgr = new CShellManager(systemCshScript);
                        mgr.initialize();
                        systemEnvVarGroup.add(mgr);
                        }
                }
                grp = systemEnvVarGroup;
            }
            else if (scope == 2) {
                // Scripts are looked up under user.home, e.g. "/home/a" gives "/home/a/.profile"
                // and "/home/a/.login".
                if (userEnvVarGroup == null) {
                    userEnvVarGroup = new EnvironmentVariableManagerGroup();

                    // if the script exists, add it to the list

                        String bourneScript = FileUtils.createFileName(System.getProperty("user.home"), userBourneScript);
                    if (checkScriptFile(bourneScript)) {
                        mgr = new BourneShellManager(bourneScript);
                        mgr.initialize();
                        userEnvVarGroup.add(mgr);
                    }

                        String cshScript = FileUtils.createFileName(System.getProperty("user.home"), userCshScript);
                    if (checkScriptFile(cshScript)) {
                        mgr = new CShellManager(cshScript);
                        mgr.initialize();
                        userEnvVarGroup.add(mgr);
                    }
                }
                grp = userEnvVarGroup;
            }
        }
        catch (IOException ioEx) {
            if (scope == 1) {
                systemEnvVarGroup = null;
            } else if (scope == 2) {
                userEnvVarGroup = null;
            }
            throw new ServiceException(ioEx);
        }

        return grp;
    }

    /**
     * Gets the value of the specified environment variable.
     *
     * @param varName the name of the variable to query
     */
    public String getEnvironmentVariable(String varName) throws ServiceException {
        // Asks the running shell helper, not the login scripts, so edits made here appear only in
        // getRawEnvironmentVariable until the scripts are sourced again.
        return GenericUnixShellInterface.getNativeObject().invokeMethod("getEnvironmentVariable", new String[]{varName});
    }

    /*
     * Provides the PPK ID for this platform.
     */
    protected String getPlatformIdImpl() {
        return "genericunixppk";
    }

    /**
     * Specialized version of getEnvironmentVariable(). Useful when you need to inspect the contents
     * of a variable before attempting a modification.
     *
     * @param varName the environment variable to query
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public String getRawEnvironmentVariable(String varName, int scope) throws ServiceException {
        // Reads the value held by the login-script managers, including changes not yet written.
        verifyVariableName(varName);

        String result = null;
        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            result = grp.getVariable(varName);
        }

        return result;
    }

    /**
     * Returns the level of system compatibility as reported by GenericUnixPlatform.
     */
    public int getSystemCompatibility() {
        return GenericUnixPlatform.getSystemCompatibility();
    }

    /**
     * Sets up the shell script support and the locked file handler
     * once the service has been initialized.
     */
    protected void initialized() {
        // A failure here is only reported, so the service keeps running without the shell helper
        // and locked-file handler.
        super.initialized();
        try {
            GenericUnixShellInterface.initialize(
                getResource(GenericUnixUtils.getGenericUnixPPKHome() + GenericUnixUtils.getGenericUnixShellScriptSupport()));

            GenericUnixUtils.initializeLockedFilesHandlerSupport(
                getResource(GenericUnixUtils.getGenericUnixPPKHome() +
                            GenericUnixUtils.getGenericUnixLockedFileSupport()),
                            GenericUnixUtils.getGenericUnixLockedFileSupport());
            
            // Registers this service as the handler FileUtils uses for locked files.
            FileUtils.setLockedFilesHandler(this);
            
        } catch (Exception e) {
            System.out.println(LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources",
                                                               "genericunix.scriptInitializationFailure",
                                                               new String[]{"systemUtilService", GenericUnixUtils.getGenericUnixShellScriptSupport()}));
            e.printStackTrace();
        }
    }

    /**
     * Prepends the specified entry to the environment variable.
     *
     * @param varName the environment variable to modify
     * @param entry the entry to "prepend"
     * @param sep the separator to use when prepending
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public void prependEnvironmentVariable(String varName, String entry, String sep, int scope) throws ServiceException {
        verifyVariableName(varName);

        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            grp.prependVariable(varName, entry, sep);
            setLogoutRequired(true);
        }
    }

    /**
     * Set the specified environment variable to the specified value.  If the environment
     * variable does not exist, it will be created.
     *
     * @param varName the environment variable to set
     * @param varValue the value to set
     */
    public void setEnvironmentVariable(String varName, String varValue) throws ServiceException {
        setEnvironmentVariable(varName, varValue, 2);
    }

    /**
     * Set the specified environment variable to the specified value.  If the environment
     * variable does not exist, it will be created.
     *
     * @param varName the environment variable to set
     * @param varValue the value to set
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public void setEnvironmentVariable(String varName, String varValue, int scope) throws ServiceException {
        verifyVariableName(varName);

        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            grp.setVariable(varName, varValue);
            setLogoutRequired(true);
        }
    }

    /**
     * Undoes a previous "append" of the same value to the specified variable.
     *
     * @param varName the environment variable to modify
     * @param origEntry the entry to undo
     * @param sep the separator to use when undoing
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public void unAppendEnvironmentVariable(String varName, String origEntry, String sep, int scope) throws ServiceException {
        verifyVariableName(varName);

        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            grp.unAppendVariable(varName, origEntry, sep);
            setLogoutRequired(true);
        }

    }

    /**
     * Undoes a previous "prepend" of the same value to the specified variable.
     *
     * @param varName the environment variable to modify
     * @param origEntry the entry to undo
     * @param sep the separator to use when undoing
     * @param scope 2 for the user scope, 1 for the system scope
     */
    public void unPrependEnvironmentVariable(String varName, String origEntry, String sep, int scope) throws ServiceException {
        verifyVariableName(varName);

        EnvironmentVariableManagerGroup grp = getEnvVarGroup(scope);
        if (grp != null) {
            grp.unPrependVariable(varName, origEntry, sep);
            setLogoutRequired(true);
        }
    }

    /**
     * Verifies that the variable name is not null or empty.
     */
    private void verifyVariableName(String varName) throws ServiceException {
        if ( (varName == null) || (varName.length() == 0) ) {
            String msg = LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources", "systemUtil.variableNameRequired");
            throw new ServiceException(399, msg);
        }

    }

    /* 
     * Writes the directories to recursively delete into a temp file and returns its path.
     */
    private String writeDirsToDelete() {
        String recFilesToDelete = "";
        PrintWriter pw = null;
        
        try {
            // the directoriesToRecursivelyDeleteOnExit is inherited from super
            Enumeration direnum = super.directoriesToRecursivelyDeleteOnExit();
            
            // The path is assigned before writing, so a failure partway still returns the path of
            // a partly written file; it stays empty only if creation failed.
            recFilesToDelete = FileUtils.createTempFile();
            FileOutputStream fos = new FileOutputStream(recFilesToDelete);
            pw = new PrintWriter(fos);
            
            String fileToDelete;
            
            while (direnum.hasMoreElements()) {
                fileToDelete = (String)direnum.nextElement();
                pw.println(fileToDelete);
                
                /* remove the files from the super's list of files to delete on exit */
                removeFileToDeleteOnExit(fileToDelete);
            }
        } catch (IOException ioe) {
            if (System.getProperty("is.debug") != null) {
                System.out.println("Unable to write file containing directories to recursively delete: " + ioe);
                ioe.printStackTrace();
            }
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return recFilesToDelete;
    }
}
