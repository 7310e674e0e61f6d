/*
 * Names a completed gateway-servlet transaction after the page remembered during it.
 * replaceMajorMinorNamesAtTranEnd scans the transaction's thread context objects for the slot at
 * the remembered-page index defined in IWASPortalAspectConstants. It reads the IWPSRememberedPage
 * stored there and returns that page's resource name as the major name with an empty minor name,
 * or null when no such page is found.
 */
package com.ibm.tivoli.itcam.wsportal;

import com.ibm.tivoli.itcam.toolkit.ra.aggregator.ITransactionHandler;
import com.ibm.tivoli.itcam.toolkit.ra.aggregator.ITransactionInstance;
import com.ibm.tivoli.itcam.toolkit.ra.config.IDefinedTransaction;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.itcam.wsportal.intf.IWPSRememberedPage;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

public class GatewayServletRATranHandler implements ITransactionHandler {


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

	public static final String ID = "@(#)15 1.3 ppe.probe_ws/src/java/com/ibm/tivoli/itcam/wsportal/GatewayServletRATranHandler.java, am_ppe.probe_ws, itcam61_fp5if11, 2010604_FP5IF11 8/27/08 09:54:17";
	public static final String MAINT="@(#) 155211";

	public static final String TRACE_LOGGER = "CYN.trc.wasportal.GatewayServletRATranHandler";
	/**
	 * Shared by every instance; each trace call is guarded by an isLogging check, so entry and
	 * exit records are only built when that level is enabled.
	 */
	public static IExtendedLogger traceLogger = LogUtil.getTraceLogger(TRACE_LOGGER);


	public GatewayServletRATranHandler(){

		final String METHOD = "GatewayServletRATranHandler()";
		if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.entry(LogLevel.DEBUG_MIN, this, METHOD);
			traceLogger.exit(LogLevel.DEBUG_MIN, this, METHOD);
		}
	}



	/**
	 * @param tranDef
	 * @param trans
	 * @return the major and minor name.
	 */

	public String[] replaceMajorMinorNamesAtTranEnd(
											IDefinedTransaction tranDef,
											ITransactionInstance trans)
	{
		final String METHOD = "replaceMajorMinorNamesAtTranEnd("+
		"IRequest theRequest, IDefinedTransaction tranDef, ITransactionInstance trans, " +
		"ITransactionHandlerHelper helper)";

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.entry(LogLevel.DEBUG_MID, this,	METHOD,
													new Object[]{
																tranDef,
																trans
														}
		);
		}

		// Stays null unless a page is found, so a null context array, a missing slot, a null page
		// value or a failure all return null.
		String[] returnArray = null;


	
		ITransactionInstance.IThreadContextObject[] contextObjects = trans.getThreadContextObjects();
		
		if (contextObjects!=null)
		{	for (int i = 0; i < contextObjects.length; i++)
			{
			
				// The array may hold null entries, which are skipped rather than ending the
				// search.
				if (contextObjects[i]!=null)
				{
					if (contextObjects[i].getIndex() == IWASPortalAspectConstants.WASPORTAL_ASPECT_CONSTANT_CAPTUREGATEWAYSERVLET_REMEMBEREDPAGE_INDEX)
					{	try
						{
							// A value of another type makes this cast throw; the catch below logs
							// it at ERROR level and the method returns null.
							IWPSRememberedPage o = (IWPSRememberedPage) contextObjects[i].getValue();
							if (o!=null)
							{
								// The minor element is the empty string rather than null; the
								// major element is whatever getResourceName returns, which may
								// itself be null.
								returnArray = new String[2];
								returnArray[0]= o.getResourceName();
								returnArray[1]= "";
							}
							// Only the first object at this index is examined: the search stops
							// here even when its value was null.
							break;
						}
						catch(Throwable t)
						{
							if (traceLogger.isLogging(LogLevel.ERROR))
							{
								traceLogger.exception(LogLevel.ERROR, this, METHOD,t);
							}
							break;
						}
							
					}
				}
			}
		}
	

		if (traceLogger.isLogging(LogLevel.DEBUG_MID))
		{
			traceLogger.exit(LogLevel.DEBUG_MID, this, METHOD, returnArray);
		}
		return returnArray;
	}


}
