/*
 * Wraps the properties loaded from one dcInputs.txt with the directory that held it, and derives a
 * cell.node.server id from APP_SERVER_NAMES at construction. On OS/400 the constructor also copies
 * some keys to new names inside the same Properties object, so the caller's object changes as
 * well. The backup file path stays null until runJacl sets it through setBackupFile.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.service.OsUtils;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Encapsulates the notion of a 'server' in the WebSphere environment.
 * 
 */
public class Server {
    private Properties properties;
    private String backupFile;
    private String serverId;
    private String configPath;
    
    public Server (Properties dcInput, String configPath) {
        this.properties = dcInput;
        this.configPath = configPath;
        
    	// Tokens 2, 4 and 6 of at least six slash-separated tokens are taken, e.g.
    	// cells/c1/nodes/n1/servers/s1 gives the id c1.n1.s1.
    	String names = dcInput.getProperty ("APP_SERVER_NAMES");
    	StringTokenizer tz = new StringTokenizer (names, "/"); 
    	tz.nextToken();
    	String cellName = tz.nextToken();
    	tz.nextToken();
    	String nodeName = tz.nextToken();
    	tz.nextToken();
    	String serverName = tz.nextToken();

    	serverId = cellName + "." + nodeName + "." + serverName;
    	
    	translateProperties();
    }
    
    /**
     * A key is copied only when its source is present, and it overwrites any existing target; the
     * three-argument form concatenates, e.g. WAS_TYPE X and WPS_VERSION 6.1 give RT_BASE_NAME_VER
     * X6.1.
     */
    private void translateProperties() {
    	if (OsUtils.isOS400()) {
    		translateProperty("WS_NODE_ID", "RT_WAS_NODE_NAME");
    		translateProperty("APP_SERVER_ID", "RT_WAS_SERVER_NAME");
    		translateProperty("WAS_TYPE", "APPSERVER");
    		translateProperty("WAS_TYPE", "WPS_VERSION", "RT_BASE_NAME_VER");
    		translateProperty("WAS_TYPE", "APPSERVER_VERSION", "RT_WAS_NAME_VER");
    		translateProperty("WS_NODE_ID", "RT_WAS_NODE_NAME");
    		translateProperty("APP_SERVER_ID", "RT_WAS_SERVER_NAME");
    	}

    	
    }

    private void translateProperty(String from, String to) {
    	String fromValue = properties.getProperty(from);
    	if (fromValue != null) {
    		properties.setProperty(to, fromValue);
    	}
    }
    
    private void translateProperty(String from1, String from2, String to) {
    	String from1Value = properties.getProperty(from1);
    	String from2Value = properties.getProperty(from2);
    	if ((from1Value != null) && (from2Value != null)) {
    		properties.setProperty(to, from1Value + from2Value);
    	}
    }

    
    /**
     * Null until setBackupFile is called.
     */
    public String getBackupFile() {
    	return backupFile;
    }

    public void setBackupFile(String backUpFile) {
    	this.backupFile = backUpFile;
    }

    public String getServerId() {
        return serverId;
    }
    
    public Properties getProperties() {
        return properties;
    }

	public String getConfigPath() {
		return configPath;
	}
}
