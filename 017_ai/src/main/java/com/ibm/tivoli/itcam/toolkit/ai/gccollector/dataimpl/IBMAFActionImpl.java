/*
 * Holds the heap figures recorded for one allocation-failure action, with an optional wilderness
 * portion kept apart from the main heap. The wilderness fields default to -1, meaning unset. The
 * combined getters add the wilderness part only once it is set, and the main-heap getters return
 * -1 until then.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMAFAction;

public class IBMAFActionImpl implements IBMAFAction, IMemoryCounted {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)35 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMAFActionImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:22:25\n\n";

	private int actionCode;
	private int heapAvailable;
	private int heapTotal;
	/**
	 * -1 is the unset marker tested by the getters below; available and total are checked
	 * separately, so setting one does not change how the other is reported.
	 */
	private int wildernessHeapAvailable = -1;
	private int wildernessHeapTotal = -1;

	public int getHeapAvailable() {
		// Example: heapAvailable 800 with wilderness 200 returns 1000; with wilderness unset it
		// returns 800.
		return (wildernessHeapAvailable == -1) ? heapAvailable : heapAvailable+wildernessHeapAvailable;
	}

	public void setHeapAvailable(int heapAvailable) {
		this.heapAvailable = heapAvailable;
	}

	public int getHeapTotal() {
		return (wildernessHeapTotal == -1) ? heapTotal : heapTotal+wildernessHeapTotal;
	}

	public void setHeapTotal(int heapTotal) {
		this.heapTotal = heapTotal;
	}

	public int getMainHeapAvailable() {
		// Reports the main heap alone only when a wilderness value exists, so with heapAvailable
		// 800 and wilderness unset it returns -1, not 800.
		return (wildernessHeapAvailable == -1) ? -1 : heapAvailable;
	}

	public int getMainHeapTotal() {
		return (wildernessHeapTotal == -1) ? -1 : heapTotal;
	}

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public int getWildernessHeapAvailable() {
		return wildernessHeapAvailable;
	}

	public void setWildernessHeapAvailable(int wildernessHeapAvailable) {
		this.wildernessHeapAvailable = wildernessHeapAvailable;
	}

	public int getWildernessHeapTotal() {
		return wildernessHeapTotal;
	}

	public void setWildernessHeapTotal(int wildernessHeapTotal) {
		this.wildernessHeapTotal = wildernessHeapTotal;
	}
	
	private static Sizer sizer;
	static { // initialize just once
		sizer = new Sizer(IBMAFActionImpl.class);
	}

	public void countMemoryUsed(MemoryCounter memCounter) {
		memCounter.add(1, sizer.getSize(this));
	}
	
}
