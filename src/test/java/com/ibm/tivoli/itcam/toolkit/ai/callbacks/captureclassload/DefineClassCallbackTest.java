package com.ibm.tivoli.itcam.toolkit.ai.callbacks.captureclassload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.AroundEffectorExceptionWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * An application class loader as the engine leaves it: loadClass runs through the around-load
 * effector of AutoloadCallbackDefineClass, defineClass is bracketed by DefineClassCallback. While
 * a class is defined, the class load map (where the bootstrap looks up the loader of a class the
 * injector hands over without one) names the defining loader; afterwards the entry is gone, also
 * when the load fails, and the failure reaches the caller.
 */
public class DefineClassCallbackTest {

	public static class Greeter {
	}

	static class AppLoader extends ClassLoader {
		final Map seenWhileDefining = new HashMap();

		AppLoader() {
			super(DefineClassCallbackTest.class.getClassLoader());
		}

		public Class loadClass(String name) throws ClassNotFoundException {
			return AutoloadCallbackDefineClass.aroundLoadClass(this, AppLoader.class, new Object[] { name }, parms -> {
				try {
					return originalLoadClass((String) parms[0]);
				} catch (Throwable t) {
					throw new AroundEffectorExceptionWrapper(t);
				}
			});
		}

		Class originalLoadClass(String name) throws Exception {
			if (!name.startsWith(DefineClassCallbackTest.class.getName() + "$")) {
				return super.loadClass(name);
			}
			InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
			if (in == null) {
				throw new ClassNotFoundException(name);
			}
			byte[] image = in.readAllBytes();
			DefineClassCallback.beforeCaptureDefineClassPC(this, name);
			try {
				seenWhileDefining.put(name, ClassLoadMap.getClassLoadMap().getClassLoader(name));
				return defineClass(name, image, 0, image.length);
			} finally {
				DefineClassCallback.afterCaptureDefineClassPC(this, name);
			}
		}
	}

	@Test
	public void theDefiningLoaderIsKnownWhileItDefinesAClass() throws Exception {
		AppLoader loader = new AppLoader();
		String name = Greeter.class.getName();
		Class c = loader.loadClass(name);
		assertSame(loader, c.getClassLoader());
		assertEquals(name, c.getName());
		assertSame(loader, loader.seenWhileDefining.get(name));
		assertNull(ClassLoadMap.getClassLoadMap().getClassLoader(name));

		String missing = DefineClassCallbackTest.class.getName() + "$Missing";
		try {
			loader.loadClass(missing);
			fail("loaded a class that does not exist");
		} catch (ClassNotFoundException expected) {
			assertEquals(missing, expected.getMessage());
		}
		assertNull(ClassLoadMap.getClassLoadMap().getClassLoader(missing));
	}

	@Test
	public void aLoadFailingWithAnErrorPassesItOn() throws Exception {
		AppLoader loader = new AppLoader();
		String name = DefineClassCallbackTest.class.getName() + "$Broken";
		try {
			AutoloadCallbackDefineClass.aroundLoadClass(loader, AppLoader.class, new Object[] { name }, parms -> {
				throw new AroundEffectorExceptionWrapper(new NoClassDefFoundError(name));
			});
			fail("no error");
		} catch (NoClassDefFoundError expected) {
			assertEquals(name, expected.getMessage());
		}
		assertNull(ClassLoadMap.getClassLoadMap().getClassLoader(name));
	}
}
