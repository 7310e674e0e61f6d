package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

/**
 * An expression OR operator on two booleans; the right operand is not evaluated when the left
 * one is true.
 */
public class OROperator extends BinaryOperator {

    protected OROperator() {
    }

    public int getPriority() {
        return PRIO_OR;
    }

    public Object getValue() throws ExpressionParseException {
        boolean value = false;
        try {
            Boolean b1 = (Boolean) token1.getValue();
            if (b1.booleanValue()) value = true;
            else {
                Boolean b2 = (Boolean) token2.getValue();
                if (b2.booleanValue()) value = true;
            }
        } catch (ClassCastException cce) {
            throw new IllegalExpressionArgument("Invalid argument type for operator");
        }
        return new Boolean(value);
    }

    public String toString() {
        return "|";
    }
}
