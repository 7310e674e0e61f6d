/*
 * Holds the figures recorded for the mark and sweep phases of one collection: the time of each
 * phase and the counts of soft, weak, final and phantom references. The values are plain ints
 * stored and returned as given. IBMGarbageCollectionImpl creates this record on demand through
 * createSweeping. IBMGCCycleImpl.getObjectsFreed adds the four reference counts together.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping;

public class IBMGCSweepingImpl implements IBMGCSweeping,IMemoryCounted {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
"5724-L62\n\n" + //$NON-NLS-1$
"(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
"@(#)44 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMGCSweepingImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:27:08\n\n"; //$NON-NLS-1$
	/**
	 * Both phase times are stored without any unit conversion and default to 0 when not set.
	 */
	private int timeMarkPhase;
	private int timeSweepPhase;
	/**
	 * These four counts are summed by IBMGCCycleImpl.getObjectsFreed, so a value set here changes
	 * that total directly.
	 */
	private int softRefs;
	private int weakRefs;
	private int finalRefs;
	private int phantomRefs;
	/**
	 * One Sizer built from IBMGCSweepingImpl.class and shared by every instance for
	 * countMemoryUsed.
	 */
	private static Sizer sizer = new Sizer(IBMGCSweepingImpl.class);
  public int getFinalRefs()
  {
    return finalRefs;
  }

  public void setFinalRefs(int finalRefs)
  {
    this.finalRefs = finalRefs;
  }

  public int getPhantomRefs()
  {
    return phantomRefs;
  }

  public void setPhantomRefs(int phantomRefs)
  {
    this.phantomRefs = phantomRefs;
  }

  public int getSoftRefs()
  {
    return softRefs;
  }

  public void setSoftRefs(int softRefs)
  {
    this.softRefs = softRefs;
  }

  public int getWeakRefs()
  {
    return weakRefs;
  }

  public void setWeakRefs(int weakRefs)
  {
    this.weakRefs = weakRefs;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping#getTimeMarkPhase()
   */
  public int getTimeMarkPhase()
  {
    return timeMarkPhase;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping#setTimeMarkPhase(int)
   */
  public void setTimeMarkPhase(int timeMarkPhase)
  {
    this.timeMarkPhase = timeMarkPhase;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping#getTimeSweepPhase()
   */
  public int getTimeSweepPhase()
  {
    return timeSweepPhase;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMGCSweeping#setTimeSweepPhase(int)
   */
  public void setTimeSweepPhase(int timeSweepPhase)
  {
    this.timeSweepPhase = timeSweepPhase;
  }
  public void countMemoryUsed(MemoryCounter memCounter) {
    // Counts only this object: a count of 1 with the size the shared Sizer reports. The fields are
    // ints, so nothing else is added.
    memCounter.add(1, sizer.getSize(this));
  }

}
