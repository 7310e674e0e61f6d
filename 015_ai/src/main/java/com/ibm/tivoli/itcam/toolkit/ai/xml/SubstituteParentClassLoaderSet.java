package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.SortableMaskCollection;

import java.util.Vector;

/**
 * Class loader name masks. A class loader whose class name matches any of them is replaced by its
 * parent.
 */
public class SubstituteParentClassLoaderSet implements XMLParser.ParsableObject {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    public static final String ID = "@(#)89 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/SubstituteParentClassLoaderSet.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:07:00";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.SubstituteParentClassLoaderSet";

    public static final String MAINT = "@(#) 169971,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    /** Mask collection. Initially null, but will be populated lazily * */
    private volatile SortableMaskCollection classNameMasks;

    /** List of SubstituteClassLoaderClassName members */
    public Vector classLoaderClassName = new Vector();

    /**
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // Every member must be prepared before the first lookup, because the mask list is built
        // from their masks.
        for (int i = 0; i < classLoaderClassName.size(); i++) {
            XMLParser.ParsableObject next = (XMLParser.ParsableObject) classLoaderClassName
                .get(i);
            next.prepare();
        }// End looping through members
    }// End method prepare

    /**
     * Indicates the type of the object that the classLoaderClassName
     * vector will contain.
     * 
     * @return String class name
     */
    public String getclassLoaderClassNameClassName() {
        return "com.ibm.tivoli.itcam.toolkit.ai.xml.SubstituteClassLoaderClassName";
    }

    /**
     * Determines if the parent class loader should be used instead of the
     * one specified.
     * 
     * @param classLoaderClassName
     *                Name of the class loader
     * 
     * @return boolean true if the specified class loader's parent should be
     *         used.
     */
    boolean shouldSubstituteParentClassLoader(String classLoaderClassName) {
        // The volatile field is read without a lock. The synchronized builder checks again, so the
        // collection is built only once even when several threads race here.
        if (classNameMasks == null)
            buildClassNameMaskList();
        // An empty list never matches, so no parent substitution happens.
        boolean bReturn = classNameMasks
            .findMatchingMask(classLoaderClassName) != null;
        return bReturn;
    }// End method shouldSubstituteParentClassLoader

    /**
     * Constructs the mask collection from the list of
     * SubstituteClassLoaderClassName objects.
     * <p>
     * The collection is built lazily, once, and set to
     * {@link #classNameMasks}.
     */
    private synchronized void buildClassNameMaskList() {
        if (classNameMasks == null) {
            // The collection is filled in a local variable and published only when complete, so
            // readers without the lock never see it half built.
            SortableMaskCollection newMasks = new SortableMaskCollection();
            // The member list is read only once. Members added after the first lookup are not
            // seen.
            for (int i = 0; i < classLoaderClassName.size(); i++) {
                SubstituteClassLoaderClassName nextClassName = (SubstituteClassLoaderClassName) classLoaderClassName
                    .get(i);
                newMasks.put(nextClassName.getMask());
            }

            classNameMasks = newMasks;
        }
    }// End helper method buildClassNameMaskList

}// End class SubstituteParentClassLoaderSet
