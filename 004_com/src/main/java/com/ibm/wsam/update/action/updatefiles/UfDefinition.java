/*
 * Action definition for updating files: it creates the install-side prepare performer and hands it
 * this definition and the caller's context.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

public class UfDefinition implements ActionDefinition
{
    public UfDefinition()
    {
    }


    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws
                                                                                UpdateException
    {
        return new UfPrepareInstallPerformer(this, cxt);
    }
}
