package com.installshield.wizard.platform.macosx.service.file;

import com.installshield.util.CommandResult;
import com.installshield.util.CommandUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.macosx.MacOSXUtils;
import com.installshield.wizard.platform.macosx.utils.UnixAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileServiceImplementor;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;

import java.io.File;

/**
 * The Mac OS X FileService implementation.
 */
public class MacOSXFileServiceImpl extends PureJavaFileServiceImpl
    implements FileServiceImplementor
{
    /**
     * Bit tested by getPartitionType. A partition counts as local only when this bit is set in its
     * mount flags.
     */
    private static final short MACOSX_LOCAL_MOUNT_FLAG = 0x1000;

	/**
	 * Overrides the method to skip <code>.DS_Store</code> files when
	 * building directory listings.
	 */
	protected boolean acceptDirectoryListEntry( 
		String absParent, String name, int targetType )
		throws ServiceException
    {
		// The name is trimmed first, so ".DS_Store" with surrounding whitespace is skipped as
		// well.
		if ( name.trim().equals( DATA_FILE_NAME ) )
		{
			return false;
		} 
		else
		{
			return super.acceptDirectoryListEntry( absParent, name, targetType );
		}
    }

	/**
	 * Calculates the size of a specified directory. Only the size of the
	 * Mac OS X-specific data file is counted.
	 * @param absDir the absolute path to the directory.
	 * @return the size of the directory.
	 */
	protected long calculateDirectorySizeImpl( String absDir )
		throws ServiceException
	{
		// Only the data file is counted. A directory without a .DS_Store reports 0 whatever else
		// it holds.
		long size = 0;
		
		// check for the Mac OS X data file in the specified
		// directory and include the length
		String dataFile = createFileName( absDir, DATA_FILE_NAME );
		if ( fileExists( dataFile ) )
		{
			size += getFileSize( dataFile );
		}
		
		return size;	
    }

	/**
	 * Changes the ownership on a file or directory.
	 * @param file the system path to the file or directory.
	 * @param user the system username to change to, or <code>null</code>.
	 * @param group the system group to change to, or <code>null</code>.
	 */
	private native void chown( String file, String user, String group )
        throws ServiceException;

	private static final String DATA_FILE_NAME = ".DS_Store";

	/**
	 * Deletes the Mac OS X-specific data file for the specified
	 * directory.
	 * @param absDir the absolute path to the directory.
	 */
	private void deleteDataFile( String absDir )
		throws ServiceException
	{
		String dataFile = createFileName( absDir, DATA_FILE_NAME );
		if ( fileExists( dataFile ) )
		{
			deleteFile( dataFile );
		}
	}

	/**
	 * Wraps a value in single quotes so the shell passes it on literally.
	 */
	private static String quoteForShell( String value )
	{
		// Each embedded quote becomes '\'' (close, escaped quote, reopen). For example, a'b
		// becomes 'a'\''b'.
		return "'" + value.replace( "'", "'\\''" ) + "'";
	}
	
	/**
	 * Deletes a directory, using shell commands unless both
	 * <code>deleteParents</code> and <code>deleteContent</code> are set.
	 * @param path the path to the directory.
	 */
	public int deleteDirectory( String path, boolean deleteParents,
		boolean deleteContent )
		throws ServiceException
	{
		int deletedCount = 0;

		boolean error = false;
		String errorMsg = "";
		
		// If 'path' is relative, then resolve it
		String absolutePath = createFileName( getCurrentDirectory(), path );

		// the root directory must never be deleted
		if ( fileExists( absolutePath ) && isDirectory( absolutePath ) &&
				getParent( absolutePath ) == null )
		{
			throw new ServiceException( 305,
					"deleteDirectory cannot be used to delete the root directory" );
		}

		// Missing paths and non-directories return 0 without error.
		if ( !isDirectory( absolutePath ) )
		{
			return deletedCount;
		}


		// With neither flag set, the file removal runs first, and rmdir runs only if it exited
		// with 0. In every shell branch deletedCount stays 0.
		if ( (deleteParents == false) && (deleteContent == false))
		{
			try
			{
				String deleteContentsPattern = FileUtils.appendSeparator( absolutePath, getSeparator());

				deleteContentsPattern = quoteForShell( deleteContentsPattern );
				deleteContentsPattern = deleteContentsPattern + "* " + deleteContentsPattern + ".[!.]* " + deleteContentsPattern + "..?*";

				String deleteContentsCommand = "rm -f " + deleteContentsPattern;

				String deleteCommand = "rmdir " + quoteForShell( absolutePath );

				// The same array is reused for the second command; only element 1 is replaced.
				String[] args = {"-c", deleteContentsCommand};

				CommandResult result = CommandUtils.executeCommand( "sh", args );

				if ( result.getExitCode() == 0 )
				{
					args[1] = deleteCommand;

					result = CommandUtils.executeCommand( "sh", args );

					if ( result.getExitCode() != 0 )
					{
						error = true;
						errorMsg = result.getStderr();
					}
				}
				else
				{
					error = true;
					errorMsg = result.getStderr();
				}
			}
			catch ( Exception ex )
			{
				throw new ServiceException(ex);
			}
			
	    	// Non-zero exit codes become ServiceException 2 carrying stderr. Exceptions thrown
	    	// while running the command are wrapped instead.
	    	if ( error )
			{
				throw new ServiceException(
					2,
					"Error deleting directory: " + errorMsg );
			}
			return deletedCount;
		}

		if ( (deleteParents == true) && (deleteContent == false))
		{
			try
			{
				String deleteCommand = "rmdir " + quoteForShell( absolutePath );

				// The .DS_Store is removed before rmdir, because rmdir fails on a directory that
				// still holds it.
				deleteDataFile( absolutePath );

				String[] args = {"-c", deleteCommand};

				CommandResult result = CommandUtils.executeCommand( "sh", args );

				if ( result.getExitCode() != 0 )
				{
					error = true;
					errorMsg = result.getStderr();
				}
			}
			catch ( Exception ex )
			{
				throw new ServiceException( ex );	
			}
			
	    	if ( error )
			{
				throw new ServiceException(
					2,
					"Error deleting directory: " + errorMsg );
			}

			return deletedCount;
		}							

		if ( (deleteParents == false) && (deleteContent == true))
		{
			try
			{
				// With only deleteContent set, the whole tree, including the directory itself, is
				// removed recursively.
				String deleteCommand = "rm -rf " + quoteForShell( absolutePath );

				String[] args = {"-c", deleteCommand};

				CommandResult result = CommandUtils.executeCommand( "sh", args );

				if ( result.getExitCode() != 0 )
				{
					error = true;
					errorMsg = result.getStderr();
				}
			}
			catch ( Exception ex )
			{
				throw new ServiceException( ex );
			}
			
			if ( error )
			{
				throw new ServiceException(
					2,
					"Error deleting directory: " + errorMsg );
			}

			return deletedCount;
		}
		
		// Only the case with both flags set reaches here. The original path is passed on, not
		// absolutePath.
		deletedCount = super.deleteDirectory( path, deleteParents, deleteContent );
		
		return deletedCount;
	}	

	/**
	 * Deletes a single directory and any corresponding Mac OS
	 * X-specific data file.
	 * @param absDir the absolute path to the directory.
	 * @return <code>true</code> if successful.
	 */
	protected boolean deleteDirectoryImpl( String absDir )
		throws ServiceException
	{
		// handle .DS_Store
		deleteDataFile( absDir );

		// File.delete reports failure by returning false, not by throwing.
		return new File( absDir ).delete();
    }

	public FileAttributes getFileAttributes( String file ) throws ServiceException
	{
		// The mode is read natively and converted into an attribute object.
		return UnixAttributes.getAttributeObject( file, getFileMode( file ) );
	}

	/**
	 * Returns the UNIX file mode. 
	 * @param file full local path to the file
	 * @return the file's mode
	 */
	private native int getFileMode( String file) throws ServiceException;

	/**
	 * Returns the owner of the file. 
	 * @param file full local path to the file
	 * @return the file's owner
	 */
	public native String getFileOwner( String file ) throws ServiceException;

	/**
	 * Returns the file's owner group. 
	 * @param file full local path to the file
	 * @return the file's owner group
	 */
	public native String getFileOwnerGroup( String file ) throws ServiceException;

	protected String getLibraryDirectory() throws ServiceException
    {
        // Always "/usr/lib" when the separator is "/".
        String libDir = File.separator + "usr" + File.separator + "lib";
        return libDir;
	}

	/**
	 * Returns the partition's format. 
	 * @param root - partition to get the format of
	 * @return the native format name
	 */
	public String getPartitionFormat( String root ) throws ServiceException
	{
		return getPartitionFormatName( root );
	}

	/**
	 * Returns the native partition format. 
	 * @param root - partition to get the format of
	 * @return the native format name
	 */
	private native String getPartitionFormatName( String root ) throws ServiceException;

	/**
	 * Returns the partition's free space. 
	 * @param partition the partition to query
	 * @return the partition's free space
	 */
	public native long getPartitionFreeSpace( String partition ) throws ServiceException;

	/**
	 * Returns the native mount flags. 
	 * @param root - partition to get the mount flags of
	 * @return the mount flags
	 */
	private native short getPartitionMountFlags( String root ) throws ServiceException;

	/**
	 * Returns a list of partition names. 
	 * @return the partition names
	 */
	public native String[] getPartitionNames() throws ServiceException;

	/**
	 * Returns the partition's type. 
	 * @param partition the partition to query
	 * @return 1 for a local partition, 2 otherwise
	 */
	public int getPartitionType( String partition ) throws ServiceException
	{
		short flags = getPartitionMountFlags( partition );
		System.out.println( "mountFlags = " + flags );
		// For example, flags 0x1001 give 1 and 0x0001 give 2. 0x1000 fits in a positive short, so
		// the comparison is exact.
		if ( ( flags & MACOSX_LOCAL_MOUNT_FLAG ) == MACOSX_LOCAL_MOUNT_FLAG )
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

	protected String getStandardInstallDirectory() throws ServiceException
    {
        String stdDir = File.separator + "Applications";
        return stdDir;
	}

	/**
	 * Returns the compatibility of the current system -- Mac OS X PPK.
	 */
	public int getSystemCompatibility()
	{
		return MacOSXUtils.getSystemCompatibility();
	}

	/**
	 * Returns the UMASK mode. 
	 * @return the UMASK
	 */
	public native int getSystemUMask() throws ServiceException;

	protected native String getTempDirectory() throws ServiceException;
	
	protected void initialized()
    {
		super.initialized();

		// loadLibrary catches its own failures, so this handler only sees exceptions raised while
		// resolving the resource.
		try
		{
	    	MacOSXUtils.loadLibrary(
		    	getResource( MacOSXUtils.getJNILibraryResourceName() ),
			    MacOSXUtils.getJNILibraryName() );
		}
		catch ( Exception e )
		{
	    	System.out.println(
		    	LocalizedStringResolver.resolve(
                    "com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
                    "serviceCannotLoadJniLibrary",
                    new String[]
				{
		    		"fileService",
			    	MacOSXUtils.getJNILibraryName()
				} ) );
			 
		    e.printStackTrace();
		}
	}

	public void setFileAttributes( String file, FileAttributes attrs ) throws ServiceException
	{
		setFileMode( file, UnixAttributes.getMode( attrs ) );
	}

	/**
	 * The creation time is stored as the modification time.
	 */
	public void setFileCreated( String file, long t ) throws ServiceException
	{
		setFileModified( file, t );
	}

	public void setFileExecutable( String file ) throws ServiceException
	{
		FileAttributes attrs = getFileAttributes( file );
        // The current mode is read, one attribute is switched on and all the others are kept
        // before the mode is written back.
        attrs.setAttributeState( 292, true );
		setFileMode( file, UnixAttributes.getMode( attrs ) );
	}

	/**
	 * Sets the UNIX file mode. 
	 * @param file full local path to the file
	 */
	private native void setFileMode( String file, int mode ) throws ServiceException;

	/**
	 * Sets the file modified timestamp. 
	 * @param file full local path to the file
	 * @param t the modified time
	 */
	public native void setFileModified( String file, long t ) throws ServiceException;

	public void setFileOwner( String file, String owner ) throws ServiceException
	{
		// Only the owner is passed; group is null.
		chown( file, owner, null );
	}

	public void setFileOwnerGroup( String file, String group ) throws ServiceException
	{
		// Only the group is passed; user is null.
		chown( file, null, group );
	}

	/**
	 * Sets access, modified, and created file times. 
	 * @param file full local path to the file
	 * @param aTime the access time
	 * @param mTime the modified time
	 * @param cTime the creation time
	 */
	public native void setFileTimes( String file, long aTime, long mTime, long cTime )
		throws ServiceException;

	/**
	 * Sets the UMASK mode. 
	 * @param mode the UMASK mode
	 */
	public native void setSystemUMask( int mode ) throws ServiceException;

	/**
	 * Always true, whatever directory is given.
	 */
	public boolean supportsLongFileNames( String dir ) throws ServiceException
	{
		return true;
	}

	/**
	 * Checks that the file name contains none of the invalid characters.
	 */
    public void validateFileName( String name ) throws ServiceException
	{
        // check for invalid characters
        String invalidChars = ":*?\"<>|^!";
        // A single character from the set rejects the whole name. The message lists the full set,
        // not the offending character. An empty name passes.
        for ( int i = 0; i < name.length(); i++ )
		{
            if ( invalidChars.indexOf( name.charAt( i ) ) != -1 )
			{
				throw new ServiceException(
					315,
					LocalizedStringResolver.resolve(
                        "com.installshield.wizard.i18n.WizardResources",
                        "FileServiceImpl.invalidCharacters",
                        new String[]
					{ invalidChars } ) );
			}
        }
    }
}
