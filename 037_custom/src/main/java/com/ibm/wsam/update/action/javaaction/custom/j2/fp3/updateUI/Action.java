/*
 * During install, fills in the installer location in the UI descriptor under the product
 * directory. If installer/etc/appserver_UI.xml exists, it is passed to StringUtil.substituteFile
 * with a single property, PRODUCT_INSTALLER_HOME, set to the absolute path of the installer
 * directory. Every other lifecycle hook is empty.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateUI;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.Properties;

public class Action extends ActionBean {

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n" +
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by " +
        "GSA ADP Schedule Contract with IBM Corp.\n\n";

	public static final String ID = "@(#)17 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updateUI/Action.java, am_installer, itcam61_refresh, 20071106122007 10/11/07 02:24:14";

	public static final String MAINT = "@(#)";
	

	public void install() throws UpdateException
	{
		File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		File uiXml = new File(dcHome, "installer" + File.separator
				+ "etc" + File.separator + "appserver_UI.xml");
		// A missing descriptor is skipped without error, so install still succeeds on a product
		// directory that lacks it.
		if(uiXml.exists())
		{
			Properties props = new Properties();
			File installerDir = new File(dcHome, "installer");
			// getAbsolutePath resolves a relative product directory against the working directory;
			// for example, product dir /opt/dc gives /opt/dc/installer.
			props.setProperty("PRODUCT_INSTALLER_HOME", installerDir.getAbsolutePath());
			StringUtil.substituteFile(uiXml, props, false);
		}
	}

	public void prepareInstall() throws UpdateException
	{
	}

	public void prepareUninstall() throws UpdateException
	{
	}

	public void rollbackInstall() throws UpdateException
	{

	}

	public void rollbackUninstall() throws UpdateException
	{
	}

	public void uninstall() throws UpdateException
	{
	}
}
