/*
 * Contract for producing class bytes from the class description in BcmAnchor.ClassInfo.
 * IProbifierFactory.createProbifier hands out instances of it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

public interface IProbifier{

    String COPYRIGHT=
            "Licensed Materials - Property of Example Vendor\n"+
                    "\n"+
                    "5724-L62\n"+
                    "\n"+
                    "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n"+
                    "\n"+
                    "US Government Users Restricted Rights - Use, duplication or\n"+
                    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
    String ID="@(#)46 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/IProbifier.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/1/07 17:55:41";
    String MAINT="@(#) 180473";


	/**
	 * Returns the resulting class file image as a byte array.
	 */
	byte[] weaveClass(BcmAnchor.ClassInfo info);
}
