/*
 * Reads the installer inputs file kept under the product directory, logs its sorted entries with
 * password values masked, and derives the environment facts the updater needs from required keys.
 * Which keys are read depends on the product kind: the DC product parses an application server
 * version and runs the configured Java to learn its version, while the other product reads a
 * database name. Once built, the object serves read-only getters and performs @[name] and @{name}
 * substitution of installer values into text. Any missing key, bad number or unreadable file stops
 * construction with an UpdateException.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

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

/**
 * Class responsible for providing information about environment.
 */
public class ProductEnvironment {

    private static final Logger logger = Logger.get(ProductEnvironment.class);

    /**
     * Version of Application Server.
     */
    private VersionNumber appServerVersion;

    /**
     * Application Server.
     */
    private String appServerProduct;

    /**
     * Java Runtime type.
     */
    private String jreType;

    /**
     * JRE version.
     */
    private VersionNumber jreVersion;

    /**
     * DB product.
     */
    private String dbProduct;

    /**
     * Properties collected from the installer.
     */
    private Properties installerProps;

    /**
     * Operating system name.
     */
    private String osName;

    /**
     * Raw WAS_HOME value from the installer inputs; required for both product kinds.
     */
    private String wasHome;

    /**
     * Full path of the installer inputs file; it is set before any getRequiredProperty call
     * because that method's error message names it.
     */
    private String propsFile;

    /**
     * Kept so later substitution can tell the DC product from the other one.
     */
    private UpdateContext updateContext;

    @SuppressWarnings("unchecked")
    public ProductEnvironment(UpdateContext updateContext) throws UpdateException {

        this.updateContext = updateContext;

        // Installer inputs are stored under the product directory:
        // 		DC product: /logs/ibm_am_installer_dc/dcInputs.txt
        // 		MS product: /logs/ibm_am_installer_ms/msInputs.txt
        updateContext.getProductVersion();
        if (updateContext.isDcProduct()) {
            propsFile = "/logs/ibm_am_installer_dc/dcInputs.txt";
        } else {
            propsFile = "/logs/ibm_am_installer_ms/msInputs.txt";
        }

        // The relative path is written with '/' and converted to the platform separator, so on
        // Windows the suffix becomes \logs\ibm_am_installer_dc\dcInputs.txt appended to the
        // product directory.
        propsFile = updateContext.getProductDir() + propsFile.replace('/', File.separatorChar);

        installerProps = new Properties();
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(propsFile);
            installerProps.load(fs);
            // The stream is closed whether or not loading succeeds.
        } catch (Exception e) {
            throw new UpdateException("Failed to read properties file {0} stored by the installer: {1}", propsFile,
                                      e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    // nothing more can be done here
                }
            }
        }

        // Log the properties

        logger.info("Installer input properties:");

        // Properties is a hashtable with no stable order, so entries are copied and sorted by key
        // to make the log readable and repeatable.
        ArrayList coll = new ArrayList(installerProps.entrySet());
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
            // Any key containing PASSWORD in any letter case, such as DbPassword, is logged as
            // <hidden> instead of its value.
            if (key.toUpperCase(Locale.US).indexOf("PASSWORD") != -1) {
                value = "<hidden>";
            } else {
                value = (String) entry.getValue();
            }
            logger.info("    {0}={1}", key, value);
        }

        // Process properties

        if (updateContext.isDcProduct()) {
            // The DC branch alone reads APPSERVER_VERSION, JDK_TYPE and JAVA_HOME, so jreType and
            // jreVersion stay null for the other product.
            String appServVer = getRequiredProperty("APPSERVER_VERSION");
            // make sure the version has 4 digits
            int ver;
            try {
                ver = Integer.parseInt(appServVer);
            } catch (NumberFormatException e) {
                throw new UpdateException("Wrong APPSERVER_VERSION: {0}", appServVer);
            }
            // Zero or negative values are rejected here, which also keeps the padding loop below
            // from running forever on zero.
            if (ver == 0 || ver < 0) {
                throw new UpdateException("Wrong APPSERVER_VERSION: {0}", appServVer);
            }
            // Short values are padded with trailing zeros to four digits: "61" becomes 6100 and
            // "7" becomes 7000.
            while (ver < 1000) {
                ver = ver * 10;
            }
            appServerVersion = new VersionNumber(ver / 1000, (ver % 1000) / 100, (ver % 100) / 10, ver % 10);

            jreType = getRequiredProperty("JDK_TYPE");

            // Determine JRE version using JAVA_HOME
            String javaHome = getRequiredProperty("JAVA_HOME");
            String javaExe = javaHome + File.separator + "bin" + File.separator + "java";
            if (OsUtils.isWindows()) {
                javaExe += ".exe";
            }
            // java -version writes its banner to standard error, so the first stderr line is what
            // gets parsed; a nonzero exit code or no stderr output fails the constructor.
            OsUtils.CommandResult result = OsUtils.runCommand(new String[] { javaExe, "-version" });
            if (result.returnCode != 0 || result.stdErr.size() < 1) {
                throw new UpdateException("Can''t determine Java version for JAVA_HOME {0}", javaHome);
            }
            String jdkVersionString = (String) result.stdErr.get(0);
            jreVersion = parseJdkVersionString(jdkVersionString);
            if (jreVersion == null) {
                throw new UpdateException("Can''t determine Java version for JAVA_HOME {0}", javaHome);
            }
        } else {
            // The non-DC branch only needs the database product name; appServerVersion stays null
            // for it.
            dbProduct = getRequiredProperty("DATABASE");
        }

        // These three keys are required for both product kinds.
        osName = getRequiredProperty("OS");
        appServerProduct = getRequiredProperty("APPSERVER");
        wasHome = getRequiredProperty("WAS_HOME");

    }

    /**
     * Parse string in format "java version \"a.b.0\""
     */
    private VersionNumber parseJdkVersionString(String jdkVersionString) {
        int index;
        // Returns null rather than throwing on any unparsable banner, leaving the caller to report
        // the Java home that failed.
        index = jdkVersionString.indexOf('"');
        if (index == -1)
            return null;
        index++;
        int dotIndex = jdkVersionString.indexOf('.', index);
        if (dotIndex == -1)
            return null;
        int version;
        try {
            // The text between the opening quote and the first dot is the major number, e.g. 1 in
            // "1.6.0".
            version = Integer.parseInt(jdkVersionString.substring(index, dotIndex));
        } catch (NumberFormatException e) {
            return null;
        }

        // Only the digits right after the first dot are taken, stopping at the next non-digit, so
        // "1.6.0_20" gives release 6; no digits there gives an empty string, which fails parsing
        // and returns null.
        StringBuffer number = new StringBuffer();
        for (index = dotIndex + 1; index < jdkVersionString.length(); index++) {
            char ch = jdkVersionString.charAt(index);
            if (ch >= '0' && ch <= '9') {
                number.append(ch);
            } else {
                break;
            }
        }
        int release;
        try {
            release = Integer.parseInt(number.toString());
        } catch (NumberFormatException e) {
            return null;
        }

        // Only major and release are kept; the last two fields are always zero, so "1.6.0" yields
        // 1.6.0.0.
        return new VersionNumber(version, release, 0, 0);
    }

    /**
     * @return Returns the appServerVersion.
     */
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
     * Empty values are accepted; only a wholly absent key raises an error.
     */
    private String getRequiredProperty(String key) throws UpdateException {
        String res = installerProps.getProperty(key);
        if (res == null) {
            throw new UpdateException("Property {0} is missing from the installer properties file {1}", key, propsFile);
        }
        return res;
    }

    /**
     * @return Returns the jreType.
     */
    public String getJreType() {
        return jreType;
    }

    /**
     * @return Returns the osName.
     */
    public String getOsName() {
        return osName;
    }

    public Properties getInstallerInputs() {
        return installerProps;
    }

    public String getWasHome() {
        return wasHome;
    }

    /**
     * Doubles every backslash, so C:\am\bin becomes C:\\am\\bin; a value with no backslash is
     * returned unchanged.
     */
    private static String doubleReverseSlash(String value) {
        StringBuffer buff = new StringBuffer();
        int index = 0, indexOf;
        while (index < value.length()) {
            indexOf = value.indexOf('\\', index);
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
     * Perform variable substitution for variables in the format
     * 		@[property]
     */
    public void substituteVars(Reader reader, Writer writer) throws IOException, UpdateException {
        // SFU path variables and the @${name} form are only offered for the non-DC product on
        // Windows.
        boolean isWindowsMs = !updateContext.isDcProduct() && OsUtils.isWindows();

        Properties substVars = new Properties();
        Properties vars = getInstallerInputs();
        Set varsSet = vars.entrySet();
        for (Iterator iter = varsSet.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Values are escaped with doubled backslashes for the copied text; the String overload
            // of substituteVars uses the raw values instead.
            substVars.put(entry.getKey(), doubleReverseSlash((String) entry.getValue()));
        }
        // Each *_SFU variable is built from the already escaped value; the doubled backslashes
        // collapse back to a single '/' in pathWinToSfu.
        if (isWindowsMs) {
            substVars.put("AM_HOME_SFU", pathWinToSfu((String) substVars.get("AM_HOME")));
            substVars.put("WAS_HOME_SFU", pathWinToSfu((String) substVars.get("WAS_HOME")));
            substVars.put("JAVA_HOME_SFU", pathWinToSfu((String) substVars.get("JAVA_HOME")));
        }
        StringBuffer buffer = new StringBuffer();

        BufferedReader lineReader = new BufferedReader(reader);
        String line;
        while ((line = lineReader.readLine()) != null) {
            // Lines starting with '#' are copied through untouched, so placeholders inside comment
            // lines never need to resolve.
            if (!line.startsWith("#")) {
                String line1 = substituteLine("@[", ']', line, substVars);
                // The @{ pass runs on the output of the @[ pass, so an @{name} that came in
                // through a substituted value is also replaced.
                line = substituteLine("@{", '}', line1, substVars);
                if (isWindowsMs) {
                    line = substituteLine("@${", '}', line, substVars);
                }
            }
            // Each line is written with '\n' whatever the original line ending was.
            writer.write(line);
            writer.write('\n');
        }
    }

    /**
     * Convert Windows path (in the form c:\xyz) into SFU (Services for Unix)
     * representation (/dev/fs/C/xyz)
     */
    private String pathWinToSfu(String winpath) {
        // Trace for c:\am: 'c' at index 0 becomes 'C', ':' is dropped, '\' becomes '/', giving
        // /dev/fs/C/am.
        StringBuffer sfupath = new StringBuffer("/dev/fs/");
        char lastChar = 0x2A; // '*'
        for (int i = 0; i < winpath.length(); i++) {
            char thisChar = winpath.charAt(i);
            // A backslash right after another backslash is skipped, so runs of backslashes yield
            // one '/'; the starting '*' lets the first backslash through.
            switch (thisChar) {
                case '\\':
                    if (lastChar != thisChar)
                        sfupath.append('/');
                    break;

                case ':': /* skip colon */
                    break;

                default:
                    /* Append as-is, upper-casing the drive letter */
                    if (i == 0)
                        sfupath.append(Character.toUpperCase(thisChar));
                    else
                        sfupath.append(thisChar);
            }
            lastChar = thisChar;
        }
        return sfupath.toString();
    }

    /**
     * Replaces each prefix+name+suffix span with the named value and returns the line itself when
     * the prefix is absent; an unclosed span or unknown name throws.
     */
    private String substituteLine(String prefix, char suffix, String line, Properties substVars)
                                                                                                throws UpdateException {
        StringBuffer buffer;
        int index = 0;
        int startIndex;
        int endIndex;
        startIndex = line.indexOf(prefix, index);
        if (startIndex == -1) {
            return line;
        }
        buffer = new StringBuffer();
        do {
            buffer.append(line.substring(index, startIndex));
            // The search for the closing character starts after the prefix, so for "a@[X]b" it
            // finds ']' at index 4 and the name is X.
            endIndex = line.indexOf(suffix, startIndex + prefix.length());
            if (endIndex == -1) {
                throw new UpdateException("No closing {0}", new Character(suffix));
            }
            String varName;
            varName = line.substring(startIndex + prefix.length(), endIndex);
            String varValue = substVars.getProperty(varName);
            if (varValue == null) {
                throw new UpdateException("Unknown variable {0}", varName);
            }
            buffer.append(varValue);
            // Scanning resumes after the closing character, so an inserted value is not scanned
            // again within the same pass.
            index = endIndex + 1;
        } while (index < line.length() && ((startIndex = line.indexOf(prefix, index)) != -1));
        // Text after the last placeholder is appended here, e.g. "b" in "a@[X]b", giving "a1b"
        // when X is 1.
        if (index < line.length()) {
            buffer.append(line.substring(index));
        }
        return buffer.toString();
    }

    /**
     * Perform substitution of @[...] and @{...} variables in the given value
     * and return the substituted value.
     */
    public String substituteVars(String value) throws UpdateException {
        // Uses installerProps directly, so backslashes in values are not doubled and the SFU
        // variables are not available.
        value = substituteLine("@[", ']', value, installerProps);
        value = substituteLine("@{", '}', value, installerProps);
        return value;
    }
}
