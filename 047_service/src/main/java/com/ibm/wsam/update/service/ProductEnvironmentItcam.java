/*
 * Builds the installer input properties for one of two product kinds, picked by
 * updateContext.isDcProduct(), and the constructor does all of the work. In the isDcProduct()
 * branch it probes marker and plug-in jars under the product directory to pick APPSERVER, sets the
 * common logging directory per platform and finds a bundled JRE. In the other branch it loads
 * setenv.sh first, then overrides APPSERVER, copies two input properties and derives WAS_VER from
 * version files. Both branches then compare the chosen JRE with the running JVM, warning if they
 * differ, and record the OS name.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Provides access to ITCAM installation and its environment variables (mostly
 * taken from setenv* script)
 */
public class ProductEnvironmentItcam extends ProductEnvironment {
    private static final String KERNEL_HOST01 = "KERNEL_HOST01";
    private static final String KERNEL_HOST02 = "KERNEL_HOST02";
    private static final String AM_HOME_SFU = "AM_HOME_SFU";
    private static final String AM_HOME = "AM_HOME";
    private static final String TIVOLI_COMMON_DIR = "TIVOLI_COMMON_DIR";
    private static final String JAVA_HOME = "JAVA_HOME";
    private static final String PRODUCT_NAME_KEY = "PRODUCT_NAME";
    private static final String PRODUCT_NAME_VALUE = "ITCAM";
    private static final String WELNOMEX_HOME_OS="WELNOMEX_HOME_OS";

	private static final String PRODUCT_INSTALLER_HOME = "PRODUCT_INSTALLER_HOME";
	
    /**
     * Unlike the Unix and OS/400 values, the Windows value has no drive; the constructor prefixes
     * one at run time.
     */
    public static final String COMMON_LOGGING_DIR_UNIX = "/var/ibm/tivoli/common";

    public static final String COMMON_LOGGING_DIR_WIN = "/Program Files/ibm/tivoli/common";
    
	public static final String COMMON_LOGGING_DIR_OS400 = "/QIBM/UserData/tivoli/common";

    private static final Logger logger = Logger.get(ProductEnvironmentItcam.class);

    /**
     * Writes into getInstallerInputs() as a side effect; throws UpdateException when the
     * isDcProduct() branch finds no JRE or the other branch cannot read setenv.sh.
     */
    public ProductEnvironmentItcam(UpdateContext updateContext) throws UpdateException {
        super(updateContext);
        String javaHome;

        if (updateContext.isDcProduct()) {
            // If any one of these files exists, APPSERVER becomes "was" and the plug-in jar checks
            // below are skipped.
            String[] filesToCheck = {
                    "/itcamdc/lib/ext/was/ppe.was_6.jar",
                    "/itcamdc/lib/wpsaspect.jar",
            };

            String ecamFile = "/itcamdc/lib/ext/was/ecam.jar";
            
            // Plug-in jars are only consulted when no marker or ecam jar exists, and in the fixed
            // order of the if-chain below, so the first existing jar wins.
            String jbossFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"jbossplug-in.jar";
            String j2seFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"j2seplug-in.jar";
            String tomcatFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"tomcatplug-in.jar";
            String oracleFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"oracleplug-in.jar";
            String netweaverFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"netweaverplug-in.jar";
            String weblogicFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"weblogicplug-in.jar";
            String wasceFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"wasceplug-in.jar";
            String sjsasFile = updateContext.getProductDir()+File.separator+"installer"+File.separator+"components"+File.separator+"sjsasplug-in.jar";

            boolean isWas = false;
            for (int i = 0; i < filesToCheck.length && !isWas; i++) {
                // Each relative path is written with '/' and converted to File.separatorChar, so
                // on Windows "/itcamdc/lib/wpsaspect.jar" becomes "\itcamdc\lib\wpsaspect.jar"
                // before being appended to the product directory.
                String checkFile = updateContext.getProductDir() + filesToCheck[i].replace('/', File.separatorChar);

                if (new File(checkFile).exists()) {
                    isWas = true;
                }
            }

            boolean isEcam = false;
            if (new File(updateContext.getProductDir() + ecamFile.replace('/', File.separatorChar)).exists()) {
                isEcam = true;
            }

            Properties props = getInstallerInputs();

            String commonLoggingDir;

			if (OsUtils.isOS400()) {
				commonLoggingDir = COMMON_LOGGING_DIR_OS400;
			} else if (OsUtils.isUnix()) {
            commonLoggingDir = COMMON_LOGGING_DIR_UNIX;
            } else {
                String drive;

                // The drive is the first two characters of the first output line, e.g.
                // "C:\WINDOWS" gives "C:"; with no output it falls back to "C:".
                OsUtils.CommandResult cr = OsUtils.runShell("echo %WINDIR%");
                if (cr.stdOut.size() > 0) {
                    String res = (String) cr.stdOut.get(0);

                    drive = res.substring(0, 2);
                } else {
                    drive = "C:";
                }

                // For drive "C:" this yields "C:/Program Files/ibm/tivoli/common", passed through
                // longFileNameToShort.
                commonLoggingDir = OsUtils.longFileNameToShort(drive + COMMON_LOGGING_DIR_WIN);
            }
            props.setProperty(TIVOLI_COMMON_DIR, commonLoggingDir);
            props.setProperty(AM_HOME, OsUtils.longFileNameToShort(updateContext.getProductDir()));

            String dcLocation = updateContext.getInputProperty(UpdateContext.PRODUCT_LOCATION_PROPERTY, "");

            // JRE search order: the product's _jvm/jre, then the installer's _uninst/java/jre,
            // then, only on OS/400, the running JVM's java.home; any other platform without a
            // bundled JRE fails here.
            if (new File(dcLocation + "/_jvm/jre").exists()) {
                javaHome = dcLocation + "/_jvm/jre";
            } else if (new File(dcLocation + "/installer/_uninst/java/jre").exists()) {
                javaHome = dcLocation + "/installer/_uninst/java/jre";
            } else if (System.getProperty("os.name").equalsIgnoreCase("OS/400")) {
            	javaHome = System.getProperty("java.home");
            }
            else {
                throw new UpdateException("Unable to find JRE inside product.location"); 
            }

            props.setProperty(JAVA_HOME, OsUtils.longFileNameToShort(javaHome));

            if (isWas || isEcam) {
                props.setProperty("APPSERVER", "was");
            } else {
                /* Detect appserver type */
                if (new File(jbossFile).exists()) {
                    props.setProperty("APPSERVER", "jboss");
                } else if (new File(tomcatFile).exists()) {
                    props.setProperty("APPSERVER", "tomcat");
                } else if (new File(j2seFile).exists()) {
                    props.setProperty("APPSERVER", "j2se");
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
            	// Set whenever no marker or ecam jar matched, even when no plug-in jar was found
            	// either.
            	props.setProperty(PRODUCT_INSTALLER_HOME, new File(updateContext.getProductDir(), "installer").getAbsolutePath());
            }

            // If no plug-in jar matched, APPSERVER is unset and getProperty returns null here;
            // SERVER_TYPE is then left unset as well.
            if (props.getProperty("APPSERVER") != null) {
                props.setProperty("SERVER_TYPE", props.getProperty("APPSERVER"));
            }
        } else {
            Properties props = getInstallerInputs();

            // setenv values go in first so the setProperty calls below override them; JAVA_HOME in
            // props keeps the setenv value, while the local javaHome found below is used only for
            // the JVM check at the end.
            loadPropertiesFromSetenv(props, updateContext);

            props.setProperty("APPSERVER", "was");
            props.setProperty(PRODUCT_NAME_KEY, PRODUCT_NAME_VALUE);

            // getWasVer reads WAS_HOME through getInstallerInputs(), so this copy has to run
            // before it.
            copyFromInputProperty(UpdateContext.UPDATE_VE_WAS_HOME, "WAS_HOME");
            copyFromInputProperty(UpdateContext.UPDATE_VE, "INSTALL_VE");

            props.setProperty("WAS_VER", getWasVer());
            		
            // Unlike the other branch, a missing bundled JRE only logs a warning and falls back to
            // the running JVM.
            String msLocation = updateContext.getInputProperty(UpdateContext.PRODUCT_LOCATION_PROPERTY, "");
            if (new File(msLocation+"/_jvm/jre").exists()) {
                javaHome = msLocation+"/_jvm/jre"; 
            } else {
            	logger.warn("Unable to find JRE inside product.location");
                javaHome = System.getProperty("java.home");
            }
        }
        // Both paths are canonicalized so that "." or ".." segments and symbolic links do not
        // cause a false mismatch; on IOException isProperJava stays false, and the warning shows
        // javaHomeC, which is the raw javaHome if the first canonicalization failed.
        boolean isProperJava = false;
    	String javaHomeC = javaHome;
        try {
        	javaHomeC = new File(javaHome).getCanonicalPath();
        	String javaHomeSystem = new File(System.getProperty("java.home")).getCanonicalPath();
        	isProperJava = javaHomeSystem.equals(javaHomeC);
		} catch (IOException e) {
		}
        if (!isProperJava) {
        	logger.warn("JAVA_HOME should be set to "+javaHomeC);
        	System.out.println("JAVA_HOME should be set to "+javaHomeC);
        }
        // Lower-cased os.name, e.g. "Windows XP" becomes "windows xp".
        getInstallerInputs().setProperty("OS", System.getProperty("os.name").toLowerCase());
    }
    
    /**
     * Copies only when the input is present, so an absent input leaves any value already in the
     * installer inputs untouched.
     */
    private void copyFromInputProperty(String inputProp, String envProp) {
        String ip = updateContext.getInputProperty(inputProp, null);

        if (ip != null) {
            getInstallerInputs().setProperty(envProp, ip);
        }
    }

	
    /**
     * Maps an application name to its EAR name: "octigate" becomes "ITCAM_Application", the three
     * help names become "eclipseHelp", and anything else is returned unchanged; appName must not
     * be null.
     */
    public String getVeEarName(String appName) {
		String name; 
    	if (appName.equals("octigate")) {
        	name = "ITCAM_Application";
    	} else if (appName.equals("help-ws51") || appName.equals("help-was61") || appName.equals("help-others")) {
        	name = "eclipseHelp";
    	} else {
        	name = appName;
    	}
		return name;
	}
	
	private String getWasVer() throws UpdateException {
		String wasHome = getInstallerInputs().getProperty("WAS_HOME", null);
		String wasver="5.0";

		boolean was6x = false;
		boolean wasproduct = true;
		boolean baseproduct = true;
		boolean ndproduct = true;
		if (wasHome != null) {
			wasHome = wasHome.trim();
	        if (wasHome.indexOf("profiles") != -1)
	        	was6x = true;
	        if (was6x) {
	        	wasver = "6.0";
			}
			String file = "";
			if (!was6x)
				file = wasHome+File.separator+"properties"+File.separator+"version"+File.separator+file;
			else
				file = wasHome+File.separator+".."+File.separator+".."+File.separator+"properties"+File.separator+"version"+File.separator+file;
			File wasproductfile = new File(file+"WAS.product");
			File baseproductfile = new File(file+"BASE.product");
			File ndproductfile = new File(file+"ND.product");
			File verfile = null;
			if (wasproductfile == null || !wasproductfile.exists() || !wasproductfile.isFile())
				wasproduct = false;
			if (baseproductfile == null || !baseproductfile.exists() || !baseproductfile.isFile())
				baseproduct = false;
			if (ndproductfile == null || !ndproductfile.exists() || !ndproductfile.isFile())
				ndproduct = false;
			// Priority among existing regular files is WAS.product, then BASE.product, then
			// ND.product; only the first is read.
			if (baseproduct || wasproduct || ndproduct) {
				if (wasproduct)
					verfile = wasproductfile;
				else if (baseproduct)
					verfile = baseproductfile;
				else if (ndproduct)
					verfile = ndproductfile;
				String content = readFile(verfile);
				if (content != null && content.indexOf("<version>") != -1)
					wasver = content.substring(content.indexOf("<version>")+9,content.indexOf("</version>"));
			}
		}
		return wasver;
    }

    /**
     * Returns the whole file decoded with the platform default charset, or null after printing the
     * stack trace when it cannot be opened or read.
     */
    private String readFile(File file)
	{
		String content = null;
		try
		{
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] bytes = new byte[in.available()];
				in.read(bytes);
				content = new String(bytes);
			} finally {
				in.close();
			}
				
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * setenv.sh is parsed as a Java properties file, so only simple KEY=VALUE lines are picked up.
	 * KERNEL_HOST02 defaults to KERNEL_HOST01, which defaults to "localhost". AM_HOME is taken
	 * from WELNOMEX_HOME_OS.
	 */
	private void loadPropertiesFromSetenv(Properties props, UpdateContext updateContext) throws UpdateException {
        Properties setenvProps = new Properties();

        try {
            // A missing or unreadable setenv.sh aborts construction with an UpdateException that
            // carries the original message and cause.
            FileInputStream is = new FileInputStream(updateContext.getProductDir() + "/bin/setenv.sh");

            try {
                setenvProps.load(is);
            } finally {
                is.close();
            }
        } catch (FileNotFoundException e) {
            throw new UpdateException(e.getMessage(), e);
        } catch (IOException e) {
            throw new UpdateException(e.getMessage(), e);
        }

        String kernelHost01 = setenvProps.getProperty(KERNEL_HOST01, "localhost");
        props.setProperty(KERNEL_HOST01, kernelHost01);
        props.setProperty(KERNEL_HOST02, setenvProps.getProperty(KERNEL_HOST02, kernelHost01));

        // Empty-string defaults mean these three keys are always set, even when setenv.sh lacks
        // them.
        props.setProperty(AM_HOME_SFU, setenvProps.getProperty(AM_HOME_SFU, ""));
        props.setProperty(AM_HOME, setenvProps.getProperty(WELNOMEX_HOME_OS, ""));
        props.setProperty(JAVA_HOME, setenvProps.getProperty(JAVA_HOME, ""));
    }
}
