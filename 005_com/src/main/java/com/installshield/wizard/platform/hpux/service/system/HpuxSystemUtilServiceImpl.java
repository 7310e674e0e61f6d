/*
 * Applies HP-UX environment variable changes at two levels: the shell startup scripts chosen by
 * scope, and a manager for the current process that every mutator updates. Scope 1 maps to
 * /etc/profile and /etc/csh.login and is used only when the user name is root; scope 2 maps to
 * .profile and .login in the home directory; any other scope touches no script. The script groups
 * are static, so all instances share them, and cleanup() writes their changes out once per JVM. At
 * exit, deleteFilesAfterExit writes the queued files and directories into temporary list files and
 * launches an external remover script on them.
 */
package com.installshield.wizard.platform.hpux.service.system;

import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.LockedFilesHandler;
import com.installshield.wizard.platform.common.environment.BourneShellManager;
import com.installshield.wizard.platform.common.environment.CShellManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManager;
import com.installshield.wizard.platform.common.environment.EnvironmentVariableManagerGroup;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;
import com.installshield.wizard.service.system.SystemUtilServiceImplementor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of the SystemUtilService for HPUX.
 *
 */
public class HpuxSystemUtilServiceImpl extends PureJavaSystemUtilServiceImpl implements SystemUtilServiceImplementor, LockedFilesHandler {

    /**
     * Startup scripts read by csh and Bourne-type shells; the user-level names are resolved
     * against user.home.
     */
    private static final String systemCshScript = "/etc/csh.login";
    private static final String userCshScript = ".login";
    private static final String systemBourneScript = "/etc/profile";
    private static final String userBourneScript = ".profile";

	/**
	 * Built lazily in getEnvVarGroup and shared by all instances; set back to null if building it
	 * hits an IOException.
	 */
	private static EnvironmentVariableManagerGroup userEnvVarGroup; 
	private static EnvironmentVariableManagerGroup systemEnvVarGroup;
    /**
     * Static, so after the first cleanup() in the JVM, a later call from any instance persists
     * nothing.
     */
    private static boolean envVarsCleanedUp = false;
    /**
     * Created by the first getEnvVarGroup call; each public mutator calls getEnvVarGroup before
     * using this field, so that call must stay first.
     */
    private ProcessEnvironmentVariableManager currentProcessEnvVarManager;
	
	/**
	 * Changes the script files only when the scope maps to a group, and then marks a logout as
	 * required; the current process is updated in every case, so a scope 1 request from a non-root
	 * user still affects this process.
	 */
	public void appendEnvironmentVariable(String varName, String varValue, String separator, int scope) throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.appendVariable(varName, varValue, separator);
			setLogoutRequired(true);
		}
		currentProcessEnvVarManager.appendVariable(varName, varValue, separator);

	}
    	
    	/**
    	 * Returns false when the script is missing, so no manager is made for it; an existing but
    	 * read-only script stops the whole operation with error 399. Security exceptions from the
    	 * checks are wrapped.
    	 */
    	private boolean checkScriptFile(String file) throws ServiceException {
		boolean fileExists = false;
		File f = new File(file);
		if (f.exists()) {
			try {
				if (!f.canWrite()) {
					throw new ServiceException(399, 
								   LocalizedStringResolver.resolve ("com.installshield.wizard.platform.hpux.i18n.HpuxResources", 
												    "systemUtil.cannotWriteScript", 
												    new String[] { file }));
				} else {
					fileExists = true;
				}
			} catch (SecurityException e) {
				throw new ServiceException(e);
			} 
		}

		return fileExists;
	}

	/**
	 * Persists each group that was built; a scope never requested has no group and is skipped.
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

	/**
	 * Defaults to scope 2, the user's scripts.
	 */
	public void deleteEnvironmentVariable(String varName) throws ServiceException { 	
		deleteEnvironmentVariable(varName, 2);
	}

	public void deleteEnvironmentVariable(String varName, int scope) throws ServiceException { 	
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.deleteVariable(varName);
			setLogoutRequired(true);
		}
		currentProcessEnvVarManager.deleteVariable(varName);

	}

	/**
	 * Does nothing when the remover script is missing. Otherwise the script and the directory list
	 * file are taken off the delete queue, since they are handed to the script explicitly at the
	 * end of the file list.
	 */
	public void deleteFilesAfterExit() {
		say("deleteFilesAfterExit()");
		String scriptFileName = HpuxUtils.getLockedFileRemover();
		if(!(new File(scriptFileName)).exists()) {
			if (System.getProperty("is.debug") != null) {
				say("Cleanup script does not exist: " + scriptFileName);
			}
			return;
		}
		
		FileUtils.clearTempFile(scriptFileName);
		removeFileToDeleteOnExit(scriptFileName);

		String dirsToRecursivelyDeleteOnExitFileName = writeDirsToDelete();

		FileUtils.clearTempFile(dirsToRecursivelyDeleteOnExitFileName);
		removeFileToDeleteOnExit(dirsToRecursivelyDeleteOnExitFileName);

		Enumeration e = filesToDeleteOnExit();
		// The script runs when at least one file or directory is queued.
		if (e.hasMoreElements() || new File(dirsToRecursivelyDeleteOnExitFileName).length() > 0) {
			final boolean debug = System.getProperty("is.debug") != null;
			PrintWriter filesOut = null;
			
			try {
				String filesToDeleteFileName = FileUtils.createTempFile();
				
				FileOutputStream fout = new FileOutputStream(filesToDeleteFileName);
				filesOut = new PrintWriter(fout);
				
				String s = null;
				// Each queued path goes into the list file and off the in-memory queue.
				while (e.hasMoreElements()) {
					s = (String)e.nextElement();
					filesOut.println(s);
					removeFileToDeleteOnExit(s);
				}
				
				// The list ends with the script, the list file and the directory list, so these
				// are passed to the script along with the queued files.
				filesOut.println(scriptFileName);
				filesOut.println(filesToDeleteFileName);
				filesOut.println(dirsToRecursivelyDeleteOnExitFileName);
				
				filesOut.flush();
				filesOut.close();
				filesOut = null;

				FileUtils.clearTempFile(filesToDeleteFileName);

				// Builds script -F list [-R dirs] [-d]; -d is added when is.debug is set to any
				// value, even an empty one.
				Vector cmd = new Vector(10);
				cmd.addElement( scriptFileName );
				cmd.addElement ( "-F" );
				cmd.addElement ( filesToDeleteFileName );
				if (dirsToRecursivelyDeleteOnExitFileName != null
						&& dirsToRecursivelyDeleteOnExitFileName.length() > 0 ) {
					cmd.addElement ("-R");
					cmd.addElement ( dirsToRecursivelyDeleteOnExitFileName );
				}
				
				if (debug) {
					cmd.addElement ("-d");
				}
				
				String[] cmdArray = new String[cmd.size()];					
				
				say("running cmdArray:");
				for (int i = 0; i < cmd.size();  i++ ) {
					cmdArray[i]=(String)cmd.elementAt(i);
					say ("  " + cmdArray[i]);
				}
				
				// The process is started without waiting for it or reading its output; any failure
				// here is printed and not thrown.
				Runtime.getRuntime().exec( cmdArray );
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				if (filesOut != null) {
					filesOut.close();
				}
			}
		}
    }
	
	/**
	 * Builds the group for a scope on first use, adding a Bourne and a C shell manager only for
	 * scripts that exist and are writable, so a group can be empty. Scope 1 without the root user,
	 * or any scope other than 1 or 2, returns null.
	 */
	private EnvironmentVariableManagerGroup getEnvVarGroup(int scope) throws ServiceException {
		EnvironmentVariableManagerGroup group = null;
		EnvironmentVariableManager manager = null;
		if ( currentProcessEnvVarManager == null ) {
			currentProcessEnvVarManager = new ProcessEnvironmentVariableManager();
		}
		try {
			if (scope == 1 && System.getProperty("user.name").equals("root")) {
				if (systemEnvVarGroup == null) {
					systemEnvVarGroup = new EnvironmentVariableManagerGroup();
					if (checkScriptFile(systemBourneScript)) {
						manager = new BourneShellManager(systemBourneScript);
						manager.initialize();
						systemEnvVarGroup.add(manager);
					}
					if (checkScriptFile(systemCshScript)) {
						manager = new CShellManager(systemCshScript);
						manager.initialize();
						systemEnvVarGroup.add(manager);
					}
				}
				group = systemEnvVarGroup;
			} else if (scope == 2) {
				if (userEnvVarGroup == null) {
					userEnvVarGroup = new EnvironmentVariableManagerGroup();
					String tempFile = FileUtils.createFileName(System.getProperty("user.home"), userBourneScript);
					if (checkScriptFile(tempFile)) {
						manager = new BourneShellManager(tempFile);
						manager.initialize();
						userEnvVarGroup.add(manager);
					}
					tempFile = FileUtils.createFileName(System.getProperty("user.home"), userCshScript);
					if (checkScriptFile(tempFile)) {
						manager = new CShellManager(tempFile);
						manager.initialize();
						userEnvVarGroup.add(manager);
					}
				}
				group = userEnvVarGroup;
			}
			return group;
		} catch (IOException e) {
			// Drops the partly built group so the next call rebuilds it from the scripts instead
			// of reusing an incomplete one.
			if (scope == 1) {
				systemEnvVarGroup = null;
			} else if (scope == 2) {
				userEnvVarGroup = null;
			}
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Reads through HpuxEnvironment without consulting the script groups.
	 */
	public String getEnvironmentVariable(String varName) throws ServiceException {
		return HpuxEnvironment.getProcessEnvironmentVariable(varName);
	}
	
	protected String getPlatformIdImpl(){
		return "hpuxppk";
	}
	
	/**
	 * Returns the value held by the script group for the scope, or null when the scope maps to no
	 * group.
	 */
	public String getRawEnvironmentVariable(String varName, int scope) throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			return group.getVariable(varName);
		} else {
			return null;
		}
	}

	public int getSystemCompatibility() {
		return HpuxUtils.getCompatibilityScore();
	}

	/**
	 * Registers this object as the FileUtils locked-files handler after the parent's setup and
	 * before HpuxUtils.loadLibrary runs.
	 */
	public void initialized() {
		say("initializing ... ");
		super.initialized();
		FileUtils.setLockedFilesHandler(this);
		HpuxUtils.loadLibrary(getServices());
	}

	public void prependEnvironmentVariable(String varName, String varValue, String separator, int scope) throws ServiceException {
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.prependVariable(varName, varValue, separator);
			setLogoutRequired(true);
		}
		currentProcessEnvVarManager.prependVariable(varName, varValue, separator);

	}

	/**
	 * Unlike the file service's say, prints whenever is.debug is set, even to an empty string.
	 */
	private void say (String message) {
		if (System.getProperty("is.debug") != null) {
				System.out.println("HpuxSystemUtilServiceImpl: " + message);
            }
	}
	
	/**
	 * Defaults to scope 2, the user's scripts.
	 */
	public void setEnvironmentVariable(String varName, String varValue) throws ServiceException { 
		setEnvironmentVariable(varName, varValue, 2);
	}
	
	public void setEnvironmentVariable(String varName, String varValue, int scope) throws ServiceException { 
		verifyVariableName(varName);
		EnvironmentVariableManagerGroup group = getEnvVarGroup(scope);
		if (group != null) {
			group.setVariable(varName, varValue);
			setLogoutRequired(true);
		} 
		currentProcessEnvVarManager.setVariable(varName, varValue);
	}
	
	/**
	 * Follows the same order as appendEnvironmentVariable: script group first when there is one,
	 * then the current process.
	 */
	public void unAppendEnvironmentVariable(String varName, String varValue, String separator, int scope) throws ServiceException {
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
	 * verify the validity of the variable name
	 * @param varName java.lang.String
	 * @exception ServiceException thrown if the name is null or empty string
	 */
	private void verifyVariableName(String varName) throws com.installshield.wizard.service.ServiceException {
		if(varName == null || varName.length() == 0) {
			throw new com.installshield.wizard.service.ServiceException(399, LocalizedStringResolver.resolve ("com.installshield.wizard.platform.hpux.i18n.HpuxResources","systemUtil.variableNameRequired"));
		}
	}
	
	/**
	 * Writes each directory queued for recursive deletion on its own line of a new temp file,
	 * takes it off the delete-on-exit queue, and returns that file's path. If creating the temp
	 * file fails, "" is returned; if only opening it fails, the path comes back with no lines
	 * written. The close in finally also flushes the writer.
	 */
	private String writeDirsToDelete() {
		Enumeration e;
		PrintWriter dirsOut = null;
		String dirsFile = "";
		try {
			e = super.directoriesToRecursivelyDeleteOnExit();
			dirsFile = FileUtils.createTempFile();
			FileOutputStream fout = new FileOutputStream(dirsFile);
			dirsOut = new PrintWriter(fout);
			String s = null;
			while (e.hasMoreElements()) {
				s = (String)e.nextElement();
				dirsOut.println(s);
				removeFileToDeleteOnExit(s);
			}
		} catch (java.io.IOException eio) {
				if (System.getProperty("is.debug") != null) {
					System.out.println("Unable to write file containing directories to recursively delete: " + eio);
					eio.printStackTrace();
				}
		} finally {
			if (dirsOut != null) {
				dirsOut.close();
			}
		}
		return dirsFile;
	}	
}
