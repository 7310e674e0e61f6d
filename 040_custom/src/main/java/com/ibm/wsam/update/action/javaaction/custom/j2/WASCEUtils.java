package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.wsam.update.action.javaaction.custom.j2.ifix2.StringUtil;

import java.io.File;

/**
 * utils
 */
public class WASCEUtils {
    /**
     * Add GC options to specified file
     * 
     * @param content
     *            the script content to be added GC options
     * 
     * @param gcLog
     *            the gc log file to be added
     */
    public static String addGC(String content, String javaVendor, File gcLog) {
        StringBuffer after = new StringBuffer("");
        String gcString = gcString(javaVendor, gcLog);
        if (gcString == null)
            return content;
        // Every DC_GC_OPTS= line, up to and including one line-break character, is replaced with
        // the new value plus the platform line separator. A last line with no trailing newline
        // does not match.
        after.append(StringUtil.replace(content, "DC_GC_OPTS=.*[\\r|\\n]{1}",
                "DC_GC_OPTS=" + gcString + System.getProperty("line.separator")));
        return after.toString();
    }

    private static final boolean isOnWindows() {
        String osName = System.getProperty("os.name");
        return osName.toLowerCase().indexOf("windows") != -1;
    }
    public static String gcString(String javaVendor, File gclog) {
        String string = null;
        if (javaVendor.toLowerCase().indexOf("hp") != -1 || javaVendor.toLowerCase().indexOf("sun") != -1) {
            if (isOnWindows()) {
                // On Windows the path is quoted to keep spaces together. On other platforms the
                // whole value is quoted below instead.
                string = "-Xloggc:\"" + gclog.getAbsolutePath() + "\"";
              } else {
                string = "-Xloggc:" + gclog.getAbsolutePath();                
              }
            
        } else if (javaVendor.toLowerCase().indexOf("ibm") != -1) {
            if(isOnWindows()){
                string = "-Xverbosegclog:\"" + gclog.getAbsolutePath() + "\"" + " -verbose:gc";       
            }
            else{
                string = "-Xverbosegclog:" + gclog.getAbsolutePath() + " -verbose:gc";	
            }
        } else if (javaVendor.toLowerCase().indexOf("jrockit") != -1) {
            // A JRockit path is never quoted on Windows. An unknown vendor returns null.
            string = "-verbosegc -Xverboselog:" + gclog.getAbsolutePath();
        }
        if(string != null && !isOnWindows())
            string = "\"" + string + "\"";
        return string;
    }

} // WASCEUtils
