/*
 * SPARC launcher distribution: adds an os.arch sparc rule to the base Solaris rules, uses the
 * script launcher stub and scores itself with the SPARC compatibility check. It declares no
 * constructor, so the base output file name is kept.
 */
package com.installshield.wizard.platform.solaris.distribution;

import com.installshield.wizard.platform.solaris.util.SystemCompatability;

import java.io.File;
import java.util.Properties;

public class SolarisLauncherDistributionSparc extends SolarisLauncherDistribution {
	public static String KEY = "solarisLauncherSparc";
	
	protected String getDistributionKey() {
		return KEY;	   
	}
	protected Properties getOSCompatibilityPropertiesImpl() {
		Properties props = super.getOSCompatibilityPropertiesImpl();
		props.put("os.arch", "sparc");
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
		return SystemCompatability.getSolarisSparcCompatibilityScore();
		}
		
}
