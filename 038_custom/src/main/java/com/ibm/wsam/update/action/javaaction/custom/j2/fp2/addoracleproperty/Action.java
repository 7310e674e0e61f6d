/*
 * When the Oracle plug-in jar is present under installer/components, this update action appends a
 * BCM helper class property to toolkit/etc/toolkit.properties, unless the file already contains
 * that text. It then replaces the @{PRODUCT_INSTALLER_HOME} placeholder in
 * installer/etc/appserver_UI.xml with the absolute path of the installer directory. Only install
 * does any work. Every other lifecycle method is empty, so uninstall and rollback leave both files
 * as they are.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.addoracleproperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;

public class Action extends ActionBean
{
    public static final String COPYRIGHT =
            "Licensed Materials - Property of IBM\n\n"
                    + "5724-N95\n\n"
                    + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"
                    + "US Government Users Restricted Rights - Use, duplication or\n"
                    + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    public static final String ID = "@(#)71 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/addoracleproperty/Action.java, am_installer, itcam61, 20070903071903 6/6/07 02:29:46";

    public static final String MAINT = "@(#)";

    private static final long serialVersionUID = 4310172083561454858L;

    /**
     * This is the complete key=value line that gets appended. The presence check in install
     * searches for the same literal text.
     */
    public final String TO_APPEND = "com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class=com.ibm.tivoli.itcam.oracle.OracleBCMHelper";

    /**
     * add the property "com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class=com.ibm.tivoli.itcam.oracle.OracleBCMHelper"
     * 
     * @throws UpdateException
     */
    public void install() throws UpdateException
    {
        File dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        File componentDir = new File(dcHome, "installer" + File.separator + "components");
        File oracle = new File(componentDir, "oracleplug-in.jar");
        // Both edits depend on the plug-in jar being present. Without it, install returns and no
        // file is touched.
        if (oracle.exists())
        {
            File toolkitProperties = new File(dcHome, "toolkit" + File.separator + "etc"
                    + File.separator + "toolkit.properties");
            // A missing toolkit.properties is skipped without any message, and replaceVariable
            // still runs afterwards.
            if (toolkitProperties.exists())
            {
                String content = FileUtils.read(toolkitProperties);
                // This is a plain substring search over the whole file, so an occurrence anywhere
                // counts, even inside a comment line. That lets the action run again without
                // appending a duplicate. The appended text is wrapped in line separators so it
                // starts on its own line even when the file has no trailing newline.
                if (content.indexOf("com.ibm.tivoli.itcam.toolkit.ai.bcm.helper.class=com.ibm.tivoli.itcam.oracle.OracleBCMHelper") == -1)
                {
                    /* If this string is absent, we should append it to the property file */
                    FileUtils.append(toolkitProperties, System.getProperty("line.separator") + TO_APPEND
                            + System.getProperty("line.separator"));
                }
            }
            replaceVariable(dcHome);
        }
    }

    public void prepareInstall() throws UpdateException
    {

    }

    public void prepareUninstall() throws UpdateException
    {

    }

    public void uninstall() throws UpdateException
    {

    }

    public void rollbackInstall() throws UpdateException
    {

    }

    public void rollbackUninstall() throws UpdateException
    {

    }

    private void replaceVariable(File dcHome) throws UpdateException
    {

        File uiXml = new File(dcHome, "installer" + File.separator + "etc" + File.separator
                + "appserver_UI.xml");
        if (uiXml.exists())
        {
            String content = FileUtils.read(uiXml);
            // The file is rewritten only when the placeholder is found, so a second run finds
            // nothing and leaves the file alone.
            if (content.indexOf("@{PRODUCT_INSTALLER_HOME}") != -1)
            {
                // For a product directory of /opt/dc, the placeholder becomes /opt/dc/installer.
                File installerDir = new File(dcHome, "installer");
                content = StringUtil.replace(content, "@\\{PRODUCT_INSTALLER_HOME\\}",
                        installerDir.getAbsolutePath());
                FileUtils.save(uiXml, content);
            }
        }
    }

}
