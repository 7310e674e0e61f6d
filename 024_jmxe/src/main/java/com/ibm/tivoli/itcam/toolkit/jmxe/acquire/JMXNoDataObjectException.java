/*
 * A checked exception with the three usual Exception constructors: no arguments, a message, or a
 * wrapped cause. Callers must catch or declare it.
 */
package com.ibm.tivoli.itcam.toolkit.jmxe.acquire;

public class JMXNoDataObjectException extends Exception {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM5724-N95 \n(C) Copyright IBM Corp. 2006 All Rights Reserved.US Government Users Restricted Rights - Use, duplication ordisclosure restricted by GSA ADP Schedule Contract with IBM Corp.@(#)08   1.1   src/jmxe/java/com/ibm/tivoli/itcam/toolkit/jmxe/acquire/JMXNoDataObjectException.java, jmxe, camkit61fp5if11, 2010611_FP5IF11 3/9/09 12:24:07"; //$NON-NLS-1$

    public static final String MAINT = "@(#)"; //$NON-NLS-1$

    public JMXNoDataObjectException() {
        super();
    }

    public JMXNoDataObjectException(String message) {
        super(message);
    }

    /**
     * When the cause is not null, Throwable makes the message the cause's toString.
     */
    public JMXNoDataObjectException(Throwable cause) {
        super(cause);

    }

}
