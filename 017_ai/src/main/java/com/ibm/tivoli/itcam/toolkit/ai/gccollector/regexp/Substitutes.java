/*
 * Expands "${name}" placeholders in text from a table of named values, whose own values may hold
 * further placeholders. Definitions come from the constructor or add. The first getValue or
 * resolve call builds a cache of fully expanded values, and add clears that cache.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

/**
 * Variable substitutes.
 * Does not take care of circular recursion.
 */
public class Substitutes
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

	private java.util.Properties vars;
	private java.util.Properties resolvedVars;

	public Substitutes()
	{
		vars = new java.util.Properties();
	}

	/**
	 * The given Properties object is kept and used as is. If it is changed other than through add
	 * after the cache is built, those changes are not seen.
	 */
	public Substitutes(java.util.Properties vars)
	{
		this.vars = vars;
	}

	public void add(String name, String text)
	{
		// Clearing the cache makes the next getValue or resolve call rebuild it with the new
		// definition.
		resolvedVars = null;
		vars.setProperty(name, text);
	}

	public String getValue(String name)
	{
		resolveVars();
		// Returns null for a name that has no definition.
		return resolvedVars.getProperty(name);
	}

	public String resolve(String text)
	{
		resolveVars();
		return resolve(text, resolvedVars);
	}

	private void resolveVars()
	{
		if (resolvedVars == null) {
			// Resolve variables
			resolvedVars = new java.util.Properties();
			for (java.util.Iterator names = vars.keySet().iterator(); names.hasNext(); ) {
				String name = (String) names.next();
				// Expands each raw value against the raw table. For example, a="x" and b="${a}y"
				// give b="xy".
				resolvedVars.setProperty(name, resolve(vars.getProperty(name), vars));
			}
		}
	}

	/**
	 * 
	 * @param text to resolve.
	 * @param vars where each variable has its substitute.
	 * @return String.
	 */
	private static String resolve(String text, java.util.Properties vars)
	{
		String str = text;
		// Each pass tries every name. Another pass runs when a substituted value brings in new
		// placeholders.
		do {
			text = str;
			for (java.util.Iterator names = vars.keySet().iterator(); names.hasNext(); ) {
				String name = (String) names.next();
				str = replace(str, getSubstitution(name), vars.getProperty(name));
			}
		}
		while (str != text); // Identity test: replace() returns the same instance when nothing was substituted.
		return str;
	}
	
	private static String replace(String text, String pattern, String replace)
	{
		int i = 0;
		int found = text.indexOf(pattern, i);
		if (found < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		// For example, replace("${a}-${a}", "${a}", "x") copies the text between matches and gives
		// "x-x".
		while (found >= 0) {
			sb.append(text.substring(i, found));
			sb.append(replace);
			i = found + pattern.length();
			found = text.indexOf(pattern, i);
		}
		sb.append(text.substring(i));
		return sb.toString();
	}

	private static String getSubstitution(String name)
	{
		// For example, "date" becomes "${date}".
		return new StringBuffer().append("${").append(name).append('}').toString();
	}
}
