package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewFieldGetSetMethod;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser;

/**
 * &lt;getter&gt; or &lt;setter&gt; of a &lt;newField&gt;: the method name and the type it returns
 * or takes (an external type name; the field's type when absent).
 */
public class GetSetMethod implements XMLParser.ParsableObject, IDefineNewFieldGetSetMethod {

	public String name;

	public String type;

	private byte kind;

	private String fieldType;

	public void prepare() throws Exception {
		if (name == null) {
			throw new XML2ObjectException("getter/setter name is missing"); //$NON-NLS-1$
		}
	}

	void setKind(byte kind, String fieldType) {
		this.kind = kind;
		this.fieldType = fieldType;
	}

	public String getName() {
		return name;
	}

	/** The type a getter returns (a setter returns void). */
	public String getReturnType() {
		return kind == GETTER_METHOD ? (type != null ? type : fieldType) : "void"; //$NON-NLS-1$
	}

	/** The type a setter takes (a getter takes nothing). */
	public String getArgumentType() {
		return kind == SETTER_METHOD ? (type != null ? type : fieldType) : null;
	}

	public byte getType() {
		return kind;
	}
}
