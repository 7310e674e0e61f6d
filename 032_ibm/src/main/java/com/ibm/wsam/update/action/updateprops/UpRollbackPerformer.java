/*
 * Undoes the action by asking the file service to restore every file in UpInstallInfo's updated
 * list. The prepare step backed these files up, so no definition is needed here.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

public class UpRollbackPerformer extends UpPerformer {

    private UpInstallInfo installInfo;

    UpRollbackPerformer(UpdateContext cxt, UpInstallInfo info)
    {
        super(cxt, null);
        installInfo = info;
    }

    public long estimateDiskSpaceRequired()
    {
        return 0;
    }

    public void perform() throws UpdateException
    {
        updateContext.getFileService().restoreFiles(installInfo.getUpdatedFiles());
    }
}
