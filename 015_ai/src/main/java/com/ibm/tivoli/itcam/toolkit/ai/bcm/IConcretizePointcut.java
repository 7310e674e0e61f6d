/*
 * Declares how an aspect definition is turned into a pointcut expression in the context of a given
 * class loader, and how an implementation tells beforehand that an aspect cannot be concretized at
 * all.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.config.IAspectDefinition;

public interface IConcretizePointcut{

    String COPYRIGHT=
            "Licensed Materials - Property of Example Vendor\n"+
                    "\n"+
                    "5724-L62\n"+
                    "\n"+
                    "(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n"+
                    "\n"+
                    "US Government Users Restricted Rights - Use, duplication or\n"+
                    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
    String ID="@(#)19 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/IConcretizePointcut.java, gpe, camkit61fp5if11, 2010611_FP5IF11 5/9/07 10:27:04";
    String MAINT="@(#) PK44786";

	/**
	 * The loader argument supplies the class loader context in which the expression is built.
	 */
	public String getAbstractAspectExpression(IAspectDefinition aspect,ClassLoader loader);
	
	/**
	 * Returns true for aspects that should not go through getAbstractAspectExpression.
	 */
	public boolean notConcretizable(IAspectDefinition aspect);
}
