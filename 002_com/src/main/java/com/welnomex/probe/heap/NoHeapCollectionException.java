/*
 * Signals that heap analysis data is not being collected. Extending RemoteException lets it be
 * declared on remote methods and caught by callers as a RemoteException.
 */
package com.welnomex.probe.heap;

import java.io.Serializable;
import java.rmi.RemoteException;

public class NoHeapCollectionException extends RemoteException implements Serializable,
        NoHeapCollectionExceptionIntf {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)56 1.5 ppe.probe/src/java/com/welnomex/probe/heap/NoHeapCollectionException.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:58\n\n";

    /**
     * This is the only constructor, so every instance carries the same fixed message and no cause.
     */
    public NoHeapCollectionException() {
        super( "Heap analysis data is not being collected" );
    }
}
