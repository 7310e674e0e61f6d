/*
 * Base for Solaris launcher distributions: sets the default output file name, the distribution and
 * JVM keys, operating system matching rules and the verify jar path; subclasses supply the
 * launcher resource.
 */
package com.installshield.wizard.platform.solaris.distribution;

import com.installshield.isje.wizard.LauncherDistribution;
import com.installshield.wizard.platform.common.distribution.AbstractUnixDistribution;

import java.io.File;
import java.util.Properties;

public abstract class SolarisLauncherDistribution extends AbstractUnixDistribution {
    public static String KEY = "solarisLauncher";

	public SolarisLauncherDistribution() {
		super();
		((LauncherDistribution) this).setFileName("setupSolaris.bin");
	}
	protected String getDistributionKey() {
		return KEY;	   
	}
	protected String getJVMKeyImpl() {
		return "solaris";
	}
	
	protected Properties getOSCompatibilityPropertiesImpl() {
		Properties props = new Properties();
		// The os.name value allows either sunos or solaris, and os.chmod true marks the launcher
		// as needing execute permission.
		props.put("os.name", "sunos|solaris");
		props.put("os.version", " ");
		props.put("os.chmod", "true");
		return props;		
	}
	
	protected abstract String getPlatformLauncherResource() ;

	protected String getVerifyClassResource() {
		String fileSeparator = File.separator;
		return "solarisppk"+ fileSeparator + "Verify.jar";
	}


}
