/*
 * Decides how heap objects of a class are tracked by matching the class name against an ordered
 * list of mask requests. Each add call puts a Request at the head, so the newest request is tried
 * first, and the first one whose masks match supplies the tracking type. A result of 0 means no
 * request matched. Besides ordinary name masks, the special texts %COLLECTIONS% and %ARRAYS% match
 * by object kind rather than by name. The lookup passes a kind code (1 plain, 2 collection or map,
 * 3 array), which the Request stores while its masks are searched.
 */
package com.welnomex.probe.heap;

import java.util.ListIterator;

/**
 * A list of heap collection requests, the most recently added first
 */
public class HeapCollectionRequests extends java.util.LinkedList {

    public static final String COPYRIGHT="Licensed Materials - Property of Example Vendor Ltd\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd\n\n@(#)50 1.6 ppe.probe/src/java/com/welnomex/probe/heap/HeapCollectionRequests.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 8/30/06 17:31:19\n\n";

    private static final String CollectionsSpecialText="%COLLECTIONS%";
    private static final String ArraysSpecialText="%ARRAYS%";

    /**
     * One mask string plus the tracking type that is returned when any of its masks matches.
     */
    private static class Request extends com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection {

      private static class HeapMask extends com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection.ExcludableSortableStringMask {
          private static final byte NORMAL_MASK=1;
          private static final byte COLLECTION_MASK=2;
          private static final byte ARRAY_MASK=3;
          private final Request request;
          private byte MaskType;
          private HeapMask(Request _Request,String _MaskString,boolean _IsExcluded,byte _MaskType) {
              // Masks are built case-sensitive whatever flag createMask receives.
              super(_MaskString,true,_IsExcluded);
              request=_Request;
              MaskType=_MaskType;
          } //HeapMask
          /**
           * A kind mask ignores the name and matches only when the kind being searched for equals
           * its own code; for example, ARRAY_MASK 3 matches only lookups made with kind 3.
           */
          public boolean matches(Object _StringToTest) {
              if (MaskType!=NORMAL_MASK) {
                  return MaskType==request.ObjectTypeLookingFor;
              }
              else {
                  return super.matches(_StringToTest);
              }
          } //matches
      } //HeapMask
        
      private final HeapCollectionRequests owner;

      private byte TrackingType;
      private byte ObjectTypeLookingFor;
      
      public Request(HeapCollectionRequests owner,String _Mask,byte _CollectType) {
          super();
          this.owner=owner;
          addMasks(_Mask);
          TrackingType=_CollectType;
      } //Request
      
      public byte getTrackingType() {
          return TrackingType;
      } //getTrackingType

      /**
       * Kind masks get "*" as their string, so their name text plays no part and their MaskType
       * decides matching in HeapMask.matches.
       */
      public com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection.ExcludableSortableStringMaskIntf createMask(String _MaskString,boolean _IsCaseSensitive,boolean _IsExcluded) {
         byte MaskType=HeapMask.NORMAL_MASK;
         if (_MaskString.equals(CollectionsSpecialText)) {
             MaskType=HeapMask.COLLECTION_MASK;
         }
         else if (_MaskString.equals(ArraysSpecialText)) {
             MaskType=HeapMask.ARRAY_MASK;
         }
         if (MaskType!=HeapMask.NORMAL_MASK) {
             _MaskString="*";
         }
         return new HeapMask(this,_MaskString,_IsExcluded,MaskType);
      } //createMask

      private boolean findMatchingMask(String _Name,byte _Type) {
          // The kind sits in a field that HeapMask.matches reads, so setting it and searching
          // happen under one lock; this keeps concurrent lookups on the same request from mixing
          // kinds.
          synchronized(this) {
              ObjectTypeLookingFor=_Type;
              return findMatchingMask(_Name,false);
          }
      } //findMatchingMask

    } //Request


    private byte CollectionTrackingType=1;
    private byte ArrayTrackingType=1;
    
    
    public HeapCollectionRequests() {
         //Nothing to do here really
    } //HeapCollectionRequests

    /**
     * addFirst makes this request win over any earlier request that matches the same name.
     */
    public synchronized void add(String classMask,byte trackingType) {
       addFirst(new Request(this,classMask,trackingType));
    } //add

  public synchronized byte getTrackingTypeForClass(java.lang.Class theClass) { 
      byte bReturn=1;
      byte ObjectType=1;  //All this will need is whether it is an array or a collection and beyond that we are looking for definite matches first
      // Uses isArray because Class.getName gives array names such as "[I", which do not end in
      // "[]".
      if (theClass.isArray()) {
          ObjectType=3;
      }
      else if ((com.welnomex.probe.heap.HeapAnalysisRuntime.implementsInterface(theClass,"java.util.Collection")) || 
               (com.welnomex.probe.heap.HeapAnalysisRuntime.implementsInterface(theClass,"java.util.Map")) ){
          ObjectType = 2;
      } //Collection
      bReturn=getTrackingTypeForClass(theClass.getName(),ObjectType);
      return bReturn;
   } //getTrackingTypeForClass

  /**
   * Example: after add("java.util.Vector",4) then add("%ARRAYS%",5), looking up "int[]" forces
   * kind 3, and the newer %ARRAYS% request is tried first and returns 5. Looking up
   * "java.util.Vector" with kind 1 fails the %ARRAYS% request and, if the name mask matches, gets
   * 4.
   */
  public synchronized byte getTrackingTypeForClass(String className,byte objectType){
      byte bReturn=0;
      if (className.endsWith("[]")) {
          objectType=3;  //Array type names are always treated as arrays
      }
      ListIterator Iter=listIterator(0);
      while (Iter.hasNext()) {
          Request NextRequest=(Request)Iter.next();
          if (NextRequest.findMatchingMask(className,objectType)) {
              bReturn=NextRequest.getTrackingType();
              break;
          }
      }
      return bReturn;
   } //getTrackingTypeForClass

  /**
   * Kind 1 means %COLLECTIONS% masks never match here, and %ARRAYS% masks match only names ending
   * in "[]".
   */
  public synchronized byte getTrackingTypeForClass(String className) {
      return getTrackingTypeForClass(className,(byte)1);
  }

} //HeapCollectionRequests
