package example.ims;

import com.ibm.connector2.ims.ico.IMSInteractionSpec;
import com.ibm.connector2.ims.ico.IMSTCPIPManagedConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * Example IMS Connect application: runs the IMS transaction PARTINQ of datastore IMS1 for a part,
 * sends a stock withdrawal to the transaction PARTUPD without waiting for its output and asks
 * again; then sends a message to a transaction IMS1 does not have.
 */
public class PartInquiry {
	public static void main(String[] args) throws Exception {
		final Map onHand = new HashMap();
		onHand.put("AN960C10", new Integer(12));
		IMSTCPIPManagedConnection.install("IMS1", "PARTINQ", new IMSTCPIPManagedConnection.Transaction() {
			public String run(String part) {
				return part + " ON HAND " + onHand.get(part);
			}
		});
		IMSTCPIPManagedConnection.install("IMS1", "PARTUPD", new IMSTCPIPManagedConnection.Transaction() {
			public String run(String data) {
				String[] partAndChange = data.split(" ");
				int now = ((Integer) onHand.get(partAndChange[0])).intValue() + Integer.parseInt(partAndChange[1]);
				onHand.put(partAndChange[0], new Integer(now));
				return partAndChange[0] + " UPDATED";
			}
		});
		IMSTCPIPManagedConnection connection = new IMSTCPIPManagedConnection("IMS1");
		byte[] output = connection.call(new IMSInteractionSpec(), IMSTCPIPManagedConnection.message("PARTINQ AN960C10"));
		System.out.println("PARTINQ on IMS1 answered: " + new String(output, 4, output.length - 4, "UTF-8"));

		connection.send(IMSTCPIPManagedConnection.message("PARTUPD AN960C10 -2"));
		output = connection.call(new IMSInteractionSpec(), IMSTCPIPManagedConnection.message("PARTINQ AN960C10"));
		System.out.println("After PARTUPD PARTINQ on IMS1 answered: " + new String(output, 4, output.length - 4, "UTF-8"));

		try {
			connection.send(IMSTCPIPManagedConnection.message("PARTDEL AN960C10"));
		} catch (Exception e) {
			System.out.println("PARTDEL not sent: " + e.getMessage());
		}
	}
}
