/*
 * x86 launcher distribution: same as the base Solaris one but with its own key, output file name,
 * os.arch rule and compatibility score.
 */
package com.installshield.wizard.platform.solaris.distribution;

import com.installshield.isje.wizard.LauncherDistribution;
import com.installshield.wizard.platform.solaris.util.SystemCompatability;

import java.io.File;
import java.util.Properties;

public class SolarisLauncherDistributionX86 extends SolarisLauncherDistribution {
	public static String KEY = "solarisLauncherX86";
	public SolarisLauncherDistributionX86() {
		super();
		((LauncherDistribution) this).setFileName("setupSolarisx86.bin");
	}
	protected String getDistributionKey() {
		return KEY;	   
	}
	protected Properties getOSCompatibilityPropertiesImpl() {
		Properties props = super.getOSCompatibilityPropertiesImpl();
		// The architecture rule allows i386 or x86.
		props.put("os.arch", "i386 | x86");
		return props;
	}


	protected String getPlatformLauncherResource(){
		String fileSeparator = File.separator;
		return "solarisppk"+ fileSeparator + "scriptlauncherstub.sh";
	}

	/**
	 * Returns an integer indicating the score to be assigned to this 
	 * Distribution.
	 */
	public int getSystemCompatibility() {
		// Score comes from the x86-specific Solaris check rather than the general one used by the
		// service.
		return SystemCompatability.getSolarisx86CompatibilityScore();
		}

}
