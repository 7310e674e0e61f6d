package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IAppClassSelectionSet;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.lockmanagement.Lock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

/**
 * Adds methodEntry, methodExit and methodException callbacks around selected methods. State such
 * as methodId and localVariableIndex is per method, so one instance must process one method at a
 * time, in order: modifyMethodStart, examineInstruction for each instruction, then
 * modifyMethodEnd.
 */
class MethodEntryExitBCIComponent extends BCIComponentBase {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + 
			"\n" + 
			"5724-L62\n" + 
			"\n" + 
			"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" + 
			"\n" + 
			"US Government Users Restricted Rights - Use, duplication or\n" + 
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	
	public static final String ID = "@(#)30 1.8.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/MethodEntryExitBCIComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/25/09 12:21:58";
	
	public static final String MAINT = "@(#) 179065,179367,181312,181666,182037,183031,183075,184117,186199,189922,PK82770";
	
	/** Trace logger. */
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.MethodEntryExitBCIComponent";
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	private static final String METHOD_ENTRY_CALLBACK = "methodEntry";
	private static final String METHOD_EXIT_CALLBACK = "methodExit";
	private static final String METHOD_EXCEPTION_CALLBACK = "methodException";
	
	private static final String ENTRY_EXIT_ENABLED_FIELD_NAME = "_cyn_EntryExitEnabled";
	
	/**
	 * Order matters: callbackMethods is indexed by position, with 0 for entry, 1 for exit and 2
	 * for exception.
	 */
	private static final String[] callbackTypeNames = {
		METHOD_ENTRY_CALLBACK,
		METHOD_EXIT_CALLBACK,
		METHOD_EXCEPTION_CALLBACK,
	};
	
	/**
	 * A method with more than this many non-label instructions is never treated as trivial.
	 */
	private static final int MAX_TRIVIAL_METHOD_INSTRUCTIONS = 10;

	private boolean methodBeingModified;

	/**
	 * unique ID assigned to the method by the AppClassInstrumenter
	 */
	private int methodId;

	/** Local variable which holds the status of the method entry callback */
	private int localVariableIndex = -1;

	/** instruction which is the effective start of the method */
	private LabelNode startOfMethod;
	
	/**
	 * Defines the callback methods to be used for this component; this will
	 * be null if we cannot set up this component.
	 */
	private ICallbackMethod callbackMethods[];
	private ICallbackClass callbackClass;
	
	/**
	 * Name of generated field which is used to enable/disable instrumentation
	 * when using an external boot component which manages the enablement.
	 */
	private String callbackActiveFieldName;

	/** Indicates whether the method entry callback was instrumented */
	private boolean entryCallbackInstrumented;
	/** Indicates whether a class was modified */
	private boolean classWasInstrumented;

	/**
	 * Reset to -1 for each method but not otherwise read in this class.
	 */
	private int tempLocVarForConsumerMask;
	
	/**
	 * If this method is a constructor then the entry instrumentation is added
	 * after the call to the super class constructor.
	 * This field holds the node for this instruction.
	 */
	private AbstractInsnNode superClassInitCaller;
	
	/** Callback definition shared by all instances of this component */
	private static BCIComponentBase.BCIComponentCallbackDefinition callbackDefinition = null;
	/**
	 * Set once, under classLock, with the definition from the first constructor that gets the
	 * lock. Later instances reuse it even if their own getCallbacks result would differ.
	 */
	private static volatile boolean gotCallbackDefinitions = false;
	
	/** Lock used to ensure that only one thread modifies the callbackDefinition */
	private static Lock classLock = new Lock("MethodEntryExitBCIComponent.classLock");

	public MethodEntryExitBCIComponent(
			AppClassInstrumenter appClassInstrumenter,
			IAppClassSelectionSet selectionSet, 
			IAppClassSelection classSelection)
		throws UnableToInstrumentException {
		super(appClassInstrumenter, selectionSet, classSelection);
		final String METHOD_NAME = "MethodEntryExitBCIComponent(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD_NAME, new Object[] {appClassInstrumenter, selectionSet, classSelection});
		
		// The definition is built outside the lock, so several threads may build one; only the
		// first to set the flag is kept.
		if (!gotCallbackDefinitions) {
			BCIComponentBase.BCIComponentCallbackDefinition newCallbackDefinition = getCallbacks(callbackTypeNames);
			try {
				// If the lock is not obtained, the Throwable is logged and execution continues.
				// callbackDefinition may then still be null, and this component turns itself off.
				classLock.obtainExclusive(500, true);
				try {
					if (!gotCallbackDefinitions) {
						callbackDefinition = newCallbackDefinition;
						
						gotCallbackDefinitions = true;
					}
				} finally {
					classLock.release();
				}
			} catch (Throwable t) {
				if (traceLogger.isLogging(LogLevel.ERROR))
					traceLogger.exception(LogLevel.ERROR, this, METHOD_NAME, t);
				
				/** if we don't get a lock then we'll just drop into the code below */
			}
		}
		// A null callbackMethods is the marker for "cannot instrument". Every later method checks
		// it before using callbacks.
		if (callbackDefinition != null) {
			callbackMethods = callbackDefinition.callbackMethods;
			callbackClass = callbackDefinition.callbackClass;
			
			if (appClassInstrumenter.verifyLoadable(callbackClass)) {
				// Without a loadable callback class, callbackActiveFieldName stays null, and
				// generated entry code has no enablement check.
				callbackActiveFieldName = ENTRY_EXIT_ENABLED_FIELD_NAME;
			} else {
				/** if the class is not loadable then we can't actually use this callback component */
				callbackMethods = null;
			}
		} else {
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
				traceLogger.log(LogLevel.DEBUG_MIN, this, METHOD_NAME, "Unable to build MethodEntryExitBCIComponent " +
						"for selectionSet: " + selectionSet.toString() +
						" and classSelection: " + classSelection.toString() +
						" because callbackDefinition is not available");
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD_NAME);
	}

	/**
	 * Determine whether this component requires instrumentation for the
	 * specified class.  This method must have no side affects; it must not
	 * change any fields in this class.
	 * 
	 * @return boolean value indicating whether or not changes should be made
	 */
	public boolean instrumentationRequired() {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, "instrumentationRequired()");
		
		// Both conditions are needed: the class must be selected, and the callback definition must
		// have loaded.
		boolean bReturn = classSelection.modifyClassForMethodEntryExit(BCIHelper.internalizeClassName(appClassInstrumenter.cn.name)) &&
				(callbackMethods != null);
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentationRequired()", bReturn);
		return bReturn;
	}

	/**
	 * Called before the instructions of a method are examined.  For ordinary methods
	 * the method entry callback is inserted at the start of the method; for constructors
	 * the call to the super class constructor is located so that the entry callback
	 * can be inserted after it in examineInstruction.
	 * 
	 * @param cn
	 * @param method - this will contain the information about the method we're going to process
	 * @param methodStatus - this should be used by all of the components to stores
	 * 							info about what has been done to the class/method and if any
	 * 							class library dependencies have been introduced.
	 */
	public void modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus) 
				throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
					new Object[] {cn, method, methodStatus});

		super.modifyMethodStart(cn, method, methodStatus);

		String methodName = appClassInstrumenter.methodAliasManager.getOriginalMethodName(method);
		String methodSignature = method.desc;

		/**
		 * We weren't sure earlier that this method would even be examined.  If it is
		 * then lets go ahead and perform the instrumentation.
		 */
		methodBeingModified = false;
		entryCallbackInstrumented = false;
		tempLocVarForConsumerMask = -1;

		if ((callbackMethods != null)      /** if there are any callback methods */
				&& classSelection.shouldInstrumentMethodEntryExit(BCIHelper.internalizeClassName(cn.name), methodName, methodSignature)) {

			boolean isTrivialMethod = false;

			// Triviality is only checked when the selection asks for it. Otherwise even tiny
			// methods get callbacks.
			if (classSelection.shouldIgnoreTrivial(BCIHelper.internalizeClassName(cn.name), methodName)) {
				if (isTrivialMethod(method))
					isTrivialMethod = true;
			}

			if (!isTrivialMethod) {
				methodBeingModified = true;
				
				// Constructors get their entry code later, in examineInstruction, because nothing
				// may use "this" before the super constructor runs.
				if (!methodName.equals("<init>")) {
					InsnList instructionList = generateMethodEntryCallback(method, cn, methodStatus);
					
					/**
					 * All of the new instructions will be added immediately after the beginning of the method
					 */
					method.instructions.insert(instructionList);
					
					appClassInstrumenter.currentMethodWasModified = true;
					entryCallbackInstrumented = true;
					classWasInstrumented = true;
					
					if (BCIHelper.bciTraceLoggerEnabled) {
						appClassInstrumenter.defineTraceMessage(
								"Defined application method entry instrumentation in method " + method.name);
					}
				} else {
					/**
					 * We're dealing with a constructor.  The instrumentation cannot be added until AFTER
					 * the super class constructor is called by this constructor.  We can identify the
					 * call to the super class by a MethodInstruction on this or super on name <init>
					 * with a method return type of V.
					 */
					superClassInitCaller = appClassInstrumenter.locateSuperClassConstructorCall(method.instructions);
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
	}
	
	/**
	 * Builds the entry sequence. The status local starts at 0 before startOfMethod, so the
	 * exception handler can tell whether entry completed. The callback is skipped when the
	 * enablement int is 0.
	 */
	private InsnList generateMethodEntryCallback(MethodNode method, ClassNode cn, BCIHelper.MethodStatus methodStatus) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, "generateMethodEntryCallback(MethodNode method, ClassNode cn, BCIHelper.MethodStatus methodStatus)",
					new Object[] {method, cn, methodStatus});
		
		String methodName = appClassInstrumenter.methodAliasManager.getOriginalMethodName(method);
		String methodSignature = method.desc;
		
		InsnList instructionsToInsert = new InsnList();
		// Sets methodId as a side effect; the exit and exception code generated later reuses it,
		// so this must run before them.
		methodId = appClassInstrumenter.registerMethod(methodName, methodSignature);
		
		/**
		 * Now create a local variable to hold the status of the method entry callback instrumentation.
		 * We'll initialize it to 0, indicating that the method entry callback hasn't been called for
		 * this call to the method.
		 */
		localVariableIndex = methodStatus.nextLocVar++;
		
		/**
		 * This boolean local variable holds the status of the method entry callback execution.
		 * We initialize it to 0, indicating that the method entry callback hasn't been called yet.
		 */
		instructionsToInsert.add(factory.generateIconst(0));
		instructionsToInsert.add(factory.generateIStore(localVariableIndex));
		
		/**
		 * We mark the start of the method here.
		 */
		startOfMethod = new LabelNode(new Label());
		// startOfMethod becomes the start of the try range in modifyMethodEnd. The status store
		// above lies outside that range, so the handler never sees an uninitialized local.
		instructionsToInsert.add(startOfMethod);
		
		/**
		 * In some cases we need to create a local variable to hold the Class object used
		 * as the parameter to the entry and exit callbacks.  Specifically, if we're getting
		 * the Class object from a local variable then there is a chance that the local
		 * variable will be modified by the method, so we need to save it.
		 * 
		 * Note that if the entry/exit handling appears also in the constructor then another
		 * local variable will be created to save the Class object.
		 */
		if ((appClassInstrumenter.howToPushClassForCallback == 3)
				&& (methodStatus != null)) {
			instructionsToInsert.add(appClassInstrumenter.generateGetClassObjectInstructions());
			
			methodStatus.classObjectLocVar = methodStatus.nextLocVar++;
			instructionsToInsert.add(factory.generateAStore(methodStatus.classObjectLocVar));
		}

		LabelNode branchAroundCall = null;

		if (callbackActiveFieldName != null) {
			branchAroundCall = new LabelNode(new Label());
			
			if (BCIHelper.addNewFieldsToClass) {
				/**
				 * The callback enablement flag is an int.  If it is zero then we don't perform
				 * the callback.
				 */
				instructionsToInsert.add(factory.generateGetStatic(BCIHelper.externalizeClassName(cn.name), callbackActiveFieldName, BCIHelper.intType.getSignatureRepresentation()));

				/** 
				 * We've decided to use this field, so lets add it to the class
				 */
				appClassInstrumenter.createActiveCallbackField(callbackActiveFieldName, BCIHelper.intType);
			} else {
				/**
				 * This will decode to the following:
				 * 		getstatic com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/EntryExitInstrumentationManager.appClassEnabledFields [I
				 * 		iconst <class id>
				 * 		iaload
				 */
				instructionsToInsert.add(factory.generateGetStatic(BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager"), "appClassEnabledFields", BCIHelper.intArrayType.getSignatureRepresentation()));
				instructionsToInsert.add(factory.generateIconst(appClassInstrumenter.getClassId()));
				instructionsToInsert.add(factory.generateIALoad());
			}
			// Jumps past the callback when the flag is 0. The status local then stays 0, so the
			// exit and exception callbacks are skipped too.
			instructionsToInsert.add(factory.generateIfJump("eq", branchAroundCall));
		}
		
		// Pushes the first callback argument, java.lang.Class. Any other value of
		// howToPushClassForCallback pushes nothing, which leaves the stack unbalanced for the call
		// that follows.
		switch (appClassInstrumenter.howToPushClassForCallback) {
		case 1: /** class object held in a static field */
		{
			String classObjectFieldName = appClassInstrumenter.getClassObjectFieldName();

			instructionsToInsert.add(factory.generateGetStatic(
					BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
					classObjectFieldName, BCIHelper.classType.getSignatureRepresentation()));
		}
			break;
		case 2: /** no class object */
			instructionsToInsert.add(factory.generateAConstNull());
			break;
		case 3: /** class object held in a local variable */
			instructionsToInsert.add(factory.generateALoad(methodStatus.classObjectLocVar));
			break;
		}
		
		instructionsToInsert.add(factory.generateIconst(methodId));

		// The stack here is Class and then int methodId, matching the two parameters that
		// validateCallback requires.
		instructionsToInsert.add(factory.generateInvokeStatic(
				AppClassInstrumenter.externalizeClassName(callbackClass.getClassName()),
				callbackMethods[0].getMethodName(), 
				callbackMethods[0].getMethodSignature()));
		
		/**
		 * If the method entry callback returns a boolean then we save it in the local
		 * variable that controls whether the exit callbacks run.  Otherwise we just assume
		 * that the exit callbacks should run.
		 */
		JavaType callbackReturnType = callbackMethods[0].getReturnType();
		// With a boolean return, the callback's own answer decides whether exit and exception
		// callbacks run for this call. Any other non-void result is popped and replaced by 1.
		if ((callbackReturnType != null)
				&& !callbackReturnType.getExternalRepresentation().equals("void")) {
			if (!callbackReturnType.getExternalRepresentation().equals("boolean")) {
				/**
				 * If it's not a boolean then we just want to pop off the returned value, because
				 * we aren't going to be using it
				 */
				instructionsToInsert.add(factory.generatePop());
				instructionsToInsert.add(factory.generateIconst(1));
			}

			instructionsToInsert.add(factory.generateIStore(localVariableIndex));
		} else {
			/**
			 * If there is no return value then we just assume that we want to run the entry/exit
			 * callback wrappers for this method.
			 */
			instructionsToInsert.add(factory.generateIconst(1));
			instructionsToInsert.add(factory.generateIStore(localVariableIndex));
		}
		
		if (branchAroundCall != null) {
			instructionsToInsert.add(branchAroundCall);
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, "generateMethodEntryCallback(MethodNode method, ClassNode cn, BCIHelper.MethodStatus methodStatus)", instructionsToInsert);
		return instructionsToInsert;
	}

	/**
	 * This method must be implemented in order to perform the actual instrumentation during
	 * the examination of the instructions in a method.
	 * 
	 * @param currentInstruction
	 * @param mci  iterator over the instructions of the method
	 * @param cn ClassNode which should be passed into other appClassInstrumenter methods to identify the current class
	 * @param mi MethodNode which should be passed into other appClassInstrumenter methods to identify the current method
	 * @param lineNumber current line number if available
	 * @param methodStatus - this should be used by all of the components to stores
	 * 							info about what has been done to the class/method and if any
	 * 							class library dependencies have been introduced.
	 * @throws UnableToInstrumentException
	 */
	public void examineInstruction(AbstractInsnNode currentInstruction, CodeIterator mci, ClassNode cn, MethodNode mi,
			int lineNumber, BCIHelper.MethodStatus methodStatus) 
				throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
			traceLogger.entry(LogLevel.DEBUG_MAX, this, 
					"examineInstruction(AbstractInsnNode currentInstruction, CodeIterator mci, ClassNode cn, MethodNode mi, int lineNumber, BCIHelper.MethodStatus methodStatus)", 
					new Object[] {currentInstruction, mci, cn, mi, new Integer(lineNumber), methodStatus}); 

		super.examineInstruction(currentInstruction, mci, cn, mi, lineNumber, methodStatus);
		
		if (methodBeingModified) {
			int opCode = currentInstruction.getOpcode();

			if (((opCode == Opcodes.ARETURN) ||
					(opCode == Opcodes.DRETURN) ||
					(opCode == Opcodes.FRETURN) ||
					(opCode == Opcodes.IRETURN) ||
					(opCode == Opcodes.LRETURN) ||
					(opCode == Opcodes.RETURN))) {
				// Return opcodes seen in a constructor before the super call get no exit code,
				// since entry is not in place yet.
				if (entryCallbackInstrumented) {
					/**
					 * Lets insert our exit callback code right before this instruction.  Later
					 * when we are done we will create a special catch clause for the exception
					 * case.
					 */
					InsnList instructionsToInsert = new InsnList();
					
					LabelNode branchAround = new LabelNode(new Label());
					// Runs the exit callback only if entry ran and allowed it; the status local is
					// nonzero.
					instructionsToInsert.add(factory.generateILoad(localVariableIndex));
					instructionsToInsert.add(factory.generateIfJump("eq", branchAround));

					switch (appClassInstrumenter.howToPushClassForCallback) {
					case 1: /** class object held in a static field */
					{
						String classObjectFieldName = appClassInstrumenter.getClassObjectFieldName();

						instructionsToInsert.add(factory.generateGetStatic(
								BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
								classObjectFieldName, BCIHelper.classType.getSignatureRepresentation()));
					}
						break;
					case 2: /** no class object */
						instructionsToInsert.add(factory.generateAConstNull());
						break;
					case 3: /** class object held in a local variable */
						// If case 3 has no saved local, the Class object is fetched again at this
						// return.
						if (methodStatus.classObjectLocVar >= 0)
							instructionsToInsert.add(factory.generateALoad(methodStatus.classObjectLocVar));
						else
							/** Looks like we don't have a local variable, which is odd */
							instructionsToInsert.add(appClassInstrumenter.generateGetClassObjectInstructions());
						break;
					}
					
					instructionsToInsert.add(factory.generateIconst(methodId));
					
					instructionsToInsert.add(factory.generateInvokeStatic(
							AppClassInstrumenter.externalizeClassName(callbackClass.getClassName()),
							callbackMethods[1].getMethodName(), 
							callbackMethods[1].getMethodSignature()));

					/**
					 * If the method exit instrumentation has a return value then we pop it off.
					 */
					JavaType callbackReturnType = callbackMethods[1].getReturnType();
					if ((callbackReturnType != null)
							&& !callbackReturnType.getExternalRepresentation().equals("void")) {
						// A non-void exit result is popped so the return value underneath stays on
						// top for the return instruction.
						instructionsToInsert.add(factory.generatePop());
					}
					
					instructionsToInsert.add(branchAround);

					/**
					 * insert BEFORE the current instruction
					 */
					mci.insertAll(instructionsToInsert);

					appClassInstrumenter.currentMethodWasModified = true;

					if (BCIHelper.bciTraceLoggerEnabled) {
						appClassInstrumenter.defineTraceMessage(
								"Defined application method exit instrumentation in method " + mi.name);
					}
				}
			} else if ((opCode == Opcodes.INVOKESPECIAL)
					&& appClassInstrumenter.methodAliasManager.getOriginalMethodName(mi).equals("<init>")
					&& !entryCallbackInstrumented
					&& (superClassInitCaller != null)
					&& (superClassInitCaller == currentInstruction)) {
				InsnList methodEntryList = generateMethodEntryCallback(mi, cn, methodStatus);

				/** add these instructions AFTER the current instruction, which is a call to the super class's constructor */
				mci.addAll(methodEntryList);

				appClassInstrumenter.currentMethodWasModified = true;
				classWasInstrumented = true;
				entryCallbackInstrumented = true;
				// Cleared so that no later instruction matches again and inserts a second entry
				// sequence.
				superClassInitCaller = null;

				if (BCIHelper.bciTraceLoggerEnabled) {
					appClassInstrumenter.defineTraceMessage(
							"Defined application method entry instrumentation in method " + mi.name);
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
			traceLogger.exit(LogLevel.DEBUG_MAX, this, 
					"examineInstruction(AbstractInsnNode currentInstruction, CodeIterator mci, ClassNode cn, MethodNode mi, int lineNumber, BCIHelper.MethodStatus methodStatus)"); 
	}

	/**
	 * At the end of the method modification this method is called in order to perform
	 * any final operations; some methods will have additional instructions to insert,
	 * but some methods may just use a static field in the class which will be added
	 * later by the class instrumenter
	 * 
	 * @param cn ClassNode representing the class being modified
	 * @param method MethodNode describing the method to be modified
	 * @param methodStatus current status object for the method
	 * @exception UnableToInstrumentException
	 */
	public void modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus) 
				throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
					new Object[] {cn, method, methodStatus});

		super.modifyMethodEnd(cn, method, methodStatus);
		
		// Only methods whose entry code was actually inserted get the handler, because
		// localVariableIndex and startOfMethod are valid only then.
		if (methodBeingModified
				&& entryCallbackInstrumented) {
			// endLabel both ends the protected range and starts the handler, so the handler never
			// covers itself.
			LabelNode endLabel = new LabelNode(new Label());
			
			InsnList newInstructions = new InsnList();

			/**
			 * This is at the end of the method; we need to put out a method exit
			 * handler for an abnormal case.  This handler must determine if the
			 * method entry callback was executed; if not it just rethrows
			 * the exception without any callback activity.
			 */
			
			/**
			 * Now that we've generated all of the required method exit codes
			 * then we can put out a catch handler around the entire method,
			 * doing a rethrow of the original exception after we've 
			 * finished with the method exception callback handling.
			 */
			newInstructions.add(endLabel);
			
			/**
			 * At this point of the program we've either caught an exception that was raised by
			 * the callback or we have caught the exception thrown by the actual method being
			 * instrumented.  If the local variable holding the method entry status tells us
			 * that we didn't get beyond the definition of startOfMethod then we need to simply
			 * propagate the error.
			 */
			JavaType callbackParms[] = callbackMethods[2].getParms();
			JavaType callbackReturn = callbackMethods[2].getReturnType();
			
			LabelNode branchAround = new LabelNode(new Label());
			
			/**
			 * If the method entry callback was not called yet then
			 * we're done; skip over this whole sequence of instructions
			 * and go on to call the rethrow instruction.
			 */
			newInstructions.add(factory.generateILoad(localVariableIndex));
			// A status of 0 means entry did not run, was disabled, or returned false. The
			// Throwable is then rethrown with no callback.
			newInstructions.add(factory.generateIfJump("eq", branchAround));
			
			/**
			 * If the method exception callback we're going to call passes in the
			 * Throwable then we must generate an object for it.
			 */
			int tempThrowableVar = -1;
			
			// For a three-parameter exception callback, the Throwable is copied into a new local
			// so it stays on the stack for the final athrow. It is then reloaded as the third
			// argument after Class and methodId.
			if (callbackParms.length == 3) {
				/**
				 * We must create a temporary variable to hold the Throwable object so that
				 * it can be passed as the third parameter to the callback
				 */
				newInstructions.add(factory.getDup());
				
				tempThrowableVar = methodStatus.nextLocVar++;
				
				newInstructions.add(factory.generateAStore(tempThrowableVar));
			}

			switch (appClassInstrumenter.howToPushClassForCallback) {
			case 1: /** class object held in a static field */
			{
				String classObjectFieldName = appClassInstrumenter.getClassObjectFieldName();

				newInstructions.add(factory.generateGetStatic(
						BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
						classObjectFieldName, BCIHelper.classType.getSignatureRepresentation()));
			}
				break;
			case 2: /** no class object */
				newInstructions.add(factory.generateAConstNull());
				break;
			case 3: /** class object obtained again */
				// Case 3 always fetches the Class object again here. The handler can run before
				// the saved local was stored, or after the method overwrote it.
				newInstructions.add(appClassInstrumenter.generateGetClassObjectInstructions());
				break;
			}
					
			newInstructions.add(factory.generateIconst(methodId));

			if (tempThrowableVar >= 0) {
				newInstructions.add(factory.generateALoad(tempThrowableVar));
			}
			
			newInstructions.add(factory.generateInvokeStatic(
					AppClassInstrumenter.externalizeClassName(callbackClass.getClassName()),
					callbackMethods[2].getMethodName(), 
					callbackMethods[2].getMethodSignature()));

			/**
			 * If the method exception instrumentation has a return value then we pop it off.
			 */
			if ((callbackReturn != null)
					&& !callbackReturn.getExternalRepresentation().equals("void")) {
				newInstructions.add(factory.generatePop());
			}
			
			/**
			 * finish off the branch alternative.
			 */
			newInstructions.add(branchAround);
						
			/**
			 * Rethow the exception - this code isn't actually reached normally.
			 */
			newInstructions.add(factory.generateAThrow());
			
			/**
			 * Generate all of these new instructions at the END of the method.  This
			 * won't be executed normally.  Instead we'll have a try/catch block
			 * hanging off of this method.
			 */
			method.instructions.add(newInstructions);
			
			/**
			 * Register the try/catch block on the method.
			 */
			TryCatchBlockNode tryCatch = new TryCatchBlockNode(
					startOfMethod, endLabel, 
					endLabel, 
					AppClassInstrumenter.externalizeClassName("java.lang.Throwable"));
			method.tryCatchBlocks.add(tryCatch);

			if (BCIHelper.bciTraceLoggerEnabled) {
				appClassInstrumenter.defineTraceMessage(
						"Defined application method exception instrumentation in method " + method.name);
			}
		}
				
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
	}
	
	/**
	 * Returns true when the method has at most MAX_TRIVIAL_METHOD_INSTRUCTIONS non-label nodes, no
	 * method calls, and no jump to a label already seen. Line-number and frame nodes also count
	 * toward the limit. An empty method counts as trivial.
	 */
	private boolean isTrivialMethod(MethodNode method) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
			traceLogger.entry(LogLevel.DEBUG_MAX, this, "isTrivialMethod(MethodNode method)", method);

		boolean bReturn;
		
		/**
		 * Lets organize our scan so that we can quickly return if this method doesn't look
		 * trivial
		 */
		int instructionCount = 0;
		Iterator iter = method.instructions.iterator();
		
		ArrayList listOfLabels = new ArrayList();
		
		bReturn = true;
		while (iter.hasNext()) {
			Object nextInst = iter.next();

			if (nextInst instanceof LabelNode) {
				listOfLabels.add(((LabelNode) nextInst).getLabel());
			} else if (nextInst instanceof AbstractInsnNode) {
				instructionCount++;
	
				if (instructionCount > MAX_TRIVIAL_METHOD_INSTRUCTIONS) {
					/**
					 * The method is way too long to be trivial; lets get out
					 * of the building quickly.
					 */
					bReturn = false;
					break;
				}
	
				if (nextInst instanceof MethodInsnNode) {
					/**
					 * We've got a call to another method.  We know that this is not trivial;
					 * get out of here.
					 */
					bReturn = false;
					break;
				} else if (nextInst instanceof JumpInsnNode) {
					JumpInsnNode jump = (JumpInsnNode) nextInst;

					// A jump to a label seen earlier is a backward branch, which means a possible
					// loop. Forward jumps are allowed.
					if (listOfLabels.contains(jump.label.getLabel())) {
						/**
						 * We've got a back branch, which means that this method
						 * is probably not trivial
						 */
						bReturn = false;
						break;
					}
				}
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
			traceLogger.exit(LogLevel.DEBUG_MAX, this, "isTrivialMethod(MethodNode method)", bReturn);
		return bReturn;
	}

	/**
	 * Provide any final instructions that need to be put into the class source for the
	 * overall class modification.  
	 * 
	 * Note that the listOfCallbackClasses may be expanded by this method.  The list contains
	 * ICallbackClass instances.
	 * 
	 * @param cn ClassNode representing the class to be modified. Note that the MethodNodes within
	 * 		this ClassNode will not have been modified yet - this must be done later. You can
	 * 		add new methods and fields in this method.
	 * @param listOfCallbackClasses if any class has definitions to be added into the instrumented class
	 */
	public void doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)
			throws UnableToInstrumentException {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, "doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)", cn, listOfCallbackClasses);
		
		super.doOverallClassModificationEnd(cn, listOfCallbackClasses);

		// Runs only if some method in the class got entry code. When fields are added to the
		// class, the static initializer must then register the enablement field.
		if (classWasInstrumented) {
			if (BCIHelper.addNewFieldsToClass) {
				if (callbackClass != null) {
					listOfCallbackClasses.add(callbackClass);
				}
				
				// The registration code relies on the class object static field (case 1), even if
				// howToPushClassForCallback is a different case.
				MethodNode classInitMethod = appClassInstrumenter.locateStaticInitializer();
				
				InsnList instructions = new InsnList();
				
				/**
				 * This startLabel will be used for the generation of the exception
				 * handler
				 */
				LabelNode startLabel = new LabelNode(new Label());
				instructions.add(startLabel);

				/**
				 * Register the enablement field with the entry/exit manager of the
				 * aspect manager boot module.  The code looks as follows:
				 *
				 * invokestatic com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/AspectManagerBoot.getInstance
				 * invokeinterface com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAspectManagerBoot.getEntryExitManager
				 * getstatic <class object field> Ljava/lang/Class;
				 * ldc <enablement field name>
				 * invokevirtual com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/EntryExitInstrumentationManager.defineAppInstrumentationEnableField (Ljava/lang/Class;Ljava/lang/String;)V
				 */
				instructions.add(factory.generateInvokeStatic(
						AppClassInstrumenter.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot"),
						"getInstance", 
						"()" + JavaType.getTypeFor("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot").getSignatureRepresentation()));
				
				instructions.add(factory.generateInvokeInterface(
						AppClassInstrumenter.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot"),
						"getEntryExitManager",
						"()" + JavaType.getTypeFor("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager").getSignatureRepresentation()));

				String classObjectFieldName = appClassInstrumenter.getClassObjectFieldName();

				instructions.add(factory.generateGetStatic(
						BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
						classObjectFieldName, BCIHelper.classType.getSignatureRepresentation()));

				// callbackActiveFieldName is non-null here only if it was set in the constructor.
				// The entry code also needed it to get this far under addNewFieldsToClass.
				instructions.add(factory.generateLDC(callbackActiveFieldName));
				
				instructions.add(factory.generateInvokeVirtual(
						AppClassInstrumenter.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.EntryExitInstrumentationManager"),
						"defineAppInstrumentationEnableField",
						"(" + BCIHelper.classType.getSignatureRepresentation()
				+ BCIHelper.stringType.getSignatureRepresentation() + ")V"));
				
				/**
				 * These labels mark the exception handler and the code following it
				 */
				LabelNode startOfHandler = new LabelNode(new Label());
				LabelNode aroundHandler = new LabelNode(new Label());
				
				// Normal flow jumps over the handler, so the handler runs only when registration
				// throws.
				instructions.add(factory.generateGoTo(aroundHandler));
				
				/**
				 * Define the handler itself
				 */
				instructions.add(startOfHandler);
				
				InsnList handlerCode = appClassInstrumenter.generateLogThrowableInstructions(classInitMethod);
				instructions.add(handlerCode);
				
				instructions.add(aroundHandler);

				// Any Throwable during registration is logged and swallowed, so a registration
				// failure does not stop the static initializer.
				TryCatchBlockNode tryCatch = new TryCatchBlockNode(
						startLabel, startOfHandler, 
						startOfHandler,
						AppClassInstrumenter.externalizeClassName("java.lang.Throwable"));
				classInitMethod.tryCatchBlocks.add(tryCatch);
				
				/**
				 * Insert the new instruction at the start of the static
				 * initializer method
				 */
				classInitMethod.instructions.insert(instructions);
				
				if (BCIHelper.bciTraceLoggerEnabled) {
					appClassInstrumenter.defineTraceMessage("Created method entry/exit registration instructions in static initializer");
				}
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, "doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)");
	}

	/**
	 * Validate that the callback type matches the expected signature
	 */
	protected boolean validateCallback(String callbackType, ICallbackMethod callbackMethod) {
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.entry(LogLevel.DEBUG_MID, this, "validateCallback(String callbackType, ICallbackMethod callbackMethod)", callbackType, callbackMethod);

		boolean bReturn = false;
		
		// Entry and exit callbacks must take exactly (Class, int). The exception callback may also
		// take a Throwable as a third parameter; modifyMethodEnd checks this length of 3.
		if (callbackType.equals(METHOD_ENTRY_CALLBACK)
				|| callbackType.equals(METHOD_EXIT_CALLBACK)) {
			/**
			 * The callback signature is the class of the current method,
			 * the method ID to match up with the callbacks
			 */
			JavaType callbackParms[] = callbackMethod.getParms();
			
			if ((callbackParms != null)
					&& (callbackParms.length == 2)
					&& callbackParms[0].getExternalRepresentation().equals("java.lang.Class")
					&& callbackParms[1].getExternalRepresentation().equals("int")) {
				bReturn = true;
			}
		} else if (callbackType.equals(METHOD_EXCEPTION_CALLBACK)) {
			/**
			 * The callback signature is the class of the current method,
			 * the method ID to match up with the callbacks, and possibly
			 * the Throwable object
			 */
			JavaType callbackParms[] = callbackMethod.getParms();
			
			if ((callbackParms != null)
					&& ((callbackParms.length == 2)
							|| (callbackParms.length == 3))
					&& callbackParms[0].getExternalRepresentation().equals("java.lang.Class")
					&& callbackParms[1].getExternalRepresentation().equals("int")) {
				bReturn = true;
				
				if ((callbackParms.length == 3)
						&& !callbackParms[2].getExternalRepresentation().equals("java.lang.Throwable"))
					bReturn = false;
			}
		}

		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) 
			traceLogger.exit(LogLevel.DEBUG_MID, this, "validateCallback(String callbackType, ICallbackMethod callbackMethod)", bReturn);
		return bReturn;
	}

}
