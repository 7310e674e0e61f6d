/*
 * Holds one heap detail record: the class, where and by which request its objects were allocated,
 * and its counts, byte total, time span and ages. All values are supplied once through the
 * constructor. Every getter returns its field unchanged, and nothing here validates, derives or
 * changes a value after construction, so any current-versus-prior comparison is left to callers.
 * The constructor is protected, so records come only from this package or a subclass.
 */
package com.welnomex.probe.heap;

/**
 * HeapDetailImpl is the implementation class that supports the HeapDetail interface
 */
public class HeapDetailImpl implements HeapDetail {

     public static final String COPYRIGHT="Licensed Materials - Property of Example Vendor Ltd\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd\n";
     public static final String  ID  = "@(#)51 1.7 ppe.probe/src/java/com/welnomex/probe/heap/HeapDetailImpl.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 5/25/06 12:14:38";
     public static final String MAINT="@(#) 154203";
   
     private String className;
     private String allocatingRequestName;
     private String allocatingApplicationName;
     private String allocatingClassName;
     private String allocatingMethodName;
     /**
      * The only short field; it is the second constructor argument even though it is declared
      * after the name fields.
      */
     private short allocatingRequestType; 
     private int allocatingLineNumber;
     /**
      * The current, live and prior counts are separate snapshots stored side by side; no method
      * compares them.
      */
     private int currentNumberOfObjects;    
     private int numberOfLiveObjects;
     private int priorNumberOfLiveObjects;  
     /**
      * Kept exactly as given, with no check that it is at least numberOfLiveObjects.
      */
     private int HWMLiveObjects;            
     private int priorHWMLiveObjects;       
     private long heapBytesUsed;            
     private long currentToPriorTimeSpan;   
     private long averageAge;
     private long oldestAge;
  

     /**
      * Arguments are matched by position, and many neighbouring ones share a type. Swapping
      * priorNumberOfLiveObjects, HWMLiveObjects and priorHWMLiveObjects, or averageAge and
      * oldestAge, still compiles but silently stores wrong values. Callers must therefore follow
      * this exact order, which differs from the field order; for example, heapBytesUsed comes
      * right after currentNumberOfObjects.
      */
     protected HeapDetailImpl (String className,
                               short allocatingRequestType,
                               String allocatingRequestName,
                               String allocatingApplicationName,
                               String allocatingClassName,
                               String allocatingMethodName,
                               int allocatingLineNumber,
                               int currentNumberOfObjects,
                               long heapBytesUsed,
                               int numberOfLiveObjects,
                               long currentToPriorTimeSpan,
                               int priorNumberOfLiveObjects,
                               int HWMLiveObjects,
                               int priorHWMLiveObjects,
                               long averageAge,
                               long oldestAge ) {

        // Plain reference assignments: null strings are kept and later returned as null.
        this.className = className;
        this.allocatingRequestType = allocatingRequestType;                       
        this.allocatingRequestName = allocatingRequestName;
        this.allocatingApplicationName = allocatingApplicationName;
        this.allocatingClassName = allocatingClassName;
        this.allocatingMethodName = allocatingMethodName;
        this.allocatingLineNumber = allocatingLineNumber;
        this.currentNumberOfObjects = currentNumberOfObjects; 
        this.heapBytesUsed = heapBytesUsed;                   
        this.numberOfLiveObjects = numberOfLiveObjects;
        this.currentToPriorTimeSpan = currentToPriorTimeSpan;        
        this.priorNumberOfLiveObjects = priorNumberOfLiveObjects;    
        this.HWMLiveObjects = HWMLiveObjects;                        
        this.priorHWMLiveObjects = priorHWMLiveObjects;              
        this.averageAge = averageAge;
        this.oldestAge = oldestAge;
        
        
    } //HeapDetailImpl


    public String getClassName() {
       return className;
    } //getClassName

    public short getAllocatingRequestType() {
        return allocatingRequestType;
    } //getAllocatingRequestType

    public String getAllocatingRequestName() {
        return allocatingRequestName;
    } //getAllocatingRequestName

    public String getAllocatingApplicationName() {
        return allocatingApplicationName;
    } //getAllocatingApplicationName

    public String getAllocatingClassName() {
        return allocatingClassName;
    } //getAllocatingClassName

    public String getAllocatingMethodName() {
        return allocatingMethodName;
    } //getAllocatingMethodName

    public int getAllocatingLineNumber() {
        return allocatingLineNumber;
    } //getAllocatingLineNumber

    /**
     * Named differently from its field; it returns currentNumberOfObjects, not
     * numberOfLiveObjects.
     */
    public int getCurrentNumOfObjects() {
        return currentNumberOfObjects;
    } //getCurrentNumOfObjects
  
    public long getHeapBytesUsed() {
       return heapBytesUsed;
    } //getHeapBytesUsed

    public int getNumberOfLiveObjects() {
        return numberOfLiveObjects;
    } //getNumberOfLiveObjects
    
    /**
     * Returned in whatever unit the creator used, since nothing here converts it.
     */
    public long getCurrentToPriorTimeSpan() {
        return currentToPriorTimeSpan;
    } //getCurrentToPriorTimeSpan

    public int getPriorNumberOfLiveObjects() {
        return priorNumberOfLiveObjects;
    } //getPriorNumberOfLiveObjects

    public int getHWMLiveObjects() {
        return HWMLiveObjects;
    } //getHWMLiveObjects

    public int getPriorHWMLiveObjects() {
        return priorHWMLiveObjects;
    } //getPriorHWMLiveObjects

    public long getAverageAge() {
       return averageAge;
    } //getAverageAge

    public long getOldestAge() {
        return oldestAge;
    } //getOldestAge

} //HeapDetailImpl
