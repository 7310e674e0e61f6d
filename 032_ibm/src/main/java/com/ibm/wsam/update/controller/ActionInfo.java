package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.pkg.UpdateVersion;

import java.io.Serializable;

/**
 * Contains all information <bold>except</bold> performer state info itself,
 * which describes current action in update sequence.
 * Now containing only action name and update version.
  */
public class ActionInfo implements Serializable{
	//Action name (usually loaded from definition file).
	private String actionName;
	
	//UpdateVersion associated with this action.
	private UpdateVersion updateVersion;
	
	//Number of the action, unique among the actions created by this run; names its state mark files.
	private int actionId;
	
	private static int lastActionId;
	
	/**
	 * Constructor.
	 * @param actionName
	 * @param updateVersion
	 */
	public ActionInfo(String actionName, UpdateVersion updateVersion){
		// Both values are stored as given; null is not rejected here.
		this.actionName = actionName;
		this.updateVersion = updateVersion;
		this.actionId = nextActionId();
	}
	
	private static synchronized int nextActionId(){
		return ++lastActionId;
	}
	
	/**
	 * @return number of the action.
	 */
	public int getActionId(){
		return actionId;
	}
	
	/**
	 * @return currect actionName
	 */
	public String getActionName(){
		return actionName;
	}
	
	/**
	 * @return current update version.
	 */
	public UpdateVersion getUpdateVersion(){
		// Serialized with the object, so UpdateVersion must itself be serializable for installInfo
		// to be written.
		return updateVersion;
	}
	
}
