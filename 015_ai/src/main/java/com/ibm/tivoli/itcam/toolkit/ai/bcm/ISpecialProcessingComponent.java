/*
 * Contract for a component that is first configured from its config info and then asked to
 * instrument individual classes. It receives each class's name, raw class file bytes, defining
 * loader and a flags byte, and returns a byte array.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.config.ISpecialProcessingComponentConfigInfo;


public interface ISpecialProcessingComponent {

	String COPYRIGHT =
    "Licensed Materials - Property of Example Vendor\n" +
    "\n" +
    "5724-L62\n" +
    "\n" +
    "(C) Copyright Example Vendor 2006 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";    
	String ID = "@(#)32 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/ISpecialProcessingComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:46:13";
	String MAINT = "@(#) 150689";

    /**
     * Takes the component's configuration and is called before instrumentClass.
     */
    void initialize(ISpecialProcessingComponentConfigInfo configInfo);
	
    byte[] instrumentClass(String className, byte[] classfileBuffer, ClassLoader loader, byte flags);

}
