/*
 * Specializes the effect sequence for installing updates. It requires state 1 and records state 4
 * before performing. It falls back to a PrepareInstallController when the state is 0. After all
 * performers and the version update succeed, it packs the temporary backup directory into a backup
 * package.
 */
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
 * Controls the initial checks and sequence of steps needed to 
 * perform for either an uninstall or install action.
 */
public class InstallController extends EffectController
{
    private final static Logger logger = Logger.get(
            (InstallController.installControllerClass == null)
            ? (installControllerClass = classForName(
                    "com.ibm.wsam.update.controller.InstallController"))
            : InstallController.installControllerClass);
    
    InstallController(UpdateContext updateContext)
    {
        super(updateContext);
    }


    /**
     * The package is named "update" plus the 14-digit yyyyMMddHHmmss time plus ".backup", inside
     * the backup packages directory; Locale.US keeps the format independent of the default locale.
     * This runs inside execute's try block, so a packing failure still triggers rollback.
     */
    void postPerform() throws UpdateException
    {
        // Pack the backup directory into a time-stamped backup package
        UpdateFileService fileService = updateContext.getFileService();
        String backupFilename = fileService.getBackupPackagesDir() + File.separator;
        // Add date & time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss", Locale.US);
        String dateString = simpleDateFormat.format(new Date());
    
        backupFilename += "update" + dateString + ".backup";
        BackupPackage.create(backupFilename, fileService.getTmpBackupDir());
    }
    
    int getNextState()
    {
        return 4;
    }

    int getRequiredState()
    {
        return 1;
    }

    ControllerBase createPrepareController()
    {
        return new PrepareInstallController(updateContext);
    }

	static Class installControllerClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
