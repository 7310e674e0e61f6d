/*
 * Runs external commands for the update service and supplies small OS helpers. Every runShell and
 * runCommand overload ends in runCommand(CmdArg[], long, Properties). That method logs a quoted
 * command line with hidden arguments masked, starts the process, drains stdout and stderr on
 * reader threads, and waits for the exit within a timeout before it returns a CommandResult.
 * CmdArg carries each argument with an optional hide flag and strips one surrounding pair of
 * double quotes. The other helpers detect Windows, pick the script extension, escape backslashes
 * and build a platform label from the OS name, the CPU architecture and the application server
 * bitness.
 */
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
 * Class with various OS helper functions and constants.
 */
public class OsUtils {

    private static final Logger logger = Logger.get(OsUtils.class);

    /**
     * Ten minutes: 1000 * 60 * 10 = 600000 ms, used by the overloads that take no timeout.
     */
    public static final long DEFAULT_TIMEOUT = 1000 * 60 * 10;  // in ms

    /**
     * Executes command from inside of a shell.
     *
     * @param cmd String with command to be executed
     * @return CommandResult with stdout, stderr and return code
     */
    public static CommandResult runShell(String cmd) throws UpdateException
    {
        return runShell(cmd, DEFAULT_TIMEOUT, null);
    }

    /**
     * Wraps cmd as the single script argument of cmd.exe /c on Windows or /bin/sh -c elsewhere, so
     * the shell handles pipes and redirections in cmd. When env is non-null it replaces the
     * inherited child environment instead of adding to it.
     */
    public static CommandResult runShell(String cmd, long timeout, Properties env) throws UpdateException
    {
        String[] cmds = new String[3];
        if (isWindows()) {
            cmds[0] = "cmd.exe";
            cmds[1] = "/c";
        } else {
            cmds[0] = "/bin/sh";
            cmds[1] = "-c";
        }
        cmds[2] = cmd;

        CmdArg shellCmd = new CmdArg(cmd);
        // The constructor strips one leading and one trailing quote. Resetting value keeps cmd
        // exactly as given, so a command such as "a" b "c" reaches the shell with its outer quotes
        // intact.
        shellCmd.value = cmd;
        return runCommand(new CmdArg[] {new CmdArg(cmds[0]), new CmdArg(cmds[1]), shellCmd}, timeout, env);
    }

    /**
     * Executes command and collects its stdout, stderr and return code.
     *
     * @param cmdArray Command to be executed
     */
    public static CommandResult runCommand(String[] cmdArray) throws UpdateException
    {
        return runCommand(cmdArray, DEFAULT_TIMEOUT, null);
    }

    /**
     * Each string becomes a visible CmdArg, so it is logged as given, minus one surrounding pair
     * of quotes.
     */
    public static CommandResult runCommand(String[] cmdArray, long timeout, Properties env) throws UpdateException
    {
        CmdArg[] args = new CmdArg[cmdArray.length];
        for (int i = 0; i < cmdArray.length; i++) {
            args[i] = new CmdArg(cmdArray[i]);
        }
        return runCommand(args, timeout, env);
    }

    /**
     * Accepts a list that mixes Strings and CmdArgs. Strings are replaced in the caller's own list
     * by visible CmdArgs, while CmdArgs keep their hide flag. Any other element type fails the
     * String cast.
     */
    public static CommandResult runCommand(ArrayList args, long timeout, Properties env) throws UpdateException
    {
        ListIterator  iter = args.listIterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (!(o instanceof CmdArg)) {
                iter.set(new CmdArg((String)o, false));
            }
        }
        CmdArg[] argArr = new CmdArg[args.size()];
        args.toArray(argArr);
        return runCommand(argArr, timeout, env);
    }

    public static CommandResult runCommand(CmdArg[] args, long timeout, Properties env) throws UpdateException
    {
        ArrayList pwords = new ArrayList();
        try {
            StringBuffer cmdLine = new StringBuffer();
            for (int i = 0; i < args.length; i++) {
                // Each argument is logged inside quotes and shows as ***** when hidden. The
                // masking touches only the log line, and the real value still goes to exec.
                cmdLine.append('\"');
                if (args[i].hideArg) {
                    cmdLine.append("*****");
                } else {
                    cmdLine.append(args[i].value);
                }
                cmdLine.append("\" ");
            }
            logger.info("Running command: {0}", cmdLine);

            String[] cmdArray = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                cmdArray[i] = args[i].value;
            }
            Process process;
            if (env != null) {
                String[] penv = new String[env.size()];
                int i = 0;
                // Each entry becomes one KEY=value string. The array is sized by env.size(), so
                // every slot is filled.
                for (Iterator iter = env.entrySet().iterator(); iter.hasNext();) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    penv[i] = new StringBuffer().append(entry.getKey()).append("=").append(entry.getValue()).toString();
                    i++;
                }
                process = Runtime.getRuntime().exec(cmdArray, penv);
            } else {
                process = Runtime.getRuntime().exec(cmdArray);
            }

            long startTime = System.currentTimeMillis();

            // Both readers start right after exec and before any wait, so the child is not stalled
            // on a full output pipe while this thread waits.
            StreamReaderThread stdOutReader = new StreamReaderThread(process.getInputStream(), "stdout: {0}");
            stdOutReader.start();
            
            StreamReaderThread stdErrReader = new StreamReaderThread(process.getErrorStream(), "stderr: {0}");
            stdErrReader.start();

            boolean wsadminScriptRunning = false;
            if (args.length > 0) {
                // The check is a substring test of the first argument against wsadmin.bat on
                // Windows or wsadmin.sh elsewhere, so a full path to the script also matches.
                String wsadminScript = new StringBuffer().append("wsadmin").append(getWasShellExt()).toString();
                if (args[0].value.indexOf(wsadminScript) > -1){
                    wsadminScriptRunning = true;
                }
            }
            // For wsadmin the process is waited for up to the timeout, and its streams are closed
            // so the readers can finish even if a child of wsadmin keeps the pipes open.
            if (wsadminScriptRunning) {
                // wait for wsadmin to terminate before closing its streams
                ProcessWaitThread wsadminWait = new ProcessWaitThread(process);
                wsadminWait.start();
                // join waits at most timeout ms, and the streams are closed afterwards even if
                // wsadmin has not exited yet.
                wsadminWait.join(timeout);

                // close streams so that the threads are not in full fledged deadlock
                process.getInputStream().close();
                process.getErrorStream().close();
            }

            // Each join may take up to the full timeout, so the total wait can exceed timeout.
            stdOutReader.join(timeout);
            stdErrReader.join(timeout);

            // Reader failures are checked before the liveness test, so an I/O error is reported
            // instead of a timeout.
            Throwable err = stdOutReader.getThrowable();
            if (err != null) {
                throw new UpdateException("Failed to read process output: {0}", err);
            }
            err = stdErrReader.getThrowable();
            if (err != null) {
                throw new UpdateException("Failed to read process output: {0}", err);
            }

            if (!stdOutReader.isAlive() && !stdErrReader.isAlive()) {
                long afterStreamsClosed = System.currentTimeMillis();
                // The exit wait gets the timeout left after the streams closed, with a floor of
                // one minute. With 600000 ms and streams closed after 120000 ms, the wait is
                // 480000 ms, logged as 480 seconds. If 650000 ms had passed, the wait would be
                // 60000 ms.
                timeout -= (afterStreamsClosed - startTime);
                if (timeout <= 0) {
                    timeout = 60000;
                }
                logger.info("The child process closed streams, waiting {0} seconds for process to terminate", new Long(timeout / 1000));
                //
                // The child process closed the streams, it should be ready to terminate any time
                //

                CommandResult commandResult = new CommandResult();
                ProcessWaitThread procWait = new ProcessWaitThread(process);
                procWait.start();
                procWait.join(timeout);
                // A waiter that is still alive means the process has not exited. The waiter is
                // interrupted and the process is killed before the timeout is reported.
                if (procWait.isAlive()) {
                    procWait.interrupt();
                    process.destroy();
                    throw new UpdateException("Timedout waiting for the command to complete.");
                }
                // The lines are taken from the readers only now, after both have finished.
                commandResult.returnCode = procWait.getRc();
                commandResult.stdOut = stdOutReader.getLines();
                commandResult.stdErr = stdErrReader.getLines();

                logger.info("Command exited with code {0}", new Integer(commandResult.returnCode));
                return commandResult;
            } else {
                // A reader still running after its join means the output did not end in time, so
                // the process is killed and both readers are interrupted.
                process.destroy();
                stdOutReader.interrupt();
                stdErrReader.interrupt();
                throw new UpdateException("Timedout waiting for the command to complete.");
            }
        }
        catch (Exception e){
            // Any exception raised in the block, including the UpdateExceptions thrown above, is
            // caught here and wrapped in a new UpdateException with this message.
            throw new UpdateException("Failed to execute process: {0}", e);
        }
    }

    /**
     * Doubles every backslash, so C:\a\b becomes C:\\a\\b. The final substring appends the text
     * after the last backslash, and a path without backslashes comes back unchanged.
     */
    public static String escapeBackwardSlashes(String path)
    {
        StringBuffer sb = new StringBuffer();

        int oldIndex = 0;
        int index = 0;
        while ((index = path.indexOf('\\', oldIndex)) != -1) {
            sb.append(path.substring(oldIndex, index));
            sb.append("\\\\");
            oldIndex = index + 1;
        }
        sb.append(path.substring(oldIndex));
        return sb.toString();
    }


    /**
     * Pairs an argument value with a flag that masks the value only in the logged command line.
     */
    public static class CmdArg
    {
    	String value;
    	boolean hideArg = false;
    	
        public CmdArg(String arg)
        {
            value = trimDoubleQuotes(arg);
        }

        public CmdArg(String arg, boolean hideArg)
        {
            value = trimDoubleQuotes(arg);
            this.hideArg = hideArg;
        }

        /**
         * Removes at most one quote from each end. "a b" becomes a b and "a becomes a. A lone "
         * becomes empty, because the length check stops the same character from counting as both
         * quotes. An empty string stays empty.
         */
        private String trimDoubleQuotes(String value)
        {
            String result = "";
            if (value.length() > 0) {
                int start = 0;
                int end = value.length();

                if (value.charAt(0) == '"') {
                    ++start;
                }

                if (value.length() > start && value.charAt(value.length() - 1) == '"') {
                    --end;
                }

                result = value.substring(start, end);
            }

            return result;
        }


    }

    /**
     * Filled only when the command completes normally. returnCode comes from the wait thread, and
     * the two lists hold the output the readers collected.
     */
    public static class CommandResult
    {
        public int returnCode;
        public ArrayList stdOut;
        public ArrayList stdErr;
    }

    public static boolean isWindows()
    {
        // A case-sensitive prefix test on the os.name system property.
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static String getWasShellExt()
    {
        return isWindows() ? ".bat" : ".sh";
    }

    /**
     * Maps an OS name to a platform label. Only the exact value linux is refined by os.arch: s390
     * gives zlinux and ppc gives linux-ppc, and ppc is checked second, so it wins if both appear.
     * With a 64-bit application server, names starting with windows get -amd64, linux-ppc becomes
     * linux-ppc64, plain linux becomes linux-amd64, and anything else, zlinux included, gets -64,
     * so aix becomes aix-64.
     */
    public static String createOsSubstitution(String osName) throws UpdateException {
        String rez = osName;
        if (osName.equals("linux")) {
            String arch = System.getProperty("os.arch").trim().toLowerCase(Locale.US);
            if (arch.indexOf("s390") != -1) {
                rez = "zlinux";
            }
            if (arch.indexOf("ppc") != -1) {
                rez = "linux-ppc";
            }
        }

        if (ProductEnvironment.getAppServerBitness() == 64) {
            if (rez.startsWith("windows")) {
                rez += "-amd64";
            } else if (rez.indexOf("linux-ppc") != -1){
                rez += "64";
            } else if (rez.equals("linux")) {
                rez +="-amd64";
            } else {
                rez += "-64";
            }
        }

        return rez;
    }

}
