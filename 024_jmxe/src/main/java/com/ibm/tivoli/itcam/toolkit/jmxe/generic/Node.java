package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

/**
 * One node of the tree built from the MBean server for a collection: populate reads the values,
 * toXML and toObject render them, clear drops the references once the collection is done.
 */
public interface Node {

	public void populate();

	public String toXML(int level);

	public JmxData toObject();

	public void clear();
}
