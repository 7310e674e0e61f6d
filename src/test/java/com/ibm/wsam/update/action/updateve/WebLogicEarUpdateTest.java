/*
 * Drives UveEffectPerformer directly, without the controller, on a DC product whose app server
 * marker is swapped from j2se to WebLogic. It reads the deployment back from the domain properties
 * file named by the weblogic.standin.domain system property. System properties are process-wide,
 * so tearDown clears that property after each test.
 */
package com.ibm.wsam.update.action.updateve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.wsam.update.action.PerformerContext;
import com.ibm.wsam.update.controller.ActionInfo;
import com.ibm.wsam.update.controller.UpdateContextImpl;
import com.ibm.wsam.update.controller.UpdateKit;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.UpdateVersion;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The EAR update of a WebLogic product: the effect performer deploys through WebLogicDeployer to
 * the stand-in admin server (a domain file listing server1).
 */
public class WebLogicEarUpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("weblogic.standin.domain");
	}

	@Test
	public void earIsDeployedToTheTargetServerOrTheDeployFails() throws Exception {
		File product = UpdateKit.makeDcProduct(tmp.newFolder("product"));
		// Deleting the j2se marker and writing weblogicplug-in.jar makes WebLogic the product's
		// app server.
		new File(product, "installer/components/j2seplug-in.jar").delete();
		UpdateKit.write(product, "installer/components/weblogicplug-in.jar", "");
		File ear = UpdateKit.write(product, "ears/octigate.ear", "ear\n");
		File domain = UpdateKit.write(tmp.getRoot(), "domain.properties", "servers=server1\n");
		System.setProperty("weblogic.standin.domain", domain.getPath());

		Properties input = new Properties();
		input.setProperty("product.location", product.getPath());
		// The library is an empty file; the deploy is checked only through what lands in the
		// domain file.
		input.setProperty("wls.library", UpdateKit.write(tmp.getRoot(), "weblogic.jar", "").getPath());
		UpdateContextImpl context = new UpdateContextImpl(input, false);
		// The admin host, port and target server are set in the installer inputs of the context's
		// product environment. VE_SERVER_NAME must name a server that the domain lists.
		Properties wls = context.getProductEnvironment().getInstallerInputs();
		wls.setProperty("WL_ADMIN_HOST", "localhost");
		wls.setProperty("WL_ADMIN_PORT", "7001");
		wls.setProperty("VE_SERVER_NAME", "server1");
		UveDefinition def = new UveDefinition();
		ArrayList ears = new ArrayList();
		UveEarDefinition e = new UveEarDefinition();
		e.setAppName("octigate");
		e.setFile("ears/octigate.ear");
		ears.add(e);
		def.setEarList(ears);
		PerformerContext cxt = new PerformerContext(context, new ActionInfo("updateVe", new UpdateVersion("7.1.0.1")));

		new UveEffectPerformer(def, cxt).perform();
		Properties deployed = new Properties();
		deployed.load(new FileInputStream(domain));
		// The application is recorded as WSAMOne, not under the app name octigate, and its path is
		// compared in canonical form.
		assertEquals("WSAMOne", deployed.getProperty("applications"));
		assertEquals(ear.getCanonicalPath(), deployed.getProperty("WSAMOne.Application.FullPath"));

		// The same definition and context are used with server2, which the domain does not list,
		// so perform must throw the deploy-failure UpdateException.
		wls.setProperty("VE_SERVER_NAME", "server2");
		try {
			new UveEffectPerformer(def, cxt).perform();
			fail();
		} catch (UpdateException x) {
			assertTrue(x.getMessage(), x.getMessage().contains("Deployment .ears to WebLogic failed"));
		}
	}
}
