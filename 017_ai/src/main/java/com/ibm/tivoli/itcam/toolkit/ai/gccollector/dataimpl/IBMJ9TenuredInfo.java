/*
 * Immutable snapshot of the tenured area at one point in a J9 GC cycle: free bytes, their KByte
 * form, total KBytes and free percent. IBMJ9GarbageCollectionImpl holds a start and a final
 * instance and subtracts their used KBytes to get what a cycle freed.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter;
import com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.Sizer;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.IBMJ9GCParserContext;

public class IBMJ9TenuredInfo implements IMemoryCounted
{

  public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft" + //$NON-NLS-1$
      "\n\n5724-L62\n\n(C) Copyright Examplesoft 2006 All Rights Reserved." + //$NON-NLS-1$
      "\n\nUS Government Users Restricted Rights - Use, duplication or" + //$NON-NLS-1$
      "\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft." + //$NON-NLS-1$
      "\n\n@(#)54 1.1.1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IBMJ9TenuredInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/10/09 09:19:07\n\n"; //$NON-NLS-1$

  private long freeBytes;
  /**
   * Converted from freeBytes once in the constructor via IBMJ9GCParserContext.getKBytes, so the
   * two fields stay consistent.
   */
  private int freeKBytes;

  private int totalKBytes;

  private int percent;

  private static Sizer sizer = new Sizer(IBMJ9TenuredInfo.class);

  public IBMJ9TenuredInfo(long freeBytes, int totalKBytes, int percent)
  {
    this.freeBytes = freeBytes;
    this.freeKBytes = IBMJ9GCParserContext.getKBytes(freeBytes);
    this.totalKBytes = totalKBytes;
    this.percent = percent;
  }

  public long getFreeBytes()
  {
    return freeBytes;
  }

  public int getFreeKBytes()
  {
    return freeKBytes;
  }

  public int getPercent()
  {
    return percent;
  }

  public int getTotalKBytes()
  {
    return totalKBytes;
  }

  public int getUsedKBytes()
  {
    // Total minus free KBytes, e.g. 2048 - 512 = 1536; the difference is not clamped at zero here.
    return totalKBytes - freeKBytes;
  }

  /**
   * @see com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.IMemoryCounted#countMemoryUsed(com.ibm.tivoli.itcam.toolkit.ai.boot.monitor.MemoryCounter)
   */
  public void countMemoryUsed(MemoryCounter memCounter)
  {
    // Counts one object only; the class holds no child objects to add.
    memCounter.add(1, sizer.getSize(this));
  }

}
