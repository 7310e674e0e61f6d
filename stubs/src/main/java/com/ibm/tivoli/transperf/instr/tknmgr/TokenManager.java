/*
 * Stand-in for the transaction-tracking token manager (not available here): keeps the tokens
 * bound to each correlator in memory.
 */
package com.ibm.tivoli.transperf.instr.tknmgr;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class TokenManager {
	private static final TokenManager instance = new TokenManager();
	private final Map bindings = new HashMap();

	public static TokenManager getInstance() {
		return instance;
	}

	public synchronized void bindTokenToCorrelator(byte[] token, byte[] correlator) {
		if (token == null || correlator == null)
			throw new IllegalArgumentException("token and correlator are required");
		bindings.put(ByteBuffer.wrap(correlator.clone()), token.clone());
	}

	public synchronized byte[] getTokenForCorrelator(byte[] correlator) {
		byte[] token = (byte[]) bindings.get(ByteBuffer.wrap(correlator));
		return (token == null) ? null : token.clone();
	}
}
