package com.ibm.tivoli.itcam.toolkit.ai.config;

/**
 * A configuration tag that lists can be ordered by: lowest priority first.
 */
public interface ISortableTag {
	public int getPriority();
}
