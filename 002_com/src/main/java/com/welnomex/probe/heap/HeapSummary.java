/*
 * Declares read-only heap counts for one class: allocations, bytes used, and current, freed and
 * live objects.
 */
package com.welnomex.probe.heap;

/**
 * Heap totals of one class.
 */
public interface HeapSummary extends java.io.Serializable {
  String getClassName();
  int getNumAllocations();
  long getHeapBytesUsed();
  int getCurrentNumOfObjects();
  int getNumObjectsFreed();
  int getNumberOfLiveObjects();
}
