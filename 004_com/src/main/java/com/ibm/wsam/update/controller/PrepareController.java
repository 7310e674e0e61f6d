/*
 * Runs the prepare step that install and uninstall share. A subclass's processPackages fills
 * prepareInfoEntries with one context and action-info pair per action. execute then turns each
 * entry into a performer, resets the temporary directories, checks disk space and prerequisites,
 * and runs the performers. Last, it serializes the subclass's effect info, with every performer's
 * prepared info attached, to the install info file and records the new state. The steps must run
 * in this order, because savePreparedInfo reads the prepared info that perform leaves on the
 * performers.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PrepareActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Common parent for PrepareInstallController and PrepareUninstallController.
 *
 */
abstract class PrepareController extends ControllerBase {
	
	/**
	 * Filled by the subclass's processPackages with one PrepareInfoEntry per action, in package
	 * order, and read in that same order by createPerformers.
	 */
	ArrayList prepareInfoEntries = new ArrayList();
	
	/**
	 * Pairs an action's info with the performer context of the package it came from, so the
	 * performer can be built after all packages have been read.
	 */
	static class PrepareInfoEntry {
		PreparePerformerContext context;
		PrepareActionInfo info;
		
		PrepareInfoEntry(PreparePerformerContext cxt, PrepareActionInfo info) {
			this.context = cxt;
			this.info = info;
		}
		
		/**
		 * The action info builds the performer and binds it to this entry's context.
		 */
		PreparePerformer createPerformer() throws UpdateException {
			return info.createPreparePerformer(context);
		}
	}

	PrepareController(UpdateContext updateContext) {
		super(updateContext);
	}
	
	abstract void updateState() throws UpdateException;
	abstract void processPackages() throws UpdateException;
	abstract UpdateEffectInfo createUpdateEffectInfo();

	/**
	 * Prepares packages:
	 * 1) processes the packages and creates performers for their actions
	 * 2) checks disk space and prerequisites
	 * 3) does all the preparations for the actions
	 * 4) creates {@link UpdateEffectInfo} object and stores it
	 * 
	 * @throws UpdateException 
	 *
	 */
	void execute() throws UpdateException {
		
		// Stops on a failed rollback, then replaces the stored state with a new one before any
		// package is read.
		checkState();
		
		processPackages();
		
		createPerformers();

		cleanTmpDirs();
		
		checkDiskSpace();

		checkPrerequisites();
		
		perform();

		savePreparedInfo();
		
		updateState();
	}
	
	/**
	 * Creates one performer per entry, in order. If an earlier performer has the same action type,
	 * mergeWithNewer is called on it with the new one, and both stay in the performers list.
	 * Example: entries A1 (type X), B1 (type Y) and A2 (type X) give performers [A1, B1, A2], and
	 * A1.mergeWithNewer(A2) is called once.
	 */
	private void createPerformers() throws UpdateException {
		
		prepareInfoEntries.size();
		
		for (Iterator iter = prepareInfoEntries.iterator(); iter.hasNext();) {
			PrepareInfoEntry entry = (PrepareInfoEntry) iter.next();
			
			PreparePerformer performer = entry.createPerformer();
			Object actionType = performer.getActionType();
			
			for (Iterator piter = performers.iterator(); piter.hasNext();) {
				PreparePerformer patcher = (PreparePerformer) piter.next(); 
				if(patcher.getActionType().equals(actionType)) { 
					patcher.mergeWithNewer(performer);
				}
			}
			performers.add(performer);
		}
	}
	/**
	 * Attaches each performer's prepared info to the subclass's effect info, in performer order,
	 * and writes the result with Java serialization to the install info file.
	 */
	private void savePreparedInfo() throws UpdateException {
		
		ObjectOutputStream os = null;
		FileOutputStream fs = null;
		try {
			UpdateEffectInfo effectInfo = createUpdateEffectInfo();
			
			ArrayList effectInfoList = new ArrayList();
			for (Iterator iter = performers.iterator(); iter.hasNext();) {
				PreparePerformer performer = (PreparePerformer)iter.next();
			   	effectInfoList.add(performer.getPreparedInfo());
			}
			effectInfo.setEffectActionInfoList(effectInfoList);
			
			fs = new FileOutputStream(getInstallInfoFilename());
			os = new ObjectOutputStream(fs);
			os.writeObject(effectInfo);
			os.close();
			
		} catch (Exception e) {
			// On any failure both streams are closed and their close errors ignored. If the file
			// stream was opened, the partly written file is deleted before the error is rethrown
			// as an UpdateException naming the file.
			try { if (os != null) os.close(); } catch (IOException ignored) { }
			try { if (fs != null) fs.close(); } catch (IOException ignored) { }
			if (fs != null) new File(getInstallInfoFilename()).delete();
			throw new UpdateException("Failed to write file {0}: {1}", getInstallInfoFilename(), e);
		}
	}
	
	/**
	 * Deletes the whole temp dir tree, then recreates the prepare and backup subdirectories and
	 * the backup packages dir, so every prepare starts with empty temp folders.
	 */
	protected void cleanTmpDirs() throws UpdateException {
		
		UpdateFileService fileService = updateContext.getFileService();
		
		fileService.removeDirTree(fileService.getTmpDir());
		
		UpdateFileService.createDir(fileService.getTmpProductPrepareDir());
		UpdateFileService.createDir(fileService.getTmpProductBackupDir());
		UpdateFileService.createDir(fileService.getBackupPackagesDir());
	}

	
	private void checkState() throws UpdateException {
		 
		UpdateState updateState = UpdateState.read(updateContext);
		
		if(updateState.isFailedRollback())
			throw new UpdateException("Rollback failed, look into log {0}.", updateState.getLogFile());
		
		updateState.getState();
		
		// A default state is written here; the prepared state is written only by updateState at
		// the end of execute.
		updateState = new UpdateState();
		updateState.write(updateContext);
	}

	/**
	 * Writes a new state record with the given code, the comma-joined update list and the
	 * context's log file.
	 */
	protected void updateState(int state, String updates) throws UpdateException {
		UpdateState updateState = new UpdateState();
		updateState.setState(state);
		updateState.setUpdates(updates);
		updateState.setLogFile(updateContext.getLogFile());
		updateState.write(updateContext);
	}

}
