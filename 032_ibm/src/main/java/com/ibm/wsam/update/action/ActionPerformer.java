package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

/**
 * Action performer defines, what to do during action execution on some stage.
 * Col of methods differ according to phase.
 */

public interface ActionPerformer {

    /**
     * Perform action
     */
    void perform() throws UpdateException;
    
    /**
     *  Returns amount of disk space required for this action
     */
    long estimateDiskSpaceRequired();
    
}
