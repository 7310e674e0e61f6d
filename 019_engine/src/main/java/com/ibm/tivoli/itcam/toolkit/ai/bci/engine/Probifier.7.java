package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewFieldGetSetMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import java.util.List;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public class Probifier extends BCIHelper implements IProbifier
{
    static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier"); //$NON-NLS-1$

    // Set when instrumentation has changed the class.
    private boolean classIsModified;

    /**
     * Checks each callback parameter descriptor against the callback method's declared parameter
     * types and the instrumentation context, throwing UnableToInstrumentException on the first
     * mismatch. Nothing is returned; a normal return means every parameter was accepted.
     */
    private void validateCallbackParms(MethodNode      method,
                                       ICallbackParm[] callbackParms,
                                       ICallbackMethod callbackMethod,
                                       JavaType[]      javaParmsPassedToInstrumentedMethod,
                                       JavaType        instrumentedMethodReturnType,
                                       MethodStatus    methodStatus,
                                       byte            context,
                                       int             invokedMethodAccess)
                       throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "validateCallbackParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, JavaType[] javaParmsPassedToInstrumentedMethod, JavaType instrumentedMethodReturnType, MethodStatus methodStatus, byte context, int invokedMethodAccess)", //$NON-NLS-1$
                                             new Object[] {method, createStringFromArray(callbackParms), callbackMethod, createStringFromArray(javaParmsPassedToInstrumentedMethod), instrumentedMethodReturnType, methodStatus, new Byte(context), new Integer(invokedMethodAccess)});
        }

        JavaType[] callbackParmTypes = callbackMethod.getParms();
        // The descriptor array and the callback's declared parameters must pair up one to one,
        // since each descriptor i is checked against parameter type i.
        if (callbackParmTypes.length != callbackParms.length)
        {
            throw new UnableToInstrumentException("Incorrect number of parameters.  " + buildDiagnosticString(method, -1, null, callbackMethod, context)); //$NON-NLS-1$
        }

        for (int i=0; i<callbackParmTypes.length; ++i)
        {
            // Validate all of the parameter types to see if they are valid
            switch(callbackParms[i].getCallbackParmType())
            {
                case 1: // Method Parm
                {
                    int parmIndex = callbackParms[i].getMethodParameterNumber();
                    // The parameter number is zero-based into the instrumented method's parameter
                    // types, so it must be below their count; a negative number is not rejected
                    // here.
                    if (parmIndex >= javaParmsPassedToInstrumentedMethod.length)
                        throw new UnableToInstrumentException("method parameter "  //$NON-NLS-1$
                                                              + parmIndex 
                                                              + " too big.  " //$NON-NLS-1$
                                                              + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context));

                    if (!callbackParmTypes[i].isAssignableFrom(javaParmsPassedToInstrumentedMethod[parmIndex]))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " incorrect type to pass to callback. " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 2: // Returned value
                {
                    // A returned-value parameter is accepted only in contexts 2 and 7, and only
                    // when the instrumented method's return type is not void.
                    if (!( (context == 2) ||
                           (context == 7)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify returned value parm in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$

                    if (instrumentedMethodReturnType.getExternalRepresentation().equals("void")) //$NON-NLS-1$
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " method does not return anything.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$

                    if (!callbackParmTypes[i].isAssignableFrom(instrumentedMethodReturnType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " incorrect type to pass to callback.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 3: // Exception
                {
                    // A caught-exception parameter is accepted only in contexts 3, 5 and 8, and
                    // the callback must accept a Throwable.
                    if (!( (context == 3) ||
                           (context == 5) ||
                           (context == 8)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify caught exception parm in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    if (!callbackParmTypes[i].isAssignableFrom(throwableType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 15:
                case 16:
                case 17:
                {
                    // Kinds 15, 16 and 17 are allowed only in contexts 6, 7 and 8; the case then
                    // falls through so they must also accept a String, like kinds 4, 5 and 13.
                    if (!( (context == 6) ||
                           (context == 7) ||
                           (context == 8)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify invocation parm type in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    // falls through to the String type check
                }
                case 4:
                case 5:
                case 13:
                {
                    if (!callbackParmTypes[i].isAssignableFrom(stringType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 6:
                {
                    if (callbackParmTypes[i].isPrimitive())
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 7: // Field
                {
                    JavaType fieldType;
                    // Make sure object field exists in class
                    String fieldName = callbackParms[i].getCallbackFieldName();
                    // A null field type means the field is not declared in this class; the
                    // callback parameter must then accept Object instead of the field's declared
                    // type.
                    fieldType = getFieldType(fieldName);

                    if (fieldType != null)
                    {
                        if (!callbackParmTypes[i].isAssignableFrom(fieldType))
                        {
                            throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    else // Field does not exist in class itself
                    {
                        // The callback parameter must then accept an Object
                        if (!callbackParmTypes[i].isAssignableFrom(objectType))
                        {
                            throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid type.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    break;
                }
                case 8:
                {
                    // Not allowed to pass primitive type.
                    if (callbackParmTypes[i].isPrimitive())
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot be passed to callback.  Expecting primitive.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 9: // Before callback return value
                {
                    if (!( (context == 2) ||
                           (context == 3) ||
                           (context == 7) ||
                           (context == 8)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " before return value cannot be used as parm in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    // A negative local-variable slot means the before callback produced no stored
                    // return value, so there is nothing to pass.
                    if (methodStatus.beforeCallbackReturnLocVar < 0)
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  No return value from before callback.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    if (!callbackParmTypes[i].isAssignableFrom(methodStatus.beforeCallbackReturnType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 10:
                {
                    if (!callbackParmTypes[i].isAssignableFrom(stringType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 11:
                {
                    JavaType objectArrayType = JavaType.getTypeFor("java.lang.Object[]"); //$NON-NLS-1$
                    if (!callbackParmTypes[i].isAssignableFrom(objectArrayType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 12:
                {
                    if (!callbackParmTypes[i].isAssignableFrom(intType))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " invalid.  Incompatible type with callback method.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    break;
                }
                case 14:
                {
                    // Kind 14 is allowed only in contexts 6, 7 and 8, not when the invoked method
                    // is static, and never to a primitive callback parameter.
                    if (!( (context == 6) ||
                           (context == 7) ||
                           (context == 8)
                         ))
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot specify invocation parm type in this context.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    // The test uses the access flags of the invoked method, not of the method
                    // being instrumented.
                    if ((invokedMethodAccess&Opcodes.ACC_STATIC)>0)
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot get invocation object for a static method  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$  //$NON-NLS-2$
                    if (callbackParmTypes[i].isPrimitive()) {
                        throw new UnableToInstrumentException("Parameter " + Integer.toString(i) + " cannot be passed to callback.  Expecting primitive.  " + buildDiagnosticString(method, i, callbackParms[i], callbackParmTypes[i], callbackMethod, context)); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    break;
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            // This closing trace is written through entry() with the same signature string as the
            // opening trace, not through exit().
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "validateCallbackParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, JavaType[] javaParmsPassedToInstrumentedMethod, JavaType instrumentedMethodReturnType, MethodStatus methodStatus, byte context, int invokedMethodAccess)"); //$NON-NLS-1$
        }
    }

    /**
     * Looks at the list of new fields that should exist in the class.
     * If the new field does not already exist in the class, defines new field/getters/setters.
     * Might also define other items such as new implemented interfaces
     * 
     * Will mark classIsModified to true if new field or method definition occurs.
     * 
     * @param newFields - list of new fields
     * 
     * @see #classIsModified
     */
    private void defineFields(IDefineNewField[] newFields)
                       throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "defineFields(IDefineNewField[] newFields)", createStringFromArray(newFields)); //$NON-NLS-1$
        }

        @SuppressWarnings("unchecked")
        List<FieldNode> listOfFields = cn.fields;
        if (listOfFields!=null)
        {
            for (int i=0; i<newFields.length; ++i)
            {
                if (newFields[i].isEnabled())
                {
                    String name = newFields[i].getFieldName();
                    // An existing field of the same name is left untouched and only logged at
                    // WARN; its getter, setter and interface are then not defined either.
                    if (locateField(name)==null)
                    {
                        JavaType jt  = newFields[i].getType();
                        boolean isStatic = newFields[i].isStatic();
                        boolean isTransient = newFields[i].isTransient();
                        short accessFlags = newFields[i].getAccessFlags();
                        // The static and transient flags are OR-ed onto the configured access
                        // flags, so they are added but never cleared by these booleans.
                        if (isStatic)
                            accessFlags |= Opcodes.ACC_STATIC;
                        if (isTransient)
                            accessFlags |= Opcodes.ACC_TRANSIENT;

                        // The field gets no generic signature and no initial value; the descriptor
                        // comes from the JavaType's signature form.
                        FieldNode fn = new FieldNode(accessFlags, name, jt.getSignatureRepresentation(), null, null);
                        listOfFields.add(fn);

                        classIsModified = true;
                        // Adding a field or method changes the class shape, so a serialVersionUID
                        // definition is flagged as required alongside classIsModified.
                        serializeVersionUIDDefinitionRequired = true;
                        if (bciTraceLoggerEnabled) defineTraceMessage("Defined new field: " + name); //$NON-NLS-1$

                        // Create new getter method
                        IDefineNewFieldGetSetMethod getterMethodDef = newFields[i].getGetterMethod();
                        if (getterMethodDef!=null)
                        {
                            MethodNode getterMethod = defineGetterMethod(getterMethodDef, newFields[i]);
                            // A null result from the getter builder skips adding the method and
                            // leaves the flags unchanged.
                            if (getterMethod!=null)
                            {
                                defineNewMethod(getterMethod);
                                classIsModified = true;
                                serializeVersionUIDDefinitionRequired = true;
                                if (bciTraceLoggerEnabled) defineTraceMessage("Defined new method: " + getterMethodDef.getName()); //$NON-NLS-1$
                            }
                        }

                        // Create new setter method
                        IDefineNewFieldGetSetMethod setterMethodDef = newFields[i].getSetterMethod();
                        if (setterMethodDef!=null)
                        {
                            // The setter is held in a variable named getterMethod; it is the
                            // method built from the setter definition.
                            MethodNode getterMethod = defineSetterMethod(setterMethodDef, newFields[i]);
                            if (getterMethod!=null)
                            {
                                defineNewMethod(getterMethod);
                                classIsModified = true;
                                serializeVersionUIDDefinitionRequired = true;
                                if (bciTraceLoggerEnabled) defineTraceMessage("Defined new method: " + setterMethodDef.getName()); //$NON-NLS-1$
                            }
                        }

                        // Define any other new items associated with this field

                        // Do we implement a new interface?
                        String newInterfaceName = newFields[i].getNewImplementedInterfaceName();
                        // The new interface is added only together with a newly defined field.
                        // Adding it does not set classIsModified here.
                        if (newInterfaceName != null) {
                            defineNewImplementedInterface(newInterfaceName, newFields[i].shouldVerifyNewImplementedInterface());
                        }
                    }
                    else
                    {
                        if (traceLogger.isLogging(LogLevel.WARN))
                        {
                            traceLogger.log(LogLevel.WARN, this, "defineFields(IDefineNewField[] newFields)", "Unable to define new field " + name + " in class " + cn.name + " because field with the same name already exists"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                        }
                    }
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        {
            traceLogger.entry(LogLevel.DEBUG_MID, this, "defineFields(IDefineNewField[] newFields)"); //$NON-NLS-1$
        }
    }

    /**
     * Search through a method to find any field sets in the class.
     * Update as appropriate based on instructions received.
     * 
     * Different types of updates possible:
     * (1) set an additional field
     * (2) define a callback to call
     * 
     * @param method - method to instrument
     * @param findSetFields - list of instructions to find field sets
     * 
     * @return boolean - true if method contained a field that is in the list of interest 
     * 
     * @throws UnableToInstrumentException if the callback instructions cannot be created
     */
    @SuppressWarnings("unchecked")
    private boolean findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)
                    throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, "findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)", new Object[] {method, createStringFromArray(findSetFields), listOfCallbackClasses}); //$NON-NLS-1$
        }

        // Remains false when the method has no instruction list or no matching PUTFIELD on this
        // class.
        boolean bReturn = false;

        InsnList listOfInstructions = method.instructions;
        if (listOfInstructions!=null)
        {
            AbstractInsnNode nextInstruction;
            String           fieldName;
            MethodStatus     methodStatus;

            // Initialize method processing status
            methodStatus = new MethodStatus();

            // New local variables start after the existing ones
            methodStatus.nextLocVar = method.maxLocals;

            // Process all method instructions
            for (int i=0; i<listOfInstructions.size(); ++i)
            {
                nextInstruction = listOfInstructions.get(i);
                // Only PUTFIELD is matched here; static sets (PUTSTATIC) are not examined.
                int opCode = nextInstruction.getOpcode();

                // Handle field operation
                if (opCode == Opcodes.PUTFIELD)
                {
                    // Get field being set
                    FieldInsnNode fieldInstruction = (FieldInsnNode)nextInstruction;
                    
                    // Only fields of this class are of interest
                    String className = fieldInstruction.owner;
                    // PUTFIELDs on other classes' fields are skipped even when the field name
                    // matches, because only the class being instrumented (cn) is handled here.
                    if (className!=null && className.equals(cn.name))
                    {
                        // Check if field is one that we are looking for in the list
                        fieldName = fieldInstruction.name;

                        // Only the first entry whose field name matches is applied to a given
                        // PUTFIELD; later entries with the same name are ignored because of the
                        // labelled break.
                        non_matching_fields: for (int j=0; j<findSetFields.length; ++j)
                        {
                            if (fieldName.equals(findSetFields[j].getFieldName()))
                            {
                                // The result is true once any matching PUTFIELD is seen, even if
                                // neither an alsoSet nor a callback is defined for it, or the
                                // alsoSet failed.
                                bReturn = true;
                                InsnList instructions = null;

                                // Found a field to look for

                                // Does user want to make a related alsoSet?
                                String alsoSetField = findSetFields[j].getAlsoSetFieldName();
                                if (alsoSetField!=null)
                                {
                                    // A failed alsoSet is only logged at WARN and processing
                                    // continues with the callback, whereas a failure building the
                                    // callback below propagates out of this method.
                                    try
                                    {
                                        // Get instrumentation to insert
                                        instructions = createInstructionsForAlsoSet(fieldName, alsoSetField, methodStatus);

                                        // And insert them at the appropriate location
                                        int insertPoint = i;   // Point to insert new code
                                        // The alsoSet code goes in before the PUTFIELD at index i,
                                        // so the PUTFIELD moves to i plus the inserted count;
                                        // advancing i by that count keeps i on the PUTFIELD so the
                                        // callback below is placed after it. With 4 new
                                        // instructions at i = 10, the PUTFIELD is now at 14 and i
                                        // becomes 14.
                                        i += instructions.size(); // This should move us past the newly inserted code
                                        insertNewInstructionsAt(instructions, listOfInstructions, insertPoint);
                                        classIsModified = true;
                                        if (bciTraceLoggerEnabled) defineTraceMessage("Added alsoSet instrumentation in method " + method.name + " for field " + fieldName); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
                                    }
                                    catch(UnableToInstrumentException ex)
                                    {
                                        if (traceLogger.isLogging(LogLevel.WARN))
                                        {
                                            traceLogger.log(LogLevel.WARN, this, "findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)", "Unable to process alsoSet in method " + method.name + " for field " + fieldName + " cause: " + ex.toString()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                                        }
                                    }
                                }

                                // Does user want to make a callback?
                                ICallbackToInstrument cbti = findSetFields[j].getCallback();
                                if (cbti!=null)
                                {
                                    // Get instrumentation to insert
                                    instructions = createInstrumentFieldSetInstructions(method, methodStatus, cbti, listOfCallbackClasses);

                                    // And insert them at the appropriate location
                                    int insertPoint = i+1;   // Point to insert new code
                                    // The callback code goes in after the PUTFIELD (at i+1);
                                    // advancing i by the inserted count lands i on the last
                                    // inserted instruction, and the loop's ++i then moves past it,
                                    // so the new code is never scanned as original instructions.
                                    i += instructions.size(); // This should move us past the newly inserted code
                                    insertNewInstructionsAt(instructions, listOfInstructions, insertPoint);
                                    classIsModified = true;
                                    if (bciTraceLoggerEnabled) defineTraceMessage("Added setField callback instrumentation to method " + method.name); //$NON-NLS-1$
                                }

                                // Found the field the user is interested in.  Stop looking!
                                break non_matching_fields;
                            }
                        }
                    }
                }  // End handle PUTFIELD instruction
            } // End handle all method instructions

            // Any locals allocated by the inserted code were taken from nextLocVar, so maxLocals
            // must be raised to it or the frame would be too small for the new code.
            method.maxLocals = methodStatus.nextLocVar;
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
        {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, "findFieldSetsInMethod(MethodNode method, IFindSetField[] findSetFields, List listOfCallbackClasses)", bReturn); //$NON-NLS-1$
        }

        return bReturn;
    }
}
