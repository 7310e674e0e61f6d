package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp.impl.REFactory;

/**
 * Regular expressions loader
 */
public class REFactoryLoader
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

	/**
	 * Returns a new factory for regular expressions.
	 */
	static public IREFactory load()
	{
		// Each call builds a new factory; nothing is cached here.
		return new REFactory();
	}

}
