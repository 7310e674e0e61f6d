/*
 * Copies the top-level files of three 6.1.0 data collector directories into the plugins folder of
 * each WebSphere base directory whose server reports an APPSERVER_VERSION starting with "61".
 * Dc.runFor passes each server to InstallHandler, which gathers those base directories. install
 * then copies every file to every gathered directory. uninstall performs the same copy.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateplugins;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Action class that will update WAS plugins for 6.1 installations.
 */
public class Action extends ActionBean
{
    private static Logger logger = Logger.get(Action.class);

    /* 
     * Install
     */
    public void install() throws UpdateException
    {
        InstallHandler handler = new InstallHandler(this);
        // This has to run before the copy loop, because the handler's path set is filled only
        // while Dc.runFor visits the servers.
        Dc.runFor(getActionContext(), handler);
        
        String[] dcDirs = new String[] {"itcam_6.1.0", "itcammqjms_6.1.0", "itcamsib_6.1.0"};
        for (int i = 0; i < dcDirs.length; i++) {
            File srcDir = new File(getActionContext().getUpdateContext().getProductDir() + File.separator + dcDirs[i]);
            // listFiles returns null when the directory is missing, and that case and an empty
            // directory both just log "No files to copy".
            File[] files = srcDir.listFiles();
            if (files != null && files.length > 0) {
                for (int j = 0; j < files.length; j++) {
                    // Subdirectories are not copied, so only files directly inside each data
                    // collector directory reach the plugins folder.
                    if (files[j].isFile()) {
                        String srcFileName = files[j].getAbsolutePath();
                        // For example, itcam_6.1.0/x.jar goes to
                        // <WAS_BASEDIR>/plugins/itcam_6.1.0/x.jar for each collected base
                        // directory.
                        String targetFileNameSuffix = File.separator + "plugins" + File.separator 
                                + dcDirs[i] + File.separator + files[j].getName();
                        
                        // If no server matched "61", the set is empty and no files are copied, but
                        // the loops still run.
                        Iterator pathIterator = handler.getPathSet().iterator();
                        while (pathIterator.hasNext()) {
                            String targetFileName = ((String)pathIterator.next()) + targetFileNameSuffix;
                            logger.info("Copying file {0} to {1}", new Object[]{srcFileName, targetFileName});
                            getActionContext().getUpdateContext().getFileService().copyFile(srcFileName, targetFileName);
                        }
                    }
                }
            } else {
                logger.info("No files to copy");
            }
        }
    }
    
    public void prepareInstall() throws UpdateException
    {
        // nothing to do
    }
    
    public void prepareUninstall() throws UpdateException
    {
        // nothing to do
    }

    public void rollbackInstall() throws UpdateException
    {
        // nothing to do
    }

    public void rollbackUninstall() throws UpdateException
    {
        // nothing to do
    }
    
    /**
     * Uninstall copies the same files again instead of deleting them.
     */
    public void uninstall() throws UpdateException
    {
        // the same as in install
        install();
    }

    public static class InstallHandler extends Dc.ServerHandler 
    {
        /**
         * A set means servers that share a WAS_BASEDIR receive each file only once.
         */
        private Set pathSet;
        private final Action outer;
        
        public InstallHandler(Action outer)
        {
            this.outer = outer;
            pathSet = new HashSet();
        }
        
        public void handle(Server server)
        {
            // Only the "61" prefix is checked, so any version string starting with those two
            // characters is included.
            if (server.getProperties().getProperty("APPSERVER_VERSION").startsWith("61")) {
                pathSet.add(server.getProperties().getProperty("WAS_BASEDIR"));
            } else {
                logger.info("Skip plugins updating for " 
                        + server.getProperties().getProperty("WAS_BASEDIR")
                        + ", APPSERVER_VERSION="
                        + server.getProperties().getProperty("APPSERVER_VERSION"));
            }
        }
        
        public Set getPathSet()
        {
            return pathSet;
        }
    }
    
}
