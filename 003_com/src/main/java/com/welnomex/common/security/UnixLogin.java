package com.welnomex.common.security;

import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.io.InputStream;

//---------------------------------------------------------------------------------------
/**
* <p>Unix login class.
*/
public class UnixLogin {

	// copyright
	private static final String copyright =
			"(c) 2002-2004 Fabrikam Group\n" +
					"All Rights Reserved\n";
	public static final String COPYRIGHT =
			"Licensed Materials - Property of Northwind\n" +
					"5724-L62\n\n\n" +
					"(C) Copyright Northwind Corp. 2005 All Rights Reserved.\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\n\n" +
					"@(#)90   1.5   common/src/java/com/welnomex/common/security/UnixLogin.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 11/16/05 21:08:41\n";

	// message logger for trace information
	public static final String TRACE_LOGGER = "CYN.trc.common";
	/**
	 * Created once per class load; every entry, exit and exception trace in this class goes to the
	 * CYN.trc.common logger.
	 */
	private static final IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);

	// attributes

	// location of authentication scripts
	static String AUTHENTICATE_DIR = null;

	// result constants
	static final int RC_AUTHENTICATED = 1;
	/**
	 * The authenticate script's exit code is compared with these values, so they must stay equal
	 * to the codes the script returns.
	 */
	static final int RC_USER_EXISTS = 2;
	static final int RC_USER_NOT_FOUND = 3;
	static final int RC_INVALID_ARGS = 255;

	/**
	 * Filled lazily on the first trace call that needs the class name; until then it is null.
	 */
	static Class unixLoginClass;
	
	// operations

	/**
	* <p>static initializer.
	*/
    static
    {
        // get the local directory
        String authenticatePath = System.getProperty("am.home");
        // When am.home is unset the directory stays null and validate returns false without
        // running anything. Example: "/opt/am" and "/opt/am/" both give "/opt/am/bin/".
        if (authenticatePath != null) {
        	if (authenticatePath.endsWith("/"))
        		AUTHENTICATE_DIR = authenticatePath + "bin/";
        	else
        		AUTHENTICATE_DIR = authenticatePath + "/bin/";
        }
    }

	/**
	* <p>Validate user/password.
	*
	* @param user user name to validate
	* @param password to validate
	*
	* @return true if valid, otherwise false
	*/
	public static boolean validate(String user, String password) {
		String method = "validate(String user, String password) ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			Object[] oParms = new Object[2];
			oParms[0] = user;
			oParms[1] = "********";
			// The password is replaced by a mask before it reaches the trace log; only the user
			// name is recorded.
			traceLogger.entry(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, oParms);
		}
		// make sure we have a directory to work with
		if (AUTHENTICATE_DIR == null) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, false);
			}
			// Without this check the script path would become "nullauthenticate".
			return false;
		}

		// authenticate the user
		int rc = authenticate(user, password);

		// return our return code
		if (rc == RC_AUTHENTICATED) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, true);
			}
			return true;
		} else {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, false);
			}
			return false;
		}
	}

	//------------------------------------------------------------------------------------
	/**
	* <p>Determine if a user exists in the unix system.
	*
	* @param user name to validate
	*
	* @return true if user exists, or password problem otherwise false
	*
	*/
	public static boolean userExists(String user) {
		String method = "userExists(String user) ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			Object[] oParms = new Object[1];
			oParms[0] = user;
			traceLogger.entry(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, oParms);
		}
		// authenticate the user
		int rc = authenticate(user, "xxx");

		// return our return code
		if ((rc == RC_AUTHENTICATED) || (rc == RC_USER_EXISTS)) {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, true);
			}
			return true;
		} else {
			if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
				traceLogger.exit(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, false);
			}
			return false;
		}
	}

	//------------------------------------------------------------------------------------
	/**
	* <p>Runs the authenticate script for the given user/password.
	*
	* @param username user name to validate
	* @param password to validate
	*
	* @return the exit code of the authenticate script
	*/
	private static int authenticate(String username, String password) {
		String method = "authenticate(String username, String password) ";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			Object[] oParms = new Object[2];
			oParms[0] = username;
			oParms[1] = "********";
			traceLogger.entry(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method, oParms);
		}
		// authenticate the user
		String fileName = "authenticate";
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			// pass user and password as separate arguments so they cannot add arguments of their own
			process = runtime.exec(new String[] {AUTHENTICATE_DIR + fileName, String.valueOf(username), String.valueOf(password)});
			try {
				process.getOutputStream().close();
			} catch (IOException e3) {
			}
			final Process proc = process;
			Thread errDrain = new Thread() {
				public void run() {
					drain(proc.getErrorStream());
				}
			};
			errDrain.start();
			drain(process.getInputStream());
			// The exit value can only be read after the process ends, so this wait has to come
			// before exitValue.
			process.waitFor();
		} catch (IOException e) {
			traceLogger.exception(LogLevel.ERROR,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method,e);
		} catch (InterruptedException e2) {
			traceLogger.exception(LogLevel.ERROR,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method,e2);
			Thread.currentThread().interrupt();
			process.destroy();
			process = null;
		}

		// return our return code
		if (traceLogger.isLogging(LogLevel.DEBUG_MID)) {
			traceLogger.exit(LogLevel.DEBUG_MID,((unixLoginClass == null) ? (unixLoginClass = classForName("com.welnomex.common.security.UnixLogin")) : unixLoginClass).getName(), method);
		}
		// The return value is the script's raw exit code; callers compare it with the RC_
		// constants. When the script could not be started there is no code: -1 matches none.
		return (process == null) ? -1 : process.exitValue();
	}

    private static void drain(InputStream in) {
        byte[] buf = new byte[1024];
        try {
            while (in.read(buf) != -1) {
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * This turns the checked ClassNotFoundException into an Error, so the trace calls need no try
     * block.
     */
    static Class classForName(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
