/*
 * Inserts a call to a configured static callback after each selected object or array allocation in
 * application bytecode, using the ASM tree API, so each allocation is reported with the allocating
 * class, method name, signature, allocated object and line number. One instance expects its hooks
 * in this order. The constructor resolves the callback once for the whole class.
 * doOverallClassModificationStart may build an ASM Analyzer, modifyMethodStart maps instructions
 * to stack frames, examineInstruction splices in code and modifyMethodEnd drops the frame map.
 * doOverallClassModificationEnd registers the enable field in the static initializer. At run time
 * the generated code reads an int mask and skips the callback when it is zero.
 */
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

import java.util.HashMap;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.BasicValue;
import org.objectweb.asm.tree.analysis.Frame;
import org.objectweb.asm.tree.analysis.Value;

/**
 * HeapAnalysisBCIComponent adds an invocation of the heap allocation callback method after
 * each selected object or array allocation.  The callback is only driven when the consumer
 * mask read at runtime is non-zero.
 */
public class HeapAnalysisBCIComponent extends BCIComponentBase
{

    public static final String COPYRIGHT =

                                            "Licensed Materials - Property of Example Vendor\n" +
                                            "\n" +
                                            "5724-L62\n" +
                                            "\n" +
                                            "(C) Copyright Example Vendor 2004, 2009 All Rights Reserved.\n" +
                                            "\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Example Vendor\n";

    public static final String ID =
                                    "@(#)21 1.10.1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/HeapAnalysisBCIComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/25/09 12:21:53";

    public static final String    MAINT = "@(#) 179065,179367,180231,181312,1816666,182037,182499,182830,182926,"
                                          + "183031,183075,184117,"
                                          + "189922,"
                                          + "PK72791,193738,PK82770";

    /**
     * Name under which ProxyLogger returns the shared trace logger. Every method below tests
     * isLogging before building its entry, exit or message strings, so those string concatenations
     * cost nothing when the level is off.
     */
    public static final String TRACE_LOGGER =
	"CYN.trc.toolkit.ai.bci.engine.HeapAnalysisBCIComponent";

    private static final ITraceLogger traceLogger =
	ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * The only callback type name: callbackTypeNames holds just this entry, getCallbacks receives
     * it in the constructor, and validateCallback checks candidates against it. generateCallback
     * uses callbackMethods[0] for every call it emits.
     */
    private static final String HEAP_ALLOCATION_CALLBACK = "objectAllocation";

    private static final String[] callbackTypeNames =
                                 {HEAP_ALLOCATION_CALLBACK};

    private static final String VERIFY_PARM_PROP_KEY =
	"am.camtoolkit.gpe.verifymemoryleakinstrumentation";

    /**
     * Read once when the class loads. Boolean.getBoolean is true only when the system property
     * exists and equals "true", ignoring case. When false, no Analyzer is built, so no stack
     * frames exist. Only a NEW followed directly by a DUP form can then be instrumented.
     */
    private static boolean verifyBCI =
	Boolean.getBoolean(VERIFY_PARM_PROP_KEY);

    /**
     * This field is the name of the static field added to the user application
     * class to indicate whether or not leak analysis callbacks should be driven
     */
    private static final String HEAP_ENABLED_FIELD_NAME =
	"_cyn_heapEnabled";

    /**
     * name of the static field that is added to the user application class to indicate
     * whether or not leak analysis callbacks should be driven
     */
    private String callbackActiveFieldName;

    /**
     * callbackDefinition is initialized once for all instances of this class and it references
     * the ICallbackMethod and ICallbackClass objects.  The same instance of callbackDefinition
     * is used for all HeapAnalysisBCIComponent instances.
     */
    private static volatile BCIComponentBase.BCIComponentCallbackDefinition callbackDefinition = null;

    /**
     * This flag tracks whether or not we have scanned for callback definitions in this
     * class
     */
    private static volatile boolean gotCallbackDefinitions=false;

    /**
     * array of ICallbackMethod objects describing the callbacks
     */
    private ICallbackMethod[] callbackMethods;

    /**
     * ICallbackClass for where callbacks are implemented
     */
    private ICallbackClass callbackClass;

    /**
     * HeapAnalysisBCIComponent uses a temporary local variable for the consumer mask.  This field
     * contains the index of this local variable
     */
    private int tempLocVarForConsumerMask;

    /*
     * The following field references a map containing stack frames corresponding
     * to instructions in the method currently being modified.  This field is temporarily
     * initialized while modifying an individual method.  If this field has a null value
     * it means that the stack frame is not available (possibly due to an exception in analysis)
     * and creation of complex callback instructions should not be allowed for this method.
     */
    private HashMap instructionStackFrames;

    /*
     * The following field references an ASM Analyzer object (if one can be created) used
     * to generate stack frames for the method being modified.  It is null when verification
     * is not enabled or the analyzer could not be created; in that case no stack frames are
     * available and no stack unwind/rewind instructions are generated.
     */
    private Analyzer analyzer;

    /** flag whether heap analysis instrumentation has been performed */
    private boolean heapAllocationsInstrumented;

    /**
     * Guards the one-time publication of callbackDefinition and gotCallbackDefinitions when
     * several threads build instances at the same time.
     */
    private static Lock classLock = new Lock("HeapAnalysisBCIComponent.classLock");

    /**
     * Copies the shared callback definition into this instance, resolving it on first use.
     * getCallbacks runs before the lock is taken, so several threads may each resolve a
     * definition; the re-check under the lock keeps only the first one published. If obtaining the
     * lock throws, the failure is only logged and gotCallbackDefinitions stays false, so a later
     * instance tries again. With no definition, callbackMethods stays null and
     * instrumentationRequired returns false.
     */
    public HeapAnalysisBCIComponent(AppClassInstrumenter appClassInstrumenter,
                                    IAppClassSelectionSet selectionSet,
                                    IAppClassSelection classSelection)
                                         throws UnableToInstrumentException
    {
        super(appClassInstrumenter, selectionSet, classSelection);
        BCIComponentCallbackDefinition newCallbackDefinition;
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,
                              this,
                              "HeapAnalysisBCIComponent(AppClassInstrumenter appClassInstrumenter, "+
                                                       "IAppClassSelectionSet selectionSet, "+
                                                       "IAppClassSelection classSelection)",
                              new Object[] {appClassInstrumenter,
                                            selectionSet,
                                            classSelection});
        }
        // The volatile flag lets every instance after the first skip getCallbacks and the lock
        // entirely.
        if (!gotCallbackDefinitions) {
            newCallbackDefinition = getCallbacks(callbackTypeNames);
            try {
                classLock.obtainExclusive(500, true);
                try {
                    // Checked again under the lock because another thread may have published its
                    // own result between the unlocked test and obtaining the lock.
                    if (!gotCallbackDefinitions) {
                        callbackDefinition = newCallbackDefinition;
                        gotCallbackDefinitions = true;
                    }
                }
                finally {
                    classLock.release();
                }
            }
            catch (Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,
                                          this,
                                          "HeapAnalysisBCIComponent(AppClassInstrumenter appClassInstrumenter, "+
                                                                   "IAppClassSelectionSet selectionSet, "+
                                                                   "IAppClassSelection classSelection)",
                                          t);
                }
            }
        }
        if (callbackDefinition != null) {
            this.callbackMethods = callbackDefinition.callbackMethods;
            this.callbackClass = callbackDefinition.callbackClass;

            // The definition is shared by all instances, but loadability is checked against this
            // instrumenter. Clearing only this instance's callbackMethods disables instrumentation
            // here without touching the shared definition.
            if (!appClassInstrumenter.verifyLoadable(this.callbackClass)) {
                this.callbackMethods = null;
            }
            else {
                // Set only when instrumentation can proceed. generateCallback reads it to name the
                // enable field, and doOverallClassModificationEnd passes it to the registration
                // call.
                callbackActiveFieldName = HEAP_ENABLED_FIELD_NAME;
            }
        } else {
            if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
                traceLogger.log(LogLevel.DEBUG_MIN,
                                this,
                                "HeapAnalysisBCIComponent(AppClassInstrumenter appClassInstrumenter, "+
                                                         "IAppClassSelectionSet selectionSet, "+
                                                         "IAppClassSelection classSelection)",
                                "Unable to build HeapAnalysisBCIComponent for selectionSet: "+
                                   selectionSet.toString()+" and "+
                                "classSelection: "+classSelection.toString()+" because "+
                                "callbackDefinition is not available");
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                             this,
                             "HeapAnalysisBCIComponent(AppClassInstrumenter appClassInstrumenter, "+
                                                      "IAppClassSelectionSet selectionSet, "+
                                                      "IAppClassSelection classSelection)");
        }
    }

    /**
     * Runs once per class, before any of its methods are modified. The Analyzer is built per class
     * because its Verifier is constructed from the class node and the instrumenter. A failure
     * while building it is logged and leaves analyzer null. That limits which allocations can be
     * instrumented but does not stop the class from being processed.
     */
    public void doOverallClassModificationStart(ClassNode cn) throws UnableToInstrumentException {

   	    if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
   	        traceLogger.entry(LogLevel.DEBUG_MID,
   	                          this,
   	                          "doOverallClassModificationStart(ClassNode cn)",
   	                          cn);
   	    }
   	    
        super.doOverallClassModificationStart(cn);

        if (verifyBCI) {
            try {
                analyzer = new Analyzer(new Verifier(cn,appClassInstrumenter));
            }
            catch (Throwable t) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,
                                          this,
                                          "doOverallClassModificationStart(ClassNode cn)",
                                          t);
                }
                analyzer = null;
            }
        }
        else {
            // Keeps analyzer null whenever the verification property is off, so modifyMethodStart
            // never computes frames.
            analyzer = null;
        }
        
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                             this,
                             "doOverallClassModificationStart(ClassNode cn)");
        }
    }

    /**
     * True only when the class selection asks for heap allocation changes in this class and a
     * usable callback was found in the constructor. A null callbackMethods means the definition
     * was missing or its class could not be loaded.
     */
    public boolean instrumentationRequired()
    {
    	if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
    		traceLogger.entry(LogLevel.DEBUG_MID,
    			              this,
    			              "instrumentationRequired()");
    	}
    	boolean bReturn  = classSelection.modifyClassForHeapAllocations(
		   BCIHelper.internalizeClassName(appClassInstrumenter.cn.name))
		      && (callbackMethods != null);
		      
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                             this,
                             "instrumentationRequired()",
                             bReturn);
        }
        return bReturn;
    }

    /**
     * Prepares per-method state before any examineInstruction call for this method. When an
     * analyzer exists, frames are computed for the method as it stands here and keyed by
     * instruction node. Any failure leaves instructionStackFrames null. That disables the frame
     * check and unwind/rewind for this method but still allows NEWs followed by a DUP form and
     * array allocations.
     */
    public void modifyMethodStart(ClassNode cn,
                                  MethodNode method,
                                  BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,
                              this,
                              "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
                              new Object[] {cn, method, methodStatus});
        }
        super.modifyMethodStart(cn, method, methodStatus);
        // Reset so that generateCallback allocates a new consumer mask local the first time it
        // runs in this method, rather than reusing a slot number from the previous method.
        tempLocVarForConsumerMask = -1;

        if (analyzer != null) {
            instructionStackFrames = new HashMap();
            // Saved so the finally block puts back the exact original maxStack, whether analysis
            // succeeds or throws. ASM's Analyzer sizes each frame's operand stack from maxStack,
            // so only the analysis sees the enlarged value.
            int originalStackSize = method.maxStack;
            try {
                //instrumentation will put additional values on the stack, so maxStack
                //  is raised while analyzing and restored afterwards
                method.maxStack += 100;
                analyzer.analyze(cn.name, method);
                // ASM returns one frame per instruction node, including labels and line-number
                // nodes, and a null frame for unreachable code. The map is built only when the
                // counts agree, because pairing by position would otherwise attach frames to the
                // wrong nodes.
                Frame[] frames = analyzer.getFrames();
                if (frames.length == method.instructions.size()) {
                    for (int i=0; i < frames.length; i++) {
                        // AbstractInsnNode does not override equals, so keys compare by identity.
                        // Lookups in examineInstruction must use nodes from this same list, such
                        // as the original invokespecial node.
                        instructionStackFrames.put(method.instructions.get(i),frames[i]);
                    }
                }
                else {
                    if (traceLogger.isLogging(LogLevel.WARN)) {
                        traceLogger.log(LogLevel.WARN,
                                        this,
                                        "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
                                        "Leak Analysis BCI stack frame analysis cannot be performed for class "+
                                           cn.name+" and method "+
                                           appClassInstrumenter.methodAliasManager.getOriginalMethodName(method)+
                                           ".  Number of stack frames does not match number of instructions");
                    }
                    instructionStackFrames = null;
                }
            }
            catch (AnalyzerException e) {
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR,
                                          this,
                                          "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
                                          e);
                }
                // Only AnalyzerException is caught here. Other exceptions propagate to the caller
                // after the finally block has restored maxStack.
                instructionStackFrames = null;
            }
            finally {
                method.maxStack = originalStackSize;
            }
        }
        else {
            instructionStackFrames = null;
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                             this,
                             "modifyMethodStart(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
        }
    }

    /**
     * Clears the frame map so frames computed for this method can never be looked up while
     * examining the next one. The mask local is reset at the next modifyMethodStart instead.
     */
    public void modifyMethodEnd(ClassNode cn,
                                MethodNode method,
                                BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,
                              this,
                              "modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)",
                              new Object[] {cn, method, methodStatus});
        }
        super.modifyMethodEnd(cn, method, methodStatus);
        instructionStackFrames = null;
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                             this,
                             "modifyMethodEnd(ClassNode cn, MethodNode method, BCIHelper.MethodStatus methodStatus)");
        }
    }

    /**
     * Called for each instruction of the method. For NEW it scans ahead with getNextInstruction,
     * which advances mci, to find the matching constructor call. The callback goes there because
     * the JVM forbids passing an uninitialized object to a method. Array allocations push an
     * initialized reference at once, so they get the simple callback right at the allocating
     * instruction. Only allocations accepted by shouldInstrumentHeapAllocation for this class are
     * changed.
     */
    public void examineInstruction(AbstractInsnNode currentInstruction,
                                   CodeIterator mci,
                                   ClassNode cn,
                                   MethodNode mi,
                                   int lineNumber,
                                   BCIHelper.MethodStatus methodStatus) throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              this,
                              "examineInstruction(AbstractInsnNode currentInstruction, "+
                                                 "CodeIterator mci, "+
                                                 "ClassNode cn, "+
                                                 "MethodNode mi, "+
                                                 "int lineNumber, "+
                                                 "BCIHelper.MethodStatus methodStatus)",
                              new Object[] {currentInstruction, mci, cn, mi, new Integer(lineNumber), methodStatus});
        }
        super.examineInstruction(currentInstruction, mci, cn, mi, lineNumber, methodStatus);
        int opCode = currentInstruction.getOpcode();
        if (opCode == Opcodes.NEW) {
            TypeInsnNode newInst = (TypeInsnNode)currentInstruction;
            String allocatedClass = AppClassInstrumenter.internalizeClassName(newInst.desc);
            if (classSelection.shouldInstrumentHeapAllocation(BCIHelper.internalizeClassName(cn.name),allocatedClass)) {
                // Takes the next non-label node after NEW and moves mci past it. Line-number and
                // frame nodes are returned too, with opcode -1, so without frames such a node
                // between NEW and DUP causes the warning path. A NEW with nothing after it is left
                // alone.
                AbstractInsnNode afterNewIsn = getNextInstruction(mci);
                if (afterNewIsn != null) {
                    int afterNewIsnOpCode = afterNewIsn.getOpcode();
                    // Without frames, only a NEW followed directly by DUP, DUP_X1 or DUP_X2 is
                    // instrumented, always with the simple callback. With frames, any following
                    // instruction is accepted, because the stack at the constructor call is
                    // inspected below.
                    if ((instructionStackFrames != null) ||
                        (afterNewIsnOpCode == Opcodes.DUP) ||
                        (afterNewIsnOpCode == Opcodes.DUP_X1) ||
                        (afterNewIsnOpCode == Opcodes.DUP_X2))
                    {
                   		//nested NEWs of the same class are counted so that their matching
                   		//  invokespecial <init>() calls are skipped
   						int newCount = 0;
                        // Scans forward until the matching constructor call is handled or the
                        // instructions run out. Running out leaves the allocation uninstrumented.
                        while (true) {
                            AbstractInsnNode nextInst = getNextInstruction(mci);
                            if (nextInst == null) {
                                break;
                            } else {
                            // A nested allocation of the same class runs its own <init> first, so
                            // it is counted. For NEW Foo, DUP, NEW Foo, DUP, <init>()V,
                            // <init>(LFoo;)V, the count rises to 1, the first <init> brings it
                            // back to 0, and the second <init> is the one instrumented.
                            if (nextInst.getOpcode() == Opcodes.NEW) {
                                TypeInsnNode otherNew = (TypeInsnNode)nextInst;
                                String otherNewClass = AppClassInstrumenter.internalizeClassName(otherNew.desc);
                                if (allocatedClass.equals(otherNewClass)) {
                                	newCount++;
                                }
                        	} else if (nextInst.getOpcode() == Opcodes.INVOKESPECIAL) {
   								MethodInsnNode invokeSpecial = (MethodInsnNode)nextInst;
   								// A call matches only with the name <init> and an owner equal to
   								// the allocated class. Constructor calls on other owners, such as
   								// a superclass, are passed over without affecting the count.
   								if (invokeSpecial.name.equals("<init>") &&
   									AppClassInstrumenter.internalizeClassName(invokeSpecial.owner).equals(allocatedClass)) {
   										if (newCount > 0) {
   											newCount--;
                    					} else {
                    						// Starts true so that, with no frame map, the DUP-form
                    						// allocation gets the simple callback. The frame
                    						// checks below can only turn it off or switch to the
                    						// complex form.
                    						boolean okToInstrumentConstructor = true;
                    						boolean useComplexCallback = false;
                            				if (instructionStackFrames != null) {
                            					// Looked up with the original invokespecial node.
                            					// The frame describes the stack just before the
                            					// call, so the receiver and the arguments are still
                            					// on it.
                            					Frame constructorCallFrame = (Frame)instructionStackFrames.get(invokeSpecial);
                            					if (constructorCallFrame != null) {
                            						// A false result means the slot below the receiver
                            						// does not hold a reference of the allocated class.
                            						// Nothing usable would then remain on the stack
                            						// after the call, and a copy has to be made before
                            						// it.
                            						boolean stackUnwindRewindRequired =
                            							  !validateConstructorCallStackFrame(constructorCallFrame,
                            							                                     invokeSpecial,
                            							                                     allocatedClass,
                            							                                     mi,
                            							                                     lineNumber);
                            						if (stackUnwindRewindRequired) {
                            							// This code pops the arguments into locals,
                            							// duplicates the receiver and pushes the arguments
                            							// back, so it must run ahead of the constructor
                            							// call. It is placed with insertAll, while the
                            							// callback itself is placed with addAll.
                            							InsnList instructions =
                            								this.createStackUnwindRewindInstructions(methodStatus,
                            								                                         invokeSpecial);
                            							if (instructions != null) {
                            				                mci.insertAll(instructions);
                                   	        			    // Tells generateCallback that the spare reference
                                   	        			    // left by the unwind/rewind code must be stored
                                   	        			    // without a DUP, and popped when the callback is
                                   	        			    // skipped.
                                   	        			    useComplexCallback = true;
                                   	        			    if (BCIHelper.bciTraceLoggerEnabled) {
                                   	        			    	appClassInstrumenter
                                   	        			    	    .defineTraceMessage("Stack unwind/rewind instructions injected "+
                                   	        			    	    	                "to method "+mi.name+
                                   	        			    	    	                " for allocation of class "+
                                   	        			    	    	                allocatedClass);
                                   	        			    }
                                   	                    	
                            							}
                            							else {
                            								// If the repair code could not be built, the
                            								// allocation is left unchanged. Otherwise the
                            								// callback would find no object reference to report.
                            								okToInstrumentConstructor = false;
                            							}
                            						}                           						
                            					}
                            					else {
                                   	        	    if (traceLogger.isLogging(LogLevel.WARN)) {
                                   	        	    	traceLogger.log(LogLevel.WARN,
                                   	        	    			       this,
                                   	        	    			       "examineInstruction(AbstractInsnNode currentInstruction, "+
                                                                                      "CodeIterator mci, "+
                                                                                      "ClassNode cn, "+
                                                                                      "MethodNode mi, "+
                                                                                      "int lineNumber, "+
                                                                                      "BCIHelper.MethodStatus methodStatus)",
                                   	        	    	               "Unable to instrument "+allocatedClass+
                                   	        	    	               " allocation at line "+lineNumber+
                                   	        	    	               " in class "+cn.name+
                                   	        	    	               " and method "+appClassInstrumenter.methodAliasManager.getOriginalMethodName(mi)+
                                   	        	    	               " signature "+mi.desc+
                                   	        	    	               " because unable to locate instruction stack frame");
                                   	        	    }
                            						// A missing frame, which is what ASM records for
                            						// unreachable instructions, means the stack cannot
                            						// be checked, so the allocation is skipped.
                            						okToInstrumentConstructor = false;                                    						
                            					}
                            				}

                            				if (okToInstrumentConstructor) {
                                				InsnList instructions =
												 generateCallback(allocatedClass,mi,lineNumber,methodStatus,useComplexCallback);

                                				// Adds the callback at the iterator's current
                                				// position, the constructor call, and flags the
                                				// method as changed for the instrumenter.
                                				mci.addAll(instructions);

                                				appClassInstrumenter.currentMethodWasModified = true;
                                				if (BCIHelper.bciTraceLoggerEnabled) {
                                					appClassInstrumenter.defineTraceMessage("Leak analysis BCI performed in method "+
                                							mi.name+" for allocation of class "+allocatedClass);
                                				}
                                			}
                    						// Ends the scan after the matching constructor call,
                    						// whether or not code was added.
                    						break;
                    					}
   								}
   							}
   						}
                        }
                    }
                    else {
                        // Without frames and without a DUP form after NEW, the allocation is only
                        // reported as a warning and left unchanged.
                        if (traceLogger.isLogging(LogLevel.WARN)) {
                            traceLogger.log(LogLevel.WARN,
                                            this,
                                            "examineInstruction(AbstractInsnNode currentInstruction, "+
                                                               "CodeIterator mci, "+
                                                               "ClassNode cn, "+
                                                               "MethodNode mi, "+
                                                               "int lineNumber, "+
                                                               "BCIHelper.MethodStatus methodStatus)",
                                            "Found NEW instruction in class "+cn.name+" and method "+
                                            appClassInstrumenter.methodAliasManager.getOriginalMethodName(mi)+
                                            " for class "+allocatedClass+" not followed by a DUP");
                        }
                    }
                }
            }
        }
        else if ((opCode == Opcodes.ANEWARRAY) || (opCode == Opcodes.NEWARRAY) || (opCode == Opcodes.MULTIANEWARRAY)) {
            String allocatedClass = null;
            if (opCode == Opcodes.ANEWARRAY) {
                TypeInsnNode anewArrayInst = (TypeInsnNode)currentInstruction;
                // ANEWARRAY names the element type, so one "[]" is appended: an element class Foo
                // yields Foo[].
                allocatedClass = AppClassInstrumenter.internalizeClassName(anewArrayInst.desc)+"[]";
            }
            else if (opCode == Opcodes.NEWARRAY) {
                IntInsnNode newArrayInst = (IntInsnNode)currentInstruction;
                // NEWARRAY carries a primitive type code, and each of the eight codes maps to a
                // Java source spelling such as int[]. Any other code leaves allocatedClass null,
                // and that null is what shouldInstrumentHeapAllocation receives.
                switch (newArrayInst.operand) {
            	case Opcodes.T_BOOLEAN:
            	    allocatedClass = "boolean[]";
            	    break;
            	case Opcodes.T_BYTE:
            	    allocatedClass = "byte[]";
            	    break;
            	case Opcodes.T_CHAR:
            	    allocatedClass = "char[]";
            	    break;
            	case Opcodes.T_SHORT:
            	    allocatedClass = "short[]";
            	    break;
            	case Opcodes.T_INT:
            	    allocatedClass = "int[]";
            	    break;
            	case Opcodes.T_FLOAT:
            	    allocatedClass = "float[]";
            	    break;
            	case Opcodes.T_LONG:
            	    allocatedClass = "long[]";
            	    break;
            	case Opcodes.T_DOUBLE:
            	    allocatedClass = "double[]";
            	    break;
                }
            }
            else {
                MultiANewArrayInsnNode multiNewArray = (MultiANewArrayInsnNode)currentInstruction;
            	// The MULTIANEWARRAY descriptor is used without conversion. It gets one "[]" for
            	// each dimension the instruction allocates (dims), which the JVM allows to be
            	// fewer than the dimensions of the array type.
            	StringBuffer allocatedClassSB = new StringBuffer(multiNewArray.desc);
            	for (int i=0; i < multiNewArray.dims; i++) {
        	 	    allocatedClassSB.append("[]");
                }
       	   	 	allocatedClass = allocatedClassSB.toString();
            }
            // Arrays are always instrumented with the simple form, because the new array reference
            // is already on top of the stack.
            if (classSelection.shouldInstrumentHeapAllocation(BCIHelper.internalizeClassName(cn.name),allocatedClass)) {
        		InsnList instructions = generateCallback(allocatedClass,mi,lineNumber,methodStatus,false);
   	       		mci.addAll(instructions);
	   	        appClassInstrumenter.currentMethodWasModified = true;
   	        	if (BCIHelper.bciTraceLoggerEnabled) {
   	        		appClassInstrumenter.defineTraceMessage("Leak analysis BCI performed in method "+mi.name+" for allocation of class "+allocatedClass);
   	        	}
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                             this,
                             "examineInstruction(AbstractInsnNode currentInstruction, "+
                                                "CodeIterator mci, "+
                                                "ClassNode cn, "+
                                                "MethodNode mi, "+
                                                "int lineNumber, "+
                                                "BCIHelper.MethodStatus methodStatus)");
        }
    }

    /**
     * Builds the guarded callback sequence for one allocation. Simple-form stack after new Foo():
     * [ref]; enable value, DUP, ISTORE gives [ref, mask]; IFEQ gives [ref]; DUP, ASTORE gives
     * [ref]; the seven arguments and the call follow, with any result popped, leaving [ref] as it
     * was. In the complex form the spare reference is consumed, so the stack is empty at the end
     * label on both paths.
     */
    private InsnList generateCallback(String allocatedClass,
                                      MethodNode mi,
                                      int lineNumber,
                                      BCIHelper.MethodStatus methodStatus,
                                      boolean useComplexCallback) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              this,
                              "generateCallback(String allocatedClass, "+
                                               "MethodNode mi, "+
                                               "int lineNumber, "+
                                               "BCIHelper.MethodStatus methodStatus, "+
                                               "boolean useComplexCallback)",
                              new Object[] {allocatedClass,
                                            mi,
                                            new Integer(lineNumber),
                                            methodStatus,
                                            new Boolean(useComplexCallback)});
        }
        String methodName = mi.name;
        String methodSignature = mi.desc;
        // The allocating class is the loaded class being instrumented. When getMethodAliasName
        // returns a non-null alias, the callback reports that alias instead of the method's own
        // name.
        String allocatingClassName = appClassInstrumenter.loadedClass.getClassName();

        String methodAlias = appClassInstrumenter.getMethodAliasName(methodName);
        if (methodAlias != null) {
        	methodName = methodAlias;
        }

        InsnList instructions = new InsnList();

        // branchAroundCall1 ends the sequence and is where the skip path lands. branchAroundCall2
        // exists only in the complex form, where the skip path must first pop the spare reference.
        LabelNode branchAroundCall1 = new LabelNode(new Label());
        LabelNode branchAroundCall2 = null;
        if (useComplexCallback) {
            branchAroundCall2 = new LabelNode(new Label());
        }

        // The enable value has two sources. With new fields allowed, it is a static int field
        // created on the application class itself. Otherwise it is the element at this class's id
        // in the shared int array HeapInstrumentationManager.appClassEnabledFields.
        if (BCIHelper.addNewFieldsToClass) {
        	if (callbackActiveFieldName != null) {
        	    appClassInstrumenter.createActiveCallbackField(callbackActiveFieldName,BCIHelper.intType);
        	    instructions.add(factory.generateGetStatic(Probifier.externalizeClassName(cn.name),
        	    		                                   callbackActiveFieldName,
        	    		                                   BCIHelper.intType.getSignatureRepresentation()));
        	}
        }
        else {
    	    instructions.add(
   	         factory.generateGetStatic(
   	        	 BCIHelper.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager"),
   	        	 "appClassEnabledFields",
   	        	 BCIHelper.intArrayType.getSignatureRepresentation()));

   	        // getClassId supplies the array index; IALOAD pops the array and the index and pushes
   	        // that class's int.
   	        instructions.add(factory.generateIconst(appClassInstrumenter.getClassId()));
   	        instructions.add(factory.generateIALoad());
        }

        //use a temporary local variable for the consumer mask value throughout this method, since
        //it is needed in several locations.

        if (tempLocVarForConsumerMask == -1) {
            // Allocated on first use in the method and reused by every later callback in it.
            // nextLocVar is advanced so later temporaries never take the same slot.
            tempLocVarForConsumerMask = methodStatus.nextLocVar++;
        }

        // Duplicated so one copy is stored for use as the last callback argument and the other is
        // consumed by the branch test.
        instructions.add(factory.getDup());

        instructions.add(factory.generateIStore(tempLocVarForConsumerMask));

        if (useComplexCallback) {
            // Complex form: a non-zero mask jumps to the call. A zero mask falls through, pops the
            // spare reference and jumps to the end, so both paths reach branchAroundCall1 with the
            // same stack depth.
            instructions.add(factory.generateIfJump("ne",branchAroundCall2));
            instructions.add(factory.generatePop());
            instructions.add(factory.generateGoTo(branchAroundCall1));
            instructions.add(branchAroundCall2);
        }
        else {
            // Simple form: a zero mask jumps straight to the end and leaves the allocated
            // reference untouched on the stack.
            instructions.add(factory.generateIfJump("eq",branchAroundCall1));
        }
        // A new local is taken for every callback to hold the allocated reference while the string
        // and int arguments are pushed ahead of it.
        int indexOfTemp = methodStatus.nextLocVar++;

        //if simple callback the reference to the allocated object is still on the stack
        //  and we must save a reference to temp and put a copy back on the stack
        //for complex callback the stack unwind/rewind instructions already left an extra
        //  copy of the allocated object on the stack, so it is stored to temp without a dup
        if (!useComplexCallback) {
            instructions.add(factory.getDup());
        }
        instructions.add(factory.generateAStore(indexOfTemp));

        //load parms to callback method.  Since parms are expected as Strings (rather than internal representation), LDCs are used

        instructions.add(factory.generateLDC(BCIHelper.internalizeClassName(allocatingClassName)));
        // The callback parameters are Strings, so the allocating class, method name and descriptor
        // are loaded as constants.
        instructions.add(factory.generateLDC(methodName));
        instructions.add(factory.generateLDC(methodSignature));
        // The fourth argument, the int parameter before the object, is always the constant 0 in
        // this sequence.
        instructions.add(factory.generateIconst(0));
        instructions.add(factory.generateALoad(indexOfTemp));
        instructions.add(factory.generateIconst(lineNumber));
        //restore the consumer mask from the temp local variable
        instructions.add(factory.generateILoad(tempLocVarForConsumerMask));

        // Emitted as INVOKESTATIC on the callback class resolved in the constructor. The callback
        // therefore has to be a static method with the seven-parameter shape that validateCallback
        // accepts.
        instructions.add(factory.generateInvokeStatic(AppClassInstrumenter.externalizeClassName(callbackClass.getClassName()),
        		                                      callbackMethods[0].getMethodName(),
                                                      callbackMethods[0].getMethodSignature()));

        // A non-void result is popped so that the stack after the sequence is the same whether or
        // not the callback ran. A null return type is treated like void.
        JavaType callbackReturnType = callbackMethods[0].getReturnType();
        if ((callbackReturnType != null) &&
           (!callbackReturnType.getExternalRepresentation().equals("void")))
        {
            instructions.add(factory.generatePop());
        }

        if (branchAroundCall1 != null) {
            instructions.add(branchAroundCall1);
        }
        // Records that at least one callback was emitted in this class.
        // doOverallClassModificationEnd needs this before it adds the registration code.
        heapAllocationsInstrumented = true;
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
        traceLogger.exit(LogLevel.DEBUG_MAX,
                         this,
                         "generateCallback(String allocatedClass, "+
                                          "MethodNode mi, "+
                                          "int lineNumber, "+
                                          "BCIHelper.MethodStatus methodStatus, "+
                                          "boolean useComplexCallback)",
                         instructions);
        }
        return instructions;
    }

    /**
     * Accepts an objectAllocation callback only if it has exactly seven parameters whose external
     * types are String, String, String, int, Object, int, int. That matches the argument order
     * generateCallback pushes. Any other callback type name, a null parameter list or a different
     * count is rejected.
     */
    protected boolean validateCallback(String callbackType,ICallbackMethod callbackMethod) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,
                              this,
                              "validateCallback(String callbackType, ICallbackMethod callbackMethod)",
                              callbackType,callbackMethod);
        }
        boolean bReturn = false;
        if (callbackType.equals(HEAP_ALLOCATION_CALLBACK)) {
            JavaType callbackParms[] = callbackMethod.getParms();
            if ((callbackParms != null) &&
                (callbackParms.length == 7) &&
                (callbackParms[0].getExternalRepresentation().equals("java.lang.String")) &&
                (callbackParms[1].getExternalRepresentation().equals("java.lang.String")) &&
                (callbackParms[2].getExternalRepresentation().equals("java.lang.String")) &&
                (callbackParms[3].getExternalRepresentation().equals("int")) &&
                (callbackParms[4].getExternalRepresentation().equals("java.lang.Object")) &&
                (callbackParms[5].getExternalRepresentation().equals("int")) &&
                (callbackParms[6].getExternalRepresentation().equals("int")))
            {
                bReturn = true;
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                              this,
                              "validateCallback(String callbackType, ICallbackMethod callbackMethod)",

                              bReturn);
        }
        return bReturn;
    }

    /**
     * Advances the iterator to the next element that is an instruction node other than a label and
     * returns it, or returns null when the iterator runs out. Elements skipped on the way stay
     * consumed.
     */
    private AbstractInsnNode getNextInstruction(CodeIterator iter) {
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.entry(LogLevel.DEBUG_MAX,
                              this,
                              "getNextInstruction(CodeIterator iter)",
                              iter);
        }
        AbstractInsnNode returnIsn = null;
        while (iter.hasNext()) {
            Object nextObject = iter.next();
            if ((nextObject instanceof AbstractInsnNode) && (!(nextObject instanceof LabelNode))) {
                returnIsn = (AbstractInsnNode)nextObject;
                break;
            }
        }
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            traceLogger.exit(LogLevel.DEBUG_MAX,
                             this,
                             "getNextInstruction(CodeIterator iter)",
                             returnIsn);
        }
        return returnIsn;
    }

    /**
     * Runs once after all methods. Registration code is added only when at least one callback was
     * emitted and the enable value lives in a new field on the class; the array-based path needs
     * none. The callback class is then added to the caller's list. The code goes at the very start
     * of the initializer from locateStaticInitializer, so the field is registered before the
     * existing initializer code runs.
     */
    public void doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)
       throws UnableToInstrumentException {
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(LogLevel.DEBUG_MID,
                              this,
                              "doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)",
                              cn, listOfCallbackClasses);
        }
        super.doOverallClassModificationEnd(cn, listOfCallbackClasses);
        if (heapAllocationsInstrumented && BCIHelper.addNewFieldsToClass) {
            if (callbackClass != null) {
        	    listOfCallbackClasses.add(callbackClass);
            }

            //  Generate code in the static initializer to register the enable field with the HeapInstrumentationManager
            MethodNode classInitMethod = appClassInstrumenter.locateStaticInitializer();

            InsnList instructions = new InsnList();
            LabelNode startLabel = new LabelNode(new Label());
            instructions.add(startLabel);
            // Obtains the manager through AspectManagerBoot.getInstance and the interface method
            // getHeapInstrumentationManager, leaving it on the stack as the receiver for the call
            // below.
            instructions.add(factory.generateInvokeStatic(
                AppClassInstrumenter.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot"),
                                       "getInstance", "()"+JavaType.getTypeFor("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.AspectManagerBoot").getSignatureRepresentation()
            ));
            instructions.add(factory.generateInvokeInterface(
                      AppClassInstrumenter.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IAspectManagerBoot"),
                                       "getHeapInstrumentationManager", "()"+JavaType.getTypeFor("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager").getSignatureRepresentation()
            ));
            // The Class object comes from a static field named by getClassObjectFieldName on the
            // class being instrumented, and is passed to defineAppInstrumentationEnableField
            // together with the enable field name.
            String classObjectFieldName = appClassInstrumenter.getClassObjectFieldName();
            instructions.add(factory.generateGetStatic(BCIHelper.externalizeClassName(appClassInstrumenter.cn.name),classObjectFieldName,
                                                       BCIHelper.classType.getSignatureRepresentation()));
            instructions.add(factory.generateLDC(callbackActiveFieldName));
            instructions.add(factory.generateInvokeVirtual(
                  AppClassInstrumenter.externalizeClassName("com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.HeapInstrumentationManager"),
                   "defineAppInstrumentationEnableField",
                   "("+BCIHelper.classType.getSignatureRepresentation()+
                      BCIHelper.stringType.getSignatureRepresentation()+")V"));

            // The normal path jumps over the handler. At startOfHandler the JVM has pushed the
            // caught Throwable, and the logging code from generateLogThrowableInstructions runs
            // there.
            LabelNode startOfHandler = new LabelNode(new Label());
            LabelNode aroundHandler = new LabelNode(new Label());
            instructions.add(factory.generateGoTo(aroundHandler));
            instructions.add(startOfHandler);

            InsnList handlerCode = appClassInstrumenter.generateLogThrowableInstructions(classInitMethod);
            instructions.add(handlerCode);
            instructions.add(aroundHandler);

            // The try range runs from startLabel up to, but not including, startOfHandler, so it
            // covers the registration calls and the GOTO. Any Throwable thrown there goes to the
            // handler and is catchable as java.lang.Throwable.
            TryCatchBlockNode tryCatch =
                new TryCatchBlockNode(startLabel,
                                      startOfHandler,
                                      startOfHandler,
                                      AppClassInstrumenter.externalizeClassName("java.lang.Throwable"));
            classInitMethod.tryCatchBlocks.add(tryCatch);
            // InsnList.insert with no anchor puts the whole block before every existing
            // instruction of the static initializer.
            classInitMethod.instructions.insert(instructions);
            if (BCIHelper.bciTraceLoggerEnabled) {
                appClassInstrumenter.defineTraceMessage("Created heap analysis registration instructions in static initializer");
            }
        }
        // The analyzer is per class; clearing it here means the next class builds its own in
        // doOverallClassModificationStart.
        analyzer = null;
        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(LogLevel.DEBUG_MID,
                             this,
                             "doOverallClassModificationEnd(ClassNode cn, List listOfCallbackClasses)");
        }
    }

    /**
     * Checks whether a reference to the constructed class will remain on the stack after the
     * constructor call. Just before INVOKESPECIAL the stack ends with the receiver and then the
     * arguments, each one entry in an ASM frame even for long or double. The slot under the
     * receiver is therefore at size minus argument count minus 2. For NEW Foo, DUP, ILOAD,
     * <init>(I)V the size is 3, giving index 0: the DUP'd Foo, so the result is true.
     */
    private boolean validateConstructorCallStackFrame(Frame constructorCallFrame,
                                                      MethodInsnNode constructorInvokeInstruction,
                                                      String classBeingConstructed,
                                                      MethodNode method,
                                                      int lineNumber) {
       if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
          traceLogger.entry(LogLevel.DEBUG_MAX,
                            this,
                            "validateConstructorCallStackFrame(Frame constructorCallFrame, "+
                                                              "MethodInsnNode constructorInvokeInstruction, "+
                                                              "String classBeingConstructed, "+
                                                              "MethodNode method, "+
                                                              "int lineNumber)",
                            new Object[] {constructorCallFrame,
                                          constructorInvokeInstruction,
                                          classBeingConstructed,
                                          method,
                                          new Integer(lineNumber)});
       }
       boolean bReturn = false;
       try {
           JavaType parmsToConstructor[] =
                    JavaType.getParmsFromMethodSignature(constructorInvokeInstruction.desc);
           int currentStackSize = constructorCallFrame.getStackSize();
           int stackIndexOfTopAfterCall = currentStackSize - parmsToConstructor.length - 2;
           // A negative index means the stack holds only the receiver and the arguments, so
           // nothing would be left after the call.
           if (stackIndexOfTopAfterCall >= 0) {
           		Value topAfterCallType = constructorCallFrame.getStack(stackIndexOfTopAfterCall);
           		if ((topAfterCallType != null) && (topAfterCallType instanceof BasicValue)) {
           			BasicValue basicValue = (BasicValue)topAfterCallType;
           			// Type.getClassName gives the dotted Java name, and both sides go through
           			// internalizeClassName so they compare in one form. A BasicValue with a null
           			// type throws here, and that exception is caught below, yielding false.
           			if (BCIHelper.internalizeClassName(basicValue.getType().getClassName())
           				.equals(BCIHelper.internalizeClassName(classBeingConstructed)))
           			{
           				bReturn = true;
           			}
           		}
           }
       }
       catch (Throwable t) {
       	    if (traceLogger.isLogging(LogLevel.ERROR)) {
       	    	traceLogger.exception(LogLevel.ERROR,
       	    			              this,
       	    			              "validateConstructorCallStackFrame(Frame constructorCallFrame, "+
       	    			                                                "MethodInsnNode constructorInvokeInstruction, "+
       	    			                                                "String classBeingConstructed, "+
       	    			                                                "MethodNode method, "+
       	    			                                                "int lineNumber)",
       	    			              t);
       	    }
       	    bReturn = false;
       }
       // Only logs. The caller decides from the false result to generate unwind/rewind code.
       if (!bReturn) {
       	   if (traceLogger.isLogging(LogLevel.DEBUG_MIN)) {
       	   	   traceLogger.log(LogLevel.DEBUG_MIN,
       	   	        this,
       	   	        "validateConstructorCallStackFrame(Frame constructorCallFrame, "+
                                                  "MethodInsnNode constructorInvokeInstruction, "+
                                                  "String classBeingConstructed, "+
                                                  "MethodNode method, "+
                                                  "int lineNumber)",
   	   	        "Heap allocation of "+classBeingConstructed+
   	   	                   " at line "+lineNumber+
   	   	                   " in class "+cn.name+
   	   	                   " and method "+appClassInstrumenter.methodAliasManager.getOriginalMethodName(method)+
   	   	                   " signature "+method.desc+
   	   	                   " has invalid object on stack after constructor.  "+
   	   	                   "Stack unwind/rewind will be generated");
       	   }
       }
       if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
       		traceLogger.exit(LogLevel.DEBUG_MAX,
       		                 this,
       		                 "validateConstructorCallStackFrame(Frame constructorCallFrame, "+
       		                                                   "MethodInsnNode constructorInvokeInstruction, "+
       		                                                   "String classBeingConstructed, "+
       		                                                   "MethodNode method, "+
       		                                                   "int lineNumber)",
       		                 bReturn);
       }
       return bReturn;
    }

    /**
     * Builds code that leaves a spare copy of the receiver under a constructor call. Arguments are
     * stored last to first from methodStatus.nextLocVar up, the receiver is duplicated, then the
     * arguments are reloaded first to last. For (Ljava/lang/String;JI)V with start N: int goes to
     * N, long to N+1 and N+2, String to N+3; after DUP, String loads from N+3, long from N+1, int
     * from N. methodStatus.nextLocVar is not advanced. Any exception returns null.
     */
    private InsnList createStackUnwindRewindInstructions(BCIHelper.MethodStatus methodStatus,
                                                         MethodInsnNode constructorInvokeInstruction)
    {
       if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
           traceLogger.entry(LogLevel.DEBUG_MAX,
                             this,
                             "createStackUnwindRewindInstructions(BCIHelper.MethodStatus methodStatus, "+
                                                                 "MethodInsnNode constructorInvokeInstruction)",
                             methodStatus,
                             constructorInvokeInstruction);
       }
       InsnList returnInstructions = null;
       try {
           returnInstructions = new InsnList();
           //the constructor parms are saved in local variables starting at the next free slot
           int nextLocVar = methodStatus.nextLocVar;
           JavaType parmsToConstructor[] =
               JavaType.getParmsFromMethodSignature(constructorInvokeInstruction.desc);
           //first, pop all of the parms to the constructor off of the stack.  To perform the pop,
           //   use an astore or actual store depending upon the type of the parm.
           for (int i=parmsToConstructor.length-1; i >= 0; i--) {
               // References are stored with ASTORE. Primitives get the store instruction for their
               // own type from the instrumenter, so the local matches the value's kind.
               if (!parmsToConstructor[i].isPrimitive()) {
                   returnInstructions.add(factory.generateAStore(nextLocVar++));
               }
               else {
                   returnInstructions.add(appClassInstrumenter.getPrimitiveStoreInstruction(parmsToConstructor[i],
                                                                                            nextLocVar));
                   // A long or double takes two local slots, so the next argument starts after
                   // both.
                   nextLocVar += parmsToConstructor[i].getLocalVariableSize();
               }
           }
           //next, dup the instance reference on to the stack
           returnInstructions.add(factory.getDup());

           //finally, reload all of the parms onto the stack
           for (int i=0; i < parmsToConstructor.length; i++) {
               // Decrementing before each load walks the store layout back down in reverse, which
               // puts the arguments back in their original order.
               nextLocVar--;
               if (!parmsToConstructor[i].isPrimitive()) {
                   returnInstructions.add(factory.generateALoad(nextLocVar));
               }
               else {
                   // A two-slot value is addressed by its lower slot, so one extra step down is
                   // needed before loading it.
                   if (parmsToConstructor[i].getLocalVariableSize() == 2) {
                       nextLocVar--;
                   }
                   returnInstructions.add(appClassInstrumenter.getPrimitiveLoadInstruction(parmsToConstructor[i],nextLocVar));
               }
           }
       }
       catch (Throwable t) {
       	    if (traceLogger.isLogging(LogLevel.ERROR)) {
       	        traceLogger.exception(LogLevel.ERROR,
       	                              this,
       	                              "createStackUnwindRewindInstructions(BCIHelper.MethodStatus methodStatus, "+
       	                                                                  "MethodInsnNode constructorInvokeInstruction)",
       	                              t);
       	    }
       	    // A null result makes examineInstruction skip this allocation instead of emitting a
       	    // callback with no object reference available.
       	    returnInstructions = null;
       }
       if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
           traceLogger.exit(LogLevel.DEBUG_MAX,
                            this,
                            "createStackUnwindRewindInstructions(BCIHelper.MethodStatus methodStatus, "+
                                                                "MethodInsnNode constructorInvokeInstruction)",
           returnInstructions);
       }
       return returnInstructions;
    }
}
