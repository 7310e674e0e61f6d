/*
 * Records what preparing an updatePropertyFiles action produced: the relative names of the
 * rewritten files, and an UpDefinition holding their prior values. It creates the performer for
 * each later phase. The effect and rollback performers act on the updated file list, while
 * createPreparePerformer builds a new prepare step from the saved values.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;

import java.util.ArrayList;

public class UpInstallInfo implements InstallActionInfo 
{
    static final long serialVersionUID = -3979194170007156428L;

    /**
     * Original property values, used to restore the files on rollback
     */
    private UpDefinition savedProperties;

    /**
     * Files changed by this action
     */
    private ArrayList updatedFiles;

public UpInstallInfo()
{
    savedProperties = new UpDefinition();
    updatedFiles = new ArrayList();
}

public UpDefinition getSavedProperties()
{
    return savedProperties;
}

public void setSavedProperties(UpDefinition savedProperties)
{
    this.savedProperties = savedProperties;
}

public ArrayList getUpdatedFiles()
{
    return updatedFiles;
}

public void setUpdatedFiles(ArrayList updatedFiles)
{
    this.updatedFiles = updatedFiles;
}

public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException
{
    // The saved definition holds each key's old value, or a remove flag where the key was absent.
    // Preparing it therefore sets each key back to that value, or deletes it.
    return new UpPreparePerformer(cxt.getUpdateContext(), this.savedProperties);
}

public long getSerialVersionUID()
{
    return serialVersionUID;
}

public ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException  
{
    return new UpEffectPerformer(cxt.getUpdateContext(), this);
}

public ActionPerformer createRollbackPerformer(PerformerContext cxt) throws UpdateException
{
    return new UpRollbackPerformer(cxt.getUpdateContext(), this);
}
}
