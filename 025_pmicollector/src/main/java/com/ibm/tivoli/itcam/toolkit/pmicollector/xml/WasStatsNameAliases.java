/*
 * Collects alias entries and, in prepare(), validates each one. It builds a map from wasStatsName,
 * or id when that is missing, to statsName. getWasStatsNameAliases() returns the map itself.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IWasStatsNameAlias;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IWasStatsNameAliases;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WasStatsNameAliases implements IWasStatsNameAliases,
		ParsableObject {
	private static final long serialVersionUID = 1L;

	public Vector alias = new Vector();

	private HashMap hashAliases = new HashMap();

	public Map getWasStatsNameAliases() {
		return hashAliases;
	}

	public String getaliasClassName() {
		return "com.ibm.tivoli.itcam.toolkit.pmicollector.xml.WasStatsNameAlias";
	}

	public void prepare() throws Exception {
		for (int i = 0; i < alias.size(); i++) {
			((ParsableObject) alias.get(i)).prepare();
			IWasStatsNameAlias an_alias = (IWasStatsNameAlias) alias.get(i);
            // For an entry with wasStatsName null, id "x" and statsName "y", the map gains
            // "x"="y". A repeated key keeps the statsName of the later entry.
            String key = an_alias.getWasStatsName();
            if (key == null) {
                key = an_alias.getId();
            }
            hashAliases.put(key, an_alias
					.getStatsName());
		}
	}
}
