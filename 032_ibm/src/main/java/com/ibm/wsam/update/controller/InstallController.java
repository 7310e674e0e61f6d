package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main class for install command.
 */
public class InstallController extends EffectController {
	
	private static final Logger logger = Logger.get(InstallController.class);
	
	/**
	 * Constructor.
	 * @param updateContext
	 */
	InstallController(UpdateContext updateContext) {
		super(updateContext);
	}
	
	/**
	 * Packs backup directory to /backupPackages dir, with timestamp as a name.
	 */
	void postPerform() throws UpdateException {
		// The backup is packed only after perform and version update succeed, since postPerform
		// runs last inside the try.
		UpdateFileService fileService = updateContext.getFileService();
		String backupFilename = fileService.getBackupPackagesDir() 
		                        + File.separator;    
		
		//get time on system
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String timeStamp = simpleDateFormat.format(new Date());
		
		backupFilename = backupFilename + "update" + timeStamp;
		// an install in the same second as the last one must not replace that one's backup
		String name = backupFilename;
		for(int i = 1; new File(name + ".backup").exists(); i++) {
			name = backupFilename + "-" + i;
		}
		
		BackupPackage.create(name + ".backup",fileService.getTmpBackupDir());
	}
	
	//Implem. of EffectController.getNextState()
	int getNextState(){
		// Install moves the state from 1, prepared, to 2 while it runs.
		return UpdateState.STATE_INSTALLING;
	}
	
	//Implem. of EffectController.getRequiredState()
	int getRequiredState() {
		return UpdateState.STATE_INSTALL_PREPARED;
	}
	
	//Implem. of EffectController.createPrepareController()
	ControllerBase createPrepareController() {
		return new PrepareInstallController(updateContext);
	}
	
	//Implem. of EffectController.getAction()
	int getAction(){
		// Action code passed to UpdateContextImpl.setAction before effects run.
		return UpdateContext.ACTION_INSTALL;
	}
}
