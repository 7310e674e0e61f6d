/*
 * Package definition of the itcamPlugin action; its only job is to create the prepare performer,
 * handing itself over as the definition.
 */
package com.ibm.wsam.update.action.itcamplugin;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ActionDefinition;

public class PlDefinition implements ActionDefinition {
    
    static final long serialVersionUID = 7575750870214160422L;    
    
    /**
     * Uses only the update context from the given context, not its package or its action info.
     */
    public PreparePerformer createPreparePerformer(PreparePerformerContext ctx) throws UpdateException {
        return new PlPreparePerformer(ctx.getUpdateContext(), this);
    }
    
    private final static Logger logger = Logger.get(PlDefinition.class);  

    /**
     * @return Returns the actionName.
     */
    public String getActionName() {
        return "itcamPlugin";
    }
}
