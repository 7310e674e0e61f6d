/*
 * Accumulates an object count and a byte total as memory consumers report into it. An
 * IMemoryCounted item is handed the counter and adds its own figures through add(int, long). A
 * collection is either walked in full or estimated from one element, depending on severity.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.monitor;

import java.util.Collection;
import java.util.Iterator;

public class MemoryCounter  {
    public static final String COPYRIGHT = "Licensed Materials - Property of ACME\n" +
                                           "\n" +
                                           "5724-L62\n" +
                                           "\n" +
                                           "(C) Copyright ACME Corp. 2004, 2006 All Rights Reserved.\n" +
                                           "\n" +
                                           "US Government Users Restricted Rights - Use, duplication or\n" +
                                           "disclosure restricted by GSA ADP Schedule Contract with ACME Corp.\n";
    public static final String ID = "@(#)12 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/monitor/MemoryCounter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/24/08 11:19:00";
    public static final String MAINT = "@(#) 189740, 189741, 189742, 189743";

	private int numOfObjects = 0;
	private long totalBytesConsumed = 0;
	/**
	 * Starts at 0, which is below SEVERITY_LOW, so a new counter samples collections.
	 */
	private int severity;
	public MemoryCounter() {
	}
	public int getNumberOfObjects() {
		return numOfObjects;
	}
	public long getTotalBytesConsumed() {
		return totalBytesConsumed;
	}
	public int getSeverity() {
		return severity;
	}
	public void setSeverity(int Severity) {
		severity = Severity;
	}
	public void add(int objects, long bytes) {
		numOfObjects += objects;
		totalBytesConsumed += bytes;
	}
	public void add(IMemoryCounted imc) {
		if(imc != null)
			imc.countMemoryUsed(this);
	}
	public void add(Collection c) {
		if(c == null || c.isEmpty())
			return;
		if(severity <= IMemoryModule.SEVERITY_MEDIUM) {
			// Measure one element and extrapolate to the rest of the collection
			int numOfObjects = this.numOfObjects;
			long bt = totalBytesConsumed;
			for(Iterator i = c.iterator(); i.hasNext();) {
				Object obj = i.next();
				if(obj instanceof IMemoryCounted) {
					add((IMemoryCounted) obj);
					break;
				}
			}
			// Example: for 5 elements where the first IMemoryCounted one adds 40 bytes, this adds
			// 4 objects and 160 bytes, 200 bytes in all. With no IMemoryCounted element the byte
			// delta is 0 and only the count rises.
			add(c.size()-1, (totalBytesConsumed-bt)*(c.size()-1));
		} else {
			for(Iterator i = c.iterator(); i.hasNext();) {
				Object obj = i.next();
				if(obj instanceof IMemoryCounted) {
					add((IMemoryCounted) obj);
				}
			}
		}
	}
}
