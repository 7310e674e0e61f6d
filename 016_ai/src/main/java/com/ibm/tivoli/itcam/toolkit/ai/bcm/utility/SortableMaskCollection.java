/*
 * Keeps masks in a TreeMap keyed by each mask's sorting name, so iterating its values follows the
 * String order of those keys rather than the order of insertion. put(SortableMaskInterface) takes
 * the key from the mask itself. Both find methods share findMask, which walks the values in key
 * order and returns the first hit, so the key encoding decides which of several overlapping masks
 * is found. Every stored value must implement SortableMaskInterface, or the cast in findMask
 * fails.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeMap;

public class SortableMaskCollection extends TreeMap implements Serializable
{
	public static final String COPYRIGHT     = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public static final String ID            = "@(#)63 1.4 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/SortableMaskCollection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/20/06 14:01:27";
	public static final String MAINT         = "@(#) 150689,159759,165187";

	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.SortableMaskCollection";
	private static ITraceLogger  TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);
	/**
	 * The trace flags are read once when the class loads, so a trace level changed later does not
	 * affect these guards.
	 */
	private static boolean minLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MIN);
	private static boolean midLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MID);
	private static boolean maxLogEnabled = TraceLogger.isLogging(LogLevel.DEBUG_MAX);

	// Register this class with the bootstrap when it is loaded
	static
	{
		BcmBootstrap.registerProductClass(SortableMaskCollection.class);
	}

	public SortableMaskCollection()
	{
		if ( minLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MIN, this, "SortableMaskCollection()");
			TraceLogger.exit(LogLevel.DEBUG_MIN, this, "SortableMaskCollection()");
		}
	}

	public Object put(SortableMaskInterface _NewMask)
	{
		if ( maxLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "put(SortableMaskInterface _NewMask)",_NewMask);
		}

		// getNameForSorting returns a String, so this resolves to the inherited TreeMap.put and
		// not back to this method. Masks with equal sorting names share one key: the newer
		// replaces the older, which is returned, and otherwise null comes back. A null mask throws
		// NullPointerException here.
		Object returnObject = put(_NewMask.getNameForSorting(), _NewMask);

		if ( maxLogEnabled )
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "put(SortableMaskInterface _NewMask)",returnObject);
		}
		return returnObject;
	}

	public SortableMaskInterface findMatchingMask(Object _NameToLookFor)
	{
		if ( maxLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "findMatchingMask(Object _NameToLookFor)", _NameToLookFor);
		}
		// Takes the first mask in key order whose matches test passes, even if it would not match
		// exactly.
		SortableMaskInterface returnObject = findMask(_NameToLookFor, false);

		if ( maxLogEnabled )
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "findMatchingMask(Object _NameToLookFor)", returnObject);
		}

		return returnObject;
	}

	public SortableMaskInterface findSpecificMask(Object _NameToLookFor)
	{
		if ( maxLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this, "findSpecificMask(Object _NameToLookFor)", _NameToLookFor);
		}		SortableMaskInterface returnObject = findMask(_NameToLookFor, true);

		if ( maxLogEnabled )
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "findSpecificMask(Object _NameToLookFor)", returnObject);
		}

		return returnObject;
	}

	private SortableMaskInterface findMask(Object _NameToLookFor, boolean _Specific)
	{
		if ( maxLogEnabled )
		{
			TraceLogger.entry(LogLevel.DEBUG_MAX, this,
				"findMask(Object _NameToLookFor, boolean _Specific)", _NameToLookFor, new Boolean(_Specific));
		}

		SortableMaskInterface ReturnMask = null;
		// values() yields the masks in ascending key order, which is what makes the first match
		// the chosen one.
		Iterator theIterator = this.values().iterator();

		while (theIterator.hasNext())
		{
			SortableMaskInterface NextMask = (SortableMaskInterface)theIterator.next();
			if (NextMask.matches(_NameToLookFor))
			{
				// In specific mode a mask that matches only loosely is skipped and the scan goes
				// on, so a later exact mask can still be found. Null is returned when nothing
				// qualifies.
				if (!_Specific || NextMask.matchesExactly(_NameToLookFor))
				{
					ReturnMask = NextMask;
					break;
				}
			}
		}

		if ( maxLogEnabled )
		{
			TraceLogger.exit(LogLevel.DEBUG_MAX, this,
				"findMask(Object _NameToLookFor, boolean _Specific)", ReturnMask);
		}

		return ReturnMask;
	}
}
