package com.ibm.tivoli.itcam.toolkit.jmxe.common;

/**
 * Shared marker interface of the JMX engine classes. The constant values it held were inlined
 * into the callers, so no member is left here.
 */
public interface Constants {
}
