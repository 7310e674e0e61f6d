/*
 * Records a heap expansion: the kilobytes added, the heap total afterwards and the final percent
 * free, all stored as given. When a cycle has one, IBMGCCycleImpl takes this total in place of the
 * collection's total. It also adds kbytesAdded to the available figure and computes percent free
 * itself from those two values.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding;

public class IBMHeapExpandingImpl extends IBMGCActionImpl
  implements IBMHeapExpanding,IMemoryCounted
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Company\n\n" + //$NON-NLS-1$
"5724-L62\n\n" + //$NON-NLS-1$
"(C) Copyright Example Company 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with Example Company.\n\n" + //$NON-NLS-1$
"@(#)45 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMHeapExpandingImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/1/08 08:27:42\n\n"; //$NON-NLS-1$
	/**
	 * Added to the collection's final available space by IBMGCCycleImpl.getFinalHeapAvailable, for
	 * example 300 + 200 = 500.
	 */
	private int kbytesAdded;
	/**
	 * When an expansion exists, this total replaces the collection's total in
	 * IBMGCCycleImpl.getFinalHeapTotal and in its percent-free calculation.
	 */
	private int finalHeapTotal;
	private int finalPctBytesFree;
	private static Sizer sizer = new Sizer(IBMHeapExpandingImpl.class);
  public int getKBytesAdded()
  {
    return kbytesAdded;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#setKBytesAdded(int)
   */
  public void setKBytesAdded(int kbytesAdded)
  {
    this.kbytesAdded = kbytesAdded;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#getFinalHeapTotal()
   */
  public int getFinalHeapTotal()
  {
    return finalHeapTotal;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#setFinalHeapTotal(int)
   */
  public void setFinalHeapTotal(int finalHeapTotal)
  {
    this.finalHeapTotal = finalHeapTotal;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#getFinalPctBytesFree()
   */
  public int getFinalPctBytesFree()
  {
    return finalPctBytesFree;
  }

  /*
   * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.data.IBMHeapExpanding#setFinalPctBytesFree(int)
   */
  public void setFinalPctBytesFree(int finalPctBytesFree)
  {
    this.finalPctBytesFree = finalPctBytesFree;
  }

  // Not tracked for a heap expansion
  public int getFinalHeapAvailable()
  {
    // -1 is a marker rather than a size; IBMGCCycleImpl takes available space from the collection
    // record and does not call this.
    return -1;
  }
  public void countMemoryUsed(MemoryCounter memCounter) {
    // Counts one object of the size the shared Sizer reports; all fields are ints, so there are no
    // children to add.
    memCounter.add(1, sizer.getSize(this));
  }

}
