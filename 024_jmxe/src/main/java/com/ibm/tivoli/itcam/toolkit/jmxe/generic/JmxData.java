package com.ibm.tivoli.itcam.toolkit.jmxe.generic;

/**
 * Object form of collected JMX data (domain, MBean, attribute, statistics ...). getType gives the
 * kind of the data object; toString(level) gives an indented text dump of it and its children.
 */
public interface JmxData {

	public int getType();

	public StringBuffer toString(int level);
}
