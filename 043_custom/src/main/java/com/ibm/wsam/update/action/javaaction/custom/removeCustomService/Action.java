package com.ibm.wsam.update.action.javaaction.custom.removeCustomService;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This action uninstalls Custom Services.
 */
public class Action extends ActionBean {

    /**
     * Key in the dc input properties that holds the application server version.
     */
    private static final String PARAM_SERVER_VER = "APPSERVER_VERSION";

    private static final String SERVER_VER_60 = "60";

    private static final String SERVER_VER_51 = "51";

    /**
     * Both scripts are looked up in this action's own directory.
     */
    private static final String SCRIPT_INSTALL_NAME = "install.py";

    private static final String SCRIPT_UNINSTALL_NAME = "uninstall.py";

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareInstall()
     */
    public void prepareInstall() throws UpdateException {

    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
     */
    public void install() throws UpdateException {
        runScript(SCRIPT_INSTALL_NAME, new GetJaclArgsInstall(this));
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareUninstall()
     */
    public void prepareUninstall() throws UpdateException {

    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
     */
    public void uninstall() throws UpdateException {
        // Uninstall runs the uninstall script with no extra arguments.
        runScript(SCRIPT_UNINSTALL_NAME, new GetJaclArgsUninstall(this));
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackInstall()
     */
    public void rollbackInstall() throws UpdateException {
        // Try to do a clean uninstall
        try {
            uninstall();
        } catch (Exception e) {
            // Ignore errors from uninstall
        }
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackUninstall()
     */
    public void rollbackUninstall() throws UpdateException {
        // Undo the uninstall by running the install script again
        try {
            install();
        } catch (Exception e) {
            // Ignore errors, so that the remaining rollback steps still run
        }
    }

    /**
     * Decides whether the install script runs for a server and supplies its arguments.
     */
    private static class GetJaclArgsInstall extends Dc.GetArgs {

        private final Action action;

        /*
         * Constructor<br>
         * 
         * @param action
         */
        private GetJaclArgsInstall(Action action) {
            this.action = action;
        }

        /**
         * @see com.ibm.wsam.update.action.javaaction.custom.utils.Dc.GetArgs#checkLaunch(java.util.Properties)
         */
        public boolean checkLaunch(Properties dcInput) {
            // The script runs only when the version string starts with "60" or "51". The property
            // must be present, or startsWith is called on null.
            return ((dcInput.getProperty(PARAM_SERVER_VER)
                    .startsWith(SERVER_VER_60)) || (dcInput
                    .getProperty(PARAM_SERVER_VER).startsWith(SERVER_VER_51)));
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ibm.wsam.update.action.javaaction.custom.utils.Dc.GetArgs#getArgs
         * (com.ibm.wsam.update.action.javaaction.custom.utils.Server)
         */
        public ArrayList getArgs(Server server) throws UpdateException {
            // The install script gets no per-server arguments.
            ArrayList args = new ArrayList();
            return args;
        }

    }

    /**
     * Same launch rule as the install variant; used for the uninstall script.
     */
    private static class GetJaclArgsUninstall extends Dc.GetArgs {

        private final Action action;

        /*
         * Constructor<br>
         * 
         * @param action
         */
        private GetJaclArgsUninstall(Action action) {
            this.action = action;
        }

        /**
         * @see com.ibm.wsam.update.action.javaaction.custom.utils.Dc.GetArgs#checkLaunch(java.util.Properties)
         */
        public boolean checkLaunch(Properties dcInput) {
            return ((dcInput.getProperty(PARAM_SERVER_VER)
                    .startsWith(SERVER_VER_60)) || (dcInput
                    .getProperty(PARAM_SERVER_VER).startsWith(SERVER_VER_51)));
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.ibm.wsam.update.action.javaaction.custom.utils.Dc.GetArgs#getArgs
         * (com.ibm.wsam.update.action.javaaction.custom.utils.Server)
         */
        public ArrayList getArgs(Server server) throws UpdateException {
            // The uninstall script gets no per-server arguments.
            ArrayList args = new ArrayList();

            return args;
        }

    }

    /**
     * Run a Jacl script
     * 
     * @param scriptName
     * @param getArgs
     * @throws UpdateException
     */
    private void runScript(String scriptName, Dc.GetArgs getArgs)
            throws UpdateException {
        // The path is built from the action directory with the platform separator, then its
        // backslashes are turned into slashes.
        String scriptPath = getActionContext().getActionDir() + File.separator
                + scriptName;
        scriptPath = scriptPath.replace('\\', '/');
        Dc.runJacl(getActionContext(), scriptPath, getArgs);
    }

}
