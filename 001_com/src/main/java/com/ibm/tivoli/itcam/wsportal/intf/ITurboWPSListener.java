/*
 * Declares the callbacks through which portal instrumentation reports four kinds of work on a
 * thread: a generic request, the gateway servlet's selected-node handling, page loading and a
 * portal (portlet) request. In every pair the end callback takes the start's arguments again, with
 * txnStatus and Duration inserted just before the two additional-context arrays. A listener can
 * therefore name and time a region from the end event alone.
 */
package com.ibm.tivoli.itcam.wsportal.intf;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IPerThreadContext;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ITurboAspectEventListener;

/**
 * Turbo listener for WebSphere Portal events. Each start event is followed on the same thread by
 * the end event of the same tranId; edgeOrNestedRequest is EDGE_REQUEST or NESTED_REQUEST.
 */
public interface ITurboWPSListener extends ITurboAspectEventListener {
  /**
   * The plainest pair: apart from the shared leading arguments it carries only the class and
   * method name.
   */
  void wpsStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
      String className, String methodName, String[] additionalContextParmNames,
      Object[] additionalContextParms);

  void wpsEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
      String className, String methodName, int txnStatus, long Duration,
      String[] additionalContextParmNames, Object[] additionalContextParms);

  /**
   * Adds a title to the shared arguments; the end event passes the same title again, ahead of
   * txnStatus.
   */
  void wpsGatewayServletGetSelectedNodeStartEvent(byte edgeOrNestedRequest, short tranId,
      IPerThreadContext threadContext, String className, String methodName, String title,
      String[] additionalContextParmNames, Object[] additionalContextParms);

  void wpsGatewayServletGetSelectedNodeEndEvent(byte edgeOrNestedRequest, short tranId,
      IPerThreadContext threadContext, String className, String methodName, String title,
      int txnStatus, long Duration, String[] additionalContextParmNames,
      Object[] additionalContextParms);

  /**
   * Page loading is identified by pageName, which the matching end event repeats.
   */
  void wpsPageLoadingStartEvent(byte edgeOrNestedRequest, short tranId,
      IPerThreadContext threadContext, String className, String methodName, String pageName,
      String[] additionalContextParmNames, Object[] additionalContextParms);

  void wpsPageLoadingEndEvent(byte edgeOrNestedRequest, short tranId,
      IPerThreadContext threadContext, String className, String methodName, String pageName,
      int txnStatus, long Duration, String[] additionalContextParmNames,
      Object[] additionalContextParms);

  /**
   * The portal pair carries the most detail (application, portlet, title, URL and user id), and
   * all of it is repeated on the end event before txnStatus and Duration.
   */
  void wpsPortalStartEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
      String className, String methodName, String applicationName, String portletName,
      String title, String URL, String userId, String[] additionalContextParmNames,
      Object[] additionalContextParms);

  void wpsPortalEndEvent(byte edgeOrNestedRequest, short tranId, IPerThreadContext threadContext,
      String className, String methodName, String applicationName, String portletName,
      String title, String URL, String userId, int txnStatus, long Duration,
      String[] additionalContextParmNames, Object[] additionalContextParms);
}
