package com.welnomex.common.util;

//--------------------------------------------------------------------------------------
/**
* <p>Copyright class.
*/
public class Copyright {
    /**
     * The value ends with a newline, so any text appended after it starts on a fresh line.
     */
    public static final String COPYRIGHT =
		"Licensed Materials - Property of Northwind\n" +
		"5724-L62\n\n\n" +
            "(C) Copyright Northwind Corp. 2005 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Northwind Corp.\n\n" +
            "@(#)51   1.1   common/src/java/com/welnomex/common/util/Copyright.java, am_common, itcam61_fp5if11, 2010604_FP5IF11 6/16/05 16:38:37\n";
}
