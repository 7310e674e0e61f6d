package com.ibm.tivoli.itcam.toolkit.ai.xml;

/**
 * <p>
 * This interface specifies that a class has only a single String field.
 * </p>
 */
public interface ISingleStringFieldTag {

	/**
	 * Maint history.
	 */
	public static final String MAINT = "@(#) 150689"; //$NON-NLS-1$
	/**
	 * Class name Id string: the first string in this file.
	 */
	public static final String ID = "@(#)24 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ISingleStringFieldTag.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:51:07"; //$NON-NLS-1$
	/**
	 * Copyright string.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$
}
