package com.ibm.wsam.update.action;

import com.ibm.wsam.update.service.UpdateContext;

/**
 * Class contains the parameter which is passed in the create perform methods in the definition class. 
 */
public class PerformerContext {
    /**
     * Holds only the update context; the prepare variant adds the package to extract from.
     */
    private UpdateContext updateContext;

    public PerformerContext(UpdateContext cxt) {
        updateContext = cxt;
    }

    public UpdateContext getUpdateContext() {
        return updateContext;
    }

}
