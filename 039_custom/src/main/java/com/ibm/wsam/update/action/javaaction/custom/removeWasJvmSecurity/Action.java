/*
 * Runs install.py or uninstall.py from the action's directory by passing the script path and a
 * Dc.GetArgs subclass to Dc.runJacl. Each subclass allows a launch only when the input's
 * APPSERVER_VERSION starts with "61". The install variant passes the cell name taken from the
 * server's APP_SERVER_NAMES as its only argument, and the uninstall variant passes none. Each
 * rollback runs the opposite operation and swallows any exception.
 */
package com.ibm.wsam.update.action.javaaction.custom.removeWasJvmSecurity;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class Action extends ActionBean {
    
    private static final String PARAM_SERVER_VER="APPSERVER_VERSION";
    private static final String APP_SERVER_NAMES = "APP_SERVER_NAMES";
    private static final String SERVER_VER_VALUE = "61";
    
    private static final String SCRIPT_INSTALL_NAME= "install.py";
    private static final String SCRIPT_UNINSTALL_NAME= "uninstall.py";

    public void install() throws UpdateException {
        runScript(SCRIPT_INSTALL_NAME,new GetJaclArgsInstall()); 

    }

    public void uninstall() throws UpdateException {
        runScript(SCRIPT_UNINSTALL_NAME,new GetJaclArgsUninstall()); 

    }
    /**
     * Run a script with dc runJacl method. 
     * @param scriptName The name of script to run.
     * @param getArgs the class to provide arguments for the script. 
     */
    private void runScript(String scriptName, Dc.GetArgs getArgs) throws UpdateException {
        String scriptPath =  getActionContext().getActionDir()+File.separator+scriptName;
        
        //convert back slash to forward slash.
        scriptPath = scriptPath.replace('\\', '/');
        
        Dc.runJacl(getActionContext(), scriptPath, getArgs);
    }

    
    private class GetJaclArgsInstall extends Dc.GetArgs {
        public boolean checkLaunch(Properties dcInput) {
            // APPSERVER_VERSION must be present in the input; only values beginning with "61"
            // allow a launch, so "6.1" does not.
            return dcInput.getProperty(PARAM_SERVER_VER).startsWith(SERVER_VER_VALUE);
        }
        public ArrayList getArgs(Server server) throws UpdateException {
            // The cell name is the single argument given to install.py.
            String cell = getCellName(server);
            ArrayList args = new ArrayList();
            args.add(cell);
            return args;
        }        
    }

    private class GetJaclArgsUninstall extends Dc.GetArgs {
        public boolean checkLaunch(Properties dcInput) {
            return dcInput.getProperty(PARAM_SERVER_VER).startsWith(SERVER_VER_VALUE);
        }
        public ArrayList getArgs(Server server) throws UpdateException {
            return new ArrayList();
        }        
    }
    
    
    private String getCellName(Server server) {
        String val = server.getProperties().getProperty(APP_SERVER_NAMES);
        //cell name is the second field separated by "/"
        int indx1 = val.indexOf("/")+1;
        int indx2 = val.indexOf("/",indx1);                
        
        return val.substring(indx1,indx2); 
        
    }

    public void prepareInstall() throws UpdateException {}
    /**
     * Rolling back an install runs the uninstall script; any exception is swallowed, so the
     * rollback itself never fails.
     */
    public void rollbackInstall() throws UpdateException {
        try {
            uninstall();       
        } catch (Exception ue) {}
    }
    public void prepareUninstall() throws UpdateException {}
    /**
     * Rolling back an uninstall runs the install script again, with exceptions likewise ignored.
     */
    public void rollbackUninstall() throws UpdateException {
        try {
            install();       
        } catch (Exception ue) {}
    }

}
