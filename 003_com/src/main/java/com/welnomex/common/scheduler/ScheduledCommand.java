package com.welnomex.common.scheduler;

import java.util.Calendar;

/**
 * Command that ScheduleManager runs at the times given by cron-like fields. Each field holds the
 * value of the matching Calendar field (minute 0-59, hour 0-23, dayOfMonth 1-31, month
 * Calendar.JANUARY..Calendar.DECEMBER, i.e. 0-11, dayOfWeek Calendar.SUNDAY..Calendar.SATURDAY,
 * i.e. 1-7); -1 matches any value. The next execution time is the first whole minute after now at
 * which every given field matches. Commands are ordered by that time.
 */
public class ScheduledCommand implements Comparable
{
	protected CommandListener command;
	protected int minute = -1;
	protected int hour = -1;
	protected int dayOfMonth = -1;
	protected int month = -1;
	private int dayOfWeek = -1;
	protected long executionTime;

	/**
	 * Leaves every field at -1 and computes no time; a subclass sets its fields and its
	 * executionTime itself.
	 */
	public ScheduledCommand(CommandListener l)
	{
		command = l;
	}

	public ScheduledCommand(int minute, int hour, int dayOfMonth, int month,
			int dayOfWeek, CommandListener l)
	{
		command = l;
		this.minute = minute;
		this.hour = hour;
		this.dayOfMonth = dayOfMonth;
		this.month = month;
		this.dayOfWeek = dayOfWeek;
		scheduleTimer();
	}

	public void fireEvent()
	{
		command.handleCommand(this);
	}

	/**
	 * Moves executionTime to the next matching minute after the current time.
	 */
	public void scheduleTimer()
	{
		executionTime = getNextExecutionTime(System.currentTimeMillis());
	}

	public long getNextExecutionTime()
	{
		return executionTime;
	}

	/**
	 * First whole minute after from at which all given fields match. A combination that no date
	 * has (e.g. day 31 of a 30-day month) gives Long.MAX_VALUE, so the command never fires.
	 */
	protected long getNextExecutionTime(long from)
	{
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(from);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, 1);
		// The Gregorian calendar repeats every 400 years, so every date combination recurs within it.
		Calendar limit = (Calendar)next.clone();
		limit.add(Calendar.YEAR, 400);
		while (next.before(limit))
		{
			if (month != -1 && next.get(Calendar.MONTH) != month)
			{
				next.set(Calendar.DAY_OF_MONTH, 1);
				next.add(Calendar.MONTH, 1);
				next.set(Calendar.HOUR_OF_DAY, 0);
				next.set(Calendar.MINUTE, 0);
			}
			else if ((dayOfMonth != -1 && next.get(Calendar.DAY_OF_MONTH) != dayOfMonth)
					|| (dayOfWeek != -1 && next.get(Calendar.DAY_OF_WEEK) != dayOfWeek))
			{
				next.add(Calendar.DAY_OF_MONTH, 1);
				next.set(Calendar.HOUR_OF_DAY, 0);
				next.set(Calendar.MINUTE, 0);
			}
			else if (hour != -1 && next.get(Calendar.HOUR_OF_DAY) != hour)
			{
				next.add(Calendar.HOUR_OF_DAY, 1);
				next.set(Calendar.MINUTE, 0);
			}
			else if (minute != -1 && next.get(Calendar.MINUTE) != minute)
			{
				next.add(Calendar.MINUTE, 1);
			}
			else
			{
				return next.getTimeInMillis();
			}
		}
		return Long.MAX_VALUE;
	}

	/**
	 * Earlier execution time first; equal times compare as equal.
	 */
	public int compareTo(Object o)
	{
		long other = ((ScheduledCommand)o).executionTime;
		return (executionTime < other) ? -1 : ((executionTime == other) ? 0 : 1);
	}
}
