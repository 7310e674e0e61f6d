/*
 * Holds an update's action lists, one per kind of action, and merges them into the single ordered
 * list that getActions returns. Each list is stored and handed back by reference through its
 * setter and getter. A list left null is skipped when merging or printing. The object is
 * Serializable, so it travels inside the UpdateDefinition that UpdatePackage reads from update.def
 * with an ObjectInputStream.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.action.itcamplugin.PlDefinition;
import com.ibm.wsam.update.action.updatefiles.UfDefinition;
import com.ibm.wsam.update.action.updateprops.UpDefinition;
import com.ibm.wsam.update.action.updateve.UveDefinition;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hold the actions ArrayList.
 *  
 */
public class UpdateActionsDefinition implements Serializable  {
    
	/**
	 * A fixed serialVersionUID lets update.def files written earlier still deserialize after
	 * compatible changes to this class; changing it makes those files unreadable.
	 */
	static final long serialVersionUID = -5394728463164781601L;

    /**
     * Raw lists; toString casts the elements of updateFiles, updatePropertyFiles and updateVe to
     * UfDefinition, UpDefinition and UveDefinition, so other element types make it throw
     * ClassCastException.
     */
    private  ArrayList updateFiles;
    private  ArrayList updatePropertyFiles;
    private  ArrayList updateVe;
    private  ArrayList javaAction;
    private  ArrayList runScript;
    /**
     * Fully qualified names of the action definition classes, taken from class literals so they
     * follow any rename of those classes.
     */
    public static String updatePropertyFilesClassName = 
        com.ibm.wsam.update.action.updateprops.UpDefinition.class.getName();
    public static String updateFilesClassName = 
        com.ibm.wsam.update.action.updatefiles.UfDefinition.class.getName();
    public static String itcamPluginClassName = 
        com.ibm.wsam.update.action.itcamplugin.PlDefinition.class.getName();
    public static String updateVeClassName = 
        com.ibm.wsam.update.action.updateve.UveDefinition.class.getName();
    public static String javaActionClassName = 
        com.ibm.wsam.update.action.javaaction.JavaActionDefinition.class.getName();
		
    private static final Logger logger = Logger.get(UpdateActionsDefinition.class);
   
    /**
     * @return the list of update property files actions
     */
    public ArrayList getUpdatePropertyFilesList() {
        // Returns the stored list itself, not a copy, so changes made through it alter this
        // definition.
        return updatePropertyFiles;
    }
    /**
     * @param updPropertyFiles
     */
    public void setUpdatePropertyFilesList(ArrayList updPropertyFiles) {
        updatePropertyFiles = updPropertyFiles;
    }
    /**
     * @return the list of update files actions
     */
    public ArrayList getUpdateFilesList() {
        return updateFiles;
    }
    /**
     * @param updateFilesArr
     * @throws UpdateException
     */
    public void setUpdateFilesList(ArrayList updateFilesArr)
        throws UpdateException {
        updateFiles = updateFilesArr;
    }

    /**
     * @return the list of update VE actions
     */
    public ArrayList getUpdateVeList() {
        return updateVe;
    }
    /**
     * @param updateVeArr
     * @throws UpdateException
     */
    public void setUpdateVeList(ArrayList updateVeArr)
        throws UpdateException {
        updateVe = updateVeArr;
    }
    /**
     * @return the list of Java actions
     */
    public ArrayList getJavaActionList() {
        return javaAction;
    }
    /**
     * @param javaActionArr
     */
    public void setJavaActionList(ArrayList javaActionArr) {
        javaAction = javaActionArr;
    }
        
    /**
     * Return all of the actions contained in the object. Basically, combine
     * them in a single array.
     */
    public ArrayList getActions()
    {
	    // A fresh list is built on each call, so callers may modify the result without touching
	    // the stored lists, though the action objects are shared. The order is update files,
	    // property files, the plugin action, VE, scripts, then Java actions. For example, 2 file
	    // actions, 1 property action and 1 Java action give 5 entries, with the plugin action
	    // fourth.
	    ArrayList actions = new ArrayList();
		
		if (updateFiles != null)
        {
           actions.addAll(updateFiles);
		}
		
		if (updatePropertyFiles != null)
		{
            actions.addAll(updatePropertyFiles);
		}
		
	    // The test is for null only, so an empty but set file list still yields the plugin action.
	    if (updateFiles != null)
        {
		   // An ITCAM plugin action is added whenever update files are present.
		   ActionDefinition itcamPlugin = new PlDefinition();
           actions.add(itcamPlugin);
        }
		
		if (updateVe != null)
        {
		   actions.addAll(updateVe);
        }
		
		if (runScript != null)
        {
		   actions.addAll(runScript);
        }
		
		if (javaAction != null)
        {		   
           actions.addAll(javaAction);		
        }
		return actions;
    }
	
    public String toString() {	
	String tmpstr = new String ("\nUpdate Actions created");
	int i = 0;
	if (updateFiles != null) {
	    tmpstr = tmpstr + "\n\tUpdateFiles Array created. Size=" + updateFiles.size();
	    for (i=0; i < updateFiles.size(); i++)
	    	tmpstr = tmpstr + ((UfDefinition)updateFiles.get(i)).toString();			 
	}
	if (updatePropertyFiles != null) {
	    tmpstr = tmpstr + "\n\tUpdatePropertyFiles Array created. Size=" + 
		updatePropertyFiles.size();
	    for (i=0; i < updatePropertyFiles.size(); i++)
		tmpstr = tmpstr + ((UpDefinition)updatePropertyFiles.get(i)).toString();			 
			}
	if (updateVe != null) {
	    tmpstr = tmpstr + "\n\tUpdateVe Array created. Size=" + 
		updateVe.size();
	    for (i=0; i < updateVe.size(); i++) {
		tmpstr = tmpstr + ((UveDefinition)updateVe.get(i)).toString();			 
			}
	}

	return  tmpstr;	
    }
		
}
