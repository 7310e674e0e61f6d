package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.CopyStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The class represents a package for an Update Installer. 
 */
public class ZipPackage {
    
    private static final Logger logger = Logger.get(ZipPackage.class);

    /**
     * The root directory in the package where all updated files are located.
     */
    public static final String UPDATE_FILES_DIR = "updateFiles";
    
    /**
     * The root directory in the package where scripts are located.
     */
    public static final String RUN_SCRIPT_DIR = "runScript";
    
    /**
     * Hold the ZIP/JAR file for this package.
     */
    private ZipFile zipFile;
    
    /**
     * Contains the root directory and '/'
     */
    private String rootSp;
    
    /**
     * Open the update package with the specified name. The package
     * must be a zip file with root in the specified directory
     * @param fileName is the name of the zip file
     * @param root is the root directory with which all package 
     * entries should start
     * @throws UpdateException if the package can't be opened
     */
    protected ZipPackage(String fileName, String root) throws UpdateException {
        try {
            zipFile = new ZipFile(fileName);
            rootSp = root + "/";
        } catch (IOException e) {
            throw new UpdateException("Failed to open package {0}: {1}",
                    fileName, e);
        }
    }
    
    public String getFileName() {
        return zipFile.getName();
    }
    
    /**
     * Open a file contained in the package.
     * @param fileName is the name of the file in the package, relative to the root
     * @return the InputStream object that represents the file.
     */
    public InputStream openFile(String fileName) throws UpdateException {
        ZipEntry ze = new ZipEntry(rootSp + fileName);
        try {
            InputStream is = zipFile.getInputStream(ze);
            if (is == null) {
                throw new UpdateException("Failed to find entry {0} in the "
                        + "package {1}", ze.getName(), getFileName());
            }
            return is;
        } catch (IOException e) {
            throw new UpdateException("Failed to open entry {0} in the "
                    + "package {1}: {2}", ze.getName(), getFileName(), e);
        }
    }
    
    /**
     * List the files in the specified directory. The files in the sub-directories 
     * are not evaluated and not returned.
     * @param dir is the name of the directory to list.
     * @return a collection of file names. The names are relative to 
     * the specified directory.
     */
    public Collection listDirectory(String dir) {
        ArrayList files = new ArrayList();
        String fullDirName = rootSp + dir + "/";
        Enumeration enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry ze = (ZipEntry)enumeration.nextElement();
            if (ze.isDirectory()) {
                continue;
            }
            String zeName = ze.getName();
            // If the zip entry is in the directory, extract the relative
            // name of the entry
            if (zeName.startsWith(fullDirName)) {
                String shortName = zeName.substring(fullDirName.length());
                // If there is a slash in the relative path, that means
                // there is a subdirectory - we are not interested in files
                // from subdirectories and ignore this entry.
                if (shortName.indexOf('/') == -1) {
                    files.add(shortName);
                }
            }
        }
        
        return files;
    }
    
    /**
     * Extract the specified file from zipped package.
     *  
     * @param sourceFilename the source name of the file in 
     * the zipped package
     * @param targetFilename the target name of the file after 
     * the extraction 
     * @throws UpdateException if a problem occurs
     */
    public void extractFile(String sourceFilename, String targetFilename) throws 
                                                    UpdateException {
        logger.debug("Extracting file {0} to {1}", sourceFilename, targetFilename);
        InputStream is = openFile(sourceFilename);
        File targetDir = new File(targetFilename).getParentFile();
        UpdateFileService.createDir(targetDir.getAbsolutePath());
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetFilename);
            CopyStream.copy(is, os);
            os.close();
            is.close();
        } catch (Exception e) {
            throw new UpdateException("Failed to open file {0}: {1}", targetFilename, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }
    
    /**
     * Zip a directory into a package file
     * @param fileName is the name of the file to be created
     * @param dirName is the name of the directory to zip
     * @param zipRoot is the root directory for all entries in the zip file
     */
    public static void create(String fileName, String dirName, String zipRoot)
        throws UpdateException {
        DirectoryZipper.zipDirectory(fileName, dirName, zipRoot);
    }

    /**
     * Extract a collection of files from the zip package to the
     * specified directory.
     * @param targetDir the directory where files should be copied.
     * @param srcDir the directory in the package from where 
     * the files are taken.
     * @param files the collection of file names to be copied. The files
     * are represented by the relative names to the source directory.
     */
    public void extractFiles(String targetDir, String srcDir, Collection files) throws UpdateException {
        HashSet dirs = new HashSet();
        if (srcDir.length() != 0) {
            srcDir = srcDir + "/";
        }
        for (Iterator iter = files.iterator(); iter.hasNext();) {
            String filename = (String) iter.next();
            String fullTargetName = targetDir + File.separator + filename;
            File file = new File(fullTargetName);
            String dir = file.getParent();
            if (!dirs.contains(dir)) {
            	dirs.add(dir);
                UpdateFileService.createDir(dir);
            }
            extractFile(srcDir + filename, fullTargetName);
        }
    }
    
	/**
	 * Extract the content of the directory from zip file.
	 * @param srcDir is the source directory in the file, relative to the root
	 * @param targetDir is the target directory in the file system
	 * @throws UpdateException if a problem occurs.
	 */
	public void extractDir(String srcDir, String targetDir) throws UpdateException {
	    logger.debug("Extracting dir from {0} to {1}", srcDir, targetDir);
		String fullDirName = rootSp + srcDir + "/";
		Enumeration enumeration = zipFile.entries();
		while (enumeration.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) enumeration.nextElement();
			logger.debug("Entry {0}", ze.getName());
			if (ze.isDirectory()) {
				continue;
			}
			String zeName = ze.getName();
			// If the zip entry is under the directory, copy the file
			if (zeName.startsWith(fullDirName)) {
				logger.debug("Entry {0} matched", ze.getName());
				String noRootName = zeName.substring(rootSp.length());
				String srcRelativeName = zeName.substring(fullDirName.length());
				String targetFilename = targetDir + File.separator + srcRelativeName;
				extractFile(noRootName, targetFilename);
			}
		}
	}

    /**
     * Check if the package contains a file with given name.
     * @param fileName is the name file to check.
     * @return true if the package contains the specified file.
     */
    public boolean containsFile(String fileName) {
        return zipFile.getEntry(rootSp + fileName) != null;
    }
    
    /**
     * Close the zip file.
     */
    public void close() throws UpdateException {
        try {
            zipFile.close();
        } catch (IOException e) {
            throw new UpdateException("Failed to close package {0}: {1}",
                    getFileName(), e);
        }
    }
}
