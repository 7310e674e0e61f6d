/*
 * Declares a single setter through which an int value is written into a field the implementer
 * chooses; it may throw any checked exception, so callers must catch or declare Exception.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IFieldSetter {
    public static final String ID = "@(#)16 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IFieldSetter.java, gpe, camkit61fp5if11, 2010611_FP5IF11 2/3/09 19:23:47";

    public static final String MAINT = "@(#) 193953";

    public static final String COPYRIGHT =
            "Licensed Materials - Property of IBM\n\n" + "5724-L62" + "\n\n"
                    + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n"
                    + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    /**
     * No range is fixed here, so any limits belong to the implementer.
     */
    public void setIntFieldValue(int val) throws Exception;

}
