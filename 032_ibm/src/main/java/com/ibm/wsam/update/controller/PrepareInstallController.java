/*
 * Prepares an install by scanning the updates location for ".update" packages and keeping those
 * newer than the product's fixpack and not already installed. It sorts them by version and walks
 * them to build the resulting product version, dropping packages that a later VRM or VRMF
 * supersedes. For each surviving package it adds up disk space, builds a comma-separated version
 * list, queues prepare entries for actions that pass the skip, version and OS checks, and extracts
 * the package's actions directory. processPackages must run before updateState,
 * createUpdateEffectInfo and checkDiskSpace, because it fills the updates string, installInfo and
 * diskSpaceRequired that they read.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.javaaction.JavaActionArg;
import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
import com.ibm.wsam.update.action.javaaction.custom.utils.OsValidator;
import com.ibm.wsam.update.action.javaaction.custom.utils.VersionValidator;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.ActionDefinition;
import com.ibm.wsam.update.pkg.UpdatePackage;
import com.ibm.wsam.update.pkg.UpdateVersion;
import com.ibm.wsam.update.service.ProductVersion;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Prepare install controller class.
 */
public class PrepareInstallController extends PrepareController {
    
	private static final Logger logger = Logger.get(PrepareInstallController.class);			
    
    /**
     * Comma-separated versions of the packages kept for install; null until processPackages
     * assigns it, and then passed to updateState.
     */
    private String updates;
    
    private InstallUpdateInfo installInfo = new InstallUpdateInfo();
    
    /**
     * Running total of each kept package's disk space value times 1024; it only grows and is never
     * reset within this object.
     */
    private long diskSpaceRequired;
    
    /**
     * Constructs PrepareInstallController object and initializes the object.
     */
    PrepareInstallController(UpdateContext context) {
		// The cast means the context must be an UpdateContextImpl; any other implementation fails
		// here with a ClassCastException.
		super(context);
        ((UpdateContextImpl)context).setAction(UpdateContext.ACTION_PREPARE_INSTALL);
    } 


    /**
     * The method sets UpdateContext state.  
     * 
     * @throws UpdateException
     */
    void updateState() throws UpdateException {
        // Records the install-prepared state with the version list, so processPackages must have
        // run first or null is passed.
        updateState(UpdateState.STATE_INSTALL_PREPARED, updates);
    }


	/**
	 * Process the update packages
	 */
	protected void processPackages() throws UpdateException {
	    boolean isDcProduct = updateContext.isDcProduct();
		ArrayList updatePackages = new ArrayList();
		File updatesLocationFile = new File(updateContext.getRequiredInputProperty(UpdateContext.PROP_UPDATES_LOCATION));
		
		if (!updatesLocationFile.isDirectory()) {
			throw new UpdateException("{0} is not a directory.", updatesLocationFile);
		}
		String updatesLocationDirSep = new StringBuffer()
			.append(updatesLocationFile.getAbsolutePath())
			.append(File.separator).toString();
    	
		String[] updateFiles = updatesLocationFile.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".update");
			}
		} );
		
		UpdateVersion prodFixpackVer = updateContext.getProductVersion().getFixpackVersion();
		
		ArrayList prodFixes = updateContext.getProductVersion().getFixes();		
		
        for(int i=0; i < updateFiles.length; i++ ) {
			String fileName = new StringBuffer()
				.append(updatesLocationDirSep)
				.append(updateFiles[i])
				.toString();
			
			UpdatePackage up = new UpdatePackage(fileName);
						
			UpdateVersion uv = up.getUpdateVersion();
		
			// A DC/MS mismatch closes this package and every package collected so far before
			// throwing, so no open packages are left behind.
			if (up.isDcUpdate() != isDcProduct ) {
			   up.close();
			   closePackages(updatePackages);
			   throw new UpdateException(
			      "Mismatch between update type and the " +
			      "product. Both should be either DC or MS.") ;
			}
			logger.info("An update file found {1}, {0}",
			        updateFiles[i], 
			        uv);
			
			// Keeps only versions strictly above the installed fixpack that are not in the
			// installed fix list; an update equal to the fixpack compares to 0 and is closed and
			// skipped.
			if ( uv.compareTo(prodFixpackVer) > 0 && 
				 !prodFixes.contains(uv)) {
				updatePackages.add(up);
			} else {
				logger.info("The update {0} is already installed, skipping.", uv);
				up.close();
			}
		}
		
		// Ascending version order lets the supersession and prerequisite checks below see packages
		// in the order they would be applied.
		Collections.sort(updatePackages, new Comparator() {
			public int compare(Object o1, Object o2) {
				UpdatePackage p1 = (UpdatePackage) o1;
				UpdatePackage p2 = (UpdatePackage) o2;
				return p1.getUpdateVersion().compareTo(p2.getUpdateVersion());
			}
		});
		
		// Works on a clone so the context's current version stays intact; it is recorded later as
		// the initial version.
		ProductVersion resultProductVersion = 
			(ProductVersion) updateContext.getProductVersion().clone();
		
		ArrayList resultUpdates = new ArrayList();
		ArrayList updateVersions = new ArrayList();
		
		for(Iterator iter = updatePackages.iterator(); iter.hasNext(); ) {
		    
			UpdatePackage pkg = (UpdatePackage) iter.next();
		    UpdateVersion uv = pkg.getUpdateVersion();
		    
		    // A VRM drops and closes every package kept so far, while a VRMF drops only the
		    // earlier non-VRM ones. For example, sorted [VRM A, fix B, VRMF C] gives A, then A and
		    // B, and finally A and C.
		    if(uv.isVRM()) {
		        closePackages(resultUpdates);
		        resultUpdates.clear(); 
            } else if (uv.isVRMF()) {
                for(Iterator riter = resultUpdates.iterator(); riter.hasNext(); ) {
                    UpdatePackage pkgOther = (UpdatePackage)riter.next();
                    UpdateVersion uvOther = pkgOther.getUpdateVersion();  
                    if ( ! uvOther.isVRM()) {
                        pkgOther.close();
                        riter.remove();
                    }
                }
            }
		    
			ArrayList prereqFixes = 
			    pkg.getUpdateDefinition().getHeader().getPrereqFixList() ;
		
			// Prerequisites are checked against the working version, which already includes each
			// earlier package in this loop, so a fix supplied earlier in the same run satisfies
			// them.
			for(Iterator pfIter = prereqFixes.iterator(); pfIter.hasNext(); ) {
				UpdateVersion reqFix = (UpdateVersion) pfIter.next();
				if (!resultProductVersion.getFixes().contains(reqFix)) {
					throw new UpdateException(
							"Prerequisite fix {0} is not installed", reqFix);
				}
			}
			resultProductVersion.update(uv);
			resultUpdates.add(pkg);
			updateVersions.add(pkg.getUpdateHeader());
		}
	
		((UpdateContextImpl)updateContext).setNewProductVersion(resultProductVersion);
		
		installInfo.setNewVersion(resultProductVersion);
		installInfo.setInitialVersion(updateContext.getProductVersion());
		installInfo.setUpdateHeaders(updateVersions);

        // From here on only the packages that survived supersession are used.
        updatePackages = resultUpdates;
		
		if (updatePackages.size() == 0) {
			throw new UpdateException("No updates to install.");
		}

		if ( ! updatePackages.isEmpty()) {
		    UpdatePackage firstPkg = (UpdatePackage)updatePackages.get(0);
		    // Since the list is sorted, the first package has the lowest version; if it is below
		    // the installer's minimum, all packages are closed and the run fails.
		    if (firstPkg.getUpdateVersion().compareTo(
		            UpdateInstallerProperties.getInstance().
		            getMinorUpdateVersion()) < 0) {
		        closePackages(updatePackages);
		        throw new UpdateException("Current UpdateInstaller version does not support updates less than " +
		                UpdateInstallerProperties.getInstance().getMinorUpdateVersion() + ". Please, use earlier version of UpdateInstaller.");
		    }
		}
		
        UpdateFileService fs = updateContext.getFileService();

	    String baseActionsDir = fs.getTmpBackupActionsDir();
			
	    // Starts an empty list that the loop below joins with ", ".
	    updates = "";
		
		for(Iterator iter = updatePackages.iterator(); iter.hasNext(); ) {
			UpdatePackage pkg = (UpdatePackage) iter.next();
            String diskSpace = pkg.getUpdateDefinition().getDiskSpace();    
            if (diskSpace != null) {
                try {
                    // Multiplying by 1024L keeps the arithmetic in long, so "2048" adds 2097152; a
                    // non-numeric value aborts with an UpdateException.
                    diskSpaceRequired += 
                        Integer.parseInt(diskSpace) * 1024L;
                } catch (NumberFormatException e) {
                    throw new UpdateException(
                        "Wrong disk space required value", e);
                }
            }
			if (updates.length() != 0) {
				updates += ", ";
			}
			updates += pkg.getUpdateVersion();
			// Each package gets its own subdirectory, named after its version, under the temporary
			// backup actions directory; the package's actions directory is extracted there after
			// its actions are queued.
			String actionsDir = 
			    baseActionsDir + File.separator + pkg.getUpdateVersion();
		
			ArrayList actions = 
			    pkg.getUpdateDefinition().getActions().getActions();
			
			boolean isJavaAction = false;
			for (Iterator iter1 = actions.iterator(); iter1.hasNext(); ) {
					
			    ActionDefinition def = (ActionDefinition)iter1.next();				
					
				// Recomputed for every action, so a Java action earlier in the list does not
				// affect later ones.
				isJavaAction = 
					def instanceof JavaActionDefinition;
			
			    String actionName = null;
			    if (isJavaAction) {
			        actionName = 
			            ((JavaActionDefinition)def).getName();
			    } else if (def instanceof ActionDefinition) {
			        actionName = def.getActionName();
			    }
			    
			    // Name-based skipping uses the inherited isActionToSkip against the list from
			    // getActionsToBeSkipped; a skipped action gets no prepare entry.
			    if ( actionName != null && 
			         isActionToSkip(actionName)) {
			        
			        logger.info("Skipping '" + actionName + "' action. " + 
			            "See " + UpdateContext.INSTALL_ACTIONS_SKIP + 
			            " property value.");

			        continue;
			    }

			    
			    if (isJavaAction) {
			        
			        JavaActionDefinition jaDef = (JavaActionDefinition)def;
			        
			        // Builds a log line such as "Action name (a = 1, b = 2)", leaving out the
			        // parentheses when there are no arguments.
			        StringBuffer sb = new StringBuffer();
			        
			        sb.append("Action ").append(jaDef.getName());
			        
			        ArrayList argList = jaDef.getArgList(); 
			        
			        if (argList != null && argList.size() > 0) {
			            
			            sb.append(" (");
			        
			            for(int i=0; i < argList.size(); i++) {
			                
			                if (i != 0) {
			                    sb.append(", ");
			                }
			                JavaActionArg jaArg = (JavaActionArg)argList.get(i);
			                
			                sb.append(jaArg.getName()).append(" = ").
			                    append(jaArg.getValue());
			            }
			            sb.append(")");
			        }
			        
			        logger.info(sb.toString());
			    }
			    
				ActionInfo actionInfo = 
				    new ActionInfo(def.getActionName(), pkg.getUpdateVersion());
				PreparePerformerContext cxt = 
				    new PreparePerformerContext(updateContext, pkg, actionInfo);

					// Java actions must also pass the version and OS validators, each given its
					// own ActionContext. Because of short-circuiting, the OS check runs only when
					// the version is proper.
					if (isJavaAction && 
					    (!new VersionValidator(
					            new ActionContext((JavaActionDefinition)def, cxt)).isProperVersion() ||
					     !new OsValidator(
                                new ActionContext((JavaActionDefinition)def, cxt),
                                updateContext).isProperOS())) {
						logger.info("Action skipped");
						continue;
					}

				
				// Entries are queued in package order and then action order in the inherited
				// prepareInfoEntries list.
				prepareInfoEntries.add(new PrepareInfoEntry(cxt, def, actionInfo));
	
			}
	
			// extract actions from the update file
			pkg.extractDir(UpdatePackage.ACTIONS_DIR, actionsDir);
	
		}
		// Stored only after the loop, once the list is complete.
		installInfo.setUpdates(updates);
		logger.info("Preparing installation for the following updates: {0}", updates); 

	}
	
	/**
	 * @return Returns the installInfo.
	 */
	UpdateEffectInfo createUpdateEffectInfo() {
		// Returns the same object that processPackages filled with the initial and new versions,
		// headers and update list.
		return installInfo;
	}
	 
    /**
     * @return names of actions to be skipped for prepare-install procedure.
     * Basically returns value of "install.actions.skip" property.
     */
    protected String getActionsToBeSkipped() {
        String propName = UpdateContext.INSTALL_ACTIONS_SKIP;
        // Falls back to an empty string when the property is absent.
        return updateContext.getInputProperties().getProperty(propName, "");
    }
    
    
    /**
     * {@inheritDoc}
     */
    protected void checkDiskSpace() throws UpdateException {
        // Uses the total summed in processPackages, so calling this earlier checks for zero bytes.
        updateContext.getFileService().checkFreeSpace(diskSpaceRequired);
    }

    /**
     * Closes the packages in list order and stops at the first close that throws.
     */
    private static void closePackages(ArrayList packages) throws UpdateException {
        for (Iterator it = packages.iterator(); it.hasNext(); ) {
            ((UpdatePackage) it.next()).close();
        }
    }

}
