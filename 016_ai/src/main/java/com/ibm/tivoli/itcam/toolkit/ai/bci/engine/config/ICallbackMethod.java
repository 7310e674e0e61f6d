package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * This interface defines the characteristics of a callback method defined in a BCI configuration
 * file. ICallbackMethod objects belong to an ICallbackClass object.
 */
public interface ICallbackMethod {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Systems\n\n" + //$NON-NLS-1$
            "5724-L62\n\n" + //$NON-NLS-1$
            "(C) Copyright Northwind Systems 2004, 2006 All Rights Reserved.\n\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n";//$NON-NLS-1$

    /**
     * <code>ID</code> is the identifier for this module.
     */
    public static final String ID =
        "@(#)30 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config/ICallbackMethod.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/29/08 09:07:32"; //$NON-NLS-1$

    public static final String MAINT = "@(#) 179065,184117"; //$NON-NLS-1$

    /**
     * @return The fully qualified class name of the class ICallbackClass.getClassName(). The returned value will have
     * the '.' separators (i.e. java.lang.Object not java/lang/Object).
     */
    public String getClassName();

    /**
     * @return The name of this method. This will be the unqualified name of the method and will not contain parameter
     * information. 'toString', not 'java.lang.object.toString'.
     */
    public String getMethodName();

    /**
     * @return The JVM signature for this method.
     */
    public String getMethodSignature();

    /**
     * @return The 'parent' ICallbackClass for this ICallbackMethod.
     */
    public ICallbackClass getCallbackClass();

    /**
     * @return The array of parameter types for this method.
     */
    public JavaType[] getParms();

    /**
     * @return The return type for this method.
     */
    public JavaType getReturnType();

    /**
     * @return The full identifier for this method. This identifier is a combination of the
     * ICallbackMethod.getClassName() and ICallbackMethod.getMethodSignature(). It is used as an internal ID but is
     * readable.
     */
    public String getCallbackId();

    /**
     * @return Determines if this callback is enabled.
     */
    public boolean isEnabled();

    /**
     * Enables/Disables this callback.
     * 
     * @param isEnabled <code>true</code> to enable this callback.
     */
    public void setEnabled(boolean isEnabled);

    /**
     * Reports whether the owning callback class has a method enabled at runtime; the exact rule is
     * up to the implementation.
     */
    public boolean doesCallbackClassHaveRuntimeEnabledMethod();

}
