/*
 * Gives read access to a zip archive in which every entry is addressed relative to a root prefix
 * supplied by the subclass. The constructor opens the ZipFile, and it stays open until close.
 * openFile, listDirectory, containsFile and the extract methods all prepend the root plus a slash
 * to the names they are given. Extraction creates parent directories through UpdateFileService and
 * copies entry bytes to disk.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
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

public class ZipPackage {

	public static final String UPDATE_FILES_DIR = "updateFiles";
	public static final String RUN_SCRIPT_DIR = "runScript";

    private ZipFile zipFile;
    private String rootSp;

    protected ZipPackage(String fileName, String root) throws UpdateException {
		try {
			zipFile = new ZipFile(fileName);
			// With root "itcam/update", the name "update.def" resolves to
			// "itcam/update/update.def".
			rootSp = root + "/";
		} catch (IOException e) {
            throw new UpdateException("Failed to open package {0}: {1}", fileName, e);
		}
    }
    
	public String getFileName() {
		return zipFile.getName();
	}

	public InputStream openFile(String fileName) throws UpdateException {
		// Lookup is by name only. ZipFile.getInputStream returns null when no entry has that name.
		ZipEntry ze = new ZipEntry(rootSp + fileName);
		try {
			InputStream is = zipFile.getInputStream(ze);
			if (is == null) {
	            // Only IOException is caught below, so this UpdateException propagates unchanged.
	            throw new UpdateException("Failed to find entry {0} in the package {1}", ze.getName(), getFileName());
			}
			return is;
		} catch (IOException e) {
            throw new UpdateException("Failed to open entry {0} in the package {1}: {2}", ze.getName(), getFileName(), e);
		}
	}
	
	// Returns a collection of file names with path names relative to the specified directory.
	public Collection listDirectory(String dir) {
		ArrayList files = new ArrayList();
		// With root "itcam/update/" and dir "runScript", the entry itcam/update/runScript/a.sh
		// yields "a.sh", while runScript/sub/b.sh is skipped.
		String fullDirName = rootSp + dir + "/";
		
		Enumeration enumeration = zipFile.entries();
		while (enumeration.hasMoreElements()) {
			ZipEntry ze = (ZipEntry) enumeration.nextElement();
			if (!ze.isDirectory()) {
				String zeName = ze.getName();
				if (zeName.startsWith(fullDirName)) {
					String shortName = zeName.substring(fullDirName.length());
					// Only files directly in the directory, not in subdirectories.
					if (shortName.indexOf('/') == -1) {
						files.add(shortName);
					}
				}
			}
		}
		
		return files;
	}
	
	public void extractFile(String sourceFilename, String targetFilename) throws UpdateException {
        InputStream is = openFile(sourceFilename);
        File targetDir = new File(targetFilename).getParentFile();
        // The parent directories must exist before FileOutputStream can create the file.
        UpdateFileService.createDir(targetDir.getAbsolutePath());
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetFilename);
            CopyStream.copy(is, os);
            // A FileOutputStream close is a no-op once already closed. The closes in finally cover
            // the failure paths after a successful run.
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
	
	public static void create(String fileName, String dirName, String zipRoot) throws UpdateException {
		DirectoryZipper.zipDirectory(fileName, dirName, zipRoot);
	}

  	/**
  	 * An empty srcDir reads the files from the package root; otherwise a slash is appended. For
  	 * srcDir "src" and files ["a/x", "a/y"], the sources are src/a/x and src/a/y, and targetDir/a
  	 * is created once thanks to the set.
  	 */
  	public void extractFiles(String targetDir, String srcDir, Collection files) throws UpdateException {
      HashSet dirs = new HashSet();
  	  if (srcDir.length() != 0)
  	    srcDir = srcDir + "/";
  	  for (Iterator iter = files.iterator(); iter.hasNext(); ) {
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

	public boolean containsFile(String fileName) {
		// The name is taken relative to the root, as in openFile.
		return zipFile.getEntry(rootSp + fileName) != null;
	}
	
	public void close() throws UpdateException {
		try {
			// Every later read through this package fails once the ZipFile is closed.
			zipFile.close();
		} catch (IOException e) {
	        throw new UpdateException("Failed to close package {0}: {1}", getFileName(), e);
		} 
	}
	
}
