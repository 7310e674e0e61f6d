package com.installshield.wizard.platform.macosx;

import com.installshield.util.LibraryLoader;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceBuilderSupport;
import com.installshield.wizard.service.WizardServices;

import java.io.IOException;
import java.net.URL;

/**
 * This class contains helper methods for setting up a PPK archive
 * with Mac OS X resources.
 */
public class MacOSXUtils
{
	/**
	The name of the verifier class. */
	public static final String JVM_VERIFY_CLASS_NAME = "Verify.jar";
	
	/**
	 * The name of the platform launcher.
	 */
	public static final String LAUNCHER_NAME = "launcher";
	
	/**
	 * The key for specifying Mac OS X information.
	 */
	public static final String JVM_KEY = "macosx";
	
	/**
	 * The identifier of the platform.
	 */
	public static final String PLATFORM_ID = "macosxppk";

	/**
	 * The name of the native library.
	 */
	private static final String JNI_LIBRARY_NAME = "libmacosxppk.jnilib";

    private static final String MACOSX_APPBUNDLE = "AppBundle";

	/**
	 * Adds any required classes to the specified archive builder.
	 * @param archiveBuilderSupport the builder for the archive being created.
	 */
	public static void addHelperClassesToArchive(
		ServiceBuilderSupport archiveBuilderSupport ) throws IOException
	{
		// MacOSXPlatform has to be in the archive too, because getSystemCompatibility below calls
		// it.
		archiveBuilderSupport.putClass(
			"com.installshield.wizard.platform.macosx.MacOSXPlatform" );
        archiveBuilderSupport.putClass(
            "com.installshield.wizard.platform.macosx.MacOSXUtils" );
	}
	
	/**
	 * Adds any required native support to the specified archive builder.
	 * @param archiveBuilderSupport the builder for the archive being created.
	 */
	public static void addNativeSupportToArchive(
		ServiceBuilderSupport archiveBuilderSupport, WizardServices ws ) throws IOException
	{
		/*
			Add the JNI library and the platform specific JVM verifier to the
			installation archive. Files are structured like:
			
				<CatRoot>/macosxppk/libmacosxppk.jnilib
				<CatRoot>/macosxppk/Verify.jar
		*/
		String[] files = {
			JNI_LIBRARY_NAME, JVM_VERIFY_CLASS_NAME
		};
		
		// Each entry becomes "macosxppk/<name>". That string is both the resource looked up here
		// and the path stored in the archive, so the archive layout mirrors the resource layout.
		for ( int i = 0; i < files.length; i++ )
		{
			String sourceFile = new StringBuffer()
				.append( getMacOSXPPKSubdir() )
				.append( files[i] )
				.toString();
			
			archiveBuilderSupport.putResource(
				ws.getResource( sourceFile ),
				sourceFile );
		}
	}

	/**
	Returns the name of the JNI library.
	@return the JNI library name in the archive
	*/
	public static String getJNILibraryName()
	{
		return JNI_LIBRARY_NAME;
	}

	/**
	Returns the path to the JNI mac library.
	@return the resource name of the JNI library
	*/
	public static String getJNILibraryResourceName() 
	{
		return new StringBuffer()
			.append( getMacOSXPPKSubdir() )
			.append( getJNILibraryName() )
			.toString();
	}
	
	/**
	 * Location of data for the Mac bundle
	 */
	public static String getMacAppBundleHome()
    {
        return MACOSX_APPBUNDLE;
    }
	/**
	 * The subdirectory for the PPK catalog.
	 */
	public static String getMacOSXPPKSubdir()
    {
        // The trailing slash lets callers append a file name directly. For example, "macosxppk/" +
        // "launcher" gives "macosxppk/launcher".
        String subDir = PLATFORM_ID + "/";
        return subDir;
    }

    /**
	 * Returns the platform identifier.
     */
    public static String getPlatformId()
    {
        return PLATFORM_ID;
    }

    /**
     * Returns the resource name of the platform launcher.
     * @return the resource name of the platform launcher.
     */
    public static String getPlatformLauncherResource()
    {
        return new StringBuffer()
            .append( getMacOSXPPKSubdir() ).append( LAUNCHER_NAME )
            .toString();
    }

	/**
	 * Identifies the system with which the library is compatible.
	 * @return 5 on a compatible Mac OS X system, otherwise 0
	 */
	public static int getSystemCompatibility()
	{
		// 0 covers both an incompatible system and a failed check. A thrown exception is only
		// printed and never reaches the caller.
		int systemCode = 0;

	 	try
		{
			if ( MacOSXPlatform.isCompatibleWith( MacOSXPlatform.MAC_ANY, MacOSXPlatform.ARCH_ANY ) )
			{
				systemCode = 5;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return systemCode;
	}

	/**
	Returns the resource name of the JVM verifier.
	@return the resource of the verifier
	*/
	public static String getVerifyClassResource() 
	{
		return new StringBuffer()
			.append( getMacOSXPPKSubdir() )
			.append( JVM_VERIFY_CLASS_NAME )
			.toString();
	}

	/**
	 * Every Throwable is caught here, including Errors raised by the loader, and reported on
	 * standard output. Callers therefore cannot tell whether the load succeeded.
	 */
	public static void loadLibrary( URL libraryUrl, String libraryName )
	{
		try
		{
			LibraryLoader.loadLibrary( libraryUrl, libraryName );
		}
		catch ( Throwable e )
		{
			System.out.println(
		    	LocalizedStringResolver.resolve(
                    "com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
                    "MacOSXUtils.cannotLoadJniLibrary",
                    new String[]
				{
		    		libraryUrl.toString()
				} ) );
			 
			e.printStackTrace();		
		}
	}
}
