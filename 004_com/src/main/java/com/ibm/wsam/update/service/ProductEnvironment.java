/*
 * Gathers facts about the installed product from the installer's saved inputs and a configured
 * copy of them, and expands @[name], @{name} and @${name} markers using those inputs. The
 * constructor does all the reading, and only for a DC product. It loads config_dc/dcInputs.txt
 * into installerProps, logs it, and takes OS and APPSERVER from it. It then reads the first
 * dcInputs.txt found under _uninst/configured for the JDK type, app server version and JAVA_HOME,
 * and runs that Java to learn its version. The getters and both substituteVars methods only read
 * the state the constructor left.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ProductEnvironment {
    private static final Logger logger = Logger.get(ProductEnvironment.class);
    /**
     * These defaults stay whenever the constructor does not reach the step that sets them, such as
     * for a non-DC product or when no configured dcInputs.txt exists.
     */
    private VersionNumber appServerVersion = new VersionNumber(0, 0, 0, 0);
    private String appServerProduct = "was";
    private String jreType = "unknown";
    private VersionNumber jreVersion = new VersionNumber(0, 0, 0, 0);
    private String dbProduct = "unknown";
    /**
     * Loaded only for a DC product; otherwise it is empty but not null, so the substitution
     * methods find no variables.
     */
    private Properties installerProps;
    private String osName = "unknown";
    /**
     * Full path of the installer inputs file, kept so getRequiredProperty can name it in its
     * error; it stays empty for a non-DC product.
     */
    private String propsFile = "";
    private UpdateContext updateContext;

    public ProductEnvironment(final UpdateContext updateContext) throws UpdateException {
        this.updateContext = updateContext;
        updateContext.getProductVersion();  // result is not used
        installerProps = new Properties();

        if (updateContext.isDcProduct()) {
            propsFile = "/config_dc/dcInputs.txt";
            // Only the relative part is converted to the platform separator; the product directory
            // is prepended as it is given.
            propsFile = updateContext.getProductDir() + propsFile.replace('/', File.separatorChar);

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(propsFile);
                installerProps.load(inputStream);
                inputStream.close();
            } catch (Exception e) {
                // Any failure to open or parse the file, not just an IOException, is reported as
                // an UpdateException that names the path.
                throw new UpdateException(
                        "Failed to read properties file {0} stored by the installer: {1}",
                        propsFile, e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            logger.info("Installer input properties:");
            // Show properties in the log file sorted by key, with passwords hidden
            ArrayList coll = new ArrayList(installerProps.entrySet());
            // Entries are sorted by key so the log lists them in a stable order; the casts assume
            // String keys, which Properties.load produces.
            Collections.sort(coll, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String key1 = (String) ((Map.Entry) o1).getKey();
                    String key2 = (String) ((Map.Entry) o2).getKey();
                    return key1.compareTo(key2);
                }
            });
            for (Iterator iter = coll.iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                String value;
                // A key containing PASSWORD in any case, e.g. dbPassword, is logged as <hidden>;
                // upper-casing with Locale.US keeps the match independent of the default locale.
                if (key.toUpperCase(Locale.US).indexOf("PASSWORD") != -1)
                    value = "<hidden>";
                else
                    value = (String) entry.getValue();
                logger.info("    {0}={1}", key, value);
            }

            // Both keys must be present; a missing one ends construction with an UpdateException.
            osName = getRequiredProperty("OS");
            appServerProduct = getRequiredProperty("APPSERVER");

            // Get AppServer and JRE version from configured DC properties file
            FilePattern dcInputs = new FilePattern("**/dcInputs.txt");
            String dir = updateContext.getProductDir() + "/_uninst/configured/";
            dir = dir.replace('/', File.separatorChar);
            // The pattern starts with **, so matches may lie below the configured directory; each
            // returned name is joined to dir, so it is taken as relative to it.
            ArrayList coll2 = dcInputs.findMatchingFies(dir);
            Iterator iter = coll2.iterator();
            if (!iter.hasNext()) {
                return;
            }

            // Only the first match is read, in whatever order the search returned the matches.
            String dcInputsFile = dir + File.separator + (String) iter.next();
            Properties props = new Properties();
            FileInputStream dcStream = null;
            try {
                logger.info("Reading configured DC properties file {0}", dcInputsFile);
                dcStream = new FileInputStream(dcInputsFile);
                props.load(dcStream);
            } catch (Exception e) {
                throw new UpdateException("Error in reading properties file {0}: {1}", dcInputsFile, e);
            } finally {
                if (dcStream != null) {
                    try {
                        dcStream.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

            this.jreType = props.getProperty("JDK_TYPE");
            this.appServerVersion = VersionNumber.parse4Digits(props.getProperty("APPSERVER_VERSION"));

            String javaHome = props.getProperty("JAVA_HOME");
            // Running Java can throw, which fails construction of the whole environment.
            getJreVersion(javaHome);
        } else {
            osName = "unknown";
        }
    }

    /**
     * Runs <javaHome>/bin/java -version (java.exe on Windows) and stores the first output line
     * that parseJdkVersionString accepts. The field is cleared first so the loop guards can tell
     * when a line has matched. A non-zero exit code, or no line that parses, raises an
     * UpdateException.
     */
    private void getJreVersion(final String javaHome) throws UpdateException {
        jreVersion = null;
        String javaExe = javaHome + File.separator + "bin" + File.separator + "java";
        if (OsUtils.isWindows())
            javaExe += ".exe";
        OsUtils.CommandResult result = OsUtils.runCommand(new String[] {javaExe, "-version"});
        if (result.returnCode != 0) {
            throw new UpdateException("Can''t determine Java version for JAVA_HOME {0}", javaHome);
        }

        // Standard error is searched first because java -version prints its banner there; stdOut
        // is only scanned when no stdErr line parsed.
        for (Iterator iter = result.stdErr.iterator(); iter.hasNext() && jreVersion == null;) {
            String jdkVersionString = (String) iter.next();
            jreVersion = parseJdkVersionString(jdkVersionString);
        }
        // If not in stdErr, look into stdOut
        for (Iterator iter = result.stdOut.iterator(); iter.hasNext() && jreVersion == null;) {
            String jdkVersionString = (String) iter.next();
            jreVersion = parseJdkVersionString(jdkVersionString);
        }

        if (jreVersion == null) {
            throw new UpdateException("Can''t determine Java version for JAVA_HOME {0}", javaHome);
        }
    }

    private VersionNumber parseJdkVersionString(final String jdkVersionString) {
        // takes the version and release numbers from the first quoted "V.R..." text
        int index = jdkVersionString.indexOf('"');
        if (index == -1)
            return null;
        index++;

        int version;
        int dotIndex = jdkVersionString.indexOf('.', index);
        if (dotIndex == -1)
            return null;

        try {
            version = Integer.parseInt(jdkVersionString.substring(index, dotIndex));
        } catch (NumberFormatException e) {
            return null;
        }

        StringBuffer number = new StringBuffer();
        int release;
        // Collects the digits right after the dot and stops at the first non-digit such as '_' or
        // '.'; if none follow, parseInt gets an empty string and the method returns null.
        for (index = dotIndex + 1; index < jdkVersionString.length(); index++) {
            char ch = jdkVersionString.charAt(index);
            if (ch >= '0' && ch <= '9')
                number.append(ch);
            else
                break;
        }
        try {
            release = Integer.parseInt(number.toString());
        } catch (NumberFormatException e) {
            return null;
        }

        return new VersionNumber(version, release, 0, 0);
    }

    public synchronized VersionNumber getAppServerVersion() {
        return appServerVersion;
    }

    public VersionNumber getJreVersion() {
        return jreVersion;
    }

    public String getAppServerProduct() {
        return appServerProduct;
    }

    public String getDbProduct() {
        return dbProduct;
    }

    /**
     * Looks up a key in the installer inputs loaded by the constructor, and turns a missing key
     * into an UpdateException that names the inputs file.
     */
    private String getRequiredProperty(final String key) throws UpdateException {
        String res = installerProps.getProperty(key);
        if (res == null) {
            throw new UpdateException("Property {0} is missing from the installer properties file {1}", key, propsFile);
        }
        return res;
    }

    public String getJreType() {
        return jreType;
    }

    public String getOsName() {
        return osName;
    }

    /**
     * Returns the live Properties rather than a copy, so a caller's changes are seen by
     * substituteVars.
     */
    public Properties getInstallerInputs() {
        return installerProps;
    }

    /**
     * Each backslash in value becomes two. For a\b, the loop appends "a" and two backslashes, sets
     * index to 2, finds no further backslash and breaks, and the tail "b" is appended after the
     * loop; a string with no backslash is copied whole by that tail step.
     */
    private static String doubleReverseSlash(final String value) {
        // "U:\ChinaBuild" should be substituted as "U:\\ChinaBuild"
        StringBuffer buff = new StringBuffer();
        int index = 0;
        for (; index < value.length();) {
            int indexOf = value.indexOf('\\', index);
            if (indexOf == -1) {
                break;
            }
            buff.append(value.substring(index, indexOf));
            buff.append("\\\\");
            index = indexOf + 1;
        }
        if (index < value.length()) {
            buff.append(value.substring(index));
        }
        return buff.toString();
    }

    /**
     * Copies reader to writer line by line, expanding variable markers from the installer inputs.
     * Lines starting with # are copied unchanged, and every line is written with a '\n' ending
     * whatever the input used. Values first pass through doubleReverseSlash, so substituted paths
     * carry doubled backslashes.
     */
    public void substituteVars(final Reader reader, final Writer writer) throws IOException, UpdateException {
        // The @${name} form and the _SFU path variables apply only to a non-DC product on Windows.
        boolean isWindowsMs = !updateContext.isDcProduct() && OsUtils.isWindows();

        Properties substVars = new Properties();
        Properties vars = getInstallerInputs();
        Set varsSet = vars.entrySet();
        for (Iterator iter = varsSet.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            substVars.put(entry.getKey(), doubleReverseSlash((String) entry.getValue()));
        }
        // A non-DC product has no installer inputs here, so there are no paths to convert.
        if (isWindowsMs && !substVars.isEmpty()) {
            // for Windows environment, AM_HOME_SFU, WAS_HOME_SFU, JAVA_HOME_SFU must be set
            substVars.put("AM_HOME_SFU", pathWinToSfu((String) substVars.get("AM_HOME")));
            // Each SFU value is derived from the already doubled path; pathWinToSfu collapses the
            // doubled backslash into a single '/'.
            substVars.put("WAS_HOME_SFU", pathWinToSfu((String) substVars.get("WAS_HOME")));
            substVars.put("JAVA_HOME_SFU", pathWinToSfu((String) substVars.get("JAVA_HOME")));
        }

        StringBuffer str = new StringBuffer();
        BufferedReader lineReader = new BufferedReader(reader);
        String line;
        while ((line = lineReader.readLine()) != null) {
            if (!line.startsWith("#")) {
                // Order matters: @[ is expanded first and the @{ pass scans its result, so a value
                // from the first pass that contains @{name} is expanded too. The @{ pass does not
                // match @${ because the brace must follow the @ directly.
                String line1 = substituteLine("@[", ']', line, substVars);
                line = substituteLine("@{", '}', line1, substVars);
                if (isWindowsMs) {
                    line = substituteLine("@${", '}', line, substVars);
                }
            }
            writer.write(line);
            writer.write('\n');
        }
    }

    /**
     * Turns a Windows path into a path under /dev/fs/: the first character is upper-cased, every
     * colon is dropped, and each run of backslashes becomes one '/'. For c:\\Tools with a doubled
     * backslash, c becomes C, the colon is skipped, the first backslash adds '/', and the second
     * matches lastChar and adds nothing, giving /dev/fs/C/Tools.
     */
    private String pathWinToSfu(final String winpath) {
        // /dev/fs/C;; change device to upper case, remove trailing ':', use '/' instead of '\\'
        StringBuffer sfupath = new StringBuffer("/dev/fs/");
        // Starts as a character other than a backslash, so a leading backslash still produces '/'.
        char lastChar = '*';
        for (int i = 0; i < winpath.length(); i++) {
            char thisChar = winpath.charAt(i);
            switch (thisChar) {
            case ':':
                // drive colon is dropped
                break;
            case '\\':
                if (lastChar != thisChar) {
                    sfupath.append('/');
                }
                break;
            default:
                if (i == 0)
                    sfupath.append(Character.toUpperCase(thisChar));  // drive in uppercase
                else
                    sfupath.append(thisChar);
                break;
            }
            lastChar = thisChar;
        }
        return sfupath.toString();
    }

    /**
     * Replaces every prefix+name+suffix in line with that name's value from substVars; with prefix
     * @[ and suffix ], x @[A] y with A=1 becomes x 1 y. Text before each marker is copied, index
     * moves past the suffix, and the next marker is searched from there. The tail after the last
     * marker is appended at the end, and a line without the prefix is returned as is.
     */
    private String substituteLine(final String prefix, final char suffix, final String line, final Properties substVars)
            throws UpdateException {
        int index = 0;
        int startIndex = line.indexOf(prefix, index);
        if (startIndex == -1)
            return line;

        StringBuffer buffer = new StringBuffer();
        do {
            buffer.append(line.substring(index, startIndex));

            int endIndex = line.indexOf(suffix, startIndex + prefix.length());
            // A prefix with no suffix after it, or a name absent from substVars, fails the whole
            // line instead of leaving the marker in place.
            if (endIndex == -1) {
                throw new UpdateException("No closing {0}", String.valueOf(suffix));
            }
            String varName = line.substring(startIndex + prefix.length(), endIndex);
            String varValue = substVars.getProperty(varName);
            if (varValue == null) {
                throw new UpdateException("Unknown variable {0}", varName);
            }
            buffer.append(varValue);
            index = endIndex + 1;

        } while (index < line.length() && (startIndex = line.indexOf(prefix, index)) != -1);

        // When the last marker ends the line, index equals the length and nothing more is
        // appended.
        if (index < line.length()) {
            buffer.append(line.substring(index));
        }

        return buffer.toString();
    }

    /**
     * Expands only @[name] and @{name} in one string, using the installer inputs directly, without
     * the backslash doubling or _SFU variables that the Reader version adds.
     */
    public String substituteVars(final String value) throws UpdateException {
        String res = value;
        res = substituteLine("@[", ']', res, installerProps);
        res = substituteLine("@{", '}', res, installerProps);
        return res;
    }

}
