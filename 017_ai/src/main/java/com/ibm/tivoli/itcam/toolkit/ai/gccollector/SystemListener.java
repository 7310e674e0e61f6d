/*
 * A listener with no state or methods beyond its constructor, which enrols it in GC processing as
 * soon as it is built.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

/**
 * Registers itself with the GC processor in system listener mode.
 */
public class SystemListener implements IGCEventListener {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)04 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/SystemListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:44:04\n\n"; 

    public SystemListener() {
        // Passes this from inside the constructor, so each new instance makes its own addListener
        // call on the GCProcessor singleton.
        GCProcessor.getInstance().addListener(this, GCCollectMode.SYSTEM_LISTENER);
    }
}
