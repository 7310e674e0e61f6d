/*
 * Declares a get and set pair through which an implementing object exposes one Object value for
 * reading and replacing; the interface itself holds no state, so where the value is kept is up to
 * each implementer.
 */
package com.ibm.tivoli.itcam.toolkit.ai.boot.aspectmanager;

public interface IDefinedFieldObjectAccessor {
    public static final String ID = "@(#)55 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/boot/aspectmanager/IDefinedFieldObjectAccessor.java, itcam.toolkit, camkit61fp5if11, 2010611_FP5IF11 4/28/08 13:22:17";

    public static final String MAINT = "@(#) 184117";

    public static final String COPYRIGHT =
            "Licensed Materials - Property of IBM\n\n" + "5724-L62" + "\n\n"
                    + "(C) Copyright IBM Corp. 2004, 2006 All Rights Reserved.\n\n" + "US Government Users Restricted Rights - Use, duplication or\n"
                    + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

    /**
     * Returns the value the implementer currently holds; nothing here rules out null.
     */
    public Object _cyn_getDefinedFieldObject();

    /**
     * Takes a plain Object, so callers and readers must agree on its runtime type and cast it
     * themselves.
     */
    public void _cyn_setDefinedFieldObject(Object obj);
}
