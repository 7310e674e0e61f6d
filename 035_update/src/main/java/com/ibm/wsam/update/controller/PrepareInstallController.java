/*
 * Prepares an update installation: it scans the directory named by the "updates.location" input
 * property for ".update" files, keeps those newer than the product's fixpack and not already
 * installed, sorts them by version and drops fixes that later ones supersede. For the remaining
 * packages it checks prerequisite fixes against a product version that advances package by
 * package, sums the disk space they need, extracts their action scripts and queues a prepare entry
 * per action. The initial and new versions and the update headers go into the info returned by
 * createUpdateEffectInfo, and checkDiskSpace uses the summed size, so both rely on processPackages
 * having run first.
 */
package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.javaaction.JavaActionDefinition;
import com.ibm.wsam.update.action.javaaction.api.ActionContext;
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
 * run prepare install action, build installation info
 * 
 */
public class PrepareInstallController extends PrepareController {

	/***
	 * Class constants
	 *********************************************************************/
	
	static Class controllerClass = null;

	/**
	 * controllerClass is declared first and is still null here, so the ternary loads this class by
	 * name and caches it in controllerClass.
	 */
	private final static Logger logger = Logger.get(controllerClass==null 
	                    ? (controllerClass=classForName("com.ibm.wsam.update.controller.PrepareInstallController")) 
	                    : controllerClass);
	
	
	
	private String updates;  // comma-separated list of the updates being installed
	
	/**
	 * Filled at the end of processPackages and handed out unchanged by createUpdateEffectInfo.
	 */
	private InstallUpdateInfo installInfo;
	/**
	 * Total bytes needed by the selected packages, summed in processPackages; stays 0 until then.
	 */
	private long diskSpaceRequired;
	
	
	/**
	 * The context must be an UpdateContextImpl, because it is cast to record action code 0.
	 */
	PrepareInstallController(UpdateContext updateContext)
	{
		super(updateContext);
		installInfo = new InstallUpdateInfo();

		((UpdateContextImpl)updateContext).setAction(0);
	}
	
	
	/**
	 * Records state code 1 with the update list; the list is null until processPackages has built
	 * it.
	 */
	void updateState() throws UpdateException {
		updateState( 1 , updates);
	}
	
	
	protected void processPackages() throws UpdateException
	{
		// Every package must match this flag, or the whole scan is aborted.
		boolean isDcProduct = updateContext.isDcProduct();
		
		ArrayList updatePackages = new ArrayList();
		
		// getRequiredInputProperty throws when the property is absent, so a missing location fails
		// before any file access.
		File updatesLocationFile = new File(updateContext.getRequiredInputProperty("updates.location"));
		
		if( ! updatesLocationFile.isDirectory() )
			throw new UpdateException("{0} is not a directory." , updatesLocationFile);
		
		String updatesLocationDirSep = updatesLocationFile.getAbsolutePath() + File.separator;
		
		/**
		 * open all .update files and read the update version
		 */
		
		/* Build filter to select only UPDATE file names */
		FilenameFilter  fileNameSelector = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".update");
			}
		};
		
		// Only bare file names come back; the absolute directory prefix is added per file below.
		String[] updateFiles = updatesLocationFile.list(fileNameSelector);
		
		// The fixpack level and the installed fixes are the baseline that decides which packages
		// are still needed.
		UpdateVersion prodFixpackVer = updateContext.getProductVersion().getFixpackVersion();
		ArrayList prodFixes = updateContext.getProductVersion().getFixes();
		
		for(int i=0 ; i < updateFiles.length ; i++ )
		{
			String fileName = updatesLocationDirSep + updateFiles[i]; 
			UpdatePackage up = new UpdatePackage(fileName);
			UpdateVersion uv = up.getUpdateVersion();
			
			// On a type mismatch the current package and every package accepted so far are closed
			// before throwing.
			if( up.isDcUpdate() != isDcProduct) {
				up.close();
				closePackages(updatePackages);
				throw new UpdateException("Mismatch between update type and the product. Both should be either DC or MS.");
			}
			
		    logger.info("An update file found {1}, {0}" , updateFiles[i] , uv);
		    
			// add to the list only updates newer than the fixpack version, skip installed fixes
			if( (uv.compareTo(prodFixpackVer) > 0) && (! prodFixes.contains(uv)) )
				updatePackages.add( up );
			else
			{
				// Packages that are not kept are closed at once, since nothing else holds them.
				logger.info("The update {0} is already installed, skipping." , uv );
				up.close();
			}
		}
			
		
		// Ascending version order lets the pruning loop and the prerequisite check see older
		// updates first.
		Collections.sort( updatePackages, new Comparator() {
			public int compare(Object o1, Object o2) {
				UpdatePackage p1 = (UpdatePackage)o1;
				UpdatePackage p2 = (UpdatePackage)o2;
				return p1.getUpdateVersion().compareTo( p2.getUpdateVersion() );
			}
		});
		
		// A clone is advanced per package, so the context's current version stays intact and can
		// be stored as the initial version.
		ProductVersion resultProductVersion = (ProductVersion)updateContext.getProductVersion().clone();
		ArrayList resultUpdates = new ArrayList();
		ArrayList updateVersions = new ArrayList();
		
		for( Iterator iter = updatePackages.iterator(); iter.hasNext(); ) {
			UpdatePackage pkg = (UpdatePackage)iter.next();
			UpdateVersion uv = pkg.getUpdateVersion();
			
			// For example, the sorted list VRMF a, VRM b, VRMF c gives: a added; at b, a is closed
			// and cleared; at c, only non-VRM entries are dropped (none), so the result is b, c.
			// Versions that are neither VRM nor VRMF are just appended.
			if (uv.isVRM()) { closePackages(resultUpdates); resultUpdates.clear(); } // in case of VRM fixes, clear all prior fixes
			else
             if (uv.isVRMF())
             {
                // in case of VRMF fix, drop prior VRMF fixes and keep the VRM ones
                for (Iterator riter = resultUpdates.iterator(); riter.hasNext();)
                {
                   UpdatePackage pkgOther = (UpdatePackage)riter.next();
                   UpdateVersion uvOther = pkgOther.getUpdateVersion();
                   if (!uvOther.isVRM())
                   {
                      pkgOther.close();
                      riter.remove();
                   }
                }
             }
			
			// Prerequisites are checked against the advancing version, so a fix installed earlier
			// in this same batch satisfies them.
			ArrayList prereqFixes = pkg.getUpdateDefinition().getHeader().getPrereqFixList();
			for( Iterator pfIter = prereqFixes.iterator(); pfIter.hasNext(); ) {
				UpdateVersion reqFix = (UpdateVersion)pfIter.next();
				if( resultProductVersion.getFixes().contains( reqFix ) )
					continue; // requirement is satisfied
				
				throw new UpdateException("Prerequisite fix {0} is not installed" , reqFix);
			}
			
			// Advancing here lets the next package's prerequisite check see this update.
			resultProductVersion.update( uv );
			resultUpdates.add( pkg );
			updateVersions.add( pkg.getUpdateHeader() );
		}
		
		installInfo.setNewVersion(resultProductVersion);
		installInfo.setInitialVersion( updateContext.getProductVersion() );
		installInfo.setUpdateHeaders( updateVersions );
		
		// Packages pruned above were closed when they were dropped.
		updatePackages = resultUpdates;
		
		//if there are no updates to install exit
		if ( updatePackages.size() == 0)
		{
			// Also reached when every package found was skipped or pruned.
			throw new UpdateException("No updates to install.");
		}
		
		// The list is sorted, so the first package is the lowest version, and checking it covers
		// all of them.
		if (!updatePackages.isEmpty()) {
			UpdatePackage firstPkg = (UpdatePackage) updatePackages.get(0);
			if (firstPkg.getUpdateVersion().compareTo(UpdateInstallerProperties.getInstance().getMinorUpdateVersion()) < 0) {
				closePackages(updatePackages);
				throw new UpdateException("Current UpdateInstaller version does not support updates less than " +
					UpdateInstallerProperties.getInstance().getMinorUpdateVersion() + ". Please, use earlier version of UpdateInstaller.");
			}
		}
		
		UpdateFileService fs = updateContext.getFileService();
		
		String baseActionsDir = fs.getTmpBackupActionsDir();
		
		// Reset so the list holds only this run's updates, in version order, e.g. "a, b".
		updates = "";
		
		// build the list of prepare actions, and extract the actions scripts
		
		for( Iterator pkgIter = updatePackages.iterator(); pkgIter.hasNext(); )
		{
			UpdatePackage pkg = (UpdatePackage)pkgIter.next();
			
			// sum up the required disk space (given in KB)
			String diskSpace = pkg.getUpdateDefinition().getDiskSpace();
			if (diskSpace != null)
			{
				try
				{
					// Converts KB to bytes in long arithmetic. For example, "2048" gives
					// 2097152.
					diskSpaceRequired += Integer.parseInt(diskSpace)*1024L;
				}
				catch(NumberFormatException e)
	    		{
	    			// A non-numeric size aborts the whole preparation.
	    			throw new UpdateException("Wrong disk space required value", e);
	    		}
			}
			
			// construct list of all updates for logging
			if( updates.length() != 0 )
			    updates += ", ";
			updates += pkg.getUpdateVersion();

			// extract actions scripts
			String actionsDir = baseActionsDir + File.separator + pkg.getUpdateVersion();
			ArrayList actions = pkg.getUpdateDefinition().getActions().getActions();
			
			for( Iterator iter = actions.iterator() ; iter.hasNext() ; ) {
				ActionDefinition def = (ActionDefinition)iter.next();
				ActionInfo actionInfo = new ActionInfo( def.getActionName() , pkg.getUpdateVersion() );
				
				// A fresh context per action ties it to its package and action info.
				PreparePerformerContext cxt = new PreparePerformerContext(updateContext , pkg , actionInfo);

				// Java actions whose version check fails are left out of the queue; all other
				// action kinds are always queued.
				if( def instanceof JavaActionDefinition ) {
					// Check for matching versions
					if( ! (new VersionValidator( new ActionContext( (JavaActionDefinition)def , cxt) ).isProperVersion()) )
						continue;
				}
				
				// prepareInfoEntries belongs to the superclass, which runs the queued prepare
				// actions.
				prepareInfoEntries.add( new PrepareInfoEntry(cxt , def , actionInfo ) );
			}
			
			// Scripts are extracted after their actions are queued, into the folder built above.
			pkg.extractDir("actions" , actionsDir);
		}
		
		logger.info( "Preparing installation for the following updates: {0}", updates );
	}
	
	
	UpdateEffectInfo createUpdateEffectInfo()
	{
		// The same object filled by processPackages, not a copy.
		return( installInfo );
	}
	
	
	/**
	 * check if enough disk space is available
	 *
	 */
	protected void checkDiskSpace() throws UpdateException
	{
		UpdateFileService fs = (UpdateFileService) updateContext.getFileService();
		// Passes the byte total from processPackages; it is 0 if that has not run or no package
		// states a size.
		fs.checkFreeSpace(diskSpaceRequired);
	}
	
	
	/**
	 * Loads a class by name like Class.forName(String), but rethrows
	 * a ClassNotFoundException as a NoClassDefFoundError.
	 */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
        	// An unchecked error lets this call sit in the static logger initializer, which cannot
        	// throw a checked exception.
        	throw new NoClassDefFoundError(e.getMessage());
        }
    }	

    /**
     * Closes each package in list order but leaves the list unchanged, so callers clear or replace
     * it themselves.
     */
    private static void closePackages(ArrayList packages) throws UpdateException {
        for (Iterator it = packages.iterator(); it.hasNext(); ) {
            ((UpdatePackage) it.next()).close();
        }
    }
}
