/*
 * Contract for a factory that creates IProbifier instances and describes the setting they work in.
 * It names the base configuration XML file and the masks for further configuration files, and it
 * supplies weaver environments, either all of them or one for a given class type. Its boolean
 * queries report whether woven classes may gain fields, a serial version field or methods, and
 * whether each woven class should be verified.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmAnchorIntf;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.IWeaverEnvironment;
import com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager.IFieldSetter;

public interface IProbifierFactory{

    String COPYRIGHT=
            "Licensed Materials - Property of Example Vendor\n"+
                    "\n"+
                    "5724-L62\n"+
                    "\n"+
                    "(C) Copyright Example Vendor 2004, 2009 All Rights Reserved.\n"+
                    "\n"+
                    "US Government Users Restricted Rights - Use, duplication or\n"+
                    "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n";
    String ID="@(#)47 1.5.1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/IProbifierFactory.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/3/09 19:20:50";
    String MAINT="@(#) 180473,182739,183075,184905,193953";

	public IProbifier createProbifier();
	public String getBaseConfigXMLFileName();
	public String getConfigXMLFileMasks();
    /**
     * Receives the anchor interface from the bootstrap package.
     */
    public void initialize(BcmAnchorIntf anchor);
	
	public IWeaverEnvironment[] getWeaverEnvironments();
	/**
	 * Looks up the environment for a single class type, as opposed to the full array returned by
	 * getWeaverEnvironments.
	 */
	public IWeaverEnvironment getWeaverEnvironmentsForClassType(String classType);
	public abstract java.lang.String getName();
	boolean allowedToDefineClassFields();
	boolean allowedToDefineSerialVersionField();
	boolean allowedToDefineClassMethods();
	boolean shouldWovenClassBeVerified();
	/**
	 * Builds an IFieldSetter for the named field of the target class. It may throw any Exception,
	 * so callers must handle a failure here.
	 */
	IFieldSetter createFieldSetter(Class targetClass, String fieldName) throws Exception;
}
