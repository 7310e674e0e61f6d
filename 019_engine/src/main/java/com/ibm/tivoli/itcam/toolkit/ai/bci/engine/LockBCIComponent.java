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
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;

// //////////////////////////////////////////////////////////////////////
//

// This class is used to instrument synchronized methods and/or MONITORENTER
// and MONITOREXIT instructions.  This class is used to do the following:
//
// o When injecting at synchronized methods, by default the ACC_SYNCHRONIZED
//    flag is removed from the method and MONITORENTER/MONITOREXIT instructions
//    (surrounded by the lock callbacks) are injected at the start of the method,
//    before each exit point, and in a Throwable handler covering the method body.
//    Alternatively, the original synchronized method can be renamed using a prefix
//    and made private, and a new non-synchronized wrapper method adopting the
//    original name is added.  The wrapper performs MONITORENTER/MONITOREXIT with
//    the lock callbacks around a call to the renamed method.  This changes the
//    names that the application is using, so it is not enabled by default.
//    Support can be enabled by specifying the following JVM property on the
//    startup command:
//
//    -Dam.camtoolkit.gpe.bci.create.wrapping.sync.methods=true
//
// o When injecting only at MONITORENTER or MONITOREXIT instructions, additional
//    calls to record locks are inserted immediately prior to locks being requested
//    and immediately after locks are acquired.  Similarly, additional calls to
//    record unlocks are inserted immediately prior to unlocking and immediately after
//    unlocking is complete.
//
// o For synchronized static methods, the lock is obtained on the Class object
//    of the class in which the method resides.
//
// The callbacks to record lock information are passed (via parms in the following order):
//    o The object that will be synchronized on (java.lang.Object type)
//    o The Class of the instrumented class
//    o An integer identifying the method where the synchronized code resides
//

class LockBCIComponent extends BCIComponentBase
{
  public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n\n5724-L62\n\n"
      + "(C) Copyright ExampleCo 2004, 2009 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\n";

  public static final String ID = "@(#)28 1.10.1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/LockBCIComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/25/09 12:21:56";

  public static final String MAINT = "@(#) 179065,179367,180965,181312,181666,182037,183031,183075,184117,185373,186199,189922,188942,193738,PK82770";
  
  public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.LockBCIComponent";
  static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

  private static final String PRE_LOCK_ACQUIRE_CALLBACK = "preLockAcquire";

  private static final String POST_LOCK_ACQUIRE__CALLBACK = "postLockAcquire";

  private static final String PRE_LOCK_RELEASE_CALLBACK = "preLockRelease";

  private static final String POST_LOCK_RELEASE_CALLBACK = "postLockRelease";

  /**
   * The order here fixes the indexes into callbackMethods: 0 pre-acquire, 1 post-acquire, 2
   * pre-release, 3 post-release. Code throughout this class relies on those positions.
   */
  private static final String[] callbackTypeNames = { PRE_LOCK_ACQUIRE_CALLBACK,
      POST_LOCK_ACQUIRE__CALLBACK, PRE_LOCK_RELEASE_CALLBACK,
      POST_LOCK_RELEASE_CALLBACK };

  private static final String ENTRY_EXIT_ENABLED_FIELD_NAME = "_cyn_lockEnabled";

  private static volatile BCIComponentCallbackDefinition callbackDefinition = null;

  private static volatile boolean gotCallbackDefinitions = false;

  private int methodId;

  private ICallbackMethod[] callbackMethods;

  private ICallbackClass callbackClass;

  private String callbackActiveFieldName;

  private int tempLocVarForCurrentMethod;

  private boolean classWasInstrumented;

  private List wrappedSynchronizedMethods;

  private static final String NO_WRAPPING_METHOD_PROP_KEY = "am.camtoolkit.gpe.bci.create.wrapping.sync.methods";

  /**
   * Read once when the class loads. Changing the property later has no effect.
   */
  private static boolean bCreateWrappingSyncMethods = Boolean
      .getBoolean(NO_WRAPPING_METHOD_PROP_KEY);

  private boolean injectingMonitorCallsToSyncMethod;

  private LabelNode labelAfterMonitorEnter;

  private int locVarForClassObject = -1;

  private AbstractInsnNode injectedMonitorEnter;

  /**
   * Guards only the one-time publication of callbackDefinition across threads.
   */
  private static Lock classLock = new Lock(
      "LockBCIComponent.classLock");

  public LockBCIComponent(AppClassInstrumenter appClassInstrumenter,
      IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)
      throws UnableToInstrumentException
  {
    super(appClassInstrumenter, selectionSet, classSelection);
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "LockBCIComponent(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)",
              new Object[] { appClassInstrumenter, selectionSet, classSelection });
    if (bCreateWrappingSyncMethods)
    {
      wrappedSynchronizedMethods = new ArrayList();
    }
    // Callbacks are resolved outside the lock. The check is repeated under the lock so only the
    // first result is published and later ones are dropped.
    if (!gotCallbackDefinitions)
    {
      BCIComponentCallbackDefinition newCallbackDefinition = getCallbacks(callbackTypeNames);
      try
      {
        // If the lock cannot be obtained, the Throwable is logged. callbackDefinition then stays
        // null unless another thread published it, and in that case this component does no
        // instrumentation.
        classLock.obtainExclusive(500L, true);
        try
        {
          // Other thread may have gotten it while we were waiting
          if (!gotCallbackDefinitions)
          {
            callbackDefinition = newCallbackDefinition;
            gotCallbackDefinitions = true;
          }
        }
        finally
        {
          classLock.release();
        }
      }
      catch (Throwable t)
      {
        if (traceLogger.isLogging(LogLevel.ERROR))
          traceLogger
              .exception(
                  LogLevel.ERROR,
                  this,
                  "LockBCIComponent(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)",
                  t);
      }
    }
    if (callbackDefinition != null)
    {
      callbackMethods = callbackDefinition.callbackMethods;
      callbackClass = callbackDefinition.callbackClass;
      // When the callback class is not loadable from the application class, callbackMethods is
      // cleared, which makes instrumentationRequired return false.
      if (appClassInstrumenter.verifyLoadable(callbackClass))
      {
        callbackActiveFieldName = ENTRY_EXIT_ENABLED_FIELD_NAME;
      }
      else
      {
        // Callbacks class cannot be loaded, so don't instrument
        callbackMethods = null;
      }
    }
    else
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
        traceLogger
            .log(
                LogLevel.DEBUG_MIN,
                this,
                "LockBCIComponent(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)",
                "Unable to build LockBCIComponent for selectionSet: "
                    + selectionSet.toString() + " and classSelection: "
                    + classSelection.toString()
                    + " because callbackDefinition is not available");
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "LockBCIComponent(AppClassInstrumenter appClassInstrumenter, IAppClassSelectionSet selectionSet, IAppClassSelection classSelection)");
  }

  /**
   * True only when lock analysis is selected for this class and usable callbacks were found.
   */
  public boolean instrumentationRequired()
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger.entry(LogLevel.DEBUG_MID, this,
          "instrumentationRequired()");
    boolean bReturn = classSelection.enableLockAnalysis(BCIHelper
        .internalizeClassName(appClassInstrumenter.cn.name))
        && callbackMethods != null;
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger.exit(LogLevel.DEBUG_MID, this,
          "instrumentationRequired()", bReturn);
    return bReturn;
  }

  /**
   * Resets per-method state, then instruments a synchronized method, either by injecting monitor
   * instructions or by building a wrapper. Non-synchronized methods are handled only through
   * examineInstruction.
   */
  public void modifyMethodStart(ClassNode cn, MethodNode method,
      BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
              new Object[] { cn, method, methodStatus });
    super.modifyMethodStart(cn, method, methodStatus);
    methodId = -1;
    injectingMonitorCallsToSyncMethod = false;
    injectedMonitorEnter = null;
    tempLocVarForCurrentMethod = -1;
    if ((method.access & Opcodes.ACC_SYNCHRONIZED) > 0)
    {
      // If a serialVersionUID cannot be added and the class is serializable
      //   without one already defined, we will be unable to instrument this method.
      if (!BCIHelper.addSerialVersionUID
          && BCIHelper.isClassSerializable(appClassInstrumenter.loadedClass)
          && !appClassInstrumenter.serialVersionUIDAlreadyDefined)
      {
        if (traceLogger.isLogging(LogLevel.WARN))
          traceLogger
              .log(
                  LogLevel.WARN,
                  this,
                  "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
                  "Unable to instrument synchronized method "
                      + method.name
                      + " in class "
                      + cn.name
                      + " because class is Serializable and no serialVersionUID can be defined to the class");
        // Skip instrumentation
        if (traceLogger.isLogging(LogLevel.DEBUG_MID))
          traceLogger
              .exit(
                  LogLevel.DEBUG_MID,
                  this,
                  "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
        return;
      }
      if (!bCreateWrappingSyncMethods)
      {
        // Inject MONITORENTER/EXIT at start/end of synchronized method
        injectMonitorCallsIntoSyncMethod(method, methodStatus);
      }
      else
      {
        // Rename the synchronized method and create a wrapping method for it
        methodId = appClassInstrumenter.registerMethod(
            appClassInstrumenter.methodAliasManager
                .getOriginalMethodName(method), method.desc);
        WrappingMethodForSynchronization wrappedMethod = createWrappedSynchronizedMethod(
            method, methodId);
        if (wrappedMethod != null)
        {
          wrappedSynchronizedMethods.add(wrappedMethod);
          appClassInstrumenter.currentMethodWasModified = true;
          // The wrapper's temp local belongs to the wrapper, so the original method starts without
          // one.
          tempLocVarForCurrentMethod = -1;
          classWasInstrumented = true;
        }
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
  }

  /**
   * Surrounds every MONITORENTER/MONITOREXIT found in the original code with callbacks: acquire
   * callbacks (0, 1) for enter and release callbacks (2, 3) for exit. The method id is registered
   * lazily on the first monitor instruction.
   */
  public void examineInstruction(AbstractInsnNode currentInstruction,
      CodeIterator mci, ClassNode cn, MethodNode mi, int lineNumber,
      BCIHelper.MethodStatus methodStatus)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      traceLogger
          .entry(
              LogLevel.DEBUG_MAX,
              this,
              "examineInstruction(AbstractInsnNode currentInstruction, CodeIterator mci, ClassNode cn, MethodNode mi, int lineNumber, BCIHelper.MethodStatus methodStatus)",
              new Object[] { currentInstruction, mci, cn, mi,
                  new Integer(lineNumber), methodStatus });
    int opCode = currentInstruction.getOpcode();
    if ((opCode == Opcodes.MONITORENTER || opCode == Opcodes.MONITOREXIT)
        && currentInstruction != injectedMonitorEnter)
    {
      if (methodId == -1)
      {
        methodId = appClassInstrumenter.registerMethod(
            appClassInstrumenter.methodAliasManager
                .getOriginalMethodName(mi), mi.desc);
      }
      int callbackMethodNum = 0;
      String instType = "monitorenter";
      if (opCode == Opcodes.MONITOREXIT)
      {
        callbackMethodNum = 2;
        instType = "monitorexit";
      }
      InsnList preLockInstructions = createPreLockInstructions(
          callbackMethods[callbackMethodNum], mi, methodStatus);
      // The pre-lock code must go before the monitor instruction and the post-lock code after it.
      // The monitor instruction consumes one of the two copies the pre-lock code leaves.
      mci.insertAll(preLockInstructions);
      callbackMethodNum = 1;
      if (opCode == Opcodes.MONITOREXIT)
      {
        callbackMethodNum = 3;
      }
      InsnList postLockInstructions = createPostLockInstructions(
          callbackMethods[callbackMethodNum], mi, methodStatus);
      mci.addAll(postLockInstructions);
      classWasInstrumented = true;
      appClassInstrumenter.currentMethodWasModified = true;
      if (BCIHelper.bciTraceLoggerEnabled)
      {
        appClassInstrumenter.defineTraceMessage("Defined " + instType
            + " instrumentation in method " + mi.name);
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MAX))
      traceLogger
          .exit(
              LogLevel.DEBUG_MAX,
              this,
              "examineInstruction(AbstractInsnNode currentInstruction, CodeIterator mci, ClassNode cn, MethodNode mi, int lineNumber, BCIHelper.MethodStatus methodStatus)");
  }

  /**
   * Builds the code that runs just before a MONITORENTER or MONITOREXIT. On entry the object to be
   * locked is on top of the operand stack. On exit two copies of it are left: one for the
   * post-lock callback and one for the monitor instruction itself. Either path, enabled or
   * disabled, leaves the stack at the same depth.
   */
  private InsnList createPreLockInstructions(
      ICallbackMethod callbackMethod, MethodNode method,
      BCIHelper.MethodStatus methodStatus)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "createPreLockInstructions(ICallbackMethod callbackMethod, MethodNode method, BCIHelper.MethodStatus methodStatus)",
              new Object[] { callbackMethod, method, methodStatus });
    InsnList returnInstructions = new InsnList();
    LabelNode branchAroundLabel = new LabelNode(new Label());
    LabelNode preCallbackLabel = new LabelNode(new Label());
    // Duplicate Object that we will be locking against,
    // once for the pre-lock callback
    returnInstructions.add(factory.getDup());
    // and once for the post-lock callback
    returnInstructions.add(factory.getDup());
    // Callbacks are not active until the pre-lock callback says so
    returnInstructions.add(factory.generateIconst(0));
    // The local is allocated only once per method. It is reset to -1 in modifyMethodStart, so
    // every pre/post pair in one method shares the same slot. That works because each post-lock
    // block reads it right after its own pre-lock block wrote it.
    if (tempLocVarForCurrentMethod == -1)
    {
      // This is the first lock entry/exist point in this method that has
      //  been encountered so assign it a local variable to hold the
      //  active status.  Assumption is that all lock entry/exit points
      //  will be the same for a given method.
      tempLocVarForCurrentMethod = methodStatus.nextLocVar++;
    }
    returnInstructions.add(factory
        .generateIStore(tempLocVarForCurrentMethod));
    // Generate an IF instruction to verify whether or not lock recording
    // is enabled
    if (BCIHelper.addNewFieldsToClass)
    {
      appClassInstrumenter.createActiveCallbackField(
          callbackActiveFieldName, BCIHelper.intType);
      returnInstructions.add(factory.generateGetStatic(
          AppClassInstrumenter.externalizeClassName(cn.name),
          callbackActiveFieldName,
          BCIHelper.intType.getSignatureRepresentation()));
    }
    else
    {
      // Update to class members not permitted, so verify using
      //   appClassEnabledFields global field
      returnInstructions
          .add(factory
              .generateGetStatic(
                  BCIHelper
                      .externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager"),
                  "appClassEnabledFields",
                  BCIHelper.intArrayType
                      .getSignatureRepresentation()));
      returnInstructions.add(factory
          .generateIconst(appClassInstrumenter.getClassId()));
      returnInstructions.add(factory.generateIALoad());
    }
    // A zero enable value means recording is off for this class. The per-class field and the array
    // slot indexed by class id are two alternative sources for the same flag.
    returnInstructions.add(factory.generateIfJump("ne",
        preCallbackLabel));
    // Recording disabled: pop the reference duplicated for the
    //   pre-lock callback off of the operand stack
    returnInstructions.add(factory.generatePop());
    returnInstructions.add(factory.generateGoTo(branchAroundLabel));
    returnInstructions.add(preCallbackLabel);
    // This pushes the second callback argument, the Class. 1 reads a static field of the
    // instrumented class, 2 passes null, and 3 loads a saved local or computes the Class inline.
    // Any other value pushes nothing, which leaves the arguments short of what the callback
    // expects.
    switch (appClassInstrumenter.howToPushClassForCallback)
    {
      case 1: {
        String classObjectFieldName = appClassInstrumenter
            .getClassObjectFieldName();
        returnInstructions.add(factory.generateGetStatic(
            BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
            classObjectFieldName,
            BCIHelper.classType.getSignatureRepresentation()));
        break;
      }
      case 2: {
        returnInstructions.add(factory.generateAConstNull());
        break;
      }
      case 3: {
        if (methodStatus != null && methodStatus.classObjectLocVar >= 0)
        {
          returnInstructions.add(factory
              .generateALoad(methodStatus.classObjectLocVar));
        }
        else
        {
          returnInstructions
              .add(appClassInstrumenter.generateGetClassObjectInstructions());
        }
        break;
      }
      default:
        break;
    }
    // Generate callback invocation 
    // Push the unique numeric ID for the method that is locked against
    returnInstructions.add(factory.generateIconst(methodId));
    returnInstructions.add(factory.generateInvokeStatic(
        AppClassInstrumenter.externalizeClassName(callbackClass
            .getClassName()), callbackMethod.getMethodName(),
        callbackMethod.getMethodSignature()));
    JavaType callbackReturnType = callbackMethod.getReturnType();
    // With a void callback the post-lock callback is always enabled once recording is on. With a
    // boolean callback, its returned value is stored and decides whether the matching post-lock
    // callback fires. Any other return type is discarded and treated as 1.
    if (callbackReturnType == null
        || callbackReturnType.getExternalRepresentation().equals("void"))
    {
      // No return from the entry method, so no returns needed.
      // Set flag to indicate that local variable obtained earlier in
      //  this method should allow entry instrumentation
      returnInstructions.add(factory.generateIconst(1));
      returnInstructions.add(factory
          .generateIStore(tempLocVarForCurrentMethod));
    }
    else
    {
      if (callbackReturnType.getExternalRepresentation().equals(
          "boolean") == false)
      {
        // Must pop off return value since not used as condition
        returnInstructions.add(factory.generatePop());
        // Set flag to indicate that local variable obtained earlier in
        //  this method should allow exit instrumentation
        returnInstructions.add(factory.generateIconst(1));
      }
      returnInstructions.add(factory
          .generateIStore(tempLocVarForCurrentMethod));
    }
    // Both the disabled branch and the callback path meet here with two copies of the lock object
    // on the stack.
    returnInstructions.add(branchAroundLabel);
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "createPreLockInstructions(ICallbackMethod callbackMethod, MethodNode method, BCIHelper.MethodStatus methodStatus)",
              returnInstructions);
    return returnInstructions;
  }

  /**
   * Builds the code after the monitor instruction. It expects one copy of the lock object on the
   * stack and consumes it, either through the callback or through the pop below. The stack is then
   * back to the depth it had before the pre-lock code.
   */
  private InsnList createPostLockInstructions(
      ICallbackMethod callbackMethod, MethodNode method,
      BCIHelper.MethodStatus methodStatus)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "createPostLockInstructions(ICallbackMethod callbackMethod, MethodNode method, BCIHelper.MethodStatus methodStatus)",
              new Object[] { callbackMethod, method, methodStatus });
    InsnList returnInstructions = new InsnList();
    LabelNode branchAroundLabel = new LabelNode(new Label());
    LabelNode postCallbackLabel = new LabelNode(new Label());
    // Generate an IF instruction to verify whether or not the pre-lock
    // callback activated lock recording
    returnInstructions.add(factory
        .generateILoad(tempLocVarForCurrentMethod));
    returnInstructions.add(factory.generateIfJump("ne",
        postCallbackLabel));
    // Recording not active: pop the reference duplicated for the
    //   post-lock callback off of the operand stack
    returnInstructions.add(factory.generatePop());
    returnInstructions.add(factory.generateGoTo(branchAroundLabel));
    returnInstructions.add(postCallbackLabel);
    switch (appClassInstrumenter.howToPushClassForCallback)
    {
      case 1: {
        String classObjectFieldName = appClassInstrumenter
            .getClassObjectFieldName();
        returnInstructions.add(factory.generateGetStatic(
            BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
            classObjectFieldName,
            BCIHelper.classType.getSignatureRepresentation()));
        break;
      }
      case 2: {
        returnInstructions.add(factory.generateAConstNull());
        break;
      }
      case 3: {
        if (methodStatus != null && methodStatus.classObjectLocVar >= 0)
        {
          returnInstructions.add(factory
              .generateALoad(methodStatus.classObjectLocVar));
        }
        else
        {
          returnInstructions
              .add(appClassInstrumenter.generateGetClassObjectInstructions());
        }
        break;
      }
      default:
        break;
    }
    // Generate callback invocation 
    // Push the unique numeric ID for the method that is locked against
    returnInstructions.add(factory.generateIconst(methodId));
    returnInstructions.add(factory.generateInvokeStatic(
        AppClassInstrumenter.externalizeClassName(callbackClass
            .getClassName()), callbackMethod.getMethodName(),
        callbackMethod.getMethodSignature()));
    JavaType callbackReturnType = callbackMethod.getReturnType();
    // A null return type is treated like void here, matching the pre-lock side, so nothing is
    // popped.
    if (callbackReturnType != null
        && !callbackReturnType.getExternalRepresentation().equals(
            "void"))
    {
      // Must pop off return value since not used as condition
      returnInstructions.add(factory.generatePop());
    }
    returnInstructions.add(branchAroundLabel);
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "createPostLockInstructions(ICallbackMethod callbackMethod, MethodNode method, BCIHelper.MethodStatus methodStatus)",
              returnInstructions);
    return returnInstructions;
  }

  /**
   * After all methods are processed, registers the class's enable field with
   * LockInstrumentationManager in the static initializer and applies the deferred renames for
   * wrapped synchronized methods. None of this runs unless at least one lock point was
   * instrumented.
   */
  public void doOverallClassModificationEnd(ClassNode cn,
      List listOfCallbackClasses) throws UnableToInstrumentException
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)",
              cn, listOfCallbackClasses);
    super.doOverallClassModificationEnd(cn, listOfCallbackClasses);
    if (classWasInstrumented)
    {
      if (BCIHelper.addNewFieldsToClass)
      {
        if (callbackClass != null)
        {
          listOfCallbackClasses.add(callbackClass);
        }
        MethodNode classInitMethod = appClassInstrumenter
            .locateStaticInitializer();
        // Registration code is placed at the start of the static initializer. It passes the
        // class's Class object and the enable field name.
        InsnList instructions = new InsnList();
        LabelNode startLabel = new LabelNode(new Label());
        instructions.add(startLabel);
        instructions
            .add(factory
                .generateInvokeStatic(
                    AppClassInstrumenter
                        .externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot"),
                    "getInstance",
                    "()"
                        + JavaType
                            .getTypeFor(
                                "com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot")
                            .getSignatureRepresentation()));
        instructions
            .add(factory
                .generateInvokeInterface(
                    AppClassInstrumenter
                        .externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot"),
                    "getLockInstrumentationManager",
                    "()"
                        + JavaType
                            .getTypeFor(
                                "com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager")
                            .getSignatureRepresentation()));
        String classObjectFieldName = appClassInstrumenter
            .getClassObjectFieldName();
        instructions.add(factory.generateGetStatic(BCIHelper
            .externalizeClassName(appClassInstrumenter.cn.name), classObjectFieldName,
            BCIHelper.classType.getSignatureRepresentation()));
        instructions.add(factory
            .generateLDC(callbackActiveFieldName));
        instructions
            .add(factory
                .generateInvokeVirtual(
                    AppClassInstrumenter
                        .externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.LockInstrumentationManager"),
                    "defineAppInstrumentationEnableField",
                    "("
                        + BCIHelper.classType
                            .getSignatureRepresentation()
                        + BCIHelper.stringType
                            .getSignatureRepresentation()
                        + ")V"));
        // Any Throwable from the registration calls is logged and swallowed, so class
        // initialization continues even if registration fails.
        LabelNode startOfHandler = new LabelNode(new Label());
        LabelNode aroundHandler = new LabelNode(new Label());
        instructions.add(factory.generateGoTo(aroundHandler));
        instructions.add(startOfHandler);
        // Log any exceptions raised
        InsnList handlerCode = appClassInstrumenter
            .generateLogThrowableInstructions(classInitMethod);
        instructions.add(handlerCode);
        instructions.add(aroundHandler);
        TryCatchBlockNode tryCatch = new TryCatchBlockNode(startLabel, 
           startOfHandler, startOfHandler, AppClassInstrumenter
             .externalizeClassName("java.lang.Throwable"));
        classInitMethod.tryCatchBlocks.add(tryCatch);
        classInitMethod.instructions.insert(instructions);
        if (BCIHelper.bciTraceLoggerEnabled)
        {
          appClassInstrumenter
              .defineTraceMessage("Created lock analysis registration instructions in static initializer");
        }
      }
      if (wrappedSynchronizedMethods != null
          && wrappedSynchronizedMethods.size() > 0)
      {
        for (Iterator iter = wrappedSynchronizedMethods.iterator(); iter
            .hasNext();)
        {
          WrappingMethodForSynchronization nextMethod = (WrappingMethodForSynchronization) iter
              .next();
          // The alias manager is told about the rename before the name changes, while
          // originalMethod.name still holds the old name.
          appClassInstrumenter.methodAliasManager.methodRenamed(
              nextMethod.originalMethod,
              nextMethod.originalMethod.name, nextMethod.newMethodName);
          if (BCIHelper.bciTraceLoggerEnabled)
          {
            appClassInstrumenter
                .defineTraceMessage("Renamed synchronized method "
                    + nextMethod.originalMethod.name + " to "
                    + nextMethod.newMethodName
                    + " for lock analysis");
          }
          nextMethod.originalMethod.name = nextMethod.newMethodName;
          // Synchronized is dropped because the wrapper now holds the monitor. Making the method
          // private means only the wrapper, through invokespecial, can reach it under the new
          // name.
          nextMethod.originalMethod.access = nextMethod.originalMethod.access
              & ~(Opcodes.ACC_SYNCHRONIZED | Opcodes.ACC_PROTECTED | Opcodes.ACC_PUBLIC);
          nextMethod.originalMethod.access |= Opcodes.ACC_PRIVATE;
          cn.methods.add(nextMethod.wrappingMethod);
          // Renaming methods and changing modifiers changes the default serialVersionUID that Java
          // serialization computes, so an explicit one is required.
          appClassInstrumenter.serializeVersionUIDDefinitionRequired = true;
          if (BCIHelper.bciTraceLoggerEnabled)
          {
            appClassInstrumenter
                .defineTraceMessage("Defined synchronized wrapping method "
                    + nextMethod.wrappingMethod.name
                    + " for lock analysis");
          }
        }
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)");
  }

  /**
   * Validates that the specified callback method is useable for the lock
   * callback types supported by this BCIComponent.
   * @param callbackType The callback type being validated
   * @param callbackMethod The callback method being validated
   * @return true if callback is verified, false if not
   */
  protected boolean validateCallback(String callbackType,
      ICallbackMethod callbackMethod)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(LogLevel.DEBUG_MID, this,
              "validateCallback(String callbackType, ICallbackMethod callbackMethod)",
              callbackType, callbackMethod);
    boolean bReturn = false;
    // All four lock callbacks share the same (Object, Class, int) parameter list. Return types are
    // not checked here. The generated code treats boolean returns as an enable flag and pops other
    // non-void returns.
    if (callbackType.equals(PRE_LOCK_ACQUIRE_CALLBACK)
        || callbackType.equals(POST_LOCK_ACQUIRE__CALLBACK)
        || callbackType.equals(PRE_LOCK_RELEASE_CALLBACK)
        || callbackType.equals(POST_LOCK_RELEASE_CALLBACK))
    {
      // Must have 3 parameters -- first parm must be an Object
      //   (this is the object that is being synchronized against), the second
      //   parm must be a Class (the instrumented class), 
      //   and the third parm must be an int (the method number).
      JavaType[] callbackParms = callbackMethod.getParms();
      if (callbackParms != null && 
          callbackParms.length == 3 &&
          callbackParms[0].getExternalRepresentation().equals(
              "java.lang.Object") &&
          callbackParms[1].getExternalRepresentation().equals(
              "java.lang.Class") &&
          callbackParms[2].getExternalRepresentation().equals(
              "int"))
      {
        bReturn = true;
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(LogLevel.DEBUG_MID, this,
              "validateCallback(String callbackType, ICallbackMethod callbackMethod)",
              bReturn);
    return bReturn;
  }

  /**
   * Builds a non-synchronized wrapper that takes the method's original name and calls the renamed
   * original, named "_cyn_lock_wrapper_" plus the original name, while holding the monitor. The
   * original is renamed and made private only in doOverallClassModificationEnd. Returns null if
   * building fails, and the error is logged.
   */
  private WrappingMethodForSynchronization createWrappedSynchronizedMethod(
      MethodNode method, int methodId)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "createWrappedSynchronizedMethod(MethodNode method, int methodId)",
              method, new Integer(methodId));
    WrappingMethodForSynchronization returnObject = null;
    // The wrapper has its own locals, described by a fresh MethodStatus. The current method's temp
    // slot is saved, cleared so the wrapper allocates its own, and restored in finally even on
    // failure.
    int saveTempLocVarForCurrentMethod = tempLocVarForCurrentMethod;
    try
    {
      String newWrappedMethodName = "_cyn_lock_wrapper_"
          + appClassInstrumenter.methodAliasManager
              .getOriginalMethodName(method);
      int originalAccess = method.access;
      // Clear ACC_SYNCHRONIZED bit and mark the wrapper as synthetic
      int wrapperMethodAccess = (originalAccess & ~Opcodes.ACC_SYNCHRONIZED)
          | Opcodes.ACC_SYNTHETIC;
      String[] exceptionArray = new String[method.exceptions.size()];
      method.exceptions.toArray(exceptionArray);
      MethodNode wrappingMethod = new MethodNode(wrapperMethodAccess,
          appClassInstrumenter.methodAliasManager
              .getOriginalMethodName(method), method.desc,
          method.signature, exceptionArray);
      // Define initial synchronized method invocation
      // ********************************************
      BCIHelper.MethodStatus methodStatus = new BCIHelper.MethodStatus();
      JavaType[] parmsToOriginalMethod = JavaType.getParmsFromMethodSignature(method.desc);
      JavaType returnType = JavaType.getReturnFromMethodSignature(method.desc);
      // Locals for the wrapper start after the argument slots. For instance methods, slot 0 (this)
      // is added below.
      methodStatus.nextLocVar = appClassInstrumenter
          .getNumLocVariablesRequiredForArguments(originalAccess,
              parmsToOriginalMethod);
      boolean isStatic = (originalAccess & Opcodes.ACC_STATIC) > 0;
      if (isStatic)
      {
        // Obtain class object from static field for this class.
        // Inject reference into the method instructions.
        String classObjectFieldName = appClassInstrumenter
            .getClassObjectFieldName();
        // The lock object for a static method is the Class held in the class's static field.
        wrappingMethod.instructions.add(factory.generateGetStatic(
            BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
            classObjectFieldName,
            BCIHelper.classType.getSignatureRepresentation()));
      }
      else
      {
        // Account for the 'this' reference in the local variables
        methodStatus.nextLocVar++;
        // Inject ALOAD instruction to load loc var 0 into the method instructions.
        wrappingMethod.instructions.add(factory.generateALoad(0));
      }
      // INSERT PRE-LOCK CODE FOR NEW WRAPPING METHOD
      // ********************************************
      tempLocVarForCurrentMethod = -1;
      InsnList callbackInstructions = createPreLockInstructions(
          callbackMethods[0], wrappingMethod, methodStatus);
      wrappingMethod.instructions.add(callbackInstructions);
      // INJECT MONITORENTER CODE FOR NEW WRAPPING METHOD
      // ***************************************************
      wrappingMethod.instructions.add(factory.generateMonitorEnter());
      LabelNode startInsideMonitorCode = new LabelNode(new Label());
      wrappingMethod.instructions.add(startInsideMonitorCode);
      // INSERT POST-LOCK CODE FOR NEW WRAPPING METHOD
      // *********************************************
      callbackInstructions = createPostLockInstructions(
          callbackMethods[1], wrappingMethod, methodStatus);
      wrappingMethod.instructions.add(callbackInstructions);
      // Invoke method now that lock is set
      if (!isStatic)
      {
        wrappingMethod.instructions.add(factory.generateALoad(0));
      }
      // Inject load instructions for the method parameters
      for (int i = 0; i < parmsToOriginalMethod.length; i++)
      {
        wrappingMethod.instructions.add(appClassInstrumenter
            .generateLoadParameterInstruction(originalAccess,
                parmsToOriginalMethod, i));
      }
      if (!isStatic)
      {
        // invokespecial is used because the renamed original becomes private.
        wrappingMethod.instructions.add(factory.generateInvokeSpecial(
            BCIHelper.externalizeClassName(cn.name),
            newWrappedMethodName, method.desc));
      }
      else
      {
        wrappingMethod.instructions.add(factory.generateInvokeStatic(
            BCIHelper.externalizeClassName(cn.name),
            newWrappedMethodName, method.desc));
      }
      // Normal completion jumps over the handler to the exit path. The try range ends at the
      // handler start, so neither unlock sequence is covered by itself.
      LabelNode monitorExitLabel = new LabelNode(new Label());
      LabelNode startOfHandler = new LabelNode(new Label());
      wrappingMethod.instructions.add(factory
          .generateGoTo(monitorExitLabel));
      // Exception handler: release the lock and rethrow
      // ***********************************************
      wrappingMethod.instructions.add(startOfHandler);
      if (isStatic)
      {
        // Obtain class object from static field for this class.
        // Inject reference into the method instructions.
        String classObjectFieldName = appClassInstrumenter
            .getClassObjectFieldName();
        wrappingMethod.instructions.add(factory.generateGetStatic(
            BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
            classObjectFieldName,
            BCIHelper.classType.getSignatureRepresentation()));
      }
      else
      {
        wrappingMethod.instructions.add(factory.generateALoad(0));
      }
      // INSERT PRE-RELEASE CODE FOR NEW WRAPPING METHOD
      // ***********************************************
      callbackInstructions = createPreLockInstructions(
          callbackMethods[2], wrappingMethod, methodStatus);
      wrappingMethod.instructions.add(callbackInstructions);
      // INJECT MONITOREXIT CODE FOR NEW WRAPPING METHOD
      // *****************************************************
      wrappingMethod.instructions.add(factory.generateMonitorExit());
      // INSERT POST-RELEASE CODE FOR NEW WRAPPING METHOD
      // ************************************************
      callbackInstructions = createPostLockInstructions(
          callbackMethods[3], wrappingMethod, methodStatus);
      wrappingMethod.instructions.add(callbackInstructions);
      // Rethrows after unlocking so callers see the original exception.
      wrappingMethod.instructions.add(factory.generateAThrow());
      // Normal exit path
      // ****************
      wrappingMethod.instructions.add(monitorExitLabel);
      // The original method's return value, if any, stays below the lock object on the stack, so
      // the unlock sequence is emitted ahead of the typed return.
      if (isStatic)
      {
        // Obtain class object from static field for this class.
        // Inject reference into the method instructions.
        String classObjectFieldName = appClassInstrumenter
            .getClassObjectFieldName();
        wrappingMethod.instructions.add(factory.generateGetStatic(
            BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
            classObjectFieldName,
            BCIHelper.classType.getSignatureRepresentation()));
      }
      else
      {
        wrappingMethod.instructions.add(factory.generateALoad(0));
      }
      // INSERT PRE-RELEASE CODE FOR NEW WRAPPING METHOD
      // ***********************************************
      callbackInstructions = createPreLockInstructions(
          callbackMethods[2], wrappingMethod, methodStatus);
      wrappingMethod.instructions.add(callbackInstructions);
      // INJECT MONITOREXIT CODE FOR NEW WRAPPING METHOD
      // *****************************************************
      wrappingMethod.instructions.add(factory.generateMonitorExit());
      // INSERT POST-RELEASE CODE FOR NEW WRAPPING METHOD
      // ************************************************
      callbackInstructions = createPostLockInstructions(
          callbackMethods[3], wrappingMethod, methodStatus);
      wrappingMethod.instructions.add(callbackInstructions);
      // Return from method appropriately
      // ********************************
      if (returnType == null
          || returnType.getExternalRepresentation().equals("void"))
      {
        wrappingMethod.instructions.add(factory.generateRETURN());
      }
      else
      {
        if (!returnType.isPrimitive())
        {
          wrappingMethod.instructions.add(factory.generateARETURN());
        }
        else
        {
          wrappingMethod.instructions
              .add(appClassInstrumenter
                  .getPrimitiveReturnInstruction(returnType));
        }
      }
      returnObject = new WrappingMethodForSynchronization(method,
          newWrappedMethodName, wrappingMethod, methodId);
      // Covers everything after MONITORENTER up to the handler, catching every Throwable.
      TryCatchBlockNode tryCatch = new TryCatchBlockNode(
          startInsideMonitorCode, startOfHandler, startOfHandler,
          AppClassInstrumenter.externalizeClassName("java.lang.Throwable"));
      wrappingMethod.tryCatchBlocks.add(tryCatch);
    }
    catch (Throwable t)
    {
      if (traceLogger.isLogging(LogLevel.ERROR))
        traceLogger
            .exception(LogLevel.ERROR, this,
                "createWrappedSynchronizedMethod(MethodNode method, int methodId)",
                t);
    }
    finally
    {
      tempLocVarForCurrentMethod = saveTempLocVarForCurrentMethod;
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(LogLevel.DEBUG_MID, this,
              "createWrappedSynchronizedMethod(MethodNode method, int methodId)",
              returnObject);
    return returnObject;
  }

  /**
   * Replaces the implicit monitor of a synchronized method with explicit instructions at the
   * start, so the callbacks receive the exact object locked. The matching MONITOREXITs and the
   * Throwable handler are added later by modifyMethodEnd, which runs only because
   * injectingMonitorCallsToSyncMethod is set here.
   */
  private void injectMonitorCallsIntoSyncMethod(MethodNode method,
      BCIHelper.MethodStatus methodStatus)
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "injectMonitorCallsIntoSyncMethod(MethodNode method, BCIHelper.MethodStatus methodStatus)",
              method, methodStatus);
    // Turn off synchronized. Note that it is necessary to inject
    //   MONITORENTER and MONITOREXIT instructions to the method instead
    //   of relying on the ACC_SYNCHRONIZED flag in order to obtain
    //   the exact object (or Class for static methods) that will be
    //   locked against.
    method.access &= ~Opcodes.ACC_SYNCHRONIZED;
    injectingMonitorCallsToSyncMethod = true;
    InsnList preMethodInject = new InsnList();
    // Need to preserve classObjectLocVar since local variable will not be 
    //  the same after monitor instructions are injected
    int saveOriginalClassObjectLocVar = methodStatus.classObjectLocVar;
    locVarForClassObject = -1;
    methodStatus.classObjectLocVar = -1;
    try
    {
      if ((method.access & Opcodes.ACC_STATIC) > 0)
      {
        if (appClassInstrumenter.howToPushClassForCallback == 1)
        {
          // Obtain class object from static field for this class.
          // Inject reference into the method instructions.
          String classObjectFieldName = appClassInstrumenter
              .getClassObjectFieldName();
          preMethodInject.add(factory.generateGetStatic(
              BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
              classObjectFieldName,
              BCIHelper.classType.getSignatureRepresentation()));
        }
        else
        {
          // Obtain the Class reference and save it onto the next
          //  available loc var for subsequent use
          preMethodInject.add(appClassInstrumenter
              .generateGetClassObjectInstructions());
          // A new local holds the Class for the static case so every exit point and the handler
          // can reload the same reference. The dup leaves one copy on the stack as the lock
          // object.
          locVarForClassObject = methodStatus.nextLocVar++;
          preMethodInject.add(factory.getDup());
          preMethodInject.add(factory
              .generateAStore(locVarForClassObject));
          methodStatus.classObjectLocVar = locVarForClassObject;
        }
      }
      else
      {
        preMethodInject.add(factory.generateALoad(0));
      }
      if (methodId == -1)
      {
        methodId = appClassInstrumenter.registerMethod(
            appClassInstrumenter.methodAliasManager
                .getOriginalMethodName(method), method.desc);
      }
      InsnList preLockInstructions = createPreLockInstructions(
          callbackMethods[0], method, methodStatus);
      preMethodInject.add(preLockInstructions);
      // Remembered so examineInstruction skips it. Otherwise this MONITORENTER would get a second
      // set of lock callbacks.
      injectedMonitorEnter = factory.generateMonitorEnter();
      preMethodInject.add(injectedMonitorEnter);
      // Start of the Throwable handler range defined in modifyMethodEnd.
      labelAfterMonitorEnter = new LabelNode(new Label());
      preMethodInject.add(labelAfterMonitorEnter);
      InsnList postLockInstructions = createPostLockInstructions(
          callbackMethods[1], method, methodStatus);
      preMethodInject.add(postLockInstructions);
      InsnList instructionList = method.instructions;
      // Inserted at the very beginning of the method, ahead of all original instructions.
      instructionList.insert(preMethodInject);
      appClassInstrumenter.currentMethodWasModified = true;
      classWasInstrumented = true;
      if (BCIHelper.bciTraceLoggerEnabled)
      {
        appClassInstrumenter
            .defineTraceMessage("Injected MONITORENTER into start of synchronized method "
                + method.name);
      }
    }
    finally
    {
      methodStatus.classObjectLocVar = saveOriginalClassObjectLocVar;
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "injectMonitorCallsIntoSyncMethod(MethodNode method, BCIHelper.MethodStatus methodStatus)");
  }

  public void modifyMethodEnd(ClassNode cn, MethodNode method,
      BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException
  {
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
              new Object[] { cn, method, methodStatus });
    super.modifyMethodEnd(cn, method, methodStatus);
    if (injectingMonitorCallsToSyncMethod)
    {
      // The ACC_SYNCHRONIZED flag was removed from this method, so a MONITOREXIT
      //   must be injected at each exit point of the method (and in a Throwable
      //   handler below).
      // The index is advanced past every inserted instruction so that scanning
      //   continues after the original return instruction.
      InsnList instructionList = method.instructions;
      // The index is recomputed against the growing list. Each return gets 1 load, the pre-lock
      // block, 1 MONITOREXIT and the post-lock block inserted before it. For example, pre and post
      // blocks of 20 and 12 instructions push i forward by 1+20+1+12 = 34 to land on the return.
      // The loop's own i++ then steps past it.
      for (int i = 0; i < instructionList.size(); i++)
      {
        Object nextObject = instructionList.get(i);
        if (nextObject instanceof AbstractInsnNode)
        {
          AbstractInsnNode nextInstruction = (AbstractInsnNode) nextObject;
          int opCode = nextInstruction.getOpcode();
          if (opCode == Opcodes.RETURN || opCode == Opcodes.ARETURN
              || opCode == Opcodes.IRETURN || opCode == Opcodes.DRETURN
              || opCode == Opcodes.FRETURN || opCode == Opcodes.LRETURN)
          {
            // The object unlocked at each return must be the same one locked at method start: this
            // for instance methods, or the Class taken either from the static field or from the
            // local saved in injectMonitorCallsIntoSyncMethod.
            if ((method.access & Opcodes.ACC_STATIC) > 0)
            {
              if (appClassInstrumenter.howToPushClassForCallback == 1)
              {
                // Obtain class object from static field for this class.
                // Inject reference into the method instructions.
                String classObjectFieldName = appClassInstrumenter
                    .getClassObjectFieldName();
                instructionList.insertBefore(nextInstruction, factory
                    .generateGetStatic(
                        BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
                        classObjectFieldName,
                        BCIHelper.classType.getSignatureRepresentation()));
              }
              else
              {
                instructionList.insertBefore(nextInstruction, factory
                    .generateALoad(locVarForClassObject));
              }
            }
            else
            {
              instructionList.insertBefore(nextInstruction, factory
                  .generateALoad(0));
            }
            // Counts the Class/this load just inserted.
            i++;
            InsnList preLockInstructions = createPreLockInstructions(
                callbackMethods[2], method, methodStatus);
            // The size must be read before insertBefore. ASM empties the source InsnList when its
            // contents are moved, so size() afterwards would be 0.
            i += preLockInstructions.size();
            instructionList.insertBefore(nextInstruction,
                preLockInstructions);
            instructionList.insertBefore(nextInstruction, factory
                .generateMonitorExit());
            // Counts the MONITOREXIT.
            i++;
            if (BCIHelper.bciTraceLoggerEnabled)
            {
              appClassInstrumenter
                  .defineTraceMessage("Injected MONITOREXIT into exit point of synchronized method "
                      + method.name);
            }
            InsnList postLockInstructions = createPostLockInstructions(
                callbackMethods[3], method, methodStatus);
            // Read before insertion for the same reason as the pre-lock size above.
            i += postLockInstructions.size();
            instructionList.insertBefore(nextInstruction,
                postLockInstructions);
          }
        }
      }
      // Define a Throwable handler covering the method body that releases
      //  the lock via MONITOREXIT and rethrows the exception.
      int saveOriginalClassObjectLocVar = methodStatus.classObjectLocVar;
      // Makes the handler's callbacks load the Class from the local saved at method start.
      // locVarForClassObject is -1 for instance methods or when the static field is used, and then
      // case 3 computes the Class inline instead.
      methodStatus.classObjectLocVar = locVarForClassObject;
      try
      {
        // The handler is appended after all original code. Its range starts after the injected
        // MONITORENTER so a failed lock acquisition is not unlocked. It ends at the handler
        // itself, so the handler does not cover its own MONITOREXIT.
        InsnList postMethodInstructionList = new InsnList();
        LabelNode endLabel = new LabelNode(new Label());
        postMethodInstructionList.add(endLabel);
        if ((method.access & Opcodes.ACC_STATIC) > 0)
        {
          if (appClassInstrumenter.howToPushClassForCallback == 1)
          {
            // Obtain class object from static field for this class.
            // Inject reference into the method instructions.
            String classObjectFieldName = appClassInstrumenter
                .getClassObjectFieldName();
            postMethodInstructionList.add(factory.generateGetStatic(
                BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),
                classObjectFieldName,
                BCIHelper.classType.getSignatureRepresentation()));
          }
          else
          {
            postMethodInstructionList.add(factory
                .generateALoad(locVarForClassObject));
          }
        }
        else
        {
          postMethodInstructionList.add(factory.generateALoad(0));
        }
        InsnList preLockInstructions = createPreLockInstructions(
            callbackMethods[2], method, methodStatus);
        postMethodInstructionList.add(preLockInstructions);
        postMethodInstructionList.add(factory.generateMonitorExit());
        InsnList postLockInstructions = createPostLockInstructions(
            callbackMethods[3], method, methodStatus);
        postMethodInstructionList.add(postLockInstructions);
        // Rethrows the caught Throwable after the lock is released. This keeps the exception
        // behaviour the method had while it was declared synchronized.
        postMethodInstructionList.add(factory.generateAThrow());
        method.instructions.add(postMethodInstructionList);
        TryCatchBlockNode tryCatch = new TryCatchBlockNode(
            labelAfterMonitorEnter, endLabel, endLabel, AppClassInstrumenter
                .externalizeClassName("java.lang.Throwable"));
        method.tryCatchBlocks.add(tryCatch);
        if (BCIHelper.bciTraceLoggerEnabled)
        {
          appClassInstrumenter
              .defineTraceMessage("Defined application lock exception MONITOREXIT in method "
                  + method.name);
        }
      }
      finally
      {
        // Restores the caller's value so code added later for the original method body sees its
        // own class-object local.
        methodStatus.classObjectLocVar = saveOriginalClassObjectLocVar;
      }
    }
    if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .exit(
              LogLevel.DEBUG_MID,
              this,
              "modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
  }

  /**
   * Holds what the deferred rename in doOverallClassModificationEnd needs: the original method
   * node, its new private name, and the wrapper that takes over the original name.
   */
  private class WrappingMethodForSynchronization
  {
    MethodNode originalMethod;
    String newMethodName;
    MethodNode wrappingMethod;
    int originalMethodId;

    WrappingMethodForSynchronization(MethodNode originalMethod,
        String newMethodName, MethodNode wrappingMethod,
        int originalMethodID)
    {
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
      traceLogger
          .entry(
              LogLevel.DEBUG_MID,
              this,
              "WrappingMethodForSynchronization(MethodNode originalMethod, String newMethodName, MethodNode wrappingMethod, int originalMethodID)",
              new Object[] { originalMethod, newMethodName, wrappingMethod,
                  new Integer(originalMethodID) });
      this.originalMethod = originalMethod;
      this.wrappingMethod = wrappingMethod;
      this.originalMethodId = originalMethodID;
      this.newMethodName = newMethodName;
      if (traceLogger.isLogging(LogLevel.DEBUG_MID))
        traceLogger
            .exit(LogLevel.DEBUG_MID, this,
                "WrappingMethodForSynchronization(MethodNode originalMethod, String newMethodName, MethodNode wrappingMethod, int originalMethodID)");
    }
  }
}
