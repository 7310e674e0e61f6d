package com.welnomex.probe.heap;

/**
 * Marks the heap-analysis exception NoHeapInstrumentationException for callers that only see the interface.
 */
public interface NoHeapInstrumentationExceptionIntf {
}
