/*
 * Implements the Solaris system utility service: environment variable edits written both to shell
 * login scripts and to the running process, plus deletion of files and directories after the
 * installer exits. Each edit method checks the name, asks getEnvVarGroup for the script group of
 * the requested scope, edits that group and marks a logout as required, then edits the process
 * environment. The script groups are static, so every instance shares them, and cleanup writes
 * them to disk once per JVM. deleteFilesAfterExit writes the pending file and directory lists to
 * temporary files and starts an external remover script on them.
 */
package com.installshield.wizard.platform.solaris;

import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LockedFilesHandler;
import com.installshield.wizard.platform.common.environment.BashShellManager;
import com.installshield.wizard.platform.common.environment.BourneShellManager;
import com.installshield.wizard.platform.common.environment.CShellManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManagerGroup;
import com.installshield.wizard.platform.solaris.util.Environment;
import com.installshield.wizard.platform.solaris.util.LibraryLoader;
import com.installshield.wizard.platform.solaris.util.LockedFileUtils;
import com.installshield.wizard.platform.solaris.util.ProcessEnvironmentVariableManager;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;
import com.installshield.wizard.service.system.SystemUtilServiceImplementor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class SolarisSystemUtilServiceImpl 
	extends PureJavaSystemUtilServiceImpl 
	implements SystemUtilServiceImplementor, LockedFilesHandler {

	/**
	 * Returned by getPlatformIdImpl as this service's platform ID.
	 */
	public static final String PLATFORM_ID = "solaris";
	
	/**
	 * The system scripts are absolute paths; the user scripts are file names resolved against the
	 * user.home property in getEnvVarGroup.
	 */
	private static final String systemCshScript = "/etc/csh.login";
	private static final String userCshScript = ".login";
	private static final String systemBourneScript = "/etc/profile";
	private static final String userBourneScript = ".profile";
	private static final String userBashProfileScript = ".bash_profile";
	private static final String userBashLoginScript = ".bash_login";
	
	/**
	 * Built on the first request for their scope and reused afterwards; set back to null when
	 * reading a script fails, so a later request reads the scripts again.
	 */
	private static EnvironmentVariableManagerGroup userEnvVarGroup = null;
	private static EnvironmentVariableManagerGroup systemEnvVarGroup = null;
	/**
	 * Static, so once any instance has run cleanup, later cleanup calls on any instance do
	 * nothing.
	 */
	private static boolean envVarsCleanedUp = false;
	
	/**
	 * Created on the first getEnvVarGroup call, so every method that uses it must call
	 * getEnvVarGroup first.
	 */
	private ProcessEnvironmentVariableManager currentProcessEnvVarManager;

	/**
	 * When no group exists for the scope (for example scope 1 for a user other than root), only
	 * the running process is changed and no logout is requested.
	 */
	public void appendEnvironmentVariable(String varName, String varValue, String separator, int scope) 
		throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.appendVariable(varName, varValue, separator);
			setLogoutRequired(true);
		}
		// Non-null here because getEnvVarGroup created it above.
		currentProcessEnvVarManager.appendVariable(varName, varValue, separator);
		}
	
	/**
	 * Forces updates of the user and system environment variable managers.
	 * This only occurs once per session regardless of how many times or which
	 * service interface is used.
	 *
	 */	
	public void cleanup() throws ServiceException {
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
	
	public void deleteEnvironmentVariable(String varName) throws ServiceException {
		// 2 = user scope
		deleteEnvironmentVariable(varName, 2);
		}
	
	public void deleteEnvironmentVariable(String varName, int scope)
		throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.deleteVariable(varName);
			setLogoutRequired(true);
			}
		currentProcessEnvVarManager.deleteVariable(varName);
		}
	
	/**
	 * Does nothing when the remover script is missing; otherwise the script, the file list and the
	 * directory list are all removed from temporary and delete-on-exit tracking before the command
	 * is built.
	 */
	public void deleteFilesAfterExit() {
		say("deleteFilesAfterExit()");
		String lockingRemoverScript = LockedFileUtils.getLockedFileRemover();
		File lockingRemoverScriptFile = new File(lockingRemoverScript);
		
		if (!lockingRemoverScriptFile.exists()) {
			if (System.getProperty("is.debug") != null) {
				System.out.println("Cleanup script does not exist: " + lockingRemoverScript);
				}
			return;
			}
			
		// ensure that this file is no longer tracked as a temporary file
		FileUtils.clearTempFile(lockingRemoverScript);
		removeFileToDeleteOnExit(lockingRemoverScript);
		
		// Returns the path of a temporary file holding one directory per line, which are passed to
		// the script below.
		String dirListTmpFile = writeDirsToDelete();
		
		// ensure that this file is no longer tracked as a temporary file
		FileUtils.clearTempFile(dirListTmpFile);
		removeFileToDeleteOnExit(dirListTmpFile);

		// The script runs when files are pending or directories were written to dirListTmpFile.
		Enumeration e = filesToDeleteOnExit();
		if (e.hasMoreElements() || new File(dirListTmpFile).length() > 0) {
			String tmpFileStr;
			PrintWriter writer = null;
			
			try {
				tmpFileStr = FileUtils.createTempFile();
				FileOutputStream fos = new FileOutputStream(tmpFileStr);			
				writer = new PrintWriter(fos);
				
				while (e.hasMoreElements()) {
					String fileStr = (String) e.nextElement();
					writer.println(fileStr);
					// Each file is dropped from the pending set once written, so a later call does
					// not list it again.
					removeFileToDeleteOnExit(fileStr);
					}
				// The remover script and both list files go last, so the script also deletes
				// itself and its inputs after the pending files.
				writer.println(lockingRemoverScript);
				writer.println(tmpFileStr);
				writer.println(dirListTmpFile);
				
				writer.flush();
				writer.close();
				// Nulled so the finally block does not close the writer a second time.
				writer = null;
				
				// ensure that this file is no longer tracked as a temporary file
				FileUtils.clearTempFile(tmpFileStr);
				
				// Example: with both lists written and is.debug set, the command is the remover
				// script, -F, the file list, -R, the directory list and -d.
				Vector cmdarray = new Vector(10);
				cmdarray.addElement(lockingRemoverScript);
				cmdarray.addElement("-F");
				cmdarray.addElement(tmpFileStr);
			
				// writeDirsToDelete returns a non-empty path unless creating its temporary file
				// failed, in which case -R is left out.
				if (dirListTmpFile != null && dirListTmpFile.length() > 0) {
					cmdarray.addElement("-R");
					cmdarray.addElement(dirListTmpFile);
				}
	
				if (System.getProperty("is.debug") != null) {
					cmdarray.addElement("-d");
					}
						
				String[] cmdstr = new String[cmdarray.size()];
				say("running cmdArray:");
				for (int i=0; i<cmdarray.size(); i++) {
					cmdstr[i] = (String) cmdarray.elementAt(i);
					say("  " + cmdstr[i]);
				}
				
				// The process is started and not waited on, and its output is not read.
				Runtime.getRuntime().exec(cmdstr);
				} 
			catch (Exception ex) {
				// Any failure is only printed; the caller is never told the script did not start.
				ex.printStackTrace();
			} 
			finally {
				if (writer != null) {
					writer.close();
					}
				}
			}
		}
		
	/**
	 * Returns the system group only for scope 1 when user.name is root, the user group for scope
	 * 2, and null otherwise. A manager is added only for each script that exists; for example a
	 * user with just .profile and .login gets a Bourne and a C shell manager, in that order.
	 */
	private EnvironmentVariableManagerGroup getEnvVarGroup(int scope) throws ServiceException {
		EnvironmentVariableManagerGroup group = null;
		EnvironmentVariableManager manager = null;
		
		if (currentProcessEnvVarManager == null) {
			currentProcessEnvVarManager = new ProcessEnvironmentVariableManager();
		}
		
		try {
			// 1 = system scope, only available to root
			if ((scope == 1) &&
				System.getProperty("user.name").equals("root")) {
	
				if (systemEnvVarGroup == null) {
					systemEnvVarGroup = new EnvironmentVariableManagerGroup();
					
					// Read /etc/profile - Bourne environment variables
					// which are set for all shells.
					String script = systemBourneScript;
					if (new File(script).exists()) {
						manager = new BourneShellManager(script);
						manager.initialize();
						systemEnvVarGroup.add(manager);
						}
						
					// Read /etc/csh.login - C environment variables
					// which are set for all shells.
					script = systemCshScript;
					if (new File(script).exists()) {
						manager = new CShellManager(script);
						manager.initialize();
						systemEnvVarGroup.add(manager);
						}
					}
				// Reused on later calls, so scripts are read only once per JVM unless a read
				// failed.
				group = systemEnvVarGroup;
	
				}
	
			// 2 = user scope
			else if (scope == 2) {
				if (userEnvVarGroup == null) {
					userEnvVarGroup = new EnvironmentVariableManagerGroup();
	
					// Read $HOME/.profile - User's Bourne environment variables
					// for the Bourne shell.
					File profile = new File(System.getProperty("user.home"), userBourneScript);
					if (profile.exists()) {
						manager = new BourneShellManager(profile.getAbsolutePath());
						manager.initialize();
						userEnvVarGroup.add(manager);
						}
	
					//  Read $HOME/.bash_profile - User's Bourne Again Shell environment variables
					profile = new File(System.getProperty("user.home"), userBashProfileScript);
					if (profile.exists()) {
						manager = new BashShellManager(profile.getAbsolutePath());
						manager.initialize();
						userEnvVarGroup.add(manager);
						}
	
					//  Read $HOME/.bash_login - User's Bourne Again Shell environment variables
					profile = new File(System.getProperty("user.home"), userBashLoginScript);
					if (profile.exists()) {
						manager = new BashShellManager(profile.getAbsolutePath());
						manager.initialize();
						userEnvVarGroup.add(manager);
						}
	
					//  Read $HOME/.login - User's C environment variables
					profile = new File(System.getProperty("user.home"), userCshScript);				
					if (profile.exists()) {
						manager = new CShellManager(profile.getAbsolutePath());
						manager.initialize();
						userEnvVarGroup.add(manager);
						}
					}
				group = userEnvVarGroup;
				}
		
			}
		catch (IOException e) {
			// An IOException from reading a script is wrapped. The partly built group is dropped,
			// so the next call reads the scripts again.
			if (scope == 1) {
				systemEnvVarGroup = null;
			} else if (scope == 2) {
				userEnvVarGroup = null;
			}
			throw new ServiceException(e);
			}
	
		// Null for scopes other than 1 and 2, and for scope 1 when not running as root.
		return group;	
		}
		
	/**
	 * Reads the running process's environment rather than the login scripts, and does not check
	 * the name.
	 */
	public String getEnvironmentVariable(String varName) throws ServiceException {
		return Environment.getProcessEnvironmentVariable(varName);
		}
	
	/**
	 * Returns the String for the Platform ID.
	 */
	protected String getPlatformIdImpl() {
		return PLATFORM_ID;
	}
	
	/**
	 * Reads the value from the login scripts of the scope; returns null when that scope has no
	 * group.
	 */
	public String getRawEnvironmentVariable(String varName, int scope)
		throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			return group.getVariable(varName);
			}
		return null;
		}
	
	/**
	 * Returns an integer indicating the score to be assigned to this 
	 * Service Implementer.
	 */
	public int getSystemCompatibility() {
		return SystemCompatability.getScore();
		}
	
	/**
	 * The superclass setup runs first; then locked-file support and the native library are set up
	 * using this service's services.
	 */
	protected void initialized() {
		super.initialized();
		LockedFileUtils.initializeLockedFileSupport(getServices());
		LibraryLoader.loadLibrary(getServices());		
		}
	
	public void prependEnvironmentVariable(String varName, String varValue, String separator, int scope) 
												throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.prependVariable(varName, varValue, separator);
			setLogoutRequired(true);
			}
		currentProcessEnvVarManager.prependVariable(varName, varValue, separator);
		}
		
	/**
	 * Prints only when the is.debug system property is set.
	 */
	private void say(String s) {
		if (System.getProperty("is.debug") != null) {
			System.out.println("SolarisSystemUtilServiceImpl: " + s);
			}
		}
	
	public void setEnvironmentVariable(String varName, String varValue)
		throws ServiceException {
	// 2 = user scope
	setEnvironmentVariable(varName, varValue, 2);
	}
	
	public void setEnvironmentVariable(String varName, String varValue, int scope)
		throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.setVariable(varName, varValue);
			setLogoutRequired(true);
			}
		currentProcessEnvVarManager.setVariable(varName, varValue);
		}
	
	public void unAppendEnvironmentVariable(String varName, String varValue, String separator, int scope) 
		throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.unAppendVariable(varName, varValue, separator);
			setLogoutRequired(true);
			}
		currentProcessEnvVarManager.unAppendVariable(varName, varValue, separator);
		}
	
	public void unPrependEnvironmentVariable(String varName, String varValue, String separator, int scope) throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.unPrependVariable(varName, varValue, separator);
			setLogoutRequired(true);
			}
		currentProcessEnvVarManager.unPrependVariable(varName, varValue, separator);
		}
	
	/**
	 * A null or empty name throws ServiceException with code 399 and a localized message, before
	 * any script or process change.
	 */
	private void verifyVariableName(String varName) throws ServiceException {
		if ((varName == null) || (varName.length() == 0)) {
			throw new ServiceException(399,
						LocalizedStringResolver.resolve("com.installshield.wizard.platform.solaris.i18n.SolarisResources", "systemUtil.variableNameRequired"));
			}
		}
	
	/**
	 * Writes each directory marked for recursive deletion to a new temporary file and drops it
	 * from delete-on-exit tracking. If an IOException occurs, the file may be partly written, and
	 * the path is empty if the file was never created.
	 */
	private String writeDirsToDelete() {
		Enumeration e = null;
		PrintWriter writer = null;
		String tmpFileStr = "";
		
		try {
			e = super.directoriesToRecursivelyDeleteOnExit();
			
			tmpFileStr = FileUtils.createTempFile();
			FileOutputStream fos = new FileOutputStream(tmpFileStr);			
			writer = new PrintWriter(fos);
			
			while (e.hasMoreElements()) {
				String dirStr = (String) e.nextElement();
				writer.println(dirStr);
				removeFileToDeleteOnExit(dirStr);
				}
			} 
		catch (IOException ex) {
			if (System.getProperty("is.debug") != null) {
				System.out.println("Unable to write file containing directories to recursively delete: " + ex);
				ex.printStackTrace();
				}
		} 
		finally {
			if (writer != null) {
				writer.close();
				}
			}

		return tmpFileStr;
		}
	}
