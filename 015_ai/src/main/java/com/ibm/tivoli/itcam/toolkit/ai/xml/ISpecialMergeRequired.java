package com.ibm.tivoli.itcam.toolkit.ai.xml;

/**
 * <p>This interface specifies that a class requires a merge function that is not the standard
 * merge function.
 * </p>
 */
public interface ISpecialMergeRequired {

	/**
	 * Maint history.
	 */
	public static final String MAINT = "@(#) 151044"; //$NON-NLS-1$
	/**
	 * Class name Id string: the first string in this file.
	 */
	public static final String ID = "@(#)14 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ISpecialMergeRequired.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/18/06 10:50:10"; //$NON-NLS-1$
	/**
	 * Copyright string.
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$
	
	/**
	 * <p>This method will invoked the special merge required for the merge of two given ParsableObject objects.</p>
	 * 
	 * @param mergedItem - The item that has been merged by the XML Merger utility.
	 */
	public void performSpecialMerge(Object mergedItem);

}
