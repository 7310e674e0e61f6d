/*
 * Updates each application listed in the definition by running the WebSphere wsadmin shell with
 * the updateEar.jacl script that the prepare step extracted into the temporary prepare directory.
 * For every EAR it builds one command line, maps a few application names to alternate ones, lets
 * input properties override the name, and runs the command. It stops with an UpdateException at
 * the first failure. The same class also serves as the rollback performer.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.TokenFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Runs the updateEar.jacl script through wsadmin to update each listed
 * application with its EAR file.
 */
public class UveEffectPerformer extends UvePerformerBase
{
    private final static Logger logger = Logger.get(
            (UveEffectPerformer.uvePreparePerformerClass == null)
            ? (uvePreparePerformerClass = classForName(
                    "com.ibm.wsam.update.action.updateve.UvePreparePerformer"))
            : UveEffectPerformer.uvePreparePerformerClass);

    
    UveEffectPerformer(UveDefinition def, PerformerContext cxt)
    {
        super(def, cxt);
    }

    public long estimateDiskSpaceRequired()
    {
        return 0;
    }

    public void perform() throws UpdateException
    {
        UpdateFileService fs = updateContext.getFileService();
        
        // Must match the path where UvePreparePerformer extracts the script, or wsadmin is given a
        // file that does not exist.
        String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
        String jaclFile = prepareDirSp + "updateEar.jacl";
        String wasRoot = updateContext.getRequiredProperty("updateVe.wasHome").trim();
        
        String jaclScript = fs.getCanonicalPath(jaclFile);
        String wsadminScript = fs.getCanonicalPath(
                wasRoot + File.separator + "bin" + File.separator + "wsadmin" + OsUtils.getWasShellExt());
        
        // These fixed leading arguments run wsadmin without a server connection and execute the
        // script file; the EAR path and one or two application names are appended for each EAR.
        String[] commandHead = {wsadminScript, "-conntype", "NONE", "-f", jaclScript};
        int appNameIndex = 5;

        // Update each EAR as requested
        
        int earFileIndex = 6;
        String productDirSp = fs.getProductDir() + File.separator;
        ArrayList ears = def.getEarList();
        Iterator iter = ears.iterator();
        while (iter.hasNext())
        {
            UveEarDefinition ear = (UveEarDefinition)iter.next();
            // EAR paths in the definition are relative to the product directory; on Windows the
            // backslashes are escaped before the path is passed to the script.
            String earPath = fs.getCanonicalPath(productDirSp + ear.getFile());
            if (OsUtils.isWindows())
            {
                earPath = OsUtils.escapeBackwardSlashes(earPath);
            }
            
            logger.info("Update application {0} with EAR {1}", ear.getAppName(), ear.getFile());
            ArrayList command = new ArrayList();
            // A fresh list for each EAR keeps the arguments of one application out of the next
            // command.
            command.addAll(Arrays.asList(commandHead));
            command.add(earPath);

            String appName = ear.getAppName().trim();
            
            // Some applications are known under a different name
            String firstName = null;
            if (appName.equals("octigate"))
            {
                firstName = "ITCAM_Application";
            }
            else if (appName.equals("help-ws51"))
            {
                firstName = "eclipseHelp";
            }
            else
            {
                firstName = appName;
            }
            
            // If the install specifies a different name, accept that, 
            // else use the standard name.
            String propName = "updateVe.appName." + firstName;
            // Example: appName "octigate" maps to firstName "ITCAM_Application". If
            // updateVe.appName.ITCAM_Application is set to "MyApp", the command ends with earPath,
            // "MyApp"; otherwise it ends with earPath, "ITCAM_Application", "octigate". An
            // unmapped name such as "foo" with no property ends with earPath, "foo", because
            // firstName is then the same String object as appName.
            String renamedApp = 
                updateContext.getInputProperties().getProperty(propName);
            if (renamedApp != null)
            {
                appName = renamedApp.trim();
            }
            else if (appName != firstName)
            {
                // The script gets the mapped name only when it differs
                // from the application name.
                command.add(firstName);
            }
                
            command.add(appName);
            
            String[] commandArray = new String[command.size()];
            command.toArray(commandArray);
            
            OsUtils.CommandResult result = OsUtils.runCommand(commandArray);
            
            // A nonzero return code or "fail" in the output means the update failed
            if (result.returnCode != 0 ||
            	TokenFinder.isTokenAvailable("fail", result.stdOut, true) ||
                TokenFinder.isTokenAvailable("fail", result.stdErr, true))
            {
                // EARs earlier in the list stay updated when this is thrown;
                // EffectController.execute then runs the rollback performers.
                throw new UpdateException("Failed to update application {0} with EAR {1}",
                        ear.getAppName(), earPath);
            }
            
        }
        
        
    }

	static Class uvePreparePerformerClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
