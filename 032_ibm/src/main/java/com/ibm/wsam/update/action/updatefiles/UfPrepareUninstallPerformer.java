/*
 * Prepares undoing an earlier install recorded in a UfActionInfo: files the install added become
 * files to remove, and files it updated or removed are extracted again from the package's
 * productRoot entries into the prepare directory. Both groups are backed up first. getPreparedInfo
 * returns the resulting lists, which are null before perform runs.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateFileService;

import java.util.Collection;

public class UfPrepareUninstallPerformer extends UfPreparePerformer {
	
	private UfActionInfo installActionInfo;
	private Collection filesToAdd;
	private Collection filesToUpdate;
	private Collection filesToRemove;
	
	protected UfPrepareUninstallPerformer(UfActionInfo actionInfo, PreparePerformerContext cxt) {
		super(cxt);
		installActionInfo = actionInfo;
	}

	public void checkPrerequisites() throws UpdateException {
	}


	//backup files that will be updated and removed
	public void perform() throws UpdateException {
		// Starts as the install's added files; after the backup below it is replaced by only those
		// that the backup found and copied.
		filesToRemove = installActionInfo.getFilesToAdd();
		UpdateFileService fileService = updateContext.getFileService();
		
		Collection filesToExtract = UfActionInfo.join(installActionInfo.getFilesToUpdate(), installActionInfo.getFilesToRemove()); 
		
		pkg.extractFiles(fileService.getPrepareProductDir(), "productRoot", filesToExtract);
		
		//backup the extracted files and the files to remove
		UpdateFileService.CopyResult backupResult = fileService.backupFiles(filesToExtract);
		// Extracted paths missing from the product become additions, and present ones become
		// updates.
		filesToAdd = backupResult.notFoundFiles;
		filesToUpdate = backupResult.copiedFiles;
		filesToRemove = fileService.backupFiles(filesToRemove).copiedFiles;
	}

	
	public EffectActionInfo getPreparedInfo() throws UpdateException {
		UfActionInfo ai = new UfActionInfo();
		ai.setFilesToAdd(filesToAdd);
		ai.setFilesToUpdate(filesToUpdate);
		ai.setFilesToRemove(filesToRemove);	//backed up files
		
		return ai;
	}

	public long estimateDiskSpaceRequired() {
		return 0;
	}

	public void mergeWithNewer(PreparePerformer p) 
		throws UpdateException
	{
	}

}
