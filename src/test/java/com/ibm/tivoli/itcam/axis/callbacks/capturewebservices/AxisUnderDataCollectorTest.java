package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

import static org.junit.Assert.assertTrue;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DataCollectorRun;

import java.util.Collections;

import org.junit.Test;

/**
 * Starts the Axis example application under the data collector the way the README does
 * (examples/hosts/run.sh ws), from the classes and libraries of this build: the engine weaves the
 * Axis 1.4 client and server engines with the Axis callbacks of the shipped configuration, defining
 * them into the application's class loader, and the call reaches the aspect manager's transaction
 * recorder on both sides through the service providers started from the home's configuration.
 */
public class AxisUnderDataCollectorTest {

	@Test
	public void aWebServiceCallIsRecordedOnBothSidesUnderTheDataCollector() throws Exception {
		DataCollectorRun run = new DataCollectorRun("hostsws", "dc", Collections.emptyMap(), "sh", "examples/hosts/run.sh", "ws");
		assertTrue(run.output, run.output.contains("Greeter service answered: Hello Bob"));

		String trace = run.trace();
		assertTrue(trace, trace.contains("INFO: Transaction WEBSERVICES/WSClientRequest WEBSERVICES.WSClientRequest.1 parent CUSTOM.CUSTOMrequest.1 status 0 elapsed "));
		assertTrue(trace, trace.contains(" ms Service=urn:example:greeter Port=GreeterPort Operation=greet"));
		assertTrue(trace, trace.contains("INFO: Transaction WEBSERVICES/WSProviderRequest WEBSERVICES.WSProviderRequest.1 "));
		assertTrue(trace, trace.contains(" Port=GreeterService "));
	}
}
