/*
 * Tallies calls and summed elapsed milliseconds for four separate operations, each keyed by one of
 * the byte codes 21 to 24. A caller saves the value of startTimer, runs the operation, then passes
 * the code and that saved value to endTimer, which measures the elapsed time itself and adds it to
 * the matching pair of counters. An unknown code changes nothing and only logs a warning. clear
 * zeroes all eight totals but not the enabled flag.
 */
package com.welnomex.wsportal;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class ContentAccessData
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Software\n\n"
      + "5724-L62\n\n"
      + "(C) Copyright Northwind Software 2004, 2006 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n\n"
      + "@(#)00 1.2 ppe.probe_ws/src/java/com/welnomex/wsportal/ContentAccessData.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 5/18/06 12:38:43\n\n";
	
    private static final String TRACE_COMPONENT =
        "CYN.trc.datacollector.wsportal";

    /**
     * Static, so all instances share one logger; in this class it receives only the warning for an
     * unknown code.
     */
    private static final IExtendedLogger TRC_LOGGER =
		LogUtil.getTraceLogger(TRACE_COMPONENT);

    int getInputStreamCount = 0;
    long getInputStreamTotalTime = 0;
    int getMarkupCount = 0;
    long getMarkupTotalTime = 0;
    int getURLCount = 0;
    long getURLTotalTime = 0;
    int includeCount = 0;
    long includeTotalTime = 0;
    boolean enabled = false;

    /**
     * Codes accepted by endTimer; each picks one count and total pair above.
     */
    public static final byte GET_INPUTSTREAM      = 21;
    public static final byte GET_MARKUP           = 22;
    public static final byte GET_URL              = 23;
    public static final byte INCLUDE              = 24;

    public ContentAccessData()
    {
    }

    public void setEnabled(boolean enabled)
    { this.enabled = enabled;
    }

    public boolean isEnabled()
    { return enabled;
    }
    public long startTimer()
    { return System.currentTimeMillis();
    }

    /**
     * Reads the clock again in each matched case, so the elapsed time runs up to this call:
     * start=1000 read at 1040 under GET_MARKUP adds 1 to getMarkupCount and 40 to
     * getMarkupTotalTime.
     */
    public void endTimer(byte methodId, long start)
    {
        String methodName = "endTimer(byte methodId, long start)";
        switch(methodId)
        {
        case GET_INPUTSTREAM:
            getInputStreamCount++;
            getInputStreamTotalTime += (System.currentTimeMillis() - start);
            break;
        case GET_MARKUP:
            getMarkupCount++;
            getMarkupTotalTime += (System.currentTimeMillis() - start);
            break;
        case GET_URL:
            getURLCount++;
            getURLTotalTime += (System.currentTimeMillis() - start);
            break;
        case INCLUDE:
          includeCount++;
          includeTotalTime += (System.currentTimeMillis() - start);
          break;
        // A code outside 21 to 24, such as 11, changes no counter and is reported with its value.
        default:
          TRC_LOGGER.log(LogLevel.WARN,
                         this,
                         "endTimer(byte methodId, long start)",
                         "ContentAccessData.endTimer. Invalid methodId "+methodId);

          break;
      }
    }

    public void clear()
    { getInputStreamCount=0;
      getInputStreamTotalTime = 0;
      getMarkupCount=0;
      getMarkupTotalTime = 0;
      getURLCount=0;
      getURLTotalTime = 0;
      includeCount=0;
      includeTotalTime = 0;
    }

    /**
     * Prints the eight totals in field order, each on its own line after the class name.
     */
    public String toString()
    { StringBuffer buf = new StringBuffer();
      buf.append("com.welnomex.wsportal.ContentAccessData:");
      buf.append("\ngetInputStreamCount=");
      buf.append(getInputStreamCount);

      buf.append("\ngetInputStreamTotalTime=");
      buf.append(getInputStreamTotalTime);

      buf.append("\ngetMarkupCount=");
      buf.append(getMarkupCount);

      buf.append("\ngetMarkupTotalTime=");
      buf.append(getMarkupTotalTime);

      buf.append("\ngetURLCount=");
      buf.append(getURLCount);

      buf.append("\ngetURLTotalTime=");
      buf.append(getURLTotalTime);

      buf.append("\nincludeCount=");
      buf.append(includeCount);

      buf.append("\nincludeTotalTime=");
      buf.append(includeTotalTime);
      return buf.toString();
    }
}
