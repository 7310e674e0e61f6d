package com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIHelper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;

import java.io.Serializable;

/**
 * This class is used to parse a java.lang.Class name and match
 * it against a dot-separated class name mask
 * 
 */
public class LegacyClassNameMask implements Serializable {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-L62\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"; //$NON-NLS-1$

	public static final String ID = "@(#)61 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config/LegacyClassNameMask.java, gpe, camkit61fp5if11, 2010611_FP5IF11 1/10/08 11:13:29"; //$NON-NLS-1$

	public static final String MAINT = "@(#) 181312,181556"; //$NON-NLS-1$

	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.config.LegacyClassNameMask"; //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

	private String mask;

	private volatile StringMask[] parsedMask;
	
	/**
	 * Constructor
	 * 
	 * @param mask
	 *            Class name mask to use for comparisons
	 * 
	 */
	public LegacyClassNameMask(String mask) {
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			LegacyClassNameMask.traceLogger.entry(LogLevel.DEBUG_MID, this, "LegacyClassNameMask(String mask)", mask); //$NON-NLS-1$
		}

		this.mask = mask;
		
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MID) ) {
			LegacyClassNameMask.traceLogger.exit(LogLevel.DEBUG_MID, this, "LegacyClassNameMask(String mask)"); //$NON-NLS-1$
		}
	}

	/**
	 * Compare the mask to a single class name
	 * 
	 * @param className
	 *            Class name to compare against the mask
	 * @return true if the className matches the mask; false otherwise
	 */
	public boolean matches(String className) {
		
		// Parse the input className into its package components and 
		// then see if the parsed version matches the parsed mask
		String[] parsedName = parseName(className);
		
		return matches(parsedName);
	}
	

	/**
	 * Compare the mask to a single already parsed class name
	 * 
	 * @param parsedClassName
	 *            Parsed class name to compare against the mask
	 * @return true if the class name matches the mask; false otherwise
	 */
	public boolean matches(String[] parsedClassName) {
		
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			// The array is turned into a string only when this level is logged, as that conversion
			// loops over the whole name.
			LegacyClassNameMask.traceLogger.entry(LogLevel.DEBUG_MAX, this, "matches(String[] parsedClassName)", createStringFromArray(parsedClassName)); //$NON-NLS-1$
		}
		
		boolean bReturn = false;
		
		// A mask of exactly "*" matches every name, including one with no segments, and skips
		// parsing the mask entirely.
		if ( this.mask.equals("*") )
		{
			bReturn = true;
		} 
		else 
		{
			// Lazy parse of the mask
			if ( this.parsedMask == null )
			{
				// The parsed mask is built on first use and cached; two threads racing here each
				// build an equal array, so the last assignment wins with the same result.
				String[] parsedMaskSegments = parseName(this.mask);
				
				StringMask[] newParsedMask = new StringMask[parsedMaskSegments.length];
				
				for ( int i = 0; i < newParsedMask.length; i++ )
				{
					// Each segment becomes a StringMask with the flag set to true; an empty
					// segment is then recognised below by its mask text having length zero.
					newParsedMask[i] = new StringMask(parsedMaskSegments[i], true);
				}
				this.parsedMask = newParsedMask;
			}
			
			// Matching always starts at the first segment of both name and mask, so masks are
			// anchored at both ends.
			bReturn = compareSegments(parsedClassName, 0, 0);
		}
		
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			LegacyClassNameMask.traceLogger.exit(LogLevel.DEBUG_MAX, this, "matches(String[] parsedClassName)", bReturn); //$NON-NLS-1$
		}

	
		return bReturn;
	}
	

	
	/**
	 * Parse an input class/package name into its component parts
	 * return an array of strings. Note that no validation is performed
	 * to see if the name parts conform to javaspec naming 
	 * 
	 * @param name
	 *            Package or Class name to parse
	 * @return Parsed name as a String array
	 */
	public static String[] parseName(String name) {
		
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			LegacyClassNameMask.traceLogger.entry(LogLevel.DEBUG_MAX, LegacyClassNameMask.class, "parseName(String name)", name); //$NON-NLS-1$
		}
		
		// String.split drops trailing empty strings, so a mask ending in "." loses its trailing
		// wildcard segment, while leading and inner empty segments are kept.
		String[] returnArray = name.split("[.]"); //$NON-NLS-1$
		
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			LegacyClassNameMask.traceLogger.exit(LogLevel.DEBUG_MAX, LegacyClassNameMask.class, "parseName(String name)", createStringFromArray(returnArray)); //$NON-NLS-1$
		}
		
		return returnArray;
	}
	
	/**
	 * Compare the parsed mask to a single parsed class name
	 * using only those mask segments from maskIndex onwards.
	 * 
	 * This is a private utility method used to recursively
	 * parse package name segments against a parsed mask 
	 * 
	 * @param parsedName
	 *            Parsed class name to compare
	 * @param sourceIndex
	 *            Index of current segment in parsedName
	 * @param maskIndex
	 *            Index of current segment in parsedMask
	 * @return True if segments match; false otherwise
	 */
	private boolean compareSegments(String[] parsedName, int sourceIndex, int maskIndex) {
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			LegacyClassNameMask.traceLogger.entry(LogLevel.DEBUG_MAX, this, "compareSegments(String[] parsedName, int sourceIndex, int maskIndex)", new Object[] { parsedName, new Integer(sourceIndex), new Integer(maskIndex) }); //$NON-NLS-1$
		}
		
		boolean bReturn = false;
		
		// If we have reached the end of parsedName, then
		// the comparison is complete
		if (sourceIndex == parsedName.length) {
			
			// A match needs both arrays used up together; leftover mask segments fail, even a
			// trailing wildcard, since the loop above never tries the position past the last name
			// segment.
			if (maskIndex == this.parsedMask.length)
			{
				// Made it to the end of both name and mask; it's a match
				bReturn = true;
			}
		}
		else if (maskIndex < this.parsedMask.length )
		{
			// Not at the end of parsedMask yet
			if ( this.parsedMask[maskIndex].getMask().length() > 0 )
			{
				// Not a wildcard, so let's compare segments
				bReturn = this.parsedMask[maskIndex].matches(parsedName[sourceIndex]); 

				// Compare the next set of segments, if the current string compare succeeded
				if ( bReturn )
				{
					// Plain segments consume exactly one name segment each, so recursion depth is
					// bounded by the mask length plus the name length.
					bReturn = compareSegments(parsedName, sourceIndex+1, maskIndex+1);
				}
				
			}
			else
			{
				// Wildcard.
				// Scan forward until we find a set of segments starting
				// with the current sourceIndex that match from here on in				
				for ( int i = sourceIndex; i < parsedName.length && bReturn == false; i++)
				{
					// An empty mask segment (from "..", a leading or trailing dot) acts as a
					// wildcard spanning zero or more name segments; each start position is tried
					// until one lets the rest of the mask match. Example: mask "com..Foo" matches
					// "com.a.b.Foo" by resuming at "Foo".
					bReturn = compareSegments(parsedName, i, maskIndex+1);
				}
			}
		}
		// Else we've reached the end of parsedMask and must
		// not have matched
		
		if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.DEBUG_MAX) ) {
			LegacyClassNameMask.traceLogger.exit(LogLevel.DEBUG_MAX, this, "compareSegments(String[] parsedName, int sourceIndex, int maskIndex)", bReturn); //$NON-NLS-1$
		}
		
		return bReturn;
		
	}
	
	/**
	 * Utility method used for logging purposes, primarily for
	 * converting String[] to strings, but is valid for any arrays
	 * 
	 * @param array
	 *            Object Array to be printed
	 * @return Array converted to a printable string
	 */
	public static String createStringFromArray(Object[] array) {
		// The array's default toString is kept as a fallback if building the list throws; a null
		// array throws here before the try.
		String returnString = array.toString();
		try
		{
			StringBuffer sb = new StringBuffer();
			for ( int i = 0; i < array.length; i++ )
			{
				if ( sb.length() > 0 )
				{
					sb.append(", ");  //$NON-NLS-1$
				}
				sb.append(String.valueOf(array[i]));
			}
			// Output looks like "{a, b, c}"; an empty array gives "{}".
			returnString = new StringBuffer().append("{").append(sb.toString()).append("}").toString();  //$NON-NLS-1$  //$NON-NLS-2$
		}
		catch ( Throwable t)
		{
			if ( LegacyClassNameMask.traceLogger.isLogging(LogLevel.ERROR) )
			{
				LegacyClassNameMask.traceLogger.exception(LogLevel.ERROR, BCIHelper.class, "createStringFromArray(Object[] array)", t); //$NON-NLS-1$
			}
		}
		return returnString;
	}
}
