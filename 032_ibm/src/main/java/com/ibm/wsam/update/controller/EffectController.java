package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Subtype of ControllerBase, that controls the effect phase of an update.
 */
public abstract class EffectController extends ControllerBase {

	private static final Logger logger = Logger.get(EffectController.class);
	 
	/**
	 * Information about effects to be done against the product.
	 */
	protected UpdateEffectInfo effectInfo;
	
	/**
	 * Constructor.
	 * @param updateContext
	 */
	EffectController(UpdateContext updateContext) {
		super(updateContext);
	}
	
	/**
	 * This controller operates as follows:
	 * checkState(); readEffectInfo(); updateState();
	 * createPerformers(); checkDiskSpace(); perform(); copyPreparedFiles();
	 * updateVersion(); postPerform(); removeState(); removeTmp().
	 * On failure it does a rollback.
	 */
	void execute() throws UpdateException{
		// State 0 means nothing was prepared, so checkState runs the prepare controller first;
		// otherwise the state must equal getRequiredState.
		checkState();
		((UpdateContextImpl)updateContext).setAction(getAction());
		effectInfo = readEffectInfo();
		//call this method BEFORE doing any real action.
		updateState();
		createPerformers();
		checkDiskSpace();
		try{
			// Order matters: performers run first, prepared files are copied over the product
			// next, then the version is recorded last.
			perform();
			copyPreparedFiles(); //copy all files from tmp/...._prepare/product
			updateVersion();
			postPerform();
		}
		catch(UpdateException e){
			MessageService.printStdout("Action failed: {0}", e);
			logger.error("Action failed: {0}", e);
			// Rollback uses the effectInfo read above; state and tmp are cleared only after it
			// returns, so a failing rollback propagates and leaves them in place.
			rollback();
			MessageService.printStdout("Rollback finished successfully", e);
			removeState();
			removeTmp();
			
			// The original failure is wrapped so callers can tell a rolled-back run from other
			// errors.
			throw new RollbackException(e); 
		}
		removeState();
		removeTmp();
	}
	
	private void copyPreparedFiles() throws UpdateException{
		UpdateFileService fs = updateContext.getFileService();
		
		fs.installFiles(effectInfo.getPreparedFiles());
	}
	/**
	 * @return action type associated with the current EffectController type.
	 */
	abstract int getAction();

	private void checkState() throws UpdateException{
		UpdateState updateState = UpdateState.read(updateContext);
	
		if(updateState.getState() == UpdateState.STATE_NONE){
			createPrepareController().execute();
		}
		else if (updateState.getState() != getRequiredState()){
			throw new UpdateException("Product runtime is in state {0} but state {1} is required.",
										UpdateState.getStateName(updateState.getState()),
										UpdateState.getStateName(getRequiredState()));
		}
	}

	private void removeState() throws UpdateException{
		UpdateState.remove(updateContext);
	}

	private void updateVersion() throws UpdateException{
		ProductVersion newVersion = effectInfo.getNewVersion();
	
		newVersion.updateRuntime(updateContext);
	}
	
	private void updateState() throws UpdateException{
		UpdateState updateState = new UpdateState();
		
		updateState.setState(getNextState());
		updateState.setLogFile(updateContext.getLogFile());
		updateState.setUpdates(effectInfo.getUpdatesAsString());
		
		updateState.write(updateContext);
	}
	
	/**
	 * @return next state that the program should be in until finished execution of the current EffectController.
	 */
	abstract int getNextState();

	/**
	 * @return required state of the program before calling this EffectController.
	 */
	abstract int getRequiredState();

	/**
	 * Performs some operation common for all EffectController subclasses: may
	 * check if backup file was created, and or move it from tmp directory 
	 * to the backupFiles directory.
	 * @throws UpdateException
	 */
	abstract void postPerform() throws UpdateException;

	private void createPerformers() throws UpdateException{
		Iterator iter = effectInfo.getEffectActionInfoList().iterator();
		
		while(iter.hasNext()){
			EffectActionInfoEntry actionInfoEntry = (EffectActionInfoEntry)iter.next();
			PerformerContext cxt = new PerformerContext(updateContext, actionInfoEntry.getActionInfo());
			
			// One effect performer per stored entry, in the order saved by the prepare phase.
			performers.add(actionInfoEntry.getEffectActionInfo().createEffectPerformer(cxt));
		}
	}
	
	private void rollback() throws UpdateException{
		MessageService.printStdout("Doing rollback");
		logger.error("Doing rollback");
		RollbackController rc = new RollbackController(updateContext, effectInfo);

		rc.rollback();
	}

	private void packBackup() throws UpdateException{
		UpdateFileService fileService = updateContext.getFileService();
		String backupFilename = fileService.getBackupPackagesDir() 
							  + File.separator;    
			  
	    // get time on system
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
	    // Timestamp like 20240131235959 gives names such as update20240131235959.backup; two runs
	    // within one second would get the same name.
	    String timeStamp = simpleDateFormat.format(new Date());
	 			  
		backupFilename = backupFilename + "update" + timeStamp + ".backup";

		BackupPackage.create(backupFilename,fileService.getTmpBackupDir());
	}
	
	abstract ControllerBase createPrepareController();
}
