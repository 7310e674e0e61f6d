package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

/**
 * Brings the custom settings of a server back into the runtime directory it had in an older
 * data collector home, which is used again.
 */
public class RuntimeFilesBackMigrator {

    private static final Logger logger = Logger.get(RuntimeFilesBackMigrator.class);

    /**
     * The custom property files of the older runtime take the values set in the newer runtime
     * for the keys the older version knows; keys and files only the newer version has are left
     * out.
     */
    public static void migrate(Server server) throws UpdateException {
        File from = new File(server.getPreviousProperty("RUNTIME_DIR"), RuntimeFilesMigrator.CUSTOM_DIR);
        File to = new File(server.getProperty("RUNTIME_DIR"), RuntimeFilesMigrator.CUSTOM_DIR);
        logger.info("Migrating custom settings back from {0}", from.getPath());
        migrateBack(from, to);
    }

    private static void migrateBack(File from, File to) throws UpdateException {
        File[] files = to.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            File source = new File(from, files[i].getName());
            if (files[i].isDirectory()) {
                migrateBack(source, files[i]);
            } else if (CommonFilesMigrator.isProperties(files[i]) && source.isFile()) {
                CommonFilesMigrator.mergeProperties(source, files[i], true, false);
            }
        }
    }
}
