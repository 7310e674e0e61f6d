/*
 * Builds GC summaries for these cycles by reusing the generic summarizer and adding pause-time
 * tracking. createSummary supplies the specialized summary object, which the visit method casts
 * back to when it adds each cycle's paused time.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.GCSummaryImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.JRockitGCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.JRockitGCSummaryImpl;

public class JRockitGCSummarizer extends GCSummarizer {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Examplesoft\n\n" +
		"5724-L62\n\n" +
		"(C) Copyright Examplesoft 2006 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Examplesoft.\n\n" +
		"@(#)87 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/JRockitGCSummarizer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:43:35\n\n";

	
	/**
	 * @see com.ibm.tivoli.itcam.toolkit.ai.gccollector.GCSummarizer#createSummary()
	 */
	protected GCSummaryImpl createSummary() {
		return new JRockitGCSummaryImpl();
	}

	public void visitJRockitGCCycle(JRockitGCCycleImpl gc) {
		// Generic totals are added first; the cast below relies on createSummary having produced
		// the object held in summary.
		super.visitGCCycle(gc);
		((JRockitGCSummaryImpl)summary).addPauseTime( gc.getTimePaused() );
	}

}
