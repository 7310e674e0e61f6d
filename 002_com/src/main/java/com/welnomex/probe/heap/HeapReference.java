package com.welnomex.probe.heap;

/**
 * A reference between heap objects: where the referenced objects were allocated, where the
 * referring object was allocated, and how many such references there are.
 */
public interface HeapReference extends java.io.Serializable {
  String getClassName();
  short getAllocatingRequestType();
  String getAllocatingRequestName();
  String getAllocatingApplicationName();
  String getAllocatingClassName();
  String getAllocatingMethodName();
  int getAllocatingLineNumber();
  int getCurrentNumOfObjects();
  String getReferenceObjectClassName();
  short getReferenceObjectAllocatingRequestType();
  String getReferenceObjectAllocatingRequestName();
  String getReferenceObjectAllocatingApplicationName();
  String getReferenceObjectAllocatingClassName();
  String getReferenceObjectAllocatingMethodName();
  int getReferenceObjectAllocatingLineNumber();
  int getReferenceType();
}
