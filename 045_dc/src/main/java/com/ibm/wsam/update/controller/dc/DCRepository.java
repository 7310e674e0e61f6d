package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.controller.dc.config.ConfiguredServers;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.utils.FilePattern;
import com.ibm.wsam.update.utils.FileUtils;
import com.ibm.wsam.update.utils.OSInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Singleton registry of data collectors found under one root directory and of the servers listed
 * in the configured servers file.
 */
public class DCRepository implements Serializable{
    private static final long serialVersionUID = 1722929082898950854L;

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
                "5724-L62\n\n" +
                "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\n" +
                "US Government Users Restricted Rights - Use, duplication or\n" +
                "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
                "@(#)32   1.21   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCRepository.java, itcam.installer-update, itcam_wr_7102, 201102241319 5/12/10 17:34:13\n\n";
    public static final String ID =
        "@(#)32   1.21   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCRepository.java, itcam.installer-update, itcam_wr_7102, 201102241319 5/12/10 17:34:13";
    public static final String MAINT = "@(#) 206783 206629.2";

    private static Logger logger = Logger.get(DCRepository.class);
    private static final char FSEP = File.separatorChar;
    private static final String CONFIGSERVERS_FILENAME = "configuredServers.xml";
    private static final String CONFIGSERVERS_SUBDIR = "config";
    private static final String CONFIGURED_SUBDIR = CONFIGSERVERS_SUBDIR + FSEP + "configured";
    private static final String DC_VERSION_PROPERTIES = "**/itcamdc/etc/version.properties";

    private ConfiguredServers configuredServers;
    private String dcRoot;
    private HashMap dataCollectors = new HashMap();
    private List dcList = new LinkedList();
    private OSInfo osInfo;
    private static DCRepository instance;
    
    /**
     * Data collectors are scanned first. If the configured servers file is missing or lists no
     * servers, it is generated from the runtime property files found under dcRoot.
     */
    private DCRepository(String dcRoot) throws UpdateException{
        this.dcRoot = dcRoot;
        this.osInfo = new OSInfo();
    	refreshDataCollectors();
    	configuredServers = new ConfiguredServers();
        File configServersFile = new File(getConfigServersFileName(dcRoot));
        if (!configServersFile.exists()){
            String configServersDirName = getConfigServersDirName(dcRoot);
            logger.info("File {0} does not exist", CONFIGSERVERS_FILENAME);
            if (!FileUtils.createParentDirs(configServersFile)){
                throw new UpdateException("Failed to create the configured servers file subdirectories {0}", configServersDirName);
            }
            genConfigServers(configServersFile);
        }
        else{
        	logger.info("File {0} exist", CONFIGSERVERS_FILENAME);
         	configuredServers.readFromXml(configServersFile.getAbsolutePath());
         	// An existing but empty file is treated like a missing one, so configured servers are
         	// regenerated from the runtime directories.
         	if(configuredServers.getServers().size() == 0){
                logger.info("File does not contain any configured servers");   
                genConfigServers(configServersFile);
         	}
        }
    }
    
    
    /**
     * Initializes repository instance for specified data collector root.
     * If repository instance already exists, then it is refreshed.
     * @param dcRoot - data collector root directory
     * @throws UpdateException
     */
    public static void init(String dcRoot) throws UpdateException{
        // The root is only used on first creation. A later call with a different root refreshes
        // the existing instance and keeps its old root.
        if (instance == null)
    	     instance = new DCRepository(dcRoot);
        else
            instance.refresh();
    }
    
    /**
     * Returns repository instance if it was initialized or returns null.
     * @return DCRepository instance.
     */
    public static DCRepository getInstance(){
        return instance;
    }

    /**
     * Deserialization returns the existing singleton when there is one, so only one repository
     * stays in use. A deserialized copy becomes the instance only if none was set.
     */
    protected Object readResolve() {
   	 if(instance == null)
   		 instance = this;
   	 return instance;
    }
    
    public void clearInstance(){
    	instance = null;
    	
    	// Server.clearCache() is static, so it runs once per configured server but does the same
    	// thing each time. With no servers it never runs.
    	Iterator iter = this.configuredServers.getServers().iterator();
    	while(iter.hasNext()){
    		Server server = (Server)iter.next();
    		Server.clearCache();
    	}
    }
    
    /**
     * Each runtime directory found is moved into config/configured, recorded as a configured
     * server, and then the XML file is written and read back. Reading it back makes the in-memory
     * servers match what was written.
     */
    private void genConfigServers(File configServersFile) throws UpdateException{
        DCPropertiesFinder finder = new DCPropertiesFinder(dcRoot); //update/runtime
        String dcPropFileNameArray[] = finder.findDcPropFiles();
        String configuredDirName = getConfiguredDir();
 
        //creating config/configured directory
        File configuredDir = new File(configuredDirName);
        logger.info("Creating {0} directory", configuredDirName);
        if (!configuredDir.exists() && !configuredDir.mkdirs()) {
            throw new UpdateException("Failed to create {0} directory", configuredDirName);
        }
        for (int i = 0; i < dcPropFileNameArray.length; i++) {
            DcProperties dcProperties = new DcProperties(dcPropFileNameArray[i]);
            File dcPropRuntimeDir = new File(dcPropFileNameArray[i]).getParentFile();
            File configuredRuntimeDir = new File(configuredDirName + FSEP + dcPropRuntimeDir.getName());
            //coping runtime from update/runtime to update/config/configured
            logger.info("Copying founded runtime {0} to the configured directory {1}", 
                    dcPropRuntimeDir.getAbsolutePath(), configuredRuntimeDir.getAbsolutePath());
            // On OS/400 only the property file is moved and the rest of the runtime directory
            // stays in place. Elsewhere the whole directory is copied and then deleted.
            if(getOSInfo().isOS400()){
                File runtimeDcPropFile = new File(dcPropFileNameArray[i]);
                File configuredDcPropFile = new File(configuredRuntimeDir, runtimeDcPropFile.getName());
                if (!configuredRuntimeDir.exists() && !configuredRuntimeDir.mkdirs()) {
                    throw new UpdateException("Failed to create {0} directory", configuredRuntimeDir.getAbsolutePath());
                }
                FileUtils.copy(runtimeDcPropFile, configuredDcPropFile);
                runtimeDcPropFile.delete();
            } else{   
                 FileUtils.copydir(dcPropRuntimeDir, configuredRuntimeDir);
                 FileUtils.deldir(dcPropRuntimeDir);
            }
            // The server's config dir must point at the new location, because the original
            // directory has just been removed.
            dcProperties.setConfigFileDir(configuredRuntimeDir.getAbsolutePath());
            logger.info("Adding configured server from {0} property file", dcPropFileNameArray[i]);
            configuredServers.addServer(dcProperties);
        }
        logger.info("Generating {0} file", CONFIGSERVERS_FILENAME);
        // Reading back after writing replaces the in-memory list with the servers parsed from the
        // file.
        configuredServers.writeToXml(configServersFile.getAbsolutePath());
        configuredServers.readFromXml(configServersFile.getAbsolutePath());
    }
    
    /**
     * Getter for current operation system information
     * @return OsInfo object instance
     */
    public OSInfo getOSInfo(){
        return this.osInfo;
    }

    /**
     * Returns list of all available DataCollectors.
     * @return array of DataCollectors
     */
    public DataCollector[] getDataCollectors() {
        return (DataCollector[])dataCollectors.values().toArray(new DataCollector[0]);
    }

    private static String getConfigServersDirName(String dcRoot){
        return dcRoot + FSEP + CONFIGSERVERS_SUBDIR;
    }

    public static String getConfigServersFileName(String dcRoot){
        return getConfigServersDirName(dcRoot) + FSEP + CONFIGSERVERS_FILENAME;
    }

    /**
     * Get location for configured servers.
     * @return location for configured servers.
     */
    public String getConfiguredDir(){
        return getDcRoot() + FSEP + CONFIGURED_SUBDIR;
    }

    /**
     * Returns list of all Servers that already configured to work with
     * DataCollectors
     * @return array of Servers
     */
    public Server[] getConfigured(){
        return (Server[])configuredServers.getServers().toArray(new Server[0]);
    }

    /**
     * 
     * Returns Server with specified id (APP_SERVER_NAME) that already 
     * configured to work with DataCollectors
     * @param serverId
     * @return Server
     */
    public Server getConfigured(String serverId){
        Server result = null;
        for (Iterator itr = configuredServers.getServers().iterator();itr.hasNext();){
            Server server = (Server) itr.next();
            if(server != null && serverId != null){
                if(serverId.equals(server.getProperty("APP_SERVER_NAME"))){
                	result = server;
                	break;
                }
            }
        }
        return result;
    }
    
    public String getDcRoot(){
        return dcRoot;
    }

    /**
     * refresh repository
     * @throws UpdateException
     */
    public void refresh() throws UpdateException{
    	refreshDataCollectors();
        Server.cleanRemoved();
        this.configuredServers.readFromXml(getConfigServersFileName(dcRoot));
    }

    /**
     * Saves all data to xml files
     * @throws UpdateException
     */
    public void save() throws UpdateException{
        ConfiguredServers newConfiguredServers = new ConfiguredServers();
        for (Iterator iter = configuredServers.getServers().iterator();iter.hasNext();){
            Server server = (Server)iter.next();
            server.save();
            newConfiguredServers.addServer(new DcProperties(server.getProperties()));
        }
        logger.debug("Saving current state of object to {0}",CONFIGSERVERS_FILENAME);
        newConfiguredServers.writeToXml((getConfigServersFileName(dcRoot)));
        refresh();
    }

    /**
     * Removes DataCollector by its home directory
     * @param dc - Data collector instance
     * @throws UpdateException 
     */
    public void removeDc(DataCollector dc) throws UpdateException {
        // Only unused collectors may be deleted. Otherwise the home directory is kept and an
        // exception is thrown.
        if(dc.isUnused()){
        	FileUtils.deldir(new File(dc.getHomeDir()));	
        }
        else{
            throw new UpdateException("Can''t remove used DataCollector: {0}", dc.getVersion());
        }
    }

    /**
     * Map keys use this form, so lookups match regardless of path spelling. On case-insensitive
     * file systems, keys are also lower-cased.
     */
    private String getNormalizedDcHome(String dcHome){
        String normalizedPath = FileUtils.normalizePath(dcHome, getOSInfo());
        if(getOSInfo().isCaseInsensitivePath()){
            normalizedPath = normalizedPath.toLowerCase();
        }
        return normalizedPath;
    }

    /**
     * Returns data collector instance by its home directory location.
     * @param dcHome - Location of DataCollector's home directory
     * @return DataCollector instance.
     */
    public DataCollector getDataCollector(String dcHome) {
        return (DataCollector) dataCollectors.get(getNormalizedDcHome(dcHome));
    }

    /**
     * Returns data collector instance by its version.
     * @param dcVer - DataCollector's version.
     * @return DataCollector instance.
     */
    public DataCollector getDataCollectorByVer(String dcVer){
        // An unparsable version string is logged and gives null, the same result as no match.
        UpdateVersion ver = new UpdateVersion();
        try {
            ver.setUpdateVersion(dcVer);
            for(Iterator iter = dataCollectors.values().iterator();iter.hasNext();){
                DataCollector dc = (DataCollector)iter.next();
                if(dc.getVersion().equals(ver))
                    return dc;
            }
        } catch (UpdateException e) {
            logger.error("Error in getDataCollectorByVer() with version: "+dcVer,e);
        }
        return null; 
    }

    /**
     * Returns data collector instance with the most upper version.
     * @return DataCollector instance.
     */
    public DataCollector getLatestDataCollector() {
        // dcList is kept sorted by ascending version, so the last element is the newest.
        return (DataCollector) (dcList.size() > 0 ? dcList.get(dcList.size() - 1) : null);
    }

    /**
     * Returns data collector instance by its server instance.
     * @param server - the server instance.
     * @return DataCollector instance.
     */
    public DataCollector getDataCollector(Server server){
        return getDataCollector(server.getDcHome());
    }

    /**
     * Method returns data collector that is placed in repository 
     * before specified data collector. If dc has no previous data collector 
     * then null is returned.
     * @param dc - data collector instance
     * @return data collector or null
     */
    public DataCollector getPreviousDataCollector(DataCollector dc){
        DataCollector prev = null;
        for(Iterator iter = dcList.iterator();iter.hasNext();){
            DataCollector thisDC = (DataCollector)iter.next();
            if(thisDC.equals(dc))
                break;
            prev = thisDC;
        }
        return prev;
    }

    /**
     * returns first data collector that is placed in repository after specified data collector.
     * @param dc
     * @return data collector or null
     */
    public DataCollector getNextDataCollector(DataCollector dc) {
        DataCollector thisDC;
        Iterator iter = dcList.iterator();
        while (iter.hasNext()) {
            thisDC = (DataCollector) iter.next();
            if (thisDC.equals(dc))
                break;
        }
        // If dc is last or is not found, the iterator is exhausted and null is returned.
        return (DataCollector) (iter.hasNext() ? iter.next() : null);
    }

    private void refreshDataCollectors(){
        HashMap newDCs = new HashMap();
        dcList.clear();
        // Each version.properties lies in <home>/itcamdc/etc, so three getParentFile() calls reach
        // the collector home.
        FilePattern dcPropsPattern = new FilePattern("**/**/itcamdc/etc/version.properties");
        List files = dcPropsPattern.findMatchingFies(dcRoot);
        for (Iterator itr=files.iterator(); itr.hasNext();){
             String versionFile = (String) itr.next();
             String dcHomeDir = new File(dcRoot, versionFile).getParentFile()
                                   .getParentFile()
                                   .getParentFile()
                                   .getAbsolutePath(); 
             // Existing DataCollector objects are reused and refreshed, so references held
             // elsewhere stay valid. Collectors whose files are gone are dropped from the map.
             DataCollector dc = getDataCollector(dcHomeDir);
             if(dc == null)
            	 dc = new DataCollector(dcHomeDir, this);
             else
            	 dc.refresh();
             newDCs.put(getNormalizedDcHome(dcHomeDir), dc);
             addToList(dc);
        }
        // The map is swapped only at the end, so getDataCollector above still sees the previous
        // scan.
        dataCollectors = newDCs;
    }

    /**
     * Inserts in ascending version order, placed before the first element with a higher version.
     * With equal versions, the new one goes after the existing ones.
     */
    private void addToList(DataCollector dc){
        ListIterator iter = dcList.listIterator();
        while(iter.hasNext()){
            if(((DataCollector)iter.next()).getVersion().compareTo(dc.getVersion()) > 0){
                iter.previous();
                break;
            }
        }
        iter.add(dc);
    }

    /**
     * Method adds new server configuration stored in dcProps object.
     * @param dcProps
     * @throws UpdateException
     */
    public void addConfiguredServer(DcProperties dcProps) throws UpdateException{
        configuredServers.addServer(dcProps);
    }

     /**
     * Method removes server configuration with specified identifier
     * @param name
     * @throws UpdateException
     */
    public void removeConfiguredServer(String name) throws UpdateException{
         // the configured dir is removed only if the server was removed from configuredServers
        if(configuredServers.delServer(name)){
            FileUtils.deldir(new File(getConfiguredDir(), name));
        }
        // The server's runtime subdirectory is removed from every collector, even if the server
        // was not in the configured list.
        for(Iterator iter = dcList.iterator();iter.hasNext();){ 
            DataCollector dc = (DataCollector)iter.next();
            FileUtils.deldir(new File(dc.getRuntimeDir(), name));
        }
    }
}
