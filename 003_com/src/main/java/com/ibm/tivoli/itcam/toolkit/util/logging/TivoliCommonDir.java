package com.ibm.tivoli.itcam.toolkit.util.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The Tivoli common directory, under which the products write their logs: the
 * "tivoli_common_dir" of the common log.properties when that file exists, else
 * a directory in the temporary directory.
 */
public final class TivoliCommonDir {
	private static final String LOG_PROPERTIES = "/etc/ibm/tivoli/common/cfg/log.properties";

	private TivoliCommonDir() {
	}

	public static String getCurrent() {
		File f = new File(LOG_PROPERTIES);
		if (f.isFile()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
				String dir = p.getProperty("tivoli_common_dir");
				if (dir != null && dir.trim().length() > 0) return dir.trim();
			} catch (Exception e) {
				// the default below is used
			}
		}
		return new File(System.getProperty("java.io.tmpdir"), "tivoli/common").getPath();
	}
}
