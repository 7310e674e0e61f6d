/*
 * Serializable description of a prepared change, from which the update process builds one
 * performer that applies the change and one that rolls it back.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

public interface EffectActionInfo extends Serializable {

    /*
     * Stores UID of Serializable class and guarantees compatible serialization/deserialization 
     */
    long getSerialVersionUID();            

    ActionPerformer createEffectPerformer(PerformerContext ctx) throws UpdateException;

    ActionPerformer createRollbackPerformer(PerformerContext ctx) throws UpdateException;
}
