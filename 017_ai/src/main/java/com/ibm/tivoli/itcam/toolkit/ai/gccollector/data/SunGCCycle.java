/*
 * Combines the single-action getters with GCCycle and adds an array of nested sub-actions of the
 * same type and a count of classes unloaded, so a cycle reads like one of its own steps.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector.data;

public interface SunGCCycle extends SunGCAction, GCCycle {
    public static final String COPYRIGHT=
"Licensed Materials - Property of IBM\n\n" +
"5724-L62\n\n" +
"(C) Copyright IBM Corp. 2006 All Rights Reserved.\n\n" +
"US Government Users Restricted Rights - Use, duplication or\n" +
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n" +
"@(#)32 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/data/SunGCCycle.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:41:52\n\n";

	public SunGCAction[] getSubActions();	
	public int getClassesUnloaded();
}
