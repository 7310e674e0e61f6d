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
 * The class that provides the product environment information.
 */
public abstract class ProductEnvironment {

    /**
     * The logger needs a Class object before any instance exists, so the class is looked up by
     * name once and cached in productEnvironmentClass for later use.
     */
    private static final Logger logger = Logger.get(ProductEnvironment.productEnvironmentClass == null ?
        (productEnvironmentClass =
            loadClass("com.ibm.wsam.update.service.ProductEnvironment")) : ProductEnvironment.productEnvironmentClass);

    /**
     * The context of this environment
     */
    UpdateContext updateContext;

    /**
     * Properties read from the installer
     */
    private Properties installerProps = new Properties();

    /**
     * The Java version from JAVA_HOME
     */
    private VersionNumber jreVersion;

    /**
     * Cached for the whole JVM: -1 means not yet computed, then 32 or 64 once getAppServerBitness
     * has run.
     */
    private static int jreBitness = -1;
	
	private static final String EXTRACT_SCRIPT="extract.bat";

    /**
     * DATABASE property name
     */
    public static final String PROP_DATABASE = "DATABASE";

    /**
     * APPSERVER property name
     */
    public static final String PROP_APPSERVER = "APPSERVER";

    /**
     * WAS_HOME property name
     */
    public static final String PROP_WAS_HOME = "WAS_HOME";

    /**
     * OS property name
     */
    public static final String PROP_OS = "OS";

    /**
     * JAVA_HOME property name
     */
    public static final String PROP_JAVA_HOME = "JAVA_HOME";

    /**
     * INSTALL_VE property name
     */
    public static final String PROP_INSTALL_VE = "INSTALL_VE";

    /**
     * APPSERVER unknown
     */
    public static final int APPSERVER_UNKNOWN = 0;

    /**
     * APPSERVER WebSphere
     */
    public static final int APPSERVER_WEBSPHERE = 1;

    /**
     * APPSERVER WebLogic
     */
    public static final int APPSERVER_WEBLOGIC = 2;

    /**
     * The APPSERVER value for WebSphere
     */
    static final String APPSERVER_NAME_WAS = "was";

    /**
     * The APPSERVER value for WebLogic
     */
    static final String APPSERVER_NAME_WLS = "wls";

    /**
     * The APPSERVER value for generic J2EE
     */
    static final String APPSERVER_NAME_J2E = "j2e";

    /**
     * ProductEnvironment class, needed for logger creation
     */
    static Class productEnvironmentClass;

    /**
     * Create an instance of this class
     * 
     * @param updateContext The context for this instance
     * 
     * @throws UpdateException For any error
     */
    ProductEnvironment(UpdateContext updateContext) throws UpdateException {
        this.updateContext = updateContext;
    }

    /**
     * Get a property from the properties keyset read from the installer
     * 
     * @param name The property name
     * @param def The default value
     * 
     * @return The property value
     */
    public String getProperty(String name, String def) {

        // Trimming makes values that differ only by surrounding blanks compare equal; a null
        // default is passed back as null.
        String val = installerProps.getProperty(name, def);

        if (val != null) {
            val = val.trim();
        }

        return val;
    }

    /**
     * Retrieve the mandatory string property from the installer's properties
     * 
     * @param key The property key to retrieve
     * 
     * @return The property value
     * 
     * @throws UpdateException If the property is not found
     */
    public String getRequiredProperty(String key) throws UpdateException {

        // Unlike getProperty, a missing key is an error here, while a present but blank value
        // comes back as an empty string.
        String res = installerProps.getProperty(key);

        if (res == null) {
            throw new UpdateException(
                "Property {0} is missing from the installer properties file read previously.", key);
        }
        res = res.trim();
        return res;
    }

    /**
     * Get installer input properties
     * 
     * @return The properties object
     */
    public Properties getInstallerInputs() {

        // The live Properties object is returned, so callers such as the subclass constructor
        // change the installer properties in place.
        return installerProps;
    }

    /**
     * Substitute variables in a property file or other text. Variables are
     * written as <code>@[varName]</code> or <code>@{varName}</code>; on
     * Windows (non-DC products) also as <code>@${varName}</code>, which is
     * replaced by the short path form. Lines starting with <code>#</code> are
     * copied unchanged.
     * 
     * @param reader The variable containing source
     * @param writer Where the result goes
     * 
     * @throws IOException For I/O errors
     * @throws UpdateException For variable substitution errors
     */
    public void substituteVars(Reader reader, Writer writer) throws IOException,
        UpdateException {

        // DC products never get the Windows short path variables, even when running on Windows.
        boolean isWindowsMs =
            updateContext.isDcProduct() ? false : OsUtils.isWindows();
        Properties substVars = new Properties();
        Properties winSubstVars = new Properties();
        Properties vars = getInstallerInputs();
        Set varsSet = vars.entrySet();
        Iterator iter = varsSet.iterator();
        Map.Entry entry;

        while (iter.hasNext()) {

            entry = (Map.Entry) iter.next();
            // Backslashes are doubled so that substituted paths survive a later read as a Java
            // properties file, where a single backslash is an escape.
            substVars.put(entry.getKey(), doubleReverseSlash((String) entry
                .getValue()));

            if (isWindowsMs) {
                // Every installer value is passed to longFileNameToShort, so this runs the helper
                // script once per property on Windows.
                winSubstVars.put(entry.getKey(), doubleReverseSlash(
                    longFileNameToShort((String) entry.getValue())));
            }
        }

        // The SFU variables are built from the short forms and need AM_HOME, WAS_HOME and
        // JAVA_HOME to be present.
        if (isWindowsMs) {

            // Add special properties for Windows Microsoft environments ...
            winSubstVars.put("AM_HOME_SFU", pathWinToSfu((String) winSubstVars
                .get("AM_HOME")));
            winSubstVars.put("WAS_HOME_SFU", pathWinToSfu((String) winSubstVars
                .get("WAS_HOME")));
            winSubstVars.put("JAVA_HOME_SFU", pathWinToSfu((String) winSubstVars
                .get("JAVA_HOME")));
        }

        BufferedReader lineReader = new BufferedReader(reader);
        String line;

        while ((line = lineReader.readLine()) != null) {

            // A line that starts with # is written out exactly as read, even if it contains
            // variable references.
            if (line.startsWith("#")) {
                // comment, do not substitute.
            } else {
                //
                // Substitute the @[...] variables first, then the @{...}
                // ones, and on Windows the @${...} short path ones.
                //
                String line1 = substituteLine("@[", ']', line, substVars);
                // Values inserted by the @[ pass are scanned again here, so a value containing
                // @{...} is itself expanded.
                line = substituteLine("@{", '}', line1, substVars);
                if (isWindowsMs) {
                    // Runs after the @{ pass, which already consumes any @{ text, so a line
                    // reaching here with @${ must not also match @{.
                    line = substituteLine("@${", '}', line, winSubstVars);
                }
            }
            // Lines are always ended with a single \n, whatever line ending the input used.
            writer.write(line);
            writer.write('\n');
        }
    }

    /**
     * Perform variable substitution of a string using the installer
     * properties. A substitution is defined by <code>@[aPropertyName]</code>
     * or <code>@{aPropertyName}</code>.
     * 
     * @param value The variable containing source
     * @return The adjusted value
     * 
     * @throws com.ibm.wsam.update.exception.UpdateException If there is a
     *             property value missing
     */
    public String substituteVars(String value) throws UpdateException {

        // Unlike the Reader form, values are inserted as stored, with backslashes not doubled and
        // no Windows short path forms.
        value = substituteLine("@[", ']', value, installerProps);
        value = substituteLine("@{", '}', value, installerProps);
        return value;
    }

    /**
     * Read the installer's properties file and set it in our installerProps
     * object
     * 
     * @param propsFile The properties file to read.
     * @throws UpdateException if the read operation fails
     */
    protected void readInstallerInputs(String propsFile) throws UpdateException {

        FileInputStream fs = null;

        try {
            fs = new FileInputStream(propsFile);
            // Properties loaded earlier stay in place; keys in this file replace keys with the
            // same name.
            installerProps.load(fs);
        } catch (Exception e) {
            throw new UpdateException(
                "Failed to read properties file {0} stored by the installer: {1}",
                propsFile, e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        logger.info("Installer input properties file {0}:", propsFile);

        // Entries are sorted by key so the log lists them in a fixed order.
        ArrayList coll = new ArrayList(installerProps.entrySet());
        Collections.sort(coll, new Comparator() {

            public int compare(Object o1, Object o2) {

                String key1 = (String) ((Map.Entry) o1).getKey();
                String key2 = (String) ((Map.Entry) o2).getKey();
                return key1.compareTo(key2);
            }
        });

        Iterator iter = coll.iterator();
        Map.Entry entry;

        while (iter.hasNext()) {

            entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value;

            // Any key containing PASSWORD, in any case, is logged with its value masked.
            if (key.toUpperCase(Locale.US).indexOf("PASSWORD") != -1) {
                value = "<hidden>";
            } else {
                value = (String) entry.getValue();
            }

            logger.info("    {0}={1}", key, value);
        }
    }

    /**
     * Parse a line of <code>java -version</code> output and pick up the
     * version and release numbers from the quoted version string.
     * 
     * @param jdkVersionString The version string
     * @return A VersionNumber object, or null for any error
     */
    private VersionNumber parseJdkVersionString(String jdkVersionString) {

        // Like: java version "1.4.2"

        final int version;
        final int release;

        // Only the text after the first double quote is parsed; a line without a quote gives null,
        // so the caller moves on to the next line.
        int index = jdkVersionString.indexOf('"');

        if (index == -1) {
            return null;
        }
        index++;

        int dotIndex = jdkVersionString.indexOf('.', index);

        if (dotIndex == -1) {
            return null;
        }
        try {
            version = Integer.parseInt(jdkVersionString.substring(index,
                dotIndex));
        } catch (NumberFormatException e) {
            return null;
        }

        StringBuffer number = new StringBuffer();

        // The release is made of the digits after the first dot, up to the first non-digit, so
        // "1.4.2" gives version 1, release 4.
        for (index = dotIndex + 1; index < jdkVersionString.length(); index++) {

            char ch = jdkVersionString.charAt(index);

            if (ch < '0' || ch > '9') {
                break;
            }
            number.append(ch);
        }

        try {
            // With no digit after the dot the buffer is empty, parseInt fails and null is
            // returned.
            release = Integer.parseInt(number.toString());
        } catch (NumberFormatException e) {
            return null;
        }

        return new VersionNumber(version, release, 0, 0);
    }

    /**
     * Replace each occurence of the character <code>\</code> by the string
     * <code>\\</code> in the input string.
     * 
     * @param value A Windows file name
     * @return The same value with each backslash doubled
     */
    private static String doubleReverseSlash(String value) {

        StringBuffer buff = new StringBuffer();
        int index, indexOf;
        // Each pass copies the text before the next backslash and then appends two backslashes, so
        // C:\a\b becomes C:\\a\\b.
        for (index = 0; index < value.length()
            && (indexOf = value.indexOf('\\', index)) != -1;) {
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
     * Ask Windows to translate a long path name into its short path name,
     * using the extracted helper script.
     * 
     * @param winpath The long path name
     * 
     * @return The shortpath name if all is well, winpath if the script
     *         returns an error
     * @throws UpdateException if the script cannot be extracted or run
     */
    public String longFileNameToShort(String winpath) throws UpdateException {

        String fullExtractCmd = new StringBuffer().append(updateContext.getFileService().getTmpDir()).append(
			File.separator).append(EXTRACT_SCRIPT).toString();
		// The script is written to the temporary directory again on every call.
		updateContext.getFileService().extractResource(this.getClass(), EXTRACT_SCRIPT, fullExtractCmd);

		
		OsUtils.CommandResult result =
            OsUtils.runCommand(new String[] { fullExtractCmd, winpath });

        if (result.returnCode == 0) {
            // The first stdout line is taken as the short path; a zero exit code with no output
            // would fail here.
            return (String) result.stdOut.get(0);
        } else {
            return winpath;
        }
    }

   
    /**
     * Convert a Windows file path to an SFU file path.
     * 
     * @param winpath The Windows file path name
     * 
     * @return The SFU file path name
     */
    private String pathWinToSfu(String winpath) {

        //
        // Windows only.
        //
        StringBuffer sfupath = new StringBuffer("/dev/fs/");
        // '*' is only a starting value that cannot equal a backslash, so a leading backslash is
        // not skipped.
        char lastChar = '*';

        for (int index = 0; index < winpath.length(); index++) {

            char thisChar = winpath.charAt(index);

            switch (thisChar) {
                case '\\':
                    // A run of backslashes becomes a single slash, so C:\\x and C:\x give the same
                    // result.
                    if (lastChar != thisChar) {
                        sfupath.append('/');
                    }
                    break;

                case ':':
                    break;

                default:

                    // Only the first character, the drive letter, is uppercased: C:\Program Files
                    // becomes /dev/fs/C/Program Files.
                    if (index == 0) {
                        // First character.
                        sfupath.append(Character.toUpperCase(thisChar));
                    } else {
                        sfupath.append(thisChar);
                    }
            }
            lastChar = thisChar;
        }
        return sfupath.toString();
    }

    /**
     * Variable substitution
     * 
     * @param prefix The string that starts a variable reference
     * @param suffix The character that ends a variable reference
     * @param line The line to do substitutions to
     * @param substVars The substitution variables
     * 
     * @return The modified string.
     * @throws UpdateException If the substitution cannot be performed.
     */
    private String substituteLine(String prefix, char suffix, String line,
        Properties substVars) throws UpdateException {

        int startIndex;
        int endIndex;
        int index = 0;

        startIndex = line.indexOf(prefix, index);

        if (startIndex == -1) {
            return line;
        }

        StringBuffer buffer = new StringBuffer();
        do {

            // Get the string up to ...
            buffer.append(line.substring(index, startIndex));

            // Get the variable name. Search for the suffix
            endIndex = line.indexOf(suffix, startIndex + prefix.length());
            // A prefix without a closing suffix fails the whole substitution instead of leaving
            // the text as it is.
            if (endIndex == -1) {
                throw new UpdateException("No closing {0}",
                    String.valueOf(suffix));
            }
            String varName =
                line.substring((startIndex + prefix.length()), endIndex);

            // Get the value of this variable
            String varValue = substVars.getProperty(varName);

            // A variable that has no value is an error, so all referenced properties must be
            // defined.
            if (varValue == null) {
                throw new UpdateException("Unknown variable {0}", varName);
            }

            // and add it instead of the variable
            buffer.append(varValue);

            // Searching resumes after the suffix, so text in an inserted value is never rescanned
            // in this pass.
            index = endIndex + 1;

            // Maybe next variable
        } while (index < line.length()
            && (startIndex = line.indexOf(prefix, index)) != -1);

        // Anything left? Add it to buffer
        if (index < line.length()) {
            buffer.append(line.substring(index));
        }
        // And return the result
        return buffer.toString();
    }

    /**
     * Run Java -version on the Java version pointed to by JAVA_HOME to obtain
     * its version.
     * 
     * @param javaHome The JAVA_HOME directory
     * 
     * @throws UpdateException on any error
     */
    protected void setJreVersion(String javaHome) throws UpdateException {

        String javaExe =
            new StringBuffer().append(javaHome).append(File.separator).append(
                "bin").append(File.separator).append("java").toString();

        if (OsUtils.isWindows()) {
            javaExe = new StringBuffer().append(javaExe).append(".exe")
                .toString();
        }

        OsUtils.CommandResult result =
            OsUtils.runCommand(new String[] { javaExe, "-version" });

        // A non-zero exit is an error even if some version text was printed.
        if (result.returnCode != 0) {
            throw new UpdateException(
                "Can''t determine Java version for JAVA_HOME {0}", javaHome);
        }

        // java -version sends output to stderr ...
        Iterator errIter = result.stdErr.iterator();
        String jdkVersionString;

        // stderr is searched first because java -version normally writes there; stdout is used
        // only when nothing parsed.
        while (errIter.hasNext() && jreVersion == null) {
            jdkVersionString = (String) errIter.next();
            jreVersion = parseJdkVersionString(jdkVersionString);
        }

        Iterator outIter = result.stdOut.iterator();

        while (outIter.hasNext() && jreVersion == null) {
            jdkVersionString = (String) outIter.next();
            jreVersion = parseJdkVersionString(jdkVersionString);
        }

        if (jreVersion == null) {
            throw new UpdateException(
                "Can''t determine Java version for JAVA_HOME {0}", javaHome);
        }
    }

    /**
     * Depending on the APPSERVER property, get the product being used
     * 
     * @return The code
     */
    public int getAppServerProduct() {

        // A missing APPSERVER falls back to "unknown", which gives APPSERVER_UNKNOWN, as does j2e.
        String appServer = getProperty(PROP_APPSERVER, "unknown");
        int code;

        if (appServer.equalsIgnoreCase(APPSERVER_NAME_WAS)) {
            code = APPSERVER_WEBSPHERE;
        } else if (appServer.equalsIgnoreCase(APPSERVER_NAME_WLS)) {
            code = APPSERVER_WEBLOGIC;
        } else {
            code = APPSERVER_UNKNOWN;
        }
        return code;
    }

    /**
     * Convert an application name to its corresponding EAR name. For the latest
     * version, this is the same except in a few cases.
     * 
     * @param appName An application name
     * 
     * @return The EAR file name without the ".ear" extension
     */
    public abstract String getVeEarName(String appName);

    /**
     * Return the bitness of the running JRE: on Windows taken from the
     * os.arch property, elsewhere from the output of the <code>file</code>
     * command on the java executable. 32 is the default.
     * 
     * @return the bitness
     * @throws UpdateException if the <code>file</code> command fails
     */
    public static int getAppServerBitness() throws UpdateException {

        if (jreBitness == -1) {

            // Look for 64-bit
            if (OsUtils.isWindows()) {

                String arch = System.getProperty("os.arch");

                // Any os.arch containing 64, for example amd64, counts as 64-bit.
                jreBitness = (arch.indexOf("64") != -1 ? 64 : 32);
            } else {

                // Unix
                String javaPath =
                    new StringBuffer().append(System.getProperty("java.home"))
                        .append(File.separatorChar).append("bin").append(
                            File.separatorChar).append("java").toString();
                // This checks the JVM that is running from java.home, not the JAVA_HOME used by
                // setJreVersion.
                OsUtils.CommandResult result = OsUtils.runCommand(new String[] {
                    "file", javaPath });

                if (result.returnCode != 0) {
                    throw new UpdateException(
                        "Failed to check file type {0} {1} {2}", "'file",
                        javaPath, "'");
                }

                String java64mark = "64-bit";
                int is64bit = -1;

                Iterator errIter = result.stdErr.iterator();

                while (errIter.hasNext() && is64bit == -1) {
                    String line = (String) errIter.next();
                    // indexOf returns -1 when the mark is absent, so each loop stops at the first
                    // line that contains "64-bit".
                    is64bit = line.indexOf(java64mark);
                }

                Iterator outIter = result.stdOut.iterator();

                while (outIter.hasNext() && is64bit == -1) {
                    String line = (String) outIter.next();
                    is64bit = line.indexOf(java64mark);
                }

                jreBitness = (is64bit != -1 ? 64 : 32);
            }
        }

        return jreBitness;
    }

     /**
      * Load a class for the logger
      * 
      * @param className   The class to load
      * 
      * @return The Class object
      */
     static Class loadClass(String className) {
 
         try {
             return (Class.forName(className));
         }
         catch (ClassNotFoundException e) {
             // A missing class becomes an Error, which fails static initialization of the class.
             throw new NoClassDefFoundError(e.getMessage());
         }
     }

	 
}
