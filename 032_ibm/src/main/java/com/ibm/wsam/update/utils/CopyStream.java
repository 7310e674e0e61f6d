package com.ibm.wsam.update.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to another one up to its end. Neither stream is closed.
 */
public class CopyStream {

	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
		os.flush();
	}
}
