/*
 * Stops install and uninstall preparation unless the running UpdateInstaller reports a version at
 * least equal to the one given in the action's "version" argument; the other lifecycle methods do
 * nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.checkUIVersion;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateInstallerVersion;

public class Action extends ActionBean {
    private static Logger logger = Logger.get(Action.class);

    public void install() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
    }

    public void prepareInstall() throws UpdateException {
        checkUIVersion();
    }

    /**
     * This throws UpdateException in four cases: the argument is empty or absent, the
     * UpdateInstallerVersion type cannot be loaded, the context does not implement it, or the
     * context's version is lower than required.
     */
    private void checkUIVersion() throws UpdateException {
        UpdateContext ctx = this.getActionContext().getUpdateContext();
        String sVersion = this.getActionContext().getArgs().getProperty("version");
        if ("".equals(sVersion) || sVersion == null) {
            throw new UpdateException("version should be passed as Action argument");
        } else {

            try {
                // Probing the type by name turns its absence into an UpdateException before the
                // instanceof and the cast below use it.
                Class.forName("com.ibm.wsam.update.service.UpdateInstallerVersion");
            } catch (ClassNotFoundException e) {
                logger.info("UpdateInstallerVersion interface not found. UpdateInstaller version is less than required");
                throw new UpdateException("Unable to check UpdateInstaller version.");
            }

            if (ctx instanceof UpdateInstallerVersion) {
                logger.info("UpdateContext is instance of UpdateInstalerVersion. Checking if UpdateInstaller version is enough for installation.");
                UpdateInstallerVersion verCtx = (UpdateInstallerVersion) ctx;
                UpdateVersion ver = new UpdateVersion();
                ver.setUpdateVersion(sVersion);
                // The check passes only when compareTo is zero or more, so an equal version is
                // accepted.
                if (verCtx.getVersion().compareTo(ver) < 0) {
                    throw new UpdateException("UpdateInstaller version is less than required");
                }
            } else {
                logger.error("UpdateContext is not instance of UpdateInstalerVersion. Unable to check UpdateInstaller version.");
                throw new UpdateException("Unable to check UpdateInstaller version.");
            }
        }
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
        checkUIVersion();
    }

    public void rollbackUninstall() throws UpdateException {
    }
}
