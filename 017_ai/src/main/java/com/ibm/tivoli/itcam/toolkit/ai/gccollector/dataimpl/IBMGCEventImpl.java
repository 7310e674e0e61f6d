/*
 * Base for the collector's event records, holding only a sequence number that is read and written
 * through getNumber and setNumber. Subclasses such as IBMGCCycleImpl supply the event type and the
 * visitor hook.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCEvent;

public abstract class IBMGCEventImpl implements
        IBMGCEvent, IVisitable {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
            "5724-L62\n\n" + //$NON-NLS-1$
            "(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
            "@(#)42 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGCEventImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:42:10\n\n"; //$NON-NLS-1$
    /**
     * Defaults to 0 until setNumber is called, and is independent of the AF number kept by
     * IBMGCCycleImpl.
     */
    private int number;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

}
