/*
 * Holds one parsed newInterface element, whose name prepare() checks and equals compares.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.ISingleStringFieldTag;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

/**
 * &lt;newInterface&gt;: an interface added to the modified classes.
 */
public class NewInterface implements XMLParser.ParsableObject, ISingleStringFieldTag {

	public String newInterface;

	public void prepare() throws Exception {
		// Rejects only null and ""; a name made of blanks passes.
		if (newInterface == null || newInterface.length() == 0) {
			throw new XML2ObjectException("newInterface is empty"); //$NON-NLS-1$
		}
	}

	public boolean equals(Object o) {
		// The comparison is exact and case-sensitive; a null name never equals anything.
		return (o instanceof NewInterface) && newInterface != null && newInterface.equals(((NewInterface) o).newInterface);
	}
}
