package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PrepareActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A subtype of {@link ControllerBase}, that implements some common
 * functionality of all prepare-phase controllers<br>
 * (Prepare* commands).
 */

abstract class PrepareController extends ControllerBase {
	
	
	/**
	 * List of PrepareInfoEntry objects
	 */
	ArrayList prepareInfoEntries = new ArrayList();
	
	/**
	 * Pair of information about some existing preparing performer. This data
	 * may be used by PrepareController.execute method for creating
	 * UpdateEffectInfo.
	 */
	static class PrepareInfoEntry{
		
		/**
		 * Performer context for this performer.
		 */
		PreparePerformerContext context;
		
		/**
		 * Prepare action info where this performer is currently at some stage of processing
		 * in preparing phase.
		 */
		PrepareActionInfo info;
		
		/**
		 * Information about action that owns this prepare action info.
		 */
		ActionInfo actionInfo;
		
		/**
		 * Preparing performer, which was created by <code>info.createPreparePerformer</code>,
		 * and currently processing some stage of the prepare phase for this action.
		 */
		PreparePerformer performer;
		
		/**
		 * Constructor.
		 * @param cxt
		 * @param info
		 * @param actionInfo
		 */
		PrepareInfoEntry(PreparePerformerContext cxt, PrepareActionInfo info, ActionInfo actionInfo){
			this.context = cxt;
			this.info = info;
			this.actionInfo = actionInfo;
		}
		
		/**
		 * Creates a preparing performer based on its associated info object.<br>
		 * Stores this performer in performer variable.
		 * @return inernal created performer
		 * @see PrepareInfoEntry#getPerformer
		 */
		PreparePerformer createPerformer() throws UpdateException{
			performer = info.createPreparePerformer(context);
			
			return performer;
		}
		
		/**
		 * Creates a pair of performable action info and a action info, 
		 * that describe this object, in order to store it in UpdateEffectInfo.
		 * This class is a vehicle for installInfo.
		 * @return created EffectActionInfoEntry objects.
		 */
		EffectActionInfoEntry createEffectInfoEntry() throws UpdateException{
			return new EffectActionInfoEntry(performer.getPreparedInfo(), actionInfo);
		}
		
		/** 
		 * @return ActionInfo associated with this object.
		 */
		ActionInfo getActionInfo(){
			return actionInfo;
		}
		
		/**
		 * @return internal performer (created by <code>createPerformer()</code>).
		 */
		PreparePerformer getPerformer(){
			return performer;
		}
		/**
		 * Returnes true if associated action of this object is equal to argument parameter.
		* @param entry
		* @return boolean  - true if actions are equal
		*/
		public boolean equalsAction(PrepareInfoEntry entry) {
			// Entries with a null ActionInfo never match; otherwise matching is by action name
			// only.
			return (this.actionInfo != null && entry.getActionInfo() != null) && 
					this.actionInfo.getActionName().equals(entry.getActionInfo().getActionName());
		}
		
	}
	

	PrepareController(UpdateContext updateContext) {
		super(updateContext);
	}

	abstract void updateState() throws UpdateException;
	
	/**
	 * Processes packages that are passed to prepare step
	 * and adds extracted actions to prepareInfoEntries.
	 */
	abstract void processPackages() throws UpdateException;

	abstract UpdateEffectInfo createUpdateEffectInfo();
	
	void execute() throws UpdateException{
		// Order matters: tmp is wiped and recreated before packages are read, and installInfo and
		// state are written only after all performers succeed.
		checkState();
		cleanTmpDirs();
		processPackages();
		createPerformers();
		checkDiskSpace();
		checkPrerequisites();
		perform();
		savePreparedInfo();
		updateState();
	}
	
	//Creates all performers based on prepareInfoEntries content.
	private void createPerformers()
		throws UpdateException
	{	
		Iterator iter = prepareInfoEntries.iterator();
		
		//for every prepare action info merge all duplicate performers
		while(iter.hasNext()){
			PrepareInfoEntry entry = (PrepareInfoEntry)iter.next();
			
			PreparePerformer performer = entry.createPerformer();
			
			Iterator piter = prepareInfoEntries.iterator();

			// Walks from the list start up to the entry itself; piter can't run out because entry
			// is in the same list.
			while(true){
				PrepareInfoEntry prevEntry = (PrepareInfoEntry)piter.next();
				if (prevEntry == entry){
					//reached the entry itself: register its performer.
					performers.add(performer);
					break;
				}
				if (prevEntry.equalsAction(entry)){
					//we have found performer with the same action name. 
					//Process Merge action of first performer (the older one).
					prevEntry.getPerformer().mergeWithNewer(performer);
				}
			}
		}
	}

	private void savePreparedInfo() throws UpdateException{
		ObjectOutputStream os = null;
		FileOutputStream fs = null;
		
		
		try{
			UpdateEffectInfo effectInfo = createUpdateEffectInfo();
			ArrayList effectInfoList = new ArrayList();
			Iterator iter = prepareInfoEntries.iterator();
			
			while(iter.hasNext()){
				PrepareInfoEntry entry = (PrepareInfoEntry)iter.next();
				
				// Needs createPerformers to have run, since the performer supplies the prepared
				// info.
				effectInfoList.add(entry.createEffectInfoEntry());
			}
			effectInfo.setEffectActionInfoList(effectInfoList);
			// Copied so the saved list is independent of the file service's live collection.
			ArrayList preparedFiles = new ArrayList(updateContext.getFileService().getPreparedFiles());
			effectInfo.setPreparedFiles(preparedFiles);
			
			fs = new FileOutputStream(getInstallInfoFilename());
			
			os = new ObjectOutputStream(fs);
			
			os.writeObject(effectInfo);
			
			// Closed here on success; on an exception the finally block closes the stream.
			os.close();
		}
		catch(Exception e){
			throw new UpdateException("Failed to write file {0}: {1}",getInstallInfoFilename(),e);
		}
		finally{
			try{
				if(os != null){
					os.close();
				}
				else if(fs != null){
					fs.close();
				}
			}
			catch(Exception e){
				// nothing more can be done here; any write failure is already reported
			}
		}
	}
	
	/**
	 * @return true if the action is named in the comma separated list of actions to be skipped.
	 */
	protected boolean isActionToSkip(String actionName){
		StringTokenizer st = new StringTokenizer(getActionsToBeSkipped(), UpdateContext.ACTIONS_DELIMITER);
		while(st.hasMoreTokens()){
			if(st.nextToken().trim().equals(actionName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return comma separated names of the actions to be skipped; none by default.
	 */
	protected String getActionsToBeSkipped(){
		return "";
	}
	
	protected void cleanTmpDirs() throws UpdateException{
		UpdateFileService fileService = updateContext.getFileService();
		//remove directories, previus updates were prepeared in.
		fileService.removeDirTree(fileService.getTmpDir());
		
		//create new update directories
		UpdateFileService.createDir(fileService.getTmpProductPrepareDir());
		UpdateFileService.createDir(fileService.getTmpProductBackupDir());
		UpdateFileService.createDir(fileService.getBackupPackagesDir());
		UpdateFileService.createDir(fileService.getTmpBackupActionsDir());
	}
	
	private void checkState() throws UpdateException{
		UpdateState updateState = UpdateState.read(updateContext);
		
		// A failed rollback blocks any new prepare until resolved through its log.
		if(updateState.isFailedRollback()){
			throw new UpdateException("Rollback failed, look into log {0}.",
					updateState.getLogFile());
		}
		
		//clean state file if it exists. It is new operation, so all stuff from previous operations should be removed.
		updateState = new UpdateState();
		// Writes a fresh default state, discarding any earlier prepared state.
		updateState.write(updateContext);
	}

	protected void updateState(int state, String updates) throws UpdateException{
		UpdateState updateState = new UpdateState();
		
		updateState.setState(state);
		updateState.setUpdates(updates);
		updateState.setLogFile(updateContext.getLogFile());
		
		updateState.write(updateContext);
	}	
}
