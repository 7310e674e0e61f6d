/*
 * Holds the log message texts for web service instrumentation as a ListResourceBundle, keyed by
 * message IDs that are also exposed as constants; the CYND6003E text carries a {0} placeholder for
 * an error message.
 */
package com.ibm.tivoli.probe.resource.webservice;

import java.util.ListResourceBundle;

public class WSLogMessages extends ListResourceBundle
{

  public WSLogMessages()
  {
  
  
  }
  
  /**
   * Returns the static table itself rather than a copy; ListResourceBundle reads it to build its
   * key-to-text lookup.
   */
  public Object[][] getContents() {
    return CONTENTS;
  }
  
  public static final String CLASS_NAME = "com.ibm.tivoli.probe.resource.webservice.WSLogMessages";
  public static final String COPYRIGHT = "Licensed Materials - Property Of Example (Place Your Product Number Here) (C) Copyright Example Corp. (2005). All Rights Reserved Us Government Users Restricted Rights - Use, Duplication, Or Disclosure Restricted By Gsa Adp Schedule Contract With Example Corp.";
  
  /**
   * Each key also starts its own text, so looking up CYND6001I yields "CYND6001I
   * [WEBSERVICE.INSTRUMENT] Webservice instrumentation is enabled."
   */
  public static final String CYND6001I  = "CYND6001I";
  public static final String CYND6002I  = "CYND6002I";
  public static final String CYND6003E  = "CYND6003E";
 

  // Each message text is prefixed with its own key
  static private final Object[][] CONTENTS = 
  {  
    {CYND6001I  , CYND6001I + " " + "[WEBSERVICE.INSTRUMENT] Webservice instrumentation is enabled."},
    {CYND6002I  , CYND6002I + " " + "[WEBSERVICE.INSTRUMENT] Webservice instrumentation is disabled."},
    {CYND6003E  , CYND6003E + " " + "[WEBSERVICE.INSTRUMENT] Fail to get SOAP message context helper. Error Message: {0}"},

  };

}
