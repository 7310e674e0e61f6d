package com.welnomex.probe.heap;

/**
 * Heap figures of the objects of one class allocated at one place (request, application, class,
 * method and line).
 */
public interface HeapDetail extends java.io.Serializable {
  String getClassName();
  short getAllocatingRequestType();
  String getAllocatingRequestName();
  String getAllocatingApplicationName();
  String getAllocatingClassName();
  String getAllocatingMethodName();
  int getAllocatingLineNumber();
  int getCurrentNumOfObjects();
  long getHeapBytesUsed();
  int getNumberOfLiveObjects();
  long getCurrentToPriorTimeSpan();
  int getPriorNumberOfLiveObjects();
  int getHWMLiveObjects();
  int getPriorHWMLiveObjects();
  long getAverageAge();
  long getOldestAge();
}
