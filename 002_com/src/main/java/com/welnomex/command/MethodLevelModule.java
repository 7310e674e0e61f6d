/*
 * Declares four static native methods and holds no Java logic. A class is passed in by its name
 * together with arrays of method ids, names and signatures, and later calls pass only an int
 * method id. Calling any of these before a library that supplies them is linked throws
 * UnsatisfiedLinkError.
 */
package com.welnomex.command;

public class MethodLevelModule {
   

   static public final String COPYRIGHT = 
      "Licensed Materials - Property of Example\n\n" +
      "5724-L62\n\n" +
      "(C) Copyright Example Corp. 2004, 2006 All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" + 
      "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n" +
          "@(#)37 1.6 ppe.probe/src/java/com/welnomex/command/MethodLevelModule.java, am_ppe.probe, itcam61_fp5if11, 2010604_FP5IF11 3/20/06 23:21:17\n\n";
         
   
    public static native void initializeClass(
            String className,
            int[] methodIds,
            String[] methodNames,
            String[] methodSignatures);
    public static native void unloadClass(String className);
    public static native void beforeMethod(int methodId);
    public static native void afterMethod(int methodId);
}
