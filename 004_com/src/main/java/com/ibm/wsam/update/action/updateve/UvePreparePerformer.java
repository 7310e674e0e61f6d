/*
 * Decides from the updateVe input property whether the VE update runs. When it is true, it
 * requires the WebSphere home property and extracts the updateEar.jacl resource into the temporary
 * prepare directory, where UveEffectPerformer later reads it. Otherwise it empties the
 * definition's EAR list, so the effect step has nothing to run. Both info getters return the
 * definition itself.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;

/**
 * Prepares the action that updates the applications of a VE installation.
 * 
 */

public class UvePreparePerformer extends UvePerformerBase
    implements PreparePerformer
{
    private final static Logger logger = Logger.get(
            (UvePreparePerformer.uvePreparePerformerClass == null)
            ? (uvePreparePerformerClass = classForName(
                    "com.ibm.wsam.update.action.updateve.UvePreparePerformer"))
            : UvePreparePerformer.uvePreparePerformerClass);

    UvePreparePerformer(UveDefinition def, PerformerContext cxt)
    {
        super(def, cxt);
    }

    public InstallActionInfo getInstallInfo()
    {
        return def;
    }

    public void checkPrerequisites() throws UpdateException
    {
        // Currently checked during the perform
    }

    public long estimateDiskSpaceRequired()
    {
        return 0;
    }

    /**
     * The updateVe value is compared case-insensitively, so "TRUE" or "True" also enable the
     * update; any other value skips it.
     */
    public void perform() throws UpdateException
    {
        logger.info("Checking whether VE was installed");
        String installVe = 
            updateContext.getRequiredProperty("updateVe").trim();
        
        if (installVe.equalsIgnoreCase("true"))
        {
            logger.info("VE was installed, preparing for update");
            // The value is discarded here; UveEffectPerformer reads the same property again when
            // it builds the wsadmin path.
            updateContext.getRequiredProperty("updateVe.wasHome").trim();
            UpdateFileService fs = updateContext.getFileService();
            
            String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
            String jaclFile = prepareDirSp + "updateEar.jacl";
            fs.extractResource(getClass(), "updateEar.jacl", jaclFile);
        }
        else
        {
            logger.info("VE was not installed, skipping VE update");
            // The list is cleared in place on the shared definition that getPreparedInfo returns,
            // so the effect loop finds no EARs.
            def.getEarList().clear();
        }
    }

    public EffectActionInfo getPreparedInfo() throws UpdateException
    {
        return def;
    }

    /**
     * No merge is done; the other performer is ignored.
     */
    public void mergeWithNewer(PreparePerformer other)
        throws UpdateException
    {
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
