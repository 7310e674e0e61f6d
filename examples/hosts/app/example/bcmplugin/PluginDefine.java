package example.bcmplugin;

import com.ibm.websphere.classloader.ClassLoaderPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Plays a WebSphere application class loader: before defining an application class it hands the
 * class's bytes to its class loader plug-in, the data collector's BcmPlugin, which marks the class
 * as an application class and has the engine weave it (the shipped configuration's edge request
 * on the main methods of example classes).
 */
public class PluginDefine {
	public static void main(String[] args) throws Exception {
		ClassLoaderPlugin plugin = (ClassLoaderPlugin) Class.forName("com.ibm.tivoli.itcam.was.bcm.websphere.BcmPlugin").newInstance();
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		InputStream in = PluginDefine.class.getResourceAsStream("Quotes.class");
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			image.write(buffer, 0, n);
		}
		in.close();
		byte[] bytes = image.toByteArray();
		byte[] woven = plugin.preDefineApplicationClass("example.bcmplugin.Quotes", bytes);
		boolean injected = new String(woven, "ISO-8859-1").indexOf("CustomRequestCallback") >= 0;
		System.out.println("BcmPlugin handed back example.bcmplugin.Quotes: " + bytes.length + " -> " + woven.length
				+ " bytes, edge request callback " + (injected ? "injected" : "missing"));
	}
}

/** The application class the loader is about to define. */
class Quotes {
	public static void main(String[] args) {
		System.out.println("quotes");
	}
}
