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
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import java.util.Iterator;
import java.util.Map;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

public class Probifier extends BCIHelper implements IProbifier {

	/** Trace logger. */
	static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");

	/** Indicates whether the class has been modified at all. */
	private boolean classIsModified;

	private void instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks,
			ICallbackMethod[] catchCallbackMethods, String consumerMaskFieldName,
			MethodStatus methodStatus, ClassNode callbackClassNode) throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)",
					new Object[] { method, createStringFromArray(catchCallbacks),
							createStringFromArray(catchCallbackMethods), consumerMaskFieldName, methodStatus,
							callbackClassNode });
			
		// The two arrays are parallel: the callback at index i uses the callback method at the
		// same index, so catchCallbackMethods must be at least as long as catchCallbacks.
		for (int i = 0; i < catchCallbacks.length; i++) {
			StringMask mask = new StringMask(catchCallbacks[i].getCatchClassnameMask(), true);
			ICallbackMethod callbackMethod = createCallbackMethodWrapper(catchCallbackMethods[i], callbackClassNode);
	
			Iterator tryCatchIter = method.tryCatchBlocks.iterator();
			while (tryCatchIter.hasNext()) {
				TryCatchBlockNode nextTryCatch = (TryCatchBlockNode) tryCatchIter.next();
				String catchType = nextTryCatch.type;
				// A null type marks a catch-all (finally) handler; treat it as catching java.lang.Throwable.
				if (catchType == null)
					catchType = "java.lang.Throwable";
				// The mask is matched against the internal form of the name, so the Throwable
				// default is converted in the same way as real catch types.
				catchType = internalizeClassName(catchType);
				if (mask.matches(catchType)) {
					if (traceLogger.isLogging(LogLevel.DEBUG_MID))
						traceLogger.log(LogLevel.DEBUG_MID, this,
							"instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
									+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)",
							new StringBuffer("Found matching try/catch ")
									.append(catchType)
									.append("  for mask ")
									.append(mask.getMask()).toString());

					// The catch block matches, so amend it to also call the callback.
					InsnList instructionList = method.instructions;
					Iterator instructionIterator = instructionList.iterator();
					while (instructionIterator.hasNext()) {
						AbstractInsnNode nextInstruction = (AbstractInsnNode) instructionIterator.next();
	
						if (nextInstruction instanceof LabelNode) {
							LabelNode nextLabel = (LabelNode) nextInstruction;
							// Handlers are matched by LabelNode identity; the callback code goes
							// right after the handler label so it runs first in the catch block.
							if (nextLabel == nextTryCatch.handler) {
								// Get the instructions...
								InsnList catchCallbackInvocationList = getCatchInstructionList(method, catchCallbacks[i],
										callbackMethod, consumerMaskFieldName, methodStatus, callbackClassNode);
								if (catchCallbackInvocationList != null) {
									instructionList.insert(nextInstruction, catchCallbackInvocationList);
									classIsModified = true;
									if (BCIHelper.bciTraceLoggerEnabled)
										defineTraceMessage("Injected catch instructions for method "+method.name+" catch type "+catchType);
								}
								// Only the first occurrence of the handler label is used, and the
								// scan stops even when no instructions were produced.
								break;
							}
						}
					} // Iterate through instructions.

				} // Catch block matches callback mask.

			} // Iterate through catch blocks.

		} // Iterate through callbacks.
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"instrumentCatches(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)");
	}

	private void instrumentCalls(MethodNode method, ICallbackToInstrument[] callCallbacks,
			ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName,
			MethodStatus methodStatus, ClassNode callbackClassNode)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"instrumentCalls(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)",
					new Object[] { method, createStringFromArray(callCallbacks),
							createStringFromArray(callCallbackMethods), consumerMaskFieldName, methodStatus,
							callbackClassNode });

		// Any nonzero ACC_STATIC bit means there is no 'this' in local slot 0, so null is passed
		// in its place.
		boolean isStatic = ((method.access & Opcodes.ACC_STATIC) > 0);

		InsnList instructionList = method.instructions;
		
		Iterator instructionIterator = instructionList.iterator();
		while (instructionIterator.hasNext()) {
			AbstractInsnNode nextInstruction = (AbstractInsnNode) instructionIterator.next();

			if (nextInstruction instanceof MethodInsnNode) {
				/* Currently processing a method call within the method. Check
				 * whether this call needs to be instrumented with a callback.
				 */
				MethodInsnNode methodInst = (MethodInsnNode) nextInstruction;
				String invokedClass = internalizeClassName(methodInst.owner);
				String invokedMethodName = methodInst.name;
				String invokedMethodDesc = methodInst.desc;

				ICallbackToInstrument beforeCallback = null;
				ICallbackToInstrument afterCallback = null;
				ICallbackToInstrument exceptionCallback = null;
				ICallbackMethod beforeCallbackMethod = null;
				ICallbackMethod afterCallbackMethod = null;
				ICallbackMethod exceptionCallbackMethod = null;
				String verifyBeforeTargetClassname = null;
				String verifyAfterTargetClassname = null;
				String verifyExceptionTargetClassname = null;

				// Search for matching callbacks.
				// 1) Iterate through the call callbacks
				// 2) Take the first matching before, after and exception callbacks
				for (int i = 0; i < callCallbacks.length
						&& (beforeCallback == null || afterCallback == null || exceptionCallbackMethod == null); i++) {
					// Callback types 6, 7 and 8 select before, after and exception call callbacks;
					// each slot keeps only the first matching callback and its method at the same
					// index.
					if ((beforeCallback == null)
							&& (callCallbacks[i].getCallbackType() == 6)
							&& (callCallbacks[i].doesCallMatch(invokedClass, invokedMethodName, invokedMethodDesc))) {
						beforeCallback = callCallbacks[i];
						beforeCallbackMethod = callCallbackMethods[i];
						verifyBeforeTargetClassname = callCallbacks[i].callMatchVerifyClassName(invokedClass, invokedMethodName, invokedMethodDesc);
					}
					if ((afterCallback == null)
							&& (callCallbacks[i].getCallbackType() == 7)
							&& (callCallbacks[i].doesCallMatch(invokedClass, invokedMethodName, invokedMethodDesc))) {
						afterCallback = callCallbacks[i];
						afterCallbackMethod = callCallbackMethods[i];
						verifyAfterTargetClassname = callCallbacks[i].callMatchVerifyClassName(invokedClass, invokedMethodName, invokedMethodDesc);
					}
					if ((exceptionCallback == null)
							&& (callCallbacks[i].getCallbackType() == 8)
							&& (callCallbacks[i].doesCallMatch(invokedClass, invokedMethodName, invokedMethodDesc))) {
						exceptionCallback = callCallbacks[i];
						exceptionCallbackMethod = callCallbackMethods[i];
						verifyExceptionTargetClassname = callCallbacks[i].callMatchVerifyClassName(invokedClass, invokedMethodName, invokedMethodDesc);
					}
				}
					
				// Only calls with at least one selected callback are wrapped; if building the
				// synthetic method returns null, the call is left untouched.
				if (beforeCallback != null || afterCallback != null || exceptionCallback != null) {
					/* We have some callbacks to instrument. */
					String verifyTargetClassname = determineVerifyTargetClassname(verifyBeforeTargetClassname, 
							verifyAfterTargetClassname,	verifyExceptionTargetClassname, method, invokedClass, invokedMethodName, invokedMethodDesc);
					MethodNode syntheticMethod = buildAndInstrumentSyntheticMethodForCallCallbacks(methodInst,
						beforeCallback, beforeCallbackMethod,
						afterCallback, afterCallbackMethod,
						exceptionCallback, exceptionCallbackMethod,
						consumerMaskFieldName, callbackClassNode, method, verifyTargetClassname);
					if (syntheticMethod != null) {
						defineNewMethod(syntheticMethod, false);
						classIsModified = true;
						serializeVersionUIDDefinitionRequired = true;
						if (BCIHelper.bciTraceLoggerEnabled)
							defineTraceMessage("Defined synthetic method "+syntheticMethod.name+" for call BCI to "+invokedClass
								+"."+invokedMethodName+"("+invokedMethodDesc+")"
								+" in calling method "+method.name);
							
						// Redirect the call to the newly created synthetic method.
						if (!isStatic) {
							// push a 'this' object onto the operand stack
							AbstractInsnNode pushThisObject = factory.generateALoad(0);
							instructionList.insertBefore(methodInst, pushThisObject);
						} else {
							// The method is static, hence this is always null.
							instructionList.insertBefore(methodInst, factory.generateAConstNull());
						}

						// The call now targets the synthetic static method on this class, so the
						// owner, name, descriptor and opcode must all change together; the pushed
						// 'this' or null becomes the synthetic method's extra argument.
						methodInst.owner = externalizeClassName(cn.name);
						methodInst.name = syntheticMethod.name;
						methodInst.desc = syntheticMethod.desc;
						methodInst.setOpcode(Opcodes.INVOKESTATIC);

						if (BCIHelper.bciTraceLoggerEnabled)
							defineTraceMessage("Modified call to "+invokedClass+"."+invokedMethodName+"("+invokedMethodDesc+")"
								+" in calling method "+method.name);

					} // Synthetic method generated successfully
						
				} else {
					// We might have a synthetic method call for which no callbacks were selected.
					// If this is the case then the call may need to be re-instrumented.
					if (cn.name.equals(methodInst.owner)
							&& (methodInst.getOpcode() == Opcodes.INVOKESTATIC || methodInst.getOpcode() == Opcodes.INVOKESPECIAL)) {
						Map.Entry priorSyntheticMethodMapEntry = doesCallMatchPreviousSyntheticMethod(invokedMethodName,
								invokedMethodDesc, method);
						if (priorSyntheticMethodMapEntry != null) {
							reInstrumentSyntheticCallMethod(callCallbacks, callCallbackMethods, consumerMaskFieldName, 
									callbackClassNode, method, (MethodNode) priorSyntheticMethodMapEntry.getValue(),
									(CachedSyntheticMethodKey) priorSyntheticMethodMapEntry.getKey());
						} // Synthetic method found

					} // Call to a synthetic method
					
				} // No callbacks found

			} // Encountered a method call instruction

		} // Iterate through instructions
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this,
					"instrumentCalls(MethodNode method, ICallbackToInstrument[] catchCallbacks, ICallbackMethod[] catchCallbackMethods, "
							+ "String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)");
	}

	/**
	 * Merges the verify class names of the before, after and exception callbacks; null means no
	 * verification, and any two non-null names that differ cause an UnableToInstrumentException.
	 * For example, before "A" and exception "A" give "A", while before "A" and after "B" throw.
	 */
	private String determineVerifyTargetClassname(String verifyBeforeTargetClassname,
			String verifyAfterTargetClassname,
			String verifyExceptionTargetClassname,
			MethodNode method,
			String invokedClassName,
			String invokedMethodName,
			String invokedMethodDescription)
			throws UnableToInstrumentException {
		String verifyTargetClassname = verifyBeforeTargetClassname;
		if (verifyAfterTargetClassname != null) {
			if (verifyTargetClassname == null) {
				verifyTargetClassname = verifyAfterTargetClassname;
			} else {
				// check to see if that the class names match
				if (!verifyTargetClassname.equals(verifyAfterTargetClassname)) {
					throw new UnableToInstrumentException("Inconsistent verifyTargetObject values for call callback BCI. Class: "
							+cn.name+".  Method: "+methodAliasManager.getOriginalMethodName(method)
							+".  Invoked Class: "+invokedClassName
							+".  Invoked method name: "+invokedMethodName
							+".  Invoked method description: "+invokedMethodDescription);
				}
			}
		}
		
		if (verifyExceptionTargetClassname != null) {
			if (verifyTargetClassname == null) {
				verifyTargetClassname = verifyExceptionTargetClassname;
			} else {
				// check to see if that the class names match
				if (!verifyTargetClassname.equals(verifyExceptionTargetClassname)) {
					throw new UnableToInstrumentException("Inconsistent verifyTargetObject values for call callback BCI. Class: "
							+cn.name+".  Method: "+methodAliasManager.getOriginalMethodName(method)
							+".  Invoked Class: "+invokedClassName
							+".  Invoked method name: "+invokedMethodName
							+".  Invoked method description: "+invokedMethodDescription);
				}
			}
		}
	
		return verifyTargetClassname;
	}

	private void instrumentBeforeMethod(MethodNode method,
			ICallbackToInstrument cti, ICallbackMethod callbackMethod,
			String consumerMaskFieldName, MethodStatus methodStatus,
			ClassNode callbackClassNode) throws UnableToInstrumentException {
		instrumentBeforeMethod(method, cti, callbackMethod, consumerMaskFieldName, callbackClassNode, methodStatus
                             , null, null, null, null, false, (byte) 1, null );
	}

	/**
	 * Entry instrumentation. For context 6 the method is a synthetic call wrapper and
	 * originalCallingMethod is the real caller; the one-method overload passes context 1 with no
	 * call details.
	 */
	private void instrumentBeforeMethod(MethodNode method, ICallbackToInstrument beforeCallback,
			ICallbackMethod beforeCallbackMethod, String consumerMaskFieldName,
			ClassNode callbackClassNode, MethodStatus methodStatus,
			MethodNode originalCallingMethod, String calledClassName, String calledMethodName, 
		    String calledMethodSignature, boolean calledMethodIsStatic, byte context, String verifyTargetClass)
						throws UnableToInstrumentException {
	
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this,
					"instrumentBeforeMethod(MethodNode method, ICallbackToInstrument beforeCallback, ICallbackMethod beforeCallbackMethod, "
							 +"String consumerMaskFieldName, ClassNode callbackClassNode, MethodStatus methodStatus, "
							 +"MethodNode originalCallingMethod String calledClassName, String calledMethodName, "
							 +"String calledMethodSignature boolean calledMethodIsStatic byte context, String verifyTargetClass)",
							 new Object[] { method, beforeCallback, beforeCallbackMethod,
											consumerMaskFieldName, callbackClassNode, methodStatus,
											originalCallingMethod, calledClassName, calledMethodName, 
											calledMethodSignature, new Boolean(calledMethodIsStatic), new Byte(context), verifyTargetClass });

		// The wrapper replaces the given callback method, so all later calls in this method use
		// the wrapped form.
		beforeCallbackMethod = createCallbackMethodWrapper(beforeCallbackMethod, callbackClassNode); 

		InsnList instructionList = method.instructions;
		
		InsnList listOfNewInstructions = new InsnList();

		if (instructionList != null) {
			JavaType callbackReturnType = beforeCallbackMethod.getReturnType();
			LabelNode startOfOriginalMethod = new LabelNode(new Label());
			
			// Reserve and initialise a local variable for the callback's return value.
			if (callbackReturnType != null && !callbackReturnType.getExternalRepresentation().equals("void")) {
				// The return slot starts at nextLocVar, which then advances by the type's width,
				// for example 2 slots for long or double, so later locals don't overlap it.
				methodStatus.beforeCallbackReturnLocVar = methodStatus.nextLocVar;
				methodStatus.beforeCallbackReturnType = callbackReturnType;
				methodStatus.nextLocVar += callbackReturnType.getLocalVariableSize();
				if (!callbackReturnType.isPrimitive()) {
					// The slot is initialised before any branch so it is always assigned on every
					// path the verifier checks, including when the conditional test skips the
					// callback.
					listOfNewInstructions.add(factory.generateAConstNull());
					listOfNewInstructions.add(factory.generateAStore(methodStatus.beforeCallbackReturnLocVar));
				} else {
					listOfNewInstructions.add(getPrimitiveConstInstruction(callbackReturnType, 0));
					listOfNewInstructions.add(getPrimitiveStoreInstruction(callbackReturnType, methodStatus.beforeCallbackReturnLocVar));
					// A boolean return value is also used as the exit-required flag.
					PrimitiveJavaType primitive = (PrimitiveJavaType)callbackReturnType;
					// Primitive type 1 marks a boolean return, whose slot is then also used as the
					// exit-required flag.
					if (primitive.getPrimitiveType() == 1) {
						methodStatus.exitRequiredBoolLocVar = methodStatus.beforeCallbackReturnLocVar;
					}
				}
			}
	
			// label to signal start of method
			methodStatus.startOfMethodLabel = new LabelNode(new Label());
			listOfNewInstructions.add(methodStatus.startOfMethodLabel);
	
			// Condition type 1 makes the callback conditional on its family; a failed test jumps
			// to startOfOriginalMethod, skipping the call and the store of its result.
			if (beforeCallback.getCallbackConditionType() == 1) {
				String familyName = beforeCallbackMethod.getCallbackClass().getFamilyName();
				if (familyName != null) {
					boolean saveConsumerMask = consumerMaskRequiredByCallback(beforeCallback);
					listOfNewInstructions.add(getInstructionsToTestConditionalCallback(familyName,
							 consumerMaskFieldName, startOfOriginalMethod, methodStatus, saveConsumerMask, beforeCallbackMethod));
				}
			}
			
			// Instance-of verification applies only to synthetic call wrappers with a non-empty
			// verify class; a static callee pushes null as the target.
			if ((context == 6) 
					&& (verifyTargetClass != null)
					&& (verifyTargetClass.length() > 0)) {
				// If the method is not static we need to load the this object onto the stack
				AbstractInsnNode pushTargetObjectInstruction = null;;
				if (! calledMethodIsStatic) {
					pushTargetObjectInstruction = factory.generateALoad(0);
				} else {
					pushTargetObjectInstruction = factory.generateAConstNull();
				}
					
				LabelNode continueLabel = new LabelNode(new Label());
				listOfNewInstructions.add(createVerifyInstanceOfInstructions(method, pushTargetObjectInstruction,
						verifyTargetClass, startOfOriginalMethod, continueLabel, methodStatus));
				listOfNewInstructions.add(continueLabel);
			}
			
			ICallbackParm[] callbackParms = beforeCallback.getCallbackParms();
			if (callbackParms != null && callbackParms.length > 0) {
				// Works out what parameters the callback requires, and constructs them on the stack.
				int calledMethodAccess = (calledMethodIsStatic) ? Opcodes.ACC_STATIC : 0 ;
				MethodNode originalMethod = method;
				MethodNode syntheticCallingMethod = null;
				// In context 6 the parameters describe the original caller, while the wrapper is
				// passed on separately as the synthetic calling method.
				if (context == 6){
					originalMethod = originalCallingMethod;
					syntheticCallingMethod = method;
				}
				
				InsnList prepInstructions = prepCallStackWithParms(originalMethod, callbackParms,
						beforeCallbackMethod, methodStatus, context, consumerMaskFieldName,
						calledClassName, calledMethodName, calledMethodSignature,
						calledMethodAccess, syntheticCallingMethod);
				if (prepInstructions != null)
	 				listOfNewInstructions.add(prepInstructions);
			}
	
			listOfNewInstructions.add(factory.generateInvokeStatic(
					externalizeClassName(callbackClassNode.name), beforeCallbackMethod.getMethodName(), beforeCallbackMethod.getMethodSignature()));
	
			// Save instance of callback return.
			if (callbackReturnType != null && !callbackReturnType.getExternalRepresentation().equals("void")) {
				if (!callbackReturnType.isPrimitive()) {
					listOfNewInstructions.add(factory.generateAStore(methodStatus.beforeCallbackReturnLocVar));
				} else {
					listOfNewInstructions.add(getPrimitiveStoreInstruction(callbackReturnType, methodStatus.beforeCallbackReturnLocVar));
				}
			}
	
			// Label marking the start of the original method code.
			listOfNewInstructions.add(startOfOriginalMethod);
	
			// We have to be careful not to put the new stuff into a constructor before the call of the superclass's constructor.
			if (method.name.equals("<init>")) {
				AbstractInsnNode superClassConstructorCall = locateSuperClassConstructorCall(instructionList);
				if (superClassConstructorCall == null)
					throw new UnableToInstrumentException("Unable to instrument constructor for class "+cn.name+" with signature "
							+method.desc+" because super-class constructor could not be located");
				instructionList.insert(superClassConstructorCall, listOfNewInstructions);
			} else {	
				// In other methods the new code goes at the very start of the method.
				instructionList.insert(listOfNewInstructions);
			}
			classIsModified = true;
			if (beforeCallbackMethod.doesCallbackClassHaveRuntimeEnabledMethod())
				methodStatus.consumerMaskLocVar = -1; // We have a local var, but we don't know what slot it is in!
			if (BCIHelper.bciTraceLoggerEnabled)
				defineTraceMessage("Injected method entry instructions for method "+method.name);
		}
	
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentBeforeMethod(MethodNode method, ICallbackToInstrument beforeCallback, ICallbackMethod beforeCallbackMethod, "
							 +"String consumerMaskFieldName, ClassNode callbackClassNode, MethodStatus methodStatus, "
							 +"MethodNode originalCallingMethod String calledClassName, String calledMethodName, "
							 +"String calledMethodSignature boolean calledMethodIsStatic byte context, String verifyTargetClass)");
	}
	
}
