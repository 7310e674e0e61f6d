/*
 * Getter-only view of one alias entry: wasStatsName, statsName and id strings.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

public interface IWasStatsNameAlias {

    public String getWasStatsName();

    public String getStatsName();
    
    public String getId();

}
