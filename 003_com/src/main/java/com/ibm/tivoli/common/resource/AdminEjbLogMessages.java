/*
 * Supplies the texts for a set of logged errors and status reports as a
 * java.util.ListResourceBundle. String constants name each message key, and a private two-column
 * table pairs those keys with their texts. getContents hands that table to the bundle machinery,
 * which builds its lookup from it the first time a key is asked for. Callers then look a text up
 * by its constant and fill in the {n} placeholders. Each constant's value equals its field name
 * and each text starts with its own code, so the key used in code and the code printed in a log
 * line match.
 */
package com.ibm.tivoli.common.resource;

import java.util.ListResourceBundle;

/**
 * Holds no instance state of its own. The base class calls getContents and caches the resulting
 * key-to-text map per bundle instance. A lookup for a key that has no row falls back to any parent
 * bundle and otherwise ends in MissingResourceException, so every constant a caller uses needs a
 * matching row in CONTENTS.
 */
public class AdminEjbLogMessages extends ListResourceBundle
{

   /**
    * Notice text kept as a public constant. It is not a row of the table, so the bundle never
    * returns it for any key.
    */
   public static final String COPYRIGHT =
              "Licensed Materials - Property of Examplesoft 5724-L62" +
              " (C) Copyright Examplesoft Inc. 2005. All Rights Reserved" +
              " US Government Users Restricted Rights - " +
              "Use, duplication, or disclosure restricted by GSA ADP Schedule " +
              "Contract with Examplesoft Inc.";

   /**
    * Equals this class's own fully qualified name, which is the base-name form that
    * ResourceBundle.getBundle accepts. For a French locale, for example, getBundle would also look
    * for a class named with the suffix _fr appended to this name. The string does not follow the
    * class if it is moved or renamed, so it must then be edited by hand.
    */
   public static final String CLASS_NAME =
                              "com.ibm.tivoli.common.resource.AdminEjbLogMessages";

   /**
    * The message text this key maps to begins with the same code. Using the constant instead of a
    * string literal lets the compiler reject a mistyped key, which would otherwise surface only as
    * a MissingResourceException at lookup time. This text takes two arguments: the user as {0} and
    * the exception as {1}.
    */
   public static final String CYNVE3120E =
                              "CYNVE3120E";
   /**
    * Two arguments: the user ID as {0} and the exception as {1}.
    */
   public static final String CYNVE3121E =
                              "CYNVE3121E";
   /**
    * Two arguments: the account the report was for, then the exception.
    */
   public static final String CYNVE3122E =
                              "CYNVE3122E";
   /**
    * Two arguments: the account being saved or added, then the exception.
    */
   public static final String CYNVE3123E =
                              "CYNVE3123E";
   /**
    * {0} is whatever the account list was searched by, and {1} is the exception.
    */
   public static final String CYNVE3124E =
                              "CYNVE3124E";
   /**
    * Two arguments: the group ID searched on, then the exception.
    */
   public static final String CYNVE3125E =
                              "CYNVE3125E";
   /**
    * Two arguments: the role ID searched on, then the exception.
    */
   public static final String CYNVE3126E =
                              "CYNVE3126E";
   /**
    * Two arguments: the role being inserted or updated, then the exception.
    */
   public static final String CYNVE3127E =
                              "CYNVE3127E";
   /**
    * Two arguments: the default page, then the exception.
    */
   public static final String CYNVE3128E =
                              "CYNVE3128E";
   /**
    * Two arguments: the locale being saved, then the exception.
    */
   public static final String CYNVE3129E =
                              "CYNVE3129E";
   /**
    * Two arguments, role ID then exception. 3131E below is the same lookup by role name instead.
    */
   public static final String CYNVE3130E =
                              "CYNVE3130E";
   /**
    * Two arguments: the role name, then the exception.
    */
   public static final String CYNVE3131E =
                              "CYNVE3131E";
   /**
    * Only one argument: the exception goes in {0}. Passing a role ID first would print that ID
    * where the exception belongs.
    */
   public static final String CYNVE3132E =
                              "CYNVE3132E";
   /**
    * Two arguments: the account, then the exception.
    */
   public static final String CYNVE3133E =
                              "CYNVE3133E";
   /**
    * Two arguments: the function group ID, then the exception.
    */
   public static final String CYNVE3134E =
                              "CYNVE3134E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3135E =
                              "CYNVE3135E";
   /**
    * Two arguments: the role ID, then the exception.
    */
   public static final String CYNVE3136E =
                              "CYNVE3136E";
   /**
    * One argument, the exception, placed after the literal column name in the text.
    */
   public static final String CYNVE3137E =
                              "CYNVE3137E";
   /**
    * Three arguments: {0} function, {1} account and {2} exception. For example,
    * MessageFormat.format(text, "F1", "acct1", ex) yields "CYNVE3138E Problem accessing Function
    * F1 of account acct1 as a result of the following exception: " followed by ex.toString() and a
    * period. If only two arguments are given, the literal "{2}" stays in the output.
    */
   public static final String CYNVE3138E =
                              "CYNVE3138E";
   /**
    * Three arguments, in the same order as 3138E: the server, the account, then the exception.
    */
   public static final String CYNVE3139E =
                              "CYNVE3139E";
   /**
    * Two arguments: the account, then the exception.
    */
   public static final String CYNVE3140E =
                              "CYNVE3140E";
   /**
    * One argument, the exception. The text ends with a space instead of a period, as most texts
    * from here on do.
    */
   public static final String CYNVE3141E =
                              "CYNVE3141E";
   /**
    * Two arguments: the group being inserted, then the exception.
    */
   public static final String CYNVE3142E =
                              "CYNVE3142E";
   /**
    * Two arguments: the role inserted together with its functions, then the exception.
    */
   public static final String CYNVE3143E =
                              "CYNVE3143E";
   /**
    * One argument, the exception raised while counting.
    */
   public static final String CYNVE3144E =
                              "CYNVE3144E";
   /**
    * Two arguments: the key being read, then the exception.
    */
   public static final String CYNVE3145E =
                              "CYNVE3145E";
   /**
    * Two arguments: the properties key, then the exception.
    */
   public static final String CYNVE3146E =
                              "CYNVE3146E";
   /**
    * Two arguments: the properties key being deleted, then the exception.
    */
   public static final String CYNVE3147E =
                              "CYNVE3147E";
   /**
    * Two arguments: the account whose properties were being set up, then the exception.
    */
   public static final String CYNVE3148E =
                              "CYNVE3148E";
   /**
    * Two arguments: the account, then the exception.
    */
   public static final String CYNVE3149E =
                              "CYNVE3149E";
   /**
    * Two arguments: the configuration, then the exception.
    */
   public static final String CYNVE3151E =
                              "CYNVE3151E";
   /**
    * Three arguments: the configuration {0}, its config ID {1} and the exception {2}.
    */
   public static final String CYNVE3152E =
                              "CYNVE3152E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3153E =
                              "CYNVE3153E";
   /**
    * Two arguments: the config ID, then the exception.
    */
   public static final String CYNVE3154E =
                              "CYNVE3154E";
   /**
    * Two arguments: the config being inserted or saved, then the exception.
    */
   public static final String CYNVE3155E =
                              "CYNVE3155E";
   /**
    * Two arguments: the configuration being modified, then the exception. 3157E covers the
    * modification step itself.
    */
   public static final String CYNVE3156E =
                              "CYNVE3156E";
   /**
    * Two arguments: the configuration, then the exception.
    */
   public static final String CYNVE3157E =
                              "CYNVE3157E";
   /**
    * Two arguments: the configuration being broadcast, then the exception.
    */
   public static final String CYNVE3158E =
                              "CYNVE3158E";
   /**
    * One argument, the exception raised while finding the manager.
    */
   public static final String CYNVE3159E =
                              "CYNVE3159E";
   /**
    * Two arguments: the config ID being deleted, then the exception.
    */
   public static final String CYNVE3160E =
                              "CYNVE3160E";
   /**
    * Two arguments: the config ID, then the exception.
    */
   public static final String CYNVE3161E =
                              "CYNVE3161E";
   /**
    * Two arguments: the config ID, then the exception.
    */
   public static final String CYNVE3162E =
                              "CYNVE3162E";
   /**
    * Two arguments: {0} is the target of the duplication and {1} is the exception.
    */
   public static final String CYNVE3163E =
                              "CYNVE3163E";

   /**
    * One argument, the exception. 3210E and 3220E carry the same wording, so only the code tells
    * those log entries apart.
    */
   public static final String CYNVE3170E =
                              "CYNVE3170E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3171E =
                              "CYNVE3171E";
   /**
    * Takes no arguments. Under MessageFormat any arguments passed are ignored and the text prints
    * unchanged.
    */
   public static final String CYNVE3172E =
                              "CYNVE3172E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3173E =
                              "CYNVE3173E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3174E =
                              "CYNVE3174E";
   /**
    * Two arguments: the config ID, then the exception.
    */
   public static final String CYNVE3175E =
                              "CYNVE3175E";
   /**
    * Two arguments: the controller ID, then the exception.
    */
   public static final String CYNVE3176E =
                              "CYNVE3176E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3177E =
                              "CYNVE3177E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3178E =
                              "CYNVE3178E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3179E =
                              "CYNVE3179E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3180E =
                              "CYNVE3180E";
   /**
    * Two arguments: the application ID, then the exception.
    */
   public static final String CYNVE3181E =
                              "CYNVE3181E";
   /**
    * One argument, the configuration that was null, with no exception slot.
    */
   public static final String CYNVE3182E =
                              "CYNVE3182E";
   /**
    * Two arguments: the configuration, then the exception. 3194E has the same wording.
    */
   public static final String CYNVE3183E =
                              "CYNVE3183E";
   /**
    * Two arguments: the application ID, then the exception.
    */
   public static final String CYNVE3184E =
                              "CYNVE3184E";
   /**
    * One argument only, with no exception slot.
    */
   public static final String CYNVE3185E =
                              "CYNVE3185E";
   /**
    * Two arguments: the configuration being removed, then the exception.
    */
   public static final String CYNVE3186E =
                              "CYNVE3186E";
   /**
    * Two arguments: the config ID, then the exception.
    */
   public static final String CYNVE3187E =
                              "CYNVE3187E";
   /**
    * Two arguments: the configuration, then the exception.
    */
   public static final String CYNVE3188E =
                              "CYNVE3188E";
   /**
    * Two arguments: the controller ID, then the exception.
    */
   public static final String CYNVE3189E =
                              "CYNVE3189E";
   /**
    * Two arguments: the new configuration, then the exception.
    */
   public static final String CYNVE3190E =
                              "CYNVE3190E";
   /**
    * Two arguments: the configuration, then the exception.
    */
   public static final String CYNVE3191E =
                              "CYNVE3191E";
   /**
    * Two arguments: the configuration being broadcast, then the exception.
    */
   public static final String CYNVE3192E =
                              "CYNVE3192E";
   /**
    * Two arguments: the config ID, then the exception.
    */
   public static final String CYNVE3193E =
                              "CYNVE3193E";
   /**
    * Two arguments, with the same wording as 3183E apart from the code.
    */
   public static final String CYNVE3194E =
                              "CYNVE3194E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3195E =
                              "CYNVE3195E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3196E =
                              "CYNVE3196E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3197E =
                              "CYNVE3197E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3198E =
                              "CYNVE3198E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3199E =
                              "CYNVE3199E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3200E =
                              "CYNVE3200E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3201E =
                              "CYNVE3201E";
   /**
    * Its text reports a value rather than an exception. {0} is the value that was set.
    */
   public static final String CYNVE3202I =
                              "CYNVE3202I";

   /**
    * One argument, the exception, with the same wording as 3170E.
    */
   public static final String CYNVE3210E =
                              "CYNVE3210E";
   /**
    * Two arguments: the schedule, then the exception.
    */
   public static final String CYNVE3211E =
                              "CYNVE3211E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3212E =
                              "CYNVE3212E";
   /**
    * Two arguments: the schedule ID, then the exception.
    */
   public static final String CYNVE3213E =
                              "CYNVE3213E";
   /**
    * Two arguments: the new schedule configuration, then the exception.
    */
   public static final String CYNVE3214E =
                              "CYNVE3214E";
   /**
    * Two arguments: the schedule configuration, then the exception.
    */
   public static final String CYNVE3215E =
                              "CYNVE3215E";
   /**
    * Two arguments: the schedule configuration being deleted, then the exception.
    */
   public static final String CYNVE3216E =
                              "CYNVE3216E";

   /**
    * One argument, the exception, with the same wording as 3170E and 3210E.
    */
   public static final String CYNVE3220E =
                              "CYNVE3220E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3221E =
                              "CYNVE3221E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3222E =
                              "CYNVE3222E";
   /**
    * Reports a value, not a failure: {0} is the configuration that was read.
    */
   public static final String CYNVE3223I =
                              "CYNVE3223I";
   /**
    * Reports a value, not a failure: {0} is the configuration written.
    */
   public static final String CYNVE3224I =
                              "CYNVE3224I";

   /**
    * One argument, the exception.
    */
   public static final String CYNVE3230E =
                              "CYNVE3230E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3231E =
                              "CYNVE3231E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3232E =
                              "CYNVE3232E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3233E =
                              "CYNVE3233E";
   /**
    * Two arguments, user ID then exception. The text is word for word the same as 3235E's apart
    * from the code.
    */
   public static final String CYNVE3234E =
                              "CYNVE3234E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3235E =
                              "CYNVE3235E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3236E =
                              "CYNVE3236E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3237E =
                              "CYNVE3237E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3238E =
                              "CYNVE3238E";
   /**
    * Two arguments: the user ID, then the exception.
    */
   public static final String CYNVE3239E =
                              "CYNVE3239E";
   /**
    * Two arguments: the group ID, then the exception.
    */
   public static final String CYNVE3240E =
                              "CYNVE3240E";
   /**
    * Two arguments: the group ID, then the exception.
    */
   public static final String CYNVE3241E =
                              "CYNVE3241E";
   /**
    * Two arguments: the group name, then the duplicate-name exception. 3243E is the same creation
    * failure for any other exception.
    */
   public static final String CYNVE3242E =
                              "CYNVE3242E";
   /**
    * Two arguments: the group, then the exception.
    */
   public static final String CYNVE3243E =
                              "CYNVE3243E";
   /**
    * Two arguments: the group ID, then the exception.
    */
   public static final String CYNVE3244E =
                              "CYNVE3244E";
   /**
    * Two arguments: the group, then the exception.
    */
   public static final String CYNVE3245E =
                              "CYNVE3245E";
   /**
    * Two arguments: the group, then the exception.
    */
   public static final String CYNVE3246E =
                              "CYNVE3246E";
   /**
    * Two arguments: the group, then the exception.
    */
   public static final String CYNVE3247E =
                              "CYNVE3247E";
   /**
    * Two arguments: the server group, then the exception.
    */
   public static final String CYNVE3248E =
                              "CYNVE3248E";
   /**
    * Two arguments: the mapping target, then the exception.
    */
   public static final String CYNVE3249E =
                              "CYNVE3249E";
   /**
    * Two arguments: the group ID, then the exception.
    */
   public static final String CYNVE3250E =
                              "CYNVE3250E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3251E =
                              "CYNVE3251E";
   /**
    * One argument, the exception.
    */
   public static final String CYNVE3252E =
                              "CYNVE3252E";
   /**
    * Three arguments: group ID {0}, order clause {1} and exception {2}.
    */
   public static final String CYNVE3253E =
                              "CYNVE3253E";
   /**
    * Two arguments: the string, then the exception.
    */
   public static final String CYNVE3254E =
                              "CYNVE3254E";
   /**
    * Two arguments: the key looked up, then the exception.
    */
   public static final String CYNVE3255E =
                              "CYNVE3255E";
   /**
    * Takes no arguments, so the text prints unchanged whatever is passed to it.
    */
   public static final String CYNVE3256E =
                              "CYNVE3256E";

   /**
    * Each row is a {key, text} pair, as ListResourceBundle requires: element 0 must be a String
    * and element 1 the value, and a null in either makes building the lookup throw
    * NullPointerException. Row order does not affect lookups because the pairs go into a map. If a
    * key appeared in two rows, the later row's text would replace the earlier one. The {n} markers
    * are MessageFormat argument indexes, and a literal apostrophe added to any text would open a
    * quoted section under MessageFormat, so it must be written twice.
    */
   private static final Object[][] CONTENTS =
   {
      {
         // KEY
         CYNVE3120E,
         // TEXT
         "CYNVE3120E Cannot find account of user: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3121E,
         // TEXT
         "CYNVE3121E Cannot find account of user with userID: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3122E,
         // TEXT
         "CYNVE3122E Problem in report for account: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3123E,
         // TEXT
         "CYNVE3123E Problem saving or adding account: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3124E,
         // TEXT
         "CYNVE3124E Problem finding accountList by: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3125E,
         // TEXT
         "CYNVE3125E Problem in finding list of account by GroupID: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3126E,
         // TEXT
         "CYNVE3126E Problem finding list of account by RoleID: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3127E,
         // TEXT
         "CYNVE3127E Problem saving (inserting/updating) role: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3128E,
         // TEXT
         "CYNVE3128E Problem saving default Page: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3129E,
         // TEXT
         "CYNVE3129E Problem saving current Locale: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3130E,
         // TEXT
         "CYNVE3130E Problem finding role whose roleID is: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3131E,
         // TEXT
         "CYNVE3131E Problem finding role whose role name is: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3132E,
         // TEXT
         "CYNVE3132E Problem sorting roles by roleID as a result of the following exception: {0}."
      },

      {
         // KEY
         CYNVE3133E,
         // TEXT
         "CYNVE3133E Problem finding Function List by account: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3134E,
         // TEXT
         "CYNVE3134E Problem finding Function List by FGroupID: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3135E,
         // TEXT
         "CYNVE3135E Problem finding all the Function lists as a result of the following exception: {0}."
      },

      {
         // KEY
         CYNVE3136E,
         // TEXT
         "CYNVE3136E Problem finding Function Table by roleID: {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3137E,
         // TEXT
         "CYNVE3137E Problem sorting table FGROUPID: as a result of the following exception: {0}."
      },

      {
         // KEY
         CYNVE3138E,
         // TEXT
         "CYNVE3138E Problem accessing Function {0} of account {1} as a result of the following exception: {2}."
      },

      {
         // KEY
         CYNVE3139E,
         // TEXT
         "CYNVE3139E Problem accessing server {0} of account {1} as a result of the following exception: {2}."
      },

      {
         // KEY
         CYNVE3140E,
         // TEXT
         "CYNVE3140E Problem assiging group to account {0} as a result of the following exception: {1}."
      },

      {
         // KEY
         CYNVE3141E,
         // TEXT
         "CYNVE3141E Problem finding group as a result of the following exception: {0} "
      },

      {
         // KEY
         CYNVE3142E,
         // TEXT
         "CYNVE3142E Problem inserting group: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3143E,
         // TEXT
         "CYNVE3143E Problem inserting role: {0} with functions as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3144E,
         // TEXT
         "CYNVE3144E Problem getting SQL count as a result of the following exception: {0} "
      },

      {
         // KEY
         CYNVE3145E,
         // TEXT
         "CYNVE3145E Problem getting key: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3146E,
         // TEXT
         "CYNVE3146E Problem saving properties with key: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3147E,
         // TEXT
         "CYNVE3147E Problem deleting properties with key: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3148E,
         // TEXT
         "CYNVE3148E Problem initializing properties of account: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3149E,
         // TEXT
         "CYNVE3149E Problem in trap for account: {0} as a result of the following exception: {1}."
      },

      // CYNVE3151E
      {
         // KEY
         CYNVE3151E,
                                                                      // TEXT
         "CYNVE3151E Unable to find whether configuration: {0} exists in ConfigList as a result of the following EJB exception: {1} "
      },

      // CYNVE3152E
      {
         // KEY
         CYNVE3152E,
                                                                      // TEXT
         "CYNVE3152E Unable to find whether configuration: {0} with Config ID {1} exists in the ConfigList as a result of the following EJB exception: {2} "
      },

      // CYNVE3153E
      {
         // KEY
         CYNVE3153E,
                                                                      // TEXT
         "CYNVE3153E Problem getting Config List as a result of the following exception: {0} "
      },

      // CYNVE3154E
      {
         // KEY
         CYNVE3154E,
                                                                                             // TEXT
         "CYNVE3154E Problem accessing Config List with Config ID: {0} as a result of the following EJB exception: {1} "
      },

      // CYNVE3155E
      {
         // KEY
         CYNVE3155E,
                                                                      // TEXT
         "CYNVE3155E Problem inserting/saving Config: {0} as a result of the following exception: {1} "
      },

      // CYNVE3156E
      {
         // KEY
         CYNVE3156E,
                                                                      // TEXT
         "CYNVE3156E Problem accessing MQEnable value while modifying configuration: {0} as a result of the following exception: {1} "
      },

      // CYNVE3157E
      {
         // KEY
         CYNVE3157E,
                                                                     // TEXT
         "CYNVE3157E Problem modifying configuration: {0} as a result of the following exception: {1} "
      },

      // CYNVE3158E
      {
         // KEY
         CYNVE3158E,
                                                                     // TEXT
         "CYNVE3158E Problem broadcasting modified configuration: {0} as a result of the following exception: {1} "
      },

      // CYNVE3159E
      {
         // KEY
         CYNVE3159E,
                                                                      // TEXT
         "CYNVE3159E Cannot find Probe Config Manager EJB as a result of the following exception: {0} "
      },

      // CYNVE3160E
      {
         // KEY
         CYNVE3160E,
                                                                         // TEXT
         "CYNVE3160E Problem accessing MQEnable value while deleting Config with ConfigID: {0} as a result of the following exception: {1} "
      },

      // CYNVE3161E
      {
         // KEY
         CYNVE3161E,
                                                                     // TEXT
         "CYNVE3161E Problem deleting Config with ConfigID: {0} as a result of the following exception: {1} "
      },

      // CYNVE3162E
      {
         // KEY
         CYNVE3162E,
                                                                      // TEXT
         "CYNVE3162E Problem accessing Config with ConfigID: {0} as a result of the following exception: {1} "
      },

      // CYNVE3163E
      {
         // KEY
         CYNVE3163E,
                                                                     // TEXT
         "CYNVE3163E Problem duplicating Config to: {0} as a result of the following exception: {1} "
      },

      // CYNVE3170E
      {
         // KEY
         CYNVE3170E,
                                                                       // TEXT
         "CYNVE3170E Cannot create EJB as a result of the following exception: {0} "
      },

      // CYNVE3171E
      {
         // KEY
         CYNVE3171E,
                                                                       // TEXT
         "CYNVE3171E Problem accessing Probe Config by Controller ID as a result of the following Kernel exception: {0} "
      },

      // CYNVE3172E
      {
         // KEY
         CYNVE3172E,
                                                                       // TEXT
         "CYNVE3172E ProbeConfig is NULL."
      },

      // CYNVE3173E
      {
         // KEY
         CYNVE3173E,
                                                               // TEXT
         "CYNVE3173E Problem in Updating Probe Config as a result of the following Kernel exception: {0} "
      },

      // CYNVE3174E
      {
         // KEY
         CYNVE3174E,
                                                                       // TEXT
         "CYNVE3174E Problem accessing all unconfigured Probes as a result of the following exception: {0} "
      },

      // CYNVE3175E
      {
         // KEY
         CYNVE3175E,
                                                                        // TEXT
         "CYNVE3175E Problem accessing Controller ID list by ConfigID {0}, as a result of the following exception: {1} "
      },

      // CYNVE3176E
      {
         // KEY
         CYNVE3176E,
                                                                         // TEXT
         "CYNVE3176E Problem accessing configured Probe by ControllerID {0}, as a result of the following exception: {1} "
      },

      // CYNVE3177E
      {
         // KEY
         CYNVE3177E,
                                                                      // TEXT
         "CYNVE3177E Problem accessing Configured Probe as a result of the following exception: {0} "
      },

      // CYNVE3178E
      {
         // KEY
         CYNVE3178E,
                                                                       // TEXT
         "CYNVE3178E Problem accessing all Configured Probes for MOD(Monitoring on Demand) Lite as a result of the following exception: {0} "
      },

      // CYNVE3179E
      {
         // KEY
         CYNVE3179E,
                                                                      // TEXT
         "CYNVE3179E Problem accessing all Configured Probes as a result of the following exception: {0} "
      },

      // CYNVE3180E
      {
         // KEY
         CYNVE3180E,
                                                                      // TEXT
         "CYNVE3180E Problem accessing configuration as a result of the following exception: {0} "
      },

      // CYNVE3181E
      {
         // KEY
         CYNVE3181E,
                                                                                   // TEXT
         "CYNVE3181E Problem accessing Probe configuration by AppID: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3182E,
                                                                                  // TEXT
         "CYNVE3182E Probe configuration is NULL: {0} "
      },

      {
         // KEY
         CYNVE3183E,
                                                                         // TEXT
         "CYNVE3183E Problem updating Probe configuration: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3184E,
                                                                                   // TEXT
         "CYNVE3184E Problem accessing unconfigured Probe by AppID: {0} as a result of the following exception: {1} "
      },

      {
         // KEY
         CYNVE3185E,
                                                                                  // TEXT
         "CYNVE3185E Probe configuration by AppID is NULL: {0} "
      },

      // CYNVE3186E
      {
         // KEY
         CYNVE3186E,
                                                                         // TEXT
         "CYNVE3186E Problem removing Probe configuration: {0} as a result of the following exception: {1} "
      },

      // CYNVE3187E
      {
         // KEY
         CYNVE3187E,
                                                                                   // TEXT
         "CYNVE3187E Problem accessing unconfigured Probe by ConfigID: {0} as a result of the following exception: {1} "
      },

      // CYNVE3188E
      {
         // KEY
         CYNVE3188E,
                                                                                     // TEXT
         "CYNVE3188E Problem accessing either configuration Manager EJB or configuration: {0} as a result of the following exception: {1} "
      },

      // CYNVE3189E
      {
         // KEY
         CYNVE3189E,
                                                                         // TEXT
         "CYNVE3189E Problem accessing Probe configuratoin by ControllerID {0}, as a result of the following exception: {1} "
      },

      // CYNVE3190E
      {
         // KEY
         CYNVE3190E,
                                                                                       // TEXT
         "CYNVE3190E Problem applying new Probe configuration: {0} to configured Probe, as a result of the following exception: {1} "
      },

      // CYNVE3191E
      {
         // KEY
         CYNVE3191E,
                                                                                 // TEXT
         "CYNVE3191E Problem updating Probe configuration: {0} of configured Probe, as a result of the following exception: {1} "
      },

      // CYNVE3192E
      {
         // KEY
         CYNVE3192E,
                                                                                      // TEXT
         "CYNVE3192E Problem Broadcasting configuration: {0} , as a result of the following exception: {1} "
      },

      // CYNVE3193E
      {
         // KEY
         CYNVE3193E,
                                                                                   // TEXT
         "CYNVE3193E Problem accessing Probe configuration by configID: {0} as a result of the following exception: {1} "
      },

      // CYNVE3194E
      {
         // KEY
         CYNVE3194E,
                                                                                       // TEXT
         "CYNVE3194E Problem updating Probe configuration: {0} as a result of the following exception: {1} "
      },

      // CYNVE3195E
      {
         // KEY
         CYNVE3195E,
                                                                                       // TEXT
         "CYNVE3195E Problem accessing Schedule Configuration Manager EJB as a result of the following exception: {0} "
      },

      // CYNVE3196E
      {
         // KEY
         CYNVE3196E,
                                                                            // TEXT
         "CYNVE3196E Problem in getting Config Manager EJB, as a result of the following exception: {0} "
      },

      // CYNVE3197E
      {
         // KEY
         CYNVE3197E,
                                                                            // TEXT
         "CYNVE3197E Problem accessing Server Manager EJB, as a result of the following exception: {0} "
      },

      // CYNVE3198E
      {
         // KEY
         CYNVE3198E,
                                                                                  // TEXT
         "CYNVE3198E Problem in getting Server Group Manager EJB, as a result of the following exception: {0} "
      },

      // CYNVE3199E
      {
         // KEY
         CYNVE3199E,
                                                                      // TEXT
         "CYNVE3199E Problem accessing Schedule Map, as a result of the following exception: {0} "
      },

      // CYNVE3200E
      {
         // KEY
         CYNVE3200E,
                                                                      // TEXT
         "CYNVE3200E Problem accessing Server Map, as a result of the following exception: {0} "
      },

      // CYNVE3201E
      {
         // KEY
         CYNVE3201E,
                                                                     // TEXT
         "CYNVE3201E Problem accessing Server Clone Map, as a result of the following exception: {0} "
      },

      // CYNVE3202I
      {
         // KEY
         CYNVE3202I,
                                                                // TEXT
         "CYNVE3202I Probe MOD (Monitoring on Demand) is set: {0} "
      },

      // Key CYNVE3210E
      {
         CYNVE3210E,
         "CYNVE3210E Cannot create EJB as a result of the following exception: {0} "
      },

      // Key CYNVE3211E
      {
         CYNVE3211E,
                                                                   // TEXT
         "CYNVE3211E Unable to find whether Schedule: {0} exists in ScheduleConfigList as a result of the following exception: {1} "
      },

      // Key CYNVE3212E
      {
         CYNVE3212E,
                                                                                // TEXT
         "CYNVE3212E Problem accessing all Schedule configurations as a result of the following exception: {0} "
      },

      // Key CYNVE3213E
      {
         CYNVE3213E,
                                                                                   // TEXT
         "CYNVE3213E Problem accessing configuration Schedule via ScheduleID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3214E
      {
         CYNVE3214E,
                                                                                // TEXT
         "CYNVE3214E Problem creating new schedule configuration: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3215E
      {
         CYNVE3215E,
                                                                         // TEXT
         "CYNVE3215E Problem updating schedule configuration: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3216E
      {
         CYNVE3216E,
                                                                         // TEXT
         "CYNVE3216E Problem deleting schedule configuration: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3220E
      {
         CYNVE3220E,
         "CYNVE3220E Cannot create EJB as a result of the following exception: {0} "
      },

      // Key CYNVE3221E
      {
         CYNVE3221E,
                                                                         // TEXT
         "CYNVE3221E Problem accessing System Configuration as a result of the following exception: {0} "
      },

      // Key CYNVE3222E
      {
         CYNVE3222E,
                                                                          // TEXT
         "CYNVE3222E Problem updating System Configuration as a result of the following exception: {0} "
      },

      // Key CYNVE3223I
      {
         CYNVE3223I,
         "CYNVE3223I Retrieved System Configuration: {0} "
      },

      // Key CYNVE3224I
      {
         CYNVE3224I,
         "CYNVE3224I Update System Configuration: {0} "
      },

      // Key CYNVE3230E
      {
         CYNVE3230E,
         "CYNVE3230E Unable to access DataBase Connection as a result of the following exception: {0} "
      },

      // Key CYNVE3231E
      {
         CYNVE3231E,
                                                                    // TEXT
         "CYNVE3231E Problem finding Server Group list as a result of the following exception: {0} "
      },

      // Key CYNVE3232E
      {
         CYNVE3232E,
                                                                                // TEXT
         "CYNVE3232E Problem accessing Server List by userID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3233E
      {
         CYNVE3233E,
                                                                                   // TEXT
         "CYNVE3233E Problem accessing Server Group List by userID Lite: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3234E
      {
         CYNVE3234E,
                                                                                // TEXT
         "CYNVE3234E Problem accessing Portal Server Group List by userID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3235E
      {
         CYNVE3235E,
                                                                           // TEXT
         "CYNVE3235E Problem accessing Portal Server Group List by userID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3236E
      {
         CYNVE3236E,
                                                                                 // TEXT
         "CYNVE3236E Problem accessing Server Group List by userID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3237E
      {
         CYNVE3237E,
                                                                   // TEXT
         "CYNVE3237E Problem selecting userID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3238E
      {
         CYNVE3238E,
                                                                                     // TEXT
         "CYNVE3238E Problem accessing non-empty Group Count for userID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3239E
      {
         CYNVE3239E,
                                                                                 // TEXT
         "CYNVE3239E Problem accessing unassigned Group for userID: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3240E
      {
         CYNVE3240E,
                                                                          // TEXT
         "CYNVE3240E Problem accessing Server Group by groupID: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3241E
      {
         CYNVE3241E,
                                                                                   // TEXT
         "CYNVE3241E Problem selecting userID where groupID is: {0} as a result of the following exception: {1} "
      },

      // Key CYNVE3242E
      {
         CYNVE3242E,
                                                                               // TEXT
         "CYNVE3242E Problem creating Server Group: {0}, as a result of following Duplicate Group Name exception: {1} "
      },

      // Key CYNVE3243E
      {
         CYNVE3243E,
                                                                               // TEXT
         "CYNVE3243E Problem creating Server Group: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3244E
      {
         CYNVE3244E,
                                                                                    // TEXT
         "CYNVE3244E Problem deleting Server Group with GroupID: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3245E
      {
         CYNVE3245E,
                                                                               // TEXT
         "CYNVE3245E Problem modifying Server Group: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3246E
      {
         CYNVE3246E,
                                                                               // TEXT
         "CYNVE3246E Problem updating Server Group: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3247E
      {
         CYNVE3247E,
                                                                            // TEXT
         "CYNVE3247E Problem selecting Server Group: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3248E
      {
         CYNVE3248E,
                                                                                    // TEXT
         "CYNVE3248E Problem modifying MOD(Monitoring on Demand) for Server Group: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3249E
      {
         CYNVE3249E,
                                                                      // TEXT
         "CYNVE3249E Problem updating Server Group Mapping for: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3250E
      {
         CYNVE3250E,
                                                                                        // TEXT
         "CYNVE3250E Problem accessing authorized accounts by groupID: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3251E
      {
         CYNVE3251E,
                                                                            // TEXT
         "CYNVE3251E Unable to access Account Manager as a result of the following exception: {0} "
      },

      // Key CYNVE3252E
      {
         CYNVE3252E,
                                                                            // TEXT
         "CYNVE3252E Unable to access Server Manager as a result of the following exception: {0} "
      },

      // Key CYNVE3253E
      {
         CYNVE3253E,
                                                                                  // TEXT
         "CYNVE3253E Problem finding ServerList By GroupID: {0} and orderClause: {1}, as a result of the following exception: {2} "
      },

      // Key CYNVE3254E
      {
         CYNVE3254E,
                                                                         // TEXT
         "CYNVE3254E Problem accessing LocalizedString: {0}, as a result of the following exception: {1} "
      },

      // Key CYNVE3255E
      {
         CYNVE3255E,
                                                                                            // TEXT
         "CYNVE3255E Problem accessing LocalizedString for key: {0} from resource bundle as a result of the following exception: {1} "
      },

      // Key CYNVE3256E
      {
         CYNVE3256E,
         "CYNVE3256E Group does not exist."
      },

   }; // end of CONTENTS


   /**
    * Called by ListResourceBundle when it first needs its lookup map, not by callers looking up
    * texts. It returns the static table itself, so every instance of this bundle builds its map
    * from the same rows. A new message needs both a constant and a row. A row without a constant
    * is still reachable through its literal code, while a constant without a row ends in
    * MissingResourceException.
    */
   public Object[][] getContents()
   {
      // The class name has no locale suffix, so these rows serve as the base bundle that lookups
      // for any locale fall back to when no locale-specific class supplies the key.
      return CONTENTS;
   }

} // End AdminEjbLogMessages class
