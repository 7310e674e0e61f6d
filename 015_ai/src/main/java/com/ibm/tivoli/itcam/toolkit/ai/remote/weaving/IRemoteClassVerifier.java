package com.ibm.tivoli.itcam.toolkit.ai.remote.weaving;

/**
 * Checks a woven class before it is handed back.
 */
public interface IRemoteClassVerifier {

    /** @return true when the class bytes are a well-formed class */
    public boolean verify(String className, byte[] classBytes);
}
