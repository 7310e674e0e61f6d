/*
 * Keeps one process-wide helper object that runs a copied shell script, shared by every caller
 * between initialize and shutDown. initialize copies the script, makes it executable and starts
 * the helper once; getNativeObject returns null before that and after shutDown.
 */
package com.installshield.wizard.platform.genericunix.utils;

import com.installshield.util.FileUtils;
import com.installshield.wizard.service.ServiceException;

import java.io.IOException;
import java.net.URL;

public class GenericUnixShellInterface {
    /**
     * Stays null when the NativeObjectImpl constructor throws on a failed handshake, so a later
     * initialize tries again.
     */
    private static NativeObject nativeObject = null;

    private static boolean initialized = false;

    private GenericUnixShellInterface() {
    }

    public static NativeObject getNativeObject() {
        return nativeObject;
    }

    public static boolean initialize(URL scriptURL) throws IOException,
            ServiceException {
        if (nativeObject == null) {
            // copy URL to a safe place.
            String fileName = FileUtils.createTempFile(scriptURL);
            Runtime rt = Runtime.getRuntime();
            String command = "chmod 744 \"$1\"";
            // The path is passed as "$1" instead of being joined into the command text, so spaces
            // or shell characters in it are not parsed.
            Process p = rt.exec(new String[] { "sh", "-c", command, "sh", fileName });
            try {
                p.waitFor();
            } catch (InterruptedException ex) {
            }
            nativeObject = new NativeObjectImpl(fileName);
            GenericUnixUtils
                    .debug("shell script is initialized at location =" + fileName);
            initialized = true;
        }
        return initialized;
    }

    public static void shutDown() {
        GenericUnixUtils.debug("native object is shutting down");
        if (nativeObject != null) {
            // Resets nativeObject, so a later initialize starts a new helper.
            nativeObject.destroy();
            nativeObject = null;
            initialized = false;
        }
    }

}
