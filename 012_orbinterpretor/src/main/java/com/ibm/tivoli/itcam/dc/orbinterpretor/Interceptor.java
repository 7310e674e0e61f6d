package com.ibm.tivoli.itcam.dc.orbinterpretor;

import com.ibm.tivoli.itcam.dc.serviceprovider.ICommandAgentServiceProvider;
import com.ibm.tivoli.itcam.dc.serviceprovider.IProbeSystemServiceProvider;
import com.ibm.tivoli.itcam.dc.serviceprovider.IProbeUtilsServiceProvider;
import com.ibm.tivoli.itcam.dc.serviceprovider.IThreadManagerServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.RequestInfo;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/*************************************************************************************
 * Interceptor of ORB service <br>
 * This is a interpreter to capture the ORB service request and reply.
 * System property <br>
 * am.iiop.instrument.ignore.method= <br>
 * _is_a,create,remove,load,resolve_complete_info,getProperties <br>
 * used to set filter of operation which should not be monitored.
 * System property <br>
 * am.itcam.iiop_receive_other=false <br>
 * used to control receive_other is monitored or not
 ***************************************************************************************/
public class Interceptor implements ClientRequestInterceptor,
		ServerRequestInterceptor {

	/**
	 * Component ID entry
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Acme Software 2004, 2009 All Rights Reserved."
			+ "\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n";

	/**
	 * Component Information SCCS keyword substitution.
	 */
	public static final String ID = "@(#)17 1.16 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/orbinterpretor/Interceptor.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 4/7/09 18:04:16";

	public static final String MAINT = "@(#) 191723,191733,PK82041,195443";

	public static final String MSGS_COMPONENT = "CYN.msg.datacollector.iiop.interceptor";
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector.iiop.interceptor";

	public static final String DATACOLLECTOR_MSGS = "com.ibm.tivoli.probe.resource.LogMessages";

	public static final ITraceLogger MSG_LOGGER = 
		ProxyLogger.getMessageLogger (MSGS_COMPONENT, DATACOLLECTOR_MSGS);
	public static final ITraceLogger TRC_LOGGER =
		ProxyLogger.getTraceLogger (TRACE_COMPONENT) ;

	public static final String CLASSNAME = "com.ibm.tivoli.itcam.dc.orbinterpretor.Interceptor";

    /**
     * Four bytes of -1 convert through getTokenInt to -1.
     */
    private static byte[] BADTOKEN = {-1, -1, -1, -1};
    
    /**
     * The service context id used both to add the token on the client and to read it back on the
     * server.
     */
    public static final int IBM_TIVOLI_MGR_FOR_WEBSPHERE = 1229081890;
	
	private List filterMethods = null;

	private SerialNum token = null;

	private boolean receieveOther = false;

	protected static IProbeSystemServiceProvider probeSystem = null;
	protected static IThreadManagerServiceProvider threadManager = null;
	protected static IProbeUtilsServiceProvider probeUtils = null;
	protected ICommandAgentServiceProvider commandAgent = null;
 	/**
 	 * Holds the GPS token of the outermost outgoing call on the current thread.
 	 */
 	private ThreadLocal threadStore = new ThreadLocal() ;

	/**
	 * Converts the 4-byte global transaction serial number into an int,
	 * most significant byte first.
	 * 
	 * @param token
	 *            byte[] the global transaction serial number
	 * 
	 * @return int global transaction serial number, or 0 if the token is
	 *         missing or not 4 bytes long
	 */
    private static int getTokenInt(byte[] token) {
        // Example: {0x01, 0x02, 0x03, 0x04} gives 0x01020304 = 16909060. Bytes are masked with
        // 0xFF so negative bytes do not sign-extend, and {-1, -1, -1, -1} gives 0xFFFFFFFF, which
        // is -1 as an int.
        int result = 0;
    	byte[] gpsToken = new byte[4];
    	
        // A null token or any length other than 4 yields 0, so callers cannot tell a missing token
        // from one whose bytes are all zero.
        if(token != null && token.length == 4){
        	for(int i = 0; i < token.length; i++){
            	// Four shifts of 8 bits fill exactly 32 bits; a longer array would push the first
            	// bytes out, which is why only length 4 is accepted.
            	result <<= 8; //Shift to next byte position
            	result  |= (token[i] & 0xFF);
            }	        		
			return result;	
		}
		return 0;		
	}
    
   
    /**
     * Returns false whenever the probe system provider cannot be obtained, so every hook below
     * does nothing until that provider becomes available.
     */
    protected boolean isProbeEnabled(){
    	locateProbeSystemServiceProvider();
    	if(probeSystem!= null){
        	return probeSystem.isProbeEnabled();
		}
		return false;
    }
    
	/**
	 * Default constructor.
	 */
	public Interceptor() {

		final String METHOD = "Interceptor()";

        if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MIN))
        	TRC_LOGGER.entry (LogLevel.DEBUG_MIN, CLASSNAME, METHOD);

		init();

        if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MIN))
        	TRC_LOGGER.exit (LogLevel.DEBUG_MIN, CLASSNAME, METHOD);
	}

	/**
	 * Initializes the token, the filter of the methods which should not be
	 * monitored and the receive_other flag.
	 */
	private void init() {

		final String METHOD = "init()";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);

		// Initialize token which will be used to make balance of GPS call
		token = new SerialNum();

		// Initialzie the method class should be not monitored.
		String filters = System.getProperty("am.iiop.instrument.ignore.method", "_is_a,create,remove,load,resolve_complete_info,getProperties");
		// StringTokenizer skips empty tokens, so ",," or a trailing comma adds nothing to the
		// filter; spaces are kept, so " create" would not match "create".
		StringTokenizer st = new StringTokenizer(filters, ",");
		filterMethods = new ArrayList();
		while (st.hasMoreTokens())
			filterMethods.add(st.nextToken());
		// The list must be sorted for the binary search used
		// in ignoreRequest().
		Collections.sort(filterMethods);

		// Initialize the flag used for receive_other instrumentation
		receieveOther = Boolean.getBoolean("am.itcam.iiop_receive_other");

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/**
	 * Check whether this remote method call should be ignored.
	 * 
	 * @param opr
	 *            String operation which IIOP remote call is trying to invoke
	 * 
	 * @return boolean <code>true<code> if this operation is in the filter
	 *         list, otherwise <code>false<code>
	 */
	private boolean ignoreRequest(final String opr) {

		final String METHOD = "ignoreRequest(String opr)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, this, METHOD, opr);

		boolean ignore = false;
		// A null operation is never ignored.
		if (opr != null ) {
			// An exact, case-sensitive match against the sorted list; duplicates in the property
			// are harmless.
			if ((Collections.binarySearch(filterMethods, opr) >= 0)) {
				ignore = true;
			}
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, this, METHOD, ignore);
		return ignore;
	}

	/**
	 * Starts a server side IIOP request through the thread manager service
	 * provider.
	 * 
	 * @param className
	 *            String the service class name of this call
	 * @param methodName
	 *            String the service method name
	 */
	public static void beforeIIOP_ServerRequest(String className, String methodName) {

		final String METHOD = "beforeIIOP_ServerRequest(String className,String methodName)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, className, methodName);

		locateThreadManagerServiceProvider() ;
		if(threadManager != null) {
			threadManager.startIIOPServerRequest(className, methodName) ;
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/**
	 * Finishes a server side IIOP request through the thread manager service
	 * provider.
	 * 
	 * @param className
	 *            String the service class name of this call
	 * @param methodName
	 *            String the service method name
	 */
	public static void afterIIOP_ServerRequest(String className, String methodName) {

		final String METHOD = "afterIIOP_ServerRequest(String className,String methodName)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, className, methodName);
		locateThreadManagerServiceProvider() ;
		if(threadManager != null) {
			threadManager.finishIIOPServerRequest() ;
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.Interceptor#destroy()
	 */
	public void destroy() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.Interceptor#name()
	 */
	public String name() {
		// The interceptor name is the runtime class name, so a subclass registers under its own
		// name.
		return getClass().getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_create_request(org.omg.CORBA.Context,
	 *      java.lang.String, org.omg.CORBA.NVList, org.omg.CORBA.NamedValue,
	 *      org.omg.CORBA.ExceptionList, org.omg.CORBA.ContextList)
	 */
	public Request _create_request(Context context, String operation, NVList args,
			NamedValue result, ExceptionList exceptions, ContextList contexts) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_create_request(org.omg.CORBA.Context,
	 *      java.lang.String, org.omg.CORBA.NVList, org.omg.CORBA.NamedValue)
	 */
	public Request _create_request(Context ctx, String operation, NVList arg_list,
			NamedValue result) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_duplicate()
	 */
	public org.omg.CORBA.Object _duplicate() {
		// Returns a fresh instance, which re-reads the system properties and starts with its own
		// per-thread entered flag.
		return new Interceptor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_get_domain_managers()
	 */
	public DomainManager[] _get_domain_managers() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_get_interface_def()
	 */
	public org.omg.CORBA.Object _get_interface_def() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_get_policy(int)
	 */
	public Policy _get_policy(int policyType) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_hash(int)
	 */
	public int _hash(int maximum) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_is_a(java.lang.String)
	 */
	public boolean _is_a(String repositoryId) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_is_equivalent(org.omg.CORBA.Object)
	 */
	public boolean _is_equivalent(org.omg.CORBA.Object other) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_non_existent()
	 */
	public boolean _non_existent() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_release()
	 */
	public void _release() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_request(java.lang.String)
	 */
	public Request _request(String operation) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.CORBA.Object#_set_policy_override(org.omg.CORBA.Policy[],
	 *      org.omg.CORBA.SetOverrideType)
	 */
	public org.omg.CORBA.Object _set_policy_override(Policy[] policies, SetOverrideType set_add) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ServerRequestInterceptor#receive_request_service_contexts(org.omg.PortableInterceptor.ServerRequestInfo)
	 * 
	 * Called by the ORB on the server side before the parameters to a request
	 * have been unmarshalled.
	 */
	public void receive_request_service_contexts(ServerRequestInfo ri) throws ForwardRequest {
		// The server side starts its request here, before parameters are unmarshalled, so the
		// measured time includes unmarshalling.
		final String METHOD = "receive_request_service_contexts(ServerRequestInfo ri)";
		
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) {
			TRC_LOGGER.entry (LogLevel.DEBUG_MIN, CLASSNAME, METHOD, ri);
		}
		handleReceiveRequest(ri);
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MIN, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ServerRequestInterceptor#receive_request(org.omg.PortableInterceptor.ServerRequestInfo)
	 * 
	 * Called by the ORB on the server side prior to invoking the target object
	 * 's implementation.
	 */
	public void receive_request(ServerRequestInfo ri) throws ForwardRequest {
    	// Do nothing here
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ServerRequestInterceptor#send_exception(org.omg.PortableInterceptor.ServerRequestInfo)
	 * 
	 * Called by the ORB on the server side when an exception is to be returned
	 * to the client.
	 */
	public void send_exception(ServerRequestInfo ri) throws ForwardRequest {

		final String METHOD = "send_exception(ServerRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		handleSendReply(ri);

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ServerRequestInterceptor#send_other(org.omg.PortableInterceptor.ServerRequestInfo)
	 * 
	 * Called by the ORB on the server side when any of the reply request
	 * operations other than send_exception is called.
	 */
	public void send_other(ServerRequestInfo ri) throws ForwardRequest {

		final String METHOD = "send_other(ServerRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);
		
		handleSendReply(ri);
		
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ServerRequestInterceptor#send_reply(org.omg.PortableInterceptor.ServerRequestInfo)
	 * 
	 * Called by the ORB on the server side after the target object's
	 * implementation returns and before the reply, including return values and
	 * inout / out arguments, has been marshalled.
	 */
	public void send_reply(ServerRequestInfo ri) {
		final String METHOD = "send_reply(ServerRequestInfo ri)";
		
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		handleSendReply(ri);
		
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/**
	 * Finishes a client side IIOP request through the thread manager service
	 * provider.
	 * 
	 * @param className
	 *            The class name which the method belongs to
	 * @param methodName
	 *            The method name of the request
	 */
	public static void afterIIOPClientRequest(String className, String methodName) {

		final String METHOD = "afterIIOPClientRequest(String className,String methodName)";
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, className, methodName);

		locateThreadManagerServiceProvider() ;
		if(threadManager != null) {
			threadManager.finishIIOPClientRequest() ;
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/**
	 * Starts a client side IIOP request through the thread manager service
	 * provider.
	 * 
	 * @param className
	 *            the class name which the method belongs to
	 * @param methodName
	 *            the method name of the request
	 */
	public static void beforeIIOPClientRequest(String className, String methodName) {

		final String METHOD = "beforeIIOPClientRequest(String className,String methodName)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, className, methodName);
		
		locateThreadManagerServiceProvider() ;
		if(threadManager != null) {
			threadManager.startIIOPClientRequest(className, methodName) ;
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ClientRequestInterceptor#receive_exception(org.omg.PortableInterceptor.ClientRequestInfo)
	 * 
	 * Called by the ORB on the client side when an exception has been raised by
	 * the requested object
	 */
	public void receive_exception(ClientRequestInfo ri) throws ForwardRequest {

		final String METHOD = "receive_exception(ClientRequestInfo ri)";
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		handleReceiveReply(ri);

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ClientRequestInterceptor#receive_other(org.omg.PortableInterceptor.ClientRequestInfo)
	 * 
	 * Called by the ORB on the client side when a location forward has been
	 * returned for the requested object.
	 */
	public void receive_other(ClientRequestInfo ri) throws ForwardRequest {

		final String METHOD = "receive_other(ClientRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		// Set from am.itcam.iiop_receive_other; when false, a location-forward reply leaves the
		// thread entered until a later reply on that thread is handled.
		if (receieveOther) {
			handleReceiveReply(ri);
		}
		
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ClientRequestInterceptor#receive_reply(org.omg.PortableInterceptor.ClientRequestInfo)
	 * 
	 * Called by the ORB on the client side after a reply is received from the
	 * requested object for a normal reply with no location forward.
	 */
	public void receive_reply(ClientRequestInfo ri) {

		final String METHOD = "receive_reply(ClientRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);
		
		handleReceiveReply(ri);
		
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ClientRequestInterceptor#send_poll(org.omg.PortableInterceptor.ClientRequestInfo)
	 * 
	 * Called by the ORB on the client side only for SYNC_WITH_TRANSPORT
	 * request.
	 */
	public void send_poll(ClientRequestInfo ri) {

		final String METHOD = "send_poll(ClientRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		// Do nothing at this time

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.omg.PortableInterceptor.ClientRequestInterceptor#send_request(org.omg.PortableInterceptor.ClientRequestInfo)
	 * 
	 * Called by the ORB on the client side after all request information
	 * including operation, arguments, and contexts has been obtained, and
	 * before the request is sent to the requested object.
	 */
	public void send_request(ClientRequestInfo ri) throws ForwardRequest {

		final String METHOD = "send_request(String className,String methodName)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		String methodName = getMethodName(ri, "send_request");
		boolean started = false;
		boolean gpsStarted = false;
		try {			
    		// The filter uses the operation name, which getMethodName replaces with "send_request"
    		// when the ORB reports "invoke" or an empty name.
    		if (isProbeEnabled() && !ignoreRequest(methodName)) {
            	ObjectImpl objImpl = (ObjectImpl) ri.effective_target();
    			byte[] gpsToken = null;
    			// Local (collocated) calls never cross the wire, so no service context is added
    			// and no GPS request is started for them.
    			if(!objImpl._is_local()) {
                	// Only the outermost outgoing call on a thread starts a GPS request. A nested
                	// call made while the thread is already entered reuses the token stored for
                	// this thread, so every hop carries the same serial number.
                	if (!token.isEntered()) {
    					// Start a GPS request only when this request is
    					// originate in this thread
                		beforeIIOPClientRequest("ClientRequestInterceptor", methodName);
                		started = true;
                		locateCommandAgentServiceProvider() ;
                		if(commandAgent != null) {
                			commandAgent.startGpsRequest() ;
                			gpsStarted = true;
                			gpsToken = commandAgent.getGpsToken() ;
                	        // Stored per thread so that a nested call on the same thread can pick
                	        // up this token in the else branch below.
                	        setThreadToken(gpsToken) ;
                		}
                	}
                	else {
                		gpsToken = getThreadToken() ;
                	}
                	// A missing token is logged and the request is sent without a service context.
                	// The thread is then not marked entered, so handleReceiveReply skips this
                	// call.
                	if(gpsToken == null) {
    					TRC_LOGGER.exception(LogLevel.ERROR, CLASSNAME, METHOD,
    							new Exception("Can not get GPS token from native side"));	
                	}
                	else {
                	//Create a new service context containing global serial                 	
                	ServiceContext sc = new ServiceContext(IBM_TIVOLI_MGR_FOR_WEBSPHERE, gpsToken);                    
                    
                    if ( TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX))
					{
						TRC_LOGGER.log(LogLevel.DEBUG_MAX, CLASSNAME, METHOD, new Integer( 
								getTokenInt( gpsToken ) ) );
					}

                 // Add this service context to the request
                    ri.add_request_service_context(sc,true);

					// Mark this entry into the thread store only after
					// successfully adding the service context
					//
					// Mark the thread is in an IIOP request
					token.entered();
                    
					locateProbeUtilsServiceProvider() ;
					if(probeUtils != null && probeUtils.isTTAPIEnabled()) {
						probeUtils.generateIIOPClientOutBoundStart(true, "ClientRequestInterceptor", methodName, gpsToken) ;
					}
                	}
					}
    		}
		} catch (Exception e) {
			// Any failure is only traced, so instrumentation problems never stop the application's
			// outgoing request.
			TRC_LOGGER.exception(LogLevel.ERROR, CLASSNAME, METHOD, e);
		}
		// A request started here but not marked entered gets no reply handling, so end it now.
		if (started && !token.isEntered()) {
			try {
				if (gpsStarted && commandAgent != null) {
					commandAgent.endGpsRequest() ;
				}
				afterIIOPClientRequest("ClientRequestInterceptor", methodName);
			} catch (Exception e) {
				TRC_LOGGER.exception(LogLevel.ERROR, CLASSNAME, METHOD, e);
			}
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/**
	 * Connects the incoming request to the GPS request carried in the
	 * service context.
	 * 
	 * @param ri
	 *            ServerRequestInfo
	 */
	private void handleReceiveRequest(ServerRequestInfo ri) {

		final String METHOD = "handleReceiveRequest(ServerRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		String methodName = getMethodName(ri, "receive_request_service_contexts");
		ServiceContext sc = null;
    	// The operation name defaults to "receive_request_service_contexts" when the ORB reports
    	// "invoke" or an empty name.
    	if (isProbeEnabled() && !ignoreRequest(methodName)) {
			try { 
				// Under the portable interceptor standard this throws BAD_PARAM when the client
				// sent no context with this id; that case lands in the catch below and is traced
				// only at DEBUG_MID.
				sc = ri.get_request_service_context(IBM_TIVOLI_MGR_FOR_WEBSPHERE);
				// An empty context is treated the same as an absent one: no server request is
				// started, so handleSendReply must also find it empty and skip the completion.
				if ( ( sc.context_data != null ) && ( sc.context_data.length > 0 ) )
				{
					if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
					{
						TRC_LOGGER.log (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, new Integer(
								getTokenInt( sc.context_data ) ) );
					}

					
					// Starts a GPS request only after the GPS token has been
					// read from the service context.
					//
					beforeIIOP_ServerRequest( "ServerRequestInterceptor", methodName );
					
					locateCommandAgentServiceProvider() ;
					if(commandAgent != null) {
						// The 4-byte token is reduced to an int here; a token of another length is
						// connected as 0.
						commandAgent.connectGpsRequest(getTokenInt(sc.context_data)) ;
					}
					
					locateProbeUtilsServiceProvider() ;
					if(probeUtils != null && probeUtils.isTTAPIEnabled()) {
						probeUtils.generateIIOPServerInBoundStart(true, "ServerRequestInterceptor", methodName, sc.context_data) ;
					}
				}else
				{
					if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MID)) 
					{
						TRC_LOGGER.log( LogLevel.DEBUG_MID, CLASSNAME, METHOD, "Service Context Not Set" ); //$NON-NLS-1$ 
					}
				}
			} catch (final Exception e) {
				
				if ( TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				{
					// Note that listing this exception is not an error.
				    // It simply means that the Tivoli Tranasaction ID
					// is not in the header.
					TRC_LOGGER.exception(LogLevel.DEBUG_MID, CLASSNAME, METHOD, e);
				}
			}
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	/**
	 * Ends the server request begun in handleReceiveRequest. It is reached from send_reply,
	 * send_exception and send_other, so every reply path closes the request exactly once.
	 */
	private void handleSendReply(ServerRequestInfo ri) {

		final String METHOD = "handleSendReply(ServerRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

		String methodName = getMethodName(ri, "send_reply");
		
	   	if (isProbeEnabled() && !ignoreRequest(methodName)) {		
			try {
				
				ServiceContext sc = ri.get_request_service_context(IBM_TIVOLI_MGR_FOR_WEBSPHERE);				
				
				// Mirrors the check in handleReceiveRequest so a request that was never started is
				// not completed.
				if ( ( sc.context_data == null ) || ( sc.context_data.length == 0 ) )
				{
					if ( TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX) )
					{
						TRC_LOGGER.log( LogLevel.DEBUG_MAX, CLASSNAME, METHOD, "service context not set" );//$NON-NLS-1$ 	
					}

					// Returning here also skips the exit trace at the end of this method.
					return;
				}
				byte[] GPSToken = sc.context_data;
				
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
				{
					TRC_LOGGER.log( LogLevel.DEBUG_MAX, CLASSNAME, METHOD, 
							new Integer( getTokenInt( GPSToken ) ) );
				}
					
				// End the server side GPS request
				locateCommandAgentServiceProvider() ;
				if(commandAgent != null) {
					commandAgent.completeGpsRequest(getTokenInt(GPSToken)) ;
				}
						
				// Called after the GPS completion, the reverse of the start order in
				// handleReceiveRequest.
				afterIIOP_ServerRequest( "ServerRequestInterceptor", methodName );
				
				locateProbeUtilsServiceProvider() ;
				if(probeUtils != null && probeUtils.isTTAPIEnabled()) {
					probeUtils.generateIIOPServerOutBoundEnd(true, "ServerRequestInterceptor", methodName, GPSToken) ;
				}
			} catch (Exception e) {	
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MID))
					TRC_LOGGER.exception (LogLevel.DEBUG_MID, CLASSNAME, METHOD, e);
			}
	   	}
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);

	}

	private void handleReceiveReply(ClientRequestInfo ri) {

		final String METHOD = "handleReceiveReply(ClientRequestInfo ri)";

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, METHOD, ri);

    	// Only replies to calls that this thread marked entered in send_request are handled;
    	// nested calls and calls without a token are skipped.
    	if (isProbeEnabled() && token.isEntered()) {
			try {
				// The flag is cleared first so that a failure later in this block still leaves the
				// thread ready for its next outermost call.
				token.release() ;
				ServiceContext sc = ri.get_request_service_context(IBM_TIVOLI_MGR_FOR_WEBSPHERE);
				
				if( ( sc.context_data != null ) && (sc.context_data.length > 0 ) )
				{
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
				{
					TRC_LOGGER.log( LogLevel.DEBUG_MAX, CLASSNAME, METHOD, new Integer (
							getTokenInt(sc.context_data) ));
				}
				
				locateCommandAgentServiceProvider() ;
				
				if(commandAgent != null) {
					// A mismatch between the thread's current GPS token and the one sent in the
					// request is only logged; the GPS request is still ended.
					if(getTokenInt(commandAgent.getGpsToken()) != getTokenInt(sc.context_data)) {
						TRC_LOGGER.exception(LogLevel.ERROR, CLASSNAME, METHOD,
								new Exception("unexpected result happens during instrumenting RMI/IIOP"));	
					}
					commandAgent.endGpsRequest() ;
				}
				
				// Fetched here rather than at the top so the name lookup happens only when a reply
				// is actually processed.
				String methodName = getMethodName(ri, "receive_reply");
				afterIIOPClientRequest( "ClientRequestInterceptor", methodName );
				locateProbeUtilsServiceProvider() ;
				if(probeUtils != null && probeUtils.isTTAPIEnabled()) {
					probeUtils.generateIIOPClientInBoundEnd(true, "ClientRequestInterceptor", methodName, sc.context_data) ;
				}
				}
				else
				{
					if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MID)) 
					{
						TRC_LOGGER.log( LogLevel.DEBUG_MID, CLASSNAME, METHOD, "Service Context Not Set" );//$NON-NLS-1$ 
					}
				}
			} catch (Exception e) {
				// Service context accessing exception can be ignored
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MID)) 
				{
					TRC_LOGGER.exception (LogLevel.DEBUG_MID, CLASSNAME, METHOD, e);
				}
			}
		}

		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, METHOD);
	}

	private String getMethodName(RequestInfo ri, String defaultName) {
		String methodName = defaultName;
		if (ri != null) {
			String op = ri.operation();
			// "invoke" (any case) and the empty string are replaced by the default name so that
			// these generic names are neither filtered nor reported.
			if (op != null && !op.equalsIgnoreCase("invoke") && !op.equalsIgnoreCase("")) {
				methodName = op;
			}
		}
		return methodName;
	}

	private void setThreadToken(byte[] token) {
    	threadStore.set(token)	;    		
	}

	/**
	 * Returns null when this thread never stored a token or stored something other than a byte
	 * array.
	 */
	private byte[] getThreadToken() {
        Object token = threadStore.get() ;
		if(!(token instanceof byte[])) return null ;
		return (byte[])token	;	
	}

	/**
	 * The provider is looked up lazily and cached in a static field shared by all instances. A
	 * failed lookup is only traced and leaves the field null, so the next call tries again.
	 */
	private static IThreadManagerServiceProvider locateThreadManagerServiceProvider() {
		final String methodName = "locateThreadManagerServiceProvider()";
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, CLASSNAME, methodName);					

		if(threadManager == null) {
			try {
				// The provider class is loaded once and cached in threadManagerProviderClass; only
				// its name is passed to the bootstrap.
				threadManager = (IThreadManagerServiceProvider)BcmBootstrap.getBcmBootstrap().obtainServiceProvider(
						(threadManagerProviderClass == null ? 
								threadManagerProviderClass = loadClass("com.ibm.tivoli.itcam.dc.serviceprovider.IThreadManagerServiceProvider") : threadManagerProviderClass).getName()) ;
			} catch (Throwable t) {
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MIN))
					TRC_LOGGER.exception (LogLevel.DEBUG_MIN, CLASSNAME, methodName, t);		
			}
		}
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
		{
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, CLASSNAME, methodName, threadManager);
		}

		return threadManager ;
	}
	
	/**
	 * Unlike the other providers, this one is cached per instance, so each interceptor instance
	 * performs its own first lookup.
	 */
	protected ICommandAgentServiceProvider locateCommandAgentServiceProvider() {
		final String methodName = "locateCommandAgentServiceProvider()";
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, this, methodName);					

		// A failed lookup leaves commandAgent null, and callers skip all GPS calls rather than
		// failing the request.
		if(commandAgent == null) {
			try {
				commandAgent = (ICommandAgentServiceProvider)BcmBootstrap.getBcmBootstrap().obtainServiceProvider(
						(commandAgentProviderClass == null ? 
								commandAgentProviderClass = loadClass("com.ibm.tivoli.itcam.dc.serviceprovider.ICommandAgentServiceProvider") : commandAgentProviderClass).getName()) ;
			} catch (Throwable t) {
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MIN))
					TRC_LOGGER.exception (LogLevel.DEBUG_MIN, this, methodName, t);		
			}
		}
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
		{
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, this, methodName, commandAgent);
		}

		return commandAgent ;
	} 
	

	/**
	 * Called on every hook through isProbeEnabled; after the first successful lookup it only
	 * returns the cached static field.
	 */
	private IProbeSystemServiceProvider locateProbeSystemServiceProvider() {
		final String methodName = "locateProbeSystemServiceProvider()";
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, this, methodName);					

		if(probeSystem == null) {
			try {
				probeSystem = (IProbeSystemServiceProvider)BcmBootstrap.getBcmBootstrap().obtainServiceProvider(
						(probeSystemProviderClass == null ? 
								probeSystemProviderClass = loadClass("com.ibm.tivoli.itcam.dc.serviceprovider.IProbeSystemServiceProvider") : probeSystemProviderClass).getName()) ;
			} catch (Throwable t) {
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MIN))
					TRC_LOGGER.exception (LogLevel.DEBUG_MIN, this, methodName, t);		
			}
		}
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
		{
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, this, methodName, probeSystem);
		}

		return probeSystem ;
	} 
	
	
	private IProbeUtilsServiceProvider locateProbeUtilsServiceProvider() {
		final String methodName = "locateProbeUtilsServiceProvider()";
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX))
			TRC_LOGGER.entry (LogLevel.DEBUG_MAX, this, methodName);					

		if(probeUtils == null) {
			try {
				probeUtils = (IProbeUtilsServiceProvider)BcmBootstrap.getBcmBootstrap().obtainServiceProvider(
						(probeUtilsProviderClass == null ? 
								probeUtilsProviderClass = loadClass("com.ibm.tivoli.itcam.dc.serviceprovider.IProbeUtilsServiceProvider") : probeUtilsProviderClass).getName()) ;
			} catch (Throwable t) {
				if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MIN))
					TRC_LOGGER.exception (LogLevel.DEBUG_MIN, this, methodName, t);		
			}
		}
		if (TRC_LOGGER.isLogging (LogLevel.DEBUG_MAX)) 
		{
			TRC_LOGGER.exit (LogLevel.DEBUG_MAX, this, methodName, probeUtils);
		}

		return probeUtils ;
	} 

	/**
	 * Per-thread flag recording whether this thread has an outgoing IIOP request in progress; 1
	 * means entered and 0 means released. Each instance of the outer class owns its own flag, so
	 * the flag is not shared between interceptor instances.
	 */
	private class SerialNum {

		public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software\n"
			+ "\n"
			+ "5724-L62\n"
			+ "\n"
			+ "(C) Copyright Acme Software 2004, 2009 All Rights Reserved."
			+ "\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with Acme Software.\n";

		/**
		 * Component Information SCCS keyword substitution.
		 */
		public static final String ID = "@(#)17 1.16 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/orbinterpretor/Interceptor.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 4/7/09 18:04:16";
		
		private ThreadLocal serialNum = null;

		public SerialNum() {
			serialNum = new InterceptorClosure(this);
		}

		/**
		 * Unboxes the thread's stored Integer, so the thread-local must always hold a non-null
		 * value for this call to succeed.
		 */
		public boolean isEntered() {
			return get() != 0;
		}

		private int get() {
			return ((Integer) serialNum.get()).intValue();
		}

		public void entered() {
			serialNum.set(new Integer(1));
		}

		public void release() {
			serialNum.set(new Integer(0));
		}
	}

	static Class threadManagerProviderClass = null ;
	static Class commandAgentProviderClass = null ;
	static Class probeSystemProviderClass = null ;
	static Class probeUtilsProviderClass = null ;
	/**
	 * ClassNotFoundException is turned into NoClassDefFoundError, which the locate methods catch
	 * as Throwable and trace.
	 */
	static Class loadClass(String className) {
		Class cl = null;
		try {
			cl = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return cl;
	}

}
