package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

/**
 * This is the most generic listener interface that monitors may implement.
 */
public interface ITurboGenericEventListener extends ITurboAspectEventListener {
	/**
	 * A generic listener is identified by getListenerName, so names should be unique among
	 * registered generic listeners.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$

    /**
     * notifyEvent passes keys and values as parallel arrays, so each key at index i pairs with the
     * value at the same index.
     */
    final static String ID =  "@(#)04 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/ITurboGenericEventListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/2/06 14:10:03";

	/**
	 * The appid argument is a short, so values are limited to the range -32768 to 32767.
	 */
	static final String MAINT = "@(#) 168138";

    /**
     * The name this generic listener should be identified with
     */
    public String getListenerName();
    
	/**
	 * Notifies the listener of an event.
	 * 
	 * @param appid the transaction ID
	 * @param context the current thread context
	 * @param eventPairName the event pair name
	 * @param requestName the request name
	 * @param keys the property keys
	 * @param values the property values
	 */
	public void notifyEvent(short appid, IPerThreadContext context, String eventPairName, String requestName,
                                                    String keys[], Object values[]);
}
