package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

/**
 * Thrown when a thread releases a lock it does not hold
 */
class LockIsNotOwnedByRequestor extends LockException
{
    LockIsNotOwnedByRequestor(Lock lock)
    {
        super("Lock is not owned by the requesting thread " + Thread.currentThread() + ": " + lock.toString());
    }
}
