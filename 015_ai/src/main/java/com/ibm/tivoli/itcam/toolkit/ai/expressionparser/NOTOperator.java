package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * The unary NOT operator on a boolean.
 */
public class NOTOperator implements IExpressionToken {

    private IExpressionToken token;

    protected NOTOperator() {
    }

    public byte getType() {
        return TOKEN_TYPE_UNARY_OPERATOR;
    }

    public int getPriority() {
        return PRIO_NOT;
    }

    public boolean isSynthetic() {
        return false;
    }

    public void evaluate(Stack stack) throws ExpressionParseException {
        try {
            token = (IExpressionToken) stack.pop();
        } catch (EmptyStackException ese) {
            throw new IllegalExpressionArgument("Not enough operands available");
        }
    }

    public Object getValue() throws ExpressionParseException {
        try {
            Boolean b = (Boolean) token.getValue();
            return new Boolean(!b.booleanValue());
        } catch (ClassCastException cce) {
            throw new IllegalExpressionArgument("Invalid argument type for operator");
        }
    }

    public String toString() {
        return "!";
    }
}
