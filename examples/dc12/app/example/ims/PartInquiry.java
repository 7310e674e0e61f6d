package example.ims;

import com.ibm.connector2.ims.ico.IMSInteractionSpec;
import com.ibm.connector2.ims.ico.IMSTCPIPManagedConnection;

/**
 * Example IMS Connect application: runs the IMS transaction PARTINQ of datastore IMS1 for a part.
 */
public class PartInquiry {
	public static void main(String[] args) throws Exception {
		IMSTCPIPManagedConnection.install("IMS1", "PARTINQ", new IMSTCPIPManagedConnection.Transaction() {
			public String run(String part) {
				return part + " ON HAND 12";
			}
		});
		IMSTCPIPManagedConnection connection = new IMSTCPIPManagedConnection("IMS1");
		byte[] output = connection.call(new IMSInteractionSpec(), IMSTCPIPManagedConnection.message("PARTINQ AN960C10"));
		System.out.println("PARTINQ on IMS1 answered: " + new String(output, 4, output.length - 4, "UTF-8"));
	}
}
