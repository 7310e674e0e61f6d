/*
 * Builds a class gen/Built in memory with ASM from factory-made instructions, defines it in a
 * throwaway class loader, and calls its methods by reflection, so the JVM executing the code is
 * the check on each instruction. values() returns the boxed VALUES in order. isZero and isNotZero
 * return 1 when their branch is taken and 0 otherwise.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Runs code built from InstructionFactory instructions: the int constants must push their
 * value whatever instruction form they take, and "eq"/"ne" must branch on zero/non-zero.
 */
public class InstructionFactoryTest {

	/**
	 * Spans every int constant form: -1 and 5 fit single-opcode iconst instructions, 100 fits
	 * BIPUSH (-128..127), -1000 fits SIPUSH (-32768..32767), and 100000 needs LDC.
	 */
	private static final int[] VALUES = { -1, 5, 100, -1000, 100000 };

	@Test
	public void constantsAndJumpsRunAsBuilt() throws Exception {
		ClassNode cn = new ClassNode();
		// Class version 1.4 lets the verifier accept the class without stack map frames, which
		// COMPUTE_MAXS does not produce; it only sizes the stack and locals.
		cn.version = Opcodes.V1_4;
		cn.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER;
		cn.name = "gen/Built";
		cn.superName = "java/lang/Object";
		InstructionFactory factory = new InstructionFactory(cn);

		// static Object[] values(): the VALUES pushed with generateIconst, boxed
		MethodNode values = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, "values", "()[Ljava/lang/Object;", null, null);
		InsnList il = values.instructions;
		il.add(factory.generateIconst(VALUES.length));
		il.add(factory.generateANewArray("java/lang/Object"));
		for (int i = 0; i < VALUES.length; i++) {
			// Each AASTORE consumes the array reference, the index and the value, so the array is
			// duplicated first to keep it on the stack for the next element and for the return.
			il.add(factory.getDup());
			il.add(factory.generateIconst(i));
			il.add(factory.generateIconst(VALUES[i]));
			// Boxes through Integer.valueOf so the result compares equal to autoboxed Integers in
			// assertArrayEquals.
			il.add(factory.generateInvokeStatic("java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;"));
			il.add(factory.generateAAStore());
		}
		il.add(factory.generateARETURN());
		cn.methods.add(values);

		cn.methods.add(branch("isZero", "eq", factory));
		cn.methods.add(branch("isNotZero", "ne", factory));

		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		cn.accept(cw);
		final byte[] bytes = cw.toByteArray();
		// An anonymous loader exposes the protected defineClass; its parent, the test's loader,
		// resolves java/lang types.
		Class built = new ClassLoader(getClass().getClassLoader()) {
			Class define() {
				return defineClass("gen.Built", bytes, 0, bytes.length);
			}
		}.define();

		Object[] pushed = (Object[]) built.getMethod("values").invoke(null);
		assertArrayEquals(new Object[] { -1, 5, 100, -1000, 100000 }, pushed);
		// Checks the chosen forms directly: 100 gives BIPUSH, -1000 gives SIPUSH, and 100000 gives
		// LDC.
		assertEquals(Opcodes.BIPUSH, factory.generateIconst(100).getOpcode());
		assertEquals(Opcodes.SIPUSH, factory.generateIconst(-1000).getOpcode());
		assertEquals(Opcodes.LDC, factory.generateIconst(100000).getOpcode());

		Method isZero = built.getMethod("isZero", int.class);
		Method isNotZero = built.getMethod("isNotZero", int.class);
		assertEquals(1, isZero.invoke(null, 0));
		assertEquals(0, isZero.invoke(null, 7));
		assertEquals(1, isNotZero.invoke(null, 7));
		assertEquals(0, isNotZero.invoke(null, 0));
	}

	/**
	 * static int name(int x) { return (x cond 0) ? 1 : 0; } built with generateIfJump(cond).
	 */
	private static MethodNode branch(String name, String cond, InstructionFactory factory) {
		// Loads x and jumps to taken when x cond 0 holds, returning 1 there; otherwise it falls
		// through and returns 0. For example, with "eq", isZero(0) jumps and returns 1, while
		// isZero(7) falls through and returns 0.
		MethodNode m = new MethodNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, name, "(I)I", null, null);
		LabelNode taken = new LabelNode(new Label());
		m.instructions.add(factory.generateILoad(0));
		m.instructions.add(factory.generateIfJump(cond, taken));
		m.instructions.add(factory.generateIconst(0));
		m.instructions.add(factory.generateIRETURN());
		// The label sits after the first IRETURN, so the fall-through path can never reach the
		// code that returns 1.
		m.instructions.add(taken);
		m.instructions.add(factory.generateIconst(1));
		m.instructions.add(factory.generateIRETURN());
		return m;
	}
}
