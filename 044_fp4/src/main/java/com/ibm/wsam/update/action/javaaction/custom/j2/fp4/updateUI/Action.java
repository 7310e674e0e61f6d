/*
 * Updates the installer's appserver_UI.xml during install. The file sits at
 * installer/etc/appserver_UI.xml under the product directory. If it exists, one property,
 * PRODUCT_INSTALLER_HOME, is set to the installer directory's absolute path. That property and the
 * file go to StringUtil.substituteFile. The other lifecycle methods do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.updateUI;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;

import java.io.File;
import java.util.Properties;

/**
 * The action class for updating the installer UI xml
 */
public class Action extends ActionBean
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
	public static final String ID =	  "@(#)17 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/updateUI/Action.java, am_installer, itcam61_refresh 12/4/07 02:29:40";
	public static final String MAINT =    "@(#)";
		

    public void install() throws UpdateException
    {
        // update the properties in the xml
		
		//get product home
		File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
		
		//get product_home/installer/etc/appserver_UI.xml
		File uiXml = new File(dcHome, 
		                        "installer"+File.separator+
		                        "etc"+File.separator+
		                        "appserver_UI.xml");
		
		// A missing XML file is silently skipped, with no log and no exception.
		if( uiXml.exists() )
		{
			Properties props = new Properties();
			
			File	prodInstallerDir = new File(dcHome, "installer");
			// prodHome is the installer directory, not the product home, so PRODUCT_INSTALLER_HOME
			// ends in "installer".
			File prodHome =	prodInstallerDir;
			String prodHomePath = prodHome.getAbsolutePath();
			// Only on Windows does the path go through OsUtils.longFileNameToShort. Other systems
			// keep the absolute path unchanged.
			if( OsUtils.isWindows() )
			{
				prodHomePath = OsUtils.longFileNameToShort(prodHomePath);
			}
			// This is the only key given to the substitution, so no other entries are supplied for
			// the XML.
			props.setProperty("PRODUCT_INSTALLER_HOME", prodHomePath);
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
