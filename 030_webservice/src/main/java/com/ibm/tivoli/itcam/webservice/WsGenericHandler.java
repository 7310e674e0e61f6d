/*
 * Base for web service handlers that holds a probe-utilities service provider, looked up through
 * BcmBootstrap by interface name when the class loads. Subclasses can retry that lookup through
 * getProbeUtilsServiceProvider if it gave null, supply getHelper to turn a message context into an
 * IContextHelper, and reach the shared WSHelper through getWSHelper.
 */
package com.ibm.tivoli.itcam.webservice;

import com.ibm.tivoli.itcam.dc.serviceprovider.IProbeUtilsServiceProvider;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;

/**
 * WebService instrumentation abstract class.
 * Assume that WebService's context support GpsTokenID.
 * Provide common functions of instrument.
 */
public abstract class WsGenericHandler extends GenericHandler {

	/** Copyright */
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n" +
	                                "5724-N95\n\n" + 
	                                "(C) Copyright Example Corp. 2007 All Rights Reserved.\n\n" + 
	                                "US Government Users Restricted Rights - Use, duplication or\n" + 
	                                "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	
	/** ID */
	public static final String ID = "@(#)12 1.6 ppe.probe/src/java/com/ibm/tivoli/itcam/webservice/WsGenericHandler.java, am_ppe.probe_j2, itcam61_fp5if11, 2010604_FP5IF11 2/17/09 21:42:41"; //$NON-NLS-1$
	
	/** Maintenance */
	public static final String MAINT = "186607,193929"; //$NON-NLS-1$
	
	static final String SOA_SFID_PROP_NAME = "Tivoli.KD4.SFID";
	static final String	SOA_RAWSFID_PROP_NAME = "Tivoli.KD4.SFID.RAW";
	
	/**
	 * Runs at class load before probeUtilsServiceProviderClass is declared; that field still holds
	 * its default null, so the ternary loads the interface class and caches it there, and the
	 * later declaration has no initializer to overwrite it.
	 */
	protected static IProbeUtilsServiceProvider probeUtils = (IProbeUtilsServiceProvider)(BcmBootstrap.getBcmBootstrap().
			obtainServiceProvider(((WsGenericHandler.probeUtilsServiceProviderClass == null) ? 
					(WsGenericHandler.probeUtilsServiceProviderClass = classForName("com.ibm.tivoli.itcam.dc.serviceprovider.IProbeUtilsServiceProvider")) : WsGenericHandler.probeUtilsServiceProviderClass).getName()));
	private static Class probeUtilsServiceProviderClass;
	/**
	 * Returns no headers.
	 */
	public QName[] getHeaders() {
		return null;
	}
	
	 protected WSHelper getWSHelper() {
		 return WSHelper.getHelper();
	 }
	 
	 protected abstract IContextHelper getHelper(Object context);
 
	 /**
	  * Callers may ignore the return value, because the call also fills the static probeUtils
	  * field when the class-load lookup yielded null; a non-null result is kept, so the lookup is
	  * not repeated.
	  */
	 protected static IProbeUtilsServiceProvider getProbeUtilsServiceProvider () {
		 if (probeUtils == null) {
				probeUtils = (IProbeUtilsServiceProvider)(BcmBootstrap.getBcmBootstrap().
						obtainServiceProvider(((probeUtilsServiceProviderClass == null) ? 
								(probeUtilsServiceProviderClass = classForName("com.ibm.tivoli.itcam.dc.serviceprovider.IProbeUtilsServiceProvider")) : probeUtilsServiceProviderClass).getName()));
		 }
		 
		 return probeUtils;
	 }

	 static Class classForName(String className) {
		 try {
			 return Class.forName(className);
		 } catch (ClassNotFoundException e) {
			 // Turns the checked ClassNotFoundException into an Error so the static initializers
			 // can call this without a try block.
			 throw new NoClassDefFoundError(e.getMessage());
		 }
	 }
}
