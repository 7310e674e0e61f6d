/*
 * Keeps a call count and a summed duration for one labelled kind of operation, beside an on/off
 * flag that neither endTimer nor clear touches; toString prints the label with both totals.
 */
package com.welnomex.wsportal;

public class AggregateData
{
	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Northwind Software\n\n"
		+ "5724-L62\n\n"
		+ "(C) Copyright Northwind Software 2004, 2006 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Northwind Software.\n\n"
		+ "@(#)98 1.2 ppe.probe_ws/src/java/com/welnomex/wsportal/AggregateData.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 2/5/07 17:32:51\n\n";

	int count = 0;
	long totalTime = 0;
	boolean enabled = false;
	String type;

	public AggregateData(String type)
	{
		super();
		this.type = type;
	}

	public long startTimer()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Expects an elapsed duration, not the value from startTimer; with count=2 and totalTime=100,
	 * endTimer(250) gives count=3 and totalTime=350.
	 */
	public void endTimer(long duration)
	{
		totalTime += duration;
		count++;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void clear()
	{
		count = 0;
		totalTime = 0;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

    @Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Aggregate data for ");
		buf.append(type);
		buf.append(": count=");
		buf.append(count);
		buf.append(", totalTime=");
		buf.append(totalTime);
		return buf.toString();
	}
}
