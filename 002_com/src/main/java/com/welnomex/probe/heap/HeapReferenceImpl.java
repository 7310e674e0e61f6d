/*
 * Holds one heap-reference record that pairs where objects of a class were allocated with where an
 * object referring to them was allocated. Each site is described by request type and name,
 * application, allocating class, method and line. It can be built from an
 * ObjectReferenceFinder.TempHeapReferenceObject or from explicit values. The hash is fixed at
 * construction from every field except the object count. equals compares that same set of fields.
 * So incrementNumberOfObjects can change the count without changing hash or equality, which lets
 * an instance stay put as a key in hash-based collections.
 */
package com.welnomex.probe.heap;

public class HeapReferenceImpl implements HeapReference {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
    public static final String ID = "@(#)53 1.7 ppe.probe/src/java/com/welnomex/probe/heap/HeapReferenceImpl.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 5/25/06 12:14:40";
    public static final String MAINT = "@(#) 154203";
    private String  className;
    private String  allocatingRequestName;
    private String  allocatingApplicationName;
    private String  allocatingClassName;
    private String  allocatingMethodName;
    /**
     * The reference* fields describe the referencing object's allocation site; after construction
     * their string values are never null.
     */
    private String  referenceClassName;
    private String  referenceAllocatingRequestName;
    private String  referenceAllocatingApplicationName;
    private String  referenceAllocatingClassName;
    private String  referenceAllocatingMethodName;
    private short   allocatingRequestType;
    private short   referenceAllocatingRequestType;
    private int     allocatingLineNumber;
    private int     referenceAllocatingLineNumber;
    /**
     * The only field that changes after construction; it is left out of hashValue and equals.
     */
    private int     currentNumberOfObjects;
    private short   referenceType;
    /**
     * Cached result of the XOR in the main constructor, returned unchanged by hashCode.
     */
    private int     hashValue;

    /**
     * Copies each getter of the temporary object into the main constructor in the same order;
     * getReferenceType is narrowed to short, so any bits above 16 are dropped.
     */
    protected HeapReferenceImpl(ObjectReferenceFinder.TempHeapReferenceObject t)
    {
        this(t.getClassName(),
             t.getAllocatingRequestType(),
             t.getAllocatingRequestName(),
             t.getAllocatingApplicationName(),
             t.getAllocatingClassName(),
             t.getAllocatingMethodName(),
             t.getAllocatingLineNumber(),
             t.getCurrentNumOfObjects(),
             t.getReferenceObjectClassName(),
             t.getReferenceObjectAllocatingRequestType(),
             t.getReferenceObjectAllocatingRequestName(),
             t.getReferenceObjectAllocatingApplicationName(),
             t.getReferenceObjectAllocatingClassName(),
             t.getReferenceObjectAllocatingMethodName(),
             t.getReferenceObjectAllocatingLineNumber(),
             (short)t.getReferenceType());
    }

    /**
     * Missing names of the referencing object are stored as empty strings;
     * the hash value is computed once here.
     */
    protected HeapReferenceImpl(String theClassName,
                                short theRequestType,
                                String theRequestName,
                                String theApplicationName,
                                String theAllocatingClassName,
                                String theMethodName,
                                int theLineNumber,
                                int theCurrentNumberOfObjects,
                                String referenceObjectClassName,
                                short referenceObjectRequestType,
                                String referenceObjectRequestName,
                                String referenceObjectApplicationName,
                                String referenceObjectAllocatingClassName,
                                String referenceObjectMethodName,
                                int referenceObjectLineNumber,
                                short referenceType)
    {
        // The allocating-side strings are stored as given but must be non-null, since the hash
        // below calls hashCode on each and would throw NullPointerException.
        className = theClassName;
        allocatingRequestType = theRequestType;
        allocatingRequestName = theRequestName;
        allocatingApplicationName = theApplicationName;
        allocatingClassName = theAllocatingClassName;
        allocatingMethodName = theMethodName;
        allocatingLineNumber = theLineNumber;
        currentNumberOfObjects = theCurrentNumberOfObjects;
        // Substituting "" here keeps the hash and equals from calling methods on null for the
        // referencing-object names.
        if (referenceObjectClassName != null) {
            referenceClassName = referenceObjectClassName;
        } else {
            referenceClassName = "";
        }
        referenceAllocatingRequestType = referenceObjectRequestType;
        if (referenceObjectRequestName != null) {
            referenceAllocatingRequestName = referenceObjectRequestName;
        } else {
            referenceAllocatingRequestName = "";
        }
        if (referenceObjectApplicationName != null) {
            referenceAllocatingApplicationName = referenceObjectApplicationName;
        } else {
            referenceAllocatingApplicationName = "";
        }
        if (referenceObjectAllocatingClassName != null) {
            referenceAllocatingClassName = referenceObjectAllocatingClassName;
        } else {
            referenceAllocatingClassName = "";
        }
        if (referenceObjectMethodName != null) {
            referenceAllocatingMethodName = referenceObjectMethodName;
        } else {
            referenceAllocatingMethodName = "";
        }
        referenceAllocatingLineNumber = referenceObjectLineNumber;
        this.referenceType = referenceType;
        hashValue = theClassName.hashCode() ^
                    theRequestType ^
                    theRequestName.hashCode() ^
                    theApplicationName.hashCode() ^
                    theAllocatingClassName.hashCode() ^
                    theMethodName.hashCode() ^
                    theLineNumber ^
                    referenceClassName.hashCode() ^
                    referenceAllocatingRequestName.hashCode() ^
                    referenceAllocatingApplicationName.hashCode() ^
                    referenceAllocatingClassName.hashCode() ^
                    referenceAllocatingMethodName.hashCode() ^
                    referenceAllocatingRequestType ^
                    referenceAllocatingLineNumber ^
                    this.referenceType;
    }

    /**
     * Stays consistent with equals because both use the same fields and neither depends on the
     * mutable count.
     */
    public int hashCode()
    {
        return hashValue;
    }

    /**
     * Returns false for null or any non-HeapReferenceImpl, since instanceof fails. Otherwise the
     * chained && stops at the first differing field, and the object count is not compared.
     */
    public boolean equals(Object o)
    {
        boolean bReturn = false;

        if (o instanceof HeapReferenceImpl)
        {
            HeapReferenceImpl other = (HeapReferenceImpl)o;

            bReturn = className.equals(other.className) &&
                      allocatingRequestType == other.allocatingRequestType &&
                      allocatingRequestName.equals(other.allocatingRequestName) &&
                      allocatingApplicationName.equals(other.allocatingApplicationName) &&
                      allocatingClassName.equals(other.allocatingClassName) &&
                      allocatingMethodName.equals(other.allocatingMethodName) &&
                      allocatingLineNumber == other.allocatingLineNumber &&
                      referenceClassName.equals(other.referenceClassName) &&
                      referenceAllocatingRequestType == other.referenceAllocatingRequestType &&
                      referenceAllocatingRequestName.equals(other.referenceAllocatingRequestName) &&
                      referenceAllocatingApplicationName.equals(other.referenceAllocatingApplicationName) &&
                      referenceAllocatingClassName.equals(other.referenceAllocatingClassName) &&
                      referenceAllocatingMethodName.equals(other.referenceAllocatingMethodName) &&
                      referenceAllocatingLineNumber == other.referenceAllocatingLineNumber &&
                      referenceType == other.referenceType;
        }
        return bReturn;
    }

    public String getClassName() {
        return className;
    }

    public short getAllocatingRequestType() {
        return allocatingRequestType;
    }

    public String getAllocatingRequestName() {
        return allocatingRequestName;
    }

    public String getAllocatingApplicationName() {
        return allocatingApplicationName;
    }

    public String getAllocatingClassName() {
        return allocatingClassName;
    }

    public String getAllocatingMethodName() {
        return allocatingMethodName;
    }

    public int getAllocatingLineNumber() {
        return allocatingLineNumber;
    }

    /**
     * Reflects the starting count plus one for each incrementNumberOfObjects call.
     */
    public int getCurrentNumOfObjects() {
        return currentNumberOfObjects;
    }

    public String getReferenceObjectClassName() {
        return referenceClassName;
    }

    public short getReferenceObjectAllocatingRequestType() {
        return referenceAllocatingRequestType;
    }

    public String getReferenceObjectAllocatingRequestName() {
        return referenceAllocatingRequestName;
    }

    public String getReferenceObjectAllocatingApplicationName() {
        return referenceAllocatingApplicationName;
    }

    public String getReferenceObjectAllocatingClassName() {
        return referenceAllocatingClassName;
    }

    public String getReferenceObjectAllocatingMethodName() {
        return referenceAllocatingMethodName;
    }

    public int getReferenceObjectAllocatingLineNumber() {
        return referenceAllocatingLineNumber;
    }

    /**
     * The stored short is widened to int on return.
     */
    public int getReferenceType()
    {
        return referenceType;
    }

    /**
     * The count is a plain int, so after Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
     */
    public void incrementNumberOfObjects()
    {
        currentNumberOfObjects++;
    }

}
