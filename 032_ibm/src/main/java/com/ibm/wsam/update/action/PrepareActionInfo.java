/*
 * Creates the performer that runs an action's prepare phase from a context.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.exception.UpdateException;

public interface PrepareActionInfo {
    PreparePerformer createPreparePerformer(PreparePerformerContext ctx) throws UpdateException;
}
