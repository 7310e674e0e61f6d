/*
 * Bundles the update context and action info that are handed to performers, and works out once the
 * per-action working directory under the backup actions directory.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;

public class PerformerContext {
    
    private UpdateContext updateContext;
    private String actionDir;
    private ActionInfo actionInfo;
    
    public PerformerContext(UpdateContext updateContext, ActionInfo actionInfo) throws UpdateException {
        this.updateContext = updateContext;
        this.actionInfo = actionInfo;
        this.actionDir = updateContext.getFileService().getTmpBackupActionsDir() + File.separator +
        					actionInfo.getUpdateVersion() + File.separator + actionInfo.getActionName();
    }

    public UpdateContext getUpdateContext() {
        return updateContext;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }
    public String getActionDir() {
        return actionDir;
    }
}
