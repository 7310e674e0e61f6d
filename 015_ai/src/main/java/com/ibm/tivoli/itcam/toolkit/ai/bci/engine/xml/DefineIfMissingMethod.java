package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

/**
 * &lt;defineIfMissing&gt; of a &lt;classToModify&gt;: methods (name and signature masks) defined in
 * the class, calling the super class, when the class does not have them, so they can be modified.
 */
public class DefineIfMissingMethod implements XMLParser.ParsableObject, IDefineIfMissingMethod {

	public String methodNameMask;

	public String methodSignatureMask;

	public void prepare() throws Exception {
		if (methodNameMask == null) {
			throw new XML2ObjectException("defineIfMissing methodNameMask is missing"); //$NON-NLS-1$
		}
	}

	public String getMethodNameMask() {
		return methodNameMask;
	}

	public String getMethodSignatureMask() {
		return methodSignatureMask == null ? "*" : methodSignatureMask; //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		return (o instanceof DefineIfMissingMethod) && String.valueOf(methodNameMask).equals(String.valueOf(((DefineIfMissingMethod) o).methodNameMask))
			&& String.valueOf(methodSignatureMask).equals(String.valueOf(((DefineIfMissingMethod) o).methodSignatureMask));
	}
}
