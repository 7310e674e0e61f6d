/*
 * Holds one heap reference as sixteen fields in a nested value class. Eight fields describe the
 * referenced objects: their class, allocation site and count. Seven describe the referring
 * object's class and allocation site, and one gives the reference type. Only the constructor sets
 * the fields and there are no setters, so an instance is fixed once built. The getters return the
 * stored values as given, with no checks, so a null argument comes back as null.
 */
package com.welnomex.probe.heap;

/**
 * Heap reference search. TempHeapReferenceObject holds one found reference while the search
 * runs; HeapReferenceImpl copies it into the result.
 */
public class ObjectReferenceFinder {

  /**
   * The class is static, so it can be created without an ObjectReferenceFinder instance. Its
   * getters match the HeapReference methods in name and type, but the class does not declare that
   * interface.
   */
  public static class TempHeapReferenceObject {
    /**
     * The first eight fields describe the referenced objects. They hold their class, the request
     * type and name, application, class, method and line where they were allocated, and how many
     * there are.
     */
    private String className;
    private short allocatingRequestType;
    private String allocatingRequestName;
    private String allocatingApplicationName;
    private String allocatingClassName;
    private String allocatingMethodName;
    private int allocatingLineNumber;
    private int currentNumOfObjects;
    /**
     * These seven fields mirror the allocation fields above for the referring object; this side
     * has no object count.
     */
    private String referenceObjectClassName;
    private short referenceObjectAllocatingRequestType;
    private String referenceObjectAllocatingRequestName;
    private String referenceObjectAllocatingApplicationName;
    private String referenceObjectAllocatingClassName;
    private String referenceObjectAllocatingMethodName;
    private int referenceObjectAllocatingLineNumber;
    private int referenceType;

    /**
     * The arguments are positional, and many adjacent ones are Strings, so a swapped pair still
     * compiles. Their order matches the field declarations.
     */
    public TempHeapReferenceObject(String className, short allocatingRequestType,
        String allocatingRequestName, String allocatingApplicationName,
        String allocatingClassName, String allocatingMethodName, int allocatingLineNumber,
        int currentNumOfObjects, String referenceObjectClassName,
        short referenceObjectAllocatingRequestType, String referenceObjectAllocatingRequestName,
        String referenceObjectAllocatingApplicationName,
        String referenceObjectAllocatingClassName, String referenceObjectAllocatingMethodName,
        int referenceObjectAllocatingLineNumber, int referenceType) {
      this.className = className;
      this.allocatingRequestType = allocatingRequestType;
      this.allocatingRequestName = allocatingRequestName;
      this.allocatingApplicationName = allocatingApplicationName;
      this.allocatingClassName = allocatingClassName;
      this.allocatingMethodName = allocatingMethodName;
      this.allocatingLineNumber = allocatingLineNumber;
      this.currentNumOfObjects = currentNumOfObjects;
      this.referenceObjectClassName = referenceObjectClassName;
      this.referenceObjectAllocatingRequestType = referenceObjectAllocatingRequestType;
      this.referenceObjectAllocatingRequestName = referenceObjectAllocatingRequestName;
      this.referenceObjectAllocatingApplicationName = referenceObjectAllocatingApplicationName;
      this.referenceObjectAllocatingClassName = referenceObjectAllocatingClassName;
      this.referenceObjectAllocatingMethodName = referenceObjectAllocatingMethodName;
      this.referenceObjectAllocatingLineNumber = referenceObjectAllocatingLineNumber;
      this.referenceType = referenceType;
    }

    /**
     * Each getter returns its field unchanged, and every field is a String or a primitive, so
     * callers cannot alter the stored state through them.
     */
    public String getClassName() { return className; }
    public short getAllocatingRequestType() { return allocatingRequestType; }
    public String getAllocatingRequestName() { return allocatingRequestName; }
    public String getAllocatingApplicationName() { return allocatingApplicationName; }
    public String getAllocatingClassName() { return allocatingClassName; }
    public String getAllocatingMethodName() { return allocatingMethodName; }
    public int getAllocatingLineNumber() { return allocatingLineNumber; }
    public int getCurrentNumOfObjects() { return currentNumOfObjects; }
    public String getReferenceObjectClassName() { return referenceObjectClassName; }
    public short getReferenceObjectAllocatingRequestType() { return referenceObjectAllocatingRequestType; }
    public String getReferenceObjectAllocatingRequestName() { return referenceObjectAllocatingRequestName; }
    public String getReferenceObjectAllocatingApplicationName() { return referenceObjectAllocatingApplicationName; }
    public String getReferenceObjectAllocatingClassName() { return referenceObjectAllocatingClassName; }
    public String getReferenceObjectAllocatingMethodName() { return referenceObjectAllocatingMethodName; }
    public int getReferenceObjectAllocatingLineNumber() { return referenceObjectAllocatingLineNumber; }
    public int getReferenceType() { return referenceType; }
  }
}
