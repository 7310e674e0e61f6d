/*
 * Describes one updatePropertyFiles action as an ordered list of PropertyFilesGroup entries.
 * createPreparePerformer hands this definition to an UpPreparePerformer, which reads the groups
 * when it rewrites the files. clone copies the list and clones each group, so the copy can be
 * changed independently.
 */
package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Definition of the updatePropertyFiles action
 */

public class UpDefinition implements ActionDefinition, Cloneable, Serializable
{

    static final long serialVersionUID = -7993789061322217733L;
    /**
     * Every element must be a PropertyFilesGroup, because clone and toString cast each element to
     * that type. Any other element makes those casts throw ClassCastException.
     */
    private ArrayList propertyFilesGroup;
    /**
     * Resolved during class initialisation. propertyFilesGroupClass is still null at that point,
     * so the class is loaded by name and the result is cached.
     */
    public static String propertyFilesGroupClassName = (UpDefinition.propertyFilesGroupClass == null
            ? UpDefinition.propertyFilesGroupClass = loadClass("com.ibm.wsam.update.action.updateprops.PropertyFilesGroup")
            : UpDefinition.propertyFilesGroupClass).getName();
            
    static Class propertyFilesGroupClass;

    public UpDefinition()
    {
        propertyFilesGroup = new ArrayList();
    }

    /**
     * Get the PropertyFilesGroup array
     *
     * @return ArrayList
     */
    public ArrayList getPropertyFilesGroupList()
    {
        return propertyFilesGroup;
    }

    /**
     * Replace the PropertyFilesGroup array
     *
     * @param   filesetArray     New list of groups
     */
    public void setPropertyFilesGroupList(ArrayList filesetArray)
    {
        propertyFilesGroup = filesetArray;
    }

    /**
     * Clone the update definition
     *
     * @return Object
     */
    public Object clone()
    {
        UpDefinition def;
        try
        {
            def = (UpDefinition) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
        // A fresh list is needed because super.clone copies only the reference. The loop below
        // fills it with a clone of each group, in the original order.
        def.propertyFilesGroup = new ArrayList();
        Iterator iter = getPropertyFilesGroupList().iterator();
        while (iter.hasNext())
        {
            PropertyFilesGroup group = (PropertyFilesGroup) iter.next();
            def.propertyFilesGroup.add(group.clone());
        }
        return def;
    }

    public String toString()
    {
        String tmpstr = "\n\tUpdatePropertyFiles created";
        // The setter can store null, so the size and the per-group text are added only when a list
        // exists. An empty list still produces the header line ending in Size=0.
        if(propertyFilesGroup != null)
        {
            tmpstr += "\n\t\tPropertyFilesGroup Array created. Size=" + propertyFilesGroup.size(); 
            for(int i=0; i<propertyFilesGroup.size(); i++)
                tmpstr += ((PropertyFilesGroup) propertyFilesGroup.get(i)).toString();
        }
        return tmpstr;
    }

    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException 
    {
        // Only the UpdateContext is taken from the prepare context. The performer reads this
        // definition's groups later, when perform runs.
        return new UpPreparePerformer(cxt.getUpdateContext(), this);
    }
    public String getActionName() {
        return "updatePropertyFiles";
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
