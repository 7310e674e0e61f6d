package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Specifies how one or several property files in the product should
 * be updated on a client system.
 * 
 */
public class UpDefinition 
    implements ActionDefinition, Cloneable, Serializable
{
    final static long serialVersionUID = -7993789061322217733L;

    /**
     * A list of PropertyFileGroup elements.
     */
    private ArrayList propertyFilesGroup = new ArrayList();

    /**
     * Resolved once when the class initializes; a missing PropertyFilesGroup class fails class
     * loading with NoClassDefFoundError instead of a checked exception.
     */
    public static String propertyFilesGroupClassName = 
        ((UpDefinition.propertyFilesGroupClass == null) ?
        (propertyFilesGroupClass =
        classForName("com.ibm.wsam.update.action.updateprops.PropertyFilesGroup")) :
        UpDefinition.propertyFilesGroupClass).getName();

    /**
     * Returns the list of PropertyFilesGroup elements
     * @return list of property file groups
     */
    public ArrayList getPropertyFilesGroupList() {
        // Returns the live list, not a copy, so callers that change it change this definition.
        return propertyFilesGroup;
    }

    /**
     * Sets a new list to replace the current one
     * @param filesetArray new list
     */
    public void setPropertyFilesGroupList(ArrayList filesetArray) {
    	// Stores the caller's list as is; later changes to that list show up here.
    	propertyFilesGroup = filesetArray;
    }

    public Object clone() {
        UpDefinition def = null;
        try {
            // The shallow copy from super.clone() still shares the group list, so it is replaced
            // just below.
            def = (UpDefinition)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }

        // A new list holding a clone of each group lets the copy be changed without touching the
        // source definition.
        def.propertyFilesGroup = new ArrayList();
        Iterator iter = getPropertyFilesGroupList().iterator();
        while (iter.hasNext()) {
                        // Every element must be a PropertyFilesGroup, or this cast throws
                        // ClassCastException.
                        PropertyFilesGroup group = (PropertyFilesGroup)iter.next();
            def.propertyFilesGroup.add(group.clone());
        }
        return def;
    }

    /**
     * Override of a toString to print out the fields
     * @return buffer containing contents of object
     */
    public String toString() {
    	String tmpstr = "\n\tUpdatePropertyFiles created";
        // The list can be null after setPropertyFilesGroupList(null), and toString then prints
        // only the header.
        if (propertyFilesGroup != null) {
    		tmpstr = tmpstr + "\n\t\tPropertyFilesGroup Array created. Size=" + propertyFilesGroup.size();
    		for (int i = 0; i < propertyFilesGroup.size(); i++) {
    			tmpstr = tmpstr + ((PropertyFilesGroup)propertyFilesGroup.get(i)).toString();
    		}
    	}
    	return tmpstr;
    }

    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException
    {
        return new UpPreparePerformer(cxt.getUpdateContext(), this);
    }

	static Class propertyFilesGroupClass;

	/**
	 * Turns the checked ClassNotFoundException into an Error, so it can be called from a static
	 * field initializer.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
