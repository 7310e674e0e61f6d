/*
 * Keeps a call count and a summed duration for one fixed kind of operation, with an enabled flag
 * that clear leaves alone; toString names the class and both totals.
 */
package com.welnomex.wsportal;

public class AuthAcData
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of Northwind Software\n\n"
      + "5724-L62\n\n"
      + "(C) Copyright Northwind Software 2004, 2006 All Rights Reserved.\n\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n\n"
      + "@(#)99 1.2 ppe.probe_ws/src/java/com/welnomex/wsportal/AuthAcData.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 4/7/08 02:11:00\n\n";
	
    int count = 0;
    long totalTime = 0;
    boolean enabled = false;

    public AuthAcData()
    {
    }
    /**
     * Returns wall-clock milliseconds; the caller subtracts this from a later reading and passes
     * the difference to endTimer.
     */
    public long startTimer()
    { return System.currentTimeMillis();
    }

    public void endTimer(long duration)
    { totalTime += duration;
      count++;
    }

    public void setEnabled(boolean enabled)
    { this.enabled = enabled;
    }

    /**
     * Resets only the totals, so a collector switched on stays on after clear.
     */
    public void clear()
    { count=0;
      totalTime = 0;
    }

    public boolean isEnabled()
    { return enabled;
    }

    @Override
	public String toString()
    { StringBuffer buf = new StringBuffer();
      buf.append("com.welnomex.wsportal.AuthAcData: count=");
      buf.append(count);
      buf.append(", totalTime=");
      buf.append(totalTime);
      return buf.toString();
    }
}
