package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.PrimitiveJavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import java.util.HashMap;

import org.objectweb.asm.Label;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class Probifier extends BCIHelper implements IProbifier {

    /**
     * One logger shared by every Probifier instance; entry and exit tracing is built only when the
     * matching level is on, so trace strings are not assembled otherwise.
     */
    static final ITraceLogger traceLogger = ProxyLogger
            .getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");

    /**
     * Set whenever any instructions are injected, so later steps can tell whether the class bytes
     * changed.
     */
    private boolean classIsModified;

    /*
     * The following instance fields are for caching synthetic methods needed to
     * hold call-site callbacks
     */
    private HashMap mapOfCachedSyntheticMethods = new HashMap();

    /************************************************************************************
     * Method exit instrumentation for normal exit methods Instruments java
     * return calls
     */
    private void instrumentAfterMethod(MethodNode method,
            ICallbackToInstrument afterCallback,
            ICallbackMethod afterCallbackMethod, String consumerMaskFieldName,
            ClassNode callbackClassNode, MethodStatus methodStatus,
            MethodNode originalCallingMethod, String calledClassName,
            String calledMethodName, String calledMethodSignature,
            boolean calledMethodIsStatic, byte context,
            String verifyTargetClass)
            throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "instrumentAfterMethod(MethodNode method, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodStatus methodStatus, "
                            + "MethodNode originalCallingMethod"
                            + " String calledClassName, "
                            + "String calledMethodName, "
                            + "String calledMethodSignature"
                            + " boolean calledMethodIsStatic"
                            + " byte context, " + "String verifyTargetClass)",
                    new Object[] { method, afterCallback, afterCallbackMethod,
                            consumerMaskFieldName, callbackClassNode,
                            methodStatus, originalCallingMethod,
                            calledClassName, calledMethodName,
                            calledMethodSignature,
                            new Boolean(calledMethodIsStatic),
                            new Byte(context), verifyTargetClass });
        }

        try {
            // Save the original consumerMaskLocVar so it can be restored after
            // each injected exit.
            int originalConsumerMaskLocVar = methodStatus.consumerMaskLocVar;

            // Wrap afterCallback usages
            afterCallbackMethod = createCallbackMethodWrapper(
                    afterCallbackMethod, callbackClassNode);

            // Create a reference to the method instruction list for easy
            // access.
            InsnList instructionList = method.instructions;

            // Walk the instruction list looking for java return calls
            for (int i = 0; i < instructionList.size(); i++) {
                AbstractInsnNode nextInstruction = instructionList.get(i);

                int opCode = nextInstruction.getOpcode();
                // RETURN, ARETURN, IRETURN, DRETURN, FRETURN, LRETURN
                if ((opCode == 177)
                        || (opCode == 176)
                        || (opCode == 172)
                        || (opCode == 175)
                        || (opCode == 174)
                        || (opCode == 173)) {

                    // Generate callback before the original return
                    InsnList newInstructionList = new InsnList();
                    // One label per return site; the condition tests and the instance-of check all
                    // branch here to bypass the callback and fall through to the original return.
                    LabelNode returnLabel = new LabelNode(new Label());

                    if (afterCallback.getCallbackConditionType() == 1) {

                        // A non-negative slot means method entry already evaluated the condition
                        // and stored it as an int; a zero value jumps straight to the return, so
                        // the exit callback follows the same decision as the entry callback.
                        if (methodStatus.exitRequiredBoolLocVar >= 0) {
                            // conditional test was instrumented at method entry
                            newInstructionList.add(factory
                                    .generateILoad(methodStatus.exitRequiredBoolLocVar));
                            newInstructionList.add(factory.generateIfJump(
                                    "eq",
                                    returnLabel));
                        } else {
                            // Without a stored entry result the condition is evaluated again at
                            // every exit. A null family name means no family test is emitted,
                            // although the instance-of check below may still apply.
                            String familyName = afterCallbackMethod
                                    .getCallbackClass().getFamilyName();
                            if (familyName != null) {
                                boolean saveConsumerMask = consumerMaskRequiredByCallback(afterCallback);
                                newInstructionList
                                        .add(getInstructionsToTestConditionalCallback(
                                                familyName,
                                                consumerMaskFieldName,
                                                returnLabel, methodStatus,
                                                saveConsumerMask,
                                                afterCallbackMethod));
                            }

                            // context 7: call-site exit
                            if (context == 7
                                    && verifyTargetClass != null
                                    && verifyTargetClass.length() > 0) {

                                // skip the callback unless the target passes
                                // the instance-of check
                                AbstractInsnNode pushTargetObjectInstruction = null;
                                // In the synthetic call-site method, a non-static target comes
                                // from local slot 0; a static call has no target, so null is
                                // pushed and the check runs on that.
                                if (!calledMethodIsStatic) {
                                    // Non-static call-site tests the target
                                    // object
                                    pushTargetObjectInstruction = factory
                                            .generateALoad(0);
                                } else {
                                    // Static call-site tests a null target
                                    pushTargetObjectInstruction = factory
                                            .generateAConstNull();
                                }

                                LabelNode continueLabel = new LabelNode(
                                        new Label());
                                // The instance-of check is inserted in front of a return, so it is
                                // given the instrumented method's own return type.
                                JavaType instMethodReturnType = JavaType
                                        .getReturnFromMethodSignature(method.desc);
                                if (instMethodReturnType != null
                                        && instMethodReturnType.isPrimitive()) {
                                    PrimitiveJavaType primitiveType = (PrimitiveJavaType) instMethodReturnType;
                                    // A primitive return whose type code is 0 is treated like
                                    // having no return value, so the instance-of helper is passed
                                    // null instead of a type it would otherwise act on at the exit
                                    // point.
                                    if (primitiveType.getPrimitiveType() == 0) {
                                        instMethodReturnType = null;
                                    }
                                }
                                newInstructionList
                                        .add(createVerifyInstanceOfInstructions(
                                                method,
                                                pushTargetObjectInstruction,
                                                verifyTargetClass,
                                                returnLabel, continueLabel,
                                                methodStatus,
                                                instMethodReturnType));
                                // continueLabel marks where execution resumes after the
                                // instance-of check, before the parameters are loaded and the
                                // callback is invoked.
                                newInstructionList.add(continueLabel);
                            }
                        }
                    }

                    /*
                     * Provide parms from exit return call onto the stack using
                     * helper method
                     */
                    ICallbackParm[] callbackParms = afterCallback
                            .getCallbackParms();
                    if (callbackParms != null && callbackParms.length > 0) {
                        // 8 is the static access flag
                        int calledMethodAccess = (calledMethodIsStatic ? 8
                                : 0);

                        /*
                         * For call-site syntheticMethod scenarios - we need to
                         * build attributes from the parent calling method, but
                         * we need access to the synthetic method itself to be
                         * able to access all of the local variables available
                         * at that location.
                         */
                        MethodNode originalMethod = method;
                        MethodNode syntheticCallingMethod = null;
                        // For call-site exits the attributes come from the real caller, while
                        // local variable access must come from the synthetic method now being
                        // rewritten; both are passed on to prepCallStackWithParms.
                        if (context == 7) {
                            originalMethod = originalCallingMethod;
                            syntheticCallingMethod = method;
                        }

                        InsnList prepInstructions = prepCallStackWithParms(
                                originalMethod, callbackParms,
                                afterCallbackMethod, methodStatus, context,
                                consumerMaskFieldName, calledClassName,
                                calledMethodName, calledMethodSignature,
                                calledMethodAccess, syntheticCallingMethod);
                        if (prepInstructions != null) {
                            newInstructionList.add(prepInstructions);
                        }
                    }

                    // Add the invoke callback call
                    newInstructionList
                            .add(factory.generateInvokeStatic(
                                    externalizeClassName(callbackClassNode.name),
                                    afterCallbackMethod.getMethodName(),
                                    afterCallbackMethod
                                            .getMethodSignature()));

                    // Pop values if callback is not void
                    JavaType callbackReturnType = afterCallbackMethod
                            .getReturnType();
                    // A non-void callback leaves one value on the operand stack; popping it keeps
                    // the stack exactly as the original return expects. This emits a single pop
                    // and no double-width pop.
                    if (callbackReturnType != null
                            && !callbackReturnType.getExternalRepresentation()
                                    .equals("void")) {
                        newInstructionList.add(factory.generatePop());
                    }

                    // Add a label for the saved return op code
                    newInstructionList.add(returnLabel);

                    // Insert instructions into target instructionList
                    int insertPoint = i;
                    // Skip past the injected block so the loop resumes at the original return,
                    // which now sits just after it; otherwise the same return would be found again
                    // and instrumented endlessly. Example: return at index 10 with 6 new
                    // instructions gives i = 16, and the loop's i++ moves on to 17.
                    i += newInstructionList.size();
                    // The block is inserted ahead of the return opcode, so returnLabel lands
                    // immediately before the return, and every conditional jump to returnLabel
                    // skips just the callback and still returns.
                    insertNewInstructionsAt(newInstructionList,
                            instructionList, insertPoint);
                    classIsModified = true;

                    // Restore the original consumerMaskLocVar
                    methodStatus.consumerMaskLocVar = originalConsumerMaskLocVar;

                    if (BCIHelper.bciTraceLoggerEnabled) {
                        defineTraceMessage(new StringBuffer(
                                "Injected method exit instructions for method ")
                                .append(method.name).toString());
                    }

                }
            }
        } catch (UnableToInstrumentException uie) {
            throw uie;
        } catch (Throwable e) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR, this,
                        "instrumentAfterMethod(MethodNode method, "
                                + "ICallbackToInstrument afterCallback, "
                                + "ICallbackMethod afterCallbackMethod, "
                                + "String consumerMaskFieldName, "
                                + "ClassNode callbackClassNode, "
                                + "MethodStatus methodStatus, "
                                + "MethodNode originalCallingMethod"
                                + " String calledClassName, "
                                + "String calledMethodName, "
                                + "String calledMethodSignature"
                                + " boolean calledMethodIsStatic"
                                + " byte context, "
                                + "String verifyTargetClass)", e);
            }

            // The message uses the method's original name from methodAliasManager and not the name
            // it may carry after rewriting, so it points to the source method.
            throw new UnableToInstrumentException(new StringBuffer()
                    .append(e.toString()).append("  in BCI'd class ")
                    .append(cn.name).append("  and BCI'd method ")
                    .append(methodAliasManager.getOriginalMethodName(method))
                    .toString());
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "instrumentAfterMethod(MethodNode method, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodStatus methodStatus, "
                            + "MethodNode originalCallingMethod"
                            + " String calledClassName, "
                            + "String calledMethodName, "
                            + "String calledMethodSignature"
                            + " boolean calledMethodIsStatic"
                            + " byte context, " + "String verifyTargetClass)");
        }
    }

    /**
     * Build and instrument the synthetic method
     */
    private MethodNode buildAndInstrumentSyntheticMethodForCallCallbacks(
            MethodInsnNode methodInst, ICallbackToInstrument beforeCallback,
            ICallbackMethod beforeCallbackMethod,
            ICallbackToInstrument afterCallback,
            ICallbackMethod afterCallbackMethod,
            ICallbackToInstrument exceptionCallback,
            ICallbackMethod exceptionCallbackMethod,
            String consumerMaskFieldName, ClassNode callbackClassNode,
            MethodNode originalCallingMethod, String verifyTargetClassName)
            throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID, this,
                    "buildAndInstrumentSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackMethod beforeCallbackMethod, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "ICallbackMethod exceptionCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClassName)",
                    new Object[] { methodInst, beforeCallback,
                            beforeCallbackMethod, afterCallback,
                            afterCallbackMethod, exceptionCallback,
                            exceptionCallbackMethod, consumerMaskFieldName,
                            callbackClassNode, originalCallingMethod,
                            verifyTargetClassName });
        }
        // Is the original call static? (184 is INVOKESTATIC)
        boolean calledMethodIsStatic = (methodInst.getOpcode() == 184);

        // A synthetic wrapper already built for the same call, callbacks, caller, target class and
        // static flag is reused rather than generated and instrumented again.
        MethodNode newMethod = getCachedSyntheticMethodForCallCallbacks(
                methodInst, beforeCallback, afterCallback, exceptionCallback,
                originalCallingMethod, verifyTargetClassName,
                calledMethodIsStatic);
        if (newMethod == null) {
            // Build synthetic method that wraps the call-site
            newMethod = buildSyntheticMethodForCallCallbacks(methodInst);

            if (newMethod != null) {
                // Fresh status for the synthetic method
                MethodStatus methodStatus = new MethodStatus();
                // New locals allocated by the instrumentation begin past the wrapper's own locals,
                // so existing slots are never overwritten.
                methodStatus.nextLocVar = newMethod.maxLocals;

                // Instrument the synthetic method for each applicable callback
                // (call-site contexts: 6 before, 7 exit, 8 exception)
                if (beforeCallback != null) {
                    // Context 6 marks a call-site before callback, 7 a call-site exit and 8 a
                    // call-site exception; each is applied only when its callback is present.
                    instrumentBeforeMethod(newMethod, beforeCallback,
                            beforeCallbackMethod, consumerMaskFieldName,
                            callbackClassNode, methodStatus,
                            originalCallingMethod,
                            internalizeClassName(methodInst.owner),
                            methodInst.name, methodInst.desc,
                            calledMethodIsStatic,
                            (byte) 6,
                            verifyTargetClassName);
                }
                if (afterCallback != null) {
                    instrumentAfterMethod(newMethod, afterCallback,
                            afterCallbackMethod, consumerMaskFieldName,
                            callbackClassNode, methodStatus,
                            originalCallingMethod,
                            internalizeClassName(methodInst.owner),
                            methodInst.name, methodInst.desc,
                            calledMethodIsStatic,
                            (byte) 7, verifyTargetClassName);
                }
                if (exceptionCallback != null) {
                    instrumentMethodException(newMethod, exceptionCallback,
                            exceptionCallbackMethod, consumerMaskFieldName,
                            methodStatus, callbackClassNode,
                            originalCallingMethod,
                            internalizeClassName(methodInst.owner),
                            methodInst.name, methodInst.desc,
                            calledMethodIsStatic,
                            (byte) 8,
                            verifyTargetClassName);
                }

                // Set the maxLocals to reflect the current # of vars used
                // after all of the instrument calls.
                newMethod.maxLocals = methodStatus.nextLocVar;

                // The method is cached only after all instrumentation is finished, so a cache hit
                // returns a fully built wrapper. When building yields null nothing is cached and
                // null is returned.
                saveCachedSyntheticMethodForCallCallbacks(methodInst,
                        beforeCallback, afterCallback, exceptionCallback,
                        originalCallingMethod, verifyTargetClassName,
                        calledMethodIsStatic, newMethod);
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID, this,
                    "buildAndInstrumentSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackMethod beforeCallbackMethod, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackMethod afterCallbackMethod, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "ICallbackMethod exceptionCallbackMethod, "
                            + "String consumerMaskFieldName, "
                            + "ClassNode callbackClassNode, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClassName)", newMethod);
        }
        return newMethod;
    }

    /**
     * Return a cached method if we have it else return null.
     */
    private MethodNode getCachedSyntheticMethodForCallCallbacks(
            MethodInsnNode methodInst, ICallbackToInstrument beforeCallback,
            ICallbackToInstrument afterCallback,
            ICallbackToInstrument exceptionCallback,
            MethodNode originalCallingMethod, String verifyTargetClass,
            boolean originalCallIsStatic) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                    this,
                    "getCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic)", new Object[] {
                            methodInst, beforeCallback, beforeCallback,
                            exceptionCallback, originalCallingMethod,
                            verifyTargetClass,
                            new Boolean(originalCallIsStatic) });
        }

        // Lookup relies on CachedSyntheticMethodKey equality across all seven values; a change in
        // any one of them gives a cache miss.
        CachedSyntheticMethodKey key = new CachedSyntheticMethodKey(
                methodInst, beforeCallback, afterCallback, exceptionCallback,
                originalCallingMethod, verifyTargetClass, originalCallIsStatic);
        MethodNode returnMethod = (MethodNode) mapOfCachedSyntheticMethods
                .get(key);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                    this,
                    "getCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic)", returnMethod);
        }
        return returnMethod;
    }

    /**
     * Cache the instrumented synthetic method
     */
    private void saveCachedSyntheticMethodForCallCallbacks(
            MethodInsnNode methodInst, ICallbackToInstrument beforeCallback,
            ICallbackToInstrument afterCallback,
            ICallbackToInstrument exceptionCallback,
            MethodNode originalCallingMethod, String verifyTargetClass,
            boolean originalCallIsStatic, MethodNode method) {

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                    this,
                    "saveCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic, "
                            + "MethodNode method)", new Object[] { methodInst,
                            beforeCallback, beforeCallback, exceptionCallback,
                            originalCallingMethod, verifyTargetClass,
                            new Boolean(originalCallIsStatic), method });
        }

        CachedSyntheticMethodKey key = new CachedSyntheticMethodKey(
                methodInst, beforeCallback, afterCallback, exceptionCallback,
                originalCallingMethod, verifyTargetClass, originalCallIsStatic);
        // A key equal to an existing entry replaces the earlier method, so one wrapper is kept for
        // each combination.
        mapOfCachedSyntheticMethods.put(key, method);

        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                    this,
                    "saveCachedSyntheticMethodForCallCallbacks("
                            + "MethodInsnNode methodInst, "
                            + "ICallbackToInstrument beforeCallback, "
                            + "ICallbackToInstrument afterCallback, "
                            + "ICallbackToInstrument exceptionCallback, "
                            + "MethodNode originalCallingMethod, "
                            + "String verifyTargetClass, "
                            + "boolean originalCallIsStatic, "
                            + "MethodNode method)");
        }
    }

}
