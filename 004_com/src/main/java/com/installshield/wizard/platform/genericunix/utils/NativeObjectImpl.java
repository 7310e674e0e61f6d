package com.installshield.wizard.platform.genericunix.utils;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class NativeObjectImpl implements NativeObject {
    // name of executable
    private String exeName;

    // the process that creates native object is referred here
    private Process process;

    // variables to read from the stream
    private PrintWriter out;

    private BufferedReader stdoutStream;

    private BufferedReader stderrStream;

    private static final String ERROR = "ERROR";

    /**
     * The helper has to print this exact line and then a supported version line before it is used;
     * otherwise the constructor throws.
     */
    private static final String magicNumber = "829498192872947";

    private static final String[] supportedVersions = { "1" };

    StringBuffer buffer = new StringBuffer();

    // constructor
    public NativeObjectImpl(String exeName) throws IOException, ServiceException {
        this.exeName = exeName;
        this.process = Runtime.getRuntime().exec(exeName);
        this.out = new PrintWriter(process.getOutputStream());
        this.stdoutStream = new BufferedReader(new InputStreamReader(
                process.getInputStream()));
        this.stderrStream = new BufferedReader(new InputStreamReader(
                process.getErrorStream()));

        // negotiate magic number and version
        String magicRead = stdoutStream.readLine();
        if (magicNumber.equals(magicRead)) {
            String version = stdoutStream.readLine();
            boolean versionSupported = false;
            for (int i = 0; i < supportedVersions.length; i++) {
                if (supportedVersions[i].equals(version)) {
                    versionSupported = true;
                    break;
                }
            }
            if (versionSupported == false) {
                abandonProcess();
                throw new ServiceException(NativeObject.NATIVE_OBJECT_ERROR);
            }
        } else {
            abandonProcess();
            throw new ServiceException(NativeObject.NATIVE_OBJECT_ERROR);
        }
    }

    // kills the helper and closes its streams when the handshake fails
    private void abandonProcess() {
        process.destroy();
        process = null;
        out.close();
        try {
            stdoutStream.close();
        } catch (IOException e) {
        }
        try {
            stderrStream.close();
        } catch (IOException e) {
        }
    }

    // public Methods from Interface
    public synchronized void destroy() {
        // Check if the object is already destroyed.
        if (process == null) {
            return;
        }
        try {
            // Writes "stop" and waits for the helper to exit; if that fails, the process is
            // killed.
            PrintWriter out = new PrintWriter(process.getOutputStream());
            out.write("stop\n");
            out.flush();
            process.waitFor();
        } catch (Exception e) {
            // If we failed to stop it, kill it
            process.destroy();
        } finally {
            // Null the process so it will throw exceptions on future requests
            // and no further cleanup is attempted.
            process = null;
        }
    }

    protected void finalize() {
        destroy();
        process = null;
    }

    public synchronized Object invokeMethod(String methodName,
            Class[] parameterTypes, Object[] parameterValues)
            throws ServiceException {
        return invokeMethod(methodName, parameterTypes, parameterValues, 0);
    }

    public synchronized Object invokeMethod(String methodName,
            Class[] parameterTypes, Object[] parameterValues, int timeout)
            throws ServiceException {
        if (process == null) {
            throw new IllegalStateException("native executable is destroyed");
        }
        // Only String arrays get through; the types are checked for length but not used otherwise.
        if (parameterTypes.length != parameterValues.length) {
            throw new ServiceException(
                    NativeObject.INVALID_NUMBER_PARAMETER,
                    "parameterTypes and parameterValues must have the same number of elements");
        }
        if (!(parameterValues instanceof String[])) {
            throw new ServiceException(
                    NativeObject.INVALID_NUMBER_PARAMETER,
                    "parameterValues must be array of Strings");
        }

        return invokeMethod(methodName, (String[]) parameterValues, timeout);
    }

    public synchronized String invokeMethod(String methodName,
            String[] parameterValues) throws ServiceException {
        return invokeMethod(methodName, parameterValues, 0);
    }

    /**
     * This method invokes the method of native object
     * 
     * @param methodName
     *            name of the method to be invoked.
     * @param parameterValues
     *            parameters (if any) of the method to be invoked.
     * @param timeout
     *            time within which the call should be completed.
     * @return value sent by native code.
     * @throws ServiceException
     * @see com.installshield.wizard.platform.genericunix.utils.NativeObject#invokeMethod
     *      (java.lang.String, java.lang.String[], int)
     */
    public synchronized String invokeMethod(String methodName,
            String[] parameterValues, int timeout) throws ServiceException {
        if (process == null) {
            throw new IllegalStateException("native executable is destroyed");
        }
        try {
            // The shared buffer is reused; the synchronized methods keep calls from mixing their
            // command lines.
            buffer.delete(0, buffer.length());

            buffer.append(methodName).append(' ');
            for (int i = 0; i < parameterValues.length; i++) {
                // Each value is put in double quotes, e.g. getFileOwner "/etc/passwd" plus
                // newline; quotes inside a value are not escaped.
                buffer.append('"').append(parameterValues[i]).append('"')
                        .append(' ');
            }
            buffer.append('\n');

            GenericUnixUtils.debug("invoking the function " + methodName + " with parameters " + buffer.toString());
            
            out.write(buffer.toString());
            out.flush();

            // Waits with no limit, because the timeout argument is never used.
            String output = stdoutStream.readLine();

            if (output == null || output.equals(ERROR)) {
                throw new ServiceException(
                        NativeObject.INVALID_NUMBER_PARAMETER,
                        "Error executing the shell script function " + methodName 
                        + "Reported Error: " + stderrStream.readLine());
            }

            return output;
        } catch (Exception ex) {
            // Every failure, including the ServiceException above, is wrapped again in a new
            // ServiceException.
            throw new ServiceException(ex);
        }
    }

    /**
     * This method checks if the native executable is alive or not.
     * 
     * @return boolean true if the native executable is alive
     */
    public boolean isAlive() {
        if (process == null) {
            return false;
        }

        try {
            // exitValue throws while the process is still running, so an exception here means the
            // helper is alive.
            process.exitValue();
        } catch (Exception x) {
            return true;
        }

        return false;

    }

    // test driver
    public static void main(String args[]) {
        try {
            if (args[0] == null) {
                System.err.println("shell script path is missing");
                return;
            }

            NativeObject n = new NativeObjectImpl(args[0]);

            String[] paramValues = null;
            int i;

            for (i = 0; i < 5; i++) {
                paramValues = new String[] { "/etc/passwd" };
                String owner = n.invokeMethod("getFileOwner",
                        paramValues);
                System.out.println("got =" + owner);
            }

            paramValues = new String[] { "/home/sampleuser/log.txt",
                    "sampleuser" };
            n.invokeMethod("setFileOwner", paramValues);

            n.destroy();
        } catch (Exception x) {
            x.printStackTrace();
        }

    }

}
