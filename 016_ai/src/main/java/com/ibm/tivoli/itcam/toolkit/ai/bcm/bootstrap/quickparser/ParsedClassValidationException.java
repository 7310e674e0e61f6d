package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser;

/**
 * Indicates that one or more validation problems occurred with a parsed class.
 * To obtain details, getErrorType can be called to return one of the 3 types
 * of problems that can occur with a parsed class.  This exception is flexible
 * enough to contain information about one constant pool entry or method
 * that was detected to have an error, as well as just general information.
 * 
 */
public class ParsedClassValidationException extends Exception
{

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\n";
    public static final String ID = "@(#)08 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/quickparser/ParsedClassValidationException.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/11/07 14:11:23";
    public static final String MAINT = "@(#) 180658";


    /**
     * These codes are returned by getErrorType. Each constructor below sets exactly one of them
     * and fills the matching detail field, leaving the other detail fields null.
     */
    public static final byte ERROR_VALIDATING_CONSTANT_POOL = 1;
    public static final byte ERROR_VALIDATING_METHODS = 2;
    public static final byte ERROR_VALIDATING_EXCEPTION_CAUGHT = 3;


    private byte errorType;
    private IConstantPoolEntry cpEntryCausingException;
    private Throwable wrappedError;
    private IMethod methodCausingError;

    /**
     * The errorType argument is stored without checking, so a caller can pass a value outside 1 to
     * 3.
     */
    public ParsedClassValidationException(String exceptionString, byte errorType)
    {
        super(exceptionString);
        this.errorType = errorType;
    }

    /**
     * Only this constructor sets wrappedError, and getCause stays unset. The message includes
     * err.getMessage(), which may be "null" if the cause has no message.
     */
    public ParsedClassValidationException(Throwable err)
    {
        this("Exception caught during validation: " + err.getMessage(),
             ERROR_VALIDATING_EXCEPTION_CAUGHT);

        wrappedError = err;
    }

    /**
     * The message is built with toString() before the field is assigned, so a null entry throws
     * NullPointerException here.
     */
    public ParsedClassValidationException(IConstantPoolEntry cpEntryCausingException,
                                          String reason)
    {
        this("Exception caught during validation: constant pool entry invalid " +
             cpEntryCausingException.toString() + ".  reason: " + reason,
             ERROR_VALIDATING_CONSTANT_POOL);

        this.cpEntryCausingException = cpEntryCausingException;
    }

    /**
     * The name and descriptor are read into the message, so methodCausingError must not be null.
     */
    public ParsedClassValidationException(IMethod methodCausingError,
                                          String reason)
    {
        this("Exception caught during validation: method invalid " +
             methodCausingError.getName() + " " +
             methodCausingError.getDescriptor() + ".  reason: " + reason,
             ERROR_VALIDATING_METHODS);

        this.methodCausingError = methodCausingError;
    }

    public byte getErrorType()
    {
        return this.errorType;
    }

    public IConstantPoolEntry getCPEntryCausingError()
    {
        return this.cpEntryCausingException;
    }

    public Throwable getWrappedError()
    {
        return this.wrappedError;
    }

    public IMethod getMethodCausingError()
    {
        return this.methodCausingError;
    }

}
