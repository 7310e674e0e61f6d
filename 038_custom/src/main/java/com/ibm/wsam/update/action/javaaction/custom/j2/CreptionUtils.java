package com.ibm.wsam.update.action.javaaction.custom.j2;

import com.ibm.tivoli.security.AMCryptoManager;

import java.rmi.RemoteException;

/**
 * Decrypts the WebLogic credentials (admin password, SSL key password) that the configuration
 * stores encrypted, with the product's security service.
 */
public class CreptionUtils {
	private static CreptionUtils instance = new CreptionUtils();

	public static CreptionUtils getInstance() {
		return instance;
	}

	public String decrypt(String value) throws RemoteException {
		return AMCryptoManager.getInstance().decrypt(value);
	}
}
