package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

/**
 * A &lt;filter&gt; of a PMI attribute: at tree depth getDepth() only the node named getNodeName()
 * is followed.
 */
public interface IPmiAttributeFilter {
    public Integer getDepth();
    public String getNodeName();
}
