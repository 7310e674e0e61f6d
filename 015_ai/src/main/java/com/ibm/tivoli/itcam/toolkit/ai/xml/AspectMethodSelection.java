/*
 * Holds the attribute strings of a method selection as XMLParser sets them. prepare requires a
 * class mask and accepts includeTrivialMethods only as true or false, in any letter case, when it
 * is given. The getters then turn these strings into a boolean and a split mask list.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IAbstractAspectMethodSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * &lt;selectMethods&gt; of an aspect: a class name mask, its method name masks (comma separated,
 * '!' excludes) and whether trivial methods (getters/setters) are included.
 */
class AspectMethodSelection implements XMLParser.ParsableObject, IAbstractAspectMethodSelection {

	public String classNameMask;

	public String methodNameMasks;

	public String includeTrivialMethods;

	public void prepare() throws Exception {
		if (classNameMask == null) {
			throw new XML2ObjectException("selectMethods classNameMask is missing"); //$NON-NLS-1$
		}
		// A null includeTrivialMethods passes this check, and includeTrivialMethods() reads it as
		// false because "true".equalsIgnoreCase(null) is false.
		if (includeTrivialMethods != null && !includeTrivialMethods.equalsIgnoreCase("true") //$NON-NLS-1$
				&& !includeTrivialMethods.equalsIgnoreCase("false")) { //$NON-NLS-1$
			throw new XML2ObjectException("Invalid includeTrivialMethods value: " + includeTrivialMethods); //$NON-NLS-1$
		}
	}

	public String getClassNameMask() {
		return classNameMask;
	}

	public boolean includeTrivialMethods() {
		return "true".equalsIgnoreCase(includeTrivialMethods); //$NON-NLS-1$
	}

	public List getMethodNameMasks() {
		// With no methodNameMasks attribute the split runs on "*" instead of null.
		return AspectDefinition.split(methodNameMasks == null ? "*" : methodNameMasks); //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		// Only classNameMask decides equality, and an instance whose mask is null is never equal
		// to anything.
		return (o instanceof AspectMethodSelection) && classNameMask != null
			&& classNameMask.equals(((AspectMethodSelection) o).classNameMask);
	}
}
