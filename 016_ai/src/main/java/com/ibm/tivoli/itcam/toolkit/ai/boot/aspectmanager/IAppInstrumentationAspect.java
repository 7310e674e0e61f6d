/*
 * Declares one contract for an aspect that is handed its consumers as a single List, alongside
 * three string constants that carry identification text.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

import java.util.List;

public interface IAppInstrumentationAspect {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)21 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAppInstrumentationAspect.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/22/06 13:18:52";
    public static final String MAINT = "@(#) ";

	/**
	 * The List is raw, so element types go unchecked at compile time and implementers must cast
	 * each entry themselves.
	 */
	void defineConsumers(List consumers);
}
