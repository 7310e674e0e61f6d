package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import java.io.IOException;

/**
 * A source of verbose GC log data that is not a plain file (such as the log captured from a
 * job output DD on z/OS).
 */
public interface IGCLogInputStream
{
	boolean connect() throws IOException;

	boolean isConnected();

	int read(byte[] buffer, int off, int len) throws IOException;

	void close() throws IOException;
}
