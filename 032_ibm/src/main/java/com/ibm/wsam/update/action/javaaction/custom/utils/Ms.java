package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;

public class Ms
{

   /**
    * Run a jacl
   */   
   public static void runJacl(ActionContext action, String jacl, ArrayList jAction)
      throws  UpdateException 
   {
      // Node and server are required; a missing one stops the run before any command is built.
      UpdateContext ctx = action.getUpdateContext();
      action.getActionDir();
      
      // Settings for Connection type to use to invoke the jacl.
      //
      String soapHost = 
         ctx.getInputProperty("updateVe.was.soap.host", "");
      String soapPort = 
         ctx.getInputProperty("updateVe.was.soap.port", "");
      String wasNode = 
         ctx.getRequiredInputProperty("updateVe.was.node");
      String wasServer = 
         ctx.getRequiredInputProperty("updateVe.was.server");
      String wasUser = 
         ctx.getInputProperty("updateVe.was.user","");
      String wasPassword = 
         ctx.getInputProperty("updateVe.was.password", "");

      ArrayList cmdLine = new ArrayList();
      
      UpdateFileService fs = ctx.getFileService();
      
      
      // WAS_HOME comes from the product environment, not from the input properties.
      String wasRoot = ctx.getProductEnvironment().getRequiredProperty("WAS_HOME");
      String wsadminScript =
         fs.getCanonicalPath(wasRoot + File.separator 
                             + "bin" + File.separator 
                             + "wsadmin" + OsUtils.getWasShellExt());
      cmdLine.add( wsadminScript);
      cmdLine.add("-conntype");
      
      // With no SOAP host wsadmin runs with no connection and the port, user and password are
      // ignored.
      if ( soapHost.length() == 0 )
      {
         cmdLine.add("NONE");
      }
      else
      {   
         cmdLine.add("SOAP");
         cmdLine.add("-host");
         cmdLine.add(soapHost);
         cmdLine.add("-port");
         // The port is added even when empty, so a host without a port passes an empty port value.
         cmdLine.add(soapPort);
         if ( wasUser.length() != 0 )
         {
            // The password is only passed along with a user.
            cmdLine.add("-user");
            cmdLine.add(wasUser);
            if ( wasPassword.length() != 0 )
            {
               cmdLine.add("-password");
               cmdLine.add(wasPassword);
            }
         }
      }
      
      cmdLine.add("-f");
      cmdLine.add( jacl );
      cmdLine.add( wasNode );
      cmdLine.add( wasServer );
      // The caller's args come last, after node and server, as the jacl expects its fixed args
      // first.
      cmdLine.addAll( jAction );
      
      // The command may run for up to 1800 * 1000 ms, which is 30 minutes.
      OsUtils.CommandResult res = OsUtils.runCommand(cmdLine, 
                                                  1800 * 1000,
                                                  null);
      
      // Check for an ERROR code in the messages returned from the wsadmin script. 
      // An error means the script has failed.
      if ( res.returnCode != 0 || 
           TokenFinder.isTokenAvailable("ERROR", res.stdOut, false) || 
           TokenFinder.isTokenAvailable("ERROR", res.stdErr, false) 
         )
      {
         throw new UpdateException("Failed to update WAS config");
      }
      
   }
}
