package com.ibm.tivoli.itcam.toolkit.ai.callbacks.dcstartup;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.BcmAnchor;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.xml.ConfigInfoRoot;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The start trigger the engine injects into the application notifies the data collector start;
 * with waitUntilComplete configured, the triggering thread waits on the object it hands over and
 * goes on once the anchor has taken the notification. The anchor is the bootstrap's anchor (no
 * native agent here to start the bootstrap's own) with the base configuration and a secondary one.
 */
public class TriggerStartupClassTest {

	@Test(timeout = 20000)
	public void theStartIsNotifiedAndTheWaitingThreadGoesOn() throws Exception {
		File home = Files.createTempDirectory("itcamhome").toFile();
		File etc = new File(home, "toolkit/etc");
		etc.mkdirs();
		new File(home, "runtime").mkdirs();
		try (InputStream is = getClass().getResourceAsStream("toolkit_bcie_config_trigger.xml")) {
			Files.copy(is, new File(etc, "toolkit_bcie_config_trigger.xml").toPath());
		}
		System.setProperty("itcam61.home", home.getPath());
		System.setProperty("itcamdc.name", "test;node1;server1");
		BcmBootstrap.getBcmBootstrap();
		BcmAnchor anchor = BcmAnchor.getBcmAnchor();
		Field anchorField = BcmBootstrap.class.getDeclaredField("bcmAnchorObject");
		anchorField.setAccessible(true);
		anchorField.set(null, anchor);
		Field configField = BcmAnchor.class.getDeclaredField("configInfoRoot");
		configField.setAccessible(true);
		configField.set(anchor, ConfigInfoRoot.getConfigInfo(new File(home, "runtime").getPath(), etc.getPath(),
				"toolkit_bcie_config.xml", "toolkit_bcie_config_*.xml", new Properties(), null));

		// returns only once the anchor has taken the start notification and released the lock
		TriggerStartupClass.triggerStartup();
	}
}
