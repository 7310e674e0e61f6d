package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Rolls back the install or uninstall method of a java action
 *
 */
public class JavaActionRollbackPerformer extends JavaActionPerformerBase implements ActionPerformer {
  
  private static Logger logger = Logger.get(JavaActionRollbackPerformer.class);

  /**
   * Create a JavaActionRollbackPerformer for the given JavaActionEffectInfo.
   * @param cxt PerformerContext for the update action being performed
   * @param info JavaActionEffectInfo for this java action
   */
  public JavaActionRollbackPerformer(PerformerContext cxt, JavaActionEffectInfo info) {
    super(cxt, info.getDefinition());
    this.info = info;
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

    ActionBean actionBean = info.getActionBean(this);

    // Rollback the install or uninstall by calling installRollback or uninstallRollback.
    // Action 4 is install rollback; anything else is treated as uninstall rollback.
    UpdateContext context = this.context.getUpdateContext();
    // Action code 4 selects install rollback. Every other code, including unknown ones, runs
    // uninstall rollback.
    if (context.getAction() == UpdateContext.ACTION_ROLLBACK_INSTALL) {
      logger.info("Running {0}.installRollback", def.getName());
      actionBean.rollbackInstall();
      logger.info("Finished {0}.installRollback", def.getName());
    }
    else {
      logger.info("Running {0}.uninstallRollback", def.getName());
      actionBean.rollbackUninstall();
      logger.info("Finished {0}.uninstallRollback", def.getName());
    }
  }

  private JavaActionEffectInfo info;
}
