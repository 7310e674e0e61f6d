/*
 * Adds auto-configuration settings to the data collector's properties files during a product
 * update, and restores those files from backups on rollback or uninstall. install runs init,
 * backup and modify in that order. init resolves the product directory, picks a configuration name
 * from whichever server plug-in jar is present, and locates the main datacollector.properties
 * file. backup copies that file and each runtime instance's *.datacollector.properties file to a
 * sibling named with BACKUP_SUFIX, and modify appends a classpath template, with the configuration
 * name filled in, to those same files. rollbackInstall and uninstall both call init, then copy
 * each backup over its original and delete the backup.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp2.addautoconfig;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.fp2.StringUtil;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Action extends ActionBean
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM" + "\n" +
            "\n" + "5724-N95" + "\n\n" + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved." + "\n\n" +
            "US Government Users Restricted Rights - Use, duplication or" + "\n" +
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "\n\n";
    
    public static final String ID = "@(#)65 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp2/addautoconfig/Action.java, am_installer, itcam61, 20070903071903 6/6/07 02:29:40";
    
    public static final String MAINT = "@(#)";
    
    /**
     * Configuration names substituted into the appended template. The first seven are paired by
     * index with a plug-in jar in plugins, and J2EE_NAME is the fallback when none of those jars
     * is installed.
     */
    public static final String WEBLOGIC_NAME = "default7";
    public static final String JBOSS_NAME = "default6";
    public static final String J2SE_NAME = "default8";
    public static final String TOMCAT_NAME = "default4";
    public static final String ORACLE_NAME = "default9";
    public static final String WASCE_NAME = "default10";
    public static final String SAP_NAME = "default5";
    public static final String J2EE_NAME = "default1";
    
    
    /**
     * A target file is skipped by appendAutoConfigContent only when both of these strings already
     * occur in it; if either one is missing, the file gets another append.
     */
    public static final String CONTENT1 = "dc.autoconfigure=true";
    public static final String CONTENT2 = "dc.autoconfigure.configname=";
    /**
     * Classpath resource, resolved through this class's class loader, that holds the template
     * lines to append.
     */
    public static final String CONTENT_FILE_PATH =
        "com/ibm/wsam/update/action/javaaction/custom/j2/fp2/addautoconfig/autoconfig.content";
    
    /**
     * Placeholder token in the template that createAppendContent swaps for the chosen
     * configuration name; it is passed to StringUtil.replace exactly as written here.
     */
    public static final String CONFIG_NAME_VARIABLE_NAME = "@\\{CONFIG_NAME\\}";
    
    /**
     * Added to a file's absolute path to name its backup, so backup and rollbackFile must build
     * the name the same way; for example, datacollector.properties gets the backup
     * datacollector.properties.j2-FP0002.bak in the same directory.
     */
    public static final String BACKUP_SUFIX = ".j2-FP0002.bak";
    
    /**
     * Set by init; a non-null value marks the object as already initialised.
     */
    private File dcHome = null;
    private File componentDir = null;
    /**
     * Stays null when no plug-in jar is found, which makes createAppendContent fall back to
     * J2EE_NAME.
     */
    private String currentName = null;
    private File dcFile = null;
    /**
     * names and plugins are parallel arrays: the jar at index i selects the name at index i, so
     * both must keep the same order and length, and init loops a fixed seven times over them.
     */
    private String[] names = new String[]{J2SE_NAME, JBOSS_NAME, SAP_NAME, ORACLE_NAME, TOMCAT_NAME, WASCE_NAME, WEBLOGIC_NAME};
    private String[] plugins = new String[]{"j2seplug-in.jar", "jbossplug-in.jar", "netweaverplug-in.jar", "oracleplug-in.jar",
            "tomcatplug-in.jar", "wasceplug-in.jar", "weblogicplug-in.jar"};

    private void init()
    {
        // This guard makes repeated init calls keep the values from the first call.
        if(this.dcHome == null)
        {
            this.dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
            this.componentDir = new File(this.dcHome, "installer" + File.separator + "components");
            File file;
            // Checks jars in array order and stops at the first one present; with both
            // j2seplug-in.jar and tomcatplug-in.jar installed, the J2SE name wins because it comes
            // first.
            for(int i = 0; i < 7; i++)
            {
                file = new File(this.componentDir, plugins[i]);
                if(file.exists())
                {
                    this.currentName = names[i];
                    break;
                }
            }
            this.dcFile = new File(this.dcHome, "itcamdc" + File.separator + "etc" + File.separator
                + "datacollector.properties");
        }
    }
    
    private void backup() throws UpdateException
    {
        // Only an existing main file is backed up; when it is missing, modify and rollback also
        // leave it alone.
        if(this.dcFile != null && this.dcFile.exists())
        {
            File backFile = new File(this.dcFile.getAbsolutePath() + BACKUP_SUFIX);
            FileUtils.copy(this.dcFile, backFile);
            
        }
        // Each directory directly under runtime is treated as an instance directory. Only the
        // first entry listFiles returns with the .datacollector.properties suffix is backed up,
        // and listFiles gives no ordering guarantee.
        File runtimeDir = new File(this.dcHome, "runtime");
        if(runtimeDir.exists())
        {
            File[] instDirs = runtimeDir.listFiles();
            // listFiles returns null when the path cannot be listed, so this check avoids a
            // NullPointerException.
            if(instDirs != null)
            {
                File instDir = null;
                File[] dcFiles = null;
                for(int i = 0; i < instDirs.length; i++)
                {
                    instDir = instDirs[i];
                    if(instDir.isDirectory())
                    {
                        dcFiles = instDir
                                .listFiles(new FileFilter()
                                {
                                    
                                    public boolean accept(File file)
                                    {
                                        return file.getName().endsWith(".datacollector.properties");
                                    }
                                });
                        if(dcFiles != null && dcFiles.length > 0)
                        {
                            File backFile = new File(dcFiles[0].getAbsolutePath() + BACKUP_SUFIX);
                            FileUtils.copy(dcFiles[0], backFile);
                        }
                    }
                }
            }
            
        }
    }
    
    private void modify() throws UpdateException
    {
        // The template is read and filled once, and the same text is appended to the main file and
        // to every instance file.
        String toAppend = createAppendContent();
        appendAutoConfigContent(this.dcFile, toAppend);
        
        File runtimeDir = new File(this.dcHome, "runtime");
        if(runtimeDir.exists())
        {
            File[] instDirs = runtimeDir.listFiles();
            if(instDirs != null)
            {
                File instDir = null;
                File[] dcFiles = null;
                for(int i = 0; i < instDirs.length; i++)
                {
                    instDir = instDirs[i];
                    if(instDir.isDirectory())
                    {
                        dcFiles = instDir.listFiles(new FileFilter()
                        {
                            
                            public boolean accept(File file)
                            {
                                return file.getName().endsWith(".datacollector.properties");
                            }
                        });
                        // Uses the same first-match rule as backup, so each instance's modified
                        // file is the one that was backed up, provided listFiles returns the same
                        // order.
                        if(dcFiles != null && dcFiles.length > 0)
                        {
                            appendAutoConfigContent(dcFiles[0], toAppend);
                        }
                    }
                }
            }
            
        }
        
    }
    
    private String createAppendContent() throws UpdateException
    {
        String content = getDefaultContent();
        
        // Example: with only weblogicplug-in.jar present, currentName is default7 and the
        // placeholder becomes default7; with no plug-in jar, it becomes default1.
        if(this.currentName == null)
        {
            content = StringUtil.replace(content, CONFIG_NAME_VARIABLE_NAME, J2EE_NAME);
        }
        else
        {
            content = StringUtil.replace(content, CONFIG_NAME_VARIABLE_NAME, this.currentName);
        }
        return content;
    }
    
    private String getDefaultContent() throws UpdateException
    {
        StringBuffer content = new StringBuffer("");
        String temp = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try
        {
            is = this.getClass().getClassLoader().getResourceAsStream(CONTENT_FILE_PATH);
            // If the resource is missing, getResourceAsStream returns null and building the reader
            // throws; the catch turns that, like any read error, into an UpdateException.
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            temp = br.readLine();
            while(temp != null)
            {
                // Each line is re-terminated with the platform line separator, so the result
                // always ends with one and uses the local line ending whatever the resource file
                // contains.
                content.append(temp).append(System.getProperty("line.separator"));
                temp = br.readLine();
            }
        }
        catch(Exception e)
        {
            throw new UpdateException("reading appended content fail!", e);
        }
        finally
        {
            // Close failures are ignored so they cannot replace the result or an exception already
            // thrown.
            if(br != null)
            {
                try
                {
                    br.close();
                }
                catch(IOException e)
                {
                }
            }
            if(isr != null)
            {
                try
                {
                    isr.close();
                }
                catch(IOException e)
                {
                }
            }
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                }
            }
        }
        
        return content.toString();
    }
    
    private void appendAutoConfigContent(File file, String toAppend) throws UpdateException
    {
        if(file.exists())
        {
            String content = FileUtils.read(file);
            // Checking both markers keeps repeated installs from appending duplicate blocks. The
            // extra separator after the template, which already ends with one, leaves a blank line
            // after the block.
            if(content.indexOf(CONTENT1) == -1 || content.indexOf(CONTENT2) == -1)
            {
                FileUtils.append(file, toAppend + System.getProperty("line.separator"));
            }
        }
    }
    
    private void deleteAutoConfigContent(File file, String toAppend) throws UpdateException
    {
        if(file.exists())
        {
            String content = FileUtils.read(file);
            if(content.indexOf(toAppend) != -1)
            {
                String newContent = content.substring(0, content.indexOf(toAppend)) +
                        content.substring(content.indexOf(toAppend) + toAppend.length(), content.length());
                FileUtils.save(file, newContent);
            }
        }
    }
    
    private void rollback() throws UpdateException
    {
        // Restores the main file first, then each instance file chosen by the same first-match
        // rule as backup.
        rollbackFile(this.dcFile);
        
        File runtimeDir = new File(this.dcHome, "runtime");
        if(runtimeDir.exists())
        {
            if(runtimeDir.exists())
            {
                File[] instDirs = runtimeDir.listFiles();
                if(instDirs != null)
                {
                    File instDir = null;
                    File[] dcFiles = null;
                    for(int i = 0; i < instDirs.length; i++)
                    {
                        instDir = instDirs[i];
                        if(instDir.isDirectory())
                        {
                            dcFiles = instDir
                                    .listFiles(new FileFilter()
                                    {
                                        
                                        public boolean accept(File file)
                                        {
                                            return file.getName().endsWith(".datacollector.properties");
                                        }
                                    });
                            if(dcFiles != null && dcFiles.length > 0)
                            {
                                rollbackFile(dcFiles[0]);
                            }
                        }
                    }
                }
            }
        }
    }
    
    private void rollbackFile(File file) throws UpdateException
    {
        // Nothing is restored when the target or its backup is missing, so rolling back after a
        // skipped backup leaves the file as it is.
        if(file != null && file.exists())
        {
            File backFile = new File(file.getAbsoluteFile() + BACKUP_SUFIX);
            if(backFile.exists())
            {
                FileUtils.copy(backFile, file);
                // Deleting the backup means a second rollback or uninstall finds no backup and
                // does nothing; the result of delete is not checked.
                backFile.delete();
            }
        }
    }
    
    /**
     * init must run first because backup and modify both read dcHome and dcFile, and backup must
     * run before modify so the unmodified files are the ones saved.
     */
    public void install() throws UpdateException
    {
        init();
        backup();
        modify();
    }
    
    public void prepareInstall() throws UpdateException
    {
        
    }
    
    public void prepareUninstall() throws UpdateException
    {
        
    }
    
    public void rollbackInstall() throws UpdateException
    {
        init();
        rollback();
    }
    
    public void rollbackUninstall() throws UpdateException
    {
        
    }
    
    /**
     * Undoes install in the same way as rollbackInstall, by copying backups back, so any changes
     * made to those files after installing are lost.
     */
    public void uninstall() throws UpdateException
    {
        init();
        rollback();
    }
    
}
