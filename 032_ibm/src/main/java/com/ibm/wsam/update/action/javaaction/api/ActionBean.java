/*
 * Base for custom Java actions: subclasses implement prepare, perform and rollback steps for both
 * install and uninstall, and reach their environment through the ActionContext set on them.
 */
package com.ibm.wsam.update.action.javaaction.api;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;

abstract public class ActionBean implements Serializable
{

   /**
    * Transient, so a deserialized bean has a null context until setActionContext is called again.
    */
   private transient ActionContext context;


   public ActionContext getActionContext()
   {
      return this.context;
   }


   public void setActionContext(ActionContext cxt)
   {
      this.context = cxt;
   }
   

   abstract public void prepareInstall() throws UpdateException;


   abstract public void install() throws UpdateException;


   abstract public void rollbackInstall() throws UpdateException;


   abstract public void prepareUninstall() throws UpdateException;


   abstract public void uninstall() throws UpdateException;


   abstract public void rollbackUninstall() throws UpdateException;
}
