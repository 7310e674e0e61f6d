package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import java.util.Stack;

/**
 * An open parenthesis. It has no value; the parser uses it only to group operators.
 */
public class OpenParenOperator implements IExpressionToken {

    private boolean synthetic;

    protected OpenParenOperator() {
        synthetic = false;
    }

    OpenParenOperator(boolean synthetic) {
        this.synthetic = synthetic;
    }

    public int getPriority() {
        return PRIO_OPEN_PAREN;
    }

    public boolean isSynthetic() {
        return synthetic;
    }

    public byte getType() {
        return TOKEN_TYPE_OPEN_PAREN;
    }

    public Object getValue() {
        return null;
    }

    public void evaluate(Stack stack) {
    }

    public String toString() {
        return "(";
    }
}
