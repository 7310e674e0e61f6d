/*
 * Checks how ScheduledCommand computes the next run after a given instant from minute, hour,
 * day-of-month, month and weekday fields. A field of -1 leaves it open, and a combination that
 * never occurs gives Long.MAX_VALUE.
 */
package com.welnomex.common.scheduler;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ScheduledCommandTest {

   /**
    * Builds the instant in the default time zone, so months are zero-based like the Calendar
    * constants passed in.
    */
   private static long time(int year, int month, int day, int hour, int minute, int second) {
      return new GregorianCalendar(year, month, day, hour, minute, second).getTimeInMillis();
   }

   private static ScheduledCommand command(int minute, int hour, int dayOfMonth, int month, int dayOfWeek) {
      return new ScheduledCommand(minute, hour, dayOfMonth, month, dayOfWeek, null);
   }

   @Test
   public void dailyTimeAlreadyPassedMovesToTomorrow() {
      long from = time(2025, Calendar.MARCH, 10, 14, 30, 20);
      assertEquals(time(2025, Calendar.MARCH, 11, 14, 30, 0), command(30, 14, -1, -1, -1).getNextExecutionTime(from));
      // With minute 5 and any hour, 14:05 has already passed at 14:30:20, so the next hour's
      // 15:05:00 is chosen.
      assertEquals(time(2025, Calendar.MARCH, 10, 15, 5, 0), command(5, -1, -1, -1, -1).getNextExecutionTime(from));
      // With every field open, the command runs at the next whole minute, 14:31:00, because
      // results carry zero seconds.
      assertEquals(time(2025, Calendar.MARCH, 10, 14, 31, 0), command(-1, -1, -1, -1, -1).getNextExecutionTime(from));
   }

   @Test
   public void dateFieldsMustAllMatch() {
      long from = time(2025, Calendar.MARCH, 10, 14, 30, 20);
      // next Friday the 13th at 09:00
      assertEquals(time(2025, Calendar.JUNE, 13, 9, 0, 0), command(0, 9, 13, -1, Calendar.FRIDAY).getNextExecutionTime(from));
      // Feb 29 only in a leap year
      assertEquals(time(2028, Calendar.FEBRUARY, 29, 0, 0, 0), command(0, 0, 29, Calendar.FEBRUARY, -1).getNextExecutionTime(from));
      // no April 31st
      assertEquals(Long.MAX_VALUE, command(0, 0, 31, Calendar.APRIL, -1).getNextExecutionTime(from));
   }

   @Test
   public void leapDayOnWeekdayMoreThanEightYearsAhead() {
      // The expected run is many years out because most leap days fall on other weekdays, so the
      // search must go past several leap years.
      long from = time(2025, Calendar.MARCH, 10, 14, 30, 20);
      // next Feb 29 that falls on a Monday
      assertEquals(time(2044, Calendar.FEBRUARY, 29, 0, 0, 0), command(0, 0, 29, Calendar.FEBRUARY, Calendar.MONDAY).getNextExecutionTime(from));
   }
}
