/*
 * Holds one search directory name, rejects a null or empty name in prepare and returns it
 * unchanged from getDirectoryName.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

/**
 * &lt;classPreLoadSearchDirectory&gt;: one directory searched for classes to pre-load.
 */
public class ClassPreLoadSearchDirectory implements XMLParser.ParsableObject, ISingleStringFieldTag {

	public String classPreLoadSearchDirectory;

	public void prepare() throws Exception {
		if (classPreLoadSearchDirectory == null || classPreLoadSearchDirectory.length() == 0) {
			throw new XML2ObjectException("classPreLoadSearchDirectory is empty"); //$NON-NLS-1$
		}
	}

	public String getDirectoryName() {
		return classPreLoadSearchDirectory;
	}

	public boolean equals(Object o) {
		// Equality compares the directory strings, and an instance holding null equals nothing.
		return (o instanceof ClassPreLoadSearchDirectory) && classPreLoadSearchDirectory != null
			&& classPreLoadSearchDirectory.equals(((ClassPreLoadSearchDirectory) o).classPreLoadSearchDirectory);
	}
}
