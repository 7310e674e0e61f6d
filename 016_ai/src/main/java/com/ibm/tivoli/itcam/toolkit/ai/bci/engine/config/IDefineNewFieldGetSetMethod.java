package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * Describes a getter or setter generated for a new field; getType tells which of the two it is.
 */
public interface IDefineNewFieldGetSetMethod {
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind Systems\n\n" +//$NON-NLS-1$
			"5724-L62\n\n" +//$NON-NLS-1$
			"(C) Copyright Northwind Systems 2004, 2006 All Rights Reserved.\n\n" +//$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or\n" +//$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n";//$NON-NLS-1$

	/** <code>ID</code> is the identifier for this module. */
	public static final String ID = "@(#)50 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config/IDefineNewFieldGetSetMethod.java, itcam.toolkit, camkit61fp5if11, 2010611_FP5IF11 4/28/08 13:22:10";//$NON-NLS-1$

	/** <code>MAINT</code> is the APAR & defect markers for this module. */
	public static final String MAINT = "@(#) 184117";//$NON-NLS-1$

	/**
	 * Values returned by getType; any other value names neither a getter nor a setter.
	 */
	public static final byte GETTER_METHOD = 1;
	public static final byte SETTER_METHOD = 2;

	/**
	 * The name of the new method. This should represent the name of the getter
	 * or setter.
	 * @return The unqualified name of the method. The name should not contain
	 * any argument information like an '(' or '.'.
	 */
	public String getName();
	
	/**
	 * The return type of the new method. This should represent the external
	 * representation of the class and should contain the '.' notation.
	 * @return The external representation of the return type of this method.
	 */
	public String getReturnType();
	
	/**
	 * The argument(s) for the new method. This should represent the external
	 * representation of the class like getReturnType() and should contain the
	 * '.' notation.
	 * @return The external representation of the argument(s) of this method.
	 * If more than 1 argument is specified, they should be separated by a ','.
	 */
	public String getArgumentType();
	
	/**
	 * @return Returns the type for this method.
	 */
	public byte getType();
}
