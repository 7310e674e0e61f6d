package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

/**
 * Regular expression interface
 */
public interface IRE
{
	/**
	 * Implementations keep the state of their last match call; getParenCount and getParen read
	 * that state, so they only make sense after match on the same object.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

	/**
	 * Evaluate the regular expression, using the contents of the supplied input String. 
	 * @param s is the string to apply the expression to
	 * @return boolean indicating whether the regex and supplied input String match.
	 */
	boolean match(String s);
	
	/**
	 * Return the count of matching parens.
	 * @return int indicating count of matching parens.
	 */
	int getParenCount();
		
	/**
	 * Return the String contents of the matching value of the n'th (1..getParenCount()) pattern,
	 * from the previous evaluation (@see match).
	 * @param n indicating the n'th match
	 * @return String value of the n'th matching pattern, following the previously performed match operation.
	 */
    String getParen(int n);
}
