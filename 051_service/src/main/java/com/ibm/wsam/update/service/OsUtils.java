package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * Operating System utilities
 * 
 */
public class OsUtils {
    

	private static final Logger logger = 
		Logger.get(com.ibm.wsam.update.service.OsUtils.class);

	/**
	 * The default timeout for shell commands (10 min)
	 */
	public static final long DEFAULT_TIMEOUT = 1000 * 60 * 10;


	/**
	* This method executes a command using the default shell ( /bin/sh or cmd.exe).
	* @param cmd The command to run e.g. echo "hello"
	* @return CommandResult object
	* @throws UpdateException
	*/
	public static CommandResult runShell(String cmd) throws UpdateException {
		return runShell(cmd, DEFAULT_TIMEOUT, null);
	}

	/**
	* This method executes a command using the default shell ( /bin/sh or cmd.exe)
	* with a timeout.
	* @param cmd The command to run e.g. echo "hello"
	* @param timeout The timeout in milliseconds.
	* @param env The environment to pass in to the command. null means inherit the parent environment.
	* @return CommandResult object
	* @throws UpdateException
	*/
	public static CommandResult runShell(String cmd, long timeout, Properties env) throws UpdateException {
		String cmds[] = new String[3];
	
		if (isWindows()) {
			cmds[0] = "cmd.exe";
			cmds[1] = "/c";
		} else {
			cmds[0] = "/bin/sh";
			cmds[1] = "-c";
		}
	
		// The whole command goes to the shell as a single argument, so quoting and splitting are
		// left to the shell.
		cmds[2] = cmd;
		return runCommand(cmds, timeout, env);
	}

	/**
	 * Executes a command given as an array of the command and its parameters.
	 * @param cmdArray The command to run e.g. { "/bin/sh", "-c", "echo Hello" }
	 * @return CommandResult object
	 * @throws UpdateException
	 */
	public static CommandResult runCommand(String[] cmdArray) throws UpdateException {
		return runCommand(cmdArray, DEFAULT_TIMEOUT, null);
	}
	
	/**
	 * @param cmdArray The command to run e.g. { "/bin/sh", "-c", "echo Hello" }
	 * @param timeout The timeout in milliseconds.
	 * @param env The environment to pass in to the command. null means inherit the parent environment.
	 * @return CommandResult object
	 * @throws UpdateException
	 */
	public static CommandResult runCommand(String[] cmdArray, long timeout, Properties env) throws UpdateException {
		// Arguments built from plain strings are never hidden and are logged in full.
		CmdArg argArray[] = new CmdArg[cmdArray.length];
		for (int i = 0; i < cmdArray.length; i++ ) {
			argArray[i] = new CmdArg(cmdArray[i]);
		}
		return runCommand(argArray, timeout, env);
	}
	
	/**
	 * @param args An ArrayList of CmdArgs or Strings. 
	 * @param timeout The timeout in milliseconds.
	 * @param env The command's environment or null.
	 * @return CommandResult object
	 * @throws UpdateException
	 */
	public static CommandResult runCommand(ArrayList args, long timeout, Properties env) throws UpdateException {
		// Plain String elements are replaced in the caller's own list with CmdArg objects, so the
		// passed list is changed by this call.
		for (ListIterator iter = args.listIterator(); iter.hasNext();) {
			Object o = iter.next();
			if (!(o instanceof CmdArg))
				// Args are logged by default
				iter.set(new CmdArg((String) o, false));
		}
		CmdArg argArray[] = new CmdArg[args.size()];
		args.toArray(argArray);
		return runCommand(argArray, timeout, env);
	}
	
	/**
	 * Executes a command using the tokenized command and parameters.
	 * @param args The command to run i.e. an array containing 
	 * the command and arguments .
	 * @param timeout The timeout in milliseconds.
	 * @param env The environment to pass in to the command. null means inherit the parent environment.
	 * @return CommandResult object
	 * @throws UpdateException
	 */
	public static CommandResult runCommand(CmdArg[] args, long timeout, Properties env) throws UpdateException {
		
		//
		// The return object
		//
		CommandResult commandResult = null;
		ArrayList lines = new ArrayList();
		
		try {
			//
			// Log the command in the trace before it is run.
			//
			StringBuffer cmdLine = new StringBuffer();
			for (int i = 0; i < args.length; i++) {
			    cmdLine.append('"');
			    // Hidden arguments are masked only in the log line; the real value is still passed
			    // to the process.
			    if (args[i].hideArg)
			        cmdLine.append("*****");
			    else
			        cmdLine.append(args[i].value);
			    cmdLine.append("\" ");
			}
			logger.info("Running command: {0}", cmdLine);
	
			// Start the external process
			Process process;
			String cmdArray[] = new String[args.length];
			for (int i = 0; i < args.length; i++)
			    cmdArray[i] = args[i].value;
			if (env != null) { 
				// Passing an environment replaces the inherited one entirely, so any variable the
				// command needs must be in env; each entry becomes "key=value".
				String penv[] = new String[env.size()];
				int i = 0;
				for (Iterator iter = env.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					penv[i] = new StringBuffer().append(entry.getKey())
					.append("=").append(entry.getValue()).toString();
					i++;
				}
				process = Runtime.getRuntime().exec(cmdArray, penv);
	
			} else {
				process = Runtime.getRuntime().exec(cmdArray);
			}
		
			long startTime = System.currentTimeMillis(); 
			
			// Both pipes are drained on separate threads so a child that fills one pipe while the
			// other is unread cannot block forever.
			StreamReaderThread stdOutReader = new StreamReaderThread(process
					.getInputStream(), "stdout: {0}");
			stdOutReader.start();
	
			StreamReaderThread stdErrReader = new StreamReaderThread(process
					.getErrorStream(), "stderr: {0}");
			stdErrReader.start();
	
			// This will return when the streams are closed.
			stdOutReader.join(timeout);
			stdErrReader.join(timeout);
	
			Throwable err = stdOutReader.getThrowable();
	
			if (err != null)
				throw new UpdateException("Failed to read process output: {0}", err);
	
			err = stdErrReader.getThrowable();
	
			if (err != null)
				throw new UpdateException("Failed to read process output: {0}", err);
	
			// A reader still alive means the child kept its streams open past the wait; the
			// process is destroyed and the readers interrupted before failing.
			if (stdOutReader.isAlive() || stdErrReader.isAlive()) {
	
				process.destroy();
				stdOutReader.interrupt();
				stdErrReader.interrupt();
	
				throw new UpdateException("Timedout waiting for the command to complete.");
			}
			
//			Calculate the time that we have left for the process
			long afterStreamsClosed = System.currentTimeMillis();
			// Only the time not spent reading output is left for the exit wait, e.g. a 600000 ms
			// timeout with 450000 ms spent reading leaves 150000 ms.
			timeout = timeout - (afterStreamsClosed - startTime);
			
			// If reading used up the whole budget, the process still gets one more minute (60000
			// ms) to exit rather than failing at once.
			if (timeout <= 0) 
				timeout = 1000 * 60;
	
			logger.info("The child process closed streams, waiting {0} seconds for process to terminate",
				new Long(timeout/1000));
			
            // Fields stay at their defaults until the process has exited within the timeout.
            commandResult = new CommandResult();
			
			// The exit wait runs on its own thread so a bounded join can be used; a child that
			// never exits is destroyed and reported as a timeout.
			ProcessWaitThread procWait = new ProcessWaitThread(process);
			
			procWait.start();
			procWait.join(timeout);
			if (procWait.isAlive()) {
				// Timedout waiting for process to exit
				procWait.interrupt();
				process.destroy();
				throw new UpdateException("Timedout waiting for the command to complete.");
			} else {
				//
				// Set the return code into the command result object.
				commandResult.returnCode = procWait.getRc();    
				//
				// Get the buffers from the stream readers 
				commandResult.stdOut = stdOutReader.getLines();
				commandResult.stdErr = stdErrReader.getLines();
			}
	
			logger.info("Command exited with code {0}", new Integer(commandResult.returnCode));
	
		} catch (Exception e) {
			// Every checked or runtime failure in this method, including the timeout exceptions
			// thrown above, is rewrapped into this one exception.
			throw new UpdateException("Failed to execute process: {0}", e);
		}
		
		return commandResult;
	}

	// Escape \
	public static String escapeBackwardSlashes(String path) {
		StringBuffer sb = new StringBuffer();
        int index = 0;
        int oldIndex = 0;

        // Each backslash is doubled, e.g. C:\a\b becomes C:\\a\\b; a string with no backslash
        // comes back unchanged. A null path throws.
        while ((index = path.indexOf('\\', oldIndex)) != -1) {
            sb.append(path.substring(oldIndex, index));
            sb.append("\\\\");

            oldIndex = index + 1;
        }

        sb.append(path.substring(oldIndex));

        return sb.toString();
	}

	public static boolean isWindows() {
		// Throws if the os.name property is unset; the match is case sensitive on the Windows
		// prefix.
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static String getWasShellExt() {

		if (isWindows()) {
			return ".bat";
		} else {
			return ".sh";
		}
	}

    public static class CommandResult {
		public int returnCode;
		public ArrayList stdOut;
		public ArrayList stdErr;
	}

	public static class CmdArg {
		
		/**
		 * Defaults to false, so an argument is logged unless hiding is asked for.
		 */
		boolean hideArg; // Do not log the argument
		String value;
		
		public CmdArg(String arg) {
			this.value = arg;
		}
		
		public CmdArg(String arg, boolean hideArg) {
			this.value = arg;
			this.hideArg = hideArg;
		}
	}

	/**
	 * Builds the OS name used for substitution, taking the Linux
	 * architecture (s390, ppc) and a 64 bit application server into account.
	 * @param osName the base OS name, e.g. windows or linux
	 * @return the OS substitution name, e.g. zlinux, linux-ppc64, windows-amd64
	 * @throws UpdateException
	 */

	public static String createOsSubstitution(String osName) throws UpdateException {
		String rez = osName;

		if (osName.equals("linux")) {
			String arch = System.getProperty("os.arch").trim().toLowerCase(Locale.US);
			if (arch.indexOf("s390") != -1) {
				rez = "zlinux";
			} 
			
			// The ppc check runs after the s390 check, so an arch containing both would end up as
			// linux-ppc.
			if (arch.indexOf("ppc") != -1) {
				rez = "linux-ppc";
			}
		}
		
		// The suffix depends on the name so far, e.g. linux becomes linux-amd64, linux-ppc becomes
		// linux-ppc64 and zlinux becomes zlinux-64.
		if (ProductEnvironment.getAppServerBitness() == 64) {
			if (rez.startsWith("windows")) {
				rez += "-amd64";
			} else if (rez.indexOf("linux-ppc") != -1) {
				rez += "64";
			} else if (rez.equals("linux")) {
				rez += "-amd64";
			} else {
				rez += "-64";
			}
		}

		return rez;
	}
	
}
