package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

/**
 * A primitive type or void, named by its code: 0 void, 1 boolean, 2 char, 3 byte, 4 short,
 * 5 int, 6 long, 7 float, 8 double.
 */
public class PrimitiveJavaType extends JavaType {

    private static final String[] SIGNATURES = { "V", "Z", "C", "B", "S", "I", "J", "F", "D" }; //$NON-NLS-1$

    private static final String[] EXTERNAL_NAMES = { "void", "boolean", "char", "byte", "short", "int", "long", "float", "double" }; //$NON-NLS-1$

    private byte primitiveType;

    PrimitiveJavaType(byte primitiveType) {
        this.primitiveType = primitiveType;
    }

    public byte getPrimitiveType() {
        return primitiveType;
    }

    public String getSignatureRepresentation() {
        return SIGNATURES[primitiveType];
    }

    public String getExternalRepresentation() {
        return EXTERNAL_NAMES[primitiveType];
    }

    public boolean isPrimitive() {
        return true;
    }

    /**
     * A primitive accepts only the same primitive.
     */
    public boolean isAssignableFrom(JavaType fromType) {
        return (fromType instanceof PrimitiveJavaType)
            && ((PrimitiveJavaType) fromType).primitiveType == primitiveType;
    }

    /**
     * long and double take two local variable slots, void none.
     */
    public byte getLocalVariableSize() {
        if (primitiveType == 6 || primitiveType == 8) {
            return 2;
        }
        return (byte) (primitiveType == 0 ? 0 : 1);
    }
}
