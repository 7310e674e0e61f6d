package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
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
import java.util.Iterator;

/**
 * Provides service functions to copy or update files.
 */
public class UpdateFileService {

    //FYI: paths below are relative to the product directory
    private static final String UPDATE_DIR = "update"; //store update packages

    /**
     * All directory constants are relative to the product directory; the getters below prefix them
     * with productDir and a separator.
     */
    private static final String TMP_DIR = UPDATE_DIR+File.separator+"tmp"; //some temp directories

    // temp directory where backup files are copied from the product directory when 
    // the update package is applied
    private static final String BACKUP_DIR = TMP_DIR+File.separator+"backup";
    
    // temp directory where backup files are copied in the original locations
    // Contains the same file structure as the whole product directory.
    private static final String BACKUP_PRODUCT_DIR = BACKUP_DIR+File.separator+"productRoot";

    // temp directory where files extracted from the temp package are copied at preparation stage
    private static final String PREPARE_DIR = TMP_DIR+File.separator+"prepare";

    // Directory where the files from the package are copied to at re-packaging stage.
    // Contains the same file structure as the whole product directory.
    private static final String PREPARE_PRODUCT_DIR = PREPARE_DIR+File.separator+"productRoot";

    // Directory with packages to be backed up
    private static final String BACKUPS_PKG_DIR = UPDATE_DIR;

    private static final Logger logger = Logger.get(UpdateFileService.class);
    
    /**
     * Every absolute path this class builds starts with this value, and copyFile cuts its length
     * plus one separator off target paths.
     */
    private String productDir; // Product installation directory
    
    // InstallShield FileService instance. Set to null in non-wizard environment.
    private FileService fileService; 

    private String defaultFileUser;
    private String defaultFileGroup;
    
    // access mode for specific files: executables etc.
    private AccessModeDefinition accessMode = new AccessModeDefinition();

	/**
	 * Owner and group of the product's etc directory become the defaults for files copied in new;
	 * without InstallShield both stay null and no attributes are applied.
	 */
	public UpdateFileService(UpdateContext context) throws UpdateException {
        this.productDir = context.getProductDir();
        if (context.isInstallShieldUsed()) {
            try {
                fileService = (FileService)context.getWizardAction().getService(
                        "fileService");
                // obtain InstallShield default file owner and file group.
                String etcDir = getProductDir()+File.separator+"etc";
                defaultFileUser = fileService.getFileOwner(etcDir);
                defaultFileGroup = fileService.getFileOwnerGroup(etcDir);
                logger.info("Default ITCAM file owner: {0}", defaultFileUser);
                logger.info("Default ITCAM file group: {0}", defaultFileGroup);
            }
            catch (ServiceException ex) {
                throw new UpdateException("InstallShield FileService error: {0}", ex);
            }
        }
    }

    
    /**
     * Installs the update files from the temp directory to the actual product installation directory.
     *
     * @throws UpdateException - if a file copy error occurs
     */
    public void installFiles(Collection files) throws UpdateException {
        // Copies from the prepare tree into the product tree; files already copied stay in place
        // even when another file is missing.
        CopyResult result = copyFiles(
                /*src*/ getTmpProductPrepareDir(), 
                /*target*/ getProductDir(), 
                files, "Updating file {0}");
        // Missing source files are tolerated by copyFiles, so only here does an incomplete install
        // become an error, after the found files are already copied.
        if (result.notFoundFiles.size() != 0) {
            throw new UpdateException("Failed to install files");
        }
    }

    /**
     * Copies the files from the product installation directory to the backup 
     * directory.
     * @param files - the files that should be backed up
     * @throws UpdateException - if a file copy error occurs
     */
	public CopyResult backupFiles(
            final Collection files) throws UpdateException {
		// A file missing from the product directory is only recorded in the result, not treated as
		// an error, so callers can learn which files had nothing to back up.
		return copyFiles(getProductDir(), getTmpProductBackupDir(), files, 
                        "Backing up file {0}");
	}

    /**
     * Copies the files from the backup directory back to the product
     * installation directory.
     * @throws UpdateException 
     */
	public void restoreFiles(final Collection files) throws UpdateException {
        // Any file with no backup copy makes this fail, but only after the files that did have
        // backups were restored.
        CopyResult result = copyFiles(
                /*src*/ getTmpProductBackupDir(), 
                /*target*/ getProductDir(), 
                files, "Restoring file {0}");
        if (result.notFoundFiles.size() != 0) {
            throw new UpdateException("Failed to restore files");
        }
	}

    /**
     * Returns the path to the product installation directory where the 
     * update should be prepared (extracted etc).
     * @return the path to the dir
     */
    public String getPrepareProductDir() {
        // Returns the same path as getTmpProductPrepareDir.
        return getProductDir() + File.separator + PREPARE_PRODUCT_DIR;
    } 

    public String getProductDir() {
        return productDir;
    }

    public String getUpdateDir() {
        return productDir + File.separator + UPDATE_DIR;
    }

	/**
	 * Copies a file from one place to another and keeps the attributes of an 
     * existing target file. Supports InstallShield FileService.
     * @throws UpdateException in case of copy error 
	 */
	public void copyFile(
            final String sourceFile, 
			final String targetFile) throws UpdateException {
		// For a bare file name getParent returns null, and createDir needs a real directory path.
		File tfile = new File(targetFile);
		createDir(tfile.getParent());
        // Attributes are applied only under InstallShield and only for targets outside the temp
        // tree, so backup and prepare copies keep what the JVM gives them.
        boolean applyFileAttrs = 
                            (fileService != null) && (! targetFile.startsWith(getTmpDir()));
        FileInfo fileInfo = null;
        if (applyFileAttrs) {
            // An existing target keeps its owner, group and mode, read before it is replaced.
            if (tfile.exists()) {
                fileInfo = getFileInfo(tfile);
                // remove the existing file so that it is created anew
                if (! OsUtils.isWindows()) {
                    tfile.delete();
                    if (tfile.exists()) {
	                    throw new UpdateException("Failed to delete file {0}", tfile);
                    }
                }
            }
            else {
                // A new file gets the default owner and group and the mode that the access mode
                // definition gives for its product-relative path.
                fileInfo = new FileInfo();
                fileInfo.owner = defaultFileUser; 
                fileInfo.group = defaultFileGroup;
                // apply access mode based on the access mode definition
                String path = tfile.getPath().substring(getProductDir().length()+1);
                fileInfo.accessMode = accessMode.getFileMode(path);
            }
        }
		// Any copy failure is reported as UpdateException; the streams are closed in either case.
		FileInputStream is = null; 
		FileOutputStream os = null;
		try {
			is = new FileInputStream(sourceFile);
			os = new FileOutputStream(targetFile);
			CopyStream.copy(is, os);
			os.close();
			is.close();
		} catch (Exception e) {
			throw new UpdateException(
                    "Failed to copy file {0} to file {1}: {2}", 
                    sourceFile, targetFile, e);
		} finally {
			if (os != null) try { os.close(); } catch (IOException ignore) { }
			if (is != null) try { is.close(); } catch (IOException ignore) { }
		}
        // Attributes are set only after the content has been written, because the file may just
        // have been created.
        if (fileInfo != null) {
            setFileInfo(tfile, fileInfo);
        }
	}
    
    public String getDefaultFileOwner() {
        return defaultFileUser;
    }

    public String getDefaultFileGroup() {
        return defaultFileGroup;
    }

    /**
     * Sets file owner and group. Supports InstallShield FileService.
     * @param path - path to the file or directory
     * @param owner - file owner
     * @param group - group owner
     * @throws UpdateException - if the attributes cannot be set
     */
    public void setFileOwnerAndGroup(String path, String owner, String group) 
                                                            throws UpdateException {
        try {
            // Needs the InstallShield FileService; without it fileService is null and this call
            // fails. Owner and group are changed only when they differ, so unchanged files are not
            // touched.
            if (! fileService.getFileOwner(path).equals(owner)) {
                logger.info("Setting file owner {0} for file {1}", 
                        owner, path);
                fileService.setFileOwner(path, owner);
            }
            if (! fileService.getFileOwnerGroup(path).equals(group)) {
                logger.info("Setting file group {0} for file {1}", 
                        group, path);
                fileService.setFileOwnerGroup(path, group);
            }
        } catch (ServiceException e) {
            throw new UpdateException(
                    "Failed to set attributes for the file {0}: {1}", path, e);
        }
    }
    
    /**
     * Sets file owner and access mode for the file. 
     * Supports InstallShield FileService.
     */
    private void setFileInfo(File tfile, FileInfo fileInfo) throws UpdateException {
        String path = tfile.getPath();
        try {
            if (! fileService.getFileOwner(path).equals(fileInfo.owner)) {
                logger.info("Setting file owner {0} for file {1}", 
                        fileInfo.owner, path);
                fileService.setFileOwner(path, fileInfo.owner);
            }
            if (! fileService.getFileOwnerGroup(path).equals(fileInfo.group)) {
                logger.info("Setting file group {0} for file {1}", 
                        fileInfo.group, path);
                fileService.setFileOwnerGroup(path, fileInfo.group);
            }
            
            // on Windows there is no POSIX file access attributes to set
            if (OsUtils.isWindows()) {
                return;
            }
            FileAttributes attrs = fileService.getFileAttributes(path);
            // The low nine bits are cleared so that the mode is fully replaced, not merged; other
            // attribute bits are kept.
            int attrsVal = attrs.getAttributes() & ~0777; // clears the permission bits
            int accessMode = fileInfo.accessMode.getAttributes();
            // map POSIX mode bits to FileService attribute bits
            if ((accessMode & 0400) != 0) attrsVal |= 0x1;
            if ((accessMode & 0200) != 0) attrsVal |= 0x2;
            if ((accessMode & 0100) != 0) attrsVal |= 0x4;
            if ((accessMode & 0040) != 0) attrsVal |= 0x8;
            if ((accessMode & 0020) != 0) attrsVal |= 0x10;
            if ((accessMode & 0010) != 0) attrsVal |= 0x20;
            if ((accessMode & 0004) != 0) attrsVal |= 0x40;
            if ((accessMode & 0002) != 0) attrsVal |= 0x80;
            if ((accessMode & 0001) != 0) attrsVal |= 0x100;
            attrs.setAttributes(attrsVal);
            fileService.setFileAttributes(path, attrs);
        } catch (ServiceException e) {
            throw new UpdateException(
                    "Failed to set attributes for the file {0}: {1}", path, e);
        }
    }

    /**
     * Gets file owner and group, and access mode for the file. 
     * Supports InstallShield FileService.
     */
    private FileInfo getFileInfo(File tfile) throws UpdateException {
        FileInfo fileInfo = new FileInfo();
        try {
            String filePath = tfile.getPath();
            fileInfo.owner = fileService.getFileOwner(filePath);
            fileInfo.group = fileService.getFileOwnerGroup(filePath);
            // on Windows there is no POSIX file access attributes to save
            if (OsUtils.isWindows()) {
                return fileInfo;
            }
            FileAttributes attrs = fileService.getFileAttributes(filePath);
            int attrsVal = attrs.getAttributes();
            int accessMode = 0;
            // map FileService attribute bits to POSIX mode bits
            if ((attrsVal & 0x1) != 0) accessMode |= 0400;
            if ((attrsVal & 0x2) != 0) accessMode |= 0200;
            if ((attrsVal & 0x4) != 0) accessMode |= 0100;
            if ((attrsVal & 0x8) != 0) accessMode |= 0040;
            if ((attrsVal & 0x10) != 0) accessMode |= 0020;
            if ((attrsVal & 0x20) != 0) accessMode |= 0010;
            if ((attrsVal & 0x40) != 0) accessMode |= 0004;
            if ((attrsVal & 0x80) != 0) accessMode |= 0002;
            if ((attrsVal & 0x100) != 0) accessMode |= 0001;
            fileInfo.accessMode = new FileAccessMode(accessMode);
            return fileInfo;
        } catch (ServiceException e) {
            throw new UpdateException(
                    "Failed to get attributes for the file {0}: {1}", tfile, e);
        }
    }

    /**
     * Deletes the specified files from the installation. Does nothing for non-existing files.
     * @param files
     * @throws UpdateException 
     */
    public void removeFiles(String dir, Collection files) throws UpdateException {
        for (Iterator iter = files.iterator(); iter.hasNext();) {
			String fileName = (String) iter.next();
            File file = new File(dir+File.separator+fileName);
            logger.info("Deleting file {0}", fileName);
			file.delete();
            if (file.exists()) {
	            throw new UpdateException("Failed to delete file {0}", file);
            }
		}
    }

    /**
     * Removes a dir and the entire tree under it.
     * @param dir - the dir to remove
     * @throws UpdateException if a file deletion error occurs
     */
	public void removeDirTree(final String dir) throws UpdateException {
        // A missing directory is not an error, so the call can be repeated.
        File dirFile = new File(dir);
        if (! dirFile.exists()) {
            return;
        }
        // The content must go first; File.delete does not remove a directory that is not empty.
        removeDirContent(dirFile);
        dirFile.delete();
        if (dirFile.exists()) {
            throw new UpdateException("Failed to delete directory {0}", dirFile);
        }
    }

	private void removeDirContent(File dirFile) throws UpdateException {
        // Subdirectories are emptied recursively before they are deleted.
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                removeDirContent(file);
            }
            file.delete();
            if (file.exists()) {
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

	/**
	 * @throws exception in case the directory cannot be created
	 */
	public static void createDir(final String dirToCreate) 
                                        throws UpdateException {
		File dir = new File(dirToCreate);
		// mkdirs returns false when the directory already exists, so success is judged by
		// isDirectory.
		dir.mkdirs();
		if (!dir.isDirectory()) {
		    throw new UpdateException("Failed to create directory {0}", dir);
		}
    }
    
    /**
     * Returns the path to the directory where the update packages that are to be backed up 
     * are placed.
     * 
     * @return the path to the directory containing the package files that are to be backed up
     */
    public String getBackupPackagesDir() {
        // Same path as getUpdateDir.
        return productDir + File.separator + BACKUPS_PKG_DIR;
    }

    /**
     * Copies the files between the specified directories.
     */
    private CopyResult copyFiles(
            String srcDir, String targetDir, Collection files, String msg) 
            throws UpdateException {
        CopyResult result = new CopyResult();
        for (Iterator iter = files.iterator(); iter.hasNext();) {
			String filename = (String) iter.next();
            String srcFile = srcDir+File.separator+filename; 
            String targetFile = targetDir+File.separator+filename;
            // Missing sources are recorded, not thrown; each caller decides whether that is fatal.
            if (new File(srcFile).exists()) {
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
	 * Extracts a resource and saves it as a file.
     * @throws an exception in case of copy error 
	 */
	public void extractResource(Class clazz,
			String resource, String targetFile) throws UpdateException {

		// Without the resource nothing is written and no target file is created.
		InputStream is = null; 
		is = clazz.getResourceAsStream(resource);
		if (is == null) {
			throw new UpdateException("Can''t find resource {0}", resource);
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(targetFile);
			CopyStream.copy(is, os);
			os.close();
			is.close();
		} catch (Exception e) {
			throw new UpdateException(
                "Failed to save resource {0} as file {1}", resource, targetFile, e);
		} finally {
			if (os != null) try { os.close(); } catch (IOException ignore) { }
			try { is.close(); } catch (IOException ignore) { }
		}
	}

	/**
	 * @param diskSpaceRequired in bytes. 
	 */
	public void checkFreeSpace(long diskSpaceRequired) throws UpdateException {
        // Without InstallShield no check is made, and FileService errors are only printed, so in
        // both cases the update goes on.
        if (fileService != null) try {
			// identify partition by the product directory
			String partition = fileService.getPartitionName(getProductDir(),
					fileService.getPartitionNames());
			long available = fileService.getPartitionFreeSpace(partition, 
                    diskSpaceRequired); // in bytes
			logger.info("Disk space required {0}, disk space available {1}", String
			        .valueOf(diskSpaceRequired), String.valueOf(available));
			if (available<diskSpaceRequired) {
			    // The message shows kilobytes rounded down, for example 1536 bytes shows as 1KB.
			    throw new UpdateException("Not enough free " +
			        "space is available on the target partion, required " +
                    "{0}KB available {1}KB", 
                    new Long(diskSpaceRequired/1024), new Long(available/1024));
			}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the canonical path to the specified file name.
	 */
	public String getCanonicalPath(final String file) throws UpdateException {
        try {
			return new File(file).getCanonicalPath();
		} catch (IOException e) {
			throw new UpdateException(
                    "Failed to get canonical path for file ''{0}'': {1}", file, e);
		}
	}

	public static class CopyResult {
		public Collection copiedFiles = new ArrayList();
		public Collection notFoundFiles = new ArrayList();
	}

    private static class FileInfo {
        String owner;
        String group;
        FileAccessMode accessMode;
    }
}
