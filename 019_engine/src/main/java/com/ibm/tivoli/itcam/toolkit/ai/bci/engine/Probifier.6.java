package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

/**
 * Rewrites ASM method trees so they call configured callback methods; classIsModified records
 * whether any method of the class being processed was changed.
 */
public class Probifier extends BCIHelper implements IProbifier {

    static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");

    /**
     * Set only after a method's instructions and try/catch table have both been updated, so a
     * caller can tell whether the class needs to be written back.
     */
    private boolean classIsModified = false;

    /**
     * This method adds the exception exit instructions for the instrumented method.
     * 
     * @param method
     * @param cti
     * @param callbackMethod
     * @param consumerMaskFieldName
     * @param methodStatus
     * @param callbackClassNode
     * @param originalCallingMethod
     * @param calledClassName
     * @param calledMethodName
     * @param calledMethodSignature
     * @param calledMethodIsStatic
     * @param context
     * @param verifyTargetClass
     * @throws UnableToInstrumentException
     */
    private void instrumentMethodException(MethodNode method,
            ICallbackToInstrument cti, ICallbackMethod callbackMethod,
            String consumerMaskFieldName,
            MethodStatus methodStatus, ClassNode callbackClassNode,
            MethodNode originalCallingMethod, String calledClassName,
            String calledMethodName, String calledMethodSignature,
            boolean calledMethodIsStatic, byte context,
            String verifyTargetClass) throws UnableToInstrumentException {
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger
                    .entry(LogLevel.DEBUG_MID,
                            this,
                            "instrumentMethodException(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode, MethodNode originalCallingMethod, String calledClassName, String calledMethodName, String calledMethodSignature, boolean calledMethodIsStatic, byte contextString verifyTargetClass)",
                            new Object[] { method, cti, callbackMethod,
                                    consumerMaskFieldName, methodStatus,
                                    callbackClassNode, originalCallingMethod,
                                    calledClassName, calledMethodName,
                                    calledMethodSignature,
                                    new Boolean(calledMethodIsStatic),
                                    new Byte(context), verifyTargetClass });
        }
        callbackMethod = createCallbackMethodWrapper(callbackMethod,
                callbackClassNode);

        InsnList instructionList = method.instructions;

        // The catch range has to start at the very beginning of the method; if no earlier
        // instrumentation placed a label there, one is inserted at index 0.
        if (methodStatus.startOfMethodLabel == null) {
            // need to make sure we have a start of method label in case one was
            // not
            // previously created.
            methodStatus.startOfMethodLabel = new LabelNode(new Label());
            instructionList.insert(methodStatus.startOfMethodLabel);
        }

        InsnList newInstructionList = new InsnList();

        LabelNode endOfMethodLabel = new LabelNode(new Label()); 
        // This label ends the protected range and also serves as the handler entry, so the handler
        // code below is not covered by its own try block.
        newInstructionList.add(endOfMethodLabel); // add an end of method label for the
                                            // try/catch block that we will
                                            // create.

        LabelNode throwLabel = new LabelNode(new Label()); // used to jump

        // Condition type 1 makes the exception callback conditional; when the test fails, control
        // jumps straight to throwLabel and the callback is skipped.
        if (cti.getCallbackConditionType() == 1) {

            // See if we have an exitRequired boolean

            if (methodStatus.exitRequiredBoolLocVar >= 0) {
                // we have an exit required boolean, we can save the conditional
                // callback.
                // We will instead add a conditional that will test whether the
                // exit required
                // var during any exceptional exit situation.
                newInstructionList.add(factory
                        .generateILoad(methodStatus.exitRequiredBoolLocVar));
                // The "eq" test branches when the int is 0, that is, when the flag is false.
                newInstructionList.add(factory.generateIfJump("eq",
                        throwLabel));

            } else {
                String familyName = callbackMethod.getCallbackClass()
                        .getFamilyName();
                // need to check for this in the before method as well as this
                // method
                if (familyName != null) {
                    newInstructionList.add(getInstructionsToTestConditionalCallback(
                                        familyName, consumerMaskFieldName,
                                        throwLabel, null, false, callbackMethod));
                }

                // Context 8 is the call-hook exception path. The target check only happens when a
                // non-empty class name is configured.
                if (context == 8
                        && verifyTargetClass != null
                        && verifyTargetClass.length() > 0) {
                    // if we have a verify target class, we will add it to the
                    // conditional condition.
                    AbstractInsnNode pushTargetObjectInstruction = null;
                    // A static call has no receiver, so null is what gets tested against the
                    // target class.
                    if (!(calledMethodIsStatic)) {
                        // if non-static, target object is stored in location
                        // var 0
                        pushTargetObjectInstruction = factory.generateALoad(0);
                    } else {
                        // it's static, so there is no target object
                        pushTargetObjectInstruction = factory
                                .generateAConstNull();
                    }

                    LabelNode continueLabel = new LabelNode(new Label());
                    newInstructionList
                            .add(createVerifyInstanceOfInstructions(
                                    method,
                                    pushTargetObjectInstruction,
                                    verifyTargetClass,
                                    throwLabel,
                                    continueLabel,
                                    methodStatus, throwableType));
                    // A matching instanceof falls through here; a mismatch jumps to throwLabel.
                    newInstructionList.add(continueLabel);
                }
            }
        }

        // now we will call prepCallStackWithParms to add the parms we need for
        // the callback call.
        int calledMethodAccess = calledMethodIsStatic ? Opcodes.ACC_STATIC : 0;

        // ACC_STATIC is 0X8, and misc flag we use for synthetic methods to
        // denote when they are static.
        ICallbackParm[] callbackParms = cti.getCallbackParms();
        // first see if there even are any parms.

        MethodNode originalMethod = method;
        MethodNode syntheticCallingMethod = null;
        // In call hooks the parm data comes from the method that made the call, while the
        // synthetic wrapper supplies its own parameter layout.
        if (context == 8) {
            originalMethod = originalCallingMethod;
            syntheticCallingMethod = method;
        }

        // With no parms declared, the callback is called without arguments.
        if (callbackParms != null && callbackParms.length > 0) {
            InsnList prepInstructions = prepCallStackWithParms(
                    originalMethod, callbackParms, callbackMethod,
                    methodStatus, context, consumerMaskFieldName,
                    calledClassName, calledMethodName, calledMethodSignature,
                    calledMethodAccess, syntheticCallingMethod);

            if (prepInstructions != null) {
                newInstructionList.add(prepInstructions);
            }
        }

        newInstructionList
                .add(factory.generateInvokeStatic(externalizeClassName(callbackClassNode.name),
                                callbackMethod.getMethodName(), callbackMethod
                                        .getMethodSignature()));

        JavaType callbackReturnType = callbackMethod.getReturnType();
        // A non-void callback result is discarded so that only the original throwable is left on
        // the stack for ATHROW.
        if (callbackReturnType != null
                && !callbackReturnType.getExternalRepresentation()
                        .equals("void")) {
            newInstructionList.add(factory.generatePop());
        }
        
        // Both the skipped path and the path that made the callback reach here with only the
        // throwable on the stack, which keeps the stack consistent where the two paths join.
        newInstructionList.add(throwLabel);
        
        // The throwable is always rethrown, so the method's exception behaviour is the same with
        // or without the callback.
        newInstructionList.add(factory.generateAThrow()); // rethrow the exception
                                                    
        
        instructionList.add(newInstructionList);

        // the instructions need to be added after the instruction list so
        // that any
        // jump destinations are defined before they the end of method label
        // used in the
        // newTryCatchBlock is defined.
        TryCatchBlockNode newTryCatchBlock = new TryCatchBlockNode(
                methodStatus.startOfMethodLabel, endOfMethodLabel,
                endOfMethodLabel, externalizeClassName("java.lang.Throwable"));
        // It is appended after existing handlers, so any catch blocks already in the method are
        // checked first; this one only sees exceptions they do not handle.
        method.tryCatchBlocks.add(newTryCatchBlock);

        // Now that we changed the method. we will flag the class as modified.
        classIsModified = true;

        if (bciTraceLoggerEnabled) {
            defineTraceMessage("Injected method exception exit instructions for method "
                    + method.name);
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger
                    .exit(LogLevel.DEBUG_MID, this,
                            "instrumentMethodException(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode, MethodNode originalCallingMethod, String calledClassName, String calledMethodName, String calledMethodSignature, boolean calledMethodIsStatic, byte contextString verifyTargetClass)");
        }
    }

    private String buildDiagnosticString(MethodNode method, int parmIndex,
            ICallbackParm callbackParm, JavaType javaType,
            ICallbackMethod callbackMethod, byte context) {
        // Used only in error messages; optional parts are left out when their sentinel is null, -1
        // or a negative index.
        StringBuffer SB = new StringBuffer("BCI'd Class: ").append(
                cn.name);
        if (method != null) {
            SB.append("  MethodName: ").append(
                    methodAliasManager.getOriginalMethodName(method));
        }

        if (parmIndex >= 0) {
            SB.append("  parmIndex: ").append(Integer.toString(parmIndex));
        }

        if (callbackParm != null) {
            SB.append("  ICallbackParm: ").append(callbackParm.toString());
        }
        if (javaType != null) {
            SB.append("  JavaType: ").append(javaType.toString());
        }

        if (callbackMethod != null) {
            SB
                    .append("  ICallbackMethod: ").append(
                            callbackMethod.toString());
        }

        // -1 means that no context applies.
        if (context != -1) {
            SB.append("  context: ").append(Byte.toString(context));
        }
        return SB.toString();
    }

    private String buildDiagnosticString(MethodNode method, int parmIndex,
            ICallbackParm callbackParm, ICallbackMethod callbackMethod,
            byte context) {
        return buildDiagnosticString(method, parmIndex, callbackParm, null,
                callbackMethod, context);
    }

    /**
     * Pushes all of the required parameters to be passed to the callback method
     * onto the operand stack.
     * 
     * @param method -
     *            the MethodNode of the instrumented method.
     * @param callbackParms -
     *            an ICallbackParm array containing define parms for the
     *            callback
     * @param callbackMethod -
     *            the ICallbackMethod for the callback method being
     *            called
     * @param context -
     *            the context (i.e. before entry, before exit, after entry,
     *            after exit, exception exit, synthetic call, etc.)
     * @return - the instruction list containing the parm instruction to be
     *         pushed to the call stack
     * @throws UnableToInstrumentException
     */
    private InsnList prepCallStackWithParms(MethodNode method,
            ICallbackParm[] callbackParms, ICallbackMethod callbackMethod,
            MethodStatus methodStatus, byte context,
            String consumerMaskFieldName) throws UnableToInstrumentException {
        // This overload is for calls that are not synthetic: the called-method data is null and
        // the access is 0.
        return prepCallStackWithParms(method, callbackParms, callbackMethod,
                methodStatus, context, consumerMaskFieldName, null, null, null,
                0, null);
    }

    /**
     * Pushes all of the required parameters to be passed to the callback method
     * onto the operand stack.
     * 
     * @param method -
     *            the MethodNode of the instrumented method.
     * @param callbackParms -
     *            an ICallbackParm array containing define parms for the
     *            callback
     * @param callbackMethod -
     *            the ICallbackMethod for the callback method being
     *            called
     * @param context -
     *            the context (i.e. before entry, before exit, after entry,
     *            after exit, exception exit, synthetic call, etc.)
     * @param classNameBeingCalled -
     *            the class name that is being called (external rep). This is
     *            only used during synthetic calls
     * @param methodNameBeingCalled -
     *            the method name that is being called. Only used during
     *            synthetic calls
     * @param methodSignatureBeingCalled -
     *            the method signature of the method being called. Only used
     *            during synthetic calls
     * @return - the instruction list containing the parm instruction to be
     *         pushed to the call stack
     * @throws UnableToInstrumentException
     */
    private InsnList prepCallStackWithParms(MethodNode method,
            ICallbackParm[] callbackParms, ICallbackMethod callbackMethod,
            MethodStatus methodStatus, byte context,
            String consumerMaskFieldName, String classNameBeingCalled,
            String methodNameBeingCalled, String methodSignatureBeingCalled,
            int methodBeingCalledAccess, MethodNode syntheticCallMethod)
            throws UnableToInstrumentException {

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger
                    .entry(LogLevel.DEBUG_MAX,
                            this,
                            "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                            new Object[] { method,
                                    createStringFromArray(callbackParms),
                                    callbackMethod, methodStatus,
                                    new Byte(context), consumerMaskFieldName,
                                    classNameBeingCalled, methodNameBeingCalled,
                                    methodSignatureBeingCalled,
                                    new Integer(methodBeingCalledAccess),
                                    syntheticCallMethod });
        }

        InsnList returnList = new InsnList();

        try {

            // The types are parsed from the JVM descriptor, for example "(ILjava/lang/String;)J"
            // gives parms [int, String] and return long.
            JavaType[] javaParmsPassedToInstrumentedMethod = JavaType
                    .getParmsFromMethodSignature(method.desc);
            JavaType instrumentedMethodReturnType = JavaType
                    .getReturnFromMethodSignature(method.desc);

            JavaType[] parmsPassedToSyntheticMethod = (JavaType[]) null;
            // For synthetic calls the parms and return type describe the called method, while
            // parmsPassedToSyntheticMethod describes the wrapper's own parameter layout.
            if (syntheticCallMethod != null) {
                parmsPassedToSyntheticMethod = JavaType
                        .getParmsFromMethodSignature(syntheticCallMethod.desc);

                // for synthetic calls need to use method signature of
                // synthetic call
                javaParmsPassedToInstrumentedMethod = JavaType
                        .getParmsFromMethodSignature(methodSignatureBeingCalled);
                instrumentedMethodReturnType = JavaType
                        .getReturnFromMethodSignature(methodSignatureBeingCalled);

            }

            // verify that all of the parms passed are appropriate.
            validateCallbackParms(method, callbackParms, callbackMethod,
                    javaParmsPassedToInstrumentedMethod,
                    instrumentedMethodReturnType, methodStatus, context,
                    methodBeingCalledAccess);

            // Stays -1 when the saved value is the first parm or is not referenced at all; the
            // later loads only read it when i > 0, which is exactly when it was set.
            int iSaveTopOfStackLocNum = -1;

            // First duplicate the top of the stack if we might need it. This is
            // necessary since
            // multiple parms in a callback may reference the return/exception
            // objects.

            if ((context == 3)
                    || (context == 5)
                    || (context == 8)) {

                // first see if the callback has a exception_object parm in it,
                // and if so,
                // it does not the first parm, then save the top of the stack to
                // a local variable.

                for (int i = 0; i < callbackParms.length; i++) {
                    // Parm type 3 marks the exception object. It is duplicated once for the whole
                    // callback, however many parms refer to it, so the original throwable stays on
                    // the stack for the rethrow.
                    if (callbackParms[i].getCallbackParmType() == 3) {
                        // The copy left on top of the stack is consumed either directly as the
                        // first callback argument or by the store below when the parm comes later.
                        returnList.add(factory.getDup());

                        // When the exception parm is not first, other arguments must be pushed
                        // before it, so the copy is parked in a new local and reloaded in its
                        // place in the argument order.
                        if (i > 0) { // if the callback parm is NOT the first
                                     // parm on the stack
                            // need to store the top of the stack so that we can
                            // use it before the before callback call
                            iSaveTopOfStackLocNum = methodStatus.nextLocVar++;
                            returnList.add(factory
                                    .generateAStore(iSaveTopOfStackLocNum));
                        }
                        // once you found one, break.
                        break;
                    }
                }

            } else if ((context == 2)
                    || (context == 7)) {

                // don't process if there is no return value.
                if (!instrumentedMethodReturnType.getExternalRepresentation()
                        .equals("void")) {

                    // first see if the callback has a return_object parm in it,
                    // and if so,
                    // it does not the first parm, then save the top of the
                    // stack to a local variable.
                    for (int i = 0; i < callbackParms.length; i++) {
                        // Parm type 2 marks the return value. It is duplicated so the real return
                        // value survives the callback and is still there for the method's own
                        // return instruction.
                        if (callbackParms[i].getCallbackParmType() == 2) {
                            returnList.add(factory.getDup());

                            if (i > 0) { // if the callback parm is NOT the
                                         // first parm on the stack
                                // need to store the top of the stack so that we
                                // can use it before the before callback call
                                iSaveTopOfStackLocNum = methodStatus.nextLocVar;
                                methodStatus.nextLocVar += instrumentedMethodReturnType
                                        .getLocalVariableSize();

                                // Primitive return values need the typed store (ISTORE, LSTORE and
                                // so on); only reference types can use ASTORE.
                                if (instrumentedMethodReturnType.isPrimitive()) {
                                    returnList
                                            .add(getPrimitiveStoreInstruction(
                                                    instrumentedMethodReturnType,
                                                    iSaveTopOfStackLocNum));
                                } else {
                                    returnList.add(factory
                                            .generateAStore(iSaveTopOfStackLocNum));
                                }
                            }
                            // once you found one, break.
                            break;
                        }
                    }
                }
            }

            // Arguments are pushed in declaration order, so the callback's signature order must
            // match the order of callbackParms.
            for (int i = 0; i < callbackParms.length; i++) {
                byte parmType = callbackParms[i].getCallbackParmType();

                // we will go in-order to make processing easier.
                switch (parmType) {

                case 1: // method parameter
                    // Contexts 6, 7 and 8 are call hooks. The parameter is read from the synthetic
                    // method's own parameters, using the called method's access flags to decide
                    // whether a receiver slot precedes them.
                    if (context == 6
                            || context == 7
                            || context == 8) {

                        // if for the synthetic call, we should be getting the
                        // method parm passed to the calling method
                        returnList.add(generateLoadParameterInstruction(
                                methodBeingCalledAccess,
                                parmsPassedToSyntheticMethod, callbackParms[i]
                                        .getMethodParameterNumber()));

                    } else {
                        // if for any other type of call, we should get the
                        // JIT's perspective of it, even for before
                        // callbacks when the parms may have been modified.
                        returnList.add(generateLoadParameterInstruction(
                                method.access, javaParmsPassedToInstrumentedMethod,
                                callbackParms[i].getMethodParameterNumber()));
                    }

                    break;

                case 2: // return object

                    // The return value is only on the stack in after contexts 2 and 7; any other
                    // context is rejected, because nothing was duplicated there to pass.
                    if (context != 2
                            && context != 7) {
                        throw new UnableToInstrumentException(
                                "Cannot specify return object parm in non-after callback.  "
                                        + buildDiagnosticString(method, i,
                                                callbackParms[i],
                                                callbackMethod, context));
                    }
                    // else if
                    // this is the first parm, then no need to do anything, the
                    // value
                    // was already in the top of stack and can be used.
                    else if (i > 0) { // if NOT the first parm on the stack

                        // jump to the var location that we used to store the
                        // return object.
                        if (instrumentedMethodReturnType.isPrimitive()) {
                            returnList
                                    .add(getPrimitiveLoadInstruction(
                                            instrumentedMethodReturnType,
                                            iSaveTopOfStackLocNum));
                        } else {
                            returnList.add(factory
                                    .generateALoad(iSaveTopOfStackLocNum));
                        }

                    }
                    break;

                case 3: // exception object

                    // Only contexts 3, 5 and 8 have a throwable on the stack; the same contexts
                    // trigger the duplication above.
                    if (context != 3
                            && context != 5
                            && context != 8) {
                        throw new UnableToInstrumentException(
                                "Cannot specify exception parm in non-exception callback.  "
                                        + buildDiagnosticString(method, i,
                                                callbackParms[i],
                                                callbackMethod, context));
                    }
                    // else if
                    // this is the first parm, then no need to do anything, the
                    // value
                    // was already in the top of stack and can be used.
                    else if (i > 0) { // if NOT the first parm on the stack

                        // jump to the var location that we used
                        // to store the exception object.
                        returnList.add(factory.generateALoad(iSaveTopOfStackLocNum)); 
                    }
                    break;

                case 4: // class name
                    returnList.add(factory.generateLDC(internalizeClassName(cn.name))) ;
                    break;

                case 5: // method name
                    returnList
                            .add(factory.generateLDC(
                                            methodAliasManager
                                                    .getOriginalMethodName(method)));

                    break;

                case 6: // null
                    returnList.add(factory.generateAConstNull()); 
                    break;

                case 7: // field value

                    String fieldName = callbackParms[i].getCallbackFieldName();
                    JavaType fieldType = getFieldType(fieldName);
                    // first check to see if this is a field in the class
                    // being processed.
                    if (fieldType != null) {
                        FieldNode fn = locateField(fieldName);

                        // Instance fields need an object reference on the stack before GETFIELD,
                        // and a static method has none to supply.
                        if ((fn.access & Opcodes.ACC_STATIC) == 0) {
                            // This is NOT a static field

                            // First test if the method is static, and if so,
                            // throw UnableToInstrumentException,
                            // since we can't read a non-static field from a
                            // static method.
                            if ((method.access & Opcodes.ACC_STATIC) > 0) { // if current method is static
                                throw new UnableToInstrumentException(
                                        "Cannot reference non-static field in a static method.  "
                                                + buildDiagnosticString(method,
                                                        i, callbackParms[i],
                                                        callbackMethod,
                                                        context));
                            }

                            // Now see if it is a call hook. With a call hook,
                            // the objectref is the last parm of the synthetic
                            // method.
                            if (context == 6
                                    || context == 7
                                    || context == 8) {
                                returnList.add(generateLoadParameterInstruction(syntheticCallMethod.access, parmsPassedToSyntheticMethod,  parmsPassedToSyntheticMethod.length - 1));
                            } else { // normal non-static method. The objectref is the
                                // first local variable
                                returnList.add(factory.generateALoad(0)); 
                            }

                            // now read the field and push the value onto the
                            // stack so that it can
                            // become a parm to the call
                            returnList.add(factory.generateGetField(
                                            externalizeClassName(cn.name),
                                            fieldName, fieldType
                                                    .getSignatureRepresentation()));
                        } else { // this is a static field, just read the static
                            // field so it can be used as a parm to the
                            // callback call
                            returnList.add(factory.generateGetStatic(
                                            externalizeClassName(cn.name),
                                            fieldName, fieldType
                                                    .getSignatureRepresentation()));

                        }

                    } else { // This field is not defined in the class being
                        // instrumented, so null is passed instead.

                        if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                            traceLogger
                                    .log(
                                            LogLevel.DEBUG_MIN,
                                            this,
                                            "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                                            "Field name " + fieldName
                                                    + " is not defined in class "
                                                    + ClassNameBeingBCId
                                                    + " and cannot be passed to callback.  Null is passed instead");
                        }

                        returnList.add(factory.generateAConstNull()); 

                    }

                    break;

                case 8: // this object
                    // need to take the local in location 0 (assuming the method
                    // is non-static),
                    // and push it onto the stack so it can be passed to the
                    // callback method.

                    if (((method.access & Opcodes.ACC_STATIC) > 0)) { // if current method
                        // is static, we can't use
                        // this. Just load null as
                        // a place holder to the
                        // callback.
                        returnList.add(factory.generateAConstNull());
                    } else {
                        // if it is a call hook, we need to get the
                        // target object from the new synthetic
                        // method parms.
                        if (context == 6
                                || context == 7
                                || context == 8) {
                            // A static synthetic method takes the target as its last parameter; a
                            // non-static one has it in slot 0.
                            if ((syntheticCallMethod.access & Opcodes.ACC_STATIC) > 0) {
                                // if the synthetic method is static, the
                                // target object is passed as its last parm.
                                returnList
                                        .add(generateLoadParameterInstruction(syntheticCallMethod.access,
                                                parmsPassedToSyntheticMethod, parmsPassedToSyntheticMethod.length - 1));
                            } else {
                                returnList.add(factory.generateALoad(0));
                            }

                        }
                        // if not a call hook, this is a non-static method
                        // so we can use this for the target.
                        else {
                            returnList.add(factory.generateALoad(0));
                        }
                    }

                    break;

                case 9: // before callback return value

                    // Reference return values from the before callback are reloaded with ALOAD;
                    // primitive ones need the typed load matching beforeCallbackReturnType.
                    if (!methodStatus.beforeCallbackReturnType.isPrimitive()) {

                        returnList.add(
                                factory.generateALoad(methodStatus.beforeCallbackReturnLocVar));
                    }

                    // before callback return value is one of the primitives
                    else {
                        returnList
                                .add(getPrimitiveLoadInstruction(
                                                methodStatus.beforeCallbackReturnType,
                                                methodStatus.beforeCallbackReturnLocVar));
                    }

                    break;

                case 10: // simple String constant
                    returnList
                            .add(factory.generateLDC(callbackParms[i]
                                            .getConstantString()));
                    break;

                case 11: // method parms array

                    returnList
                            .add(getInstructionsToSetUpObjectArray(method,
                                    javaParmsPassedToInstrumentedMethod,
                                    methodStatus));
                    break;

                case 12: // family consumer mask

                    returnList
                            .add(getInstructionsToGetConsumerMask(callbackMethod
                                            .getCallbackClass().getFamilyName(),
                                    consumerMaskFieldName,
                                    methodStatus, false));
                    break;

                case 13: // instrumented method signature
                    returnList.add(factory.generateLDC(method.desc));
                    break;

                case 14: // target object

                    // if this is it for a synthetic call or call hook, and the
                    // called method was not static, we get the
                    // target object from the first local var

                    if (context == 6
                            || context == 7
                            || context == 8) {
                        // The target exists only when the called method is non-static; a static
                        // call passes null. Outside call hooks nothing is pushed, so any callback
                        // that declares this parm must only be used in contexts 6 to 8.
                        if ((methodBeingCalledAccess & Opcodes.ACC_STATIC) == 0) {
                            returnList.add(factory.generateALoad(0));
                        } else { // if we are calling a static method, the
                            // target object is null
                            returnList.add(factory.generateAConstNull());
                        }
                    }
                    break;

                // Like the other target parms (14 to 17), this pushes nothing outside contexts 6
                // to 8, which leaves the argument count short of the callback signature in any
                // other context.
                case 15: // target class

                    // if this is it for a synthetic call or call hook, get the
                    // targets class name.
                    if (context == 6
                            || context == 7
                            || context == 8) {
                        returnList.add(factory.generateLDC(classNameBeingCalled));
                    }
                    break;

                case 16: // target method name

                    // if this is it for a synthetic call or call hook, get the
                    // targets method name.
                    if (context == 6
                            || context == 7
                            || context == 8) {
                        returnList.add(factory.generateLDC(methodNameBeingCalled));
                    }
                    break;

                case 17: // target method signature

                    // if this is it for a synthetic call or call hook, get the
                    // targets signature.
                    if (context == 6
                            || context == 7
                            || context == 8) {
                        returnList.add(factory.generateLDC(methodSignatureBeingCalled));
                    }
                    break;

                // Parm types that are not recognised push nothing, so the callback signature must
                // not count them.
                default:
                    // unknown parm types push nothing
                    break;

                } // end switch (parmType)

            } // end for i=0, i< parms.length
        } // end try block

        // UnableToInstrumentExceptions are thrown as is.
        catch (UnableToInstrumentException utie) {
            // Rethrown unchanged so that the diagnostic message built at the point of failure is
            // kept.
            throw utie;
        } catch (Throwable e) { // any other exceptions are wrapped as an
                                    // UnableToInstrumentException.
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger
                        .exception(
                                LogLevel.ERROR,
                                this,
                                "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                                e);
            }

            throw new UnableToInstrumentException(
                    (e.toString() + "  in BCI'd class " + cn.name
                            + "  and BCI'd method " + methodAliasManager
                            .getOriginalMethodName(method)));
            
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger
                    .exit(LogLevel.DEBUG_MAX,
                            this,
                            "prepCallStackWithParms(MethodNode method, ICallbackParm[] callbackParms, ICallbackMethod callbackMethod, MethodStatus methodStatus, byte context, String consumerMaskFieldName String classNameBeingCalled, String methodNameBeingCalled, String methodSignatureBeingCalled int methodBeingCalledAccess, MethodNode syntheticCallMethod)",
                            returnList);
        }
        return returnList;
    }
}
