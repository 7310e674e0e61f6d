/*
 * Holds the list of DeployUnit entries and prepares each one in order; the first failure
 * propagates.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DeployUnits implements XMLParser.ParsableObject {
	public Vector deployUnit = new Vector();

	/**
	 * @see XMLParser.ParsableObject
	 */
	public void prepare() throws Exception {

		Iterator it = deployUnit.iterator();

		while (it.hasNext()) {
			DeployUnit unit = (DeployUnit) it.next();
			unit.prepare();
		}
	}

	public String getdeployUnitClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.DeployUnit";
	}

	public List getDeployUnit() {
		// Returns the deployUnit vector itself rather than a copy.
		return deployUnit;
	}
}
