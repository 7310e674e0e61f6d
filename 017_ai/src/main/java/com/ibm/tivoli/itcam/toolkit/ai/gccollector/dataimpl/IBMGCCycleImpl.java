/*
 * Models one collection cycle as a container for up to four sub-records: a garbage collection, a
 * heap expansion, a heap shrinking and a class unloading. Each sub-record is created lazily by its
 * create method, which returns the existing record on later calls. Most heap figures are delegated
 * to the garbage-collection record. When a heap expansion exists, the total, available and
 * percent-free figures are taken from it or adjusted by it. A cycle counts as completed once a
 * start time has been set and the garbage-collection record has been created. The cycle accepts an
 * IVisitor and reports its own size plus its four children to a MemoryCounter.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMClassesUnloading;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCycle;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGarbageCollection;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking;

public class IBMGCCycleImpl extends IBMGCEventImpl
  implements IBMGCCycle, IVisitable,IMemoryCounted
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
"5724-L62\n\n" + //$NON-NLS-1$
"(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
"@(#)41 1.1.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGCCycleImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/8/10 04:45:45\n\n"; //$NON-NLS-1$
	/**
	 * -1 marks that no start time has been set, and isCompleted tests against it, so a start time
	 * of exactly -1 would read as unset.
	 */
	private long startTime = -1;
	private int markStackOverflows;
	private IBMClassesUnloadingImpl classesUnloading;
	private IBMHeapShrinkingImpl heapShrinking;
	private IBMGarbageCollectionImpl garbageCollection;
	private IBMHeapExpandingImpl heapExpanding;
	/**
	 * Stays -1 until setAFNumber is called; it is separate from the number field in
	 * IBMGCEventImpl.
	 */
	private int AFNumber = -1;
	private static Sizer sizer = new Sizer(IBMGCCycleImpl.class);
  public String getEventType()
  {
    // A fixed tag for this event kind; it does not vary with the record's contents.
    return "IBMGCCycle";
  }

  public int getAFNumber()
  {
    return AFNumber;
  }

  public void setAFNumber(int number)
  {
    AFNumber = number;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long startTime)
  {
    this.startTime = startTime;
  }

  public int getMarkStackOverflows()
  {
    return markStackOverflows;
  }

  public void setMarkStackOverflows(int markStackOverflows)
  {
    this.markStackOverflows = markStackOverflows;
  }

  /**
   * Requires createGarbageCollection to have been called first; otherwise garbageCollection is
   * null and this throws NullPointerException. Example: 300 KB available after the collection plus
   * a 200 KB expansion gives 500.
   */
  public int getFinalHeapAvailable()
  {
    int val = garbageCollection.getFinalHeapAvailable();
    // Space gained by a heap expansion is also available
    if (heapExpanding != null)
    {
      val += heapExpanding.getKBytesAdded();
    }
    return val;
  }

  public int getFinalHeapTotal()
  {
    // Prefers the expansion's total whenever an expansion record was created; otherwise it uses
    // the collection's total.
    return heapExpanding == null
      ? garbageCollection.getFinalHeapTotal()
      : heapExpanding.getFinalHeapTotal();
  }

  public int getFinalPctBytesFree()
  {
    // Example with an expansion: 500 KB available over a 1000 KB total gives Math.round(50.0) =
    // 50. Without an expansion, the stored percentage from the collection is returned unchanged.
    return heapExpanding == null
      ? garbageCollection.getFinalPctBytesFree()
      // After an expansion, derive the percentage from the expanded heap values
      : (int) Math.round(getFinalHeapAvailable() * 100.0 / getFinalHeapTotal());
  }

  public boolean isCompleted()
  {
    // The getters below dereference garbageCollection, so checking isCompleted first keeps them
    // from throwing NullPointerException.
    return startTime != -1 && garbageCollection != null;
  }

  public int getInitHeapAvailable()
  {
    // Estimates free space before the collection as final available minus kilobytes freed, clamped
    // at 0. For example, 300 available and 120 freed gives 180, while 100 available and 120 freed
    // gives 0 rather than -20. Unlike getFinalHeapAvailable, it ignores any expansion.
    return Math.max(
      garbageCollection.getFinalHeapAvailable() - garbageCollection.getKBytesFreed(),
      0);
  }

  public int getKBytesFreed()
  {
    return garbageCollection.getKBytesFreed();
  }

  public int getInitHeapUsed()
  {
    return garbageCollection.getInitHeapUsed();
  }

  public int getFinalHeapUsed()
  {
    return garbageCollection.getFinalHeapUsed();
  }

  public double getTimeElapsed()
  {
    // Widens the collection's int elapsed time to double without rescaling it.
    return garbageCollection.getTimeElapsed();
  }

  public IBMClassesUnloading getClassesUnloading()
  {
    return classesUnloading;
  }

  public IBMHeapShrinking getHeapShrinking()
  {
    return heapShrinking;
  }

  public IBMGarbageCollection getGarbageCollection()
  {
    return garbageCollection;
  }

  public IBMHeapExpanding getHeapExpanding()
  {
    return heapExpanding;
  }

  public IBMClassesUnloadingImpl createClassesUnloading()
  {
    // Each create method allocates its child only on the first call and returns that same instance
    // afterwards, so repeated calls while filling in one cycle all update a single record.
    if (classesUnloading == null)
    {
      classesUnloading = new IBMClassesUnloadingImpl();
    }
    return classesUnloading;
  }

  public IBMHeapShrinkingImpl createHeapShrinking()
  {
    if (heapShrinking == null)
    {
      heapShrinking = new IBMHeapShrinkingImpl();
    }
    return heapShrinking;
  }

  public IBMGarbageCollectionImpl createGarbageCollection()
  {
    if (garbageCollection == null)
    {
      garbageCollection = new IBMGarbageCollectionImpl();
    }
    return garbageCollection;
  }

  public IBMHeapExpandingImpl createHeapExpanding()
  {
    if (heapExpanding == null)
    {
      heapExpanding = new IBMHeapExpandingImpl();
    }
    return heapExpanding;
  }

  public int getObjectsFreed()
  {
    // Also requires garbageCollection to be set. The result sums the four reference counts from
    // the sweep record (final, phantom, soft and weak), for example 3 + 1 + 5 + 2 = 11, and is 0
    // when no sweep record was created.
    IBMGCSweeping sweepInfo = garbageCollection.getSweeping();
    if (sweepInfo == null)
    {
      return 0;
    }
    else
    {
      return sweepInfo.getFinalRefs()
        + sweepInfo.getPhantomRefs()
        + sweepInfo.getSoftRefs()
        + sweepInfo.getWeakRefs();
    }
  }

  public int getObjectsMoved()
  {
    // Requires garbageCollection to be set; returns 0 when that collection has no compaction
    // record.
    IBMGCCompacting compactInfo = garbageCollection.getCompacting();
    return compactInfo != null ? compactInfo.getObjectsMoved() : 0;
  }

  public int getClassesUnloaded()
  {
    // Needs no garbage-collection record: a missing unloading record simply gives 0.
    return classesUnloading != null ? classesUnloading.getClassesUnloaded() : 0;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IVisitable#accept(com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.IVisitor)
   */
  public void accept(IVisitor visitor)
  {
    // Double dispatch: the visitor receives this object as an IBMGCCycleImpl.
    visitor.visitIBMGCCycle(this);
  }
  public void countMemoryUsed(MemoryCounter memCounter) {
  	// Adds this object's own size, then passes each of the four children to the counter; any child
  	// not yet created is passed as null.
  	memCounter.add(1, sizer.getSize(this));
  	memCounter.add(classesUnloading);
  	memCounter.add(heapShrinking);
  	memCounter.add(garbageCollection);
  	memCounter.add(heapExpanding);
  }

  
}
