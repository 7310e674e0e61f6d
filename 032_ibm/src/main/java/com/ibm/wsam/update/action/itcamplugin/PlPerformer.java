/*
 * Base for the ITCAM plugin performers. It holds the update context and the definition as
 * package-visible fields that subclasses read, and getActionType gives PlPerformer.class for every
 * subclass.
 */
package com.ibm.wsam.update.action.itcamplugin;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.service.UpdateContext;

abstract class PlPerformer implements ActionPerformer {

    UpdateContext updateContext;
    PlDefinition def;

    PlPerformer(UpdateContext cxt, PlDefinition def) {
        this.updateContext = cxt;
        this.def = def;
    }

    public Object getActionType() {
        return PlPerformer.class;
    }

	public UpdateContext getUpdateContext() {
		return updateContext;
	}
   
}
