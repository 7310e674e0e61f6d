/*
 * Runs on its own thread: stores the property set through a CRC32-checked wrapper of the given
 * stream, closes the wrapper and with it the stream, then hands the checksum back to the property
 * set.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

/**
 * Writes a property set to its checkpoint stream and records the CRC of what was written.
 */
class DirectorySearcherClosure extends Thread {
	private final DirectorySearcher.PropertySet propertySet;
	private final OutputStream stream;

	DirectorySearcherClosure(DirectorySearcher.PropertySet propertySet, OutputStream stream) {
		this.propertySet = propertySet;
		this.stream = stream;
	}

	public void run() {
		CRC32 crc32 = new CRC32();
		try {
			CheckedOutputStream cos = new CheckedOutputStream(stream, crc32);
			try {
				propertySet.store(cos, null);
			} finally {
				cos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
		// Runs even when storing failed, so the value covers only the bytes that got through.
		try {
			propertySet.setCRCValue(crc32.getValue());
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
	}
}
