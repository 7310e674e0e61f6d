package com.ibm.tivoli.itcam.toolkit.ai.config;

import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackClass;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.ICallbackMethod;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassToDefineToSystemClassLoader;
import com.ibm.tivoli.itcam.toolkit.ai.bci.engine.config.IClassesToModify;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.ExcludableSortableMaskCollection;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.IEdgeRequest;

import java.util.List;

/**
 * This interface corresponds to the transform element in the toolkit
 * configuration XML file.
 *
 */
public interface IBCMConfigRoot {
    String COPYRIGHT =
        "Licensed Materials - Property of IBM\n\n"+
        "5724-L62\n\n"+
        "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    String ID = "@(#)72 1.9.1.3 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/config/IBCMConfigRoot.java, gpe, camkit61fp5if11, 2010611_FP5IF11 9/30/08 12:14:18";
    String MAINT = "@(#) 150689,154859,160307,162475,157956,169971,171452,184067,190660";

    /**
     * This method determines whether the aspects should be applied to this
     * class.
     *
     * @param objClassName the object's class name (slashes instead of periods)
     * @param classBytes class bytes for the object's class
     * @param objClassLoader the classloader for the object
     * @param domainName the domain name of the object's class, as found in
     *    the getDomain call.
     * @return true if the aspects should be applied to this class, false
     *    otherwise.
     */
    boolean shouldClassBeModified(String objClassName,
        byte[] classBytes,
        ClassLoader objClassLoader,
        String domainName);

    /**
     * Class names in this interface use slashes, as in java/lang/Object. This form takes already
     * parsed class info and appends diagnostic text to siMsgs, which the caller must supply.
     */
    boolean shouldClassBeModified(IClassInfo cci, String objClassName,
        StringBuffer siMsgs);
    List getAspects();
    List getSpecialProcessingComponents();
    /**
     * Returns an array, possibly with several edge requests for one class; how an empty result
     * differs from null is left to the implementation.
     */
    IEdgeRequest[] isClassEdgeRequest(IClassInfo cci, String objClassName);
    IEdgeRequest[] getAllEdgeRequests();
    IAsynchronousTriggerConfigInfo getDCStartupInfo();
    IAsynchronousTriggerConfigInfo getDCShutdownInfo();
    IAppClassLoaderClassNames getAppClassLoaderConfigInfo();
    IClassMapManager getClassMapManager();
    ExcludableSortableMaskCollection getClassExcludeCollection();
    List getWeaverEnvironmentDefinitions();

    /**
     * The decision is keyed only on the toolkit class loader's name string.
     */
    boolean shouldSubstituteParentClassLoader(String toolkitClassLoaderName);
    List getDeployUnits();

    IExternalWeaverConfig getExternalWeaverConfig();

    IClassPreLoadSearchDirectorySet getClassPreLoadSearchDirectorySet();

    /**
     * Uses the same slash-separated class name convention as shouldClassBeModified.
     */
    public IClassesToModify[] getClassModifications(IClassInfo objClassInfo,
        String objClassName);
    public List getAllClassModifications();
    public ICallbackMethod getCallbackMethod(String callbackMethodName);
    public ICallbackClass[] getCallbackClasses();
    public ICallbackClass getCallbackClass(String callbackClassName);
    IClassToDefineToSystemClassLoader[] getDynamicClassesToDefine();
}
