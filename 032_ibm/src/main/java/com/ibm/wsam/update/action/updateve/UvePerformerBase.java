/*
 * Shared base for the updateVe prepare and effect performers: it keeps the definition and
 * performer context and caches the update context taken from it.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Perform update ear file
 *
 */
public abstract class UvePerformerBase implements ActionPerformer {
	protected static final String JACL_FILE = "updateEar.jacl";

	protected static final String FAIL_TOKEN = "fail";

	protected UveDefinition def;

	protected UpdateContext updateContext;

	protected PerformerContext cxt;

	UvePerformerBase(UveDefinition def, PerformerContext cxt) {
		this.def = def;
		this.cxt = cxt;
		updateContext = cxt.getUpdateContext();
	}

	/**
	 * Returns the concrete subclass, so prepare and effect performers report different action
	 * types.
	 */
	public Object getActionType() {
		return getClass();
	}

}
