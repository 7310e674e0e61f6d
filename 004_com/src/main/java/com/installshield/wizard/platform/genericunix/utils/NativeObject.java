package com.installshield.wizard.platform.genericunix.utils;

import com.installshield.wizard.service.ServiceException;

/**
 * Calls go to a long-lived shell helper by function name, and results come back as text lines.
 */
public interface NativeObject {
    /**
     * Error codes that this package passes to ServiceException.
     */
    static final int NATIVE_OBJECT_ERROR = 1;

    static final int INVALID_NUMBER_PARAMETER = 2;

    static final int INVALID_FUNCTION_NAME = 3;

    /**
     * This method destroys the native object.
     */
    void destroy();

    /**
     * invokes the method with params given.
     * 
     * @param methodName
     *            Name of the entry point in shell script.
     * @param parameterTypes
     *            Types of parameters passed to the script.
     * @param parameterValues
     *            Value of the parameters.
     * @returns Object value if no exception occurs
     */
    Object invokeMethod(String methodName, Class[] parameterTypes,
            Object[] parameterValues) throws ServiceException;

    /**
     * invokes the method with params given.
     * 
     * @param methodName
     *            Name of the entry point in shell script.
     * @param parameterTypes
     *            Types of parameters passed to the script.
     * @param parameterValues
     *            Value of the parameters.
     * @param timeout
     *            Timeout value for the operation.
     * @returns Object value if no exception occurs
     */
    Object invokeMethod(String methodName, Class[] parameterTypes,
            Object[] parameterValues, int timeout) throws ServiceException;

    /**
     * invokes the method with params given.
     * 
     * @param methodName
     *            Name of the entry point in module.
     * @param parameterValues
     *            Value of the parameters.
     * @returns String value if no exception occurs
     */
    String invokeMethod(String methodName, String[] parameterValues)
            throws ServiceException;

    /**
     * invokes the method with params given.
     * 
     * @param methodName
     *            Name of the entry point in module
     * @param parameterValues
     *            Value of the parameters
     * @param timeout
     *            Timeout value for the operation.
     * @returns String value if no exception occurs
     */
    String invokeMethod(String methodName, String[] parameterValues, int timeout)
            throws ServiceException;

    /**
     * This method checks if the native executable is alive or not.
     * 
     * @return boolean true if the native executables are alive
     */
    boolean isAlive();

}
