package com.ibm.wsam.update.controller.dc;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * One data collector home found under the root: <home>/itcamdc/etc/version.properties gives its
 * version, <home>/runtime/<RUNTIME_NAME> is the runtime directory of each server configured with
 * it.
 */
public class DataCollector implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final char FSEP = File.separatorChar;
    private static final String RUNTIME_SUBDIR = "runtime";
    /** Marker written once the home is prepared (its common settings migrated). */
    private static final String PREPARED_MARKER = "itcamdc" + FSEP + "etc" + FSEP + "dc.prepared";

    private String homeDir;
    private DCRepository repository;
    private UpdateVersion version;

    public DataCollector(String homeDir, DCRepository repository) {
        this.homeDir = homeDir;
        this.repository = repository;
        refresh();
    }

    /**
     * Reads the version again from the version file.
     */
    public void refresh() {
        version = new UpdateVersion();
        try {
            version.setUpdateVersion(DCVersion.getDCVersion(homeDir));
        } catch (UpdateException e) {
            // DCVersion only builds well-formed versions
            throw new IllegalStateException(e.getMessage());
        }
    }

    public String getHomeDir() {
        return homeDir;
    }

    public UpdateVersion getVersion() {
        return version;
    }

    public String getRuntimeDir() {
        return homeDir + FSEP + RUNTIME_SUBDIR;
    }

    /**
     * True if this home already holds a runtime directory for the server.
     */
    public boolean hasRuntimeDirFor(Server server) {
        return new File(getRuntimeDir(), server.getProperty("RUNTIME_NAME")).isDirectory();
    }

    public boolean isPrepared() {
        return new File(homeDir, PREPARED_MARKER).exists();
    }

    public void setPrepared() throws UpdateException {
        File marker = new File(homeDir, PREPARED_MARKER);
        try {
            marker.createNewFile();
        } catch (IOException e) {
            throw new UpdateException("Cannot mark the data collector {0} as prepared", homeDir, e);
        }
    }

    /**
     * True if no configured server uses this home.
     */
    public boolean isUnused() {
        Server[] servers = repository.getConfigured();
        for (int i = 0; i < servers.length; i++) {
            if (equals(repository.getDataCollector(servers[i])))
                return false;
        }
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof DataCollector && homeDir.equals(((DataCollector) o).homeDir);
    }

    public int hashCode() {
        return homeDir.hashCode();
    }

    public String toString() {
        return homeDir + " (" + version + ")";
    }
}
