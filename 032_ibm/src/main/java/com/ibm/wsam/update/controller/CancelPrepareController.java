/*
 * Cancels a prepared install or uninstall by reading the stored update state, refusing unless the
 * runtime is in one of the two prepared states, then deleting the state record and the temporary
 * directory tree; removeTmp only logs a warning on failure.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Main class for -cleanPrepared command. 
 */
public class CancelPrepareController extends ControllerBase {

	private static final Logger logger = Logger.get(CancelPrepareController.class);
	
	/**
	 * Constructor.
	 * @param updateContext
	 */
	CancelPrepareController(UpdateContext updateContext) {
		super(updateContext);
	}

	/**
	 * Implements ControllerBase.execute.
	 */
	void execute() throws UpdateException {
		// Runs first so that nothing is deleted when the state check throws.
		checkState();
		removeState();
		removeTmp();
	}
	
	private void removeState() throws UpdateException {
		UpdateState.remove(updateContext);
	}
	
	private void checkState() throws UpdateException {
		UpdateState updateState = UpdateState.read(updateContext);

		if (updateState.getState() != UpdateState.STATE_INSTALL_PREPARED
				&& updateState.getState() != UpdateState.STATE_UNINSTALL_PREPARED) {
			throw new UpdateException(
					"Product runtime is in state {0} but state {1} or {2} is required.",
					UpdateState.getStateName(updateState.getState()),
					UpdateState.getStateName(UpdateState.STATE_INSTALL_PREPARED),
					UpdateState.getStateName(UpdateState.STATE_UNINSTALL_PREPARED));
		}
	}

}
