package com.ibm.tivoli.itcam.toolkit.ai.callbacks.utility;

import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IThreadContextStore;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.ThreadContextStore;

/**
 * Static-only utility: the abstract modifier keeps it from being instantiated directly, and all
 * state is fixed when the class initializes.
 */
public abstract class StackFlusher
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft\n\n5724-L62\n\n(C) Copyright Examplesoft 2004, 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n";
	public static final String ID = "@(#)47 1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/callbacks/apptrace/AppTraceCallback.java, gpe, camtoolkit61310 6/9/08 19:07:54";
	public static final String MAINT = "@(#) 196765";

	/* Java property name */
	private static final String SHOULD_FLUSH_STACK_PROP_NAME = "am.camtoolkit.gpe.flush.stack.on.idle";
	
	/* the property is read only once, when the class is initialized */
	private static boolean bShouldFlushStack = Boolean.getBoolean(SHOULD_FLUSH_STACK_PROP_NAME);

	/* convenient access to threadcontextstore */
	private static IThreadContextStore tcs = ThreadContextStore.getInstance();

	/**
	 * Flush the running stack (if the system property
	 * "am.camtoolkit.gpe.flush.stack.on.idle" is set to true)
	 * 
	 * @see ThreadContextStore
	 */
	public static void flushCurrentStack()
	{
		// The flag is read once at class load, so setting the property later has no effect; unset
		// or any value other than "true" leaves the stack untouched.
		if (bShouldFlushStack)
			tcs.flushRequestsOnStackTo((short)0);
	}
	
}
