/*
 * Models a reference type by its dotted class name. Its JVM descriptor is 'L', then the name with
 * dots replaced by slashes, then ';'; its external form is the name itself. Assignability follows
 * a coarse rule on names alone, with no class hierarchy, and treats java.lang.String and
 * java.lang.Object as special cases.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

class ClassJavaType extends JavaType {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Systems\n\n" + //$NON-NLS-1$
            "5724-L62\n\n" + //$NON-NLS-1$
            "(C) Copyright Northwind Systems 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n"; //$NON-NLS-1$

    /**
     * <code>ID</code> is the identifier for this module.
     */
    public static final String ID = "@(#)25 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config/ClassJavaType.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:23"; //$NON-NLS-1$

    public static final String MAINT = "@(#) 179065,179367,189922"; //$NON-NLS-1$

    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.config.ClassJavaType"; //$NON-NLS-1$

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger("CYN.trc.toolkit.ai.bci.engine.config.ClassJavaType");//$NON-NLS-1$

    /**
     * Dotted fully qualified name, stored unchanged and read by every method.
     */
    private String className;

    ClassJavaType(String className) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this//$NON-NLS-1$
                , "ClassJavaType(String className)", className); //$NON-NLS-1$
        }
        this.className = className;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,//$NON-NLS-1$
                "ClassJavaType(String className)"); //$NON-NLS-1$
        }
    }

    public boolean isPrimitive() {
        return false;
    }

    /**
     * Example: "java.lang.String" becomes "Ljava/lang/String;", which ArrayJavaType prefixes with
     * one '[' per dimension.
     */
    public String getSignatureRepresentation() {
        StringBuffer returnObject = new StringBuffer("L"); //$NON-NLS-1$
        returnObject.append(className.replace('.', '/')).append(";"); //$NON-NLS-1$
        return returnObject.toString();
    }

    public String getExternalRepresentation() {
        return className;
    }

    public boolean isAssignableFrom(JavaType other) {
        // Rules as traced: a String target accepts only String. Any other class target accepts any
        // class type except String, so java.util.List accepts java.lang.Integer, and even
        // java.lang.Object rejects String.
        boolean bReturn = other instanceof ClassJavaType;
        if (bReturn) {
            ClassJavaType otherClassType = (ClassJavaType) other;
            if (className.equals("java.lang.String")) { //$NON-NLS-1$
                bReturn = otherClassType.className.equals("java.lang.String"); //$NON-NLS-1$
            } else {
                bReturn = !otherClassType.className.equals("java.lang.String"); //$NON-NLS-1$
            }
        } else if (className.equals("java.lang.Object")) {
            bReturn = other instanceof ArrayJavaType;
        }
        return bReturn;
    }
}
