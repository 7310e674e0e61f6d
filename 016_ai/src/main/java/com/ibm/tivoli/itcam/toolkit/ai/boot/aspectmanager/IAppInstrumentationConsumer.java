package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IAppInstrumentationConsumer {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    public static final String ID = "@(#)22 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IAppInstrumentationConsumer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/21/06 16:48:56";
    public static final String MAINT = "@(#) 169178";

	/**
	 * This method is called after it has been determined that reconfiguration
	 * will occur and before any other consumer get's their reconfigure() called.
	 */
	void reconfigurationInProgress();
	
	/**
	 * This method is called after all consumers have completed their reconfigurations
	 * and upon being called, if any of the consumer interested party bits have changed,
	 * protected aggregated aspects will decide if their current aggregated data should
	 * be sent to the CAM framework as a final response for their reset.
	 */
	void reconfigurationComplete();	
	
	
	
}
