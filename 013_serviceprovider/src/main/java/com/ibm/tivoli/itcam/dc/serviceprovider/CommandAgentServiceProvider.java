package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;

/**
 * The command agent's correlator (GPS) requests, kept in Java: each thread has at most one
 * current request, identified by a 4-byte serial number (most significant byte first). A request
 * started here gets a new serial number; a request connected to a caller's token takes the
 * caller's number; ending or completing it leaves the thread without one.
 * A startup service (name it in an initAtStartup tag), registered under the interface's name.
 */
public class CommandAgentServiceProvider extends DefaultStartupService implements ICommandAgentServiceProvider {

	private static int lastSerialNumber = 0;

	private final ThreadLocal currentToken = new ThreadLocal();

	public String getServiceProviderName() {
		return ICommandAgentServiceProvider.class.getName();
	}

	private static synchronized int nextSerialNumber() {
		return ++lastSerialNumber;
	}

	static byte[] toToken(int serialNumber) {
		return new byte[] { (byte) (serialNumber >>> 24), (byte) (serialNumber >>> 16), (byte) (serialNumber >>> 8), (byte) serialNumber };
	}

	public void startGpsRequest() {
		currentToken.set(toToken(nextSerialNumber()));
	}

	public byte[] getNativeGpsToken() {
		return getGpsToken();
	}

	public void endGpsRequest() {
		currentToken.set(null);
	}

	public void connectGpsRequest(int tlsId) {
		currentToken.set(toToken(tlsId));
	}

	public void completeGpsRequest(int tlsId) {
		currentToken.set(null);
	}

	/**
	 * A copy of the thread's current token, or null
	 */
	public byte[] getGpsToken() {
		byte[] token = (byte[]) currentToken.get();
		return token == null ? null : (byte[]) token.clone();
	}
}
