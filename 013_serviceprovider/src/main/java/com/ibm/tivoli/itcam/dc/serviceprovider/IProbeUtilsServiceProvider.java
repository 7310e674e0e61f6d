package com.ibm.tivoli.itcam.dc.serviceprovider;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IServiceProvider;

/**
 * Service provider interface for generating transaction tracking (TTAPI) data
 */
public interface IProbeUtilsServiceProvider extends IServiceProvider {
	/**
	 * ID fragment
	 */
	public static final String ID = 
		"@(#)09 1.4 ppe.probe/src/java/com/ibm/tivoli/itcam/dc/serviceprovider/IProbeUtilsServiceProvider.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 10/31/09 11:12:14";
	
	/**
	 * Maintenance level
	 */
	public static final String MAINT =
		"186607,189348,191723,204227";
		
	/**
	 * Warning statements
   	 */
	public final String COPYRIGHT =
		"Licensed Materials - Property of Sample Vendor\n" +
		"\n" +
		"5724-L62\n" +
		"\n" +
		"(C) Copyright Sample Vendor 2004, 2006 All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n";

	/**
	 * Tells if transaction tracking ability is enabled
	 * 
	 */
	public boolean isTTAPIEnabled();
	
	/**
	 * Generate WebService server request message start ttapi data
	 * 
     * @param requestId
     * 			  Request ID to be correlated for PMI metrics
     * @param serviceName
     *            Name of the service being invoked
     * @param portName
     *            Name of the port used
     * @param message
     *            Message to search
     * @param endPoint
     *            Endpoint Address
     * @param operationName
     *            Operation to be invoked
     * @param action
     * 			  Web service policy's action value
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateWSServerInBoundStart(String requestId, String serviceName, 
		String portName, byte[] message, String endPoint, String operationName, String action);

	/**
	 * Generate WebService server request message end ttapi data
	 * 
     * @param requestId
     * 			  Request ID to be correlated for PMI metrics
     * @param serviceName
     *            Name of the service being invoked
     * @param portName
     *            Name of the port used
     * @param message
     *            Message to search
     * @param endPoint
     *            Endpoint Address
     * @param operationName
     *            Operation to be invoked
     * @param action
     * 			  Web service policy's action value
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateWSServerOutBoundEnd(String requestId, String serviceName, 
		String portName, byte[] message, String endPoint, String operationName, String action);

	/**
	 * Generate WebService server request message fault end ttapi data
	 * 
     * @param requestId
     * 			  Request ID to be correlated for PMI metrics
     * @param serviceName
     *            Name of the service being invoked
     * @param portName
     *            Name of the port used
     * @param message
     *            Message to search
     * @param endPoint
     *            Endpoint Address
     * @param operationName
     *            Operation to be invoked
     * @param action
     * 			  Web service policy's action value
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateWSServerOutBoundFaultEnd(String requestId, String serviceName, 
		String portName, byte[] message, String endPoint, String operationName, String action);
	
	/**
	 * Generate WebService client request message OutBoundStart ttapi data
	 * 
     * @param attachedTo
     * 			  Request ID to be correlated for PMI metrics
     * @param serviceName
     *            Name of the service being invoked
     * @param portName
     *            Name of the port used
     * @param message
     *            Message to search
     * @param endPoint
     *            Endpoint Address
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateWSClientOutBoundStart(String attachedTo, 
		String serviceName, String portName, byte[] message, String endPoint);
	
	/**
	 * Generate WebService client request message InBoundEnd ttapi data
	 * 
     * @param attachedTo
     * 			  Request ID to be correlated for PMI metrics
     * @param serviceName
     *            Name of the service being invoked
     * @param portName
     *            Name of the port used
     * @param message
     *            Message to search
     * @param endPoint
     *            Endpoint Address
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateWSClientInBoundEnd(String attachedTo, 
		String serviceName, String portName, byte[] message, String endPoint);

	/**
	 * Generate WebService client request message Fault InBound End ttapi data
	 * 
     * @param attachedTo
     * 			  Request ID to be correlated for PMI metrics
     * @param serviceName
     *            Name of the service being invoked
     * @param portName
     *            Name of the port used
     * @param message
     *            Message to search
     * @param endPoint
     *            Endpoint Address
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateWSClientInBoundFaultEnd(String attachedTo, 
		String serviceName, String portName, byte[] message, String endPoint);
	
	/**
	 * Generate IIOP client out bound request start ttapi data
	 * 
	 * @param localCall indicate if the request/reply is local
	 * @param requestId CorbaRequestId to be correlated for PMI metrics
	 * @param operationName name of the operation
	 * @param serviceContext collection of service context
	 * 
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateIIOPClientOutBoundStart(boolean localCall, 
		String requestId, String operationName, byte[] serviceContext);
	
	/**
	 * Generate IIOP client in bound request end ttapi data
	 * 
	 * @param localCall indicate if the request/reply is local
	 * @param requestId CorbaRequestId to be correlated for PMI metrics
	 * @param operationName name of the operation
	 * @param serviceContext collection of service context
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateIIOPClientInBoundEnd(boolean localCall, 
		String requestId, String operationName, byte[] serviceContext);

	/**
	 * Generate IIOP server in bound request start ttapi data
	 * 
	 * @param localCall indicate if the request/reply is local
	 * @param requestId CorbaRequestId to be correlated for PMI metrics
	 * @param operationName name of the operation
	 * @param serviceContext collection of service context
	 * 
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateIIOPServerInBoundStart(boolean localCall, 
		String requestId, String operationName, byte[] serviceContext);

	/**
	 * Generate IIOP server out bound request end ttapi data
	 * 
	 * @param localCall indicate if the request/reply is local
	 * @param requestId CorbaRequestId to be correlated for PMI metrics
	 * @param operationName name of the operation
	 * @param serviceContext collection of service context
	 * 
     *            
     * @return boolean true if generating ttapi data success; false if fail
	 */
	public boolean generateIIOPServerOutBoundEnd(boolean localCall, 
		String requestId, String operationName, byte[] serviceContext);
}
