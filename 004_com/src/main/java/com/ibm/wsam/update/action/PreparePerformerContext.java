/*
 * Extends the performer context with the ZipPackage a prepare performer reads from, besides the
 * update context kept by the superclass.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateContext;

public class PreparePerformerContext extends PerformerContext {
    private ZipPackage pkg;

    public PreparePerformerContext(UpdateContext cxt, ZipPackage zp) {
        super(cxt);
        this.pkg = zp;
    }

    public ZipPackage getPkg() {
        return pkg;
    }

}
