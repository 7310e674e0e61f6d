package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.JavaType.InvalidInternalType;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.PrimitiveJavaType;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.BCMHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.ConfigurationNotAvailable;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodNode;

public class Probifier extends BCIHelper implements IProbifier
{

    //the static trace logger
    static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger("CYN.trc.toolkit.ai.bci.engine.Probifier");

    /**
     * This instance variable is used to track whether a classFile was
     * passed through the preModifyClass logic.
     */
    private boolean preModifyTestPerformed;

    /**
     * an instance of the BCMHelper
     */
    private BCMHelper bcmHelper;

    /**
     * This variable is set to true if the class is modified
     */
    private boolean classIsModified;

    
    /**
     * This method is invoked to generate the instructions to instantiate an instance of
     * the AroundEffectorImpl class
     */
    private InsnList getInstructionsToCreateAroundEffector(String methodName, 
                                                           JavaType[] methodParmTypes, 
                                                           MethodStatus methodStatus, 
                                                           boolean isStatic,
                                                           int classObjectLocVar)
{
  // This builds the bytecode for new AroundEffectorImpl(thisOrNull, classObject, methodName,
  // Class[] parmTypes). The stack must match the four-argument constructor descriptor at the end
  // exactly, in count, order and type.
  if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
     traceLogger.entry(LogLevel.DEBUG_MAX,this,
             "getInstructionsToCreateAroundEffector(String methodName, JavaType[] methodParmTypes, MethodStatus methodStatus, boolean isStatic, int classObjectLocVar)",
             new Object[]{methodName,createStringFromArray(methodParmTypes),methodStatus,new Boolean(isStatic),new Integer(classObjectLocVar)});

  // The finished sequence leaves exactly one AroundEffectorImpl reference on the stack. The DUP
  // after NEW is consumed by the INVOKESPECIAL, and the original reference survives for the
  // caller.
  InsnList returnInstructions = new InsnList();
  //instantiate an AroundEffectorImpl object. Its constructor takes the this object, the target class,
  //the method name and the parameter types
  
  //generate the instruction to create an instance of the AroundEffectorImpl object
  returnInstructions.add(factory.generateNew(externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorImpl")));
  
  //generate an instruction to duplicate the object on the top of the stack so the INVOKESPECIAL 
  //below does not consume it
  returnInstructions.add(factory.getDup());
  
  //generate the instruction to load the this object and specify that on the stack if this is
  //an instance method. Otherwise, load on the stack null.
  if (isStatic)
    returnInstructions.add(factory.generateAConstNull());
  else
    returnInstructions.add(factory.generateALoad(0));
  
  //load the loadedClass object as its intent is to represent the class that 
  //encloses the current method, not the type of the current instance
  returnInstructions.add(factory.generateALoad(classObjectLocVar));

  //load the method name on the stack
  returnInstructions.add(factory.generateLDC(methodName));

  //generate an appropriate array construct on the stack that represents the set of parameter
  //types to the current method
  
  //load the size value of the array onto the stack
  returnInstructions.add(factory.generateIconst(methodParmTypes.length));

  //generate the instruction to create a new array of Class objects
  returnInstructions.add(factory.generateANewArray(this.externalizeClassName("java.lang.Class")));
  
  //now store the next Class object into it
  for (int i=0; i<methodParmTypes.length; i++)
  {
      //duplicate the array reference atop the stack (we need a separate one for each position)
      returnInstructions.add(factory.getDup());
      //create the index on the stack
      returnInstructions.add(factory.generateIconst(i));
      
      //generate an instruction that gets the class type for this parameter type  
      if (!methodParmTypes[i].isPrimitive())
      {
          //generate an instruction to load the type as a string onto the stack
          returnInstructions.add(factory.generateLDC(methodParmTypes[i].getExternalRepresentation()));
          //generate an instruction to get the class object for that type
          returnInstructions.add(factory.generateInvokeStatic(this.externalizeClassName("java.lang.Class"),
                        "forName", "(" + BCIHelper.stringType.getSignatureRepresentation() + ")" + BCIHelper.classType.getSignatureRepresentation()));
      }
      else
          returnInstructions.add(getInstructionToGetPrimitiveClassType((PrimitiveJavaType)methodParmTypes[i]));
      //generate an instruction to store that class type in the above location of the array
      returnInstructions.add(factory.generateAAStore());
  }
  
  //generate the instruction to invoke the AroundEffectorImpl's constructor
  returnInstructions.add(factory.generateInvokeSpecial(
                                   externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorImpl"),"<init>",
                                   "("+BCIHelper.objectType.getSignatureRepresentation() +    //this object
                                       BCIHelper.classType.getSignatureRepresentation() +     //target class
                                       BCIHelper.stringType.getSignatureRepresentation() +    //method name
                                       JavaType.getTypeFor("java.lang.Class[]").getSignatureRepresentation() +  //array of Class types of parms
                                       ")V"));

  // methodStatus is only traced here and does not affect the generated instructions.
  if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
     traceLogger.exit(LogLevel.DEBUG_MAX,this,
             "getInstructionsToCreateAroundEffector(String methodName, JavaType[] methodParmTypes, MethodStatus methodStatus, boolean isStatic, int classObjectLocVar)",returnInstructions);

  // For a method (int, String) the array is built as size 2. Slot 0 gets the primitive class from
  // getInstructionToGetPrimitiveClassType. Slot 1 gets Class.forName applied to the external name
  // of the String type.
  return returnInstructions;
}

    //---------------------------------------------------------
    // Performs trigger class logic
    //---------------------------------------------------------
    private IClassesToModify[] instrumentStartupShutdownClasses(IAsynchronousTriggerConfigInfo startupEvent, IAsynchronousTriggerConfigInfo shutdownEvent
        )
        throws UnableToInstrumentException
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "instrumentStartupShutdownClasses(IAsynchronousTriggerConfigInfo startupEvent, IAsynchronousTriggerConfigInfo shutdownEvent)",startupEvent,shutdownEvent);

      // Null is returned when neither event applies to this class. Otherwise the result is a
      // one-element array, and its single entry carries both surviving events, one of which may be
      // null.
      IClassesToModify[] returnObject = (IClassesToModify[])null;
      
      //it is possible that either of these events is not defined. Make sure that
      //they are defined and are pertinent to the current class being loaded prior
      //to picking the current class as the trigger; events of any other kind are ignored
      if (startupEvent != null) 
      {
          // Only wait-for-event codes 6 and 7 make this class a trigger candidate. Any other code
          // clears the event, so it cannot produce a TriggerClassesToModifyImpl.
          if ((startupEvent.getWaitForEvent()!=6) && 
              (startupEvent.getWaitForEvent()!=7)) 
             startupEvent = null;
          else if (!startupEvent.waitForMethodClassName().equals(CI.className))
             startupEvent = null; //this should be ignored on this class, assume it is on the other 
      }
      if (shutdownEvent != null) 
      {
          // Same filter as the startup event: codes other than 6 or 7, or a method class name that
          // differs from CI.className, clear the shutdown event for this class.
          if ((shutdownEvent.getWaitForEvent()!=6) && 
              (shutdownEvent.getWaitForEvent()!=7)) 
             shutdownEvent = null;
          else if (!shutdownEvent.waitForMethodClassName().equals(CI.className))
             shutdownEvent = null; //this should be ignored on this  class, assume it is on the other 
      }

      // The result stays null unless at least one event survives the filtering. Callers must
      // accept null as meaning that this class is not a trigger.
      if ((startupEvent != null) || (shutdownEvent != null)) 
      {
         returnObject = new IClassesToModify[1];
         returnObject[0] = new TriggerClassesToModifyImpl(loadedClass,startupEvent,shutdownEvent);
      }
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.exit(LogLevel.DEBUG_MID,this,
                 "instrumentStartupShutdownClasses(IAsynchronousTriggerConfigInfo startupEvent, IAsynchronousTriggerConfigInfo shutdownEvent)",returnObject);

      return returnObject;
    }

    //---------------------------------------------------------
    // Performs custom instrumenter logic
    //---------------------------------------------------------
    private void invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)
        throws UnableToInstrumentException
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)",
             new Object[]{customInstrumenterClassName,createStringFromArray(configParms),listOfCallbackClasses});
      // ConfigurationNotAvailable must stay caught before Throwable. Otherwise it would be logged
      // through the generic exception path instead of the dedicated message.
      try
      {
          //instantiate the ICustomInstrumenter subclass
          Class customInstrumenterClass = Class.forName(customInstrumenterClassName);
          // The custom instrumenter must have an accessible no-argument constructor. Any failure
          // to load, instantiate or cast it is caught below and rethrown as
          // UnableToInstrumentException.
          ICustomInstrumenter customInstrumenter = (ICustomInstrumenter)customInstrumenterClass.newInstance();
          
          //define the serialVersionUID if required before the custom class runs
          defineSerialVersionUIDIfRequired();
          
          //invoke the custom class to do it's thing
          if (customInstrumenter.modifyClass(loadedClass,CI.classType,CI,configParms,classLoader,
                                             this.getBcmConfig(),listOfCallbackClasses,
                                             this.methodAliasManager,cn))
          {
              // Serialization handling is recomputed only when the custom instrumenter reports a
              // change. An unmodified class keeps its earlier state.
              classIsModified = true;
              determineSerializationRequirement();
          }
      
      } //end try
      catch(ConfigurationNotAvailable cna)
      {
          //log a message --
          if (traceLogger.isLogging(LogLevel.ERROR))
             traceLogger.log(LogLevel.ERROR,this,
                 "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)",
                     "Unable to invoke custom instrumenter because " + cna.toString());
          
          //throw an exception back to the caller
          throw new UnableToInstrumentException(cna.toString());
      }
      catch (Throwable t)
      {
          //log a message --
          if (traceLogger.isLogging(LogLevel.ERROR))
             traceLogger.exception(LogLevel.ERROR,this,
                 "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)",t);
          
          //throw an exception back to the caller
          throw new UnableToInstrumentException(t.toString());
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.exit(LogLevel.DEBUG_MID,this,
                 "invokeCustomInstrumenter(String customInstrumenterClassName, Object[] configParms, List listOfCallbackClasses)");
      
    }
    
    //---------------------------------------------------------
    // Determine if this class is marked for preModification -- if it is
    // it will be pre-modified and then continue on to the rest of the
    // instrumentation logic
    //---------------------------------------------------------
    private byte[] preModifyClass(BcmAnchor.ClassInfo CI) 
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "preModifyClass(BcmAnchor.ClassInfo CI)",CI);

      // The original image is returned unless the pre-weaving helper reports a modification. Any
      // error also leaves the original image in place, because the catch below only logs.
      byte[] returnClassArray = CI.classFileImage;
      //use the shadowBCM to determine if this class should be pre-modified 
      //in case there is a problem, catch broad exception
      try
      {
          BCMHelper bcmHelper = BcmBootstrap.getBcmBootstrap().getBCMHelper();
          if (bcmHelper != null) 
            {
            if (bcmHelper.supportsModifyClassPreWeaving()) 
            {
                //parse the class if it has not been parsed yet
                if (CI.parsedClass == null) 
                {
                    FastClassParser fcp = new FastClassParser();
                    // The parsed form is cached on CI, so later stages reuse it instead of parsing
                    // again. If parsing yields null, pre-weaving is skipped.
                    CI.parsedClass = fcp.parseClass(CI.classFileImage); 
                }
                
                if (CI.parsedClass != null) {
                  //rewrite the class image if the helper modified the parsed class
                  if (bcmHelper.modifyClassPreWeaving(CI.className,CI.classLoader,CI.parsedClass)) 
                  {
                     // The rewritten bytes replace CI.classFileImage as well as the return value.
                     // Later stages therefore see the pre-woven image.
                     returnClassArray = CI.classFileImage = CI.parsedClass.writeClass();
                     classIsModified = true;
                  }
                }
             }
          } 
      }
      catch (Throwable t)
      {
          //log an exception
          if (traceLogger.isLogging(LogLevel.ERROR))
             traceLogger.exception(LogLevel.ERROR,this,
                 "preModifyClass(BcmAnchor.ClassInfo CI)",t);
      }
      // This is set even when the helper is absent or an exception occurred. It records that the
      // test ran, not that it succeeded.
      preModifyTestPerformed = true;

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
              traceLogger.exit(LogLevel.DEBUG_MID,this,
                  "preModifyClass(BcmAnchor.ClassInfo CI)",returnClassArray);
     return returnClassArray;
    }

 
    //---------------------------------------------------------
    // Force the definition of a class
    //---------------------------------------------------------
    private void forceClassDefinitions(IForceClassDefinition[] classDefinitions) throws UnableToInstrumentException
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.entry(LogLevel.DEBUG_MID,this,
             "forceClassDefinitions(IForceClassDefinition[] classDefinitions)",createStringFromArray(classDefinitions));

      // Each definition is attempted independently. An IOException for one is logged and skipped,
      // and the remaining definitions are still processed.
      for (int i=0; i<classDefinitions.length; i++)
      {
          try {
          DynamicClassDefiner classDefiner = new DynamicClassDefiner(classDefinitions[i],classLoader);
          classDefiner.defineClass(classDefinitions[i].getClassName());
          // This is reached only when defineClass returns normally.
          classIsModified = true;
          if (bciTraceLoggerEnabled)
             defineTraceMessage("Forced class definition: " + classDefinitions[i].getClassName());
          }
          catch(IOException e)
          {
              if (traceLogger.isLogging(LogLevel.ERROR))
                 traceLogger.exception(LogLevel.ERROR,this,
                     "forceClassDefinitions(IForceClassDefinition[] classDefinitions)",e);
          }
      }

      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
         traceLogger.exit(LogLevel.DEBUG_MID,this,
                 "forceClassDefinitions(IForceClassDefinition[] classDefinitions)");

    }

    /**
     * This method is invoked to locate all interface methods of the current class that should be examined
     * for the creation of synthetic methods.  For each such method, fabricate a synthetic method, 
     * weave it and put it into the list of methods in the current class
     * @param classesToModify     The IClassesToModify object that specifies classes associated with the current class to be
     *                            inspected for the method regex
     * @param listOfCallbackClasses The list of multiclassloader callback classes the user has requested
     * @param defineIfMissingMethods The method name and signature masks to check
     */
    private void createSyntheticMethods(IClassesToModify classesToModify, List listOfCallbackClasses,IDefineIfMissingMethod[] defineIfMissingMethods) 
       throws UnableToInstrumentException
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           traceLogger.entry(LogLevel.DEBUG_MID,this,
               "createSyntheticMethods(IClassesToModify classesToModify, List listOfCallbackClasses, IDefineIfMissingMethod[] defineIfMissingMethods)",
                 new Object[]{classesToModify,listOfCallbackClasses,createStringFromArray(defineIfMissingMethods)});

        //iterate through each of the defineIfMissingMethods array elements, as separate relops could be
        //specified for the same method
        for (int i=0; i<defineIfMissingMethods.length; i++)
        {
             //form a string mask from each method name in the set that may match the method name test
            StringMask methodNameStringMask = new StringMask(defineIfMissingMethods[i].getMethodNameMask(),true);

            //form a string mask from each method signature in the set that may match the method name test
            StringMask methodSignatureStringMask = new StringMask(defineIfMissingMethods[i].getMethodSignatureMask(),true);

            //query the IClassesToModify for the interfaces implemented by the class represented by 
            //the current CI
            //if it is found, scan each of those interfaces for a.) a method that matches the name 
            //and signature.  
            String[] interfaceNames = classesToModify.getMatchingInterfacesForClass(loadedClass,CI.classType);
            // Null from getMatchingInterfacesForClass means that no interface applies to this mask
            // pair, and the pair is skipped.
            if (interfaceNames != null)
            {
                for (int j=0; j<interfaceNames.length; j++) 
                   createSyntheticMethodsForInterface(classesToModify,interfaceNames[j],methodNameStringMask,methodSignatureStringMask,listOfCallbackClasses);
               
            } //end if we have an interface method to check
            
        } //end for each set of method name, signatures to check
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
           traceLogger.exit(LogLevel.DEBUG_MID,this,
                   "createSyntheticMethods(IClassesToModify classesToModify, List listOfCallbackClasses, " +
                   "IDefineIfMissingMethod[] defineIfMissingMethods)");

    
    }

     /**
      * This method is invoked to locate the set of interface methods for the specified interface name, and add each
      * of them to the list of synthetic methods it must build.
      * @param ctm               The IClassesToModify object that specifies classes associated with the current class to be
      *                          inspected for the method regex
      * @param interfaceName     The name of the interface to be inspected for all matching methods
      * @param methodNameStringMask the StringMask corresponding to this particular RelOp's method 
      *                          regex
      * @param methodSignatureStringMask the StringMask corresponding to this particular RelOp's method 
      *                          signature regex
      * @param listOfCallbackClasses The list of multiclassloader callback classes the user has requested
      */
     private void createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, 
                                       StringMask methodSignatureStringMask, List listOfCallbackClasses)
                                      throws UnableToInstrumentException
     {
         if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
            traceLogger.entry(LogLevel.DEBUG_MAX,this,
                    "createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, StringMask methodSignatureStringMask, List listOfCallbackClasses)",
                    new Object[]{ctm,interfaceName,methodNameStringMask,methodSignatureStringMask,listOfCallbackClasses});

              try {
                  
              //get a classNode for this interface type
              ClassNode interfaceClassNode = createClassNodeForClass(interfaceName);
              
              // Null means that no class node could be built for the interface, so it and its
              // superinterfaces are skipped.
              if (interfaceClassNode != null) 
              {
                  //look through each of the methods in this class that match the name/signature test
                  Iterator methodIterator = interfaceClassNode.methods.iterator();
                  while (methodIterator.hasNext()) 
                    {
                      MethodNode method = (MethodNode)methodIterator.next();
                      
                      //only do this if the method name and signature match
                      if (methodNameStringMask.matches(methodAliasManager.getOriginalMethodName(method)) 
                          && methodSignatureStringMask.matches(method.desc))
                      {
                          //if the current class implements this interface method, do nothing
                          MethodNode localConcreteMethod = this.locateMethod(cn, methodAliasManager.getOriginalMethodName(method), method.desc);
                          // Methods the class already implements are left alone. A synthetic
                          // override is fabricated only for methods that are missing locally.
                          if (localConcreteMethod != null)
                              continue; //go to the next interface method
                          
                          //fabricate a synthetic method that mimics the signature of the
                          //interface method.  This method will call the superclass
                          //implementation of the method
                          MethodNode newMethod = defineSyntheticMethod(method);
                          // Null means that no superclass implementation was found, or that it is
                          // final. In either case nothing can be synthesized.
                          if (newMethod == null)
                              continue; //go to the next interface method
                          
                          //only a method-level modification results in an instrumented method, so the
                          //synthetic method is woven only if one is configured for it
                          IMethodModification methodMod = ctm.getMethodModification(newMethod.name,newMethod.desc,newMethod.access);
                          // A synthetic method is only added to the class when a method
                          // modification matches it. Otherwise the fabricated node is discarded.
                          if (methodMod != null)
                          {
                              //weave the new method only if a method modification was found for this class/method
                              modifyMethod(newMethod,methodMod,listOfCallbackClasses);
                              // The method is woven before it is added, so only the instrumented
                              // body is defined in the class.
                              defineNewMethod(newMethod);
                              classIsModified = true;
                              // Adding a method changes the class shape, so an explicit
                              // serialVersionUID may be needed to keep serialization compatible.
                              serializeVersionUIDDefinitionRequired = true;
                              if (bciTraceLoggerEnabled)
                                  defineTraceMessage("Defined synthetic method " + newMethod.name + " to provide implementation for interface " + interfaceName);
                          }
                          
                      } //end if the match occurs
                  } //end for each method on this interface     
                  
                  //make sure that we recursively check the interfaces that this interface implements
                  if (interfaceClassNode.interfaces != null) 
                     for (Iterator iter = interfaceClassNode.interfaces.iterator(); iter.hasNext();)
                        this.createSyntheticMethodsForInterface(ctm, (String)iter.next(), methodNameStringMask, methodSignatureStringMask, listOfCallbackClasses);
                                 
              } //end if an interface class node was created
              } //end try
              catch (UnableToInstrumentException uiex)
              {
                  // This is rethrown unchanged so that the generic handler below does not wrap it
                  // again.
                  throw uiex;
              }
              catch (Throwable t)
              {
              if (traceLogger.isLogging(LogLevel.ERROR))
                 traceLogger.exception(LogLevel.ERROR,this,
                     "createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, " +
                     "StringMask methodSignatureStringMask, List listOfCallbackClasses)",t);
               // Any other failure, including one in a recursive superinterface scan, aborts
               // instrumentation of the class. The BCI'd class name is appended to the message.
               throw new UnableToInstrumentException(t.toString() + "  in BCI'd class " + cn.name);
              }
              
         if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) 
            traceLogger.exit(LogLevel.DEBUG_MAX,this,
                    "createSyntheticMethodsForInterface(IClassesToModify ctm, String interfaceName, StringMask methodNameStringMask, StringMask methodSignatureStringMask, List listOfCallbackClasses)");

     }


    /**
     * This method is sent a MethodNode for an interface method and expected to create a synthetic version
     * of that method in the current class being modified.  The synthetic method will be given the same signature
     * as the method in the interface, but will be entirely fabricated.  It will simply call the corresponding
     * method in the superclass hierarchy.  If no corresponding method can be found in the superclass heirarchy
     * (ie we couldn't find an implementation classfile or it has not yet been loaded), we ignore this
     * interface class (returning null) since we can't synthesize a method without the superclass implementation.
     * Finally, if the implementing method in the superclass hierarchy is marked final, we do not synthesize
     * a method, since we cannot override it.
     * @param interfaceMethod A MethodNode representing the particular interface method
     * @return A MethodNode representing the new synthesized method, or null.  The caller
     *         will weave this method and add it to the list of methods
     * @throws IOException
     * @throws InvalidInternalType
     */
    private MethodNode defineSyntheticMethod(MethodNode interfaceMethod) 
       throws IOException,
              InvalidInternalType
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
           traceLogger.entry(LogLevel.DEBUG_MAX,this,
                   "defineSyntheticMethod(MethodNode interfaceMethod)",interfaceMethod);

        MethodNode newMethod = null;

        //first locate the method in the superclass hierarchy that matches the name/signature specified by the interfaceMethod
        ClassAndMethod implementingClass = getSuperclassContainingImplementationOf(cn,interfaceMethod);
        // If no superclass implementation is found, the method returns null.
        if (implementingClass != null)
        {
        //look at it's access to make sure it is not marked final
        if ((implementingClass.methodNode.access & Opcodes.ACC_FINAL) != 0)
        {
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
               traceLogger.log(LogLevel.DEBUG_MIN,this,
                   "defineSyntheticMethod(MethodNode interfaceMethod)",
                       "Unable to build synthetic method " + interfaceMethod.name + 
                        " in class " + cn.name + " because superclass implementation in " + implementingClass.classNode.name + " is marked final");
        }

        //now build a new method that has the same signature of the interface
        //method and mimic the actual implementation in superclass
        else
        {
            //clear the abstract flag and mark the copy synthetic so we know it is safe to
            //modify
            int access = (implementingClass.methodNode.access & ~Opcodes.ACC_ABSTRACT) | Opcodes.ACC_SYNTHETIC;
            
            //create the MethodNode for this new method and lay in the instructions
            String[] exceptions = new String[implementingClass.methodNode.exceptions.size()];
            // The new method declares the same checked exceptions as the superclass implementation
            // it delegates to.
            implementingClass.methodNode.exceptions.toArray(exceptions);
            newMethod = new MethodNode(access,implementingClass.methodNode.name,implementingClass.methodNode.desc,
                                      implementingClass.methodNode.signature,exceptions);
            
            //build the parms to invoke the interface method
            JavaType[] methodParms = JavaType.getParmsFromMethodSignature(implementingClass.methodNode.desc);
            
            //get the return type from the invocation.
            JavaType returnType = JavaType.getReturnFromMethodSignature(implementingClass.methodNode.desc);
            
            //create an InsnList which includes code to call the method in the superclass and
            //return the result (if non-void)
            
            //determine if this is static
            boolean isStatic = ((access & Opcodes.ACC_STATIC) > 0);
            
            // Local slot 0 holds "this" for an instance method, so its parameters start at slot 1.
            // A static method's parameters start at slot 0.
            int locVarIndex = 0;
            
            //load the this object onto the stack for an instance method
            if (!isStatic)
            {
                // INVOKESPECIAL on the superclass method needs the receiver below the arguments,
                // so "this" must be loaded first.
                newMethod.instructions.add(factory.generateALoad(0));  // "this" object
                // From here each parameter advances the index by its local-variable size. For a
                // (long, String) instance method, the long is loaded from slot 1 and the String
                // from slot 3.
                locVarIndex = 1;
            }
            
            //load all of the other parameters onto the stack
            for (int i=0; i<methodParms.length; i++)
            {
               //load a reference for this parm onto the stack
               if (methodParms[i].isPrimitive()) 
                  newMethod.instructions.add(getPrimitiveLoadInstruction(methodParms[i],locVarIndex));
               else
                  newMethod.instructions.add(factory.generateALoad(locVarIndex));
                   
                //increment the local var index pointer past this parm
               locVarIndex += methodParms[i].getLocalVariableSize();
            } //end for each argument

            //invoke the superclass method (which was known to extend a class implementing this
            //interface method as well) using the externalized name to handle any inner classes
            if (isStatic)
               newMethod.instructions.add(factory.generateInvokeStatic(
                     this.externalizeClassName(implementingClass.classNode.name),implementingClass.methodNode.name,
                     implementingClass.methodNode.desc));
            else
               newMethod.instructions.add(factory.generateInvokeSpecial(
                     this.externalizeClassName(implementingClass.classNode.name),implementingClass.methodNode.name,
                     implementingClass.methodNode.desc));
            
            //if the return is not void, return the result from the invocation
            if ((returnType != null) && (!returnType.getExternalRepresentation().equals("void")))
            {
                // The return opcode must match the descriptor's return type. A primitive uses its
                // typed return, and a reference uses ARETURN.
                if (returnType.isPrimitive())
                   newMethod.instructions.add(getPrimitiveReturnInstruction(returnType)); 
                else
                   //return the reference atop the stack to the caller
                   newMethod.instructions.add(factory.generateARETURN());
            } //end if non-void
            
            //else they return void, so return void at the end of the generated code
            else
                newMethod.instructions.add(factory.generateRETURN());
            
            //set the max locals required for this new method
            newMethod.maxLocals = getNumLocVariablesRequiredForArguments(access, methodParms);

        } //end if the implementing method is not final
        } //end if the implementing class was found
           
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
           traceLogger.exit(LogLevel.DEBUG_MAX,this,
                   "defineSyntheticMethod(MethodNode interfaceMethod)",newMethod);

        return newMethod;
    }

}
