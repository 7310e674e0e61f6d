/*
 * Immutable snapshot of the nursery area at one point in a J9 GC cycle: free bytes, their KByte
 * form, total KBytes, free percent and an optional tenure age. Used space is derived as total
 * minus free KBytes. A shared zero-sized instance stands in when a cycle has no nursery data;
 * IBMJ9GarbageCollectionImpl.complete substitutes it, and isEmpty then recognizes it.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.IBMJ9GCParserContext;

public class IBMJ9NurseryInfo implements IMemoryCounted {

    public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft"
            + "\n\n5724-L62\n\n(C) Copyright Examplesoft 2006 All Rights Reserved."
            + "\n\nUS Government Users Restricted Rights - Use, duplication or"
            + "\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft."
            + "\n\n@(#)17 1.1.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMJ9NurseryInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/10/09 09:18:35\n\n"; //$NON-NLS-1$

    private long freeBytes;

    /**
     * Derived once in the constructor from freeBytes, so the two fields describe the same value
     * and getUsedKBytes needs no conversion.
     */
    private int freeKBytes;

    private int totalKBytes;

    private int percent;

    private int tenureAge;

    private static Sizer sizer = new Sizer(
            IBMJ9NurseryInfo.class);

    /**
     * Built through the three-argument constructor, so its tenureAge is -1 and isEmpty returns
     * true. Sharing one instance works because no method changes a field after construction.
     */
    private static final IBMJ9NurseryInfo EMPTY_INSTANCE = new IBMJ9NurseryInfo(
            0L, 0, 0);

    public IBMJ9NurseryInfo(long freeBytes, int totalKBytes, int percent) {
        this.freeBytes = freeBytes;
        this.freeKBytes = IBMJ9GCParserContext.getKBytes(freeBytes);
        this.totalKBytes = totalKBytes;
        this.percent = percent;
        this.tenureAge = -1; //undefined, change later if defined
    }

    public IBMJ9NurseryInfo(long freeBytes, int totalKBytes, int percent, int tenureAge) {
        this.freeBytes = freeBytes;
        this.freeKBytes = IBMJ9GCParserContext.getKBytes(freeBytes);
        this.totalKBytes = totalKBytes;
        this.percent = percent;
        this.tenureAge = tenureAge;
    }

    public long getFreeBytes() {
        return freeBytes;
    }

    public int getFreeKBytes() {
        return freeKBytes;
    }

    public int getPercent() {
        return percent;
    }

    public int getTotalKBytes() {
        return totalKBytes;
    }

    public int getUsedKBytes() {
        // Example: totalKBytes 1024 and freeKBytes 256 give 768. Nothing clamps the result, so a
        // free count above the total yields a negative number.
        return totalKBytes - freeKBytes;
    }

    /**
     * @return tenureAge; -1 means undefined
     */
    public int getTenureAge() {
        return tenureAge;
    }

    /**
     * check if this instance is the one representing the nursery is empty or it has a size of 0 KB
     * @return true if empty
     */
    public boolean isEmpty() {
        // Only the total decides emptiness, and free bytes and percent are ignored. An instance
        // with totalKBytes 0 but nonzero free bytes still counts as empty.
        if (totalKBytes == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * get a static EMPTY instance of IBMJ9NurseryInfo with a size of 0
     * @return EMPTY_INSTANCE
     */
    public static IBMJ9NurseryInfo getEMPTY_INSTANCE() {
        return EMPTY_INSTANCE;
    }

    /**
     * @see com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted#countMemoryUsed(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter)
     */
    public void countMemoryUsed(MemoryCounter memCounter) {
        memCounter.add(1, sizer.getSize(this));
    }

}
