/*
 * Provides HP-UX file operations on top of the pure Java file service, routing copy, move, delete,
 * permission, ownership, time and free-space calls to native methods that take paths as
 * platform-default-encoded bytes plus their length. Directory deletion instead runs rm and rmdir
 * through sh, with paths quoted by shellQuote. When a native copy, move or delete returns a path,
 * that path is queued with the system utility service for deletion on exit. Partition queries use
 * a mount table built from /etc/mnttab on first use and cached in the instance. initialized()
 * calls HpuxUtils.loadLibrary after the parent's setup.
 */
package com.installshield.wizard.platform.hpux.service.file;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.hpux.HpuxUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileServiceImplementor;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;

/**
 * Implementation of the FileService for HPUX systems.
 *
 */
public class HpuxFileServiceImpl extends PureJavaFileServiceImpl implements FileServiceImplementor {
	/**
	 * Cached mount table; null until the first partition query, then built by getMountTab and
	 * reused for the life of this instance.
	 */
	private FileSysTable mnttab = null;	
	
	// native declarations
	private native String hpuxDeleteFile(byte[] path, int pathLength) throws ServiceException;
	private native int getFileMode(byte[] path, int pathLength) throws ServiceException;
	private native void setFileMode(byte[] path, int pathLength, int mode) throws ServiceException;
    private native String hpuxCopyFile(byte[] source, int sourceLength, byte[] target, int targetLength, boolean overwrite) throws ServiceException;
    private native String hpuxMoveFile(byte[] source, int sourceLength, byte[] target, int targetLength, boolean overwrite) throws ServiceException;
	
	/**
	 * Always returns 0, whatever the native call reports; a non-null result from hpuxCopyFile is a
	 * path that is handed to the system utility service to delete when the program exits.
	 */
	public int copyFile(String source, String target, boolean overwrite) throws ServiceException {
        byte[] sbytes = source.getBytes();
		byte[] tbytes = target.getBytes();
        say("copyFile("+source+", "+target+", "+overwrite + ")");
		String fileToDelete = hpuxCopyFile( sbytes, sbytes.length, tbytes, tbytes.length, overwrite);
		if (fileToDelete != null){
			say ("adding " + fileToDelete + " to deleteFileOnExit list");
			// add the file to delete list by going through the SystemUtilService
			SystemUtilService sxSys = (SystemUtilService)(getServices().getService("systemUtilService"));
			// If no system utility service is registered, the path is not queued and no error is
			// raised.
			if (sxSys != null)
				sxSys.deleteFileOnExit(fileToDelete);
		}		
		return 0;
	}
	
	/**
	 * Quotes a string so that the shell takes it as a single literal word.
	 */
	private static String shellQuote(String value) {
		// Each single quote closes the quoting, adds an escaped quote and reopens it, so it's
		// becomes 'it'\''s', which sh reads back as the one word it's.
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Resolves dir against the current directory, refuses a root directory (one with no parent),
	 * then picks a strategy from the two flags. A path that is not a directory is left alone and 0
	 * is returned. The three shell branches also return 0 on success, so only the branch with both
	 * flags set reports a count, taken from the parent implementation.
	 */
	public int deleteDirectory(String dir, boolean deleteOnlyWhenEmpty, boolean recursive) throws ServiceException {
		int numberDeleted = 0;
		boolean error = false;
		String errorMsg = "";
		String dirName = createFileName(getCurrentDirectory(), dir);
		if (fileExists(dirName) && isDirectory(dirName) && getParent(dirName) == null) {
			throw new ServiceException(305, "deleteDirectory cannot be used to delete the root directory");
		}
		if(isDirectory(dirName)) {
			// Neither flag: removes the plain files, dot files included, then the directory
			// itself; a subdirectory makes rm exit non-zero, so rmdir is skipped and an error is
			// thrown at the end.
			if ( !deleteOnlyWhenEmpty && !recursive) {
				// delete only files 
				try {
					// The directory path is quoted, but the glob patterns are added outside the
					// quotes so the shell still expands them. For "/a b" this gives "rm -f '/a
					// b/'* '/a b/'.[!.]* '/a b/'..?*", which also covers names starting with a dot.
					String splat = shellQuote(FileUtils.appendSeparator(dirName, this.getSeparator()));
					splat = splat + "* " + splat + ".[!.]* " + splat + "..?*";
					// sh leaves a glob that matches nothing as literal text, and rm -f ignores
					// names that don't exist, so an empty directory or one without dot files still
					// gives exit code 0.
					CommandResult rootResult = CommandUtils.executeCommand("sh", new String[]{"-c", "rm -f " + splat});
					if (rootResult.getExitCode() == 0 ) {
						// no more files, rmdir the directory
						rootResult = CommandUtils.executeCommand("sh", new String[]{"-c", "rmdir " + shellQuote(dirName)});
						if (rootResult.getExitCode() != 0) {
							// Unable to rmdir the directory
							error = true;
							errorMsg = rootResult.getStderr();
						}
					} else {
						// Cannot remove all files
						error = true;
						errorMsg = rootResult.getStderr();
					}

				} catch (Exception e) {
					// Exceptions from launching the shell are wrapped here; non-zero exit codes
					// are instead collected into errorMsg and reported after the branches.
					throw new ServiceException(e);
				}
			} else if (deleteOnlyWhenEmpty && !recursive) {
				// delete empty directory
				try {
					// Only deleteOnlyWhenEmpty: rmdir fails on a non-empty directory, and that
					// failure is reported as an error rather than ignored.
					CommandResult rootResult = CommandUtils.executeCommand("sh", new String[]{"-c", "rmdir " + shellQuote(dirName)});
					if (rootResult.getExitCode() != 0) {
						// Unable to rmdir the directory
						error = true;
						errorMsg = rootResult.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			} else if (!deleteOnlyWhenEmpty && recursive) {
				// recursive
				try {
					// Only recursive: rm -rf removes the whole tree in a single command.
					CommandResult rootResult = CommandUtils.executeCommand("sh", new String[]{"-c", "rm -rf " + shellQuote(dirName)});
					if (rootResult.getExitCode() != 0) {
						// Unable to rm -rf the directory
						error = true;
						errorMsg = rootResult.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			} else {
				// both flags set: leave it to the pure Java implementation
				numberDeleted = super.deleteDirectory(dir, deleteOnlyWhenEmpty, recursive);
			}
		}
		// Every shell failure ends here with code 2 and the stderr text of the command that
		// failed.
		if (error) {
			throw new ServiceException(2, "Error deleting directory: " + errorMsg);
		}
		return numberDeleted;
	}

	/**
	 * Returns 1 when the native call reports a path and 0 when it returns null; a reported path is
	 * queued for deletion on exit as in copyFile.
	 */
	public int deleteFile(String file) throws ServiceException {
        byte[] fbytes = file.getBytes();
		say("deleteFile("+file+")");
		String fileToDelete = hpuxDeleteFile(fbytes, fbytes.length);
		if (fileToDelete != null){
			say ("adding " + fileToDelete + " to deleteFileOnExit list");
			// add the file to delete list by going through the SystemUtilService
			SystemUtilService sxSys = (SystemUtilService)(getServices().getService("systemUtilService"));
			if (sxSys != null)
				sxSys.deleteFileOnExit(fileToDelete);
			return 1;
		} else
			return 0;
	}
	
	/**
	 * Reads the numeric mode natively and lets UnixFileAttrs turn it into a FileAttributes object;
	 * setFileAttributes does the reverse conversion.
	 */
	public FileAttributes getFileAttributes(String file) throws ServiceException {
        byte[] fbytes = file.getBytes();
		return UnixFileAttrs.getAttributeObject(file, 
                                                getFileMode(fbytes, fbytes.length));
	}

	public native String getFileOwner(String file) throws ServiceException;
	
	public native String getFileOwnerGroup(String file) throws ServiceException;
	
	protected String getLogFileDirectory(){
		return File.separator+"var"+File.separator+"adm";	
	}

	/**
     * Read and parse the table and return the object
     * @return Mount Table pointer
     * @exception ServiceException if the service encounters a problem
     */
	private FileSysTable getMountTab() throws ServiceException {
		if (this.mnttab == null) {
			String mnttabfile = (new StringBuffer()).append(File.separator).append("etc").append(File.separator).append("mnttab").toString();
			this.mnttab = new FileSysTable(mnttabfile);
		}
		return this.mnttab;
	}
	
	public String getPartitionFormat(String partition) throws ServiceException {
		// Looks up the mount table entry for the partition and returns its file system type
		// string.
		return getMountTab().getEntry(partition).getFSType();
	}
	
	public native long getPartitionFreeSpace(String partition) throws ServiceException;
	
    /**
     * The limit argument is ignored; the result is the same as the one-argument native query.
     */
    public long getPartitionFreeSpace(String partition, long limit) throws ServiceException {
	return getPartitionFreeSpace(partition);
    }


	public String[] getPartitionNames() throws ServiceException {
		return getMountTab().getMountPts();
	}
		
	/**
	 * A "cdfs" mount gives 2 and any other file system type gives 1.
	 */
	public int getPartitionType(String partition) throws ServiceException {
		String format = getMountTab().getEntry(partition).getFSType();
		if (format.equals("cdfs"))
			return 2;
		else return 1;
	}
	
	protected String getStandardInstallDirectory() throws ServiceException {
		return new StringBuffer().append(File.separator).append("opt").toString();
	}
	
	public int getSystemCompatibility() {
		return HpuxUtils.getCompatibilityScore();
	}
	
	public native int getSystemUMask() throws ServiceException;
	
	protected String getTempDirectory() throws ServiceException {
		return new StringBuffer().append(File.separator).append("tmp").toString();
	}
    
	public void initialized() {
		super.initialized();
		HpuxUtils.loadLibrary(getServices());
	}

	public int moveFile(String source, String target, boolean overwrite) throws ServiceException {
        byte[] sbytes = source.getBytes();
		byte[] tbytes = target.getBytes();
        say("moveFile("+source+", "+target+", "+overwrite + ")");
		String fileToDelete = hpuxMoveFile( sbytes, sbytes.length, tbytes, tbytes.length, overwrite);
		if (fileToDelete != null){
			say ("adding " + fileToDelete + " to deleteFileOnExit list");
			// add the file to delete list by going through the SystemUtilService
			SystemUtilService sxSys = (SystemUtilService)getServices().getService("systemUtilService");
			if (sxSys != null)
				sxSys.deleteFileOnExit(fileToDelete);
		}		
		// Like copyFile, returns 0 in every case and queues any path the native move reports.
		return 0;
	}
	
	/**
	 * Prints only when the is.debug property is set to a non-empty value.
	 */
	private void say (String anouncement) {
		String dbgProp = System.getProperty("is.debug");
		
		if (dbgProp != null && dbgProp.length() > 0)
			System.out.println("HpuxFileService: " + anouncement);
	}
	
	public void setFileAttributes(String file, FileAttributes attribute) throws ServiceException {
		byte[] fbytes = file.getBytes();
		setFileMode(fbytes, fbytes.length, UnixFileAttrs.getMode(attribute));
	}

	/**
	 * Creation times are not stored; the call accepts any value and changes nothing.
	 */
	public void setFileCreated(String file, long createdTime) {
            // do nothing;
        }
	
	/**
	 * Reads the current mode, ORs in 0x49 (octal 0111) and writes it back, so mode 0644 becomes
	 * 0755 and no other bit changes.
	 */
	public void setFileExecutable(String file) throws ServiceException {
        byte[] fbytes = file.getBytes();
		int perms = getFileMode(fbytes, fbytes.length);
		// add execute permission for owner, group and others
		perms |= 0x49;
		setFileMode(fbytes, fbytes.length, perms);
	}
	
	/**
	 * Converts the path to default-charset bytes and passes them with their length to the native
	 * overload below.
	 */
	public void setFileModified(String file, long modifiedTime) throws ServiceException {
        byte[] fbytes = file.getBytes();
        setFileModified(fbytes, fbytes.length, modifiedTime);
    }

    public native void setFileModified(byte[] file, int fLength, long modifiedTime) throws ServiceException;

    public native void setFileOwner(String file, String owner) throws ServiceException;

	public native void setFileOwnerGroup(String file, String group) throws ServiceException;

	public native void setFileTimes(String file, long accessTime, long modifiedTime, long createdTime) throws ServiceException;

	public native void setSystemUMask(int umask) throws ServiceException;

	public native boolean supportsLongFileNames(String fileName) throws ServiceException;

	/**
	 * Rejects a name holding any of these characters with error 315 and a localized message that
	 * lists them, so "a:b" fails while an empty name passes.
	 */
	public void validateFileName(String file) throws ServiceException {
		final String CHARS_NOT_ALLOWED = ":*?\"<>|^!";
	
		for(int i = 0; i < file.length(); i++) {
			if(CHARS_NOT_ALLOWED.indexOf(file.charAt(i)) != -1) {
				throw new ServiceException(315,LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources","FileServiceImpl.invalidCharacters",new String[]{CHARS_NOT_ALLOWED}));
			}
		}
	
	}
}
