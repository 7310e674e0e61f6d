package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassInfo;
import com.ibm.tivoli.itcam.toolkit.ai.config.ISortableTag;

/**
 * Class ClassSelection contains information about which classes
 * should be modified and what new class should be used
 */
class ClassSelection extends ClassSelectionBase
		 implements XMLParser.ParsableObject, ISortableTag {

	public static final String
		COPYRIGHT =
		"Licensed Materials - Property of IBM\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	public static final  String
		ID = "@(#)15 1.6.2.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/xml/ClassSelection.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/9/08 11:40:31";

	public static final  String
		MAINT = "@(#) 150689,156337,158408,160307,180473,189922";

	public static final String
		TRACE_LOGGER = "CYN.trc.toolkit.ai.bcm.AspectProbifier"; //$NON-NLS-1$
	
	private static final  ITraceLogger traceLogger =
		ProxyLogger.getTraceLogger(TRACE_LOGGER);
	
	public String newClassType;

	public String priority;

	private int iPriority;

	private static final int DEFAULT_PRIORITY = 5;
	
	/**
	 * The base selection tests and directOnly are checked first. A missing priority falls back to
	 * 5. Text that is not an integer, such as "high", fails the whole tag instead of falling back.
	 */
	public void prepare() throws Exception {
		super.prepare();
		// This is reset on every prepare, so the value always comes from the current priority
		// attribute. Before prepare runs, getPriority returns 0.
		iPriority = DEFAULT_PRIORITY;
		if (priority != null)
		{
			try
			{
				iPriority = Integer.parseInt(priority);
			}
			catch (NumberFormatException nfe)
			{
				throw new XML2ObjectException("Invalid priority value: "+priority); //$NON-NLS-1$				
			}
		}
	}

	/**
	 * Evaluates whether the class passed in should be modified or not according to this class selection information
	 *
	 * @param className  - a string representation of the class name
	 * @param classBytes - byte array representing the bytes to be loaded into the class
	 * @param classLoader - the class loader of the class
	 * @param classType   - the class type
	 *
	 * @return boolean - true if this class should be modified; false if not.
	 * 		
	 */
	public boolean shouldClassBeModified(String className,
										 byte[] classBytes, 
										 ClassLoader classLoader,
										 String classType) {

		// isMatch applies the enabled flag, the type filter and all selection tests. Only positive
		// results are traced.
		boolean bReturn = isMatch(className, classBytes, classLoader, classType);
		if (bReturn && traceLogger.isLogging(LogLevel.DEBUG_MIN))
		{
			traceLogger.log(LogLevel.DEBUG_MIN,
					this,
					"shouldClassBeModified(String className, byte[] classBytes, ClassLoader classLoader, String classType)",
					"Class "+className+" has been selected for weaving.  Matching selectionId="+selectionId); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return bReturn;

	}
	
    /**
	 * Evaluates whether the class passed in should be modified or not according to this class selection information
	 *
	 * @param loadedClass  - an IClassInfo representation of the class
	 * @param classType    - the class type
	 * @param SBNewClassType - (out parameter used to return the name of the new class to be generated)
	 * @return boolean - true if this class should be modified; false if not.
	 */
	public boolean shouldClassBeModified(IClassInfo loadedClass,
										 String classType, 
										 StringBuffer SBNewClassType) {

		boolean bReturn = isMatch(loadedClass, classType);
		if (bReturn)
		{
			// SBNewClassType is an out-parameter. It is written only on a match when newClassType
			// is non-empty. A null buffer is allowed. The name is appended, so any text already in
			// the buffer stays in front of it.
			if (newClassType != null && newClassType.length() > 0 
					&& SBNewClassType != null)
			{
				SBNewClassType.append(newClassType);
			}
			if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
			{
				traceLogger.log(LogLevel.DEBUG_MIN,
					this,
					"shouldClassBeModified(IClassInfo loadedClass, String classType, StringBuffer SBNewClassType)",
					"Class "+loadedClass.getClassName()+" has been selected for weaving.  Matching selectionId="+selectionId); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return bReturn;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.tivoli.itcam.toolkit.ai.config.ISortableTag#getPriority()
	 */
	public int getPriority() {
		return iPriority;
	}

}
