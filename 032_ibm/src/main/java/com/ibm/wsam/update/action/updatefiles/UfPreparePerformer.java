/*
 * Base for file-update prepare performers: its constructor copies the update context and zip
 * package from the PreparePerformerContext into package-visible fields that subclasses use.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.pkg.ZipPackage;
import com.ibm.wsam.update.service.UpdateContext;

abstract class UfPreparePerformer implements PreparePerformer {
	UpdateContext updateContext;
	ZipPackage pkg;
	
	UfPreparePerformer(PreparePerformerContext cxt) {
		this.updateContext = cxt.getUpdateContext();
		this.pkg = cxt.getPkg();
	}
}
