/*
 * Holds one group of property-file names paired with the property definitions to apply to each of
 * them. Both lists are returned and replaced by reference, so callers fill them in place. clone
 * gives a copy with a new file list holding the same strings, and a property list holding a clone
 * of each PropertyDefinition.
 */
package com.ibm.wsam.update.action.updateprops;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class PropertyFilesGroup implements Cloneable, Serializable 
{

    static final long serialVersionUID = -6830238126918256844L;
    private ArrayList file;
    private ArrayList property;
    /**
     * These class names are resolved during class initialisation. Because stringClass and
     * propertyDefinitionClass are still null at that point, loadClass runs once for each, and its
     * result is cached before getName is taken.
     */
    public static String fileClassName = (PropertyFilesGroup.stringClass == null
            ? PropertyFilesGroup.stringClass = loadClass("java.lang.String")
            : PropertyFilesGroup.stringClass).getName();
    public static String propertyClassName = (PropertyFilesGroup.propertyDefinitionClass == null
            ? PropertyFilesGroup.propertyDefinitionClass = loadClass("com.ibm.wsam.update.action.updateprops.PropertyDefinition")
            : PropertyFilesGroup.propertyDefinitionClass).getName();
    
    static Class stringClass;
    static Class propertyDefinitionClass;
    
        
    public PropertyFilesGroup() {
        file = new ArrayList();
        property = new ArrayList();
    }

    public ArrayList getFileList() {
        return file;
    }

    public void setFileList(ArrayList fileArray) {
        file = fileArray;
    }

    public ArrayList getPropertyList() {
        return property;
    }

    public void setPropertyList(ArrayList setPropertyArray) {
        property = setPropertyArray;
    }

    public Object clone() {
        PropertyFilesGroup group;
        try {
            group = (PropertyFilesGroup) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        // The file names are strings and can be shared as they are. Each PropertyDefinition is
        // cloned instead, so changes made to the copy never reach the original group.
        group.file = (ArrayList) file.clone();
        group.property = new ArrayList();
        Iterator iter = property.iterator();
        while (iter.hasNext()) {
            PropertyDefinition def = (PropertyDefinition) iter.next();
            group.property.add(def.clone());
        }
        return group;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
