/*
 * Stand-in for the MQ JMQI object handle (com.ibm.mq.jmqi.handles.Hobj): an open queue's handle.
 */
package com.ibm.mq.jmqi.handles;

public class Hobj {
	private final int handle;

	public Hobj(int handle) {
		this.handle = handle;
	}

	public int getIntegerHandle() {
		return handle;
	}
}
