package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Update ear file performer.
 */
public class UveEffectPerformer extends UvePerformerBase {
	private static final Logger logger = Logger.get(UveEffectPerformer.class);

	UveEffectPerformer(UveDefinition def, PerformerContext cxt) {
		super(def, cxt);
	}

	public long estimateDiskSpaceRequired() {
		return 0;
	}

	/**
	 * Helper method for reflective invocation of method without parameter types
	 * <p>
	 * 
	 * @param className
	 *            the class where the method with the specified signature is
	 *            declared
	 * @param obj
	 *            the object instance
	 * @param method
	 *            the name of the method
	 * @param param
	 *            the method's parameters, object for cloning parameter types
	 */
	public static void invoke(Class className, Object obj, String method,
			Object[] param) throws Exception {
		// Parameter types come from the runtime classes of the arguments, so no argument may be
		// null and a method declared with a supertype parameter is not found.
		Class[] paramClass = new Class[param.length];
		for (int i = 0; i < param.length; i++)
			paramClass[i] = param[i].getClass();
		invoke(className, obj, method, paramClass, param);
	}

	/**
	 * Helper method for reflective invocation of method with specified
	 * parameter types
	 * <p>
	 * 
	 * @param className
	 *            the class where the method with the specified signature is
	 *            declared
	 * @param obj
	 *            the object instance
	 * @param method
	 *            the name of the method
	 * @param paramClass
	 *            the method's parameter types
	 * @param param
	 *            the method's parameters
	 */
	public static void invoke(Class className, Object obj, String method,
			Class[] paramClass, Object[] param) throws Exception {
		// getDeclaredMethod finds only methods declared on this exact class, not inherited ones,
		// which is why the declaring class is passed in.
		Method m = className.getDeclaredMethod(method, paramClass);
		// Needed to call protected or private methods such as URLClassLoader.addURL.
		m.setAccessible(true);
		m.invoke(obj, param);
	}

	/**
	 * Entry method
	 */
	public void perform() throws UpdateException {
		ProductEnvironment env = updateContext.getProductEnvironment();
		String appServer = env.getRequiredProperty("APPSERVER");
		int code = env.getAppServerProduct();

		// Code 1 selects the WAS path and code 2 the WebLogic path; any other code fails the
		// action.
		switch (code) {
		case 1:
			wasPerfom();
			break;
		case 2:
			wlsPerfom();
			break;
		default:
			// The doubled quote is message-format escaping and shows as a single apostrophe.
			throw new UpdateException("Can''t deploy EAR files to \"{0}\" application server", appServer);
		}

	}

	/**
	 * Perform for WebLogic ear update
	 * 
	 * @throws UpdateException,
	 * thrown when any exception occurred in the update ear processing
	 */
	private void wlsPerfom() throws UpdateException {

		String jarFile = updateContext.getRequiredInputProperty("wls.library");
		if (jarFile == null) {
			throw new UpdateException("Required property {0} is missing from the input file",
					"wls.library");
		}
		jarFile = jarFile.trim();

		// The jar with the WebLogicDeployer implementation is added to the
		// system classloader through the protected URLClassLoader.addURL,
		// so a reflection based solution is used.
		try {
			URL jarURL = new File(jarFile).toURL();
			// This cast throws when the system classloader is not a URLClassLoader; the catch
			// below turns it into an UpdateException.
			URLClassLoader loader = (URLClassLoader) ClassLoader
					.getSystemClassLoader();
			invoke(URLClassLoader.class, loader, "addURL", new Object[] {
					jarURL });
			// The deployer must come through this loader after addURL so that its WebLogic imports
			// resolve against the added jar.
			Class deployerClass = loader
					.loadClass("com.ibm.wsam.update.action.updateve.WebLogicDeployer");
			// Only the interface is referenced here, so this class loads without the WebLogic jar
			// on the classpath.
			WebLogicDeployerInterface deployer = (WebLogicDeployerInterface) deployerClass
					.newInstance();
			deployer.deployEars(def, this.updateContext);
		} catch (Throwable e) {
			throw new UpdateException("Deployment .ears to WebLogic failed: {0}",
					e);
		}

	}

	/**
	 * Perform for WAS ear update
	 * 
	 * @throws UpdateException,
	 * thrown when any exception occurred in the update ear processing
	 */
	private void wasPerfom() throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();
		String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
		// This JACL script is extracted by UvePreparePerformer, so the prepare step must run
		// first.
		String jaclFile = prepareDirSp + JACL_FILE;
		String wasRoot = updateContext.getProductEnvironment()
				.getRequiredProperty("WAS_HOME");
		String jaclScript = fs.getCanonicalPath(jaclFile);
		String wsadminScript = fs.getCanonicalPath(wasRoot + File.separator
				+ "bin" + File.separator + "wsadmin"
				+ OsUtils.getWasShellExt());

		// compose command - invariant part
		ArrayList commandHead = new ArrayList();
		commandHead.add(wsadminScript);
		commandHead.add("-conntype");

		// get soap parameters - only port is mandatory, other parameters will
		// revert to their
		// default values as necessary
		String soapPort = updateContext.getInputProperties().getProperty(
				"updateVe.was.soap.port");
		// Without a SOAP port, wsadmin runs with -conntype NONE and host, user and password are
		// not passed.
		if (soapPort == null || soapPort.trim().length() == 0) {
			commandHead.add("NONE");
		} else {
			commandHead.add("SOAP");
			addCmdParam(commandHead, "updateVe.was.soap.host", "-host");
			commandHead.add("-port");
			commandHead.add(soapPort);

			addCmdParam(commandHead, "updateVe.was.user", "-user");
			addCmdParam(commandHead, "updateVe.was.password", "-password");
		}

		commandHead.add("-f");
		commandHead.add(jaclScript);

		// Neither of these values is read below.
		int appNameIndex = 5;
		int earFileIndex = 6;

		String productDirSp = fs.getProductDir() + File.separator;
		ArrayList ears = def.getEarList();
		Iterator iter = ears.iterator();
		while (iter.hasNext()) {
			UveEarDefinition ear = (UveEarDefinition) iter.next();
			String earPath = fs.getCanonicalPath(productDirSp + ear.getFile());
			if (OsUtils.isWindows()) {
				earPath = OsUtils.escapeBackwardSlashes(earPath);
			}
			logger.info("Update application {0} with EAR {1}",
					ear.getAppName(), ear.getFile());
			// compose the command basic part
			ArrayList command = new ArrayList();
			// A fresh copy per EAR keeps the shared head free of per-EAR arguments.
			command.addAll(commandHead);
			// set ear file
			command.add(earPath);

			// check for alternative application name, could be present for some
			// systems
			// where default was changed to a different name
			String appName = ear.getAppName().trim();
			String firstName = updateContext.getProductEnvironment()
					.getVeEarName(appName);
			String propName = "updateVe.appName." + firstName;
			String renamedApp = updateContext.getInputProperties()
					.getProperty(propName);
			// A renamed application replaces the name; otherwise the mapped first name is passed
			// as well when it differs.
			if (renamedApp != null) {
				appName = renamedApp.trim();
			}
			else if (appName != firstName) {
			  command.add(firstName);
			}
			command.add(appName);

			// execute command
			String[] commandArray = new String[command.size()];
			command.toArray(commandArray);
			OsUtils.CommandResult result = OsUtils.runCommand(commandArray);

			// analyze results
			if (result.returnCode != 0
					|| TokenFinder.isTokenAvailable(FAIL_TOKEN, result.stdOut,
							true)
					|| TokenFinder.isTokenAvailable(FAIL_TOKEN, result.stdErr,
							true)
					|| TokenFinder.isTokenAvailable("Exception: ",
							result.stdOut, false)
					|| TokenFinder.isTokenAvailable("Exception: ",
							result.stdErr, false)
					|| TokenFinder.isTokenAvailable(
							"java.lang.NullPointerException", result.stdErr,
							false)) {
				// error - prepare message for exception
				throw new UpdateException("Failed to update application {0} with EAR {1}", ear
						.getAppName(), earPath);
			}
		}

	}

	/**
	 * Adds the option and its value only when the property is present and not blank.
	 */
	private void addCmdParam(ArrayList cmd, String propName, String optName) {
		String value = updateContext.getInputProperties().getProperty(propName);
		if (value == null || value.trim().length() == 0)
			return;
		cmd.add(optName);
		cmd.add(value);
	}
}
