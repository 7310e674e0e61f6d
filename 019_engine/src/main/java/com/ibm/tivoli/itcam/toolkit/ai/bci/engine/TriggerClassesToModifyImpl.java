/*
 * Decides which trigger callbacks go into the methods of one class by comparing the class and
 * method names with the startup and shutdown trigger settings. The callback names come from system
 * properties read once when the class is initialised, with defaults when a property is unset.
 * getMethodModification does the real work: for a matching method it builds
 * TriggerCallbackToInstrumentImpl objects and wraps them in a TriggerMethodModificationImpl, and
 * otherwise it returns null. The other interface getters return null, and an enabled flag starts
 * true and can be changed with setEnabled.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackToInstrument;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassSelection;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineIfMissingMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IDefineNewField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IFindSetField;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IForceClassDefinition;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IMethodModification;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IAsynchronousTriggerConfigInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;

import java.util.List;

/**
 * Class modification that adds callbacks for the startup and shutdown triggers.
 */
class TriggerClassesToModifyImpl implements IClassesToModify
{	
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-L62\n\n(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n"; //$NON-NLS-1$
	public final static String ID = "@(#)33 1.1.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/TriggerClassesToModifyImpl.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:27:16"; //$NON-NLS-1$
	public final static String MAINT = "@(#) 179065,189922"; //$NON-NLS-1$
	public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.TriggerClassesToModifyImpl";  //$NON-NLS-1$
	private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TriggerClassesToModifyImpl.TRACE_LOGGER);

	/**
	 * Either trigger setting may be null, and then that trigger never matches in
	 * getMethodModification.
	 */
	private IAsynchronousTriggerConfigInfo startup;
	private IAsynchronousTriggerConfigInfo shutdown;
	private IClassInfo classInfo;
	
	/**
	 * System property keys whose values override the callback names below.
	 */
	private static final String STARTUP_METHOD_BEFORE_CALLBACK_NAME_PROPKEY = "am.camtoolkit.gpe.startupbeforecallback";
	private static final String STARTUP_METHOD_AFTER_CALLBACK_NAME_PROPKEY = "am.camtoolkit.gpe.startupaftercallback";
	private static final String SHUTDOWN_METHOD_BEFORE_CALLBACK_NAME_PROPKEY = "am.camtoolkit.gpe.shutdownbeforecallback";
	private static final String SHUTDOWN_METHOD_AFTER_CALLBACK_NAME_PROPKEY = "am.camtoolkit.gpe.shutdownaftercallback";
	
	/**
	 * Defaults used when the matching property is not set; each trigger uses the same default name
	 * for its before and after callbacks.
	 */
	private static final String STARTUP_METHOD_BEFORE_DEFAULT_CALLBACK = "startupDefaultCallback";
	private static final String STARTUP_METHOD_AFTER_DEFAULT_CALLBACK = "startupDefaultCallback";
	private static final String SHUTDOWN_METHOD_BEFORE_DEFAULT_CALLBACK = "shutdownDefaultCallback";
	private static final String SHUTDOWN_METHOD_AFTER_DEFAULT_CALLBACK = "shutdownDefaultCallback";
	
	/**
	 * Read once during class initialisation, so setting a property after this class is loaded
	 * changes nothing, and all instances share these names.
	 */
	private static String startupMethodBeforeCallbackName = System.getProperty(STARTUP_METHOD_BEFORE_CALLBACK_NAME_PROPKEY,STARTUP_METHOD_BEFORE_DEFAULT_CALLBACK);
	private static String startupMethodAfterCallbackName = System.getProperty(STARTUP_METHOD_AFTER_CALLBACK_NAME_PROPKEY,STARTUP_METHOD_AFTER_DEFAULT_CALLBACK);
	private static String shutdownMethodBeforeCallbackName = System.getProperty(SHUTDOWN_METHOD_BEFORE_CALLBACK_NAME_PROPKEY,SHUTDOWN_METHOD_BEFORE_DEFAULT_CALLBACK);
	private static String shutdownMethodAfterCallbackName = System.getProperty(SHUTDOWN_METHOD_AFTER_CALLBACK_NAME_PROPKEY,SHUTDOWN_METHOD_AFTER_DEFAULT_CALLBACK);
	
	private boolean enabled = true;
	
	TriggerClassesToModifyImpl( IClassInfo classInfo, IAsynchronousTriggerConfigInfo startup, IAsynchronousTriggerConfigInfo shutdown )	
	{
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.entry( LogLevel.DEBUG_MID,this,"TriggerClassesToModifyImpl(IClassInfo classInfo, IAsynchronousTriggerConfigInfo startup, IAsynchronousTriggerConfigInfo shutdown)",new Object[] {classInfo, startup, shutdown} );
		}
		this.classInfo = classInfo;
		this.startup = startup;
		this.shutdown = shutdown;
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.exit( LogLevel.DEBUG_MID,this,"TriggerClassesToModifyImpl(IClassInfo classInfo, IAsynchronousTriggerConfigInfo startup, IAsynchronousTriggerConfigInfo shutdown)" );
		}
	}
	
	/**
	 * This modification adds no parent class, interfaces, fields or field rewrites, so these
	 * return null.
	 */
	public String newParentClass(  )
	{
		return null;
	}
	
	public String[] newInterface(  )
	{
		return null;
	}
	
	public IDefineNewField[] getNewFieldsToDefine(  )
	{
		return null;
	}
	
	public IFindSetField[] getFindSetFields(  )
	{
		return null;
	}
	
	/**
	 * Only the method name and the class name from classInfo are compared. methodSignature and
	 * access are not used, so every overload with a matching name gets the same callbacks.
	 */
	public IMethodModification getMethodModification(  String methodName, String methodSignature, int access )
	{
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.entry( LogLevel.DEBUG_MID,this,"getMethodModification(String methodName, String methodSignature, int access)",new Object[] { methodName, methodSignature, new Integer( access ) } );
		}
		ICallbackToInstrument beforeCallback = null;		
		ICallbackToInstrument afterCallback = null;
		String beforeCallbackName = null;
		String afterCallbackName = null;
		// Startup is checked first and shutdown only in the else branch, so when both triggers
		// name the same class and method only the startup trigger applies. Each getter is
		// null-checked before equals. classInfo must be non-null whenever a trigger has a class
		// name.
		if (this.startup!=null && this.startup.waitForMethodClassName( )!=null && this.startup.waitForMethodClassName( ).equals( this.classInfo.getClassName( ) ) && 
				this.startup.waitForMethodMethodName( )!=null && this.startup.waitForMethodMethodName( ).equals( methodName ))
		{
			// Event code 6 yields a before callback and 7 an after callback; any other code leaves
			// both names null, and the method gets no modification. For example, a startup trigger
			// with event 7 on a matching method yields only an after callback, named by the
			// startup-after property.
			if (this.startup.getWaitForEvent( )==6)
			{
				beforeCallbackName = startupMethodBeforeCallbackName;
			}
			else
			if (this.startup.getWaitForEvent( )==7)
			{
				afterCallbackName = TriggerClassesToModifyImpl.startupMethodAfterCallbackName;
			}
		}
		else
		if (this.shutdown!=null && this.shutdown.waitForMethodClassName( )!=null && this.shutdown.waitForMethodClassName( ).equals( this.classInfo.getClassName( ) ) && 
				this.shutdown.waitForMethodMethodName( )!=null && this.shutdown.waitForMethodMethodName( ).equals( methodName ))
		{
			if (this.shutdown.getWaitForEvent( )==6 &&
				beforeCallbackName==null)
			{
				beforeCallbackName = TriggerClassesToModifyImpl.shutdownMethodBeforeCallbackName;
			}
			else
			if (this.shutdown.getWaitForEvent( )==7 &&
				afterCallbackName==null)
			{
				afterCallbackName = TriggerClassesToModifyImpl.shutdownMethodAfterCallbackName;
			}
		}
		// Type 1 marks the before callback and type 2 the after callback, as stored by
		// TriggerCallbackToInstrumentImpl.
		if (beforeCallbackName!=null)
		{
			beforeCallback = new TriggerCallbackToInstrumentImpl( (byte) 1, beforeCallbackName );
		}
		if (afterCallbackName!=null)
		{
			afterCallback = new TriggerCallbackToInstrumentImpl( (byte) 2, afterCallbackName );
		}		
		// At most one of the two callbacks is set here, because the branch taken picks a single
		// event code; when neither is set, null is returned.
		IMethodModification methodModification = null;
		if (beforeCallback!=null || afterCallback!=null)
		{
			methodModification = new TriggerMethodModificationImpl( beforeCallback, afterCallback );
		}
		if (traceLogger.isLogging( LogLevel.DEBUG_MID ))
		{
			traceLogger.exit( LogLevel.DEBUG_MID,this,"getMethodModification(String methodName, String methodSignature, int access)",methodModification );
		}
		return methodModification;
	}
	
	public String getCustomInstrumenterClass(  )
	{
		return null;
	}
	
	public Object[] getCustomInstrumenterParms(  )
	{
		return null;
	}
	
	/**
	 * Returns null, like the other getters below apart from the enabled flag.
	 */
	public IClassSelection getClassSelectionObject(  )
	{
		return null;
	}
	
	public List getAllMethodModifications(  )
	{
		return null;
	}
	
	public IForceClassDefinition[] getForcedClassDefinitions(  )
	{
		return null;
	}
	
	/**
	 * Starts true; this class only stores and returns it through the interface and never reads it
	 * itself.
	 */
	public boolean isEnabled( )
	{
		return enabled;
	}	
	
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}
	
	public IDefineIfMissingMethod[] getDefineIfMissing( )
	{
		return null;
	}
	
	public String[] getMatchingInterfacesForClass( IClassInfo CI, String type )
	{
		return null;
	}
}
