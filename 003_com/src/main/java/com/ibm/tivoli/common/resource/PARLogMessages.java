/*
 * Supplies a fixed table of log message texts as a ListResourceBundle, keyed by public String
 * constants so callers can look text up through a named field instead of a literal key.
 * getContents hands the single static CONTENTS array to the ListResourceBundle machinery, which
 * reads it the first time a key is looked up. Each row pairs a key with a text that begins with
 * that same key, so a printed message carries its own identifier. The constants and that array are
 * the only state, and nothing here changes after class initialisation.
 */
package com.ibm.tivoli.common.resource;

import java.util.ListResourceBundle;

/**
 * Class PARLogMessages:
 * <p>
 * This class maintains the messages used for logging. Each entry maps a
 * message key to the message text, which starts with the key itself.
 */

public class PARLogMessages extends ListResourceBundle
{
    public static final String COPYRIGHT =
	"Licensed Materials - Property of Sample Vendor 5724-L62 (C) Copyright Sample Vendor Corp. 2005. All Rights Reserved US Government Users Restricted Rights - Use, duplication, or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Corp.";

    /**
     * CLASS_NAME must match this class's package and simple name exactly. It is a suitable base
     * name for ResourceBundle.getBundle, and if the class is moved or renamed without updating
     * this string, lookups by it throw MissingResourceException.
     */
    public static final String CLASS_NAME =
	"com.ibm.tivoli.common.resource.PARLogMessages";

    /**
     * Each constant's value is identical to its own name, and that value is the key of one row in
     * CONTENTS. A new message therefore needs both a constant here and a matching row below. The
     * order of the constants does not affect lookup.
     */
    public static final String CYNVE0500I         = "CYNVE0500I";
    public static final String CYNVE0501I         = "CYNVE0501I";
    public static final String CYNVE0502I         = "CYNVE0502I";
    public static final String CYNVE0503I         = "CYNVE0503I";
    public static final String CYNVE0504I         = "CYNVE0504I";
    public static final String CYNVE0505I         = "CYNVE0505I";
    public static final String CYNVE0500W         = "CYNVE0500W";
    public static final String CYNVE0501W         = "CYNVE0501W";
    public static final String CYNVE0502W         = "CYNVE0502W";
    public static final String CYNVE0503W         = "CYNVE0503W";
    public static final String CYNVE0500E         = "CYNVE0500E";
    public static final String CYNVE0501E         = "CYNVE0501E";
    public static final String CYNVE0502E         = "CYNVE0502E";
    public static final String CYNVE0503E         = "CYNVE0503E";
    public static final String CYNVE0504E         = "CYNVE0504E";
    /**
     * The mixed tabs and spaces before the equals signs are only alignment and do not change any
     * value.
     */
    public static final String CYNVE0510E     	 = "CYNVE0510E";
    public static final String CYNVE0511E     	 = "CYNVE0511E";
    public static final String CYNVE0512E    	= "CYNVE0512E";
    public static final String CYNVE0513E     	 = "CYNVE0513E";
    public static final String CYNVE0514E     	 = "CYNVE0514E";
    public static final String CYNVE0515E     	 = "CYNVE0515E";
    /**
     * Keys are not declared in numeric order, for example 0560E comes before 0490E further down.
     * Lookup is by exact string match, so that order has no effect.
     */
    public static final String CYNVE0560E         = "CYNVE0560E";
    public static final String CYNVE0561E   	  = "CYNVE0561E";
    public static final String CYNVE0570E        = "CYNVE0570E";
    public static final String CYNVE0571E     	= "CYNVE0571E";
    public static final String CYNVE0581E        = "CYNVE0581E";
    public static final String CYNVE0582E        = "CYNVE0582E";
    public static final String CYNVE0583E 		= "CYNVE0583E";
    public static final String CYNVE0584E    	  = "CYNVE0584E";
    public static final String CYNVE0585E  		 = "CYNVE0585E";
    public static final String CYNVE0586E     	 = "CYNVE0586E";
    public static final String CYNVE0587E     	 = "CYNVE0587E";
    public static final String CYNVE0590E        = "CYNVE0590E";
    public static final String CYNVE0591E = "CYNVE0591E";
    /**
     * Distinct keys may share the same text. For example 0493E, 0531E and 0584E all read
     * "Duplicate report name entered.", so callers can tell the cases apart only by key.
     */
    public static final String CYNVE0490E    	 = "CYNVE0490E";
    public static final String CYNVE0491E      	= "CYNVE0491E";
    public static final String CYNVE0492E 		= "CYNVE0492E";
    public static final String CYNVE0493E        = "CYNVE0493E";
    public static final String CYNVE0494E        = "CYNVE0494E";
    public static final String CYNVE0495E        = "CYNVE0495E";
    public static final String CYNVE0496E = "CYNVE0496E";
    public static final String CYNVE0497E = "CYNVE0497E";
    public static final String CYNVE0498E = "CYNVE0498E";
    public static final String CYNVE0550E = "CYNVE0550E";
    public static final String CYNVE0530E     	   = "CYNVE0530E";
    public static final String CYNVE0531E  	 = "CYNVE0531E";
    public static final String CYNVE0532E     	 = "CYNVE0532E";
    public static final String CYNVE0520E        = "CYNVE0520E";
    public static final String CYNVE0521E        = "CYNVE0521E";
    public static final String CYNVE0522E        = "CYNVE0522E";
    public static final String CYNVE0523E        = "CYNVE0523E";
    public static final String CYNVE0524E        = "CYNVE0524E";
    /**
     * The four-digit numbers after the prefix are compared as part of the string only. CYNVE1090E
     * and CYNVE0109E would be unrelated keys.
     */
    public static final String CYNVE1090E = "CYNVE1090E";
    public static final String CYNVE1091E      = "CYNVE1091E";
    public static final String CYNVE1100E     	= "CYNVE1100E";
    public static final String CYNVE1101E     = "CYNVE1101E";
    public static final String CYNVE1102E    	= "CYNVE1102E";
    public static final String CYNVE1103E     	= "CYNVE1103E";
    public static final String CYNVE1104E     = "CYNVE1104E";
    public static final String CYNVE1111E     = "CYNVE1111E";
    public static final String CYNVE1112E   = "CYNVE1112E";
    /**
     * The 041x keys are still looked up by exact match, like every other key in this table.
     */
    public static final String CYNVE0410E     = "CYNVE0410E";
    public static final String CYNVE0411E    	   = "CYNVE0411E";
    public static final String CYNVE0412E         	= "CYNVE0412E";
    /**
     * The extra space after public does not change the declaration. These two constants behave
     * like the others.
     */
    public  static final String CYNVE0471E = "CYNVE0471E";
    public  static final String CYNVE0472I = "CYNVE0472I";

    /**
     * Returns the static array itself rather than a copy. ListResourceBundle builds its own
     * key-to-value lookup from this array when it first loads, so later changes to the array's
     * rows would not reach an already loaded bundle.
     */
    public Object[][] getContents() 
    {
 	 // Every call returns the same shared array instance.
 	 return CONTENTS;
    }

    /**
     * Each inner array must hold exactly a String key followed by its value. ListResourceBundle
     * throws NullPointerException on loading if either is null, and a repeated key would keep only
     * the later row. As an example, getString(CYNVE0512E) returns "CYNVE0512E The date range End
     * Date must be after the Start Date.". A key with no row here or in any parent bundle makes
     * getString throw MissingResourceException.
     */
    private static final Object[][] CONTENTS =
    {
       {CYNVE0500I, "CYNVE0500I Server aggregation selected."}
       ,{CYNVE0501I, "CYNVE0501I Creating a schedule report."}
       ,{CYNVE0502I, "CYNVE0502I Creating a report."}
       ,{CYNVE0503I, "CYNVE0503I Creating a top report."}
       ,{CYNVE0504I, "CYNVE0504I Modifying a schedule Report."}
       ,{CYNVE0505I, "CYNVE0505I Modifying a report."}
       ,{CYNVE0500W, "CYNVE0500W Modifying the top report."}
       ,{CYNVE0501W, "CYNVE0501W Modifying the report."}
       ,{CYNVE0502W, "CYNVE0502W Modifying the report."}
       ,{CYNVE0503W, "CYNVE0503W Modifying the report."}
       ,{CYNVE0500E, "CYNVE0500E Report type is not supported."}
       ,{CYNVE0501E, "CYNVE0501E Modify report denied."}
       ,{CYNVE0502E, "CYNVE0502E Recurrence is not supported."}
       ,{CYNVE0503E, "CYNVE0503E Error modifying the report."}
       ,{CYNVE0504E, "CYNVE0504E Recurrence is not supported."}
       ,{CYNVE0510E, "CYNVE0510E The date range StartDate is not valid."}
       ,{CYNVE0511E, "CYNVE0511E The date range End Date is not valid."}
       ,{CYNVE0512E, "CYNVE0512E The date range End Date must be after the Start Date."}
       ,{CYNVE0513E, "CYNVE0513E The graphical environment is not set up correctly on your server."}
       ,{CYNVE0514E, "CYNVE0514E The contrast report is no longer compatible."}
       ,{CYNVE0515E, "CYNVE0515E No stored report is selected."}
       ,{CYNVE0560E, "CYNVE0560E Action denied. Cannot send an e-mail."}
       ,{CYNVE0561E, "CYNVE0561E Error in sending an e-mail."}
       ,{CYNVE0570E, "CYNVE0570E The elapsed time threshold is not valid."}
       ,{CYNVE0571E, "CYNVE0571E The elapsed time threshold is not valid."}
       ,{CYNVE0581E, "CYNVE0581E The graphical environment is not set up correctly on your server."}
       ,{CYNVE0582E, "CYNVE0582E No report name was entered."}
       ,{CYNVE0583E, "CYNVE0583E Error while saving the report."}
       ,{CYNVE0584E, "CYNVE0584E Duplicate report name entered."}
       ,{CYNVE0585E, "CYNVE0585E Access is denied to view this report."}
       ,{CYNVE0586E, "CYNVE0586E The requested report is not available."}
       ,{CYNVE0587E, "CYNVE0587E Access denied to save this report."}
       ,{CYNVE0590E, "CYNVE0590E The requested top report is not available."}
       ,{CYNVE0591E, "CYNVE0591E Access is denied to view this top report."}
       ,{CYNVE0490E, "CYNVE0490E Access is denied to delete this top report."}
       ,{CYNVE0491E, "CYNVE0491E Access is denied to modify this report."}
       ,{CYNVE0492E, "CYNVE0492E Access is denied to create or view this report."}
       ,{CYNVE0493E, "CYNVE0493E Duplicate report name entered."}
       ,{CYNVE0494E, "CYNVE0494E The report name field is blank."}
       ,{CYNVE0495E, "CYNVE0495E E-mail report link cannot function."}
       ,{CYNVE0496E, "CYNVE0496E Access is denied to create this Portal Report."}
       ,{CYNVE0497E, "CYNVE0497E Access denied to create this Portal Report."}
       ,{CYNVE0498E, "CYNVE0498E Report does not exist."}
       ,{CYNVE0550E, "CYNVE0550E E-mail address is not valid."}
       ,{CYNVE0530E, "CYNVE0530E The report name is not valid."}
       ,{CYNVE0531E, "CYNVE0531E Duplicate report name entered."}
       ,{CYNVE0532E, "CYNVE0532E Error saving the report."}
       ,{CYNVE0520E, "CYNVE0520E The time entered is not valid."}
       ,{CYNVE0521E, "CYNVE0521E An e-mail address was entered that is not valid."}
       ,{CYNVE0522E, "CYNVE0522E The dates entered are not valid."}
       ,{CYNVE0523E, "CYNVE0523E The weeks entered are not valid."}
       ,{CYNVE0524E, "CYNVE0524E The months entered are not valid."}
       ,{CYNVE1090E, "CYNVE1090E Select a group."}
       ,{CYNVE1091E, "CYNVE1091E Select a server."}
       ,{CYNVE1100E, "CYNVE1100E Select an x-axis metric."}
       ,{CYNVE1101E, "CYNVE1101E Select a y-axis metric."}
       ,{CYNVE1102E, "CYNVE1102E Select a different y-axis metric."}
       ,{CYNVE1103E, "CYNVE1103E Select a valid y-axis max metric."}
       ,{CYNVE1104E, "CYNVE1104E Select a valid y-axis metric."}
       ,{CYNVE1111E, "CYNVE1111E Error running the report."}
       ,{CYNVE1112E, "CYNVE1112E Data is unavailable."}
       ,{CYNVE0410E, "CYNVE0410E The data is unavailable."}
       ,{CYNVE0411E, "CYNVE0411E Server unavailable."}
       ,{CYNVE0412E, "CYNVE0412E The date is not valid."}
       ,{CYNVE0471E, "CYNVE0471E No Data Available"}
       ,{CYNVE0472I, "CYNVE0472I You have no access to any server groups or data collectors."}
    };

}
