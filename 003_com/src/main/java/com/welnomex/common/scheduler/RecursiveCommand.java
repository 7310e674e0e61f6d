/*
 * Computes and keeps the next run time of a command that repeats daily, weekly or monthly, and
 * hands the command to its listener when fired. Each constructor stores the timing fields and
 * calls the matching schedule method once; that first call builds a Calendar from the current time
 * and the given hour, minute, weekday or day of month, then clears firstTime. Later calls through
 * scheduleTimer and reschedule pick the method by the recurrence string and advance the saved
 * Calendar by one period, so each new time is counted from the last computed run rather than from
 * now. getNextExecutionTime exposes the result in epoch milliseconds.
 */
package com.welnomex.common.scheduler;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Calendar;
import java.util.Date;

public class RecursiveCommand extends ScheduledCommand
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n\n"
			+ "\n(C) Copyright Acme Ltd. 2005 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n"
			+ "@(#)84   1.6   common/src/java/com/welnomex/common/scheduler/RecursiveCommand.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 7/27/07 13:40:33\n"; //$NON-NLS-1$

	private static final String copyright = "(c) 2004 " //$NON-NLS-1$
			+ "Bluefin Labs Ltd." //$NON-NLS-1$
			+ "\n" //$NON-NLS-1$
			+ "All Rights Reserved" //$NON-NLS-1$
			+ "\n"; //$NON-NLS-1$
	public static final String ID = "@(#) 84 1.6@(#)\n"; //$NON-NLS-1$
	public static final String MAINT = "@(#) PK49911"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN.trc.common";

	private static final IExtendedLogger traceLogger = LogUtil
			.getTraceLogger(TRACE_LOGGER);

	protected ScheduleManager manager_ = null;
	protected String pattern_ = "";
	protected String recurrence_ = "";
	protected boolean daily_ = false;
	protected boolean weekly_ = false;
	protected boolean monthly_ = false;
	/**
	 * Number of weeks added per weekly run; later runs add one week when it is -1, and on the
	 * first run -1 means a past time is not moved forward.
	 */
	protected int weekOfYear = -1;
	/**
	 * Calendar.DAY_OF_WEEK value for weekly runs (Calendar.SUNDAY is 1); -1 keeps today's weekday.
	 */
	protected int dayOfWeek = -1;
	/**
	 * True until the first schedule call; it decides between computing from the current time and
	 * advancing previousCalendar.
	 */
	private boolean firstTime = true;
	/**
	 * Shared counter that hands out instance numbers from 0 upward, read and incremented in
	 * createID.
	 */
	static private int Id = 0;

	private int id = -1;
	/**
	 * Last computed run time; later schedule calls change this same object in place and keep it as
	 * the base for the next period.
	 */
	private Calendar previousCalendar = null;

	/**
	 * Daily form: -1 for hours keeps the current hour and -1 for mins means minute 0; the first
	 * run time is set before the constructor returns.
	 */
	public RecursiveCommand(String frequency, int hours, int mins,
			CommandListener l, ScheduleManager mgr)
	{
		super(l);
		createID();
		manager_ = mgr;
		command = l;
		recurrence_ = frequency;
		hour = hours;
		minute = mins;

		scheduleDailyTimer();
	}

	/**
	 * Weekly form: weeks is the step in weeks between runs and day a Calendar.DAY_OF_WEEK value.
	 */
	public RecursiveCommand(String frequency, int weeks, int day, int hours,
			int mins, CommandListener l, ScheduleManager mgr)
	{
		super(l);
		createID();
		manager_ = mgr;
		command = l;
		recurrence_ = frequency;
		weekOfYear = weeks;
		dayOfWeek = day;
		hour = hours;
		minute = mins;

		scheduleWeeklyTimer();
	}

	/**
	 * Monthly form: date is the target day of month, clamped to each month's length, and months is
	 * the step in months between runs.
	 */
	public RecursiveCommand(String frequency, String pattern, int date,
			int months, int hours, int mins, CommandListener l,
			ScheduleManager mgr)
	{
		super(l);
		createID();
		manager_ = mgr;
		command = l;
		recurrence_ = frequency;
		pattern_ = pattern;
		dayOfMonth = date;
		month = months;
		hour = hours;
		minute = mins;

		scheduleMonthlyTimer();
	}

	private synchronized void createID()
	{
		final String method = "createID() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		id = Id++;

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	public synchronized void scheduleDailyTimer()
	{
		final String method = "scheduleDailyTimer() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		logMesg("In scheduleDailyTimer..."); //$NON-NLS-1$

		Calendar nextInstance = null;
		// After the first call, step the saved Calendar one day forward; the time of day carries
		// over unchanged.
		if (!firstTime)
		{
			nextInstance = previousCalendar;
			nextInstance.add(Calendar.DAY_OF_YEAR, 1);
			executionTime = nextInstance.getTime().getTime();
			previousCalendar = nextInstance;
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.exit(LogLevel.DEBUG_MID, this, method);
			return;
		}
		firstTime = false;
		nextInstance = Calendar.getInstance();
		if (hour != -1)
			nextInstance.set(Calendar.HOUR_OF_DAY, hour);
		if (minute != -1)
			nextInstance.set(Calendar.MINUTE, minute);
		else
			nextInstance.set(Calendar.MINUTE, 0);
		nextInstance.set(Calendar.SECOND, 0);
		
		// If today's slot has passed, move to tomorrow; e.g. at 14:30 with hour 9 and minute 0 the
		// slot 09:00 is already past, so the first run is 09:00 the next day.
		if (nextInstance.getTime().getTime() < Calendar.getInstance().getTime()
				.getTime())
		{
			nextInstance.add(Calendar.DAY_OF_YEAR, 1);
		}

		executionTime = nextInstance.getTime().getTime();
		previousCalendar = nextInstance;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	public synchronized void scheduleWeeklyTimer()
	{
		final String method = "scheduleWeeklyTimer() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		logMesg("In scheduleWeeklyTimer..."); //$NON-NLS-1$

		Calendar nextInstance = null;
		if (!firstTime)
		{
			nextInstance = previousCalendar;
			// Step by weekOfYear weeks, or by one week when it is -1; e.g. weekOfYear 2 gives a
			// run every second week.
			if (weekOfYear != -1)
				nextInstance.add(Calendar.WEEK_OF_YEAR, weekOfYear);
			else
				nextInstance.add(Calendar.WEEK_OF_YEAR, 1);
			executionTime = nextInstance.getTime().getTime();
			previousCalendar = nextInstance;
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.exit(LogLevel.DEBUG_MID, this, method);
			return;
		}
		firstTime = false;
		nextInstance = Calendar.getInstance();
		if (hour != -1)
			nextInstance.set(Calendar.HOUR_OF_DAY, hour);
		if (minute != -1)
			nextInstance.set(Calendar.MINUTE, minute);
		else
			nextInstance.set(Calendar.MINUTE, 0);
		nextInstance.set(Calendar.SECOND, 0);
		// Setting DAY_OF_WEEK moves within the current calendar week, so the result can fall
		// before today.
		if (dayOfWeek != -1)
			nextInstance.set(Calendar.DAY_OF_WEEK, dayOfWeek);

		// A past slot is pushed ahead by weekOfYear weeks only when that is set; with -1 the first
		// time stays as computed.
		if (nextInstance.getTime().getTime() < Calendar.getInstance().getTime()
				.getTime() && weekOfYear != -1)
		{
			nextInstance.add(Calendar.WEEK_OF_YEAR, weekOfYear);
		}

		executionTime = nextInstance.getTime().getTime();
		previousCalendar = nextInstance;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	public synchronized void scheduleMonthlyTimer()
	{
		final String method = "scheduleMonthlyTimer() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		logMesg("In scheduleMonthlyTimer..."); //$NON-NLS-1$

		Calendar nextInstance = null;
		if (!firstTime)
		{
			nextInstance = previousCalendar;
			// Resetting to day 1 before adding months keeps a clamped day from carrying over: with
			// dayOfMonth 31, Feb 28 becomes Feb 1, then Mar 1, then Mar 31 instead of staying on
			// the 28th.
			nextInstance.set(Calendar.DAY_OF_MONTH, 1);

			if (month != -1)
				nextInstance.add(Calendar.MONTH, month);
			else
				nextInstance.add(Calendar.MONTH, 1);

			// Clamp the target day to the new month's length, e.g. 31 becomes 30 in April and 28
			// or 29 in February.
			int maxDay = nextInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
			int newDay = 0;
			if (maxDay >= dayOfMonth)
				newDay = dayOfMonth;
			else
				newDay = maxDay;
			nextInstance.set(Calendar.DAY_OF_MONTH, newDay);

			executionTime = nextInstance.getTime().getTime();
			previousCalendar = nextInstance;
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.exit(LogLevel.DEBUG_MID, this, method);
			return;
		}
		firstTime = false;
		nextInstance = Calendar.getInstance();
		if (hour != -1)
			nextInstance.set(Calendar.HOUR_OF_DAY, hour);
		if (minute != -1)
			nextInstance.set(Calendar.MINUTE, minute);
		else
			nextInstance.set(Calendar.MINUTE, 0);
		nextInstance.set(Calendar.SECOND, 0);
		// Take the current month's length and clamp the target day to it, so a day such as 31
		// stays valid in a shorter month.
		nextInstance.set(Calendar.DAY_OF_MONTH, 1);
		int maxDay = nextInstance.getActualMaximum(Calendar.DAY_OF_MONTH);
		int newDay = 0;
		if (maxDay >= dayOfMonth)
			newDay = dayOfMonth;
		else
			newDay = maxDay;
		nextInstance.set(Calendar.DAY_OF_MONTH, newDay);

		// If this month's slot has passed, save it and recurse; firstTime is already false, so the
		// recursive call advances one period, sets executionTime and writes the exit trace for
		// this call as well.
		if (nextInstance.getTime().getTime() < Calendar.getInstance().getTime()
				.getTime())
		{
			previousCalendar = nextInstance;
			scheduleMonthlyTimer();
		}
		else
		{
			executionTime = nextInstance.getTime().getTime();
			previousCalendar = nextInstance;
			if (traceLogger.isLogging(LogLevel.DEBUG_MID))
				traceLogger.exit(LogLevel.DEBUG_MID, this, method);
		}
	}

	public long getNextExecutionTime()
	{
		return executionTime;
	}

	/**
	 * Exercise entry point: with no arguments only minute is set, to 0; with five it reads minute,
	 * hour, day of month, month and weekday in that order; any other count returns at once, and
	 * only hour and minute reach the daily command.
	 */
	public static void main(String[] argv)
	{
		final String method = "main(String[] argv) ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms =
			{ argv };
			traceLogger.entry(LogLevel.DEBUG_MID,
							  ((recursiveCommandClass == null)
									  ? (recursiveCommandClass = classForName("com.welnomex.common.scheduler.RecursiveCommand")) //$NON-NLS-1$
									  : recursiveCommandClass).getName(), method, oParms);
		}

		int minute = -1;
		int hour = -1;
		int dayOfMonth = -1; // not used.
		int month = -1;
		int dayOfWeek = -1;

		int i = 0;
		if (argv.length == 0)
			minute = 0;
		else if (argv.length == 5)
		{
			minute = Integer.parseInt(argv[i++]);
			hour = Integer.parseInt(argv[i++]);
			dayOfMonth = Integer.parseInt(argv[i++]);
			month = Integer.parseInt(argv[i++]);
			dayOfWeek = Integer.parseInt(argv[i++]);
		}
		else
			return;

		RecursiveCommand command = new RecursiveCommand("daily",
														hour,
														minute,
														null,
														new ScheduleManager());

		// Construction already computed the first run; each scheduleTimer call moves it one more
		// day forward, four days in all, and the null listener is never reached because nothing
		// here calls fireEvent.
		command.scheduleTimer();
		command.scheduleTimer();
		command.scheduleTimer();
		command.scheduleTimer();

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID,
							 ((recursiveCommandClass == null)
									 ? (recursiveCommandClass = classForName("com.welnomex.common.scheduler.RecursiveCommand")) //$NON-NLS-1$
									 : recursiveCommandClass).getName(), method);
	}

	/**
	 * Multi-line dump of the timing fields followed by the seconds until the next run; integer
	 * division truncates, and a run already due shows a negative count.
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer("RecursiveCommand: \n"); //$NON-NLS-1$

		result.append(" Recuurence" + "   :  " + recurrence_ + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		result.append(" Minute" + "       :  " + minute + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append(" Hour" + "         :  " + hour + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append(" DayOfWeek" + "    :  " + dayOfWeek + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append(" WeekOfYear" + "   :  " + weekOfYear + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append(" DayOfMonth" + "   :  " + dayOfMonth + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append(" Month" + "        :  " + month + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		result.append(" NextTime" + "     :  " + executionTime + ", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Date now = new Date();
		long nextTime = (executionTime - now.getTime()) / 1000;
		result.append("" + nextTime + " seconds from now."); //$NON-NLS-1$ //$NON-NLS-2$

		return result.toString();
	}

	public void fireEvent()
	{
		final String method = "fireEvent() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		// Passes this command to the listener given at construction; ScheduleManager reschedules
		// it afterwards through scheduleTimer.
		command.handleCommand(this);

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	public void scheduleTimer()
	{
		final String method = "scheduleTimer() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		// reschedule is protected, so a subclass can replace the step taken after each firing.
		reschedule();

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	protected void reschedule()
	{
		final String method = "reschedule() ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.entry(LogLevel.DEBUG_MID, this, method);

		// Case-insensitive match; the checks are separate ifs, and a value matching none leaves
		// executionTime unchanged.
		if (recurrence_.equalsIgnoreCase("daily")) //$NON-NLS-1$
		{
			scheduleDailyTimer();
		}
		if (recurrence_.equalsIgnoreCase("weekly")) //$NON-NLS-1$
		{
			scheduleWeeklyTimer();
		}
		if (recurrence_.equalsIgnoreCase("monthly")) //$NON-NLS-1$
		{
			scheduleMonthlyTimer();
		}
		
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	private void logMesg(String mesg)
	{
		final String method = "logMesg(String mesg) ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			Object[] oParms =
			{ mesg };
			traceLogger.entry(LogLevel.DEBUG_MID, this, method, oParms);
		}

		// The message is written at DEBUG_MIN with a fixed prefix, while the entry and exit around
		// it use DEBUG_MID.
		traceLogger.log(LogLevel.DEBUG_MIN,
						this,
						method,
						"### RecursiveCommand : " + mesg); //$NON-NLS-1$

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
			traceLogger.exit(LogLevel.DEBUG_MID, this, method);
	}

	// Lazily loaded Class object for RecursiveCommand, used for trace output
	static Class recursiveCommandClass;

	// Loads a class by name, reporting a missing class as NoClassDefFoundError
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked exception into an Error, so the lazy class lookups in main need no
			// try block.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
