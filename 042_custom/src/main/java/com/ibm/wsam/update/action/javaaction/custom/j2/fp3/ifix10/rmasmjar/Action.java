package com.ibm.wsam.update.action.javaaction.custom.j2.fp3.ifix10.rmasmjar;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes the asm 3.0 jars from the toolkit/lib directory of the product.
 */
public class Action  extends ActionBean {
    
    /** The identifier for this class */
    public static final String ID = "@(#)05 1.1 installer-update/src/java/com/ibm/wsam/update/action/javaaction/custom/j2/fp3/ifix10/rmasmjar/Action.java, am_installer, itcam61_fp5if11, 2010604_FP5IF11 4/21/08 00:57:47 " ;
    /** The current maintenance code */
    public static final String MAINT = "@(#)";
    /** The copyright identifier */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd.\n\n5724-N95\n\n(C) Copyright Acme Ltd. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\n\n";

    private File dcHome = null;
    private File toolkitLib = null;
    /**
     * This list is never read or filled in the code shown.
     */
    List serverConfigures = new ArrayList();
    /**
     * The logger instance
     */
    private static Logger logger = Logger.get(Action.class);

    /**
     * Both paths come from the product directory of the update context, so init() must run before
     * removeJars().
     */
    private void init() throws UpdateException {
        // toolkit/lib is resolved relative to this product directory.
        dcHome = new File(getActionContext().getUpdateContext().getProductDir());
        toolkitLib = new File(dcHome, "toolkit/lib");

    }


    /**
     * Removes the asm 3.0 jars from the toolkit/lib directory of the product.
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#install()
     */
    public void install() throws UpdateException {
        // An UpdateException is logged and not rethrown, so this action never makes install fail.
        try {
            init();
            removeJars();

        } catch (UpdateException e) {
            logger.warn("Warning: fail to remove GC  properties from start script");
        }
    }
    
    private void removeJars() throws UpdateException{
        
        // If toolkit/lib is absent, install does nothing.
        if(toolkitLib.exists()){
            File[] libs = toolkitLib.listFiles();
            // listFiles() returns null on an I/O error. That case is treated the same as an empty
            // directory.
            if(libs!=null && libs.length>0){
                for (int i = 0; i < libs.length; i++) {
                    File lib = libs[i];
                    // Only these four exact, case-sensitive file names are removed. Other asm
                    // versions and all other jars are left in place.
                    if(lib.exists()
                        && (lib.getName().equals("asm-3.0.jar")
                           ||lib.getName().equals("asm-analysis-3.0.jar")
                           ||lib.getName().equals("asm-commons-3.0.jar")
                           ||lib.getName().equals("asm-tree-3.0.jar")
                        )){
                        // The result of delete() is ignored, so a jar that cannot be deleted stays
                        // without any log entry.
                        lib.delete();
                    }
                }
            }
        }
        
        
    }

    /**
     * Do nothing here for prepareInstall() phase 
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareInstall()
     */
    public void prepareInstall() throws UpdateException {
        
    }

    /**
     * Do nothing here for prepareUninstall() phase 
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#prepareUninstall()
     */
    public void prepareUninstall() throws UpdateException {
        
    }

    /**
     * Calls rollback(), which does nothing.
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackInstall()
     */
    public void rollbackInstall() throws UpdateException {
        // Install only deletes files and keeps no copy, so there is nothing to restore here.
        rollback();

    }

    /**
     * Do nothing here for Action rollbackUninstall() phase. 
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#rollbackUninstall()
     */
    public void rollbackUninstall() throws UpdateException {
        
    }

    /**
     * Calls rollback(), which does nothing.
     * @see com.ibm.wsam.update.action.javaaction.api.ActionBean#uninstall()
     * @exception UpdateException 
     */
    public void uninstall() throws UpdateException {
        // Uninstall does not bring the deleted jars back.
        rollback();
    }
    
    private void rollback() {
        // nothing to roll back
        
    }

    
    
    
    /**
     * Main to call install().
     * @param args
     */
    public static void main(String[] args) {
        // This instance runs install() directly, outside the update framework's normal phase
        // sequence.
        Action action = new Action();
        try {
            action.install();
        } catch (UpdateException e) {
            e.printStackTrace();
        }
    }

}
