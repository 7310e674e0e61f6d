/*
 * Holds one heap shrinkage as KBytes taken off, the heap total afterwards and a free percentage;
 * the J9 parser fills the first two from contraction lines, rounding bytes to KBytes.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapShrinking;

/**
 * Records one heap shrinkage: the KBytes taken off and the heap total afterwards.
 */
public class IBMHeapShrinkingImpl extends IBMGCActionImpl
  implements IBMHeapShrinking, IMemoryCounted
{
	private int kbytesTakedOff;
	private int finalHeapTotal;
	private int finalPctBytesFree;
	private static Sizer sizer = new Sizer(IBMHeapShrinkingImpl.class);

  public int getKBytesTakedOff()
  {
    return kbytesTakedOff;
  }

  public void setKBytesTakedOff(int kbytesTakedOff)
  {
    this.kbytesTakedOff = kbytesTakedOff;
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

  /**
   * Always -1: a shrinkage record carries no available-heap figure.
   */
  public int getFinalHeapAvailable()
  {
    return -1;
  }

  /**
   * Counts this record as one object of the size the Sizer measures for this class.
   */
  public void countMemoryUsed(MemoryCounter memCounter) {
    memCounter.add(1, sizer.getSize(this));
  }
}
