/*
 * Runs an administrative script, JACL or Jython when its name ends in .py, once for each
 * configured server and records which servers it ran on. getServers loads every dcInputs.txt under
 * the product's configuration directory into a Server. runJacl walks those servers and skips any
 * that GetArgs.checkLaunch rejects or needToRun excludes. For each remaining server it builds a
 * command line from connection settings in the input properties or the server's own properties,
 * runs it with a thirty-minute limit, and judges the result by marker strings in its output. After
 * a success it prefixes the server's backup file with cell, node and server names, and
 * actionInstalled writes a marker file that later needToRun calls consult.
 */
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Dc {

    /**
     * The class is resolved by name through classForName and kept in dcClass before the logger is
     * created.
     */
    private static Logger logger = Logger.get(Dc.dcClass == null ? (Dc.dcClass = Dc.classForName("com.ibm.wsam.update.action.javaaction.custom.utils.Dc")):Dc.dcClass);

    public static Vector runJacl (ActionContext actionContext, 
                                  String jacl, 
                                  ArrayList args) throws UpdateException {
        // Wraps a fixed list so every server receives the same extra script arguments.
        return runJacl (actionContext, jacl, new GetArgsField (args));
    }
                                 
    /**
     * Returns the servers the script succeeded on, in getServers order; the first failure throws
     * UpdateException and skips the remaining servers, while markers already written for earlier
     * servers stay in place.
     */
    public static Vector runJacl (ActionContext actionContext, 
                                  String jacl, 
                                  GetArgs args) throws UpdateException {

        Server[] servers = getServers (actionContext);
        
        UpdateContext updateContext = actionContext.getUpdateContext();
        
        Vector processedServers = new Vector ();

        for (int i = 0; i < servers.length; i++) {
        	// APP_SERVER_NAMES needs at least six slash-separated tokens and tokens 2, 4 and 6 are
        	// taken, e.g. cells/c1/nodes/n1/servers/s1 gives c1, n1 and s1; fewer tokens make
        	// nextToken throw NoSuchElementException.
        	String names = trimDoubleQuotes (servers[i].getProperties().getProperty ("APP_SERVER_NAMES"));
        	StringTokenizer tz = new StringTokenizer (names, "/"); 
        	tz.nextToken();
        	String cellName = tz.nextToken();
        	tz.nextToken();
        	String nodeName = tz.nextToken();
        	tz.nextToken();
        	String serverName = tz.nextToken();

        	String fullServerName = cellName + "." + nodeName + "." + serverName;
        	
        	// A server is processed only if checkLaunch accepts its properties and needToRun
        	// allows it for the current action code.
        	if (args.checkLaunch(servers[i].getProperties())) {
            	if (!needToRun(actionContext, fullServerName)) continue;
        	} else {
        		continue;
        	}
        		
        	String was_home = trimDoubleQuotes(servers[i].getProperties().getProperty("WAS_HOME"));
        	// For example, WAS_HOME /was gives /was/bin/wsadmin followed by whatever extension
        	// OsUtils.getWasShellExt returns.
        	String ws_admin = was_home + File.separator + "bin" + File.separator + "wsadmin" + OsUtils.getWasShellExt();


        	
            ArrayList cmd = new ArrayList ();
            cmd.add (ws_admin);
            cmd.add ("-conntype");
            

            String dmgr_host = null;
            String dmgr_port = null;
            String user = null;
            String password = null;

            // Input properties can set connection values per cell, node and server; a
            // connection.type found there takes precedence over anything derived from dcInputs.
            ServersProperties servProps = new ServersProperties(
                                          updateContext.getInputProperties());
            
            String conn_type = servProps.getProperty (cellName, 
                                                      nodeName, 
                                                      serverName,
                                                      "connection.type", 
                                                      null);

            if (conn_type == null) {
                
            	String dmgr_rmi = trimDoubleQuotes(servers[i].getProperties().getProperty ("DMGR_RMI"));
            	String is_nd = trimDoubleQuotes(servers[i].getProperties().getProperty ("IS_ND"));

            	// With no DMGR_RMI, or with IS_ND false, no connection is used; otherwise DMGR_RMI
            	// is split at its first colon, e.g. dmhost:8879 gives host dmhost and port 8879,
            	// and credentials come from WS_USER and WS_PASSWORD.
            	if ((dmgr_rmi == null) || (dmgr_rmi.length() == 0) ||
            			((is_nd != null) && (is_nd.equalsIgnoreCase("false")))){
                    conn_type = "NONE";
            	} else {
                    conn_type = "RMI";
                    int delimPos = dmgr_rmi.indexOf(':');
                    dmgr_host = dmgr_rmi.substring(0, delimPos);
                    dmgr_port = dmgr_rmi.substring (delimPos + 1);
                    user = trimDoubleQuotes(servers[i].getProperties().getProperty ("WS_USER"));
                    password = trimDoubleQuotes(servers[i].getProperties().getProperty ("WS_PASSWORD"));
                    
            	}
            }
            // For any type other than NONE, per-server input properties override host, port, user
            // and password, falling back to the values derived above.
            if (!conn_type.equalsIgnoreCase("NONE")) {
                dmgr_host  = servProps.getProperty (cellName, nodeName, serverName, "connection.address",  dmgr_host);
                dmgr_port  = servProps.getProperty (cellName, nodeName, serverName, "connection.port",     dmgr_port);
                user       = servProps.getProperty (cellName, nodeName, serverName, "connection.user",     user);
                password   = servProps.getProperty (cellName, nodeName, serverName, "connection.password", password);
                boolean useClientProps = "true".equals(updateContext.getInputProperties().getProperty ("connection.useClientProps"));
                // With no user and connection.useClientProps not set to true, the global security
                // check decides: 0 only logs, 1 stops the whole run, and any other result logs a
                // warning and sets user to wasadmin so a -user argument is still passed.
                if ((!useClientProps) && ((user == null) || (user.trim().length() == 0))) {
                	// Potentially need to check for global security since no username or password has been specified
                	int gs = GlobalSecurityParser.isWSGSEnabled(was_home, cellName);
                	if (gs == 0) {
                        logger.info("Global Security is disabled");
                	} else if (gs == 1) {
                		throw new UpdateException("Global Security is enabled, but username and password are not specified. Please, specify username and password and restart installation.\n"
                				+ "To retrieve user name and password from *.client.props file set the property connection.useClientProps=true in the silentUpdate.properties file.");  
                	} else { // status could not be determined
                		logger.warn("Can not check Global Security status. If the installation fails, please, specify username and password or set the property connection.useClientProps=true in the silentUpdate.properties file to retrieve connection parameters from *.client.props file and restart installation.");
                		user = "wasadmin"; // Supply a dummy user
                	}
                }
            }
            // The connection type must directly follow the -conntype argument added at the start
            // of the command.
            cmd.add (conn_type);
            
            // A missing or blank host, port, user or password is left out of the command rather
            // than passed empty.
            if ((dmgr_host != null) && (dmgr_host.trim().length() > 0)) {
                cmd.add ("-host");
                cmd.add (dmgr_host);
            }
            
            if ((dmgr_port != null) && (dmgr_port.trim().length() > 0)) {
                cmd.add ("-port");
                cmd.add (dmgr_port);
            }
            
            if ((user != null) && (user.trim().length() > 0)) {
                cmd.add ("-user");
                cmd.add (user);
            }
            
            if ((password != null) && (password.trim().length() > 0)) {
                cmd.add ("-password");
                cmd.add (new OsUtils.CmdArg (password, true));
            }
            
            // Scripts ending in .py get -lang jython; any other script gets no -lang argument.
            if (jacl.endsWith(".py")) {
                cmd.add ("-lang");
                cmd.add ("jython");
            }
            
            cmd.add ("-f");
            cmd.add (jacl);
            
            // After -f and the script path, the script receives positional arguments: node name,
            // server name, backup file path, then the GetArgs extras.
            cmd.add (nodeName);
            cmd.add (serverName);

            new File(jacl).getName();
    	      
            // For example, server c1.n1.s1 gives backup.c1.n1.s1.txt, which matches
            // getBackupPattern; slashes, spaces and braces become underscores.
            String name = "backup." + fullServerName + ".txt";
            name = name.replace('/', '_');
            name = name.replace('_', '_');
            name = name.replace(' ', '_');
            name = name.replace('{', '_');
            name = name.replace('}', '_');
    		
            String backupFile = actionContext.getActionDir() + "/" + name;
            // Backslashes become forward slashes, so the path given to the script uses / on every
            // platform.
            backupFile = backupFile.replace ('\\', '/');
            cmd.add (backupFile);
            
            // Recorded on the Server before getArgs is called, so a GetArgs implementation can
            // read it.
            servers[i].setBackupFile(backupFile);
            
            cmd.addAll (args.getArgs(servers[i]));

            // 30 * 60 * 1000 = 1,800,000 ms, thirty minutes per server.
            final int ppwcTimeOut = 30 * 60* 1000; // NB! time in miliseconds!
            OsUtils.CommandResult result = OsUtils.runCommand(cmd, ppwcTimeOut, null);

            // The error marker anywhere in stdout fails at once; otherwise the success marker is
            // required, and its absence gives a different message when isOldScript reports a
            // fixpack below 3.
            if (TokenFinder.isTokenAvailable ("ITCAM-ERROR", result.stdOut, false)) {
                logger.info ( jacl + " returned " + "ITCAM-ERROR");
                throw new UpdateException ("jacl failed");
            } else if (! TokenFinder.isTokenAvailable ("ITCAM-SUCCESS", result.stdOut, false)) {
                if (isOldScript(actionContext)) {
                    logger.info (  "ITCAM-SUCCESS is not returned with " + jacl + " Use earlier version of UpdateInstaller.");
                    throw new UpdateException ("jacl failed. ITCAM-SUCCESS is not returned by script. Use earlier version of UpdateInstaller.");
                } else {
                    logger.info (  "ITCAM-SUCCESS is not returned with " + jacl + " Check user and password specified.");
                    throw new UpdateException ("jacl failed. Check user and password specified.");
                }
            }
            
            // If the script wrote a backup file, the cell, node and server names are inserted as
            // its first three lines so the file identifies its server.
            TextFile textFile = new TextFile(backupFile);
            if (textFile.exists()) {
                ArrayList lines = textFile.readLines();
                lines.add(0, cellName);
                lines.add(1, nodeName);
                lines.add(2, serverName);
                textFile.writeLines(lines);
            }

            processedServers.add (servers[i]);
            
            // Marked only after a successful run, so a server whose script failed gets no new
            // marker.
            actionInstalled (actionContext, fullServerName);
        }
        
        return processedServers;
    }

    /**
     * Creates parent directories and then a zero-length file, truncating one that already exists;
     * an IOException is ignored.
     */
    private static void createEmptyFile(String name) {
        File batchDir = new File(name);
        batchDir = batchDir.getParentFile();
        batchDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(name);
            out.close();
        } catch (IOException ex) {;}    	
    }

    /**
     * Markers are named action.<cell.node.server> in the action directory; action codes 2 and 5
     * replace a .uninstall marker with a .install marker, codes 3 and 4 do the reverse, and other
     * codes leave markers alone.
     */
    private static void actionInstalled (ActionContext actionContext, String serverName) {
    	String name = actionContext.getActionDir() + File.separator + "action." + serverName;
    	
        int action = actionContext.getUpdateContext().getAction(); 
    	if ((action == 2) || (action == 5)) { 
    		File file = new File (name + ".uninstall");
    		file.delete();
    		createEmptyFile(name + ".install");
    	} else if ((action == 3) || (action == 4)) {
    		File file = new File (name + ".install");    		
    		if (!file.delete()) {
                logger.info ("Can''t delete an action file: {0}", name + ".install");
    		} 
    		createEmptyFile(name + ".uninstall");
    	}
    }
    
    /**
     * Code 4 runs only where a .install marker exists and code 5 only where a .uninstall marker
     * exists; every other code always runs.
     */
    private static boolean needToRun (ActionContext actionContext, String serverName) {
    	boolean res = true;
    	
    	String name = actionContext.getActionDir() + File.separator + "action." + serverName;
    	
        int action = actionContext.getUpdateContext().getAction(); 
    	if (action == 4) { 
    		res = new File (name + ".install").isFile();
    	} else if (action == 5) {
    		res = new File (name + ".uninstall").isFile();
    	}
    	return res;
    }
            
    private static boolean isOldScript (ActionContext actionContext) {
        // Fixpack 2 or lower counts as old, e.g. fixpack 2 gives true and fixpack 3 gives false.
        return (actionContext.getActionInfo().getUpdateVersion().getFixpack() < 3);
    }
    
    
    /**
     * The three dot-separated wildcards match the cell.node.server part of names built in runJacl.
     */
    public static String getBackupPattern() {
        return "backup.*.*.*.txt";
    }
    
    /**
     * Calls the handler once per server from getServers, without the launch and marker checks that
     * runJacl applies.
     */
    public static void runFor (ActionContext actionContext, ServerHandler handler) 
                                                     throws UpdateException {
        Server[] servers = getServers (actionContext);
        
        for (int i = 0; i < servers.length; i++)
            handler.handle (servers[i]);
    }
    
    /**
     * Builds one Server per dcInputs.txt found below the configuration directory, in the order
     * FilePattern returns them, each with its properties and the directory that holds the file.
     */
    public static Server[] getServers (ActionContext actionContext) 
                                                   throws UpdateException {
        UpdateContext updateContext = actionContext.getUpdateContext();
        updateContext.getInputProperties();
        FilePattern dcInputs = new FilePattern ("**/dcInputs.txt");
        String dir;
        // On OS/400 the configuration lives in config_dc, elsewhere in _uninst/configured, both
        // under the product directory.
        if (OsUtils.isOS400()) {
        	dir = updateContext.getProductDir() + "/config_dc/";
        } else {
            dir = updateContext.getProductDir() + "/_uninst/configured/";
        }
        dir = dir.replace ('/', File.separatorChar);
        
        ArrayList dcInputsColl = dcInputs.findMatchingFies (dir);
        Server [] result = new Server[dcInputsColl.size()];
        
        for (int i = 0; i < dcInputsColl.size(); i++) {
            String dcInputName = dir + (String)dcInputsColl.get (i);
            
            Properties dcInput = new Properties ();
            
            FileInputStream in = null;
            try {
                in = new FileInputStream (dcInputName);
                dcInput.load (in);
            } catch (Exception e) {
                throw new UpdateException ("Failed to load properties from file {0}: {1}",
                                           dcInputName, e);
            } finally {
                if (in != null) {
                    try { in.close (); } catch (IOException ex) { }
                }
            }

            // configPath keeps the path up to and including the final separator, e.g.
            // /p/_uninst/configured/c1/dcInputs.txt gives /p/_uninst/configured/c1/.
            int indx = dcInputName.lastIndexOf("dcInputs.txt");
            String configPath = dcInputName.substring(0, indx);
            
            result[i] = new Server (dcInput, configPath);
        }
        
        // On OS/400 an empty result is an error only when the runtime directory has entries and no
        // dcInputs.txt sits directly in the configuration directory; otherwise an empty array is
        // returned.
        if (OsUtils.isOS400()) {
            if (result.length == 0) {
            	File rtDir = new File (updateContext.getProductDir() + "/runtime/");
            	if (rtDir.isDirectory() && 
            			(rtDir.list() != null) && 
            			(rtDir.list().length > 0) &&
            			!(new File(dir + "dcInputs.txt").exists())) {
                    throw new UpdateException ("The dcInputs.txt response file was not found in the, " + dir + " directory");            		
            	}
            }
        }
        
        return result;
    }

    /**
     * Callback for runFor, called once for each Server in turn.
     */
    public abstract static class ServerHandler {
        public abstract void handle (Server server);
    }

    /**
     * Supplies per-server script arguments; checkLaunch accepts every server unless overridden to
     * filter on dcInputs properties.
     */
    public abstract static class GetArgs {
        public abstract ArrayList getArgs(Server server) throws UpdateException;
        public boolean checkLaunch(Properties dcInput) {
        	return true;
        }
    }

    static class GetArgsField extends GetArgs {
        ArrayList args;
        
        GetArgsField (ArrayList args) {
            this.args = args;
        }
        
        public ArrayList getArgs(Server server) {
            return args;
        }
    }
    
    
    /**
     * Strips at most one leading and one trailing double quote, e.g. a quoted abc gives abc; null,
     * empty or a lone quote character gives an empty string.
     */
    public static String trimDoubleQuotes(String value) {
    	String result = "";
    	if ((value != null) && (value.length() > 0)) {
    		int start = 0;
    		int end = value.length();
    		if (value.equals("")) {return "";}
    		if (value.charAt(0) == '"') { 
    			start = start + 1;
    		}
    		if ((value.length() > 1) && (value.charAt(value.length() - 1) == '"')) {
    			end = end - 1;
    		}
    		result = value.substring(start, end);
    	}
    	
    	return result;
	}
        
	/**
	 * Holds the resolved class for the logger initializer; classForName turns a missing class into
	 * NoClassDefFoundError.
	 */
	static Class dcClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
}
