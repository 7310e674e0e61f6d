/*
 * Prepares the updateVe action before it takes effect. When VE was installed, it checks the
 * application server. An unknown server fails at once, a WebSphere server gets the update script
 * extracted into the temporary prepare directory, and any other known server needs nothing. When
 * VE was not installed, it empties the definition's EAR list, so the effect step has nothing to
 * deploy. The same definition object serves as both install info and prepared info.
 */
package com.ibm.wsam.update.action.updateve;

import com.ibm.wsam.update.action.EffectActionInfo;
import com.ibm.wsam.update.action.InstallActionInfo;
import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.ProductEnvironment;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;

/**
 * Performer class for "updateVe" action - updating product .ears.
 * <p>
 * 
 * This perform class prepares the environment for the .ears update action.
 * For websphere server, it extracts the updateEar.jacl file
 */
public class UvePreparePerformer extends UvePerformerBase implements
		PreparePerformer {
	private static final Logger logger = Logger
			.get(UvePreparePerformer.class);

	UvePreparePerformer(UveDefinition def, PerformerContext cxt) {
		super(def, cxt);
	}

	public InstallActionInfo getInstallInfo() {
		return def;
	}

	public void checkPrerequisites() throws UpdateException {
	}

	public long estimateDiskSpaceRequired() {
		return 0;
	}

	public void perform() throws UpdateException {
		ProductEnvironment env = updateContext.getProductEnvironment();

		logger.info("Checking whether VE was installed");
		// A missing property defaults to the empty string, which counts as not installed; only a
		// case-insensitive "true" enables the update.
		String installVe = env.getProperty("INSTALL_VE", "");
		if (installVe.equalsIgnoreCase("true")) {
			logger.info("VE was installed, preparing for update");

			String appServer = env.getRequiredProperty("APPSERVER");

			switch (env.getAppServerProduct()) {
			case ProductEnvironment.APPSERVER_UNKNOWN:
				throw new UpdateException("Can''t deploy EAR files to \"{0}\" application server", appServer);
			case ProductEnvironment.APPSERVER_WEBSPHERE:
				UpdateFileService fs = updateContext.getFileService();
				String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
				String jaclFile = prepareDirSp + JACL_FILE;
				// The target path matches the one the effect performer passes to wsadmin with -f,
				// so both must change together.
				fs.extractResource(getClass(), JACL_FILE, jaclFile);
				break;
			default:
				break;
			}
		} else {
			logger.info("VE was not installed, skipping VE update");
			def.getEarList().clear();
		}
	}

	public EffectActionInfo getPreparedInfo() throws UpdateException {
		return def;
	}

	public void mergeWithNewer(PreparePerformer otherPp)
			throws UpdateException {
	}
}
