/*
 * A serializable holder for the four lists of action definitions an update declares: file updates,
 * property-file updates, updateVe actions and run-script actions. The setters store the caller's
 * list reference as given, and getActions concatenates the non-null lists in a fixed order. The
 * static name fields resolve the fully qualified names of the four definition classes by loading
 * each class reflectively when this class initialises.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.action.updatefiles.UfDefinition;
import com.ibm.wsam.update.action.updateprops.UpDefinition;
import com.ibm.wsam.update.action.updateve.UveDefinition;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateActionsDefinition implements Serializable 
{
    /**
     * The serialized form depends on this value; changing it makes previously serialized instances
     * fail to deserialize with InvalidClassException.
     */
    static final long serialVersionUID=-5394728463164781601L;

    private ArrayList updateFiles;
    private ArrayList updatePropertyFiles;
    private ArrayList updateVe;
    private ArrayList runScript;

    /**
     * Static initialisers run in source order, so the Class fields declared below are still null
     * here. Each ternary therefore loads the class, caches it and takes its name, for example
     * com.ibm.wsam.update.action.updateprops.UpDefinition. A class that cannot be found throws
     * NoClassDefFoundError out of class initialisation.
     */
    public static String updatePropertyFilesClassName = 
        (UpdateActionsDefinition.upDefinitionClass == null ? (UpdateActionsDefinition.upDefinitionClass = loadClass("com.ibm.wsam.update.action.updateprops.UpDefinition")) : UpdateActionsDefinition.upDefinitionClass).getName();

    public static String updateFilesClassName = 
        (UpdateActionsDefinition.ufDefinitionClass == null ? (UpdateActionsDefinition.ufDefinitionClass = loadClass("com.ibm.wsam.update.action.updatefiles.UfDefinition")) : UpdateActionsDefinition.ufDefinitionClass).getName();

    public static String updateVeClassName = 
        (UpdateActionsDefinition.uveDefinitionClass == null ? (UpdateActionsDefinition.uveDefinitionClass = loadClass("com.ibm.wsam.update.action.updateve.UveDefinition")) : UpdateActionsDefinition.uveDefinitionClass).getName();

    public static String runScriptClassName = 
        (UpdateActionsDefinition.runScriptDefinitionClass == null ? (UpdateActionsDefinition.runScriptDefinitionClass = loadClass("com.ibm.wsam.update.action.runscript.RunScriptDefinition")) : UpdateActionsDefinition.runScriptDefinitionClass).getName();

    /**
     * These fields have no initializer, so the values cached by the name initialisers above are
     * not reset when their declarations are reached.
     */
    static Class upDefinitionClass;
    static Class ufDefinitionClass;
    static Class uveDefinitionClass;
    static Class runScriptDefinitionClass;
    
    public UpdateActionsDefinition() {
    }

    public ArrayList getUpdatePropertyFilesList() {
        return updatePropertyFiles;
    }

    public void setUpdatePropertyFilesList(ArrayList updatePropertyFiles) {
        this.updatePropertyFiles = updatePropertyFiles;
    }

    public ArrayList getUpdateFilesList() {
        return updateFiles;
    }

    public void setUpdateFilesList(ArrayList updateFiles) throws UpdateException {
        this.updateFiles = updateFiles;
    }

    public ArrayList getUpdateVeList() {
        return updateVe;
    }

    public void setUpdateVeList(ArrayList updateVe) throws UpdateException {
        this.updateVe = updateVe;
    }
    
    /**
     * The result is a new list built on each call, so changing it leaves the stored lists
     * untouched. The order is files, property files, Ve, then scripts: two file entries and one
     * script give [file1, file2, script1]. If every list is null, the result is empty.
     */
    public ArrayList getActions() {
        ArrayList actions = new ArrayList();
        if (updateFiles != null)
            actions.addAll(updateFiles);
        if (updatePropertyFiles != null)
            actions.addAll(updatePropertyFiles);
        if (updateVe != null)
            actions.addAll(updateVe);
        if (runScript != null)
            actions.addAll(runScript);
    	return actions;
    }

    /**
     * Only the first three lists are printed. Each element is cast to its expected definition
     * type, so an element of another type throws ClassCastException.
     */
    public String toString() {
        String tmpstr = "\nUpdate Actions created";
        if(updateFiles != null){
            tmpstr = tmpstr + "\n\tUpdateFiles Array created. Size=" + updateFiles.size();
            for (int i=0; i< updateFiles.size(); i++) {
                tmpstr = tmpstr + ((UfDefinition)updateFiles.get(i)).toString();
            }
        }
        if(updatePropertyFiles != null){
            tmpstr = tmpstr + "\n\tUpdatePropertyFiles Array created. Size=" + updatePropertyFiles.size();
            for (int i=0; i< updatePropertyFiles.size(); i++) {
                tmpstr = tmpstr + ((UpDefinition)updatePropertyFiles.get(i)).toString();
            }
        }
        
        if(updateVe != null){
            tmpstr = tmpstr + "\n\tUpdateVe Array created. Size=" + updateVe.size();
	        for (int i=0; i< updateVe.size(); i++) {
	            tmpstr = tmpstr + ((UveDefinition)updateVe.get(i)).toString();
	        }
        }
        return tmpstr;
    }

    public ArrayList getRunScript() {
        return runScript;
    }

    public void setRunScript(ArrayList runScript) {
        this.runScript = runScript;
    }

    /**
     * The checked ClassNotFoundException is turned into an Error so that this method can be called
     * from static field initialisers, which cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
    
}
