/*
 * Locates and prepares the generic Unix support resources: the shell support script, the
 * locked-file handler script and a verification jar, all named under "genericunixppk/". At build
 * time it puts helper classes and those resources into the archive. At run time it copies scripts
 * to temp files, makes the handler executable and runs functions of the support script as separate
 * processes. The copied paths live in static fields, so the initialize methods must run before
 * getgulfHandler or invokeShellScriptSupport give useful results. Debug output is switched on by
 * the genericunix.debug system property.
 */
package com.installshield.wizard.platform.genericunix.utils;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileUtils;
import com.installshield.util.ProcessExecException;
import com.installshield.wizard.service.ServiceBuilderSupport;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * This is a utility class for the Generic Unix PPK. It provides common supporting methods.
 */
public class GenericUnixUtils {
    private static final String guShellScriptSupport = "gushellsupport.sh";
    private static final String guLauncherScript = "scriptlauncherstub.sh";
    private static final String gulockedFileSupport = "gulf.sh";
    private static final String verifyJar = "Verify.jar";
    private static boolean initialized = false;

    /**
     * Temp path of the copied locked-file handler; null until initializeLockedFilesHandlerSupport
     * gets a non-null URL.
     */
    private static String gulfHandler;

    /**
     * Temp path of the copied support script; set once by initializeShellScriptSupport, and
     * invokeShellScriptSupport refuses to run while it is null.
     */
    private static String shellScriptSupport;

    /**
     * Filled lazily by addHelperClassesToArchive, so repeated archive builds do each Class.forName
     * lookup only once.
     */
    static Class genericUnixPlatformClass;

    static Class genericUnixUtilsClass;

    static Class genericUnixShellInterfaceClass;

    public static void addHelperClassesToArchive(ServiceBuilderSupport support)
            throws IOException {
        if (genericUnixPlatformClass == null) {
            genericUnixPlatformClass = loadClass("com.installshield.wizard.platform.genericunix.GenericUnixPlatform");
        }
        support.putClass(genericUnixPlatformClass.getName());

        if (genericUnixUtilsClass == null) {
            genericUnixUtilsClass = loadClass("com.installshield.wizard.platform.genericunix.utils.GenericUnixUtils");
        }
        support.putClass(genericUnixUtilsClass.getName());

        if (genericUnixShellInterfaceClass == null) {
            genericUnixShellInterfaceClass = loadClass("com.installshield.wizard.platform.genericunix.utils.GenericUnixShellInterface");
        }
        support.putClass(genericUnixShellInterfaceClass.getName());
    }

    public static void addNativeSupportToArchive(
            ServiceBuilderSupport support, WizardServices services)
            throws IOException {
        // Each entry is a resource name such as "genericunixppk/gulf.sh"; the same string is used
        // to fetch the URL and as the name stored in the archive.
        String[] nativeResources = {
                GenericUnixUtils.getGenericUnixPPKHome() + guShellScriptSupport,
                GenericUnixUtils.getGenericUnixPPKHome() + verifyJar,
                GenericUnixUtils.getGenericUnixPPKHome()
                        + gulockedFileSupport };

        for (int i = 0; i < nativeResources.length; i++) {
            URL nativeURL = services.getResource(nativeResources[i]);
            support.putResource(nativeURL, nativeResources[i]);
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked lookup failure into an unchecked error, so the archive methods
            // need not declare it.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public static void debug(String msg) {
        // Any value of the property, even an empty one, turns output on; only its absence keeps
        // debug silent.
        String dbg = System.getProperty("genericunix.debug");
        if (dbg != null) {
            System.out.println("gu.dbg: " + msg);
        }
    }

    public static void debug(Throwable t) {
        String dbg = System.getProperty("genericunix.debug");
        if (dbg != null) {
            t.printStackTrace();
        }
    }

    public static String getGenericUnixLauncher() {
        return guLauncherScript;
    }

    public static String getGenericUnixLockedFileSupport() {
        return gulockedFileSupport;
    }

    public static String getGenericUnixPPKHome() {
        return "genericunixppk/";
    }

    public static String getGenericUnixShellScriptSupport() {
        return guShellScriptSupport;
    }

    public static String getPlatformLauncherResource() {
        // For example "genericunixppk/" plus "scriptlauncherstub.sh" gives
        // "genericunixppk/scriptlauncherstub.sh".
        return getGenericUnixPPKHome() + getGenericUnixLauncher();
    }

    public static String getVerifyClassResource() {
        return getGenericUnixPPKHome() + verifyJar;
    }

    public static String getgulfHandler() {
        return gulfHandler;
    }

    public static void initializeLockedFilesHandlerSupport(URL url,
            String fileName) throws IOException {
        // With a null URL nothing is copied or made executable, and gulfHandler keeps its earlier
        // value, which is null on first use.
        if (url != null) {
            gulfHandler = FileUtils.createTempFile(url, fileName);
            FileUtils.clearTempFile(gulfHandler);
            // mark the parent directory too
            FileUtils.clearTempFile(new File(gulfHandler).getParent());
        } else {
            GenericUnixUtils
                    .debug("Warning: Error initializing locked file handler. Locked files may not be removed");
        }

        if (url != null) {
            Runtime rt = Runtime.getRuntime();
            // The handler is made executable only when it was created above.
            String command = "chmod 744 \"$1\"";
            // The path goes in as "$1" so the shell does not parse spaces or special characters in
            // it; waitFor ensures the mode is set before the handler can be run.
            Process p = rt.exec(new String[] { "sh", "-c", command, "sh", gulfHandler });
            try {
                p.waitFor();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that waitFor cleared, so the caller can still see
                // the interrupt.
                Thread.currentThread().interrupt();
            } finally {
                // Closes all three pipes of the chmod process so its file handles are released,
                // since its output is never read.
                p.getInputStream().close();
                p.getErrorStream().close();
                p.getOutputStream().close();
            }
        }
    }

    /**
     * Copies the shell support script to a temp file under its own name; only the first call
     * copies, later calls keep that copy.
     */
    public static synchronized void initializeShellScriptSupport(URL url,
            String fileName) throws IOException {
        if (shellScriptSupport == null) {
            shellScriptSupport = FileUtils.createTempFile(url, fileName);
            GenericUnixUtils
                    .debug("shell script support is initialized at location =" + shellScriptSupport);
        }
    }

    /**
     * Runs one function of the shell support script: args[0] is the function name, the rest its
     * arguments. Returns what the function printed, without the line end.
     */
    public static String invokeShellScriptSupport(String[] args)
            throws ProcessExecException {
        if (shellScriptSupport == null) {
            throw new ProcessExecException("shell script support is not initialized");
        }
        // The script path comes first, then the function name and its arguments: args
        // {"getFileOwner", "/etc/passwd"} become {script path, "getFileOwner", "/etc/passwd"}.
        String[] command = new String[args.length + 1];
        command[0] = shellScriptSupport;
        System.arraycopy(args, 0, command, 1, args.length);
        CommandResult result = CommandUtils.executeCommand("sh", command);
        // A nonzero exit becomes an exception naming the function and carrying the trimmed error
        // output.
        if (result.getExitCode() != 0) {
            throw new ProcessExecException(args[0] + " failed with exit code "
                    + result.getExitCode() + ": " + result.getStderr().trim());
        }
        String output = result.getStdout();
        // Only one trailing newline is removed: "root\n" gives "root", while "a\n\n" gives "a\n".
        return output.endsWith("\n") ? output.substring(0, output.length() - 1) : output;
    }
}
