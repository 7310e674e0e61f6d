/*
 * Evaluates boolean expressions over system properties that are set before and cleared after each
 * test. The result is 1 for true, 2 for false and 0 when the expression cannot be decided as a
 * boolean.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PropertyExpressionTest {

	@Before
	public void setProperties() {
		System.setProperty("pe.a", "x");
		System.setProperty("pe.b", "x");
		System.setProperty("pe.c", "false");
		System.setProperty("pe.n", "7");
	}

	@After
	public void clearProperties() {
		System.clearProperty("pe.a");
		System.clearProperty("pe.b");
		System.clearProperty("pe.c");
		System.clearProperty("pe.n");
	}

	private static byte eval(String expression) {
		return PropertyExpression.getEnabledFromBooleanPropertyExpression(expression);
	}

	@Test
	public void comparisonAndNot() {
		assertEquals(1, eval("pe.a==pe.b && !pe.c"));
		System.setProperty("pe.c", "true");
		assertEquals(2, eval("pe.a==pe.b && !pe.c"));
		assertEquals(1, eval("pe.a != y"));
	}

	@Test
	public void priorities() {
		// && binds tighter than ||, parentheses group
		assertEquals(1, eval("pe.c || pe.a == pe.b && pe.n > 5"));
		// pe.c (false) || pe.a == pe.b (true) is true, but 7 > 3 * 3 = 9 is false, so the whole
		// expression is false: 2.
		assertEquals(2, eval("(pe.c || pe.a == pe.b) && pe.n > 3 * 3"));
		// 7 − 2 == 5 and !(7 < 2) is true; the word "and" works like &&.
		assertEquals(1, eval("pe.n - 2 == 5 and !(pe.n < 2)"));
	}

	@Test
	public void unknownWhenNotBoolean() {
		assertEquals(0, eval("pe.undefined"));
		assertEquals(0, eval("pe.a &&"));
		assertEquals(0, eval("(pe.c"));
		assertEquals(2, eval("pe.c"));
	}

	@Test
	public void divisionByZeroIsUnknown() {
		// 7 / 2 is 3 in integer division, so true; dividing by zero gives unknown rather than an
		// exception.
		assertEquals(1, eval("pe.n / 2 == 3"));
		assertEquals(0, eval("pe.n / 0 == 3"));
	}
}
