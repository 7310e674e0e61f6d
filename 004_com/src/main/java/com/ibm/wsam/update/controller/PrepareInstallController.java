/*
 * Prepares the install of update packages. processPackages reads the .update files in the
 * updates.location directory and keeps those newer than the product's fixpack that are not already
 * among its fixes. It sorts them by version and drops updates that a later VRM or VRMF update
 * supersedes, checking each kept update's prerequisite fixes against the version built up so far.
 * For the kept packages it sums their disk space, builds the comma-joined updates string and adds
 * one PrepareInfoEntry per action. installInfo, which holds the initial and new product versions,
 * is the effect info the parent saves, and checkDiskSpace uses the summed size.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * {@link PrepareController} implementation for updates installation.
 *
 */
public class PrepareInstallController extends PrepareController {
	
	private static final Logger logger =
		Logger.get(PrepareInstallController.class);
	
	/**
	 * Comma-separated versions of the selected updates, built in processPackages and stored in the
	 * state record by updateState.
	 */
	private String updates;

	private InstallUpdateInfo installInfo = new InstallUpdateInfo();
	/**
	 * Sum of the packages' disk space values times 1024; it stays 0 when no package gives a value.
	 */
	private long diskSpaceRequired;
	
	PrepareInstallController(UpdateContext updateContext) {
		super(updateContext);
	}

	void updateState() throws UpdateException {
		updateState(1, updates);
	}

	protected void processPackages() throws UpdateException {

		boolean isDcProduct = updateContext.isDcProduct();
		
		ArrayList updatePackages = new ArrayList();
		File updatesLocationFile =  new File(updateContext.getRequiredProperty("updates.location"));
		if(!updatesLocationFile.isDirectory())
			throw new UpdateException("{0} is not a directory.", updatesLocationFile);
		String updatesLocationDirSep = updatesLocationFile.getAbsolutePath() + File.separator;

		// Obtain list of update files in the updates directory
		String[] updateFiles = updatesLocationFile.list(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".update");
					}
				});
		
		UpdateVersion prodFixpackVer = updateContext.getProductVersion().getFixpackVersion();
		ArrayList prodFixes = updateContext.getProductVersion().getFixes();
		
		// Every package is opened to read its version. A mismatch between a DC package and the
		// product type aborts the whole prepare.
		for(int i=0;i<updateFiles.length;i++) {
			String fileName = updatesLocationDirSep+updateFiles[i];
			UpdatePackage up = new UpdatePackage(fileName);
			UpdateVersion uv = up.getUpdateVersion();
			
			if(up.isDcUpdate() != isDcProduct)
				throw new UpdateException("Mismatch between update type and the product. Both should be either DC or MS.");
			
			logger.info("An update file found {1}, {0}", updateFiles[i], uv);
			//compare with the latest SP or below
			if(uv.compareTo(prodFixpackVer) > 0 && !prodFixes.contains(uv)) 
				updatePackages.add(up);
			else {
				// A package is dropped when its version is not above the product's fixpack version
				// or is already among the installed fixes. It is closed here because no list that
				// is later processed holds it.
				logger.info("The update {0} is already installed, skipping.", uv);
				up.close();		// Some our own files may be opened - closing them.
			}
		}
		
		//sort updates by version ascending 
		Collections.sort(updatePackages, new Comparator() { 
		      // Orders the packages by version, ascending, so the superseding and prerequisite
		      // checks below see older updates before newer ones.
		      public int compare(Object o1, Object o2) { 
		        UpdatePackage p1 = (UpdatePackage) o1; 
		        UpdatePackage p2 = (UpdatePackage) o2; 
		        return p1.getUpdateVersion().compareTo(p2.getUpdateVersion()); 
		      } 
		    }); 				

		// This clone is advanced by each kept update. A prerequisite that an earlier update in the
		// same run supplies is therefore checked against the updated version.
		ProductVersion resultProductVersion = (ProductVersion)updateContext.getProductVersion().clone();
		ArrayList resultUpdates = new ArrayList();
		
		for(Iterator iter = updatePackages.iterator(); iter.hasNext();) {
			
			UpdatePackage pkg = (UpdatePackage) iter.next();
			UpdateVersion uv = pkg.getUpdateVersion();
			
			// a VRM update supersedes all updates collected so far
			if(uv.isVRM()) {
				// Example: collected [F1, F2] followed by VRM update V closes F1 and F2 and leaves
				// only [V].
				for(Iterator riter = resultUpdates.iterator(); riter.hasNext();)
					((UpdatePackage) riter.next()).close();
				resultUpdates.clear();
			} else if(uv.isVRMF()) { // a VRMF update supersedes the collected updates that are not VRM
				// Only collected updates that are not VRM are closed and removed. Example:
				// collected [VRM A, B] followed by VRMF update C leaves [A, C].
				for(Iterator riter = resultUpdates.iterator(); riter.hasNext();) {
					UpdatePackage pkgOther = (UpdatePackage) riter.next();
					UpdateVersion uvOther = pkgOther.getUpdateVersion();
					if(!uvOther.isVRM()) {
						pkgOther.close();
						riter.remove();
					}
				}
			}
			
			ArrayList prereqFixes = pkg.getUpdateDefinition().getHeader().getPrereqFixList();
			
			for(Iterator pfIter = prereqFixes.iterator();pfIter.hasNext();) {
				UpdateVersion reqFix = (UpdateVersion)pfIter.next();
				// Every prerequisite fix must be among the fixes of the version as advanced by the
				// updates kept before this one, or the prepare aborts.
				if(!resultProductVersion.getFixes().contains(reqFix))
					throw new UpdateException("Prerequisite fix {0} is not installed", reqFix);
			}
			
			resultProductVersion.update(uv);
			resultUpdates.add(pkg);
		}
			
		installInfo.setNewVersion(resultProductVersion);
		installInfo.setInitialVersion(updateContext.getProductVersion());
		updatePackages = resultUpdates;
		
		// Fails when nothing is left, for example when the directory has no .update files or holds
		// only updates that are already installed.
		if(updatePackages.size() == 0)
			throw new UpdateException("No updates to install.");

		// Collect disk space requirements and actions of the selected updates
		updates = "";
		for(Iterator iter = updatePackages.iterator(); iter.hasNext();) {
			UpdatePackage pkg = (UpdatePackage)iter.next();
			
			String diskSpace = pkg.getUpdateDefinition().getDiskSpace();
			if(diskSpace != null) {
				try {
					// The multiplication by 1024L is done in long arithmetic, so "500" adds
					// 512000. A value that is not a number aborts with an UpdateException.
					diskSpaceRequired += Integer.parseInt(diskSpace)*1024L;
				} catch(NumberFormatException e) {
					throw new UpdateException("Wrong disk space required value", e);
				}
			}

			if(updates.length() != 0)
				updates += ", ";
			updates += pkg.getUpdateVersion();
				
			ArrayList actions = pkg.getUpdateDefinition().getActions().getActions();
			// One context per package is shared by all of that package's actions.
			PreparePerformerContext cxt = new PreparePerformerContext(updateContext, pkg);
        	for (Iterator iter1 = actions.iterator(); iter1.hasNext();) {
        		ActionDefinition action = (ActionDefinition)iter1.next();
				prepareInfoEntries.add(new PrepareInfoEntry(cxt, action));
        	}
		}
		logger.info("Preparing installation for the following updates: {0}", updates);
	}

	UpdateEffectInfo createUpdateEffectInfo() {
		return installInfo;
	}

	protected void checkDiskSpace() throws UpdateException {
		UpdateFileService fileService = updateContext.getFileService();
		// Uses the total summed in processPackages, so processPackages must run first.
		fileService.checkFreeSpace(diskSpaceRequired);
	}

}
