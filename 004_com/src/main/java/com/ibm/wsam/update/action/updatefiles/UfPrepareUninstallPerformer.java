/*
 * Prepares undoing a file update from the info that the install recorded. Files the install added
 * become files to remove. Files it updated or removed are extracted from the package's
 * "productRoot" into the prepare directory and backed up, and the result is split into files to
 * add and files to update. Files to remove are then backed up, and only the copies that were found
 * are kept. getPreparedInfo reports these lists, so perform must run before it.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateFileService;

import java.util.Collection;

public class UfPrepareUninstallPerformer extends UfPreparePerformer
{
    /**
     * Install-time record read by perform; the three lists below are null until perform has run.
     */
    private UfActionInfo installActionInfo;
    private Collection filesToAdd;
    private Collection filesToUpdate;
    private Collection filesToRemove;

    protected UfPrepareUninstallPerformer(UfActionInfo actionInfo, PreparePerformerContext cxt)
    {
        super(cxt);
        this.installActionInfo = actionInfo;
    }


    public void checkPrerequisites() throws
                                     UpdateException
    {
    }


    public void perform() throws
                          UpdateException
    {
        // What the install added must be removed when it is undone.
        filesToRemove = installActionInfo.getFilesToAdd();
        UpdateFileService fileService = updateContext.getFileService();
        Collection filesToExtract = UfActionInfo.join(installActionInfo.getFilesToUpdate(), installActionInfo.getFilesToRemove());
        // Files the install updated or removed are extracted from the package's "productRoot"
        // entries into the prepare directory so they can be restored.
        pkg.extractFiles(fileService.getPrepareProductDir(), "productRoot", filesToExtract);
        // Backing up the extracted set splits it: paths missing from the product are added back
        // and existing ones are updated.
        UpdateFileService.CopyResult backupResult = fileService.backupFiles(filesToExtract);

        this.filesToAdd = backupResult.notFoundFiles;
        this.filesToUpdate = backupResult.copiedFiles;

        backupResult = fileService.backupFiles(filesToRemove);
        // filesToRemove is narrowed to the backed-up copies, so added files already missing from
        // the product drop out.
        this.filesToRemove = backupResult.copiedFiles;
    }


    /**
     * Always reports zero required space.
     */
    public long estimateDiskSpaceRequired()
    {
        return 0;
    }


    /**
     * The action type is this class's Class object, looked up once and cached in
     * uninstallPerformerClass.
     */
    public Object getActionType()
    {
        return (UfPrepareUninstallPerformer.uninstallPerformerClass == null
                        ? (UfPrepareUninstallPerformer.uninstallPerformerClass =
                                loadClass("com.ibm.wsam.update.action.updatefiles.UfPrepareUninstallPerformer"))
                        : UfPrepareUninstallPerformer.uninstallPerformerClass);
    }

    public EffectActionInfo getPreparedInfo() throws
                                              UpdateException
    {
        UfActionInfo ai = new UfActionInfo();
        ai.setFilesToAdd(filesToAdd);
        ai.setFilesToUpdate(filesToUpdate);
        ai.setFilesToRemove(filesToRemove);
        return ai;
    }

    /**
     * Merging with a newer performer does nothing here.
     */
    public void mergeWithNewer(PreparePerformer newer) throws
                                                               UpdateException
    {
    }

    static Class uninstallPerformerClass;

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
