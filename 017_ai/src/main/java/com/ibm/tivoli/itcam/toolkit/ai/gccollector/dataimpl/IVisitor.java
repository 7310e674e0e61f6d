package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

/**
 * Visitor interface used for implementing of Visitor GOF Pattern with
 * a goal to eliminate instanceof operations and make adding/removing
 * of data type as easy as possible.
 *
 * It is recommended that each subclass of IVisitable implements an overloaded
 * form of the method <code>visitXXX(final XXXImpl)</code> method in its
 * <code>accept</code> method. If a highier-order class overrides the
 * <code>accept</code> method in an ancestor class, then it suffices to simply
 * call this new visitor method directly and not worry about writing a new name.
 */
public interface IVisitor {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM" +
        "\n\n" +
        "5724-L62" +
        "\n\n" +
        "(C) Copyright IBM Corp. 2006 All Rights Reserved." +
        "\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." +
        "\n\n" +
        "@(#)56 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IVisitor.java, gpe, camkit61fp5if11, 2010611_FP5IF11 6/29/07 19:27:48" +
        "\n\n"; 
    
    /**
     * One method per concrete visitable type, taking the Impl class so no cast is needed. Adding a
     * visitable type means adding a method here, implementing it in every IVisitor, and calling it
     * from that type's accept.
     */
    void visitIBMGCCycle(final IBMGCCycleImpl x);
    void visitIBMAF(final IBMAllocationFailureImpl x);
    void visitSunGCCycle(final SunGCCycleImpl x);
    void visitJRockitGCCycle(final JRockitGCCycleImpl x);
    void visitIBMJ9GCCycle(final IBMJ9GCCycleImpl x);
    void visitIBMJ9AF(final IBMJ9AllocationFailureImpl x);
    void visitIBMOS400GCCycle(final IBMOS400GCCycleImpl x);


}
