/*
 * Holds one parsed findSetField element. prepare() requires fieldName and prepares the nested
 * callback, and the getters hand the field names and callback to the engine.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

/**
 * &lt;findSetField&gt; of a &lt;classToModify&gt;: where the class sets field fieldName, also set
 * field alsoSetFieldName to the same value and/or call &lt;callback&gt;.
 */
public class FindSetField implements XMLParser.ParsableObject, IFindSetField {

	public String fieldName;

	public String alsoSetFieldName;

	public CallbackToInstrument callback;

	public void prepare() throws Exception {
		if (fieldName == null) {
			throw new XML2ObjectException("findSetField fieldName is missing"); //$NON-NLS-1$
		}
		// Unlike MethodModification, this does not call setCallbackType, so the callback keeps its
		// default type of 0.
		if (callback != null)
			callback.prepare();
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getAlsoSetFieldName() {
		return alsoSetFieldName;
	}

	public ICallbackToInstrument getCallback() {
		return callback;
	}

	public boolean equals(Object o) {
		// Equality uses fieldName alone; a null name never equals anything.
		return (o instanceof FindSetField) && fieldName != null && fieldName.equals(((FindSetField) o).fieldName);
	}
}
