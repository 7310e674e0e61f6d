/*
 * String keys naming the entries of sampled data records, mostly garbage-collection and heap
 * figures. The interface has no methods, so a class can implement it simply to use the constants
 * without qualification.
 */
package com.ibm.tivoli.itcam.toolkit.ai.management;

public abstract interface IDataKeys
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
  public static final String ID = "@(#)91 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/management/IDataKeys.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:49:45";
  public static final String MAINT = "@(#) 150689";

  /**
   * These two keys describe the record itself rather than a measured value.
   */
  public static final String DATATYPE_KEY = "DataType";

  public static final String SAMPLETYPE_KEY = "SampleType";

  /**
   * The millisecond unit appears only in the constant's name. The key string carries no unit, so
   * producers and readers must agree on it.
   */
  public static final String INTERVAL_TIME_MILLI_KEY = "IntervalTime";

  public static final String GC_TOTAL_CPU_KEY = "TotalCPU";

  public static final String GC_LAST_BYTES_USED_KEY = "LastBytesUsed";

  public static final String GC_LAST_BYTES_FREE_KEY = "LastBytesFree";

  /**
   * The constant's name and its string value differ, so look up entries by the constant rather
   * than by guessing the text.
   */
  public static final String GC_BYTES_USED_DELTA_KEY = "LastBytesUsedDelta";

  public static final String NUM_GC_RUN_KEY = "NumGCRun";

  public static final String OBJECTS_FREED_KEY = "ObjectsFreed";

  public static final String OBJECTS_MOVED_KEY = "ObjectsMoved";

  public static final String GC_BYTES_FREED_KEY = "BytesFreed";

  public static final String GC_TOTAL_REAL_TIME_KEY = "TotalRealTime";

  public static final String GC_RUN_RATE_KEY = "RunRate";

  /**
   * Holds the same string as GC_LAST_BYTES_USED_KEY, so both constants address one map entry.
   */
  public static final String GC_LAST_BYTES_USED = "LastBytesUsed";

  /**
   * Holds the same string as GC_LAST_BYTES_FREE_KEY; writing through either constant overwrites
   * the other.
   */
  public static final String GC_LAST_BYTES_FREE = "LastBytesFree";

  /**
   * Every VGC_ constant's value also starts with "VGC", which keeps these keys distinct from the
   * unprefixed ones above, such as "BytesFreed".
   */
  public static final String VGC_AF_NO = "VGCAFNo";

  public static final String VGC_AF_BYTES = "VGCAFBytes";

  public static final String VGC_TIME_ELAPSED = "VGCTimeElapsed";

  public static final String VGC_OUT_OF_MEMORY = "VGCOutOfMemory";

  public static final String VGC_ACTION_TAKEN = "VGCActionTaken";

  public static final String VGC_MAIN_HEAP_AVAILABLE = "VGCMainHeapAvailable";

  public static final String VGC_MAIN_HEAP_TOTAL = "VGCMainHeapTotal";

  public static final String VGC_WILD_HEAP_AVAILABLE = "VGCWildHeapAvailable";

  public static final String VGC_WILD_HEAP_TOTAL = "VGCWildHeapTotal";

  public static final String VGC_CYCLES = "VGCCycles";

  public static final String VGC_BYTES_FREED = "VGCBytesFreed";

  public static final String VGC_PCT_HEAP_FREE = "VGCPctHeapFree";

  public static final String VGC_OBJECTS_MOVED = "VGCObjectsMoved";

  public static final String VGC_EXPANDED_HEAP = "VGCExpandedHeap";

  public static final String VGC_TIME_TO_COMPLETE = "VGCTimeToComplete";

  public static final String VGC_NO = "VGCNo";

  public static final String VGC_HEAP_AVAILABLE = "VGCHeapAvailable";

  public static final String VGC_HEAP_TOTAL = "VGCHeapTotal";

  public static final String VGC_TIME_MARK_PHASE = "VGCTimeMarkPhase";

  public static final String VGC_TIME_SWEEP_PHASE = "VGCTimeSweepPhase";

  public static final String VGC_TIME_COMPACT_PHASE = "VGCTimeCompactPhase";

  public static final String VGC_SOFT_REFS = "VGCSoftRefs";

  public static final String VGC_WEAK_REFS = "VGCWeakRefs";

  public static final String VGC_FINAL_REFS = "VGCFinalRefs";

  public static final String VGC_PHANTOM_REFS = "VGCPhantomRefs";

  public static final String VGC_BYTES_MOVED = "VGCBytesMoved";

  public static final String VGC_REASON_CODE = "VGCReasonCode";

  public static final String VGC_RUN_TIME = "VGCRunTime";
}
