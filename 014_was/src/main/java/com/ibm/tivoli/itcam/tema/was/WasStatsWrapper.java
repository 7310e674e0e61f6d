/*
 * Abstract node of PMI statistics with child nodes, a name, a type and a statistics map;
 * setAliases installs one alias map shared by every subclass instance.
 */
package com.ibm.tivoli.itcam.tema.was;

import com.ibm.websphere.pmi.PmiModuleConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class WasStatsWrapper {
	protected static Map s_statsAliases = null;
	public static void setAliases(Map aliases) {
		s_statsAliases = aliases;
	}
	public abstract WasStatsWrapper[] getSubStats();
	public abstract String getName();
	public abstract String getStatsType();
	public abstract HashMap getStatistics();
	public abstract void setConfig(PmiModuleConfig modConfig);
	public abstract boolean isTypeEqualsTo(String type);
}
