package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import com.ibm.tivoli.itcam.toolkit.ai.management.IShutdownInterestedParty;

/**
 * Connection-side services used by requests and responses. The same manager sends requests and
 * responses, issues correlator ids, and owns the class loader map and proxy class loader factory
 * that requests look up during processing. GetResourceRequest calls send(Response) once per
 * request and ignores its boolean result. createClassVerifier accepts a null class loader.
 */
public interface IIOManager {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-L62\n" +
    "\n" +
    "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
    
    public static final String ID = "@(#)70 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/remote/weaving/IIOManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 3/13/07 18:05:29";
    
    public static final String MAINT = "@(#) 171452";
    
    /**
     * 
     * Method getNewCorrelatorId
     *
     * Returns a new correlator ID.
     * 
     * @return long
     */
    public long getNewCorrelatorId();
    
    /**
     * 
     * Method send
     * 
     * This sends a request.
     * 
     * @param request
     * @return boolean indicating whether sending was successful.
     */
    public boolean send(Request request);
    
    /**
     * 
     * Method send
     * 
     * This sends a response.
     * 
     * @param response
     * @return boolean indicating whether sending was successful
     */
    public boolean send(Response response);
    
    /**
     * 
     * Method shutdown
     * 
     * Call this to shut down everything.
     *
     */
    public void shutdown();
    
    /**
     * 
     * Method getClassLoaderMap
     * 
     * Retrieves the map of class loaders.
     * 
     * @return IClassLoaderMap
     */
    public IClassLoaderMap getClassLoaderMap();
    
    /**
     * 
     * Method getClassLoaderFactory
     * 
     * Retrieves the factory for class loaders.
     * 
     * @return IProxyClassLoaderFactory
     */
    public IProxyClassLoaderFactory getClassLoaderFactory();
    
    
    /**
     * 
     * Method addShutdownNotificationListener
     *
     * Establishes a listener that is to be notified of shutdown events.
     * 
     * @param shutdownListener
     */
    public void addShutdownNotificationListener(IShutdownInterestedParty shutdownListener);

    /**
     * 
     * Method removeRequest
     * 
     * Allows for removal of a request. 
     * 
     * @param request
     */
    public void removeRequest(Request request);
    
    /**
     * 
     * Method createClassVerifier
     * 
     * Creates a class verifier
     * 
     * @param theClassLoader a class loader, may be null
     * @return An instance of a remote class verifier.
     */
    public IRemoteClassVerifier createClassVerifier(ClassLoader theClassLoader);
    
    /**
     * 
     * Method start
     * 
     * Starts the IO Manager.
     *
     */
    public void start();
    
    
    /**
     * 
     * Method defineClass
     *
     * Defines a class not previously defined.
     * 
     * @param className
     * @param theClass
     * @param classLoader
     * @return The new class object. 
     */
    public Class defineClass(String className, byte[] theClass, ClassLoader classLoader);

}
