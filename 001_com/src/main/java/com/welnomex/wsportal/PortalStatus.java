/*
 * Keeps, per thread, nesting counters for gateway, model, page-load, portlet and portal-action
 * sections, plus a page-name flag. It uses them to answer whether JDBC, servlet and level 2 portal
 * request calls should be hidden. Each setInX(true) must be matched by setInX(false) on the same
 * thread, because the pair increments and decrements a counter and inX only reports whether that
 * counter is above zero. All state lives in one ThreadPortalStatus per thread, created on first
 * use by getPortalStatus, so threads never see each other's counters. The hide methods combine
 * these answers with ProbeSystem.mod_level.
 */
package com.welnomex.wsportal;

import com.welnomex.probe.ProbeSystem;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class PortalStatus
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor Inc.\n\n5724-L62\n\n(C) Copyright Example Vendor Inc. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\n\n@(#)04 1.2 ppe.probe_ws/src/java/com/welnomex/wsportal/PortalStatus.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 1/15/07 11:33:25\n\n";

   	public static final String TRACE_COMPONENT = "CYN.trc.wsportal.PortalStatus";
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(TRACE_COMPONENT);
	/**
	 * Read once when the class initialises, so a later change of the trace level does not switch
	 * this class's entry and exit tracing on or off.
	 */
	private static boolean isTracing = TRC_LOGGER.isLogging(LogLevel.DEBUG_MAX);
   /**
    * Holds one ThreadPortalStatus per thread; it is a raw type, so getPortalStatus casts what it
    * gets back.
    */
   private static ThreadLocal threadPortalStatus = new ThreadLocal();
   /**
    * Mutable per-thread record reached only through the ThreadLocal, so each instance is read and
    * written by its own thread and the fields need no synchronisation.
    */
   private static class ThreadPortalStatus
   {
      /**
       * Each depth counts the setter's true calls minus its false calls, so nested sections work:
       * two setInGateway(true) calls and one setInGateway(false) leave 1, and inGateway stays
       * true.
       */
      int gatewayDepth;
      int modelDepth;
      int pageLoadDepth;
      int portletDepth;
      int portalActionDepth;
      /**
       * Unlike the depths, this is a plain flag: the last setGotPageName value wins, and nothing
       * in this class clears it except setGotPageName(false).
       */
      boolean gotPageName;

      public String toString()
      {
         // Starts from Object's class-name-and-hash form, then appends every field, giving the
         // trace output seen at the exit of getPortalStatus.
         StringBuffer sb = new StringBuffer(super.toString());
         
         sb.append("  gatewayDepth=").append(Integer.toString(gatewayDepth));
         sb.append("  modelDepth=").append(Integer.toString(modelDepth));
         sb.append("  pageLoadDepth=").append(Integer.toString(pageLoadDepth));
         sb.append("  portletDepth=").append(Integer.toString(portletDepth));
         sb.append("  portalActionDepth=").append(Integer.toString(portalActionDepth));
         sb.append("  gotPageName=").append(Boolean.toString(gotPageName));
         
         return sb.toString();
      }
   }
   private static ThreadPortalStatus getPortalStatus()
   {
   	final String METHOD = "getPortalStatus()";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);
      ThreadPortalStatus returnObject=null;
      returnObject = (ThreadPortalStatus)threadPortalStatus.get();
      // The first call on a thread creates and stores its record, so every counter starts at 0 and
      // the flag starts at false.
      if ( returnObject == null )
      {
         returnObject = new ThreadPortalStatus();
         threadPortalStatus.set(returnObject);
      }
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, returnObject);
      return returnObject;
   }

   static public void setInGateway(boolean val)
   {
   	final String METHOD = "setInGateway(boolean val)";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, new Boolean(val));
      ThreadPortalStatus currentThreadStatus = getPortalStatus();
      // A false call with no matching true drives the depth below zero, and inGateway then stays
      // false until enough true calls bring it back above zero; the other depth setters behave the
      // same way.
      if (val)
         currentThreadStatus.gatewayDepth++;
      else
         currentThreadStatus.gatewayDepth--;
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);

   }

   static public void setInModel(boolean val)
   {
   	final String METHOD = "setInModel(boolean val)";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, new Boolean(val));
      ThreadPortalStatus currentThreadStatus = getPortalStatus();
      if (val)
         currentThreadStatus.modelDepth++;
      else
         currentThreadStatus.modelDepth--;
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);
      
   }

   static public void setInPageLoad(boolean val)
   {
   	final String METHOD = "setInPageLoad(boolean val)";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, new Boolean(val));
      ThreadPortalStatus currentThreadStatus = getPortalStatus();
      if (val)
         currentThreadStatus.pageLoadDepth++;
      else
         currentThreadStatus.pageLoadDepth--;
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);

   }

   static public void setInPortlet(boolean val)
   {
   	final String METHOD = "setInPortlet(boolean val)";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, new Boolean(val));
      ThreadPortalStatus currentThreadStatus = getPortalStatus();
      if (val)
         currentThreadStatus.portletDepth++;
      else
         currentThreadStatus.portletDepth--;
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);

   }

   static public void setInPortalAction(boolean val)
   {
   	final String METHOD = "setInPortalAction(boolean val)";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, new Boolean(val));
      ThreadPortalStatus currentThreadStatus = getPortalStatus();
      if (val)
         currentThreadStatus.portalActionDepth++;
      else
         currentThreadStatus.portalActionDepth--;
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);
   }

   static public void setGotPageName(boolean val)
   {
   	final String METHOD = "setGotPageName(boolean val)";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, new Boolean(val));
      ThreadPortalStatus currentThreadStatus = getPortalStatus();
      currentThreadStatus.gotPageName = val;
   	if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX, (portalStatusClass != null) ? portalStatusClass: (portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD);
   }

   
   static public boolean inGateway()
   {
      // Reading also creates the thread's record if it has none, so every query sees a record
      // rather than null.
      return getPortalStatus().gatewayDepth > 0;
   }

   static public boolean inModel()
   {
      return getPortalStatus().modelDepth > 0;
   }

   static public boolean inPageLoad()
   {
      return getPortalStatus().pageLoadDepth > 0;
   }

   static public boolean inPortlet()
   {
      return getPortalStatus().portletDepth > 0;
   }

   static public boolean inPortalAction()
   {
      return  getPortalStatus().portalActionDepth > 0;
   }

   static public boolean gotPageName()
   {
      return getPortalStatus().gotPageName;
   }
   
   /**
    * Tells whether a JDBC call should be hidden: the thread is inside the gateway
    * but not yet in a portlet or portal action, and the mod level is 1002 or lower.
    */
	public static boolean hideJDBC() {
		final String METHOD = "hideJDBC()";
		if (isTracing)
			TRC_LOGGER.entry(LogLevel.DEBUG_MAX,	(portalStatusClass != null) ? portalStatusClass:(portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")),	METHOD);
		// Example: inside the gateway (depth 1), with portlet and action depths at 0 and mod_level
		// 1002, the result is true; entering a portlet makes it false at the same level.
		boolean bReturn = PortalStatus.inGateway() &&	!PortalStatus.inPortlet() &&!PortalStatus.inPortalAction() &&ProbeSystem.mod_level <= 1002;

		if (isTracing)
			TRC_LOGGER.exit(LogLevel.DEBUG_MAX,	(portalStatusClass != null) ? portalStatusClass:(portalStatusClass = loadClass("com.welnomex.wsportal.PortalStatus")), METHOD, bReturn);
		return bReturn;
	}
    /**
     * Tells whether a servlet call should be hidden: the thread is inside the gateway
     * but not yet in a portlet or portal action, and the mod level is 1002 or lower.
     */
	public static boolean hideServlet() {
		// Same test as hideJDBC, without the trace calls.
		return PortalStatus.inGateway() && !PortalStatus.inPortlet() && !PortalStatus.inPortalAction() && ProbeSystem.mod_level <= 1002;
	}

   
   /**
    * Tells whether a level 2 portal request should be hidden: the thread is outside
    * the gateway, or the mod level is below 1002.
    */
   static public boolean hidePortalLevel2Request()
   {
      // Uses a strict < where the other hide methods use <=, so at mod_level 1002 a thread inside
      // the gateway gets false here while hideServlet can return true.
      return !PortalStatus.inGateway() || ProbeSystem.mod_level < 1002;
   }
   
	/**
	 * Cache for the Class argument of the trace calls, filled through loadClass on the first
	 * traced call.
	 */
	static Class portalStatusClass;
	
	/**
	 * Loads a class by name through Class.forName and turns a ClassNotFoundException into a
	 * NoClassDefFoundError, so callers need no checked-exception handling; every call in this
	 * class passes this class's own name.
	 */
	static Class loadClass(String className) {
		Class myClass = null;
		try{
			 myClass = Class.forName(className);
		} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
		}
		return myClass;
	}

}
