/*
 * Holds the list of EAR definitions for the VE update action and creates its performers. The
 * prepare step gets a UvePreparePerformer, and both the effect and the rollback step get a
 * UveEffectPerformer built from this same definition, so every performer reads the EAR list stored
 * here.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.util.ArrayList;

/**
 * Container for the UpdateVE action definition.
 * 
 */

public class UveDefinition implements  ActionDefinition, InstallActionInfo
{
    final static long serialVersionUID = -878649843374976349L;
    
    /**
     * Stays null until setEarList is called; the performers iterate it without a null check.
     */
    private ArrayList earList;
    
    /**
     * Resolved once during class initialization; if UveEarDefinition cannot be loaded,
     * classForName turns the ClassNotFoundException into a NoClassDefFoundError.
     */
    public static String earClassName = (
            (UveDefinition.earDefinitionClass == null)
            ? (earDefinitionClass = classForName(
                    "com.ibm.wsam.update.action.updateve.UveEarDefinition"))
            : UveDefinition.earDefinitionClass)
            .getName();

    public ArrayList getEarList()
    {
        return this.earList;
    }

    public void setEarList(ArrayList earList)
    {
        this.earList = earList;
    }

    public long getSerialVersionUID()
    {
        return serialVersionUID;        
    }

    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException
    {
        return new UvePreparePerformer(this, cxt);
    }

    public ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException
    {
        return new UveEffectPerformer(this, cxt);
    }

    /**
     * Rollback builds the same performer class as the effect step, so a rollback runs the EAR
     * update again over the same list.
     */
    public ActionPerformer createRollbackPerformer(PerformerContext cxt) throws UpdateException
    {
        return new UveEffectPerformer(this, cxt);
    }
    
	static Class earDefinitionClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
