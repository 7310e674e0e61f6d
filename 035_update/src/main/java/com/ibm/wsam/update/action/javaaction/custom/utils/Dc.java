/*
 * Runs a wsadmin script once for each data collector configuration found under the product's
 * _uninst/configured directory. getServers loads every dcInputs.txt as a Server. runJacl filters
 * those servers through GetArgs.checkLaunch, builds a wsadmin command from each server's
 * properties (deployment manager input properties take precedence), runs it and checks the output
 * for the success and error tokens. runFor hands every server to a ServerHandler without
 * filtering, and getBackupPattern matches the backup file names that runJacl builds.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Dc {
	/**
	 * Set during static initialization through classForName, which turns a ClassNotFoundException
	 * into NoClassDefFoundError.
	 */
	static Class dcClass;
	private static Logger logger = Logger
			.get((dcClass == null) ? (dcClass = classForName("com.ibm.wsam.update.action.javaaction.custom.utils.Dc"))
					: dcClass);

	/**
	 * Every server gets the same fixed argument list, and the default checkLaunch accepts every
	 * server.
	 */
	public static Vector runJacl(ActionContext actionContext, String jacl,
			ArrayList args) throws UpdateException {
		return runJacl(actionContext, jacl, new GetArgsField(args));
	}

	/* Runs jacl for dataCollectors.
	 * <p>
	 * For each server the jacl gets the path of an output file with the pattern
	 *     backup.<cell>.<node>.<server>.txt
	 * When the output file exists after the script has run, runJacl inserts
	 * cell, node and server name as the first 3 lines of the output file.
	 * If the script output contains ITCAM-ERROR or does not contain
	 * ITCAM-SUCCESS, runJacl throws exception.
	 * <p>
	 * Output files are stored in actionDir.
	 *  
	 */
	public static Vector runJacl(ActionContext actionContext, String jacl,
			GetArgs args) throws UpdateException {
		Server[] servers = getServers(actionContext);
		UpdateContext updateContext = actionContext.getUpdateContext();
	    // Holds only servers that checkLaunch accepted and whose script succeeded; a failure
	    // throws instead, so backup files of earlier servers remain on disk but no list is
	    // returned.
	    Vector processedServers = new Vector();

		
		for (int i = 0; i < servers.length; i++) {
            if(!args.checkLaunch(servers[i].getProperties()))
                continue;
            
			// WAS_HOME must be present, because trimDoubleQuotes reads the length of its argument
			// and throws NullPointerException on a missing property.
			String was_home = Dc.trimDoubleQuotes(servers[i].getProperties().getProperty("WAS_HOME"));
			String ws_admin = was_home + File.separator + "bin"
					+ File.separator + "wsadmin" + OsUtils.getWasShellExt();

			String names = Dc.trimDoubleQuotes(servers[i].getProperties()
					.getProperty("APP_SERVER_NAMES"));
			// The value is split on '/' and the second, fourth and sixth tokens are taken, so
			// cells/c1/nodes/n1/servers/s1 gives cell c1, node n1 and server s1. Fewer than six
			// tokens make nextToken throw NoSuchElementException.
			StringTokenizer tz = new StringTokenizer(names, "/");

			tz.nextToken(); // skip cell
			String cellName = tz.nextToken();
			tz.nextToken(); // skip node
			String nodeName = tz.nextToken();
			tz.nextToken(); // skip server
			String serverName = tz.nextToken();

			ArrayList cmd = new ArrayList();
			cmd.add(ws_admin);
			cmd.add("-conntype");
			String dmgr_rmi = Dc.trimDoubleQuotes(servers[i].getProperties().getProperty("DMGR_RMI"));
			if (dmgr_rmi == null || "".equals(dmgr_rmi)) {
				cmd.add("NONE");
			} else {
				// The value is split at the first colon into host and port. A value without a
				// colon makes substring throw, and any further colons stay in the port part.
				int delimPos = dmgr_rmi.indexOf(':');
				String dmgr_host = dmgr_rmi.substring(0, delimPos);
				String dmgr_port = dmgr_rmi.substring(delimPos + 1);
				
				String user = Dc.trimDoubleQuotes(servers[i].getProperties()
						.getProperty("WS_USER"));
				String password = Dc.trimDoubleQuotes(servers[i].getProperties().getProperty(
						"WS_PASSWORD"));

				// The values read from dcInputs.txt are only defaults for getInputProperty, so
				// dmgr.* input properties can point every server at the same deployment manager;
				// the connection type defaults to RMI.
				String conn_type = "RMI";
                conn_type = updateContext.getInputProperty("dmgr.connection.type", conn_type);
                dmgr_host = updateContext.getInputProperty("dmgr.host", dmgr_host);
                dmgr_port = updateContext.getInputProperty("dmgr.port", dmgr_port);
                user = updateContext.getInputProperty("dmgr.user", user);
                password = updateContext.getInputProperty("dmgr.password", password);
				cmd.add(conn_type);
				// A blank host, port, user or password leaves out both the flag and its value.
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
			}
			// Scripts ending in .py get -lang jython; for any other name no language flag is
			// passed.
			if(jacl.endsWith(".py")){
				cmd.add("-lang");
				cmd.add("jython");
			}
			cmd.add("-f");
			cmd.add(jacl);
			// The script receives node, server, the backup file path and then the caller's extra
			// arguments, in that order.
			cmd.add(nodeName);
			cmd.add(serverName);
			
			String jaclName = new File(jacl).getName();
			// Slashes, spaces and braces become '_', so cell c1, node n1 and server "my server"
			// give backup.c1.n1.my_server.txt.
			String name = "backup." + cellName + "." + nodeName + "." + serverName + ".txt";
			name = name.replace('/','_');
			name = name.replace('_','_');
			name = name.replace(' ','_');
			name = name.replace('{','_');
			name = name.replace('}','_');
			
			String backupFile = actionContext.getActionDir() + "/" + name;
			// Backslashes become '/' so the whole path uses one separator style, whatever
			// getActionDir returns.
			backupFile = backupFile.replace('\\', '/');
			cmd.add(backupFile);
			servers[i].setBackupFile(backupFile);
			
			cmd.addAll(args.getArgs(servers[i]));
			OsUtils.CommandResult result = OsUtils.runCommand(cmd, 30 * 60 * 1000, null);
			// ITCAM-ERROR is checked first, so output containing both tokens still fails. Either
			// failure stops the loop for all remaining servers.
			if (TokenFinder.isTokenAvailable("ITCAM-ERROR", result.stdOut, false)) {
				logger.info(jacl + " returned " + "ITCAM-ERROR");
				throw new UpdateException("jacl failed");
			}

			if (!TokenFinder.isTokenAvailable("ITCAM-SUCCESS", result.stdOut, false)) {
				logger.info("ITCAM-SUCCESS is not returned with " + jacl
						+ " Use earlier version of UpdateInstaller.");		
				throw new UpdateException(
						"jacl failed. ITCAM-SUCCESS is not returned by script. Use earlier version of UpdateInstaller.");		
			}
			
			TextFile textFile = new TextFile(backupFile);
			// Inserting at indices 0, 1 and 2 puts cell, node and server in that order at the top
			// of the file. If the script wrote no file, this step is skipped without error.
			if(textFile.exists()){
				ArrayList lines = textFile.readLines();
				int indx = -1;
				indx++;
				lines.add(indx,cellName);
				indx++;
				lines.add(indx,nodeName);
				indx++;
				lines.add(indx,serverName);
				textFile.writeLines(lines);
			}
            processedServers.add(servers[i]);
		}
		
		return processedServers;
	}

	public static String getBackupPattern(){
		// Matches names built by runJacl from cell, node and server.
		return "backup.*.*.*.txt";
	}
	
	public static void runFor(ActionContext actionContext, ServerHandler handler) throws UpdateException{
		// Unlike runJacl, this applies no checkLaunch filter: the handler sees every server, in
		// the order getServers found them.
		Server[] servers = getServers(actionContext);
		for(int i=0;i<servers.length;i++)
			handler.handle(servers[i]);
}

	public static Server[] getServers(ActionContext actionContext) throws UpdateException {
		UpdateContext updateContext = actionContext.getUpdateContext();

		Properties inputProperties = updateContext.getInputProperties();
		// Every dcInputs.txt at any depth below the configured directory yields one Server.
		FilePattern dcInputs = new FilePattern("**/dcInputs.txt");

		String dir = updateContext.getProductDir()
				+ "/_uninst/configured/";
		dir = dir.replace('/', File.separatorChar);

		ArrayList dcInputsColl = dcInputs.findMatchingFies(dir);

		Server[] result = new Server[dcInputsColl.size()];
		for (int i = 0; i < dcInputsColl.size(); i++) {
			// The matcher returns names relative to dir, so dir is prepended to open the file.
			String dcInputName = dir + (String) dcInputsColl.get(i);
			Properties dcInput = new Properties();
			FileInputStream in = null;
			try {
				in = new FileInputStream(dcInputName);
				dcInput.load(in);
			} catch (Exception e) {
				// A file that cannot be opened or parsed aborts the whole scan; the stream is
				// still closed and any error on close is ignored.
				throw new UpdateException(
						"Failed to load properties from file {0}: {1}",
						dcInputName, e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
					}
				}
			}
			// configPath is the folder holding the file, with its trailing separator: dir +
			// "a/b/dcInputs.txt" gives dir + "a/b/".
			int indx = dcInputName.lastIndexOf("dcInputs.txt");
			String configPath = dcInputName.substring(0, indx);

			result[i] = new Server(dcInput, configPath);
		}

		return result;
	}

	public abstract static class ServerHandler {
		abstract public void handle(Server server);
	}
	
	/**
	 * Supplies per-server extra script arguments. A subclass can override checkLaunch to skip
	 * servers based on their dcInputs properties.
	 */
	public abstract static class GetArgs {
		public abstract ArrayList getArgs(Server server) throws UpdateException;
        public boolean checkLaunch(Properties dcInput) {
			return true;
		}

	}
	
	/**
	 * Returns the same list object for every server.
	 */
	static class GetArgsField extends GetArgs {
		ArrayList args;

		GetArgsField(ArrayList a) {
			args = a;
		}

		public ArrayList getArgs(Server server) {
			return args;
		}
	}
	
	/**
	 * Strips at most one leading and one trailing double quote: "\"abc\"" gives abc, "\"abc" gives
	 * abc, and an empty value gives an empty result.
	 */
	public static String trimDoubleQuotes(String value) {
		String result = "";
		if (value.length() > 0) {
			int start = 0;
			int end = value.length();
			if (value.equals("")) {
				return "";
			}
			if (value.charAt(0) == '"') {
				start++;
			}
			// A lone "\"" only counts as the leading quote, so it gives "".
			if (value.length() > 1 && value.charAt(value.length() - 1) == '"') {
				end--;
			}
			result = value.substring(start, end);
		}
		return result;
	}

	
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
