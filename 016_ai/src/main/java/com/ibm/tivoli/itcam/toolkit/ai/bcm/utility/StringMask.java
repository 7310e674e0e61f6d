package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
  * StringMask allows a text field to be tested against a mask.
  * <br>
  * There is a significant difference in the behavior of a StringMask and a regular String
  * object's matches method in Java.  For example, if a mask is "Error" and the
  * text data is "Error", then the matches method will return TRUE if they are
  * being evaluated as StringMask objects because the text in each is exactly the same.
  * The regular Java String class's matches method interprets its argument as a regular
  * expression.  This class is not to be used as a regular expression tester.
  * <br>
  * The use of an asterisk to represent anything and a question mark to represent any
  * single character is to allow generic masks.  The use of those two characters as part
  * of the Mask cause significant overhead in processing the matching logic and should
  * be kept to an absolute minimum.
  **/
public class StringMask implements Serializable
	{
	/**
	  * COPYRIGHT
	  **/
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
			"\n" +
			"5724-L62\n" +
			"\n" +
			"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n" +
			"\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	  * MAINT
	  **/
	public static final String MAINT = "@(#) 150689,159759,165187,191225";

	/**
	  * ID string
	  **/
	public static final String ID = "@(#)66 1.4.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/StringMask.java, gpe, camkit61fp5if11, 2010611_FP5IF11 10/9/08 13:55:26";

	/**
	  * Trace component string
	  **/
	public static final String TRACE_COMPONENT = "CYN.trc.toolkit.ai.bcm.utility.StringMask";

	private static boolean minLogEnabled = false;
	private static boolean midLogEnabled = false;
	private static boolean maxLogEnabled = false;

	private static ITraceLogger TraceLogger = ProxyLogger.getTraceLogger(TRACE_COMPONENT, new ITraceLoggerInitNotifyRecipient()
		{
		public void notifyTraceLoggerInitialized(ITraceLogger logger)
			{
			// This resolves the class the same way the static initializer does, so the lock object
			// exists even when this notification arrives first.
			Class rcvrClass = stringMaskClass;
			if (rcvrClass == null)
				{
				try
					{
					rcvrClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask");
					} // end try
				catch (ClassNotFoundException e)
					{
					throw new NoClassDefFoundError(e.getMessage());
					} // end catch
				stringMaskClass = rcvrClass;
				} // end if
			// The three flags are refreshed under the class lock once the real logger becomes
			// available. Until then they stay false and all tracing is skipped.
			synchronized (rcvrClass)
				{
				minLogEnabled = logger.isLogging(LogLevel.DEBUG_MIN);
				midLogEnabled = logger.isLogging(LogLevel.DEBUG_MID);
				maxLogEnabled = logger.isLogging(LogLevel.DEBUG_MAX);
				} // end synchronized
			} // end notifyTraceLoggerInitialized
		});

	private String Mask; // The original Mask used in the constructor
	private ArrayList Segments; // Contains strings and single characters

	private boolean isCaseSensitive = false;

	// These are the types of masks recognized.
	private int MaskType;
	private static final int MASK_TYPE_NORMAL = 1;
	private static final int MASK_TYPE_NONGENERIC = 2;
	private static final int MASK_TYPE_ASTERISK_ONLY = 3;
	private static final int MASK_TYPE_ASTERISK_AT_START_ONLY = 4;
	private static final int MASK_TYPE_ASTERISK_AT_END_ONLY = 5;

  /**
   * Cached reference to the StringMask class.
   */
  static Class stringMaskClass;

	/**
	  * Static initializer
	  **/
	static
		{
		Class rcvrClass = stringMaskClass;
		if (rcvrClass == null)
			{
			try
				{
				rcvrClass = Class.forName("com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask");
				} // end try
			catch (ClassNotFoundException e)
				{
				throw new NoClassDefFoundError(e.getMessage());
				} // end catch
			stringMaskClass = rcvrClass;
			} // end if
	  // Register this product class with the Bootstrap.
		BcmBootstrap.registerProductClass(rcvrClass);
		}

  /**
    * StringMask constructor
    *
    * @param _Mask The mask that contains the text to use for comparison purposes
    * @param _isCaseSensitive TRUE if the search is case sensitive.  FALSE otherwise.
    **/
	public StringMask(String _Mask, boolean _isCaseSensitive)
		{
		if (minLogEnabled) TraceLogger.entry(LogLevel.DEBUG_MIN, this, "StringMask(String _Mask, boolean _isCaseSensitive)", _Mask, new Boolean(_isCaseSensitive));

		Mask = _Mask; // Preserve a copy of the original string mask in a safe place
		isCaseSensitive = _isCaseSensitive;
		Segments = new ArrayList();
		MaskType = MASK_TYPE_NORMAL; // Assume the mask needs normal processing

		if (minLogEnabled) TraceLogger.exit(LogLevel.DEBUG_MIN, this, "StringMask(String _Mask, boolean _isCaseSensitive)");

		} // end StringMask constructor

	public String getMask()
	{
		return Mask;
	}

  /**
    * StringMask constructor
    *
    * This constructor's default is to be case sensitive
    *
    * @param _Mask The mask that contains the text to use for comparison purposes
    **/
	public StringMask(String _Mask)
		{
		// A mask created without a case flag is case sensitive.
		this(_Mask, true);
		} // end StringMask constructor

  /**
    * containsGenericMaskChars
    *
    * Given the string used to create a mask, this method will determine, by looking at
    * the mask text, if a mask contains any generic mask characters or not.
    *
    * @param _StringToTest The string to test for containing
    *         any generic mask characters.
    *
    * @return TRUE if contains any generic mask characters.  FALSE otherwise
    **/
	public static boolean containsGenericMaskChars(String _StringToTest)
		{
		if (maxLogEnabled) TraceLogger.entry(LogLevel.DEBUG_MAX, stringMaskClass, "containsGenericMaskChars(String _StringToTest)", _StringToTest);

		boolean bReturn = false;

		// A null argument throws NullPointerException from indexOf.
		if (_StringToTest.indexOf("*") >= 0 || _StringToTest.indexOf("?") >= 0) {bReturn = true;} // end if
		else {bReturn = false;} // end else

		if (maxLogEnabled) TraceLogger.exit(LogLevel.DEBUG_MAX, stringMaskClass, "containsGenericMaskChars(String _StringToTest)", bReturn);

		return bReturn;

		} // end containsGenericMaskChars method

  /**
    * matches
    *
    * Determines, based on the mask, if the string being tested is a match based on the
    * mask and whether or not the search is case sensitive.  If generic mask characters
    * are detected in the mask, they are processed accordingly.  If no generic mask
    * characters are in the mask, but the mask is not case sensitive, the mask is
    * compared segment by segment ignoring case.
    *
    * @param _StringToTest The object whose string form is tested against the mask
    *
    * @return TRUE if a match occurs.  FALSE otherwise
    **/
	public boolean matches(Object _StringToTest)
		{
		if (maxLogEnabled) TraceLogger.entry(LogLevel.DEBUG_MAX, this, "matches(Object _StringToTest)", _StringToTest);

		boolean bResult = false;

		// An empty mask never matches anything, not even an empty string, because bResult stays
		// false. A null argument only throws when the mask is non-empty, since toString is called
		// inside this block.
		if (Mask.length()> 0)
			{
			// Segments are built lazily on the first call and then reused. A non-generic mask
			// leaves Segments empty on purpose, so the MaskType test keeps buildSegments from
			// running again on every later call. MaskType is only final after this point, so the
			// switch below must come after it.
			if (Segments.size() == 0 && MaskType != MASK_TYPE_NONGENERIC) {buildSegments();} // end if
			String StringToTest = _StringToTest.toString();

			switch (MaskType)
				{
				case MASK_TYPE_NORMAL:
					// This might be a non-case-sensitive comparison with generic characters
					bResult = matchesSegments(StringToTest, 0);
					break;
				case MASK_TYPE_NONGENERIC:
					// This is a non-generic case comparison
					bResult = Mask.equals(StringToTest);
					break;
				case MASK_TYPE_ASTERISK_ONLY:
					// This is a mask that contains only an asterisk character (*)
					bResult = true;
					break;
				case MASK_TYPE_ASTERISK_AT_START_ONLY:
					// This is a mask that starts with an asterisk character (*), but has exactly
					// one string following that.
					String SecondSegment = (String) Segments.get(1); // This is the string following the asterisk
					// The fast path is only chosen for case-sensitive masks, because endsWith
					// compares case exactly. For mask "*log", "error.log" matches and "error.LOG"
					// does not.
					bResult = StringToTest.endsWith(SecondSegment);
					break;
				case MASK_TYPE_ASTERISK_AT_END_ONLY:
					// This is a mask that ends with an asterisk character (*), but has exactly
					// one string preceeding that.
					String FirstSegment = (String) Segments.get(0); // This is the string preceeding the asterisk
					// As with endsWith, startsWith is only reached for case-sensitive masks. For
					// mask "Err*", "Error" matches.
					bResult = StringToTest.startsWith(FirstSegment);
					break;
				} // end switch
			} // end if

		if (maxLogEnabled) TraceLogger.exit(LogLevel.DEBUG_MAX, this, "matches(Object _StringToTest)", bResult);

		return bResult;
		} // end matches method

  /**
    * matchesExactly
    *
    * Compares the mask text literally with the string form of an object
    *
    * @param _StringToTest The object whose string form is compared with the mask
    *
    * @return TRUE if a match occurs.  FALSE otherwise
    **/
	public boolean matchesExactly(Object _StringToTest)
		{
		// This comparison ignores both the case flag and the generic characters, so "E*" only
		// matches the text "E*".
		return Mask.equals(_StringToTest.toString());
		} // end matchesExactly method

  /*
    * matchesSegments
    *
    * Determines if a string matches a mask, particularly a generic mask that uses
    * asterisks (*) and question marks (?).
    *
    * This is a recursive method and note that the results of the recursive call are
    * being allowed to bubble back to the top.
    *
    * @param _StringToTest The string to see if it matches the mask
    * @param _SegmentNumber The current mask segment being compared against
    *        _StringToTest
    *
    * @return TRUE if the string matches the mask.  FALSE otherwise.
    **/
	private boolean matchesSegments(String _StringToTest, int _SegmentNumber)
		{
		if (maxLogEnabled) TraceLogger.entry(LogLevel.DEBUG_MAX, this, "matchesSegments(String _StringToTest, int _SegmentNumber)", _StringToTest, new Integer(_SegmentNumber));

		boolean bReturn = false;
		StringBuffer Work = new StringBuffer(_StringToTest);

		// Recursive Segment comparison

		if (_SegmentNumber >= Segments.size())
			{
			// Verify that both the segments list and the _StringToTest string have been
			// exhausted.

			if (Work.length() == 0) {bReturn = true;} // end if
			else {bReturn = false;} // end else
			} // end if
		else
			{
			// There is a mask segment to evaluate
			String NextSegment = (String) Segments.get(_SegmentNumber);

			// Find out what NextSegment really contains
			char FirstNextSegmentChar = NextSegment.charAt(0);
			switch (FirstNextSegmentChar)
				{
				case '*':

					// A trailing asterisk accepts whatever text remains, including none, so no
					// recursion is needed.
					if (_SegmentNumber == Segments.size() - 1)
						{
						// This segment is last one, so the method should return TRUE because
						// no other segments can follow this one.
						bReturn = true;
						} // end if this mask segment is the last one
					else
						{
						// Need to compare all remaining combinations of current mask segment
						// with each of the remaining characters of the text string being
						// evaluated.

						StringBuffer NewSB = new StringBuffer();
						char[] Chars = new char[Work.length()];
						if (Work.length() > 0) {Work.getChars(0, Work.length(), Chars, 0);} // end if
						int i = 0;
						// The do-while runs at least once, so an empty remaining text is still
						// passed on as "" and the next segments get to test it. Otherwise the
						// asterisk tries the suffixes from the longest down to one character. For
						// "abc" it tries "abc", "bc" and then "c", and it stops at the first
						// suffix that matches.
						do
							{
							// Clear shared buffer
							NewSB.delete(0, NewSB.length());
							NewSB.append(Chars, i, Chars.length - i);
							bReturn = matchesSegments(NewSB.toString(), _SegmentNumber + 1);
							if (bReturn) {break;} // end if
							i++;
							} while (i < Chars.length);
						} // end else the asterisk segment is not the last one
					break;

				// With no characters left the question mark cannot be satisfied, and bReturn stays
				// false.
				case '?' :

					// Only allow one character to be ignored
					if (Work.length() > 0)
						{
						// Question mark segment
						if (_SegmentNumber == Segments.size() - 1)
							{
							// This segment is last one, so the method should return TRUE
							// only if exactly one character remains to be evaluated.
							if (Work.length() == 1) {bReturn = true;} // end if
							else {bReturn = false;} // end else
							} // end if this mask segment is the last one
						else
							{
							// Exactly one character is consumed before the following segment is
							// tried.
							Work.replace(0, 1, ""); // Remove first character
							bReturn = matchesSegments(Work.toString(), _SegmentNumber + 1);
							} // end else the question mark segment is not the last one
						} // end if there are characters in the Work (i.e. _StringToTest) string
					break;

				default:
					// Normal literal mask string segment
					// Remember:  The next mask segment cannot possibly fit anywhere unless
					// the length of the segment will allow it.
					int SizeOfPattern = NextSegment.length();
					// This length check must run before compareStrings, because compareStrings
					// takes substrings of _NumberOfChars characters and would throw if the text
					// were shorter than the segment.
					if (Work.length() >= SizeOfPattern)
						{
						// Verify that either the current segment being considered is not
						// the last segment in the mask that needs to be checked or that
						// the length of characters in the _StringToTest string is exactly
						// the same as the current mask segment.  Note that the text string
						// in the current mask segment might still not match, but the logic
						// below will detect this.  If this is the last mask segment and
						// all of the characters in the _StringToTest string haven't been
						// consumed, the evaluation fails.

						if (_SegmentNumber != Segments.size() - 1 || Work.length() == SizeOfPattern)
							{
							if (compareStrings(NextSegment, Work.toString(), SizeOfPattern, isCaseSensitive))
								{
								if (_SegmentNumber == Segments.size() - 1)
									{
									// This text segment is the last one in the mask, so the
									// method should return TRUE because no other segments
									// can follow this one.
									bReturn = true;
									} // end if this mask segment is the last one
								else
									{
									// Evaluate next mask segment
									StringBuffer newSB = new StringBuffer();
									// When the literal consumed all of the text, an empty string
									// is passed on, so only a following asterisk or the end of the
									// segments can still succeed.
									if (Work.length() > SizeOfPattern)
										{
										// Only the characters after the matched literal are passed
										// on. For "ABXY" with segment "AB", "XY" is checked
										// against the next segment.
										char[] WorkChars = new char[Work.length() - SizeOfPattern];
										Work.getChars(SizeOfPattern, SizeOfPattern + WorkChars.length, WorkChars, 0);
										newSB.append(WorkChars);
										} // end if
									bReturn = matchesSegments(newSB.toString(), _SegmentNumber + 1);
									} // end else the literal mask string segment is not the last one
								} // end if the two potentially matching segments match
							else {bReturn = false;} // end else the two potentially matching segments don't match
							} // end if the current mask segment and the work strings length are the same or prevous segments still need evaluating
						else {bReturn = false;} // end else all segments have been consumed and there are still characters in _StringToTest
						} // end if there are enough remaining characters in the _StringToTest string to evaluate the next segment
					else {bReturn = false;} // end else there are only enough characters left over that can't possibly match the remaining segment size
					break;
				} // end switch
			} // end else there is a mask segment left to evaluate

		if (maxLogEnabled) TraceLogger.exit(LogLevel.DEBUG_MAX, this, "matchesSegments(String _StringToTest, int _SegmentNumber)", bReturn);

		return bReturn;
		} // end matchesSegments method

  /*
    * compareStrings
    *
    * @param _String1 The first string to compare
    * @param _String2 The second string to compare
    * @param _NumberOfChars The number of characters to compare
    * @param _isCaseSensitive TRUE for a case sensitive comparison.  FALSE otherwise.
    *
    * @return TRUE if string1 matches string2 for N number of characters starting at the
    *         first position for both strings being compared.
    **/
	private static boolean compareStrings(String _String1, String _String2, int _NumberOfChars, boolean _isCaseSensitive)
		{
		if (maxLogEnabled) TraceLogger.entry(LogLevel.DEBUG_MAX, stringMaskClass, "compareStrings(String _String1, String _String2, int _NumberOfChars, boolean _isCaseSensitive)", new Object[]{_String1, _String2, new Integer(_NumberOfChars), new Boolean(_isCaseSensitive)});

		boolean bReturn;
		// declare variables
		String CompareString1;
		String CompareString2;
		String SubString1;
		String SubString2;
		// set inputs to local variables
		CompareString1 = _String1;
		CompareString2 = _String2;
		if (!_isCaseSensitive)
			{
			// make both strings upper case
			CompareString1 = CompareString1.toUpperCase();
			CompareString2 = CompareString2.toUpperCase();
			} // end if since we don't give a hoot about case
		// get substring of both strings
		SubString1 = CompareString1.substring(0, _NumberOfChars);
		SubString2 = CompareString2.substring(0, _NumberOfChars);
		bReturn = SubString1.equals(SubString2);
		if (maxLogEnabled) TraceLogger.exit(LogLevel.DEBUG_MAX, stringMaskClass, "compareStrings(String _String1, String _String2, int _NumberOfChars, boolean _isCaseSensitive)", bReturn);
		return bReturn;
		} // end of compareStrings method

  /*
    * buildSegments
    *
    * This method builds an array of strings and mask identifiers that are used to process
    * masks with asterisks and question marks.
    *
    * Examples:
    * A mask of AB*CD*EFGHIJ would result in an ArrayList containing the following
    * items:  AB * CD * EFGHIJ
    *
    * A mask of A?*B would result in an ArrayList containing the following items:
    * A ? * B
    **/
	private void buildSegments()
		{
		if (maxLogEnabled) TraceLogger.entry(LogLevel.DEBUG_MAX, this, "buildSegments()");

		Segments.clear(); // Clear the segment list
		MaskType = MASK_TYPE_NORMAL; // Assume the mask is normal until proven otherwise

		// Only a case-sensitive mask with no '*' or '?' can skip segmenting. A case-insensitive
		// plain mask still becomes a single literal segment and is matched with the NORMAL type,
		// so that case is ignored.
		if (!containsGenericMaskChars(Mask) && isCaseSensitive)
			{
			// This is a non-generic case and normal, case-sensitive param comparisons
			// can be utilized.
			MaskType = MASK_TYPE_NONGENERIC;
			} // end if this is a non-generic case
		else
			{
			StringBuffer Work = new StringBuffer(Mask);
			// Loop through characters searching for start of string and handling
			// question marks and asterisks as single-character segments.
			// Then loop until the next asterisk or question mark to get the
			// next string and place that as another segment.
			int i = 0;
			int j;
			// Mask is non-empty whenever this runs from matches, so charAt(0) on the first pass is
			// in range.
			do
				{
				switch(Work.charAt(i))
					{
					case '*':
					case '?':
						// Every asterisk and question mark becomes its own one-character segment,
						// so "**" gives two "*" segments.
						Segments.add(new String(new char[]{Work.charAt(i)}));
						i++;
						break;
					default:
						// Regular mask string segment is found
						int segmentStart = i;
						StringBuffer NewSegment = new StringBuffer();
						// A literal run stops at the next '*' or '?'. The default branch starts on
						// a non-generic character, so no segment is ever empty, and
						// matchesSegments can rely on charAt(0) existing.
						for (j = i; j < Work.length(); j++)
							{
							if (Work.charAt(j) == '*' || Work.charAt(j) == '?') {break;} // end if
							else {NewSegment.append(Work.charAt(j));} // end else
							} // end for
						// i moves to the generic character that ended the run, or to the end of
						// the mask, so that character is handled on the next pass.
						i = j;
						Segments.add(NewSegment.toString());
						break;
					} // end switch
				} while (i < Work.length());

			// Perform a couple of quick checks to see it the mask is one where the string
			// to evaluate can merely can be evaluated using String methods rather than
			// processing this object's segments.

			if (Segments.size() == 1)
				{
				String FirstSegment = (String) Segments.get(0);
				if (FirstSegment.equals("*"))
					{
					// A mask of a single asterisk (*) is the same as not specifying anything
					// at all.  Just return TRUE every single time.
					MaskType = MASK_TYPE_ASTERISK_ONLY;
					} // end if
				} // end if Segments contains only one item
			else
				{
				// The startsWith and endsWith shortcuts are only used for case-sensitive masks.
				// Case-insensitive two-segment masks stay NORMAL and go through compareStrings.
				if (Segments.size() == 2 && isCaseSensitive)
					{
					// A two-segment mask made of one asterisk and one literal string
					// can be evaluated with endsWith or startsWith.

					String FirstSegment = (String) Segments.get(0);
					String SecondSegment = (String) Segments.get(1);
					if (FirstSegment.equals("*"))
						{
						// The first segment is an asterisk (*)
						if (!SecondSegment.equals("*") && !SecondSegment.equals("?"))
							{
							// The mask begins with an asterisk (*), but it isn't consecutively
							// followed by a single character or asterisk.
							MaskType = MASK_TYPE_ASTERISK_AT_START_ONLY;
							} // end if
						} // end if the first segment is an asterisk (*)
					else
						{
						// For a mask like "?*" or "**", neither shortcut applies, so the mask
						// stays NORMAL.
						if (SecondSegment.equals("*") && !FirstSegment.equals("*") && !FirstSegment.equals("?"))
							{
							// The mask ends with an asterisk (*), but it isn't consecutively
							// preceded by a single character or asterisk.
							MaskType = MASK_TYPE_ASTERISK_AT_END_ONLY;
							} // end if
						} // end else the first segment is not an asterisk (*)
					} // end if Segments contains only two items
				} // end else Segments contains more than one item

			} // end else this is a generic case or the filter is not case-sensitive

		if (maxLogEnabled)
			{
			TraceLogger.log(LogLevel.DEBUG_MAX, this, "buildSegments()", new StringBuffer("MaskType = ").append(MaskType).toString());
			TraceLogger.exit(LogLevel.DEBUG_MAX, this, "buildSegments()");
			} // end if

		} // end buildSegments

  /**
    * String formatter
    * @return the text for the mask
    **/
	public String toString()
		{
		// The null check means a mask built from null still prints, using the default Object text.
		if (Mask != null) {return Mask.toString();} // end if
		else {return super.toString();} // end else

		} // end toString method

	} // end StringMask class
