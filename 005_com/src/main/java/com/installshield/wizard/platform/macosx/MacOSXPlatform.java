package com.installshield.wizard.platform.macosx;

import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;

/**
 * Provides information about the Mac OS X platform.
 */
public class MacOSXPlatform
{
	/**
	 * The generic macOS platform.
	 */
	public static final int MAC_ANY = 1;

    /**
     * The generic macOS architecture.
     */
    public static final int ARCH_ANY = 1;

	/**
	 * Checks for platform compatibility.
	 * @param osType the requested operating system (for example {@link #MAC_ANY}).
	 * @param osArch the requested architecture (for example {@link #ARCH_ANY}).
	 * @return <code>true</code> if the current macOS system matches the requested
	 * platform or <code>false</code> if the current system does not match the requested
	 * platform.
	 */
	public static boolean isCompatibleWith( int osType, int osArch ) throws ServiceException
	{
		String osSpecifiedMajorVersion = "Mac OS X";
		String osName = null;
		String osArchName = null;
        boolean typeMatches = false;
		boolean archMatches = false;
		
		// os.name is matched by prefix, ignoring case, so "Mac OS X" followed by any suffix
		// counts. A name shorter than the prefix leaves typeMatches false with no exception.
		osName = System.getProperty( "os.name" );
		if ( osName.length() >= osSpecifiedMajorVersion.length()
			 && osName.substring( 0, osSpecifiedMajorVersion.length() ).equalsIgnoreCase( osSpecifiedMajorVersion ) )
        {
            // On a matching system only MAC_ANY sets typeMatches. Any other osType ends in
            // ServiceException 399 rather than a false result.
            switch ( osType )
			{
				case MAC_ANY:
					typeMatches = true;
			}
            if ( !typeMatches )
            {
                throw new ServiceException(
                    399,
                    LocalizedStringResolver.resolve(
                        "com.installshield.wizard.platform.macosx.i18n.MacOSXResources",
                        "MacOSXPlatform.unsupportedOSName",
                        new String[] { osName } ) );

            }
        }
		osArchName = System.getProperty( "os.arch" );
		// The architecture matches when osArch is ARCH_ANY, whatever os.arch reports.
		// Both flags must be true for the result to be true.
		if ( osArch == ARCH_ANY || osArchName.equalsIgnoreCase( "ppc" ) )
		{
			switch ( osArch )
			{
                case ARCH_ANY:
					archMatches = true;
			}
		}
		return ( typeMatches && archMatches );
	}
}
