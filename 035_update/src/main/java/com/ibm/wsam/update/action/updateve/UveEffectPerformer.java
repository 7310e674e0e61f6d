/*
 * Runs the "effect" step that updates EAR applications on the configured application server.
 * perform picks the server kind from the product environment. For WebSphere it runs wsadmin once
 * per EAR with the updateEar.jacl script from the temporary prepare directory, then reads the
 * output for success and error tokens. For WebLogic it loads a deployer class through a class
 * loader that adds a jar named in the input properties, and hands it the definition and context.
 * The two static invoke helpers call a declared method by reflection, including private ones.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements "effect" for a UveAction
 *
 */

public class UveEffectPerformer extends UvePerformerBase
{
	private static final Logger logger = Logger.get(UveEffectPerformer.class);


	/**
	 * Constructor
	 */
	UveEffectPerformer(UveDefinition def, PerformerContext context) {
		super(def, context);
	}

	/**
	 * Estimates the amount of disk space required for processing.
	 *
	 * @return disk space
	 */
	public long estimateDiskSpaceRequired() {
		return 0L;
	}

	/**
	 * Parameter types come from the runtime classes of the arguments, so an Integer argument looks
	 * up an Integer parameter and not int; a null element throws NullPointerException before any
	 * lookup.
	 */
	public static void invoke(Class className, Object obj, String method, Object[] param) throws Exception{
		Class[] p = new Class[param.length];
		for (int i = 0; i < param.length; i++)
			p[i] = param[i].getClass();
		invoke (className, obj, method, p, param);
	}

	public static void invoke(Class className, Object obj, String method, Class[] paramClass, Object[] param) throws Exception{
		// getDeclaredMethod sees only methods declared on that exact class, not inherited ones;
		// setAccessible allows private ones, and obj may be null for a static method.
		Method m = className.getDeclaredMethod(method, paramClass);
		m.setAccessible(true);
		m.invoke(obj, param);
	}

	/**
	 * Performs "effect" processing.
	 *
	 * @throws UpdateException
	 */
	public void perform() throws UpdateException
	{
		ProductEnvironment env = updateContext.getProductEnvironment();
		String appServer = env.getRequiredProperty("APPSERVER");

		int code = env.getAppServerProduct();

		// Only WebSphere and WebLogic are handled; any other product code fails, naming the
		// APPSERVER property value.
		switch (code) {
		case ProductEnvironment.APPSERVER_WEBSPHERE:
			wasPerfom();
			break;
		case ProductEnvironment.APPSERVER_WEBLOGIC:
			wlsPerfom();
			break;
		default:
			throw new UpdateException("Can''t deploy EAR files to \"{0}\" application server", appServer);
		}
	}

	private void wlsPerfom() throws UpdateException {
		String jarFile = updateContext.getRequiredInputProperty(UpdateContext.PROP_WLS_LIBRARY_FILE).trim();
		if (jarFile == null)
			throw new UpdateException("Required property {0} is missing from the input file", UpdateContext.PROP_WLS_LIBRARY_FILE);

		// Throwable is caught so that linkage errors from loading the jar, as well as exceptions,
		// become an UpdateException; the loader is closed in the finally block either way.
		try {
			URL jarURL = new File(jarFile).toURI().toURL();
			// The jar is added in a class loader on top of the installer's own one, so the
			// deployer class can be loaded with it.
			URLClassLoader loader = new URLClassLoader(new URL[] { jarURL }, UveEffectPerformer.class.getClassLoader());
			try {
				Class deployerClass = loader.loadClass("com.ibm.wsam.update.action.updateve.WebLogicDeployer");

				// A loaded class that does not implement WebLogicDeployerInterface fails this
				// cast, which is caught below.
				WebLogicDeployerInterface deployer = (WebLogicDeployerInterface) deployerClass.newInstance();
				deployer.deployEars(def, updateContext);
			}
			finally {
				loader.close();
			}
		}
		catch (Throwable e) {
			throw new UpdateException("Deployment .ears to WebLogic failed: {0}", e);
		}
	}

	//This method is WAS performer for installing/deinstalling products
	private void wasPerfom() throws UpdateException {

		UpdateFileService fs = updateContext.getFileService();
		String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
		String jaclFile = prepareDirSp + "updateEar.jacl";
		String wasRoot = updateContext.getProductEnvironment().getRequiredProperty("WAS_HOME");
		String jaclScript = fs.getCanonicalPath(jaclFile);

		String wsadminScript = fs.getCanonicalPath(wasRoot + File.separator + "bin" + File.separator + "wsadmin"
				+ OsUtils.getWasShellExt());
		// The shared head is either "wsadmin -conntype NONE -f script" or, with a SOAP port,
		// "wsadmin -conntype SOAP [-host h] -port p [-user u] [-password pw] -f script".
		ArrayList commandHead = new ArrayList();
		commandHead.add(wsadminScript);
		commandHead.add("-conntype");
		String soapPort = updateContext.getInputProperties().getProperty("updateVe.was.soap.port"); 
		// A missing or blank port means a local NONE connection, so host, user and password are
		// ignored.
		if (soapPort == null || soapPort.trim().length() == 0) {
			commandHead.add("NONE");
		}
		else {
			commandHead.add("SOAP");
			addCmdParam(commandHead, "updateVe.was.soap.host", "-host");
			commandHead.add("-port");
			commandHead.add(soapPort);
			addCmdParam(commandHead, "updateVe.was.user", "-user");
			addCmdParam(commandHead, "updateVe.was.password", "-password");
		}
		commandHead.add("-f");
		commandHead.add(jaclScript);

		// create node/server parameters
		String veNode = updateContext.getInputProperties().getProperty("updateVe.was.node");
		String veServer = updateContext.getInputProperties().getProperty("updateVe.was.server");

		ArrayList commandND = new ArrayList(); // node/server parameters

		// Node and server options are added only when the property is set and non-empty.
		if (!"".equals(veNode) && veNode != null)
			commandND.add("-node=" + veNode);
		if (!"".equals(veServer) && veServer != null)
			commandND.add("-server=" + veServer);

		final int appNameIndex = 5;
		final int earFileIndex = 6;

		String productDirSp = fs.getProductDir() + File.separator;

		ArrayList ears = def.getEarList();
		for (Iterator iter = ears.iterator(); iter.hasNext();) {
			UveEarDefinition ear = (UveEarDefinition) iter.next();
			
			// bypass help ear file if it can't be matched with War/was version
			String wasVer = updateContext.getProductEnvironment().getRequiredProperty("WAS_VER");
			// The help-was61 EAR is deployed only when WAS_VER starts with "6.1", and help-others
			// only when it does not; for "7.0", help-was61 is skipped.
			if ( (ear.getAppName().equals("help-was61") && !wasVer.startsWith("6.1")) ||
					(ear.getAppName().equals("help-others") && wasVer.startsWith("6.1"))
				)
				continue;
			String earPath = fs.getCanonicalPath(productDirSp + ear.getFile()); 
			// A missing EAR file sends the word "uninstall" in the EAR position; an existing path
			// has its backslashes escaped on Windows before being passed on.
			if (!new File(earPath).exists()) { // ear is allegedly removed
				earPath = "uninstall"; // UVE knows
			}
			else
			if (OsUtils.isWindows())
				earPath = OsUtils.escapeBackwardSlashes(earPath);

			logger.info("Update application {0} with EAR {1}", ear.getAppName(), ear.getFile());

			// Argument order is head, EAR path, node/server options, optional mapped name, app
			// name. For app "myapp" mapped to "ve", the tail is "ve myapp"; with
			// updateVe.appName.ve=custom it is just "custom".
			ArrayList command = new ArrayList();
			command.addAll(commandHead);
			command.add(earPath);
			command.addAll(commandND);
			String appName = ear.getAppName().trim();
			String firstName = updateContext.getProductEnvironment().getVeEarName(appName);

			// VE ear can be renamed using updateVe.appName property
			String propName = "updateVe.appName." + firstName;
			String renamedApp = updateContext.getInputProperties().getProperty(propName);

			// A rename property replaces the application name; otherwise, when the name differs
			// from the mapped name, the mapped name is passed first.
			if (renamedApp != null)
				appName = renamedApp.trim();
			else
			if (!appName.equals(firstName))
				command.add(firstName);

			command.add(appName);

			String[] commandArray = new String[command.size()];
			command.toArray(commandArray);

			// The error token fails the update even if the success token also appears, and a
			// missing success token fails it too.
			OsUtils.CommandResult result = OsUtils.runCommand(commandArray);

			// examine result
			if (TokenFinder.isTokenAvailable(OsUtils.ITCAM_ERROR_TOKEN, result.stdOut, false))
				throw new UpdateException("Failed to update application {0} with EAR {1}", ear.getAppName(), earPath);

			// if there is no "ITCAM-SUCCESS" that an abnormal termination
			if (!TokenFinder.isTokenAvailable(OsUtils.ITCAM_SUCCESS_TOKEN, result.stdOut, false))
				throw new UpdateException("Failed to update application {0} with EAR {1} ITCAM-SUCCESS is not returned with updateEar.jacl.",
						ear.getAppName(), earPath);
			
		}

	}

	/**
	 * Adds the option and its value as a pair only when the property is non-blank; the value is
	 * added untrimmed.
	 */
	private void addCmdParam(ArrayList cmd, String propName, String optName) {
		String value = updateContext.getInputProperties().getProperty(propName);
		if (value != null && value.trim().length() != 0) {
			cmd.add(optName);
			cmd.add(value);
		}
	}

}
