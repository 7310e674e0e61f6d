package com.ibm.tivoli.common.resource;

import java.util.ListResourceBundle;

/**
 * ProblemDeterminMessages.java
 * This class contains localized strings for exceptions.
 * @see java.util.ListResourceBundle
 */
public class ProblemDeterminMessages extends ListResourceBundle
{

   /**
     * Constant for copyright statement.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme " +
                                            "(Place your product number here) " +
		                                    "(C) Copyright Acme Ltd. (2005). " +
		                                    "All Rights Reserved US Government Users " +
		                                    "Restricted Rights - Use, duplication, " +
		                                    "or disclosure restricted by GSA ADP " +
		                                    "Schedule Contract with Acme Ltd.";

   /**
     * Name of this class.
     */
    public static final String CLASS_NAME = "com.ibm.tivoli.common.resource.ProblemDeterminMessages";
	
/**
 * Java copies compile-time constant Strings like these into the classes that use them. If a value
 * here changes and those classes are not recompiled, they keep looking up the old key.
 * ListResourceBundle matches keys by exact, case-sensitive String equality, so the trailing letter
 * is part of the key. A wrong letter or digit finds no entry, and getString then throws
 * MissingResourceException once any parent bundles have also been searched.
 */
public static final String CYNVE0890E="CYNVE0890E";
public static final String	CYNVE0892E="CYNVE0892E";
public static final String	CYNVE0893E="CYNVE0893E";
public static final String	CYNVE0894E="CYNVE0894E";
/**
 * CYNVE0895E and CYNVE0896E map to the same sentence, "Access denied." A bundle needs unique keys
 * but not unique values, so the two coexist, and only the key and the leading code in the text
 * tell them apart.
 */
public static final String	CYNVE0895E="CYNVE0895E";
public static final String	CYNVE0896E="CYNVE0896E";

/**
 * CYNVE0910E repeats the sentence of CYNVE0893E, and CYNVE0912E repeats CYNVE0892E. A lookup
 * returns the text stored under the exact key given, e.g. getString("CYNVE0912E") yields
 * "CYNVE0912E Kernel error."
 */
public static final String	CYNVE0910E="CYNVE0910E";
public static final String	CYNVE0912E="CYNVE0912E";
public static final String	CYNVE0913E="CYNVE0913E";
/**
 * CYNVE0890W has the same digits as CYNVE0890E above. Because the whole string is the key, the map
 * holds both entries. Asking for "CYNVE0890W" yields the snapshot sentence and never the
 * server-error one.
 */
public static final String CYNVE0890W = "CYNVE0890W";
public static final String CYNVE0891W = "CYNVE0891W";

/**
 * The texts for these two keys ask the user to pick a group and then a server. CYNVE0330E and
 * CYNVE0331E further down carry the same two prompts, and CYNVE0731E and CYNVE0732E carry them
 * again.
 */
public static final String CYNVE0900E = "CYNVE0900E";
public static final String CYNVE0901E = "CYNVE0901E";

/**
 * These three report failures to fetch thread-related objects. Their texts contain no {0} style
 * placeholders, so the String from the bundle can be shown as it stands, with no formatting step.
 */
public static final String CYNVE0910W = "CYNVE0910W";
public static final String CYNVE0911W = "CYNVE0911W";
public static final String CYNVE0912W = "CYNVE0912W";

/**
 * CYNVE0912I, CYNVE0913I and CYNVE0914I share one sentence about the selected thread's snapshot.
 * CYNVE0911I shares its sentence with CYNVE0891W, so texts are reused across suffix letters as
 * well as across numbers.
 */
public static final String	CYNVE0910I="CYNVE0910I";
public static final String	CYNVE0911I="CYNVE0911I";
public static final String 	CYNVE0912I="CYNVE0912I";
public static final String 	CYNVE0913I="CYNVE0913I";
public static final String 	CYNVE0914I="CYNVE0914I";
public static final String 	CYNVE0915I="CYNVE0915I";
public static final String 	CYNVE0916I="CYNVE0916I";
public static final String 	CYNVE0917I="CYNVE0917I";
public static final String 	CYNVE0918I="CYNVE0918I";

/**
 * Declaration order has no effect on lookup. ListResourceBundle copies the pairs into a hash map,
 * so CONTENTS may list keys in any order, and the 0330 codes can follow the 0910 codes without
 * harm.
 */
public static final String	CYNVE0330E="CYNVE0330E";
public static final String CYNVE0331E = "CYNVE0331E";
public static final String CYNVE0332E = "CYNVE0332E";
public static final String CYNVE0333E = "CYNVE0333E";
public static final String CYNVE0334E = "CYNVE0334E";
public static final String CYNVE0335E = "CYNVE0335E";

/**
 * These keys cover server selection, group validity and server availability. CYNVE0712E repeats
 * the "Select a server." prompt, and CYNVE0715E's sentence is reused by CYNVE0330W further down.
 */
public static final String CYNVE0710E = "CYNVE0710E";
public static final String CYNVE0711E = "CYNVE0711E";
public static final String CYNVE0712E = "CYNVE0712E";
public static final String CYNVE0713E = "CYNVE0713E";
public static final String CYNVE0714E = "CYNVE0714E";
public static final String CYNVE0715E = "CYNVE0715E";
public static final String CYNVE0720E = "CYNVE0720E";
public static final String CYNVE0721E = "CYNVE0721E";


/**
 * CYNVE0739E is declared after CYNVE0735E and out of numeric order, and CONTENTS lists it in that
 * same place. Nothing reads these entries by position, so the order can change freely.
 */
public static final String CYNVE0730E = "CYNVE0730E";
public static final String CYNVE0731E = "CYNVE0731E";
public static final String CYNVE0732E = "CYNVE0732E";
public static final String CYNVE0733E = "CYNVE0733E";
public static final String CYNVE0734E = "CYNVE0734E";
public static final String CYNVE0735E = "CYNVE0735E";
public static final String CYNVE0739E = "CYNVE0739E";

/**
 * CYNVE0729E and CYNVE0737E share the sentence "Data unavailable." with CYNVE0730E and CYNVE0702E.
 * Four keys therefore yield texts that differ only in their leading code.
 */
public static final String CYNVE0736E = "CYNVE0736E";
public static final String CYNVE0729E = "CYNVE0729E";
public static final String CYNVE0737E = "CYNVE0737E";

/**
 * CYNVE0748E and CYNVE0749E map to the identical sentence "Invalid internal state.", and
 * CYNVE0740W says nearly the same thing in other words.
 */
public static final String CYNVE0743E = "CYNVE0743E";
public static final String CYNVE0748E = "CYNVE0748E";
public static final String CYNVE0749E = "CYNVE0749E";

/**
 * CYNVE1740E and CYNVE1741E both say the server could not be found, the same sentence as
 * CYNVE0913E. The 1740 series is placed among the 07xx keys, which lookup does not mind.
 */
public static final String CYNVE1740E = "CYNVE1740E";
public static final String CYNVE1741E = "CYNVE1741E";

public static final String CYNVE0744E = "CYNVE0744E";
public static final String CYNVE0742E = "CYNVE0742E";

/**
 * CYNVE1742E through CYNVE1745E cover formatting, loading and sorting of heap detail data. The
 * formatting sentence of CYNVE1742E is also the text of CYNVE0759E.
 */
public static final String CYNVE1742E = "CYNVE1742E";
public static final String CYNVE1743E = "CYNVE1743E";
public static final String CYNVE1744E = "CYNVE1744E";
public static final String CYNVE1745E = "CYNVE1745E";

/**
 * CYNVE0746E maps to the longest text in the table, several sentences that name a properties file
 * and ask for a server restart. The bundle returns it as one String, so any line wrapping is left
 * to whatever displays it.
 */
public static final String CYNVE0746E = "CYNVE0746E";
public static final String CYNVE0747E = "CYNVE0747E";

/**
 * The keys in this group are declared out of numeric order (0753E, 0758E, then 0754E), and
 * CONTENTS follows the same order. CYNVE0755E's "Feature not supported." is the most reused
 * sentence in the table, shared with CYNVE0894E, CYNVE0334E, CYNVE0713E, CYNVE0733E, CYNVE0654E,
 * CYNVE0379E and CYNVE0705E.
 */
public static final String CYNVE0753E = "CYNVE0753E";
public static final String CYNVE0758E = "CYNVE0758E";
public static final String CYNVE0754E = "CYNVE0754E";
public static final String CYNVE0755E = "CYNVE0755E";
public static final String CYNVE0756E = "CYNVE0756E";
public static final String CYNVE0757E = "CYNVE0757E";
public static final String CYNVE0752E = "CYNVE0752E";
public static final String CYNVE0759E = "CYNVE0759E";
public static final String CYNVE1750E = "CYNVE1750E";

/**
 * CYNVE0750E repeats the "system is unavailable" sentence of CYNVE0736E. CYNVE0751E's text differs
 * from the other server-unavailable texts only in capitalising "Unavailable".
 */
public static final String CYNVE0750E = "CYNVE0750E";
public static final String CYNVE0751E = "CYNVE0751E";

/**
 * CYNVE0330W shares its number with CYNVE0330E but not its text. The W key yields the invalid
 * ServerID sentence, while the E key yields the group-selection prompt.
 */
public static final String CYNVE0330W = "CYNVE0330W";
public static final String CYNVE0331W = "CYNVE0331W";

/**
 * CYNVE0743W and CYNVE0755W share the screen-refresh sentence, and CYNVE0744W and CYNVE0757W share
 * the page-size sentence. Both pairs exist only because the keys differ.
 */
public static final String CYNVE0740W = "CYNVE0740W";
public static final String CYNVE0741W = "CYNVE0741W";
public static final String CYNVE0742W = "CYNVE0742W";
public static final String CYNVE0743W = "CYNVE0743W";
public static final String CYNVE0744W = "CYNVE0744W";
public static final String CYNVE0745W = "CYNVE0745W";

public static final String CYNVE0750W = "CYNVE0750W";
public static final String CYNVE0751W = "CYNVE0751W";
public static final String CYNVE0752W = "CYNVE0752W";
public static final String CYNVE0753W = "CYNVE0753W";
public static final String CYNVE0754W = "CYNVE0754W";
public static final String CYNVE0755W = "CYNVE0755W";
public static final String CYNVE0756W = "CYNVE0756W";
public static final String CYNVE0757W = "CYNVE0757W";

/**
 * CYNVE0730I's text puts a parameter name, 'timeStr', in single quotes. The bundle returns the
 * quotes intact. Passed through java.text.MessageFormat, each pair of single quotes marks literal
 * text and is removed, so the sentence would print timeStr with no quotes around it.
 */
public static final String CYNVE0730I = "CYNVE0730I";
public static final String CYNVE0731I = "CYNVE0731I";

/**
 * This block, from CYNVE0666E down to CYNVE0657E, holds texts about traps, their actions and
 * history, wizard pages, filters, thresholds, suppression settings and login-session checks. The
 * numbers jump about, which is harmless because each lookup is by exact string.
 */
public static final String CYNVE0666E = "CYNVE0666E";
public static final String CYNVE0672E = "CYNVE0672E";
public static final String CYNVE0673E = "CYNVE0673E";
public static final String CYNVE0658E = "CYNVE0658E";
public static final String CYNVE1635E = "CYNVE1635E";
public static final String CYNVE1636E = "CYNVE1636E";
public static final String CYNVE0674E = "CYNVE0674E";
public static final String CYNVE0675E = "CYNVE0675E";
public static final String CYNVE0665E = "CYNVE0665E";
public static final String CYNVE0676E = "CYNVE0676E";
public static final String CYNVE0664E = "CYNVE0664E";
public static final String CYNVE0663E = "CYNVE0663E";
public static final String CYNVE0677E = "CYNVE0677E";
public static final String CYNVE0678E = "CYNVE0678E";
public static final String CYNVE0679E = "CYNVE0679E";
public static final String CYNVE0680E = "CYNVE0680E";
public static final String CYNVE0681E = "CYNVE0681E";
public static final String CYNVE0682E = "CYNVE0682E";
public static final String CYNVE0662E = "CYNVE0662E";
public static final String CYNVE0661E = "CYNVE0661E";
public static final String CYNVE0659E = "CYNVE0659E";
public static final String CYNVE0683E = "CYNVE0683E";
/**
 * CYNVE0625E and CYNVE0669E word the filter problem slightly differently ("Filtering" versus
 * "Filter"). CYNVE0626E narrows it to SQL filtering, so each key keeps its own text.
 */
public static final String CYNVE0625E = "CYNVE0625E";
public static final String CYNVE0669E = "CYNVE0669E";
public static final String CYNVE0621E = "CYNVE0621E";
public static final String CYNVE0618E = "CYNVE0618E";
public static final String CYNVE0619E = "CYNVE0619E";
public static final String CYNVE0614E = "CYNVE0614E";
public static final String CYNVE0620E = "CYNVE0620E";
public static final String CYNVE0623E = "CYNVE0623E";
public static final String CYNVE0684E = "CYNVE0684E";
/**
 * CYNVE0615E and CYNVE0616E separate an invalid override-default suppression setting from an
 * invalid suppression setting. CYNVE1904E reuses CYNVE0616E's sentence word for word.
 */
public static final String CYNVE0615E = "CYNVE0615E";
public static final String CYNVE0616E = "CYNVE0616E";
public static final String CYNVE0648E = "CYNVE0648E";
public static final String CYNVE0685E = "CYNVE0685E";
public static final String CYNVE0686E = "CYNVE0686E";
public static final String CYNVE0647E = "CYNVE0647E";
public static final String CYNVE0646E = "CYNVE0646E";
public static final String CYNVE0644E = "CYNVE0644E";
public static final String CYNVE0654E = "CYNVE0654E";
public static final String CYNVE0631E = "CYNVE0631E";
public static final String CYNVE0650E = "CYNVE0650E";
public static final String CYNVE0653E = "CYNVE0653E";
public static final String CYNVE0687E = "CYNVE0687E";
public static final String CYNVE0688E = "CYNVE0688E";
public static final String CYNVE0689E = "CYNVE0689E";
public static final String CYNVE0630E = "CYNVE0630E";
public static final String CYNVE0626E = "CYNVE0626E";
public static final String CYNVE0613E = "CYNVE0613E";
public static final String CYNVE0657E = "CYNVE0657E";

/**
 * CYNVE0607W, CYNVE0608W and CYNVE0609W give three separate texts for a bad request filter alone,
 * a bad method filter alone, and both at once.
 */
public static final String CYNVE0605W = "CYNVE0605W";
public static final String CYNVE0606W = "CYNVE0606W";
public static final String CYNVE0607W = "CYNVE0607W";
public static final String CYNVE0608W = "CYNVE0608W";
public static final String CYNVE0609W = "CYNVE0609W";

/**
 * CYNVE0453E's text has a {0} placeholder and ends in a space. The bundle returns the raw pattern.
 * Only formatting fills the placeholder: MessageFormat.format(text, "Foo") gives the same sentence
 * with Foo after the colon and the trailing space kept.
 */
public static final String CYNVE0454E = "CYNVE0454E";
public static final String CYNVE0453E = "CYNVE0453E";
public static final String CYNVE0455E = "CYNVE0455E";
public static final String CYNVE0462E = "CYNVE0462E";
public static final String CYNVE0460E = "CYNVE0460E";
public static final String CYNVE0463E = "CYNVE0463E";
public static final String CYNVE0461E = "CYNVE0461E";
/**
 * CYNVE0364E uses the same {0} pattern as CYNVE0453E. CYNVE0360E, CYNVE0363E, CYNVE0361E and
 * CYNVE0366E repeat the texts of CYNVE0460E, CYNVE0463E, CYNVE0461E and CYNVE0454E, in two cases
 * with only capitalisation changed.
 */
public static final String CYNVE0364E = "CYNVE0364E";
public static final String CYNVE0365E = "CYNVE0365E";
public static final String CYNVE0360E = "CYNVE0360E";
public static final String CYNVE0363E = "CYNVE0363E";
public static final String CYNVE0366E = "CYNVE0366E";
public static final String CYNVE0361E = "CYNVE0361E";

/**
 * These texts cover choosing the group and server to compare, too many comparison servers, and a
 * feature that either the authoritative or the comparison server lacks. Each case has its own key.
 */
public static final String CYNVE0372E = "CYNVE0372E";
public static final String CYNVE0373E = "CYNVE0373E";
public static final String CYNVE0374E = "CYNVE0374E";
public static final String CYNVE0379E = "CYNVE0379E";
public static final String CYNVE0371E = "CYNVE0371E";
public static final String CYNVE0370E = "CYNVE0370E";
public static final String CYNVE0375E = "CYNVE0375E";
public static final String CYNVE0377E = "CYNVE0377E";
public static final String CYNVE0378E = "CYNVE0378E";

/**
 * CYNVE0702E through CYNVE0705E repeat short texts found elsewhere in the table: data unavailable,
 * server unavailable, system unavailable and feature not supported.
 */
public static final String CYNVE0700E = "CYNVE0700E";
public static final String CYNVE0701E = "CYNVE0701E";
public static final String CYNVE0702E = "CYNVE0702E";
public static final String CYNVE0703E = "CYNVE0703E";
public static final String CYNVE0704E = "CYNVE0704E";
public static final String CYNVE0705E = "CYNVE0705E";
public static final String CYNVE0706E = "CYNVE0706E";

/**
 * Each of these six texts names a single invalid field, from user name to age, and ends without a
 * period. Code that compares returned text exactly has to match that form.
 */
public static final String CYNVE1860E = "CYNVE1860E";
public static final String CYNVE1861E = "CYNVE1861E";
public static final String CYNVE1862E = "CYNVE1862E";
public static final String CYNVE1863E = "CYNVE1863E";
public static final String CYNVE1864E = "CYNVE1864E";
public static final String CYNVE1865E = "CYNVE1865E";

/**
 * CYNVE1880E and CYNVE1881E, on inactive servers and sessions, are declared before CYNVE1870E and
 * CYNVE1871E. Lookup order is unaffected.
 */
public static final String CYNVE1880E = "CYNVE1880E";
public static final String CYNVE1881E = "CYNVE1881E";
public static final String CYNVE1870E = "CYNVE1870E";
public static final String CYNVE1871E = "CYNVE1871E";

/**
 * CYNVE1890E and CYNVE1891E share the sentence "Invalid schedule time", and CYNVE1904E repeats
 * CYNVE0616E's suppression text. The rest of this run covers schedule create, modify and delete
 * failures and missing database records.
 */
public static final String CYNVE1890E = "CYNVE1890E";
public static final String CYNVE1891E = "CYNVE1891E";
public static final String CYNVE1892E = "CYNVE1892E";
public static final String CYNVE1893E = "CYNVE1893E";
public static final String CYNVE1894E = "CYNVE1894E";
public static final String CYNVE1895E = "CYNVE1895E";
public static final String CYNVE1896E = "CYNVE1896E";
public static final String CYNVE1897E = "CYNVE1897E";
public static final String CYNVE1898E = "CYNVE1898E";
public static final String CYNVE1899E = "CYNVE1899E";
public static final String CYNVE1900E = "CYNVE1900E";
public static final String CYNVE1901E = "CYNVE1901E";
/**
 * CYNVE1905E and CYNVE1906E sit with the schedule keys but speak of the second and third pages of
 * the trap creation wizard, alongside CYNVE1635E's text about its first page.
 */
public static final String CYNVE1902E = "CYNVE1902E";
public static final String CYNVE1903E = "CYNVE1903E";
public static final String CYNVE1904E = "CYNVE1904E";
public static final String CYNVE1905E = "CYNVE1905E";
public static final String CYNVE1906E = "CYNVE1906E";
/**
 * Return an array of the locale-specific strings.
 * 
 * @return An array of the locale-specific strings.
 */
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy, so every call hands back the same
        // rows. ListResourceBundle reads this array when it first needs a key and builds its own
        // map from it. Each pair must hold a String key and a non-null value. CONTENTS is a static
        // final field set when the class is initialised, so it is filled before any instance can
        // call this, even though it is declared further down.
        return CONTENTS;
    }
   
  /**
    * The locale-specific strings, as an array of key-value pairs.
    */
   private static final Object[][] CONTENTS = {
   {CYNVE0890E , "CYNVE0890E A server error occurred."},
   {CYNVE0892E , "CYNVE0892E Kernel error."},
   {CYNVE0893E , "CYNVE0893E The server is unavailable."},
   {CYNVE0894E , "CYNVE0894E Feature not supported."},
   {CYNVE0895E , "CYNVE0895E Access denied."},
   {CYNVE0896E , "CYNVE0896E Access denied."},
   {CYNVE0910E , "CYNVE0910E The server is unavailable."},
   {CYNVE0912E , "CYNVE0912E Kernel error."},
   {CYNVE0913E , "CYNVE0913E The server could not be found."},
   {CYNVE0890W , "CYNVE0890W Cannot retrieve a new snapshot of the active server."},
   {CYNVE0891W , "CYNVE0891W Failed to cancel the thread."},
   {CYNVE0900E , "CYNVE0900W Select a group."},
   {CYNVE0901E , "CYNVE0901W Select a server."},
   {CYNVE0910W , "CYNVE0910W Failed to get CommandAgent."},
   {CYNVE0911W , "CYNVE0911W Failed to return the Thread Group."},
   {CYNVE0912W , "CYNVE0912W Failed to return the selected thread's stack trace."},
   {CYNVE0910I , "CYNVE0910I Failed to change thread priority."},
   {CYNVE0911I , "CYNVE0911I Failed to cancel the thread."},
   {CYNVE0912I , "CYNVE0912I Failed to return the selected thread's snapshot."},
   {CYNVE0913I , "CYNVE0913I Failed to return the selected thread's snapshot."},
   {CYNVE0914I , "CYNVE0914I Failed to return the selected thread's snapshot."},
   {CYNVE0915I , "CYNVE0915I The name of the returned Thread Group is null."},
   {CYNVE0916I , "CYNVE0916I Failed to return the thread dump."},
   {CYNVE0917I , "CYNVE0917I An error occurred while comparing thread names."},
   {CYNVE0918I , "CYNVE0918I An error occurred while calling/printing ThreadDump."},
   {CYNVE0330E , "CYNVE0330E Select a group."},
   {CYNVE0331E , "CYNVE0331E Select a server."},
   {CYNVE0332E , "CYNVE0332E The selected server is currently inactive."},
   {CYNVE0333E , "CYNVE0333E Invalid analysis type."},
   {CYNVE0334E , "CYNVE0334E Feature not supported."},
   {CYNVE0335E , "CYNVE0335E CICS data collector does not support Garbage Collection Memory Analysis Report."},
   {CYNVE0710E , "CYNVE0710E The selected Server is currently inactive."},
   {CYNVE0711E , "CYNVE0711E Invalid Group."},
   {CYNVE0712E , "CYNVE0712E Select a server."},
   {CYNVE0713E , "CYNVE0713E Feature not supported."},
   {CYNVE0714E , "CYNVE0714E Selection not supported."},
   {CYNVE0715E , "CYNVE0715E The ServerID is not valid."},
   {CYNVE0720E , "CYNVE0720E The data for the selected Server is currently unavailable."},
   {CYNVE0721E , "CYNVE0721E The selected Server is currently unavailable."},
   {CYNVE0730E , "CYNVE0730E Data unavailable."},
   {CYNVE0731E , "CYNVE0731E Select a group."},
   {CYNVE0732E , "CYNVE0732E Select a server."},
   {CYNVE0733E , "CYNVE0733E Feature not supported."},
   {CYNVE0734E , "CYNVE0734E Enter a time."},
   {CYNVE0735E , "CYNVE0735E The server is unavailable."},
   {CYNVE0739E , "CYNVE0739E Sun JDK is not supported by this feature."},
   {CYNVE0736E , "CYNVE0736E The system is unavailable."},
   {CYNVE0729E , "CYNVE0729E Data unavailable."},
   {CYNVE0737E , "CYNVE0737E Data unavailable."},
   {CYNVE0743E , "CYNVE0743E Select a group/server."},
   {CYNVE0748E , "CYNVE0748E Invalid internal state."},
   {CYNVE0749E , "CYNVE0749E Invalid internal state."},
   {CYNVE1740E , "CYNVE1740E The server could not be found."},
   {CYNVE1741E , "CYNVE1741E The server could not be found."},
   {CYNVE0744E , "CYNVE0744E The server is unavailable."},
   {CYNVE0742E , "CYNVE0742E Suspected memory leak data is currently unavailable."},
   {CYNVE1742E , "CYNVE1742E Error while formatting heap detail table."},
   {CYNVE1743E , "CYNVE1743E Error while loading heap detail table."},
   {CYNVE1744E , "CYNVE1744E Failed to load heap detail data."},
   {CYNVE1745E , "CYNVE1745E Failed to sort heap detail data."},
   {CYNVE0746E , "CYNVE0746E Update the toolkit_custom.properties file within the data collector's custom folder for the monitored application server to make sure your system is instrumented to capture all level 3 data. Be sure to recycle the application server to ensure proper results."},
   {CYNVE0747E , "CYNVE0747E Memory Leak Diagnosis failed."},
   {CYNVE0753E , "CYNVE0753E Invalid Server."},
   {CYNVE0758E , "CYNVE0758E The specific data collector was not found by the server ID."},
   {CYNVE0754E , "CYNVE0754E Server is unavailable."},
   {CYNVE0755E , "CYNVE0755E Feature not supported."},
   {CYNVE0756E , "CYNVE0756E Not instrumented for detail heap data collection."},
   {CYNVE0757E , "CYNVE0757E Heap Data Collection failed."},
   {CYNVE0752E , "CYNVE0752E Data for references to live objects on the heap is currently unavailable."},
   {CYNVE0759E , "CYNVE0759E Error while formatting heap detail table."},
   {CYNVE1750E , "CYNVE1750E Error for JSP processing."},
   {CYNVE0750E , "CYNVE0750E The system is unavailable."},
   {CYNVE0751E , "CYNVE0751E The server is Unavailable."},
   {CYNVE0330W , "CYNVE0330W The ServerID is not valid."},
   {CYNVE0331W , "CYNVE0331W The metric selection for Memory Analysis Report is not valid."},
   {CYNVE0740W , "CYNVE0740W The internal state is not valid."},
   {CYNVE0741W , "CYNVE0741W Internal Error."},
   {CYNVE0742W , "CYNVE0742W Exception occurred when Back button selected from HeapReferences."},
   {CYNVE0743W , "CYNVE0743W An error occurred while refreshing the screen."},
   {CYNVE0744W , "CYNVE0744W An error occurred while handling the page size."},
   {CYNVE0745W , "CYNVE0745W Failed to redirect."},
   {CYNVE0750W , "CYNVE0750W An error occurred while creating a CynTable table for storing HeapReference data."},
   {CYNVE0751W , "CYNVE0751W An error occurred while validating the Group and Server."},
   {CYNVE0752W , "CYNVE0752W Server not found."},
   {CYNVE0753W , "CYNVE0753W An error occurred during new page construction."},
   {CYNVE0754W , "CYNVE0754W Failed to specify an allocation pattern"},
   {CYNVE0755W , "CYNVE0755W An error occurred while refreshing the screen."},
   {CYNVE0756W , "CYNVE0756W An error occurred during table sort."},
   {CYNVE0757W , "CYNVE0757W An error occurred while handling the page size."},
   {CYNVE0730I , "CYNVE0730I The URL is not valid, the 'timeStr' parameter is not valid."},
   {CYNVE0731I , "CYNVE0731I An error occurred while sorting table."},
   {CYNVE0666E , "CYNVE0666E Trap History Application error"},
   {CYNVE0672E , "CYNVE0672E View Trap Application error."},
   {CYNVE0673E , "CYNVE0673E Trap action not found"},
   {CYNVE0658E , "CYNVE0658E System error."},
   {CYNVE1635E , "CYNVE1635E An error occurred while reloading the first page of the Trap Creation Wizard."},
   {CYNVE1636E , "CYNVE1636E Error while saving the Trap's definition."},
   {CYNVE0674E , "CYNVE0674E Login session not found."},
   {CYNVE0675E , "CYNVE0675E No account in the login session."},
   {CYNVE0665E , "CYNVE0665E Start trap action history error."},
   {CYNVE0676E , "CYNVE0676E View active trap error."},
   {CYNVE0664E , "CYNVE0664E An error occurred while trying to access the thread dump."},
   {CYNVE0663E , "CYNVE0663E An error occurred while trying to access the stack trace."},
   {CYNVE0677E , "CYNVE0677E An error occurred while trying to access the method trace."},
   {CYNVE0678E , "CYNVE0678E Modify trap action application error."},
   {CYNVE0679E , "CYNVE0679E An error occurred while duplicating the trap."},
   {CYNVE0680E , "CYNVE0680E Modify page cancel error"},
   {CYNVE0681E , "CYNVE0681E Manage trap action error."},
   {CYNVE0682E , "CYNVE0682E Trap definition not found."},
   {CYNVE0662E , "CYNVE0662E Trap sort page error."},
   {CYNVE0661E , "CYNVE0661E Trap get page error."},
   {CYNVE0659E , "CYNVE0659E Trap history delete application error."},
   {CYNVE0683E , "CYNVE0683E Invalid Threshold value."},
   {CYNVE0625E , "CYNVE0625E Filtering is not valid."},
   {CYNVE0669E , "CYNVE0669E Filter is not valid."},
   {CYNVE0621E , "CYNVE0621E Must have at least one action in the trap."},
   {CYNVE0618E , "CYNVE0618E The trap name is not valid."},
   {CYNVE0619E , "CYNVE0619E The Trap Name is not valid - no special characters are allowed."},
   {CYNVE0614E , "CYNVE0614E Suppression value is not valid."},
   {CYNVE0620E , "CYNVE0620E The trap description is not valid."},
   {CYNVE0623E , "CYNVE0623E The value for trap duration is not valid."},
   {CYNVE0684E , "CYNVE0684E The number of occurrences is not valid."},
   {CYNVE0615E , "CYNVE0615E The override default suppression setting is not valid."},
   {CYNVE0616E , "CYNVE0616E The suppression setting is not valid."},
   {CYNVE0648E , "CYNVE0648E Could not get the Trap activated."},
   {CYNVE0685E , "CYNVE0685E Trap modify activate error."},
   {CYNVE0686E , "CYNVE0686E Trap deactivate error."},
   {CYNVE0647E , "CYNVE0647E The Group is not valid."},
   {CYNVE0646E , "CYNVE0646E The Server selection is not valid."},
   {CYNVE0644E , "CYNVE0644E The data collector is unavailable at this time."},
   {CYNVE0654E , "CYNVE0654E Feature not supported."},
   {CYNVE0631E , "CYNVE0631E The target type is not valid."},
   {CYNVE0650E , "CYNVE0650E The Trap is already running."},
   {CYNVE0653E , "CYNVE0653E The group you selected is empty."},
   {CYNVE0687E , "CYNVE0687E Trap activate error."},
   {CYNVE0688E , "CYNVE0688E Trap delete error."},
   {CYNVE0689E , "CYNVE0689E Trap save error."},
   {CYNVE0630E , "CYNVE0630E The exception name you entered is not valid."},
   {CYNVE0626E , "CYNVE0626E The SQL Filtering is not valid."},
   {CYNVE0613E , "CYNVE0613E The alert count is not valid."},
   {CYNVE0657E , "CYNVE0657E IThe severity level is not valid."},
   {CYNVE0605W , "CYNVE0605W Resource bundle was not found."},
   {CYNVE0606W , "CYNVE0606W The parameter value is not valid."},
   {CYNVE0607W , "CYNVE0607W Request filter has a value that is not valid."},
   {CYNVE0608W , "CYNVE0608W The Method filter has a value that is not valid."},
   {CYNVE0609W , "CYNVE0609W Both Request filter and Method filter have values that are not valid."},
   {CYNVE0454E , "CYNVE0454E A system error has occurred."},
   {CYNVE0453E , "CYNVE0453E Error looking up EJB: {0} "},
   {CYNVE0455E , "CYNVE0455E Error initializing the Installed Binaries."},
   {CYNVE0462E , "CYNVE0462E File not found."},
   {CYNVE0460E , "CYNVE0460E Server error."},
   {CYNVE0463E , "CYNVE0463E Kernel Error."},
   {CYNVE0461E , "CYNVE0461E Server unavailable."},
   {CYNVE0364E , "CYNVE0364E Error looking up EJB: {0} "},
   {CYNVE0365E , "CYNVE0365E Error initializing runtime servlet."},
   {CYNVE0360E , "CYNVE0360E Server Error."},
   {CYNVE0363E , "CYNVE0363E Kernel Error."},
   {CYNVE0366E , "CYNVE0366E A system error has occurred."},
   {CYNVE0361E , "CYNVE0361E Server Unavailable."},
   {CYNVE0372E , "CYNVE0372E No group was selected."},
   {CYNVE0373E , "CYNVE0373E An error occurred during server selection."},
   {CYNVE0374E , "CYNVE0374E No server was selected."},
   {CYNVE0379E , "CYNVE0379E Feature not supported."},
   {CYNVE0371E , "CYNVE0371E Comparison Group was not selected."},
   {CYNVE0370E , "CYNVE0370E Comparison Server was not selected."},
   {CYNVE0375E , "CYNVE0375E Too many Comparison Servers have been selected."},
   {CYNVE0377E , "CYNVE0377E Feature not supported by the Authoritative Server."},
   {CYNVE0378E , "CYNVE0378E Feature not supported by the Comparison Server."},
   {CYNVE0700E , "CYNVE0700E Group was not selected."},
   {CYNVE0701E , "CYNVE0701E Server was not selected."},
   {CYNVE0702E , "CYNVE0702E Data unavailable."},
   {CYNVE0703E , "CYNVE0703E Server Unavailable."},
   {CYNVE0704E , "CYNVE0704E System unavailable."},
   {CYNVE0705E , "CYNVE0705E Feature not supported."},
   {CYNVE0706E , "CYNVE0706E Sun JDK is not support by this feature."},
   {CYNVE1860E , "CYNVE1860E Invalid Username"},
   {CYNVE1861E , "CYNVE1861E Invalid Attribute name"},
   {CYNVE1862E , "CYNVE1862E Invalid Attribute value"},
   {CYNVE1863E , "CYNVE1863E Invalid Size"},
   {CYNVE1864E , "CYNVE1864E Invalid Last Accessed"},
   {CYNVE1865E , "CYNVE1865E Invalid Age"},
   {CYNVE1880E , "CYNVE1880E The server is not active."},
   {CYNVE1881E , "CYNVE1881E The session is not active."},
   {CYNVE1870E , "CYNVE1870E Failed to get web session data from data collector."},
   {CYNVE1871E , "CYNVE1871E Unable to get server or group information from database."},
   {CYNVE1890E , "CYNVE1890E Invalid schedule time"},
   {CYNVE1891E , "CYNVE1891E Invalid schedule time"},
   {CYNVE1892E , "CYNVE1892E Server not available"},
   {CYNVE1893E , "CYNVE1893E Unable to create the schedule."},
   {CYNVE1894E , "CYNVE1894E Unable to modify the schedule."},
   {CYNVE1895E , "CYNVE1895E Unable to delete the schedule."},
   {CYNVE1896E , "CYNVE1896E group(s) or server(s) is not available in database."},
   {CYNVE1897E , "CYNVE1897E Invalid schedule property."},
   {CYNVE1898E , "CYNVE1898E The schedule configuration(s) is not available in database."},
   {CYNVE1899E , "CYNVE1899E The system is unable to communicate with the kernel or the specific Data Collector."},
   {CYNVE1900E , "CYNVE1900E The schedule time already exists."},
   {CYNVE1901E , "CYNVE1901E Unable to get the start time for server(s)."},
   {CYNVE1902E , "CYNVE1902E The server(s) you have chosen is not compatible with MDD4J."},
   {CYNVE1903E , "CYNVE1903E The time interval is not valid."},
   {CYNVE1904E , "CYNVE1904E The suppression setting is not valid."},
   {CYNVE1905E , "CYNVE1905E An error occurred while preparing the second page of the Trap Creation Wizard."},
   {CYNVE1906E , "CYNVE1906E An error occurred while processing inputs from the third page of the Trap Creation Wizard."},
   };

}
