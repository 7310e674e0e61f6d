package example.ctg;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;

/**
 * Example CICS gateway application: asks the program ACCTINQ of server CICS1 for an account's
 * balance through an ECI request.
 */
public class AccountInquiry {
	public static void main(String[] args) throws Exception {
		JavaGateway.install("CICS1", "ACCTINQ", new JavaGateway.Program() {
			public byte[] run(byte[] commarea) {
				return (new String(commarea) + " 100.00").getBytes();
			}
		});
		JavaGateway gateway = new JavaGateway("local", 2006);
		ECIRequest request = new ECIRequest("CICS1", "ACCTINQ", "4711".getBytes());
		int rc = gateway.flow(request);
		System.out.println("ACCTINQ on CICS1 returned " + rc + ": " + new String(request.Commarea));
	}
}
