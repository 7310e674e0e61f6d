package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;

import java.util.Properties;

/**
 * The probe system of the web service handlers: its properties are the init parameters of its
 * initAtStartup tag ("name=value" each) over the system properties; the probe is enabled unless
 * "am.probe.enabled" is false; the command agent ID is "am.commandagent.id" (default the JVM's
 * process ID). Web service provider and client calls become transactions WSProviderRequest and
 * WSClientRequest of the family WEBSERVICES with the context Service, Port and Operation; a
 * fault stops the call as failed.
 */
public class ProbeSystemServiceProvider extends DefaultStartupService implements IProbeSystemServiceProvider {

	public static final String FAMILY = "WEBSERVICES";
	public static final String PROVIDER_REQUEST = "WSProviderRequest";
	public static final String CLIENT_REQUEST = "WSClientRequest";

	private final Properties properties = new Properties(System.getProperties());
	private ServiceProviderRequests requests;
	private final ThreadLocal fault = new ThreadLocal();

	public String getServiceProviderName() {
		return IProbeSystemServiceProvider.class.getName();
	}

	public void initialize(Object[] initParms) {
		for (int i = 0; initParms != null && i < initParms.length; i++) {
			String parm = String.valueOf(initParms[i]);
			int eq = parm.indexOf('=');
			if (eq > 0) {
				properties.setProperty(parm.substring(0, eq).trim(), parm.substring(eq + 1).trim());
			}
		}
	}

	public String getCommandAgentId() {
		return properties.getProperty("am.commandagent.id", String.valueOf(ProcessHandle.current().pid()));
	}

	public boolean isProbeEnabled() {
		return !"false".equalsIgnoreCase(properties.getProperty("am.probe.enabled"));
	}

	public Properties getProperties() {
		return properties;
	}

	private synchronized ServiceProviderRequests getRequests() {
		if (requests == null) {
			requests = new ServiceProviderRequests(FAMILY, (short) 300, new String[] { PROVIDER_REQUEST, CLIENT_REQUEST }, (short) 1300,
				new String[] { "Service", "Port", "Operation" });
		}
		return requests;
	}

	private void start(String tranName, String serviceQName, String portQName, String operationName) {
		fault.set(null);
		getRequests().start(tranName, new String[] { serviceQName, portQName, operationName });
	}

	private void finish() {
		Throwable failure = (Throwable) fault.get();
		fault.set(null);
		getRequests().finish(failure);
	}

	public void wsHelperClientRequest(String serviceQName, String portQName, String operationName) {
		start(CLIENT_REQUEST, serviceQName, portQName, operationName);
	}

	public void wsHelperClientResponse(String serviceQName, String portQName, String operationName) {
		finish();
	}

	public void wsHelperProviderRequest(String serviceQName, String portQName, String operationName) {
		start(PROVIDER_REQUEST, serviceQName, portQName, operationName);
	}

	public void wsHelperProviderResponse(String serviceQName, String portQName, String operationName) {
		finish();
	}

	/** The response that follows stops the call as failed */
	public void wsHelperClientFault(String serviceQName, String portQName, String operationName) {
		fault.set(new Exception("Web service fault " + operationName + ": " + serviceQName));
	}

	/** The response that follows stops the call as failed */
	public void wsHelperProviderFault(String serviceQName, String portQName, String operationName) {
		fault.set(new Exception("Web service fault " + operationName + ": " + serviceQName));
	}
}
