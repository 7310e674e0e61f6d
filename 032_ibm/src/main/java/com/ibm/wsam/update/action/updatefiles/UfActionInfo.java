/*
 * Holds the lists of files an update-files action adds, updates and removes. It passes itself to
 * the effect, rollback and uninstall-prepare performers it creates, so they all work on these
 * lists.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.ActionPerformer;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;

import java.util.ArrayList;
import java.util.Collection;

public class UfActionInfo implements InstallActionInfo {
   
   static final long serialVersionUID = -1852295180285059424L;

   private Collection filesToAdd = new ArrayList();
   
   private Collection filesToUpdate = new ArrayList();
   
   private Collection filesToRemove = new ArrayList();


   public long getSerialVersionUID() {
      return serialVersionUID;
   }

   public Collection getFilesToAdd() {
      return filesToAdd;
   }

   /**
    * Setters replace the held collection reference; they do not copy the contents.
    */
   public void setFilesToAdd(Collection filesToAdd) {
      this.filesToAdd = filesToAdd;
   }

   public Collection getFilesToRemove() {
      return filesToRemove;
   }

   public void setFilesToRemove(Collection filesToRemove) {
      this.filesToRemove = filesToRemove;
   }

   public Collection getFilesToUpdate() {
      return filesToUpdate;
   }

   public void setFilesToUpdate(Collection filesToUpdate) {
      this.filesToUpdate = filesToUpdate;
   }
   
   /**
    * Builds a new list holding all of c1 followed by all of c2; duplicates are kept and neither
    * argument is changed.
    */
   public static Collection join(Collection c1,Collection c2) {
      ArrayList result = new ArrayList();
      result.addAll(c1);
      result.addAll(c2);
      return result;
   }

   public ActionPerformer createEffectPerformer(PerformerContext cxt) throws UpdateException {
      return new UfEffectPerformer(this,cxt);
   }

   public ActionPerformer createRollbackPerformer(PerformerContext cxt) {
      return new UfRollbackPerformer(this,cxt);
   }

   /**
    * The prepare step created here is the uninstall one; UfDefinition creates the install-side
    * prepare performer.
    */
   public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) {
      return new UfPrepareUninstallPerformer(this,cxt);
   }
   
}
