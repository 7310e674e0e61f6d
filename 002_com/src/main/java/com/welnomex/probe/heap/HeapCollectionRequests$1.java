package com.welnomex.probe.heap;

/*static*/ class HeapCollectionRequests$1
{
}
