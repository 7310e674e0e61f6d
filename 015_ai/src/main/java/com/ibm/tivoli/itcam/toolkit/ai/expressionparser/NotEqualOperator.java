package com.ibm.tivoli.itcam.toolkit.ai.expressionparser;

/**
 * An expression != operator: the negation of ==, with the same operand rules.
 */
public class NotEqualOperator extends EqualOperator {

    protected NotEqualOperator() {
    }

    public Object getValue() throws ExpressionParseException {
        Boolean equal = (Boolean) super.getValue();
        return new Boolean(!equal.booleanValue());
    }

    public String toString() {
        return "!=";
    }
}
