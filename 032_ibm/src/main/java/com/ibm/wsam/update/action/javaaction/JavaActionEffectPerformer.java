package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

/**
 * Performs the effects of installing or uninstalling a new version of a java
 * action.
 */
public class JavaActionEffectPerformer extends JavaActionPerformerBase implements ActionPerformer {

  private static Logger logger = Logger.get(JavaActionEffectPerformer.class);

  /**
   * Create a JavaActionEffectPerformer for the given JavaActionEffectInfo.
   * @param cxt PerformerContext for the update action being performed
   * @param info JavaActionEffectInfo for this java action
   */
  public JavaActionEffectPerformer(PerformerContext cxt, JavaActionEffectInfo info) {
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

    UpdateContext updateContext = context.getUpdateContext();
    // Action 2 is install; anything else is treated as uninstall
    if (updateContext.getAction() == UpdateContext.ACTION_INSTALL) {
      logger.info("Running {0}.install", def.getName());
      actionBean.install();
      logger.info("Finished {0}.install", def.getName());
    }
    else {
      logger.info("Running {0}.uninstall", def.getName());
      actionBean.uninstall();
      logger.info("Finished {0}.uninstall", def.getName());
    }
  }
  
  private JavaActionEffectInfo info;
}
