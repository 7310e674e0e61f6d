package com.ibm.tivoli.itcam.toolkit.ai.bci.engine;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.MemoryCounter;

/**
 * The filter BCIHelper uses to size a cached callback ClassNode entry: the entry and its
 * ClassNode are counted, its key (the callback class configuration and the class loader
 * reference, which live on without the cache) is not.
 */
class CacheEntryMemoryCounterFilter implements MemoryCounter.IObjectFilter
{
	private Object cacheEntry;

	CacheEntryMemoryCounterFilter(Object cacheEntry)
	{
		this.cacheEntry = cacheEntry;
	}

	public boolean shouldObjectBeCounted(Object o, String parentFieldName, int depth)
	{
		return !(depth == 1 && "key".equals(parentFieldName));
	}

	public boolean shouldObjectBeTraversed(Object o, String parentFieldName, int depth)
	{
		return o == cacheEntry || !(depth == 1 && "key".equals(parentFieldName));
	}
}
