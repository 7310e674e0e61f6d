/*
 * Finds the configured servers by reading every dcInputs.txt under the product's configuration
 * directory, then runs wsadmin scripts against them. For each server, ServerFullName parses cell,
 * node and server from APP_SERVER_NAMES, and ServerConnection works out connection type, host,
 * port and credentials, preferring per-server silent-update properties over dcInputs values.
 * runJacl runs a script per server, checks its output for the success and error tokens, and writes
 * marker files in the action directory that later rollbacks read to choose which servers to
 * revisit. checkServerConnections runs a check script once per distinct connection, remembered in
 * a static set shared by all calls.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.FilePattern;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class gathers public routines which are used by other custom actions
 *
 */
public class Dc {
	private static Logger logger = Logger.get(Dc.class);
	/**
	 * Connections whose check script succeeded; ServerConnection equality ignores the server name,
	 * so servers sharing type, host, port and credentials are checked once while the class stays
	 * loaded. Failed checks are never added, so they run again on the next call.
	 */
	private static HashSet checkedConnections = new HashSet();
	

	/**
	 * Constructor
	 */
	
	public Dc() {
		super();
	}
	
	/**
	 * Lets a caller skip servers by their dcInputs properties; runJacl and checkServerConnections
	 * act on a server only when this returns true.
	 */
	public static interface ILaunchChecker {
		/**
		 *  Check specified server should be launched or not
		 */
		boolean checkLaunch(Properties dcInput);
	}	

	
	/**
	 * Callback that runFor invokes once per server, in the order getServers returns them.
	 */
	public static abstract class ServerHandler {
		public abstract void handle(Server server);
	}
	

	/**
	 * Cell, node and server names taken from APP_SERVER_NAMES; the dotted full name keys the
	 * marker and backup files.
	 */
	private static class ServerFullName {
		private String cell;
		private String node;
		private String server;
		
		public ServerFullName(Server srv) throws UpdateException {
			Properties props = srv.getProperties();
			
			String names = props.getProperty("APP_SERVER_NAMES");
			
			if (names != null) {
				names = trimDoubleQuotes(props.getProperty("APP_SERVER_NAMES"));

				// Expects six slash-separated tokens and keeps every second one, e.g. a/C/b/N/c/S
				// gives cell C, node N, server S; StringTokenizer drops empty tokens, and fewer
				// than six tokens makes nextToken throw NoSuchElementException.
				StringTokenizer tz = new StringTokenizer(names, "/");
				tz.nextToken();	// skip cell
				cell = tz.nextToken(); // cell name value
				tz.nextToken(); // skip node
				node = tz.nextToken(); // node name value
				tz.nextToken(); // skip server
				server = tz.nextToken(); // server name value
			} else {
				throw new UpdateException("Error! Server name(s) is not set. Check APP_SERVER_NAMES parameter of dcInput.txt.");	
			}
		}
		
		/**
		 * Gives cell.node.server, e.g. C.N.S; checkServerConnections turns the dots back into
		 * slashes for its error message.
		 */
		public String getFullName() {
			String fname = null;
			if(server != null) {
				fname = cell + "." + node + "." + server;
			}
			return fname;
		}

		public String getCell() {
			return cell;
		}

		public String getNode() {
			return node;
		}

		public String getServer() {
			return server;
		}
	}
	
	
	/**
	 * Fields start as empty strings rather than null, and the server name takes no part in
	 * hashCode or equals.
	 */
	private static class ServerConnection {
		private String connType = "";
		private String host = "";
		private String port = "";
		private String user = "";
		private String password = "";
		private ServerFullName name;
		
		public String getConnType() {
			return connType;
		}
		public String getHost() {
			return host;
		}
		public String getPassword() {
			return password;
		}
		public String getPort() {
			return port;
		}
		public String getUser() {
			return user;
		}
		public ServerFullName getName() {
			return name;
		}
		
		/**
		 * Resolves settings in layers: connection.type from silent-update properties for this
		 * cell, node and server; failing that, NONE or RMI derived from dcInputs; then, unless
		 * NONE, address, port, user and password overridden from silent-update properties with the
		 * earlier values as defaults.
		 */
		public ServerConnection(ActionContext actionContext, Server server) throws UpdateException {
			ServersProperties servProps = new ServersProperties(actionContext.getUpdateContext().getInputProperties());
	        name = new ServerFullName(server);
	        String cellName = name.getCell();
	        String nodeName = name.getNode();
	        String serverName = name.getServer();
	        
			// connection type from the silent update properties first
			connType = servProps.getProperty(cellName, nodeName, serverName, "connection.type", null);
			if(connType == null) {
				// trimDoubleQuotes turns a missing property into an empty string, so dmgr_rmi is
				// never null; NONE is chosen when it is empty or IS_ND is false in any letter
				// case.
				String dmgr_rmi = Dc.trimDoubleQuotes(server.getProperties().getProperty("DMGR_RMI"));
				String is_nd = Dc.trimDoubleQuotes(server.getProperties().getProperty("IS_ND"));
		
				if (dmgr_rmi == null || dmgr_rmi.length() == 0 || (is_nd != null && is_nd.equalsIgnoreCase("false"))) {
					connType = "NONE";
				} else {
					// use default silent configuration
					connType = "RMI";
			          // Splits at the first colon, e.g. h:9809 gives host h and port 9809;
			          // DMGR_RMI must contain a colon, since indexOf returns -1 otherwise and
			          // substring throws.
			          int delimPos = dmgr_rmi.indexOf(':');
			          host = dmgr_rmi.substring(0, delimPos);
			          port = dmgr_rmi.substring(delimPos + 1);
			          user = Dc.trimDoubleQuotes(server.getProperties().getProperty("WS_USER"));
			          password = Dc.trimDoubleQuotes(server.getProperties().getProperty("WS_PASSWORD"));
				}
			}
			
			if(!connType.equalsIgnoreCase("NONE")) {
				// override default properties
				host = servProps.getProperty(cellName, nodeName, serverName, "connection.address", host);
				port = servProps.getProperty(cellName, nodeName, serverName, "connection.port", port);
				user = servProps.getProperty(cellName, nodeName, serverName, "connection.user", user);

				// the default password may be encrypted,
				// try to decrypt it. If it's not encrypted, use it "as is".
				String silentPassword = servProps.getProperty(cellName, nodeName, serverName, "connection.password", password);

				//check if silent update password is specified either by user or default with the same value as encrypted default password
				if (silentPassword.equals(password)) {
					try {
						password = AMCryptoManager.getInstance().decrypt(password);
					} catch (Throwable t) {
						// could not decrypt password, use it "as is"
					}
				} else {
					// silent update password specified by user, use it as is
					password = silentPassword;
				}

				//check user/password and skip if Global Security disabled
				boolean useClientProps = "true".equals(actionContext.getUpdateContext().getInputProperties().getProperty("connection.useClientProps"));
				// useClientProps holds only for the exact lowercase string true. Without it and
				// with a blank user, the Global Security state decides: 0 logs and continues with
				// no user, 1 aborts, any other value logs a warning and falls back to the user
				// wasadmin.
				if(!useClientProps && (user == null || user.trim().length() == 0)) {
					String was_home = Dc.trimDoubleQuotes(server.getProperties().getProperty("WAS_HOME"));
					int gs = GlobalSecurityParser.isWSGSEnabled(was_home, cellName);
					if(gs == 0) {
						logger.info("Global Security is disabled");
					} else if(gs == 1) {
						throw new UpdateException("Global Security is enabled, but username and password are not specified. Please, "
								+ "specify username and password and restart installation.\nTo retrieve user name and password from *.client.props file "
								+ "set the property " + "connection.useClientProps" + "=true in the silentUpdate.properties file.");
					} else {
						logger.warn("Can not check Global Security status. If the installation fails, please, specify username and password or set"
								+ " the property " + "connection.useClientProps" + "=true in the silentUpdate.properties file to retrieve connection parameters"
								+ " from *.client.props file and restart installation.");
						user = "wasadmin"; // need to set something for wsadmin (abe to use Global Security)
					}
				}
			}
			return;
		}
		
	    /**
	     * Port takes part in both the hash and equals.
	     */
	    public int hashCode() {
	        // Hashes the same five fields that equals compares, keeping the two consistent for the
	        // HashSet in checkedConnections.
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((connType == null) ? 0 : connType.hashCode());
	        result = prime * result + ((host == null) ? 0 : host.hashCode());
	        result = prime * result + ((port == null) ? 0 : port.hashCode());
	        result = prime * result + ((user == null) ? 0 : user.hashCode());
	        result = prime * result + ((password == null) ? 0 : password.hashCode());
	        return result;
	    }

	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        // Exact class match, so an instance of a subclass never equals a ServerConnection.
	        if (getClass() != obj.getClass())
	            return false;
	        ServerConnection other = (ServerConnection) obj;

	        return
				eq(connType, other.connType) && 
				eq(host, other.host) && 
				eq(port, other.port) && 
				eq(user, other.user) && 
				eq(password, other.password);
	    }

	    /**
	     * Null-safe string equality: true when both are null or both are equal.
	     */
	    private boolean eq(String s1, String s2) {
	        return s1 == s2 || (s1 != null && s1.equals(s2));
	    }
	    
	    /**
	     * Leaves out the password; this text is logged by checkServerConnections.
	     */
	    public String toString() {
	        return "Server " + name.getFullName() + " Host: " + host + " Port: " + port + " User: " + user + " Connection type: " + connType;
	    }
	}

	
    /**
     * Keeps the command text next to its result so a failure message can show what was run.
     */
    static class ScriptCmdResult {
    	
   		public OsUtils.CommandResult result;
   		public String command;
    }
	
	
	/**
	 * Supplies the same fixed argument list for every server and inherits the always-true launch
	 * check.
	 */
	static class GetArgsField extends GetArgs {
    	ArrayList args;
		GetArgsField(ArrayList args) {
			this.args = args;
		}
		public ArrayList getArgs(Server server) {
			return args;
		}
	}

	/**
	 * Per-server extra script arguments; the default checkLaunch accepts every server, and
	 * subclasses override it to filter.
	 */
	public static abstract class GetArgs implements ILaunchChecker {
		
		public boolean checkLaunch(Properties dcInput) {
			return true;
		}

		public abstract ArrayList getArgs(Server server) throws UpdateException;
	}
		
	public static Vector runJacl(ActionContext actionContext, String jacl, ArrayList args) throws UpdateException {
		// Convenience form for arguments that do not vary by server.
		return runJacl(actionContext, jacl, new GetArgsField(args));
	}			

	

   /**
    * Runs jacl
    */
   public static Vector runJacl(ActionContext actionContext, String jacl, GetArgs args) throws UpdateException {
     // Servers are handled one by one; the first failing script throws, leaving the servers
     // already done recorded in marker files, so a later rollback reaches only those.
     Server[] servers = getServers(actionContext);
     Vector processedServers = new Vector();

     for(int i = 0; i < servers.length; i++) {
        Server server = servers[i];
        ServerFullName fname = new ServerFullName(server);
        // needToRun consults marker files only for rollbacks; install and uninstall run every
        // accepted server.
        if (args.checkLaunch(server.getProperties()) && needToRun(actionContext, fname.getFullName())) {
           OsUtils.CommandResult result = runJaclForSingleServer(actionContext, server, null, jacl, args, true).result;
           // The error token is checked first, so output with both tokens counts as a failure;
           // output with neither also fails, with a message chosen by isOldScript.
           if (TokenFinder.isTokenAvailable(OsUtils.ITCAM_ERROR_TOKEN, result.stdOut, false)) {
              logger.info( jacl + " returned ITCAM-ERROR");
              throw new UpdateException("jacl failed");
           }
           if (!TokenFinder.isTokenAvailable(OsUtils.ITCAM_SUCCESS_TOKEN, result.stdOut, false)) {
	           if(isOldScript(actionContext)) {
    	            logger.info( "ITCAM-SUCCESS is not returned with " + jacl
        		     + " Use earlier version of UpdateInstaller.");
	            throw new UpdateException("jacl failed. ITCAM-SUCCESS is not returned by script. Use earlier version of UpdateInstaller.");
	           } else {
    	            logger.info( "ITCAM-SUCCESS is not returned with " + jacl
        		     + " Check user and password specified.");
	            throw new UpdateException("jacl failed. Check user and password specified.");	           	
	           }        
           }

           // The backup path was set on the server by runJaclForSingleServer just above; if the
           // script wrote that file, cell, node and server are inserted as its first three lines,
           // ahead of the script's own lines.
           TextFile textFile = new TextFile(server.getBackupFile());
           if (textFile.exists()) {
               ArrayList lines = textFile.readLines();
               lines.add(0, fname.getCell());
               lines.add(1, fname.getNode());
               lines.add(2, fname.getServer());
               textFile.writeLines(lines);
           }

           processedServers.add(servers[i]);
           // Marker files are written only after every output check has passed.
           actionInstalled(actionContext, fname.getFullName());
        }
    }
    return processedServers;
}

    /**
     * Creates the parent directories, then creates or truncates the file to zero length; an
     * IOException is ignored, leaving no marker.
     */
    private static void createEmptyFile(String name) {
	    new File(new File(name).getParent()).mkdirs();
	    try {
	        new FileOutputStream(name).close();
	    } catch (IOException ex) {
	    }
    }

    /**
     * Markers are named action.<cell>.<node>.<server>.install or .uninstall in the action
     * directory. Install and rollback-uninstall delete the .uninstall marker and create .install;
     * uninstall and rollback-install delete .install and create .uninstall; other actions change
     * nothing.
     */
    private static void actionInstalled(ActionContext actionContext, String serverName) {
        String name = actionContext.getActionDir() + File.separator + "action." + serverName;
        switch(actionContext.getUpdateContext().getAction()) {
            case UpdateContext.ACTION_INSTALL:
            case UpdateContext.ACTION_ROLLBACK_UNINSTALL:
                new File(name + ".uninstall").delete();
                createEmptyFile(name + ".install");
                break;
            case UpdateContext.ACTION_UNINSTALL:
            case UpdateContext.ACTION_ROLLBACK_INSTALL:
                if(!new File(name + ".install").delete()) {
                    logger.info("Can''t delete an action file: {0}", name + ".install");
                }
                createEmptyFile(name + ".uninstall");
                break;
            default: break;
        }
    }

    /**
     * Rollback-install runs only where a .install marker exists, rollback-uninstall only where a
     * .uninstall marker exists, and every other action runs. E.g. if install finished on C.N.S1
     * and then failed on C.N.S2, only S1 got a marker, so rollback-install reruns only S1.
     */
    private static boolean needToRun(ActionContext actionContext, String serverFullName) {
        boolean res = true;
        String name = actionContext.getActionDir() + File.separator + "action." + serverFullName;
        int action = actionContext.getUpdateContext().getAction();
        if (action == UpdateContext.ACTION_ROLLBACK_INSTALL) 
            res = (new File(name + ".install")).isFile();
        else if (action == UpdateContext.ACTION_ROLLBACK_UNINSTALL) 
            res = (new File(name + ".uninstall")).isFile();
        return res;
    }


    /**
     * Only picks the failure message in runJacl; fixpacks below 3 get the earlier-installer hint.
     */
    private static boolean isOldScript(ActionContext actionContext) {
    	int fixpack = actionContext.getActionInfo().getUpdateVersion().getFixpack();
	
	    return (fixpack < 3);
    }

    /**
     * Matches backup files named as in runJaclForSingleServer, e.g. backup.C.N.S.txt.
     */
    public static String getBackupPattern() {
        return "backup.*.*.*.txt";
    }

	/**
	 * Calls the handler for each server with no launch check, no marker files and no script run.
	 */
	public static void runFor(ActionContext actionContext, ServerHandler handler) throws UpdateException {
		Server[] servers = Dc.getServers(actionContext);
		for(int i=0; i < servers.length; i++) {
			handler.handle(servers[i]);
		}
	}
	
	/**
	 * Returns one Server per dcInputs.txt found at any depth under the configuration directory,
	 * which is config_dc on OS/400 and _uninst/configured elsewhere, both under the product
	 * directory. An empty array means no server is configured, and callers then do nothing.
	 */
	public static Server[] getServers(ActionContext actionContext) throws UpdateException {
		UpdateContext updateContext = actionContext.getUpdateContext();
		FilePattern dcInputs = new FilePattern("**/dcInputs.txt");
   		String dir = (OsUtils.isOS400() ? updateContext.getProductDir() + "/config_dc/" : updateContext.getProductDir() + "/_uninst/configured/");
   		// Converted to the platform separator before the search; dir is then prefixed to each
   		// match below.
   		dir = dir.replace('/', File.separatorChar);
   		ArrayList dcInputsColl = dcInputs.findMatchingFies(dir);
   		Server[] result = new Server[dcInputsColl.size()];
   		
		for (int i=0; i < dcInputsColl.size(); i++) {
			String dcInputName = dir + (String)dcInputsColl.get(i);

			Properties dcInput = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(dcInputName);
				dcInput.load(in);
			} catch (Exception e) {
				// Any failure to open or parse a file aborts the whole lookup; the stream is still
				// closed in finally.
				throw new UpdateException("Failed to load properties from file {0}: {1}", dcInputName, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
					}
				}
			}
		
			// configPath is everything before the file name, i.e. the directory holding this
			// dcInputs.txt with its trailing separator.
			int indx = dcInputName.lastIndexOf("dcInputs.txt");
			String configPath = dcInputName.substring(0, indx);

			result[i] = new Server(dcInput, configPath);
		}		
		
		// on OS/400 a non-empty runtime directory without a dcInputs.txt is an error
		if (OsUtils.isOS400() && (result.length == 0)) {
			File rtDir = new File(updateContext.getProductDir() + "/runtime/");
			// Throws only when the runtime directory exists, lists at least one entry and dir
			// itself holds no dcInputs.txt; otherwise the empty array is returned.
			if (rtDir.isDirectory() && rtDir.list() != null && rtDir.list().length > 0 && !(new File(dir+"dcInputs.txt")).exists()) {

				throw new UpdateException("The dcInputs.txt response file was not found in the, "+dir+" directory");
			}
		}

   		return result;
	}
	
	/**
	 * Never returns null: null or empty input gives an empty string. One leading and one trailing
	 * quote are dropped independently, e.g. a quoted "abc" gives abc, and a lone quote character
	 * gives an empty string because start and end both become 1.
	 */
	public static String trimDoubleQuotes(String value) {
		String result = "";
		if (value != null && value.length() > 0) {
			int start = 0;
			int end = value.length();
			if (value.charAt(0) == '"')
				start++;
			if (value.length() > 1 && value.charAt(value.length() - 1) == '"')
				end--;
			result = value.substring(start, end);
		}
		return result;
	}

	/**
	 * Throws if the file cannot be opened; the stream is closed even when load fails.
	 */
	public static Properties loadProperties(String file) throws FileNotFoundException, IOException {
		Properties res = new Properties();
		FileInputStream in = new FileInputStream(file);
		try {
			res.load(in);
		} finally {
			in.close();
		}
		return res;
	}

   /**
    * Runs jacl for single server
    */
   private static ScriptCmdResult runJaclForSingleServer(ActionContext actionContext, Server server, ServerConnection serverConn, String jacl, GetArgs args, boolean needBackup) throws UpdateException {
     // A connection already built by the caller is reused; otherwise it is resolved here in the
     // same way.
     if (serverConn == null) {
       serverConn = new ServerConnection(actionContext, server);
     }
     String was_home = trimDoubleQuotes(server.getProperties().getProperty("WAS_HOME"));

     // The wsadmin script under WAS_HOME/bin, with the platform shell extension supplied by
     // OsUtils.
     String ws_admin = was_home + File.separator + "bin"
               + File.separator + "wsadmin"
               + OsUtils.getWasShellExt();

     // Argument order: script path, -conntype, then -host, -port, -user and -password each only
     // when non-blank, -lang jython for .py scripts, -f and the script, then the positional
     // arguments.
     ArrayList cmd = new ArrayList();
     cmd.add(ws_admin);
     
     cmd.add("-conntype");
     cmd.add(serverConn.getConnType());
     
     String dmgr_host = serverConn.getHost();
     String dmgr_port = serverConn.getPort();
     String user = serverConn.getUser();
     String password = serverConn.getPassword();
     ServerFullName sname = serverConn.getName();
     
     if (dmgr_host != null && dmgr_host.trim().length() > 0) {
       cmd.add("-host");
       cmd.add(dmgr_host);
     }
     if (dmgr_port != null && dmgr_port.trim().length() > 0) {
       cmd.add("-port");
       cmd.add(dmgr_port);
     }
     if (user != null && user.trim().length() > 0) {
       cmd.add("-user");
       cmd.add(user);
     }
     if (password != null && password.trim().length() > 0) {
       cmd.add("-password");
       cmd.add(new OsUtils.CmdArg(password, true));
     }
     if (jacl.endsWith(".py")) {
       cmd.add("-lang");
       cmd.add("jython");
     }
     
     cmd.add("-f");
     cmd.add(jacl);
     
     // Node and server are the script's first positional arguments, ahead of the optional backup
     // path and the extra arguments.
     cmd.add(sname.getNode());
     cmd.add(sname.getServer());
     if (needBackup) {
        String name = new File(jacl).getName();
        // The name becomes backup.<full name>.txt with slashes, spaces and braces mapped to
        // underscores, e.g. backup.C.N.S.txt, placed in the action directory with forward slashes
        // throughout.
        name = "backup." + sname.getFullName() + ".txt";
		name = name.replace('/', '_');
		name = name.replace('_', '_');
		name = name.replace(' ', '_');
		name = name.replace('{', '_');
		name = name.replace('}', '_');

        String backupFile = actionContext.getActionDir() + "/" + name;
        backupFile = backupFile.replace('\\', '/');

        cmd.add(backupFile);
        // Stored on the Server so runJacl can find the file after the script returns.
        server.setBackupFile(backupFile);
     }
     // getArgs may throw, which aborts before anything is run.
     cmd.addAll(args.getArgs(server));
     ScriptCmdResult res = new ScriptCmdResult();
     res.command = cmd.toString();
     // Waits at most 30 minutes, i.e. 1,800,000 ms.
     res.result = OsUtils.runCommand(cmd, 30*60*1000L, null); // 30 minutes
     return res;
	}
	
	
	/**
	 * For each server whose connection type is not NONE and that passes launchChecker, refuses RMI
	 * for version 51 and runs CheckConnection.py once per distinct connection, throwing at the
	 * first that lacks the success token.
	 */
	public static void checkServerConnections(ActionContext actionContext, ILaunchChecker launchChecker) throws UpdateException {
		final String SCRIPT_FILE = "CheckConnection.py";
		UpdateFileService fs = actionContext.getUpdateContext().getFileService();
		String prepareDirSp = fs.getTmpPrepareDir() + File.separator;

		// extract check scripts to prepare area
		String scriptFile = prepareDirSp + SCRIPT_FILE;
		// The script is extracted only when it is not already in the temporary prepare directory,
		// so repeated calls reuse it.
		if(!new File(scriptFile).isFile()) {
			fs.extractResource(Dc.class, SCRIPT_FILE, scriptFile);
		}
		
		Server[] servers = Dc.getServers(actionContext);
		
		for(int i = 0; i < servers.length; i++) {		
			Server server = servers[i];
			ServerConnection serverConn = new ServerConnection(actionContext, server);
			if(serverConn.getConnType().equalsIgnoreCase("NONE")) {
				continue;
			}
			Properties props = server.getProperties();
			if(launchChecker.checkLaunch(props)) {
				// check RMI connection for WAS v5.1
				
				if(serverConn.getConnType().equalsIgnoreCase("RMI")) {
					String sver = props.getProperty("APPSERVER_VERSION", "");
					// APPSERVER_VERSION values starting with 51 are refused over RMI; a missing
					// version reads as empty and passes.
					if(sver.startsWith("51")) {
						throw new UpdateException("Please use SOAP connection with WAS " + sver + " ND instead of RMI.");
					}
				}
				
				if(!checkedConnections.contains(serverConn)) {
					logger.info("Start checking connection: " + serverConn.toString());
					// No backup file and no extra arguments: the check only receives node and
					// server.
					ScriptCmdResult res = runJaclForSingleServer(actionContext, server, serverConn, scriptFile, new GetArgsField(new ArrayList()), false);
					OsUtils.CommandResult result = res.result;
	
					if(!TokenFinder.isTokenAvailable(OsUtils.ITCAM_SUCCESS_TOKEN, result.stdOut, false)) {
						ServerFullName sname = new ServerFullName(server);
						// Dots become slashes, e.g. C.N.S gives C/N/S; any dot inside a name is
						// turned as well.
						String fname = sname.getFullName().replace('.', '/');
						String msg = "Error running commands with wsadmin. Command: " + res.command + ". Please check wsadmin connectivity for server: "	+ fname;
						throw new UpdateException(msg);
					}
					logger.info("Checking connection finished successfully for " + serverConn.toString());
					// Remembered only after success.
					checkedConnections.add(serverConn);
				}
			}
		}
	}
}
