/*
 * Connects the portal probe to native code: native methods report request start and end events,
 * aggregated counts with average times, the servlet depth and page names. Each ...Debug wrapper
 * pairs a native start or end with EAVerifier.pushForThread or popForThread under a fixed label,
 * so start and end wrappers for one kind of request must be called in matching order on the same
 * thread. The send...Pmi methods turn count and total-time records into averages and call the
 * native senders only when there is something to report. The remaining helpers read a boolean
 * setting from ProbeSystem properties and build or print request URL details.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.ProbeSystem;
import com.ibm.tivoli.itcam.dc.eventagent.verifier.EAVerifier;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class PortalUtils
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor Inc.\n\n5724-L62\n\n(C) Copyright Example Vendor Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)05 1.2.2.1 ppe.probe_ws/src/java/com/welnomex/wsportal/PortalUtils.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 8/4/09 17:34:14\n\n";

   /**
    * Native senders of a request count and its average time; each shown caller computes the
    * average first and calls only when the count is positive.
    */
   private static native void sendLoginData(int reqCnt, long avgTime);
   private static native void sendAccessControlData(int reqCnt, long avgTime);
   /**
    * Takes a count and an average time for each credential vault operation; a count of zero
    * arrives with an average of 0.
    */
   private static native void sendCredentialVaultData(int getCredentialCount, long getCredentialAvgTime,
                                               int setCredentialBinaryCount, long setCredentialBinaryAvgTime,
                                               int setCredentialUserPasswordCount, long setCredentialUserPasswordAvgTime,
                                               int createSlotCount, long createSlotAvgTime,
                                               int deleteSlotCount, long deleteSlotAvgTime);
   private static native void sendContentAccessData(int getInputStreamCount, long getInputStreamAvgTime,
                                             int getMarkupCount, long getMarkupAvgTime,
                                             int getURLCount, long getURLAvgTime, 
                                             int includeCount, long includeAvgTime);
   private static native void sendGatewayServletData(int reqCnt, long avgTime);
   private static native void sendModelBuildingData(int reqCnt, long avgTime);
   private static native void sendPageLoadingData(int reqCnt, long avgTime);

   /**
    * Each native start/end pair from here on has a package-level ...Debug wrapper that also pushes
    * or pops a per-thread label.
    */
   private static native void startPortletRequest(String portletName, String datacollectModuleName, String url, String currentUser);
   private static native void endPortletRequest(String portletName);
   static void startPortletRequestDebug(String portletName, String datacollectModuleName, String url, String currentUser)
   {
      // The label is pushed before the native start and popped before the native end, with the
      // same string in both, so a start without its matching end leaves that label pushed for the
      // thread.
      EAVerifier.pushForThread("PortletRequest");
      startPortletRequest(portletName, datacollectModuleName, url, currentUser);
   }
   static void endPortletRequestDebug(String portletName)
   {
      EAVerifier.popForThread("PortletRequest");
      endPortletRequest(portletName);
   }
   
   private static native void startPortalPageRequest(String pageName, String applicationName, String url, String currentUser);
   private static native void endPortalPageRequest(String pageName);
   static void startPortalPageRequestDebug(String pageName, String applicationName, String url, String currentUser)
   {
      EAVerifier.pushForThread("PortalPageRequest");
      startPortalPageRequest(pageName, applicationName, url, currentUser);
   }
   static void endPortalPageRequestDebug(String pageName)
   {
      EAVerifier.popForThread("PortalPageRequest");
      endPortalPageRequest(pageName);
   }

    
    public static native int getServletDepth();
   
   /**
    * The operation byte is passed straight through to native code; its values are not defined in
    * this class.
    */
   private static native void startPortalAuthorizationRequest(byte operation);
   private static native void endPortalAuthorizationRequest();
   static void startPortalAuthorizationRequestDebug(byte operation)
   {
      EAVerifier.pushForThread("PortalAuthorizationRequest");
      startPortalAuthorizationRequest(operation);
   }
   static void endPortalAuthorizationRequestDebug()
   {
      EAVerifier.popForThread("PortalAuthorizationRequest");
      endPortalAuthorizationRequest();
   }

   private static native void startPortalAuthenticationRequest(byte operation);
   private static native void endPortalAuthenticationRequest();
   static void startPortalAuthenticationRequestDebug(byte operation)
   {
      EAVerifier.pushForThread("PortalAuthenticationRequest");
      startPortalAuthenticationRequest(operation);
   }
   static void endPortalAuthenticationRequestDebug()
   {
      EAVerifier.popForThread("PortalAuthenticationRequest");
      endPortalAuthenticationRequest();
   }

   private static native void startPortalModelBuildingRequest(byte operation);
   private static native void endPortalModelBuildingRequest();
   static void startPortalModelBuildingRequestDebug(byte operation)
   {
      EAVerifier.pushForThread("PortalModelBuildingRequest");
      startPortalModelBuildingRequest(operation);
   }
   static void endPortalModelBuildingRequestDebug()
   {
      EAVerifier.popForThread("PortalModelBuildingRequest");
      endPortalModelBuildingRequest();
   }

   private static native void startPortalPageLoadingRequest(byte operation);
   private static native void endPortalPageLoadingRequest();
   static void startPortalPageLoadingRequestDebug(byte operation)
   {
      EAVerifier.pushForThread("PortalPageLoadingRequest");
      startPortalPageLoadingRequest(operation);
   }
   static void endPortalPageLoadingRequestDebug()
   {
      EAVerifier.popForThread("PortalPageLoadingRequest");
      endPortalPageLoadingRequest();
   }

   private static native void startPortalPageRenderingRequest(byte operation);
   private static native void endPortalPageRenderingRequest();
   static void startPortalPageRenderingRequestDebug(byte operation)
   {
      EAVerifier.pushForThread("PortalPageRenderingRequest");
      startPortalPageRenderingRequest(operation);
   }
   static void endPortalPageRenderingRequestDebug()
   {
      EAVerifier.popForThread("PortalPageRenderingRequest");
      endPortalPageRenderingRequest();
   }

   private static native void startPortalActionRequest(byte operation);
   private static native void endPortalActionRequest();
   static void startPortalActionRequestDebug(byte operation)
   {
      EAVerifier.pushForThread("PortalActionRequest");
      startPortalActionRequest(operation);
   }
   static void endPortalActionRequestDebug()
   {
      EAVerifier.popForThread("PortalActionRequest");
      endPortalActionRequest();
   }

   private static native void startGatewayServletRequest();
   private static native void endGatewayServletRequest();
   static void startGatewayServletRequestDebug()
   {
      EAVerifier.pushForThread("GatewayServletRequest");
      startGatewayServletRequest();
   }
   static void endGatewayServletRequestDebug()
   {
      EAVerifier.popForThread("GatewayServletRequest");
      endGatewayServletRequest();
   }
   /**
    * Pops the same GatewayServletRequest label as endGatewayServletRequestDebug, so it pairs with
    * startGatewayServletRequestDebug; it also hands the page name to the native end.
    */
   private static native void end502GatewayServletRequest(String pageName);

    static void end502GatewayServletRequestDebug(String pageName)
    {
        EAVerifier.popForThread("GatewayServletRequest");
        end502GatewayServletRequest(pageName);
    }
   
    static native void processPortalPageName(String pageName);
    
    public  static native void pushMonitoredMethodToNative(byte type, String name);
   
   /**
    * Worked cases: a null name gives false; enabledGlobally false gives false whatever the
    * property says; enabledGlobally true with the property unset gives true; with the property
    * set, only "true" or "yes" in any letter case gives true, so "on" or "1" gives false.
    */
   public static boolean isEnabled(String property_name, boolean enabledGlobally)
   {
      if (property_name == null)
         return false;

      String value = ProbeSystem.getProperties().getProperty(property_name);
      
      return (value != null && enabledGlobally) ? 
            (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) 
            : enabledGlobally;
   }
   
   public static void sendLoginPmi(AuthAcData loginData)
   {
      if (loginData.count > 0)
      {
         // Integer division truncates, so a totalTime of 1000 over a count of 3 gives 333; the
         // count check above stops a zero count from throwing ArithmeticException.
         long avgTime = loginData.totalTime / loginData.count;
         sendLoginData(loginData.count, avgTime);
      }
   }
   
   public static void sendAccessControlPmi(AuthAcData acData)
   {
      if (acData.count > 0)
      {
         long avgTime = acData.totalTime / acData.count;
         sendAccessControlData(acData.count, avgTime);
      }
   }
   
   /**
    * Each of the five averages is computed only when its count is positive and otherwise stays 0;
    * one native call carries all five pairs and is made only if at least one count is positive.
    * Example: 4 getCredential calls totalling 100, with nothing else, sends (4, 25) followed by
    * zero counts and averages.
    */
   public static void sendCredentialVaultPmi(CredentialVaultData vaultData)
   {
      long getCredentialAvgTime = 0;
      long setCredentialBinaryAvgTime = 0;
      long setCredentialUserPasswordAvgTime = 0;
      long createSlotAvgTime = 0;
      long deleteSlotAvgTime = 0;
      boolean shouldUpdate = false;
      
      if (vaultData.getCredentialCount > 0)
      {
         getCredentialAvgTime = vaultData.getCredentialTotalTime / vaultData.getCredentialCount;
         shouldUpdate = true;
      }
      
      if (vaultData.setCredentialBinaryCount > 0)
      {
         setCredentialBinaryAvgTime = vaultData.setCredentialBinaryTotalTime / vaultData.setCredentialBinaryCount;
         shouldUpdate = true;
      }
      
      if (vaultData.setCredentialUserPasswordCount > 0)
      {
         setCredentialUserPasswordAvgTime = vaultData.setCredentialUserPasswordTotalTime / vaultData.setCredentialUserPasswordCount;
         shouldUpdate = true;
      }
      
      if (vaultData.createSlotCount > 0)
      {
         createSlotAvgTime = vaultData.createSlotTotalTime / vaultData.createSlotCount;
         shouldUpdate = true;
      }
      
      if (vaultData.deleteSlotCount > 0)
      {
         deleteSlotAvgTime = vaultData.deleteSlotTotalTime / vaultData.deleteSlotCount;
         shouldUpdate = true;
      }
      
      if (shouldUpdate)
         sendCredentialVaultData(vaultData.getCredentialCount, getCredentialAvgTime, 
                              vaultData.setCredentialBinaryCount, setCredentialBinaryAvgTime, 
                              vaultData.setCredentialUserPasswordCount, setCredentialUserPasswordAvgTime, 
                              vaultData.createSlotCount, createSlotAvgTime, 
                              vaultData.deleteSlotCount, deleteSlotAvgTime);
   }
   
   /**
    * Same scheme as sendCredentialVaultPmi over four content access operations; a negative count
    * is treated like zero, so its average stays 0 and it alone never triggers a send.
    */
   public static void sendContentAccessPmi(ContentAccessData contentData)
   {
      long getInputStreamAvgTime = 0;
      long getMarkupAvgTime = 0;
      long getURLAvgTime = 0;
      long includeAvgTime = 0;
      boolean shouldUpdate = false;
      
      if (contentData.getInputStreamCount > 0)
      {
         getInputStreamAvgTime = contentData.getInputStreamTotalTime / contentData.getInputStreamCount;
         shouldUpdate = true;
      }

      if (contentData.getMarkupCount > 0)
      {
         getMarkupAvgTime = contentData.getMarkupTotalTime / contentData.getMarkupCount;
         shouldUpdate = true;
      }

      if (contentData.getURLCount > 0)
      {
         getURLAvgTime = contentData.getURLTotalTime / contentData.getURLCount;
         shouldUpdate = true;
      }
      
      if (contentData.includeCount > 0)
      {
         includeAvgTime = contentData.includeTotalTime / contentData.includeCount;
         shouldUpdate = true;
      }
      
      if (shouldUpdate)
         sendContentAccessData(contentData.getInputStreamCount, getInputStreamAvgTime, 
                             contentData.getMarkupCount, getMarkupAvgTime,
                             contentData.getURLCount, getURLAvgTime,
                             contentData.includeCount, includeAvgTime);
   }
   
   /**
    * The gateway servlet, model building and page loading senders share this shape and differ only
    * in the native method called.
    */
   public static void sendGatewayServletPmi(AggregateData servletData)
   {
      if (servletData.count > 0)
      {
         long avgTime = servletData.totalTime / servletData.count;
         sendGatewayServletData(servletData.count, avgTime);
      }
   }
   
   public static void sendModelBuildingPmi(AggregateData modelData)
   {
      if (modelData.count > 0)
      {
         long avgTime = modelData.totalTime / modelData.count;
         sendModelBuildingData(modelData.count, avgTime);
      }
   }
   
   public static void sendPageLoadingPmi(AggregateData pageLoadingData)
   {
      if (pageLoadingData.count > 0)
      {
         long avgTime = pageLoadingData.totalTime / pageLoadingData.count;
         sendPageLoadingData(pageLoadingData.count, avgTime);
      }
   }
   
   /**
    * Prints every request attribute name and value to standard output between banner lines. Names
    * are cast to String, and values go through string concatenation, so a null value shows as
    * "null". If the enumeration is null, nothing is printed, not even the banners.
    */
   public static void dumpAttributes(HttpServletRequest request)
   {
      Enumeration attrNames = request.getAttributeNames();
      
      if (attrNames == null)
         return;
      
      String attrName = null;
      Object attrValue = null;
      
      System.out.println("====================== dump attributes ===================");
      while (attrNames.hasMoreElements())
      {
         attrName = (String)attrNames.nextElement();
         attrValue = request.getAttribute(attrName);
         System.out.println("Attribute name: "+attrName);
         System.out.println("Attribute value: "+attrValue);
         
      }
      System.out.println("====================== end dump =========================");
   }
   
   public static String getURLString(HttpServletRequest request)
   {
      // Under the servlet API, getRequestURL returns a fresh buffer holding scheme, host, port and
      // path but no query, so appending to it leaves the request unchanged.
      StringBuffer url = request.getRequestURL();
      
      if (url == null)
         return null;
         
      String queryString = request.getQueryString();
      
      if (queryString != null)
      {
         url.append('?');
         url.append(queryString);
      }
         
      return url.toString();         
   }

   /**
    * Path-only counterpart of getURLString: a URI of /wps/portal with query a=1 gives
    * /wps/portal?a=1, and a null URI returns null before the query is read.
    */
   public static String getURI(HttpServletRequest request)
   {
      String uri = request.getRequestURI();
      
      if (uri == null)
         return null;
      
      String queryString = null;
      
      queryString = request.getQueryString();   
      return (queryString == null ) ? uri:  
         new StringBuffer(uri).append("?").append(queryString).toString();
   }

}//end of class
