package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;

/**
 * Carries the settings of a server's previous runtime directory over to the runtime directory
 * just configured in a newer data collector home.
 */
public class RuntimeFilesMigrator {

    private static final Logger logger = Logger.get(RuntimeFilesMigrator.class);

    static final String CUSTOM_DIR = "custom";

    /**
     * Mandatory settings: the keys of the previous runtime's property files that the new
     * configuration does not set are added to the new files. Custom settings (custom true): the
     * custom directory (toolkit_custom.properties and the other custom files) is carried over,
     * the old values winning.
     */
    public static void migrate(Server server, boolean custom) throws UpdateException {
        File from = new File(server.getPreviousProperty("RUNTIME_DIR"));
        File to = new File(server.getProperty("RUNTIME_DIR"));
        File[] files = from.listFiles();
        if (files == null) {
            logger.warn("No previous runtime directory {0}", from.getPath());
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File target = new File(to, files[i].getName());
            if (CommonFilesMigrator.isProperties(files[i]) && target.isFile()) {
                CommonFilesMigrator.mergeProperties(files[i], target, false, true);
            }
        }
        if (custom) {
            CommonFilesMigrator.migrateCustomDir(new File(from, CUSTOM_DIR), new File(to, CUSTOM_DIR));
        }
    }
}
