package com.ibm.wsam.update.action.updateprops;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.EnhancedProperties;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements "prepare" for an UpAction
 * 
 */
class UpPreparePerformer extends UpPerformer implements PreparePerformer {
	private static final Logger logger = Logger.get(UpPreparePerformer.class);

	private static final String CREATE_ONLY_PREFIX = "(CreateOnly):";

	/**
	 * Constructor
	 */
	UpPreparePerformer(UpdateContext context, UpDefinition def) {
		super(context, def);
	}

	/**
	 * Estimate the amount of disk space required for processing.
	 * 
	 * @return disk space
	 */
	public long estimateDiskSpaceRequired() {
		return 0L;
	}

	/**
	 * Perform the prepare processing.
	 * 
	 * @throws UpdateException
	 */
	public void perform() throws UpdateException {
		ArrayList groups = def.getPropertyFilesGroupList();
		for (Iterator iter = groups.iterator(); iter.hasNext();) {
			PropertyFilesGroup group = (PropertyFilesGroup) iter.next();
			prepareGroup(group);
		}
	}

	/**
	 * Update properties files from one group.
	 * 
	 * @param group
	 * @throws UpdateException
	 */
	private void prepareGroup(PropertyFilesGroup group) throws UpdateException {
		UpdateFileService fs = updateContext.getFileService();
		String productDirSp = fs.getProductDir() + File.separator;
		String tmpPrepareDirSp = fs.getTmpProductPrepareDir() + File.separator;
		// Holds the pattern entries of this group, so they can be given copies of the base save
		// group once the loop ends.
		ArrayList patternFiles = new ArrayList();

		// we need this to adjust to pattern properties
		PropertyFilesGroup baseFileSave = null;

		ArrayList files = group.getFileList();
		for (Iterator fileIter = files.iterator(); fileIter.hasNext();) {
			String file = (String) fileIter.next();
			FilePattern pattern = new FilePattern(file);
			ArrayList matchingFiles = pattern.findMatchingFies(updateContext.getProductDir());
			fs.backupFiles(matchingFiles);

			// see if we need to adjust to pattern properties
			if (pattern.isPattern())
				patternFiles.add(file);

			for (Iterator matchFileIter = matchingFiles.iterator(); matchFileIter.hasNext();) {
				String matchedFile = (String) matchFileIter.next();
				// A file is prepared once per performer; a file matched again, by a later entry or
				// a later group, keeps the first prepared result and its first saved values.
				if (installInfo.getUpdatedFiles().contains(matchedFile))
					continue; // already updated
				logger.info("Preparing properties file {0}", matchedFile);
				installInfo.getUpdatedFiles().add(matchedFile);
				String productFile = productDirSp + matchedFile;
				String prepareFile = tmpPrepareDirSp + matchedFile;

				// prepare "save" for the group
				PropertyFilesGroup saveGroup = new PropertyFilesGroup();
				saveGroup.getFileList().add(matchedFile);
				// One save group per prepared file, holding the value each key had before this
				// run, so the save groups of the packages of one run undo in any order.
				installInfo.getSavedProperties().getPropertyFilesGroupList().add(saveGroup);
				// first non-pattern save group
				if (!pattern.isPattern() && baseFileSave == null)
					baseFileSave = saveGroup;

				// load product properties, and the copy an earlier package of this run prepared
				EnhancedProperties original = new EnhancedProperties();
				EnhancedProperties properties = new EnhancedProperties();
				try {
					original.load(productFile);
					properties.load(new File(prepareFile).exists() ? prepareFile : productFile);
				}
				catch (IOException e) {
					throw new UpdateException("Failed to load properties from {0}: {1}", productFile, e);
				}

				// update properties
				for (Iterator propsIter = group.getPropertyList().iterator(); propsIter.hasNext();) {
					PropertyDefinition pd = (PropertyDefinition) propsIter.next();
					String oldValue = original.getProperty(pd.getKey());
					String newValue = pd.getValue();
					// A "(CreateOnly):" value is only applied when the key is absent, so an
					// existing setting is kept and nothing is saved for that key.
					if (newValue != null && newValue.startsWith(CREATE_ONLY_PREFIX)) {
						if (properties.getProperty(pd.getKey()) != null)
							continue; // don't override already set value
						newValue = newValue.substring(CREATE_ONLY_PREFIX.length());
					}

					// Save prior value
					PropertyDefinition saveProp = new PropertyDefinition();
					// A key that did not exist is saved with a null value and flagged for removal,
					// so that undoing the update deletes it.
					saveProp.setProperty(pd.getKey(), oldValue);
					if (oldValue == null)
						saveProp.setRemove(true);
					saveGroup.getPropertyList().add(saveProp);

					// Process property update
					if (pd.getRemove()) {
						properties.remove(pd.getKey());
						continue;
					}

					// Variables are substituted only in values that are set; a removed key never
					// reaches here.
					String value = updateContext.getProductEnvironment().substituteVars(newValue);
					properties.setProperty(pd.getKey(), value);
				}

				// Save update file
				try {
					// Matched names may contain subdirectories, which must exist under the prepare
					// directory before storing.
					UpdateFileService.createDir(new File(prepareFile).getParent());
					properties.store(prepareFile);
				}
				catch (IOException storeError) {
					throw new UpdateException("Failed to store properties to {0}: {1}", prepareFile, storeError);
				}

			}

		}

		// patch main save group with pattern files
		if (baseFileSave != null) {
			for (Iterator iter = patternFiles.iterator(); iter.hasNext();) {
				String file = (String) iter.next();
				PropertyFilesGroup pgroup = (PropertyFilesGroup) baseFileSave.clone();
				pgroup.getFileList().clear();
				pgroup.getFileList().add(file);
				installInfo.getSavedProperties().getPropertyFilesGroupList().add(pgroup);
			}
		}

	}

	/**
	 * Check if all ITCAM prerequsites satisfied.
	 * 
	 * @throws UpdateException
	 */
	public void checkPrerequisites() throws UpdateException {
	}

	/**
	 * Collects what prepare did, as the result returned by getPreparedInfo.
	 */
	UpInstallInfo installInfo = new UpInstallInfo();

	/**
	 * Return information about update.
	 * 
	 * @return EffectActionInfo updateInfo
	 */
	public EffectActionInfo getPreparedInfo() throws UpdateException {
		return installInfo;
	}

	/**
	 * Merges prepare information with another one.
	 * 
	 */
	public void mergeWithNewer(PreparePerformer other) throws UpdateException {
		// Nothing to merge: a newer performer edits the copy this one prepared (prepareGroup)
	}

}
