package com.ibm.tivoli.logging.jflt.provider.jlog3;

import com.ibm.log.mgr.DataStoreConfig;
import com.ibm.log.mgr.DataStoreSupport;
import com.ibm.log.util.LogUtil;

/**
 * <p>
 *
 * <b>Description:</b><br>
 * <br>
 * This DataStore provides last resort hard coded configuration.
 * This should only be used if configuration cannot be obtained
 * from other sources.
 * </p>
 *
 */
public class LastResortCYNDataStore extends DataStoreSupport
{ 
    /** Copyright Notice */
    public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM\n\n" +
    "5724-L62\n\n" +
    "\ufffd Copyright IBM Corp. 2003 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    public static final String ID = "@(#)67   1.4   common/src/java/com/ibm/tivoli/logging/jflt/provider/jlog3/LastResortCYNDataStore.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 10/11/07 19:04:01";
    public static final String MAINT = "@(#) 177921 179691 180038";

   /**
    * Create a DataStore with hard coded configuration
    */
    public LastResortCYNDataStore()
    {
        // Runs in the constructor, so every entry exists as soon as the store is built; callers
        // never need a separate load step.
        setHardCodedConfig();
    }

    /**
     * Not persistent, so cannot save
     */
    public void saveConfig(boolean saveAll) throws Exception
    {
	// Nothing is written anywhere, whatever saveAll says; the call only reports a warning and
	// returns normally without throwing.
	String w = LogUtil.getLogMsg("WARN_CANNOT_SAVE_CFG");
	LogUtil.errorMsg(w);
    }
    
    /**
     * This uses the DataStoreConfig class to
     * build the hard coded settings.
     */
    protected void setHardCodedConfig()
    {
	DataStoreConfig cfg = null;

	// The core properties for jlog
	cfg = new DataStoreConfig();
	// This entry and every one below is registered under a name that the others refer to, so
	// renaming one means updating each listenerNames or formatterName that points at it.
	cfg.setProperty("name", "jlog");
	cfg.setProperty("logCmdPort", "0");
	// Each entry is flagged as loaded from a data store even though it is built in code, so it is
	// handled the same way as configuration read from a real source.
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add properties for a Common Logging logger
	cfg = new DataStoreConfig();
	cfg.setProperty("name", "CYN");
	cfg.setProperty("logging", "true");
	cfg.setProperty("className", "com.ibm.log.PDLogger");
	cfg.setProperty("productInstance", "3.1");
	cfg.setProperty("organization", "IBM");
	cfg.setProperty("product", "CYN");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add logger jlog.CYN.msg, using hard coded logger component name "CYN"
	cfg = new DataStoreConfig();
	cfg.setProperty("name", "CYN.msg");
	// This must match the name of the msg file handler added further down, or this logger has no
	// listener to write to.
	cfg.setProperty("listenerNames", "CYN.handler.file.msg");
	cfg.setProperty("level", "INFO");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add logger jlog.CYN.trc, using hard coded logger component name "CYN"
	cfg = new DataStoreConfig();
	cfg.setProperty("name", "CYN.trc");
	cfg.setProperty("listenerNames", "CYN.handler.file.trc");
	cfg.setProperty("level", "DEBUG_MIN");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add logger jlog.CYN.audit, using hard coded logger component name "CYN"
	cfg = new DataStoreConfig();
	cfg.setProperty("name", "CYN.audit");
	cfg.setProperty("listenerNames", "CYN.handler.file.audit");
	cfg.setProperty("level", "INFO");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a default file handler
	cfg = new DataStoreConfig();
        // The handler entries below set only a file name and formatter; they carry no className or
        // fileDir of their own, and this is the only handler entry that sets a directory.
        cfg.setProperty("name", "CYN.handler.file");
	cfg.setProperty("className", "com.ibm.log.FileHandler");
	cfg.setProperty("fileDir", "CYN/logs");
	// This must match the name of the PDXML formatter entry added below.
	cfg.setProperty("formatterName", "CYN.formatter.PDXML");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a file handler for msg
	cfg = new DataStoreConfig();
        cfg.setProperty("name", "CYN.handler.file.msg");
	cfg.setProperty("fileName", "msg.log");
	cfg.setProperty("formatterName", "CYN.formatter.PDXML.msg");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a file handler for trc
	cfg = new DataStoreConfig();
        cfg.setProperty("name", "CYN.handler.file.trc");
	cfg.setProperty("fileName", "trace.log");
	cfg.setProperty("formatterName", "CYN.formatter.PDXML.trc");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a file handler for audit
	cfg = new DataStoreConfig();
        cfg.setProperty("name", "CYN.handler.file.audit");
	cfg.setProperty("fileName", "audit.log");
	cfg.setProperty("formatterName", "CYN.formatter.PDXML.audit");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a formatter for PDXML logs
	cfg = new DataStoreConfig();
	cfg.setProperty("name","CYN.formatter.PDXML");
	cfg.setProperty("className","com.ibm.log.PDXMLFormatter");
	cfg.setProperty("singleComponent", "false");
	cfg.setProperty("singleProductId", "false");
	cfg.setProperty("singleProductInstance", "false");
	cfg.setProperty("singleServer", "false");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a formatter for PDXML logs in message log
	cfg = new DataStoreConfig();
	cfg.setProperty("name","CYN.formatter.PDXML.msg");
        cfg.setProperty("forceAsMessage", "true");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a formatter for PDXML logs in trace log
	cfg = new DataStoreConfig();
	cfg.setProperty("name","CYN.formatter.PDXML.trc");
	// This sets forceAsTrace, not forceAsMessage, as does the audit formatter below.
	cfg.setProperty("forceAsTrace", "true");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add a formatter for PDXML logs in audit log
	cfg = new DataStoreConfig();
	cfg.setProperty("name","CYN.formatter.PDXML.audit");
	// This uses the same forceAsTrace setting as the trc formatter above.
	cfg.setProperty("forceAsTrace", "true");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// A snap handler
	cfg = new DataStoreConfig();
	cfg.setProperty("name","CYN.handler.snap");
	cfg.setProperty("className","com.tivoli.log.JLogSnapHandler");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// A memory snap handler
	cfg = new DataStoreConfig();
	cfg.setProperty("name", "CYN.handler.memory.snap");
	cfg.setProperty("className", "com.tivoli.log.SnapMemoryHandler");
	cfg.setLoadedFromDataStore(true);
	addConfig(cfg);

	// Add loggers for the Monitor components, with logging disabled
        String tmxComps[] =
        {
	    "Core",
	    "Loading",
	    "Monitor",
	    "Timer",
	    "Relation",
	    "ModelMBean",
	    "Utils"
	};
        
        // Each component gets a full logger entry like CYN, sharing the trace handler and
        // DEBUG_MIN level, but with logging set to false; setting it true sends that component's
        // output to trace.log.
        for (int i=0; i < tmxComps.length; i++)
        {
            // A new object is needed on each pass, because addConfig keeps whatever object it is
            // given and reusing one would overwrite entries already added.
            cfg = new DataStoreConfig();
            cfg.setProperty("name"              , tmxComps[i]);
            cfg.setProperty("className"         , "com.ibm.log.PDLogger");
            cfg.setProperty("productInstance"   , "3.1");
            cfg.setProperty("organization"      , "IBM");
            cfg.setProperty("product"           , "CYN");
            cfg.setProperty("listenerNames"     , "CYN.handler.file.trc");
            cfg.setProperty("level"             , "DEBUG_MIN");
	    cfg.setProperty("logging"           , "false");
	    cfg.setLoadedFromDataStore(true);
	    addConfig(cfg);
	}
    }
        
}
