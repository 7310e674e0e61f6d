/*
 * Runs the script named by a RunScriptDefinition as a shell command, passing the current update
 * action and its inputs through environment variables. The script is looked for in a per-script
 * directory inside the temporary backup area: getBackupDir builds that path, and
 * getExtractedScriptName adds the script name and the shell extension. The prepare subclass
 * extracts the script to that path before calling perform. Input and installer properties are
 * copied under prefixed keys, upper-cased with dots turned into underscores.
 */
package com.ibm.wsam.update.action.runscript;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Performs the RunScript update action.  Runs a shell script.
 */
public class RunScriptPerformer implements ActionPerformer {
    // map action id to the action name passed to the script
    private static final HashMap actionIdToName = new HashMap();
    static {
        actionIdToName.put(new Integer(UpdateContext.ACTION_INSTALL), "install");
        actionIdToName.put(new Integer(UpdateContext.ACTION_PREPARE_INSTALL), "prepareInstall");
        actionIdToName.put(new Integer(UpdateContext.ACTION_PREPARE_UNINSTALL), "prepareUninstall");
        actionIdToName.put(new Integer(UpdateContext.ACTION_UNINSTALL), "uninstall");
        actionIdToName.put(new Integer(UpdateContext.ACTION_ROLLBACK_INSTALL), "rollbackInstall");
        actionIdToName.put(new Integer(UpdateContext.ACTION_ROLLBACK_UNINSTALL), "rollbackUninstall");
    }

    RunScriptDefinition def;
    UpdateContext updateContext;

    RunScriptPerformer(PerformerContext cxt, RunScriptDefinition def) {
        this.def = def;
        this.updateContext = cxt.getUpdateContext();
    }

    /**
    * Returns the action type, the Class of this performer.
    */
    public Object getActionType() {
        Class acls;
        // The class is looked up once and kept in runScriptPerformerClass; later calls return the
        // stored value.
        return ((acls = runScriptPerformerClass) == null ? (runScriptPerformerClass =
                loadClass("com.ibm.wsam.update.action.runscript.RunScriptPerformer")) : acls);
    }

    /**
    * Estimate the amount of space this action will need to run.
    */
    public long estimateDiskSpaceRequired() {
        return 0;
    }

    /**
    * Perform the action.  Normally installing or uninstalling something.
    */
    public void perform() throws UpdateException {
        String script = getExtractedScriptName();

        Properties environment = new Properties();
        // An action id missing from the map ends the run with InternalError before the script is
        // started.
        String actionName = (String) actionIdToName.get(new Integer(updateContext.getAction()));
        if (actionName == null)
            throw new InternalError();
        environment.put("WSAM_UPDATE_ACTION", actionName);
        environment.put("WSAM_RUNSCRIPT_BACKUP", getBackupDir());

        for (Iterator iter = updateContext.getInputProperties().entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Example: input key "target.dir" becomes WSAM_UPDATE_TARGET_DIR; Locale.US keeps the
            // upper-casing independent of the default locale.
            String key = ((String) entry.getKey()).toUpperCase(Locale.US).replace('.', '_');
            environment.put("WSAM_UPDATE_" + key, entry.getValue());
        }
        for (Iterator instIter = updateContext.getProductEnvironment().getInstallerInputs().entrySet().iterator(); instIter
                .hasNext();) {
            Map.Entry entry = (Map.Entry) instIter.next();
            String key = ((String) entry.getKey()).toUpperCase(Locale.US).replace('.', '_');
            environment.put("WSAM_INSTALL_" + key, entry.getValue());
        }

        // The timeout is 10 * 60 * 1000 = 600000 milliseconds, ten minutes; any non-zero return
        // code fails the action, naming the script.
        OsUtils.CommandResult res = OsUtils.runShell(script, 10 * 60 * 1000, environment);
        if (res.returnCode != 0)
            throw new UpdateException("Installation script {0} failed.", def.getScript());
    }

    String getBackupDir() throws UpdateException {
        // The script name is appended to "runScript" with no separator, so script "cfg" gives
        // <tmpBackupDir>/runScriptcfg.
        return updateContext.getFileService().getTmpBackupDir() + File.separator + "runScript" + def.getScript();
    }

    String getExtractedScriptName() throws UpdateException {
        return getBackupDir() + File.separator + def.getScript() + OsUtils.getWasShellExt();
    }

    //---- cached class lookup

    static Class runScriptPerformerClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the checked exception as an error, so callers need not declare it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
