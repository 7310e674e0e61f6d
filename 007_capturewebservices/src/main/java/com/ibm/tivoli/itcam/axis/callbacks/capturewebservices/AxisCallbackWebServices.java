/*
 * Static hooks pass an Axis message context, typed only as Object, to a shared handler: client
 * hooks use AxisClientHanlder.WS_HANDLER and server hooks use AxisServerHanlder.WS_HANDLER,
 * calling handleRequest, handleResponse or handleFault.
 */
package com.ibm.tivoli.itcam.axis.callbacks.capturewebservices;

/**
 * This class contains the call backs used to capture web services data.
 * 
 */

public class AxisCallbackWebServices
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-N95\n\n(C) Copyright Example Corp. 2007, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    public static final String ID = "@(#)01 1.2.1.1 ppe.probe_j2/src/java/com/ibm/tivoli/itcam/axis/callbacks/capturewebservices/AxisCallbackWebServices.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 3/26/10 21:27:32";
    public static final String MAINT = "PM09233";

    public AxisCallbackWebServices()
    {

    }

    /**
     * On the client, request capture runs before the invoke and response capture after it, so one
     * context reaches handleRequest and then handleResponse.
     */
    public static void beforeAxisClientInvoke(Object messageContext)
    {
        AxisClientHanlder.WS_HANDLER.handleRequest(messageContext);
    }

    public static void afterAxisClientInvoke(Object messageContext)
    {
        AxisClientHanlder.WS_HANDLER.handleResponse(messageContext);
    }

    /**
     * On the server, request capture starts once the context is initialised.
     */
    public static void afterAxisServerInitContext(Object messageContext)
    {
        AxisServerHanlder.WS_HANDLER.handleRequest(messageContext);
    }

    public static void afterAxisServerInvoke(Object messageContext)
    {
        AxisServerHanlder.WS_HANDLER.handleResponse(messageContext);
    }

    /**
     * When the server invoke throws, the context goes to handleFault instead of handleResponse.
     */
    public static void afterAxisServerInvokeException(Object messageContext)
    {
        AxisServerHanlder.WS_HANDLER.handleFault(messageContext);
    }
}
