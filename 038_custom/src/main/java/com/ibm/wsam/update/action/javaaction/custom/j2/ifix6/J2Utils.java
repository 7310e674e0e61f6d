/*
 * Helpers for a fix pack installer that loads install properties and rewrites application server
 * start scripts held as strings, adding garbage collection logging options and a fix version
 * comment. Script text is split into lines with StringTokenizer, matched against marker lines, and
 * rejoined with the platform line separator. The markers are a plain end line passed in by the
 * caller, or per-instance WebLogic begin and end markers compiled as Perl5 patterns with Apache
 * ORO. For WebLogic, getWebLogicContent isolates one instance's block, which isContainGCWebLogic
 * and addGCWebLogic then inspect. In addGCWebLogic, getWLSJavaVendor can replace the caller's
 * vendor with one read from that block. The JVM option written depends on a case-insensitive
 * substring match of the vendor name, and the last three methods return boolean decisions from
 * probe version properties and the product's installed fixes.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.ifix6;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class J2Utils {

    public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n"
            + "\n"
            + "5724-N95\n"
            + "\n"
            + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n"
            + "\n" + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"
            + "\n";

    public final static String ID = "@(#)80 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/ifix6/J2Utils.java, am_installer, itcam61, 20070903071903 7/18/07 23:53:20";

    public final static String MAINT = "@(#)";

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
    
    public static final String SAP_SERVER_TYPE = "netweaver";

    public static final String JBOSS_INST_NAME_KEY = "JBOSSINST";

    public static final String TOMCAT_INST_NAME_KEY = "INST_DISPNAME";

    public static final String J2SE_INST_NAME_KEY = "J2SEINST";

    public static final String WEBLOGIC_INST_NAME_KEY = "WLINST";

    public static final String J2SE_END_CONFIGURE_LINE = "*****Configurator of DC End";
    //j2se and jboss's config script have same end configure line, now.

    public static final String JBOSS_END_CONFIGURE_LINE = "*****Configurator of DC End";

    public static final String TOMCAT_END_CONFIGURE_LINE = "*****Configurator of DC End";

    /**
     * In a script, each WebLogic marker follows an instance name and a run of asterisks, which is
     * how the patterns built below tell one instance's block from another.
     */
    public static final String WEBLOGIC_BEGIN_CONFIGURE_LINE = "*************DC for Weblogic support--begin*************";

    public static final String WEBLOGIC_END_CONFIGURE_LINE = "**********DC for Weblogic support--end *****************";

    public static final String J2SE_OPTS_VARIABLE = "J2SE_JAVA_OPTS";

    public static final String JBOSS_OPTS_VARIABLE = "JAVA_OPTS";

    public static final String TOMCAT_OPTS_VARIABLE = "JAVA_OPTS";

    public static final String WEBLOGIC_OPTS_VARIABLE = "JAVA_OPTIONS";

    public static final String SERVER_HOME_KEY = "SERVER_HOME";

    public static final String WEBLOGIC_INST_PORT_KEY = "INST_WLPORT";

    public static final String WASCE_INST_NAME_KEY = "WASCEINST";

    public static final String STATE_FILE_NAME = "j2-FP0001.state";

    public static final String STATE_MARK_STRING = "patched";

    /**
     * Written as a REM or # comment next to inserted GC settings, and searched for in script text
     * so that the comment is not written again.
     */
    public static final String IFIX_VERSION_STRING = "6-1-0-0-TIV-ITCAMfJ2EE_MP-FP0001";

    public static final String FIXPACK2_VERSION_STRING = "6-1-0-TIV-ITCAMfJ2EE_MP-FP0002";

    public static final String IFIX6_BACKUP_SUFIX = ".ifix6-FP0001.bak";

    public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
    
    public static final String PROBE_RELEASE_VERSION = "probe.release.version";
    public static final String PROBE_PTF_VERSION = "probe.ptf.version";
    public static final String PROBE_PATCH_LEVEL = "probe.patch.level";
    
    public static final String OPTIONAL_PARAM_CONFIG_FILE_NAME = "optional_config_params.properties";
    public static final String OPTIONAL_NEED_ITCAM_SPECIFY_GCLOG = "NEED_ITCAM_SPECIFY_GCLOG";
    public static final String OPTIONAL_NEED_ITCAM_SECURITY_POLICY = "NEED_ITCAM_SECURITY_POLICY";
    public static final String OPTIONAL_EXTRA_APPEND_LOGOPTS = "EXTRA_APPEND_LOGOPTS";
    public static final String GC_LOG_FILE_KEY = "GC_LOGFILE";

    /**
     * Loads the file into the caller's Properties, so keys already present are overwritten and the
     * others kept. A missing or unreadable file is rethrown as UpdateException, while a failure to
     * close is only logged.
     */
    public static final void readProperties(Properties env, File file) throws UpdateException {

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
                } catch (IOException e) {
                    logger.error("error in setting properties!", e);
                }
            }
        }

    }

    /**
     * Reports whether any non-comment line carries the vendor's GC log option: -Xloggc: for names
     * containing sun or hp, -Xverbosegclog: for ibm, and -Xverboselog: for jrockit. For any other
     * vendor the result is false, and since hp and sun are tested first they win over ibm.
     */
    public static boolean isContainGC(String content, boolean isWin, String javaVendor) {
        boolean is = false;

        // Splits on "\n" alone, unlike the WebLogic variants, which split on the platform line
        // separator, or on "\r" and "\n" in addGCWebLogic.
        StringTokenizer st = new StringTokenizer(content, "\n");
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // Skips comment lines for the platform: on Windows the condition reduces to a REM
            // prefix in any case, elsewhere to a leading #. For example, with isWin true the line
            // "# x" is searched, while "rem x" is skipped.
            if ((!isWin || temp.toLowerCase().startsWith("rem"))
                    && (isWin || temp.startsWith("#")))
                continue;
            if (javaVendor.toLowerCase().indexOf("sun") != -1
                    || javaVendor.toLowerCase().indexOf("hp") != -1) {
                if (temp.indexOf("-Xloggc:") != -1) {
                    is = true;
                }
            } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                if (temp.indexOf("-Xverbosegclog:") != -1) {
                    is = true;
                }
            } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                if (temp.indexOf("-Xverboselog:") != -1) {
                    is = true;
                }
            }

        }
        return is;
    }

    public static boolean isContainGCWebLogic(String content, boolean isWin,
            String javaVendor, Properties env) {
        boolean is = false;

        // When an instance name is set, only that instance's marked block is searched; if the
        // block is not found the content becomes empty and the result is false.
        String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
        if (instName != null && instName.length() > 0) {
            content = getWebLogicContent(content, instName);
        }

        // Each character of the platform separator acts as a delimiter, so empty lines yield no
        // token, which does not affect the search.
        StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if ((!isWin || temp.toLowerCase().startsWith("rem"))
                    && (isWin || temp.startsWith("#")))
                continue;
            if (javaVendor.toLowerCase().indexOf("sun") != -1
                    || javaVendor.toLowerCase().indexOf("hp") != -1) {
                if (temp.indexOf("-Xloggc:") != -1) {
                    is = true;
                }
            } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                if (temp.indexOf("-Xverbosegclog:") != -1) {
                    is = true;
                }
            } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                if (temp.indexOf("-Xverboselog:") != -1) {
                    is = true;
                }
            }

        }
        return is;
    }

    /**
     * Returns the lines from the instance's begin marker through its end marker, both included,
     * each followed by the platform separator. Lines outside the block are dropped, and the loop
     * stops at the first end match, so only the first block is returned. With no begin marker the
     * result is empty, except that an end marker seen first is still returned on its own.
     */
    public static String getWebLogicContent(String content, String instName) {
        StringBuffer sb = new StringBuffer("");

        StringTokenizer st = new StringTokenizer(content,
                System.getProperty("line.separator"));
        boolean isBegin = false;
        // The name is spliced into the pattern, so any surrounding spaces would otherwise have to
        // appear literally in the script line.
        instName = instName.trim();
        // Pattern: the instance name, one or more asterisks, then the marker text as rewritten by
        // StringUtil.replace. contains() finds it anywhere in a line.
        String beginPatternStr = instName + "\\*+"
                + StringUtil.replace(WEBLOGIC_BEGIN_CONFIGURE_LINE, "\\*", "\\\\*");

        String endPatternStr = instName + "\\*+"
                + StringUtil.replace(WEBLOGIC_END_CONFIGURE_LINE, "\\*", "\\\\*");

        PatternCompiler compiler = new Perl5Compiler();
        Pattern beginPattern = null;
        Pattern endPattern = null;
        try {
            beginPattern = compiler.compile(beginPatternStr);
            endPattern = compiler.compile(endPatternStr);
        } catch (MalformedPatternException e) {
        }
        PatternMatcher matcher = new Perl5Matcher();
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            // The begin check runs before the end check, so a line matching both is appended once
            // and ends the scan.
            if (matcher.contains(temp, beginPattern)) {
                isBegin = true;
            }
            if (matcher.contains(temp, endPattern)) {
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
     * @param gclog
     * @param uniqueString
     * @return the gclog file with uniqueString added to its name.
     */
    public static File getUniqueGCLogFile(String gclog, String uniqueString) {
        // For example "/logs/gc.log.1" with "srv1" becomes "/logs/gc-srv1.log.1", and "gclog"
        // becomes "gclog-srv1"; the parent directory is kept.
        File file = new File(gclog);

        if (file.getParentFile() != null && !file.getParentFile().exists()) {
        }

        String origFileName = file.getName();
        String tempFile = null;
        // insert uniqueString before the file's sufix
        if (origFileName.indexOf(".") != -1) { // find the sufix 
            // The split is at the first dot, and a name starting with a dot gives an empty prefix,
            // so ".gc" becomes "-srv1.gc".
            String prefix = origFileName.substring(0, origFileName.indexOf("."));
            String sufix = origFileName.substring(origFileName.indexOf("."));
            tempFile = new StringBuffer().append(prefix).append("-").append(uniqueString).append(sufix).toString();
        } else {
            tempFile = new StringBuffer().append(origFileName).append("-").append(uniqueString).toString();
        }
        // With no parent, the File(File, String) constructor treats the null parent as absent, and
        // the result is a bare relative name.
        file = new File(file.getParentFile(), tempFile);

        return file;
    }

    /**
     * Copies the content line by line. Before every line containing endline, it inserts the
     * optional version comment and the GC assignment built by the private gcString. Empty lines
     * are dropped because StringTokenizer returns no empty tokens, and the output always ends with
     * a separator.
     */
    public static String addGC(String content, File gclog, String javaVendor, String endline, String javaOpts, boolean isWin) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if (temp.indexOf(endline) != -1) {
                // The version comment is written above the GC line only when the content does not
                // yet contain IFIX_VERSION_STRING anywhere.
                if (content.indexOf(IFIX_VERSION_STRING) == -1) {
                    if (isWin)
                        sb.append("REM ").append(IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
                    else
                        sb.append("# ").append(IFIX_VERSION_STRING).append(System.getProperty("line.separator"));
                }

                // The version check reads the original content rather than sb, so when the string
                // is absent each matching line gets its own comment.
                sb.append(gcString(gclog, javaVendor, javaOpts, isWin)).append(System.getProperty("line.separator"));
            }
            sb.append(temp).append(System.getProperty("line.separator"));
        }
        return sb.toString();

    }

    /**
     * Appends a REM or # version comment directly after each line that matches this instance's
     * begin marker; the pattern stored in endPattern is built from the begin marker.
     */
    public static String addVersionWebLogic(String content, boolean isWin, Properties env) {

        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
        String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
        PatternCompiler compiler = new Perl5Compiler();
        Pattern endPattern = null;
        try {
            endPattern = compiler.compile(instName + "\\*+"
                    + StringUtil.replace(WEBLOGIC_BEGIN_CONFIGURE_LINE, "\\*", "\\\\*"));
        } catch (MalformedPatternException e) {

        }
        PatternMatcher matcher = new Perl5Matcher();
        // Lines are buffered in a list and joined at the end, with the platform separator after
        // each one.
        List temps = new ArrayList();
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            temps.add(temp);
            if (matcher.contains(temp, endPattern)) {
                if (isWin)
                    temps.add("REM " + IFIX_VERSION_STRING);
                else
                    temps.add("# " + IFIX_VERSION_STRING);
            }
        }
        for (int i = 0; i < temps.size(); i++) {
            String temp = (String) temps.get(i);
            sb.append(temp).append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }

    /**
     * Rewrites the whole script but edits only around lines that match this instance's end marker.
     * The GC assignment goes two lines above such a line, and the version comment goes right above
     * it when the instance block lacks one.
     */
    public static String addGCWebLogic(String content, File gclog, String javaVendor, String endline, String javaOpts, boolean isWin, Properties env) {
        StringBuffer sb = new StringBuffer("");
        // Splits on "\r" and "\n", while lines are rejoined with the platform line separator.
        StringTokenizer st = new StringTokenizer(content, "\r\n");
        String instName = env.getProperty(WEBLOGIC_INST_NAME_KEY);
        PatternCompiler compiler = new Perl5Compiler();
        Pattern endPattern = null;
        try {
            endPattern = compiler.compile(instName + "\\*+"
                    + StringUtil.replace(WEBLOGIC_END_CONFIGURE_LINE, "\\*", "\\\\*"));
        } catch (MalformedPatternException e) {

        }
        PatternMatcher matcher = new Perl5Matcher();
        List temps = new ArrayList();
        // The instance block serves both to read the vendor marker and to check for an existing
        // version comment; a vendor found there replaces the argument.
        String tempContent = getWebLogicContent(content, env.getProperty(WEBLOGIC_INST_NAME_KEY));
        String tempVendor = getWLSJavaVendor(tempContent);
        javaVendor = tempVendor == null ? javaVendor : tempVendor;
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if (matcher.contains(temp, endPattern)) {
                String gcString = gcString(gclog, javaVendor, javaOpts, isWin);
                if (temps.size() > 3) {
                    temps.add(temps.size() - 2, gcString);
                }
                // The version comment is placed just before the instance block's end line, when
                // the block lacks it.
                if (tempContent.indexOf(IFIX_VERSION_STRING) == -1) {
                    if (isWin)
                        temps.add("REM " + IFIX_VERSION_STRING);
                    else
                        temps.add("# " + IFIX_VERSION_STRING);
                }
            }
            // The matched line itself is added after any insertions, so it stays below them.
            temps.add(temp);
        }
        for (int i = 0; i < temps.size(); i++) {
            String temp = (String) temps.get(i);
            sb.append(temp).append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }

    /**
     * Builds the script line that appends the vendor's GC options to the javaOpts variable. On
     * Windows, with JAVA_OPTS, an IBM vendor and log path P, the result is set
     * JAVA_OPTS=%JAVA_OPTS% -Xverbosegclog:P -verbose:gc. Elsewhere, for a Sun vendor, it is
     * JAVA_OPTS="$JAVA_OPTS -Xloggc:P", then a line separator, then export JAVA_OPTS.
     */
    private static String gcString(File gclog, String javaVendor, String javaOpts, boolean isWin) {
        String string = "";
        if (isWin) {
            string = new StringBuffer().append(string).append("set ").append(javaOpts).append("=%").append(javaOpts).append("% ").toString();
        } else {// the quoted assignment is closed and exported after the gc options
            string = new StringBuffer().append(string).append(javaOpts).append("=\"$").append(javaOpts).append(" ").toString();
        }
        //append the gc content, here be careful about the blank space.
        if (javaVendor.toLowerCase().indexOf("hp") == -1 && javaVendor.toLowerCase().indexOf("sun") == -1) {
            if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                string = new StringBuffer().append(string).append("-Xverbosegclog:").append(gclog.getAbsolutePath()).append(" -verbose:gc").toString();
            } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                string = new StringBuffer().append(string).append("-verbosegc -Xverboselog:").append(gclog.getAbsolutePath()).toString();
            }

        } else {
            string = new StringBuffer().append(string).append("-Xloggc:").append(gclog.getAbsolutePath()).toString();
        }

        // The closing quote pairs with the one opened after the = above, and the export line makes
        // the updated variable reach processes the script starts.
        if (!isWin)
            string = new StringBuffer().append(string).append("\"").append(System.getProperty("line.separator")).append("export ").append(javaOpts).toString();

        return string;
    }

    /**
     * Returns only the vendor's GC option text, with the same vendor precedence as the private
     * overload, or null when the vendor contains none of hp, sun, ibm or jrockit.
     */
    public static String gcString(String javaVendor, File gclog) {
        String string = null;
        if (javaVendor.toLowerCase().indexOf("hp") == -1
                && javaVendor.toLowerCase().indexOf("sun") == -1) {
            if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
                string = new StringBuffer().append("-Xverbosegclog:").append(gclog.getAbsolutePath()).append(" -verbose:gc").toString();
            } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
                string = new StringBuffer().append("-verbosegc -Xverboselog:").append(gclog.getAbsolutePath()).toString();
            }

        } else {
            string = new StringBuffer().append("-Xloggc:").append(gclog.getAbsolutePath()).toString();
        }
        return string;
    }

    /**
     * Drops every line that contains keyWord anywhere, case-sensitively, and rejoins the rest with
     * the platform separator; empty lines are also dropped because the tokenizer skips them.
     */
    public static String removeLine(String content, String keyWord) {
        StringBuffer sb = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(content, System.getProperty("line.separator"));
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            if (temp.indexOf(keyWord) == -1) {
                sb.append(temp).append(System.getProperty("line.separator"));
            }
        }
        return sb.toString();
    }

    /**
     * Maps the first marker prefix found, checked in the order shown, to a vendor name that the GC
     * helpers recognise. Returns null when none is present, and addGCWebLogic then keeps the
     * vendor it was given.
     */
    public static String getWLSJavaVendor(String content) {
        String vendor = null;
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
    
    /**
     * Returns false when the PTF version is absent, is "1", or is "0" with a non-empty patch
     * level; any other PTF value gives true. For example, PTF "0" with no patch level gives true,
     * and PTF "2" gives true.
     */
    public static boolean isRollbackJVMTISettings(Properties versionProp) {
        boolean result = false;
        
        String releaseVersion = versionProp.getProperty(J2Utils.PROBE_RELEASE_VERSION);
        String ptfVersion = versionProp.getProperty(J2Utils.PROBE_PTF_VERSION);
        String patchLevel = versionProp.getProperty(J2Utils.PROBE_PATCH_LEVEL);
        logger.info("The previous version infos before installing the FP2 is: ", new Object[]{releaseVersion, ptfVersion, patchLevel});
        if (ptfVersion != null) {
            if (ptfVersion != null && ptfVersion.equals("1")) {
                result = false;
            } else if (ptfVersion.equals("0") && patchLevel != null && !patchLevel.equals("")) {//install previous ifix
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }
    
    /**
     * Returns false when the PTF version is absent, or is "1" with a patch level containing the
     * digit 5 or 6 anywhere, so "5", "6" and "15" all count. Otherwise it returns true, for
     * example for PTF "1" with patch "3", or for PTF "0".
     */
    public static boolean isRollbackChangingHashPropName(Properties versionProp) {
        boolean result = false;
        
        String ptfVersion = versionProp.getProperty(J2Utils.PROBE_PTF_VERSION);
        String patchLevel = versionProp.getProperty(J2Utils.PROBE_PATCH_LEVEL);
        if (ptfVersion != null) {
            if (ptfVersion.equals("1") && patchLevel != null && (patchLevel.indexOf("5") != -1 || patchLevel.indexOf("6") != -1)) {
                result = false;
            } else {
                result = true;
            }
        }
        
        return result;
    }
    
    /**
     * Starts at true and becomes false once any installed fix has fix number 5 or 6 while the
     * product's fixpack is 1; a null fix list leaves it true. Each fix is logged as it is
     * examined.
     */
    public static boolean isWillDoChangingHashPropName(ProductVersion pVersion) {
        boolean result = true;
        for (int i = 0; (pVersion.getFixes() != null) && (i < pVersion.getFixes().size()); i++) {
            UpdateVersion ifix = (UpdateVersion) pVersion.getFixes().get(i);
            logger.info( new StringBuffer().append("The fixpack version is:").append(String.valueOf(ifix)).toString());
            if ((ifix.getFix() == 5 || ifix.getFix() == 6) && pVersion.getFixpackVersion().getFixpack() == 1) {
                result = false;
            }
        }
        
        return result;
    }
}
