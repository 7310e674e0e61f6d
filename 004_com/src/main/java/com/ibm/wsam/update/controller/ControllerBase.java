package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Controls the initial checks and sequence of steps needed to 
 * perform for either an uninstall or install action.
 */
public abstract class ControllerBase
{
    /**
     * Holds ActionPerformer or PreparePerformer objects depending on the controller, and is cast
     * on use.
     */
    protected ArrayList performers = new ArrayList();
    protected UpdateContext updateContext;
    
    
    /**
     * Executes the update sequence.
     * @throws UpdateException
     */
    abstract void execute() throws UpdateException;

    protected ControllerBase(UpdateContext updateContext)
    {
        this.updateContext = updateContext;
    }
    
    /**
     * Hook for checking disk space; no check is done here.
     * @throws UpdateException
     */
    protected void checkDiskSpace() throws UpdateException
    {
    }
    
    /**
     * Performs all the steps in the update.
     * @throws UpdateException
     */
    protected void perform() throws UpdateException
    {
        Iterator iter = performers.iterator();
        while (iter.hasNext())
        {
            ActionPerformer performer = (ActionPerformer)iter.next();
            // Runs in list order and stops at the first exception; later performers are not run.
            performer.perform();
        }
    }

    /**
     * Checks that all update specific prerequisites are met.
     * @throws UpdateException thrown if a required prerequisite is not met
     */
    protected void checkPrerequisites() 
    throws UpdateException
    {
        Iterator iter = performers.iterator();
        while (iter.hasNext())
        {
            // Every element must be a PreparePerformer here, or the cast fails.
            PreparePerformer performer = (PreparePerformer)iter.next();
            performer.checkPrerequisites();
        }
    }
    
    /**
     * Returns the name of the file to write to contain the results of
     * the prepare step -- OR -- contain instructions what to do for the
     * install or uninstall update.
     * @return the file name
     * @throws UpdateException
     */
    protected String getInstallInfoFilename() throws UpdateException
    {
        // The prepare step writes this file and the effect step reads it, so both must use the
        // same path.
        return updateContext.getFileService().getTmpBackupDir() + File.separator + "installInfo";
    }    
}
