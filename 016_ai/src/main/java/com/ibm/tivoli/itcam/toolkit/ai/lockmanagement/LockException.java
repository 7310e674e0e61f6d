package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

/**
 * Base class of the exceptions thrown by Lock
 */
public class LockException extends Exception
{
    public LockException(String message)
    {
        super(message);
    }
}
