package com.ibm.wsam.update.action.javaaction;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;

/**
 * Holder of information for performing the effects of a java action. The actual performance
 * of the effects is done in the JavaActionEffectPerformer class.
 *
 */
public class JavaActionEffectInfo implements InstallActionInfo {
  /**
   * Fixed UID, also returned by getSerialVersionUID; it must stay unchanged or stored effect info
   * can no longer be read.
   */
  static final long serialVersionUID = 2163255188884619539L;
  
  /**
   * Create a JavaActionEffectInfo for the given java action and associated action bean.
   * @param def JavaActionDefinition for the associated performer
   * @param actionBean ActionBean for this java action
   */
  public JavaActionEffectInfo(JavaActionDefinition def, ActionBean actionBean) {
    this.def = def;
    this.actionBean = actionBean;
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.EffectActionInfo#getSerialVersionUID()
   */
  public long getSerialVersionUID() {
    return serialVersionUID;
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.EffectActionInfo#createEffectPerformer(com.ibm.wsam.update.action.PerformerContext)
   */
  public ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException {
    return new JavaActionEffectPerformer(cxt, this);
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.EffectActionInfo#createRollbackPerformer(com.ibm.wsam.update.action.PerformerContext)
   */
  public ActionPerformer createRollbackPerformer(PerformerContext cxt) throws UpdateException {
    return new JavaActionRollbackPerformer(cxt, this);
  }

  /* (non-Javadoc)
   * @see com.ibm.wsam.update.action.EffectActionInfo#createPreparePerformer(com.ibm.wsam.update.action.PreparePerformerContext)
   */
  public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
    // Uninstall preparation starts from the stored effect info rather than a definition, so it
    // reuses the bean captured at install time.
    return new JavaActionPrepareUninstallPerformer(cxt, this);
  }

  /**
   * Used for custom serialization of the actionBean field.
   * @param out
   * @throws java.io.IOException
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // The bean goes through a separate stream into bytes because its class may only load through
    // the action's own class loader. Reading it inline with the outer stream would fail there.
    if (actionBean != null) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
      ObjectOutputStream os = new ObjectOutputStream(bos);
      os.writeObject(actionBean);
      os.close();
      actionBeanData = bos.toByteArray();
    }
    
    // actionBeanData must be set before defaultWriteObject; the bean field itself is transient and
    // is not written.
    out.defaultWriteObject();
  }

  /* A specialized ObjectInputStream which can load classes from the given
   * classloader.
   */
  private static class CustomObjectInputStream extends ObjectInputStream {
    private ClassLoader classLoader;

    public CustomObjectInputStream(
      InputStream in,
      ClassLoader cl)
      throws IOException, StreamCorruptedException {
      super(in);

      classLoader = cl;
    }

    /**
     * Parent resolution is tried first; only classes it cannot find are loaded from the action
     * class loader, without initialising them.
     */
    protected Class resolveClass(ObjectStreamClass v) throws IOException, ClassNotFoundException {
      try {
        return super.resolveClass(v);
      }
      catch (ClassNotFoundException e) {
        return Class.forName(v.getName(), false, classLoader);
      }
    }
  }

  /**
   * Returns the action bean, deserializing it from the stored data if needed.
   * @param perf caller's JavaPerformer object
   * @return the action bean for this java action
   * @throws UpdateException
   */
  ActionBean getActionBean(JavaActionPerformerBase perf) throws UpdateException {
    // After deserialization the transient bean is null and only the bytes remain, so it is rebuilt
    // once here and cached.
    if (actionBean == null) {
      try {
        ByteArrayInputStream bis = new ByteArrayInputStream(actionBeanData);
        // Builds a fresh class loader from the performer's action and jars directories so the
        // bean's own classes resolve.
        ObjectInputStream ois = new CustomObjectInputStream(bis, perf.createClassLoader());
        actionBean = (ActionBean) ois.readObject();
        // The context is not part of the stored bytes and must be attached again after every
        // rebuild.
        actionBean.setActionContext(perf.createActionContext());
      }
      catch(Exception e) {
        // Any failure, including a missing class or bad data, is reported as an UpdateException
        // naming the action.
        throw new UpdateException("Java action {0} failed: {1}", def.getName(), e);
      }
    }
    return actionBean;
  }

  /**
   * @return JavaActionDefinition for this action
   */
  JavaActionDefinition getDefinition() {
    return def;
  }

  private JavaActionDefinition def;
  private byte[] actionBeanData;
  private transient ActionBean actionBean;
}
