/*
 * Signals an out-of-memory condition as a JMX notification. Its type is the OUT_OF_MEMORY string,
 * and the caller passes in the source object name and the sequence number.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import javax.management.Notification;
import javax.management.ObjectName;

/**
 * OutOfMemoryNotification
 * 
 * Notification used for signalling "Out of memory condition" 
 *
 */
public class OutOfMemoryNotification extends Notification
{
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Examplesoft 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n" +
		"@(#)89 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/OutOfMemoryNotification.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:43:39\n\n";


	/**
	 * Name of notification
	 */
	public static String OUT_OF_MEMORY = "com.ibm.tivoli.itcam.toolkit.ai.gccollector.outofmemory";
	
	/**
	 * Creates instance of OutOfMemoryNotification
	 * 
	 * @param source
	 * @param sequenceNumber
	 */
	public OutOfMemoryNotification(ObjectName source, long sequenceNumber)
	{
		// OUT_OF_MEMORY is a non-final static, so the type used is whatever value it holds when
		// each notification is built.
		super(OUT_OF_MEMORY, source, sequenceNumber);
	}
}
