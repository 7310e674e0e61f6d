/*
 * Lets the effect performer call the reflectively loaded WebLogic deployer through a plain
 * interface.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

public interface WebLogicDeployerInterface {
	public void deployEars(UveDefinition def, UpdateContext updateContext)
	throws UpdateException;
}
