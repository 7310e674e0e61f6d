/*
 * Extends the generic summarizer for SunGCCycleImpl cycles. It supplies its own summary type, and
 * for each cycle it adds the number of unloaded classes on top of the totals the base class keeps.
 */
package com.ibm.tivoli.itcam.toolkit.ai.gccollector;

import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.GCSummaryImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.SunGCCycleImpl;
import com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl.SunGCSummaryImpl;

public class SunGCSummarizer extends GCSummarizer {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n"+
            "\n"+
            "5724-L62\n"+
            "\n"+
            "(C) Copyright IBM Corp. 2006 All Rights Reserved.\n"+
            "\n"+
            "US Government Users Restricted Rights - Use, duplication or\n"+
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n"+
            "\n"+
            "@(#)03 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/SunGCSummarizer.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:44:03\n\n"; 
    

    /**
     * Supplies the SunGCSummaryImpl that visitSunGCCycle casts summary to.
     */
    @Override
    protected GCSummaryImpl createSummary() {
        return new SunGCSummaryImpl();
    }
    
    /**
     * visitGCCycle updates the shared totals first; the cast assumes summary is the object
     * createSummary returned.
     */
    public void visitSunGCCycle(SunGCCycleImpl gc) {
        super.visitGCCycle(gc);
        ((SunGCSummaryImpl)summary).addClassesUnloaded(gc.getClassesUnloaded());
    }
}
