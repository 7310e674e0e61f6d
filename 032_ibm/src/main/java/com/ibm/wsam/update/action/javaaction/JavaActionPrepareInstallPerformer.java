package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class performs the actual effects of the prepareInstall method of a JavaAction.
 *
 */
class JavaActionPrepareInstallPerformer extends JavaActionPerformerBase implements PreparePerformer {
  private static Logger logger = Logger.get(JavaActionPrepareInstallPerformer.class);

  /**
   * Create a JavaActionPrepareInstallPerformer for the given PreparePerformerContext and
   * JavaActionDefinition objects.
   * @param cxt PerformerContext for this update action
   * @param definition JavaActionDefinition describing this update action
   * @throws UpdateException
   */
  JavaActionPrepareInstallPerformer(PreparePerformerContext cxt, JavaActionDefinition definition) throws UpdateException {
    super(cxt, definition);

    // Loader creation already reads javaAction.properties once; it is read again here through the
    // final loader, which may be a factory's.
    ClassLoader cl = createClassLoader();

    // Read the javaAction.properties file from the new version of this java action
    InputStream is = cl.getResourceAsStream("javaAction.properties");
    Properties properties = new Properties();

    try {
      properties.load(is);
    }
    catch(Exception e) {
      throw new UpdateException("Java action {0} failed: {1}", def.getName(), e);
    }
    finally{
      try {
        if (is != null) {
          is.close();
        }
      }
      catch(IOException e1){
        e1.printStackTrace();
      }
    }

    // Instantiate an actionBean using the newly added java action.
    String className = properties.getProperty("className");
    // A missing className property gives null, and Class.forName fails; that error is wrapped
    // below.
    try {
      Class actionClass = Class.forName(className, false, cl);

      actionBean = (ActionBean) actionClass.newInstance();
    }
    catch (Exception e1) {
      throw new UpdateException("Java action {0} failed: {1}", def.getName(), e1);
    }

    // Set the actionContext for the actionBean.
    actionBean.setActionContext(createActionContext());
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
    // The live bean is handed on, so an effect performer in the same run uses it directly without
    // deserializing.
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
    // No space required
    return 0;
  }

   /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.ActionPerformer#perform()
   */
  public void perform() throws UpdateException {

    logger.info("Running {0}.prepareInstall", def.getName());
    actionBean.prepareInstall();
    logger.info("Finished {0}.prepareInstall", def.getName());
  }
  
  ActionBean actionBean;
}
