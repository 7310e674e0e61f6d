/*
 * Starts external commands, either directly or through the platform shell, and collects their exit
 * code and output, bounded by a timeout. runShell wraps the command text in cmd.exe /c or /bin/sh
 * -c and calls runCommand. runCommand drains stdout and stderr on two StreamReaderThreads, waits
 * for both, then waits for the exit code on a ProcessWaitThread using whatever time remains. Also
 * provides small platform helpers that check for Windows and choose the script extension.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.resources.CoreMessageBundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/****************************************************************************/
/** Utility routines
 */
/****************************************************************************/
public class OsUtils
{
	private static final Logger logger = Logger.get( OsUtils.class );
	/**
	 * 600000 ms, or ten minutes, used by the overloads that take no timeout. It limits the stream
	 * reading first, and only the remainder is left for the exit wait.
	 */
	public static final long	DEFAULT_TIMEOUT	= 600000L;

	/**************************************************************************/
	/** Return value for runCommand 
	 */
	public static class CommandResult
	{
		/**
		 * The value returned by waitFor. stdOut and stdErr hold what the two reader threads
		 * collected, and both are set only after the process has exited in time.
		 */
		public int	   returnCode;
		public ArrayList stdOut;
		public ArrayList stdErr;
	};

	
	/**************************************************************************/
	/** Run shell command and return result
	 */
	/**************************************************************************/
	public static CommandResult runShell(String cmd) throws UpdateException
	{
		return runShell(cmd, DEFAULT_TIMEOUT, null);
	}

	
	/**************************************************************************/
	/** Run shell command with timeout and return result
	 */
	/**************************************************************************/
	public static CommandResult runShell(String cmd, long timeout, Properties env) throws UpdateException
	{
		// Three elements, so the whole cmd string reaches the shell as a single argument and the
		// shell handles quoting, pipes and redirection.
		String[] cmds = new String[3];
		if( isWindows() )
		{
			cmds[0] = "cmd.exe";
			cmds[1] = "/c";
		}
		else
		{
			cmds[0] = "/bin/sh";
			cmds[1] = "-c";
		}
		
		cmds[2] = cmd;
		return runCommand( cmds, timeout, env );
	}
	
	
	/**************************************************************************/
	/** Run command
	 */
	/**************************************************************************/
	public static CommandResult runCommand( String[] cmdArray ) throws UpdateException
	{
		return runCommand( cmdArray, DEFAULT_TIMEOUT, null );
	}
	
	/**************************************************************************/
	/** Run command and waits for the result with timeout
	 */
	/**************************************************************************/
	public static CommandResult runCommand( String[] cmdArray, long timeout, Properties env ) throws UpdateException
	{
		ArrayList stdOut = new ArrayList();
		try
		{
			StringBuffer cmdLine = new StringBuffer();
			// The quoting is only for the log line; exec receives cmdArray unchanged.
			for(int i = 0; i < cmdArray.length; ++i)
			{
				cmdLine.append('"'); 
				cmdLine.append(cmdArray[i]); 
				cmdLine.append("\" "); // including a space
			}
			logger.info(CoreMessageBundle.MSG_RUNCMD, cmdLine);
			
			Process process;			
			// With a non-null envp, Runtime.exec gives the child only these variables and nothing
			// is inherited from this process; with null, the child inherits the current
			// environment.
			if (env != null) {
				// convert properties to string array
				String [] penv = new String[env.size()];
				int i = 0;
				for (Iterator iter = env.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry)iter.next();
					// Each entry becomes NAME=value, so key PATH with value /bin gives
					// "PATH=/bin".
					penv[i] = new StringBuffer().append(entry.getKey()).append("=").append(entry.getValue()).toString();
					++i;
				}
				
				process = Runtime.getRuntime().exec(cmdArray,penv);
			} else {
				process = Runtime.getRuntime().exec(cmdArray);
			}
			
			long startTime = System.currentTimeMillis();
			
			// Each pipe is drained on its own thread, so a child that writes a lot to one stream
			// does not block on a full pipe while the other is being read.
			StreamReaderThread stdOutReader = new StreamReaderThread(process.getInputStream(), CoreMessageBundle.MSG_STDOUT);
			stdOutReader.start();
			StreamReaderThread stdErrReader = new StreamReaderThread(process.getErrorStream(), CoreMessageBundle.MSG_STDERR);
			stdErrReader.start();
	
			// Each join waits up to the full timeout, so the two joins in sequence can take up to
			// twice that long in total.
			stdOutReader.join(timeout);
			stdErrReader.join(timeout);
			
			// Read errors are checked before the timeout test, so a failed reader is reported as
			// MSG_ERROR_READING_STD even if the other reader is still running.
			Throwable err = stdOutReader.getThrowable();
			if ( err != null )
			{
				throw new UpdateException( CoreMessageBundle.MSG_ERROR_READING_STD, err );
			}
			err = stdErrReader.getThrowable();
			if ( err != null )
			{
				throw new UpdateException( CoreMessageBundle.MSG_ERROR_READING_STD, err );
			}
			
			// A reader that is still alive has not reached the end of its stream. The process is
			// destroyed first so the streams can close, and then the readers are interrupted.
			if ( stdOutReader.isAlive() || stdErrReader.isAlive() )
			{	// timeout
				process.destroy();
				stdOutReader.interrupt();
				stdErrReader.interrupt();
				throw new UpdateException( CoreMessageBundle.MSG_TIMEOUT );
			}
			else
			{	// Wait for process
				// The exit wait gets what is left of the budget: 600000 - 598000 leaves 2000 ms.
				// If nothing is left (zero or less), a fixed 60000 ms is allowed instead.
				long afterStreamsClosed = System.currentTimeMillis();
				timeout -= (afterStreamsClosed - startTime);
				
				if( timeout<=0 )
					timeout = 60000;
				logger.info( CoreMessageBundle.MSG_CMD_STREAMS_CLOSED, new Long( timeout/1000 ) );
				
				CommandResult commandResult = new CommandResult();
				// waitFor runs on a separate thread, which lets join(timeout) put a limit on a
				// wait that would otherwise have none.
				ProcessWaitThread procWait = new ProcessWaitThread( process );
				procWait.start();
				procWait.join(timeout);
				if( procWait.isAlive() )
				{
					procWait.interrupt();
					process.destroy();
					throw new UpdateException( CoreMessageBundle.MSG_TIMEOUT );
				}
				commandResult.returnCode = procWait.getRc();
				commandResult.stdOut = stdOutReader.getLines();
				commandResult.stdErr = stdErrReader.getLines();
				logger.info( CoreMessageBundle.MSG_COMMAND_RC, new Integer( commandResult.returnCode ) );
				return commandResult;
			}
		} 
		catch (Exception e)
		{
			// Any failure here, including IOException from exec and InterruptedException from the
			// joins, is rethrown wrapped in MSG_PROC_EXEC with the cause attached.
			throw new UpdateException( CoreMessageBundle.MSG_PROC_EXEC, e );
		}
	}
	
	/**************************************************************************/
	/** Search and replace '\' with '\\'
	 */
	/**************************************************************************/
	public static String escapeBackwardSlashes(String path)
	{
		StringBuffer sb = new StringBuffer();
		int index;
		int oldIndex = 0;
		// Each backslash is copied as two backslashes and the text between them is kept as it is,
		// so C:\a\b becomes C:\\a\\b. A path with no backslash comes back unchanged, and a null
		// path throws NullPointerException.
		for ( ; ( index = path.indexOf('\\', oldIndex) ) != -1; )
		{
			sb.append(path.substring(oldIndex, index));
			sb.append("\\\\");
			oldIndex = index + 1;
		}
		sb.append(path.substring(oldIndex));
		return sb.toString();
	}
	
	/**************************************************************************/
	/** Returns true for Windows OS
	 */
	/**************************************************************************/
	public static boolean isWindows()
	{
		// Matches any os.name that begins with "Windows", whatever the edition.
		return System.getProperty("os.name").startsWith("Windows");
	}

	/**************************************************************************/
	/** Returns ".bat" for Windows, ".sh" for non-Windows
	 */
	/**************************************************************************/
	public static String getWasShellExt()
	{
		return isWindows() ? ".bat" : ".sh";
	}
}
