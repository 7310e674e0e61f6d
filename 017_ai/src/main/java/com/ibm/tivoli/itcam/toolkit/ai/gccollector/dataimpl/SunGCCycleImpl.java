package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCAction;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCCycle;

import java.util.ArrayList;

/**
 * Implementation of {@link SunGCCycle} interface and same time
 * supports non-standart interfaces: {@link IMemoryCounted} for calculation of
 * memory consumption by this object and {@link IVisitable} for using Visitor
 * GOF Pattern with a goals to eliminate instanceof operations and make adding/removing data type
 * as easy as possible.
 */
public class SunGCCycleImpl 
    extends SunGCActionImpl 
    implements SunGCCycle, IVisitable, IMemoryCounted {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM" +
        "\n\n" +
        "5724-L62" +
        "\n\n" +
        "(C) Copyright IBM Corp. 2006 All Rights Reserved." +
        "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n\n" +
        "@(#)60 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/SunGCCycleImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:33:15" +
        "\n\n"; 

    /** list of subactions in GC cycle */
    private ArrayList subActions;
    
    /** number of classes unloaded during GC cycle */
    private int classesUnloaded;
    
    /**
     * Fixed label for this event kind, returned verbatim.
     */
    public String getEventType() {
        return "SunGCCycle";
    }
    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCCycle#getSubActions()
     */
    public SunGCAction[] getSubActions() {
        // Never returns null: with no subactions an empty array is returned. Each call builds a
        // fresh array, so changes to it do not affect this cycle.
        if(subActions == null) {
            return new SunGCAction[0];
        }
        SunGCAction actions[] = new SunGCAction[subActions.size()];
        subActions.toArray(actions);
        return actions;
    }
    
    /**
     * Adds a subaction to a GC Cycle
     * @param subAction action to add
     */
    public void addSubAction(SunGCActionImpl subAction) {
        // The list is created on the first add with room for 3. Order of adds is kept, and
        // duplicates and null are stored as given.
        if(subActions == null) {
            subActions = new ArrayList(3);
        }
        subActions.add(subAction);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.SunGCCycle#getClassesUnloaded()
     */
    public int getClassesUnloaded() {
        return classesUnloaded;
    }

    /**
     * Sets number of classes unloaded
     * @param classesUnloaded number of classes unloaded 
     */
    public void setClassesUnloaded(int classesUnloaded) {
        this.classesUnloaded = classesUnloaded;
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.GCCycle#getFinalPctBytesFree()
     */
    public int getFinalPctBytesFree() {
        // Uses the same formula as getFinalPctHeapFree with the multiply first. It is not clamped,
        // so a used value above total gives a negative percentage.
        return (int)Math.round(100d * getFinalHeapAvailable() / getFinalHeapTotal());
    }

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IVisitable#accept(IVisitor)
     */
    public void accept(IVisitor aVisitor) {
        aVisitor.visitSunGCCycle(this);
    }

    public int getInitHeapAvailable() {
        // Estimates free heap before the cycle as free after minus freed, e.g. 524 - 300 = 224,
        // floored at 0.
        return Math.max(getFinalHeapAvailable() - getKBytesFreed(), 0);
    }

    private static Sizer sizer = new Sizer(SunGCCycleImpl.class);    
    public void countMemoryUsed(MemoryCounter memCounter)
    {
        // Uses this class's own Sizer and adds one entry; the subaction list and its actions are
        // not passed to memCounter here.
        memCounter.add(1, sizer.getSize(this));
    }


}
