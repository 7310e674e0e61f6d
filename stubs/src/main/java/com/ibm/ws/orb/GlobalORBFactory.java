/*
 * Stand-in for WebSphere's GlobalORBFactory (com.ibm.ws.orb.GlobalORBFactory): the server's one
 * ORB.
 */
package com.ibm.ws.orb;

import com.ibm.CORBA.iiop.ORB;

public class GlobalORBFactory {
	private static final ORB orb = new ORB();

	public static ORB globalORB() {
		return orb;
	}
}
