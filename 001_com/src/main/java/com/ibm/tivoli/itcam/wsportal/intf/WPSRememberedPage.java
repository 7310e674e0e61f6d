/*
 * Keeps the page seen by a gateway servlet request, so that later instrumentation on the same
 * thread can name its work after that page. An instance wraps the intercepted object together with
 * its URI, and setPageName may later supply a name that getResourceName prefers over the URI. The
 * static locateRememberedPage walks a thread context stack to find the page stored at the gateway
 * servlet doGet level.
 */
package com.ibm.tivoli.itcam.wsportal.intf;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IArmTranWrapper;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.RememberedObject;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.itcam.wsportal.IWASPortalAspectConstants;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.Iterator;

public class WPSRememberedPage extends RememberedObject implements IWPSRememberedPage {


	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n" +
		"\n" +
		"5724-L62\n" +
		"\n" +
		"(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
		"";

	public static final String ID = "@(#)17 1.4 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/WPSRememberedPage.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 9/30/08 07:34:48";
	public static final String MAINT="@(#) 155211,184067,PK72644";

	public static final String TRACE_LOGGER = "CYN.trc.wasportal.WPSRememberedPage";
	public static IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);


	/**
	 * Fallback resource name, fixed at construction and possibly null.
	 */
	private String URI;
	/**
	 * Null until setPageName is called; once set it takes precedence over URI.
	 */
	private String pageName;
	private Object originalObject;

	public WPSRememberedPage(Object originalObject, String URI)
	{
		super(originalObject);
		this.originalObject = originalObject;
		final String METHOD = "WPSRememberedPage(Object originalObject, String URI)";
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this, METHOD,originalObject, URI);
		}
		this.URI = URI;
		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD);
		}
	}
	public String getResourceName()
	{
		// Example: with URI "/wps/myportal" and no page name this returns the URI; after
		// setPageName("Home") it returns "Home".
		if(pageName!=null)
		{
			return pageName;
		}
		return URI;
	}
	

	/**
	 * Passing null makes getResourceName fall back to the URI again.
	 */
	public void setPageName(String pageName) {
        this.pageName = pageName;
    }


	
	/**
	 * Look up the thread's context stack for the WPSRememberedPage stored by the
	 * gateway servlet doGet transaction.
	 * @return the page if it is found, otherwise null.
	 */
	public static IWPSRememberedPage locateRememberedPage(boolean turboMode,
															IThreadContextStore tcs)
	{
		final String method = "locateRememberedPage(boolean turboMode, IThreadContextStore tcs)";
		IWPSRememberedPage returnObject = null;
		try
		{
			// Look back over the thread context stack.
			Iterator iter = tcs.getStackIterator();
			while(iter.hasNext())
			{
				IThreadContextStore.IThreadStackLevel nextStackLevel = (IThreadContextStore.IThreadStackLevel) iter.next();
				short tranId;
				// In turbo mode the level carries its transaction ID directly; otherwise the ID
				// comes from the level's transaction definition, and levels without a definition
				// are skipped.
				if(turboMode)
				{
					tranId = nextStackLevel.getTurboTranId();
				}
				else
				{
					IArmTranWrapper nextTran = nextStackLevel.getTranDef();
					if(nextTran == null) continue;
					tranId = nextTran.getTranId();
				}
				// The method returns at the first doGet level (ID 24) the iterator yields, whether
				// or not that level holds a page; deeper levels are never checked.
				if(tranId==IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTURGATEWAYSERVLETDOGET_TRAN_ID)
				{
					Object contextObject = nextStackLevel.getContextInfo(IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLET_REMEMBEREDPAGE_INDEX);
					// instanceof is false for null, so an empty slot or an object of another type
					// yields null.
					if(contextObject instanceof IWPSRememberedPage)
						returnObject = (IWPSRememberedPage) contextObject;
					return returnObject;
				}
			}
		}
		catch(Throwable tt)
		{	try
			{
				// Failures are reported to the bootstrap and to the trace log, with this class
				// resolved lazily into wsPortalPageClass. Any error raised while reporting is
				// swallowed, so the lookup returns null instead of throwing.
				BcmBootstrap.exceptionOccurred(wsPortalPageClass==null?(wsPortalPageClass = classForName("com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPage")):wsPortalPageClass,
						"locateRememberedPage(boolean turboMode, IThreadContextStore tcs)",
						tt);
				
				if(traceLogger.isLogging(LogLevel.ERROR))
				{
					traceLogger.exception(LogLevel.ERROR, wsPortalPageClass==null?(wsPortalPageClass = classForName("com.ibm.tivoli.itcam.wsportal.intf.WPSRememberedPage")):wsPortalPageClass, "locateRememberedPage(boolean turboMode, IThreadContextStore tcs)", tt);
				}
			}
			catch(Throwable t1){}
		}
		return returnObject;
	}
	
	/**
	 * Lazily filled cache of this class's Class object, used only when reporting lookup failures.
	 */
	static Class wsPortalPageClass;
	
	/**
	 * Converts a ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers
	 * need not declare a checked exception; in locateRememberedPage the surrounding catch absorbs
	 * it.
	 */
	static Class classForName(java.lang.String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
