package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

/**
 * Regular expressions factory
 */
public interface IREFactory
{
	/**
	 * Compiles the given pattern.
	 * @param pattern a regular expression (unnamed groups only)
	 * @return the compiled regular expression
	 */
	IRE createRE(String pattern);
}
