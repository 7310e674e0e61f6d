package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.Properties;

/**
 * The class that provides the product environment information for ITCAM.
 */
public class ProductEnvironmentItcam extends ProductEnvironment {

    /**
     * Create an instance of this class
     * 
     * @param updateContext The context for this instance
     * 
     * @throws UpdateException For any error
     */
    public ProductEnvironmentItcam(UpdateContext updateContext)
        throws UpdateException {

        super(updateContext);

        // DC products decide APPSERVER from the installed files; the others always use WebSphere.
        if (updateContext.isDcProduct()) {

			// Get APPSERVER from the files present in the product directory.
			String[] filesToCheck = {
				"/itcamdc/lib/ext/was/ppe.was_6.jar",
				"/itcamdc/lib/wpsaspect.jar" };
			// The two paths are joined to the product directory as written; both begin with a
			// separator, so they resolve whether or not getProductDir ends with one.
			boolean isWas = false;

			for (int i = 0; i < filesToCheck.length && !isWas; i++) {

				String checkFile =
					new StringBuffer().append(updateContext.getProductDir())
						.append(filesToCheck[i].replace('/', File.separatorChar))
						.toString();

				if (new File(checkFile).exists()) {
					isWas = true;
				}
			}
			Properties props = getInstallerInputs();
			if (isWas) {
				props.setProperty(PROP_APPSERVER, APPSERVER_NAME_WAS);
			}
			else {
				// When neither marker file exists the application server is generic J2EE, which
				// getAppServerProduct reports as unknown.
				props.setProperty(PROP_APPSERVER, APPSERVER_NAME_J2E);
			}

        } else {

            Properties props = getInstallerInputs();
            props.setProperty(PROP_APPSERVER, ProductEnvironment.APPSERVER_NAME_WAS);

            // Take WAS_HOME and INSTALL_VE from the input properties
            copyFromInputProperty("updateVe.wasHome", PROP_WAS_HOME);
            // The input values override any WAS_HOME or INSTALL_VE read from the installer file;
            // absent inputs leave those unchanged.
            copyFromInputProperty("updateVe", PROP_INSTALL_VE);
        }
    }

    /**
     * Copy a user specified properties to the installer properties, keeping the
     * same contents.
     * 
     * @param inputProp The input property to check
     * @param envProp The environment property to set
     */
    private void copyFromInputProperty(String inputProp, String envProp) {

        String ip = updateContext.getInputProperty(inputProp, null);

        if (ip != null) {
            getInstallerInputs().setProperty(envProp, ip);
        }
    }

    /**
     * Convert an application name to its corresponding EAR name. For the latest
     * version, this is the same except in a few cases.
     * 
     * @param appName An application name
     * 
     * @return The EAR file name without the ".ear" extension
     */
    public String getVeEarName(String appName) {

        String name;

        // Matching is case sensitive; names not listed are returned unchanged.
        if (appName.equals("octigate")) {
            name = "ITCAM_Application";
        } else if (appName.equals("help-ws51")) {
            name = "eclipseHelp";
        } else {
            name = appName;
        }
        return name;
    }
}
