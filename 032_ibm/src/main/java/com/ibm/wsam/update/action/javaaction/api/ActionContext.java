/*
 * Gives a Java action its view of the update: it copies the definition's name and arguments once,
 * at construction, and forwards action info, update context and action directory requests to the
 * PerformerContext it wraps.
 */
package com.ibm.wsam.update.action.javaaction.api;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.javaaction.JavaActionArg;
import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

public class ActionContext
{
   private PerformerContext context;
   private String actionName;
   private Properties args;
   
   public ActionContext(JavaActionDefinition def, PerformerContext cxt) {
      
      this.args = new Properties();
      this.context = cxt;
      this.actionName = def.getName();
      
      // Each definition argument becomes a property keyed by its name; a later argument with the
      // same name replaces an earlier one.
      for (Iterator iter = def.getArgList().iterator(); iter.hasNext();) {
         JavaActionArg arg = (JavaActionArg)iter.next();
         this.args.setProperty(arg.getName(), arg.getValue());
      }
   }
   
   public ActionInfo getActionInfo() {
      return this.context.getActionInfo();
   }
   public String getActionName() {
      return this.actionName;
   }
   
   public Properties getArgs() {
      return this.args;
   }
   
   public UpdateContext getUpdateContext() 
   {
      return this.context.getUpdateContext();
   }


   /**
    * Per-action subdirectory of the performer's action directory, e.g. base D and action A give D,
    * the separator, then A; Dc keeps its marker and backup files here.
    */
   public String getActionDir() 
   {
      return  
              new StringBuffer()
              .append(this.context.getActionDir())
              .append(File.separator)
              .append( getActionName() )
              .toString();
   }
}
