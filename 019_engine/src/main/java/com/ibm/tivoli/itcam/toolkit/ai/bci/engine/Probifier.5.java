package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import java.util.Iterator;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Rewrites the bytecode of the class held in cn. It adds static synthetic methods that wrap
 * individual call instructions, builds the catch-callback instruction sequences and modifies field
 * find/set sites. classIsModified records whether a new method has been defined on the class.
 */
public class Probifier
extends BCIHelper
implements IProbifier
{
    /**
     * Logger of the BCI engine internal logging.
     */
    static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");

    // Set once the class being instrumented has been changed.
    private boolean classIsModified;

    // Counter used to build unique names for generated synthetic methods.
    private int syntheticMethodNameIndex;

    /**
     * Builds a new method for a CALL/CALLBACK scenario. This method
     * will contain an exact copy of the call instruction: INVOKEVIRTUAL,
     * INVOKESPECIAL, INVOKESTATIC or INVOKEINTERFACE. The
     * new method will generate the code to load the object stored in the
     * variable on the bottom of the stack onto the top of the stack, followed
     * by any parms that need to be sent with the call.
     *
     * @return		A new method that encapsulates the CALL/CALLBACK.
     */
    private MethodNode buildSyntheticMethodForCallCallbacks( MethodInsnNode methodInst )
    throws UnableToInstrumentException {
    	// Entry and exit tracing is guarded by isLogging so the argument objects are not built
    	// when DEBUG_MID is off.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,"buildSyntheticMethodForCallCallbacks(MethodInsnNode methodInst)",methodInst);

    	// Stays null if the first statement in the try block fails. Both synthetic builders share
    	// syntheticMethodNameIndex and pre-increment it, so names start at _cyn_call_synthetic_1
    	// and never repeat within one Probifier.
    	MethodNode newMethod = null;

    	try{
    		// Compute the descriptor for the new method. This is going to
    		// be the parms of the call instruction, in addition to the parm to
    		// the left of the desired parms.
    		StringBuffer methodSignature = new StringBuffer(methodInst.desc);

    		// Retrieve the name of the class that is being called, converted into
    		// the internal form, since that is what is stored in the call instruction.
    		JavaType classBeingCalled = JavaType.getTypeFor( internalizeClassName( methodInst.owner ) );

    		// If this is not the case of a static call (where the class is stored
    		// as part of the instruction, as you would expect), insert the
    		// class signature into the parm list (as a parm on the left of the
    		// parm list). This is because all non-static methods pass in
    		// a parm that contains the object whose method is being invoked.
    		if( methodInst.getOpcode() != Opcodes.INVOKESTATIC ){
    			// The descriptor always starts with "(", so inserting at index 1 makes the
    			// receiver type the first parm of the static synthetic method. For example, a call
    			// to an instance method of java/lang/String with descriptor "(I)V" becomes
    			// "(Ljava/lang/String;I)V".
    			methodSignature.insert( 1, classBeingCalled.getSignatureRepresentation() );
    		}

    		// Insert a parm at the end of the parm list to contain the current
    		// item we are instrumenting.
    		JavaType callingClass = JavaType.getTypeFor( internalizeClassName( cn.name ) );

    		// The calling class is inserted just before ")" so it becomes the last parm.
    		// Continuing the example with a calling class com/x/Foo, the descriptor becomes
    		// "(Ljava/lang/String;ILcom/x/Foo;)V". The return type is left untouched, so the
    		// synthetic method returns exactly what the original call returns.
    		int indexOfRightParen = methodSignature.indexOf(")");
    		methodSignature.insert( indexOfRightParen, callingClass.getSignatureRepresentation() );

    		// Mark the new method as private, static and synthetic.
    		int newMethodAccess = Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC;

    		// Generate a name for the new method.
    		String newMethodName = new StringBuffer("_cyn_call_synthetic_").append(Integer.toString(++syntheticMethodNameIndex)).toString();

    		// Create the new method.
    		newMethod = new MethodNode( newMethodAccess, newMethodName, methodSignature.toString(), null, null);

    		// Retrieve the parms for the new method.
    		JavaType[] parmsToSyntheticMethod = JavaType.getParmsFromMethodSignature(methodSignature.toString());

    		// Retrieve the parms for the method that is being called, and that
    		// we are delegating to.
    		JavaType[] parmsToOriginalCalledMethod = JavaType.getParmsFromMethodSignature(methodInst.desc);

    		// Retrive the return type from the original method being called.
    		JavaType returnFromOriginalCalledMethod = JavaType.getReturnFromMethodSignature(methodInst.desc);

    		// Set the locals to the number of parms.
    		newMethod.maxLocals = getNumLocVariablesRequiredForArguments( newMethod.access, parmsToSyntheticMethod );

    		// Flag used to indicate whether the code for the call has already
    		// been generated.
    		boolean callGenerated = false;

			// If this is an INVOKESPECIAL or INVOKEVIRTUAL, then we might want to consider
			// calling a synthetic method to handle the instrumented call. For these cases
			// we will check to see if the method we are invoking is a protected method
			// in a superclass. If so, we will generate an INVOKESPECIAL to a SYNTHETIC
			// instance method in this class to handle the CALL/CALLBACK.
			if ( ((methodInst.getOpcode() == Opcodes.INVOKESPECIAL) ||
				  (methodInst.getOpcode() == Opcodes.INVOKEVIRTUAL)) ) {

				// Only look further if this class extends the class referenced
				// by the INVOKESPECIAL/INVOKEVIRTUAL.
				String classNameBeingInvoked = internalizeClassName( methodInst.owner );
				// The protected-method path is only taken when the class being instrumented
				// extends the call target. For any other class, the plain delegating call
				// generated below is used.
				if ( loadedClass.doesClassExtend( classNameBeingInvoked, false ) ){
					// We will now create a FAKE MethodNode, and then see if it is
					// resolved by the GetSuperClassContaining... Method.
					MethodNode fakeMethod = new MethodNode( 0, methodInst.name, methodInst.desc, null, null );
					// The owner of the call must be resolvable as a ClassNode before its method
					// implementations can be searched. If it cannot be resolved, the whole
					// instrumentation of this call fails rather than falling back to the plain
					// call.
					ClassNode classBeingInvoked = createClassNodeForClass( methodInst.owner );
					if ( classBeingInvoked  == null ){
						throw new UnableToInstrumentException(
							new StringBuffer("Unable to instrument call instruction because ")
							  .append("unable to locate call target class ")
							    .append(methodInst.owner)
							      .append(" of current BCId class ")
							        .append(cn.name)
		                            .toString() );
					}
					// The fake MethodNode carries only the name and descriptor from the
					// instruction. It is used purely as a lookup key for the implementing class in
					// the hierarchy.
					BCIHelper.ClassAndMethod classAndMethod =
						getSuperclassContainingImplementationOf( classBeingInvoked, fakeMethod );
					// A null result means no implementation was found. In that case callGenerated
					// stays false and the plain delegating call is generated instead.
					if ( classAndMethod != null ){
						// At this point we have found a Class, and MethodNode that have the same
						// signature and name of the method all described by the INVOKE instruction
						// whose call is being instrumented. Now we will check to see if it is marked
						// PROTECTED. If so, we will generate a SYNTHETIC instance level Method, and then
						// put an INVOKESPECIAL to it. Otherwise, we will leave it alone.
						if ( ( classAndMethod.methodNode.access & Opcodes.ACC_PROTECTED ) > 0 ){

							// This is a protected instance method, so we will generate an instance method
							// in the CURRENT CLASS, using the same signature and behaviour as
							// the super class method we were called with. We will then call that method.
							MethodNode newInstanceMethod = buildSyntheticInstanceMethodForCallCallbacks( methodInst );

							// Pass along the newly created Synthetic Method to be written to the class.
							defineNewMethod( newInstanceMethod );

							// Flag the class as having been modified.
							classIsModified = true;

							// Load the reference the newly created method is invoked on.
							newMethod.instructions.add( generateLoadParameterInstruction( 8, parmsToSyntheticMethod, parmsToSyntheticMethod.length -1 ) );

							// Load the parms.
							newMethod.instructions.add( getInstructionsToPrepareInstrumentedCall( methodInst, parmsToOriginalCalledMethod, 1 ));

							// Generate an INVOKESPECIAL to the synthetic method.
							newMethod.instructions.add( factory.generateInvokeSpecial( externalizeClassName( cn.name ), newInstanceMethod.name, newInstanceMethod.desc));

							// Flag that the call has been generated.
							callGenerated = true;
						}
					}
				}
			}

    		// If the call has not already been generated, go ahead and
    		// do it now.
    		if( !callGenerated ){

				// Index of the first parm; zero (0) for static calls.
    			int offsetOfFirstParm = 0;

    			// Generate the code to load the reference to the object onto the stack.
    			if( methodInst.getOpcode() != Opcodes.INVOKESTATIC ){
    				// ALOAD 0 - Load the object onto the top of the stack.
    				newMethod.instructions.add( factory.generateALoad(0));

    				// For non-static methods the actual first parm above the object
    				// reference will be at offset == 1.
    				offsetOfFirstParm = 1;
    			}

    			// Generate instructions to load the parms onto the stack, in preparation for
    			// delegating the call.
    			newMethod.instructions.add( getInstructionsToPrepareInstrumentedCall( methodInst, parmsToOriginalCalledMethod, offsetOfFirstParm ));

    			// Generate the call.
    			AbstractInsnNode invokeInstruction = null;

    			// Branch based on the opcode.
    			switch( methodInst.getOpcode() ){
    			// Each case reissues the original instruction's opcode with the same owner, name
    			// and descriptor. The delegated call therefore resolves exactly as it did at the
    			// original call site.
    			case Opcodes.INVOKESTATIC:
    				invokeInstruction = factory.generateInvokeStatic(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKESPECIAL:
    				invokeInstruction = factory.generateInvokeSpecial(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEVIRTUAL:
    				invokeInstruction = factory.generateInvokeVirtual(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEINTERFACE:
    				invokeInstruction = factory.generateInvokeInterface(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			}

    			// Write the Call instruction
    			newMethod.instructions.add( invokeInstruction );
    		}

    		// Now that we have finished writing the CALL, we can also write the return
    		// instruction for the method (the Call of the Synthetic Method)
    		AbstractInsnNode returnInstruction = null;

    		// If the return from the method being called is not void, generate a return
    		// of the appropriate type.
    		if( returnFromOriginalCalledMethod != null &&
    				!returnFromOriginalCalledMethod.getExternalRepresentation().equals("void")){

    			// For objects (references) the return instruction is ARETURN, else,
    			// it is either IRETURN, LRETURN, etc, depending on the primitive retrun type.
    			if( returnFromOriginalCalledMethod.isPrimitive() == false ){
    				// Any non-void, non-primitive return, including arrays, is returned by
    				// reference.
    				returnInstruction = factory.generateARETURN();
    			}else{
    				// Primitive returns need the opcode that matches their type, such as IRETURN
    				// or LRETURN, so the returned value's width and kind line up with the
    				// descriptor.
    				returnInstruction = getPrimitiveReturnInstruction(returnFromOriginalCalledMethod);
    			}
    		}else{
    			// The return type is void.
    			returnInstruction = factory.generateRETURN();
    		}

    		// Add the return instruction
    		newMethod.instructions.add( returnInstruction );
    	}catch( UnableToInstrumentException utie ){
    		// An UnableToInstrumentException is rethrown as is, so its specific message is not
    		// re-wrapped or logged a second time by the generic handler below.
    		throw utie;
    	}catch( Throwable t ){
    		if (traceLogger.isLogging (LogLevel.ERROR))
    			traceLogger.exception (LogLevel.ERROR, this, "buildSyntheticMethodForCallCallbacks(MethodInsnNode methodInst)", t);

    		// Any other failure is logged and then converted to UnableToInstrumentException. Only
    		// the message survives the conversion; the original stack trace is not chained.
    		throw new UnableToInstrumentException( t.getMessage() );
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,"buildSyntheticMethodForCallCallbacks(MethodInsnNode methodInst)",newMethod);

    	return newMethod;
    }

    /**
     * Takes the parms to the call method, and builds a set of load instructions to pass
     * the parms to the method that does the call.
     *
     * @param methodInst The MethodInsn from which we get the parms to the method being called.
     * @param parmsToOriginalCalledMethod The types of the parms to the method being called.
     * @param offsetOfFirstParm The offset of the first parm that we care about.
     *
     * @return The <code>InsnList</code> to process the parms.
     */
    private InsnList getInstructionsToPrepareInstrumentedCall(
    		MethodInsnNode methodInst,
    		JavaType[] parmsToOriginalCalledMethod,
    		int offsetOfFirstParm ){

    	// Guarded at DEBUG_MAX, because building the string form of the parm array costs work on
    	// every call.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.entry
    			(LogLevel.DEBUG_MAX, this,
    			 "getInstructionsToPrepareInstrumentedCall(MethodInsnNode methodInst, JavaType[] parmsToOriginalCalledMethod)",
    			 new Object[]{methodInst, createStringFromArray(parmsToOriginalCalledMethod), new Integer(offsetOfFirstParm)});

    	// The <code>InsnList</code> to return.
    	InsnList returnInstructionList = new InsnList();

    	// Slots advance by each parm's local variable size rather than by one, because long and
    	// double take two slots. For example, parms (J, I) starting at offset 1 produce a long
    	// load from slot 1 and ILOAD 3.
    	int offsetOfNextParm = offsetOfFirstParm;

    	// Loop through all of the parms, and generate a load instruction to load
    	// each one onto the stack. Also update the target slot by the number of
    	// local variable slots each parm takes.
    	for( int i = 0; i < parmsToOriginalCalledMethod.length; i++ ){
    		// If the parm is an object (reference type) generate a simple ALOAD,
    		// Otherwise, generate the corresponding load instruction, ie, ILOAD etc...
    		if( !parmsToOriginalCalledMethod[i].isPrimitive() ){
    			// Reference parms of any type, including arrays, load with ALOAD.
    			returnInstructionList.add( factory.generateALoad( offsetOfNextParm ));
    		}else{
    			// Primitive parms need the load opcode that matches their type, such as ILOAD,
    			// LLOAD, FLOAD or DLOAD.
    			returnInstructionList.add( getPrimitiveLoadInstruction( parmsToOriginalCalledMethod[i], offsetOfNextParm));
    		}

    		// Add in the actuall number of local variables required to store the argument.
    		offsetOfNextParm += parmsToOriginalCalledMethod[i].getLocalVariableSize();
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.exit
    			(LogLevel.DEBUG_MAX, this,
    			 "getInstructionsToPrepareInstrumentedCall(MethodInsnNode methodInst, JavaType[] parmsToOriginalCalledMethod)",
    			 returnInstructionList);

    	// When the called method has no parms, the returned list is empty.
    	return returnInstructionList;
    }

    /**
     * Builds a NEW Instance method that is able to RECEIVE the CALL -
     * CALLBACK of a method marked protected in a superclass, when that call
     * was invoked using an INVOKEVIRTUAL or an INVOKESPECIAL Opcode. This
     * method will contain an exact copy of the call instruction: INVOKEVIRTUAL,
     * INVOKESPECIAL, or INVOKEINTERFACE. The new method will load the 'this'
     * reference followed by its own parms, and delegate the call.
     *
     * @return		A new method that encapsulates the CALL/CALLBACK.
     */
    private MethodNode buildSyntheticInstanceMethodForCallCallbacks( MethodInsnNode methodInst )
    throws UnableToInstrumentException{
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,"buildSyntheticInstanceMethodForCallCallbacks(MethodInsnNode methodInst)",methodInst);

    	MethodNode newMethod = null;

    	// This builder is an instance method, so slot 0 holds this. Its descriptor is the original
    	// call's descriptor, which has no extra receiver or caller parm, so parms are loaded
    	// starting at slot 1.
    	try{
    		// Generate a name for the new method.
    		String newMethodName =
    			new StringBuffer("_cyn_call_synthetic_").append(Integer.toString(++syntheticMethodNameIndex)).toString();

    		// Create the new method as private and synthetic.
    		newMethod = new MethodNode( Opcodes.ACC_PRIVATE | Opcodes.ACC_SYNTHETIC, newMethodName, methodInst.desc, null, null);

    		// Retrieve the parms for the new method.
    		JavaType[] parmsToSyntheticMethod =
    			JavaType.getParmsFromMethodSignature(methodInst.desc);

    		// Retrive the return type from the original method being called.
    		JavaType returnFromOriginalCalledMethod =
    			JavaType.getReturnFromMethodSignature(methodInst.desc);

    		// Set the locals to the number of parms.
    		newMethod.maxLocals =
    			getNumLocVariablesRequiredForArguments( newMethod.access, parmsToSyntheticMethod );

    		// Load reference 0 (the this pointer).
    		newMethod.instructions.add( factory.generateALoad( 0 ));

    		// Load the other parms.
    		newMethod.instructions.add(
    				getInstructionsToPrepareInstrumentedCall( methodInst, parmsToSyntheticMethod, 1 ));

    		// Generate the call.
    		AbstractInsnNode invokeInstruction = null;

    		// Branch based on the opcode.
    		switch( methodInst.getOpcode() ){
    			// There is no INVOKESTATIC case. This builder is only reached from the
    			// INVOKESPECIAL/INVOKEVIRTUAL branch, where the target is an instance method.
    			case Opcodes.INVOKESPECIAL:
    				invokeInstruction = factory.generateInvokeSpecial(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEVIRTUAL:
    				invokeInstruction = factory.generateInvokeVirtual(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    			case Opcodes.INVOKEINTERFACE:
    				invokeInstruction = factory.generateInvokeInterface(methodInst.owner, methodInst.name, methodInst.desc);
    				break;
    		}

    		// Add the call to the method.
    		newMethod.instructions.add( invokeInstruction );

    		// Now that we have finished writing the CALL, we can also write the return
    		// instruction for the method (the Call of the Synthetic Method)
    		AbstractInsnNode returnInstruction = null;

    		// If the return from the method being called is not void, generate a return
    		// of the appropriate type.
    		if( returnFromOriginalCalledMethod != null &&
    				!returnFromOriginalCalledMethod.getExternalRepresentation().equals("void")){

    			// For objects (references) the return instruction is ARETURN, else,
    			// it is either IRETURN, LRETURN, etc, depending on the primitive retrun type.
    			if( returnFromOriginalCalledMethod.isPrimitive() == false ){
    				returnInstruction = factory.generateARETURN();
    			}else{
    				returnInstruction = getPrimitiveReturnInstruction(returnFromOriginalCalledMethod);
    			}
    		}else{
    			// The return type is void.
    			returnInstruction = factory.generateRETURN();
    		}

    		// Add the return instruction
    		newMethod.instructions.add( returnInstruction );
    	}catch( Throwable t ){
    		// This failure path logs an exit, with newMethod possibly still null, before
    		// converting the Throwable to UnableToInstrumentException.
    		if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    			traceLogger.exit (LogLevel.DEBUG_MID, this,"buildSyntheticInstanceMethodForCallCallbacks(MethodInsnNode methodInst)",newMethod);

    		throw new UnableToInstrumentException( t.getMessage() );
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,"buildSyntheticInstanceMethodForCallCallbacks(MethodInsnNode methodInst)",newMethod);

    	return newMethod;
    }


    /**
     * Stores all the instructions that are to be inserted in the 'catch'
     * location for any instrumented method.
     *
     * @param method			The method being instrumented.
     * @param catchCallback		The callback to be inserted as the catchCallback.
     * @param catchCallbackMethod The callback method of the catch callback.
     * @param consumerMaskFieldName Name of the Consumer Mask Field.
     * @param methodStatus	Tracks the status of probfication of the current method.
     * @param callbackClassNode	The class that stores the catch callback method.
     */
    private InsnList getCatchInstructionList(
    		MethodNode method,
    		ICallbackToInstrument catchCallback,
    		ICallbackMethod catchCallbackMethod,
    		String consumerMaskFieldName,
    		BCIHelper.MethodStatus methodStatus,
    		ClassNode callbackClassNode )
    throws UnableToInstrumentException {
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,
    				"instrumentCatches(MethodNode method, ICallbackToInstrument catchCallback, " +
    				"ICallbackMethod catchCallbackMethod, String consumerMaskFieldName, " +
    				"MethodStatus methodStatus, ClassNode callbackClassNode)",
    				new Object[]{method,catchCallback,catchCallbackMethod,consumerMaskFieldName,
    					methodStatus, callbackClassNode});

    	// Instructions are collected here and returned, not inserted. The caller decides where in
    	// the method they go.
    	InsnList returnList = new InsnList();

    	// Create the label to branch around.
    	LabelNode branchAround = new LabelNode(new Label());

    	// If this callback has a condition (condition type 1), we will generate
    	// a conditional call. Otherwise, a straight up call will do.
    	if( catchCallback.getCallbackConditionType() == 1 ){

    		// If we have saved the exit required boolean to a
    		// variable then we will simply load and test it. It
    		// is plain and simple.
    		if( methodStatus.exitRequiredBoolLocVar >= 0 ){
    			// The saved boolean is tested with ILOAD followed by a jump when the value equals
    			// zero. When no exit is required, control goes straight to branchAround and the
    			// callback is skipped.
    			returnList.add( factory.generateILoad( methodStatus.exitRequiredBoolLocVar ));
    			returnList.add( factory.generateIfJump( "eq", branchAround ));
    		}else{
    			// This branch is used only when the exit-required flag was never stored in a
    			// local, which a negative slot index indicates.
    			String familyName = catchCallbackMethod.getCallbackClass().getFamilyName();

    			// Without a family name no consumer-mask test is generated. The callback then runs
    			// unconditionally even though its condition type is 1.
    			if( familyName != null ){
    				// This flag is required to determine whether the Current EntryConsumerMask
    				// should be restored to the current consumer mask.
    				boolean saveConsumerMask = consumerMaskRequiredByCallback( catchCallback );

    				// Add an instruction to test the CMask.
    				returnList.add( getInstructionsToTestConditionalCallback(
    						familyName,
    						consumerMaskFieldName,
    						branchAround,
    						methodStatus,
    						saveConsumerMask,
    						catchCallbackMethod ));
    			}
    		}
    	}

    	// Create the load instructions to load up the
    	// parameters required by the catch callback.
    	ICallbackParm[] callbackParms = catchCallback.getCallbackParms();
    	// A null or empty parm array generates no loads. In that case the callback method must
    	// take no arguments for the INVOKESTATIC below to match.
    	if( callbackParms != null && callbackParms.length > 0 ){

    		// Retrieve the instructions to generate the parms to the call
    		// (parm kind 5 marks catch parms).
    		InsnList prepInstructions = prepCallStackWithParms(
    				method,
    				callbackParms,
    				catchCallbackMethod,
    				methodStatus,
    				(byte) 5, consumerMaskFieldName);

    		// If the preperation instructions for the parms aren't null
    		// add them to the instruction list.
    		if( prepInstructions != null ){
    			// prepCallStackWithParms may return null, which means nothing is added to the
    			// list.
    			returnList.add(prepInstructions);
    		}
    	}

    	// The callback method is going to be static, so we can generate a
    	// simple INVOKESTATIC.
    	returnList.add( factory.generateInvokeStatic(
    			externalizeClassName( callbackClassNode.name ),
    			catchCallbackMethod.getMethodName(),
    			catchCallbackMethod.getMethodSignature()));

    	// If the type of the return isn't void, then it means that something
    	// got returned by the callback methdo, and we will have to generate
    	// a pop to get rid of it.
    	JavaType callbackReturnType = catchCallbackMethod.getReturnType();
    	// A non-void callback result would be left on the operand stack. It is popped so the stack
    	// depth at branchAround is the same whether the callback was skipped or called.
    	if( callbackReturnType != null &&
    			!callbackReturnType.getExternalRepresentation().equals("void") ){
    		// A single POP is emitted, which fits one-slot results. A long or double result takes
    		// two stack slots.
    		returnList.add( factory.generatePop());
    	}

    	// This is the label to branch around the callback.
    	returnList.add( branchAround );

    	// The trace text names instrumentCatches rather than this method's own name.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,
    				"instrumentCatches(MethodNode method, ICallbackToInstrument catchCallback, " +
    				"ICallbackMethod catchCallbackMethod, String consumerMaskFieldName," +
    				" MethodStatus methodStatus, ClassNode callbackClassNode)",					returnList);

    	// The list starts with an optional condition test, then the parm loads, the static call
    	// and an optional pop, and it always ends with the branchAround label.
    	return returnList;
    }

    /**
     * Used to insert a new list of instructions at the specified location in the current
     * InsnList. This convenience function can be used to clear up code.
     *
     */
    static void insertNewInstructionsAt( InsnList insertFrom, InsnList insertInto, int insertAt ){

    	// Static so it can be used without an instance, which is why the trace uses
    	// Probifier.class in place of this.
    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.entry (LogLevel.DEBUG_MAX, Probifier.class,
    				"insertNewInstructionsAt(InsnList insertFrom, InsnList insertInto, int insertAt)",
    				new Object[]{insertFrom,insertInto,new Integer(insertAt)});

    	// The instruction in front of which the new instructions are inserted.
    	AbstractInsnNode instInFrontOf = insertInto.get( insertAt );

    	// The new instructions go before the instruction currently at insertAt, so that
    	// instruction and everything after it shift down. The instructions are moved out of
    	// insertFrom, which ends up empty.
    	insertInto.insertBefore( instInFrontOf, insertFrom);

    	if (traceLogger.isLogging (LogLevel.DEBUG_MAX))
    		traceLogger.exit (LogLevel.DEBUG_MAX, Probifier.class,
    				"insertNewInstructionsAt(InsnList insertFrom, InsnList insertInto, int insertAt)");
    }

    /**
     * Instruments any catch blocks for the current method.
     *
     * @param method		The method being instrumented.
     * @param cti			Description of callback to be inserted.
     * @param callbackMethod	The callback method that catches the exceptions.
     * @param consumerMaskFieldName Name of consumer mask field (for JVM specific callbacks)
     * @param methodStatus  Description of state to date of the BCIdMethod in question.
     * @param callbackClassNode The class that contains the callback.
     *
     * @throws UnableToInstrumentException
     */
    private void instrumentMethodException(
    		MethodNode method,
    		ICallbackToInstrument cti,
    		ICallbackMethod callbackMethod,
    		String consumerMaskFieldName,
    		BCIHelper.MethodStatus methodStatus,
    		ClassNode callbackClassNode )
    throws UnableToInstrumentException {

    	// Delegate to the full version, using location code 3 (method exception).
    	instrumentMethodException( method, cti, callbackMethod,
    			consumerMaskFieldName, methodStatus,
    				callbackClassNode, null, null, null, null, false,
    					(byte) 3, null);

    }

    /**
     * Modify any method with a find/set on the specified fields.
     *
     * @param	findSetFields	The fields to modify.
     * @param	listOfCallbackClasses	List of all callback classes.
     *
     * @throws UnableToInstrumentException On error.
     */
    private boolean modifyFindSetFields( IFindSetField[] findSetFields, List listOfCallbackClasses )
    throws UnableToInstrumentException {
    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.entry (LogLevel.DEBUG_MID, this,
    				"modifyFindSetFields(IFindSetField[] findSetFields, List listOfCallbackClasses)",
    				createStringFromArray(findSetFields), listOfCallbackClasses);

    	// False flag to indicate we didn't do anything (yet)
    	boolean foundAtLeastOne = false;

    	// Get all of the methods in the class. If no methods, skip it.
    	List listOfMethods = cn.methods;

    	// A null method list is treated as no methods, and the method returns false.
    	if( listOfMethods != null ){
    		// Loop through the methods to find out if the method contains
    		// a field find/set we are suppposed to modify.
    		Iterator methodIter = listOfMethods.iterator();
    		// Every method is scanned even after one match, so all matching field accesses are
    		// modified. Synthetic methods are skipped, which includes the _cyn_call_synthetic_
    		// methods generated here because they carry ACC_SYNTHETIC.
    		while( methodIter.hasNext() ){
    			MethodNode method = (MethodNode) methodIter.next();

    			// Skip synthetic methods.
    			if( ( method.access & Opcodes.ACC_SYNTHETIC ) == 0 ){
    				// If we touched any method, then we will set the field
    				// to true.
    				if ( findFieldSetsInMethod( method, findSetFields, listOfCallbackClasses )) {
    					// The result is true if at least one non-synthetic method was changed by
    					// findFieldSetsInMethod.
    					foundAtLeastOne = true;
    				}
    			}
    		}
    	}

    	if (traceLogger.isLogging (LogLevel.DEBUG_MID))
    		traceLogger.exit (LogLevel.DEBUG_MID, this,
    				"modifyFindSetFields(IFindSetField[] findSetFields, List listOfCallbackClasses)",foundAtLeastOne);

    	return foundAtLeastOne;
    }
}
