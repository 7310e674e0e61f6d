package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.DefaultStartupService;

/**
 * The thread manager of the IIOP interceptor: server and client requests become transactions
 * IIOPServerRequest and IIOPClientRequest of the family IIOP, with the context ClassName (the
 * request ID) and MethodName (the operation). The methods return the number of IIOP requests open
 * on the thread.
 */
public class ThreadManagerServiceProvider extends DefaultStartupService implements IThreadManagerServiceProvider {

	public static final String FAMILY = "IIOP";
	public static final String SERVER_REQUEST = "IIOPServerRequest";
	public static final String CLIENT_REQUEST = "IIOPClientRequest";

	private ServiceProviderRequests requests;
	private final ThreadLocal depth = new ThreadLocal();

	public String getServiceProviderName() {
		return IThreadManagerServiceProvider.class.getName();
	}

	private synchronized ServiceProviderRequests getRequests() {
		if (requests == null) {
			requests = new ServiceProviderRequests(FAMILY, (short) 301, new String[] { SERVER_REQUEST, CLIENT_REQUEST }, (short) 1310,
				new String[] { "ClassName", "MethodName" });
		}
		return requests;
	}

	private int addDepth(int delta) {
		Integer current = (Integer) depth.get();
		int value = Math.max(0, (current == null ? 0 : current.intValue()) + delta);
		depth.set(new Integer(value));
		return value;
	}

	public int startIIOPServerRequest(String corbaReqId, String newThreadType) {
		getRequests().start(SERVER_REQUEST, new String[] { corbaReqId, newThreadType });
		return addDepth(1);
	}

	public int finishIIOPServerRequest() {
		getRequests().finish(null);
		return addDepth(-1);
	}

	public int startIIOPClientRequest(String corbaReqId, String newThreadType) {
		getRequests().start(CLIENT_REQUEST, new String[] { corbaReqId, newThreadType });
		return addDepth(1);
	}

	public int finishIIOPClientRequest() {
		getRequests().finish(null);
		return addDepth(-1);
	}
}
