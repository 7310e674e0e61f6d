/*
 * Signals that no classes are instrumented for heap analysis. As a RemoteException subclass it can
 * be thrown from remote methods and caught under that type.
 */
package com.welnomex.probe.heap;

import java.io.Serializable;
import java.rmi.RemoteException;

public class NoHeapInstrumentationException extends RemoteException implements Serializable,
        NoHeapInstrumentationExceptionIntf {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)57 1.5 ppe.probe/src/java/com/welnomex/probe/heap/NoHeapInstrumentationException.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:59\n\n";

    /**
     * With no other constructor, the message is always this fixed text and no cause is set.
     */
    public NoHeapInstrumentationException() {
        super( "There are no classes instrumented for heap analysis" );
    }
}
