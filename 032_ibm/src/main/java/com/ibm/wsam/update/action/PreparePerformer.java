package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

public interface PreparePerformer extends ActionPerformer {
    
    /**
     * Check that all prerequisites for current action survived.
     * If prerequisites does not apply will throw UpdateException
     * 
     * @throws UpdateException
     */
    void checkPrerequisites() throws UpdateException;
    
    /**
     * Returns information about prepared changes to product environment.
     * 
     * @return information about changes to product environment.
     * @throws UpdateException
     */
    EffectActionInfo getPreparedInfo() throws UpdateException;

    /**
     * Merges this performer with the performer of a newer update for the same action.
     */
    void mergeWithNewer(PreparePerformer newer) throws UpdateException;
    
}
