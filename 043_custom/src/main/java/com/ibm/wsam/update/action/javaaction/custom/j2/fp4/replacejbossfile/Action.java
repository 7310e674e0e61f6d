/*
 * Replaces deploy/listener.sar in each configured JBoss server directory with an archive from the
 * prepared product directory, using listener3.sar for servers whose SERVER_VERSION is 3. init
 * fills serverConfigures and sets the source paths, and every public method that acts calls it
 * first. install saves each existing listener.sar to a .j2-FP0004.bak copy before overwriting it,
 * and records the archives it newly creates in addedFiles. rollbackInstall and uninstall copy the
 * backup back, or delete an archive added in the same instance.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp4.replacejbossfile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-N95\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    public static final String ID = "@(#)30 1.1.1.2 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp4/replacejbossfile/Action.java, am_installer, itcam61_refresh, 20090122_FP4 12/18/08 00:54:16";
    public static final String MAINT = "@(#) 193263";

    private File dcHome = null; //dc home
    /**
     * One Properties per configured-server file whose SERVER_TYPE contains jboss; backup,
     * overwrite and rollback each walk it.
     */
    private List serverConfigures = new ArrayList();
    /**
     * Temporary product prepare directory from the file service; the new archives are read from
     * beneath it.
     */
    private File preparedProductHome = null;
    private File listenerSar = null;
    /** listener.sar files that install copied where there was none; known only in the run of the install */
    private transient List addedFiles = null;
    
    private static Logger logger = Logger.get(Action.class);

    /**
     * Entries of installer/_uninst/configured that are plain files give a null listing and are
     * skipped. Files are read whatever their extension, and the jboss match is case-sensitive. A
     * missing configured directory adds no servers, but the source paths are still set.
     */
    private void init() throws UpdateException {
        dcHome = new File(this.getActionContext().getUpdateContext().getProductDir());
        File configuredDir = new File(dcHome,"installer/_uninst/configured");
        if(configuredDir.exists()){
            File[] configuredServers = configuredDir.listFiles();
            if(configuredServers!=null){
                for(int i=0; i<configuredServers.length; i++){
                    File[] configuredProperties = configuredServers[i].listFiles();
                    if(configuredProperties!=null){
                        for(int j=0; j<configuredProperties.length; j++){
                            if(configuredProperties[j].isDirectory()){
                                continue;
                            }
                            Properties env = new Properties();
                            J2Utils.readProperties(env,configuredProperties[j]);
                            // Properties files without SERVER_TYPE are skipped; subdirectories are
                            // not read as properties files.
                            String serverType = env.getProperty("SERVER_TYPE");
                            if(serverType!=null && serverType.indexOf("jboss")!=-1){
                                serverConfigures.add(env);
                            }
                        }
                    }
                }
            }
        }

        //define the product prepare home
        preparedProductHome = new File(this.getActionContext().getUpdateContext().getFileService().getTmpProductPrepareDir());
        //define the listener archive to deploy
        listenerSar = new File(preparedProductHome,new StringBuffer().append("itcamdc").append(File.separator).append("lib").append(File.separator).append("jboss").append(File.separator).append("listener.sar").toString()); 
    }

    private void backupFile(String scriptPath) throws UpdateException {
        File file = new File(scriptPath);
        backupFile(file);
    }

    /**
     * Picks the first free name among <path>.j2-FP0004.bak, .bak.1, .bak.2 and so on, so no
     * earlier backup is overwritten. Example: with .bak and .bak.1 present, the loop moves to
     * .bak.1 (i becomes 2), then to .bak.2, which is free and receives the copy. A missing source
     * throws UpdateException.
     */
    private void backupFile(File source) throws UpdateException {
        if(source.exists()){
            File dest = new File(new StringBuffer().append(source.getAbsolutePath()).append(".j2-FP0004.bak").toString());
            int i = 1;
            while(dest.exists()){
                dest = new File(new StringBuffer().append(source.getAbsolutePath()).append(".j2-FP0004.bak").append(".").append(i).toString());
                i++;
            }
            FileUtils.copy(source,dest);
        }else{
            throw new UpdateException(new StringBuffer().append(source).append(" not found!").toString());
        }
    }

    /**
     * Servers whose JBOSS_SERVER_DIR is unset or absent, or that have no deploy/listener.sar yet,
     * get no backup.
     */
    private void backup() throws UpdateException{
        for(int i=0; i<serverConfigures.size(); i++){
            Properties env = (Properties)serverConfigures.get(i);
            String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
            File serverDir = (serverDirStr==null) ? null : (new File(serverDirStr));
            if( serverDir!=null && serverDir.exists() ){
                File sourceFile = new File(serverDir,new StringBuffer().append("deploy").append(File.separator).append("listener.sar").toString());
                if(sourceFile.exists()){
                	backupFile(sourceFile);
                }
            }
        }
    }

    /**
     * Only the unnumbered .j2-FP0004.bak is checked, so numbered backups are not restored here.
     * Otherwise the path counts as added only if install recorded it in this instance. remove also
     * drops it, so a second call cannot delete it again. When addedFiles is null the path only
     * gets the error log.
     */
    private void rollbackFile(String scriptPath) throws UpdateException{
        File file = new File(new StringBuffer().append(scriptPath).append(".j2-FP0004.bak").toString());
        if(file.exists()){
            rollbackFile(file);
        }else if(addedFiles!=null && addedFiles.remove(scriptPath)){
            // A file that install added in this run is removed.
            if(!new File(scriptPath).delete()){
                logger.error(new StringBuffer().append("Cannot remove ").append(scriptPath).append("!").toString());
            }
        }else{
            logger.error(new StringBuffer().append(scriptPath).append(" not found! Cannot roll back ").append(scriptPath).append("!").toString());
        }
    }

    /**
     * Copies the backup onto the name before the .j2-FP0004.bak marker, then deletes the backup;
     * for example, listener.sar.j2-FP0004.bak restores listener.sar. A name without the marker is
     * left alone.
     */
    private void rollbackFile(File source) throws UpdateException {
        if(source.exists()){
            String sourceName = source.getAbsolutePath();
            if(sourceName.indexOf(".j2-FP0004.bak")!=-1){
                File dest = new File(sourceName.substring(0,sourceName.indexOf(".j2-FP0004.bak")));
                FileUtils.copy(source,dest);
                source.delete();
            }
        }else{
            throw new UpdateException(new StringBuffer().append(source).append(" not found!").toString());
        }
    }

    /**
     * Only an archive that exists now is rolled back; an absent one is skipped without a log.
     */
    private void rollback() throws UpdateException{
    	for(int i=0; i<serverConfigures.size(); i++){
            Properties env = (Properties)serverConfigures.get(i);
            String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
            File serverDir = (serverDirStr==null) ? null : (new File(serverDirStr));
            if( serverDir!=null && serverDir.exists() ){
                File sourceFile = new File(serverDir,new StringBuffer().append("deploy").append(File.separator).append("listener.sar").toString());
                if(sourceFile.exists()){
                    rollbackFile(sourceFile.getAbsolutePath());
                }
            }
        }
    }

    private void overwrite() throws UpdateException {
        //Overwrite the file per server.
        for(int i=0; i<serverConfigures.size(); i++){
            Properties env = (Properties)serverConfigures.get(i);
            //Necessary step: find out the server dir.
            String serverDirStr = env.getProperty("JBOSS_SERVER_DIR");
            File serverDir = (serverDirStr==null) ? null : (new File(serverDirStr));
            if( serverDir!=null && serverDir.exists() ){
                File destFile = new File(serverDir,new StringBuffer().append("deploy").append(File.separator).append("listener.sar").toString());
                if(destFile.getParentFile().exists()){
                	// The path is recorded before the source is chosen, so a version-3 server is
                	// recorded even when listener3.sar is absent and nothing is copied; a missing
                	// deploy directory skips the server entirely.
                	if(!destFile.exists()){
                		if(addedFiles==null){
                			addedFiles = new ArrayList();
                		}
                		addedFiles.add(destFile.getAbsolutePath());
                	}
                	//Necessary step: select which file to copy.
                	String version = env.getProperty("SERVER_VERSION");
                	// The match ignores case and needs exactly 3; any other value, including a
                	// missing SERVER_VERSION, gets listenerSar.
                	if("3".equalsIgnoreCase(version)){
                		File temp = new File(preparedProductHome,new StringBuffer().append("itcamdc").append(File.separator).append("lib").append(File.separator).append("jboss").append(File.separator).append("listener3.sar").toString());
                		if(temp.exists()){
                			//Necessary step: Copy the file to the proper dir.
                			FileUtils.copy(temp, destFile);
                		}
                	}else{
                		FileUtils.copy(listenerSar, destFile);
                	}
                }
            }
        }        
    }    

    /**
     * backup must run before overwrite so each .bak holds the archive as it was, and init must run
     * first because both walk serverConfigures.
     */
    public void install() throws UpdateException {
    	//Initialize the data
        init();
        //back up the files needing to be replaced.
        backup();
        //overwrite files
        overwrite();
    }

    public void prepareInstall() throws UpdateException {}

    public void prepareUninstall() throws UpdateException {}

    /**
     * Same steps as uninstall; only addedFiles depends on an install run in this same instance.
     */
    public void rollbackInstall() throws UpdateException {
        init();
        rollback();        
    }

    public void rollbackUninstall() throws UpdateException {}

    public void uninstall() throws UpdateException {
        init();
        rollback();
    }
}
