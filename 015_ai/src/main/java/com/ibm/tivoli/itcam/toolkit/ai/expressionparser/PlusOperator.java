package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

/**
 * An expression Plus operator: the integer sum of two numbers, or the concatenation when the left
 * operand is a String.
 */
public class PlusOperator extends BinaryOperator {

    protected PlusOperator() {
    }

    public int getPriority() {
        return PRIO_PLUS_MINUS;
    }

    public Object getValue() throws ExpressionParseException {
        Object o1 = token1.getValue();
        Object o2 = token2.getValue();
        try {
            if (o1 instanceof Number) {
                return new Integer(((Number) o1).intValue() + ((Number) o2).intValue());
            }
            if (o1 instanceof String) {
                return (String) o1 + String.valueOf(o2);
            }
        } catch (ClassCastException e) {
            // reported below
        }
        throw new IllegalExpressionArgument("Invalid argument type for operator");
    }

    public String toString() {
        return "+";
    }
}
