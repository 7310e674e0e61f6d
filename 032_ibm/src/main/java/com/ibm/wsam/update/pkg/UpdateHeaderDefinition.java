/*
 * Holds the header data of an update: its parsed version, a list of prerequisite fix versions, a
 * title and a disk-space string. The version arrives as text and is parsed into an UpdateVersion.
 * toString prints the version followed by each prerequisite.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Hold the header part of update definition.
 *  
 */
public class UpdateHeaderDefinition implements Serializable  {
    
	static final long serialVersionUID = 6861009809670556884L;
	
    public UpdateVersion updateVersion; 
    /**
     * Starts as an empty list so getPrereqFixList and toString work before any setter call;
     * toString also tolerates a null passed to the setter.
     */
    private  ArrayList prereqFixList = new ArrayList();
    public String updateTitle;
    public String diskSpace;
    
    public static String prereqFixClassName = com.ibm.wsam.update.pkg.UpdateVersion.class.getName();
    public static String updateVersionClassName = com.ibm.wsam.update.pkg.UpdateVersion.class.getName();
    
    public UpdateVersion getUpdateVersion() {
        return updateVersion;
    }
    
    /**
     * A malformed string throws UpdateException from the constructor before the assignment, so the
     * previous version stays in place.
     */
    public void setUpdateVersion(String updateVersionStr) throws UpdateException {
        updateVersion = new UpdateVersion(updateVersionStr);
    }
   	
    public ArrayList getPrereqFixList() {
        return prereqFixList;
    }
	
    public void setPrereqFixList(ArrayList prereqFixlist){
        prereqFixList = prereqFixlist;
	}

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
	String tmpstr;
	tmpstr = new String ("\nUpdate Header created");
	if (updateVersion != null) {
	    tmpstr = tmpstr + updateVersion.toString();
	} 
	if  (prereqFixList != null) {
            tmpstr = tmpstr + "\n\tPrereqFix Array created. Size=" 
		+ prereqFixList.size();
	    for (int i=0; i < prereqFixList.size(); i++)
	    	tmpstr = tmpstr + ((UpdateVersion)prereqFixList.get(i)).toString();
	}
	return tmpstr;
    }
    
    public String getUpdateTitle() {
        return updateTitle;
    }
    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }
    
    public String getDiskSpace() {
        return diskSpace;
    }
    public void setDiskSpace(String diskSpace) {
        this.diskSpace = diskSpace;
    }
}
