/*
 * Adds and later removes property hints in the per-runtime configuration files. install walks each
 * entry under <product>/runtime. It appends a commented web-service hint to dc.properties, and
 * several commented BCI hints plus one active asm classpath line to
 * custom/toolkit_custom.properties. uninstall and rollbackInstall call rollback. rollback walks
 * the same entries and rewrites each file through replace_dc_property or replace_toolkit_property,
 * dropping the lines install added. Both directions catch UpdateException and only log a warning.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.ifix8.updateDcProperty;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Update engine callback handler.
 */
public class Action extends ActionBean {

    public static final String COPYRIGHT = "Licensed Materials - " +//$NON-NLS-1$
        "Property of IBM\n\n"//$NON-NLS-1$
        + "5724-N95\n\n" +//$NON-NLS-1$
        "(C) Copyright IBM Corp. 2004, 2006 All Rights " + //$NON-NLS-1$
        "Reserved.\n\n" +//$NON-NLS-1$
        "US Government Users Restricted Rights - Use" + //$NON-NLS-1$
        ", duplication or\ndisclosure restricted by GSA ADP " + //$NON-NLS-1$
        "Schedule " + //$NON-NLS-1$
        "Contract with IBM Corp.\n\n"; //$NON-NLS-1$
   public static final String ID =
        "@(#)01 1.8 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/ifix8/updateDcProperty/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 4/15/08 02:05:14 ";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$

   public static final String MAINT = "@(#)";//$NON-NLS-1$


    private static final String ASM_PROPERTY="am.camtoolkit.gpe.probifier.factory=com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory";
    private static final Properties versionProperties = new Properties();

    private File dcHome = null;
    private File amHome = null;
    private File amHomeEtc = null;
    private File runTimeDir = null;

    private static Logger logger = Logger.get(Action.class);

    /**
     * Only path resolution, and no I/O, so install and rollback can both call it first.
     */
    private void init() throws UpdateException {
       dcHome = new File(getActionContext().getUpdateContext().getProductDir());
       runTimeDir=new File(dcHome,"runtime");
       amHome = new File(dcHome, "itcamdc");
       amHomeEtc = new File(amHome, "etc");

    }


    public void install() throws UpdateException {
        try{
             init();
             // Each entry of runtime is tried. For a plain file, the child paths built from it do
             // not exist and the entry is skipped.
             if(runTimeDir.exists()){
                 File[] configRuntimeSubDirs=runTimeDir.listFiles();
                 if(configRuntimeSubDirs !=null && configRuntimeSubDirs.length>0){
                     for(int i=0;i<configRuntimeSubDirs.length;i++){
                         File dc_property_file=new File(configRuntimeSubDirs[i],"dc.properties");
                         if(dc_property_file.exists()){
                             // Every appended text starts with "\n", so it begins on a new line
                             // even when the file lacks a trailing newline. Nothing checks for
                             // earlier copies, so a repeated install appends again.
                             FileUtils.append(dc_property_file,"\n#Uncomment the line below to enable web service, by default web service is disabled");
                             FileUtils.append(dc_property_file,"\n#ws.instrument=true");
                         }

                         File customDir=new File(configRuntimeSubDirs[i],"custom");
                         if(customDir.exists()){
                             // toolkit_custom.properties is appended whenever the custom directory
                             // exists, without first checking that the file itself exists.
                             File toolkitCustomFile=new File(customDir,"toolkit_custom.properties");
                             FileUtils.append(toolkitCustomFile,"\n#Uncomment the lines below to enable BCI");
                             FileUtils.append(toolkitCustomFile,"\n#am.camtoolkit.gpe.probifier.factory=com.ibm.tivoli.itcam.toolkit.ai.bci.engine.BCIEngineProbifierFactory");
                             FileUtils.append(toolkitCustomFile,"\n#com.ibm.tivoli.itcam.toolkit.ai.enableClassAutoLoad=false");
                             FileUtils.append(toolkitCustomFile,"\n#com.ibm.tivoli.itcam.toolkit.ai.enableClassLoadAspect=true");
                             FileUtils.append(toolkitCustomFile,"\n#am.class.autoloading=false");
                             FileUtils.append(toolkitCustomFile,"\n#Uncomment the line below to disable web service, by default the weaving for web service is enabled");
                             FileUtils.append(toolkitCustomFile,"\n#com.ibm.tivoli.itcam.toolkit.ai.enablewebservice=false");
                             // Unlike the lines before it, this property is written uncommented
                             // and so takes effect.
                             FileUtils.append(toolkitCustomFile,"\nam.camtoolkit.gpe.bcm.extra.classpath.asm=asm*.jar");

                         }

                     }
                 }
             }

        }catch(UpdateException e){
            logger.warn("Warning: fail to insert the asm supporting properties into toolkit_custom.properties");
        }

    }

    public void prepareInstall() throws UpdateException {
    }

    public void prepareUninstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
        rollback();
    }

    public void rollbackUninstall() throws UpdateException {
    }

    public void uninstall() throws UpdateException {
        rollback();
    }

    /**
     * Mirrors install. Lines are matched by content, so every copy left by repeated installs is
     * removed.
     */
    private void rollback() {
        try{
                init();
                if(runTimeDir.exists()){
                    File[] configRuntimeSubDirs=runTimeDir.listFiles();
                    if(configRuntimeSubDirs !=null && configRuntimeSubDirs.length>0){
                        for(int i=0;i<configRuntimeSubDirs.length;i++){
                            File dc_property_file=new File(configRuntimeSubDirs[i],"dc.properties");
                            if(dc_property_file.exists()){
                                String content=FileUtils.read(dc_property_file,true);
                                FileUtils.save(dc_property_file,replace_dc_property(content),true);
                            }

                            File customDir=new File(configRuntimeSubDirs[i],"custom");
                            if(customDir.exists()){
                                File toolkitCustomFile=new File(customDir,"toolkit_custom.properties");
                                String content=FileUtils.read(toolkitCustomFile,true);
                                FileUtils.save(toolkitCustomFile,replace_toolkit_property(content),true);
                            }
                        }
                    }
                }

           }catch(UpdateException e){
               logger.warn("Warning: fail to remove the asm supporting properties into toolkit_custom.properties");
           }
    }


    /**
     * Returns the dc.properties text without the web-service hint lines. For "a\n\n#Uncomment
     * ...disabled\n#ws.instrument=true\n", the lines are "a", "", the comment, the setting and a
     * final "". The result is "a\n": the blank line is withdrawn with the comment, and the final
     * piece is skipped.
     */
    private String replace_dc_property(String content){
        StringBuffer result = new StringBuffer("");
        // Blank lines are kept; only the piece after the final separator is skipped when empty.
        String sep = System.getProperty("line.separator");
        // The quoted separator matches a whole "\r\n" where that is the system separator. The
        // class alternative also splits on a lone "\r" or "\n". Limit -1 keeps trailing empty
        // pieces.
        String[] lines = content.split(Pattern.quote(sep) + "|[" + sep + "]", -1);
        for (int i = 0; i < lines.length; i++) {
            String temp = lines[i];
            if (i == lines.length - 1 && temp.length() == 0) {
                continue;
            }
            // Any line containing "ws.instrument=" is dropped, including one with an uncommented
            // value.
            if(temp.indexOf("Uncomment the line below to enable web service, by default web service is disabled") > -1 ||
               temp.indexOf("ws.instrument=") > -1){
               // The blank line that install wrote before its comment goes with it.
               if (i > 0 && lines[i - 1].length() == 0 && temp.startsWith("#Uncomment")) {
                   // Removes the separator already appended after the preceding blank line, which
                   // install's leading "\n" created.
                   result.setLength(result.length() - sep.length());
               }
               continue;
            }
            result.append(temp).append(System.getProperty("line.separator"));
        }

        return result.toString();
    }

        /**
         * Same line handling as replace_dc_property, for the BCI, web-service and asm classpath
         * lines that install appended to toolkit_custom.properties.
         */
        private String replace_toolkit_property(String content){

        StringBuffer result = new StringBuffer("");
        // Blank lines are kept; only the piece after the final separator is skipped when empty.
        String sep = System.getProperty("line.separator");
        String[] lines = content.split(Pattern.quote(sep) + "|[" + sep + "]", -1);
        for (int i = 0; i < lines.length; i++) {
            String temp = lines[i];
            if (i == lines.length - 1 && temp.length() == 0) {
                continue;
            }
            // The asm classpath key is matched without "=", so any line containing that key name
            // is removed.
            if(temp.indexOf("Uncomment the lines below to enable BCI")>-1|| temp.indexOf("am.camtoolkit.gpe.probifier.factory=") > -1
                || temp.indexOf("com.ibm.tivoli.itcam.toolkit.ai.enableClassAutoLoad=") > -1
                || temp.indexOf("com.ibm.tivoli.itcam.toolkit.ai.enableClassLoadAspect=") >-1
                || temp.indexOf("am.class.autoloading=") > -1
                || temp.indexOf("Uncomment the line below to disable web service, by default the weaving for web service is enabled")>-1
                || temp.indexOf("com.ibm.tivoli.itcam.toolkit.ai.enablewebservice=") > -1
                || temp.indexOf("am.camtoolkit.gpe.bcm.extra.classpath.asm")>-1
              ){
               // The blank line is withdrawn only before the "#Uncomment" comments, which are the
               // first lines of each appended group.
               if (i > 0 && lines[i - 1].length() == 0 && temp.startsWith("#Uncomment")) {
                   result.setLength(result.length() - sep.length());
               }
               continue;
            }
            result.append(temp).append(System.getProperty("line.separator"));
        }


        return result.toString();
        }


    /**
     * Runs install on a new instance outside the update engine.
     */
    public static void main(String[] args) {
        Action a=new Action();
        try {
            a.install();
        } catch (UpdateException e) {
            e.printStackTrace();
        }
    }

}
