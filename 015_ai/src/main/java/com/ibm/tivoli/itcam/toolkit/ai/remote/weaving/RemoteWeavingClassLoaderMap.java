package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

import java.util.HashMap;
import java.util.Map;

/**
 * The class loaders registered with the remote weaver, by token (their identity hash code), with
 * the aop.xml contents each was registered with.
 */
public class RemoteWeavingClassLoaderMap implements IClassLoaderMap {

    private final Map loaders = new HashMap();

    private final Map aopXMLFiles = new HashMap();

    public synchronized void registerClassLoader(int classLoaderToken, ClassLoader theClassLoader, byte[] aopXMLFileContents) {
        Integer key = new Integer(classLoaderToken);
        loaders.put(key, theClassLoader);
        aopXMLFiles.put(key, aopXMLFileContents);
    }

    public synchronized ClassLoader getRegisteredClassLoader(int classLoaderToken) {
        return (ClassLoader) loaders.get(new Integer(classLoaderToken));
    }

    public synchronized byte[] getAopXMLFileContents(int classLoaderToken) {
        return (byte[]) aopXMLFiles.get(new Integer(classLoaderToken));
    }

    public synchronized void remove(int classLoaderToken) {
        Integer key = new Integer(classLoaderToken);
        loaders.remove(key);
        aopXMLFiles.remove(key);
    }
}
