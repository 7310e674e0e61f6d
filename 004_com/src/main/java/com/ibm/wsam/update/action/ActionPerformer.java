package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Runs an action
 */
public interface ActionPerformer {
    /**
    * Returns the action type.  This will typically be the Class of the
    * definition that this performer is for.
    */
    public Object getActionType();

    /**
    * Estimate the amount of space this action will need to run.
    */
    public long estimateDiskSpaceRequired();

    /**
    * Perform the action.  Normally installing or uninstalling something.
    */
    public void perform() throws UpdateException;
}
