/*
 * Holds a server's property set and configuration path, and derives a dotted cell.node.server
 * identifier from the slash-separated APP_SERVER_NAMES property. On OS/400 the constructor also
 * copies values under new property names and builds version labels. The Properties object passed
 * in is stored as it is, so these added entries are visible to the caller, and getProperties
 * returns that same object. The backup file starts null and is only set through its setter.
 */
package com.ibm.wsam.update.action.javaaction.custom.utils;

import com.ibm.wsam.update.service.OsUtils;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Server object.
 */
public class Server{
    private Properties properties;

    private String backupFile;

    private String serverId;

    /** server configuration path */
    private String configPath;

    /**
     * Constructs a Server object.
     * @param dcInput
     * @param configPath
     */
    public Server( Properties dcInput, String configPath ) {
        properties = dcInput;

        this.configPath = configPath;

        String names = dcInput.getProperty("APP_SERVER_NAMES");

        // The path must hold at least six non-empty segments or nextToken throws
        // NoSuchElementException; empty segments are skipped, so "/cells/c1/nodes/n1/servers/s1"
        // gives "c1.n1.s1".
        StringTokenizer tz = new StringTokenizer(names, "/");
        tz.nextToken();  // now we at cell
        String cellName = tz.nextToken();
        tz.nextToken();  // now we at node
        String nodeName = tz.nextToken();
        tz.nextToken();  // now we at server
        String serverName = tz.nextToken();

        serverId = cellName + "." + nodeName + "." + serverName;

        translateProperties();
    }

    /**
     * Runs only on OS/400; on other systems the properties keep exactly the keys they were given.
     */
    private void translateProperties() {
        if (OsUtils.isOS400()) {
            translateProperty("WS_NODE_ID","RT_WAS_NODE_NAME");
            translateProperty("APP_SERVER_ID","RT_WAS_SERVER_NAME");

            // RT_BASE_NAME_VER is always "was" plus APPSERVER_VERSION, so a version of "61" gives
            // "was61" even when WAS_TYPE names another server type.
            translateProperty("APPSERVER","WAS_TYPE");
            String apps = properties.getProperty("WAS_TYPE", "was").trim();
            String appsVer = properties.getProperty("APPSERVER_VERSION", "60").trim();
            properties.setProperty("RT_BASE_NAME_VER", "was" + appsVer);

            // The comparison ignores case: WAS_TYPE "was" gives "was61", while "wps" takes
            // WPS_VERSION and gives "wps60" when that is unset.
            if (apps.equalsIgnoreCase("was"))
                properties.setProperty("RT_WAS_NAME_VER", apps + appsVer);
            else
                properties.setProperty("RT_WAS_NAME_VER", apps + properties.getProperty("WPS_VERSION", "60"));

            translateProperty("WS_NODE_ID","RT_WAS_NODE_NAME");
            translateProperty("APP_SERVER_ID","RT_WAS_SERVER_NAME");
        }
    }

    /**
     * The target is left untouched when the source key is absent, so any value it already holds
     * survives.
     */
    private void translateProperty(String from, String to) {
        String fromValue = properties.getProperty(from);
        if (fromValue!=null) {
            properties.setProperty(to, fromValue);
        }
    }

    /**
     * @return Returns the backupFile.
     */
    public String getBackupFile() {
        return backupFile;
    }

    /**
     * @param backUpFile
     *            The backupFile to set.
     */
    public void setBackupFile(String backUpFile) {
        this.backupFile = backUpFile;
    }

    /**
     * @return    Returns the serverId.
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * @return    Returns the properties.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * @return    Returns the configPath.
     */
    public String getConfigPath() {
        return configPath;
    }
}
