/*
 * Runs a Python script from the action directory to turn GC logging on at install and off at
 * uninstall, passing an argument object to Dc.runJacl. The script path is built from the action
 * directory and given forward slashes before the call. EnableArgs decides, from the DC input
 * properties, whether the script should run, and builds the -Xloggc option for each server.
 * DisableArgs adds a TEMA_SELECTED check and supplies no arguments. The prepare and rollback steps
 * do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.enablegclog;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class Action extends ActionBean{

    public Action() {
        super();
    }

    public void install() throws UpdateException {
        String jaclPath = new StringBuffer().append(getActionContext()
                .getActionDir()).append("/enable.py").toString();
        // Backslashes in a Windows action directory become forward slashes, so the path has one
        // separator style; for example C:\act\x/enable.py becomes C:/act/x/enable.py.
        jaclPath = jaclPath.replace('\\', '/');
        Dc.runJacl(this.getActionContext(), jaclPath, new EnableArgs(this));
    }

    public void prepareInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
        String jaclPath = new StringBuffer().append(getActionContext()
                .getActionDir()).append("/disable.py").toString();
        jaclPath = jaclPath.replace('\\', '/');
        Dc.runJacl(this.getActionContext(), jaclPath, new DisableArgs(this));

    }

    public static class EnableArgs extends Dc.GetArgs {
        private final Action action;

        public EnableArgs(Action action) {
            this.action = action;
        }

        /**
         * JDK_VERSION must be set, because startsWith is called on it directly; a missing JDK_TYPE
         * defaults to "" and so counts as non-IBM.
         */
        public boolean checkLaunch(final Properties dcInput) {
            // only for a 1.4 JDK that is not an IBM one
            return (dcInput.getProperty("JDK_VERSION").startsWith("14") && !"ibm".equals(dcInput
                    .getProperty("JDK_TYPE", "")));
        }

        /**
         * Returns the bare key followed by the full option. For example, WAS_HOME=/opt/was and
         * RT_WAS_SERVER_NAME=server1 on Unix give ["-Xloggc",
         * "-Xloggc:/opt/was/logs/server1/gc.log"].
         */
        public ArrayList getArgs(Server server) throws UpdateException {

            String gclogKey = "-Xloggc";
            String gclogValue = new StringBuffer().append("-Xloggc:").append(
                    server.getProperties().getProperty("WAS_HOME")).append(
                    File.separator).append("logs").append(File.separator)
                    .append(
                            server.getProperties().getProperty(
                                    "RT_WAS_SERVER_NAME")).append(
                            File.separator).append("gc.log").toString();

            ArrayList l = new ArrayList();

            l.add(gclogKey);
            l.add(gclogValue);

            return l;
        }
    }

    public static class DisableArgs extends Dc.GetArgs {
        private final Action action;

        public DisableArgs(Action action) {
            this.action = action;
        }

        /**
         * TEMA_SELECTED blocks the launch only when it is exactly "true", so a missing or other
         * value lets the script run.
         */
        public boolean checkLaunch(final Properties dcInput) {
            // only for a 1.4 JDK that is not an IBM one, and when TEMA is not selected
            return (dcInput.getProperty("JDK_VERSION").startsWith("14")
                    && !"true".equals(dcInput.getProperty("TEMA_SELECTED")) && !"ibm"
                    .equals(dcInput.getProperty("JDK_TYPE", "")));
        }

        /**
         * Returns an empty list, so disable.py gets no server-specific arguments from this object.
         */
        public ArrayList getArgs(Server server) throws UpdateException {

            return new ArrayList();

        }
    }
}
