package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

import java.util.HashMap;

/**
 * Regular expression with named groups written as "(?<name>...)".
 */
public class NamedRE implements INamedRE
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

	private IRE re;
	private String unnamedPattern;
	private HashMap nameToIndex = new HashMap();
	private int numParens;

	/**
	 * Constructor compiling the pattern with its group names removed.
	 */
	public NamedRE(String pattern)
	{	
		// Strips group names first; the compiled RE sees only plain groups.
		getNames(pattern);
		re = REFactoryLoader.load().createRE(unnamedPattern);
	}

	/**
	 * Constructor with String variables substitution.
	 * 
	 * @param pattern
	 * @param subs handles String variables substitution.
	 */
	public NamedRE(String pattern, Substitutes subs)
	{	
		getNames(pattern);
		if (subs != null) {
			// Substitution runs after names are stripped, so substituted text is compiled but not
			// scanned for names or groups.
			unnamedPattern = subs.resolve(unnamedPattern);
		}
		re = REFactoryLoader.load().createRE(unnamedPattern);
	}

	/**
	 * Constructor passing existing IRE object, without re-compiling.
	 */
	public NamedRE(String pattern, IRE re)
	{	
		// Group numbers from the pattern must match the groups of the given IRE.
		getNames(pattern);
		this.re = re;
	}

	/**
	 * @param groupName to extract from the previous match operation.
	 * @return the matching value, from the last successful match, for the group whose name is given.
	 * If group name is not known, return null.
	 */
	public String getParen(String groupName)
	{
		Integer n = (Integer) nameToIndex.get(groupName);
		return (n != null)?
			re.getParen(n.intValue()):
			null;
	}

	public int getNumParens()
	{ 
		return numParens;
	}

	public String getUnnamedPattern()
	{ 
		return unnamedPattern;
	}

	public boolean match(String s)
	{
		return re.match(s);
	}

	public int getParenCount()
	{
		return re.getParenCount();
	}

	public String getParen(int i)
	{
		return re.getParen(i);
	}

	/**
	 * Copies the pattern with "(?<name>" reduced to "(", counts capturing groups and maps each
	 * name to its 1-based group. "(?<a>\d+)-(x)" gives "(\d+)-(x)", a to 1, numParens 2. "(?:" is
	 * not counted.
	 */
	private void getNames(String pattern)
	{
		int inCharClass = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			sb.append(ch);
			switch (ch) {
				case '(':
					if (inCharClass == 0) {
						// A "(" as the last character, or "(?<" without a later ">", throws an
						// index exception.
						if (pattern.charAt(i + 1) != '?') {
							numParens++;
						}
						else if (pattern.charAt(i + 2) == '<') {
							numParens++;
							int k = pattern.indexOf('>' , i + 3);
							nameToIndex.put(pattern.substring(i + 3, k), new Integer(numParens));
							i = k;
						}
					}
					break;
				// Parentheses inside [...] are literals and are not counted.
				case '[':
					inCharClass++;
					break;
				case ']':
					inCharClass--;
					break;
				// The escaped character is copied as is, so "\(" is neither counted nor taken as a
				// group.
				case '\\':
					i++;
					sb.append(pattern.charAt(i));
					break;
			}
		}
		unnamedPattern = sb.toString();
	}
}
