package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * Represents the information about a class needed to process
 * a load request for that class.  This includes the superclass and any
 * interfaces implemented.  For interfaces, extends contains any superinterfaces.
 */
public interface IClassInfo {
    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)14 1.2.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IClassInfo.java, gpe, camkit61fp5if11, 2010611_FP5IF11 7/14/08 10:50:18";
    String MAINT = "@(#) 171452,180473,PK66964OLD,187206";
    /**
     * Three-state cache for the weave decision: 0 means not decided yet, so the lookup must still
     * be run; 1 and 2 record a decided yes or no.
     */
    public static final byte CLASS_WEAVE_UNKNOWN=0;
    public static final byte CLASS_WEAVE_YES=1;
    public static final byte CLASS_WEAVE_NO=2;
    public String getClassName();
    /**
     * Determine whether a class definition implements a particular class.
     *
     * @param fullClassName the class name to look for, with slashes instead
     *     of dots between package levels, such as java/lang/Class
     * @param indirect true to search all superinterfaces, false to search
     *    only the interfaces implemented by the class in question.
     * @return true if this class implements fullClassName, false otherwise.
     */
    boolean doesClassImplement(String fullClassName, boolean indirect);

    /**
     * Determine whether a class definition extends a particular class.
     *
     * @param objClassName the class name to look for, with slashes instead
     *     of dots between package levels, such as background/Parent.
     * @param indirect true to search all superclasses, false to search
     *    only the object's direct superclass
     * @return true if this class extends objClassName, false otherwise.
     */
    boolean doesClassExtend(String objClassName, boolean indirect);

    /**
     * Returns true if this class is an interface, false
     * if it is a class.
     *
     * @return true if this class is an interface, false
     * if it is a class.
     */
    boolean classIsInterface();

    /**
     * Returns one of the CLASS_WEAVE_XXX constants.  CLASS_WEAVE_UNKNOWN
     * indicates that it is not known whether the class should be weaved, and
     * so it is appropriate to look up whether the class should be weaved.
     *
     */
    byte shouldClassBeWoven();
    /**
     * Store whether the class should be weaved.  The argument should be one of
     * the CLASS_WEAVE_XXX constants.  CLASS_WEAVE_UNKNOWN indicates that
     * it is not known whether the class should be weaved, and
     * so it is appropriate to look up whether the class should be weaved.
     * CLASS_WEAVE_YES indicates that the class should be weaved.
     * CLASS_WEAVE_NO indicates that the class should not be weaved.
     */
    void setShouldClassBeWoven(byte shouldWeave);

    /**
     * Returns true iff this crc value has been cached.
     */
    boolean doesCachedClassExist(long crcValue);
    
    /**
     * Records the CRC together with whether the cached class should produce events, so both are
     * stored at once.
     */
    void setCachedClassCRCValue(long crcValue,
        boolean shouldHaveEventsProduced);
    /**
     * Clears the cached class CRC value.
     */
    void clearCachedClassCRCValue();

    /**
     * Returns true if the class was instrumented, false if not.
     *
     * @return true if the class was instrumented, false if not.
     */
    boolean wasClassInstrumented();

    /**
     * Return the super class associated with this class.
     */
    IClassInfo getSuperClass();

    /**
     * Determine whether a class's annotations implement a given
     * annotation.
     *
     * @param annotationName the annotation name to look for, with slashes
     *     instead of dots between package levels
     * @param indirect true to search all superinterfaces, false to search
     *    only the interfaces implemented by the class in question.
     * @return true if this class implements annotationName, false otherwise.
     */
    boolean doesAnnotationImplement(String annotationName,
        boolean indirect);

    /**
     * Matches the annotation name in slash form, like doesAnnotationImplement; indirect widens the
     * search beyond the class itself.
     */
    boolean doesAnnotationExtend(String annotationName,
        boolean indirect);

    boolean doesAnnotationMatch(String annotationName,
        boolean indirect);
}
