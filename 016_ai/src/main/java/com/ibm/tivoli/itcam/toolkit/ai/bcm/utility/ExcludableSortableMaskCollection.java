package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.StringTokenizer;

/**
 * A sorted collection of masks, each of which either includes or excludes the names it matches.
 * A name is accepted when the most specific mask that matches it is an including mask; a name
 * that no mask matches is not accepted.
 */
public class ExcludableSortableMaskCollection extends SortableMaskCollection
{
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection";
	private static ITraceLogger TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT);

	/**
	 * Prefix of a mask that excludes the names it matches
	 */
	public static final char EXCLUDE_PREFIX = '!';

	/**
	 * A mask that knows whether it includes or excludes the names it matches
	 */
	public interface ExcludableSortableStringMaskIntf extends SortableMaskInterface
	{
		public boolean isExcluded();
	}

	public static class ExcludableSortableStringMask extends SortableStringMask implements ExcludableSortableStringMaskIntf
	{
		private boolean excluded;

		public ExcludableSortableStringMask(String _Mask, boolean _IsCaseSensitive, boolean _IsExcluded)
		{
			super(_Mask, _IsCaseSensitive);
			excluded = _IsExcluded;
		}

		public boolean isExcluded()
		{
			return excluded;
		}

		public String toString()
		{
			return (excluded ? EXCLUDE_PREFIX + getMask() : getMask());
		}
	}

	public ExcludableSortableMaskCollection()
	{
		super();
	}

	/**
	 * Adds the masks of a list separated by commas, semicolons or white space. A mask starting
	 * with '!' excludes the names it matches.
	 */
	public void addMasks(String _Masks)
	{
		if (_Masks == null) {
			return;
		}
		StringTokenizer st = new StringTokenizer(_Masks, ",; \t\r\n");
		while (st.hasMoreTokens()) {
			String nextMask = st.nextToken();
			boolean isExcluded = false;
			if (nextMask.charAt(0) == EXCLUDE_PREFIX) {
				isExcluded = true;
				nextMask = nextMask.substring(1);
			}
			if (nextMask.length() > 0) {
				put(createMask(nextMask, true, isExcluded));
			}
		}
	}

	/**
	 * Builds one mask of this collection; subclasses supply their own kind of mask.
	 */
	public ExcludableSortableStringMaskIntf createMask(String _MaskString, boolean _IsCaseSensitive, boolean _IsExcluded)
	{
		return new ExcludableSortableStringMask(_MaskString, _IsCaseSensitive, _IsExcluded);
	}

	/**
	 * Returns true when the most specific mask matching the name includes it, false when it
	 * excludes it or no mask matches. With _Specific the mask must also match exactly.
	 */
	public boolean findMatchingMask(String _Name, boolean _Specific)
	{
		SortableMaskInterface mask = (_Specific ? findSpecificMask(_Name) : findMatchingMask(_Name));
		boolean bReturn = (mask != null && !((ExcludableSortableStringMaskIntf)mask).isExcluded());
		if (TraceLogger.isLogging(LogLevel.DEBUG_MAX)) {
			TraceLogger.log(LogLevel.DEBUG_MAX, this, "findMatchingMask(String _Name, boolean _Specific)",
				_Name + " matched " + mask + ": " + bReturn);
		}
		return bReturn;
	}
}
