/*
 * Stand-in for the security service's password manager (com.ibm.tivoli.security.AMCryptoManager),
 * which is not available here. It holds no key and no secret and cannot decrypt: stored passwords
 * are kept in plain text for runs made here, so decrypt hands its argument back unchanged.
 */
package com.ibm.tivoli.security;

import java.rmi.RemoteException;

public class AMCryptoManager {
	private static final AMCryptoManager instance = new AMCryptoManager();

	public static AMCryptoManager getInstance() {
		return instance;
	}

	public String decrypt(String value) throws RemoteException {
		return value;
	}
}
