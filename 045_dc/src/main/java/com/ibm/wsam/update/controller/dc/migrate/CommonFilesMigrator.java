package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.controller.dc.DataCollector;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.EnhancedProperties;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Carries the custom settings common to all servers of a data collector home over to a newer
 * home: the files of <home>/itcamdc/etc/custom.
 */
public class CommonFilesMigrator {

    private static final Logger logger = Logger.get(CommonFilesMigrator.class);

    private static final char FSEP = File.separatorChar;
    private static final String COMMON_CUSTOM_DIR = "itcamdc" + FSEP + "etc" + FSEP + "custom";
    private static final String PROPERTIES_SUFFIX = ".properties";

    public static void migrate(DataCollector to, DataCollector from) throws UpdateException {
        migrateCustomDir(new File(from.getHomeDir(), COMMON_CUSTOM_DIR), new File(to.getHomeDir(), COMMON_CUSTOM_DIR));
    }

    /**
     * Carries a custom directory over to a newer version: a properties file the new version has
     * too keeps its own keys and takes the old values; every other file is copied.
     */
    static void migrateCustomDir(File from, File to) throws UpdateException {
        File[] files = from.listFiles();
        if (files == null) {
            logger.info("No custom settings in {0}", from.getPath());
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (files[i].isDirectory()) {
                migrateCustomDir(files[i], target);
            } else if (isProperties(files[i]) && target.isFile()) {
                mergeProperties(files[i], target, true, true);
            } else {
                logger.info("Copying {0} to {1}", files[i].getPath(), target.getPath());
                FileUtils.copy(files[i], target);
            }
        }
    }

    static boolean isProperties(File file) {
        return file.isFile() && file.getName().endsWith(PROPERTIES_SUFFIX);
    }

    /**
     * Sets the values of source in target, keeping the target's comments and order. With
     * overwrite the keys target has take the source values; with addNew the keys target lacks
     * are added.
     */
    static void mergeProperties(File source, File target, boolean overwrite, boolean addNew) throws UpdateException {
        Properties sourceProps = FileUtils.loadProperties(source.getPath());
        EnhancedProperties targetProps = new EnhancedProperties();
        try {
            targetProps.load(target.getPath());
            for (Enumeration e = sourceProps.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                boolean has = targetProps.getProperty(key) != null;
                if (has ? overwrite : addNew) {
                    targetProps.setProperty(key, sourceProps.getProperty(key));
                }
            }
            logger.info("Migrating properties from {0} to {1}", source.getPath(), target.getPath());
            targetProps.store(target.getPath());
        } catch (IOException e) {
            throw new UpdateException("Cannot migrate {0} to {1}", source.getPath(), target.getPath(), e);
        }
    }
}
