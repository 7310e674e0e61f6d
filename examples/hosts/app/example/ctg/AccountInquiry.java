package example.ctg;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.GatewayInterface;
import com.ibm.ctg.client.JavaGateway;
import com.ibm.ctg.server.ServerECIRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Arrays;

/**
 * Example CICS gateway application: asks the program ACCTINQ of server CICS1 for an account's
 * balance through an ECI request; then passes a second inquiry through a gateway daemon the way
 * the gateway does (the request written to the daemon's stream, read and executed there, the reply
 * written back, read and taken into the request) and finally reads a reply cut short.
 */
public class AccountInquiry {
	public static void main(String[] args) throws Exception {
		JavaGateway.install("CICS1", "ACCTINQ", new JavaGateway.Program() {
			public byte[] run(byte[] commarea) {
				return (new String(commarea) + " 100.00").getBytes();
			}
		});
		JavaGateway gateway = new GatewayInterface().realInstance("local", 2006);
		ECIRequest request = new ECIRequest("CICS1", "ACCTINQ", "4711".getBytes());
		int rc = gateway.flow(request);
		System.out.println("ACCTINQ on CICS1 returned " + rc + ": " + new String(request.Commarea));

		// client -> daemon
		request = new ECIRequest("CICS1", "ACCTINQ", "4712".getBytes());
		ByteArrayOutputStream toDaemon = new ByteArrayOutputStream();
		request.writeObject(new DataOutputStream(toDaemon));
		ServerECIRequest served = new ServerECIRequest();
		served.readObject(new DataInputStream(new ByteArrayInputStream(toDaemon.toByteArray())));
		served.executeECI();
		// daemon -> client
		ByteArrayOutputStream toClient = new ByteArrayOutputStream();
		served.writeObject(new DataOutputStream(toClient));
		ECIRequest reply = new ECIRequest();
		reply.readObject(new DataInputStream(new ByteArrayInputStream(toClient.toByteArray())));
		request.setContentsFromPartner(reply);
		System.out.println("ACCTINQ through the gateway daemon returned " + request.getRc() + ": " + new String(request.Commarea));

		byte[] cut = Arrays.copyOf(toClient.toByteArray(), 8);
		try {
			new ECIRequest().readObject(new DataInputStream(new ByteArrayInputStream(cut)));
		} catch (EOFException e) {
			System.out.println("Reply cut short after " + cut.length + " bytes: " + e);
		}
	}
}
