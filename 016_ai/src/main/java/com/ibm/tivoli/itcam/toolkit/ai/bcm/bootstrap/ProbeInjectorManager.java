/*
 * Adapts the probe injector interface to the bootstrap's class instrumentation. probeClass passes
 * the class name, its bytes and its defining loader to BcmBootstrap.instrumentClassStatic inside a
 * privileged block, and returns whatever byte array that call produces.
 */
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import com.ibm.tivoli.jiti.injector.IProbeInjectorManager;

import java.security.AccessController;
import java.security.PrivilegedAction;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class ProbeInjectorManager implements IProbeInjectorManager {
	public final static String COPYRIGHT = 
		  "Licensed Materials - Property of Acme Systems"
		+ "\n\n5724-L62"
		+ "\n\n(C) Copyright Acme Systems 2006 All Rights Reserved."
		+ "\n\nUS Government Users Restricted Rights - Use, duplication or"
		+ "\ndisclosure restricted by GSA ADP Schedule Contract with Acme Systems."
		+ "\n";

	public final static String ID =
		"@(#)26 1.7 src/gpe/java/com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap/ProbeInjectorManager.java, gpe, camkit61fp5if11, 2010611_FP5IF11 11/27/07 18:32:57";

	public final static String MAINT = "@(#) 150689,167162,169251,180800";

	public byte[] probeClass(String className, final byte[] classBytes, 
		final ClassLoader classLoader) 
	{
		// The parameter is copied into a final local because the anonymous PrivilegedAction below
		// can only capture final variables.
		final String fClassName = className;
			// doPrivileged stops permission checks at this frame, so the instrumentation runs with
			// this class's permissions rather than those of the callers further down the stack.
			// The offset 0 and length classBytes.length hand over the whole array.
			byte[] returnBytes = (byte[]) AccessController.doPrivileged(
			new PrivilegedAction() {
			  public Object run() {
				  return BcmBootstrap.instrumentClassStatic(
					classLoader, fClassName, classBytes, 0, classBytes.length);
			  }
			});
		return returnBytes;
	}
}
