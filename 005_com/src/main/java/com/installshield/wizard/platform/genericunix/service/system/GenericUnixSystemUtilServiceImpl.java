package com.installshield.wizard.platform.genericunix.service.system;

import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.ProcessExecException;
import com.installshield.wizard.platform.common.environment.BourneShellManager;
import com.installshield.wizard.platform.common.environment.CShellManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManagerGroup;
import com.installshield.wizard.platform.genericunix.GenericUnixPlatform;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Unix system utilities that edit shell login scripts to change environment variables and hand
 * files left for removal to an external cleanup script.
 */
public class GenericUnixSystemUtilServiceImpl extends PureJavaSystemUtilServiceImpl {
	private static final String systemCshScript = "/etc/csh.login";
	private static final String userCshScript = ".login";
	private static final String systemBourneScript = "/etc/profile";
	private static final String userBourneScript = ".profile";

	/**
	 * Built lazily and shared across all instances; edits accumulate until cleanup persists them.
	 */
	private static EnvironmentVariableManagerGroup userEnvVarGroup, systemEnvVarGroup;

	// if cleanup has been called.
	private static boolean envVarsCleanedUp = false;

	public void appendEnvironmentVariable(String variableName, String value, String delim, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			g.appendVariable(variableName, value, delim);
			setLogoutRequired(true);
		}
	}

	/**
	 * Checks to see if a script file can be correctly accessed.
	 * @return Whether the file exists.
	 */
	private boolean checkScriptFile(String name) throws ServiceException {
		boolean exists = false;
		File f = new File(name);
		if (f.exists()) {
			try {
				if (f.canWrite()) {
					exists = true;
				} else {
					throw new ServiceException(399, LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources", "systemUtil.cannotWriteScript", new String[] { name }));
				}
			} catch (SecurityException e) {
				throw new ServiceException(e);
			}
		}
		return exists;
	}

	/**
	 * Makes the pending environment variable changes persistent, once.
	 */
	public void cleanup() throws ServiceException {
		// Later calls do nothing, so changes made after the first cleanup are never written.
		if (!envVarsCleanedUp) {
			if (userEnvVarGroup != null) {
				userEnvVarGroup.makeUpdatePersistent();
			}
			if (systemEnvVarGroup != null) {
				systemEnvVarGroup.makeUpdatePersistent();
			}
			envVarsCleanedUp = true;
		}
	}

	public void deleteEnvironmentVariable(String variableName) throws ServiceException {
		// Scope 2 is the per-user scope, the same default setEnvironmentVariable uses.
		deleteEnvironmentVariable(variableName, 2);
	}

	public void deleteEnvironmentVariable(String variableName, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			g.deleteVariable(variableName);
			setLogoutRequired(true);
		}
	}

	/**
	 * Adds the filesToDeleteOnExit to the gulfHandler and executes it.
	 */
	public void deleteFilesAfterExit() {
		String gulfHandlerStr = GenericUnixUtils.getgulfHandler();
		if (!(new File(gulfHandlerStr)).exists()) {
			if (System.getProperty("is.debug") != null) {
				System.out.println(new StringBuffer("Cleanup script does not exist: ").append(gulfHandlerStr).toString());
			}
			return;
		}
		// The handler runs the deletion itself, so it must not also be queued for deletion by the
		// JVM.
		removeFileToDeleteOnExit(gulfHandlerStr); // make sure the gulfHandler is not added to the deleteOnExit list.
		// write the directories to delete to a file
		String dirsToDeleteFile = writeDirsToDelete();
		FileUtils.clearTempFile(dirsToDeleteFile); // delete this file also.
		removeFileToDeleteOnExit(dirsToDeleteFile);
		Enumeration enumeration = filesToDeleteOnExit();
		// The handler is run when files remain queued or directories were written to the list.
		if (enumeration.hasMoreElements() || new File(dirsToDeleteFile).length() > 0) {
			// write the files and directories to delete to a host native file.
			PrintWriter pw = null;
			try {
				// make a file to keep the files to delete.
				String filesToDelete = FileUtils.createTempFile();
				FileOutputStream fos = new FileOutputStream(filesToDelete);
				pw = new PrintWriter(fos);
				String currentFileToDelete = null;
				// iterate over the files to delete.
				while (enumeration.hasMoreElements()) {
					currentFileToDelete = (String) enumeration.nextElement();
					pw.println(currentFileToDelete); // write out the current file.
					removeFileToDeleteOnExit(currentFileToDelete); // we do not need 
					// to delete these files anymore.
				}
				// write out the Cleanup execution script.
				pw.println(gulfHandlerStr);
				// add the filesToDelete to the list of files to be deleted.
				pw.println(filesToDelete);
				pw.println(dirsToDeleteFile);
				pw.flush();
				pw.close();
				pw = null;
				FileUtils.clearTempFile(filesToDelete);
				ArrayList command = new ArrayList();
				command.add(gulfHandlerStr);
				command.add("-F");
				command.add(filesToDelete);
				// writeDirsToDelete returns an empty string when it fails before creating a file,
				// so -R is left out in that case.
				if (dirsToDeleteFile != null && dirsToDeleteFile.length() > 0) {
					command.add("-R");
					command.add(dirsToDeleteFile);
				}
				if (System.getProperty("is.debug") != null) {
					command.add("-d");
				}
				String[] commandArray = (String[]) command.toArray(new String[command.size()]);

				// execute the Cleanup execution script.
				Runtime.getRuntime().exec(commandArray);
			} catch (Exception e) {
				e.printStackTrace(); // can't do much here.
			} finally {
				// close the PrintWriter - if the file isn't closed it can't be deleted.
				if (pw != null) {
					pw.close();
				}
			}
		}
	}

	private EnvironmentVariableManagerGroup getEnvVarGroup(int scope) throws ServiceException {
		EnvironmentVariableManagerGroup g = null;
		EnvironmentVariableManager family = null;
		try {
			// Machine scope is granted only when running as root; for other users scope 1 yields
			// null, and callers then silently do nothing.
			if (scope == 1 && System.getProperty("user.name").equals("root")) {
				if (systemEnvVarGroup == null) {
					systemEnvVarGroup = new EnvironmentVariableManagerGroup();
					// see if the file exists.
					if (checkScriptFile(systemBourneScript)) {
						family = new BourneShellManager(systemBourneScript);
						family.initialize();
						systemEnvVarGroup.add(family);
					}
					if (checkScriptFile(systemCshScript)) {
						family = new CShellManager(systemCshScript);
						family.initialize();
						systemEnvVarGroup.add(family);
					}
				}
				g = systemEnvVarGroup;
			} else if (scope == 2) {
				if (userEnvVarGroup == null) {
					userEnvVarGroup = new EnvironmentVariableManagerGroup();
					String fileAndPath = null;
					// The user scripts are resolved in the home directory reported by the
					// user.home system property.
					fileAndPath = FileUtils.createFileName(System.getProperty("user.home"), userBourneScript);
					if (checkScriptFile(fileAndPath)) {
						family = new BourneShellManager(fileAndPath);
						family.initialize();
						userEnvVarGroup.add(family);
					}
					fileAndPath = FileUtils.createFileName(System.getProperty("user.home"), userCshScript);
					if (checkScriptFile(fileAndPath)) {
						family = new CShellManager(fileAndPath);
						family.initialize();
						userEnvVarGroup.add(family);
					}
				}
				g = userEnvVarGroup;
			}
			// Any scope other than 1 or 2 returns null.
			return g;
		} catch (IOException e) {
			if (scope == 1) {
				systemEnvVarGroup = null;
			} else if (scope == 2) {
				userEnvVarGroup = null;
			}
			throw new ServiceException(e);
		}
	}

	/**
	 * Get the value associated with the specified environment variable.
	 *
	 * @param variableName environment variable of interest.
	 * @exception ServiceException if an error occurs while attempting to 
	 * get the environment variable.
	 * @return the environment variable's value, or null if the environment
	 * variable is not defined.
	 */
	public String getEnvironmentVariable(String variableName) throws ServiceException {
		try {
			// Reads the live process environment through the script, unlike
			// getRawEnvironmentVariable, which reads the login scripts.
			return GenericUnixUtils.invokeShellScriptSupport(new String[] { "getEnvironmentVariable", variableName });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("systemUtilService:Error invoking getEnvironmentVariable for ").append(variableName).append(" Got exception: ").append(e).toString());
		}
	}

	protected String getPlatformIdImpl() {
		return "genericunixppk";
	}

	/**
	 * Get the value associated with the specified environment variable.  The variable
	 * is queried from a file as opposed to the system and may or may not be the
	 * same as "env/getEnvironmentVariable".
	 *
	 * @param variableName environment variable of interest.
	 * @param scope one of the following values: SETTING_SCOPE_USER or SETTING_SCOPE_MACHINE.
	 * @exception ServiceException if an error occurs while attempting to 
	 * get the environment variable.
	 * @return the environment variable's value, or null if the environment
	 * variable is not defined.
	 */
	public String getRawEnvironmentVariable(String variableName, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			return g.getVariable(variableName);
		}
		return null;
	}

	/**
	 * Get a value indicating the compatibility of the system file service with the 
	 * operating system.
	 *
	 * @return a flag indicating the system file service's compatibility with the 
	 * operating system.  Valid values are one of SYSTEM_COMPATIBILITY_*.
	 */
	public int getSystemCompatibility() {
		return GenericUnixPlatform.getSystemCompatibility();
	}

	protected void initialized() {
		super.initialized();

		try {
			GenericUnixUtils.initializeShellScriptSupport(getResource(new StringBuffer(String.valueOf(GenericUnixUtils.getGenericUnixPPKHome())).append(GenericUnixUtils.getGenericUnixShellScriptSupport()).toString()), GenericUnixUtils.getGenericUnixShellScriptSupport());
			GenericUnixUtils.initializeLockedFilesHandlerSupport(getResource(new StringBuffer(String.valueOf(GenericUnixUtils.getGenericUnixPPKHome())).append(GenericUnixUtils.getGenericUnixLockedFileSupport()).toString()), GenericUnixUtils.getGenericUnixLockedFileSupport());
			// Registers this service as the locked-files handler only if both scripts initialized;
			// on failure it is left unregistered.
			com.installshield.util.FileUtils.setLockedFilesHandler(this);
		} catch (Exception e) {
			System.out.println(LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources",
					"genericunix.scriptInitializationFailure", new String[] { "systemUtilService", GenericUnixUtils.getGenericUnixShellScriptSupport() }));
			e.printStackTrace();
		}
	}

	public void prependEnvironmentVariable(String variableName, String value, String delim, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			g.prependVariable(variableName, value, delim);
			setLogoutRequired(true);
		}
	}

	public void setEnvironmentVariable(String variableName, String value) throws ServiceException {
		setEnvironmentVariable(variableName, value, 2);
	}

	public void setEnvironmentVariable(String variableName, String value, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			g.setVariable(variableName, value);
			setLogoutRequired(true);
		}
	}

	public void unAppendEnvironmentVariable(String variableName, String value, String delim, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			g.unAppendVariable(variableName, value, delim);
			setLogoutRequired(true);
		}
	}

	public void unPrependEnvironmentVariable(String variableName, String value, String delim, int scope) throws ServiceException {
		verifyVariableName(variableName);
		EnvironmentVariableManagerGroup g = getEnvVarGroup(scope);
		if (g != null) {
			g.unPrependVariable(variableName, value, delim);
			setLogoutRequired(true);
		}
	}

	/**
	 * Verify that a variable name has been specified.
	 *
	 * @param name name of the variable.
	 * @exception ServiceException if variable name is not valid.
	 */
	private void verifyVariableName(String name) throws ServiceException {
		if (name == null || name.length() == 0)
			throw new ServiceException(399, LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources", "systemUtil.variableNameRequired"));
	}

	/**
	 *Write the directories to delete to a temp file.
	 */
	private String writeDirsToDelete() {
		PrintWriter pw = null;
		// Stays empty if temp file creation fails, which deleteFilesAfterExit checks before adding
		// -R.
		String fileName = "";
		try {
			Enumeration enumeration = super.directoriesToRecursivelyDeleteOnExit();
			fileName = FileUtils.createTempFile();
			FileOutputStream fos = new FileOutputStream(fileName);
			pw = new PrintWriter(fos);
			String currentDirectory = null;
			// iterate over the directories to delete.
			while (enumeration.hasMoreElements()) {
				currentDirectory = (String) enumeration.nextElement();
				pw.println(currentDirectory); // write out the current directory.
				// Each listed directory is removed from the JVM delete-on-exit list because the
				// external handler now owns its deletion.
				removeFileToDeleteOnExit(currentDirectory);
			}
		} catch (IOException e) {
			if (System.getProperty("is.debug") != null) {
				System.out.println(new StringBuffer("Unable to write file containing directories to recursively delete: ").append(e).toString());
				e.printStackTrace();
			}
		} finally {
			if (pw != null)
				pw.close();
		}
		return fileName;
	}
}
