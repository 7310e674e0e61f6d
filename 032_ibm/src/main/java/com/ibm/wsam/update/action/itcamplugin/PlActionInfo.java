/*
 * Carries the ITCAM plugin and DC product locations from the prepare phase to the effect and
 * rollback phases. The prepare performer fills in the two locations. The effect and rollback
 * performers receive this object and copy files only when both locations are non-null.
 */
package com.ibm.wsam.update.action.itcamplugin;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;

public class PlActionInfo implements InstallActionInfo {

    public PlActionInfo() {
        def = new PlDefinition();
    }
    
    static final long serialVersionUID = -7575754170007156428L;
    
    private PlDefinition def;
    /**
     * Both stay null until they are set, and null makes the effect and rollback steps do nothing.
     */
    private String itcamPluginLocation = null;
    private String dcDirLocation = null;
    
    /**
     * Ignores the context's package and action info, and uses only its update context plus the
     * definition created in the constructor.
     */
    public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
        return new PlPreparePerformer(cxt.getUpdateContext(), def);
    }

    public long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException {
        return new PlEffectPerformer(cxt.getUpdateContext(), this);
    }

    public ActionPerformer createRollbackPerformer(PerformerContext cxt) throws UpdateException {
        return new PlRollbackPerformer(cxt.getUpdateContext(), this);
    }

	public String getItcamPluginLocation() {
		return itcamPluginLocation;
	}

	public void setItcamPluginLocation(String itcamPluginLocation) {
		this.itcamPluginLocation = itcamPluginLocation;
	}

	public String getDcDirLocation() {
		return dcDirLocation;
	}

	public void setDcDirLocation(String dcDirLocation) {
		this.dcDirLocation = dcDirLocation;
	}    
     
}
