/*
 * Extends the common GCSummary contract with one extra figure, the number of classes unloaded.
 * Implementations supply that value, and nothing is computed here.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface SunGCSummary extends GCSummary {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)33 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/SunGCSummary.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:53\n\n";

	public int getClassesUnloaded();
}
