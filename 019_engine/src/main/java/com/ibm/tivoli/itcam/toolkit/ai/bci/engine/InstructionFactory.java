/*
 * Creates fresh ASM tree instruction nodes, one per call, for the engine to insert into the woven
 * class's methods. A returned node belongs to no list yet, and an ASM node can sit in only one
 * InsnList, so each call's result is added once. The constant helpers pick the shortest opcode
 * that can hold the value. The jump helpers point at a LabelNode that the caller places itself.
 * The static toString renders a whole method as text for trace output.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import java.util.Iterator;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Builds the single instructions that the engine inserts into the class being woven. Class
 * names are in internal form (java/lang/Object), descriptors in JVM form.
 */
public class InstructionFactory implements Opcodes
{
	/**
	 * The class being woven.
	 */
	private ClassNode cn;

	public InstructionFactory(ClassNode cn)
	{
		this.cn = cn;
	}

	/**
	 * AASTORE pops the value, the index and the array reference, which the caller must push in the
	 * order array, index, value.
	 */
	public AbstractInsnNode generateAAStore()
	{
		return new InsnNode(AASTORE);
	}

	public AbstractInsnNode generateAConstNull()
	{
		return new InsnNode(ACONST_NULL);
	}

	public AbstractInsnNode generateARETURN()
	{
		return new InsnNode(ARETURN);
	}

	/**
	 * IRETURN also serves boolean, byte, char and short results; the opcode chosen must match the
	 * method's return descriptor.
	 */
	public AbstractInsnNode generateIRETURN()
	{
		return new InsnNode(IRETURN);
	}

	public AbstractInsnNode generateLRETURN()
	{
		return new InsnNode(LRETURN);
	}

	public AbstractInsnNode generateFRETURN()
	{
		return new InsnNode(FRETURN);
	}

	public AbstractInsnNode generateDRETURN()
	{
		return new InsnNode(DRETURN);
	}

	public AbstractInsnNode generateRETURN()
	{
		return new InsnNode(RETURN);
	}

	/**
	 * ATHROW pops a Throwable reference and throws it.
	 */
	public AbstractInsnNode generateAThrow()
	{
		return new InsnNode(ATHROW);
	}

	/**
	 * Loads an element of an int[] (array and index on the stack).
	 */
	public AbstractInsnNode generateIALoad()
	{
		return new InsnNode(IALOAD);
	}

	public AbstractInsnNode generateMonitorEnter()
	{
		// MONITORENTER pops the object whose lock it takes; the caller pairs it with
		// generateMonitorExit on the same object on every exit path, exception handlers included.
		return new InsnNode(MONITORENTER);
	}

	public AbstractInsnNode generateMonitorExit()
	{
		return new InsnNode(MONITOREXIT);
	}

	public AbstractInsnNode generatePop()
	{
		return new InsnNode(POP);
	}

	public AbstractInsnNode generateSwap()
	{
		return new InsnNode(SWAP);
	}

	public AbstractInsnNode getDup()
	{
		return new InsnNode(DUP);
	}

	public AbstractInsnNode getDup2()
	{
		// DUP2 copies either one long or double, or the top two single-slot values.
		return new InsnNode(DUP2);
	}

	public AbstractInsnNode generateALoad(int locVar)
	{
		return new VarInsnNode(ALOAD, locVar);
	}

	public AbstractInsnNode generateAStore(int locVar)
	{
		return new VarInsnNode(ASTORE, locVar);
	}

	public AbstractInsnNode generateILoad(int locVar)
	{
		return new VarInsnNode(ILOAD, locVar);
	}

	public AbstractInsnNode generateIStore(int locVar)
	{
		return new VarInsnNode(ISTORE, locVar);
	}

	/**
	 * A long or double occupies two local slots; locVar is the lower one, so the next free slot is
	 * locVar + 2.
	 */
	public AbstractInsnNode generateLLoad(int locVar)
	{
		return new VarInsnNode(LLOAD, locVar);
	}

	public AbstractInsnNode generateLStore(int locVar)
	{
		return new VarInsnNode(LSTORE, locVar);
	}

	public AbstractInsnNode generateFLoad(int locVar)
	{
		return new VarInsnNode(FLOAD, locVar);
	}

	public AbstractInsnNode generateFStore(int locVar)
	{
		return new VarInsnNode(FSTORE, locVar);
	}

	public AbstractInsnNode generateDLoad(int locVar)
	{
		return new VarInsnNode(DLOAD, locVar);
	}

	public AbstractInsnNode generateDStore(int locVar)
	{
		return new VarInsnNode(DSTORE, locVar);
	}

	/**
	 * Pushes an int with the shortest instruction: ICONST_M1..ICONST_5, BIPUSH, SIPUSH, else LDC.
	 */
	public AbstractInsnNode generateIconst(int value)
	{
		// For example, 3 gives ICONST_3, 100 gives BIPUSH 100, 1000 gives SIPUSH 1000 and 40000
		// gives LDC 40000.
		if (value >= -1 && value <= 5)
		{
			// ICONST_M1 to ICONST_5 are consecutive opcodes, so ICONST_0 + value yields ICONST_M1
			// for -1 and ICONST_5 for 5.
			return new InsnNode(ICONST_0 + value);
		}
		if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE)
		{
			return new IntInsnNode(BIPUSH, value);
		}
		if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
		{
			return new IntInsnNode(SIPUSH, value);
		}
		return new LdcInsnNode(new Integer(value));
	}

	/**
	 * Pushes a long: LCONST_0/LCONST_1, else LDC.
	 */
	public AbstractInsnNode generateLconst(long value)
	{
		if (value == 0L || value == 1L)
		{
			// LCONST_1 follows LCONST_0, so 1L gives LCONST_1 and 0L gives LCONST_0.
			return new InsnNode(LCONST_0 + (int) value);
		}
		return new LdcInsnNode(new Long(value));
	}

	/**
	 * Pushes a float: FCONST_0..FCONST_2, else LDC.
	 */
	public AbstractInsnNode generateFconst(float value)
	{
		if (value == 0.0f || value == 1.0f || value == 2.0f)
		{
			// The cast is exact because value here is 0, 1 or 2, so 2.0f gives FCONST_2, while
			// 0.5f falls through to LDC.
			return new InsnNode(FCONST_0 + (int) value);
		}
		return new LdcInsnNode(new Float(value));
	}

	/**
	 * Pushes a double: DCONST_0/DCONST_1, else LDC.
	 */
	public AbstractInsnNode generateDconst(double value)
	{
		if (value == 0.0d || value == 1.0d)
		{
			// As for floats: 1.0d gives DCONST_1, and any other value such as 2.0d is loaded with
			// LDC.
			return new InsnNode(DCONST_0 + (int) value);
		}
		return new LdcInsnNode(new Double(value));
	}

	/**
	 * Pushes a constant of the pool: a String, Integer, Long, Float, Double or Type.
	 */
	public AbstractInsnNode generateLDC(Object constant)
	{
		return new LdcInsnNode(constant);
	}

	public AbstractInsnNode generateNew(String className)
	{
		// NEW only allocates the object; the caller still has to DUP it and call <init> with
		// generateInvokeSpecial before using it.
		return new TypeInsnNode(NEW, className);
	}

	public AbstractInsnNode generateANewArray(String elementClassName)
	{
		// ANEWARRAY pops the int length and pushes the new array; "java/lang/Object" here gives an
		// Object[].
		return new TypeInsnNode(ANEWARRAY, elementClassName);
	}

	public AbstractInsnNode generateCheckCast(String className)
	{
		// CHECKCAST lets null through and throws ClassCastException at run time for an object of
		// another type.
		return new TypeInsnNode(CHECKCAST, className);
	}

	public AbstractInsnNode generateInstanceOf(String className)
	{
		// INSTANCEOF pushes 1 or 0, and it pushes 0 for null.
		return new TypeInsnNode(INSTANCEOF, className);
	}

	public AbstractInsnNode generateGetField(String owner, String name, String desc)
	{
		return new FieldInsnNode(GETFIELD, owner, name, desc);
	}

	public AbstractInsnNode generatePutField(String owner, String name, String desc)
	{
		return new FieldInsnNode(PUTFIELD, owner, name, desc);
	}

	public AbstractInsnNode generateGetStatic(String owner, String name, String desc)
	{
		return new FieldInsnNode(GETSTATIC, owner, name, desc);
	}

	public AbstractInsnNode generatePutStatic(String owner, String name, String desc)
	{
		return new FieldInsnNode(PUTSTATIC, owner, name, desc);
	}

	public AbstractInsnNode generateInvokeStatic(String owner, String name, String desc)
	{
		// desc is a full method descriptor, for example "(Ljava/lang/String;)V".
		return new MethodInsnNode(INVOKESTATIC, owner, name, desc);
	}

	public AbstractInsnNode generateInvokeVirtual(String owner, String name, String desc)
	{
		return new MethodInsnNode(INVOKEVIRTUAL, owner, name, desc);
	}

	public AbstractInsnNode generateInvokeSpecial(String owner, String name, String desc)
	{
		// INVOKESPECIAL is the opcode for constructors (<init>), private methods and super calls.
		return new MethodInsnNode(INVOKESPECIAL, owner, name, desc);
	}

	public AbstractInsnNode generateInvokeInterface(String owner, String name, String desc)
	{
		return new MethodInsnNode(INVOKEINTERFACE, owner, name, desc);
	}

	public AbstractInsnNode generateGoTo(LabelNode label)
	{
		// The label has to be placed in the same method's instruction list for the jump to be
		// valid.
		return new JumpInsnNode(GOTO, label);
	}

	/**
	 * A conditional jump on the int on the stack: "eq" jumps when it is 0, "ne" when it is not.
	 */
	public AbstractInsnNode generateIfJump(String condition, LabelNode label)
	{
		int opcode;
		if ("eq".equals(condition))
		{
			opcode = IFEQ;
		}
		else if ("ne".equals(condition))
		{
			opcode = IFNE;
		}
		else
		{
			// Any other string, null included, is rejected.
			throw new IllegalArgumentException(condition);
		}
		return new JumpInsnNode(opcode, label);
	}

	/**
	 * @return the method's name, descriptor and instructions, one per line, for the trace.
	 */
	public static String toString(MethodNode method)
	{
		StringBuffer sb = new StringBuffer();
		// The header is the name directly followed by the descriptor, for example "run()V", then
		// the traced instruction lines.
		sb.append(method.name).append(method.desc).append('\n');
		TraceMethodVisitor tmv = new TraceMethodVisitor();
		// accept replays the method into the tracer, which collects the text that getText returns.
		method.accept(tmv);
		Iterator iter = tmv.getText().iterator();
		while (iter.hasNext())
		{
			sb.append(iter.next());
		}
		return sb.toString();
	}
}
