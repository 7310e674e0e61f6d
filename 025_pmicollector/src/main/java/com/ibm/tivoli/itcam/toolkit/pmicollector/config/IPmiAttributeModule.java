/*
 * Getter-only view of one parsed module entry and its string.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

public interface IPmiAttributeModule {

    public String getModule();

}
