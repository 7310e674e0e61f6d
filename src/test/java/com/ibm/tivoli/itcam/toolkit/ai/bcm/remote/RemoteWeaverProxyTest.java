package com.ibm.tivoli.itcam.toolkit.ai.bcm.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.quickparser.FastClassParser;
import com.ibm.tivoli.itcam.toolkit.ai.xml.ExternalWeaverConfig;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * Runs the remote weaving path against the loopback stand-in weaver (stubs' LoopbackWeaver),
 * started as a separate JVM the way the configured external weaver is.
 */
public class RemoteWeaverProxyTest {

	@Test
	public void classLoaderAndClassGoToTheWeaverAndComeBackWoven() throws Exception {
		ExternalWeaverConfig config = new ExternalWeaverConfig();
		config.javaCommand = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		config.classPath = System.getProperty("java.class.path");
		config.mainClass = "com.ibm.tivoli.itcam.toolkit.ai.remote.weaving.LoopbackWeaver";
		config.remoteConnectTimeout = "30";
		config.instrumentClassTimeout = "30";
		config.prepare();

		RemoteWeaverProxy proxy = new RemoteWeaverProxy("test", config);
		ClassLoader loader = RemoteWeaverProxyTest.class.getClassLoader();
		int token = System.identityHashCode(loader);
		byte[] original;
		try (InputStream is = loader.getResourceAsStream("com/ibm/tivoli/itcam/toolkit/ai/bcm/remote/RemoteWeaverProxyTest.class")) {
			original = is.readAllBytes();
		}
		String className = RemoteWeaverProxyTest.class.getName();

		// a class of a loader the weaver does not know comes back unchanged
		assertArrayEquals(original, proxy.instrumentClass(className, token, original, false));

		assertTrue(proxy.defineClassLoader(token, loader, "<aspectj/>".getBytes("UTF-8")));
		byte[] woven = proxy.instrumentClass(className, token, original, true);
		byte[] marker = new FastClassParser().parseClass(woven).locateAttribute("LoopbackWoven").getValue();
		// the weaver fetched the class back through GetResourceRequest from this loader
		assertEquals("aop.xml 10 bytes, fetched " + original.length + " bytes", new String(marker, "UTF-8"));

		assertTrue(proxy.removeClassLoader(loader));
		assertFalse(proxy.removeClassLoader(loader));
		proxy.requestShutdown();
	}
}
