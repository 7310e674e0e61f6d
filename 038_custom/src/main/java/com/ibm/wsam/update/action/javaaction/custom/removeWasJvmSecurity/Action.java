/*
 * Installs and uninstalls by handing a script from the action directory, install.py or
 * uninstall.py, to Dc.runJacl together with a Dc.GetArgs filter. Both filters allow a launch only
 * when the server's APPSERVER_VERSION begins with "61" and add no arguments of their own. Rolling
 * back an install runs the uninstall path, and rolling back an uninstall runs the install path,
 * with any exception discarded.
 */
package com.ibm.wsam.update.action.javaaction.custom.removeWasJvmSecurity;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class Action extends ActionBean {

    private final static String PARAM_SERVER_VER = "APPSERVER_VERSION";
    private final static String APP_SERVER_NAMES = "APP_SERVER_NAMES";
    private final static String SERVER_VER_VALUE = "61";
    private final static String SCRIPT_INSTALL_NAME = "install.py";
    private final static String SCRIPT_UNINSTALL_NAME = "uninstall.py";

    /**
     * Passed to Dc.runJacl for install, which consults checkLaunch and getArgs.
     */
    private static class GetJaclArgsInstall extends Dc.GetArgs {
        private final Action action;

        private GetJaclArgsInstall(Action action) {
            this.action = action;
        }

        // launch only for servers whose version starts with SERVER_VER_VALUE
        public boolean checkLaunch(Properties dcInput) {
            // A plain prefix test, so "61" or "6102" pass while "70" and "6.1" do not.
            return dcInput.getProperty(PARAM_SERVER_VER).startsWith(SERVER_VER_VALUE);
        }

        /**
         * Returns a new empty list, so the script receives no per-server arguments from this
         * class.
         */
        public ArrayList getArgs(Server server) throws UpdateException {
            ArrayList command = new ArrayList();
            return command;
        }
    }

    /**
     * The uninstall counterpart of GetJaclArgsInstall, with the identical version filter and empty
     * argument list.
     */
    private static class GetJaclArgsUninstall extends Dc.GetArgs {
        private final Action action;

        private GetJaclArgsUninstall(Action action) {
            this.action = action;
        }

        public boolean checkLaunch(Properties dcInput) {
            return dcInput.getProperty(PARAM_SERVER_VER).startsWith(SERVER_VER_VALUE);
        }

        public ArrayList getArgs(Server server) throws UpdateException {
            ArrayList command = new ArrayList();
            return command;
        }
    }

    //
    // default constructor
    //
    public Action() {
        super();
    }

    // ==========================
    // methods overriding from super class
    // ==========================

    // override the install method
    public void install() throws UpdateException {
        runScript(SCRIPT_INSTALL_NAME, new GetJaclArgsInstall(this));
    }

    // override the uninstall method
    public void uninstall() throws UpdateException {
        runScript(SCRIPT_UNINSTALL_NAME, new GetJaclArgsUninstall(this));
    }

    // ==========================
    // private methods running script
    // ==========================
    private void runScript(String scriptName, Dc.GetArgs getArgs) throws UpdateException {
        // The script is looked up in the action's own directory. For example, action dir "C:\act"
        // gives "C:\act\install.py".
        String scriptPath = getActionContext().getActionDir() + File.separator + scriptName;
        // use forward slashes in the script path
        scriptPath = scriptPath.replace('\\', '/');

        // The chosen GetArgs decides which servers the script runs for and with which arguments.
        Dc.runJacl(getActionContext(), scriptPath, getArgs);
    }

    // override the prepareInstall method
    public void prepareInstall() throws UpdateException {
    }

    // override the rollbackInstall method
    public void rollbackInstall() throws UpdateException {
        try {
            // Reverses the install with the uninstall script. Failures are swallowed, so this
            // rollback never throws.
            uninstall();
        } catch (Exception e) {
        }
    }

    // override the prepareUninstall method
    public void prepareUninstall() throws UpdateException {
    }

    // override the rollbackUninstall method
    public void rollbackUninstall() throws UpdateException {
        try {
            // Reverses the uninstall by running the install script again, again ignoring any
            // exception.
            install();
        } catch (Exception e) {
        }
    }
}
