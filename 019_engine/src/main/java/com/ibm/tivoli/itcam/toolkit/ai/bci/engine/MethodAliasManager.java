package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.util.HashMap;

import org.objectweb.asm.tree.MethodNode;

/**
 * Tracks methods that have had original names changed to a new alias. 
 */
class MethodAliasManager extends HashMap implements IMethodAliasManager
{	
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
	public final static String ID = "@(#)29 1.2.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/MethodAliasManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:11"; //$NON-NLS-1$
	public final static String MAINT = "@(#) 179367,183056,189922"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.MethodAliasManager";  //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(MethodAliasManager.TRACE_LOGGER);

	/**
	 * Records the original name of a renamed method, keyed by its new name and descriptor.
	 * An already recorded original name is kept.
	 * @param method the MethodNode of the method being renamed
	 * @param originalName the original name of the method
	 * @param newMethodName the new name of the method
	 */
	public void methodRenamed( MethodNode method, String originalName, String newMethodName )
	{		
		if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
		{
			traceLogger.entry( LogLevel.DEBUG_MIN,this,"methodRenamed(MethodNode method, String originalName, String newMethodName)",new Object[] { method, originalName, newMethodName } );
		}
		// The key joins the new name and the descriptor, so overloads renamed to the same alias
		// stay apart.
		String key = createKey(newMethodName,method.desc);
		// If the alias is already recorded, the first original name wins and a later rename to the
		// same key never overwrites it.
		if (get(key)==null)
		{
			put(key,originalName);
		}
		if (traceLogger.isLogging( LogLevel.DEBUG_MIN ))
		{
			traceLogger.exit( LogLevel.DEBUG_MIN,this,"methodRenamed(MethodNode method, String originalName, String newMethodName)" );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.itcam.toolkit.ai.bci.engine.IMethodAliasManager#getOriginalMethodName(org.objectweb.asm.tree.MethodNode)
	 */
	public String getOriginalMethodName( MethodNode method )
	{
		if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
		{
			traceLogger.entry( LogLevel.DEBUG_MAX,this,"getOriginalMethodName(MethodNode method)",method );
		}
		// Lookup uses the method's current name, so this finds an entry only when that name is an
		// alias recorded by methodRenamed.
		String key = createKey(method.name,method.desc);
		String returnString = (String)get(key);
		// Methods that were never renamed report their own name, so callers never get null for a
		// non-null name.
		if (returnString==null)
		{
			returnString = method.name;
		}
		if (traceLogger.isLogging( LogLevel.DEBUG_MAX ))
		{
			traceLogger.exit( LogLevel.DEBUG_MAX,this,"getOriginalMethodName(MethodNode method)",returnString );
		}
		return returnString;
	}
	
	/**
	 * A null name becomes "null" through String.valueOf; for example name "run" and descriptor
	 * "()V" give the key "run()V".
	 */
	private String createKey( String methodName, String methodSignature )
	{
		return new StringBuffer(String.valueOf(methodName)).append(methodSignature).toString();
	}
}
