/*
 * At install time, replaces the @{PRODUCT_INSTALLER_HOME} token in installer/etc/appserver_UI.xml
 * with the absolute installer path, unless the plugin jar found is the one named by
 * SJSAS_PLUGIN_FILE_NAME. init fills the shared fields (product dir, components dir, chosen plugin
 * jar, temporary prepare dir), and it must run before replaceVariable reads them. rollbackInstall
 * and uninstall only call init, and the other hooks are empty.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateconfigurator;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

public class Action extends ActionBean
{

	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n"
			+ "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by "
			+ "GSA ADP Schedule Contract with IBM Corp.\n\n";

	public static final String ID = "@(#)58 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updateconfigurator/Action.java, am_installer, itcam61_refresh, 20071106122007 9/28/07 21:54:41";

	public static final String MAINT = "@(#)";

	/* current weblogic plugin file name */
	public static final String WEBLOGIC_PLUGIN_FILE_NAME = "weblogicplug-in.jar";
	/* current jboss plugin file name */
	public static final String JBOSS_PLUGIN_FILE_NAME = "jbossplug-in.jar";
	/* current j2se plugin file name */
	public static final String J2SE_PLUGIN_FILE_NAME = "j2seplug-in.jar";
	/* current tomcat plugin file name */
	public static final String TOMCAT_PLUGIN_FILE_NAME = "tomcatplug-in.jar";
	/* current sap plugin file name */
	public static final String SAP_PLUGIN_FILE_NAME = "netweaverplug-in.jar";
	/* current oracle plugin file name */
	public static final String ORACLE_PLUGIN_FILE_NAME = "oracleplug-in.jar";
	/* current wasce plugin file name */
	public static final String WASCE_PLUGIN_FILE_NAME = "wasceplug-in.jar";
	/*
	 * Current Sun One application server plugin file name.
	 */
	public static final String SJSAS_PLUGIN_FILE_NAME = "sjsasplug-in.jar";
	
	/* DC home */
	private File dcHome = null;

	/** prepared product home */
	private File preparedProductHome = null;

	/** plugin component dir */
	private File componentDir = null;

	/**
	 * Set by init to the first plugin jar found in its fixed search order. It stays null when no
	 * listed jar exists, and the replacement then goes ahead.
	 */
	private File currentPlugFile = null;

	public void install() throws UpdateException
	{
		// init must come first because it sets dcHome and currentPlugFile, which replaceVariable
		// reads.
		init();
		replaceVariable(dcHome);
	}

	public void prepareInstall() throws UpdateException
	{
	}

	public void prepareUninstall() throws UpdateException
	{
	}

	public void rollbackInstall() throws UpdateException
	{
		// This only initialises the fields; the descriptor rewritten by install is not restored.
		init();
	}

	public void rollbackUninstall() throws UpdateException
	{
	}

	private void init() throws UpdateException
	{
		// Once both fields are set, later calls on the same instance keep the earlier results,
		// including the plugin choice.
		if (null == dcHome || null == preparedProductHome)
		{
			dcHome = new File(getActionContext().getUpdateContext().getProductDir());
			componentDir = new File(dcHome, "installer" + File.separator
					+ "components");
			/* use the first plugin jar file found */
			if (new File(componentDir, WEBLOGIC_PLUGIN_FILE_NAME).exists())
			{
				// The order of these checks decides precedence when several jars are present. For
				// example, with both WEBLOGIC_PLUGIN_FILE_NAME and TOMCAT_PLUGIN_FILE_NAME in the
				// components dir, the first is chosen.
				this.currentPlugFile = new File(componentDir, WEBLOGIC_PLUGIN_FILE_NAME);
			}
			else
			{
				if (new File(componentDir, JBOSS_PLUGIN_FILE_NAME).exists())
				{
					this.currentPlugFile = new File(componentDir, JBOSS_PLUGIN_FILE_NAME);
				}
				else
				{
					if (new File(componentDir, J2SE_PLUGIN_FILE_NAME).exists())
					{
						this.currentPlugFile = new File(componentDir, J2SE_PLUGIN_FILE_NAME);
					}
					else
					{
						if (new File(componentDir, TOMCAT_PLUGIN_FILE_NAME).exists())
						{
							this.currentPlugFile = new File(componentDir, TOMCAT_PLUGIN_FILE_NAME);
						}
						else if(new File(componentDir, SAP_PLUGIN_FILE_NAME).exists())
						{
							this.currentPlugFile = new File(componentDir, SAP_PLUGIN_FILE_NAME);
						}
						else if (new File(componentDir, ORACLE_PLUGIN_FILE_NAME).exists())
						{
							this.currentPlugFile = new File(componentDir, ORACLE_PLUGIN_FILE_NAME);
						}
						else if (new File(componentDir, WASCE_PLUGIN_FILE_NAME).exists())
						{
							this.currentPlugFile = new File(componentDir, WASCE_PLUGIN_FILE_NAME);
						}
						else if (new File(componentDir, SJSAS_PLUGIN_FILE_NAME).exists())
						{
							this.currentPlugFile = new File(componentDir, SJSAS_PLUGIN_FILE_NAME);
						}
					}
				}
			}

			// This is set last, so if the lookup throws, preparedProductHome stays null and the
			// next init call repeats the whole search.
			preparedProductHome = new File(getActionContext().getUpdateContext().getFileService()
					.getTmpProductPrepareDir());
		}
	}

	/**
	 * The descriptor is located from the dcHome parameter, not the field; install passes the field
	 * in.
	 */
	private void replaceVariable(File dcHome) throws UpdateException
	{
		/* nothing to replace for the Sun One application server plugin */
		if (null != this.currentPlugFile
				&& this.currentPlugFile.getName().equalsIgnoreCase(SJSAS_PLUGIN_FILE_NAME))
		{
			// Returning here leaves any token in the descriptor unreplaced.
			return;
		}

		File uiXml = new File(dcHome, "installer" + File.separator
				+ "etc" + File.separator 
				+ "appserver_UI.xml");
		if(uiXml.exists())
		{
			String content = FileUtils.read(uiXml);
			// The file is rewritten only when the literal token occurs, so a descriptor without it
			// is left untouched.
			if(content.indexOf("@{PRODUCT_INSTALLER_HOME}") != -1)
			{
				File installerDir = new File(dcHome, "installer");
				// For example, product dir /opt/dc turns @{PRODUCT_INSTALLER_HOME} into
				// /opt/dc/installer. The braces in the search pattern are backslash-escaped, while
				// the indexOf check above uses them unescaped.
				content = StringUtil.replace(content, "@\\{PRODUCT_INSTALLER_HOME\\}", installerDir.getAbsolutePath());
				FileUtils.save(uiXml, content);
			}
		}
	}

	public void uninstall() throws UpdateException
	{
		// This only initialises the fields; nothing written by install is undone.
		init();		
	}
}
