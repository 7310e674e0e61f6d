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
 * Provides access to various product-specific properties. 
 */
public abstract class ProductEnvironment {
    private final static Logger logger = Logger.get(ProductEnvironment.class);

    UpdateContext updateContext;
    
    private Properties installerProps = new Properties();

    /**
     * Actual JRE version.
     */
    private VersionNumber jreVersion;
    
    /** Version of the application server */
    private VersionNumber appServerVersion;
    /**
     * The bitness is cached JVM-wide, and -1 means not yet worked out. It is computed without
     * locking, so concurrent first calls may each run the check.
     */
    private static int jreBitness = -1;
    
    /** Name of the script to extract Win32 short name */
    private final static String EXTRACT_SCRIPT = "extract.bat";
    
    /** Database type key */
    public final static String PROP_DATABASE = "DATABASE";
    /** Application server product key */
    public final static String PROP_APPSERVER = "APPSERVER";
    /** Application server installation root directory */
    public final static String PROP_WAS_HOME = "WAS_HOME";
    /** Application server version key */
    public final static String PROP_WAS_VER = "WAS_VER";
    /** Operation system key */
    public final static String PROP_OS = "OS";
    /** Java home directory */
    public final static String PROP_JAVA_HOME = "JAVA_HOME";
    /** Installed version of VE */
    public final static String PROP_INSTALL_VE = "INSTALL_VE";
    
    /** unknown application server */
    public final static int APPSERVER_UNKNOWN = 0;
    /** Websphere application Server */
    public final static int APPSERVER_WEBSPHERE = 1;
    /** WebLogic Server */
    public final static int APPSERVER_WEBLOGIC = 2;
    
    /** Websphere AM appserver property value */
    static final String APPSERVER_NAME_WAS = "was";
    /** WebLogic appserver property value */
    static final String APPSERVER_NAME_WLS = "wls";
    static final String APPSERVER_NAME_J2E = "j2e";
    static final String APPSERVER_NAME_JBOSS = "jboss";
    static final String APPSERVER_NAME_TOMCAT = "tomcat";
    static final String APPSERVER_NAME_NETWEAVER = "netweaver";
    static final String APPSERVER_NAME_WASCE = "wasce";
    static final String APPSERVER_NAME_J2SE = "j2se";
    static final String APPSERVER_NAME_ORACLE = "oracle";
    static final String APPSERVER_NAME_SJSAS = "sjsas";
    
    ProductEnvironment(UpdateContext updateContext)
    throws UpdateException {
        this.updateContext = updateContext;
    }
    
    /**
     * Gets value for "property" from the installer input file.
     * 
     * @param name Property name
     * @param def  Default value for the property
     */
    public String getProperty(String name, String def) {
        // The default is trimmed as well. A null default stays null.
        String val = installerProps.getProperty(name, def);
        if (val != null) {
            val = val.trim();
        }
        return val;
    }
    
    /**
     * Gets value for property "key". If property "key" is not defined in 
     * installer input file, then throws {@link UpdateException}. 
     * 
     * @param key name of the key
     * @return value of the key      
     * @throws UpdateException
     *              * if property is not defined in installer input file
     */
    public String getRequiredProperty(String key) throws UpdateException {
        String res = installerProps.getProperty(key);
        if (res == null) {
            throw new UpdateException("Property {0} is missing " +
                "from the installer properties file read previously.", key);
        } else {
            res = res.trim();
        }
        return res;
    }

    /**
     * Gets all the installer inputs.
     */
    public Properties getInstallerInputs() {
        return installerProps;
    }

    /**
     * Perform variable substitution in the specified configuration file.
     * In order to be substituted, a variable must be defined in one of the input
     * properties files provided by the installer.
     *
     * @param reader Input file reader
     * @param writer Output writer to save updated (substituted) file
     */
    public void substituteVars(Reader reader, Writer writer)
    throws IOException, UpdateException {
        // Do not substitute Windows MS style vars on DC products.
        boolean isWindowsMs = !updateContext.isDcProduct() && OsUtils.isWindows();
        
        Properties substVars = new Properties();
        Properties winSubstVars = new Properties();
    
        // All the properties read from the installer input become
        // our substitution variables
        Properties vars = getInstallerInputs();
        Set varsSet = vars.entrySet();
        for (Iterator iter = varsSet.iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            // Backslashes are doubled in every value, so substituted paths survive a later
            // escape-parsing step.
            substVars.put(entry.getKey(), doubleReverseSlash((String)entry.getValue()));
            if (isWindowsMs) {
                // Each value is passed through longFileNameToShort, which runs the extract script
                // once per property. On Windows this makes the loop cost one process launch per
                // property.
                winSubstVars.put(entry.getKey(), doubleReverseSlash(longFileNameToShort((String)entry.getValue())));
            }
        }
    
        // SFU transforms c:\a\b.bat --> /dev/fs/C/a/b.bat
        if (isWindowsMs) {
            // AM_HOME, WAS_HOME and JAVA_HOME must all be among the installer inputs here. A
            // missing one reaches pathWinToSfu as null and throws NullPointerException.
            winSubstVars.put("AM_HOME_SFU", pathWinToSfu((String)winSubstVars.get("AM_HOME")));
            winSubstVars.put("WAS_HOME_SFU", pathWinToSfu((String)winSubstVars.get("WAS_HOME")));
            winSubstVars.put("JAVA_HOME_SFU", pathWinToSfu((String)winSubstVars.get("JAVA_HOME")));
        }
        
        // And now the variables...
        BufferedReader lineReader = new BufferedReader(reader);
        String line;
        while ((line = lineReader.readLine()) != null) {
            if (!line.startsWith("#")) {
                String line1;
                // The order matters: "@{" is substituted before "@${". Without that order, "@${X}"
                // would already have its "@{" part handled… in fact "@${" does not contain "@{",
                // so only explicit @${ tokens reach the Windows-only pass.
                line1 = substituteLine("@[", ']', line, substVars);
                line1 = substituteLine("@{", '}', line1, substVars);
                if (isWindowsMs) {
                    line1 = substituteLine("@${", '}', line1, winSubstVars);
                }

                // Parser converted escaped \{foo} to {foo} and \[bar] to [bar] 
                // and didn't substitute it
                line1 = line1.replaceAll("@\\\\\\{", "@{");
                line = line1.replaceAll("@\\\\\\[", "@[");
            }

            writer.write(line);
            writer.write('\n');
        }
    }
    

    public String substituteVars(String value) throws UpdateException {
        // And now the variables...
        value = substituteLine("@[", ']', value, installerProps);
        value = substituteLine("@{", '}', value, installerProps);

        // Parser converted escaped \{foo} to {foo} and \[bar] to [bar] 
        // and didn't substitute it
        
        value = value.replaceAll("@\\\\\\{", "@{");
        value = value.replaceAll("@\\\\\\[", "@[");
        return value;
    }
    
    /**
     * Read installer input properties filename, and store it in installerProps
     * 
     * @param propsFile -
     * @throws UpdateException
     *              * if any exception occurs 
     */
    protected void readInstallerInputs(String propsFile) throws UpdateException {
        // Read in properties stored by installer
        FileInputStream fs = null;
        try {
            fs = new FileInputStream(propsFile);
            // Properties loaded before a failure stay in installerProps.
            installerProps.load(fs);
        } catch (Exception e) {
            throw new UpdateException("Failed to read properties file " +
                "{0} stored by the installer: {1}", propsFile, e);
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        
        // Log the properties read from installer with passwords hidden
        logger.info("Installer input properties file {0}:", propsFile);
        ArrayList coll = new ArrayList(installerProps.entrySet());
        // Entries are sorted by key so the log is stable. A key containing PASSWORD in any case is
        // masked.
        Collections.sort(coll, new Comparator() {
            public int compare(Object o1, Object o2) {
                String key1 = (String)((Map.Entry)o1).getKey();
                String key2 = (String)((Map.Entry)o2).getKey();
                return key1.compareTo(key2);
            }
        });
        for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            String value;
            if (key.toUpperCase(Locale.US).indexOf("PASSWORD") != -1) {
                value = "<hidden>";
            } else {
                value = (String)entry.getValue();
            }
            logger.info("    {0}={1}", key, value);
        }
    }
    
    /**
     * Parses the output generated by "java -version". 
     * <p>
     * Typical versions:
     * <pre>
     * java version "1.4.1"
     * java version "1.5.0"
     * java version "1.6.0_01"
     * </pre>
     * 
     * @param jdkVersionString output string generated by "java -version"
     * @return corresponding version         
     */
    private VersionNumber parseJdkVersionString(String jdkVersionString) {
        int index = jdkVersionString.indexOf('\"');
        if (index == -1) return null;
        
        // Up to next dot is major version
        index++;
        int dotIndex = jdkVersionString.indexOf('.', index);
        if (dotIndex == -1) return null;

        int major;
        try {
            major = Integer.parseInt(jdkVersionString.substring(index, dotIndex));
        } catch (NumberFormatException e) {
            return null;
        }
        
        // Minor version: the digits following the dot
        StringBuffer minor = new StringBuffer();
        for (index = dotIndex + 1; index < jdkVersionString.length(); index++) {
            char ch = jdkVersionString.charAt(index);
            if (ch >= '0' && ch <= '9') {
                minor.append(ch);
            } else {
                break;
            }
        }
        
        int minorNumber;
        try {
            minorNumber = Integer.parseInt(minor.toString());
        } catch (NumberFormatException e) {
            return null;
        }

        return new VersionNumber(major, minorNumber, 0, 0);
    }
    
    /**
     * Replaces each reverse slash by two reverse slashes
     * 
     * @param value          input value
     * @return updated value -
     */
    private static String doubleReverseSlash(String value) {
        StringBuffer buff = new StringBuffer();
        int index;
        int indexOf;
        // Behaves like OsUtils.escapeBackwardSlashes. Example: a\b becomes a\\b. A trailing
        // backslash is handled by the final check on index.
        for (index = 0; index < value.length() && (indexOf = value.indexOf('\\', index)) != -1; index = indexOf+1) {
            buff.append(value.substring(index, indexOf));
            buff.append("\\\\");
        }
        
        if (index < value.length()) {
            buff.append(value.substring(index));
        }
        
        return buff.toString();
    }
    
    /**
     * Converts a long Windows path to short path.
     */
    public String longFileNameToShort(String winpath) throws UpdateException {

        // Copy extract.bat to the temporary directory
        String fullExtractCmd = new StringBuffer().append(updateContext.getFileService().getTmpDir()).append(File.separator).append(EXTRACT_SCRIPT).toString(); 
        updateContext.getFileService().extractResource(getClass(), EXTRACT_SCRIPT, fullExtractCmd);

        /* Run extract script */
        OsUtils.CommandResult result = OsUtils.runCommand(new String[] { fullExtractCmd, winpath });

        /* If the extract command failed, return the long path */ 
        if (result.returnCode == 0) {
            return (String)result.stdOut.get(0);
        } else {
            return winpath;
        }
    }

    /**
     * Example: c:\a\\b.bat becomes /dev/fs/C/a/b.bat. All colons are dropped, runs of backslashes
     * collapse to one slash, and only the first character is upper-cased.
     */
    private String pathWinToSfu(String winpath) {
        // c:\a\b.bat --> /dev/fs/C/a/b.bat
        
        StringBuffer sfupath = new StringBuffer("/dev/fs/");
        char lastChar = '*';
        for (int i = 0; i < winpath.length(); i++) {
            char thisChar = winpath.charAt(i);
            switch (thisChar) {
            case ':':
                // Do not transfer colons
                break;
            case '\\':
                // Convert reverse slash to forward slash, coalesce repeated reverse slashes
                if (lastChar != thisChar) {
                    sfupath.append('/');
                }
                break;
            default:
                // Drive letter is upper-cased
                if (i == 0) {
                    sfupath.append(Character.toUpperCase(thisChar));
                } else {
                    sfupath.append(thisChar);
                }
                break;
            }
            
            lastChar = thisChar;
        }
        
        return sfupath.toString();
    }

    private String substituteLine(String prefix, char suffix, String line, Properties substVars)
    throws UpdateException {
        int index = 0;
        int startIndex = line.indexOf(prefix, index);
        if (startIndex == -1) return line;
    
        StringBuffer buffer = new StringBuffer();
        do {
            buffer.append(line.substring(index, startIndex));
            // Searching for the closing character starts after the prefix, and nesting is not
            // supported. In "@{a@{b}}" the variable name read is "a@{b".
            int endIndex = line.indexOf(suffix, startIndex + prefix.length());
            if (endIndex == -1) {
                throw new UpdateException("No closing {0}", String.valueOf(suffix));
            }
            String varName = line.substring(startIndex + prefix.length(), endIndex);
            String varValue = substVars.getProperty(varName);
            if (varValue == null) {
                throw new UpdateException("Unknown variable {0}", varName);
            }
            buffer.append(varValue);
            // If the closing character is the last one on the line, index reaches the line length,
            // the loop stops and nothing is left to append.
            index = endIndex + 1;
        } while (index < line.length() && (startIndex = line.indexOf(prefix, index)) != -1);
    
        if (index < line.length()) {
            buffer.append(line.substring(index));
        }
    
        return buffer.toString();
    }
    
    /**
     * Determines the JRE version by running "java -version" from the given Java home.
     *
     * @param javaHome
     * @throws UpdateException
     */
    protected void setJreVersion(String javaHome) throws UpdateException {
        
        String javaExe = new StringBuffer().append(javaHome).append(File.separator).
            append("bin").append(File.separator).append("java").toString();
        if (OsUtils.isWindows()) {
            javaExe += ".exe";
        }
        
        /* run java -version */
        OsUtils.CommandResult result = OsUtils.runCommand(new String[] {javaExe, "-version" });
        
        if (result.returnCode != 0) {
            throw new UpdateException("Can''t determine Java version for JAVA_HOME {0}", 
                javaHome);
        }
        
        Iterator iter;
        
        // "java -version" may print into stdout or stderr, depending on the JDK version.
        String jdkVersionString;
        // stderr is searched before stdout, and the first line that parses wins. A jreVersion set
        // by an earlier call makes both loops skip, so an earlier version is kept.
        for (iter = result.stdErr.iterator(); iter.hasNext() && jreVersion == null; ) {
            jdkVersionString = (String) iter.next();
            jreVersion = parseJdkVersionString(jdkVersionString);        
        }
    
        for (iter = result.stdOut.iterator(); iter.hasNext() && jreVersion == null; ) {
            jdkVersionString = (String) iter.next();
            jreVersion = parseJdkVersionString(jdkVersionString);        
        }
        
        if (jreVersion == null) {
            throw new UpdateException("Can''t determine Java version for JAVA_HOME {0}", javaHome);
        }        
    }
    
    /**
     * Returns the application server type. 
     *  
     * @return {@link #APPSERVER_WEBSPHERE} or {@link #APPSERVER_WEBLOGIC} or
     *         {@link #APPSERVER_UNKNOWN}
     */
    public int getAppServerProduct() {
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
     * Returns the application server version: APPSERVER_VERSION, else WAS_VER, of the installer
     * inputs, taking the first four digits ("61" and "6.1" give 6.1.0.0). With neither,
     * the version is unknown and {@link VersionNumber#LOWEST} is returned.
     */
    public synchronized VersionNumber getAppServerVersion() throws UpdateException {
        if (appServerVersion == null) {
            String ver = getProperty("APPSERVER_VERSION", getProperty(PROP_WAS_VER, null));
            if (ver == null) {
                appServerVersion = VersionNumber.LOWEST;
            } else {
                String digits = ver.replaceAll("[^0-9]", "");
                appServerVersion = VersionNumber.parse4Digits(digits.length() > 4 ? digits.substring(0, 4) : digits);
            }
        }
        return appServerVersion;
    }

    /**
     * Returns the version of the JRE under JAVA_HOME of the installer inputs, found on first call.
     */
    public synchronized VersionNumber getJreVersion() throws UpdateException {
        if (jreVersion == null) {
            setJreVersion(getRequiredProperty(PROP_JAVA_HOME));
        }
        return jreVersion;
    }

    public static int getAppServerBitness() throws UpdateException {
        if (jreBitness == -1) {
            if (OsUtils.isWindows()) {
                // On Windows, we can find out the type of Java process via looking up os.arch
                String arch = System.getProperty("os.arch");
                // This relies on the JVM's os.arch, so a 32-bit JVM on 64-bit Windows reports 32.
                jreBitness = (arch.indexOf("64") != -1 ? 64 : 32);
            } else {
                // On Unix, run "file" on the java binary of the running JVM
                String javaBinary = new StringBuffer()
                    .append(System.getProperty("java.home"))
                    .append(File.separatorChar)
                    .append("bin")
                    .append(File.separatorChar)
                    .append("java")
                    .toString();
                
                OsUtils.CommandResult result = OsUtils.runCommand(new String[] { "file", javaBinary }); 
                if (result.returnCode != 0) {
                    // The arguments supply the quoting around the displayed command.
                    throw new UpdateException("Failed to check file type {0} {1} {2}", 
                            "'file", javaBinary, "'");
                }
                
                String java64mark = "64-bit";
                
                int is64bit = -1;
                // indexOf returns -1 for no match, which keeps the loop going. Any position of
                // "64-bit" stops it and means 64.
                for (Iterator iter = result.stdErr.iterator(); iter.hasNext() && is64bit == -1; ) {
                    String fileOutput = (String) iter.next();
                    is64bit = fileOutput.indexOf(java64mark);
                }
                
                for (Iterator iter = result.stdOut.iterator(); iter.hasNext() && is64bit == -1; ) {
                    String fileOutput = (String) iter.next();
                    is64bit = fileOutput.indexOf(java64mark);
                }
                
                jreBitness = (is64bit != -1 ? 64 : 32);
            }
        }
        return jreBitness;
    }
    
   /**
    * This method will take the passed product id and find the corresponding VE
    * EAR for that product
    */
   public abstract String getVeEarName(String productId);
}
