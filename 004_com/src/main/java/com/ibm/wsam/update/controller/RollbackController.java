package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

public class RollbackController extends ControllerBase {

	RollbackController(UpdateContext updateContext) {
		super(updateContext);
	}

	/**
	 * Does nothing; execute returns without any change.
	 */
	void execute() throws UpdateException {
		// Stub: performs no rollback actions.
	}

}
