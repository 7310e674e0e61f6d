/*
 * Deploys each EAR of the definition through the WebLogic management API. It reads the admin user,
 * password, host and port from the installer inputs, connects over t3, and gets the deployer
 * runtime once for all EARs. Each EAR path is resolved against the product directory, and its
 * application name is mapped to the deployed name. If an Application MBean with that name exists,
 * the EAR is copied over the file that application points to before it is redeployed to the single
 * target server.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;

import weblogic.management.Helper;
import weblogic.management.MBeanHome;
import weblogic.management.ManagementException;
import weblogic.management.configuration.ApplicationMBean;
import weblogic.management.deploy.DeployerRuntime;
import weblogic.management.deploy.DeploymentData;
import weblogic.management.runtime.DeployerRuntimeMBean;

/**
 * Deployment of .ear files using the WebLogic management API.
 * It is loaded reflectively by UveEffectPerformer.wlsPerfom() after its jar
 * has been added to the system classloader.
 */
public class WebLogicDeployer implements WebLogicDeployerInterface {
	private static final Logger logger = Logger.get(WebLogicDeployer.class);

	public void deployEars(UveDefinition def, UpdateContext updateContext)
	throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();
		String productDirSp = fs.getProductDir() + File.separator;
		Properties installerInputs = updateContext.getProductEnvironment().
			getInstallerInputs();

		String adminLogin = installerInputs.getProperty("WL_ADMIN_USER", "").
			trim();
		String adminPasswd = installerInputs.getProperty("WL_ADMIN_PASSWORD",
			"").trim();
		String adminUrl = "t3://" + installerInputs.
					getProperty("WL_ADMIN_HOST", "").trim() + ":" +
					installerInputs.getProperty("WL_ADMIN_PORT", "").trim();

		MBeanHome home = Helper.getAdminMBeanHome(adminLogin,adminPasswd,
		    adminUrl);
		DeployerRuntimeMBean deployerRuntime;
		try {
			deployerRuntime = DeployerRuntime.getDeployerRuntime(home);
		}
		catch (InstanceNotFoundException e) {
			throw new UpdateException("Can''t get DeployerRuntime: {0}",
				e.getMessage());
		}

		DeploymentData info = new DeploymentData();
		// One target, taken from VE_SERVER_NAME, is shared by every EAR deployed in the loop
		// below.
		info.addTarget(installerInputs.getProperty("VE_SERVER_NAME", "").trim(),
			null);

		ArrayList ears = def.getEarList();
		Iterator iter = ears.iterator();
		while (iter.hasNext()) {
			UveEarDefinition ear = (UveEarDefinition) iter.next();
			String earPath = fs.getCanonicalPath(productDirSp + ear.getFile());
			if (OsUtils.isWindows()) {
				earPath = OsUtils.escapeBackwardSlashes(earPath);
			}
			logger.info("Update application {0} with EAR {1}", ear.getAppName(),
				ear.getFile());

			String appName = ear.getAppName().trim();
			String firstName = null;
			
			// Two known application names map to different deployed names; any other name is used
			// unchanged.
			if (appName.equals("octigate")) {
				firstName = "WSAMOne";
			} else if (appName.equals("help-ws51")) {
				firstName = "eclipseHelp"; 
			} else {
				firstName = appName;
			}

			String propName = "updateVe.appName." + firstName;
			String renamedApp = updateContext.getInputProperties().
				getProperty(propName);
			// An input property updateVe.appName.<mapped name> overrides the mapped name, which is
			// then used both to find the MBean and to deploy.
			if (renamedApp != null) {
				firstName = renamedApp.trim();
			}
			String fullPath = "";

			Set mbeans = home.getMBeansByType("Application");
			Iterator iterMB = mbeans.iterator();
			// There is no break, so if several Application MBeans share the name, the last one's
			// full path wins. If none matches, fullPath stays empty and the EAR is deployed from
			// the product directory.
			while (iterMB.hasNext()) {
				ApplicationMBean res = (ApplicationMBean) iterMB.next();
				if (res.getName().equals(firstName)) {
					fullPath = res.getFullPath();
				}
			}

			if (!fullPath.equals("")) {
				updateContext.getFileService().copyFile(earPath, fullPath);
				earPath = fullPath;
			}
			
			try {
				deployerRuntime.deploy(earPath, firstName, null, info, null);
			} catch (ManagementException me) {
				throw new UpdateException("Failed to update application {0} with EAR {1}",
					firstName, earPath);
			}
        }
	}
}
