package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Thrown by an effect controller when the action failed and what was done has been rolled back.
 * Its message is the message of the original failure.
 */
public class RollbackException extends UpdateException {

	public RollbackException(UpdateException cause) {
		super("{0}", cause);
	}
}
