/*
 * Declares the checked exception that the XML-to-bean conversion methods throw. Parse, I/O and
 * other failures are rethrown as this type carrying only their message text.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.common;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;

/**
 * This is a general Exception of XML2Object related class.
 */
public class XML2ObjectException
    extends Exception {

    /**
     * COPYRIGHT <br>
     * This COPYRIGHT slot provides the module version
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM" +
        "5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved." +
        "US Government Users Restricted Rights - Use, duplication or" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
        "@(#)72   1.2   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/common/" +
        "XML2ObjectException.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 16:00:12";

    private static final String TRACE_LOGGER =
        "CYN.trc.jmxe.itcam.toolkit.common.XML2ObjectException";
    private static final IExtendedLogger traceLogger =
                                LogUtil.getTraceLogger(TRACE_LOGGER);

    /**
     * With no message given, getMessage returns null.
     */
    public XML2ObjectException() {
    }

    /**
     * Keeps s as the detail message that getMessage returns.
     */
    public XML2ObjectException(String s) {
        super(s);
    }
}
