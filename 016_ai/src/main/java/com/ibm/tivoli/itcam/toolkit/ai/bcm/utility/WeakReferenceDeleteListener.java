package com.ibm.tivoli.itcam.toolkit.ai.bcm.utility;

/**
 * Objects implementing this interface are able to register themselves with the WeakRefHashMap
 * and have the ability to be notified when keys in the WeakRefHashMap are garbage collected
 */
public interface WeakReferenceDeleteListener
{
	/**
	 * Implementations receive only the token and data object, because the key itself has already
	 * been collected by the time this is called.
	 */
	public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
	public final static String ID = "@(#)67 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/utility/WeakReferenceDeleteListener.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:47:45";
	public final static String MAINT = "@(#) 150689";
	/**
	 * Called from the WeakRefHashMap so that the listening object
	 * can cleanup when the key is garbage-collected.
	 * @param _Token long - token passed through from the removed reference
	 * @param _DataObject Object - data object passed through from the removed reference
	 */
	public void notifyKeyDeleted(long _Token, Object _DataObject);
}
