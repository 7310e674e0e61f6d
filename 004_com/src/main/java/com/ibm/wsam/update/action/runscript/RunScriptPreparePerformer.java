package com.ibm.wsam.update.action.runscript;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.OsUtils;

import java.io.File;

/**
 * Prepares the RunScript easy-update action.  Extracts the script from the package.
 */
public class RunScriptPreparePerformer extends RunScriptPerformer implements PreparePerformer {

    ZipPackage pkg;

    RunScriptPreparePerformer(PreparePerformerContext cxt, RunScriptDefinition def) {
        super(cxt, def);
        this.pkg = cxt.getPkg();
    }

    public void perform() throws UpdateException {
        // The source path inside the package uses '/' whatever the platform, while the target uses
        // the local separator.
        // A backup package keeps the script where the install extracted it: runScript<name>/.
        String scriptSrc = (pkg instanceof BackupPackage ? "runScript" + def.getScript() + "/" : "runScript/")
            + def.getScript() + OsUtils.getWasShellExt();
        String scriptTarget = getExtractedScriptName();
        // Extraction must come first: the inherited perform runs the file at the extracted path.
        pkg.extractFile(scriptSrc, scriptTarget);
        new File(scriptTarget).setExecutable(true);

        super.perform();
    }

    public void checkPrerequisites() throws UpdateException {
        // We have nothing to check
    }

    public EffectActionInfo getPreparedInfo() throws UpdateException {
        return def;
    }

    public void mergeWithNewer(PreparePerformer p) throws UpdateException {
        // Nothing to do
    }

}
