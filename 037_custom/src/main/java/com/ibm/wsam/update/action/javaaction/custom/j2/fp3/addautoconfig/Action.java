/*
 * Enables the data collector's autoconfigure settings as an update action. install detects which
 * application-server plug-in jar is present, backs up the global datacollector.properties and each
 * runtime instance's *.datacollector.properties, then either appends a template read from a
 * classpath resource or rewrites an existing config name. Every entry point runs init first,
 * because it fills dcHome, dcFile and currentName, which the other steps read. Backups carry
 * BACKUP_SUFIX next to each file, and rollbackInstall and uninstall both restore from them and
 * delete them, so both depend on install having made them.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.addautoconfig;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The prepare steps and rollbackUninstall do nothing, so only install, rollbackInstall and
 * uninstall touch files.
 */
public class Action extends ActionBean {
    /**
     * COPYRIGHT
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor\n\n5724-N95\n\n" 
        + "(C) Copyright Sample Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n";

    /**
     * ID
     */
    public static final String ID = "@(#)65 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/addautoconfig/Action.java, am_installer, itcam61 6/6/07 02:29:40";

    /**
     * MAINT
     */
    public static final String MAINT = "@(#)";

    /**
     * WEBLOGIC_NAME
     */
    public static final String WEBLOGIC_NAME = "default7";

    /**
     * JBOSS_NAME
     */
    public static final String JBOSS_NAME = "default6";

    /**
     * J2SE_NAME
     */
    public static final String J2SE_NAME = "default8";

    /**
     * TOMCAT_NAME
     */
    public static final String TOMCAT_NAME = "default4";

    /**
     * ORACLE_NAME
     */
    public static final String ORACLE_NAME = "default9";

    /**
     * WASCE_NAME
     */
    public static final String WASCE_NAME = "default10";

    /**
     * SAP_NAME
     */
    public static final String SAP_NAME = "default5";

    /**
     * J2EE_NAME
     */
    public static final String J2EE_NAME = "default1";

    /**
     * SJSAS_NAME
     */
    public static final String SJSAS_NAME = "default11";

    /**
     * property that marks autoconfigure as enabled.
     */
    public static final String CONTENT1 = "dc.autoconfigure=true";

    /**
     * property that holds the autoconfigure config name.
     */
    public static final String CONTENT2 = "dc.autoconfigure.configname=";

    /**
     * default content file path.
     */
    public static final String CONTENT_FILE_PATH = "com/ibm/wsam/update/action/javaaction/"
            + "custom/j2/fp3/addautoconfig/autoconfig.content";

    /**
     * string looks like : @{CONFIG_NAME}
     */
    public static final String CONFIG_NAME_VARIABLE_NAME = "@\\{CONFIG_NAME\\}";

    /**
     * when add content, we will backup datacollector.properties, and append a sufix.
     */
    public static final String BACKUP_SUFIX = ".j2-FP0003.bak";

    /**
     * itcam home directory
     */
    private File dcHome = null;

    /**
     * componet directory.
     */
    private File componentDir = null;

    /**
     * product name
     */
    private String currentName = null;

    /**
     * datacollector.properties file
     */
    private File dcFile = null;

    /**
     * names
     */
    private String[] names =
            {J2SE_NAME, JBOSS_NAME, SAP_NAME, ORACLE_NAME, TOMCAT_NAME, WASCE_NAME, WEBLOGIC_NAME, SJSAS_NAME};

    /**
     * plugins
     */
    private String[] plugins =
            {"j2seplug-in.jar", "jbossplug-in.jar", "netweaverplug-in.jar",
                    "oracleplug-in.jar", "tomcatplug-in.jar", "wasceplug-in.jar", "weblogicplug-in.jar",
                    "sjsasplug-in.jar"};

    /**
     * init the variables.
     * 
     */
    private void init() {
        // The null check makes init run once per object, so later entry points on the same
        // instance keep the first detection result.
        if (dcHome == null) {
            dcHome = new File(getActionContext().getUpdateContext().getProductDir());
            // Plug-in jars are looked up in <productDir>/installer/components.
            componentDir = new File(dcHome, "installer"+File.separator+"components");
            // names and plugins are parallel arrays: the jar at index i maps to the config name at
            // the same index, and the first jar found in array order wins. For example, if only
            // tomcatplug-in.jar exists, i reaches 4 and currentName becomes default4.
            for (int i = 0; i < plugins.length; i++) {
                File file = new File(componentDir, plugins[i]);
                if (file.exists()) {
                    currentName = names[i];
                    break;
                }
            }
            // If no jar matched, currentName stays null, and createAppendContent falls back to
            // J2EE_NAME.
            dcFile =
                    new File(dcHome, "itcamdc" + File.separator + "etc"
                            + File.separator + "datacollector.properties");
        }
    }

    /**
     * backup the file.
     * 
     * @throws UpdateException
     */
    private void backup()
            throws UpdateException {
        // copy global dc.properties
        if (dcFile != null && dcFile.exists()) {
            // The backup sits beside the original, e.g. datacollector.properties.j2-FP0003.bak,
            // which is the exact name rollbackFile looks for.
            File backFile = new File(dcFile.getAbsolutePath() + BACKUP_SUFIX);
            FileUtils.copy(dcFile, backFile);
        }

        // copy instance dc.properties
        File runtimeDir = new File(dcHome, "runtime");
        // Each subdirectory of <productDir>/runtime is treated as an instance, and only the first
        // file in it ending in .datacollector.properties is backed up, matching the single file
        // that modify and rollback touch.
        if (runtimeDir.exists()) {
            // listFiles returns null on an I/O error or when runtime is not a directory, hence the
            // null check.
            File[] instDirs = runtimeDir.listFiles();
            if (instDirs != null) {
                for (int i = 0; i < instDirs.length; i++) {
                    File instDir = instDirs[i];
                    if (instDir.isDirectory()) {
                        File[] dcFiles = instDir.listFiles(new FileFilter() {
                            public boolean accept(File file) {
                                return file.getName().endsWith(".datacollector.properties");
                            }

                        });
                        if (dcFiles != null && dcFiles.length > 0) {
                            File backFile = new File(dcFiles[0].getAbsolutePath() + BACKUP_SUFIX);
                            FileUtils.copy(dcFiles[0], backFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * modefy the files.
     * 
     * @throws UpdateException
     */
    private void modify()
            throws UpdateException {
        // The template is built once, and the same text goes to the global file and to every
        // instance file.
        String toAppend = createAppendContent();
        // In install this runs after backup, so each .bak holds the content from before the
        // update.
        appendAutoConfigContent(dcFile, toAppend);

        // process instance dc.properties
        File runtimeDir = new File(dcHome, "runtime");
        if (runtimeDir.exists()) {
            File[] instDirs = runtimeDir.listFiles();
            if (instDirs != null) {
                for (int i = 0; i < instDirs.length; i++) {
                    File instDir = instDirs[i];
                    if (instDir.isDirectory()) {
                        File[] dcFiles = instDir.listFiles(new FileFilter() {
                            public boolean accept(File file) {
                                return file.getName().endsWith(".datacollector.properties");
                            }

                        });
                        // As in backup, only the first matching file per instance is changed, so
                        // the edited file and its backup are the same file.
                        if (dcFiles != null && dcFiles.length > 0) {
                            appendAutoConfigContent(dcFiles[0], toAppend);
                        }
                    }
                }
            }
        }

    }

    /**
     * create the append content.
     * 
     * @return the append content.
     * @throws UpdateException
     */
    private String createAppendContent()
            throws UpdateException {
        String content = getDefaultContent();
        // With no detected plug-in, the placeholder @{CONFIG_NAME} becomes default1; otherwise it
        // becomes, for example, default7 when weblogicplug-in.jar was found.
        if (currentName == null) {
            content = StringUtil.replace(content, CONFIG_NAME_VARIABLE_NAME, J2EE_NAME);
        } else {
            content = StringUtil.replace(content, CONFIG_NAME_VARIABLE_NAME, currentName);
        }
        return content;
    }

    /**
     * get the content from external file.
     * 
     * @return the content
     * @throws UpdateException
     */
    private String getDefaultContent()
            throws UpdateException {
        // The resource is read line by line and each line is ended with the platform separator, so
        // a non-empty result always ends in a separator.
        StringBuffer content = new StringBuffer("");
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = this.getClass().getClassLoader().getResourceAsStream(CONTENT_FILE_PATH);
            // If the resource is missing, getResourceAsStream returns null and the
            // InputStreamReader constructor throws NullPointerException, which the catch below
            // turns into an UpdateException.
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String temp = br.readLine();
            while (temp != null) {
                content.append(temp).append(System.getProperty("line.separator"));
                temp = br.readLine();
            }
        }
        catch (Exception e) {
            throw new UpdateException("reading appended content fail!", e);
        }
        finally {
            // Close failures are ignored; closing br also closes the wrapped reader and stream, so
            // the later closes have nothing left to do.
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                }
                catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                }
            }
        }
        return content.toString();
    }

    /**
     * append toAppend to the file.
     * 
     * @param file
     *            file
     * @param toAppend
     *            toAppend
     * @throws UpdateException
     */
    private void appendAutoConfigContent(File file, String toAppend)
            throws UpdateException {
        // A missing file is skipped silently, so an absent global file does not stop the instance
        // files from being processed.
        if (file.exists()) {
            String content = FileUtils.read(file);
            // If either property text is absent anywhere in the file, the whole template is
            // appended plus one more separator. Because this is a plain substring test, a
            // commented line such as '# dc.autoconfigure=true' still counts as present.
            if (content.indexOf(CONTENT1) == -1 || content.indexOf(CONTENT2) == -1) {
                FileUtils.append(file, toAppend + System.getProperty("line.separator")); 
            }
            else {
                // When both properties are present, a detected plug-in causes the config name
                // value to be rewritten; with none, the file is left as it is.
                if (null != currentName) {
                    StringBuffer sb = new StringBuffer("");
                    // The split accepts CRLF, CR or LF, and the lines are rejoined with the
                    // platform separator, so the save also normalises line endings; String.split
                    // drops trailing empty lines.
                    String[] lines = content.split("\r\n|\r|\n");
                    for (int j = 0; j < lines.length; j++) {
                        String temp = lines[j];
                        // Only lines longer than the key are rewritten: everything up to and
                        // including the key is kept and the old value is replaced. For example,
                        // 'dc.autoconfigure.configname=default2' with currentName default7 becomes
                        // 'dc.autoconfigure.configname=default7', and a leading '# ' is kept. A
                        // bare key with no value is copied unchanged.
                        if ((temp.length() > CONTENT2.length())
                                && (temp.indexOf(CONTENT2) != -1)) {
                            temp =
                                    temp.substring(0, temp.indexOf(CONTENT2) + CONTENT2.length());
                            sb.append(temp).append(currentName).append(System
                                    .getProperty("line.separator"));
                        }
                        else {
                            sb.append(temp).append(System.getProperty("line.separator"));
                        }
                    }
                    FileUtils.save(file, sb.toString());
                }
            }
        }
    }

    /**
     * delete autoconfigure content from the property file.
     * 
     * @param file
     *            file
     * @param toAppend
     *            toAppend
     * @throws UpdateException
     */
    private void deleteAutoConfigContent(File file, String toAppend)
            throws UpdateException {

        if (file.exists()) {
            String content = FileUtils.read(file);
            if (content.indexOf(toAppend) != -1) {
                String newContent =
                        content.substring(0, content.indexOf(toAppend))
                                + content.substring(content.indexOf(toAppend) + toAppend.length(),
                                                    content.length());
                FileUtils.save(file, newContent);
            }
        }
    }

    /**
     * rollback the files.
     * 
     * @throws UpdateException
     */
    private void rollback()
            throws UpdateException {
        // rollback global dc.properties
        rollbackFile(dcFile);

        // rollback instance dc.properties
        File runtimeDir = new File(dcHome, "runtime");
        // Instance files are restored whatever plugin was detected, like the global file above.
        if (runtimeDir.exists()) {
            if (runtimeDir.exists()) {
                if (runtimeDir.exists()) {
                    File[] instDirs = runtimeDir.listFiles();
                    if (instDirs != null) {
                        for (int i = 0; i < instDirs.length; i++) {
                            File instDir = instDirs[i];
                            if (instDir.isDirectory()) {
                                File[] dcFiles = instDir.listFiles(new FileFilter() {
                                    public boolean accept(File file) {
                                        return file.getName().endsWith(".datacollector.properties");
                                    }
    
                                });
                                // Restores the same first-matching file per instance that backup
                                // copied.
                                if (dcFiles != null && dcFiles.length > 0) {
                                    rollbackFile(dcFiles[0]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param file
     *            file
     * @throws UpdateException
     */
    private void rollbackFile(File file)
            throws UpdateException {
        // Without a backup the file is left untouched, so rolling back twice, or without a prior
        // install, changes nothing.
        if (file != null && file.exists()) {
            // Concatenating a File with a String uses its absolute path text, which gives the same
            // name that backup built with getAbsolutePath.
            File backFile = new File(file.getAbsoluteFile() + BACKUP_SUFIX);
            if (backFile.exists()) {
                FileUtils.copy(backFile, file);
                // Deleting the backup after the restore means a later install makes a fresh copy.
                backFile.delete();
            }
        }
    }

    /**
     * The order matters: init sets the paths and the detected name, and backup copies the files
     * before modify changes them.
     */
    public void install() throws UpdateException {
        init();
        backup();
        modify();
    }
    

    
    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareInstall()
     */
    public void prepareInstall() throws UpdateException {
    }


    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareUninstall()
     */
    public void prepareUninstall() throws UpdateException {
    }


    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackInstall()
     */
    public void rollbackInstall() throws UpdateException {
        // rollbackInstall and uninstall perform the same restore from the backups.
        init();
        rollback();
    }


    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackUninstall()
     */
    public void rollbackUninstall() throws UpdateException {
    }


    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
     */
    public void uninstall() throws UpdateException {
        init();
        rollback();
    }

    /**
     * Demonstrates the configname rewrite from appendAutoConfigContent on a commented line; it
     * prints '# dc.autoconfigure.configname=default11'.
     */
    public static void main(String[] args) {
        StringBuffer sb = new StringBuffer("");
        String temp = "# dc.autoconfigure.configname=default2";
        temp =
                temp.substring(0, temp.indexOf(CONTENT2) + CONTENT2.length());
        sb.append(temp).append("default11").append(System.getProperty("line.separator"));
        System.out.println(sb.toString());
    }

}
