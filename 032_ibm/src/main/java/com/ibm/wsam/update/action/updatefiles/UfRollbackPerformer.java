/*
 * Reverts a file action: files recorded as removed or updated are restored by the file service,
 * then files recorded as added are deleted from the product directory. All three lists come from
 * the UfActionInfo given at construction.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.util.Collection;

public class UfRollbackPerformer implements ActionPerformer {
	private UfActionInfo actionInfo;
	private UpdateContext updateContext;

	protected UfRollbackPerformer(UfActionInfo actionInfo, PerformerContext cxt) {
		this.actionInfo = actionInfo;
		updateContext = cxt.getUpdateContext();
	}
	
	public void perform() throws UpdateException {
		UpdateFileService fileService = updateContext.getFileService();

		//restore removed and updated files, then remove added ones
		Collection filesToRestore = UfActionInfo.join(actionInfo.getFilesToRemove(), actionInfo.getFilesToUpdate());
		fileService.restoreFiles(filesToRestore);
		
		// Unlike the effect step, the product directory here comes from the file service rather
		// than the update context.
		fileService.removeFiles(fileService.getProductDir(), actionInfo.getFilesToAdd());
	}


	public long estimateDiskSpaceRequired() {
		return 0;
	}

	public Object getActionType() {
		return UfRollbackPerformer.class;
	}

}
