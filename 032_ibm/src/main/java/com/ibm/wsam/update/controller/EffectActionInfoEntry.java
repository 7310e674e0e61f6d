package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.EffectActionInfo;

import java.io.Serializable;

/**
 * This class associates EffectActionInfo with ActionInfo.
 * It is used as an element in UpdateEffectInfo action info list.
 *
 */
public class EffectActionInfoEntry implements Serializable{
	
	private EffectActionInfo effectActionInfo;
	private ActionInfo actionInfo;
	
	EffectActionInfoEntry(EffectActionInfo e, ActionInfo a){
		// Serialized into installInfo as part of UpdateEffectInfo's action list.
		effectActionInfo = e;
		actionInfo = a;
	}
	
	public ActionInfo getActionInfo(){
		return actionInfo;
	}
	
	public EffectActionInfo getEffectActionInfo(){
		return effectActionInfo;
	}

}
