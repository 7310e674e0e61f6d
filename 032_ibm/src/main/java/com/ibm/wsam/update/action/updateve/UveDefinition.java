package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

import java.util.ArrayList;

/**
 * Action definition of updating the product ear files. There will be more than
 * one ear files with the product installed, we need to update all of them in
 * one action.
 */
public class UveDefinition implements ActionDefinition, InstallActionInfo {
	/**
	 * Fixed value so serialized instances stay readable across builds of this class.
	 */
	static final long serialVersionUID = -878649843374976349L;

	/**
	 * Class name of the element type held in earList.
	 */
	public static String earClassName = UveEarDefinition.class.getName();

	/**
	 * Holds UveEarDefinition entries; the prepare step empties it when VE is not installed, so the
	 * effect step then updates nothing.
	 */
	private ArrayList earList;

	public ArrayList getEarList() {
		return earList;
	}

	public void setEarList(ArrayList earList) {
		this.earList = earList;
	}

	public long getSerialVersionUID() {
		return serialVersionUID;
	}

	public PreparePerformer createPreparePerformer(PreparePerformerContext cxt)
			throws UpdateException {
		return new UvePreparePerformer(this, cxt);
	}

	public ActionPerformer createEffectPerformer(PerformerContext cxt)
			throws UpdateException {
		return new UveEffectPerformer(this, cxt);
	}

	/**
	 * Rollback reuses the effect performer, so rolling back redeploys the EARs listed in this
	 * definition.
	 */
	public ActionPerformer createRollbackPerformer(PerformerContext cxt)
			throws UpdateException {
		return new UveEffectPerformer(this, cxt);
	}

	public String getActionName() {
		return "updateVe";
	}
}
