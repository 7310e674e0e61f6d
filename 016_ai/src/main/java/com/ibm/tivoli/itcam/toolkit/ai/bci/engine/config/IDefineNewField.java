package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * Describes a field that instrumentation adds to a class, with optional accessor methods and an
 * interface for the class to implement.
 */
public interface IDefineNewField {
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems\n\n5724-L62\n\n(C) Copyright Northwind Systems 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n";//$NON-NLS-1$

	/** <code>ID</code> is the identifier for this module. */
	public static final String ID = "@(#)36 1.3.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config/IDefineNewField.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/11/08 14:27:56";//$NON-NLS-1$

	/** <code>MAINT</code> is the APAR & defect markers for this module. */
	public static final String MAINT = "@(#) 179065,183075,184117,190280";//$NON-NLS-1$

	/**
	 * <code>getFieldName</code> retrieve the name of this new field.
	 * 
	 * @return a string representing the name of this field
	 */
	public String getFieldName();

	/**
	 * <code>getType</code> retrieve the JavaType for this new field
	 * 
	 * @return the java type of this field
	 */
	public JavaType getType();

	/**
	 * <code>isStatic</code> determine whether this field should be added as a
	 * static field.
	 * 
	 * @return <code>true</code> if this field is static
	 */
	public boolean isStatic();

	/**
	 * <code>isTransient</code> determine whether this field should be added
	 * marked as transient.
	 * 
	 * @return <code>true</code> if this field is transient
	 */
	public boolean isTransient();

	/**
	 * <code>getAccessFlags</code> retrieve the access flags for this new
	 * field.
	 * 
	 * @return the java access flags for this new field
	 */
	public short getAccessFlags();

	/**
	 * <code>isEnabled</code> retrieve the enabled state for this new field.
	 * 
	 * @return <code>true</code> if this field is enabled.
	 */
	public boolean isEnabled();

	/**
	 * <code>getNewImplementedInterfaceName</code> retrieve the external name of
	 * the new interface to implement.
	 * 
	 * @return the external name of the new interface to implement
	 */
	public String getNewImplementedInterfaceName();

	/**
	 * <code>getGetterMethod</code> retrieve the definition for the getter
	 * method for this new field.
	 * 
	 * @return the definition for the getter method
	 */
	public IDefineNewFieldGetSetMethod getGetterMethod();

	/**
	 * <code>getSetterMethod</code> retrieve the definition for the setter
	 * method for this new field.
	 * 
	 * @return the definition for the setter method
	 */
	public IDefineNewFieldGetSetMethod getSetterMethod();

	/**
	 * <code>shouldVerifyNewImplementedInterface</code> check whether class
	 * hierarchy is verified for the new interface
	 * 
	 * @return <code>true</code> if the class hierarchy should be verified
	 */
	public boolean shouldVerifyNewImplementedInterface();
}
