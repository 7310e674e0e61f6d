package com.ibm.tivoli.itcam.toolkit.ai.gccollector.regexp;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.log.LogUtils;

/**
 * Utility class to convert a String to other types. 
 */
public abstract class ParseUtils
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. All Rights Reserved.\n\n";

    public static final String CLASS = ParseUtils.class.getName();
    /**
     * The US locale is tried first for English month names, then the default locale.
     */
    public static final java.text.SimpleDateFormat[] IBM_TIMESTAMP_FORMATS = new java.text.SimpleDateFormat[] {
    	new java.text.SimpleDateFormat("MMM dd HH:mm:ss yyyy", java.util.Locale.US),
    	new java.text.SimpleDateFormat("MMM dd HH:mm:ss yyyy")};
    private static IRE partIBMTimestampRE;
    private static IRE ibmTimestampRE;
    /**
     * Holds the format that last parsed, so the next call tries it first; shared by all callers.
     */
    public static java.text.SimpleDateFormat IBM_TIMESTAMP_FORMAT_USED = IBM_TIMESTAMP_FORMATS[0];
	
    public static long parseDecimal(String num, int dec) {
		// Scales and rounds half up for non-negative values: "0.347" with 100 gives 34.7 + 0.5,
		// cast to 35. For negatives the cast truncates toward zero.
		return (long) (parseDouble(num) * dec + 0.5);
    }
    public static double parseDouble(String num) {
    	return java.lang.Double.parseDouble(num);
    }
    /**
     * Null or malformed input returns 0 after a warning, whereas parseLong throws
     * NumberFormatException.
     */
    public static int parseInt(String num) {
		try {
			return java.lang.Integer.parseInt(num);
		}
		catch (Exception e) {
			if (LogUtils.TRC_LOGGER.isLogging(LogUtils.WARN)) {
			    LogUtils.TRC_LOGGER.exception(LogUtils.WARN, CLASS, "parseInt", e);
    		}
    	}
    	return 0;
    }
    public static long parseLong(String num) {
    	return java.lang.Long.parseLong(num);
    }
    /**
     * Parse an IBM timestamp string of the format "<mnt_name> [d]d hh:mm:ss yyyy"
     * into milliseconds since the epoch
     * @param strTime	The timestamp string
     * @return		The time in milliseconds.
     */
	public static long parseIBMTimestamp(String strTime)
		throws java.text.ParseException
	{
		java.util.Date d = null;
		// Extract time string from the whole string like "<mnt_name> [d]d hh:mm:ss yyyy".
		IRE rePart = getPartIBMTimestampRE();
		// "..." matches any three characters, the month name; text around the timestamp is
		// dropped. With no match the whole string is parsed.
		String str = rePart.match(strTime)?
			rePart.getParen(0):
			strTime;

		// First try to use format from previous call
		try {
			d = IBM_TIMESTAMP_FORMAT_USED.parse(str);
		}
		catch (java.text.ParseException e) {

	        // Now try all formats
	        for (int i = 0; i < IBM_TIMESTAMP_FORMATS.length; i++) {
		        // The loop leaves the succeeding format stored; if none parses, the last format
		        // stays stored.
		        IBM_TIMESTAMP_FORMAT_USED = IBM_TIMESTAMP_FORMATS[i];
		        try {
		        	d = IBM_TIMESTAMP_FORMAT_USED.parse(str);
					// Parsed OK - break out of loop
		        	break;
		        }
		        catch (java.text.ParseException e2) {
					// Continue out of loop
		        }
	        }

	        if (d != null) {
		        return d.getTime(); // Got date - return
	        }
	        else {
	        	// Can't parse the date, maybe it is not date
	        	// Try as short form and discard month, formatted as "[d]d hh::mm:ss yyyy
	        	IRE re = getIBMTimestampRE();
	
	        	// Fallback without a month: the day, time and year come from the string, and the
	        	// month is inferred from today.
	        	if (re.match(str)) {
		        	String partialDate = re.getParen(0); // Extract relevant part
		        	java.util.Date parsedPartialDate = (new java.text.SimpleDateFormat("d HH:mm:ss yyyy")).parse(partialDate);
		        	java.util.Calendar parsedDate = java.util.Calendar.getInstance();
		        	parsedDate.setTime(parsedPartialDate);
		        	// Now set the correct month
		        	java.util.Calendar currentDate = java.util.Calendar.getInstance();
		        	int currentMonth = currentDate.get(java.util.Calendar.MONTH);
		        	int parsedDay = parsedDate.get(java.util.Calendar.DAY_OF_MONTH);
		        	parsedDate.set(java.util.Calendar.DAY_OF_MONTH, 1);
		        	// A day later than today's day is taken as last month, e.g. day 20 when today
		        	// is the 5th; January wraps to December.
		        	if (parsedDay > currentDate.get(java.util.Calendar.DAY_OF_MONTH))
			        	// So if parsed day-of-month is greater than current then it is previous month
		        		parsedDate.set(java.util.Calendar.MONTH, (currentMonth == 0)? 11: currentMonth - 1);
		        	else 
		        		parsedDate.set(java.util.Calendar.MONTH, currentMonth);
		        	// Step back to the nearest earlier month that has the parsed day
		        	while (parsedDate.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) < parsedDay) {
		        		int month = parsedDate.get(java.util.Calendar.MONTH);
		        		parsedDate.set(java.util.Calendar.MONTH, (month == 0)? 11: month - 1);
		        	}
		        	parsedDate.set(java.util.Calendar.DAY_OF_MONTH, parsedDay);
		
		    		return parsedDate.getTime().getTime();
	        	}
	        	else { // Cannot parse the timestamp into date
        			throw new java.text.ParseException("Unparseable date: " + strTime, 0);
	        	}
	        }
		}
		return d.getTime();
	}

	/**
	 * Compiled on first use and reused on later calls.
	 */
	private static IRE getIBMTimestampRE() {
    	if (ParseUtils.ibmTimestampRE == null) {
    		ParseUtils.ibmTimestampRE = REFactoryLoader.load().createRE("\\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4}");
    	}
    	return ibmTimestampRE;
    }

	private static IRE getPartIBMTimestampRE() {
    	if (ParseUtils.partIBMTimestampRE == null) {
    		ParseUtils.partIBMTimestampRE = REFactoryLoader.load().createRE("... \\d{1,2} \\d{2}:\\d{2}:\\d{2} \\d{4}");
    	}
    	return partIBMTimestampRE;
    }
}
