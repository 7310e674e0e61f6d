/*
 * Runs one script through the wsadmin script of the WAS_HOME installation for a single node and
 * server taken from updateVe.* input properties rather than from dcInputs files. An empty
 * updateVe.was.soap.host selects connection type NONE; otherwise SOAP is used with host, port,
 * user and, when non-blank, password. The run fails unless the output carries the success token
 * and lacks the error token. No backup or marker file is written, and no launch check filters the
 * run.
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

/**
 * Runs jacl scripts with wsadmin.
 */
public class Ms  {
    private static Logger logger = Logger.get(Ms.class);

    /**
     * Runs a jacl script with the wsadmin of the WAS installation (WAS_HOME).
     * @throws UpdateException
     */
    public static void runJacl(ActionContext ac, String jacl,
            ArrayList args) throws UpdateException {
        UpdateContext updateContext = ac.getUpdateContext();
        String soapHost = updateContext
                .getInputProperty("updateVe.was.soap.host", "");
        String soapPort = updateContext
                .getInputProperty("updateVe.was.soap.port", "");
        String wasNode = updateContext.getRequiredInputProperty("updateVe.was.node");
        String wasServer = updateContext.getRequiredInputProperty("updateVe.was.server");
        // get was user/pwd
        String wasUser = updateContext.getInputProperty("updateVe.was.user", "wasadmin");
        String wasPassword = updateContext.getInputProperty("updateVe.was.password", "");
        ArrayList cmdLine = new ArrayList();
        UpdateFileService fs = updateContext.getFileService();


        String wasRoot = updateContext.getProductEnvironment().getRequiredProperty("WAS_HOME");
        // The path is canonicalized through the file service before the command is built.
        String wsadminScript = fs.getCanonicalPath(wasRoot
                + File.separator
                + "bin"
                + File.separator
                + "wsadmin"
                + OsUtils.getWasShellExt());


        cmdLine.add(wsadminScript);
        cmdLine.add("-conntype");
        // With no SOAP host only NONE is passed, so port, user and password settings are ignored;
        // with a host, the port is passed as given, even when empty.
        if (soapHost.length() == 0) {
            cmdLine.add("NONE");
        } else {
            cmdLine.add("SOAP");
            cmdLine.add("-host");
            cmdLine.add(soapHost);
            cmdLine.add("-port");
            cmdLine.add(soapPort);

              cmdLine.add("-user"); cmdLine.add(wasUser);
              // if password is empty don't add the -password option.
              if(wasPassword!=null && wasPassword.trim().length()!=0)
              {
                  cmdLine.add("-password"); cmdLine.add(wasPassword);
              }

        }
        cmdLine.add("-f");
        cmdLine.add(jacl);
        // Node and server precede the caller's args, the same positional order Dc uses.
        cmdLine.add(wasNode);
        cmdLine.add(wasServer);
        cmdLine.addAll(args);
        // parameters are composed and we need just run the command itself
        OsUtils.CommandResult res = OsUtils.runCommand(cmdLine,
                30 * 60L * 1000L, // 30 min
                null /* workDir */);

        // The error token wins when both appear; the missing-success message always carries the
        // earlier-installer hint, with no fixpack check as in Dc.
        if (TokenFinder.isTokenAvailable(OsUtils.ITCAM_ERROR_TOKEN, res.stdOut, false)) {
            logger.info(jacl + " returned " + "ITCAM-ERROR");
            throw new UpdateException(
                    "Failed to update WAS config. jacl failed");
        } else if (!TokenFinder.isTokenAvailable(OsUtils.ITCAM_SUCCESS_TOKEN, res.stdOut, false)) {
            logger.info("ITCAM-SUCCESS is not returned with " + jacl + " Use earlier version of UpdateInstaller.");
            throw new UpdateException(
                    "jacl failed. ITCAM-SUCCESS is not returned by script. Use earlier version of UpdateInstaller."
            );
        }
    }

}
