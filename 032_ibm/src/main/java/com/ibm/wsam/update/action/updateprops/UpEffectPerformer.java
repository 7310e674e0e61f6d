/*
 * Applies prepared property-file changes by asking the file service to install each file in
 * UpInstallInfo's updated list. It passes no definition to UpPerformer and reports no extra disk
 * space.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

public class UpEffectPerformer extends UpPerformer 
{

    private UpInstallInfo installInfo;

    UpEffectPerformer(UpdateContext updateContext, UpInstallInfo installInfo)
    {
        super(updateContext, null);
        this.installInfo = installInfo;
    }

    public long estimateDiskSpaceRequired()
    {
        return 0;
    }

    public void perform() throws UpdateException
    {
        updateContext.getFileService().installFiles(installInfo.getUpdatedFiles());
    }
}
