/*
 * Install step that first reads the previous version from a version.properties backup under the
 * product's update directory. If J2Utils.isPreviousVersionLowerFP2 accepts that version, it visits
 * each entry of the runtime directory. For each entry that has a custom folder, it appends a line
 * setting the ctg enable property to false in toolkit_custom.properties, and copies
 * itcamdc/etc/ctg.filters there when that source exists. uninstall() and rollbackInstall() both
 * run rollback(), which repeats the same checks, deletes the copied ctg.filters files and then
 * deletes the version backup. init() must run first in both paths, because it sets the File fields
 * and loads versionProperties, which is static and so shared by every instance.
 */
package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateToolkitCustomFile;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.j2.FileUtils;
import com.ibm.wsam.update.action.javaaction.custom.j2.J2Utils;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class Action extends ActionBean {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor\n\n5724-N95\n\n(C) Copyright Example Vendor 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n\n";
    public static final String ID = "@(#)62 1.3 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/updateToolkitCustomFile/Action.java, am_installer, itcam61_refresh, 20071106122007 9/3/07 02:28:50";
    public static final String MAINT = "@(#)";
    /**
     * Loading adds to this shared object, so keys read by an earlier init() in the same JVM stay
     * unless a later load overwrites them.
     */
    private static final Properties versionProperties = new Properties();
    private File dcHome = null;
    private File amHome = null;
    private File amHomeEtc = null;
    private File runTimeDir = null;
    private File source_ctg_filters_file = null;

    //ctg.filters name
    private static String ctg_filter_FileName = "ctg.filters";

    static Class actionClass;

    private static Logger logger = Logger.get(actionClass == null ? (actionClass = loadClass("com.ibm.wsam.update.action.javaaction.custom.j2.fp3.updateToolkitCustomFile.Action")) : actionClass);

    /**
     * Also loads versionProperties through initPrevious(), so the version check in install() and
     * rollback() depends on this running first.
     */
    private void init() throws UpdateException {
	dcHome = new File(getActionContext().getUpdateContext().getProductDir());
	runTimeDir = new File(dcHome, "runtime");
	amHome = new File(dcHome, "itcamdc");
	amHomeEtc = new File(amHome, "etc");
	source_ctg_filters_file = new File(amHomeEtc, ctg_filter_FileName);
	//get the version info from version.properties of previous release.
	initPrevious();
    }

    /**
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
     */
    public void install() throws UpdateException {
	// An UpdateException from init() or from the FileUtils calls is logged as a warning and not
	// rethrown, so install() does not propagate it. A failure part way through leaves earlier
	// runtime entries already changed.
	try {
	    init();

	    if(J2Utils.isPreviousVersionLowerFP2(versionProperties)){
	    	if (runTimeDir.exists()) {
	    		
			    File[] configRuntimeSubDirs = runTimeDir.listFiles();
			
			    // An unreadable or empty runtime directory ends install() without touching any
			    // file.
			    if (configRuntimeSubDirs == null || configRuntimeSubDirs.length <= 0) {
				    return;
			    }
			    for ( int i = 0; i < configRuntimeSubDirs.length; i++){
			    	// Every entry is tried, including plain files; for a plain file the custom
			    	// path does not exist, so the entry is skipped.
			    	File customDir = new File(configRuntimeSubDirs[i], "custom");
			    	
			    	if (customDir.exists()) {
					 	
					File toolkitCustomFile = new File(customDir, "toolkit_custom.properties");
					
					/*************************************************************************
					 * disable (ctg) capturing
					 *************************************************************************/
					FileUtils.append(toolkitCustomFile, 
							"\ncom.ibm.tivoli.itcam.dc.ctg.enablectg=false");
					
					/*************************************************************************
					 * ctg.filters file
					 *************************************************************************/
					logger.info("CTG Source File:" + source_ctg_filters_file.toString());
					// Without the source file only the property line is appended; no filters file
					// is copied.
					if (source_ctg_filters_file.exists()) {
						File dest_ctg_filters_file = new File(customDir, ctg_filter_FileName);
						FileUtils.copy(source_ctg_filters_file, dest_ctg_filters_file, true);
						logger.info("CTG Dest File :" + dest_ctg_filters_file.toString());

					}
			    	}

					
		        }
	    	}
	    }
	}
	catch (UpdateException e) {
			    // The same message is logged whether the failure came from init(), the append or
			    // the copy.
			    logger.warn("Warning: fail to insert the ctg supporting properties into toolkit_custom.properties");
	}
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
	// Rollback and uninstall share one routine, so both remove the copied filters and the version
	// backup.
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
	rollback();
    }

    /**
     * Deletes only the copied ctg.filters files. It does not edit toolkit_custom.properties, so
     * the appended enablectg line remains.
     */
    private void rollback() {
	try {

		    // The version check needs the backup file, so init() runs before
		    // removeVersionFileBackup() deletes it below.
		    init();
		    
		    // The condition matches the one in install(), so filters are removed only where
		    // install copied them.
		    if(J2Utils.isPreviousVersionLowerFP2(versionProperties)){
		    	if (runTimeDir.exists()) {

				    File[] configRuntimeSubDirs = runTimeDir.listFiles();

				    // Null or empty listings skip the loop, but execution still falls through to
				    // the backup removal.
				    if (configRuntimeSubDirs != null && configRuntimeSubDirs.length > 0) {
				    for (int i = 0; i < configRuntimeSubDirs.length; i++) {
							    File customDir = new File(configRuntimeSubDirs[i], "custom");

							    if (customDir.exists()) {
								    /*************************************************************************
								     * ctg.filters file
								     *************************************************************************/
								    File dest_ctg_filters_file = new File(customDir, ctg_filter_FileName);
								    if (dest_ctg_filters_file.exists()) {
									    logger.info("removing the ctg.filter File :" + dest_ctg_filters_file.toString());
	            				
									    // The boolean result of delete() is ignored, so a file
									    // that cannot be deleted is only logged as being removed.
									    dest_ctg_filters_file.delete();
								    }
							    }


				    }
				    }
		    	}
		    }

		} catch (UpdateException e) {
			// Even after this failure, the version backup below is still removed.
			logger.warn("Warning: failed to remove ctg.filters from custom dir");
		}

		//need to remove the version backup file in the dc_home/update directory.
		removeVersionFileBackup();
    }

    /**
     * Entry point that constructs an action and calls install() directly, printing the stack trace
     * of any UpdateException that reaches it.
     */
    public static void main(String[] args) {
	Action action = new Action();

	try {
	    action.install();
	}
	catch (UpdateException e) {

	    e.printStackTrace();
	}

    }

    /**
     * Reads <product>/update/version.properties.j2-FP0003.bak. A missing file leaves
     * versionProperties unchanged. Any read failure is logged at info level and swallowed.
     */
    private void initPrevious() {

		File updateFileDir = new File(getActionContext().getUpdateContext().getProductDir() + File.separator + "update");
	

		/**
		 * backup of version.properties kept in the dc_home/update dir.
		 */
		File backupVersionFile = new File(updateFileDir.getAbsoluteFile() + File.separator + "version.properties" + ".j2-FP0003.bak");
	
		logger.info("Get the backup file of version.properties, file name is: " + backupVersionFile);
	
		if (backupVersionFile.exists()) {
	
		    try {
				/* read backup files */
				FileInputStream in = new FileInputStream(backupVersionFile);
				try {
				    versionProperties.load(in);
				} finally {
				    in.close();
				}
	
				// These three keys are only logged here; the version decision itself is made by
				// J2Utils.isPreviousVersionLowerFP2.
				logger.info("Previous release version: " + versionProperties.getProperty("probe.release.version"));
				logger.info("Previous ptf version: " + versionProperties.getProperty("probe.ptf.version"));
				logger.info("Previous Patchlevel version: " + versionProperties.getProperty("probe.patch.level"));
	    }
	    catch (Exception e) {
	    	logger.info("Warning , can not find backup file of version.properties from dc_home/update dir");
	    }
		}
    }

    /**
     * backup file of version.properties will be removed.
     */
    private void removeVersionFileBackup() {
		// Builds the same backup path that initPrevious() reads, and ignores the result of
		// delete().
		File updateFileDir = new File(getActionContext().getUpdateContext().getProductDir() + File.separator + "update");

		if (updateFileDir.exists()) {
		    File versionBackupFile = new File(updateFileDir.getAbsoluteFile() + File.separator + "version.properties" + ".j2-FP0003.bak");
		    if (versionBackupFile.exists())
		    	versionBackupFile.delete();
		}
    }

    /**
     * Used only for the logger's class lookup above; a lookup failure becomes
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
		try {
		    return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
		    throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
