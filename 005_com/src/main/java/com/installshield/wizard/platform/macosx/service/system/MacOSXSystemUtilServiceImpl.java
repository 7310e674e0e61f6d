/*
 * Adapts the pure-Java system utility service to macOS: environment lookups use Environment's
 * process lookup, the platform id and compatibility code come from MacOSXUtils, and initialization
 * loads the JNI library after the superclass initializes.
 */
package com.installshield.wizard.platform.macosx.service.system;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.platform.macosx.MacOSXUtils;
import com.installshield.wizard.platform.macosx.utils.Environment;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;

public class MacOSXSystemUtilServiceImpl extends PureJavaSystemUtilServiceImpl
{
	public String getEnvironmentVariable( String name )
		throws ServiceException
	{
		return Environment.getProcessEnvironmentVariable( name );
	}

    protected String getPlatformIdImpl()
    {
		return MacOSXUtils.PLATFORM_ID;
	}

	/**
	 * Returns the compatibility of the current system -- MacOSX PPK
	 */
	public int getSystemCompatibility()
	{
		// Yields 5 when MacOSXPlatform reports Mac OS X with any architecture, otherwise 0;
		// exceptions from that check are printed and also give 0.
		return MacOSXUtils.getSystemCompatibility();
	}

	protected void initialized()
    {
		super.initialized();
    	try
		{
	    	// loadLibrary reports its own load failures, so this handler mainly covers exceptions
	    	// raised while locating the library resource.
	    	MacOSXUtils.loadLibrary(
		    	getResource( MacOSXUtils.getJNILibraryResourceName() ),
			    MacOSXUtils.getJNILibraryName() );
		}
		catch ( Exception e )
		{
	    	// The failure is reported, not rethrown, so initialization still completes.
	    	System.out.println(
		    	LocalizedStringResolver.resolve(
				    "com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
	    			"serviceCannotLoadJniLibrary",
				    new String[]
				{
					"systemUtilService",
					MacOSXUtils.getJNILibraryName()
				} ) );
			 
			e.printStackTrace();
		}
	}


}
