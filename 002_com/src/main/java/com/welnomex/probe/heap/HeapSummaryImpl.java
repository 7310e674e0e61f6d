/*
 * Holds a per-class heap statistics snapshot: class name, allocation count, bytes used, current,
 * freed and live object counts. All six values are set once by the protected constructor and only
 * read through getters, since no method changes them afterwards.
 */
package com.welnomex.probe.heap;

public class HeapSummaryImpl implements HeapSummary {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
    public static final String ID = "@(#)54 1.7 ppe.probe/src/java/com/welnomex/probe/heap/HeapSummaryImpl.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 5/25/06 12:14:42";
    public static final String MAINT = "@(#) 154203";
    private String  className;
    private int     numAllocations;
    private int     currentNumOfObjects;
    private int     numObjectsFreed;
    private int     numberOfLiveObjects;
    /**
     * Kept as long because byte totals can exceed the int range that the count fields use.
     */
    private long    heapBytesUsed;

    /**
     * Stores the values without checking them, so a null name or negative count is kept as passed.
     * Note that the bytes argument comes third, before the object counts.
     */
    protected HeapSummaryImpl(String theClassName,
                              int theNumAllocations,
                              long theHeapBytesUsed,
                              int theCurrentNumOfObjects,
                              int theNumObjectsFreed,
                              int theNumberOfLiveObjects)
    {
        className = theClassName;
        numAllocations = theNumAllocations;
        heapBytesUsed = theHeapBytesUsed;
        currentNumOfObjects = theCurrentNumOfObjects;
        numObjectsFreed = theNumObjectsFreed;
        numberOfLiveObjects = theNumberOfLiveObjects;
    }

    public String getClassName()
    {
        return className;
    }

    public int getNumAllocations()
    {
        return numAllocations;
    }

    public long getHeapBytesUsed()
    {
        return heapBytesUsed;
    }

    public int getCurrentNumOfObjects()
    {
        return currentNumOfObjects;
    }

    public int getNumObjectsFreed()
    {
        return numObjectsFreed;
    }

    public int getNumberOfLiveObjects()
    {
        return numberOfLiveObjects;
    }

}
