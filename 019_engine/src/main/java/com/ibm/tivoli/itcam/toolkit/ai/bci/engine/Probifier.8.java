package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackParm;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

public class Probifier extends BCIHelper implements IProbifier {
	
    static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");
    
    private boolean classIsModified;
	
    /**
     * Builds the instructions that store the value being assigned to the original field
     * into the "also" field as well, leaving the object reference and value on the stack
     * for the original field store.
     */
    private InsnList createInstructionsForAlsoSet(String originalFieldName, String alsoFieldName, BCIHelper.MethodStatus methodStatus)
    throws UnableToInstrumentException {
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.entry(LogLevel.DEBUG_MAX, this, "createInstructionsForAlsoSet(String originalFieldName, String alsoFieldName, MethodStatus methodStatus)", new Object[]{originalFieldName, alsoFieldName, methodStatus});
    	}
    	InsnList returnList = null;
    	JavaType originalType = getFieldType(originalFieldName);
	    if ( originalType == null ) {
	    	throw new UnableToInstrumentException("Unable to locate field " + originalFieldName + "  in BCI'd class " + cn.name);
	    }
	    JavaType alsoFieldType = getFieldType(alsoFieldName);
	    if ( alsoFieldType == null ) {
	    	throw new UnableToInstrumentException("Unable to locate field " + alsoFieldName + "  in BCI'd class " + cn.name);
	    }
	    // The "also" field must be able to hold the original value, otherwise the generated
	    // PUTFIELD would fail verification when the class is loaded.
	    if ( alsoFieldType.isAssignableFrom(originalType) == false ) {
	    	throw new UnableToInstrumentException("Value of field " + originalFieldName + " cannot be assigned to " + alsoFieldName + "  in BCI'd class " + cn.name);
	    }
	    
	    returnList = new InsnList();
	    // Single-slot case: the stack holds objectref, value, and DUP2 copies both so the PUTFIELD
	    // into the "also" field consumes the copy while the originals stay for the original store.
	    if ( originalType.getLocalVariableSize()==1 ) {
		    // single-slot value: duplicate the object reference and the value,
	    	// then store the copy into the field named "alsoFieldName"
		    returnList.add(factory.getDup2());
		    returnList.add(factory.generatePutField(externalizeClassName(cn.name), alsoFieldName, alsoFieldType.getSignatureRepresentation()));
	    } else {
	    	// A long or double fills two stack slots, so DUP2 would copy only the value and not
	    	// the object reference beneath it; the value is parked in two fresh local slots
	    	// instead, and nextLocVar is advanced by 2 so later instrumentation in this method
	    	// does not reuse them.
	    	int locVar = methodStatus.nextLocVar;
	    	methodStatus.nextLocVar += 2;
	    	// a two-slot value is on top of stack, move it to a local variable
	    	returnList.add(getPrimitiveStoreInstruction(originalType, locVar));
	    	returnList.add(factory.getDup());	// dup of object reference
	    	returnList.add(getPrimitiveLoadInstruction(originalType, locVar));
	    	returnList.add(factory.generatePutField(externalizeClassName(cn.name), alsoFieldName, alsoFieldType.getSignatureRepresentation()));
	    	// the value is again present on stack
	    	returnList.add(getPrimitiveLoadInstruction(originalType, locVar));
	    }
	    if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.exit(LogLevel.DEBUG_MAX, this, "createInstructionsForAlsoSet(String originalFieldName, String alsoFieldName, MethodStatus methodStatus)", returnList);
    	}
    	return returnList;
    }
    
    /**
     * Builds the instructions that invoke the configured callback for a field set,
     * guarded by the active consumer field when the callback class has one.
     */
    private InsnList createInstrumentFieldSetInstructions(MethodNode method, BCIHelper.MethodStatus methodStatus, ICallbackToInstrument cbti, List listOfCallbackClasses)
    throws UnableToInstrumentException {
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.entry(LogLevel.DEBUG_MAX, this, "createInstrumentFieldSetInstructions(MethodNode method, MethodStatus methodStatus, ICallbackToInstrument cbti, List listOfCallbackClasses)", new Object[]{method, methodStatus, cbti, listOfCallbackClasses});
    	}
    	InsnList returnList = null;
    	try {
	    	ICallbackMethod callbackMethod = cbti.getCallbackMethod(getBcmConfig());
	    	if ( callbackMethod != null ) {
		    	ICallbackClass callbackClass = callbackMethod.getCallbackClass();
		    	if ( callbackClass == null ) {
		    		throw new UnableToInstrumentException("Cannot locate callback method " + callbackMethod.getCallbackId() + "  in BCI'd class " + cn.name); 
		    	}
		    	returnList = new InsnList();
		    	
		    	ClassNode callbackClassNode = getCallbackClassNode(callbackClass);
		    	if ( callbackClassNode == null ) {
		    		throw new UnableToInstrumentException("Cannot locate callback class " + callbackClass.getClassName() + "  in BCI'd class " + cn.name);
		    	}
		    	newCallbackFamily(callbackClass.getFamilyName());
		    	
		    	// When the callback class has an active-consumer field, its static int is tested
		    	// first and a zero value jumps past the whole callback, so no parameters are
		    	// prepared and nothing is invoked.
		    	String activeBooleanFieldName = getActiveCallbackConsumerFieldName(callbackClass);
		    	LabelNode afterCallbackLabel = null;
		    	if ( activeBooleanFieldName != null ) {
		    		afterCallbackLabel = new LabelNode(new Label());
		    		returnList.add(factory.generateGetStatic(externalizeClassName(cn.name), activeBooleanFieldName, intType.getSignatureRepresentation()));
			    	returnList.add(factory.generateIfJump("eq", afterCallbackLabel));
		    	}
		    	
		    	
		    	callbackMethod = createCallbackMethodWrapper(callbackMethod, callbackClassNode);
		    	
			    ICallbackParm[] callbackParms = cbti.getCallbackParms();
			    if ( callbackParms != null && callbackParms.length > 0 ) {
			    	// The consumer field name is passed on so parameter preparation can take the
			    	// same guard into account.
			    	InsnList parmPrepInstructions = prepCallStackWithParms(method, callbackParms, callbackMethod, methodStatus, (byte)4, activeBooleanFieldName);
			    	returnList.add(parmPrepInstructions);
		    	}
			    returnList.add(factory.generateInvokeStatic(externalizeClassName(callbackClassNode.name), callbackMethod.getMethodName(), callbackMethod.getMethodSignature()));
		    	
                JavaType returnType = callbackMethod.getReturnType();
                // A non-void callback result would be left on the operand stack; popping it keeps
                // the stack as the instrumented field store expects. A null return type is treated
                // like void.
                if ( returnType != null && returnType.getExternalRepresentation().equals("void")==false ) {
                    returnList.add(factory.generatePop());
                }
                
                if ( afterCallbackLabel != null ) {
                    returnList.add(afterCallbackLabel);
                }
                    
		    	// now track this callback class
		    	listOfCallbackClasses.add(callbackClass);
	    	}
    	}
    	catch (ConfigurationNotAvailable cna) {
    		// Configuration failures are rethrown as instrumentation failures, so callers deal
    		// with a single exception type.
    		throw new UnableToInstrumentException(cna.toString());
    	}
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
    		traceLogger.exit(LogLevel.DEBUG_MAX, this, "createInstrumentFieldSetInstructions(MethodNode method, MethodStatus methodStatus, ICallbackToInstrument cbti, List listOfCallbackClasses)", returnList);
    	}
    	return returnList;
    }

	/**
	 * Create the "family registration" instructions to be added into a new or an existing
	 * <clinit> method
	 */
	private MethodNode createFamilyRegistrationMethod(MethodNode mergeIntoMethod) {
		if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.entry(LogLevel.DEBUG_MID, this, "createFamilyRegistrationMethod(MethodNode mergeIntoMethod)", mergeIntoMethod);
		}
		MethodNode returnMethod = null;
		// An existing static initializer is reused, since a class may have only one <clinit>; a
		// new one is created only when the class has none.
		if ( mergeIntoMethod != null ) {
			returnMethod = mergeIntoMethod;
		} else {
			// create the clinit method shell
			returnMethod = new MethodNode(Opcodes.ACC_STATIC, "<clinit>", "()V", null, null);
			// A new <clinit> needs a RETURN to be valid; the registration code is then placed
			// ahead of it.
			returnMethod.instructions.add(factory.generateRETURN());
		}
		
		InsnList instructionList = createFamilyRegistrationInstructionList(returnMethod);
		
		// insert places the registration code at the very start, so families are registered before
		// any existing static initializer code runs.
		returnMethod.instructions.insert(instructionList);
		
		classIsModified = true;
		if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			traceLogger.exit(LogLevel.DEBUG_MID, this, "createFamilyRegistrationMethod(MethodNode mergeIntoMethod)", returnMethod);
		}
		
		return returnMethod;
	}

    /**
     * The original method is renamed by prepending "_cyn_original_" and made private.
     * A new synthetic method with the original name is defined; it creates the argument
     * object array and the IAroundEffector instance, and invokes the callback.
     */
    private void instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, BCIHelper.MethodStatus methodStatus, ClassNode callbackClassNode)
    throws UnableToInstrumentException {
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
    		traceLogger.entry(LogLevel.DEBUG_MID, this, "instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)", new Object[]{method, cti, callbackMethod, consumerMaskFieldName, methodStatus, callbackClassNode});
    	}
    	callbackMethod = createCallbackMethodWrapper(callbackMethod, callbackClassNode);
    	
    	JavaType[] callbackParmTypes = callbackMethod.getParms();
    	JavaType callbackReturnType = callbackMethod.getReturnType();
    	
    	try {
	    	JavaType[] javaParmsPassedToInstrumentedMethod = JavaType.getParmsFromMethodSignature(method.desc);
	    	JavaType instrumentedMethodReturnType = JavaType.getReturnFromMethodSignature(method.desc);
	        boolean methodIsStatic = (method.access & Opcodes.ACC_STATIC)>0;
	        
	        // The callback's return value becomes the return value of the method that replaces the
	        // original, so it must fit the original return type.
	        if ( callbackReturnType.isAssignableFrom(instrumentedMethodReturnType) == false ) {
	        	throw new UnableToInstrumentException("return type from around callback is incompatible with BCI method return type  in BCI'd class " + cn.name);
	        }
	        
	        // An around callback must take exactly four arguments in the order: the instance, its
	        // Class, the argument array and the IAroundEffector; the stack built below follows
	        // that order.
	        if ( callbackParmTypes.length != 4 ) {
	        	throw new UnableToInstrumentException("Around callback invalid parameter types  in BCI'd class " + cn.name);
	        }
	        if ( (callbackParmTypes[0].isAssignableFrom(JavaType.getTypeFor(internalizeClassName(cn.name))) == false)
	        		|| (callbackParmTypes[1].getExternalRepresentation().equals("java.lang.Class") == false)
	        		|| (callbackParmTypes[2].getExternalRepresentation().equals("java.lang.Object[]") == false)
	        		|| (callbackParmTypes[3].getExternalRepresentation().equals("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IAroundEffector") == false)) {
	        	throw new UnableToInstrumentException("Around callback invalid parameter types  in BCI'd class " + cn.name);
	        }
	        
	        
	        
	        // The name is taken from the alias manager rather than method.name, because earlier
	        // instrumentation may already have renamed this method.
	        String originalMethodName = methodAliasManager.getOriginalMethodName(method);
	        String renamedMethod = "_cyn_original_" + originalMethodName;
	        if ( bciTraceLoggerEnabled ) {
	            defineTraceMessage("Method " + method.name + " has been renamed " + renamedMethod + " because of around instrumentation");
	        }
	        method.name = renamedMethod;
	        methodAliasManager.methodRenamed(method, originalMethodName, renamedMethod);
	        // The replacement keeps the original access flags plus SYNTHETIC, so callers see the
	        // same visibility, while the renamed original becomes private and is reached only
	        // through the new method.
	        int newMethodAccess = method.access | Opcodes.ACC_SYNTHETIC;
	        method.access &= ~(Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED);
	        method.access |= Opcodes.ACC_PRIVATE;
	        String[] exceptions = new String[method.exceptions.size()];
	        method.exceptions.toArray(exceptions);
	        MethodNode newMethod = new MethodNode(newMethodAccess, originalMethodName, method.desc, method.signature, exceptions);
	        // start new method code with advice to be inserted
	        BCIHelper.MethodStatus newMethodStatus = new BCIHelper.MethodStatus();
	        // Local slots after the arguments are free in the new method; for example an instance
	        // method with (int, long) uses slots 0 to 3, so the next free slot is 4.
	        newMethodStatus.nextLocVar = getNumLocVariablesRequiredForArguments(newMethodAccess, javaParmsPassedToInstrumentedMethod);
	        
	        LabelNode startOfMethod = new LabelNode(new Label());
	        newMethod.instructions.add(startOfMethod);
	        
	        LabelNode branchAroundCallback = null;
	        // condition type 1: the callback is conditional
	        if ( cti.getCallbackConditionType() == 1 ) {
	               // add instrumentation to check if "consumer" thread wants this
	               // family of callback
	                String familyName = callbackMethod.getCallbackClass().getFamilyName();
	                if ( familyName != null ) {
	                        branchAroundCallback = new LabelNode(new Label());
	                        newMethod.instructions.add(getInstructionsToTestConditionalCallback(familyName, consumerMaskFieldName, branchAroundCallback, methodStatus, false, callbackMethod));
	                }
	        }
	        
	        // Static methods have no receiver, so null fills the instance argument of the
	        // callback.
	        if ( methodIsStatic ) {
		    	// push null as the "this" argument
		    	newMethod.instructions.add(factory.generateAConstNull());
		    } else {
		    	newMethod.instructions.add(factory.generateALoad(0));
		    }
	        //create Class instance for instrumented class
	        newMethod.instructions.add(generateGetClassObjectInstructions());
	        
	        // store to local variable to be used later, keeping a copy on the stack
	        int classObjectLocVar = newMethodStatus.nextLocVar++;
	        // The Class object is both passed to the callback and kept in a local so the around
	        // effector can later locate the renamed method.
	        newMethod.instructions.add(factory.getDup());
	        newMethod.instructions.add(factory.generateAStore(classObjectLocVar));
	        
	        InsnList objectArraySetupInstructions = getInstructionsToSetUpObjectArray(newMethod, javaParmsPassedToInstrumentedMethod, newMethodStatus);
	        newMethod.instructions.add(objectArraySetupInstructions);
	        
	        InsnList aroundEffectorSetupInstructions = getInstructionsToCreateAroundEffector(renamedMethod, javaParmsPassedToInstrumentedMethod, newMethodStatus, methodIsStatic, classObjectLocVar);
	        newMethod.instructions.add(aroundEffectorSetupInstructions);
	        
	        newMethod.instructions.add(factory.generateInvokeStatic(externalizeClassName(callbackClassNode.name), callbackMethod.getMethodName(), callbackMethod.getMethodSignature()));
	        
	        if ( callbackReturnType.getExternalRepresentation().equals("void") == false ) {
	            // need to handle return value
	            if ( callbackReturnType.isPrimitive() ) {
	                newMethod.instructions.add(getPrimitiveReturnInstruction(callbackReturnType));
	            } else {
	                newMethod.instructions.add(factory.generateARETURN());
	            }
	        } else {
	            newMethod.instructions.add(factory.generateRETURN());
	        }
	        
	        // code in method can throw exception that will be wrapped by AroundEffectorExceptionWrapper
	        LabelNode endOfProtectedCodeLabel = new LabelNode(new Label());
	        newMethod.instructions.add(endOfProtectedCodeLabel);
	        
	        LabelNode startOfAroundWrapperHandler = new LabelNode(new Label());
	        newMethod.instructions.add(startOfAroundWrapperHandler);
	        // caught AroundEffectorExceptionWrapper, rethrow underlying cause
	        newMethod.instructions.add(factory.generateInvokeVirtual(externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorExceptionWrapper"), "getOriginalError", new StringBuffer().append("()").append(throwableType.getSignatureRepresentation()).toString()));
	        newMethod.instructions.add(factory.generateAThrow());
	        
	        // add exception handler entry
	        TryCatchBlockNode tryCatchBlock = new TryCatchBlockNode(
	                startOfMethod,
	                endOfProtectedCodeLabel,
	                startOfAroundWrapperHandler,
	                externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorExceptionWrapper"));
	        // This handler is registered before the Throwable handler, so a wrapper exception
	        // matches it first.
	        newMethod.tryCatchBlocks.add(tryCatchBlock);
	        
	        LabelNode startOfHandler = new LabelNode(new Label());
	        newMethod.instructions.add(startOfHandler);
	        // dup reference to exception on stack
	        newMethod.instructions.add(factory.getDup());
	        InsnList printThrowableInstructions = generateLogThrowableInstructions(newMethod);
	        newMethod.instructions.add(printThrowableInstructions);
	        newMethod.instructions.add(factory.generateAThrow());
	        tryCatchBlock = new TryCatchBlockNode(
	                startOfMethod,
	                endOfProtectedCodeLabel,
	                startOfHandler,
	                externalizeClassName("java.lang.Throwable"));
	        newMethod.tryCatchBlocks.add(tryCatchBlock);
	            
	        // Reached only when the conditional test jumped here; the original arguments are still
	        // untouched in their slots, so they are reloaded and passed to the renamed method.
	        if ( branchAroundCallback != null ) {
	            // callback not wanted: call the renamed original method directly
	            newMethod.instructions.add(branchAroundCallback);
	            if ( methodIsStatic == false ) {
	                newMethod.instructions.add(factory.generateALoad(0));
	            }
	            
	            // no local variables are required to be transferred, all should be method parameters intact
	            for ( int i=0; i<javaParmsPassedToInstrumentedMethod.length; i++ ) {
                    newMethod.instructions.add(generateLoadParameterInstruction(newMethod.access, javaParmsPassedToInstrumentedMethod, i));
	            }
	            	            
	            if ( methodIsStatic == false ) {
	                // INVOKESPECIAL is used because the renamed method is now private.
	                newMethod.instructions.add(factory.generateInvokeSpecial(externalizeClassName(cn.name), renamedMethod, method.desc));
	            } else {
	                newMethod.instructions.add(factory.generateInvokeStatic(externalizeClassName(cn.name), renamedMethod, method.desc));
	            }
                
	            // The direct call returns the original method's own result, using the return
	            // instruction for its type.
	            if ( instrumentedMethodReturnType == null || instrumentedMethodReturnType.getExternalRepresentation().equals("void") ) {
	                newMethod.instructions.add(factory.generateRETURN());
	            } else {
	                if ( instrumentedMethodReturnType.isPrimitive() ) {
		                newMethod.instructions.add(getPrimitiveReturnInstruction(instrumentedMethodReturnType));
		            } else {
		            	newMethod.instructions.add(factory.generateARETURN());
		            }
	            }
	        }
	
            defineNewMethod(newMethod);
            classIsModified = true;
            // Adding a method changes the default serialVersionUID, so an explicit one must be
            // defined to keep serialized forms compatible.
            serializeVersionUIDDefinitionRequired = true;
	        if ( bciTraceLoggerEnabled ) {
	            defineTraceMessage("Method " + newMethod.name + " has been defined because of around instrumentation");
	        }
    	} // end try
    	catch (UnableToInstrumentException utie) {
    		// Instrumentation failures already carry their message and pass through unchanged; any
    		// other throwable is logged and wrapped with the class and original method names.
    		throw utie;
    	}
    	catch (Throwable t) {
    		if ( traceLogger.isLogging(LogLevel.ERROR) ) {
    			traceLogger.exception(LogLevel.ERROR, this, "instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)", t);
    		}
    		throw new UnableToInstrumentException(t.toString() + "  in BCI'd class " + cn.name + "  and BCI'd method " + methodAliasManager.getOriginalMethodName(method));
    	}
    	if ( traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
    		traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentAroundMethod(MethodNode method, ICallbackToInstrument cti, ICallbackMethod callbackMethod, String consumerMaskFieldName, MethodStatus methodStatus, ClassNode callbackClassNode)");
    	}
    }
}
