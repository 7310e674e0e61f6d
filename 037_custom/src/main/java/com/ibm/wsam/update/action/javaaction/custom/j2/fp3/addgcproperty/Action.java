/*
 * Adds a j2.dc.gclog.path entry to the dc.properties of each configured server instance during
 * install. initServers loads every .properties file found one level below
 * <productDir>/installer/_uninst/configured into serverConfigures. addProperty then walks that
 * list and uses SERVER_TYPE to pick the start script and the runtime instance directory.
 * GCUtils.getGCLogPath scans the script for the vendor's GC log option, and the resulting absolute
 * path, with backslashes turned into slashes, is appended to the instance's dc.properties. install
 * discards every exception, and the rollback and uninstall steps do nothing.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.addgcproperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.WLSPortalUtils;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * State lives in dcHome and serverConfigures, both filled by initServers, so addProperty must run
 * after it.
 */
public class Action extends ActionBean {
    /**
     * COPYRIGHT
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n\n5724-N95\n\n" 
        + "(C) Copyright Sample Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";
    /**
     * SID for information
     */
    public static final String ID = "@(#)45 1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/addgcproperty/Action.java, am_installer, itcam61_refresh, 20071106122007 8/15/07 00:56:33";

    /*
     * SCCS keyword
     */
    public static final String MAINT = "@(#)";
    
    /** serialVersionUID */
    private static final long serialVersionUID = 4310172083561454858L;

    /**
     * GC_LOG_FILENAME_J2_DC. add this property
     */
    public static final String GC_LOG_FILENAME_J2_DC = "j2.dc.gclog.path";

    /**
     * dchome
     */
    private File dcHome = null;

    /**
     * list of server configures.
     */
    List serverConfigures = new ArrayList();
    
    /**
     * @throws UpdateException
     */
    private void initServers() throws UpdateException {
    	// Only files directly inside a server subdirectory are read; plain files in configured
    	// itself and deeper directories are ignored. Each call adds what it finds to
    	// serverConfigures without clearing the list first.
    	dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
        File configuredDir = new File(dcHome, "installer/_uninst/configured");
        if (configuredDir.exists()) {
            File[] configuredServers = configuredDir.listFiles();
            if (configuredServers != null) {
                for (int i = 0; i < configuredServers.length; i++) {
                    if (configuredServers[i].isDirectory()) {
                         File[] configuredProperties = configuredServers[i].listFiles();
                         if (configuredProperties != null) {
                             for (int j = 0; j < configuredProperties.length; j++) {
                                 // The name test is case-insensitive, so a file ending in
                                 // .PROPERTIES is read too.
                                 if (!configuredProperties[j].isDirectory() 
                                     && configuredProperties[j].getName().toLowerCase().endsWith(".properties")) {
                                     Properties env = new Properties();
                                     J2Utils.readProperties(env, configuredProperties[j]);
                                     serverConfigures.add(env);
                                 }
                             }
                         }
                    }
                }
            }
        }
    }
    
    /**
     * add property.
     *
     */
    private void addProperty() {
        // A missing SERVER_TYPE is read as an empty type, which matches no branch, so only
        // that server is skipped.
        for (int i = 0; i < serverConfigures.size(); i++) {
            Properties env = (Properties) serverConfigures.get(i);
            String type = env.getProperty("SERVER_TYPE", "");
            // Types are matched by substring in the order jboss, j2se, tomcat, wls, so a type that
            // contains several of these takes the first branch.
            if (type.indexOf("jboss") != -1) {
                // If JBOSSSTARTSH is absent, new File throws NullPointerException. The catch below
                // only handles UpdateException, so that exception reaches install's catch and ends
                // the whole pass.
                File script = new File(env.getProperty("JBOSSSTARTSH"));
                File runtime = new File(dcHome, "runtime");
                // The instance directory is runtime/<SERVER_UNAME>.<HOST_NAME>.<JBOSSINST>, e.g.
                // runtime/a.b.c. A missing property becomes the text "null" in the name, so the
                // directory check fails and the server is skipped.
                File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "." 
                                                + env.getProperty("HOST_NAME") + "." 
                                                + env.getProperty("JBOSSINST"));
                if (script.exists() && instDir.exists() && instDir.isDirectory()) {

                    try {
                        String content = FileUtils.read(script);
                        // The last matching option line outside comments wins, and its value is
                        // cut at the first blank or quote. For a Sun or HP vendor,
                        // 'JAVA_OPTS=-Xloggc:/tmp/gc.log -Xmx512m' yields '/tmp/gc.log'. null
                        // means no option was found, and nothing is written.
                        String gc = GCUtils.getGCLogPath(content, env);
                        if (gc != null) {
                            File dcProps = new File(instDir, "dc.properties");
                            // The property is only added to an existing dc.properties; the file is
                            // never created here.
                            if (dcProps.exists()) {
                                File gcFile = new File(gc);
                                // A relative GC path is resolved against the installer's working
                                // directory. For example, C:\logs\gc.log becomes C:/logs/gc.log,
                                // so backslashes are not read as escapes when the properties file
                                // is loaded.
                                String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
                                // The line is appended without checking for an existing entry, so
                                // each run adds another line.
                                FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
                            }
                        }
                    }
                    catch (UpdateException e) {
                        
                    }
                    
                    
                }
            }
            else if (type.indexOf("j2se") != -1) {
                File script = new File(env.getProperty("J2SESTARTSH"));
                File runtime = new File(dcHome, "runtime");
                // J2SE instances are named <SERVER_TYPE>.<SERVER_VERSION>.<HOST_NAME>.<J2SEINST>
                // under runtime, one part more than the JBoss and Tomcat names.
                File instDir = new File(runtime, env.getProperty("SERVER_TYPE") + "." 
                                                 + env.getProperty("SERVER_VERSION") + "." 
                                                 + env.getProperty("HOST_NAME") + "."
                                                 + env.getProperty("J2SEINST"));
                if (script.exists() && instDir.exists() && instDir.isDirectory()) {
                    try {
                        String content = FileUtils.read(script);
                        String gc = GCUtils.getGCLogPath(content, env);
                        if (gc != null) {
                            File dcProps = new File(instDir, "dc.properties");
                            if (dcProps.exists()) {
                                File gcFile = new File(gc);
                                String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
                                FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
                                
                            }
                            
                        }
                    }
                    catch (UpdateException e) {
                        
                    }
                }
                
            }
            else if (type.indexOf("tomcat") != -1) {
                // Tomcat takes its script from STARTUP_FILE and uses INST_DISPNAME as the last
                // part of the instance name.
                File script = new File(env.getProperty("STARTUP_FILE"));
                File runtime = new File(dcHome, "runtime");
                File instDir = new File(runtime, env.getProperty("SERVER_UNAME") + "." 
                                                 + env.getProperty("HOST_NAME") + "."
                                                 + env.getProperty("INST_DISPNAME"));
                if (script.exists() && instDir.exists() && instDir.isDirectory()) {
                    try {
                        String content = FileUtils.read(script);
                        String gc = GCUtils.getGCLogPath(content, env);
                        if (gc != null) {
                            File dcProps = new File(instDir, "dc.properties");
                            if (dcProps.exists()) {
                                File gcFile = new File(gc);
                                String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
                                FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
                                
                            }
                            
                        }
                    }
                    catch (UpdateException e) {
                        
                    }
                }
                
            }
            else if (type.indexOf("wls") != -1) {
                // WebLogic is handled only when a custom start script is enabled; the test ignores
                // case, and a missing value counts as not enabled.
                String isScript = env.getProperty("CUSTOM_SCRIPT_ENABLED");
                if ("true".equalsIgnoreCase(isScript)) {
                    File script = new File(env.getProperty("WL_STARTSH"));
                    if (script.exists()) {
                        // This branch catches every Exception, so any failure here skips only this
                        // server.
                        try {
                            String content = FileUtils.read(script);
                            // Here the instance directory name comes from the script content via
                            // WLSPortalUtils rather than from the properties, so the script must
                            // be read before the directory check.
                            String instDirStr = WLSPortalUtils.getRunitimeDir(content, env);
                            File runtime = new File(dcHome, "runtime");
                            File instDir = new File(runtime, instDirStr);
                            if (instDir.exists() && instDir.isDirectory()) {
                                // For wls types, GCUtils first narrows the script to the block for
                                // WLINST and returns null when WLINST is unset.
                                String gc = GCUtils.getGCLogPath(content, env);
                                if (gc != null) {
                                    File dcProps = new File(instDir, "dc.properties");
                                    if (dcProps.exists()) {
                                        File gcFile = new File(gc);
                                        String gcFileString = gcFile.getAbsolutePath().replace('\\', '/');
                                        FileUtils.append(dcProps, GC_LOG_FILENAME_J2_DC + "=" + gcFileString + System.getProperty("line.separator"));
                                        
                                    }
                                    
                                }
                            }
                        }
                        catch (Exception e) {
                            
                        }
                    }
                }
            }
        }
    }
    
    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
     */
    public void install() throws UpdateException { //NOPMD
        // initServers must run before addProperty. Any Exception from either is discarded, so
        // install does not pass it to its caller.
        try {
            initServers();
            addProperty();
        }
        catch (Exception e) {
            
        }
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareInstall()
     */
    public void prepareInstall() throws UpdateException { //NOPMD
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareUninstall()
     */
    public void prepareUninstall() throws UpdateException { //NOPMD
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackInstall()
     */
    public void rollbackInstall() throws UpdateException { //NOPMD
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackUninstall()
     */
    public void rollbackUninstall() throws UpdateException { //NOPMD
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
     */
    public void uninstall() throws UpdateException { //NOPMD
        // this update do not has a uninstall action
    }
}
