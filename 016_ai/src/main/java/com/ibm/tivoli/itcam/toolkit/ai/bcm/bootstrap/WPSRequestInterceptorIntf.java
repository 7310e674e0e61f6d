/*
 * Declares an instrumentation hook for requests. It offers an initialize step, a yes-or-no test on
 * a class name, and a method that maps a class name and class-file buffer to a returned byte
 * array. Its string fields are implicitly public static final, as all interface fields are.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

public interface WPSRequestInterceptorIntf {
	String COPYRIGHT = 
		  "Licensed Materials - Property of Acme Systems"
		+ "\n\n5724-L62"
		+ "\n\n(C) Copyright Acme Systems 2006 All Rights Reserved."
		+ "\n\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
		+ "\n";
		
	public final static String ID =
		"@(#)27 1.2 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/WPSRequestInterceptorIntf.java, gpe, camkit61fp5if11, 2010611_FP5IF11 4/6/06 15:45:49";
	
	public final static String MAINT = "@(#) 150689";
	
	public void initialize();
	public boolean isBcmedClass(String className);
	public byte[] modifyClassBytes(String className, byte[] classFileBuffer);	
}
