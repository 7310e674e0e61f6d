/*
 * Defines the action named "updateFiles"; its only behaviour is to create a
 * UfPrepareInstallPerformer bound to this definition and the given context, which starts the
 * install side of the action.
 */
package com.ibm.wsam.update.action.updatefiles;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

public class UfDefinition implements ActionDefinition {
   
   static final long serialVersionUID = 5371660870214160422L;
   
   public PreparePerformer createPreparePerformer(PreparePerformerContext cxt) throws UpdateException {
      return new UfPrepareInstallPerformer(this,cxt);
      
   }

   public String getActionName() {
      return "updateFiles";
   }

}
