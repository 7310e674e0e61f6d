/*
 * Stand-in for the class-load injector (com.ibm.tivoli.jiti.injector): a java.lang.instrument
 * agent (-javaagent) that hands every class loaded by a class loader other than the bootstrap
 * loader to the IProbeInjectorManager named by the system property
 * com.ibm.tivoli.jiti.injector.IProbeInjectorManager (loaded from the boot class path), and
 * defines what it returns.
 */
package com.ibm.tivoli.jiti.injector;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

public class ProbeInjectorAgent implements ClassFileTransformer {
	public static final String MANAGER_PROPERTY = "com.ibm.tivoli.jiti.injector.IProbeInjectorManager";

	private final IProbeInjectorManager manager;

	ProbeInjectorAgent(IProbeInjectorManager manager) {
		this.manager = manager;
	}

	public static void premain(String args, Instrumentation inst) throws Exception {
		String managerClassName = System.getProperty(MANAGER_PROPERTY);
		if (managerClassName == null) {
			System.err.println("Probe injector: " + MANAGER_PROPERTY + " is not set, no classes are probed");
			return;
		}
		IProbeInjectorManager manager = (IProbeInjectorManager) Class.forName(managerClassName, true, null).getDeclaredConstructor().newInstance();
		inst.addTransformer(new ProbeInjectorAgent(manager));
	}

	public byte[] transform(ClassLoader loader, String className, Class classBeingRedefined,
			ProtectionDomain protectionDomain, byte[] classfileBuffer) {
		if (loader == null || className == null || classBeingRedefined != null) {
			return null;
		}
		String dottedName = className.replace('/', '.');
		try {
			ClassLoaderMap.putDefiningClassLoader(dottedName, loader);
			byte[] newBytes = manager.probeClass(dottedName, classfileBuffer, loader);
			return (newBytes == null || newBytes == classfileBuffer) ? null : newBytes;
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			return null;
		}
	}
}
