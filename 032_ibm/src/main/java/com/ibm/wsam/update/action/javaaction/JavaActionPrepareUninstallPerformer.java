package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.BackupPackage;
import com.ibm.wsam.update.service.UpdateFileService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Performs the prepare-uninstall action for a java action 
 */
class JavaActionPrepareUninstallPerformer extends JavaActionPerformerBase implements PreparePerformer {

  private static Logger logger = Logger.get(JavaActionPrepareUninstallPerformer.class);

  /**
   * Create the JavaActionPrepareUninstallPerformer
   * @param cxt PreparePerformerContext for this update action
   * @param info JavaActionEffectInfo for this update action
   * @throws UpdateException
   */
  JavaActionPrepareUninstallPerformer(PreparePerformerContext cxt, JavaActionEffectInfo info) throws UpdateException {
    super(cxt, info.getDefinition());
    this.info = info;
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.PreparePerformer#checkPrerequisites()
   */
  public void checkPrerequisites() throws UpdateException {
    // No prerequisites yet
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.PreparePerformer#getPreparedInfo()
   */
  public EffectActionInfo getPreparedInfo() throws UpdateException {
    // This is null until perform has run, so it should be called only after perform.
    return new JavaActionEffectInfo(def, actionBean);
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.PreparePerformer#mergeWithNewer(com.ibm.wsam.update.action.PreparePerformer)
   */
  public void mergeWithNewer(PreparePerformer p) throws UpdateException {
    // Nothing to merge
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.ActionPerformer#estimateDiskSpaceRequired()
   */
  public long estimateDiskSpaceRequired() {
// We don't ask for any space
    return 0;
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.ActionPerformer#perform()
   */
  public void perform() throws UpdateException {

    // Stage the originals of the files the install prepared from the backup package and back up
    // the product's copies, as UfPrepareUninstallPerformer does for updateFiles
    BackupPackage pkg = (BackupPackage) ((PreparePerformerContext) context).getPkg();
    ArrayList files = new ArrayList(pkg.getUpdateInfo().getPreparedFiles());
    for (Iterator iter = files.iterator(); iter.hasNext();) {
      if (!pkg.containsFile("productRoot/" + iter.next()))
        iter.remove(); // added by the install
    }
    UpdateFileService fs = context.getUpdateContext().getFileService();
    pkg.extractFiles(fs.getPrepareProductDir(), "productRoot", files);
    fs.backupFiles(files);

    // Get the action bean from the info object
    actionBean = info.getActionBean(this);

    // Invoke actionBean.prepareUninstall method
    logger.info("Running {0}.prepareUninstall", def.getName());
    actionBean.prepareUninstall();
    logger.info("Finished {0}.prepareUninstall", def.getName());
  }

  JavaActionEffectInfo info;
  ActionBean actionBean;
}
