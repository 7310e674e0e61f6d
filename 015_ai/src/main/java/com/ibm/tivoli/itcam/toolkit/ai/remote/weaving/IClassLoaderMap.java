package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

/**
 * Maps integer tokens to a registered class loader and the AOP XML contents registered with it.
 * Requests carry only the token, so a loader can be used only while its token is registered.
 */
public interface IClassLoaderMap {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-L62\n" +
    "\n" +
    "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    public static final String ID = "@(#)69 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/remote/weaving/IClassLoaderMap.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 18:05:28";
    
    public static final String MAINT = "@(#) 171452";
    
    /**
     * @param classLoaderToken
     * @param theClassLoader
     * @param aopXMLFileContents
     */
    public void registerClassLoader(int classLoaderToken, ClassLoader theClassLoader, byte[] aopXMLFileContents);
    
    /**
     * @param classLoaderToken
     * @return the class loader registered under the token
     */
    public ClassLoader getRegisteredClassLoader(int classLoaderToken);
    
    /**
     * @param classLoaderToken
     * @return the AOP XML file contents registered under the token
     */
    public byte[] getAopXMLFileContents(int classLoaderToken);
    
    public void remove(int classLoaderToken);
}
