/*
 * Edits server start-script text so the JVM writes a GC log, and checks whether a script already
 * does. Each method splits the content into lines with StringTokenizer and rejoins them with the
 * platform line separator. Because StringTokenizer drops empty tokens, blank lines are lost in the
 * output. The JVM option is chosen by a case-insensitive substring of the vendor: "sun" or "hp"
 * gives -Xloggc, "ibm" gives -Xverbosegclog with -verbose:gc, and "jrockit" gives -Xverboselog.
 * The WebLogic variants first narrow the script to one instance's block, marked by the instance
 * name, asterisks and the begin or end marker, and may take the vendor from that block.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class J2Utils {
    private static Logger logger = Logger.get(J2Utils.class);

    public static final String JAVA_VERSION_KEY = "JAVA_VERSION";

    public static final String JBOSS_START_SCRIPT_KEY = "JBOSSSTARTSH";

    public static final String J2SE_START_SCRIPT_KEY = "J2SESTARTSH";

    public static final String TOMCAT_START_SCRIPT_KEY = "STARTUP_FILE";

    public static final String WEBLOGIC_START_SCRIPT_KEY = "WL_STARTSH";

    public static final String SERVER_TYPE_KEY = "SERVER_TYPE";

    public static final String JBOSS_SERVER_TYPE = "jboss";

    public static final String J2SE_SERVER_TYPE = "j2se";

    public static final String TOMCAT_SERVER_TYPE = "tomcat";

    public static final String WEBLOGIC_SERVER_TYPE = "wls";
    
    public static final String ORACLE_SERVER_TYPE = "oracle";
    
    public static final String WASCE_SERVER_TYPE = "wasce";
    
    public static final String SAP_SERVER_TYPE="netweaver";
    

    public static final String JBOSS_INST_NAME_KEY = "JBOSSINST";

    public static final String TOMCAT_INST_NAME_KEY = "INST_DISPNAME";

    public static final String J2SE_INST_NAME_KEY = "J2SEINST";

    public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";

    /**
     * The J2SE, JBoss and Tomcat end markers hold the same text, so addGC stops at the same line
     * whichever of them is passed.
     */
    public static final String J2SE_END_CONFIGURE_LINE = "*****Configurator of DC End";

    public static final String JBOSS_END_CONFIGURE_LINE = "*****Configurator of DC End";

    public static final String TOMCAT_END_CONFIGURE_LINE = "*****Configurator of DC End";

    /**
     * The begin and end markers are used as regular expressions with each asterisk escaped, behind
     * the instance name and one or more asterisks.
     */
    public static final String WEBLOGIC_BEGIN_CONFIGURE_LINE = "*************DC for Weblogic support--begin*************";

    public static final String WEBLOGIC_END_CONFIGURE_LINE = "**********DC for Weblogic support--end *****************";

    public static final String J2SE_OPTS_VARIABLE = "J2SE_JAVA_OPTS";

    public static final String JBOSS_OPTS_VARIABLE = "JAVA_OPTS";

    public static final String TOMCAT_OPTS_VARIABLE = "JAVA_OPTS";

    public static final String WEBLOGIC_OPTS_VARIABLE = "JAVA_OPTIONS";

    public static final String SERVER_HOME_KEY = "SERVER_HOME";

    public static final String WEBLOGIC_INST_PORT_KEY = "INST_WLPORT";

    public static final String STATE_FILE_NAME = "j2-IF0001.state";

    public static final String STATE_MARK_STRING = "patched";

    /**
     * Written as a REM or # comment line into patched scripts; addGC and addGCWebLogic look for it
     * before adding another.
     */
    public static final String IFIX_VERSION_STRING = "6-1-0-0-TIV-ITCAMfJ2EE_MP-IF0001";

	public static final String PROBE_RELEASE_VERSION = "probe.release.version";

	public static final String PROBE_PTF_VERSION = "probe.ptf.version";

	public static final String PROBE_PATCH_LEVEL = "probe.patch.level";

    public static final void readProperties(Properties env, File file)
            throws UpdateException {
        // The stream is closed in finally whether or not load succeeds; a read failure becomes an
        // UpdateException, and a close failure is only logged.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            env.load(fis);
        } catch (IOException e) {
            throw new UpdateException("error in setting properties!", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    logger.error("error in setting properties!", e1);
                }
            }
        }
    }

    /**
     * Check if the content already instruct GC
     * 
     * @param content
     *            The content string
     * @return boolean Return true if the content has contains GC
     */
    public static boolean isContainGC(String content, boolean isWin,
            String javaVendor) {
        boolean is = false;
        // Splits only on \n, so on Windows content each line keeps its trailing \r; this does not
        // affect the substring tests.
        StringTokenizer st = new StringTokenizer(content, "\n");
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // Comment lines are skipped only when rem or # is the very first character, since
            // leading spaces are not trimmed. An unknown vendor never sets is, so the result is
            // false.
            if ((isWin && temp.toLowerCase().startsWith("rem"))
                    || (!isWin && temp.startsWith("#")))
                continue;
            if (javaVendor.toLowerCase().indexOf("sun") != -1
                    || javaVendor.toLowerCase().indexOf("hp") != -1) {
                if (temp.indexOf("-Xloggc:") != -1)
                    is = true;
            } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                if (temp.indexOf("-Xverbosegclog:") != -1)
                    is = true;
            } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                if (temp.indexOf("-Xverboselog:") != -1)
                    is = true;
            }
        }
        return is;
    }

    /**
     * Check if the content already instruct GC for a special Weblogic
     * instantiation
     * 
     * @param content
     *            The content string
     * @param isWin
     *            Whether the OS supplied is Windows
     * @param javaVendor
     *            The jvm vendor
     * @return boolean Return true if the content has contains GC
     */
    public static boolean isContainGCWebLogic(String content, boolean isWin,
            String javaVendor, Properties env) {
        boolean is = false;
        // Without a WLINST value, the whole content is scanned as in isContainGC, but split on the
        // platform line separator.
        String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
        if (instName != null && instName.length() > 0) {
            content = getWebLogicContent(content, instName);
        }
        StringTokenizer st = new StringTokenizer(content, System
                .getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if ((isWin && temp.toLowerCase().startsWith("rem"))
                    || (!isWin && temp.startsWith("#")))
                continue;
            if (javaVendor.toLowerCase().indexOf("sun") != -1
                    || javaVendor.toLowerCase().indexOf("hp") != -1) {
                if (temp.indexOf("-Xloggc:") != -1)
                    is = true;
            } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                if (temp.indexOf("-Xverbosegclog:") != -1)
                    is = true;
            } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                if (temp.indexOf("-Xverboselog:") != -1)
                    is = true;
            }
        }
        return is;
    }

    /**
     * Extract the Weblogic content according the weblogic instantiation
     * 
     * @param content
     *            The content string
     * @param instName
     *            Name of WEBLOGIC instantiation
     * @return content
     */
    public static String getWebLogicContent(String content, String instName) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System
                .getProperty("line.separator"));
        boolean isBegin = false;
        // The instance name is put into the pattern as it is, so any regex characters in it keep
        // their regex meaning. For "wl1" the begin regex is wl1, then \*+, then the escaped begin
        // marker.
        instName = instName.trim();
        String beginPattern = new StringBuffer().append(instName)
                .append("\\*+")
                .append(
                        WEBLOGIC_BEGIN_CONFIGURE_LINE.replaceAll("\\*", "\\\\*"))
                .toString();
        Pattern begin = Pattern.compile(beginPattern);
        Pattern end = Pattern.compile(new StringBuffer().append(instName)
                .append("\\*+")
                .append(WEBLOGIC_END_CONFIGURE_LINE.replaceAll("\\*", "\\\\*"))
                .toString());
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // The begin line is kept, because isBegin is set before the append below. Lines before
            // it are dropped. find() lets the marker sit anywhere in the line.
            if (begin.matcher(temp).find()) {
                isBegin = true;
            }
            // The end line is kept and scanning stops. With no begin line the result is only the
            // end line, and with neither line it is "".
            if (end.matcher(temp).find()) {
                isBegin = false;
                sb.append(temp).append(System.getProperty("line.separator"));
                break;
            }
            if (isBegin) {
                sb.append(temp).append(System.getProperty("line.separator"));

            }
        }
        return sb.toString();
    }

    /**
     * Get a unique GC log file name
     * 
     * @param gclog
     *            Path of the gc log file
     * @param uniqueString
     *            The String to be added in the gc log file name
     * @return
     */
    public static File getUniqueGCLogFile(String gclog, String uniqueString) {
        File file = new File(gclog);
        if ((file.getParent()!=null) && !file.getParentFile().exists()) {
        }
        String origFileName = file.getName();
        String tempFile = null;
        // The unique text is inserted before the first dot of the name: "gc.log" with "srv1" gives
        // "gc-srv1.log", "gc.old.log" gives "gc-srv1.old.log", and a name with no dot, "gclog",
        // gives "gclog-srv1".
        if (origFileName.indexOf(".") != -1) {
            String prefix = origFileName.substring(0, origFileName.indexOf("."));
            String sufix = origFileName.substring(origFileName.indexOf("."));
            tempFile = new StringBuffer().append(prefix).append("-").append(
                    uniqueString).append(sufix).toString();
        } else {
            tempFile = new StringBuffer().append(origFileName).append("-")
                    .append(uniqueString).toString();
        }
        // The parent directory is kept; when the path has none, the result is a bare relative
        // name.
        file = new File(file.getParentFile(), tempFile);
        return file;
    }

    /**
     * Add GC stement to the content
     * 
     * @param content
     *            The content string
     * @param gclog
     *            Indicate the gc.log directory&filename
     * @param javaVendor
     *            Specify JVM vendor, it can be sun/hp/ibm/jrokit
     * @param endline
     *            Specify the special line to indicate JVM OPTS ending in the
     *            file
     * @param javaOpts
     *            Specify the JVM OPTS varaible in the script file
     * @return
     */
    public static String addGC(String content, File gclog, String javaVendor,
            String endline, String javaOpts, boolean isWin) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System
                .getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // Each line containing endline gets the GC line, and possibly the version comment,
            // inserted above it. The version check looks at the original content, so with no
            // version present, every matching line gets its own copy.
            if (temp.indexOf(endline) != -1) {
                if (content.indexOf(IFIX_VERSION_STRING) == -1) {
                    if (isWin)
                        sb.append("REM ").append(IFIX_VERSION_STRING).append(
                                System.getProperty("line.separator"));
                    else
                        sb.append("# ").append(IFIX_VERSION_STRING).append(
                                System.getProperty("line.separator"));
                }
                // On Unix with vendor sun, JAVA_OPTS and /l/gc.log, this adds
                // JAVA_OPTS="$JAVA_OPTS -Xloggc:/l/gc.log" and then export JAVA_OPTS.
                sb.append(gcString(gclog, javaVendor, javaOpts, isWin)).append(
                        System.getProperty("line.separator"));
            }

            sb.append(temp).append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }

    /**
     * Add the ifix version line after the begin line of a WebLogic
     * instantiation's config block
     * @param content
     * @param isWin
     * @param env
     * @return
     */
    public static String addVersionWebLogic(String content, boolean isWin,
            Properties env) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System
                .getProperty("line.separator"));
        // The pattern, though named end, uses the begin marker, so the version comment is placed
        // right after each begin line of the instance.
        String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
        Pattern end = Pattern.compile(new StringBuffer().append(instName)
                .append("\\*+")
                .append(WEBLOGIC_BEGIN_CONFIGURE_LINE.replaceAll("\\*", "\\\\*"))
                .toString());
        List temps = new ArrayList();
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            temps.add(temp);

            if (end.matcher(temp).find()) {
                if (isWin) {
                    temps.add("REM " + IFIX_VERSION_STRING);
                } else {
                    temps.add("# " + IFIX_VERSION_STRING);
                }
            }
        }

        for (int i = 0; i < temps.size(); i++) {
            String temp = (String) temps.get(i);
            sb.append(temp).append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }

    /**
     * Insert a gclog path to a WebLogic's config file
     * @param content
     * @param gclog
     * @param javaVendor
     * @param endline
     * @param javaOpts
     * @param isWin
     * @param env
     * @return
     */
    public static String addGCWebLogic(String content, File gclog,
            String javaVendor, String endline, String javaOpts, boolean isWin,
            Properties env) {
        StringBuffer sb = new StringBuffer("");
        // Splits on CR or LF one by one, so CRLF scripts split correctly here, while
        // getWebLogicContent below splits on the platform separator.
        StringTokenizer st = new StringTokenizer(content, "\r\n");
        String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
        Pattern end = Pattern
                .compile(new StringBuffer()
                        .append(instName)
                        .append("\\*+")
                        .append(
                                WEBLOGIC_END_CONFIGURE_LINE.replaceAll("\\*",
                                        "\\\\*")).toString());
        List temps = new ArrayList();
        String tempContent = J2Utils.getWebLogicContent(content, env
                .getProperty(WEBLOGIC_INST_NAME_KEY));
        // A vendor marker found inside the instance block overrides the vendor passed in; with no
        // marker, the passed vendor is used.
        String tempVendor = J2Utils.getWLSJavaVendor(tempContent);
        javaVendor = (tempVendor != null) ? tempVendor : javaVendor;

        while (st.hasMoreTokens()) {
            String temp = st.nextToken();

            if (end.matcher(temp).find()) {
                String gcString = gcString(gclog, javaVendor, javaOpts, isWin);
                // When the end line is reached, the GC line goes two places above the last
                // collected line. For [a,b,c,d] this gives [a,b,GC,c,d]. With three or fewer
                // collected lines no GC line is added, though the version comment still is.
                if (temps.size() > 3) {
                    temps.add(temps.size() - 2, gcString);
                }
                // The version comment is placed just before the instance block's end line, when
                // the instance block lacks it.
                if (tempContent.indexOf(IFIX_VERSION_STRING) == -1) {
                    if (isWin) {
                        temps.add("REM " + IFIX_VERSION_STRING);
                    } else {
                        temps.add("# " + IFIX_VERSION_STRING);
                    }
                }
            }
            temps.add(temp);
        }
        for (int i = 0; i < temps.size(); i++) {
            String temp = (String) temps.get(i);
            sb.append(temp).append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }

    /**
     * General method to return a GC line
     * @param gclog
     * @param javaVendor
     * @param javaOpts
     * @param isWin whether is Windows platform
     * @return
     */
    private static String gcString(File gclog, String javaVendor,
            String javaOpts, boolean isWin) {
        // Windows gives "set X=%X% option". Unix gives X="$X option", then a line separator and
        // "export X", so one entry yields two script lines. An unknown vendor leaves just the
        // prefix and quoting.
        String string = "";
        if (isWin)
            string = new StringBuffer().append(string).append("set ").append(
                    javaOpts).append("=%").append(javaOpts).append("% ")
                    .toString();
        else
            string = new StringBuffer().append(string).append(javaOpts).append(
                    "=\"$").append(javaOpts).append(" ").toString();

        // hp and sun are tested first, so a vendor string containing both "ibm" and "sun" gets
        // -Xloggc.
        if (javaVendor.toLowerCase().indexOf("hp") != -1
                || javaVendor.toLowerCase().indexOf("sun") != -1) {
            string = new StringBuffer().append(string).append("-Xloggc:")
                    .append(gclog.getAbsolutePath()).toString();
        } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
            string = new StringBuffer().append(string).append(
                    "-Xverbosegclog:").append(gclog.getAbsolutePath()).append(
                    " -verbose:gc").toString();
        } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
            string = new StringBuffer().append(string).append(
                    "-verbosegc -Xverboselog:").append(gclog.getAbsolutePath())
                    .toString();
        }
        if (!isWin) {
            string = new StringBuffer().append(string).append("\"").append(
                    System.getProperty("line.separator")).append("export ")
                    .append(javaOpts).toString();
        }

        return string;
    }

    /**
     * Returns only the option text, without any variable assignment, and null when the vendor
     * matches none of the four.
     */
    public static String gcString(String javaVendor, File gclog) {
        String string = null;
        if (javaVendor.toLowerCase().indexOf("hp") != -1
                || javaVendor.toLowerCase().indexOf("sun") != -1) {
            string = new StringBuffer().append("-Xloggc:").append(
                    gclog.getAbsolutePath()).toString();
        } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
            string = new StringBuffer().append("-Xverbosegclog:").append(
                    gclog.getAbsolutePath()).append(" -verbose:gc").toString();
        } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
            string = new StringBuffer().append("-verbosegc -Xverboselog:")
                    .append(gclog.getAbsolutePath()).toString();
        }
        return string;
    }

    /**
     * Remove the lines containing a keyword from original content
     * 
     * @param content
     *            The content string
     * @param keyWord
     *            Lines containing this keyword are removed
     * @return
     */
    public static String removeLine(String content, String keyWord) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System
                .getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // Every line containing the keyword is dropped. An empty keyword is found in every
            // line, so all lines are removed.
            if (temp.indexOf(keyWord) == -1) {
                sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    public static String getWLSJavaVendor(String content) {
        String vendor = null;
        // The markers are tested in the order bea, ibm, sun, hp, and the first found decides. With
        // none found the result is null, and addGCWebLogic then keeps the vendor it was given.
        if (content.indexOf("am_bea_") != -1) {
            vendor = "jrockit";
        } else if (content.indexOf("am_ibm_") != -1) {
            vendor = "ibm";
        } else if (content.indexOf("am_sun_") != -1) {
            vendor = "sun";
        } else if (content.indexOf("am_hp_") != -1) {
            vendor = "hp";
        }
        return vendor;
    }
}
