package com.ibm.tivoli.itcam.toolkit.ai.lockmanagement;

/**
 * An exception that is thrown if a thread tries to obtain a lock that is not available
 *
 */
class LockIsNotAvailable extends LockException
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright IBM Corp. 2004, 2008 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";
   public static final String ID = "@(#)67 1.1 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/lockmanagement/LockIsNotAvailable.java, gpe, camkit61fp5if11, 2010611_FP5IF11 8/21/08 07:50:26";
   public static final String MAINT = "@(#) 189061" ;

    /**
     * The message is built from lock.toString(), so lock must not be null.
     */
    LockIsNotAvailable( Lock lock)
    {
        super("Lock is not available: " + lock.toString() );
    }
}
