/*
 * Records one garbage collection: kilobytes freed, final heap available and total, final percent
 * free, elapsed time, and optional sweep and compaction sub-records. The used and initial-used
 * heap figures are derived from the stored values rather than stored themselves. The sweep and
 * compaction records are made lazily by their create methods, which return the existing record on
 * later calls. setCompacting can also attach any IBMGCCompacting directly. IBMGCCycleImpl
 * delegates most of its heap figures to this record.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection;

public class IBMGarbageCollectionImpl extends IBMGCActionImpl
  implements IBMGarbageCollection,IMemoryCounted
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
"5724-L62\n\n" + //$NON-NLS-1$
"(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
"@(#)38 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGarbageCollectionImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:23:43\n\n"; //$NON-NLS-1$
	private int kbytesFreed;
	/**
	 * Stored as given and never recomputed from finalHeapAvailable and finalHeapTotal, so it only
	 * matches them if callers set them consistently.
	 */
	private int finalPctBytesFree;
	private int finalHeapAvailable;
	private int finalHeapTotal;
	private int timeElapsed;
	private IBMGCSweeping sweeping;
	private IBMGCCompacting compacting;
	private static Sizer sizer = new Sizer(IBMGarbageCollectionImpl.class);
  public int getKBytesFreed()
  {
    return kbytesFreed;
  }

  public void setKBytesFreed(int kbytesFreed)
  {
    this.kbytesFreed = kbytesFreed;
  }

  public IBMGCCompacting getCompacting()
  {
    return compacting;
  }

  public void setCompacting(IBMGCCompacting compacting)
  {
    this.compacting = compacting;
  }

  public int getFinalHeapAvailable()
  {
    return finalHeapAvailable;
  }

  public void setFinalHeapAvailable(int finalHeapAvailable)
  {
    this.finalHeapAvailable = finalHeapAvailable;
  }

  public int getFinalHeapTotal()
  {
    return finalHeapTotal;
  }

  public void setFinalHeapTotal(int finalHeapTotal)
  {
    this.finalHeapTotal = finalHeapTotal;
  }

  public int getFinalPctBytesFree()
  {
    return finalPctBytesFree;
  }

  public void setFinalPctBytesFree(int finalPctBytesFree)
  {
    this.finalPctBytesFree = finalPctBytesFree;
  }

  public int getFinalHeapUsed()
  {
    // Derived on each call. Example: a total of 1000 with 300 available gives 700 used.
    return finalHeapTotal - finalHeapAvailable;
  }

  // Heap in use before the collection: what is used now plus what was freed
  public int getInitHeapUsed()
  {
    // Example: 700 used now plus 120 freed gives 820 in use before the collection.
    return getFinalHeapUsed() + getKBytesFreed();
  }

  public IBMGCSweeping getSweeping()
  {
    return sweeping;
  }

  public IBMGCSweepingImpl createSweeping()
  {
    // The sweeping field is assigned only here and has no setter, so the cast below always holds.
    if (sweeping == null)
    {
      sweeping = new IBMGCSweepingImpl();
    }
    return (IBMGCSweepingImpl) sweeping;
  }

  public int getTimeElapsed()
  {
    return timeElapsed;
  }

  public void setTimeElapsed(int timeElapsed)
  {
    this.timeElapsed = timeElapsed;
  }

  public IBMGCCompactingImpl createCompacting()
  {
    // Unlike sweeping, compacting also has a setter; if setCompacting stored a different
    // IBMGCCompacting implementation, the cast below throws ClassCastException.
    if (compacting == null)
    {
      compacting = new IBMGCCompactingImpl();
    }
    return (IBMGCCompactingImpl) compacting;
  }
  public void countMemoryUsed(MemoryCounter memCounter) {
    // Adds only this object's own size; the sweep and compaction records are not passed to the
    // counter here.
    memCounter.add(1, sizer.getSize(this));
  }

}
