package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

/**
 * Thrown instead of waiting for a lock when the wait would close a cycle of waiting threads
 */
class DeadlockDetected extends LockException
{
    DeadlockDetected(Thread requestingThread, Thread waitingThread, Lock lockRequested, Lock lockHeld)
    {
        super("Deadlock detected: thread " + requestingThread + " requesting lock " + lockRequested
              + " holds lock " + lockHeld + " that thread " + waitingThread + " waits for");
    }
}
