/*
 * Stand-in for WebSphere's older PMI stats type (com.ibm.websphere.pmi.stat.Stats); every stats
 * node the stand-in makes is one.
 */
package com.ibm.websphere.pmi.stat;

public interface Stats extends WSStats {
}
