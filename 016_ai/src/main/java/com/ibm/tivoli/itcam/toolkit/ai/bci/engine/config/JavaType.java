package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.ArrayList;

/**
 * Base class for all Java Data Types
 *
 */
public abstract class JavaType
{
   	public final static String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.config.JavaType";
     /**
      * All methods here log entry and exit only when DEBUG_MAX is enabled, so the log argument
      * work is skipped otherwise.
      */
     final static ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
    public static class InvalidInternalType extends Exception
    {
        private String type;

        /**
         * This constructor is package-private, so only classes in this package can create the
         * exception. getType returns the text that failed to parse.
         */
        InvalidInternalType(String type)
        {
            super("Invalid internal type " + type);
            this.type = type;
        }

        public String getType()
        {
            return type;
        }
    }

    // supported primitive types
    private static final JavaType[] primitiveTypes = new JavaType[]
    {
        new PrimitiveJavaType((byte) 0),
        new PrimitiveJavaType((byte) 1),
        new PrimitiveJavaType((byte) 2),
        new PrimitiveJavaType((byte) 3),
        new PrimitiveJavaType((byte) 4),
        new PrimitiveJavaType((byte) 5),
        new PrimitiveJavaType((byte) 6),
        new PrimitiveJavaType((byte) 7),
        new PrimitiveJavaType((byte) 8),
    };

    /**
     * This constructor is package-private, which limits subclasses to this package.
     */
    JavaType()
    {

    }

    public abstract String getSignatureRepresentation();

    public abstract String getExternalRepresentation();

    public abstract boolean isPrimitive();

    /**
     * This base class returns 0, which means the type is not an array.
     */
    int getArrayDimensions()
    {
        return 0;
    }

    // get a java type for a given external type
    public static JavaType getTypeFor(String externalType)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getTypeFor(String externalType)", externalType);
            }
        
        JavaType returnObject=null;
    	// if the end of the type is an array bracket then
        // call the array type method
        if (externalType.endsWith("]"))
        {
            returnObject = getArrayType(externalType);
         } else {
        // else call the non array type method
            returnObject = getNonArrayType(externalType);
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getTypeFor(String externalType)", returnObject);
            }
        
        return returnObject;
    }

    private static JavaType getNonArrayType(String externalType)
     {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getNonArrayType(String externalType)", externalType);
            }
            
            JavaType returnObject=null;

        //first assume it's a primitive type
        returnObject = getPrimitiveType(externalType);
        // The primitive lookup runs first, so a name that matches a primitive's external form is
        // never treated as a class. Every other name becomes a class type, which means this method
        // never returns null.
        if (returnObject == null)
        //otherwise it must be a class type
        {
            returnObject = getClassType(externalType);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getNonArrayType(String externalType)", returnObject);
            }
        return returnObject;
    }

    private static JavaType getArrayType(String externalParmType)
     {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getArrayType(String externalParmType)", externalParmType);
            }
        
        JavaType returnObject=null;
        int numDimensions = 0;
        // count the number of array dimensions
        while (externalParmType.endsWith("[]"))
         {
            numDimensions++;
            externalParmType = externalParmType.substring(0,
                    externalParmType.length() - 2);
        }

        // get the non array portion of the data type
        returnObject = getNonArrayType(externalParmType);
        // The element type is wrapped together with the dimension count, so one ArrayJavaType
        // describes the whole array type.
        if (returnObject != null)
           {
            returnObject = new ArrayJavaType(returnObject, numDimensions);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getArrayType(String externalParmType)", returnObject);
            }
        return returnObject;
    }

    private static JavaType getPrimitiveType(String externalParmType)
     {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getPrimitiveType(String externalParmType)", externalParmType);
            }
        
        JavaType returnObject=null;
        // This is a linear scan over the fixed table, and the first match wins. The shared table
        // instance is returned, not a new object.
        for (int i = 0; i < primitiveTypes.length; i++)
           if (primitiveTypes[i].getExternalRepresentation()
                    .equals(externalParmType))
            {
                returnObject= primitiveTypes[i];
                break;
            }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getPrimitiveType(String externalParmType)", returnObject);
            }
         return returnObject;
    }

    private static JavaType getClassType(String externalParmType)
    
    {
        return new ClassJavaType(externalParmType);
        }

    public static String getSignatureForMethod(JavaType[] parms,
            JavaType returnType)
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getSignatureForMethod(JavaType[] parms, JavaType returnType)", parms, returnType);
            }
        
        String returnString =null;
        
        // The result has the form "(" plus each parameter's signature in order, then ")" plus the
        // return type's signature. parms and returnType must both be non-null.
        StringBuffer returnObject= new StringBuffer("(");

        for (int i = 0; i < parms.length; i++)
        {
            returnObject.append(parms[i]
                    .getSignatureRepresentation());
        }
        returnObject.append(")").append(
                returnType.getSignatureRepresentation());
        
        returnString = returnObject.toString();
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getSignatureForMethod(JavaType[] parms, JavaType returnType)", returnString);
            }
        
        return returnString;
    }

    private static JavaType getTypeFromStringBuffer(StringBuffer internalType)
            throws InvalidInternalType
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getTypeFromStringBuffer(StringBuffer internalType)", internalType);
            }
            
            JavaType returnObject=null;
        // is it an array type
        if (internalType.charAt(0) == '[')
         {
            // if so count the dimensions and figure out the element type
            int i;
            // After this loop, i is both the number of leading '[' characters and the index of the
            // element type. For "[[Ljava/lang/String;", i is 2.
            for (i = 0; i < internalType.length()
                    && internalType.charAt(i) == '['; i++)
            // no op
            {
            }

            // was there really something there
            if (i >= internalType.length()) throw new InvalidInternalType(
                    internalType.toString());

            // get the rest of the type
            internalType.delete(0, i);

            //then recursively call this method to get the element type
            returnObject = new ArrayJavaType(
                    getTypeFromStringBuffer(internalType), i);
        }
        //is it a primitive type  
        else if ((returnObject = getPrimitiveTypeFromSignatureRepresentation(internalType
                .substring(0, 1))) != null)
          {
            //make sure that we delete the primitive type from the StringBuffer
            internalType.deleteCharAt(0);
        } 
        // otherwize it must be a class type
        else
         {
            //must start with an L
            if (internalType.charAt(0) != 'L')
                throw new InvalidInternalType(internalType.toString());
            // find the semi-colon since we will only return information before
            // the semicolon
            int iSemiColon = internalType.indexOf(";");
            // The first character is already known to be 'L', so the index cannot be 0. This check
            // fires only when no ';' is present.
            if (iSemiColon <= 0)
                throw new InvalidInternalType(internalType.toString());

            // Example: for the buffer "Ljava/lang/String;..." this takes the text between the
            // leading 'L' and the first ';' and turns the slashes into dots, giving
            // "java.lang.String".
            String objectType = internalType.substring(1, iSemiColon).replace(
                    '/', '.');

            returnObject = new ClassJavaType(objectType);
            // strip the consumed type definition from the buffer
            internalType.delete(0, iSemiColon + 1);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getTypeFromStringBuffer(StringBuffer internalType)", returnObject);
            }
        return returnObject;
    }

    /**
     * Method getTypeFromSignatureRepresentation. Build a java type from a
     * signature representation. Valid signature representations per the JVM
     * specification are: B byte C char D double F float I int J long S short V
     * void Z boolean [signature array of signature L[package-name];Fully
     * Qualified Class Name per the Java Virtual Machine Specification,
     *
     * @param internalType
     *            a string containing the signature representation of a java
     *            type
     * @return a newly internalized java type object for the representation
     *         passed
     * @throws InvalidInternalType
     */
    public static JavaType getTypeFromSignatureRepresentation(
            String internalType) throws InvalidInternalType
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getTypeFromSignatureRepresentation(StringBuffer internalType)", internalType);
            }
            
        // copy into a mutable buffer for parsing
        StringBuffer SB = new StringBuffer(internalType);
        // One call consumes one type. Anything left over means the string held more than one type
        // or had trailing text, for example two primitive codes in a row, so it is rejected.
        JavaType returnObject= getTypeFromStringBuffer(SB);
        // after I'm all done ther shouldn't be anything left in the buffer
        if (SB.length() > 0)
            throw new InvalidInternalType(internalType);
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getTypeFromSignatureRepresentation(StringBuffer internalType)", returnObject);
            }
            
        return returnObject;
    }

    public abstract boolean isAssignableFrom(JavaType fromType);

    /**
     * Method getParmsFromMethodSignature. Get the parameter list from a method
     * signature the signature desired for a method looks like this
     *        ([signature|L[package-name];)*
     * per the Java Virtual Machine Specification
     *
     * @param signature
     * @return JavaType[] list of parameter types
     * @throws InvalidInternalType if the method signature is invalid
     */
    public static JavaType[] getParmsFromMethodSignature(String signature)
            throws InvalidInternalType
            {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getParmsFromMethodSignature(String signature)", signature);
            }
        
        // Method signatures always start with a '('. If not then it is an
        // invalid signature

        JavaType[] returnObject = null;
        if (signature.startsWith("("))
         {
            // The last ')' in the string is used. Everything between the '(' and that ')' is
            // treated as the parameter list.
            int rightParen = signature.lastIndexOf(')');
            // right paren is required
            if (rightParen > 0)
            {
                String innerParms = signature.substring(1, rightParen);
                ArrayList listOfJavatypes = new ArrayList();
                StringBuffer SB = new StringBuffer(innerParms);
                // The parameters are written back to back with no separators, so they are read one
                // after another until the buffer is used up. An empty list yields a zero-length
                // array, not null.
                while (SB.length() > 0)
                {
                    JavaType nextJavaType = getTypeFromStringBuffer(SB);
                    listOfJavatypes.add(nextJavaType);
                }
                returnObject = new JavaType[listOfJavatypes.size()];

                listOfJavatypes.toArray(returnObject);
                if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
                    traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getParmsFromMethodSignature(String signature)", returnObject);
                    }
                
                return returnObject;
            }
    
            // This throw is reached when there is no ')' after the leading '('.
            throw new InvalidInternalType(signature);
        }
        // This throw is reached when the signature does not start with '('.
        throw new InvalidInternalType(signature);
    }

    private static JavaType getPrimitiveTypeFromSignatureRepresentation(
            String signatureRepresentation)
     {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getPrimitiveTypeFromSignatureRepresentation(String signatureRepresentation)", signatureRepresentation);
            }
            
            JavaType returnObject=null;
        // This lookup matches on the signature form, while getPrimitiveType matches on the
        // external form. Both return the shared table instance.
        for (int i = 0; i < primitiveTypes.length; i++)
           if (primitiveTypes[i].getSignatureRepresentation().equals(
                    signatureRepresentation))
            {
                returnObject = primitiveTypes[i];
                break;
            }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getPrimitiveTypeFromSignatureRepresentation(String signatureRepresentation)", returnObject);
            }
            
        return returnObject;
    }

    /**
     * Method getReturnFromMethodSignature. Get the return type from a method
     * signature the signature desired for a method looks like this (
     *         ([signature|L[package-name];)* per the Java
     *        Virtual Machine Specification
     *
     * @param signature
     * @return JavaType the return type from the method signature; null if the
     *         signature does not start with '('
     * @throws InvalidInternalType if the return type is missing or invalid
     */
    public static JavaType getReturnFromMethodSignature(String signature)
            throws InvalidInternalType
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX, JavaType.class, "getReturnFromMethodSignature(String signature)", signature);
            }
        
        JavaType returnObject=null;
        // Method signatures always start with a '('. If not then it is an
        // invalid signature
        if (signature.startsWith("("))
          {
            int rightParen = signature.lastIndexOf(')');
            String returnType = signature.substring(rightParen + 1);
            // The return part is parsed with the full single-type parser, so trailing characters
            // after the return type are rejected as well.
            if (returnType.length() > 0) returnObject = getTypeFromSignatureRepresentation(returnType);
            else throw new InvalidInternalType(signature);
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX, JavaType.class, "getReturnFromMethodSignature(String signature)", returnObject);
            }
        
        return returnObject;
    }

    /**
     * This base class reports one local variable slot.
     */
    public byte getLocalVariableSize()
    {
        return 1;
    }

    /**
     * Log and trace output therefore shows the external form of the type.
     */
    public String toString()
    {
        return getExternalRepresentation();
    }
}
