package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewFieldGetSetMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.quickparser.IQuicklyParsedClass;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * This class builds instruction lists and synthetic accessor methods that are added to a class as
 * it is instrumented. It uses the factory, cn, aspectManager and flags inherited from BCIHelper.
 */
public class Probifier extends BCIHelper implements IProbifier {

	/**
	 * Trace logger
	 */
	static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier"); //$NON-NLS-1$

	/**
	 * Flag to determine whether current class allows the static initializer to
	 * be modified
	 */
	private boolean staticInitializerModificationAllowed;

	/**
	 * Gets an InsnList with the instructions to conditionally execute some
	 * other code. Generally, the other code is the invocation of a callback
	 * method. If the callback class has a runtime "enabled" method, the
	 * instructions will test the static "enabled" field on that class to
	 * determine whether the callback is enabled. Otherwise, the instructions
	 * will get the consumer mask for the aspect family with which this
	 * callback is associated, and then test to see whether that consumer mask
	 * allows the callback to proceed. The list that this method returns will
	 * be empty if no consumer mask could be loaded (no consumer mask field
	 * name is known); in this case, this callback is allowed to proceed. It is
	 * assumed that the instructions included in the list that this method
	 * returns (if not empty) will be the last instructions in whatever
	 * InsnList they are going to be added to - that is, we assume when
	 * creating the "jump" instruction to the provided "branchAround"
	 * LabelNode, that the code that follows will be the target of that jump.
	 * If the consumer mask is saved in a local variable, the index of that
	 * variable is recorded in the MethodStatus.
	 * 
	 * @param aspectFamily
	 *            the aspect family for this joint point detector (may be null)
	 * @param consumerMaskFieldName
	 *            the name of the consumer mask field (may be null)
	 * @param branchAround
	 *            the LabelNode that will be used to jump around code that might
	 *            be conditionally executed
	 * @param methodStatus
	 *            MethodStatus for the current method (null if unknown or if
	 *            local variables are not writable); used for addressing when
	 *            consumer mask is in a local variable
	 * @param saveConsumerMaskInLocVar
	 *            true if consumer mask can be saved in a local variable
	 * @param callbackMethod
	 *            callback method to be invoked
	 * @return InsnList with instructions
	 * @throws UnableToInstrumentException
	 *             if a failure occurs while attempting to retrieve the consumer
	 *             mask
	 */
	private InsnList getInstructionsToTestConditionalCallback(
			String aspectFamily, String consumerMaskFieldName,
			LabelNode branchAround, MethodStatus methodStatus,
			boolean saveConsumerMaskInLocVar, ICallbackMethod callbackMethod)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToTestConditionalCallback(String aspectFamily, String consumerMaskFieldName, LabelNode branchAround, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar, ICallbackMethod callbackMethod)", new Object[] { aspectFamily, consumerMaskFieldName, branchAround, methodStatus, new Boolean(saveConsumerMaskInLocVar), callbackMethod }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// The result is never null. It is either a flag test or the mask load with its test, and
		// it may be empty.
		InsnList instructionList = null;
		if (callbackMethod.doesCallbackClassHaveRuntimeEnabledMethod()) {
			instructionList = new InsnList();
			instructionList.add(factory.generateGetStatic(
					externalizeClassName(callbackMethod.getClassName()),
					"enabled", booleanType.getSignatureRepresentation())); //$NON-NLS-1$
			// "eq" jumps when the value is zero, so a false "enabled" flag skips to branchAround.
			// The jump target is assumed to be the code placed right after this list, so callers
			// must append this list last.
			instructionList.add(factory.generateIfJump("eq", branchAround)); //$NON-NLS-1$
		} else {
			instructionList = getInstructionsToGetConsumerMask(aspectFamily,
					consumerMaskFieldName, methodStatus,
					saveConsumerMaskInLocVar);
			// An empty list means no mask could be loaded, so no jump is added and the callback
			// always runs; a jump here would pop from an empty stack.
			if (instructionList.size() > 0) {
				// A zero mask skips the callback; any nonzero mask lets it run.
				instructionList.add(factory.generateIfJump("eq", branchAround)); //$NON-NLS-1$
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToTestConditionalCallback(String aspectFamily, String consumerMaskFieldName, LabelNode branchAround, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar, ICallbackMethod callbackMethod)", instructionList); //$NON-NLS-1$
		}
		return instructionList;
	}

	/**
	 * Gets an InsnList with the instructions to determine the consumer mask
	 * value for an aspect family. If the consumer mask has been saved in a
	 * local variable, the local variable will be loaded; if not, the consumer
	 * mask is retrieved either from its field in the class or from the aspect
	 * manager's array of enabled aspect families. If the mask must be read
	 * from the aspect manager and the aspect family is unknown, an
	 * UnableToInstrumentException is thrown. In the instruction list that is
	 * returned, when a field value is loaded, it will not be followed by any
	 * code that tests the value; when the list is not empty, the consumer mask
	 * field/variable will have been loaded on the stack.
	 * 
	 * @param aspectFamily
	 *            the aspect family for this joint point detector (may be null)
	 * @param consumerMaskFieldName
	 *            the name of the consumer mask field (may be null)
	 * @param methodStatus
	 *            MethodStatus for the current method (null if unknown or if
	 *            local variables are not writable); used for addressing when
	 *            consumer mask is in a local variable
	 * @param saveConsumerMaskInLocVar
	 *            true if consumer mask can be saved in a local variable
	 * @return InsnList with instructions
	 * @throws UnableToInstrumentException
	 *             if a failure occurs while attempting to retrieve the consumer
	 *             mask
	 */
	private InsnList getInstructionsToGetConsumerMask(String aspectFamily,
			String consumerMaskFieldName, MethodStatus methodStatus,
			boolean saveConsumerMaskInLocVar)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToGetConsumerMask(String aspectFamily, String consumerMaskFieldName, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar)", new Object[] { aspectFamily, consumerMaskFieldName, methodStatus, new Boolean(saveConsumerMaskInLocVar) }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		InsnList instructionList = new InsnList();
		// A mask already saved for this method is reused, and no new field or array read is
		// emitted. A negative index means no local has been assigned yet.
		if (methodStatus != null && methodStatus.consumerMaskLocVar >= 0) {
			instructionList.add(factory
					.generateILoad(methodStatus.consumerMaskLocVar));
		} else {
			// The mask is read from a per-class static field only when new fields may be added and
			// the static initializer may be changed. Otherwise it comes from the aspect manager's
			// array, which needs a known family id.
			if (addNewFieldsToClass && staticInitializerModificationAllowed) {
				// A null field name leaves the list empty, so the test is skipped and the callback
				// runs without a condition.
				if (consumerMaskFieldName != null) {
					instructionList.add(factory.generateGetStatic(
							externalizeClassName(cn.name),
							consumerMaskFieldName, intType
									.getSignatureRepresentation()));
				}
			} else {
				// The array path cannot be built without the family, so this class is rejected
				// rather than instrumented with an unconditional callback.
				if (aspectFamily == null || aspectManager == null) {
					throw new UnableToInstrumentException(
							"Unable to instrument class " //$NON-NLS-1$
									+ ClassNameBeingBCId
									+ " because aspect family is unknown"); //$NON-NLS-1$
				}
				int familyId = aspectManager.getIdForFamily(aspectFamily);
				// A negative id would index the array out of bounds at run time, so it is rejected
				// here.
				if (familyId < 0) {
					throw new UnableToInstrumentException(
							"Unable to instrument class " //$NON-NLS-1$
									+ ClassNameBeingBCId
									+ " because unable to determine the family id for aspect family " //$NON-NLS-1$
									+ aspectFamily);
				}
				instructionList
						.add(factory.generateGetStatic(
								externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot"), //$NON-NLS-1$
								"aspectFamilyEnabledFields", //$NON-NLS-1$
								intArrayType.getSignatureRepresentation()));
				// Example: a family id of 3 emits getstatic of the array, iconst 3, then iaload,
				// which leaves aspectFamilyEnabledFields[3] on the stack.
				instructionList.add(factory.generateIconst(familyId));
				instructionList.add(factory.generateIALoad());
			}

			// See if we should store the consumer mask in a local variable
			if (instructionList.size() > 0 && methodStatus != null
					&& saveConsumerMaskInLocVar) {
				// Takes the next free local slot and advances nextLocVar, so a later temp cannot
				// reuse it; consumerMaskLocVar becomes >= 0, and later calls for the same method
				// load the local instead of re-reading the field or array.
				methodStatus.consumerMaskLocVar = methodStatus.nextLocVar++;
				// The dup leaves one copy of the mask on the stack for the caller's test while the
				// other is stored; without it the list would end with an empty stack and break the
				// "mask is on the stack" rule.
				instructionList.add(factory.getDup());
				instructionList.add(factory
						.generateIStore(methodStatus.consumerMaskLocVar));
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"getInstructionsToGetConsumerMask(String aspectFamily, String consumerMaskFieldName, MethodStatus methodStatus, boolean saveConsumerMaskInLocVar)", instructionList); //$NON-NLS-1$
		}
		return instructionList;
	}

	/**
	 * Determines whether a callback requires that we have the consumer mask
	 * available to us. This method returns true if any of the callback's
	 * parameters is of the consumer mask parameter type, and false otherwise
	 * (including when there are no callback parms specified).
	 * 
	 * @param callbackToInstrument
	 *            ICallbackToInstrument
	 * @return true if consumer mask is required for the callback, false if not
	 */
	private boolean consumerMaskRequiredByCallback(
			ICallbackToInstrument callbackToInstrument) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MAX,
							this,
							"consumerMaskRequiredByCallback(ICallbackToInstrument callbackToInstrument)", callbackToInstrument); //$NON-NLS-1$
		}
		// The result is false unless a parameter is found with type 12.
		boolean bReturn = false;
		ICallbackParm[] callbackParms = callbackToInstrument
				.getCallbackParms();
		if (callbackParms != null) {
			// The loop stops at the first parameter of type 12. A null parameter array gives
			// false.
			for (int i = 0; i < callbackParms.length && !bReturn; i++) {
				// parameter type 12 is the consumer mask
				bReturn = (callbackParms[i].getCallbackParmType() == 12);
			}
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MAX,
							this,
							"consumerMaskRequiredByCallback(ICallbackToInstrument callbackToInstrument)", bReturn); //$NON-NLS-1$
		}
		return bReturn;
	}

	/**
	 * Defines a getter method
	 * 
	 * @param getterMethod
	 *            IDefineNewFieldGetSetMethod
	 * @param defineNewField
	 *            IDefineNewField
	 * @return MethodNode for the getter method
	 * @throws UnableToInstrumentException
	 *             if the getter method cannot be created (for example if its
	 *             type is not compatible with that of the field)
	 */
	private MethodNode defineGetterMethod(
			IDefineNewFieldGetSetMethod getterMethod,
			IDefineNewField defineNewField)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"defineGetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", getterMethod, defineNewField); //$NON-NLS-1$
		}
		MethodNode returnMethod = null;
		try {
			JavaType classBeingReturned = JavaType
					.getTypeFor(internalizeClassName(getterMethod
							.getReturnType()));
			// Only the primitive-or-reference category is compared here, so a getter returning a
			// different primitive than the field still passes this check.
			if (defineNewField.getType().isPrimitive() != classBeingReturned
					.isPrimitive()) {
				throw new UnableToInstrumentException(
						"Cannot create getter method " + getterMethod.getName() //$NON-NLS-1$
								+ " for class " + cn.name + " and field " //$NON-NLS-1$ //$NON-NLS-2$
								+ defineNewField.getFieldName()
								+ " because getter return type " //$NON-NLS-1$
								+ classBeingReturned.getExternalRepresentation()
								+ " is not compatible with field type " //$NON-NLS-1$
								+ defineNewField.getType()
										.getExternalRepresentation());
			}
			// A getter takes no arguments, so the descriptor is "()" plus the return type, for
			// example "()I" for an int return.
			StringBuffer methodSignature = new StringBuffer("()"); //$NON-NLS-1$
			methodSignature.append(classBeingReturned.getSignatureRepresentation());
			returnMethod = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
					getterMethod.getName(), methodSignature.toString(), null,
					null);
			// Slot 0 is "this"; the getfield needs the instance as its operand.
			returnMethod.instructions.add(factory.generateALoad(0));
			returnMethod.instructions.add(factory.generateGetField(
					externalizeClassName(cn.name), defineNewField
							.getFieldName(), defineNewField.getType()
							.getSignatureRepresentation()));
			if (!defineNewField.getType().isPrimitive()) {
				// Value that class method returns won't match that of field -
				// but do casting only if a subclass!!!! Don't do casting
				// if it's to the Object class!
				if (classBeingReturned.getExternalRepresentation().equals(defineNewField.getType().getExternalRepresentation()) ||
						classBeingReturned.getExternalRepresentation().equals("java.lang.Object")) { //$NON-NLS-1$
					// Okay to continue - don't do casting
				} else {
					// Do casting
					returnMethod.instructions.add(factory.generateCheckCast(externalizeClassName(getterMethod.getReturnType())));
				}
				
				// Reference values use areturn; primitives need the type-specific return instead.
				returnMethod.instructions.add(factory.generateARETURN());
			} else {
				// Return the primitive value with the return instruction
				// for the getter's return type
				returnMethod.instructions.add(getPrimitiveReturnInstruction(classBeingReturned));
			}
			// The getter only uses "this", so one local slot is enough.
			returnMethod.maxLocals = 1;
		} catch (UnableToInstrumentException utie) {
			// This is rethrown as is, so the compatibility message is not lost in the generic
			// wrapping below.
			throw utie;
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineGetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", t); //$NON-NLS-1$
			}
			// Any other failure is wrapped so callers only deal with UnableToInstrumentException.
			// The message may be null.
			throw new UnableToInstrumentException(t.getMessage());
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"defineGetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", returnMethod); //$NON-NLS-1$
		}
		return returnMethod;
	}

	/**
	 * Defines a setter method
	 * 
	 * @param setterMethod
	 *            IDefineNewFieldGetSetMethod
	 * @param defineNewField
	 *            IDefineNewField
	 * @return MethodNode for the setter method
	 * @throws UnableToInstrumentException
	 *             if the setter method cannot be created (for example if its
	 *             type is not compatible with that of the field)
	 */
	private MethodNode defineSetterMethod(
			IDefineNewFieldGetSetMethod setterMethod,
			IDefineNewField defineNewField)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"defineSetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", setterMethod, defineNewField); //$NON-NLS-1$
		}
		MethodNode returnMethod = null;
		try {
			JavaType argumentType = JavaType
					.getTypeFor(internalizeClassName(setterMethod
							.getArgumentType()));
			if (defineNewField.getType().isPrimitive() != argumentType
					.isPrimitive()) {
				throw new UnableToInstrumentException(
						"Cannot create setter method " + setterMethod.getName() //$NON-NLS-1$
								+ " for class " + cn.name + " and field " //$NON-NLS-1$ //$NON-NLS-2$
								+ defineNewField.getFieldName()
								+ " because setter argument type " //$NON-NLS-1$
								+ argumentType.getExternalRepresentation()
								+ " is not compatible with field type " //$NON-NLS-1$
								+ defineNewField.getType()
										.getExternalRepresentation());
			}
			StringBuffer methodSignature = new StringBuffer();
			// Example: an argument type of int gives the descriptor "(I)V".
			methodSignature
					.append("(").append(argumentType.getSignatureRepresentation()).append(")V"); //$NON-NLS-1$ //$NON-NLS-2$
			returnMethod = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC,
					setterMethod.getName(), methodSignature.toString(), null,
					null);
			returnMethod.instructions.add(factory.generateALoad(0));
			// Two slots cover "this" plus a one-slot argument. A long or double argument takes two
			// slots, which is handled below.
			returnMethod.maxLocals = 2;
			if (!defineNewField.getType().isPrimitive()) {
				returnMethod.instructions.add(factory.generateALoad(1));
				// Here the cast goes toward the field type; it is skipped when the types match or
				// the field is Object, since any reference can be stored there.
				if (argumentType.getExternalRepresentation().equals(defineNewField.getType().getExternalRepresentation()) ||
						defineNewField.getType().getExternalRepresentation().equals("java.lang.Object")) { //$NON-NLS-1$
					// Okay to continue - don't do casting
				} else {
					// Do casting
					returnMethod.instructions.add(factory.generateCheckCast(
							externalizeClassName(defineNewField.getType().getExternalRepresentation())));
				}
			} else {
				returnMethod.instructions.add(getPrimitiveLoadInstruction(
						argumentType, 1));
				// A long or double argument fills slots 1 and 2, so maxLocals becomes 3.
				if (argumentType.getLocalVariableSize() == 2) {
					returnMethod.maxLocals++;
				}
			}
			returnMethod.instructions.add(factory.generatePutField(externalizeClassName(cn.name), defineNewField.getFieldName(), defineNewField.getType().getSignatureRepresentation()));
			returnMethod.instructions.add(factory.generateRETURN());
		} catch (UnableToInstrumentException utie) {
			throw utie;
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"defineSetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", t); //$NON-NLS-1$
			}
			throw new UnableToInstrumentException(t.getMessage());
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"defineSetterMethod(IDefineNewFieldGetSetMethod getterMethod, IDefineNewField defineNewField)", returnMethod); //$NON-NLS-1$
		}
		return returnMethod;
	}

	/**
	 * Checks the image of a new class to see whether any methods in that class
	 * exceed the maximum Java code size. If this is found, a warning is
	 * logged.
	 * 
	 * @param newClassFileImage
	 *            byte[]
	 * @return true if the class has no methods that are too long, false if one
	 *         or more methods are too long or an error occurred while parsing
	 *         the class image
	 */
	private boolean testForLongMethods(byte[] newClassFileImage) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.entry(
							LogLevel.DEBUG_MID,
							this,
							"testForLongMethods(byte[] newClassFileImage)", newClassFileImage); //$NON-NLS-1$
		}
		// The result starts as true, so an image with no methods passes.
		boolean bReturn = true;
		try {
			IQuicklyParsedClass newParsedClass = new FastClassParser()
					.parseClass(newClassFileImage);
			IMethod[] methods = newParsedClass.getMethods();
			// The loop stops at the first method that is too long, so only that method is logged.
			for (int i = 0; i < methods.length && bReturn; i++) {
				// 0xFFFE (65534) is used as the limit; a method whose code is larger than this
				// fails the check. Null entries are skipped.
				if (methods[i] != null && methods[i].getCodeSize() > 0xFFFE) {
					if (traceLogger.isLogging(LogLevel.WARN)) {
						traceLogger
								.log(
										LogLevel.WARN,
										this,
										"testForLongMethods(byte[] newClassFileImage)", "Verification failed for class " + CI.className + " because method with name " + methods[i].getName() + " and signature " + methods[i].getDescriptor() + " exceeds maximum Java code size"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					bReturn = false;
				}
			}
		} catch (Throwable t) {
			if (traceLogger.isLogging(LogLevel.ERROR)) {
				traceLogger
						.exception(
								LogLevel.ERROR,
								this,
								"testForLongMethods(byte[] newClassFileImage)", t); //$NON-NLS-1$
			}
			bReturn = false;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger
					.exit(
							LogLevel.DEBUG_MID,
							this,
							"testForLongMethods(byte[] newClassFileImage)", bReturn); //$NON-NLS-1$
		}
		return bReturn;
	}
}
