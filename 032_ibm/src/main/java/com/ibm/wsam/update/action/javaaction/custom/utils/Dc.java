package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.utils.FilePattern;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *  Utilities for running jacl scripts against the servers listed in the
 *  dcInputs.txt files of a product.
 */
public class Dc
{
   private static Logger logger = Logger.get(Dc.class);


   /**
    * Run a jacl against every server listed in the dcInputs.txt files found
    * below the product's _uninst/configured directory. The jacl gets the node
    * name, the server name and the path of a backup file, followed by the
    * given args.
    */
   public static void runJacl(ActionContext actionContext, String jacl, ArrayList args)
   throws UpdateException
   {
      // Wraps the fixed list so every server gets the same extra args.
      runJacl(actionContext, jacl, new GetArgsField (args));
   }
   
   public static void runJacl(ActionContext actionContext, String jacl, GetArgs args)
      throws UpdateException
   {   
      UpdateContext updateContext = actionContext.getUpdateContext();
      updateContext.getInputProperties();
      
      FilePattern dcInputs = new FilePattern("**/dcInputs.txt");
      
      // See if there any dcInputParms listed for this product.
      //
      String dir =
         new StringBuffer().append(updateContext.getProductDir())
                              .append("/_uninst/configured/")
                              .toString();
      // The path is built with forward slashes and converted, so it also works on Windows.
      dir = dir.replace('/', File.separatorChar);
      ArrayList dcInputsColl = dcInputs.findMatchingFies(dir);
      
      for (int i = 0; i < dcInputsColl.size(); i++)
      {
         // The matched names are joined straight onto dir, which already ends in a separator.
         String dcInputName = new StringBuffer().append(dir).append( (String)dcInputsColl.get(i)).toString();
         Properties dcInput = new Properties();
         try
         {
            // Any failure to read the file stops the whole run; servers already handled are not
            // undone.
            dcInput.load(new FileInputStream(dcInputName));
         }
         catch (Exception e)
         {
            throw new UpdateException(
               "Failed to load properties from file {0}: {1}",
               dcInputName,
               e);
         }
         String was_home = dcInput.getProperty("WAS_HOME");
         was_home = trimDoubleQuotes(was_home);
         String ws_admin = 
              new StringBuffer().append(was_home)
                                    .append(File.separator)
                                    .append("bin")
                                    .append(File.separator)
                                    .append("wsadmin")
                                    .append(OsUtils.getWasShellExt()).toString();
         String names = dcInput.getProperty("APP_SERVER_NAMES");
         names = trimDoubleQuotes(names);
         // APP_SERVER_NAMES is read as six slash-separated tokens with the values in the 2nd, 4th
         // and 6th, e.g. "cells/c1/nodes/n1/servers/s1" gives cell c1, node n1, server s1; fewer
         // tokens throw NoSuchElementException.
         StringTokenizer tz = new StringTokenizer(names, "/");
         tz.nextToken();
         String cellName = tz.nextToken();
         tz.nextToken();
         String nodeName = tz.nextToken();
         tz.nextToken();
         String serverName = tz.nextToken();
         ArrayList cmd = new ArrayList();
         cmd.add(ws_admin);
         cmd.add("-conntype");
         if ( "true".equalsIgnoreCase(dcInput.getProperty("IS_ND")) )
         {
            String dmgr_rmi = dcInput.getProperty("DMGR_RMI");
            dmgr_rmi = trimDoubleQuotes(dmgr_rmi);
            // DMGR_RMI must hold "host:port"; with no colon, substring throws because indexOf
            // returns -1.
            int delimPos = dmgr_rmi.indexOf(':');
            String dmgr_host = dmgr_rmi.substring(0,delimPos);
            String dmgr_port = dmgr_rmi.substring(delimPos+1);
            String user = dcInput.getProperty("WS_USER");
            user = trimDoubleQuotes(user);
            String password = dcInput.getProperty("WS_PASSWORD");
            password = trimDoubleQuotes(password);
            
            String conn_type="RMI";
            // Input properties, when set, take precedence over the values from the dcInputs file.
            conn_type = updateContext.getInputProperty("dmgr.connection.type",conn_type);
            dmgr_host = updateContext.getInputProperty("dmgr.host",dmgr_host);
            dmgr_port = updateContext.getInputProperty("dmgr.port",dmgr_port);
            user = updateContext.getInputProperty("dmgr.user",user);
            password = updateContext.getInputProperty("dmgr.password",password);

            cmd.add(conn_type);
            // Empty or blank values leave their option off the command so wsadmin uses its
            // defaults.
            if ( dmgr_host != null  &&  dmgr_host.trim().length() > 0)
            {
               cmd.add("-host");
               cmd.add(dmgr_host);
            }
            if ( dmgr_port != null  &&  dmgr_port.trim().length() > 0 )
            {
               cmd.add("-port");
               cmd.add(dmgr_port);
            }
            if ( user != null  &&  user.trim().length() > 0 )
            {
               cmd.add("-user");
               cmd.add(user);
            }
            if ( password != null  &&  password.trim().length() > 0 )
            {
               cmd.add("-password");
               // The password goes in as a CmdArg with a true flag, not as a plain string like the
               // other args.
               cmd.add( new OsUtils.CmdArg(password, true));
            }
         }
         else
         {
            // A non-ND install runs wsadmin with no connection to a server.
            cmd.add("NONE");
         }
         cmd.add("-f");
         cmd.add(jacl);
         cmd.add(nodeName);
         cmd.add(serverName);
         
         // Pass the jacl the path of a file in the action dir where it
         // records a backup of its configuration changes.
         String jaclBaseName = new File(jacl).getName();
         // The backup name holds cell, node, server and jacl name, so every server and script gets
         // its own file and it matches getBackupPattern.
         String name = 
              new StringBuffer().append("backup.")
                                    .append(cellName)
                                    .append(".")
                                    .append(nodeName)
                                    .append(".")
                                    .append(serverName)
                                    .append(".")
                                    .append(jaclBaseName)
                                    .append(".txt")
                                    .toString();
         // Slashes, spaces and braces in the parts are made underscores so the name stays one file
         // name.
         name = name.replace('/', '_');
         name = name.replace('_', '_');
         name = name.replace(' ', '_');
         name = name.replace('{', '_');
         name = name.replace('}', '_');
         String backupFile =
              new StringBuffer().append(actionContext.getActionDir())
                                    .append("/")
                                    .append(name)
                                    .toString();
         // The path uses forward slashes on every platform before being passed to the jacl.
         backupFile = backupFile.replace('\\', '/');
         cmd.add(backupFile);

         // Complete the command with any user defined args.
         cmd.addAll(args.getArgs(dcInput));
         
         // The command may run for up to 1800 * 1000 ms, which is 30 minutes.
         OsUtils.CommandResult result =
            OsUtils.runCommand(cmd, 1800 * 1000, null);

         // Check for an ERROR code in the messages returned from the jacl. An error
         // means the script has failed.
         if ((result.returnCode != 0)
            || TokenFinder.isTokenAvailable("ERROR", result.stdOut, true)
            || TokenFinder.isTokenAvailable("ERROR", result.stdErr, true))
         {
            throw new UpdateException("jacl failed");
         }
         // The backup is written by the jacl; when present, cell, node and server are put as its
         // first three lines.
         TextFile textFile = new TextFile(backupFile);
         if ( textFile.exists() )
         {
            ArrayList lines = textFile.readLines();
            lines.add(0, cellName);
            lines.add(1, nodeName);
            lines.add(2, serverName);
            textFile.writeLines(lines);
         }
      }
   }

   /**
    * GetArgs that returns the same list for every dcInputs file.
    */
   static class GetArgsField implements Dc.GetArgs
   {
      ArrayList args;

      GetArgsField(ArrayList args)
      {
         this.args = args;
      }


      public ArrayList getArgs(Properties dcInput)
      {
         return this.args;
      }
   }


   /**
    * The user can override this method to pass in any args that need to be
    * appended to the command args that invoke the jacl.
    */
   public interface GetArgs
   {
      public ArrayList getArgs(Properties dcInput);
   }


   /**
    * @return pattern to use to find the file names that contain backups of
    *         configuration changes made by jacl script.
    */
   public static String getBackupPattern()
   {
      // Five dot-separated parts between "backup." and ".txt", matching the names built in
      // runJacl.
      return "backup.*.*.*.*.txt";
   }
   
   /**
    * @param value string param value
    * @return value without a leading and a trailing double quote
    */
   public static String trimDoubleQuotes (String value)
   {
     // Empty input gives an empty string; null input throws NullPointerException.
     String result = "";
     if (value.length() > 0)
     {
       int start = 0;
       int end   = value.length();

       if (value.equals(""))
         return "";
       if (value.charAt(0) == '"')
         start++;
       // A lone double quote gives an empty string, since start becomes 1 and end becomes 0 only
       // when length is 1, e.g. "\"" gives start 1 and end 0, so substring throws.
       if (value.charAt(value.length() - 1) == '"')
         end--;
       result = value.substring(start,end);
     }
       return result;
   }


}
