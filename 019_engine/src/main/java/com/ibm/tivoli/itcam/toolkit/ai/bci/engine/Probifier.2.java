package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IBCMConfigRoot;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class Probifier extends BCIHelper implements IProbifier {

	// trace and logging support
	static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");

	private IClassesToModify[] ctms;
	private static StringMask[] extraDiagClassMasks;
	private static boolean verifyClasses = Boolean.getBoolean("am.camtoolkit.gpe.verifywovenclasses");
	private boolean preModifyTestPerformed;
	private BCMHelper bcmHelper;
	private boolean classIsModified;
	private boolean writeExtraDiagnosticsForClass;
	private boolean staticInitializerModificationAllowed;
	private boolean allowedToCreateNewMethods;

	/**
	 *  Primary Class instrumenter.  General operation is based on the class modification
	 *  configuration and the method level callbacks.
	 */
	private byte[] instrumentClass(byte[] currentClassImage) throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "instrumentClass(byte[] currentClassImage)", currentClassImage);
		}
		
		classIsModified = false;
		byte[] returnClass = (byte[]) null;
		try
		{			
			writeExtraDiagnosticsForClass = false;
			if (extraDiagClassMasks != null)
			{
				// Stops at the first matching mask; one match is enough to enable extra
				// diagnostics.
				for(int i=0; i<extraDiagClassMasks.length && !writeExtraDiagnosticsForClass; i++)
				{
					writeExtraDiagnosticsForClass = extraDiagClassMasks[i].matches(CI.className);
				}
			}

			// First test to determine whether the class image should be modified
			if (!preModifyTestPerformed)
			{
				byte[] preModifiedClass = preModifyClass(CI);
				if (preModifiedClass != null)
				{
					if (preModifiedClass != CI.classFileImage)
					{
						CI.classFileImage = preModifiedClass;
						classIsModified = true;
					}
				}
			}

			// The class node is built after any pre-modification so it reflects the updated class
			// image.
			if (cn == null)
			{
				createClassNode(CI);
			}
			
			// Interfaces are not instrumented
			if ((cn.access & Opcodes.ACC_INTERFACE) == 0)
			{
				// Holds the ClassesToModify applied to the class; they are
				// passed to BCM in the classWasModified call.
				List listOfAppliedClassModifications = new ArrayList();
				List listOfCallbackClasses = new ArrayList();
				
				allowedToCreateNewMethods = true;
				// For a serializable class, adding methods changes the computed serialVersionUID;
				// new methods are only allowed if new fields may be added or the class already
				// pins its own serialVersionUID.
				if (isClassSerializable(loadedClass))
				{
					if (!addNewFieldsToClass && !serialVersionUIDAlreadyDefined)
					{
						allowedToCreateNewMethods = false;
					}
				}
				
				// An existing static initializer can always be extended; creating one counts as a
				// new method and needs allowedToCreateNewMethods.
				staticInitializerModificationAllowed = (locateStaticInitializer(false) != null) ||
					allowedToCreateNewMethods;
				
				removeSyntheticMethodsFromProxy();
				
				// Iterate across the ClassesToModify objects
				for(int i=0; i<ctms.length; i++)
				{
					if (ctms[i].isEnabled())
					{
						// Without a BCM helper every enabled ClassesToModify applies; otherwise
						// BCM decides per class and class loader using the original bytes.
						if (bcmHelper == null ||
							(bcmHelper.shouldClassBeModifiedBy(CI.className, classLoader, CI.originalClassFileImage, ctms[i])))
						{
							listOfAppliedClassModifications.add(ctms[i]);
							if (BCIHelper.bciTraceLoggerEnabled)
							{
								defineTraceMessage("Applying ClassesToModify " + ctms[i].toString());
							}
							// if the custom class instrumenter has been specified, call out
							// to that class
							String customInstrumenterClass = ctms[i].getCustomInstrumenterClass();
							if ((customInstrumenterClass != null) && (customInstrumenterClass.length() > 0))
							{
								invokeCustomInstrumenter(customInstrumenterClass,
										ctms[i].getCustomInstrumenterParms(),
										listOfCallbackClasses);
							}

							// First thing to do is see if the class being processed has a class definition
							// that should be overridden.
							IForceClassDefinition[] classDefinitions = ctms[i].getForcedClassDefinitions();
							if (classDefinitions != null)
							{
								forceClassDefinitions(classDefinitions);
							}
							
							// Second thing to do is to see if the new parent class should
							// be defined
							String newParentClass = ctms[i].newParentClass();
							if ((newParentClass != null) && (newParentClass.length() > 0))
							{
								updateSuperClass(newParentClass);
							}

							// Third thing to do is to see if any new interfaces must be added
							String[] newInterfaces = ctms[i].newInterface();
							if (newInterfaces != null)
							{
								for(int j=0; j<newInterfaces.length; j++)
								{
									defineNewImplementedInterface(newInterfaces[j], true);
								}
							}
							
							// Fourth thing to do is to see if any new fields must be 
							// defined.
							IDefineNewField[] newFields = ctms[i].getNewFieldsToDefine();
							if ((newFields != null) && (newFields.length > 0))
							{
								defineFields(newFields);
							}							
							
							// Fifth thing to do is walk through the MethodModification objects to
							// see if any should be processed immediately.
							modifyMethods(ctms[i], listOfCallbackClasses);
							
							IFindSetField[] findSetFields = ctms[i].getFindSetFields();
							if ((findSetFields != null) && (findSetFields.length > 0))
							{
								modifyFindSetFields(findSetFields, listOfCallbackClasses);
							}
							
							IDefineIfMissingMethod[] defineIfMissingMethods = ctms[i].getDefineIfMissing();
							if ((defineIfMissingMethods != null) && (defineIfMissingMethods.length > 0))
							{
								// Only if we are certain to be able to define a serial version ID
								// methods are created.
								if (allowedToCreateNewMethods)
								{
									createSyntheticMethods(ctms[i], listOfCallbackClasses, defineIfMissingMethods);
								}
							}
						}
					}
				}
				
				// Family registration needs a static initializer, either an existing one to extend
				// or permission to create one; with no families collected nothing is registered.
				if ((allowedToCreateNewMethods || staticInitializerModificationAllowed) &&
					(listOfCallbackFamiles != null) &&
					(listOfCallbackFamiles.size() > 0))
				{
					// Register the callback families in the static initializer,
					// creating one when the class has none.
					Iterator iter = cn.methods.iterator();
					MethodNode classInitMethod = null;
					while(iter.hasNext())
					{
						MethodNode next = (MethodNode) iter.next();
						if (next.name.equals("<clinit>"))
						{
							classInitMethod = next;
							break;
						}
					}
					
					if (classInitMethod != null)
					{
						createFamilyRegistrationMethod(classInitMethod);
						if (BCIHelper.bciTraceLoggerEnabled)
						{
							defineTraceMessage("Modified static class initializer method for family registration");
						}
						
					}
					else
					{
						classInitMethod = createFamilyRegistrationMethod(null);
						defineNewMethod(classInitMethod);
						// A newly created static initializer changes the default serialVersionUID
						// computed for the class, so an explicit one must be defined to keep
						// serialized forms compatible.
						serializeVersionUIDDefinitionRequired = true;
						if (BCIHelper.bciTraceLoggerEnabled)
						{
							defineTraceMessage("Defined static class initializer method for family registration");
						}
					}
				}
				
				// Runs even when no ClassesToModify applied, so adding a static initializer or
				// other change can still force a serialVersionUID definition; the left operand is
				// evaluated first so it is never skipped by short-circuiting.
				classIsModified = defineSerialVersionUIDIfRequired() || classIsModified;
				if (classIsModified)
				{
					boolean verificationOK = true;

					if (classIsModified && writeExtraDiagnosticsForClass)
					{
						writeDiagnosticsForClass();
					}
						
					byte[] finalClassBytes = getClassBytes();
					
					// When verification is enabled, check for methods that exceed the
					// maximum method length before verifying the class.
					if (verifyClasses)
					{
						// The long-method test runs first; verifyClass is only attempted on bytes
						// that passed it.
						verificationOK = testForLongMethods(finalClassBytes);
						if (verificationOK)
						{
							verificationOK = verifyClass(finalClassBytes, ClassNameBeingBCId);
						}
						if (!verificationOK)
						{
							// Both the original and the failed image are written out so the
							// rejected transformation can be inspected.
							BcmAnchor.getBcmAnchor().writePrePostClassFile("verify_failed." + CI.className, CI.originalClassFileImage, finalClassBytes);
							// reset the class image to use the original
							// since this class failed BCI verification
							CI.classFileImage = CI.originalClassFileImage;
							
							if (BCIHelper.bciTraceLoggerEnabled)
							{
								defineTraceMessage("Class verification failed");
							}
							// Returning null tells the class loader the original bytes are to be
							// used unchanged.
							returnClass = finalClassBytes = (byte[]) null;
						}
					}

					if (verificationOK)
					{
						if (bcmHelper != null)
						{
							// Tell BCM which class modifications and callback classes
							// were applied to the class.
							removeDuplicates(listOfAppliedClassModifications);
							IClassesToModify classModificationArray[] = new IClassesToModify[listOfAppliedClassModifications.size()];
							listOfAppliedClassModifications.toArray(classModificationArray);
							removeDuplicates(listOfCallbackClasses);
							ICallbackClass[] callbackClassArray = new ICallbackClass[listOfCallbackClasses.size()];
							listOfCallbackClasses.toArray(callbackClassArray);
							
							// BCM may reject the modified class bytes
							if (!bcmHelper.classWasModified(CI.className, classLoader, CI.originalClassFileImage, finalClassBytes, classModificationArray, callbackClassArray, getBcmConfig()))
							{
								// A rejection by BCM discards the modified image, so the caller
								// gets null and the class loads unmodified.
								finalClassBytes = (byte[]) null;
							}
						}
						// If at this point we have what appears to be a valid class image, indicate
						// that to class loader otherwise use null to indicate nothing was done.
						returnClass = finalClassBytes;
					}
				}
			}
		}
		catch(ConfigurationNotAvailable cna)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.log(LogLevel.ERROR, this, "instrumentClass(byte[] currentClassImage)", new StringBuffer("Unable to instrument class ").append(CI.className).append(" because ").append(cna.toString()).toString());
			}
		}		
		catch(UnableToInstrumentException utie)
		{
			if (traceLogger.isLogging(LogLevel.WARN))
			{
				traceLogger.log(LogLevel.WARN, this, "instrumentClass(byte[] currentClassImage)", utie.toString());
			}
			// Discarding the class node makes the next call rebuild it from the class image
			// instead of reusing a partly modified tree.
			cn = (ClassNode) null;
		}
		catch(Throwable t)
		{
			if (traceLogger.isLogging(LogLevel.ERROR))
			{
				traceLogger.exception(LogLevel.ERROR, this, "instrumentClass(byte[] currentClassImage)", t);
			}
			// Same reset as for UnableToInstrumentException; any unexpected failure leaves
			// returnClass null so the class loads unmodified.
			cn = (ClassNode) null;
		}
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "instrumentClass(byte[] currentClassImage)", returnClass);
		}
		return returnClass;
	}
	
	/**
	 * Method to process MethodModification objects defined in the
	 * current ClassesToModify.
	 */

	private void modifyMethods(IClassesToModify ctm, List listOfCallbackClasses) throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyMethods(IClassesToModify ctm, List listOfCallbackClasses)", ctm, listOfCallbackClasses);
		}
		
		// Size is re-read each pass because modifyMethod may add methods to the class node during
		// the loop.
		for(int i=0; i<cn.methods.size(); i++)
		{
			MethodNode nextMethod = (MethodNode) cn.methods.get(i);

			// Do not attempt to process native, abstract, or synthetic methods
			if ((nextMethod.access & (Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT | Opcodes.ACC_SYNTHETIC))==0)
			{
				// Lookup uses the original method name, since methods may have been renamed by
				// earlier instrumentation.
				IMethodModification methodMod = ctm.getMethodModification(methodAliasManager.getOriginalMethodName(nextMethod), nextMethod.desc, nextMethod.access);
				if (methodMod != null)
				{
					modifyMethod(nextMethod, methodMod, listOfCallbackClasses);
				}				
			}
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyMethods(IClassesToModify ctm, List listOfCallbackClasses)");
		}
	}
	
	/**
	 * Method to process a MethodModification object.
	 */
	private void modifyMethod(MethodNode method, IMethodModification methodMod, List listOfCallbackClasses) throws UnableToInstrumentException
	{
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, "modifyMethod(MethodNode method, IMethodModification methodMod, List listOfCallbackClasses)", new Object[]{method, methodMod, listOfCallbackClasses});
		}
		
		try
		{			
			ICallbackToInstrument before = methodMod.getBeforeCallback();
			ICallbackToInstrument after = methodMod.getAfterCallback();
			ICallbackToInstrument exception = methodMod.getExceptionCallback();
			ICallbackToInstrument around = methodMod.getAroundCallback();
			ICallbackToInstrument[] catchCallbacks = methodMod.getCatchCallbacks();
			ICallbackToInstrument[] callCallbacks = methodMod.getCallCallbacks();
		
			ICallbackMethod beforeCallbackMethod = (ICallbackMethod) null;
			ICallbackMethod afterCallbackMethod = (ICallbackMethod) null;
			ICallbackMethod exceptionCallbackMethod = (ICallbackMethod) null;
			ICallbackMethod aroundCallbackMethod = (ICallbackMethod) null;
			ICallbackMethod[] catchCallbackMethods = (ICallbackMethod[]) null;
			ICallbackMethod[] callCallbackMethods = (ICallbackMethod[]) null;
			
			// Get our configuration, used to resolve the callback methods.
			IBCMConfigRoot bcmConfig = getBcmConfig();
			
			if (before != null)
			{
				beforeCallbackMethod = before.getCallbackMethod(bcmConfig);
			}
			if (after != null)
			{
				afterCallbackMethod = after.getCallbackMethod(bcmConfig);
			}
			if (exception != null)
			{
				exceptionCallbackMethod = exception.getCallbackMethod(bcmConfig);
			}
			if (around != null)
			{
				aroundCallbackMethod = around.getCallbackMethod(bcmConfig);
			}
			if (catchCallbacks != null)
			{
				catchCallbackMethods = new ICallbackMethod[catchCallbacks.length];
				for(int i=0; i<catchCallbacks.length; i++)
				{
					catchCallbackMethods[i] = catchCallbacks[i].getCallbackMethod(bcmConfig);
				}
			}
			if (callCallbacks != null)
			{
				callCallbackMethods = new ICallbackMethod[callCallbacks.length];
				for(int i=0; i<callCallbacks.length; i++)
				{
					callCallbackMethods[i] = callCallbacks[i].getCallbackMethod(bcmConfig);
				}
			}			
			
			// Test to ensure that all callback methods are on the same class
			ICallbackClass callbackClass = null;
			boolean bOK = true;				

			// testing if all before callbacks come from the same class
			if (beforeCallbackMethod != null)
			{
				callbackClass = beforeCallbackMethod.getCallbackClass(); 
			}
			// testing if all after callbacks come from the same class
			if (afterCallbackMethod != null)
			{
				if (callbackClass != null)
				{
					bOK = callbackClass == afterCallbackMethod.getCallbackClass();
				}
				else {
					callbackClass = afterCallbackMethod.getCallbackClass();
				}
			}
			// testing if all exception callbacks come from same class
			if (exceptionCallbackMethod != null && (bOK == true))
			{
				if (callbackClass != null)
				{
					bOK = callbackClass == exceptionCallbackMethod.getCallbackClass();
				}
				else {
					callbackClass = exceptionCallbackMethod.getCallbackClass();
				}
			}
			// testing if all around callbacks come from same class
			if (aroundCallbackMethod != null && bOK)
			{
				if (callbackClass != null)
				{
					bOK = callbackClass == aroundCallbackMethod.getCallbackClass();
				}
				else {
					callbackClass = aroundCallbackMethod.getCallbackClass();
				}
				
			}
			// testing if all catch callbacks come from same class
			if (catchCallbackMethods != null && catchCallbackMethods.length > 0 && bOK)
			{
				for(int i=0; i < catchCallbackMethods.length && bOK; i++){
					if (callbackClass != null)
					{
						bOK = callbackClass == catchCallbackMethods[i].getCallbackClass();
					}
					else {
						callbackClass = catchCallbackMethods[i].getCallbackClass();
					}
				}
				
			}
			// testing if all call callbacks come from same class
			if (callCallbackMethods != null && callCallbackMethods.length > 0 && bOK)
			{
				for(int i=0; i < callCallbackMethods.length && bOK; i++){
					if (callbackClass != null)
					{
						bOK = callbackClass == callCallbackMethods[i].getCallbackClass();
					}
					else {
						callbackClass = callCallbackMethods[i].getCallbackClass();
					}
				}
			}

			// Throw exception if different classes or no class were found
			if (!bOK || callbackClass == null)
			{
				String callbackClassName = "";
				if(callbackClass != null){
					callbackClassName = callbackClass.getClassName(); 
				}
				throw new UnableToInstrumentException(new StringBuffer("Conflicting callback classes... Class: "
						).append(cn.name).append(" Method: "
						).append(methodAliasManager.getOriginalMethodName(method)).append(" callback class: "
						).append(callbackClassName).toString());
			}
						
			// At this point we have validated the integrity of the callbackClass

			// Without the callback class node, the method cannot be instrumented.
			ClassNode callbackClassNode = getCallbackClassNode(callbackClass);
			if (callbackClassNode == null)
			{
				throw new UnableToInstrumentException(new StringBuffer("Cannot locate callback class ").append(callbackClass.getClassName()).append("  in BCI'd class ").append(cn.name).append("  and BCI'd method ").append(methodAliasManager.getOriginalMethodName(method)).toString());
			}
			
			// Register the family of the callback class.
			newCallbackFamily(callbackClass.getFamilyName());
			
			// Get the name of the consumer mask associated with the callback class
			
			String consumerMaskFieldName = getActiveCallbackConsumerFieldName(callbackClass);		
			
			MethodStatus methodStatus = new MethodStatus();
			// New local variables start at the first free slot after
			// the method's existing locals.
			methodStatus.nextLocVar = method.maxLocals;
			
			// Insert before method
			if (before != null && beforeCallbackMethod != null)
			{
				instrumentBeforeMethod(method,
						before,
						beforeCallbackMethod,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}
			
			// Insert after method
			if (after != null && afterCallbackMethod != null)
			{
				instrumentAfterMethod(method,
						after,
						afterCallbackMethod,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}
		
			// Insert catch callbacks
			if ((catchCallbacks != null && catchCallbackMethods != null))
			{
				instrumentCatches(method,
						catchCallbacks,
						catchCallbackMethods,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}	
			
			// Insert call
			if ((callCallbacks != null && callCallbackMethods != null))
			{
				instrumentCalls(method,
						callCallbacks,
						callCallbackMethods,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}	
			
			// Insert the method exception callback, if specified
			if (exception != null && exceptionCallbackMethod != null)
			{
				instrumentMethodException(method,
						exception,
						exceptionCallbackMethod,
						consumerMaskFieldName,
						methodStatus,
						callbackClassNode);
			}
			
			// The AroundCallback is instrumented last.
			if (around != null && aroundCallbackMethod != null)
			{
				instrumentAroundMethod(method, around, aroundCallbackMethod, 
						consumerMaskFieldName, methodStatus, callbackClassNode);
			}
			
			// Record the callback class used for this method.
			listOfCallbackClasses.add(callbackClass);
			
			// At this point the method local variable limit could have been increased.
			method.maxLocals = methodStatus.nextLocVar;
		}
		catch(ConfigurationNotAvailable cna)
		{
			// A missing configuration is converted so the caller handles it like any other
			// instrumentation failure.
			throw new UnableToInstrumentException(cna.toString());
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, "modifyMethod(MethodNode method, IMethodModification methodMod, List listOfCallbackClasses)");
		}
	}

	/**
	 * Instrument the after callback of the method.
	 */
	private void instrumentAfterMethod(
			MethodNode method, 
			ICallbackToInstrument cti, 
			ICallbackMethod callbackMethod, 
			String consumerMaskFieldName,
			MethodStatus methodStatus,
			ClassNode callbackClassNode) throws UnableToInstrumentException
	{
		// Delegates to the general form with the optional arguments unset and the fixed byte value
		// 2.
		instrumentAfterMethod(method, cti, callbackMethod, consumerMaskFieldName, callbackClassNode, methodStatus, null, null, null, null, false, (byte) 2, null);		
	}
}
