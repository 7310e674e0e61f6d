/*
 * Describes an instrumentable ARM transaction through its family name, transaction name, identity
 * and context property arrays and a short id, and hands out IArmTranWrapper objects built for a
 * given set of identity values.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This interface represents the definition and metadata about
 * an ARM transaction that can be instrumented.
 */
public interface IArmTranDefinition {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)98 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IArmTranDefinition.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/13/06 16:36:25";
    public static final String MAINT = "@(#) 151044";	
	String getFamilyName();
	
	String getTransactionName();
	
	String[] getIdentityPropertyNames();
	
	String[] getIdentityPropertyValues();
	
	String[] getContextPropertyNames();
	
	void returnTran(IArmTranWrapper tran);

	/**
	 * Wrappers obtained here can be passed back through returnTran, while IArmTranWrapper also
	 * declares its own no-argument returnTran.
	 */
	IArmTranWrapper getTransaction(String[] identityPropertyValues);
	
	/**
	 * Being a short, the id ranges from -32768 to 32767, the same type IArmTranWrapper.getTranId
	 * returns.
	 */
	short getTranId();
	

}
