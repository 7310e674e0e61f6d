/*
 * Holds a named weaver environment filled from a tag and reports whether it applies to a given
 * class type. prepare() rejects a tag without a name. Equality compares only environmentName.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IWeaverEnvironmentDefinition;

import java.util.StringTokenizer;

/**
 * &lt;weaverEnvironment&gt;: a named weaver environment and the class types (comma separated,
 * "*" for all) it applies to.
 */
class WeaverEnvironmentDefinition implements XMLParser.ParsableObject, IWeaverEnvironmentDefinition {

	public String environmentName;

	public String classTypes;

	public void prepare() throws Exception {
		if (environmentName == null) {
			throw new XML2ObjectException("weaverEnvironment environmentName is missing"); //$NON-NLS-1$
		}
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	public boolean doesClassTypeApply(String classType) {
		if (classTypes == null)
			return true;
		// A null classTypes applies to every type, as the check above shows. Tokens are split on
		// commas and spaces, so "a, *" applies to any type through "*", and "a,b" matches "b" but
		// not "c". An empty string gives no tokens and returns false.
		StringTokenizer st = new StringTokenizer(classTypes, ", "); //$NON-NLS-1$
		while (st.hasMoreTokens()) {
			String next = st.nextToken();
			if (next.equals("*") || next.equals(classType)) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	public boolean equals(Object o) {
		return (o instanceof WeaverEnvironmentDefinition) && environmentName != null
			&& environmentName.equals(((WeaverEnvironmentDefinition) o).environmentName);
	}
}
