package com.welnomex.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
* This is a utility class for formatting dates, times and time zones.
*/
public class TimeUtil
{
	public final static String COPYRIGHT            = "Licensed Materials - Property of Northwind Labs\n" +
		                                              "5724-L62\n\n\n" +
		                                              "(C) Copyright Northwind Labs 2005 All Rights Reserved.\n\n" +
		                                              "US Government Users Restricted Rights - Use, duplication or\n" +
		                                              "disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.\n\n" +
		                                              "@(#)28   1.1   common/src/java/com/welnomex/common/util/TimeUtil.java, " +
		                                              "am_common, itcam61_fp5if11, 2010604_FP5IF11 2/23/05 18:16:04\n";

	// Store user's timezone in a private static variable
	private static String   userTimeZoneSystemProp = null; 

	// Store the date and time stamp when the class is loaded. 
	private static Date     loadtimeDateTimeStamp = null;
	private static String   loadtimeStandardTimeStamp = null;   
	private static String   loadtimeFullTimeStamp = null;   
	private static String   loadtimeShortTimeStamp = null;   
	
   /** 
    * This is a static initialization block with try/catch exception handling code
    */
   static {
      try {
   	   // NOTE: The following sections of code will run once when the class gets loaded into memory
   	   
   	   // get the user's timezone
   	   userTimeZoneSystemProp = System.getProperty("user.timezone");
   	   
        // Initialize time stamps
   		loadtimeDateTimeStamp = new java.util.Date();
   		// These use the static methods defined further down; any failure leaves the remaining
   		// stamps null because the catch swallows it.
   		loadtimeStandardTimeStamp = getStandardTimeStamp( loadtimeDateTimeStamp );
   		loadtimeFullTimeStamp = getFullTimeStamp();
   		// The short stamp appends the short time zone name by default.
   		loadtimeShortTimeStamp = getShortTimeStamp();
      } catch (Exception ex) {
         // catch any errors from running the static initializer code
      }
   }

   /**
    * Get the user timezone from java property
    * @return
    */
   public static String getUserTimeZoneProperty()
   {
      return userTimeZoneSystemProp;
   }
   
   /**
    * Get the standard time stamp produced when this class was loaded into memory.
    * @return
    */
   public static String getLoadTimeStandardTimeStamp()
   {
      return loadtimeStandardTimeStamp;
   }

   /**
    * Get the full time stamp produced when this class was loaded into memory.
    * @return
    */
   public static String getLoadTimeFullTimeStamp()
   {
      return loadtimeFullTimeStamp;
   }

   /**
    * Get the short time stamp produced when this class was loaded into memory.
    * @return
    */
   public static String getLoadTimeShortTimeStamp()
   {
      return loadtimeShortTimeStamp;
   }

   	// standard time stamp utility calls
   	public static String getStandardTimeStamp() { return getStandardTimeStamp(new Date(), null); }
   	public static String getStandardTimeStamp(Locale language) {return getStandardTimeStamp(new Date(), language); }
   	public static String getStandardTimeStamp(Date dateTime) { return getStandardTimeStamp(dateTime, null); }
   	/**
   	 * The standard stamp is the same as the full stamp: medium date with full time.
   	 */
   	public static String getStandardTimeStamp(Date dateTime, Locale language) { return getFullTimeStamp(dateTime, language); }
   	
   	// Full time stamp utility calls
   	public static String getFullTimeStamp() { return getFullTimeStamp(new Date(), null); }
   	public static String getFullTimeStamp(Locale language) { return getFullTimeStamp(new Date(), language); }
   	public static String getFullTimeStamp(Date dateTime) { return getFullTimeStamp(dateTime, null); }
   	public static String getFullTimeStamp(Date dateTime, Locale language) 
   	{
   		String strFullTimeStamp = null;
   		Date dateTimeStamp = null;
   		
   		try
   		{
   			// A null date means the current time.
   			if (dateTime == null) {
   				dateTimeStamp = new Date();
   			} else {
   				dateTimeStamp = dateTime;
   			}
   			
   			// generate full time stamp
   			if (language == null) {
   				// A null locale uses the default locale; any formatting failure returns null.
   				strFullTimeStamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL).format(dateTimeStamp);
   			} else {
   				strFullTimeStamp = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL, language).format(dateTimeStamp);
   			}
   		} catch (Exception ex) { 
   			// catch any errors
   		}
   		
   		return strFullTimeStamp;
   	}
   	// short time stamp utility calls
   	public static String getShortTimeStamp() { return getShortTimeStamp(new Date(), null, true); }
   	public static String getShortTimeStamp(Locale language) { return getShortTimeStamp(new Date(), language, true); }
   	public static String getShortTimeStamp(Date dateTime) { return getShortTimeStamp(dateTime, null, true); }
   	public static String getShortTimeStamp(boolean bAppendTimeZone) { return getShortTimeStamp(new Date(), null, bAppendTimeZone); }
   	public static String getShortTimeStamp(Date dateTime, Locale language, boolean bAppendTimeZone) 
   	{
   		String strShortTimeStamp = null;
   		Date dateTimeStamp = null;
   		
   		try
   		{
   			if (dateTime == null) {
   				dateTimeStamp = new Date();
   			} else {
   				dateTimeStamp = dateTime;
   			}
   			
   			// generate short time stamp
   			if (language == null) {
   				strShortTimeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(dateTimeStamp);
   			} else {
   				strShortTimeStamp = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, language).format(dateTimeStamp);
   			}
   			
   			// append timezone..
   			if (bAppendTimeZone) {
   				// The zone name is worked out from dateTime, so it matches the zone in effect at that time.
   				SimpleDateFormat zoneFormat = (language == null) ? new SimpleDateFormat("zzz") : new SimpleDateFormat("zzz", language);
   				strShortTimeStamp = strShortTimeStamp + " " + zoneFormat.format(dateTimeStamp);
   			}
   			
   		} catch (Exception ex) { 
   			// catch any errors
   		}
   		
   		return strShortTimeStamp;
   	}
   	
   	// standard time zone utility calls.
   	public static String getStandardTimeZone() { return getStandardTimeZone(null); }
   	/**
   	 * The standard zone is the short "zzz" form.
   	 */
   	public static String getStandardTimeZone(Locale language) { return getShortTimeZone(language); }
   	
   	// full time zone utility calls.
   	public static String getFullTimeZone() { return getFullTimeZone(null); }
   	public static String getFullTimeZone(Locale language) { return getTimeZoneUsingPattern("zzzz", language); }
   	
   	// short time zone utility calls.
   	public static String getShortTimeZone() { return getShortTimeZone(null); }
   	public static String getShortTimeZone(Locale language) { return getTimeZoneUsingPattern("zzz", language); }
   	
   	// nonstandard time zone generator - allows the user to specify the exact pattern
   	public static String getTimeZoneUsingPattern(String pattern, Locale language)
   	{
   		String patTimeZone = null;
   		SimpleDateFormat dateFormat = null;
   		String pat = null;
   		
   		try
   		{
   			if (pattern == null) {
   			   pat = "zzz";
   			} else {
   				pat = pattern;
   			}
   			
   			if (language == null) {
   				dateFormat = new SimpleDateFormat(pat);
   			} else {
   				dateFormat = new SimpleDateFormat(pat, language);
   			}
   			// Only the zone part of the current time is formatted, so the result can change with
   			// daylight saving.
   			patTimeZone = dateFormat.format(new Date());
   		} catch (Exception ex) {
   			try {
	   			// fall back to the short time zone pattern
   				dateFormat = new SimpleDateFormat("zzz");
   	   			patTimeZone = dateFormat.format(new Date());
   			} catch (Exception ex2) {
   			}
   		}
   		
   		return patTimeZone;
   	}	
}
