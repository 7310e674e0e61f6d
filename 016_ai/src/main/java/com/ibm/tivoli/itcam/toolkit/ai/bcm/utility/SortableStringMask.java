/*
 * Extends StringMask with a fixed sort key so the mask can be stored in SortableMaskCollection.
 * The key is computed once in the constructor from getMask(): '*' and '?' are mapped to high
 * characters and an end marker is appended. This sets where each mask falls in the collection's
 * String ordering, and so which mask a search there reaches first.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

public class SortableStringMask extends StringMask implements SortableMaskInterface
{
	public static final String COPYRIGHT                   = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public static final String ID                          = "@(#)65 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/SortableStringMask.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:01:28";
	public static final String MAINT                       = "@(#) 150689,159759,165187";

	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.SortableStringMask";
	private static ITraceLogger TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
	private static boolean minLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MIN);
	private static boolean midLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MID);
	private static boolean maxLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MAX);

	private String	Name;
	private String	NameForSorting;

	/**
	 * These values lie above ordinary ASCII letters and digits, so at the first differing position
	 * a literal character sorts before '?' (253), which sorts before '*' (254). Mask characters
	 * above 255 would sort after all three.
	 */
	private static final char	REPLACE_ASTERISK = (char)254;
	private static final char	REPLACE_QUESTION_MARK = (char)253;
	private static final char	REPLACE_END = (char)255;

	// Register this class with the bootstrap when it is loaded
	static
	{
		BcmBootstrap.registerProductClass(SortableStringMask.class);
	}

	public SortableStringMask(String _Mask, boolean _IsCaseSensitive)
	{
		super(_Mask, _IsCaseSensitive);
		if ( minLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MIN, this,"SortableStringMask(String _Mask, boolean _IsCaseSensitive)", _Mask, new Boolean(_IsCaseSensitive));
		}
		// Built from getMask() rather than _Mask, after the superclass constructor has run. The
		// key never changes afterwards, so the mask keeps its place in the map.
		NameForSorting = createSortableMaskString(this.getMask());
		if ( minLogEnabled )
		{
			TraceLogger.exit(LogLevel.DEBUG_MIN, this,"SortableStringMask(String _Mask, boolean _IsCaseSensitive)");
		}
	}

	public String getNameForSorting()
	{
		return NameForSorting;
	}

	// Replaces wildcards with high characters and appends an end marker,
	// so that more specific masks sort before more general ones
	public static String createSortableMaskString(String _Mask)
	{
		if ( minLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MIN, SortableStringMask.class,
				"createSortableMaskString(String _Mask)",_Mask);
		}

		// Works on a copy of the mask text; a null mask throws NullPointerException here.
		StringBuffer SBForSorting = new StringBuffer(_Mask);
		for (int i = 0; i < SBForSorting.length(); i++)
		{
			if (SBForSorting.charAt(i) == '*')
			{
				SBForSorting.setCharAt(i, REPLACE_ASTERISK);
			}
			else if (SBForSorting.charAt(i) == '?')
			{
				SBForSorting.setCharAt(i, REPLACE_QUESTION_MARK);
			}
		}
		// The end marker (255) makes a mask sort before its own prefixes: "ab" becomes a,b,255 and
		// "a" becomes a,255, and 'b' is below 255. Likewise "a*" (a,254,255) lands after "ab" but
		// before "a".
		SBForSorting.append(REPLACE_END);

		String returnString = SBForSorting.toString();

		if ( minLogEnabled )
		{
			TraceLogger.exit(LogLevel.DEBUG_MIN, SortableStringMask.class,
				"createSortableMaskString(String _Mask)",returnString);
		}

		return returnString;
	}
}
