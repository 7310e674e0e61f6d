/*
 * Runs one wsadmin script against the single application server named by the update input
 * properties, and fails unless the output reports success. The launcher path comes from WAS_HOME
 * in the product environment. The connection is SOAP to the given host and port when
 * updateVe.was.soap.host is set, and NONE otherwise.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;

public class Ms {
	static Class msClass;
	private static Logger logger = Logger
			.get((msClass == null) ? (msClass = classForName("com.ibm.wsam.update.action.javaaction.custom.utils.Ms"))
					: msClass);
	
	public static void runJacl(ActionContext ac, String jacl, ArrayList args) throws UpdateException {

		UpdateContext updateContext = ac.getUpdateContext();
		String actionDir = ac.getActionDir();

		String soapHost = updateContext.getInputProperty("updateVe.was.soap.host","");
		String soapPort = updateContext.getInputProperty("updateVe.was.soap.port","");
		// Only node and server are required; host, port, user and password default to empty.
		String wasNode = updateContext.getRequiredInputProperty("updateVe.was.node");
		String wasServer = updateContext.getRequiredInputProperty("updateVe.was.server");
		String wsUser = updateContext.getInputProperty("updateVe.was.user","");
		String wsPassword = updateContext.getInputProperty("updateVe.was.password", "");
	
		ArrayList cmdLine = new ArrayList();
	
		UpdateFileService fs = updateContext.getFileService();
		
		String wasRoot = updateContext.getProductEnvironment()
				.getRequiredProperty("WAS_HOME");
				
		String wsadminScript = fs.getCanonicalPath(wasRoot
				+ File.separator + "bin" + File.separator + "wsadmin"
				+ OsUtils.getWasShellExt());
	
		cmdLine.add(wsadminScript);
		cmdLine.add("-conntype");
	
		if (soapHost.length() == 0) {
			cmdLine.add("NONE");
		}
		else {
			cmdLine.add("SOAP");
			cmdLine.add("-host");
			cmdLine.add(soapHost);
			cmdLine.add("-port");
			// The port is added as given, even when it is empty.
			cmdLine.add(soapPort);
			// Credentials are passed only with a non-empty user, so a password without a user is
			// dropped.
			if (wsUser.length() != 0) {
				cmdLine.add("-user");
				cmdLine.add(wsUser);
				cmdLine.add("-password");
				cmdLine.add(new OsUtils.CmdArg(wsPassword, true));
			}
		}
		cmdLine.add("-f");
		cmdLine.add(jacl);
	
		// The script receives node, server and then the caller's arguments, in that order.
		cmdLine.add(wasNode);
		cmdLine.add(wasServer);
		
		cmdLine.addAll(args);
		
		OsUtils.CommandResult res = OsUtils.runCommand(cmdLine, 30 * 60 * 1000, null);
	
		// ITCAM-ERROR takes precedence over ITCAM-SUCCESS; a reported error or a missing success
		// token both throw UpdateException.
		if (TokenFinder.isTokenAvailable("ITCAM-ERROR", res.stdOut, false)) {
			logger.info(jacl + " returned " + "ITCAM-ERROR");		
	
			throw new UpdateException("Failed to update WAS config. jacl failed");
		}
	
		if (!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", res.stdOut, false)) {
			logger.info("ITCAM-SUCCESS is not returned with " + jacl
					+ " Use earlier version of UpdateInstaller.");		
			throw new UpdateException(
					"jacl failed. ITCAM-SUCCESS is not returned by script. Use earlier version of UpdateInstaller.");		
		}
	
		return;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
