/*
 * Models one allocation failure as an ordered list of actions and an ordered list of GC cycles,
 * both filled through the live lists that getActionList and getGCCycleList return. Initial heap
 * figures are read from the first action. Final figures come from the last GC cycle, then from the
 * last action, and are -1 when both lists are empty. Totals such as objects moved and bytes freed
 * are summed over the cycles on each call, and memory accounting covers this event and both lists.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAFAction;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAllocationFailure;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle;

import java.util.Iterator;
import java.util.LinkedList;

public class IBMAllocationFailureImpl extends IBMGCEventImpl implements IBMAllocationFailure, IMemoryCounted {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)36 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMAllocationFailureImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:22:50\n\n";

	private int bytesNeeded;
	private long lastAFInterval;
	private int heapStatus;
	private int GCNumber;
	/**
	 * Reads cast elements to IBMAFActionImpl, so anything else stored here causes a
	 * ClassCastException.
	 */
	private LinkedList actions = new LinkedList(); // holds IBMAFActionImpl elements
    private LinkedList GCCycles = new LinkedList(); // holds IBMGCCycleImpl elements
	private int timeToComplete;

    public String getEventType() {
        return "IBMAllocationFailure";
    }

	public int getBytesNeeded() {
		return bytesNeeded;
	}

	public void setBytesNeeded(int bytesNeeded) {
		this.bytesNeeded = bytesNeeded;
	}

    public IBMAFAction[] getActions() {
        // The array is sized to the list, so toArray fills it in place; each call returns a new
        // array, and changing that array leaves the list as it is.
        IBMAFAction[] arr = new IBMAFAction[actions.size()];
        return (IBMAFAction[])actions.toArray(arr);
    }
    
    /**
     * Returns the list itself, not a copy, so additions through it change this event's computed
     * values.
     */
    public LinkedList getActionList() {
        return actions;
    }

    public IBMGCCycle[] getGCCycles() {
        IBMGCCycle[] arr = new IBMGCCycle[GCCycles.size()];
        return (IBMGCCycle[])GCCycles.toArray(arr);
    }
    
    public LinkedList getGCCycleList() {
        return GCCycles;
    }

    public int getGCCyclesQuantity(){
        return GCCycles.size();
    }

    public int getInitHeapUsed() {
        // Clamped at zero: with no actions both inputs are 0, and a total of 1000 with 250
        // available gives 750.
        return Math.max(getInitHeapTotal() - getInitHeapAvailable(), 0);
    }

    public int getInitHeapAvailable() {
        return !actions.isEmpty() ? ((IBMAFActionImpl)actions.get(0)).getHeapAvailable() : 0;
    }

    public int getInitHeapTotal() {
        return !actions.isEmpty() ? ((IBMAFActionImpl)actions.get(0)).getHeapTotal() : 0;
    }

	public long getLastAFInterval() {
		return lastAFInterval;
	}

	public void setLastAFInterval(long lastAFInterval) {
		this.lastAFInterval = lastAFInterval;
	}

	public int getHeapStatus() {
		return heapStatus;
	}

	public void setHeapStatus(int heapStatus) {
		this.heapStatus = heapStatus;
	}

	public int getTimeToComplete() {
		return timeToComplete;
	}

	public void setTimeToComplete(int timeToComplete) {
		this.timeToComplete = timeToComplete;
	}

	/**
	 * Returns null on an empty list so that callers can fall back to the action list.
	 */
	private IBMGCCycleImpl getLastGCCycle() {
	    return !GCCycles.isEmpty() ? (IBMGCCycleImpl)GCCycles.getLast() : null;
	}
	
	public int getFinalPctBytesFree(){
	    IBMGCCycleImpl lastCycle = getLastGCCycle();
		if (lastCycle != null) {
		    return lastCycle.getFinalPctBytesFree();
		}
   		// no last GC cycle
	    if (this.getFinalHeapTotal() < 0) {
	        // no actions either
	        return -1;
	    }
	    // Reached with actions but no cycles: 300 available of 1200 total gives round(25.0) = 25
	    // percent.
	    return (int)Math.round((this.getFinalHeapAvailable()*100.0)/this.getFinalHeapTotal());
	}

    public int getFinalHeapAvailable() {
        IBMGCCycleImpl lastCycle = getLastGCCycle();
        if (lastCycle != null) {
            return lastCycle.getFinalHeapAvailable();
        }
        // no last GC cycle
        if (!actions.isEmpty()) {
            // Uses the last action's combined figure, which includes the wilderness part when it
            // is set.
            IBMAFActionImpl lastAction = (IBMAFActionImpl)actions.getLast();
            return lastAction.getHeapAvailable();
        }
        
        // no actions either
        return -1;
    }

    public int getFinalHeapTotal() {
        IBMGCCycleImpl lastCycle = getLastGCCycle();
        if (lastCycle != null) {
            return lastCycle.getFinalHeapTotal();
        }
        // no last GC cycle
        if (!actions.isEmpty()) {
            IBMAFActionImpl lastAction = (IBMAFActionImpl)actions.getLast();
            return lastAction.getHeapTotal();
        }
        
        // no actions either
        return -1;
    }
    
	/**
	 * Calls the visitor's IBM allocation failure method with this object, so the visitor can act
	 * on the event type.
	 */
	public void accept(IVisitor visitor) {
		visitor.visitIBMAF(this);
	}
	public int getFinalHeapUsed() {
		// With both lists empty, -1 minus -1 gives 0, and the clamp keeps any negative difference
		// at 0.
		return Math.max(getFinalHeapTotal() - getFinalHeapAvailable(), 0);
	}
    public int getObjectsMoved() {
        int moved = 0;
        Iterator iter = GCCycles.iterator();
        while(iter.hasNext()){
            IBMGCCycleImpl gc = ((IBMGCCycleImpl)iter.next());
            moved += gc.getObjectsMoved();
         }
        return moved;
    }

    public int getHeapExpanded() {
        int expanded = 0;
        Iterator iter = GCCycles.iterator();
        while(iter.hasNext()){
            IBMGCCycleImpl gc = ((IBMGCCycleImpl)iter.next());
            // Cycles without an expansion record add nothing to the sum.
            if (gc.getHeapExpanding() != null){
                expanded += gc.getHeapExpanding().getKBytesAdded();
                }
            }
        return  expanded;
    }

    public int getKbytesFreed(){
        int freed = 0;
        Iterator iter = GCCycles.iterator();
        while(iter.hasNext()){
            IBMGCCycleImpl gc = ((IBMGCCycleImpl)iter.next());
            freed += gc.getKBytesFreed();
         }
        return freed;
    }


	private static Sizer sizer;
	static { // initialize just once
		sizer = new Sizer(IBMAllocationFailureImpl.class);
	}

	/**
	 * Counts this object first, then passes both lists to the counter as well.
	 */
	public void countMemoryUsed(MemoryCounter memCounter) {
		memCounter.add(1, sizer.getSize(this));
		memCounter.add(actions);
		memCounter.add(GCCycles);
	}

}
