/*
 * Tallies calls and summed elapsed milliseconds for five credential vault operations, each keyed
 * by a byte code from 11 to 15. A caller keeps the value from startTimer and later passes it, with
 * the code, to endTimer, which reads the clock again and adds the difference to that operation's
 * count and total. Unknown codes touch no counter and go to the trace logger as a warning. The
 * enabled flag is set and read independently of the totals, so clear leaves it as it is.
 */
package com.welnomex.wsportal;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class CredentialVaultData
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Software\n\n"
      + "5724-L62\n\n"
      + "(C) Copyright Northwind Software 2004, 2006 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n\n"
      + "@(#)01 1.2 ppe.probe_ws/src/java/com/welnomex/wsportal/CredentialVaultData.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 5/18/06 12:39:18\n\n";
	
    private static final String TRACE_COMPONENT =
        "CYN.trc.datacollector.wsportal";

    /**
     * Static, so every instance writes its warnings through the one logger for the wsportal trace
     * component.
     */
    private static final IExtendedLogger TRC_LOGGER =
		LogUtil.getTraceLogger(TRACE_COMPONENT);

    int getCredentialCount = 0;
    long getCredentialTotalTime = 0;
    int setCredentialBinaryCount = 0;
    long setCredentialBinaryTotalTime = 0;
    int setCredentialUserPasswordCount = 0;
    long setCredentialUserPasswordTotalTime = 0;
    int createSlotCount = 0;
    long createSlotTotalTime = 0;
    int deleteSlotCount = 0;
    long deleteSlotTotalTime  = 0 ;
    boolean enabled = false;

    /**
     * These values overlap some MonitoredMethods codes (11 and 15 appear in both), so a code means
     * something only to the class it is passed to.
     */
    public static final byte GET_CREDENTIAL            = 11;
    public static final byte SET_CREDENTIAL_BINARY         = 12;
    public static final byte SET_CREDENTIAL_USERPASSWORD = 13;
    public static final byte CREATE_SLOT           = 14;
    public static final byte DELETE_SLOT      = 15;

    public CredentialVaultData()
    {
    }
    public long startTimer()
    { return System.currentTimeMillis();
    }

    /**
     * Takes a start time, not a duration: start=5000 with the clock at 5120 under DELETE_SLOT adds
     * 1 to deleteSlotCount and 120 to deleteSlotTotalTime; passing a duration here would add
     * nearly the whole clock value instead.
     */
    public void endTimer(byte methodId, long start)
    {
        String methodName = "endTimer(byte methodId, long start)";
        switch(methodId)
        {
        case GET_CREDENTIAL:
            getCredentialCount++;
            getCredentialTotalTime += System.currentTimeMillis()-start;
            break;
        case SET_CREDENTIAL_BINARY:
            setCredentialBinaryCount++;
            setCredentialBinaryTotalTime += System.currentTimeMillis()-start;
            break;
        case SET_CREDENTIAL_USERPASSWORD:
            setCredentialUserPasswordCount++;
            setCredentialUserPasswordTotalTime += System.currentTimeMillis()-start;
            break;
        case CREATE_SLOT:
            createSlotCount++;
            createSlotTotalTime += System.currentTimeMillis()-start;
            break;
        case DELETE_SLOT:
            deleteSlotCount++;
            deleteSlotTotalTime += System.currentTimeMillis()-start;
            break;
        // Any code other than 11 to 15, for example 21, ends here and changes no count.
        default:
          TRC_LOGGER.log(LogLevel.WARN,
                         this,
                         "endTimer(byte methodId, long start)",
                         "CredentialVaultData.endTimer. Invalid methodId "+methodId);
          break;
      }
    }

    public void setEnabled(boolean enabled)
    { this.enabled = enabled;
    }

    public boolean isEnabled()
    { return enabled;
    }

    /**
     * Resets every count and total field; a timer started before clear and ended after it lands in
     * the fresh totals.
     */
    public void clear()
    { getCredentialCount=0;
      getCredentialTotalTime=0 ;
      setCredentialBinaryCount=0;
      setCredentialBinaryTotalTime=0;
      setCredentialUserPasswordCount=0;
      setCredentialUserPasswordTotalTime=0;
      createSlotCount=0;
      createSlotTotalTime=0;
      deleteSlotCount=0;
      deleteSlotTotalTime=0;
    }

    /**
     * One line per field, count before total for each operation, after the class name heading.
     */
    public String toString()
    { StringBuffer buf = new StringBuffer();
      buf.append("com.welnomex.wsportal.CredentialVaultData:");
      buf.append("\ngetCredentialCount=");
      buf.append(getCredentialCount);

      buf.append("\ngetCredentialTotalTime=");
      buf.append(getCredentialTotalTime);

      buf.append("\nsetCredentialBinaryCount=");
      buf.append(setCredentialBinaryCount);

      buf.append("\nsetCredentialBinaryTotalTime=");
      buf.append(setCredentialBinaryTotalTime);

      buf.append("\nsetCredentialUserPasswordCount=");
      buf.append(setCredentialUserPasswordCount);

      buf.append("\nsetCredentialUserPasswordTotalTime=");
      buf.append(setCredentialUserPasswordTotalTime);

      buf.append("\ncreateSlotCount=");
      buf.append(createSlotCount);

      buf.append("\ncreateSlotTotalTime=");
      buf.append(createSlotTotalTime);

      buf.append("\ndeleteSlotCount=");
      buf.append(deleteSlotCount);

      buf.append("\ndeleteSlotTotalTime=");
      buf.append(deleteSlotTotalTime);
      return buf.toString();
    }

    
}
