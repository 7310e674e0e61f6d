package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for update controllers.
 * Controller is main program controlling installation/uninstallation/rollback
 * depending on input action type.
 */
public abstract class ControllerBase {
	
	/**
	 * List of performers created by the controller.
	 */
	protected ArrayList performers = new ArrayList();
	
	/**
	 * {@link UpdateContextImpl} object 
	 */
	protected UpdateContext updateContext;

	private static final Logger logger = Logger.get(ControllerBase.class);
	
	/**
	 * Execution of the controller.
	 * @throws UpdateException if error  
	 */
	abstract void execute() throws UpdateException;
	
	/**
	 * Checks if there is no enough disk space for execution of this controller.
	 * @throws UpdateException if error or no enough disk space detected.
	 */
	protected void checkDiskSpace() throws UpdateException{
		//not implemented now.	
	}

	/**
	 * Constructor.
	 * @param updateContext 
	 */
	protected ControllerBase(UpdateContext updateContext){
		this.updateContext = updateContext;
	}

	/**
	 * Perform all actions from action info list - will call ActionPerformer.perform on each of them.
	 * @throws UpdateException if error.
	 */
	protected void perform() throws UpdateException{
		// Runs performers in list order; the first failure stops the loop and later performers are
		// not run.
		Iterator iter = performers.iterator();
		
		while(iter.hasNext()){
			ActionPerformer performer = (ActionPerformer)iter.next();
			
			performer.perform();
		}
	}
	
	/**
	 * For all performers: checks prerequisites.
	 * @exception UpdateException - if error, or prerequisites not met.
	 */
	protected void checkPrerequisites() throws UpdateException{
		Iterator iter = performers.iterator();
		
		while(iter.hasNext()){
			// Every performer in the list must be a PreparePerformer here, else a
			// ClassCastException is thrown.
			PreparePerformer performer = (PreparePerformer)iter.next();
			
			performer.checkPrerequisites();
		}
	}
	
	/**
	 * 
	 * @return filename for storing information about prepared files.
	 */
	protected String getInstallInfoFilename() throws UpdateException{
		// installInfo lives in the tmp backup dir, so removeTmp deletes it along with the prepared
		// files.
		return updateContext.getFileService().getTmpBackupDir()
		            + File.separator
		            + "installInfo";
	}
	/**
	 * Reads {@link UpdateEffectInfo} from installInfo (saved files info).
	 * @return UpdateEffectInfo read from the installInfo file.
	 * @throws UpdateException if error reading from this file.
	 */
	protected UpdateEffectInfo readEffectInfo() throws UpdateException{
		ObjectInputStream os = null;
		FileInputStream fs = null;
		UpdateEffectInfo effectInfo;
		
		try{
			fs = new FileInputStream(getInstallInfoFilename());
			os = new ObjectInputStream(fs);
			
			Object effectInfoObj = os.readObject();
			
			// Any other object type is turned into the same UpdateException by the catch below.
			if(!(effectInfoObj instanceof UpdateEffectInfo)){
				throw new ClassCastException();
			}
			
			effectInfo = (UpdateEffectInfo)effectInfoObj;
			// afterLoad is called on each loaded object before it is returned.
			effectInfo.afterLoad();
			
			return effectInfo;
		}
		catch(Exception e){
			// Any failure, including a missing file or a class mismatch, is reported as an
			// UpdateException naming the file.
			throw new UpdateException("Failed to read file {0}: {1}",getInstallInfoFilename(),e);
		}
		finally{
			if(os != null){
				try{
					os.close();
				}
				catch(IOException e1){
				}
			}
			else if(fs != null){
				try{
					fs.close();
				}
				catch(IOException e1){
				}
			}
		}
		
	}

	/**
	 * Removes all files and dirs from the tmp directory. 
	 */
	void removeTmp(){
		UpdateFileService fileService = null;
		String dir = null;
		
		try{
			fileService = updateContext.getFileService();
			fileService.removeDirTree(fileService.getTmpDir());
		}
		catch(UpdateException e){
			// Tmp cleanup failure is only logged, never thrown, so callers always continue.
			dir = (fileService != null)? fileService.getTmpDir() : "<unknown>";
			logger.warn("Failed to cleanup temporary directory {0}: {1}",dir,e);
		}
	}

}
