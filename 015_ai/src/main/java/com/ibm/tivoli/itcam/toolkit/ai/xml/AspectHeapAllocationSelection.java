/*
 * Holds the two mask strings of a heap allocation selection as XMLParser fills them in. prepare
 * rejects a missing allocating mask, and the allocated masks are split through
 * AspectDefinition.split only when they are requested.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.config.IAbstractAspectHeapAllocationSelection;

import java.util.List;

/**
 * &lt;heapAllocation&gt; of an aspect: allocations in classes matching allocatingClassNameMask of
 * classes matching one of allocatedClassNameMasks (comma separated, '!' excludes).
 */
class AspectHeapAllocationSelection implements XMLParser.ParsableObject, IAbstractAspectHeapAllocationSelection {

	public String allocatingClassNameMask;

	public String allocatedClassNameMasks;

	public void prepare() throws Exception {
		if (allocatingClassNameMask == null) {
			throw new XML2ObjectException("heapAllocation allocatingClassNameMask is missing"); //$NON-NLS-1$
		}
	}

	public String getAllocatingClassNameMask() {
		return allocatingClassNameMask;
	}

	public List getAllocatedClassNameMasks() {
		// An absent allocatedClassNameMasks attribute is read as "*" before splitting, so the list
		// is never built from null.
		return AspectDefinition.split(allocatedClassNameMasks == null ? "*" : allocatedClassNameMasks); //$NON-NLS-1$
	}

	public boolean equals(Object o) {
		// Equality looks only at the allocating mask, so two selections that differ only in their
		// allocated masks compare equal.
		return (o instanceof AspectHeapAllocationSelection) && allocatingClassNameMask != null
			&& allocatingClassNameMask.equals(((AspectHeapAllocationSelection) o).allocatingClassNameMask);
	}
}
