package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

/**
 * Class selection test that matches classes by their super class. The name comes from the Extends
 * field, and a leading '!' turns it into a negative test.
 */
public class SelectBySuperClass implements XMLParser.ParsableObject,
    ISingleStringFieldTag, ClassSelectionBase.ClassSelectionTest {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";

    public static final String ID = "@(#)32 1.2.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/SelectBySuperClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:43:52";

    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.SelectBySuperClass";

    public static final String MAINT = "@(#) 152042,160307,180473,189922";

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger(TRACE_LOGGER);

    private boolean negativeTest;

    private String extendsClassName;

    /**
     * Raw super class name as set from the XML. It may start with '!', so use extendsClassName for
     * the real class name.
     */
    public String Extends;

    /**
     * Splits a leading '!' off the super class name and marks the test as
     * negative.
     * 
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception {
        // A missing name fails while the XML is parsed, so testClass never sees a null name.
        if (Extends == null) {
            throw new XML2ObjectException(MessageFormatter
                .getString("EXTENDS_NAME_MISSING"));
        }
        extendsClassName = Extends.replace('.', '/');
        // Example: "!java.lang.Thread" gives extendsClassName "java/lang/Thread" (the IClassInfo form) and a negative
        // test. The length check keeps charAt from throwing when Extends is empty.
        if (Extends.length() > 0 && Extends.charAt(0) == '!') {
            extendsClassName = Extends.substring(1).replace('.', '/');
            negativeTest = true;
        }
    }

    /**
     * Determines if the passed object is equal to this one.
     * 
     * @return boolean true if the passed object is equal to this
     */
    public boolean equals(Object o) {
        boolean bReturn = false;
        SelectBySuperClass other;
        try {
            other = (SelectBySuperClass) o;
            // Compares the raw text, so "!X" and "X" are not equal.
            bReturn = Extends.equals(other.Extends);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bReturn;
    }

    /**
     * Tests whether the class extends the configured super class.
     * 
     * @return 3 if it does not extend it, 1 if it does and the test is
     *         negative, otherwise 2
     */
    public byte testClass(IClassInfo loadedClass, boolean bDirectOnly) {
        // A class that does not extend the name always gives 3, whether the test is negative or
        // not. The negative flag only changes the result for classes that do extend it.
        byte bReturnValue = ClassSelectionBase.NoMatchFound;
        if (loadedClass.doesClassExtend(extendsClassName, !bDirectOnly)) {
            if (negativeTest) {
                bReturnValue = ClassSelectionBase.FoundNegativeMatch;
            } else {
                bReturnValue = ClassSelectionBase.FoundPositiveMatch;
            }
        }
        return bReturnValue;
    }
}
