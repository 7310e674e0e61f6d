package com.welnomex.probe.heap;

/**
 * Marks the heap-analysis exception NoHeapCollectionException for callers that only see the interface.
 */
public interface NoHeapCollectionExceptionIntf {
}
