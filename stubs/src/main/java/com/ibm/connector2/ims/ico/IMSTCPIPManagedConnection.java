/*
 * Stand-in for IMS Connector for Java's TCP/IP connection to IMS Connect
 * (com.ibm.connector2.ims.ico.IMSTCPIPManagedConnection): call sends an input message (LL, ZZ,
 * transaction code, data) to the IMS transactions installed in this JVM and returns the output
 * message the transaction answers; send sends an input message without waiting for the answer
 * (the transaction runs, its output is not returned).
 */
package com.ibm.connector2.ims.ico;

import java.util.HashMap;
import java.util.Map;

public class IMSTCPIPManagedConnection {

	/** The IMS transactions a call can run: data in, data out */
	public interface Transaction {
		String run(String data);
	}

	private static final Map transactions = new HashMap();

	private final String datastore;

	public IMSTCPIPManagedConnection(String datastore) {
		this.datastore = datastore;
	}

	public static synchronized void install(String datastore, String code, Transaction transaction) {
		transactions.put(datastore + "/" + code, transaction);
	}

	public byte[] call(IMSInteractionSpec spec, byte[] input) throws Exception {
		return message(run(input));
	}

	public void send(byte[] input) throws Exception {
		run(input);
	}

	private String run(byte[] input) throws Exception {
		String message = new String(input, 4, input.length - 4, "UTF-8");
		String code = message.split(" ", 2)[0];
		Transaction transaction;
		synchronized (IMSTCPIPManagedConnection.class) {
			transaction = (Transaction) transactions.get(datastore + "/" + code);
		}
		if (transaction == null) {
			throw new Exception("No transaction " + code + " in IMS datastore " + datastore);
		}
		return transaction.run(message.substring(code.length()).trim());
	}

	/** An IMS message: two bytes of length (LL, including the four bytes of LL and ZZ), ZZ, data */
	public static byte[] message(String data) throws Exception {
		byte[] bytes = data.getBytes("UTF-8");
		byte[] message = new byte[bytes.length + 4];
		message[0] = (byte) (message.length >> 8);
		message[1] = (byte) message.length;
		System.arraycopy(bytes, 0, message, 4, bytes.length);
		return message;
	}
}
