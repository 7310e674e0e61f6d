/*
 * Configuration for the loaded-class map, built on EnableableXMLTag. prepare runs the inherited
 * preparation first. It then parses the time strings into ints, keeping the defaults of 60 and
 * 3600 seconds when they are absent, validates the startup flag and prepares each exclusion entry.
 * The getters return only these parsed values, so they reflect the attributes only after prepare.
 */
package com.ibm.tivoli.itcam.toolkit.ai.xml;

import com.ibm.tivoli.itcam.toolkit.ai.bcm.utility.StringMask;
import com.ibm.tivoli.itcam.toolkit.ai.config.IClassMapManager;

import java.util.Vector;

/**
 * &lt;classMapManager&gt;: the loaded-class map (enabled, poll and idle-delete times in seconds,
 * whether to read the persisted map at startup, classes kept out of the map).
 */
class ClassMapManager extends EnableableXMLTag implements IClassMapManager {

	public String pollTime;

	public String idleDeleteTime;

	public String readPersistenceFileAtStartup;

	public Vector excludeClassInfo = new Vector();

	/**
	 * Default used when no pollTime attribute is given; a parsed value overwrites it in prepare.
	 */
	private int iPollTime = 60;

	private int iIdleDeleteTime = 3600;

	public String getexcludeClassInfoClassName() {
		return "com.ibm.tivoli.itcam.toolkit.ai.xml.ExcludeFromClassMap"; //$NON-NLS-1$
	}

	public void prepare() throws Exception {
		super.prepare();
		// Values are trimmed before parsing, so " 30 " gives 30. Both parses share one try, so a
		// bad value in either one reports both raw strings in the message.
		try {
			if (pollTime != null)
				iPollTime = Integer.parseInt(pollTime.trim());
			if (idleDeleteTime != null)
				iIdleDeleteTime = Integer.parseInt(idleDeleteTime.trim());
		} catch (NumberFormatException nfe) {
			throw new XML2ObjectException("Invalid classMapManager time: " + pollTime + ", " + idleDeleteTime); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// A null flag is allowed here and is read as false by shouldReadPersistenceFileAtStartup.
		if (readPersistenceFileAtStartup != null && !readPersistenceFileAtStartup.equalsIgnoreCase("true") //$NON-NLS-1$
				&& !readPersistenceFileAtStartup.equalsIgnoreCase("false")) { //$NON-NLS-1$
			throw new XML2ObjectException("Invalid readPersistenceFileAtStartup value: " + readPersistenceFileAtStartup); //$NON-NLS-1$
		}
		for (int i = 0; i < excludeClassInfo.size(); i++)
			((XMLParser.ParsableObject) excludeClassInfo.get(i)).prepare();
	}

	public int getPollTime() {
		return iPollTime;
	}

	public int getIdleDeleteTime() {
		return iIdleDeleteTime;
	}

	public boolean shouldReadPersistenceFileAtStartup() {
		return "true".equalsIgnoreCase(readPersistenceFileAtStartup); //$NON-NLS-1$
	}

	public StringMask[] getClassesToExcludeFromMap() {
		// The array keeps excludeClassInfo order and is empty when no exclusion entries exist.
		// Each entry is cast to ExcludeFromClassMap.
		StringMask[] masks = new StringMask[excludeClassInfo.size()];
		for (int i = 0; i < masks.length; i++)
			masks[i] = ((ExcludeFromClassMap) excludeClassInfo.get(i)).getMask();
		return masks;
	}

	public boolean equals(Object o) {
		// Any two ClassMapManager instances are equal.
		return o instanceof ClassMapManager;
	}
}
