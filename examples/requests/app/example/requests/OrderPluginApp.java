package example.requests;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ClassLoadMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Application for the class-load run: a plugin class loader (it overrides loadClass to keep the
 * application's other classes from plugins) delegates to a shelf class loader, which defines the
 * plugin's price class from the application's class files (it overrides findClass). It prints the
 * loader that the data collector's class load map names while the shelf loader is asked for the
 * class, and the loaders the map recorded as next hops of the plugin loader. A catalog class loader
 * of the older kind (it overrides the public loadClass(String)) loads a discount class through the
 * same shelf loader.
 */
public class OrderPluginApp {

	public static class Price implements Callable {
		public Object call() {
			return "lamp costs 7";
		}
	}

	public static class Discount implements Callable {
		public Object call() {
			return "lamp discount 1";
		}
	}

	static class ShelfLoader extends ClassLoader {
		ShelfLoader() {
			super(null);
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			System.out.println("shelf loader asked for " + name + ", the class load map names the "
				+ ClassLoadMap.getClassLoadMap().getClassLoader(name));
			InputStream in = OrderPluginApp.class.getResourceAsStream("/" + name.replace('.', '/') + ".class");
			if (in == null) {
				throw new ClassNotFoundException(name);
			}
			try {
				ByteArrayOutputStream image = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					image.write(buf, 0, n);
				}
				in.close();
				return defineClass(name, image.toByteArray(), 0, image.size());
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}

		public String toString() {
			return "shelf loader";
		}
	}

	static class PluginLoader extends ClassLoader {
		PluginLoader(ClassLoader parent) {
			super(parent);
		}

		protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (name.startsWith("example.") && !name.equals(Price.class.getName())) {
				throw new ClassNotFoundException(name);
			}
			return super.loadClass(name, resolve);
		}

		public String toString() {
			return "plugin loader";
		}
	}

	static class CatalogLoader extends ClassLoader {
		CatalogLoader(ClassLoader parent) {
			super(parent);
		}

		public Class loadClass(String name) throws ClassNotFoundException {
			if (name.startsWith("example.") && !name.equals(Discount.class.getName())) {
				throw new ClassNotFoundException(name);
			}
			return super.loadClass(name);
		}

		public String toString() {
			return "catalog loader";
		}
	}

	public static void main(String[] args) throws Exception {
		ShelfLoader shelf = new ShelfLoader();
		PluginLoader plugin = new PluginLoader(shelf);
		Class price = plugin.loadClass(Price.class.getName());
		System.out.println(((Callable) price.newInstance()).call() + " (defined by the " + price.getClassLoader() + ")");
		System.out.println("next hops of the plugin loader: " + ClassLoadMap.getNextHopClassLoaders(plugin));
		CatalogLoader catalog = new CatalogLoader(shelf);
		Class discount = catalog.loadClass(Discount.class.getName());
		System.out.println(((Callable) discount.newInstance()).call() + " (defined by the " + discount.getClassLoader() + ")");
		System.out.println("next hops of the catalog loader: " + ClassLoadMap.getNextHopClassLoaders(catalog));
	}
}
