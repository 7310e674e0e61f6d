/*
 * Reads jlog.qualDir from itcamdc/etc/dc.java.properties under the product directory and copies it
 * into a per-server properties file for each server returned by Dc.getServers. Before writing,
 * @[name] and @{name} tokens in the value are replaced with that server's properties. A server is
 * skipped when its runtime directory already contains a dc.java.properties file. getWasId builds
 * both the runtime directory name and the target file's prefix, so the two always match. Only
 * install does any work; the other lifecycle methods are empty.
 */
package com.ibm.wsam.update.action.javaaction.custom.updateQualDir;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Action to update qualDir property for some app servers.
 */
public class Action extends ActionBean {
	private static Logger logger = Logger.get(Action.class);
	
	private static final String FILE_TO_UPDATE = ".dc.properties";
	private static final String FILE_TO_CHECK = "dc.java.properties";
	/**
	 * This path is relative to the product directory and ends with the same file name that is
	 * checked for in each runtime directory.
	 */
	private static final String propFile = "itcamdc" + File.separator + "etc" + File.separator + FILE_TO_CHECK;
	private static final String PROPERTY = "jlog.qualDir";
	
	public Action() {
		super();
	}

	public void install() throws UpdateException {		
		String productDir = getActionContext().getUpdateContext().getProductDir();
		Properties javaProps = new Properties();
		String propsFile = productDir + File.separator + propFile;

		// read properties from dc.java.properties
		FileInputStream javaIn = null;
		try {
			javaIn = new FileInputStream(propsFile);
			javaProps.load(javaIn);
		} catch (IOException e) {
			throw new UpdateException("Error reading property file " + propsFile, e);
		} finally {
			closeQuietly(javaIn);
		}
		
		String qualDir = javaProps.getProperty(PROPERTY);
		// A missing or empty value stops the whole install before any server file is touched.
		if ("".equals(qualDir) || qualDir == null) {
			throw new UpdateException(PROPERTY + " is null or empty.");
		}
		// get servers
		Server[] servers = Dc.getServers(getActionContext());
		// go through all found servers
		for (int i = 0; i < servers.length; i++) {
			// get runtime directory for current server
			String runtimeDir = getRuntimeDir(servers[i]);
			logger.info("Processing runtime " + runtimeDir);
			
			File fileToCheck = new File(runtimeDir + File.separator + FILE_TO_CHECK);
			// check existence of the file
			if (fileToCheck.exists() && fileToCheck.isFile()) {
				// file exists - we should skip processing of the servers
				logger.info(fileToCheck + " exists in " + runtimeDir + ". Skipping any property update.");
				continue;				
			}
			// file not exists - we should process it
			String fileToUpdate = runtimeDir + File.separator + getWasId(servers[i]) + FILE_TO_UPDATE;
			logger.info(fileToCheck + " does not exists in " + runtimeDir + ". Appending property to " + fileToUpdate);
			
			// load properties that has been configured			
			Properties dcProps = new Properties();
			FileInputStream dcIn = null;
			try {
				dcIn = new FileInputStream(fileToUpdate);
				dcProps.load(dcIn);
			} catch (FileNotFoundException e) {
				// ignore
			} catch (IOException e) {
				throw new UpdateException("Failed to load properties from {0}: {1}", e);
			} finally {
				closeQuietly(dcIn);
			}
			
			// update properties
			dcProps.setProperty(PROPERTY, substituteVars(qualDir, servers[i].getProperties()));
			// store properties into file
			FileOutputStream dcOut = null;
			try {
				dcOut = new FileOutputStream(fileToUpdate);
				// The whole file is rewritten from dcProps, so comments and key order from the
				// previous file are not kept.
				dcProps.store(dcOut, "");
				// Closing here lets a failed flush surface as a write error; the later
				// closeQuietly call finds the stream already closed.
				dcOut.close();
			} catch (IOException e) {
				throw new UpdateException(fileToUpdate + " write error occured", e);
			} finally {
				closeQuietly(dcOut);
			}			
		}
	}

	public void prepareInstall() throws UpdateException {
	}

	public void prepareUninstall() throws UpdateException {
	}

	public void rollbackInstall() throws UpdateException {
	}

	public void rollbackUninstall() throws UpdateException {
	}

	public void uninstall() throws UpdateException {
	}
	
	/**
	 * Closes the given stream, ignoring errors.
	 */
	private static void closeQuietly(Closeable c) {
		// The stream is null when opening it failed, so there is nothing to close.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Returns runtime directory for current server.
	 */
	private String getRuntimeDir(Server server) {
		return getActionContext().getUpdateContext().getProductDir()
		+ File.separator + "runtime" + File.separator + getWasId(server);
	}
	
	/**
	 * Returns server id for runtime directory
	 */
	private String getWasId(Server server) {
		String appserverType = server.getProperties().getProperty("APPSERVER");
		String wasBaseVersion = server.getProperties().getProperty("RT_BASE_NAME_VER");
		
		String wasVersion = server.getProperties().getProperty(
				"RT_WAS_NAME_VER");
		String wasNode = server.getProperties().getProperty(
				"RT_WAS_NODE_NAME");
		String wasServer = server.getProperties().getProperty(
				"RT_WAS_SERVER_NAME");

		// Only wps servers with a base version get that extra leading segment. Any missing
		// property appears in the id as the text null because of string concatenation.
		if (wasBaseVersion != null && appserverType != null && appserverType.trim().equalsIgnoreCase("wps")) {	
			return wasBaseVersion + "." + wasVersion + "." + wasNode + "."
					+ wasServer;
		} else {
			return wasVersion + "." + wasNode + "." + wasServer;
		}
		
	}
	
	/**
	 * Replaces each prefix-name-suffix token in line with the value of that name in substVars. An
	 * unclosed token or an unknown name throws. For example, "a@{x}b" with x=1 appends "a", then
	 * "1", moves index to 5, finds no further prefix and appends "b", giving "a1b".
	 */
	private String substituteLine(String prefix, char suffix, String line, Properties substVars)
			throws UpdateException {
		int index = 0;
		
		int startIndex = line.indexOf(prefix, index);
		if (startIndex == -1) {
			return line;
		}
		
		StringBuffer buffer = new StringBuffer();
		
		do {
			buffer.append(line.substring(index, startIndex));
			
			int endIndex = line.indexOf(suffix, startIndex + prefix.length());
			if (endIndex == -1) {
				throw new UpdateException("No closing {0}", new char[] { suffix });
			}
	
			String varName = line.substring(startIndex + prefix.length(), endIndex);
			String varValue = substVars.getProperty(varName);
			if (varValue == null) {
				throw new UpdateException("Unknown variable {0}", varName);
			}
			
			buffer.append(varValue);
			
			// The index moves past the closing suffix so that the next search starts after this
			// token.
			index = endIndex + 1;
			
		} while (index < line.length() && (startIndex = line.indexOf(prefix, index)) != -1);
		
		// This appends any text that follows the last token.
		if (index < line.length()) {
			buffer.append(line.substring(index));
		}
		
		return buffer.toString();
	}
	
	/**
	 * Tokens in the @[...] form are replaced first, then tokens in the @{...} form, using the
	 * server's properties.
	 */
	public String substituteVars(String value, Properties installerProps) throws UpdateException {
		
		value = substituteLine("@[", ']', value, installerProps);
		value = substituteLine("@{", '}', value, installerProps);
		
		// The escaped forms @\{ and @\[ contain no valid prefix, so they survive substitution and
		// only now become literal @{ and @[.
		value = value.replaceAll("@\\\\\\{", "@{");
		value = value.replaceAll("@\\\\\\[", "@[");
		
		return value;
	}
}
