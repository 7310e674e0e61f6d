/*
 * Runs external programs as child processes and collects their exit code and output lines, and
 * offers OS checks and path helpers. Each runCommand overload and runShell ends in the CmdArg[]
 * version of runCommand. That version logs the command line with hidden arguments masked, starts
 * the process with Runtime.exec, drains stdout and stderr on reader threads, and waits within a
 * timeout. runShell wraps a command string in cmd.exe /c or /bin/sh -c, and longFileNameToShort
 * uses it to ask cmd.exe for a Windows short path. createOsSubstitution calls
 * ProductEnvironment.getAppServerBitness, which caches its answer in a static field and on
 * non-Windows hosts runs a command itself.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class OsUtils {
    private final static Logger logger = Logger.get(OsUtils.class);
    
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, computed in int arithmetic without overflow before widening
     * to long.
     */
    public final static long DEFAULT_TIMEOUT = 30 * 60 * 1000; // 30 minutes.
    
    public static final String ITCAM_ERROR_TOKEN = "ITCAM-ERROR";
    public static final String ITCAM_SUCCESS_TOKEN = "ITCAM-SUCCESS";
    
    private static final String OS_NAME_OS400 = "OS/400";

    /**
     * MessageFormat pattern: {0} becomes the path, and cmd's %~sg prints the short (8.3) form of
     * the loop variable.
     */
    private final static String EXTRACT_CMD =
        "for %g in (\"{0}\") do @echo %~sg";
    
    public static CommandResult runShell(String cmd)
    throws UpdateException {
        return runShell(cmd, DEFAULT_TIMEOUT, null);
    }

    /**
     * The whole command string goes to the shell as one argument, so the shell, not exec, splits
     * it into words and handles quoting.
     */
    public static CommandResult runShell(String cmd, long timeout, Properties environment)
    throws UpdateException {
        String[] cmds = new String[3];
        if (isWindows()) {
            cmds[0] = "cmd.exe";
            cmds[1] = "/c";
        } else {
            cmds[0] = "/bin/sh";
            cmds[1] = "-c";
        }
        
        cmds[2] = cmd;

        // The CmdArg constructor strips one leading and one trailing quote, so the raw string is
        // put back. Without this, a command of "foo" bar would reach the shell as foo" bar.
        CmdArg shellCmd = new CmdArg(cmd);
        shellCmd.value = cmd;
        return runCommand(new CmdArg[] {new CmdArg(cmds[0]), new CmdArg(cmds[1]), shellCmd}, timeout, environment);
    }

    public static CommandResult runCommand(String[] cmdArray)
    throws UpdateException {
        return runCommand(cmdArray, DEFAULT_TIMEOUT, null);
    }

    public static CommandResult runCommand(String[] cmdArray, long timeout, Properties
            environment)
            throws UpdateException {
        // Convert string array to CmdArg array
        CmdArg[] args = new CmdArg[cmdArray.length];
        // Each element passes through trimDoubleQuotes, so "C:\My Dir\x" becomes C:\My Dir\x. exec
        // passes each array element as a single argument, so the quotes are not needed.
        for (int i = 0; i < cmdArray.length; i++) {
            args[i] = new CmdArg(cmdArray[i]);
        }
        return runCommand(args, timeout, environment);
    }

    /**
     * The caller's list is changed in place: every String element is replaced by a non-hidden
     * CmdArg before the array is built.
     */
    public static CommandResult runCommand(ArrayList/*<String or CmdArg>*/ args,
                                           long timeout, Properties environment)
    throws UpdateException {
        for (ListIterator iter = args.listIterator(); iter.hasNext(); ) {
            Object o = iter.next();
            if (!(o instanceof CmdArg)) {
                iter.set(new CmdArg((String)o, false));
            }
        }

        CmdArg[] argArr = new CmdArg[args.size()];
        args.toArray(argArr);
        return runCommand(argArr, timeout, environment);
    }

    public static CommandResult runCommand(CmdArg[] args, long timeout, Properties environment)
    throws UpdateException {
        ArrayList cmdArgs = new ArrayList();
        
        try {
            // Output the command line
            StringBuffer cmdLine = new StringBuffer();
            // Each argument is wrapped in quotes for the log, and hidden ones appear as *****
            // there. The real value is still passed to the process.
            for (int i = 0; i < args.length; i++) {
                cmdLine.append('"');
                if (args[i].hideArg) {
                    cmdLine.append("*****");
                } else {
                    cmdLine.append(args[i].value);
                }
                cmdLine.append("\" ");
            }
            logger.info("Running command: {0}", cmdLine);

            // Convert the arguments to a string array
            String[] cmdArray = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                cmdArray[i] = args[i].value;
            }
            //Launch the Command
            Process process;
            // A non-null environment replaces the inherited environment completely, so callers
            // must include any variables the child needs, such as PATH.
            if (environment != null) {
                String[] penv = new String[environment.size()];
                //convert Properties to a String[] of key=value pairs
                int i = 0;
                for (Iterator iter = environment.entrySet().iterator(); iter.hasNext(); i++) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    penv[i] = new StringBuffer().append(entry.getKey()).append("=").
                        append(entry.getValue()).toString();
                }
                process = Runtime.getRuntime().exec(cmdArray,penv);
            } else {
                process = Runtime.getRuntime().exec(cmdArray);
            }
            final long startTime = System.currentTimeMillis();
            // redirect input and error streams

            // stdout
            StreamReaderThread stdOutReader = new StreamReaderThread(process.getInputStream(), "stdout: {0}");
            stdOutReader.start();
            // stderr
            StreamReaderThread stdErrReader = new StreamReaderThread(process.getErrorStream(), "stderr: {0}");
            stdErrReader.start();
                                   
            // Wait for the main process first
            ProcessWaitThread firstWait = new ProcessWaitThread(process);
            firstWait.start();
            // If the process has not finished within the timeout, execution simply continues; the
            // real check comes after the second wait.
            firstWait.join(timeout);
            
            // Give the reader threads up to 10 seconds to reach the end of the output, then close
            // the process streams
            long readersDeadline = System.currentTimeMillis() + 10000;
            stdOutReader.join(10000);
            stdErrReader.join(Math.max(1, readersDeadline - System.currentTimeMillis()));
            process.getOutputStream().close();
            process.getErrorStream().close();

            final long afterStreamsClosed = System.currentTimeMillis();
            // The second wait gets the time left of the original timeout. For example, a timeout
            // of 1,800,000 ms with 1,805,000 ms already used gives -5,000, which becomes a 60,000
            // ms grace period.
            timeout = timeout - (afterStreamsClosed - startTime);
            if (timeout <= 0) timeout = 60*1000;
            
            //Wait for the process to complete and get the exit code
            logger.info("The child process closed streams, waiting {0} seconds for process to terminate", timeout/1000L);
            CommandResult commandResult = new CommandResult();
            
            ProcessWaitThread procWait = new ProcessWaitThread(process);
            procWait.start();
            procWait.join(timeout);
            
            // The process is still running after both waits, so it is destroyed and the call fails
            // instead of returning a partial result.
            if (procWait.isAlive()) {
                procWait.interrupt();
                // note: no waitFor() call
                process.destroy();
                throw new UpdateException("Timedout waiting for the command to complete.");
            }
            
            commandResult.returnCode = procWait.getRc();
            commandResult.stdOut = stdOutReader.getLines();
            commandResult.stdErr = stdErrReader.getLines();
            
            logger.info("Command exited with code {0}", new Integer(commandResult.returnCode));
            
            return commandResult;
        } catch (Exception e) {
            throw new UpdateException("Failed to execute process: {0}", e);
        }
    }
  
    /**
     * Replace '\' by '\\' in the path
     */
    public static String escapeBackwardSlashes(String path) {
        StringBuffer sb = new StringBuffer();
        int index;
        int oldIndex = 0;
        // Each pass copies the text before the next backslash and then two backslashes. For
        // example, a\b copies a, then \\, then b after the loop, giving a\\b.
        for ( index = 0; (index = path.indexOf('\\', oldIndex)) != -1; oldIndex = index + 1) {
            sb.append(path.substring(oldIndex, index));
            sb.append("\\\\");
        }
        sb.append(path.substring(oldIndex));
        return sb.toString();
    }
    
    public static boolean isWindows() {
        // A prefix match, so any os.name starting with Windows counts.
        return System.getProperty("os.name").startsWith("Windows");
    }
    
    public static String getWasShellExt() {
        return isWindows()?".bat":".sh";
    }

    
    /**
     * Create OS substitution literal which is used to identify certain prerequisites.
     * Eg. execpacks and servicepacks
     */
    public static String createOsSubstitution(String osName) throws UpdateException {
        // Example on a 64-bit JVM: linux with os.arch s390x gives zlinux, then zlinux-64. ppc64
        // gives linux-ppc64, and x86_64 gives linux-amd64. The ppc check runs second, so it wins
        // if both substrings appear.
        String rez = osName;
        
        if (osName.equals("linux")) {
            // find out what "distribution" are we running on
            String arch = System.getProperty("os.arch").trim().toLowerCase(Locale.US);
            if (arch.indexOf("s390") != -1) {
                rez = "zlinux";
            } 
            
            if (arch.indexOf("ppc") != -1) {
            	rez = "linux-ppc";
            }
        }
        
        // On non-Windows hosts the first call may run the file command; its answer is cached for
        // all later calls.
        if (ProductEnvironment.getAppServerBitness() == 64) {
        	if (rez.startsWith("windows")) {
        		rez = rez + "-amd64";
        		
        	} else if (rez.indexOf("linux-ppc") != -1){
    			rez = rez + "64";
        	} else if (rez.equals("linux")){
        		rez = rez + "-amd64";
        	} else {
        		rez = rez + "-64";
        	}
        }
        return rez;
    }
    
    public static boolean isOS400() {
        // An exact match, unlike isWindows, which checks only a prefix.
        return System.getProperty("os.name").equals(OS_NAME_OS400);
    }
    
    public static boolean isUnix() {
        // XXX Should we handle other types of machines? AS/400?
        return !isWindows();
    }
    
    public static String longFileNameToShort(String winPath)
                throws UpdateException {
        // Non-Windows paths, paths to files that do not exist and paths that cannot be made
        // canonical are all returned unchanged.
        if (isWindows()) {
            // determine canonical form of the path (fix slash-dot, slash-dot-dot etc.)
            String canonicalWinPath;
            try {
                File winFile = new File(winPath);
    
                // file must exist to continue
                if (!winFile.exists()) {
                    return winPath;
                }
                
                // The canonical form resolves . and .. segments before the path is handed to cmd.
                canonicalWinPath = winFile.getCanonicalPath();
            } catch (IOException e) {
                // could not convert to canonical form: just give up
                return winPath;
            }

            String fullExtractCmd = MessageFormat.format(EXTRACT_CMD, new String[] { canonicalWinPath });
            CommandResult result = runShell(fullExtractCmd);
            if (result.returnCode == 0) {
                // On success, the first stdout line, the short name echoed by the for loop, is the
                // result.
                return (String)result.stdOut.get(0);
            } else {
                // We failed to get the short path, return original long path
                return winPath;
            }
        } else {
            return winPath;
        }
    }


    /**
     * Holds the exit code and the lines each reader thread collected, stored once the process has
     * ended.
     */
    public static class CommandResult {
        public int returnCode;
        public ArrayList stdOut;
        public ArrayList stdErr;
    }

    public static class CmdArg {
        /**
         * hideArg only masks the value in the logged command line.
         */
        boolean hideArg = false;
        String value;

        public CmdArg(String arg) {
            value = trimDoubleQuotes(arg);
        }

        public CmdArg(String arg, boolean hideArg) {
            value = trimDoubleQuotes(arg);
            this.hideArg = hideArg;
        }

        /**
         * Removes at most one leading and one trailing quote. A lone '"' counts only as the leading
         * quote and gives an empty string. An empty input stays empty.
         */
        private String trimDoubleQuotes(String value) {
            String result = "";
            if (value.length() > 0) {
                int start = 0;
                int end = value.length();
            
                if (value.charAt(0) == '"') start++;
                // The end > start check stops a lone " from being removed as both the leading and
                // the trailing quote, which would make substring(1, 0) throw. For example, "abc
                // gives abc.
                if (end > start && value.charAt(value.length() - 1) == '"') end--;
            
                result = value.substring(start, end);
            }
            
            return result;
        }
    }
}
