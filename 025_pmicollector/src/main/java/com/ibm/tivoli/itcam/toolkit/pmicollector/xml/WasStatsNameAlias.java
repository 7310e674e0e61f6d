/*
 * Holds one alias entry made of a statsName plus a wasStatsName or an id. prepare() enforces that
 * shape before WasStatsNameAliases adds the entry to its lookup map.
 */
package com.ibm.tivoli.itcam.toolkit.pmicollector.xml;

import com.ibm.tivoli.itcam.toolkit.ai.xml.XML2ObjectException;
import com.ibm.tivoli.itcam.toolkit.ai.xml.XMLParser.ParsableObject;
import com.ibm.tivoli.itcam.toolkit.pmicollector.config.IWasStatsNameAlias;

public class WasStatsNameAlias implements IWasStatsNameAlias, ParsableObject {
	private static final long serialVersionUID = 1L;

	public String statsName;

	public String wasStatsName;

    public String id;

	public String getStatsName() {
		return statsName;
	}

	public String getWasStatsName() {
		return wasStatsName;
	}

    public String getId() {
        return id;
    }

	public void prepare() throws Exception {
		if (statsName == null) {
			throw new XML2ObjectException(
					"Error in <wasStatsNameAliases> section, <statsName> is missed");
		}
        // Either field satisfies this check. When both are set, WasStatsNameAliases keys on
        // wasStatsName and does not use id.
        if (wasStatsName == null && id == null) {
            throw new XML2ObjectException(
                    "Error in <wasStatsNameAliases> section, <wasStatsName> or <id> is missed");
        }
	}

}
