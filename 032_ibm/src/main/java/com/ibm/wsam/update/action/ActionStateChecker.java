/*
 * Records the progress of one update action as empty mark files in an "actions" folder next to the
 * action directory, and reads that progress back. markPerforming is meant to run before an
 * action's work and markPerformed after it; each creates one mark file for the action and deletes
 * the other three. Install and rollback-of-uninstall share the install marks, and uninstall and
 * rollback-of-install share the uninstall marks. getActionState turns the marks present into a
 * state code, and needToPerformRollback uses that code to decide whether a rollback has anything
 * to undo.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Tracks the state of an action through mark files kept next to the action directory.
 */
public class ActionStateChecker {

    /**
     * The Class object is loaded by name on first use and cached in actionStateCheckerClass, so
     * any later read of that field reuses it.
     */
    private static Logger logger = Logger.get(
        (ActionStateChecker.actionStateCheckerClass == null) ?
            (ActionStateChecker.actionStateCheckerClass = loadClass("com.ibm.wsam.update.action.ActionStateChecker")) : ActionStateChecker.actionStateCheckerClass);

    /**
     * State codes returned by getActionState; STATE_NONE means no mark file exists for the action.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_INSTALLING = 1;
    public static final int STATE_INSTALLED = 2;
    public static final int STATE_UNINSTALLING = 3;
    public static final int STATE_UNINSTALLED = 4;



    /**
     * The in-progress mark is created before the other marks are deleted. Any action code other
     * than the four listed leaves the files untouched.
     */
    public static void markPerforming(PerformerContext context){
        int action = context.getUpdateContext().getAction();
        int actionId = context.getActionInfo().getActionId();
        String actionDir = context.getActionDir();
        switch (action) {
        case UpdateContext.ACTION_INSTALL:
        case UpdateContext.ACTION_ROLLBACK_UNINSTALL:
            createFile(getInstallingFileName(actionId, actionDir));

            deleteFile(getUninstallingFileName(actionId, actionDir));
            deleteFile(getInstalledFileName(actionId, actionDir));
            deleteFile(getUninstalledFileName(actionId, actionDir));

            break;

        case UpdateContext.ACTION_UNINSTALL:
        case UpdateContext.ACTION_ROLLBACK_INSTALL:
            createFile(getUninstallingFileName(actionId, actionDir));

            deleteFile(getInstallingFileName(actionId, actionDir));
            deleteFile(getInstalledFileName(actionId, actionDir));
            deleteFile(getUninstalledFileName(actionId, actionDir));

            break;
        }
    }

    /**
     * The completion mark is created before the in-progress mark is removed. Since getActionState
     * checks completion marks first, the action reads as finished as soon as that file exists.
     */
    public static void markPerformed(PerformerContext context){
        int action = context.getUpdateContext().getAction();
        int actionId = context.getActionInfo().getActionId();
        String actionDir = context.getActionDir();
        switch (action) {
        case UpdateContext.ACTION_INSTALL:
        case UpdateContext.ACTION_ROLLBACK_UNINSTALL:
            createFile(getInstalledFileName(actionId, actionDir));
            deleteFile(getInstallingFileName(actionId, actionDir));
            deleteFile(getUninstalledFileName(actionId, actionDir));
            deleteFile(getUninstallingFileName(actionId, actionDir));

            break;

        case UpdateContext.ACTION_UNINSTALL:
        case UpdateContext.ACTION_ROLLBACK_INSTALL:
            createFile(getUninstalledFileName(actionId, actionDir));
            deleteFile(getUninstallingFileName(actionId, actionDir));
            deleteFile(getInstalledFileName(actionId, actionDir));
            deleteFile(getInstallingFileName(actionId, actionDir));

            break;
        }
    }

    /**
     * A rollback is needed only if the action it undoes either finished or at least started. For
     * example, rolling back an install when only action.7.installing exists gives
     * STATE_INSTALLING, so the method returns true. With no marks (STATE_NONE), or for a
     * non-rollback action, it returns false.
     */
    public static boolean needToPerformRollback(PerformerContext context){
        boolean res = false;

        int action = context.getUpdateContext().getAction();
        int actionId = context.getActionInfo().getActionId();
        String actionDir = context.getActionDir();

        switch (action) {
        case UpdateContext.ACTION_ROLLBACK_INSTALL:
            res = (getActionState(actionId, actionDir) == STATE_INSTALLED);
            if (!res) {
                res = (getActionState(actionId, actionDir) == STATE_INSTALLING);
            }
            break;

        case UpdateContext.ACTION_ROLLBACK_UNINSTALL:
            res = (getActionState(actionId, actionDir) == STATE_UNINSTALLED);
            if (!res) {
                res = (getActionState(actionId, actionDir) == STATE_UNINSTALLING);
            }
            break;
        }

        return res;

    }

    /**
     * If several marks exist, the first found wins in this order: installed, uninstalled,
     * installing, uninstalling. For example, with both .installed and .installing present, the
     * result is STATE_INSTALLED (2).
     */
    public static int getActionState(int actionId, String actionDir){
        int state = STATE_NONE;

        if (isFileExist(getInstalledFileName(actionId, actionDir))){
            state = STATE_INSTALLED;
        }
        else if (isFileExist(getUninstalledFileName(actionId, actionDir))){
            state = STATE_UNINSTALLED;
        }
        else if (isFileExist(getInstallingFileName(actionId, actionDir))){
            state = STATE_INSTALLING;
        }
        else if (isFileExist(getUninstallingFileName(actionId, actionDir))){
            state = STATE_UNINSTALLING;
        }

        return state;
    }

    private static void createFile(String name){
        // Creates the "actions" folder if it is missing, because FileOutputStream cannot create
        // parent directories.
        new File(new File(name).getParent()).mkdirs();
        try {
            // Opening and closing the stream leaves an empty file, and truncates one that already
            // exists.
            new FileOutputStream(name).close();
        } catch (IOException e) {
            // A failure is only logged, so callers carry on as if the mark had been written.
            logger.error("Error creating a mark file {0}.", new String[]{name},e);
        }
    }

    private static void deleteFile(String name){
        // The boolean result is ignored, so deleting a mark that does not exist has no effect.
        new File(name).delete();
    }

    private static boolean isFileExist(String name){
        // isFile is false for a directory, so a folder with the mark's name does not count as a
        // mark.
        return new File(name).isFile();
    }


    /**
     * The folder is a sibling of actionDir, not inside it. For example, actionDir "/opt/upd/a1"
     * and id 7 give "/opt/upd/actions/action.7".
     */
    private static String getBaseFileName(int actionId, String actionDir){
        return
            new StringBuffer()
                .append(new File(actionDir).getParent())
                .append(File.separator)
                .append("actions")
                .append(File.separator)
                .append("action.")
                .append(actionId).toString();
    }

    /**
     * For example, "/opt/upd/actions/action.7.installed"; the other three suffixes follow the same
     * pattern.
     */
    private static String getInstalledFileName(int actionId, String actionDir){
        return
            new StringBuffer()
                .append(getBaseFileName(actionId, actionDir))
                .append(".installed").toString();
    }

    private static String getUninstalledFileName(int actionId, String actionDir){
        return
            new StringBuffer()
                .append(getBaseFileName(actionId, actionDir))
                .append(".uninstalled").toString();
    }

    private static String getInstallingFileName(int actionId, String actionDir) {
        return
            new StringBuffer()
                .append(getBaseFileName(actionId, actionDir))
                .append(".installing").toString();
    }

    private static String getUninstallingFileName(int actionId, String actionDir) {
        return
            new StringBuffer()
                .append(getBaseFileName(actionId, actionDir))
                .append(".uninstalling").toString();
    }

    static Class actionStateCheckerClass;

    /**
     * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError, so this
     * can be called from the static logger initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(((e.getMessage())));
        }
    }

}
