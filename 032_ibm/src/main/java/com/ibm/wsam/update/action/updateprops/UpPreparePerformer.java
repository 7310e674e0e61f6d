/*
 * Builds a prepared copy of every property file named by the definition's groups and records how
 * to undo each change. perform walks the groups in order. For each file name or pattern,
 * prepareGroup finds the matching files, backs them up, loads each one from the product directory,
 * applies the group's set and remove operations, and stores the result under the temporary prepare
 * directory. Along the way it fills a single UpInstallInfo with the updated file names and, for
 * each file, a group of prior values. getPreparedInfo returns that record for the later effect and
 * rollback steps.
 */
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

class UpPreparePerformer extends UpPerformer implements PreparePerformer 
{

    UpInstallInfo installInfo;
    /**
     * The logger is keyed to this class. The class is loaded by name during initialisation,
     * because the cache field is still null at that point.
     */
    private final static Logger logger = Logger.get((UpPreparePerformer.upPreparePerformerClass==null?(UpPreparePerformer.upPreparePerformerClass=loadClass("com.ibm.wsam.update.action.updateprops.UpPreparePerformer")):UpPreparePerformer.upPreparePerformerClass));
   
    static Class upPreparePerformerClass;
    
    UpPreparePerformer(UpdateContext cxt, UpDefinition def)
    {
        super(cxt, def);
        installInfo = new UpInstallInfo();
    }

    public void checkPrerequisites() throws UpdateException
    {
    }

    public EffectActionInfo getPreparedInfo() throws UpdateException 
    {
        return installInfo;
    }

    public void mergeWithNewer(PreparePerformer p) throws UpdateException
    {
    }

    public long estimateDiskSpaceRequired()
    {
        return 0;
    }

    public void perform() throws UpdateException 
    {
        ArrayList groups = def.getPropertyFilesGroupList();
        // Groups are prepared in list order, and that order decides which entry first claims a
        // file that is matched more than once.
        Iterator iter = groups.iterator();
        while(iter.hasNext()) 
        {
            PropertyFilesGroup group = (PropertyFilesGroup)iter.next();
            this.prepareGroup(group);
        }
    }
    
    private void prepareGroup(PropertyFilesGroup group) throws UpdateException 
    {
        UpdateFileService fs = updateContext.getFileService();
        // Appending the separator lets the relative matched names be joined directly; for example,
        // /opt/p and conf/a.properties give /opt/p/conf/a.properties.
        String productDirSp = fs.getProductDir()+File.separator;
        String tmpPrepareDirSp = fs.getTmpProductPrepareDir()+File.separator;
        // save all of the pattern names
        ArrayList patternFiles = new ArrayList();
        // saved group of the first non-pattern file, reused for the pattern entries
        PropertyFilesGroup baseFileSave = null;
        
        ArrayList files = group.getFileList();
        Iterator fileIter = files.iterator();
        while(fileIter.hasNext()) 
        {
            String file = (String)fileIter.next();
            // get the full list of matching names per file and do a global backup
            FilePattern pattern = new FilePattern(file);
            ArrayList matchingFiles = pattern.findMatchingFies(updateContext.getProductDir());
            
            // Every match is backed up before any file is skipped or rewritten, including files
            // already handled by an earlier entry.
            fs.backupFiles(matchingFiles);
            
            // keep track of all pattern files for the entries added below
            if (pattern.isPattern()) 
            {
                patternFiles.add(file);
            }
            
            Iterator matchFileIter = matchingFiles.iterator();
            while(matchFileIter.hasNext()) 
            {
                String matchedFile = (String)matchFileIter.next();
                                
                /*
                 * Test to see if this file was already done as a result of a previous
                 * matching pattern. If so, skip it.
                */
                if (installInfo.getUpdatedFiles().contains(matchedFile))
                {
                    continue;
                }
                logger.info("Preparing properties file {0}", matchedFile);
                installInfo.getUpdatedFiles().add(matchedFile);
                
                String productFile = productDirSp+matchedFile;
                String prepareFile = tmpPrepareDirSp+matchedFile;
                // we need a structure in our rollback for each file we process
                PropertyFilesGroup saveGroup = new PropertyFilesGroup();
                saveGroup.getFileList().add(matchedFile);
                installInfo.getSavedProperties().getPropertyFilesGroupList().add(saveGroup);
                // remember the saved group of the first non-pattern file
                if (!pattern.isPattern() && baseFileSave == null) 
                {
                    baseFileSave = saveGroup;
                }
                
                EnhancedProperties properties = new EnhancedProperties();
                try 
                {
                    properties.load(productFile);
                } catch(IOException e) 
                {
                    throw new UpdateException("Failed to load properties from {0}: {1}",
                    		productFile, e);
                }
                
                Iterator propsIter = group.getPropertyList().iterator();
                while(propsIter.hasNext()) 
                {
                    PropertyDefinition pd = (PropertyDefinition)propsIter.next();
                    // A missing key gives a null old value, which is saved with remove set.
                    // Replaying the saved definition therefore deletes any key that this step
                    // adds.
                    String oldValue = properties.getProperty(pd.getKey());
                    PropertyDefinition saveProp = new PropertyDefinition();
                    saveProp.setProperty(pd.getKey(), oldValue);
                    if(oldValue == null) {
                        saveProp.setRemove(true);
                    }
                    saveGroup.getPropertyList().add(saveProp);
                    // process the real changes
                    if (pd.getRemove()) 
                    {
                        properties.remove(pd.getKey());
                    } else {
                        // Variables in the new value are expanded through the product environment
                        // before storing, while the saved old value is kept exactly as it was
                        // read.
                        String value = updateContext.getProductEnvironment().substituteVars(pd.getValue());
                        properties.setProperty(pd.getKey(), value);
                    }
                }
                try 
                {
                    // The parent directory inside the prepare directory is created first, so that
                    // a nested name such as conf/a.properties can be stored.
                    fs.createDir(new File(prepareFile).getParent());
                    properties.store(prepareFile);
                } catch(IOException e) 
                {
                    throw new UpdateException("Failed to store properties to {0}: {1}",
                    		prepareFile, e);
                }
            }
        }
        
        /*
         * Loop through the pattern files and create an entry per pattern
         * from a copy of the first non-pattern file's saved group
         */
        if (baseFileSave == null)
            return;
        Iterator iter = patternFiles.iterator();
        while(iter.hasNext()) 
        {
            String file = (String)iter.next();
            // Each pattern entry is a clone of the first non-pattern file's saved group. It
            // carries that file's recorded old values, with the pattern as its only file name.
            PropertyFilesGroup pgroup = (PropertyFilesGroup)baseFileSave.clone();
            // reset the file list to be the pattern file name
            pgroup.getFileList().clear();
            pgroup.getFileList().add(file);
            installInfo.getSavedProperties().getPropertyFilesGroupList().add(pgroup);
        }
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
