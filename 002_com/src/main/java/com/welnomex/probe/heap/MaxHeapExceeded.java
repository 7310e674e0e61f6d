/*
 * Declares a checked exception, since it extends Exception directly, with an optional message and
 * no extra state of its own.
 */
package com.welnomex.probe.heap;

public class MaxHeapExceeded extends Exception
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)55 1.5 ppe.probe/src/java/com/welnomex/probe/heap/MaxHeapExceeded.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:20:57\n\n";

    /**
     * Without a message, getMessage returns null.
     */
    public MaxHeapExceeded()
    {
        super();
    }

    /**
     * The message is stored by Exception and returned by getMessage.
     */
    public MaxHeapExceeded(String s)
    {
        super(s);
    }


}
