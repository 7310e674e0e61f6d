/*
 * Persists the product's update state in state.properties inside the file service's update
 * directory, as three string properties: the state name, the updates text and a log file path.
 * read starts from state none with empty strings, then overlays values from the file if it exists.
 * write stores the current fields, replacing the file, and remove deletes it, failing if it still
 * exists afterwards. Numeric state codes 0 to 4 are turned into names and back through a fixed
 * array and a map.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

/**
 * Holds the information about product update state. 
 */
class UpdateState {

    /**
     * These codes double as indices into stateIdToName, so they must stay 0 to 4 with no gaps. A
     * value outside that range makes write and getStateName throw ArrayIndexOutOfBoundsException.
     */
    static final int STATE_NONE                 = 0;
    static final int STATE_INSTALL_PREPARED     = 1;
    static final int STATE_INSTALLING           = 2;
    static final int STATE_UNINSTALL_PREPARED   = 3;
    static final int STATE_UNINSTALLING         = 4;

    private static final String STATE_NAME_NONE = "none";
    private static final String STATE_NAME_INSTALL_PREPARED = "installPrepared";
    private static final String STATE_NAME_INSTALLING       = "installing";
    private static final String STATE_NAME_UNINSTALL_PREPARED = "uninstallPrepared";
    private static final String STATE_NAME_UNINSTALLING     = "uninstalling";

    /**
     * Indexed by state code and used when writing; e.g. code 1 is stored as "installPrepared".
     */
    private static final String[] stateIdToName = new String[5];
    static {
        stateIdToName[STATE_NONE]               = STATE_NAME_NONE;
        stateIdToName[STATE_INSTALL_PREPARED]   = STATE_NAME_INSTALL_PREPARED;
        stateIdToName[STATE_INSTALLING]         = STATE_NAME_INSTALLING;
        stateIdToName[STATE_UNINSTALL_PREPARED] = STATE_NAME_UNINSTALL_PREPARED;
        stateIdToName[STATE_UNINSTALLING]       = STATE_NAME_UNINSTALLING;
    }

    /**
     * Inverse of stateIdToName, used when reading; e.g. "uninstalling" gives 4.
     */
    private static final HashMap stateNameToId = new HashMap();
    static {
        stateNameToId.put(STATE_NAME_NONE,   new Integer(STATE_NONE));
        stateNameToId.put(STATE_NAME_INSTALL_PREPARED, new Integer(STATE_INSTALL_PREPARED));
        stateNameToId.put(STATE_NAME_INSTALLING,       new Integer(STATE_INSTALLING));
        stateNameToId.put(STATE_NAME_UNINSTALL_PREPARED, new Integer(STATE_UNINSTALL_PREPARED));
        stateNameToId.put(STATE_NAME_UNINSTALLING,       new Integer(STATE_UNINSTALLING));
    }

    /**
     * The state file's name, and below it the keys stored in that file.
     */
    private static final String STATE_FILE  = "state.properties";
    private static final String PROP_STATE  = "state";
    private static final String PROP_UPDATES= "updates";
    private static final String PROP_LOG_FILE = "log";
    
    private int                 state;
    private String              updates;
    private String              logFile;

    /**
     * A missing state file is not an error; the result then keeps the defaults set in the
     * constructor.
     */
    static UpdateState read(UpdateContext cxt) throws UpdateException {
        UpdateState updateState = new UpdateState();
        updateState.load(cxt);
        return updateState;
    }

    /**
     * c'tor
     */
    UpdateState() {
        // These are the values a fresh state has when there is no file, and the fallbacks for any
        // key the file lacks.
        state = STATE_NONE;
        updates = "";
        logFile = "";
    }

    private void load(UpdateContext cxt) throws UpdateException {

        File file = new File(getFile(cxt));
        // An absent file returns with the defaults in place, while a file that exists but cannot
        // be read throws UpdateException.
        if (!file.exists()) {
            return;
        }
        FileInputStream is = null;
        Properties props;
        try {
            is = new FileInputStream(getFile(cxt));
            props = new Properties();
            props.load(is);
            is.close();
        } catch (Exception e) {
            throw new UpdateException(
                    "Failed to load properties from file {0}: {1}",
                    getFile(cxt) ,e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        // For example, state=installing gives 2. A missing key reads as none, and an unrecognised
        // name also becomes none rather than failing.
        String stateName = props.getProperty(PROP_STATE, STATE_NAME_NONE);
        Integer stateId  = (Integer) stateNameToId.get(stateName);
        if (stateId == null) {
            state = STATE_NONE;
        } else {
            state = stateId.intValue();
        }
        updates = props.getProperty(PROP_UPDATES, "");
        logFile = props.getProperty(PROP_LOG_FILE, "");
    }

    /**
     * The path is rebuilt from the context's file service on every call, so it always follows the
     * current update directory.
     */
    private static String getFile(UpdateContext cxt) throws UpdateException {
        return cxt.getFileService().getUpdateDir()
                + File.separator
                + STATE_FILE;
    }

    /**
     * All three keys are written every time. state must be a valid array index, and updates and
     * logFile must not be null, because Properties.setProperty rejects null values.
     */
    void write(UpdateContext cxt) throws UpdateException {

        new File(getFile(cxt));
        Properties props = new Properties();
        props.setProperty(PROP_STATE,   stateIdToName[state]);
        props.setProperty(PROP_UPDATES, updates);
        props.setProperty(PROP_LOG_FILE,logFile);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(getFile(cxt));
            props.store(os, "");
            os.close();
        } catch (Exception e) {
            throw new UpdateException(
                    "Failed to store properties {0}: {1}",
                    getFile(cxt) ,e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    String getUpdates() {
        return updates;
    }

    void setUpdates(String updates) {
        this.updates = updates;
    }

    String getLogFile() {
        return logFile;
    }

    void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    /**
     * True only for the two in-progress codes, 2 and 4. None and both prepared states give false.
     */
    boolean isFailedRollback() {
        return state == STATE_INSTALLING || state == STATE_UNINSTALLING;
    }

    /**
     * The result of delete is not used. Success is judged by the file no longer existing, so a
     * file that was already absent passes.
     */
    public static void remove(UpdateContext updateContext) 
    throws UpdateException {
        File f = new File(getFile(updateContext));
        f.delete();
        if (f.exists()) {
            throw new UpdateException("Can''t remove file {0}", f);
        }
    }

    /**
     * Same array lookup as write, e.g. 3 gives "uninstallPrepared"; a code outside 0 to 4 throws.
     */
    public static String getStateName(int state){
        return stateIdToName[state];
    }
}
