/*
 * Prepares an uninstall by choosing which backup packages to restore. The backups are the .backup
 * files in the backup packages dir, ordered so that the one with the newest new version comes
 * first. The uninstall property selects all of them, only the newest, or a list of versions that
 * must cover whole backups, taken from the newest down. The chosen backups must chain from the
 * current product version back through each backup's initial version, and the end of that chain
 * becomes the new version. For each chosen backup its actions dir is extracted and every saved
 * action entry becomes a PrepareInfoEntry. listInstalledUpdates uses the same ordering to print
 * what is installed.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.pkg.UpdateHeaderDefinition;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.StringTokenizer;

public class PrepareUninstallController extends PrepareController {

	
	private String updates;
	
	private UpdateUninstallInfo info = new UpdateUninstallInfo();
	
	PrepareUninstallController(UpdateContext updateContext) {
		super(updateContext);
		((UpdateContextImpl)updateContext).setAction(UpdateContext.ACTION_PREPARE_UNINSTALL);
	}

	/**
	 * For each backup, newest first, prints the file name without its first six characters and
	 * without the ".backup" suffix, then the backup's versions, newest first. Example:
	 * "update7.backup" prints as "7".
	 */
	static void listInstalledUpdates(UpdateContext updateContext) throws UpdateException {
		
		ArrayList backupPackages = readBackupPackages(updateContext);
		for(Iterator iter = backupPackages.iterator(); iter.hasNext();) {
			BackupPackage pkg = (BackupPackage) iter.next();
			String name = new File(pkg.getFileName()).getName();
			name = name.substring("update".length());
			name = name.substring(0, name.length() - ".backup".length());
			MessageService.printStdout("Updates installed {0}", name);
			ArrayList updates = getUpdates(pkg.getUpdateInfo());
			// sort in reverse order
			Collections.sort(updates, new Comparator() {
				public int compare(Object o1, Object o2) {
					UpdateVersion v1 = (UpdateVersion)o1;
					UpdateVersion v2 = (UpdateVersion)o2;
					return v2.compareTo(v1);
				}
			});
			for(Iterator updatesIter = updates.iterator(); updatesIter.hasNext();) {
				UpdateVersion uv = (UpdateVersion) updatesIter.next();
				MessageService.printStdout("\t{0}", uv);
			}
		}
	}
	
	static ArrayList readBackupPackages(UpdateContext updateContext) throws UpdateException {
		
		ArrayList backupPackages = new ArrayList();

		String backupDir = updateContext.getFileService().getBackupPackagesDir();
		File backupsDir = new File(backupDir);
		
		// File.list returns null when the directory is missing or cannot be read, and the loop
		// below then adds no backups.
		String[] backupFiles = backupsDir.list(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".backup");
					}
				});
		
		String backupDirSp = backupDir + File.separator;
		for(int i=0;backupFiles != null && i<backupFiles.length;i++) {
			backupPackages.add(new BackupPackage(backupDirSp + backupFiles[i]));
		}
		
		// sort the list of backup packages starting from the latest one
		Collections.sort(backupPackages, new Comparator() {
			// Compares the new versions in reverse, so index 0 is the backup that produced the
			// most recent product version; the "last" choice relies on this.
			public int compare(Object o1, Object o2) {
				BackupPackage bp1 = (BackupPackage) o1;
				BackupPackage bp2 = (BackupPackage) o2;
				return bp2.getUpdateInfo().getNewVersion().compareTo(bp1.getUpdateInfo().getNewVersion());
			}
		});

		return backupPackages;
	}

	void processPackages() throws UpdateException {

		ArrayList backupPackages = readBackupPackages(updateContext);
		if(backupPackages.size() == 0)
			throw new UpdateException("No updates selected for uninstall");

		// The trimmed value is matched case-insensitively against the all and last keywords; any
		// other value is parsed as a list of versions.
		String uninstallUpdatesString = updateContext.getRequiredInputProperty(UpdateContext.PROP_UNINSTALL_UPDATES);
		uninstallUpdatesString = uninstallUpdatesString.trim();
		ArrayList updatesList = new ArrayList();
		
		// will contain list of packages that should be used to remove
		ArrayList backupsToRestore; 
		
		// Type of updates selection
		final int UNINSTALL_UPDATES_ALL = 0;
		final int UNINSTALL_UPDATES_LAST = 1;
		final int UNINSTALL_UPDATES_LIST = 2;
		
		int uninstallUpdatesType;
		// Uninstall updates can be specified as special keywords
		// "last" - uninstall last updates installed
		// "all" - uninstall all updates installed
		// or
		// list of updates to delete (this can be either space or comma separated list).
		if(uninstallUpdatesString.equalsIgnoreCase(UpdateContext.VAL_UNINSTALL_UPDATES_ALL)) {
			uninstallUpdatesType = UNINSTALL_UPDATES_ALL;
		} else if(uninstallUpdatesString.equalsIgnoreCase(UpdateContext.VAL_UNINSTALL_UPDATES_LAST)) {
			uninstallUpdatesType = UNINSTALL_UPDATES_LAST;
		} else {
			uninstallUpdatesType = UNINSTALL_UPDATES_LIST;
			// Tabs, spaces and commas all separate tokens, so "a, b" and "a b" give the same two
			// versions, and runs of separators yield no empty tokens.
			StringTokenizer st = new StringTokenizer(uninstallUpdatesString, "\t ,");
			while(st.hasMoreTokens()) {
				String token = st.nextToken();
				updatesList.add(new UpdateVersion(token));
			}
			
			// sort in reverse order
			Collections.sort(updatesList, new Comparator() {
				// Newest first, the same order as the backups and as each backup's versions below,
				// so the two lists can be compared step by step.
				public int compare(Object o1, Object o2) {
					UpdateVersion uv1 = (UpdateVersion)o1;
					UpdateVersion uv2 = (UpdateVersion)o2;
					return uv2.compareTo(uv1);
				}
			});
			
			// A value made only of separators gives an empty list and is rejected here.
			if(updatesList.size() == 0)
				throw new UpdateException("No updates selected for uninstall");
		}
		

		switch(uninstallUpdatesType) {
		case UNINSTALL_UPDATES_ALL:
			backupsToRestore = backupPackages;
			break;
		case UNINSTALL_UPDATES_LAST: 
			backupsToRestore = new ArrayList();
			// Index 0 is the newest backup, and the earlier size check guarantees there is one.
			backupsToRestore.add(backupPackages.get(0));
			break;
		default:
			backupsToRestore = new ArrayList();
			// Walks the requested versions and the backups together. When the current backup's
			// versions run out, the next newest backup is taken, and its versions, sorted newest
			// first, must equal the next requested ones. Example: backups [B2 {5, 4}, B1 {3}] and
			// request "3 4 5", sorted to [5, 4, 3], select B2 and then B1. A request of "5" alone
			// fails at the check after the loop, because 4 is still left in B2.
			Iterator backupsIter = backupPackages.iterator();
			Iterator updatesIter = null;
			for(Iterator iter = updatesList.iterator(); iter.hasNext();) {
				UpdateVersion uv = (UpdateVersion)iter.next();
				if(updatesIter == null || !updatesIter.hasNext()) {
					if(!backupsIter.hasNext())
						throw new UpdateException("All updates installed together should selected to uninstall together");
					BackupPackage pkg = (BackupPackage)backupsIter.next();
					backupsToRestore.add(pkg);
					ArrayList backupUpdates = getUpdates(pkg.getUpdateInfo());
					// sort in reverse order
					Collections.sort(backupUpdates, new Comparator() {
						public int compare(Object o1, Object o2) {
							UpdateVersion uv1 = (UpdateVersion)o1;
							UpdateVersion uv2 = (UpdateVersion)o2;
							return uv2.compareTo(uv1);
						}
					});
					updatesIter = backupUpdates.iterator();
				}
				
				// check if user selects updates as a set or in some other way
				// Note, list of updates were resorted to be in reverse order,
				// so it can be compared easily.
				UpdateVersion updatesUV = (UpdateVersion) updatesIter.next();
				if(!uv.equals(updatesUV))
					throw new UpdateException("All updates installed together should selected to uninstall together");
			}
			// Rejects a backup that the request covers only in part. updatesIter is not null here
			// because the list holds at least one version.
			if(updatesIter.hasNext())
				throw new UpdateException("All updates installed together should selected to uninstall together");
			break;
		}

		// Each chosen backup's new version must equal the version the previous step started from,
		// beginning with the current product version. Example: with current V3, backups V2→V3 and
		// V1→V2 give the new version V1.
		ProductVersion lastVersion = updateContext.getProductVersion();
		// check that versions are installed one after one
		for(Iterator iter = backupsToRestore.iterator(); iter.hasNext();) {
			BackupPackage bp = (BackupPackage)iter.next();
			if(!lastVersion.equals(bp.getUpdateInfo().getNewVersion()))
				throw new UpdateException("All updates installed together should selected to uninstall together");
			lastVersion = bp.getUpdateInfo().getInitialVersion();
		}
		info.setNewVersion(lastVersion);
		
		ArrayList backupFileNames = new ArrayList();
		// The list is reused to collect the versions of every chosen backup for the state record
		// and the info.
		updatesList.clear();
		for(Iterator iter = backupsToRestore.iterator(); iter.hasNext();) {
			BackupPackage pkg = (BackupPackage)iter.next();
			File file = new File(pkg.getFileName());
			backupFileNames.add(file.getName());
			InstallUpdateInfo updateInfo = pkg.getUpdateInfo();
			// the actions of the backup (java action classes and their saved files) are needed again
			pkg.extractDir(BackupPackage.ACTIONS_DIR, updateContext.getFileService().getTmpBackupActionsDir());
			updatesList.addAll(getUpdates(updateInfo));
			
			Iterator infoIter = updateInfo.getEffectActionInfoList().iterator();
			while (infoIter.hasNext()) {
				EffectActionInfoEntry entry = (EffectActionInfoEntry) infoIter.next();
				// Each saved entry gets its own context, built from its backup package and the
				// entry's action info, and its saved effect info is used as install action info.
				PreparePerformerContext context = new PreparePerformerContext(updateContext, pkg, entry.getActionInfo());
				InstallActionInfo actionInfo = (InstallActionInfo) entry.getEffectActionInfo();
				prepareInfoEntries.add(new PrepareInfoEntry(context, actionInfo, entry.getActionInfo()));
			}			
		}
		info.setBackupPackages(backupFileNames);
		// Sorted ascending by the versions' natural order, so in the example above the joined
		// string reads "3, 4, 5".
		Collections.sort(updatesList);
		

		updates = "";
		for(Iterator iter = updatesList.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if(updates.length() != 0)
				updates += ", ";
			updates += o;
		}
		info.setUpdates(updates);
	}
	
	void updateState() throws UpdateException {
		updateState(UpdateState.STATE_UNINSTALL_PREPARED, updates);
	}

	/**
	 * The versions of the updates a backup package was made for.
	 */
	private static ArrayList getUpdates(InstallUpdateInfo updateInfo) {
		// Returns the versions in header order; the callers sort them as they need.
		ArrayList updates = new ArrayList();
		for(Iterator iter = updateInfo.getUpdateHeaders().iterator(); iter.hasNext();) {
			updates.add(((UpdateHeaderDefinition) iter.next()).getUpdateVersion());
		}
		return updates;
	}

	UpdateEffectInfo createUpdateEffectInfo() {
		return info;
	}
	
}
