/*
 * Holds the name of the script a runScript action runs and builds its performers: a
 * RunScriptPreparePerformer for the prepare phase, and a RunScriptPerformer for both the effect
 * and the rollback phases, each given this definition so it can read the script name.
 */
package com.ibm.wsam.update.action.runscript;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

/**
 * Definition for the RunScript easy-update action.
 */
public class RunScriptDefinition implements ActionDefinition, InstallActionInfo {

    public String getActionName() {
        return "runScript";
    }
    static final long serialVersionUID = 7438330848309693314L;

    public String script;

    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
        return new RunScriptPreparePerformer(cxt, this);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException {
        return new RunScriptPerformer(cxt, this);
    }

    /**
     * Rollback uses the same performer class as the effect; the script tells them apart only by
     * the action name it receives in its environment.
     */
    public ActionPerformer createRollbackPerformer(PerformerContext cxt) throws UpdateException {
        return new RunScriptPerformer(cxt, this);
    }

}
