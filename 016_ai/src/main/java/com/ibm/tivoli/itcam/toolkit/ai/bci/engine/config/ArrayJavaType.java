/*
 * Models an array type as an element type plus a dimension count and builds its strings from the
 * element type. The JVM descriptor form puts one '[' per dimension before the element's
 * descriptor. The source-style form appends one "[]" per dimension after the element's name. One
 * array type is assignable from another only if both have the same number of dimensions, and then
 * the element types decide.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class ArrayJavaType extends JavaType {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Systems\n\n" + //$NON-NLS-1$
            "5724-L62\n\n" + //$NON-NLS-1$
            "(C) Copyright Northwind Systems 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n"; //$NON-NLS-1$

    /**
     * <code>ID</code> is the identifier for this module.
     */
    public static final String ID = "@(#)24 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config/ArrayJavaType.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:21"; //$NON-NLS-1$

    public static final String MAINT = "@(#) 179065,185980,189922"; //$NON-NLS-1$

    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.config.ArrayJavaType"; //$NON-NLS-1$

    private static final ITraceLogger traceLogger = ProxyLogger
        .getTraceLogger("CYN.trc.toolkit.ai.bci.engine.config.ArrayJavaType");//$NON-NLS-1$

    /**
     * Element type of the innermost level; both representations and the assignability check
     * delegate to it.
     */
    private JavaType wrappedParmType;
    /**
     * Number of array levels; a value of zero or less makes both loops run no times, so the
     * strings equal the element type's own.
     */
    private int numDimensions;

    /**
     * Stores both values without checking them; the trace calls, and the Integer box, run only
     * when DEBUG_MAX tracing is on.
     */
    ArrayJavaType(JavaType wrappedParmType, int numDimensions) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this,//$NON-NLS-1$
                "ArrayJavaType(JavaType wrappedParmType, int numDimensions)", wrappedParmType, new Integer(numDimensions)); //$NON-NLS-1$
        }

        this.wrappedParmType = wrappedParmType;
        this.numDimensions = numDimensions;

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this,//$NON-NLS-1$
                "ArrayJavaType(JavaType wrappedParmType, int numDimensions)"); //$NON-NLS-1$
        }
    }

    /**
     * Example: a java.lang.String element with two dimensions gives "[[" followed by
     * "Ljava/lang/String;", that is "[[Ljava/lang/String;"; the source form of the same type is
     * "java.lang.String[][]".
     */
    public String getSignatureRepresentation() {
        StringBuffer returnObject = new StringBuffer();
        for (int i = 0; i < numDimensions; i++) {
            returnObject.append("["); //$NON-NLS-1$
        }
        returnObject.append(wrappedParmType.getSignatureRepresentation());
        return returnObject.toString();
    }

    public String getExternalRepresentation() {
        StringBuffer returnObject = new StringBuffer(wrappedParmType
            .getExternalRepresentation());
        for (int i = 0; i < numDimensions; i++) {
            returnObject.append("[]"); //$NON-NLS-1$
        }
        return returnObject.toString();
    }

    public boolean isPrimitive() {
        return false;
    }

    int getArrayDimensions() {
        return numDimensions;
    }

    /**
     * A non-array argument, including null, always yields false; a String[] target rejects
     * String[][] because the dimension counts differ before the element types are compared.
     */
    public boolean isAssignableFrom(JavaType other) {
        boolean bReturn = false;
        if (other instanceof ArrayJavaType) {
            ArrayJavaType otherArray = (ArrayJavaType) other;
            if (this.numDimensions == otherArray.numDimensions) {
                bReturn = wrappedParmType
                    .isAssignableFrom(otherArray.wrappedParmType);
            }
        }
        return bReturn;
    }

    /**
     * Returns the innermost element type, not the type one level shallower: for String[][] it is
     * String.
     */
    public JavaType getWrappedType() {
        return wrappedParmType;
    }

}
