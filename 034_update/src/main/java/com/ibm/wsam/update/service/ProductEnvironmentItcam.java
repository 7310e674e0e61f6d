package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * The Product Environment data access for ITCAM for WAS Agent
 *
 *
 */
public class ProductEnvironmentItcam extends ProductEnvironment {

    /*
     * The following are names of properties ITCAMfWASAgent.jar
     * installShield file for
     */
    private static final String KERNEL_HOST01 = "KERNEL_HOST01";

    private static final String KERNEL_HOST02 = "KERNEL_HOST02";

    private static final String AM_HOME_SFU = "AM_HOME_SFU";

    private static final String AM_HOME = "AM_HOME";

    private static final String TIVOLI_COMMON_DIR = "TIVOLI_COMMON_DIR";

    private static final String JAVA_HOME = "JAVA_HOME";

    private static final String PRODUCT_NAME_KEY = "PRODUCT_NAME";

    private static final String PRODUCT_NAME_VALUE = "ITCAM";


    private static final String WELNOMEX_HOME_OS = "WELNOMEX_HOME_OS";

    //TODO: Make sure the locations at the bottom work
    // add the appropriate subdirectorys and ids
    public static final String COMMON_LOGGING_DIR_UNIX = "/var/ibm/tivoli/common";

    public static final String COMMON_LOGGING_DIR_WIN = "/Program Files/ibm/tivoli/common";

    public static final String COMMON_LOGGING_DIR_OS400 = "/QIBM/UserData/tivoli/common";


    /**
     * Create the Product Environment for our supported products
     *
     * @param updateContext
     *                  The Update context
     * @throws UpdateException
     */
    public ProductEnvironmentItcam(UpdateContext updateContext)
            throws UpdateException {
        super(updateContext);
        // DC installs derive their settings from files found under the product directory, while
        // older installs read them from bin/setenv.sh.
        if (updateContext.isDcProduct()) {
            // Diagnostic Components installed
            String[] filesToCheck = { "/itcamdc/lib/ext/was/ppe.was_6.jar",
                    "/itcamdc/lib/wpsaspect.jar" };
            // TODO: Make sure we re detecting properly these plugins
            String jbossFile = updateContext.getProductDir() + File.separator
                    + "installer" + File.separator + "components"
                    + File.separator + "jbossplug-in.jar";
            String j2seFile = updateContext.getProductDir() + File.separator
                    + "installer" + File.separator + "components"
                    + File.separator + "j2seplug-in.jar";
            String tomcatFile = updateContext.getProductDir() + File.separator
                    + "installer" + File.separator + "components"
                    + File.separator + "tomcatplug-in.jar";
            String oracleFile = updateContext.getProductDir() + File.separator
                    + "installer" + File.separator + "components"
                    + File.separator + "oracleplug-in.jar";
            String netweaverFile = updateContext.getProductDir()
                    + File.separator + "installer" + File.separator
                    + "components" + File.separator + "netweaverplug-in.jar";
            String weblogicFile = updateContext.getProductDir()
                    + File.separator + "installer" + File.separator
                    + "components" + File.separator + "weblogicplug-in.jar";
            String wasceFile = updateContext.getProductDir() + File.separator
                    + "installer" + File.separator + "components"
                    + File.separator + "wasceplug-in.jar";
            String sjsasFile = updateContext.getProductDir() + File.separator
                    + "installer" + File.separator + "components"
                    + File.separator + "sjsasplug-in.jar";

            boolean isWas = false;
            // Stops at the first WAS marker found; each entry starts with a slash and is appended
            // straight to the product directory.
            for (int i = 0; i < filesToCheck.length && !isWas; i++) {
                String checkFile = updateContext.getProductDir()
                        + filesToCheck[i].replace('/', File.separatorChar);
                if (new File(checkFile).exists()) {
                    isWas = true;
                }
            }

            Properties props = getInstallerInputs();

            String commonLoggingDir;
            if (OsUtils.isOS400()) {
                commonLoggingDir = COMMON_LOGGING_DIR_OS400;
            } else if (OsUtils.isUnix()) {
                commonLoggingDir = COMMON_LOGGING_DIR_UNIX;
            } else {
                // Special handling for Windokws - windir
                OsUtils.CommandResult cr = OsUtils.runShell("echo %WINDIR%");
                // Falls back to drive C: when the shell prints nothing; otherwise the first two
                // characters of the first output line are taken as the drive, e.g. "D:\WINDOWS"
                // gives "D:".
                String drive = "C:";
                if (cr.stdOut.size() > 0) {
                    String res = (String) cr.stdOut.get(0);
                    // A first output line shorter than two characters makes substring throw.
                    drive = res.substring(0, 2);
                }
                commonLoggingDir = OsUtils.longFileNameToShort(drive
                        + COMMON_LOGGING_DIR_WIN);
            }
            props.setProperty(TIVOLI_COMMON_DIR, commonLoggingDir);

            // Set the DC home directory
            props.setProperty(AM_HOME, OsUtils
                    .longFileNameToShort(updateContext.getProductDir()));

            // With no product.location input, dcLocation is empty and both JRE probes become paths
            // relative to the working directory, e.g. "/_jvm/jre".
            String dcLocation = updateContext.getInputProperty(UpdateContext.PRODUCT_LOCATION_PROPERTY,"");
            String javaHome;
            // The bundled JRE under _jvm is preferred; the uninstaller copy is only the fallback.
            // If neither exists, construction fails.
            if (new File(dcLocation + "/_jvm/jre").exists()) {
                javaHome = dcLocation + "/_jvm/jre";
            } else if (new File(dcLocation + "/installer/_uninst/java/jre").exists()) {
                javaHome = dcLocation + "/installer/_uninst/java/jre";
            } else {
                throw new UpdateException("Unable to find JRE inside " + UpdateContext.PRODUCT_LOCATION_PROPERTY);
            }
            props.setProperty(JAVA_HOME, OsUtils.longFileNameToShort(javaHome));

            // The order sets precedence: WAS markers win over every plug-in jar, and when several
            // plug-in jars exist only the first one in this chain is recorded. If none exist,
            // APPSERVER is left as whatever the installer inputs already held.
            if (isWas) {
                props.setProperty("APPSERVER", "was");
            } else if (new File(jbossFile).exists()) {
                props.setProperty("APPSERVER", "jboss");
            }
            else if (new File(tomcatFile).exists()) {
                props.setProperty("APPSERVER", "tomcat");
            } else if (new File(j2seFile).exists()) {
                props.setProperty("APPSERVER", "j2se");
                // TODO: Make sure netweaver and oracle stuff is good
            } else if (new File(weblogicFile).exists()) {
                props.setProperty("APPSERVER", "wls");
            } else if (new File(netweaverFile).exists()) {
                props.setProperty("APPSERVER", "netweaver");
            } else if (new File(oracleFile).exists()) {
                props.setProperty("APPSERVER", "oracle");
            } else if (new File(wasceFile).exists()) {
                props.setProperty("APPSERVER", "wasce");
            } else if (new File(sjsasFile).exists()) {
                props.setProperty("APPSERVER", "sjsas");
            }

        } else {
            // Pre-Diagnostic Component Install
            Properties props = getInstallerInputs();

            loadPropertiesFromSetenv(props, updateContext);
            // We only support WAS with pre DC releases
            props.setProperty("APPSERVER", "was");
            // always ITCAM for pre dc
            props.setProperty(PRODUCT_NAME_KEY, PRODUCT_NAME_VALUE);

            // These copies must run before getWasVer(), which reads WAS_HOME back from the
            // installer inputs.
            copyFromInputProperty(UpdateContext.UPDATE_VE_WAS_HOME, "WAS_HOME");
            copyFromInputProperty(UpdateContext.UPDATE_VE, "INSTALL_VE");
            props.setProperty("WAS_VER", getWasVer());
        }
        //set this regardless of DC or not. TODO call it OS like ITCAMfWASAgent.jar?
        getInstallerInputs().setProperty("OS",
                System.getProperty("os.name").toLowerCase());

    }

    /**
     * Copies an input property into the installer inputs only when it is present, so an absent
     * input never overwrites an existing value with null.
     */
    private void copyFromInputProperty(String inputProp, String envProp) {
        String ip = updateContext.getInputProperty(inputProp, null);
        if (ip != null) {
            getInstallerInputs().setProperty(envProp, ip);
        }
    }

    /*
     * Get the EarName based on the app Name.
     *
     *
     * (non-Javadoc)
     * 
     * @see com.ibm.wsam.update.service.ProductEnvironment#getVeEarName(java.lang.String)
     */
    public String getVeEarName(String appName) {
        String name;
        // Maps update application names to the EAR they are deployed as. Names not listed pass
        // through unchanged, and a null appName throws.
        if (appName.equals("octigate")) {
            name = "ITCAM_Application"; // not used, but we need to return
            // some app.
        } else if (appName.equals("help-ws51")
                || appName.equals("help-was61")
                || appName.equals("help-others")) {
            name = "eclipseHelp";
        } else {
            name = appName;
        }
        return name;
    }

    /**
     * Returns the WAS version, defaulting to "5.0", or "6.0" when WAS_HOME contains "profiles". In
     * that case the version files are looked up two levels above WAS_HOME, since a profile path
     * sits below the install root.
     */
    private String getWasVer() throws UpdateException {
        String wasHome = getInstallerInputs()
                .getProperty("WAS_HOME", null);
        String wasver = "5.0";
        boolean was6x = false;
        boolean wasproduct = true;
        boolean baseproduct = true;
        boolean ndproduct = true;

        if (wasHome != null) {// is a was product exists

            wasHome = wasHome.trim();
            if (wasHome.indexOf("profiles") != -1) {// is 6.x super structure
                was6x = true;
            }

            if (was6x) {
                wasver = "6.0";
            }

            // get folder by version
            String file = "";
            if (!was6x) {

                file = wasHome + File.separator + "properties"
                        + File.separator + "version" + File.separator + file;
            } else {
                file = wasHome + File.separator + ".." + File.separator
                        + ".." + File.separator + "properties"
                        + File.separator + "version" + File.separator + file;
            }

            File wasproductfile = new File(file + "WAS.product"); // is WAS
            File baseproductfile = new File(file + "BASE.product"); // is BASE
            File ndproductfile = new File(file + "ND.product"); // is ND

            File verfile = null;

            if (wasproductfile == null || !wasproductfile.exists()
                    || !wasproductfile.isFile()) {
                wasproduct = false;
            }
            if (baseproductfile == null || !baseproductfile.exists()
                    || !baseproductfile.isFile()) {
                baseproduct = false;
            }
            if (ndproductfile == null || !ndproductfile.exists()
                    || !ndproductfile.isFile()) {
                ndproduct = false;
            }
            // When several product files exist, WAS.product is read first, then BASE.product, then
            // ND.product.
            if (baseproduct || wasproduct || ndproduct) { // a product file
                // was found

                if (wasproduct) { // read the WAS products
                    // file
                    verfile = wasproductfile;
                } else if (baseproduct) { // read the BASE
                    // products file
                    verfile = baseproductfile;
                } else if (ndproduct) { // read the ND products
                    // file
                    verfile = ndproductfile;
                }

                String str = readFile(verfile);
                if (str == null) {
                    throw new UpdateException("Unable to read {0}", verfile);
                }
                // The text between the first <version> and </version> tags becomes the version;
                // the 9 skips the length of "<version>". If readFile returned null, an
                // UpdateException is thrown above.
                if (str.indexOf("<version>") != -1) {
                    wasver = str.substring(
                            str.indexOf("<version>") + 9, str
                                    .indexOf("</version>"));
                }

            }
        }
        return wasver;
    }

    /**
     * Returns null when the file cannot be opened or read; the error is only printed. The whole
     * file is read using available() as its size and decoded with the platform charset.
     */
    private String readFile(File file) {
        String content = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                byte[] bytes = new byte[inputStream.available()]; // store whole file
                inputStream.read(bytes);
                content = new String(bytes);
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return content;
    }

    /*
     * Read the properties KERNEL_HOST01 KERNEL_HOST02 AM_HOME_SFU AM_HOME
     * JAVA_HOME from the setenv.sh file
     */
    private void loadPropertiesFromSetenv(Properties props,
            UpdateContext updateContext) throws UpdateException {
        // setenv.sh is parsed as a Java properties file, so only plain KEY=value lines are read; a
        // missing or unreadable file becomes an UpdateException.
        Properties setenvProps = new Properties();
        try {
            FileInputStream is = new FileInputStream(updateContext
                    .getProductDir()
                    + "/" + "bin/setenv.sh");
            try {
                setenvProps.load(is);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException fnfe) {
            throw new UpdateException(fnfe.getMessage(), fnfe);
        } catch (IOException ioe) {
            throw new UpdateException(ioe.getMessage(), ioe);
        }

        // The primary host defaults to localhost, and the secondary defaults to the primary, so
        // both keys are always set.
        String kernelHost01 = setenvProps.getProperty(KERNEL_HOST01,
                "localhost");
        // Set KERNEL_HOST01 which points to the primary server
        props.setProperty(KERNEL_HOST01, kernelHost01);
        // While kernel_host02 should point to the secondary server
        // if one exists
            props.setProperty(KERNEL_HOST02, setenvProps.getProperty(KERNEL_HOST02,
                    kernelHost01));
        
        // Missing values are stored as empty strings rather than left unset.
        props.setProperty(AM_HOME_SFU, setenvProps.getProperty(AM_HOME_SFU, ""));
        // WELNOMEX_HOME_OS is used to set AM_HOME
        props.setProperty(AM_HOME, setenvProps.getProperty(WELNOMEX_HOME_OS, ""));
                           
        props.setProperty(JAVA_HOME, setenvProps.getProperty(JAVA_HOME, ""));

    }
}
