/*
 * Base class for the updatePropertyFiles performers. It holds the shared UpdateContext and, for
 * the prepare step, the UpDefinition being applied; the effect and rollback subclasses pass null
 * for the definition. getActionType returns the UpPerformer Class, which is loaded by name once
 * and then cached.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.service.UpdateContext;

abstract class UpPerformer implements ActionPerformer
{
    UpdateContext updateContext;
    UpDefinition def;
    
    static Class upPerformerClass;
    
    UpPerformer(UpdateContext cxt, UpDefinition def)
    {
        updateContext = cxt;
        this.def = def;
    }

    // the action type is the UpPerformer class, resolved lazily
    public Object getActionType()
    {
        return upPerformerClass==null?(upPerformerClass=loadClass("com.ibm.wsam.update.action.updateprops.UpPerformer")):upPerformerClass;
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
