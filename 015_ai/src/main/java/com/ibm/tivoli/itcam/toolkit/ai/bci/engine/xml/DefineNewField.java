/*
 * Holds one parsed newField element. prepare() checks the required attributes, the access value
 * and the boolean flags, then prepares the getter and setter and hands each the field type as its
 * fallback. The engine later reads the field as a JavaType, which is converted lazily and cached,
 * and reads the access flags and the getter and setter.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewFieldGetSetMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.xml.EnableableXMLTag;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;

/**
 * &lt;newField&gt; of a &lt;classToModify&gt;: a field added to the class (fieldName, type as an
 * external type name, access public|protected|private|package, static, transient), with an
 * optional &lt;getter&gt; and &lt;setter&gt; and an interface the class then implements.
 */
public class DefineNewField extends EnableableXMLTag implements IDefineNewField {

	public String fieldName;

	public String type;

	public String access;

	public String isStatic;

	public String isTransient;

	public String newImplementedInterface;

	public String verifyNewImplementedInterface;

	public GetSetMethod getter;

	public GetSetMethod setter;

	private transient JavaType javaType;

	/**
	 * Runs the inherited checks first, then the required attributes, access and flags, so the
	 * first problem found is the one reported.
	 */
	public void prepare() throws Exception {
		super.prepare();
		if (fieldName == null || type == null) {
			throw new XML2ObjectException("newField needs fieldName and type"); //$NON-NLS-1$
		}
		try {
			// Called only to validate the value. It turns IllegalArgumentException into
			// XML2ObjectException, so an access value such as "friend" fails parsing instead of
			// failing later.
			getAccessFlags();
		} catch (IllegalArgumentException e) {
			throw new XML2ObjectException(e.getMessage());
		}
		CallbackClass.checkBoolean("isStatic", isStatic); //$NON-NLS-1$
		CallbackClass.checkBoolean("isTransient", isTransient); //$NON-NLS-1$
		CallbackClass.checkBoolean("verifyNewImplementedInterface", verifyNewImplementedInterface); //$NON-NLS-1$
		if (getter != null) {
			getter.prepare();
			// Runs after getter.prepare, and passes the field type so getReturnType falls back to
			// it when the getter has no type of its own.
			getter.setKind(IDefineNewFieldGetSetMethod.GETTER_METHOD, type);
		}
		if (setter != null) {
			setter.prepare();
			setter.setKind(IDefineNewFieldGetSetMethod.SETTER_METHOD, type);
		}
	}

	public String getFieldName() {
		return fieldName;
	}

	public JavaType getType() {
		// Converted on first use and cached; the cache is transient, so serialization does not
		// carry it.
		if (javaType == null)
			javaType = JavaType.getTypeFor(type);
		return javaType;
	}

	public boolean isStatic() {
		// Only "true", in any case, counts; null or any other text means false.
		return "true".equalsIgnoreCase(isStatic); //$NON-NLS-1$
	}

	public boolean isTransient() {
		return "true".equalsIgnoreCase(isTransient); //$NON-NLS-1$
	}

	/** @return the class file access flags (ACC_PUBLIC 1, ACC_PRIVATE 2, ACC_PROTECTED 4; package 0, the default) */
	public short getAccessFlags() throws IllegalArgumentException {
		// Matching ignores case, so access="Protected" gives 4, and a missing access gives 0.
		if (access == null || access.equalsIgnoreCase("package")) //$NON-NLS-1$
			return 0;
		if (access.equalsIgnoreCase("public")) //$NON-NLS-1$
			return 1;
		if (access.equalsIgnoreCase("private")) //$NON-NLS-1$
			return 2;
		if (access.equalsIgnoreCase("protected")) //$NON-NLS-1$
			return 4;
		throw new IllegalArgumentException("Invalid newField access: " + access); //$NON-NLS-1$
	}

	public String getNewImplementedInterfaceName() {
		return newImplementedInterface;
	}

	public IDefineNewFieldGetSetMethod getGetterMethod() {
		return getter;
	}

	public IDefineNewFieldGetSetMethod getSetterMethod() {
		return setter;
	}

	public boolean shouldVerifyNewImplementedInterface() {
		// The default is to verify: only "false", in any case, turns it off, and null counts as
		// true.
		return !"false".equalsIgnoreCase(verifyNewImplementedInterface); //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		// Equality uses fieldName alone, so two entries with the same name but different types are
		// equal; a null name never equals anything.
		return (o instanceof DefineNewField) && fieldName != null && fieldName.equals(((DefineNewField) o).fieldName);
	}
}
