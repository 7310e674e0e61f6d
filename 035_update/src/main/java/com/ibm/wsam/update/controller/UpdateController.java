/*
 * Runs one update action on an installed product, configured by a properties file named on the
 * command line. main prints the installer version, handles the version and help actions itself,
 * and otherwise builds the shared controller and calls execute(CommandLine). That method loads the
 * input properties and may overlay values from an installer options file through replaceMap. It
 * then either runs the action at once (internal.skipis=yes) or starts the InstallShield "run"
 * class silently. The wizard-facing execute sets file ownership, takes a lock file in the update
 * directory, dispatches on the action code to a sub-controller, and releases its own lock in a
 * finally block.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateFileService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UpdateController {

    /**
     * Name of the lock file created in the update directory; the three keys below name the
     * properties written into it.
     */
    private static final String LOCK_FILE = "lock.properties";
    private static final String LOCK_ACTION = "action";
    private static final String LOCK_LOG = "log";
    private static final String LOCK_CREATED = "created";

	/**
	 * Maps command-line action names to action codes; actionTypeToName holds the reverse mapping,
	 * which lockProduct uses to record the running action.
	 */
	private static final Map actionNameMap = new HashMap();
    private static final Map actionTypeToName;
    
	/**
	 * Maps keys from an installer options file to input property names. Several keys share one
	 * target, so when more than one appears, the last matching line with a non-empty value wins.
	 */
	private static final Map replaceMap;
	
    private static final String UPDATE_ACTION_PROPERTY = "update.action";
    private static final String PRODUCT_LOCATION_PROPERTY = "product.location";
    private static final Logger logger;
    
    /**
     * The controller that main builds or init sets, returned by get().
     */
    private static UpdateController updateController;

    protected UpdateContextImpl updateContext;
    private String inputFileName;
    private String insOptFileName;
    private Properties inputProperties;
    private int action;
    private boolean skipIs;
    /**
     * Non-null only while this process owns the lock, so unlockProduct never deletes a lock that
     * another process holds.
     */
    private File lockFile;

    /**
     * Codes 9 (version) and help return before any controller exists. Any exception prints its
     * message and ends the JVM with status 1.
     */
    public static void main(String args[]) {
        try {
        	// Assigned before anything else so the version banner can be printed even when parsing
        	// the arguments fails.
        	installerProperties = UpdateInstallerProperties.getInstance();
        	MessageService.printStdout("Update installer version {0}, build {1}", installerProperties.getVersion(), installerProperties.getBuildDate());
            CommandLine cmdLine = new CommandLine(args);
        	// version command: the version has already been printed
        	if (cmdLine.getAction() == 9)
        		return;
        	if (cmdLine.getAction() == CommandLine.ACTION_HELP) {
				System.out.println(CommandLine.getHelp());
				return;
        	}
            updateController = new UpdateController();
            updateController.execute(cmdLine);
        } catch (Exception exception) {
			logger.error("Failed: {0}", exception);
	        MessageService.printStdout("Failed: {0}", exception.getMessage());
	        System.exit(1);
        }        
    }

	/**
	 * Order matters: the input file must be loaded before replaceProperties writes overrides into
	 * it, and the context is built last so it sees those overrides.
	 */
	void execute(CommandLine cmdLine) throws UpdateException {
        inputFileName = cmdLine.getInputFile();
        action = cmdLine.getAction();
        loadInputProperties();
        if (cmdLine.isInsOptFileSpecified()) {
        	insOptFileName = cmdLine.getInsOptFileName();
            replaceProperties();
        }
        updateContext = new UpdateContextImpl(inputProperties); 
        String skipIs = inputProperties.getProperty("internal.skipis");
        // Only "yes" after trimming selects the direct path; " yes " qualifies, "YES" does not.
        if (skipIs != null && skipIs.trim().equals("yes")) {
            this.skipIs = true;
            try {
                // Runs the action without InstallShield, so the context gets a null wizard action
                // and event.
                execute(null, null);
            } catch (Exception e) {
            	throw new UpdateException("{0}", e.getMessage());
            }
        } else 
            launchInstallShield();
    }
    
    private void unlockProduct() {
		if (lockFile == null)
			return;
		if (!lockFile.delete())
			logger.warn("Can''t delete lock file ''{0}''.", lockFile);	        
    }
    
    /**
     * createNewFile is an atomic check-and-create, so only one process can obtain a fresh lock. If
     * the file already exists, the holder's action, time and log are read so they can be reported.
     */
    private void lockProduct() throws UpdateException {
    	UpdateFileService fs = updateContext.getFileService();
    	String updateDir = fs.getUpdateDir();
    	UpdateFileService.createDir(updateDir);
    	fs.setFileOwnerAndGroup(updateDir, fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
    	Properties properties = new Properties();
    	lockFile = new File(updateDir + File.separator + LOCK_FILE);
    	boolean lockFileRc;
    	try {
    		lockFileRc = lockFile.createNewFile();
    	} catch (IOException e) {
    		throw new UpdateException("Failed to create file {0}: {1}", lockFile, e);
    	}
    	if (!lockFileRc) {
    		// lock file already exists: wait briefly, then read who holds it
    		try {
    			// Gives a process that has just created the file, and not yet stored its
    			// properties, time to write them; any read failure is ignored and each field reads
    			// "UNKNOWN".
    			Thread.sleep(1000);
    			InputStream reader = new FileInputStream(lockFile);
    			try {
    				properties.load(reader);
    			} finally {
    				reader.close();
    			}
    		} catch (Exception e) {
    			// ignore
    		}
    		String lockAction = properties.getProperty(LOCK_ACTION, "UNKNOWN"); 
    		String lockCreated = properties.getProperty(LOCK_CREATED, "UNKNOWN"); 
    		String lockLog = properties.getProperty(LOCK_LOG, "UNKNOWN");
			// With update.breakLock=true the existing lock is taken over: its contents are
			// overwritten below and this process deletes it at the end.
			if (!updateContext.getInputProperties().getProperty("update.breakLock", "false").trim().equals("true")) {
				// the lock is held by another process, so it must not be removed on unlock
				File lockedFile = lockFile;
				lockFile = null;
				throw new UpdateException("The product is locked for action {0} at time {1}, see {2} log for details. To remove lock delete file {3}", lockAction, lockCreated, lockLog, lockedFile);
			}
    	}
    	// Removes the lock even if the JVM exits before unlockProduct runs.
    	lockFile.deleteOnExit();
    	String logFileName = updateContext.getLogFile();
    	// Every code that the dispatch switch accepts has a name in actionTypeToName.
    	properties.setProperty(LOCK_ACTION, (String)actionTypeToName.get(new Integer(action)));
    	properties.setProperty(LOCK_CREATED, new Date().toString());
    	properties.setProperty(LOCK_LOG, logFileName);
    	FileOutputStream os = null;
    	try {
    		os = new FileOutputStream(lockFile);
    		properties.store(os, "");
    		os.close();
    	} catch (Exception e) {
    		throw new UpdateException("Failed to update lock file {0}: {1}", lockFile, e);
    	} finally {
    		if (os != null) {
    			try {
    				os.close();
    			} catch (IOException ignored) {
    			}
    		}
    	}
    }
    
    /**
     * Loads the framework entry class by name, so it is resolved only at run time. A missing class
     * or any failure inside its main surfaces as one UpdateException.
     */
    private void launchInstallShield() throws UpdateException {
        try {
            // "run" is the entry class of the InstallShield framework.
            Class runClass = Class.forName("run");

            // Set up arguments for the main method.
            Class[] paramTypes = new Class[1];
            // The parameter type is String[].class, which matches main(String[]).
            paramTypes[0] = (new String[0]).getClass();
            String[] rargs = new String[1];
            rargs[0] = "-silent";

            // Invoke the main method.
            Method method = runClass.getMethod("main", paramTypes);
            // The receiver is null because main is static. The String[] is wrapped in Object[] so
            // it is passed as the single argument rather than spread out as separate arguments.
            method.invoke(null, new Object[] {rargs});
        }
        catch(Exception e) {
            throw new UpdateException("Failed to start InstallShield: {0}", e);
        }        
    }
    

    /**
     * A missing or unreadable input file becomes an UpdateException that names the file.
     */
    private void loadInputProperties() throws UpdateException {
        inputProperties = new Properties();
        try {
            InputStream in = new FileInputStream(inputFileName);
            try {
                inputProperties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new UpdateException("Failed to load properties from file {0}: {1}", inputFileName, e);
        }
    }
    
	/**
	 * Reads lines of the form key=value, skipping blank and # lines. For example, "-W
	 * wasService.user = admin" gives key "-W wasService.user" and value admin, which sets
	 * updateVe.was.user=admin.
	 */
	private void replaceProperties() throws UpdateException {
		BufferedReader bfr = null;
		try {
			bfr = new BufferedReader(new InputStreamReader(new FileInputStream(insOptFileName)));
			while (true) {
				String line = bfr.readLine();
				if (line == null)
					break;
				line = line.trim();
				if (line.length() <= 0 || line.charAt(0) == '#')
					continue;
				int separPos = line.indexOf('=');
				// Lines with no '=' or with '=' as the last character carry no value and are
				// skipped.
				if (separPos == -1 || separPos == line.length()-1)
					continue;
				String key = line.substring(0, separPos).trim();
				// The line was trimmed and '=' is not its last character, so the value holds at
				// least one non-space character and charAt(0) below cannot fail.
				String value = line.substring(separPos+1).trim();
				// A quoted value loses its surrounding quotes, for example "\"C:\\IBM\"" becomes
				// C:\IBM; a value of just "" or a lone " becomes empty and is then dropped below.
				if (value.charAt(0) == '"' && value.charAt(value.length()-1) == '"')
					value = value.substring(1, Math.max(1, value.length()-1)).trim();
				// This exact placeholder value is ignored, so the property from the input file
				// stays.
				if (value.equals("C:\\SOMEDIR"))
					continue;
				// Keys with no entry in replaceMap are ignored.
				String propToReplace = (String)replaceMap.get(key);
				if (propToReplace == null)
				    continue;
				// An empty value (e.g. from "") leaves the input file's value in place.
				if (value.length() > 0)
				    inputProperties.setProperty(propToReplace, value);
			}
		} catch (Exception e) {
			throw new UpdateException("Failed to load properties from file {0}: {1}", insOptFileName, e);
		} finally {
			if (bfr != null) {
				try {
					bfr.close();
				} catch (IOException e) {
				}
			}
		}
	}	    

	/**
	 * Sets the controller returned by get(); null clears it.
	 */
	public static void init(UpdateController controller) {
		updateController = controller;
	}

	public static UpdateController get() {
		return updateController;
	}

	/**
	 * Ownership of logs, logs/update and the log file is set before locking. A RollbackException
	 * is rethrown with only its message and without the "Failed" output; any other Exception is
	 * logged, printed and rethrown. In every case the finally block releases a lock this process
	 * owns.
	 */
	public void execute(WizardAction wizardAction, WizardBeanEvent wizardEvent) throws UpdateException {
		try {
	        updateContext.setWizardAction(wizardAction);
	        updateContext.setWizardBeanEvent(wizardEvent);
			UpdateFileService fs = updateContext.getFileService();
        	fs.setFileOwnerAndGroup(updateContext.getProductDir() + File.separator + "logs", fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
	        fs.setFileOwnerAndGroup(updateContext.getProductDir() + File.separator + "logs" + File.separator + "update", fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
        	fs.setFileOwnerAndGroup(updateContext.getLogFile(), fs.getDefaultFileOwner(), fs.getDefaultFileGroup());
        	// Taken after the context has received the wizard objects and before any action code
        	// runs, so two runs never work on the product at the same time.
        	lockProduct();
			switch (action) {
				case CommandLine.ACTION_LIST_INSTALLED_UPDATES:
					listInstalledUpdates();
					break;
				case CommandLine.ACTION_PREPARE_INSTALL:
					prepareInstall();
					break;
				case CommandLine.ACTION_PREPARE_UNINSTALL:
					prepareUninstall();
					break;
				case CommandLine.ACTION_CLEAN_PREPARED:
					cancelPrepare();
					break;
				case CommandLine.ACTION_INSTALL:
					install();
					break;
				case CommandLine.ACTION_UNINSTALL:
					uninstall();
					break;
				case CommandLine.ACTION_ROLLBACK:
					rollback();
					break;
				default:
					// InternalError is an Error, not an Exception, so it bypasses both catch
					// blocks; the finally still releases the lock.
					throw new InternalError();
			}
			logger.info("Finished successfully");
	        MessageService.printStdout("Finished successfully");
		} catch (RollbackException r) {
			throw new UpdateException("{0}", r.getMessage());
		} catch (Exception exception) {
			logger.error("Failed: {0}", exception);
	        MessageService.printStdout("Failed: {0}", exception.getMessage());
	        throw new UpdateException("{0}", exception.getMessage());
		} finally {
	    	unlockProduct();
		}
	}

	private void listInstalledUpdates() throws UpdateException {
        MessageService.printStdout("Action: display installed updates");
		logger.info("Action: display installed updates");
		// A static call, so no controller object is built for this read-only listing.
		PrepareUninstallController.listInstalledUpdates(updateContext);
	}

	private void cancelPrepare() throws UpdateException {
        MessageService.printStdout("Action: cancel prepared");
		logger.info("Action: cancel prepared");
		// Each action method prints and logs its action name, then delegates all work to a
		// controller built on the shared context.
		new CancelPrepareController(updateContext).execute();
	}

	private void rollback() throws UpdateException {
        MessageService.printStdout("Action: rollback");
		logger.info("Action: rollback");
		new RollbackController(updateContext).execute();
	}

	private void prepareUninstall() throws UpdateException {
        MessageService.printStdout("Action: prepare uninstall");
		logger.info("Action: prepare uninstall");
		PrepareUninstallController c = new PrepareUninstallController(updateContext);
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

	/**
	 * Protected, unlike the other action methods, so a subclass can replace the install step.
	 */
	protected void install() throws UpdateException {
        MessageService.printStdout("Action: install");
		logger.info("Action: install");
		InstallController c = new InstallController(updateContext);
		c.execute();
	}

	static {
		// Code 9 is the version action that main handles before any controller is built.
		actionNameMap.put("install", new Integer(CommandLine.ACTION_INSTALL));
		actionNameMap.put("prepareInstall", new Integer(CommandLine.ACTION_PREPARE_INSTALL));
		actionNameMap.put("uninstall", new Integer(CommandLine.ACTION_UNINSTALL));
		actionNameMap.put("prepareUninstall", new Integer(CommandLine.ACTION_PREPARE_UNINSTALL));
		actionNameMap.put("rollback", new Integer(CommandLine.ACTION_ROLLBACK));
		actionNameMap.put("cleanPrepared", new Integer(CommandLine.ACTION_CLEAN_PREPARED));
		actionNameMap.put("displayInstalledUpdates", new Integer(CommandLine.ACTION_LIST_INSTALLED_UPDATES));
		actionNameMap.put("version", new Integer(9));

		actionTypeToName = new HashMap();
		actionTypeToName.put(new Integer(CommandLine.ACTION_INSTALL), "install");
		actionTypeToName.put(new Integer(CommandLine.ACTION_PREPARE_INSTALL), "prepareInstall");
		actionTypeToName.put(new Integer(CommandLine.ACTION_UNINSTALL), "uninstall");
		actionTypeToName.put(new Integer(CommandLine.ACTION_PREPARE_UNINSTALL), "prepareUninstall");
		actionTypeToName.put(new Integer(CommandLine.ACTION_ROLLBACK), "rollback");
		actionTypeToName.put(new Integer(CommandLine.ACTION_CLEAN_PREPARED), "cleanPrepared");
		actionTypeToName.put(new Integer(CommandLine.ACTION_LIST_INSTALLED_UPDATES), "displayInstalledUpdates");
		actionTypeToName.put(new Integer(9), "version");
		
		replaceMap = new HashMap();
		// Both this key and "-P am.installLocation" set product.location.
		replaceMap.put("-P installLocation", PRODUCT_LOCATION_PROPERTY);
		
		replaceMap.put("-P veInstall.active", "updateVe");
		
		replaceMap.put("-W wasDiscovery.wasBaseDir", "updateVe.wasHome");
		replaceMap.put("-W wasService.destinationWas", "updateVe.wasHome");
		
		replaceMap.put("-W wasUserInfo.soapConnectorPort", "updateVe.was.soap.port");
		replaceMap.put("-W wasService.soapConnectorPort", "updateVe.was.soap.port");
		
		replaceMap.put("-W wasUserInfo.qualifiedHostname", "updateVe.was.soap.host");
		replaceMap.put("-W wasService.qualifiedHostname", "updateVe.was.soap.host");
		
		replaceMap.put("-W wasNodeInfoPanel.wasNodeName", "updateVe.was.node");
		
		replaceMap.put("-W wasService.serverName", "updateVe.was.server");
		replaceMap.put("-W wasUserInfo.serverName", "updateVe.was.server");
		replaceMap.put("-W serverDiscPanel.serverName", "updateVe.was.server");
		
		replaceMap.put("-W wasService.user", "updateVe.was.user");
		replaceMap.put("-W wasUserInfo.user", "updateVe.was.user");
		
		replaceMap.put("-W wasService.password", "updateVe.was.password");
		replaceMap.put("-W wasUserInfo.password", "updateVe.was.password");

		replaceMap.put("-W oraConfigPanel.jdbcPath", "ms.oracle.driver.path");
		replaceMap.put("-W dbConfigure.jdbcPath", "ms.oracle.driver.path");
		
		// Placed after the other entries, so a later duplicate key here would replace an earlier
		// mapping.
		replaceMap.put("-P am.installLocation", PRODUCT_LOCATION_PROPERTY);
		
		// on 64-bit Windows, set sun.arch.data.model when it is missing
		if (OsUtils.isWindows() && System.getProperty("sun.arch.data.model") == null && System.getProperty("os.arch").equalsIgnoreCase("amd64"))
			System.setProperty("sun.arch.data.model", "64");
		
		// The logger is assigned last in this block, so nothing above may log.
		logger = Logger.get(UpdateController.class);
	}

    /**
     * Assigned in main; it stays null when the controller is started through init instead.
     */
    private static UpdateInstallerProperties installerProperties;
}
