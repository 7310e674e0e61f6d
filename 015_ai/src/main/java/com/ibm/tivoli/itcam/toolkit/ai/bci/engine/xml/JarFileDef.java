/*
 * Holds one parsed jarFile element; prepare() rejects a missing value and equals compares the
 * string.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.ISingleStringFieldTag;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

/**
 * &lt;jarFile&gt;: a jar file name or mask.
 */
public class JarFileDef implements XMLParser.ParsableObject, ISingleStringFieldTag {

	public String jarFile;

	public void prepare() throws Exception {
		// Rejects only null and "", so a value of blanks such as " " passes.
		if (jarFile == null || jarFile.length() == 0) {
			throw new XML2ObjectException("jarFile is empty"); //$NON-NLS-1$
		}
	}

	public boolean equals(Object o) {
		return (o instanceof JarFileDef) && jarFile != null && jarFile.equals(((JarFileDef) o).jarFile);
	}
}
