package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IFieldSetter;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Factory that creates classes that set a static int field of a class
 * to a given value.
 *
 *
 */

class FieldSetterFactory

    extends BCIHelper {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp" +
		"\n" +
		"\n5724-L62" +
		"\n" +
		"\n(C) Copyright Example Corp. 2004, 2009 All Rights Reserved." +
		"\n" +
		"\nUS Government Users Restricted Rights - Use, duplication or" +
		"\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n";

    // Release identifier
    public static final String ID =
        "@(#)15 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/" +
        "FieldSetterFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/3/09 19:23:46";

    // Maintenance identifier
    public static final String MAINT = "@(#) 193953";

    // Trace logger name
    public static final String TRACE_LOGGER =
        "CYN.trc.toolkit.ai.bci.engine.FieldSetterFactory";

    // Make the Logger for messages
    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(
        FieldSetterFactory.TRACE_LOGGER);
  
    /**
     * Creates a field setter for the specified class/fieldname.
     *
     * @param clazz Class that has the field
     * @param fieldName name of the field to set
     *
     * @return IFieldSetter that performs the set operation
     */

    IFieldSetter createFieldSetter(Class clazz, String fieldName)

        throws Exception {

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.entry(
                LogLevel.DEBUG_MID,
                this, "createFieldSetter(Class clazz, String fieldName)",
                clazz, fieldName);
        }

        IFieldSetter returnObject = null;

        //
        // Build a class with the appropriate name, a default constructor
        //   and one method that sets the specified static field.
        //
        // Note: delete method is not provided by this factory.
        //

        cn = new ClassNode();

        final String newClassName =
            clazz.getName() + "_set_" + fieldName;
        // The generated class is named after the target class and field, for example com.x.Foo
        // with field count gives com.x.Foo_set_count; so it lands in the same package, which
        // putstatic needs to reach package-private fields. Asking twice for the same pair defines
        // a class with the same name twice in one loader.
        cn.name = externalizeClassName(newClassName);
        cn.superName = externalizeClassName("java.lang.Object");
        cn.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER;
        // Version 1.4 class files need no stack map frames, so the hand-built instructions need no
        // frame computation.
        cn.version = Opcodes.V1_4;
        // The generated class must implement IFieldSetter, or the cast of the new instance below
        // fails with ClassCastException.
        cn.interfaces.add(
        		"com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IFieldSetter");

        InstructionFactory factory = new InstructionFactory(cn);

        // Generate constructor.
        MethodNode constructor = new MethodNode(
            Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        // The constructor must call Object's constructor on this before returning, or the verifier
        // rejects the class.
        constructor.instructions.add(factory.generateALoad(0));
        constructor.instructions.add(
            factory.generateInvokeSpecial(
            externalizeClassName("java.lang.Object"),
            "<init>", "()V"));
        constructor.instructions.add(factory.generateRETURN());
        cn.methods.add(constructor);

        // Generate setIntFieldValue().
        MethodNode method = new MethodNode(
            Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SYNTHETIC,
            "setIntFieldValue", "(I)V", null, null);
        // Slot 0 holds this, so the int argument is in slot 1.
        method.instructions.add(factory.generateILoad(1));
        // The field is written as a static int; if the named field is not static or not int, the
        // failure shows up when the class is linked or the method runs, not here.
        method.instructions.add(factory.generatePutStatic(
            externalizeClassName(clazz.getName()),
            fieldName,
            intType.getSignatureRepresentation()));
        method.instructions.add(factory.generateRETURN());
        cn.methods.add(method);

        // Generate the new class as a byte array.
        if (traceLogger.isLogging(LogLevel.DEBUG_MAX)) {
            // Class diagnostics are written only at the highest trace level because they are
            // large.
            writeDiagnosticsForClass();
        }
        byte[] classFileImage = getClassBytes();

        //
        // Now generate a class from this byte array.  Note this is to be
        //   done in the class loader of the original class
        //

        Object returnedObject =
            AccessController.doPrivileged(new PrivilegedAction() {

                public Object run() {

                    Object returnObject = null;
                    try {
                        // Defining into the target class's own loader lets the new class resolve
                        // and access the target's field; a null loader means the bootstrap loader.
                        ClassLoader classLoaderToDefineInto =
                            clazz.getClassLoader();
                        DynamicClassDefiner definer =
                            new DynamicClassDefiner(classLoaderToDefineInto);
                        returnObject =
                            definer.defineClassFromByteArray(
                                newClassName,
                                classFileImage,
                                classLoaderToDefineInto,
                                null);
                    }
                    catch (Exception t) {
                        // Exceptions are handed back as the result because PrivilegedAction.run
                        // cannot throw checked exceptions; they are thrown again below, outside
                        // the privileged block.
                        returnObject = t;
                    }

                    return returnObject;
                }
            }
        );

        // If we didn't blow up, create the instance that will be handed out
        if (returnedObject != null) {
            if (returnedObject instanceof Exception) {
                throw (Exception) returnedObject;
            }
            else {
                Class newClass = (Class) returnedObject;
                // newInstance runs the generated public no-argument constructor.
                returnObject = (IFieldSetter) newClass.newInstance();
            }
        }

        if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
            traceLogger.exit(
                LogLevel.DEBUG_MID,
                this, "createFieldSetter(Class clazz, String fieldName)",
                returnObject);
        }

        return returnObject;
    }

}
