/*
 * Drives data collector updates for one root directory: init builds a controller, creates an
 * update context whose product.location is that root, initializes the shared DCRepository, and
 * passes the controller to the inherited static init. updateDataCollector prepares a collector
 * once, migrating common files from the collector ordered just below it. update moves a server to
 * a target collector, in one step going forward or up to two steps going back. Each step rewrites
 * the server properties, configures or back-migrates runtime files, updates WAS paths and saves
 * the repository. Instance methods read DCRepository.getInstance(), so the repository must be
 * initialized before they run.
 */
package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.controller.UpdateContextImpl;
import com.ibm.wsam.update.controller.UpdateController;
import com.ibm.wsam.update.controller.dc.migrate.CommonFilesMigrator;
import com.ibm.wsam.update.controller.dc.migrate.RuntimeFilesBackMigrator;
import com.ibm.wsam.update.controller.dc.migrate.RuntimeFilesMigrator;
import com.ibm.wsam.update.controller.dc.reconfig.WASDCPathUpdater;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.FileUtils;

import java.util.HashMap;
import java.util.Properties;

public class DCUpdateController extends UpdateController{
                
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-L62\n\n" +
        "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
        "@(#)33   1.14   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCUpdateController.java, itcam.installer-update, itcam_wr_7102, 201102241319 5/25/10 07:29:25\n\n";
        
     public static final String ID =
        "@(#)33   1.14   itcam.installer/update/java/com/ibm/wsam/update/controller/dc/DCUpdateController.java, itcam.installer-update, itcam_wr_7102, 201102241319 5/25/10 07:29:25";
        
     public static final String MAINT = "@(#) ";
    
    private static final Logger logger = Logger.get(DCUpdateController.class);
    
    private static final String MIGRATE_COMMON_SETTINGS = "MIGRATE_COMMON_SETTINGS";

    /**
     * Error callback contract: onError answers RETRY or CANCEL for a failure on a given server.
     */
    public interface Listener{
    	public static final int RETRY = 1;
        public static final int CANCEL = 2;
        int onError(UpdateException exception, Server server);
    }
    
    public interface IConfigurator{
        public void configure(Server server, DataCollector dataCollector, boolean isLatestVersion) throws UpdateException;
    }
    private IConfigurator configurator;
    private String dcRoot;
    /**
     * The default listener answers CANCEL to every error, so nothing is retried unless setListener
     * installs another one.
     */
    private Listener listener = new Listener(){
        public int onError(UpdateException exception, Server server){
        	return CANCEL;
        }
    };

    /**
     * A non-null context is used as given; otherwise a new one is built from props, where
     * product.location is dcRoot. DCRepository.init then creates the repository, or refreshes it
     * if it already exists.
     */
    private DCUpdateController(String dcRoot, UpdateContextImpl updateContext, boolean initLogging) throws UpdateException {
        this.dcRoot = dcRoot;
        Properties props = new Properties();
        props.setProperty("product.location", dcRoot);
        if (updateContext != null) {
            this.updateContext = updateContext;
        } else {
            this.updateContext = new UpdateContextImpl(props, initLogging); 
        }
        DCRepository.init(dcRoot);
    }
    
    /**
     * Sets neither dcRoot nor the context and does not initialize DCRepository.
     */
    public DCUpdateController(){
    }
    
    public static DCUpdateController init(String dcRoot) throws UpdateException{
        return init(dcRoot, true);
    }

    public static DCUpdateController init(String dcRoot, boolean initLogging) throws UpdateException{
        // The static init always passes a null context, so each controller built here gets a fresh
        // UpdateContextImpl.
        DCUpdateController updateController = new DCUpdateController(dcRoot, null, initLogging);
        init(updateController);
        return updateController;
    }


    public String getDcRoot() {
		return dcRoot;
	}

	/**
     * Closes update controller
     */
    public static void close(){
        // Only hands null to the superclass init; the DCRepository singleton is left as it is.
        UpdateController.init(null);
    }
    
    /**
     * Set new listener for this controller to receive errors notifications.
     * @param listener - new listener
     */
    public void setListener(Listener listener){
    	this.listener = listener;
    }
    
    /**
     * Returns current listener
     * @return listener.
     */
    public Listener getListener(){
    	return this.listener;
    }

    
    public Server[] getConfiguredServers(){
    	return DCRepository.getInstance().getConfigured();
    }

    
    /**
     * Will prepare specified DataCollector for update. All previous settings (if any)
     * will be migrated to new version.
     * @param collector - Data collector to prepare.
     * @throws UpdateException
     */
    public void updateDataCollector(DataCollector collector, boolean migrate) throws UpdateException {
        // The isPrepared guard makes preparation run once per collector. setPrepared is reached
        // only after migration, if any, has finished, because CommonFilesMigrator exceptions
        // propagate.
        if(collector.isPrepared()){
            logger.info("The data collector {0} is already prepared", collector.getHomeDir());
        }
        else{
            logger.info("Preparing data collector {0}", collector.getHomeDir());
            if(migrate){
                // The previous collector is the one just below this one in the repository's
                // version-ordered list.
                DataCollector prevDC = DCRepository.getInstance().getPreviousDataCollector(collector);
                if(prevDC == null){
                    logger.info("No previous data collector found");
                }
                else{
                    logger.info("Migrating custom settings from {0}", prevDC.getHomeDir());
                    CommonFilesMigrator.migrate(collector, prevDC);
                    logger.info("Custom settings migration were migrated");
                }
            }
            else{
                logger.info("Custom settings migration is skipped");
            }
            collector.setPrepared();
        }
    }

    /**
     * Universal method that performs update or rollback to specified DataCollector version
     * for given server.
     * @param server - server to configure
     * @param collector - DataCollector that will be placed on top of Server's configuration.
     * @param migrate - to migrate or not configuration from the previous DataCollector
     * @throws UpdateException
     */
    public void update(Server server, DataCollector collector, boolean migrate) throws UpdateException {
    	DataCollector dcFrom = DCRepository.getInstance().getDataCollector(server);
    	// isForward is true only when the target version is strictly newer; an equal version takes
    	// the backward path.
    	boolean isForward = dcFrom.getVersion().compareTo(collector.getVersion()) < 0;
        if(!isForward){
            DataCollector dc = collector;
            while(!dc.hasRuntimeDirFor(server)){
            	DataCollector prevdc = DCRepository.getInstance().getPreviousDataCollector(dc);
                if(prevdc == null)
                	break;
                dc = prevdc;
            }
            boolean needSecondStep = !dc.equals(collector);
            // The first step reuses existing runtime files when dc has them. The second step runs
            // as a forward step, so it configures the target and applies the migrate choice.
            oneStepUpdate(server, dc, false, false, needSecondStep); //first step
            if (!dc.equals(collector)){
                oneStepUpdate(server, collector, migrate, true, false);//second step
            }
        }
        else{
            oneStepUpdate(server, collector, migrate, true, false);
        }
    }

    /**
     * One move of the server onto a collector: build new properties for the collector's home,
     * apply them with migrateTo, produce the runtime files, then persist.
     */
    private void oneStepUpdate(Server server, DataCollector collector, boolean migrate, boolean isForward, boolean isTemporal) throws UpdateException {
        try {
            Properties props = new Properties();
            // Works on a separate Properties copy, so updateProperties edits the copy rather than
            // the server's own map before migrateTo applies it.
            props.putAll(new HashMap(server.getProperties()));
            Server.updateProperties(props, collector.getHomeDir());
        	server.migrateTo(props);
        	// Configures when going forward, or when the target has no runtime directory for this
        	// server yet. Otherwise the existing files are restored by RuntimeFilesBackMigrator.
        	if(isForward || !collector.hasRuntimeDirFor(server))
        	{
	            // This check sits only in the configuring branch, so a pure back-migration step
	            // works without a configurator.
	            if(configurator == null){
	                throw new UpdateException("Configurator was not set");
	            }
	            configurator.configure(server, collector, false);
	            // migrate chooses between migrating custom settings (true) and only mandatory ones
	            // (false).
	            if(migrate){
	                logger.info("Migrating custom settings from {0}", collector.getHomeDir());
                    RuntimeFilesMigrator.migrate(server, true);
	                logger.info("Custom settings migration were migrated");
	            }	
	            else{
	                logger.info("Migrating mandatory settings from {0}", collector.getHomeDir());
                    RuntimeFilesMigrator.migrate(server, false);
	                logger.info("Mandatory settings migration were migrated");
	            }
                copyPreviousFiles(server);
        	}else
	        	RuntimeFilesBackMigrator.migrate(server);
            // Both branches finish here. save rewrites configuredServers.xml from all servers and
            // then refreshes the repository.
            WASDCPathUpdater.update(updateContext, server, collector);
            DCRepository.getInstance().save();
        } catch (UpdateException ue) {
            // The exception is rethrown after revert, so update() stops before running a second
            // step.
            logger.error("Exception occured while update.", ue);
            //undo all changes
            server.revert();
            throw ue;
        }
    }

    /**
     * Copies the DataCollector id file from the previous runtime directory.
     * @param server
     * @throws UpdateException
     */
    private void copyPreviousFiles(Server server) throws UpdateException{
        // Coping id file into new RUNTIME_DIR
        String srcIDFile = server.getPreviousProperty("RUNTIME_DIR") 
                + "/" + "id";
        // Both paths are joined with "/" whatever the platform separator is. A failed copy is only
        // logged as a warning and does not stop the step.
        String dstIDFile = server.getProperty("RUNTIME_DIR") 
                + "/" + "id";
        boolean succes = FileUtils.copy(srcIDFile, dstIDFile);
        if(!succes)
            logger.warn("Can''t copy DC id file: {0}", srcIDFile);
    }

    /**
     * Returns current DataCollectors configurator.
     * @return configurator.
     */
    public IConfigurator getConfigurator() {
        return configurator;
    }

    
    /**
     * Sets DataCollector configurator for use during update.
     * @param configurator - Configurator object which responsible for DataCollector specific configuration
     */
    public void setConfigurator(IConfigurator configurator) {
        this.configurator = configurator;
    }

    protected void install() throws UpdateException{
        // The superclass install runs first, and the repository is then re-scanned so that a newly
        // installed collector is found.
        super.install();
        DCRepository.init(updateContext.getProductDir());
        if(updateContext.isDcProduct()) {
            // MIGRATE_COMMON_SETTINGS defaults to "true". Boolean.valueOf is true only for "true"
            // in any case, so any other value turns migration off.
            boolean migrationFlag = Boolean.valueOf(updateContext.getInputProperty(MIGRATE_COMMON_SETTINGS, "true"));
            String newVersion = updateContext.getNewProductVersion().getVersionString();
            // The collector is looked up by the new product version string among those found by
            // the re-scan just above.
            DataCollector newDC = DCRepository.getInstance().getDataCollectorByVer(newVersion);
            updateDataCollector(newDC, migrationFlag);
        }
    }
}
