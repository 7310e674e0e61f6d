package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

/**
 * Interface: regular expression with named groups.
 */
public interface INamedRE extends IRE
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

	/**
	 * @param groupName to extract from the previous match operation.
	 * @return String value of the group following the previously performed match operation,
	   for the named group whose name is given.
	 */
	String getParen(String groupName);

	/**
	 * These three repeat the IRE declarations unchanged; getParen(int) and getParen(String) are
	 * overloads.
	 */
	boolean match(String s);

	int getParenCount();

	String getParen(int n);
}
