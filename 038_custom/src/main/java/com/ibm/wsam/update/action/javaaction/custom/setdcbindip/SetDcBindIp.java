/*
 * Rewrites the java.rmi.server.hostname key in the data collector properties files when the input
 * property dc.bind.hostname is set. prepareInstall records each file's old value in dcProps before
 * changing it, and prepareUninstall uses those records to put the old values back. The restore
 * works only if prepareInstall ran first on the same object, because dcProps is filled only there.
 * install runs setDcBindIp.jacl from the action directory through Dc.runJacl, passing each server
 * its WS_HOST value as appserver.rmi.host.
 */
package com.ibm.wsam.update.action.javaaction.custom.setdcbindip;

import com.ibm.wsam.update.action.javaaction.api.ActionBean;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.Dc;
import com.ibm.wsam.update.action.javaaction.custom.utils.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.EnhancedProperties;
import com.ibm.wsam.update.utils.FilePattern;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class SetDcBindIp extends ActionBean
{

    private transient String dcBindHost;
    /**
     * Each entry is a String[2] holding the file path as given to updatePropFile and that file's
     * previous hostname, which is null if the key was absent; the list stays null until
     * prepareInstall runs.
     */
    private ArrayList dcProps;
    
    public void prepareInstall() throws UpdateException
    {
        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fs = updateContext.getFileService();
        dcProps = new ArrayList();
        
        // With no input value the null default skips all edits, and dcProps is left empty, so
        // prepareUninstall has nothing to restore.
        dcBindHost = updateContext.getInputProperty("dc.bind.hostname", null);
        if (dcBindHost != null) {
            // update dc library config
            updatePropFile(fs, "etc" + File.separator + "datacollector.properties");
            
            // update DC configs
            FilePattern propFiles = new FilePattern("etc/*.datacollector.properties");
            ArrayList matches = propFiles.findMatchingFies(fs.getProductDir());
            Iterator iter = matches.iterator();
            while (iter.hasNext()) {
                updatePropFile(fs, (String) iter.next());
            }
        }

    }

    /** 
     * Updates a single DC properties file, remembering its previous bind host.
     */
    private void updatePropFile(UpdateFileService fs, String file) throws UpdateException
    {
        try {
            EnhancedProperties props = new EnhancedProperties();
            String updateFile = fs.prepareFileForUpdate(file);
            props.load(updateFile);
            // The old value is captured before the file is changed; every call appends an entry,
            // including the calls made during prepareUninstall.
            dcProps.add(new String[] {file, props.getProperty("java.rmi.server.hostname")});
            // A null host removes the key instead of writing it, so a file that had no hostname
            // before install has none after the restore.
            if (dcBindHost == null) {
                props.remove("java.rmi.server.hostname");
            } else {
                props.setProperty("java.rmi.server.hostname", dcBindHost);
            }
            props.store(updateFile);
        } catch (IOException e) {
            // The file name and the IOException fill the {0} and {1} placeholders, and the whole
            // update stops at the first file that fails.
            throw new UpdateException("Failed to update file {0}: {1}", file, e);
        }
    }
    
    public void install() throws UpdateException {
        runJacl(new Dc.GetArgs() {
            public ArrayList getArgs(Server server) throws UpdateException 
            {
                ArrayList args = new ArrayList();
                // Each server gets a one-element argument list, for example
                // "appserver.rmi.host=myhost" when WS_HOST is myhost.
                args.add("appserver.rmi.host=" + server.getProperties().getProperty("WS_HOST"));
                return args;
            }
        });
    }
    
    private void runJacl(Dc.GetArgs getArgs) throws UpdateException 
    {
        ActionContext actionContext = getActionContext();
        UpdateContext updateContext = actionContext.getUpdateContext();
        updateContext.getInputProperties();

        String jaclScript = actionContext.getActionDir() + "/setDcBindIp.jacl";
        Dc.runJacl(actionContext, jaclScript, getArgs);
    }
    
    public void rollbackInstall() throws UpdateException 
    {
    }

    public void prepareUninstall() throws UpdateException
    {
        UpdateContext updateContext = getActionContext().getUpdateContext();
        UpdateFileService fs = updateContext.getFileService();

        if (dcProps != null) 
        {
            // iterate over a copy, since updatePropFile appends to dcProps
            Iterator iter = new ArrayList(dcProps).iterator();
            while (iter.hasNext()) 
            {
                String[] pair = (String[]) iter.next();
                String file = pair[0];
                // Recorded files that no longer exist under the product directory are skipped, not
                // recreated.
                if (new File(fs.getProductDir(), file).exists())
                {
                    // Setting dcBindHost to the recorded value makes updatePropFile write back
                    // that value, or remove the key when it was null.
                    dcBindHost = pair[1];
                    updatePropFile(fs, file);
                }
            }
        }
    }

    public void uninstall() throws UpdateException
    {
    }
    
    public void rollbackUninstall() throws UpdateException
    {
    }
}
