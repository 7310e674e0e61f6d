/*
 * Holds the figures recorded for one compaction phase of a collection: the phase time, objects
 * moved, kilobytes moved and a reason code, each a plain int stored and returned as given with no
 * checks. IBMGarbageCollectionImpl builds one on the first call to createCompacting and returns
 * that same record on later calls. IBMGCCycleImpl reads the objects-moved count from it and
 * reports 0 when no compaction record exists. The object also reports its own footprint to a
 * MemoryCounter through a Sizer shared by the class.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting;

public class IBMGCCompactingImpl implements IBMGCCompacting,IMemoryCounted {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
"5724-L62\n\n" + //$NON-NLS-1$
"(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
"@(#)40 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGCCompactingImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:25:34\n\n"; //$NON-NLS-1$
	/**
	 * All four figures default to 0 until their setters are called, so an unset value reads the
	 * same as a recorded 0.
	 */
	private int timeCompactPhase;
	private int objectsMoved;
	private int kbytesMoved;
	private int reasonCode;
	/**
	 * One Sizer built from IBMGCCompactingImpl.class and shared by every instance, used only by
	 * countMemoryUsed.
	 */
	private static Sizer sizer = new Sizer(IBMGCCompactingImpl.class);
  public int getKBytesMoved()
  {
    return kbytesMoved;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#setKBytesMoved(int)
   */
  public void setKBytesMoved(int bytesMoved)
  {
    // The argument is stored unchanged in kbytesMoved, so it must already be in the unit that
    // getKBytesMoved reports.
    this.kbytesMoved = bytesMoved;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#getObjectsMoved()
   */
  public int getObjectsMoved()
  {
    return objectsMoved;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#setObjectsMoved(int)
   */
  public void setObjectsMoved(int objectsMoved)
  {
    this.objectsMoved = objectsMoved;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#getReasonCode()
   */
  public int getReasonCode()
  {
    return reasonCode;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#setReasonCode(int)
   */
  public void setReasonCode(int reasonCode)
  {
    this.reasonCode = reasonCode;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#getTimeCompactPhase()
   */
  public int getTimeCompactPhase()
  {
    return timeCompactPhase;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCCompacting#setTimeCompactPhase(int)
   */
  public void setTimeCompactPhase(int timeCompactPhase)
  {
    this.timeCompactPhase = timeCompactPhase;
  }
  /**
   * Counts only this object: a count of 1 with the size the shared Sizer gives for it. Every field
   * is an int, so there are no child objects to pass to the counter.
   */
  public void countMemoryUsed(MemoryCounter memCounter) {
    memCounter.add(1, sizer.getSize(this));
  }
  
}
