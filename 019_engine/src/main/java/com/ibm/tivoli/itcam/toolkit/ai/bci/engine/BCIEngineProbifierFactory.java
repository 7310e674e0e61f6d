/*
 * Provides the engine's factory to the BCM layer: it hands out the single Probifier instance,
 * names the base and mask patterns of its XML configuration files, and reports which class changes
 * woven code may make. Permission to add fields and methods, and to add a serial version field, is
 * read once from system properties when the class loads. Field setters come from a new
 * FieldSetterFactory created on each request.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifier;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.IProbifierFactory;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IWeaverEnvironment;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IFieldSetter;

public class BCIEngineProbifierFactory implements IProbifierFactory
{
    public static final String COPYRIGHT = 
        "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2004, 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"; //$NON-NLS-1$
    public static final String ID = "@(#)10 1.4.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bci/engine/BCIEngineProbifierFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/3/09 19:20:40"; //$NON-NLS-1$
    public static final String MAINT = "@(#) 179065,179367,180231,182739,183075,184905,189922,193218,193953"; //$NON-NLS-1$
    public static final String TRACE_LOGGER = "CYN.trc.toolkit.ai.bci.engine.BCIEngineProbifierFactory"; //$NON-NLS-1$

    private static final ITraceLogger traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER);

    /**
     * When this property is "true", the engine may add both fields and methods; see
     * allowedToDefineClassMethods.
     */
    private static final String NO_NEW_FIELDS_PROP_KEY = "am.camtoolkit.gpe.bci.allow.new.fields"; //$NON-NLS-1$
    private static final String NO_SERIAL_VERSION_UID_FIELD_PROP_KEY = "am.camtoolkit.gpe.bci.allow.serial.version.uid"; //$NON-NLS-1$

    /**
     * Boolean.getBoolean is true only if the system property exists and equals "true" ignoring
     * case, so an unset property means false; the value is fixed at class load, so later property
     * changes are ignored.
     */
    private static boolean allowDefineNewFields = Boolean.getBoolean(
            NO_NEW_FIELDS_PROP_KEY);

    private static boolean allowDefineSerialVersionUID = Boolean.getBoolean(
            NO_SERIAL_VERSION_UID_FIELD_PROP_KEY);

    public BCIEngineProbifierFactory()
    {
        if (traceLogger.isLogging(LogLevel.DEBUG_MIN))
        {
            traceLogger.entry(LogLevel.DEBUG_MIN, this,
                    "BCIEngineProbifierFactory()"); //$NON-NLS-1$

            traceLogger.exit(LogLevel.DEBUG_MIN, this,
                    "BCIEngineProbifierFactory()"); //$NON-NLS-1$
        }
    }

    /**
     * Every call returns the same Probifier.getInstance() result rather than a new probifier.
     */
    public IProbifier createProbifier() 
    {
        return Probifier.getInstance();
    }

    public String getBaseConfigXMLFileName()
    {
        return "toolkit_bcie_config.xml";
    }

    public String getConfigXMLFileMasks()
    {
        return "toolkit_bcie_config_*.xml";
    }

    /**
     * No weaver environments are offered, either per class type or as a whole; both lookups return
     * null.
     */
    public IWeaverEnvironment getWeaverEnvironmentsForClassType(
            String classType)
    {
        return null;
    }

    /**
     * The anchor is not used; calling createProbifier here only forces the shared probifier to
     * exist before weaving begins.
     */
    public void initialize(BcmAnchorIntf bcmAnchor)
    {
        // make sure the probifier instance exists
        createProbifier();
    }

    public IWeaverEnvironment[] getWeaverEnvironments()
    {
        return null;
    }

    public String getName()
    {
        return "ASM-based BCI Engine";
    }

    public boolean allowedToDefineClassFields()
    {
        return allowDefineNewFields;
    }

	public boolean allowedToDefineSerialVersionField() {
		return allowDefineSerialVersionUID;
	}

	/**
	 * Method creation is controlled by the same property as field creation, so enabling one
	 * enables both.
	 */
	public boolean allowedToDefineClassMethods() {
        return allowDefineNewFields;
    }

    /**
     * Woven classes are never marked for verification by this factory.
     */
    public boolean shouldWovenClassBeVerified() 
    {
        return false;
    }

	/**
	 * A new FieldSetterFactory is created per call, and any exception it throws passes straight to
	 * the caller.
	 */
	public IFieldSetter createFieldSetter(Class clazz, String fieldName) throws Exception
	{
		FieldSetterFactory ff = new FieldSetterFactory();
		IFieldSetter returnObject = ff.createFieldSetter(clazz, fieldName);
		return returnObject;
	}
    
}
