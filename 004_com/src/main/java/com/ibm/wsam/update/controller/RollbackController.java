/*
 * Undoes an install or uninstall that stopped partway. execute reads the stored state, maps
 * installing or uninstalling to the matching rollback action, and rejects any other state. It then
 * loads the effect info and calls rollback, and at the end deletes the state and the temp files.
 * rollback runs one rollback performer per saved action entry. It then splits the prepared files
 * into those that have a copy in the temp product backup dir, which are restored, and those
 * without one, which are removed from the product dir.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class RollbackController extends ControllerBase {

	private static final Logger logger = Logger.get(RollbackController.class);

	private UpdateEffectInfo effectInfo;

	RollbackController(UpdateContext updateContext) {
		super(updateContext);
	}

	/**
	 * Takes an effect info directly, so rollback can run on it without execute reading one from
	 * disk.
	 */
	RollbackController(UpdateContext updateContext, UpdateEffectInfo effectInfo) {
		super(updateContext);
		this.effectInfo = effectInfo;
	}

	/**
	 * Rolls back an install or uninstall that was left unfinished (state installing or
	 * uninstalling), then clears the state and the temporary directory.
	 */
	void execute() throws UpdateException {
		UpdateState updateState = UpdateState.read(updateContext);
		if (updateState.getState() == UpdateState.STATE_INSTALLING) {
			((UpdateContextImpl)updateContext).setAction(UpdateContext.ACTION_ROLLBACK_INSTALL);
		} else if (updateState.getState() == UpdateState.STATE_UNINSTALLING) {
			((UpdateContextImpl)updateContext).setAction(UpdateContext.ACTION_ROLLBACK_UNINSTALL);
		} else {
			throw new UpdateException("Product runtime is in state {0}, there is nothing to roll back.",
				UpdateState.getStateName(updateState.getState()));
		}
		MessageService.printStdout("Rolling back updates {0}", updateState.getUpdates());
		logger.info("Rolling back updates {0}", updateState.getUpdates());
		// Replaces any effect info that was passed to the constructor.
		effectInfo = readEffectInfo();
		rollback();
		// The state is removed only after rollback returns, so an exception leaves it in place.
		UpdateState.remove(updateContext);
		removeTmp();
	}

	/**
	 * Runs the rollback performer of every action of the effect info, then puts back the product
	 * files the prepared files replaced and deletes the ones they added.
	 */
	void rollback() throws UpdateException {
		// When called directly during an install or uninstall, switches the action to the matching
		// rollback before the performers are built; any other action is left as it is.
		if (updateContext.getAction() == UpdateContext.ACTION_INSTALL) {
			((UpdateContextImpl)updateContext).setAction(UpdateContext.ACTION_ROLLBACK_INSTALL);
		} else if (updateContext.getAction() == UpdateContext.ACTION_UNINSTALL) {
			((UpdateContextImpl)updateContext).setAction(UpdateContext.ACTION_ROLLBACK_UNINSTALL);
		}
		Iterator iter = effectInfo.getEffectActionInfoList().iterator();
		while (iter.hasNext()) {
			EffectActionInfoEntry entry = (EffectActionInfoEntry)iter.next();
			PerformerContext cxt = new PerformerContext(updateContext, entry.getActionInfo());
			performers.add(entry.getEffectActionInfo().createRollbackPerformer(cxt));
		}
		perform();

		UpdateFileService fs = updateContext.getFileService();
		ArrayList restored = new ArrayList();
		ArrayList added = new ArrayList();
		for (iter = effectInfo.getPreparedFiles().iterator(); iter.hasNext();) {
			String file = (String)iter.next();
			// A file with a saved copy existed before the update and is put back; a file without
			// one is taken as newly added and deleted.
			if (new File(fs.getTmpProductBackupDir() + File.separator + file).exists()) {
				restored.add(file);
			} else {
				added.add(file);
			}
		}
		fs.restoreFiles(restored);
		fs.removeFiles(fs.getProductDir(), added);
	}

}
