/*
 * Stand-in for the class-load injector's chain file manager (com.ibm.tivoli.jiti.injector). The
 * injector chain file lists the injectors of the chain in order, one "<injector class>=<injector
 * properties file>" line each ('#' lines are comments); the first one is the primary injector.
 * Changes are written back to the file at once.
 */
package com.ibm.tivoli.jiti.injector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InjectorFileManager {
	private File file;
	private LinkedHashMap injectors = new LinkedHashMap();

	public InjectorFileManager(String fileName) throws IOException {
		file = new File(fileName);
		if (!file.exists()) {
			return;
		}
		BufferedReader r = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.length() == 0 || line.startsWith("#") || eq <= 0) {
					continue;
				}
				injectors.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} finally {
			r.close();
		}
	}

	/** Adds an injector at the end of the chain, or gives a listed one its new file. */
	public void addInjector(String injectorClass, String injectorFile) throws IOException {
		injectors.put(injectorClass, injectorFile);
		save();
	}

	public void removeInjector(String injectorClass) throws IOException {
		if (injectors.remove(injectorClass) != null) {
			save();
		}
	}

	/** The first injector of the chain (class, file), or null for an empty chain. */
	public Map.Entry getPrimaryInjector() {
		Iterator i = injectors.entrySet().iterator();
		return i.hasNext() ? (Map.Entry) i.next() : null;
	}

	private void save() throws IOException {
		FileWriter w = new FileWriter(file);
		try {
			for (Iterator i = injectors.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				w.write(e.getKey() + "=" + e.getValue() + "\n");
			}
		} finally {
			w.close();
		}
	}
}
