/*
 * Extends the performer context with the zip package being installed, so prepare performers can
 * read package contents alongside the update context and the per-action directory.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateContext;

public class PreparePerformerContext extends PerformerContext {

    private ZipPackage pkg;
    
    public PreparePerformerContext(UpdateContext cxt, ZipPackage zp, ActionInfo actionInfo) throws UpdateException {
    	super(cxt, actionInfo);
        this.pkg = zp;
    }
    
    public ZipPackage getPkg() {
        return pkg;
    }


}
