package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.addgcproperty;

import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.J2Utils;

import java.util.Properties;
import java.util.StringTokenizer;

public class GCUtils {

    /**
     * COPYRIGHT
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n\n5724-N95\n\n" 
        + "(C) Copyright Sample Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    /**
     * SID for information
     */
    public static final String ID = "@(#)46 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/addgcproperty/GCUtils.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 00:56:37";

    /*
     * SCCS keyword
     */
    public static final String MAINT = "@(#)";

    /**
     * get gc log file name.
     * @param content content
     * @param env env
     * @return the gc log file name.
     */
    public static String getGCLogPath(String content, Properties env) {
        String gcLog = null;
        String type = env.getProperty("SERVER_TYPE"); 
        // WebLogic scripts are first narrowed to the section for the WLINST instance; every other
        // server type scans the whole script.
        if (type != null && type.indexOf("wls") != -1) {
            gcLog = getGCWebLogic(content, env);
        }
        else {
            gcLog = getGCCommon(content, env);
        }
        return gcLog;
    }

    /**
     * get the gc in common case.
     * 
     * @param content
     *            content
     * @param env
     *            env
     * @return gc file name.
     */
    private static String getGCCommon(String content, Properties env) {
        String gcLog = null;
        String interp = env.getProperty("INTERP");
        // Without INTERP, the JVM's own OS name decides; any INTERP value starting with "w" means
        // Windows comment rules.
        if (interp == null) {
            if (isOnWindows()) {
                interp = "w";
            }
            else {
                interp = "linux";
            }
        }
        String javaVendor = env.getProperty("JAVA_VENDOR");
        gcLog = getGC(content, interp.startsWith("w"), javaVendor);
        return gcLog;
    }

    /**
     * get gc log.
     * 
     * @param content
     *            content
     * @param isWin
     *            win
     * @param javaVendor
     *            javaVendor
     * @return gc log path
     */
    public static String getGC(String content, boolean isWin, String javaVendor) {
        String gcLog = null;
        StringTokenizer st =
                new StringTokenizer(content, System.getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // Windows "rem" lines and Unix "#" lines are skipped, so options that are commented
            // out are not picked up; the rem check ignores case.
            if (isWin && temp.toLowerCase().startsWith("rem")) {
                continue;
            }
            if (!isWin && temp.startsWith("#")) {
                continue;
            }
            String gcFileString = null;
            // javaVendor must not be null. The check order matters: a vendor string containing
            // "sun" or "hp" is handled before the ibm and jrockit checks.
            if (javaVendor.toLowerCase().indexOf("sun") != -1
                || javaVendor.toLowerCase().indexOf("hp") != -1) {
                if (temp.indexOf("-Xloggc:") != -1) {
                    gcFileString =
                            temp.substring(temp.indexOf("-Xloggc:") + "-Xloggc:".length());
                }
            }
            else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                if (temp.indexOf("-Xverbosegclog:") != -1) {
                    gcFileString =
                            temp.substring(temp.indexOf("-Xverbosegclog:")
                                    + "-Xverbosegclog:".length());
                }
            }
            else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                if (temp.indexOf("-Xverboselog:") != -1) {
                    gcFileString =
                            temp.substring(temp.indexOf("-Xverboselog:")
                                    + "-Xverboselog:".length());
                }
            }
            // Every matching line overwrites gcLog, so the last occurrence in the script wins.
            if (gcFileString != null) {
                gcLog = getGCLog(gcFileString);
            }
        }
        return gcLog;
    }

    /**
     * get gc log.
     * 
     * @param gcString
     *            gcString
     * @return gc file name.
     */
    private static String getGCLog(String gcString) {
        String gc = null;
        // 99999 stands for "not found", so it must be larger than any real index. For example,
        // "/tmp/gc.log -Xmx" cuts at the blank and gives "/tmp/gc.log".
        int blank =
                gcString.indexOf(" ") == -1 ? 99999 : gcString.indexOf(" ");
        int single = gcString.indexOf("'") == -1 ? 99999 : gcString.indexOf("'");
        int doub = gcString.indexOf("\"") == -1 ? 99999 : gcString.indexOf("\"");

        if (blank == 99999 && single == 99999 && doub == 99999) {
            // no blank, single or double quote: the whole string is the file name.
            gc = gcString;
        }
        else {
            // cut at the first blank, single or double quote.
            int pos = blank;
            if (single < pos) {
                pos = single;
            }
            if (doub < pos) {
                pos = doub;
            }
            // A value that starts with a quote cuts at 0 and gives an empty string, not null, and
            // the caller then appends an empty-named path.
            gc = gcString.substring(0, pos);
        }
        return gc;
    }

    /**
     * get gc file for WebLogic server.
     * 
     * @param content
     *            content
     * @param env
     *            env
     * @return gc file
     */
    private static String getGCWebLogic(String content, Properties env) {
        String gcLog = null;
        String instName = env.getProperty("WLINST");
        // Without WLINST, no GC path is returned for WebLogic.
        if (instName != null) {
            String wlsContent = J2Utils.getWebLogicContent(content, instName);
            gcLog = getGCCommon(wlsContent, env);
        }
        return gcLog;
    }
    
    /**
     * check whether running on Windows.
     * 
     * @return win
     */
    public static boolean isOnWindows() {
        String osName = System.getProperty("os.name");
        // A null os.name would throw here.
        return (!(osName.toLowerCase().indexOf("windows") == -1));
    }
}
