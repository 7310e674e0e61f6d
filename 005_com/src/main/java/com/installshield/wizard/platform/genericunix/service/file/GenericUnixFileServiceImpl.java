package com.installshield.wizard.platform.genericunix.service.file;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.ProcessExecException;
import com.installshield.wizard.platform.genericunix.GenericUnixPlatform;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixFileAttributes;
import com.installshield.wizard.platform.genericunix.utils.GenericUnixUtils;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Unix file service that runs most queries and changes through the platform shell support script,
 * parsing its text output where a number is expected.
 */
public class GenericUnixFileServiceImpl extends PureJavaFileServiceImpl {
	/**
	 * Shared, unsynchronized formatter; SimpleDateFormat is not thread safe, so concurrent calls
	 * to convertDate can garble dates.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");

	/**
	 * Formats epoch millis as yyMMddHHmm in the default time zone, dropping seconds; for example
	 * 1:05 PM on 2 March 2004 becomes "0403021305".
	 */
	private static String convertDate(long date) {
		return sdf.format(new Date(date));
	}

	/** 
	 * Delete the specified directory and optionally its contents.
	 *
	 * @param dir directory to delete.
	 * @param keepFiles if <CODE>true</CODE>, a directory that is not empty will not be
	 * deleted.
	 * @param recursively if <CODE>true</CODE>, the directory is removed even if it is not
	 * empty.
	 * @return the value returned by the default implementation when both flags are set,
	 * otherwise 0.
	 * @exception ServiceException if an error occurs while attempting the delete the
	 * directory (including any files within it).
	 */
	public int deleteDirectory(String dir, boolean keepFiles, boolean recursively) throws ServiceException {
		int returnVal = 0;
		boolean error = false;
		String errorString = "";
		// Relative names are resolved against the service's current directory, not the process
		// working directory.
		String fullPath = createFileName(getCurrentDirectory(), dir);

		//-- check to be sure we don't delete the root directory via this method
		if (fileExists(fullPath) && isDirectory(fullPath) && getParent(fullPath) == null) {
			throw new ServiceException(305, "deleteDirectory cannot be used to delete the root directory");
		}

		// A path that is not a directory is silently ignored and the method returns 0.
		if (isDirectory(fullPath)) {
			if ((!keepFiles) && (!recursively)) {
				//-- remove the files in dir and then attempt to remove the dir
				try {
					String dirString = FileUtils.appendSeparator(fullPath, getSeparator());
					// the path is passed as a positional parameter so the shell does not interpret it
					CommandResult result = CommandUtils.executeCommand("sh", new String[] { "-c", "rm -f \"$1\"*", "sh", dirString });
					// rmdir is attempted only when the file removal exited 0, so a failed rm
					// reports its own stderr rather than rmdir's.
					if (result.getExitCode() == 0) {
						CommandResult result2 = CommandUtils.executeCommand("sh", new String[] { "-c", "rmdir \"$1\"", "sh", fullPath });
						if (result2.getExitCode() != 0) {
							error = true;
							errorString = result2.getStderr();
						}
					} else {
						error = true;
						errorString = result.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			} else if ((keepFiles) && (!recursively)) {
				//-- try removing just the directory
				try {
					// rmdir fails on a non-empty directory, which is how keepFiles is honoured
					// here.
					CommandResult result = CommandUtils.executeCommand("sh", new String[] { "-c", "rmdir \"$1\"", "sh", fullPath });
					if (result.getExitCode() != 0) {
						error = true;
						errorString = result.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			} else if ((!keepFiles) && (recursively)) {
				try {
					// Removes the whole tree; failures come back only through the exit code and
					// stderr.
					CommandResult result = CommandUtils.executeCommand("sh", new String[] { "-c", "rm -rf \"$1\"", "sh", fullPath });
					if (result.getExitCode() != 0) {
						error = true;
						errorString = result.getStderr();
					}
				} catch (Exception e) {
					throw new ServiceException(e);
				}
			} else {
				//-- default implementation
				returnVal = super.deleteDirectory(dir, keepFiles, recursively);
			}
		}

		// Command failures raise code 2 with the shell's stderr, while exceptions from launching
		// the command were already wrapped and rethrown above.
		if (error)
			throw new ServiceException(2, new StringBuffer("Error deleting directory: ").append(errorString).toString());

		return returnVal;
	}

	/**
	 * Get the file attributes of the specified file.
	 *
	 * @param fileName the name of the file to check.
	 * @exception ServiceException if an error occurs while attempting to get file attributes.
	 * @return a <CODE>FileAttributes</CODE> object that contains the file's attributes.
	 */
	public FileAttributes getFileAttributes(String fileName) throws ServiceException {
		try {
			// The script prints the attributes as a decimal integer; non-numeric output throws an
			// unchecked NumberFormatException, not a ServiceException.
			return GenericUnixFileAttributes.getAttributeObject(Integer.parseInt(GenericUnixUtils.invokeShellScriptSupport(new String[] { "getFileAttributes", fileName })));
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getFileAttributes for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Returns the name of the user that owns the file
	 * @return owner of the file
	 * @param fileName the name of the file to check.
	 * @exception ServiceException if an error occurs while attempting to get the file owner.
	 */
	public String getFileOwner(String fileName) throws ServiceException {
		try {
			return GenericUnixUtils.invokeShellScriptSupport(new String[] { "getFileOwner", fileName });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getFileOwner for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Returns the name of the user group that owns the file
	 * @return owner group of the file
	 * @param fileName the name of the file to check.
	 * @exception ServiceException if an error occurs while attempting to get the file's owner
	 * group.
	 */
	public String getFileOwnerGroup(String fileName) throws ServiceException {
		try {
			return GenericUnixUtils.invokeShellScriptSupport(new String[] { "getFileOwnerGroup", fileName });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getFileOwnerGroup for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	protected String getLibraryDirectory() throws ServiceException {
		return "/usr/lib";
	}

	/**
	 * Get the type of file system used by the specified partition.
	 *
	 * @param partition partition of interest.
	 * @exception ServiceException if an error occurs while attempting to get the partition format.
	 * @return the file system format.
	 */
	public String getPartitionFormat(String partition) throws ServiceException {
		try {
			return GenericUnixUtils.invokeShellScriptSupport(new String[] { "getPartitionFormat", partition });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getPartitionFormat for ").append(partition).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Get the number of free bytes on the specified partition.
	 *
	 * @param partition partition of interest.
	 * @exception ServiceException if an error occurs while attempting to get the partition free space.
	 * @return the number of free bytes on the partition.
	 */
	public long getPartitionFreeSpace(String partition) throws ServiceException {
		try {
			// Non-numeric script output throws NumberFormatException, which is not wrapped.
			return Long.parseLong(GenericUnixUtils.invokeShellScriptSupport(new String[] { "getPartitionFreeSpace", partition }));
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getPartitionFreeSpace for partition").append(partition).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Get an array of partition names.
	 *
	 * @exception ServiceException if an error occurs while attempting to get the partition names.
	 * @return an array containing the names of the partitions.
	 */
	public String[] getPartitionNames() throws ServiceException {

		try {
			File file = null;
			String roots[] = null;
			Vector v = new Vector();

			// The script returns a comma-separated list; empty output yields an empty array.
			StringTokenizer tknr = new StringTokenizer(GenericUnixUtils.invokeShellScriptSupport(new String[] { "getPartitionNames" }), ",");

			while (tknr.hasMoreTokens()) {
				String root = tknr.nextToken();
				file = new File(root);

				// Entries that do not exist or are not directories are dropped, so the result can
				// be shorter than the script's list.
				if (file.exists() && file.isDirectory()) {
					v.addElement(root);
				}
			}

			roots = new String[v.size()];
			v.copyInto(roots);
			return roots;
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getPartitionNames - Got exception: ").append(e).toString());
		}
	}

	/**
	 * Get the type of the specified partition.
	 *
	 * @param partition partition of interest.
	 * @exception ServiceException if an error occurs while attempting to get the partition type.
	 * @return a flag indicating the type of the partition (2 for cd, floppy or tape
	 * devices, otherwise 1).
	 */

	public int getPartitionType(String partition) throws ServiceException {
		// Trimming before the prefix test lets " /dev/fd0" be recognised; names such as
		// /dev/fd0 or /dev/fd qualify by their device prefix.
		partition = partition.trim();
		// Only device names under /dev/ that begin with cd, fd or rmt are reported as 2; any other
		// name, including a mount point, yields 1.
		if (partition.startsWith("/dev/") && (partition.substring(5).startsWith("cd") || partition.substring(5).startsWith("fd") || partition.substring(5).startsWith("rmt"))) {
			return 2;
		} else {
			return 1;
		}
	}

	protected String getStandardInstallDirectory() throws ServiceException {
		return "/opt";
	}

	/**
	 * Get a value indicating the compatibility of the file service with the 
	 * operating system.
	 *
	 * @return a flag indicating the file service's compatibility with the 
	 * operating system.  Valid values are one of SYSTEM_COMPATIBILITY_*.
	 */
	public int getSystemCompatibility() {
		if (System.getProperty("is.debug") != null)
			System.out.println(new StringBuffer("GenericUnixFileServiceImpl returns compatibility: ").append(GenericUnixPlatform.getSystemCompatibility()).toString());

		return GenericUnixPlatform.getSystemCompatibility();
	}

	/**
	 * Get the system's umask value.
	 *
	 * @exception ServiceException if an error occurs while attempting to get the system umask.
	 * @return the default umask.
	 */
	public int getSystemUMask() throws ServiceException {
		try {
			// parseInt reads the output as decimal, so the script must print the umask in decimal
			// form, not octal; bad output throws NumberFormatException.
			return Integer.parseInt(GenericUnixUtils.invokeShellScriptSupport(new String[] { "getSystemUMask" }));
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking getSystemUMask Got exception: ").append(e).toString());
		}
	}

	protected String getTempDirectory() throws ServiceException {
		return "/tmp";
	}

	/**
	 * Shell script support is set up on initialization; a failure is logged and swallowed, so
	 * later calls fail at invocation time instead.
	 */
	protected void initialized() {
		super.initialized();

		try {
			GenericUnixUtils.initializeShellScriptSupport(getResource(new StringBuffer(String.valueOf(GenericUnixUtils.getGenericUnixPPKHome())).append(GenericUnixUtils.getGenericUnixShellScriptSupport()).toString()), GenericUnixUtils.getGenericUnixShellScriptSupport());
		} catch (Exception e) {
			System.out.println(LocalizedStringResolver.resolve("com.installshield.wizard.platform.genericunix.i18n.GenericUnixResources",
					"genericunix.scriptInitializationFailure", new String[] { "fileService", GenericUnixUtils.getGenericUnixShellScriptSupport() }));
			e.printStackTrace();
		}
	}

	/**
	 * Set the file attributes for the specified file.
	 *
	 * @param fileName name and path of the file.
	 * @param attr attributes to set for the specified file.
	 * @exception ServiceException if an error occurs while attempting to set the
	 * file's attributes.
	 */
	public void setFileAttributes(String fileName, FileAttributes attr) throws ServiceException {

		try {
			GenericUnixUtils.invokeShellScriptSupport(new String[] { "setFileAttributes", fileName, GenericUnixFileAttributes.getGUMode(attr) });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking setFileAttributes for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	public void setFileCreated(String fileName, long time) throws ServiceException {
		//-- ignore (not supported on unix)
	}

	public void setFileExecutable(String fileName) throws ServiceException {
		try {
			FileAttributes attr = getFileAttributes(fileName);
			// Read-modify-write: the current attributes are fetched first so that setting the
			// executable flags leaves the others unchanged.
			attr.setAttributeState(292, true);
			setFileAttributes(fileName, attr);
		} catch (ServiceException e) {
			// The inner ServiceException is flattened into the message text, so its original code
			// is lost and 2 is used.
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking setFileExecutable for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Set the date and time at which the specified file was last modified.
	 *
	 * @param fileName name and path of the file.
	 * @param millis value indicating the date and time the file was last modified.
	 * @exception ServiceException if an error occurs while attempting to set the
	 * file's modified date.
	 */
	public void setFileModified(String fileName, long millis) throws ServiceException {
		try {
			GenericUnixUtils.invokeShellScriptSupport(new String[] { "setFileModified", fileName, convertDate(millis) });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking setFileModified for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Sets the specified owner as the owner of the file.
	 * 
	 * @param fileName name and path of the file.
	 * @param owner name of the owner
	 * @exception ServiceException if an error occurs while attempting to set the
	 * file's owner.
	 */
	public void setFileOwner(String fileName, String owner) throws ServiceException {
		try {
			GenericUnixUtils.invokeShellScriptSupport(new String[] { "setFileOwner", fileName, owner });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking setFileOwner for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Sets the group ownership of the file.
	 * 
     * @param fileName the name of the file to check.
     * @param group the group to set
     * @exception ServiceException if an error occurs while attempting to set the file's owner
     * group.
     */
	public void setFileOwnerGroup(String fileName, String group) throws ServiceException {
		try {
			GenericUnixUtils.invokeShellScriptSupport(new String[] { "setFileOwnerGroup", fileName, group });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking setFileOwnerGroup for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	/**
	 * Set the date and time at which the specified file was created, modified,
	 * and last access.
	 *
	 * @param fileName name and path of the file.
	 * @param created the date/time the file was created in milliseconds.
	 * @param modified the date/time the file was last modified in milliseconds.
	 * @param lastAccessed the date/time the file was last accessed in 
	 * milliseconds.
	 * @exception ServiceException if an error occurs while attempting to set the
	 * file's created, modified, and last access date.
	 */
	public void setFileTimes(String fileName, long created, long modified, long lastAccessed) throws ServiceException {

		try {
			// All three times pass through convertDate, so each is truncated to whole minutes.
			GenericUnixUtils.invokeShellScriptSupport(new String[] { "setFileTimes", fileName, convertDate(created), convertDate(modified), convertDate(lastAccessed) });
		} catch (ProcessExecException e) {
			throw new ServiceException(2, new StringBuffer("fileService:Error invoking setFileTimes for ").append(fileName).append(" Got exception: ").append(e).toString());
		}
	}

	public void setSystemUMask(int umask) throws ServiceException {
		// Always throws; the umask can only be read on this platform.
		throw new ServiceException(305, "fileServiceSetting umask is not supported by GenericUnixFileService");
	}

	/**
	 * Probes by creating and deleting a file with a long name; any failure, including lack of
	 * write permission, reads as no long-name support.
	 */
	public boolean supportsLongFileNames(String directory) throws ServiceException {
		try {
			File tempFile = new File(directory, "com.installshield.wizard.platform.genericunix.service.file.GenericUnixFileService");
			FileOutputStream fos = new FileOutputStream(tempFile);
			fos.close();
			// The delete result is ignored, so the probe file may remain if the delete fails.
			tempFile.delete();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Validate a file name.
	 *
	 * @param name name of the file.
	 * @exception ServiceException if the specified file name is not valid.
	 */
	public void validateFileName(String name) throws ServiceException {
		// invalid characters
		String invalidChars = ":*?\"<>|^!";

		for (int i = 0; i < name.length(); i++) {
			if (invalidChars.indexOf(name.charAt(i)) != -1) {
				throw new ServiceException(315, LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "FileServiceImpl.invalidCharacters", new String[] { invalidChars }));
			}
		}
	}
}
