/*
 * Copies itcamdc/etc/ctg.filters from the product directory into the custom folder of each
 * subdirectory of runtime on install, and deletes that copy from each one on uninstall. If runtime
 * is missing or is not a directory, both steps do nothing. The prepare and rollback phases have no
 * work.
 */
package com.ibm.wsam.update.action.javaaction.custom.updatectgfilter;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

/**
 * Action class that copies ctg.filters into the custom directory of each runtime directory.
 */
public class Action extends ActionBean
{
    private static Logger logger = Logger.get(Action.class);

    /* 
     * Install
     */
    public void install() throws UpdateException
    {
        String srcFile = getActionContext().getUpdateContext().getProductDir() + File.separator + "itcamdc" + File.separator + "etc" + File.separator + "ctg.filters";
        String destPrefix = getActionContext().getUpdateContext().getProductDir() + File.separator + "runtime"; 
        
        File runtime = new File(destPrefix);
        if (runtime.exists() && runtime.isDirectory()) {
            // list() returns bare names, so each one is joined back onto destPrefix before it is
            // tested or used.
            String[] destDirs = runtime.list();
            for (int i = 0; i < destDirs.length; i++) {
                // Plain files directly under runtime are ignored, and only subdirectories receive
                // a copy.
                if (new File(destPrefix + File.separator + destDirs[i]).isDirectory()) {
                    String destFile = destPrefix + File.separator + destDirs[i] + File.separator + "custom" + File.separator + "ctg.filters";
                    // For example, runtime/srv1 receives runtime/srv1/custom/ctg.filters, and any
                    // failure from the file service stops the loop with an UpdateException.
                    getActionContext().getUpdateContext().getFileService().copyFile(srcFile, destFile);
                    logger.info("Copied " + srcFile + " to " + destFile);
                }
            }
        }
    }
    
    /* 
     * Uninstall
     */
    public void uninstall() throws UpdateException
    {
        String destPrefix = getActionContext().getUpdateContext().getProductDir() + File.separator + "runtime"; 
        
        File runtime = new File(destPrefix);
        if (runtime.exists() && runtime.isDirectory()) {
            String[] destDirs = runtime.list();
            for (int i = 0; i < destDirs.length; i++) {
                if (new File(destPrefix + File.separator + destDirs[i]).isDirectory()) {
                    String destFile = destPrefix + File.separator + destDirs[i] + File.separator + "custom" + File.separator + "ctg.filters";
                    // The result of delete is ignored, so the log line below is written even when
                    // no file was there.
                    new File(destFile).delete();
                    logger.info("Removed " + destFile);
                }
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

    /**
     * Nothing is undone here, so files copied before a failed install stay in place.
     */
    public void rollbackInstall() throws UpdateException
    {
        // nothing to do
    }

    public void rollbackUninstall() throws UpdateException
    {
        // nothing to do
    }

}
