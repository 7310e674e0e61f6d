/*
 * Contract with a single action: startIt takes no arguments and returns no result, so callers get
 * no status back from it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

public interface IDCStarter{

    String COPYRIGHT=
            "Licensed Materials - Property of Example Vendor\n"+
                    "\n"+
                    "5724-L62\n"+
                    "\n"+
                    "(C) Copyright Example Vendor 2006 All Rights Reserved.\n"+
                    "\n"+
                    "US Government Users Restricted Rights - Use, duplication or\n"+
                    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
    String ID="@(#)31 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/IDCStarter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:46:09";
    String MAINT="@(#) 150689";

    void startIt();
}
