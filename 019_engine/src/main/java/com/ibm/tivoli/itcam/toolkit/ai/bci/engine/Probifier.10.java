package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public class Probifier extends BCIHelper implements IProbifier {
    
    static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");
    private boolean classIsModified;
    private HashMap mapOfCachedSyntheticMethods = new HashMap();
    
    private boolean updateSuperClass(String newSuperClassName) throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this,"updateSuperClass(String newSuperClassName)",
                    newSuperClassName);
        }
        
        boolean bReturn = false;
        
        try {
            // The ancestor names are read before cn.superName is replaced below; reversing the
            // order would hide the old superclass from the call rewrite.
            String[] ancestorClasses = getSuperClassArray(loadedClass);
            ICallbackClass callbackClass = getBcmConfig().getCallbackClass(newSuperClassName);
            if (callbackClass != null) {
                ClassNode newSuperClass = getCallbackClassNode(callbackClass);
                if (newSuperClass != null) {
                    Iterator methodIterator = cn.methods.iterator();
                    while (methodIterator.hasNext()) {
                        MethodNode nextMethod = (MethodNode) methodIterator.next();
                        // Synthetic methods are left alone, so calls inside them still name the
                        // old ancestors.
                        if ((nextMethod.access & Opcodes.ACC_SYNTHETIC) == 0) {
                            replaceSuperClassCallsInMethod(nextMethod,ancestorClasses,newSuperClass);
                        }
                    }
                    // The superclass is switched only after every method body has been rewritten,
                    // and only when the callback class node could be built; otherwise the class
                    // stays unchanged and false is returned.
                    cn.superName = externalizeClassName(newSuperClassName);
                    if (BCIHelper.bciTraceLoggerEnabled) { defineTraceMessage("Updated superclass: " + newSuperClassName); }
                    classIsModified = true;
                    // Changing the superclass changes the default serialVersionUID, so an explicit
                    // one must be defined to keep serialized forms compatible.
                    serializeVersionUIDDefinitionRequired = true;
                    bReturn = true;
                }
            }
        } catch (ConfigurationNotAvailable cna) {
            throw new UnableToInstrumentException(cna.toString() + "  in BCI'd class " +
                    cn.name);
        } catch(Throwable t) {
            if (traceLogger.isLogging(LogLevel.ERROR)) {
                traceLogger.exception(LogLevel.ERROR,this,"updateSuperClass(String newSuperClassName)",t);
            }
            throw new UnableToInstrumentException(t.toString() + "  in BCI'd class " +
                    cn.name);
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this,"updateSuperClass(String newSuperClassName)",bReturn);
        }
        
        return bReturn;
    }
    
    
    private void replaceSuperClassCallsInMethod(MethodNode method, String[] oldSuperClassNames,
            ClassNode newSuperClass) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this,
                    "replaceSuperClassCallsInMethod(MethodNode method, "+
                    "String[] oldSuperClassNames, " +
                    "ClassNode newSuperClass)",
                    new Object[] {method,createStringFromArray(oldSuperClassNames),
                    newSuperClass});
        }
        
        if (method.instructions != null ) {
            String newSuperClassName = externalizeClassName(newSuperClass.name);
            for (int i=0; i < oldSuperClassNames.length; i++) {
                // The caller's array is rewritten in place, so after this call it holds
                // externalized names; a second call sees names that are already externalized.
                oldSuperClassNames[i] = externalizeClassName(oldSuperClassNames[i]);
            }
            ListIterator instructionIter = method.instructions.iterator();
            boolean modifiedSuperclassConstructorCall = false;
            while (instructionIter.hasNext()) {
                AbstractInsnNode nextInst = (AbstractInsnNode) instructionIter.next();
                if (nextInst instanceof MethodInsnNode && nextInst.getOpcode() == Opcodes.INVOKESPECIAL) {
                    MethodInsnNode methodInst = (MethodInsnNode) nextInst;
                    int i=0;
                    // Empty-bodied loop: i stops at the first ancestor name equal to the call's
                    // owner, or at length when the owner is not an ancestor.
                    for (i=0; i < oldSuperClassNames.length && !oldSuperClassNames[i].equals(methodInst.owner); i++);
                    if (i < oldSuperClassNames.length) {                        
                        // A call is redirected only when the new superclass declares a method with
                        // the same name and descriptor, so calls the new superclass cannot serve
                        // keep pointing at the old ancestor.
                        if (locateMethod(newSuperClass,methodInst.name,methodInst.desc) != null) {
                            // Non-constructor calls are always redirected. A <init> call is
                            // redirected only from a method whose original name is <init>, and
                            // only until the real superclass constructor call has been switched,
                            // so later constructor calls on other objects of an ancestor type keep
                            // their owner.
                            if (!methodInst.name.equals("<init>") ||
                                      (methodAliasManager.getOriginalMethodName(method).equals("<init>") && 
                                              ! modifiedSuperclassConstructorCall)) {
                                                                    
                                // The original name is read through the alias manager because a
                                // constructor may already be renamed by earlier instrumentation;
                                // method.name alone would miss it.
                                if (methodAliasManager.getOriginalMethodName(method).equals("<init>")) {
                                    AbstractInsnNode superClassConstructorCall = locateSuperClassConstructorCall(method.instructions);
                                    // The flag is set only when this instruction is the very one
                                    // locateSuperClassConstructorCall picks out; other ancestor
                                    // <init> calls before it can still be redirected.
                                    if (methodInst == superClassConstructorCall) {
                                        modifiedSuperclassConstructorCall = true;
                                    }
                                }
                                
                                methodInst.owner = newSuperClassName;
                                if (BCIHelper.bciTraceLoggerEnabled) { defineTraceMessage("Modified superclass call in method " + 
                                        method.name); }
                            }
                        }
                    }
                }
            }
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this,
                    "replaceSuperClassCallsInMethod(MethodNode method, "+
                    "String[] oldSuperClassNames, " +
                    "ClassNode newSuperClass)");
        }
    }
    
    
    /**
     * Finds the cached synthetic method that was made for the given calling method with the same
     * name and descriptor. Returns the whole map entry so the caller also gets the key with the
     * original call's owner and static flag; returns null when nothing matches. With several
     * matches, which one is returned depends on HashMap order.
     */
    private Map.Entry doesCallMatchPreviousSyntheticMethod(String invokedMethodName,
            String invokedMethodDesc,
            MethodNode callingMethod) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,this,
                    "doesCallMatchPreviousSyntheticMethod(String invokedMethodName, String invokedMethodDesc, MethodNode callingMethod)",
                    new Object[] {invokedMethodName,invokedMethodDesc, callingMethod });
        }
        
        Map.Entry returnObject = null;
        
        Iterator syntheticMethodIterator = mapOfCachedSyntheticMethods.entrySet().iterator();
        while (syntheticMethodIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) syntheticMethodIterator.next();
            CachedSyntheticMethodKey nextKey = (CachedSyntheticMethodKey) mapEntry.getKey();
            MethodNode nextMethod = (MethodNode) mapEntry.getValue();
            // The calling method is compared by identity, not by name, so a match holds only for
            // the same MethodNode instance.
            if (nextKey.originalCallingMethod == callingMethod &&
                    nextMethod.name.equals(invokedMethodName) &&
                    nextMethod.desc.equals(invokedMethodDesc)) {
                returnObject = mapEntry;
                break;
            }
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,this,
                    "doesCallMatchPreviousSyntheticMethod(String invokedMethodName, String invokedMethodDesc, MethodNode callingMethod)",
                    returnObject);
        }
        
        return returnObject;
    }
    
    
    /**
     * Adds before, after and exception callbacks to an existing synthetic method, matching each
     * callback against the original call held in the key. Returns true when at least one callback
     * applied; otherwise the synthetic method is left untouched.
     */
    private boolean reInstrumentSyntheticCallMethod(ICallbackToInstrument[] callCallbacks,
            ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName, 
            ClassNode callbackClassNode, MethodNode originalCallingMethod, MethodNode syntheticMethod,
            CachedSyntheticMethodKey syntheticMethodKey)
    throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,
                    "reInstrumentSyntheticCallMethod(ICallbackToInstrument[] callCallbacks, "+
                    "ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName, "+
                    "ClassNode callbackClassNode, MethodNode originalCallingMethod, "+
                    "MethodNode syntheticMethod, CachedSyntheticMethodKey syntheticMethodKey)",
                    new Object[] {createStringFromArray(callCallbacks),
                    createStringFromArray(callCallbackMethods),
                    consumerMaskFieldName,
                    callbackClassNode,
                    originalCallingMethod,
                    syntheticMethod,
                    syntheticMethodKey});
        }
        
        boolean bReturn = false;
        
        ICallbackToInstrument beforeCallback = null;
        ICallbackToInstrument afterCallback = null;
        ICallbackToInstrument exceptionCallback = null;
        ICallbackMethod beforeCallbackMethod = null;
        ICallbackMethod afterCallbackMethod = null;
        ICallbackMethod exceptionCallbackMethod = null;
        String verifyBeforeTargetClassname = null;
        String verifyAfterTargetClassname = null;
        String verifyExceptionTargetClassname = null;
        
        // Callback types: 6 = before, 7 = after, 8 = exception
        for (int i=0; (i < callCallbacks.length) && 
        (beforeCallback == null || afterCallback == null || exceptionCallbackMethod == null); i++) {
            //Look for callback that matches on before
            if (beforeCallback == null &&
                    callCallbacks[i].getCallbackType() == 6 &&
                    callCallbacks[i].doesCallMatch
                    (syntheticMethodKey.owner,
                            syntheticMethodKey.name,
                            syntheticMethodKey.desc)) {
                beforeCallback = callCallbacks[i];
                // callCallbackMethods is indexed in step with callCallbacks, so both arrays must
                // be the same length and in the same order.
                beforeCallbackMethod = callCallbackMethods[i];
                verifyBeforeTargetClassname = callCallbacks[i].callMatchVerifyClassName
                (syntheticMethodKey.owner,
                        syntheticMethodKey.name,
                        syntheticMethodKey.desc);
            }
            
            if (afterCallback == null &&
                    callCallbacks[i].getCallbackType() == 7 &&
                    callCallbacks[i].doesCallMatch
                    (syntheticMethodKey.owner,
                            syntheticMethodKey.name,
                            syntheticMethodKey.desc)) {
                afterCallback = callCallbacks[i];
                afterCallbackMethod = callCallbackMethods[i];
                verifyAfterTargetClassname = callCallbacks[i].callMatchVerifyClassName
                (syntheticMethodKey.owner,
                        syntheticMethodKey.name,
                        syntheticMethodKey.desc);
            }
            
            if (exceptionCallback == null &&
                    callCallbacks[i].getCallbackType() == 8 &&
                    callCallbacks[i].doesCallMatch
                    (syntheticMethodKey.owner,
                            syntheticMethodKey.name,
                            syntheticMethodKey.desc)) {
                exceptionCallback = callCallbacks[i];
                exceptionCallbackMethod = callCallbackMethods[i];
                verifyExceptionTargetClassname = callCallbacks[i].callMatchVerifyClassName
                (syntheticMethodKey.owner,
                        syntheticMethodKey.name,
                        syntheticMethodKey.desc);
            }
        }
        
        if (beforeCallback != null || afterCallback != null || exceptionCallback != null) {
            //We found a callback that can be injected into the synthetic method
            String verifyTargetClassname = determineVerifyTargetClassname
            (verifyBeforeTargetClassname,verifyAfterTargetClassname,verifyExceptionTargetClassname,
                    originalCallingMethod, syntheticMethodKey.owner, syntheticMethodKey.name, syntheticMethodKey.desc);
            
            MethodStatus methodStatus = new MethodStatus();
            // New locals are handed out starting past the method's existing locals, and all three
            // instrumentations share one MethodStatus so their locals never overlap.
            methodStatus.nextLocVar = syntheticMethod.maxLocals;
            
            if (beforeCallback != null) {
                instrumentBeforeMethod(syntheticMethod, beforeCallback,
                        beforeCallbackMethod, consumerMaskFieldName, callbackClassNode,
                        methodStatus, originalCallingMethod,
                        internalizeClassName(syntheticMethodKey.owner), syntheticMethodKey.name, syntheticMethodKey.desc,
                        syntheticMethodKey.originalCallIsStatic, (byte) 6, verifyTargetClassname);
            }
            
            if (afterCallback != null) {
                instrumentAfterMethod(syntheticMethod, afterCallback,
                        afterCallbackMethod, consumerMaskFieldName, callbackClassNode,
                        methodStatus, originalCallingMethod, 
                        internalizeClassName(syntheticMethodKey.owner), syntheticMethodKey.name, syntheticMethodKey.desc,
                        syntheticMethodKey.originalCallIsStatic, (byte) 7, verifyTargetClassname);
            }
            
            if (exceptionCallback != null) {
                instrumentMethodException(syntheticMethod,exceptionCallback, 
                        exceptionCallbackMethod, consumerMaskFieldName,  
                        methodStatus, callbackClassNode, originalCallingMethod, 
                        internalizeClassName(syntheticMethodKey.owner), syntheticMethodKey.name, syntheticMethodKey.desc,
                        syntheticMethodKey.originalCallIsStatic, (byte) 8, verifyTargetClassname);
            }            
            
            // maxLocals is raised to cover every local slot the injected code claimed.
            syntheticMethod.maxLocals = methodStatus.nextLocVar;
            
            bReturn = true;
        }


        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,
                    "reInstrumentSyntheticCallMethod(ICallbackToInstrument[] callCallbacks, "+
                    "ICallbackMethod[] callCallbackMethods, String consumerMaskFieldName, "+
                    "ClassNode callbackClassNode, MethodNode originalCallingMethod, "+
                    "MethodNode syntheticMethod, CachedSyntheticMethodKey syntheticMethodKey)",
                    bReturn);
        }
        
        return bReturn;
    }
    
    /**
     * Adds an interface to the class's interface list unless it is already there. With validation
     * on, the interface is added only when every method it declares, including inherited ones, is
     * implemented with enough access. Returns false only when that validation fails.
     */
    private boolean defineNewImplementedInterface(String newInterfaceName, boolean shouldValidateInterface) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName, boolean shouldValidateInterface)",
                    newInterfaceName, new Boolean(shouldValidateInterface));
        }
   
        boolean bReturn = true;
        
        if (shouldValidateInterface) {
            bReturn = verifyInterfaceMethodsImplemented(newInterfaceName);
        }
        
        if (bReturn) {
            String externalInterfaceName = externalizeClassName(newInterfaceName);
            if (!cn.interfaces.contains(externalInterfaceName)) {
                cn.interfaces.add(externalInterfaceName);
                classIsModified = true;
                // Adding an interface changes the default serialVersionUID, hence the explicit
                // definition.
                serializeVersionUIDDefinitionRequired = true;
                if (BCIHelper.bciTraceLoggerEnabled) { defineTraceMessage("Implements new interface: " + 
                    newInterfaceName); }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName, boolean shouldValidateInterface)",
                    bReturn);
        }
        
        return bReturn;
    }
    
    private boolean verifyInterfaceMethodsImplemented(String interfaceName) {
        return verifyInterfaceMethodsImplemented(interfaceName, new HashSet());
    }
    
    /**
     * Recursive check over the interface and all its super-interfaces. The shared set keeps a
     * diamond or cycle from being checked twice or looping; a name already in the set counts as
     * passing.
     */
    private boolean verifyInterfaceMethodsImplemented(String interfaceName,
            Set interfacesAlreadyTested) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName)",
                    interfaceName);
        }
   
        boolean bReturn = false;

        if (interfacesAlreadyTested.contains(interfaceName)) {
            //Already tested this interface
            bReturn = true;
        } else {
            try {
                // The name is recorded before loading, so a failure still marks it as tested and a
                // later visit reports true.
                interfacesAlreadyTested.add(interfaceName);
                ClassNode interfaceClassNode = createClassNodeForClass(interfaceName);
                // When the interface cannot be found on the class path or in the configuration,
                // the result stays false.
                if (interfaceClassNode == null) {
                    //Attempt to load interface from BCM Configuration
                    ICallbackClass callbackClass = getBcmConfig().getCallbackClass(interfaceName);
                    if (callbackClass != null) {
                        interfaceClassNode = getCallbackClassNode(callbackClass);
                    }
                }
                
                if (interfaceClassNode != null) {
                    //Loop through methods declared in interface and attempt to
                    //validate they are implemented with sufficient access in the
                    //class (or superclass).
                    Iterator methodIterator = interfaceClassNode.methods.iterator();
                    bReturn = true;
                    while (methodIterator.hasNext() && bReturn) {
                        MethodNode nextMethod = (MethodNode) methodIterator.next();
                        ClassAndMethod implementingMethod = getSuperclassContainingImplementationOf
                            (cn,nextMethod);
                        if (implementingMethod == null) {
                            if (traceLogger.isLogging(LogLevel.WARN)) {
                                traceLogger.log(LogLevel.WARN,this,
                                        "defineNewImplementedInterface(String newInterfaceName)",
                                        "Unable to define new interface " + interfaceName + " for class " +
                                        cn.name + " because no implementation found for method " +
                                        nextMethod.name + " and method signature " + nextMethod.desc);
                            }
                            bReturn = false;
                        } else {
                            // 7 masks the public, private and protected access bits
                            int implementingMethodAccess = implementingMethod.methodNode.access;
                            implementingMethodAccess = implementingMethodAccess & 7;
                            int interfaceMethodAccess = nextMethod.access;
                            interfaceMethodAccess = interfaceMethodAccess & 7;
                            // A public interface method needs a public implementation; a protected
                            // one accepts public or protected. For example, package-private access
                            // gives 0 after the mask and fails both checks.
                            if (interfaceMethodAccess == Opcodes.ACC_PUBLIC && implementingMethodAccess != Opcodes.ACC_PUBLIC) {
                                bReturn = false;
                            } else if (interfaceMethodAccess == Opcodes.ACC_PROTECTED && 
                                implementingMethodAccess != Opcodes.ACC_PUBLIC && implementingMethodAccess != Opcodes.ACC_PROTECTED) {
                                bReturn = false;
                            }
                            if (bReturn == false && traceLogger.isLogging(LogLevel.WARN)) {
                                traceLogger.log(LogLevel.WARN,this,
                                        "defineNewImplementedInterface(String newInterfaceName)",
                                        "Unable to define new interface " + interfaceName + " for class " +
                                        cn.name + " because implementation found for method " +
                                        nextMethod.name + " and method signature " + 
                                        nextMethod.desc + " in class " + implementingMethod.classNode.name
                                        + " has incorrect access flags ");
                            }
                        }
                    }
                
                    if (bReturn) {
                        String superClassName = interfaceClassNode.superName;
                        // java/lang/Object is not walked, since it declares no interface methods
                        // to check.
                        if (superClassName != null && !superClassName.equals("java/lang/Object")) {
                            bReturn = verifyInterfaceMethodsImplemented(internalizeClassName(superClassName),
                                    interfacesAlreadyTested);
                        }
                        if (bReturn && interfaceClassNode.interfaces != null) {
                            Iterator interfaceIter = interfaceClassNode.interfaces.iterator();
                            while (interfaceIter.hasNext() && bReturn) {
                                String superInterfaceName = (String) interfaceIter.next();
                                bReturn = verifyInterfaceMethodsImplemented(internalizeClassName(superInterfaceName),
                                        interfacesAlreadyTested);
                            }
                        }
                    }
                }
            } catch (ConfigurationNotAvailable cna) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.log(LogLevel.ERROR,this,
                            "defineNewImplementedInterface(String newInterfaceName)",
                            "Unable to verify interface methods are implemented because " +
                            cna.toString());
                }
            } catch(Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,this,
                            "defineNewImplementedInterface(String newInterfaceName)",t);
                }
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,this,
                    "defineNewImplementedInterface(String newInterfaceName)",
                    bReturn);
        }
        
        return bReturn;
    }
}
