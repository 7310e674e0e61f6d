package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import java.util.Stack;

/**
 * An integer constant of an expression.
 */
public class NumericConstant implements IExpressionToken {

    private final Integer value;

    protected NumericConstant(int value) {
        this.value = new Integer(value);
    }

    public byte getType() {
        return TOKEN_TYPE_SYMBOL;
    }

    public int getPriority() {
        return 0;
    }

    public boolean isSynthetic() {
        return false;
    }

    public void evaluate(Stack tokenStack) {
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return value.toString();
    }
}
