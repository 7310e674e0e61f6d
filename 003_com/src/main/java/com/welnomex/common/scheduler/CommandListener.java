package com.welnomex.common.scheduler;

/**
 * Receives a ScheduledCommand from ScheduleManager each time the command's execution time is
 * reached.
 */
public interface CommandListener
{
	public void handleCommand(ScheduledCommand command);
}
