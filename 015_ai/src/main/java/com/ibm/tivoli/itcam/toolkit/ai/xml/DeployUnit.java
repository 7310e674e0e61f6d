/*
 * Holds one deployment unit's directory, filters, imports and key classes; these four default to
 * empty strings rather than null. Two units are equal when their key classes match, and prepare()
 * only applies the enablement handling.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

public class DeployUnit extends EnableableXMLTag {
	public String dir = new String();
	public String unitFilters = new String();
	public String id;
	public String unitImports = new String();
	public String unitKeyClasses = new String();

	public boolean equals(Object obj) {
		DeployUnit secondUnit = (DeployUnit) obj;
		// Only the key classes are compared, so units whose dir, id or filters differ still
		// compare equal.
		return secondUnit.getUnitKeyClasses().equals(unitKeyClasses);
	}

	public String getDir() {
		return dir;
	}

	public String getUnitFilters() {
		return unitFilters;
	}

	public String getUnitImports() {
		return unitImports;
	}

	public String getUnitKeyClasses() {
		return unitKeyClasses;
	}

	public String toString() {
		return new StringBuffer("dir:").append(dir).append(",filters:").append(unitFilters).append(",imports:").append(
				unitImports).append(",keyClass:").append(unitKeyClasses).toString();
	}

	public void prepare() throws Exception {
		super.prepare();
	}
}
