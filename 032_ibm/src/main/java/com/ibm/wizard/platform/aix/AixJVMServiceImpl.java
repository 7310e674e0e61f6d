package com.ibm.wizard.platform.aix;

import com.installshield.wizard.platform.common.jvmservice.AbstractJVMServiceImpl;
import com.installshield.wizard.service.ServiceException;

/**
 * Basic implementation of JVM service for AIX platform.
 */
public class AixJVMServiceImpl extends AbstractJVMServiceImpl {
	private static final String copyright = "(C) Copyright Example Ltd 2003.";
	private static final int RESOLUTION_SUPPORTED = 0;
    private static final int RESOLUTION_SUPPORTED_4_3_2_0 = 1;
    private static final int RESOLUTION_UNSUPPORTED_4_3_2_0 = 2;
	
	private int LAUNCHER_SUPPORT_CHECKED = -1;
	private native int nativeCheckLauncherSupport();
	
	/**
	 * Returns 5 when AixPlatformTools reports a compatible system and 0 otherwise; the value is
	 * logged before it is returned.
	 */
	public int getSystemCompatibility() {
		int result = 0;
		if( AixPlatformTools.isCompatible() ) {
			result = 5;
		}
		
		AixPlatformTools.aixDebugLog
			( 
				128, 
				"getSystemCompatibility in JVMService returning: " + result
			);
		
		return result;
	}

	/**
	 * An os.arch of "IA64", in any case, returns "aixppk.ia64" at once and skips the native
	 * launcher check.
	 */
	public String getPlatformId() {
		AixPlatformTools.aixDebugLog
		(
			128,
			"Entering AixJVMServiceImpl.getPlatformId()"
		);
		String answer = "aixppk";
		
        //	Handle 64-bit platforms here as they may need a different id than the
        //	default
        String osArch = System.getProperty( "os.arch" );
        if ( osArch != null )
        {
            if ( osArch.equalsIgnoreCase( "IA64" ) )
            {
                answer = "aixppk.ia64";
                AixPlatformTools.aixDebugLog
                (
                    128,
                    "Returning aixppk.ia64 from AixJVMServiceImpl.getPlatformId()"
                );
                return answer;
            }        
        }
		
		// Ask the native library once whether the launcher resolution is supported
		if (LAUNCHER_SUPPORT_CHECKED == -1 && AixPlatformTools.AixJNILoaded)
		{
			// The native check runs at most once per instance and only when the JNI library is
			// loaded. If the library is not loaded, the field stays -1 and the id falls back to
			// "aixppk".
			LAUNCHER_SUPPORT_CHECKED = nativeCheckLauncherSupport();
			AixPlatformTools.aixDebugLog
			(
				4,
				"Checked for launcher supported: " + LAUNCHER_SUPPORT_CHECKED
			);
		}
		// Only RESOLUTION_UNSUPPORTED_4_3_2_0 switches the id to "aix.432". RESOLUTION_SUPPORTED,
		// RESOLUTION_SUPPORTED_4_3_2_0 and the unchecked -1 all keep "aixppk".
		if (LAUNCHER_SUPPORT_CHECKED == RESOLUTION_UNSUPPORTED_4_3_2_0)
		{
			answer = "aix.432";
			AixPlatformTools.aixDebugLog
			(
				128,
				"Returning aix.432 from AixJVMServiceImpl.getPlatformId()"
			);
		}
		else 
		{
			AixPlatformTools.aixDebugLog
			(
				128,
				"Returning aixppk from AixJVMServiceImpl.getPlatformId()"
			);
		}
		return answer;
	}	

	
	/**
	 * Return the name of the verifier class for AIX. In this case the class is in Verify.jar
	 */
	public String getVerifyClassResource() throws ServiceException {
		AixPlatformTools.aixDebugLog( 128, "In AixJVMServiceImpl.getVerifyClassResource()" );
		return "aixppk/Verify.jar";
	}

	/**
	 * Return the launcher stub script resource for AIX.
	 */
	public String getPlatformLauncherResource() throws ServiceException {
		AixPlatformTools.aixDebugLog( 128, "In AixJVMServiceImpl.getPlatformLauncherResource()" );
        
        // Both branches return the same script, so os.arch does not change the result here.
        String osArch = System.getProperty( "os.arch" );
        if ( osArch != null )
        {
            if ( osArch.equalsIgnoreCase( "IA64" ) )
            {
		        return "aixppk/scriptlauncherstub.sh";
            }
        }
        return "aixppk/scriptlauncherstub.sh";
	}

}
