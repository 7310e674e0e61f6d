package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

/**
 * Visitable interface used for implementing of Visitor GOF Pattern
 * with a goal to eliminate instanceof operations and make adding/removing of
 * data type as easy as possible.
 */
public interface IVisitable {
   /**
    * Each implementation's accept must call exactly the IVisitor method for its own concrete type,
    * which is how a visitor tells types apart without instanceof.
    */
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
        "@(#)55 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/gccollector/dataimpl/IVisitable.java, gpe, camkit61fp5if11, 2010611_FP5IF11 12/18/06 00:42:38" +
        "\n\n"; 
    
    /**
     * Accepts a visitor.
     * Should call the overloaded form of <code>IVisitor.visitXXX</code>
     * in an implementing object.
     * @param visitor to call for the visitable object
     */
    void accept(IVisitor visitor);
}
