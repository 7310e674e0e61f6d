/*
 * Gives the effect controller the uninstall settings: it requires the uninstall-prepared state,
 * moves to the uninstalling state, and uses the uninstall action and the uninstall prepare
 * controller. After the performers run, it deletes the restored backup packages.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.Iterator;

public class UninstallController extends EffectController {

	UninstallController(UpdateContext updateContext) {
		super(updateContext);
	}

	int getNextState() {
		return UpdateState.STATE_UNINSTALLING;
	}

	int getRequiredState() {
		return UpdateState.STATE_UNINSTALL_PREPARED; 
	}

	void postPerform() throws UpdateException {
		UpdateUninstallInfo info = (UpdateUninstallInfo)effectInfo;
		for(Iterator iter = info.getBackupPackages().iterator(); iter.hasNext();) {
			String pkg = (String)iter.next();
			// The stored entries are bare file names, so each is resolved against the backup
			// packages dir.
			File file = new File(updateContext.getFileService().getBackupPackagesDir() + File.separator + pkg);
			file.delete();
			// If the delete did not remove the file, it is scheduled for deletion when the JVM
			// exits.
			if(file.exists())
				file.deleteOnExit();
		}
	}

	int getAction() {
		return UpdateContext.ACTION_UNINSTALL;
	}

	ControllerBase createPrepareController() {
		return new PrepareUninstallController(updateContext);
	}
	
}
