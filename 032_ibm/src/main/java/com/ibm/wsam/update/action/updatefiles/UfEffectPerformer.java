/*
 * Applies prepared file changes to the product: the added and updated lists from a UfActionInfo
 * are installed through the update context's file service, then the listed removals are deleted
 * from the product directory. The context is read once at construction, so perform needs no
 * PerformerContext later.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.util.Collection;

public class UfEffectPerformer implements ActionPerformer {
	private static final Logger logger = Logger.get(UfEffectPerformer.class);
	
	private UfActionInfo actionInfo;
	private UpdateContext updateContext;
	
	UfEffectPerformer(UfActionInfo ai, PerformerContext cxt) 
		throws UpdateException
			
	{
		actionInfo = ai;
		updateContext = cxt.getUpdateContext();
	}
	
	public void perform() throws UpdateException {
		UpdateFileService fileService = updateContext.getFileService();
		
		//install added and updated files
		Collection filesToCopy = UfActionInfo.join(actionInfo.getFilesToAdd(), actionInfo.getFilesToUpdate());
		fileService.installFiles(filesToCopy);

		//remove files
		fileService.removeFiles(updateContext.getProductDir(), actionInfo.getFilesToRemove());
	}


	public long estimateDiskSpaceRequired() {
		return 0;
	}

	/**
	 * The performer's own class serves as its action type.
	 */
	public Object getActionType() {
		return UfEffectPerformer.class;
	}
}
