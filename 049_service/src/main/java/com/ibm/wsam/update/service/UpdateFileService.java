/*
 * Manages files under a product directory during an update: it stages copies under
 * update/tmp/prepare/productRoot, backs up originals under update/tmp/backup/productRoot, then
 * installs or restores by copying between those trees and the product root. All copying goes
 * through copyFile, which, when an InstallShield FileService is present, reapplies owner, group
 * and permission bits to files written outside the tmp tree. The usual order is
 * prepareFileForUpdate (which also takes the backup), then installFiles, with restoreFiles and
 * removeDirTree used to roll back or clean up. The set of prepared files is kept on the instance
 * across calls.
 */
package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.AccessModeDefinition;
import com.ibm.wsam.update.pkg.FileAccessMode;
import com.ibm.wsam.update.utils.CopyStream;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UpdateFileService {

	/**
	 * Relative layout under the product directory: update/tmp holds prepare/productRoot and
	 * backup/productRoot plus backup/actions; every getter below prefixes these with productDir.
	 */
	private static final String UPDATE_DIR = "update";
	private static final String TMP_DIR = UPDATE_DIR + File.separator + "tmp";
	private static final String BACKUP_DIR = TMP_DIR + File.separator + "backup";
	private static final String BACKUP_PRODUCT_DIR = BACKUP_DIR + File.separator + "productRoot";
	private static final String BACKUP_ACTIONS_DIR = BACKUP_DIR + File.separator + "actions";
	private static final String PREPARE_DIR = TMP_DIR + File.separator + "prepare";
	private static final String PREPARE_PRODUCT_DIR = PREPARE_DIR + File.separator + "productRoot";
    /**
     * Same relative path as UPDATE_DIR, so getBackupPackagesDir and getUpdateDir return the same
     * path.
     */
    private static final String BACKUPS_PKG_DIR = UPDATE_DIR;
	
	private static final Logger logger = Logger.get(UpdateFileService.class);
	
	private String productDir;
	/**
	 * Stays null unless the context reports InstallShield in use; a null value turns off attribute
	 * handling in copyFile, copyFileAttributes, setFileOwnerAndGroup and checkFreeSpace.
	 */
	private FileService fileService;
	private String defaultFileUser;
	private String defaultFileGroup;
	private AccessModeDefinition accessMode = new AccessModeDefinition();
	/**
	 * Relative file names passed to prepareFileForUpdate; being a set, a name prepared twice
	 * appears once.
	 */
	private Set preparedFiles = new HashSet();
	
	/**
	 * Default owner and group are read from the product's etc directory, which lies under itcamdc
	 * when the APPSERVER property is "j2e"; any FileService error becomes an UpdateException.
	 */
	public UpdateFileService(UpdateContext updateContext) throws UpdateException {
		productDir = updateContext.getProductDir();
		if(updateContext.isInstallShieldUsed()) {
			try {
				fileService = (FileService)updateContext.getWizardAction().getService("fileService");
				ProductEnvironment env = updateContext.getProductEnvironment();
				String appServer = env.getRequiredProperty("APPSERVER");
				String etcDir = "";
				if(appServer.equals("j2e")) {
					etcDir = getProductDir() + File.separator + "itcamdc" + File.separator + "etc";
				} else {
					etcDir = getProductDir() + File.separator + "etc";
				}
				defaultFileUser = fileService.getFileOwner(etcDir);
				defaultFileGroup = fileService.getFileOwnerGroup(etcDir);
				String prodName = UpdateInstallerProperties.getInstance().getUpdateInstaller().getProductName();
				logger.info("Default {1} file owner: {0}", defaultFileUser, prodName);
				logger.info("Default {1} file group: {0}", defaultFileGroup, prodName);
			} catch (ServiceException e) {
				throw new UpdateException("InstallShield FileService error: {0}", e);
			}
		}
	}

    /**
     * Copies staged files from the prepare tree into the product root; files that are found are
     * copied first, and only then does any missing one cause the exception.
     */
    public void installFiles(Collection files) throws UpdateException {
        CopyResult result = copyFiles(getTmpProductPrepareDir(), getProductDir(), files, "Updating file {0}");
        if(result.notFoundFiles.size() != 0) {
            throw new UpdateException("Failed to install files");
        }
    }

    /**
     * Unlike install and restore, files absent from the product root are not an error here; the
     * caller can inspect notFoundFiles.
     */
    public CopyResult backupFiles(Collection files) throws UpdateException {
        return copyFiles(getProductDir(), getTmpProductBackupDir(), files, "Backing up file {0}");
    }

    public void restoreFiles(Collection files) throws UpdateException {
        CopyResult result = copyFiles(getTmpProductBackupDir(), getProductDir(), files, "Restoring file {0}");
        if(result.notFoundFiles.size() != 0) {
            throw new UpdateException("Failed to restore files");
        }
    }

    /**
     * Returns the same path as getTmpProductPrepareDir.
     */
    public String getPrepareProductDir() {
        return getProductDir() + File.separator + PREPARE_PRODUCT_DIR;
    }

	public String getProductDir() {
		return productDir;
	}
	
	public String getUpdateDir() {
	    return productDir + File.separator + UPDATE_DIR;
	}
	
	/**
	 * Creates the target's parent directories first, then copies bytes, then applies the saved or
	 * default owner, group and mode.
	 */
	public void copyFile(String sourceFile, String targetFile) throws UpdateException {
        File tfile = new File(targetFile);
        createDir(tfile.getParent());
        // Targets inside the tmp tree keep whatever attributes the copy gives them; only files
        // written elsewhere, such as into the product root, get attributes applied.
        boolean applyFileAttrs = fileService != null && !targetFile.startsWith(getTmpDir());
        FileInfo fileInfo = null;
        if(applyFileAttrs) {
            // An existing target's attributes are captured before it is overwritten; on
            // non-Windows the file is deleted so the copy creates it anew, and the captured values
            // are put back afterwards.
            if(tfile.exists()) {
                fileInfo = getFileInfo(tfile);
                if(!OsUtils.isWindows()) {
                    tfile.delete();
                    if(tfile.exists()) {
                        throw new UpdateException("Failed to delete file {0}", tfile);
                    }
                }
            }
            else {
                fileInfo = new FileInfo();
                fileInfo.owner = defaultFileUser;
                fileInfo.group = defaultFileGroup;
                // The target must lie under the product directory, since the prefix plus its
                // separator is cut off to get the relative key for the access-mode lookup; for
                // example productDir/lib/a.jar yields lib/a.jar.
                String path = tfile.getPath().substring(getProductDir().length() + 1);
                fileInfo.accessMode = accessMode.getFileMode(path);
            }
        }
        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = new FileOutputStream(targetFile);
            CopyStream.copy(is, os);
            // Streams are closed whether or not the copy succeeds.
            os.close();
            is.close();
        } catch(Exception e) {
            throw new UpdateException("Failed to copy file {0} to file {1}: {2}", 
                sourceFile, targetFile, e);
        } finally {
            if (os != null) try { os.close(); } catch (IOException ignore) { }
            if (is != null) try { is.close(); } catch (IOException ignore) { }
        }
        // fileInfo is null when no FileService exists or the target is under tmp, so no attributes
        // are set then.
        if(fileInfo != null) {
            setFileInfo(tfile, fileInfo);
        }
    }

    /**
     * Gives the target file the owner, group and access mode of the source file. Without a
     * FileService nothing is done.
     */
    public void copyFileAttributes(String sourceFile, String targetFile) throws UpdateException {
        if(fileService == null) {
            return;
        }
        setFileInfo(new File(targetFile), getFileInfo(new File(sourceFile)));
    }

    public String getDefaultFileOwner() {
        return defaultFileUser;
    }

    public String getDefaultFileGroup() {
        return defaultFileGroup;
    }

    /**
     * Each of owner and group is only changed when it differs from the current value; an error
     * while handling the owner is raised as UpdateException.
     */
    public void setFileOwnerAndGroup(String path, String owner, String group) throws UpdateException {
        if(fileService == null) {
            return;
        }
        try {
            if(!fileService.getFileOwner(path).equals(owner)) {
                logger.info("Setting file owner {0} for file {1}", owner, path);
                fileService.setFileOwner(path, owner);
            }
        }
        catch(ServiceException e) {
            throw new UpdateException("Failed to set attributes for the file {0}: {1}", path, e);
        }
        try {
            if(!fileService.getFileOwnerGroup(path).equals(group)) {
                logger.info("Setting file group {0} for file {1}", group, path);
                fileService.setFileOwnerGroup(path, group);
            }
        }
        catch(ServiceException e) {}
    }

    /**
     * On Windows only owner and group are applied; the method returns before reading
     * fileInfo.accessMode, which getFileInfo leaves null on Windows.
     */
    private void setFileInfo(File tfile, FileInfo fileInfo) throws UpdateException {
        String path = tfile.getPath();
        try {
            if(!fileService.getFileOwner(path).equals(fileInfo.owner)) {
                logger.info("Setting file owner {0} for file {1}", fileInfo.owner, path);
                fileService.setFileOwner(path, fileInfo.owner);
            }
            if(!fileService.getFileOwnerGroup(path).equals(fileInfo.group)) {
                logger.info("Setting file group {0} for file {1}", fileInfo.group, path);
                fileService.setFileOwnerGroup(path, fileInfo.group);
            }
            if(OsUtils.isWindows()) {
                return;
            }
            FileAttributes attrs = fileService.getFileAttributes(path);
            int attrsVal = attrs.getAttributes();
            // Clears the low nine attribute bits so the mode below fully replaces the old
            // permissions while other attribute bits are kept.
            attrsVal &= ~0x1ff;
            int accessMode = fileInfo.accessMode.getAttributes();
            // The access mode keeps the permission bits in reverse order to the InstallShield attributes
            if((accessMode & 0x100) != 0) {
                attrsVal |= 1;
            }
            if((accessMode & 0x80) != 0) {
                attrsVal |= 2;
            }
            if((accessMode & 0x40) != 0) {
                attrsVal |= 4;
            }
            if((accessMode & 0x20) != 0) {
                attrsVal |= 8;
            }
            if((accessMode & 0x10) != 0) {
                attrsVal |= 0x10;
            }
            if((accessMode & 8) != 0) {
                attrsVal |= 0x20;
            }
            if((accessMode & 4) != 0) {
                attrsVal |= 0x40;
            }
            if((accessMode & 2) != 0) {
                attrsVal |= 0x80;
            }
            if((accessMode & 1) != 0) {
                attrsVal |= 0x100;
            }
            attrs.setAttributes(attrsVal);
            fileService.setFileAttributes(path, attrs);
        }
        catch(ServiceException e) {
            throw new UpdateException("Failed to set attributes for the file {0}: {1}", path, e);
        }
    }

    /**
     * Reads owner and group and, off Windows, turns the attribute bits into a FileAccessMode with
     * the inverse of the mapping used in setFileInfo, so a value read here and written back is
     * unchanged.
     */
    private FileInfo getFileInfo(File tfile) throws UpdateException {
        FileInfo fileInfo = new FileInfo();
        try {
            String filePath = tfile.getPath();
            fileInfo.owner = fileService.getFileOwner(filePath);
            fileInfo.group = fileService.getFileOwnerGroup(filePath);
            if(OsUtils.isWindows()) {
                return fileInfo;
            }
            FileAttributes attrs = fileService.getFileAttributes(filePath);
            int attrsVal = attrs.getAttributes();

            // InstallShield attribute bits map to the access mode bits in reverse order
            int accessMode = 0;
            if((attrsVal & 1) != 0) {
                accessMode |= 0x100;
            }
            if((attrsVal & 2) != 0) {
                accessMode |= 0x80;
            }
            if((attrsVal & 4) != 0) {
                accessMode |= 0x40;
            }
            if((attrsVal & 8) != 0) {
                accessMode |= 0x20;
            }
            if((attrsVal & 0x10) != 0) {
                accessMode |= 0x10;
            }
            if((attrsVal & 0x20) != 0) {
                accessMode |= 8;
            }
            if((attrsVal & 0x40) != 0) {
                accessMode |= 4;
            }
            if((attrsVal & 0x80) != 0) {
                accessMode |= 2;
            }
            if((attrsVal & 0x100) != 0) {
                accessMode |= 1;
            }
            fileInfo.accessMode = new FileAccessMode(accessMode);
        }
        catch(ServiceException e) {
            throw new UpdateException("Failed to get attributes for the file {0}: {1}", tfile, e);
        }
        return fileInfo;
    }

    //~todo Can directory be specified inside 'files' or needs to work only for files?
    public void removeFiles(String dir, Collection files) throws UpdateException {
        Iterator iter = files.iterator();
        while(iter.hasNext()) {
            String fileName = (String)iter.next();
            File file = new File(dir + File.separator + fileName);
            logger.info("Deleting file {0}", fileName);
            file.delete();
            if(file.exists()) {
                throw new UpdateException("Failed to delete file {0}", file);
            }
        }
    }
	
    //~todo verify on Windows
	public void removeDirTree(String dir) throws UpdateException {
        File dirFile = new File(dir);
        if(!dirFile.exists()) {
            return;
        }
        removeDirContent(dirFile);
        dirFile.delete();
        if(dirFile.exists()) {
            throw new UpdateException("Failed to delete directory {0}", dirFile);
        }
    }

    //~todo Remove dir after removing content?
    private void removeDirContent(File dirFile) throws UpdateException {
        // listFiles gives null for a non-directory or on an I/O error, which ends this branch
        // without deleting anything.
        File[] files = dirFile.listFiles();
        if(files == null) {
            return;
        }
        for(int i = 0; i < files.length; i++) {
            File file = files[i];
            // Subdirectories are emptied first because a directory with entries cannot be deleted.
            if(file.isDirectory()) {
                removeDirContent(file);
            }
            file.delete();
            if(file.exists()) {
                throw new UpdateException("Failed to delete file {0}", file);
            }
        }
    }

	public String getTmpDir() {
		return productDir + File.separator + TMP_DIR;
	}
	
	public String getTmpPrepareDir() {
		return productDir + File.separator + PREPARE_DIR;
	}
	
    public String getTmpProductPrepareDir() {
        return productDir + File.separator + PREPARE_PRODUCT_DIR;
    }
	
	public String getTmpBackupDir() {
		return productDir + File.separator + BACKUP_DIR;
	}

    public String getTmpProductBackupDir() {
        return productDir + File.separator + BACKUP_PRODUCT_DIR;
    }

	public String getTmpBackupActionsDir() {
		return productDir + File.separator + BACKUP_ACTIONS_DIR;
	}
	
	/**
	 * mkdirs returns false when the directory already exists, so success is judged by isDirectory
	 * instead of its return value.
	 */
	public static void createDir(String dirToCreate) throws UpdateException 
	{
		File dir = new File(dirToCreate);
		dir.mkdirs();
        if(!dir.isDirectory()) {
            throw new UpdateException("Failed to create directory {0}", dir);
        }
	}
    
    public String getBackupPackagesDir() {
        return productDir + File.separator + BACKUPS_PKG_DIR;
    }

    
    /**
     * Each name is resolved relative to both srcDir and targetDir, so the subpath is kept; names
     * go into copiedFiles or notFoundFiles by whether the source exists, and a copy failure stops
     * the loop with an UpdateException.
     */
    private CopyResult copyFiles(String srcDir, String targetDir, 
            Collection files, String msg) throws UpdateException {
        CopyResult result = new CopyResult();
        Iterator iter = files.iterator();
        while(iter.hasNext()) {
            String filename = (String)iter.next();
            String srcFile = srcDir + File.separator + filename;
            String targetFile = targetDir + File.separator + filename;
            if(new File(srcFile).exists()) {   
                logger.info(msg, filename);
                copyFile(srcFile, targetFile);
                result.copiedFiles.add(filename);
            }
            else {
                result.notFoundFiles.add(filename);
            }
        }
        return result;
    }

    /**
     * The resource is looked up through the given class, so a name without a leading slash is
     * relative to that class's package; unlike copyFile, the target's parent directory is not
     * created here.
     */
    public void extractResource(Class clazz, String resource, String targetFile) throws UpdateException {
        InputStream is = null;
        is = clazz.getResourceAsStream(resource);
        if(is == null) {
            throw new UpdateException("Can''t find resource {0}", resource);
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetFile);
            CopyStream.copy(is, os);
            os.close();
            is.close();
        } catch(Exception e) {
            throw new UpdateException("Failed to save resource {0} as file {1}", resource, targetFile, e);
        } finally {
            if (os != null) try { os.close(); } catch (IOException ignore) { }
            // is cannot be null here, since a null stream already led to an exception above.
            try { is.close(); } catch (IOException ignore) { }
        }
    }
    
    /**
     * Skipped when no FileService exists; the partition holding the product directory is found
     * from the FileService's partition list and its free space compared with the requirement.
     */
    public void checkFreeSpace(long diskSpaceRequired) throws UpdateException {
        if(fileService != null) {
            try {
                String partition = fileService.getPartitionName(getProductDir(), fileService.getPartitionNames());
                long available = fileService.getPartitionFreeSpace(partition, diskSpaceRequired);
                logger.info("Disk space required {0}, disk space available {1}", 
                    String.valueOf(diskSpaceRequired), String.valueOf(available));
                if(available < diskSpaceRequired) {
                    // Values are divided by 1024 for the message, so 5242880 required is shown as
                    // 5120KB.
                    throw new UpdateException("Not enough free space is available on the target partion, " +
                        "required {0}KB available {1}KB", new Long(diskSpaceRequired / 1024), 
                        new Long(available / 1024));
                }
            }
            catch(ServiceException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCanonicalPath(String file) throws UpdateException {
        try {
            return new File(file).getCanonicalPath();
        }
        catch(IOException e) {
            throw new UpdateException("Failed to get canonical path for file ''{0}'': {1}", file, e);
        }
    }

    /**
     * Only the first call for a file copies it, to both the backup and the prepare tree; after
     * that the existing prepare copy is reused, so later edits there are kept and the backup is
     * not taken again.
     */
    public String prepareFileForUpdate(String file) throws UpdateException {
        String prepareDir = getTmpProductPrepareDir();
        File prepareFile = new File(prepareDir + File.separator + file);
        if(!prepareFile.exists()) {
            File productFile = new File(getProductDir() + File.separator + file);
            // If the product has no such file nothing is copied, yet the name is still recorded
            // and the returned path points to a prepare file that does not exist yet, so a new
            // file can be created there.
            if(productFile.exists()) {
                copyFile(productFile.toString(), getTmpProductBackupDir() + File.separator + file);
                copyFile(productFile.toString(), prepareFile.toString());
            }
        }
        preparedFiles.add(file);
        return prepareFile.toString();
    }

    /**
     * The live set is returned, so changes made by the caller show up in this service.
     */
    public Set getPreparedFiles() {
        return preparedFiles;
    }

	/**
	 * Both lists hold the relative names given to copyFiles, not full paths.
	 */
	public static class CopyResult {
	    public Collection copiedFiles = new ArrayList();
	    public Collection notFoundFiles = new ArrayList();
	}

    /**
     * Captured owner, group and mode of a file; accessMode may be null when gathered on Windows.
     */
    private static class FileInfo {
        String owner;
        String group;
        FileAccessMode accessMode;
    }

}
