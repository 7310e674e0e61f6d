package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.common.MessageFormatter;

/**
 * Represents an XML tag which includes the name of a class to the Transformer.
 * It should be instantiated anyone as a result of an XML parsing operation.
 */

public class IncludeClass implements XMLParser.ParsableObject, ISingleStringFieldTag
{
    /**
     * Maint history.
     */
    public static final String MAINT = "@(#) 162475,189922"; //$NON-NLS-1$
    /**
     * Class name Id string: the first string in this file.
     */
    public static final String ID = "@(#)75 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/IncludeClass.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/10/08 12:06:54"; //$NON-NLS-1$
    /** Copyright string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n5724-L62\n\n(C) Copyright Acme Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\n"; //$NON-NLS-1$
    /**
     * The logger for tracing.
     */
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.xml.IncludeClass"; //$NON-NLS-1$
    /**
     * The logger for tracing.
     */
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * A single string which matches no more than one class. If instrumentAspects
     * contain other instructions for classes matching this tag, they should be
     * ignored. This tag should always cause the identified class to be
     * instrumented as if it itself had a Java Annotation to that effect within
     * that class itself. To identify an entire package includeClass must be
     * repeated for each class in that package.
     */
    public String include;

    /* (non-Javadoc)
     * @see com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject#prepare()
     */
    public void prepare() throws Exception
    {
        // A missing include value fails the configuration, so later equals calls normally see a
        // non-null include.
        if (this.include == null)
        {
            throw new XML2ObjectException(MessageFormatter.getString("CLASS_LOADER_CLASS_NAME_MISSING")); //$NON-NLS-1$
        }
    }

    /**
     * <p>This tests equality.</p>
     * @param o object to compare to (another IncludeClass)
     * @return true if both objects have the same class name include; false if not.
     */
    @Override public boolean equals(Object o)
    {
        // No instanceof test is made here. A non-IncludeClass argument fails the cast, and null
        // fails on other.include; both are caught, logged at ERROR level and reported as not
        // equal.
        boolean bReturn = false;

        try
        {
            IncludeClass other = (IncludeClass) o;
            // Equal only when the class names match exactly, case included.
            bReturn = this.include.equals(other.include);
        }
        catch (Exception e)
        {
            if (IncludeClass.traceLogger.isLogging(LogLevel.ERROR)) IncludeClass.traceLogger.exception(LogLevel.ERROR, this, "equals(Object o)", e); //$NON-NLS-1$
        }

        return bReturn;
    }

}
