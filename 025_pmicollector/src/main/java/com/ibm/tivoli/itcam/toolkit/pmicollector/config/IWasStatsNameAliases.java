package com.ibm.tivoli.itcam.toolkit.pmicollector.config;

import java.util.Map;

/**
 * The &lt;wasStatsNameAliases&gt; section: WebSphere stats name (or id) to stats name.
 */
public interface IWasStatsNameAliases {
    public Map getWasStatsNameAliases();
}
