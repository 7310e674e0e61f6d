/*
 * Pairs an update's header with its actions as one serializable object, the form read back from
 * update.def; getDiskSpace is a shortcut into the header.
 */
package com.ibm.wsam.update.pkg;

import java.io.Serializable;

/**
 * Hold the update definition.
 *  
 */
public class UpdateDefinition implements Serializable  {
    
	static final long serialVersionUID = -496116469330573209L;

	public  UpdateHeaderDefinition header;
	public  UpdateActionsDefinition actions;

	public static final String headerClassName = UpdateHeaderDefinition.class.getName();
	public static final String actionsClassName = UpdateActionsDefinition.class.getName();
	
    public UpdateHeaderDefinition getHeader() {
        return header;
    }

    public void setHeader(UpdateHeaderDefinition updateheader){
        header = updateheader;
	}

    public UpdateActionsDefinition getActions()
    {
	    return actions;
    }
    
    public void setActions(UpdateActionsDefinition updateactions)
    {
	   actions = updateactions;
    }
    
    /**
     * Delegates to the header, so it throws NullPointerException when no header has been set.
     */
    public String getDiskSpace() {
        return getHeader().getDiskSpace();
    }
}
