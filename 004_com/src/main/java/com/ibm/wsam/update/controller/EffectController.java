/*
 * Runs the effect phase of an update, install or uninstall, as a fixed sequence in execute. It
 * checks the stored update state and runs the prepare controller implicitly when the state is 0.
 * It then deserializes the UpdateEffectInfo from the installInfo file, writes the next state,
 * turns each EffectActionInfo into a performer and runs the performers, then updates the product
 * version and calls postPerform. On failure it builds rollback performers from the same info and
 * rethrows. Subclasses supply the required and next state numbers, the prepare controller and
 * postPerform.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Controls the initial checks and sequence of steps needed to 
 * perform for either an uninstall or install action.
 */
public abstract class EffectController extends ControllerBase
{
    private final static Logger logger = Logger.get(
            (EffectController.effectControllerClass == null)
            ? (effectControllerClass = classForName(
                    "com.ibm.wsam.update.controller.EffectController"))
            : EffectController.effectControllerClass);

    /**
     * Null until readEffectInfo runs; updateState, createPerformers, updateVersion and rollback
     * all depend on it.
     */
    protected UpdateEffectInfo effectInfo;
    
    EffectController(UpdateContext updateContext)
    {
        super(updateContext);
    }


    /**
     * Executes the update sequence.
     * @throws UpdateException
     */
    void execute() throws UpdateException
    {
        checkState();

        // Must run before updateState and createPerformers, which both read effectInfo.
        readEffectInfo();

        // The next state is written before any performer runs. A failure therefore leaves the
        // state file in that next state, because removeState is skipped when the exception is
        // rethrown.
        updateState();

        createPerformers();

        checkDiskSpace();
        
        try
        {
            // Performers run in the order of the effect info list; updateVersion and postPerform
            // run only when all of them succeed.
            perform();
            
            updateVersion();
            
            postPerform();
        }
        catch (UpdateException e)
        {
            MessageService.printStdout("Installation failed", e);
            logger.error("Installation failed", e);
            // If a rollback performer throws, that exception leaves execute in place of the
            // original one.
            rollback();
            throw e;
        }

        // Reached only on success; after a failure the state file and the temporary directory are
        // kept.
        removeState();

        try
        {
            // A failed cleanup is only logged, so it does not fail an update that has already
            // succeeded.
            updateContext.getFileService().removeDirTree(updateContext.getFileService().getTmpDir());
        }
        catch (UpdateException e)
        {
            logger.warn("Failed to cleanup temporary directory {0}: {1}", updateContext.getFileService().getTmpDir(), e);
        }

    }

    private void checkState() throws UpdateException
    {
        UpdateState updateState = UpdateState.read(updateContext);
        // Example: with state 0 the prepare controller runs first and execution continues; a state
        // equal to getRequiredState passes; any other state stops with an exception that names
        // both states.
        if (updateState.getState() ==  0)
        {
            // State is initial --- try to prepare implicitly
            ControllerBase prepareController =
                createPrepareController();
            prepareController.execute();
        }
        else if (updateState.getState() !=  getRequiredState())
        {
            throw new UpdateException("Product runtime is in state {0} but state {1} is required.",
                UpdateState.getStateName(updateState.getState()),
                UpdateState.getStateName(getRequiredState()));
        }
    }

    private void removeState() throws UpdateException
    {
        // Remove the state file
        UpdateState.remove(updateContext);
    }

    private void updateVersion() throws UpdateException
    {
        ProductVersion newVersion = effectInfo.getNewVersion();
        newVersion.updateRuntime(updateContext);
    }

    private void updateState() throws UpdateException
    {
        // Update to the next state image
        UpdateState updateState = new UpdateState();
        updateState.setState(getNextState());
        updateState.setLogFile(updateContext.getLogFile());
        updateState.setUpdates(effectInfo.getUpdatesAsString());
        updateState.write(updateContext);
    }

    abstract int getNextState();

    abstract int getRequiredState();
    abstract void postPerform() throws UpdateException;
    private void createPerformers() throws UpdateException
    {
        PerformerContext cxt = new PerformerContext(updateContext);
        
        Iterator iter = effectInfo.getEffectActionInfoList().iterator();
        while (iter.hasNext())
        {
            EffectActionInfo actionInfo = (EffectActionInfo)iter.next();
            performers.add(actionInfo.createEffectPerformer(cxt));
        }
    }

    /**
     * Rollback performers are created for every action info, including actions whose effect
     * performer never ran, and they run in the same order as the effect performers.
     */
    private void rollback()
    throws UpdateException
    {
        MessageService.printStdout("Doing rollback");
        logger.error("Doing rollback");
        // Create rollback performers
        ArrayList rollbackPerformers = new ArrayList();
        PerformerContext cxt = new PerformerContext(updateContext);
        
        Iterator iter = effectInfo.getEffectActionInfoList().iterator();
        while (iter.hasNext())
        {
            EffectActionInfo actionInfo = (EffectActionInfo)iter.next();
            rollbackPerformers.add(actionInfo.createRollbackPerformer(cxt));
        }

        // Now use the new performers to rollback
        iter = rollbackPerformers.iterator();
        while (iter.hasNext())
        {
            ActionPerformer perf = (ActionPerformer)iter.next();
            perf.perform();
        }
    }

    private void packBackup() throws UpdateException
    {
        UpdateFileService fileService = updateContext.getFileService();
        String backupFilename = fileService.getBackupPackagesDir() + File.separator;
        // Add date & time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.US);
        String dateString = simpleDateFormat.format(new Date());
    
        backupFilename += "update" + dateString + ".backup";
        BackupPackage.create(backupFilename, fileService.getTmpBackupDir());
    }

    /**
     * Reads a single serialized object from the installInfo file. An object of another type raises
     * InternalError, which is an Error and so passes the catch below unwrapped. IO and
     * class-loading failures become an UpdateException that names the file.
     */
    private void readEffectInfo() throws UpdateException
    {
        ObjectInputStream os = null;
        FileInputStream fs = null;
        try
        {
            fs = new FileInputStream(getInstallInfoFilename());
            os = new ObjectInputStream(fs);
            Object effectInfoObj = os.readObject();
            if (! (effectInfoObj instanceof UpdateEffectInfo))
            {
                throw new InternalError();
            }
            
            effectInfo = (UpdateEffectInfo)effectInfoObj;
            // On error paths the stream is closed in the finally block.
            os.close();
        }
        catch (Exception e)
        {
            throw new UpdateException("Failed to read file {0}: {1}", 
                getInstallInfoFilename(), e);
        }
        finally
        {
            try
            {
                // Closing the ObjectInputStream also closes the underlying FileInputStream, so fs
                // is closed directly only when the object stream could not be created.
                if (os != null)
                {
                    os.close();
                }
                else if (fs != null)
                {
                    fs.close();
                }
            }
            catch (IOException e)
            {
                logger.warn("Failed to close file {0}: {1}", getInstallInfoFilename(), e);
            }
        }
    }
    
    /**
     * Called only by checkState, when the state is 0.
     */
    abstract ControllerBase createPrepareController();

	static Class effectControllerClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
