/*
 * Maps class names to LoadedClassMap.LoadedClassBase entries and carries a counter that starts at
 * 1, raised by recreate and lowered by destroy.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm;

import java.util.HashMap;

class LoadedClassMapCache extends HashMap{

    public static final String COPYRIGHT=
        "Licensed Materials - Property of Example Vendor\n"+
        "\n"+
        "\n"+
        "(C) Copyright Example Vendor 2009 All Rights Reserved.\n"+
        "\n"+
        "US Government Users Restricted Rights - Use, duplication or\n"+
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"+
        "\n"+
        "@(#)                      \n";
    public static final String ID="@(#)60 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/LoadedClassMapCache.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/09 16:37:40";
    public static final String MAINT="@(#) 205439";

	/**
	 * For example, one recreate followed by two destroy calls returns 2, then 1, then 0.
	 */
	private int createCount=1;

	int recreate(){
		return ++createCount;
	}

	int destroy(){
		return --createCount;
	}

	/**
	 * Keyed by the entry's className field, so saving a second entry with the same name replaces
	 * the first.
	 */
	void save(LoadedClassMap.LoadedClassBase loadedClass){
		put(loadedClass.className,loadedClass);
	}

	/**
	 * Returns null when no entry was saved under the name, as HashMap.get does.
	 */
	LoadedClassMap.LoadedClassBase locate(String className){
		return (LoadedClassMap.LoadedClassBase)get(className);
	}

}
