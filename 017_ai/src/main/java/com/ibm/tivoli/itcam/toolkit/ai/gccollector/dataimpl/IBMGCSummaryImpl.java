/*
 * Accumulates running totals across many cycles: AF times, classes unloaded, objects freed,
 * objects moved and mark stack overflows. Each add method adds its argument to an int field, and
 * each getter returns the current total. Callers therefore feed per-cycle figures in one at a
 * time, such as those IBMGCCycleImpl computes. The size reported to a MemoryCounter covers this
 * object alone.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSummary;

public class IBMGCSummaryImpl extends GCSummaryImpl
  implements IBMGCSummary,IMemoryCounted
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
"5724-L62\n\n" + //$NON-NLS-1$
"(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
"@(#)43 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGCSummaryImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:26:23\n\n"; //$NON-NLS-1$
	/**
	 * Every total starts at 0 and changes only by what callers add. A negative argument lowers a
	 * total, and int sums past Integer.MAX_VALUE wrap to negative values.
	 */
	private int afTimes;
	private int classesUnloaded;
	private int objectsFreed;
	private int objectsMoved;
	private int markStackOverflows;
	private static Sizer sizer = new Sizer(IBMGCSummaryImpl.class);
  public int getAFTimes()
  {
    return afTimes;
  }

  public int getClassesUnloaded()
  {
    return classesUnloaded;
  }

  public int getObjectsFreed()
  {
    return objectsFreed;
  }

  public int getObjectsMoved()
  {
    return objectsMoved;
  }

  public void addAFTimes(int afTimes)
  {
    // Adds rather than sets: calling addAFTimes(1) after each of three cycles makes getAFTimes()
    // return 3.
    this.afTimes += afTimes;
  }

  public void addClassesUnloaded(int classesUnloaded)
  {
    this.classesUnloaded += classesUnloaded;
  }

  public void addObjectsFreed(int objectsFreed)
  {
    this.objectsFreed += objectsFreed;
  }

  public void addObjectsMoved(int objectsMoved)
  {
    this.objectsMoved += objectsMoved;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSummary#getMarkStackOverflows()
   */
  public int getMarkStackOverflows()
  {
    return markStackOverflows;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSummary#addMarkStackOverflows(int)
   */
  public void addMarkStackOverflows(int markStackOverflows)
  {
    this.markStackOverflows += markStackOverflows;
  }
  public void countMemoryUsed(MemoryCounter memCounter) {
  	// Counts one object of this class's size; all the totals are ints, so there are no children to
  	// add.
  	memCounter.add(1, sizer.getSize(this));
  }

}
