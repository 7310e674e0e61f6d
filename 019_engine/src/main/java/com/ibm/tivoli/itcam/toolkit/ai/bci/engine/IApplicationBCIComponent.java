package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import java.util.List;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Interface that implements application-specific instrumentation for
 * the BCI generic engine.
 *
 */

public interface IApplicationBCIComponent {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp" +
		"\n" +
		"\n5724-L62" +
		"\n" +
		"\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved." +
		"\n" +
		"\nUS Government Users Restricted Rights - Use, duplication or" +
		"\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";
	
    // Release identifier
    public static final String ID =
        "@(#)22 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/" +
        "IApplicationBCIComponent.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/29/08 09:07:16";

    // Maintenance identifier
    public static final String MAINT = "@(#) 179065,184117";

    /**
     * Indicate if instrumentation needs to be performed for this class or not.
     *
     * @return true if some instrumentation for this class is to be done
     */

    public boolean instrumentationRequired();

    /**
     * Examine the instruction that is about to be modified or added to the overall
     * modified body of a method.  This method is invoked *before* the instruction goes
     * into the array, so any reference to the current instruction from the iterator
     * will be a different instruction (or null).  The "instruction" parameter is the
     * current instruction.
     * <br><br>
     * This allows the instrumentation component to recognize patterns and indicate that
     * a call back is needed to do a transformation.
     *
     * @param instr the instruction being considered
     * @param iterator Iterator from the original instruction set.
     * @param currentClass the class being modified
     * @param currentMethod the method being modified
     * @param lineNumber the source line number of the instruction (0 if the class has none)
     * @param status set if calling the method instruments, cleared if not instrumenting
     *
     * @throws UnableToInstrumentException if the instruction cannot be instrumented
     */

    public void examineInstruction(AbstractInsnNode instr, CodeIterator iterator,
        ClassNode currentClass, MethodNode currentMethod, int lineNumber,
        BCIHelper.MethodStatus status)

        throws UnableToInstrumentException;

    /**
     * Called at the start of processing a method.  This can be stored and used
     * on a call to examineInstruction.
     *
     * @param currentClass the class being modified
     * @param currentMethod the method being processed
     * @param status set if calling the method instruments, cleared if not instrumenting
     *
     * @throws UnableToInstrumentException if the method cannot be instrumented
     */

    public void modifyMethodStart(ClassNode currentClass, MethodNode currentMethod,
        BCIHelper.MethodStatus status)

        throws UnableToInstrumentException;

    /**
     * Called at the end of processing a method.
     *
     * @param currentClass the class being modified
     * @param currentMethod the method being processed
     * @param status set if calling the method instruments, cleared if not instrumenting
     *
     * @throws UnableToInstrumentException if the method cannot be instrumented
     */

    public void modifyMethodEnd(ClassNode currentClass, MethodNode currentMethod,
        BCIHelper.MethodStatus status)

        throws UnableToInstrumentException;

    /**
     * Called at the start of processing a class.
     *
     * @param currentClass the class being modified
     *
     * @throws UnableToInstrumentException if the class cannot be instrumented
     */

    public void doOverallClassModificationStart(ClassNode currentClass)

        throws UnableToInstrumentException;

    /**
     * Called at the end of processing a class.
     *
     * @param currentClass the class being modified
     * @param localVariableCounters List of Integer counts of local variables for each method.
     *
     * @throws UnableToInstrumentException if the class cannot be instrumented
     */

    public void doOverallClassModificationEnd(ClassNode currentClass, List localVariableCounters)

        throws UnableToInstrumentException;


}
