package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

/**
 * Records one thread's hold on a lock. Holders are equal when they are for the same thread and
 * the same lock; the held type and counts change while the holder is kept in a map.
 */
class LockHolder
{
    Thread threadHoldingLock;
    byte heldType;
    Lock lockHeld;
    int numRequests = 1;
    int savedSharedNumRequests = 0;

    LockHolder(Thread threadHoldingLock, byte heldType, Lock lockHeld)
    {
        this.threadHoldingLock = threadHoldingLock;
        this.heldType = heldType;
        this.lockHeld = lockHeld;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof LockHolder)) {
            return false;
        }
        LockHolder other = (LockHolder) o;
        return other.threadHoldingLock == threadHoldingLock && other.lockHeld == lockHeld;
    }

    public int hashCode()
    {
        return System.identityHashCode(threadHoldingLock) * 31 + System.identityHashCode(lockHeld);
    }

    public String toString()
    {
        return "LockHolder[thread=" + threadHoldingLock + " heldType=" + heldType + " numRequests=" + numRequests
               + " lock=" + lockHeld + "]";
    }
}
