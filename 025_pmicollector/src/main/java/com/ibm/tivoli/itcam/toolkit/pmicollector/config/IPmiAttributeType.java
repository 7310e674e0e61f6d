package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

/**
 * A &lt;type&gt; of a PMI attribute.
 */
public interface IPmiAttributeType {
    public String getType();
}
